/*
 * Holds a cluster's polling interval in seconds, with Lombok generating its accessors and
 * constructors.
 */
package ct.polling;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How often a cluster is polled; written to clusters.json with the cluster.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class PollingSettings {

	/**
	 * Plain int with no range check, so it defaults to 0 when built with no arguments.
	 */
	private int intervalSeconds;
}
