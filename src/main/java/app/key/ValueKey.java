/*
 * Equality and hash rest only on key(), so subclasses of different types with the same key string
 * compare equal.
 */
package app.key;

public abstract class ValueKey {
	public abstract String key();

	@Override
	public int hashCode() {
		return key().hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof final ValueKey other) {
			return key().equals(other.key());
		}
		return false;
	}
}
