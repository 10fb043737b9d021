/*
 * Stand-in for the Schema Registry client's RestService, which no registry here serves: a REST
 * client of a base URL that reads a subject's compatibility configuration with a real HTTP GET.
 */
package io.confluent.kafka.schemaregistry.client.rest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.confluent.kafka.schemaregistry.client.rest.entities.Config;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A REST client of one base URL.
 */
public class RestService {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String baseUrl;
    private Map<String, String> httpHeaders = Map.of();
    private int timeoutMillis;

    public RestService(final String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    /** @param httpHeaders headers sent with every request. */
    public void setHttpHeaders(final Map<String, String> httpHeaders) {
        this.httpHeaders = Map.copyOf(httpHeaders);
    }

    /** @param timeoutMillis the connect and read timeout of each request; 0 waits without end. */
    public void setTimeoutMillis(final int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * GETs {@code <base>/config/<subject>?defaultToGlobal=…}.
     *
     * @return the subject's configuration, or the global one where the subject has none of its own
     *         and defaultToGlobal is set.
     * @throws RestClientException for an answer other than 200, with the registry's error code.
     */
    public Config getConfig(final Map<String, String> requestProperties, final String subject,
                            final boolean defaultToGlobal) throws IOException, RestClientException {
        final String path = "/config/" + URLEncoder.encode(subject, StandardCharsets.UTF_8).replace("+", "%20")
            + "?defaultToGlobal=" + defaultToGlobal;
        final HttpURLConnection connection = (HttpURLConnection) URI.create(baseUrl + path).toURL().openConnection();
        try {
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            requestProperties.forEach(connection::setRequestProperty);
            httpHeaders.forEach(connection::setRequestProperty);
            final int status = connection.getResponseCode();
            final InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            final JsonNode json = body == null ? MAPPER.nullNode() : readJson(body);
            if (status != HttpURLConnection.HTTP_OK) {
                throw new RestClientException(json.path("message").asText(connection.getResponseMessage()),
                    status, json.path("error_code").asInt(status));
            }
            return new Config(json.path("compatibilityLevel").asText(null));
        } finally {
            connection.disconnect();
        }
    }

    private static JsonNode readJson(final InputStream body) throws IOException {
        try (body) {
            final byte[] bytes = body.readAllBytes();
            try {
                // A 200 answer whose body is not JSON yields a Config without a level here, where
                // the library's client throws on a body it cannot parse.
                return MAPPER.readTree(bytes);
            } catch (final IOException notJson) {
                // An error page that is not JSON leaves the message and error code to the status.
                return MAPPER.nullNode();
            }
        }
    }
}
