/*
 * Defines what the cluster store needs to know about the GUI's session: whether it is acquired,
 * where the configuration lives, and whether secrets may stay plain.
 */
package ct.session;

/**
 * The GUI's session with the cluster configuration, handed to the store by the GUI.
 */
public interface ClusterSession {

	/** Resets the session's state. */
	void reset();

	/**
	 * In the test implementation, isActive returns exactly this flag.
	 */
	void setAcquired(boolean acquired);

	/** @return whether the session is acquired and active. */
	boolean isActive();

	/** @return whether the configuration lives in the config home, where secrets stay plain. */
	boolean isHomeMode();

	/** @return whether secrets may stand as plain text in the configuration file. */
	boolean isPlainTextAllowed();
}
