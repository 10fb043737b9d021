/*
 * Tests how the store attaches Schema Registry, Kafka Connect and ksqlDB clients to a cluster. The
 * tests run against a SchemaRegistryStandIn HTTP server on a loopback port that is started once
 * for the class. A helper builds a cluster whose registry, Connect and ksqlDB securities all point
 * at that server. The tests also cover the credential header and the URL check of ClientFactory.
 */
package app.clusterconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import app.clusterconfig.ClusterConfigStoreTest.Gui;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.Security;
import com.sun.net.httpserver.HttpServer;
import ct.credentials.CredentialProvider;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.SchemaRegistryStandIn;

/**
 * Clients attached to a cluster, against the Schema Registry stand-in on a free loopback port.
 */
class ClientsTest {

    /**
     * Shared by all tests; started before them and stopped after them.
     */
    static HttpServer registry;
    static String registryUrl;

    @TempDir
    Path folder;

    @BeforeAll
    static void startRegistry() throws Exception {
        // Port 0 lets the system pick a free port. The tests show what the arguments do: subjects
        // default to BACKWARD, orders-value is FULL, and only user:secret is accepted.
        registry = SchemaRegistryStandIn.start(0, "BACKWARD", Map.of("orders-value", "FULL"), "user:secret");
        // Builds the base URL from the address the server actually bound, so the picked port is
        // used.
        registryUrl = "http://" + registry.getAddress().getHostString() + ":" + registry.getAddress().getPort();
    }

    @AfterAll
    static void stopRegistry() {
        registry.stop(0);
    }

    static Security security(final String name, final String url) {
        final Security security = new Security();
        security.setName(name);
        security.setUrl(url);
        return security;
    }

    /**
     * Builds a cluster whose registry uses the given basic auth credentials. It has two Connect
     * entries, one of them with an unusable URL, and one ksqlDB entry, all aimed at the test
     * server.
     */
    static ClusterContext cluster(final String registryUserPass) {
        final ClusterContext cluster = ClusterConfigStoreTest.cluster("dev", null);
        final ClusterProperties properties = cluster.getClusterProperties();
        properties.setConfluentSchemaRegistrySecurity(security("registry", registryUrl));
        properties.getConfluentSchemaRegistrySecurity().setBasicAuthUserPass(registryUserPass);
        // The entry named broken checks that an invalid URL is skipped rather than failing the
        // whole attach.
        properties.getConnect().getSecurities().addAll(List.of(security("connect", registryUrl), security("broken", "not a url")));
        properties.getKsqlDb().getSecurities().add(security("ksql", registryUrl));
        return cluster;
    }

    @Test
    void attachesRegistryConnectAndKsqlDbClients() throws Exception {
        final ClusterConfigStore store = ClusterConfigStoreTest.store(folder, new Gui());
        final ClusterContext cluster = cluster("user:secret");
        store.attachClients(cluster);

        // orders-value has its own level, while payments-value falls back to the server's default.
        // Both answers prove the client reached the server with accepted credentials.
        assertEquals("FULL", cluster.getSchemaRegistryClient().compatibilityLevel("orders-value"));
        assertEquals("BACKWARD", cluster.getSchemaRegistryClient().compatibilityLevel("payments-value"));
        // Only connect remains, because broken, with its unusable URL, got no client.
        assertEquals(List.of("connect"), List.copyOf(cluster.getConnectClients().keySet()));
        assertEquals(List.of("ksql"), List.copyOf(cluster.getKsqldbClients().keySet()));

        // The same cluster with a wrong password still gets a client. The failure shows only on
        // the first call, as a RestClientException with status 401.
        final ClusterContext wrongPassword = cluster("user:wrong");
        store.attachClients(wrongPassword);
        assertEquals(401, assertThrows(RestClientException.class,
                () -> wrongPassword.getSchemaRegistryClient().compatibilityLevel("orders-value")).getStatus());
    }

    /**
     * A cluster with no URLs gets no registry client and empty client maps. Loading a saved
     * cluster attaches the same clients that attachClients does.
     */
    @Test
    void clusterWithoutRegistryGetsNoClientsAndLoadAttachesThem() throws Exception {
        final ClusterConfigStore store = ClusterConfigStoreTest.store(folder, new Gui());
        final ClusterContext plain = ClusterConfigStoreTest.cluster("plain", null);
        store.attachClients(plain);
        assertNull(plain.getSchemaRegistryClient());
        assertEquals(Map.of(), plain.getConnectClients());
        assertEquals(Map.of(), plain.getKsqldbClients());

        store.saveCluster(false, cluster("user:secret"));
        // Loading returns clusters that already have their clients and favourite service, with no
        // separate attach call.
        final ClusterContext loaded = store.loadClusters(false).getFirst();
        assertEquals("FULL", loaded.getSchemaRegistryClient().compatibilityLevel("orders-value"));
        assertEquals(1, loaded.getConnectClients().size());
        assertEquals(1, loaded.getKsqldbClients().size());
        assertNotNull(loaded.getTopicFavouriteService());
    }

    /**
     * Checks the order of choice: no credentials give no header, a token alone gives Bearer, and
     * adding basic credentials switches to Basic.
     */
    @Test
    void credentialHeaderPrefersBasicAuthOverBearerToken() {
        final CredentialProvider credentials = new CredentialProvider();
        final Security security = new Security();
        assertEquals(Map.of(), credentials.headers(security));
        security.setBearerAuthAccessToken("token");
        assertEquals(Map.of("Authorization", "Bearer token"), credentials.headers(security));
        security.setBasicAuthUserPass("user:secret");
        assertEquals(Map.of("Authorization", "Basic dXNlcjpzZWNyZXQ="), credentials.headers(security));
    }

    @Test
    void rejectsUrlsThatAreNotAbsoluteHttp() {
        final ClusterProperties properties = new ClusterProperties();
        // A URL with a space, a non-HTTP scheme, and a host and port without a scheme are each
        // rejected. The URL doubles as the assertion message.
        for (final String url : List.of("not a url", "ftp://localhost/registry", "localhost:8081")) {
            properties.getConfluentSchemaRegistrySecurity().setUrl(url);
            // The check fails before any request is made.
            assertThrows(IllegalArgumentException.class, () -> ClientFactory.schemaRegistryClient(
                    properties, new CredentialProvider(), () -> null, 1), url);
        }
    }
}
