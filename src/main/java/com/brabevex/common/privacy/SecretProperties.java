/*
 * Walks an object graph by reflection and collects every non-empty String field marked Secret,
 * with a dotted path built from field names and list indexes. Lists are entered element by
 * element. Other JDK types, such as strings, maps and sets, are not entered, and neither are
 * enums. The fields of superclasses come after those of the class itself.
 */
package com.brabevex.common.privacy;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the {@link Secret} string properties of an object tree, with their paths in the form
 * {@code security.jaasConfig} or {@code connect.securities[0].truststorePassword}.
 */
public final class SecretProperties {

	/**
	 * A secret property found under the root.
	 *
	 * @param path  the property path, for example {@code connect.securities[0].truststorePassword}
	 * @param value the value as held by the object, plain or encrypted
	 */
	public record Entry(String path, String value) {
	}

	private SecretProperties() {
	}

	/**
	 * Walks the fields of root, its nested objects and lists. Null and empty secrets are left out,
	 * as encryption leaves them unchanged.
	 *
	 * @param root the object to walk, may be {@code null}
	 * @return the secrets in field order
	 */
	public static List<Entry> collect(final Object root) {
		final List<Entry> entries = new ArrayList<>();
		collect(root, "", entries);
		return entries;
	}

	private static void collect(final Object node, final String path, final List<Entry> entries) {
		// Each list element gets the parent path plus [i], so the second element of securities
		// becomes securities[1].
		if (node instanceof List<?> list) {
			for (int i = 0; i < list.size(); i++) {
				collect(list.get(i), path + "[" + i + "]", entries);
			}
			return;
		}
		// Only the application's own objects are walked, not strings, numbers or other JDK types.
		if (node == null || node.getClass().getName().startsWith("java.") || node.getClass().isEnum()) {
			return;
		}
		for (Class<?> type = node.getClass(); type != Object.class; type = type.getSuperclass()) {
			for (final Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				field.setAccessible(true);
				final Object value;
				try {
					value = field.get(node);
				} catch (final IllegalAccessException e) {
					throw new IllegalStateException("Cannot read " + field, e);
				}
				// The root has an empty path, so its fields start without a leading dot, as in
				// security.jaasConfig.
				final String fieldPath = path.isEmpty() ? field.getName() : path + "." + field.getName();
				// A Secret field is never entered; a value that is not a String, or is empty, is
				// simply skipped.
				if (field.isAnnotationPresent(Secret.class)) {
					if (value instanceof String secret && !secret.isEmpty()) {
						entries.add(new Entry(fieldPath, secret));
					}
				} else {
					collect(value, fieldPath, entries);
				}
			}
		}
	}
}
