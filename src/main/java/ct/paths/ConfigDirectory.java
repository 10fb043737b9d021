/*
 * Pairs a configuration name with the path of its directory.
 */
package ct.paths;

import java.nio.file.Path;

/**
 * A named configuration directory.
 */
public final class ConfigDirectory {

	/** The name under which the config home is located. */
	public final String name;

	/**
	 * May be null; nothing here checks it.
	 */
	private final Path configDirectory;

	public ConfigDirectory(final String name, final Path configDirectory) {
		this.name = name;
		this.configDirectory = configDirectory;
	}

	public Path configDirectory() {
		return configDirectory;
	}
}
