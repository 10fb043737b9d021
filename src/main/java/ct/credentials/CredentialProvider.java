/*
 * Builds the Authorization header for a REST client from a Security, choosing basic auth first,
 * then a bearer token, then no header.
 */
package ct.credentials;

import com.brabevex.kafkio.model.cluster.Security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * Gives the HTTP headers that authenticate a REST client with the credentials of its security.
 */
public class CredentialProvider {

	/**
	 * @return {@code Authorization: Basic} with the basic auth credentials where they are set, else
	 * {@code Authorization: Bearer} with the access token where it is set, else no header
	 */
	public Map<String, String> headers(final Security security) {
		// Basic auth wins even when a token is also set. For example, user:secret becomes Basic
		// dXNlcjpzZWNyZXQ=.
		if (isSet(security.getBasicAuthUserPass())) {
			final String encoded = Base64.getEncoder()
					.encodeToString(security.getBasicAuthUserPass().getBytes(StandardCharsets.UTF_8));
			return Map.of("Authorization", "Basic " + encoded);
		}
		if (isSet(security.getBearerAuthAccessToken())) {
			return Map.of("Authorization", "Bearer " + security.getBearerAuthAccessToken());
		}
		// The map is immutable, so a caller that adds headers must copy it first.
		return Map.of();
	}

	/**
	 * Treats null and the empty string alike, so a blank credential gives no header.
	 */
	private static boolean isSet(final String value) {
		return value != null && !value.isEmpty();
	}
}
