/*
 * Adapts the headers of a REST client for ksqlDB by adding its Accept media type.
 */
package ct.ksql;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the ksqlDB connections: the REST clients talk ksqlDB's media type.
 */
public class KsqlConnectionFactory {

	/** The media type of ksqlDB's REST API. */
	public static final String KSQL_MEDIA_TYPE = "application/vnd.ksql.v1+json";

	/**
	 * @return the given headers with {@code Accept} set to the ksqlDB media type
	 */
	public Map<String, String> headers(final Map<String, String> headers) {
		// Works on a copy, so the caller's map, which may be immutable like the one
		// CredentialProvider returns, stays unchanged.
		final Map<String, String> ksqlHeaders = new HashMap<>(headers);
		// Overwrites any Accept header the caller already set.
		ksqlHeaders.put("Accept", KSQL_MEDIA_TYPE);
		return ksqlHeaders;
	}
}
