/*
 * Stand-in for the Schema Registry client's SchemaProvider, which no registry here serves: the
 * project only hands an empty list of providers to CachedSchemaRegistryClient.
 */
package io.confluent.kafka.schemaregistry;

/**
 * A provider of a schema type.
 */
public interface SchemaProvider {
}
