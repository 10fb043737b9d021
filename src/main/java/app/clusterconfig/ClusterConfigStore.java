/*
 * Keeps the cluster list in a clusters.json file. loadClusters reads it, migrating older layouts
 * and flagging plain-text secrets, and saveConfig writes it back through a secret-aware Jackson
 * mapper. processConfig then attaches polling settings, API clients and topic favourites to each
 * cluster. Two mappers share one JSON factory: the plain one sees raw stored values, the other
 * routes secret properties through the SecretCodec. The pendingSave flag, set while loading, feeds
 * canAutoSave, which the codec consults; tryAcquire, trySync and isSaveRequired combine it with
 * the session's active and home-mode state, and saveCluster or deleteCluster reload the file
 * before rewriting it.
 */
package app.clusterconfig;

import com.brabevex.common.javafx.logic.exception.CtFxException;
import com.brabevex.common.javafx.logic.l10n.Translator;
import com.brabevex.common.privacy.SecretAnnotationIntrospector;
import com.brabevex.common.privacy.SecretCodec;
import com.brabevex.common.privacy.SecretProperties;
import com.brabevex.kafkio.gui.UiServices;
import com.brabevex.kafkio.gui.cluster.topic.favourites.TopicFavouriteService;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClustersConfig;
import com.brabevex.kafkio.model.cluster.Security;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.StreamReadFeature;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import app.build.BuildInfo;
import ct.credentials.CredentialProvider;
import ct.home.ConfigHomeLocator;
import ct.io.AtomicFileWriter;
import app.security.keyring.KeyringSecretKeySource;
import ct.ksql.KsqlConnectionFactory;
import ct.paths.ClusterDirectoryResolver;
import ct.polling.PollingSettingsFactory;
import ct.session.ClusterSession;
import ct.session.SettingsSource;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.openapitools.jackson.nullable.JsonNullableModule;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads and saves the Kafka cluster configuration file.
 */
public class ClusterConfigStore {

	private static final Logger logger = LoggerFactory.getLogger(ClusterConfigStore.class);

	/**
	 * Mapper without the secret introspector, used for migration parsing, plain-text detection and
	 * copyCluster, so it sees values exactly as they are stored.
	 */
	private final ObjectMapper mapper;
	/**
	 * Same setup as mapper plus the secret introspector bound to the SecretCodec; every file write
	 * and the final read in loadClusters go through it.
	 */
	private final ObjectMapper encryptedMapper;
	private final SecretCodec privacyManager;
	/**
	 * Set by loadClusters when the file holds an unencrypted secret and plain text is not allowed,
	 * cleared by tryAcquire, release and trySync; volatile so that unsynchronized readers such as
	 * canAutoSave and isSaveRequired see the latest value.
	 */
	private volatile boolean pendingSave;

	/**
	 * Selects replace-or-append versus removal in updateClusters.
	 */
	enum OperationType {
		SAVE,
		DELETE
	}

	private final Charset charset = StandardCharsets.UTF_8;

	private final UiServices uiServices;

	private final ClusterDirectoryResolver pathResolver;

	private final ClusterSession session;

	private final SettingsSource settingsSource;
	private final CredentialProvider credentials;
	private final BuildInfo appInfo;

	private final KsqlConnectionFactory ksqlSettings;

	/**
	 * Shared by both mappers; INCLUDE_SOURCE_IN_LOCATION makes parse errors quote the source text,
	 * which then appears in the exception logged when a load fails.
	 */
	private static final JsonFactory jsonFactory = JsonFactory.builder()
			.enable(StreamReadFeature.INCLUDE_SOURCE_IN_LOCATION)
			.build();

	public ClusterConfigStore(final BuildInfo appInfo,
	                          final UiServices uiServices,
	                          final ClusterDirectoryResolver pathResolver,
	                          final ClusterSession session,
	                          final KsqlConnectionFactory ksqlSettings,
	                          final SettingsSource settingsSource,
	                          final CredentialProvider credentials) {
		// Supplies a keyring-backed key source; the private constructor accepts any
		// KeyringSecretKeySource.
		this(appInfo, uiServices, pathResolver, session, ksqlSettings, settingsSource, credentials,
				new KeyringSecretKeySource("com.brabevex.kafkio", "cluster-config-key"));
	}

