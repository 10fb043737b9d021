/*
 * Runs the cluster store from start to finish. It builds a store over one folder, tries to take
 * the keyring key and saves a cluster with a JAAS config and Schema Registry basic-auth
 * credentials. It then prints the written file, reads it back, lists the paths that stand
 * encrypted and prints a masked copy. One Gui object serves as both session and UI services, so
 * the store receives it twice. tryAcquire comes before saveCluster so that the secrets can be
 * written encrypted, and release ends the run.
 */
import app.build.BuildInfo;
import app.clusterconfig.ClusterConfigStore;
import app.clusterconfig.SecurityPropertyLabels;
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
import ct.session.AppSettings;
import ct.session.ClusterSession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The library in use: a cluster configuration store whose secrets are encrypted under a key in the
 * OS keyring. Run inside the desktop session (see README.md); the argument is the folder of
 * clusters.json, a temporary one when it is missing or empty.
 */
public class ClusterConfigExample {

    /** The GUI's session and services, as a caller implements them. */
    static final class Gui implements ClusterSession, UiServices {
        /**
         * Set through setAcquired and read back by isActive, so the store sees the acquisition
         * state it last set.
         */
        boolean acquired;
        final List<ClusterContext> clusters = new ArrayList<>();

        @Override public void reset() { }
        @Override public void setAcquired(final boolean acquired) { this.acquired = acquired; }
        @Override public boolean isActive() { return acquired; }
        @Override public boolean isHomeMode() { return false; }
        @Override public boolean isPlainTextAllowed() { return false; }
        /**
         * Returns the field's own list, not a copy, so changes to the field show in every caller
         * of clusters().
         */
        @Override public List<ClusterContext> clusters() { return clusters; }
        @Override public Runnable favouritesListener(final ClusterContext cluster) { return () -> { }; }
    }

    public static void main(final String[] args) throws Exception {
        // A missing or blank first argument falls back to a new temporary folder whose name starts
        // with clusters.
        final Path folder = args.length > 0 && !args[0].isBlank() ? Path.of(args[0]) : Files.createTempDirectory("clusters");
        final Gui gui = new Gui();
        final ClusterConfigStore store = new ClusterConfigStore(new BuildInfo(ClusterConfigExample.class), gui,
                new ClusterDirectoryResolver(new ConfigDirectory("example", folder), new ConfigDirectory("example", folder)),
                gui, new KsqlConnectionFactory(), () -> new AppSettings(30, 5000), new CredentialProvider());

        if (!store.tryAcquire()) {
            System.out.println("No key in the OS keyring: secrets stay plain text.");
        }

        final ClusterContext cluster = new ClusterContext();
        cluster.getClusterProperties().setName("local");
        cluster.getClusterProperties().getSecurity().setJaasConfig(
                "org.apache.kafka.common.security.plain.PlainLoginModule required username=\"app\" password=\"app-secret\";");
        final Security registry = cluster.getClusterProperties().getConfluentSchemaRegistrySecurity();
        registry.setUrl("http://localhost:8081");
        registry.setBasicAuthUserPass("registry-user:registry-secret");
        // The same false flag goes to configFile and loadClusters below, so all three calls
        // address the same configuration.
        store.saveCluster(false, cluster);

        final Path file = store.configFile(false);
        final String content = Files.readString(file);
        System.out.println(file + ":\n" + content);

        // getFirst throws NoSuchElementException when no cluster was loaded; the loaded copy holds
        // the secrets in plain text, as the next line prints.
        final ClusterContext loaded = store.loadClusters(false).getFirst();
        System.out.println("Decrypted jaasConfig: " + loaded.getClusterProperties().getSecurity().getJaasConfig());

        // listSecretKeys names the values that stand encrypted, as read from the file itself.
        final ClusterContext stored = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .readValue(content, ClustersConfig.class).getClusters().getFirst();
        System.out.println("Encrypted secrets:");
        // The file content was read with a plain mapper that ignores unknown fields, so the
        // secrets stay as stored; each path is then described against the decrypted properties.
        for (final String path : ClusterConfigStore.listSecretKeys(stored)) {
            System.out.println("  " + path + " - " + SecurityPropertyLabels.describeSecurityPath(loaded.getClusterProperties(), path));
        }

        // Prints the same properties through the masking mapper, so the secrets shown plain above
        // appear masked here.
        System.out.println("Masked: " + new MaskingObjectMapper().writeValueAsString(loaded.getClusterProperties()));
        // Hands back what tryAcquire took; the call is made even when acquisition failed.
        store.release();
    }
}
