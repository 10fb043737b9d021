package app.clusterconfig;

import io.confluent.kafka.schemaregistry.SchemaProvider;
import io.confluent.kafka.schemaregistry.client.CachedSchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.rest.RestService;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * {@link io.confluent.kafka.schemaregistry.client.CachedSchemaRegistryClient} does not expose the wrapped {@link RestService},
 * which is required to read the compatibility level of a subject via {@link RestService#getConfig(Map, String, boolean)}
 * (falling back to the global default).
 */
public class CompatibilityRegistryClient extends CachedSchemaRegistryClient {

	private final RestService restService;

	public CompatibilityRegistryClient(RestService restService,
	                                   int identityMapCapacity,
	                                   List<SchemaProvider> providers,
	                                   Map<String, ?> originals,
	                                   Map<String, String> httpHeaders) {
		super(restService, identityMapCapacity, providers, originals, httpHeaders);
		// Kept as the same instance handed to super, so lookups here use the RestService the
		// cached client was built with.
		this.restService = restService;
	}

	public final String compatibilityLevel(String subject) throws RestClientException, IOException {
		// The true flag requests the global default when the subject has no level of its own;
		// DEFAULT_REQUEST_PROPERTIES is the parent's shared request property map.
		return restService.getConfig(DEFAULT_REQUEST_PROPERTIES, subject, true).getCompatibilityLevel();
	}
}
