package app.usage;

import java.util.UUID;
import java.util.prefs.Preferences;

/**
 * Generates and persists a stable random installation ID.
 *
 * <p>Stored in the user's preferences under a given node path and key. A fresh UUID is
 * created on first use and reused thereafter. The value is cached process-wide.
 */
public class InstallationId {

    /**
     * Static, so it is shared by every instance whatever their node path or key. The first id
     * resolved in the process is returned to all of them.
     */
    private static volatile String cachedId;

    private final Preferences preferences;
    private final String preferenceKey;

    /**
     * Creates a generator/reader for an installation id.
     * <p><b>Purpose</b>: configure preferences location and key for persistence.
     *
     * @param nodePath preferences subtree (e.g., {@code "my/app/ids"}).
     * @param preferenceKey key name inside that node (e.g., {@code "installId"}).
     */
    public InstallationId(final String nodePath, final String preferenceKey) {
        this.preferences = Preferences.userRoot().node(nodePath);
        this.preferenceKey = preferenceKey;
    }

    /**
     * Returns the installation id, creating it on first call.
     * <p><b>Purpose</b>: provide a stable, random ID per installation.
     *
     * <p><b>Needs</b>: {@link Preferences} access.
     *
     * @return UUID/string identifying this installation.
     */
    public final String getId() {
        // Double-checked locking. The volatile field makes the published id visible to other
        // threads without taking the lock.
        if (cachedId != null) {
            return cachedId;
        }
        synchronized (InstallationId.class) {
            final String id = preferences.get(preferenceKey, null);
            // An empty stored value is treated as missing and replaced with a new UUID.
            if (id != null && !id.isEmpty()) {
                cachedId = id;
                return id;
            }
            cachedId = UUID.randomUUID().toString();
            preferences.put(preferenceKey, cachedId);
            return cachedId;
        }
    }
}
