package ct.session;

/**
 * The application settings that the cluster configuration uses.
 *
 * @param pollingIntervalSeconds the polling interval that a cluster starts with
 * @param requestTimeoutMillis   the request timeout of the REST clients
 */
public record AppSettings(int pollingIntervalSeconds, int requestTimeoutMillis) {
}
