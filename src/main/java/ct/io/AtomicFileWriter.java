/*
 * Writes a file so that readers see either the old or the complete new content. write puts the
 * content into a temporary file in the target's folder. close then moves that file over the
 * target, or deletes it when no write finished. The temporary file and the flag are the state
 * shared between the two calls.
 */
package ct.io;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Replaces a file in one step: the content goes to a temporary file beside the target, which
 * {@link #close()} moves over the target. Where no write completed, the target stays as it was.
 */
public final class AtomicFileWriter implements Closeable {

	private final Path target;
	private final Charset charset;
	/**
	 * Created on the first write and reused by later writes. Null again after close.
	 */
	private Path temporary;
	/**
	 * True only after the latest write finished. This flag decides whether close moves the file or
	 * deletes it.
	 */
	private boolean written;

	public AtomicFileWriter(final Path target, final Charset charset) {
		this.target = target;
		this.charset = charset;
	}

	/**
	 * Writes the whole content to the temporary file.
	 */
	public void write(final String content) throws IOException {
		if (temporary == null) {
			// The temporary file goes in the target's own folder, so the move never crosses file
			// systems, which ATOMIC_MOVE needs. toAbsolutePath is needed because a bare file name
			// has no parent.
			temporary = Files.createTempFile(target.toAbsolutePath().getParent(), target.getFileName().toString(), ".tmp");
		}
		// Cleared before writing, so a write that throws leaves the flag false and close discards
		// the partial file.
		written = false;
		Files.writeString(temporary, content, charset);
		written = true;
	}

	/**
	 * Moves the written content over the target, or deletes the temporary file where no write
	 * completed.
	 */
	@Override
	public void close() throws IOException {
		if (temporary == null) {
			return;
		}
		if (written) {
			// REPLACE_EXISTING lets the move overwrite an existing target.
			Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
		} else {
			Files.deleteIfExists(temporary);
		}
		// Cleared, so a second close does nothing.
		temporary = null;
	}
}
