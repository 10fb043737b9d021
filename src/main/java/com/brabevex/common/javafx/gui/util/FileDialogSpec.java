/*
 * Collects the settings for a JavaFX file chooser: a start directory, a title, a suggested file
 * name, a list of extension filters and one default filter. Callers chain the Builder's setters
 * and finish with build(), which hands the values to the private constructor; the spec then only
 * exposes them through getters. The filter list is not copied, so the built spec and its builder
 * share one list, and later additions on the builder show up in the spec.
 */
package com.brabevex.common.javafx.gui.util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import ct.keyring.FileType;
import javafx.stage.FileChooser.ExtensionFilter;

public final class FileDialogSpec {

	//
	// Builder classes
	//

	public static final class Builder {

		/**
		 * Kept in insertion order; addExtensionFilters appends one filter per file type in the
		 * order the types are given.
		 */
		private final List<ExtensionFilter> extensionFilters = new ArrayList<>();

		private Path initialDirectory;
		private ExtensionFilter defaultFilter;

		private String title;
		private String initialFileName;

		public final FileDialogSpec build() {
			return new FileDialogSpec(this.initialDirectory, this.extensionFilters, this.defaultFilter, this.title,
					this.initialFileName);
		}

		/**
		 * Normalizes the path so the spec holds either an existing directory or nothing.
		 * Files.isDirectory is false for missing paths as well as files, so both move up one
		 * level, and if that parent is missing too the value becomes null. Example: an existing
		 * file /home/u/notes.txt yields /home/u, while /x/y with no /x yields null.
		 */
		public final Builder setInitialDirectory(Path initialDirectory) {
			if (initialDirectory == null) {
				this.initialDirectory = null;

			} else {
				// If the initial directory is a file, get the parent directory as the real initial directory.
				if (!Files.isDirectory(initialDirectory)) {
					// getParent is null for a single-name relative path, and the null check below
					// keeps that null.
					initialDirectory = initialDirectory.getParent();
				}

				if (initialDirectory != null && !Files.exists(initialDirectory)) {
					initialDirectory = null;
				}

				this.initialDirectory = initialDirectory;
			}

			return this;
		}

		public final Builder setInitialFileName(String initialFileName) {
			this.initialFileName = initialFileName;
			return this;
		}

		public final Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Only sets the default; the filter is not added to the list, so the same file type must
		 * also go through addExtensionFilters if it should be offered.
		 */
		public final Builder setDefaultFilter(FileType fileType) {
			this.defaultFilter = FileFilters.fromFileType(fileType);
			return this;
		}

		public final Builder setDefaultFilterWithName(String description,
				FileType fileType) {

			this.defaultFilter = FileFilters.fromDescription(description, fileType);
			return this;
		}

		public final Builder addExtensionFilter(ExtensionFilter extensionFilter) {
			this.extensionFilters.add(extensionFilter);
			return this;
		}

		public final Builder addExtensionFilters(FileType... fileTypes) {
			Stream.of(fileTypes)
					.map(FileFilters::fromFileType)
					.forEachOrdered(this::addExtensionFilter);

			return this;
		}

	}

	//
	// Fields
	//

	private final Path initialDirectory;
	private final ExtensionFilter defaultFilter;

	private final String title;
	private final String initialFileName;

	private final List<ExtensionFilter> extensionFilters;

	/**
	 * Not final and not set by the builder; only setSelectedFilter writes it.
	 */
	private ExtensionFilter selectedFilter;

	//
	// Constructors
	//

	private FileDialogSpec(Path initialDirectory, List<ExtensionFilter> extensionFilters, ExtensionFilter defaultFilter,
			String title, String initialFileName) {

		this.initialDirectory = initialDirectory;

		// The builder's list is initialized once and never reassigned, so this check passes for
		// every spec made by build().
		this.extensionFilters = Objects.requireNonNull(extensionFilters);
		this.defaultFilter = defaultFilter;

		this.title = title;
		this.initialFileName = initialFileName;
	}

	//
	// Getters
	//

	public final Optional<Path> getInitialDirectory() {
		return Optional.ofNullable(this.initialDirectory);
	}

	public final ExtensionFilter getDefaultFilter() {
		return this.defaultFilter;
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getInitialFileName() {
		return this.initialFileName;
	}

	public final List<ExtensionFilter> getExtensionFilters() {
		return this.extensionFilters;
	}

	//
	// Setters
	//

	public final void setSelectedFilter(ExtensionFilter selectedFilter) {
		this.selectedFilter = selectedFilter;
	}

}
