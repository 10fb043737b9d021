/*
 * Holds one cluster's saved settings: its name, the security of its Kafka, Schema Registry, Kafka
 * Connect and ksqlDB clients, and its favourite topics, with Lombok generating the accessors.
 */
package com.brabevex.kafkio.model.cluster;

import lombok.Getter;
import lombok.Setter;

/**
 * The configuration of a cluster as written to clusters.json. Nested objects start non-null, so a
 * new cluster, or one read from an older file without them, can be used at once.
 */
@Getter
@Setter
public class ClusterProperties {

	private String name;

	/** Security of the Kafka clients. */
	private Security security = new Security();

	/**
	 * Security of the Schema Registry client, whose url is the registry endpoint.
	 */
	private Security confluentSchemaRegistrySecurity = new Security();

	/**
	 * Holds one security per Kafka Connect endpoint.
	 */
	private ClientSecurities connect = new ClientSecurities();

	private ClientSecurities ksqlDb = new ClientSecurities();

	private Favourites favourites = new Favourites();
}
