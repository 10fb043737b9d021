package com.brabevex.kafkio.gui;

import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.List;

/**
 * What the cluster configuration store needs of the GUI, which hands it in.
 */
public interface UiServices {

	/** @return the clusters that the GUI holds. */
	List<ClusterContext> clusters();

	/** @return the GUI's listener to the favourites of the cluster. */
	Runnable favouritesListener(ClusterContext cluster);
}
