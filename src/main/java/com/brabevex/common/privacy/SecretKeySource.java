package com.brabevex.common.privacy;

import java.util.Optional;

/**
 * readKey returns empty when no key is stored, and SecretCodec then creates one. A thrown
 * exception instead marks the store unavailable, and values stay as they are.
 */
public interface SecretKeySource {

    /**
     * Thrown by {@link #readKey()} / {@link #writeKey(byte[])} if the underlying credential store can't be contacted.
     */
    class SecretStoreUnavailableException extends Exception {
        /**
         * A checked exception, so callers must tell "no key stored" (an empty Optional) apart from
         * "store unreachable".
         */
        public SecretStoreUnavailableException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Retrieves the encryption key from the underlying credential store.
     *
     * @return the stored key, if any
     * @throws SecretStoreUnavailableException If the secret store can't be contacted.
     */
    Optional<byte[]> readKey() throws SecretStoreUnavailableException;

    /**
     * Stores an encryption key to the underlying credential store.
     *
     * @param keyBytes The secret key bytes to store.
     * @throws SecretStoreUnavailableException If the secret store can't be contacted.
     */
    void writeKey(byte[] keyBytes) throws SecretStoreUnavailableException;
}
