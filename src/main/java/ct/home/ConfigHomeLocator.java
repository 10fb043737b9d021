/*
 * Maps a configuration name to a hidden folder in the user's home directory.
 */
package ct.home;

import java.nio.file.Path;

/**
 * Locates the per-user configuration folders.
 */
public final class ConfigHomeLocator {

	/**
	 * @param name the name of the configuration, for example the application's
	 * @return the folder {@code .<name>} under the {@code user.home} system property
	 */
	public static Path locate(final String name) {
		// For example, the name app gives the folder .app under user.home. The folder is not
		// created here.
		return Path.of(System.getProperty("user.home"), "." + name);
	}
}
