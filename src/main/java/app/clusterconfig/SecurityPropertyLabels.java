/*
 * Builds GUI labels for secret property paths: indexed Connect and ksqlDB paths name the client
 * and security, other paths map a known first segment to a client name, and the last segment picks
 * a translated property label.
 */
package app.clusterconfig;

import com.brabevex.common.javafx.logic.l10n.Translator;
import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.Security;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Translates the path of a secret property - for instance {@code connect.securities[0].truststorePassword} - into a user-friendly
 * label ({@code Kafka Connect 'dev': Truststore password}) for the GUI. For other paths only the label of the last path segment is
 * returned, prefixed by the client name for known sub-objects.
 */
public final class SecurityPropertyLabels {

	/**
	 * Groups are client kind, list index and the remaining path; any other path, including other
	 * indexed lists, goes to the fallback below.
	 */
	private static final Pattern securityPathPattern = Pattern.compile("^(connect|ksqlDb)\\.securities\\[(\\d+)]\\.(.+)$");

	public static String describeSecurityPath(ClusterProperties clusterProperties, String path) {
		Matcher indexedMatcher = securityPathPattern.matcher(path);
		if (indexedMatcher.matches()) {
			boolean connect = indexedMatcher.group(1).equals("connect");
			List<Security> securities = connect
					? clusterProperties.getConnect().getSecurities()
					: clusterProperties.getKsqlDb().getSecurities();

			int index = Integer.parseInt(indexedMatcher.group(2));
			// An index past the end or a null list drops the quoted name:
			// ksqlDb.securities[2].jaasConfig with two securities gives ksqlDB: JAAS config.
			// Digits too large for an int make parseInt throw.
			String securityName = securities != null && index < securities.size() ? securities.get(index).getName() : null;
			String base = connect ? "Kafka Connect" : "ksqlDB";
			base = securityName == null ? base : base + " '" + securityName + "'";
			return base + ": " + propertyLabel(indexedMatcher.group(3));
		}

		// other credential-carrying sub-objects
		int dot = path.indexOf('.');
		String prefix = dot < 0 ? "" : path.substring(0, dot);
		String clientLabel = switch (prefix) {
			case "security" -> "Kafka";
			case "confluentSchemaRegistrySecurity" -> "Schema Registry";
			default -> null;
		};

		// security.jaasConfig gives Kafka: JAAS config; a path with no dot or an unknown prefix
		// gets only the property label.
		return clientLabel == null ? propertyLabel(path) : clientLabel + ": " + propertyLabel(path.substring(dot + 1));
	}

	private static String propertyLabel(String property) {
		// Only the last segment is matched, but an unknown one returns the whole input, so
		// a.b.custom stays a.b.custom.
		return switch (property.substring(property.lastIndexOf('.') + 1)) {
			case "truststorePassword" -> Translator.translate("Truststore password");
			case "keystorePassword" -> Translator.translate("Keystore password");
			case "keystorePrivateKeyPassword" -> Translator.translate("Private key password");
			case "jaasConfig" -> Translator.translate("JAAS config");
			case "saslConfig" -> Translator.translate("SASL config");
			case "basicAuthUserPass" -> Translator.translate("Basic auth credentials");
			case "bearerAuthAccessToken" -> Translator.translate("OAuth access token");
			case "bearerAuthClientSecret" -> Translator.translate("OAuth client secret");
			default -> property;
		};
	}
}