	private ClusterConfigStore(final BuildInfo appInfo,
	                           final UiServices uiServices,
	                           final ClusterDirectoryResolver pathResolver,
	                           final ClusterSession session,
	                           final KsqlConnectionFactory ksqlSettings,
	                           final SettingsSource settingsSource,
	                           final CredentialProvider credentials,
	                           final KeyringSecretKeySource keySource) {
		this.uiServices = uiServices;
		this.pathResolver = pathResolver;
		this.session = session;
		this.settingsSource = settingsSource;
		this.credentials = credentials;
		this.ksqlSettings = ksqlSettings;
		this.appInfo = appInfo;

		this.mapper = createMapper();

		// the codec is told via canAutoSave whether secrets are to be written encrypted
		privacyManager = new SecretCodec(keySource, this::canAutoSave);
		// Built from a separate createMapper call, so installing the introspector leaves the plain
		// mapper untouched.
		encryptedMapper = SecretAnnotationIntrospector.install(createMapper(), privacyManager);
	}

	private static ObjectMapper createMapper() {
		// Unknown properties are ignored, so files with fields the model no longer has still load;
		// output is indented.
		return new ObjectMapper(jsonFactory)
				.registerModule(new JavaTimeModule())
				.registerModule(new JsonNullableModule())
				.configure(SerializationFeature.INDENT_OUTPUT, true)
				.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	private boolean canAutoSave() {
		// Evaluated on every call, not cached: false with no session, an inactive session, home
		// mode, or plain-text secrets still waiting to be saved.
		return this.session != null && session.isActive() && !session.isHomeMode() && !pendingSave;
	}

	public final boolean isSaveRequired() {
		// True only after loadClusters found an unencrypted secret while the session is active and
		// not in home mode.
		return pendingSave && session.isActive() && !session.isHomeMode();
	}

	public synchronized boolean tryAcquire() throws CtFxException {

		// The session is reset and marked acquired before the codec check, so a false return still
		// leaves it acquired with pendingSave cleared and the file neither saved nor reloaded.
		session.reset();
		session.setAcquired(true);

		pendingSave = false;

		if (!privacyManager.isAvailable()) {
			return false;
		}

		reloadConfig();
		return true;
	}

	public final synchronized void release() {
		// Same reset as tryAcquire but marks the session released; the file is not touched.
		session.reset();
		session.setAcquired(false);
		pendingSave = false;
	}

	/**
	 * @return false, if secrets would have to be encrypted but the codec is not available
	 */
	public synchronized boolean trySync() throws CtFxException {


		// pendingSave is only cleared for an active session; for an inactive one canAutoSave is
		// false regardless.
		if (session.isActive()) {
			session.reset();
			pendingSave = false;
		}

		boolean encryptionRequired = canAutoSave();
		// Cases: encryption not required saves and returns true; required with the codec
		// unavailable saves and returns false; required with the codec available runs reloadConfig
		// and returns true.
		boolean encryptionAvailable = !encryptionRequired || privacyManager.isAvailable();

		// save the current configuration without processing
		if (!encryptionAvailable || !encryptionRequired) {
			saveCurrentConfig();
		}
		else {
			reloadConfig();
		}

		return encryptionAvailable;
	}

	private void reloadConfig() throws CtFxException {
		// Saving first makes the reload return the in-memory clusters rather than an older file
		// state, and the load rebuilds their clients in the session's home mode.
		saveCurrentConfig();
		loadClusters(session.isHomeMode());
	}

	public static List<String> listSecretKeys(ClusterContext context) {
		// Paths of secret properties whose value is already encrypted, in the order
		// SecretProperties.collect yields them.
		return SecretProperties.collect(context.getClusterProperties())
				.stream().filter(r -> SecretCodec.isEncrypted(r.value()))
				.map(SecretProperties.Entry::path).toList();
	}

	public synchronized final List<ClusterContext> loadClusters(boolean configHomeRequired) {
		try {
			// configFile may first copy a legacy clusters.yml into place, so this existence check
			// can see a file that was just created.
			Path configFile = configFile(configHomeRequired);
			// Transparently loads from legacy clusters.yml
			if (Files.exists(configFile)) {
				String content = Files.readString(configFile, charset);

				// handle migrations
				String trimmed = content.trim();

				// Handle migration from JSON array format (single GUI config)
				// to ClustersConfig with version field (versioned GUI config)
				boolean arrayListMigration = trimmed.startsWith("[");
				boolean schemaRegistryUrlMigration = false;

				// Handle property name rename: schemaRegistryUrl -> url
				if (trimmed.contains("\"schemaRegistryUrl\"")) {
					schemaRegistryUrlMigration = true;
					// The rename is a textual replace over the whole JSON, done before either
					// branch parses trimmed, so an array-format file with the old name gets both
					// migrations in one save.
					trimmed = trimmed.replaceAll("\"schemaRegistryUrl\"", "\"url\"");
				}

				if (arrayListMigration || schemaRegistryUrlMigration) {
					logger.warn("Migrating cluster config JSON (array list) to newer format");
					if (arrayListMigration) {
						List<ClusterContext> migratedContexts =
								mapper.readValue(trimmed, new TypeReference<List<ClusterContext>>() {
								});
						// saveConfig wraps the list in a ClustersConfig stamped with the current
						// version and processes it; the returned config is discarded because the
						// file is read again below.
						saveConfig(migratedContexts, false, configHomeRequired);
					}
					else {
						logger.warn("Migrating config.");
						// just save with migrations, then the next reload will do the proper migrations
						List<ClusterContext> clusters =
								mapper.readValue(trimmed, new TypeReference<ClustersConfig>() {
								}).getClusters();
						saveConfig(clusters, false, configHomeRequired);
					}
					// reload file as new contents
					content = Files.readString(configFile, charset);
					logger.warn("Done migrating cluster config JSON");
				}

				if (session != null && !session.isPlainTextAllowed()) {

					// Parsed with the plain mapper so secrets stay as stored; one unencrypted
					// secret in any cluster sets pendingSave, none sets it false, and when this
					// branch is skipped the flag keeps its previous value.
					List<ClusterContext> clusterList =
							mapper.readValue(content, new TypeReference<ClustersConfig>() {
							}).getClusters();

					// set pendingSave == true, if there are plain text properties
					pendingSave = clusterList.stream()
							.flatMap(ctx -> SecretProperties.collect(ctx.getClusterProperties()).stream())
							.anyMatch(pair -> !SecretCodec.isEncrypted(pair.value()));
				}

				// Only this secret-aware read produces the clusters that are processed and
				// returned.
				ClustersConfig migratedClusterConfig =
						encryptedMapper.readValue(content, new TypeReference<ClustersConfig>() {
						});

				return processConfig(migratedClusterConfig).getClusters();
			}
		}
		catch (Exception e) {
			// Any failure, including a parse or migration error, falls through to the empty-config
			// path below, which overwrites the file.
			logger.error("Could not read cluster config file, defaulting to empty. Overwrite with new config to fix the problem.", e);
		}
		logger.warn("Error or first time run, creating empty cluster config file");
		// A missing file also ends here: an empty config is written, an immutable empty list is
		// returned, and a failed write is only logged.
		List<ClusterContext> contexts = Collections.emptyList();
		try {
			saveConfig(contexts, false, configHomeRequired);
		}
		catch (CtFxException e) {
			logger.error("Could not save empty cluster config file.", e);
		}
		return contexts;
	}

	private ClustersConfig processConfig(ClustersConfig clustersConfig) {

		// Each cluster gets its own try block, so a failing cluster is logged and the rest are
		// still processed; the same config object is returned, mutated in place.
		clustersConfig.getClusters().forEach(context -> {
			try {
				// Polling settings read from the file are kept; only a missing value is derived
				// from the current settings.
				if (context.getPollingSettings() == null) {
					context.setPollingSettings(PollingSettingsFactory.create(context, settingsSource.current()));
				}
				attachClients(context);
				attachFavourites(context);
			}
			catch (Exception e) {
				logger.error("Couldn't process configuration for {}", context.getClusterProperties().getName(), e);
			}
		});

		return clustersConfig;
	}

	public final void attachFavourites(ClusterContext cluster) {
		// Each call replaces the cluster's favourite service with a new one built from the
		// favourite topics in its properties and bound to this store.
		cluster.setTopicFavouriteService(new TopicFavouriteService(cluster,
				uiServices.favouritesListener(cluster),
				cluster.getClusterProperties().getFavourites().getTopics(),
				this));
	}


	/**
	 * Initializes all client services for the cluster context (API clients), using the settings provided in cluster context.
	 * Invalid client configurations are logged and skipped.
	 *
	 * @param context New cluster context to initialize
	 */
	public final void attachClients(final ClusterContext context) {
		String clusterName = context.getClusterProperties().getName();

		// Stays null when creation fails, so the cluster simply has no Schema Registry client and
		// processing goes on.
		CompatibilityRegistryClient registryClient = null;
		try {
			registryClient = ClientFactory.schemaRegistryClient(
					context.getClusterProperties(), credentials, settingsSource, 1);
		}
		catch (final Exception e) {
			logger.warn("Skipping the Schema Registry configuration of cluster {}, it's invalid: {}",
					clusterName, e.getMessage(), e);
		}
		context.setSchemaRegistryClient(registryClient);

		// multiple Kafka Connect clusters, keyed by connect security name
		context.setConnectClients(buildClients(
				clusterName,
				"Kafka Connect",
				ClientFactory.connectSecurities(context.getClusterProperties()),
				security -> ClientFactory.connectClient(credentials, settingsSource, security)));

		// multiple ksqlDB clients, keyed by ksqlDB security name
		context.setKsqldbClients(buildClients(
				clusterName,
				"ksqlDB",
				ClientFactory.ksqlDbSecurities(context.getClusterProperties()),
				security -> ClientFactory.ksqlDbClient(ksqlSettings, credentials, settingsSource, security)));
	}

	private static <C> Map<String, C> buildClients(
			final String clusterName,
			final String kind,
			final List<Security> securities,
			final Function<Security, C> factory) {
		// LinkedHashMap keeps the order of the securities list; a later successful entry with a
		// repeated name replaces the earlier client, and an empty list gives an empty map.
		final Map<String, C> clients = new LinkedHashMap<>();
		for (final Security security : securities) {
			try {
				clients.put(security.getName(), factory.apply(security));
			}
			catch (final Exception e) {
				// A failing factory call drops only that security's client.
				logger.warn("Skipping {} configuration '{}' of cluster {}, it's invalid: {}",
						kind, security.getName(), clusterName, e.getMessage(), e);
			}
		}
		return clients;
	}


	public final synchronized ClustersConfig saveCluster(final boolean configHomeRequired, ClusterContext cluster) throws CtFxException {
		return updateClusters(configHomeRequired, cluster, OperationType.SAVE);
	}

	public final synchronized ClustersConfig deleteCluster(final boolean configHomeRequired, ClusterContext cluster) throws CtFxException {
		return updateClusters(configHomeRequired, cluster, OperationType.DELETE);
	}

	/**
	 * Save or delete the configuration of a single cluster in the clusters.json file (ClusterConfig).
	 *
	 * @param configHomeRequired Use the config file in the config home location
	 * @param clusterToProcess   Cluster to save in config
	 */
	private synchronized ClustersConfig updateClusters(final boolean configHomeRequired,
	                                                   ClusterContext clusterToProcess,
	                                                   OperationType operation) throws CtFxException {

		logger.info("Saving cluster config {} to configuration; operation: {}", clusterToProcess.getIdName(), operation);

		// 1. get the latest clusters
		List<ClusterContext> currentClusters = loadClusters(configHomeRequired);

		// 2. process matching configs with the function (either replace or delete)
		AtomicBoolean updated = new AtomicBoolean(false);
		List<ClusterContext> updatedClusters;
		// loadClusters above already processes every stored cluster, and saveConfig processes the
		// updated list again.
		if (operation.equals(OperationType.SAVE)) {
			// save cluster if exists or add
			updatedClusters = currentClusters.stream()
					.map(clusterConfig -> {
						// Matching is by getId: with stored ids A and B, saving B' gives [A, B']
						// and saving C gives [A, B, C], new clusters going to the end.
						if (clusterConfig.getId().equals(clusterToProcess.getId())) {
							updated.set(true);
							return clusterToProcess;
						}
						return clusterConfig;
					}).collect(Collectors.toList());
			if (!updated.get()) {
				updatedClusters.add(clusterToProcess);
			}
		}
		else { // Delete cluster
			// Deleting an id that is not stored leaves the list unchanged but still rewrites the
			// file.
			updatedClusters = currentClusters.stream()
					.filter(clusterConfig -> !clusterConfig.getId().equals(clusterToProcess.getId())).toList();
		}

		// 3. save to config file and re-initialize the clients
		return this.saveConfig(updatedClusters, false, configHomeRequired);
	}


	public final ClusterContext copyCluster(final ClusterContext context) throws JsonProcessingException {
		// Deep copy by a JSON round trip through the plain mapper, so secrets skip the codec and
		// only properties Jackson serializes survive; the copy keeps the source's runtime class.
		String json = mapper.writeValueAsString(context);
		return mapper.readValue(json, context.getClass());
	}

	public final synchronized ClustersConfig saveConfig(final List<ClusterContext> contexts,
	                                                    final boolean skipProcessing,
	                                                    final boolean configHomeRequired) throws CtFxException {
		Path configFile = configFile(configHomeRequired);

		logger.info("Saving configuration to {}", configFile);

		try {
			// A failure creating the parent folders aborts before anything is written.
			Files.createDirectories(configFile.getParent());
		}
		catch (final IOException e) {
			throw new CtFxException("Problems creating config folder: " + e, e);
		}

		final ClustersConfig config = new ClustersConfig();
		// Every save stamps the running application version into the file.
		config.setVersion(appInfo.version.value());
		config.setClusters(contexts);

		try (AtomicFileWriter fileWriter = new AtomicFileWriter(configFile, charset)) {

			// Serialization runs inside the writer's try block, so a JsonProcessingException,
			// being an IOException, is reported as a save problem and the writer is still closed.
			String content = encryptedMapper.writeValueAsString(config);

			// Processing below runs while the writer is still open; with skipProcessing the config
			// is returned as built, without attaching or rebuilding clients.
			new ConfigWriter(fileWriter).write(content);

			// processing re-initializes the client services of the saved clusters
			return skipProcessing ? config : processConfig(config);
		}
		catch (final UnsupportedCharsetException e) {
			throw new CtFxException(Translator.translate("Character encoding '%0' is not supported.", charset.displayName()), e);
		}
		catch (final IOException e) {
			throw new CtFxException("Problems saving config file: " + e, e);
		}
	}

	public final Path configFile(boolean configHomeRequired) {
		Path legacyYml;
		if (configHomeRequired) {
			// configHomeRequired picks the folder located from the home path name, otherwise the
			// current config directory; both file names resolve against the same folder.
			legacyYml = ConfigHomeLocator.locate(pathResolver.home().name).resolve("clusters.yml");
		}
		else {
			legacyYml = pathResolver.current().configDirectory().resolve("clusters.yml");
		}

		Path json;
		if (configHomeRequired) {
			json = ConfigHomeLocator.locate(pathResolver.home().name).resolve("clusters.json");
		}
		else {
			json = pathResolver.current().configDirectory().resolve("clusters.json");
		}

		// Migrate old yml files to json
		if (Files.exists(legacyYml) && !Files.exists(json)) {
			logger.info("Migrating old cluster config file from {} to {}", legacyYml, json);
			try {
				// The YAML file is byte-copied only while no clusters.json exists, so the JSON
				// file is never overwritten and later calls ignore the YAML; if the copy fails,
				// the YAML path is returned and read instead.
				Files.copy(legacyYml, json);
				return json;
			}
			catch (IOException e) {
				logger.error("Could not copy old cluster config file: {}", legacyYml, e);
				return legacyYml;
			}
		}
		return json;
	}

	public synchronized final ClustersConfig saveCurrentConfig() throws CtFxException {
		// Writes the clusters currently held by uiServices without reprocessing them, to the file
		// chosen by the session's home mode.
		return saveConfig(uiServices.clusters(), true, session.isHomeMode());
	}
}
