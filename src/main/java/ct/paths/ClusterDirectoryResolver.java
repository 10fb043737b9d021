/*
 * Holds the two configuration directories a store can use: the one in use and the config home.
 * Both are fixed at construction.
 */
package ct.paths;

/**
 * Tells where the cluster configuration lives: the directory in use and the config home.
 */
public final class ClusterDirectoryResolver {

	private final ConfigDirectory current;
	/**
	 * The config home's path may be null, as in the tests, and nothing here checks it.
	 */
	private final ConfigDirectory home;

	public ClusterDirectoryResolver(final ConfigDirectory current, final ConfigDirectory home) {
		this.current = current;
		this.home = home;
	}

	/** @return the directory in use. */
	public ConfigDirectory current() {
		return current;
	}

	/** @return the config home. */
	public ConfigDirectory home() {
		return home;
	}
}
