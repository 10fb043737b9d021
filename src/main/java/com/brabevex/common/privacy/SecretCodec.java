package com.brabevex.common.privacy;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import app.security.keyring.KeyringSecretKeySource;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Encrypts secret values with AES-GCM, using a key kept in a credential store.
public class SecretCodec {

	private static final Logger LOG = LoggerFactory.getLogger(SecretCodec.class);

	private final KeyringSecretKeySource keyStore;
	private final BooleanSupplier enabled;
	private final SecureRandom random = new SecureRandom();

	private byte[] cachedKey;
	private boolean keyAbsent;
	private boolean storeUnavailable;

	public SecretCodec(KeyringSecretKeySource keyStore, BooleanSupplier enabled) {
		this.keyStore = keyStore;
		this.enabled = enabled;
	}

	/**
	 * Whether the given value is a stored encrypted secret rather than plain text.
	 *
	 * @param value the candidate value
	 * @return {@code true} if {@code value} carries the encrypted-secret prefix
	 */
	public static boolean isEncrypted(final String value) {
		// The prefix is 7 characters long, which decrypt relies on in substring(7).
		return value != null && value.startsWith("enc:v1:");
	}

	/**
	 * Encrypt a secret for persistence.
	 * <p>
	 * Values that are already encrypted, empty, or the encryption feature is disabled are returned unchanged,
	 * as is any value when no key can be obtained or encryption fails.
	 *
	 * @param plaintext the secret to encrypt
	 * @return the stored representation, encrypted when possible
	 */
	public final String encrypt(final String plaintext) {
		// The isEncrypted check keeps a value from being encrypted twice when it is saved again.
		if (plaintext == null || plaintext.isEmpty() || isEncrypted(plaintext) || !enabled.getAsBoolean()) {
			return plaintext;
		}
		final byte[] key = getOrCreateKey();
		if (key == null) {
			return plaintext;
		}
		try {
			// A fresh random 12-byte nonce is drawn on each call, because GCM must never reuse a
			// nonce with the same key.
			final var iv = new byte[12];
			random.nextBytes(iv);

			final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
			final byte[] ciphertextAndTag = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));

			// The payload is the IV followed by the ciphertext and a 16-byte tag. For example, a
			// 5-byte UTF-8 secret gives 12+5+16=33 bytes, which is 44 Base64 characters after
			// "enc:v1:" plus an 8-hex fingerprint and ":".
			final byte[] payload = ByteBuffer.allocate(iv.length + ciphertextAndTag.length).put(iv).put(ciphertextAndTag).array();
			return "enc:v1:" + fingerprint(key) + ":" + Base64.getEncoder().encodeToString(payload);

		} catch (GeneralSecurityException e) {
			LOG.warn("Could not encrypt a secret value, storing it as plain text", e);
			return plaintext;
		}
	}

	/**
	 * Decrypt a stored secret.
	 * <p>
	 * Plain text (no encryption prefix) is returned unchanged. Encrypted values
	 * are decrypted when their key fingerprint matches the currently available key; otherwise, or on any failure,
	 * the raw stored value is returned rather than failing.
	 *
	 * @param stored the stored representation
	 * @return the plaintext secret, or the stored value when it cannot be decrypted
	 */
	public final String decrypt(final String stored) {
		if (!isEncrypted(stored)) {
			return stored; // plain text
		}
		final String[] head = stored.substring(7).split(":", 2);
		if (head.length != 2) {
			LOG.warn("Encrypted value is malformed, leaving it as is");
			return stored;
		}
		// Decryption uses loadKey, so reading a value never creates or stores a key.
		final byte[] key = loadKey();
		if (key == null || !fingerprint(key).equals(head[0])) {
			// No key, or a different key than the one the value was encrypted with.
			return stored;
		}
		try {
			// Bad Base64, or a payload shorter than 12 bytes, raises IllegalArgumentException,
			// which is caught below.
			final byte[] payload = Base64.getDecoder().decode(head[1]);
			final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
					new GCMParameterSpec(128, payload, 0, 12));
			// A tampered value fails the tag check with AEADBadTagException, a
			// GeneralSecurityException.
			final byte[] plaintext = cipher.doFinal(payload, 12, payload.length - 12);
			return new String(plaintext, StandardCharsets.UTF_8);

		} catch (GeneralSecurityException | IllegalArgumentException e) {
			LOG.warn("Could not decrypt a secret value, leaving it as is", e);
			return stored;
		}
	}

	/**
	 * @return whether secret encryption is enabled and an encryption key can currently be obtained
	 */
	public final boolean isAvailable() {
		// Calling this can create and store a new key as a side effect.
		return enabled.getAsBoolean() && getOrCreateKey() != null;
	}

	private synchronized byte[] loadKey() {
		// The outcome is cached: once the key is absent or the store unavailable, the store is not
		// asked again. storeUnavailable is never cleared, so one failure turns off key access for
		// the life of this codec.
		if (cachedKey == null && !keyAbsent && !storeUnavailable) {
			try {
				final Optional<byte[]> existing = keyStore.readKey();
				// Only 32-byte keys are accepted. A key of the wrong length counts as absent, so
				// getOrCreateKey writes a new key over it. Values encrypted under the old key then
				// keep their stored form, because the fingerprint differs.
				if (existing.isPresent() && existing.get().length == 32) {
					cachedKey = existing.get();
				} else if (existing.isPresent()) {
					LOG.warn("Stored secret key has the wrong length, ignoring it");
					keyAbsent = true;
				} else {
					keyAbsent = true;
				}
			} catch (SecretKeySource.SecretStoreUnavailableException e) {
				LOG.warn("Credential store unavailable, secret values will stay as they are: {}", e.getMessage(), e);
				storeUnavailable = true;
			}
		}
		return cachedKey;
	}

	/**
	 * Shares the monitor with loadKey, so concurrent callers create at most one key.
	 */
	private synchronized byte[] getOrCreateKey() {
		final byte[] existing = loadKey();
		// When the store is unavailable, no write is attempted.
		if (existing != null || storeUnavailable) {
			return existing;
		}
		final var fresh = new byte[32];
		random.nextBytes(fresh);
		try {
			keyStore.writeKey(fresh);
			// Only adopt the key once it reads back from the store present and identical.
			final Optional<byte[]> readBack = keyStore.readKey();
			if (readBack.isPresent() && Arrays.equals(fresh, readBack.get())) {
				cachedKey = fresh;
				keyAbsent = false;
				LOG.info("Created a new key for encrypting secret values");
			} else {
				LOG.warn("Secret key didn't read back from the credential store, secret values will be stored as plain text");
				// A key that does not read back marks the store unavailable, so no further keys
				// are written.
				storeUnavailable = true;
			}
		} catch (SecretKeySource.SecretStoreUnavailableException e) {
			LOG.warn("Credential store unavailable, secret values will be stored as plain text: {}", e.getMessage(), e);
			storeUnavailable = true;
		}
		return cachedKey;
	}

	/**
	 * Returns the first 4 bytes of SHA-256 as 8 lowercase hex characters. It identifies a key
	 * without storing it. A mismatch proves the key differs, and a match is still checked by the
	 * GCM tag.
	 */
	private static String fingerprint(final byte[] key) {
		try {
			final byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
			return HexFormat.of().formatHex(digest, 0, 4);
		} catch (NoSuchAlgorithmException e) {
			// SHA-256 is guaranteed to be available on any compliant JVM.
			throw new IllegalStateException("SHA-256 is always available", e);
		}
	}

}
