/*
 * Stand-in for the Schema Registry client's CachedSchemaRegistryClient, which no registry here
 * serves: only the constructor and the request properties that CompatibilityRegistryClient uses.
 */
package io.confluent.kafka.schemaregistry.client;

import io.confluent.kafka.schemaregistry.SchemaProvider;
import io.confluent.kafka.schemaregistry.client.rest.RestService;

import java.util.List;
import java.util.Map;

/**
 * A Schema Registry client over a {@link RestService}.
 */
public class CachedSchemaRegistryClient {

    /** Request properties sent with every request: the registry's media type. */
    public static final Map<String, String> DEFAULT_REQUEST_PROPERTIES =
        Map.of("Accept", "application/vnd.schemaregistry.v1+json");

    /**
     * @param restService the REST client of the registry; it is given the HTTP headers.
     * @param identityMapCapacity not used by the stand-in.
     * @param providers not used by the stand-in.
     * @param originals not used by the stand-in.
     * @param httpHeaders headers sent with every request, such as the credentials.
     */
    public CachedSchemaRegistryClient(final RestService restService,
                                      final int identityMapCapacity,
                                      final List<SchemaProvider> providers,
                                      final Map<String, ?> originals,
                                      final Map<String, String> httpHeaders) {
        // The headers reach setHttpHeaders even when null here, where the library's constructor
        // skips a null header map.
        restService.setHttpHeaders(httpHeaders);
    }
}
