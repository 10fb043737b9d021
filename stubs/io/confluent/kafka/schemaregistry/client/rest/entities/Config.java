/*
 * Stand-in for the Schema Registry client's Config entity, which no registry here serves: the
 * compatibility level of a subject or of the registry.
 */
package io.confluent.kafka.schemaregistry.client.rest.entities;

/**
 * A compatibility configuration.
 */
public class Config {

    /**
     * Final here, unlike the library's Config, which has a setter.
     */
    private final String compatibilityLevel;

    public Config(final String compatibilityLevel) {
        this.compatibilityLevel = compatibilityLevel;
    }

    /** @return the compatibility level, for example {@code BACKWARD}. */
    public String getCompatibilityLevel() {
        return compatibilityLevel;
    }
}
