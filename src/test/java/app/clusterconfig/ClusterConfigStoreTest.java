/*
 * Tests ClusterConfigStore on a temporary folder, with one object, Gui, playing both the GUI
 * session and the UI services. Each test gets a fresh store over clusters.json in that folder and
 * application settings of a 30-second polling interval. The tests cover saving, loading and
 * deleting, migration of older file layouts, encryption of secret fields once the store is
 * acquired, plain secrets in home mode and syncing them, values that fail to decrypt, and copying,
 * labelling and masking of clusters.
 */
package app.clusterconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.build.BuildInfo;
import com.brabevex.common.privacy.MaskingObjectMapper;
import com.brabevex.kafkio.gui.UiServices;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClustersConfig;
import com.brabevex.kafkio.model.cluster.Security;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import ct.credentials.CredentialProvider;
import ct.ksql.KsqlConnectionFactory;
import ct.paths.ClusterDirectoryResolver;
import ct.paths.ConfigDirectory;
import ct.polling.PollingSettings;
import ct.session.AppSettings;
import ct.session.ClusterSession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cluster configuration store on a temporary folder, with the key in the session's OS keyring.
 */
class ClusterConfigStoreTest {

    /** The GUI's session and services, as a caller implements them. */
    static final class Gui implements ClusterSession, UiServices {
        /**
         * Controls isActive; trySync encrypts only after a test sets it.
         */
        boolean acquired;
        /**
         * Controls isHomeMode. While it is true, tryAcquire fails and secrets are saved plain.
         */
        boolean homeMode;
        boolean plainTextAllowed;
        /**
         * The clusters the GUI shows, which saveCurrentConfig and trySync save. Tests replace the
         * list directly.
         */
        List<ClusterContext> clusters = new ArrayList<>();
        /**
         * Records each cluster the store asks a favourites listener for. This shows which clusters
         * got their services attached on load.
         */
        final List<ClusterContext> listened = new ArrayList<>();

        @Override public void reset() { }
        @Override public void setAcquired(final boolean acquired) { this.acquired = acquired; }
        @Override public boolean isActive() { return acquired; }
        @Override public boolean isHomeMode() { return homeMode; }
        @Override public boolean isPlainTextAllowed() { return plainTextAllowed; }
        @Override public List<ClusterContext> clusters() { return clusters; }
        @Override public Runnable favouritesListener(final ClusterContext cluster) {
            listened.add(cluster);
            return () -> { };
        }
    }

    @TempDir
    Path folder;
    Path file;
    final Gui gui = new Gui();
    ClusterConfigStore store;

    /**
     * Passes the Gui as both the session and the UI services. The current directory is the
     * temporary folder and the home has no path. The settings source always gives a 30-second
     * interval and a 5000 ms timeout.
     */
    static ClusterConfigStore store(final Path folder, final Gui gui) throws Exception {
        return new ClusterConfigStore(new BuildInfo(ClusterConfigStoreTest.class), gui,
                new ClusterDirectoryResolver(new ConfigDirectory("test", folder), new ConfigDirectory("test-home", null)),
                gui, new KsqlConnectionFactory(), () -> new AppSettings(30, 5000), new CredentialProvider());
    }

    /**
     * Builds a bare cluster. A null jaasConfig leaves no secret set.
     */
    static ClusterContext cluster(final String name, final String jaasConfig) {
        final ClusterContext cluster = new ClusterContext();
        cluster.getClusterProperties().setName(name);
        cluster.getClusterProperties().getSecurity().setJaasConfig(jaasConfig);
        return cluster;
    }

    private List<String> names(final List<ClusterContext> clusters) {
        return clusters.stream().map(c -> c.getClusterProperties().getName()).toList();
    }

    private String jaasConfigOf(final List<ClusterContext> clusters) {
        return clusters.getFirst().getClusterProperties().getSecurity().getJaasConfig();
    }

    @BeforeEach
    void createStore() throws Exception {
        // Only the path; the file itself exists only after a save or a write by the test.
        file = folder.resolve("clusters.json");
        store = store(folder, gui);
    }

