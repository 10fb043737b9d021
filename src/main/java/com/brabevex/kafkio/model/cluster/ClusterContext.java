/*
 * Pairs a cluster's persisted properties and polling settings with runtime clients that JsonIgnore
 * keeps out of the JSON; Lombok adds getters and setters for every field.
 */
package com.brabevex.kafkio.model.cluster;

import app.clusterconfig.CompatibilityRegistryClient;
import com.brabevex.kafkio.gui.cluster.topic.favourites.TopicFavouriteService;
import com.fasterxml.jackson.annotation.JsonIgnore;
import ct.polling.PollingSettings;
import io.confluent.kafka.schemaregistry.client.rest.RestService;

import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * One configured cluster: its properties and polling settings, which are written to clusters.json,
 * and the clients and services attached to it at runtime, which are not.
 */
@Getter
@Setter
public class ClusterContext {

	/**
	 * Each new instance draws a random id; Jackson's use of the setter replaces it when the JSON
	 * being read holds an id.
	 */
	private String id = UUID.randomUUID().toString();

	private ClusterProperties clusterProperties = new ClusterProperties();

	private PollingSettings pollingSettings;

	@JsonIgnore
	private TopicFavouriteService topicFavouriteService;

	@JsonIgnore
	private CompatibilityRegistryClient schemaRegistryClient;

	/** Kafka Connect clients, keyed by the name of their security. */
	@JsonIgnore
	private Map<String, RestService> connectClients;

	/** ksqlDB clients, keyed by the name of their security. */
	@JsonIgnore
	private Map<String, RestService> ksqldbClients;

	/**
	 * @return the cluster's name and id, for the log.
	 */
	@JsonIgnore
	public String getIdName() {
		// JsonIgnore keeps this getter from being written as an idName property; a cluster named
		// local gives local followed by its id in parentheses.
		return clusterProperties.getName() + " (" + id + ")";
	}
}
