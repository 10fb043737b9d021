/*
 * Root object of the cluster file, pairing a version string with the clusters.
 */
package com.brabevex.kafkio.model.cluster;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The content of clusters.json: the version of the build that wrote it and the clusters.
 */
@Getter
@Setter
public class ClustersConfig {

	private String version;

	/**
	 * Starts empty, so a file without clusters gives an empty list.
	 */
	private List<ClusterContext> clusters = new ArrayList<>();
}