    /**
     * Clusters keep their save order when loaded. Deleting removes only the given cluster, and
     * saveCurrentConfig replaces the file with the GUI's list.
     */
    @Test
    void savesLoadsAndDeletesClusters() throws Exception {
        final ClusterContext dev = cluster("dev", null);
        final PollingSettings polling = new PollingSettings(10);
        dev.setPollingSettings(polling);
        store.saveCluster(false, dev);
        // Saving leaves the cluster's own polling settings object in place.
        assertSame(polling, dev.getPollingSettings());
        store.saveCluster(false, cluster("prod", null));
        assertEquals(List.of("dev", "prod"), names(store.loadClusters(false)));

        store.deleteCluster(false, dev);
        final List<ClusterContext> loaded = store.loadClusters(false);
        assertEquals(List.of("prod"), names(loaded));
        // prod had no polling settings of its own, so on load it gets the 30 seconds from the
        // application settings.
        assertEquals(30, loaded.getFirst().getPollingSettings().getIntervalSeconds());

        gui.clusters = List.of(cluster("ui", null));
        store.saveCurrentConfig();
        assertEquals(List.of("ui"), names(store.loadClusters(false)));
    }

    /**
     * Files in older layouts still load. The store first rewrites them in the current layout and
     * then falls back to clusters.yml. An unreadable file yields an empty list.
     */
    @Test
    void migratesOlderFiles() throws Exception {
        // The oldest layout is a bare array of clusters, with the registry URL under
        // schemaRegistryUrl.
        Files.writeString(file, "[{\"clusterProperties\":{\"name\":\"old\","
                + "\"confluentSchemaRegistrySecurity\":{\"schemaRegistryUrl\":\"http://localhost:1\"}}}]");
        final List<ClusterContext> loaded = store.loadClusters(false);
        assertEquals("http://localhost:1", loaded.getFirst().getClusterProperties().getConfluentSchemaRegistrySecurity().getUrl());
        final String rewritten = Files.readString(file);
        // After loading, the file has been rewritten as an object carrying a version, with the old
        // key renamed.
        assertTrue(rewritten.startsWith("{") && rewritten.contains("\"version\"") && !rewritten.contains("schemaRegistryUrl"));

        // An object layout that still uses the old URL key is rewritten as well.
        Files.writeString(file, "{\"clusters\":[{\"clusterProperties\":{\"name\":\"v1\","
                + "\"confluentSchemaRegistrySecurity\":{\"schemaRegistryUrl\":\"http://localhost:2\"}}}]}");
        assertEquals("http://localhost:2",
                store.loadClusters(false).getFirst().getClusterProperties().getConfluentSchemaRegistrySecurity().getUrl());
        assertFalse(Files.readString(file).contains("schemaRegistryUrl"));

        Files.delete(file);
        // Only clusters.yml exists here, written with JSON content.
        Files.writeString(folder.resolve("clusters.yml"), "{\"clusters\":[{\"clusterProperties\":{\"name\":\"yml\"}}]}");
        // The path reported for saving stays clusters.json even when reading falls back to the yml
        // file.
        assertEquals(file, store.configFile(false));
        assertEquals(List.of("yml"), names(store.loadClusters(false)));

        Files.writeString(file, "{ not json");
        // Once clusters.json exists it is read instead of the yml file. Because it is not valid
        // JSON, loading gives an empty list rather than an error.
        assertEquals(List.of(), store.loadClusters(false));
    }

    /**
     * Once acquired, the store saves secrets in encrypted form, which the tests recognise by the
     * enc:v1: prefix. Loading decrypts them again.
     */
    @Test
    void keepsSecretsEncryptedUnderTheKeyringKey() throws Exception {
        // Acquiring succeeds because home mode is off.
        assertTrue(store.tryAcquire());
        store.saveCluster(false, cluster("dev", "secret-jaas"));

        final String content = Files.readString(file);
        assertTrue(content.contains("\"jaasConfig\" : \"enc:v1:") && !content.contains("secret-jaas"), content);
        assertEquals("secret-jaas", jaasConfigOf(store.loadClusters(false)));
        final ClustersConfig stored = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .readValue(content, ClustersConfig.class);
        // Lists only the secret fields that are set, by their path in the properties; here only
        // jaasConfig.
        assertEquals(List.of("security.jaasConfig"), ClusterConfigStore.listSecretKeys(stored.getClusters().getFirst()));
        // Everything on disk is already encrypted, so nothing needs saving.
        assertFalse(store.isSaveRequired());
    }

