/*
 * Holds, for one cluster, the favourite topic names, the listener the GUI supplies and the store.
 * The constructor only stores references, so the topic list is shared with the caller, not copied.
 */
package com.brabevex.kafkio.gui.cluster.topic.favourites;

import app.clusterconfig.ClusterConfigStore;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.List;

/**
 * The favourite topics of a cluster, with the GUI's listener to them and the store that saves them.
 */
public class TopicFavouriteService {

	private final ClusterContext cluster;
	private final Runnable listener;
	private final List<String> topics;
	private final ClusterConfigStore store;

	public TopicFavouriteService(final ClusterContext cluster,
	                             final Runnable listener,
	                             final List<String> topics,
	                             final ClusterConfigStore store) {
		this.cluster = cluster;
		this.listener = listener;
		this.topics = topics;
		this.store = store;
	}
}
