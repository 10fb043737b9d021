/*
 * Builds REST clients for a cluster's Schema Registry, Kafka Connect and ksqlDB endpoints from
 * their Security entries. Every client goes through restService, which validates the URL, sets the
 * credential headers and takes the request timeout from the current settings. The timeout is read
 * only when a client is made, so later settings changes leave existing clients as they are.
 * Connect and ksqlDB can have several securities, listed by the two accessor methods, and callers
 * build one client per entry.
 */
package app.clusterconfig;

import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.Security;
import ct.credentials.CredentialProvider;
import ct.ksql.KsqlConnectionFactory;
import ct.session.SettingsSource;
import io.confluent.kafka.schemaregistry.client.rest.RestService;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Makes the REST clients of a cluster from its securities: Schema Registry, Kafka Connect and
 * ksqlDB.
 */
final class ClientFactory {

	private ClientFactory() {
	}

	/**
	 * @return null when the cluster has no Schema Registry url, else a client of that url
	 * @throws IllegalArgumentException if the url is not an absolute http or https URL
	 */
	static CompatibilityRegistryClient schemaRegistryClient(final ClusterProperties properties,
	                                                        final CredentialProvider credentials,
	                                                        final SettingsSource settings,
	                                                        final int identityMapCapacity) {
		final Security security = properties.getConfluentSchemaRegistrySecurity();
		if (security == null || security.getUrl() == null || security.getUrl().isBlank()) {
			return null;
		}
		// The same header map goes to the REST service and to the registry client, so both send
		// the same credentials.
		final Map<String, String> headers = credentials.headers(security);
		return new CompatibilityRegistryClient(restService(security.getUrl(), headers, settings),
				identityMapCapacity, List.of(), Map.of(), headers);
	}

	static List<Security> connectSecurities(final ClusterProperties properties) {
		return properties.getConnect().getSecurities();
	}

	static List<Security> ksqlDbSecurities(final ClusterProperties properties) {
		return properties.getKsqlDb().getSecurities();
	}

	/**
	 * @throws IllegalArgumentException if the security's url is not an absolute http or https URL
	 */
	static RestService connectClient(final CredentialProvider credentials,
	                                 final SettingsSource settings,
	                                 final Security security) {
		return restService(security.getUrl(), credentials.headers(security), settings);
	}

	/**
	 * @throws IllegalArgumentException if the security's url is not an absolute http or https URL
	 */
	static RestService ksqlDbClient(final KsqlConnectionFactory ksql,
	                                final CredentialProvider credentials,
	                                final SettingsSource settings,
	                                final Security security) {
		// The credential headers are computed first and then passed through the ksql factory,
		// whose returned map is the one set on the client.
		return restService(security.getUrl(), ksql.headers(credentials.headers(security)), settings);
	}

	private static RestService restService(final String url,
	                                       final Map<String, String> headers,
	                                       final SettingsSource settings) {
		final RestService restService = new RestService(checkedUrl(url));
		restService.setHttpHeaders(headers);
		// Read once here; the client keeps this timeout for as long as it lives.
		restService.setTimeoutMillis(settings.current().requestTimeoutMillis());
		return restService;
	}

	private static String checkedUrl(final String url) {
		// URI.create throws IllegalArgumentException for text that is no URI at all, such as one
		// with spaces.
		final URI uri = URI.create(String.valueOf(url));
		if (!("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
				|| uri.getHost() == null) {
			throw new IllegalArgumentException("Not an absolute http or https URL: " + url);
		}
		return url;
	}
}
