/*
 * Resolves the polling interval a cluster uses, from its own settings or the application's.
 */
package ct.polling;

import com.brabevex.kafkio.model.cluster.ClusterContext;
import ct.session.AppSettings;

/**
 * Makes the polling settings of a cluster.
 */
public final class PollingSettingsFactory {

	/**
	 * Private, so the class is used only through its static method.
	 */
	private PollingSettingsFactory() {
	}

	/**
	 * @return the context's own interval where it has one, else the application's.
	 */
	public static PollingSettings create(final ClusterContext context, final AppSettings settings) {
		final PollingSettings own = context.getPollingSettings();
		// Always returns a new object. Own settings of 10 give 10, and no own settings with an
		// application interval of 30 give 30.
		return new PollingSettings(own != null ? own.getIntervalSeconds() : settings.pollingIntervalSeconds());
	}
}
