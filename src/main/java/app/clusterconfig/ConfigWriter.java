/*
 * Thin wrapper that hands the whole serialized config text to an AtomicFileWriter in one write
 * call.
 */
package app.clusterconfig;

import ct.io.AtomicFileWriter;

import java.io.IOException;

public final class ConfigWriter {

	private final AtomicFileWriter writer;

	public ConfigWriter(AtomicFileWriter writer) {this.writer = writer;}

	public final void write(String fileContents) throws IOException {
		writer.write(fileContents);
	}
}
