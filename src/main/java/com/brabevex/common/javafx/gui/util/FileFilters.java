/*
 * Builds JavaFX extension filters from a FileType, either with a translated description naming the
 * type and listing its extensions, or with a description the caller supplies.
 */
package com.brabevex.common.javafx.gui.util;

import com.brabevex.common.javafx.logic.l10n.Translator;
import ct.keyring.FileType;
import javafx.stage.FileChooser;

public final class FileFilters {

	private static final FileChooser.ExtensionFilter ALL_FILES = new FileChooser.ExtensionFilter(Translator.translate("Any file"), "*.*");

	public static FileChooser.ExtensionFilter fromFileType(FileType fileType) {
		final var extensions = String.join(", ", fileType.getExtensions());
		// %0 takes the type's name and %1 the comma-joined extensions, so *.txt and *.log give
		// "*.txt, *.log".
		final var description = Translator.translate("%0 file (%1)", fileType.getName(), extensions);

		return new FileChooser.ExtensionFilter(description, fileType.getExtensions());
	}

	public static FileChooser.ExtensionFilter fromDescription(String description, FileType fileType) {
		return new FileChooser.ExtensionFilter(description, fileType.getExtensions());
	}

}
