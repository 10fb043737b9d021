/*
 * Stand-in for a Schema Registry server, which cannot be had here: it answers the compatibility
 * configuration requests of the RestService stand-in, on loopback, from levels given at its start.
 */
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers {@code GET /config} with the global compatibility level and
 * {@code GET /config/<subject>?defaultToGlobal=…} with the subject's own level, else the global one
 * when defaultToGlobal is true, else 404. Started with credentials, it answers 401 to a request
 * without them.
 *
 * <p>Start, after {@code mvn compile}: {@code mvn -q exec:java -Dexec.mainClass=standin.SchemaRegistryStandIn
 * -Dexec.args="PORT GLOBAL_LEVEL [SUBJECT=LEVEL ...] [--credentials USER:PASSWORD]"}.
 */
public final class SchemaRegistryStandIn {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private SchemaRegistryStandIn() {
    }

    /**
     * Starts the server on the loopback address.
     *
     * @param port the port, 0 for a free one.
     * @param globalLevel the global compatibility level.
     * @param subjectLevels the levels of subjects that have their own.
     * @param credentials the Basic credentials {@code user:password} that requests need, or null.
     * @return the started server; stop it with {@code stop(0)}.
     */
    public static HttpServer start(final int port, final String globalLevel, final Map<String, String> subjectLevels,
                                   final String credentials) throws IOException {
        final String authorization = credentials == null ? null
            : "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        // Bound to the loopback address only, whereas a real Schema Registry listens on the
        // addresses named in its listeners setting.
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config", exchange -> {
            try (exchange) {
                if (authorization != null && !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    send(exchange, 401, Map.of("error_code", 401, "message", "Unauthorized"));
                } else if (!"GET".equals(exchange.getRequestMethod())) {
                    // A real Schema Registry also accepts PUT to set a level and DELETE to remove
                    // one. Here both get 405, so the levels given at start never change.
                    send(exchange, 405, Map.of("error_code", 405, "message", "Method not allowed"));
                } else {
                    answer(exchange, globalLevel, subjectLevels);
                }
            }
        });
        server.start();
        return server;
    }

    private static void answer(final HttpExchange exchange, final String globalLevel,
                               final Map<String, String> subjectLevels) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        if (path.equals("/config") || path.equals("/config/")) {
            send(exchange, 200, Map.of("compatibilityLevel", globalLevel));
            return;
        }
        final String subject = path.substring("/config/".length());
        final String query = exchange.getRequestURI().getQuery();
        final boolean defaultToGlobal = query != null && Arrays.asList(query.split("&")).contains("defaultToGlobal=true");
        final String level = subjectLevels.getOrDefault(subject, defaultToGlobal ? globalLevel : null);
        if (level == null) {
            send(exchange, 404, Map.of("error_code", 40408,
                "message", "Subject '" + subject + "' does not have subject-level compatibility configured"));
        } else {
            send(exchange, 200, Map.of("compatibilityLevel", level));
        }
    }

    private static void send(final HttpExchange exchange, final int status, final Map<String, ?> body) throws IOException {
        final byte[] bytes = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.schemaregistry.v1+json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /**
     * Runs the server until the process ends.
     *
     * @param args {@code PORT GLOBAL_LEVEL [SUBJECT=LEVEL ...] [--credentials USER:PASSWORD]}
     */
    public static void main(final String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("Usage: SchemaRegistryStandIn PORT GLOBAL_LEVEL [SUBJECT=LEVEL ...] [--credentials USER:PASSWORD]");
            System.exit(2);
        }
        final Map<String, String> subjectLevels = new LinkedHashMap<>();
        String credentials = null;
        for (int i = 2; i < args.length; i++) {
            if (args[i].equals("--credentials") && i + 1 < args.length) {
                credentials = args[++i];
            } else {
                final String[] subjectLevel = args[i].split("=", 2);
                subjectLevels.put(subjectLevel[0], subjectLevel[1]);
            }
        }
        final HttpServer server = start(Integer.parseInt(args[0]), args[1], subjectLevels, credentials);
        System.out.println("Schema Registry stand-in listening on http://" + server.getAddress().getHostString() + ":"
            + server.getAddress().getPort());
    }
}