    /**
     * In home mode secrets are saved plain. Leaving home mode makes the store report that a save
     * is needed, until trySync, with an active session, encrypts them.
     */
    @Test
    void plainSecretsRequireASaveThatTrySyncEncrypts() throws Exception {
        gui.homeMode = true;
        // Home mode keeps secrets plain, so there is no codec to reload the config with.
        assertFalse(store.tryAcquire());
        store.saveCluster(false, cluster("dev", "secret-jaas"));
        assertTrue(Files.readString(file).contains("\"jaasConfig\" : \"secret-jaas\""));

        gui.homeMode = false;
        // The GUI now shows clusters with plain secrets while home mode is off.
        gui.clusters = store.loadClusters(false);
        assertTrue(store.isSaveRequired());
        // After release, a plain secret is no longer reported as needing a save.
        store.release();
        assertFalse(store.isSaveRequired());

        // With the session active again, the plain secrets count once more.
        gui.acquired = true;
        gui.clusters = store.loadClusters(false);
        assertTrue(store.isSaveRequired());
        // Cleared so that only clusters reloaded by trySync are recorded.
        gui.listened.clear();
        assertTrue(store.trySync());
        // Syncing saves the GUI's clusters, then reads them back with their clients attached.
        assertEquals(List.of("dev"), names(gui.listened));
        final String content = Files.readString(file);
        assertTrue(content.contains("enc:v1:") && !content.contains("secret-jaas"), content);
        assertFalse(store.isSaveRequired());
    }

    /**
     * A value with the encryption prefix that fails to decrypt is loaded unchanged rather than
     * dropped or failing the load. The loop tries a value in the full encrypted shape and a value
     * that is malformed after the prefix.
     */
    @Test
    void undecryptableValuesLoadAsStored() throws Exception {
        assertTrue(store.tryAcquire());
        final String foreignKey = "enc:v1:00000000:AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";
        for (final String stored : List.of(foreignKey, "enc:v1:malformed")) {
            Files.writeString(file, "{\"clusters\":[{\"clusterProperties\":{\"security\":{\"jaasConfig\":\"" + stored + "\"}}}]}");
            assertEquals(stored, jaasConfigOf(store.loadClusters(false)));
        }
    }

    /**
     * copyCluster makes a deep copy that keeps the id and the secrets. SecurityPropertyLabels
     * turns a secret's path into a readable label, and MaskingObjectMapper hides secret values.
     */
    @Test
    void copiesLabelsAndMasks() throws Exception {
        final ClusterContext original = cluster("dev", "secret-jaas");
        final Security connect = new Security();
        connect.setName("connect-dev");
        original.getClusterProperties().getConnect().getSecurities().add(connect);

        final ClusterContext copy = store.copyCluster(original);
        assertNotSame(original.getClusterProperties(), copy.getClusterProperties());
        assertEquals(original.getId(), copy.getId());
        assertEquals("secret-jaas", copy.getClusterProperties().getSecurity().getJaasConfig());
        // Renaming the copy's Connect security leaves the original's untouched, so nested
        // securities are copied too.
        copy.getClusterProperties().getConnect().getSecurities().getFirst().setName("changed");
        assertEquals("connect-dev", connect.getName());

        // An indexed Connect path is labelled with that entry's name and the field's label.
        assertEquals("Kafka Connect 'connect-dev': Truststore password", SecurityPropertyLabels.describeSecurityPath(
                original.getClusterProperties(), "connect.securities[0].truststorePassword"));
        assertEquals("Schema Registry: Basic auth credentials", SecurityPropertyLabels.describeSecurityPath(
                original.getClusterProperties(), "confluentSchemaRegistrySecurity.basicAuthUserPass"));

        final String masked = new MaskingObjectMapper().writeValueAsString(original.getClusterProperties());
        // Secret values are written as six asterisks, and the plain value appears nowhere.
        assertTrue(masked.contains("\"jaasConfig\":\"******\"") && !masked.contains("secret-jaas"), masked);
    }
}
