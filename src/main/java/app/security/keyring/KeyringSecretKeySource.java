package app.security.keyring;

import com.brabevex.common.privacy.SecretKeySource;
import com.github.javakeyring.Keyring;
import com.github.javakeyring.PasswordAccessException;

import java.util.Base64;
import java.util.Optional;

/**
 * {@link SecretKeySource} backed by the operating system credential store,
 * via the javakeyring library.
 */
public final class KeyringSecretKeySource implements SecretKeySource {

    private final String service;
    private final String account;

    /**
     * <p><b>Purpose</b>: construct a key source bound to a keychain entry.
     *
     * <p><b>Needs</b>: the service label and account name that identify the entry in
     * the OS credential store.
     *
     * @param service the keychain "service" label.
     * @param account the keychain "account" name.
     */
    public KeyringSecretKeySource(final String service, final String account) {
        this.service = service;
        this.account = account;
    }

    /**
     * <p><b>Purpose</b>: read and decode the key Base64 string stored in the keychain.
     *
     * <p><b>Needs</b>: the service and account this source was constructed with.
     *
     * @return the decoded key bytes when present, {@code Optional.empty()}
     *         if no entry exists, it is blank or it is not valid Base64.
     * @throws SecretStoreUnavailableException if the credential store cannot be reached.
     */
    @Override
    public final Optional<byte[]> readKey() throws SecretStoreUnavailableException {
        // The keyring is opened on every call and closed by try-with-resources. A failure to
        // create it reaches the generic catch and becomes SecretStoreUnavailableException.
        try (Keyring kr = Keyring.create()) {
            final String encoded;
            try {
                encoded = kr.getPassword(service, account);
            } catch (final PasswordAccessException notFound) {
                return Optional.empty();
            }
            if (encoded == null || encoded.isBlank()) {
                return Optional.empty();
            }
            // trim() removes surrounding whitespace. The basic decoder rejects any other
            // non-Base64 character by throwing IllegalArgumentException.
            return Optional.of(Base64.getDecoder().decode(encoded.trim()));
        } catch (final IllegalArgumentException malformed) {
            return Optional.empty();
        } catch (final Exception unavailable) {
            throw new SecretStoreUnavailableException(
                "Could not read from the credential store: " + unavailable.getMessage(), unavailable);
        }
    }

    /**
     * <p><b>Purpose</b>: store the key as a Base64 string in the keychain.
     *
     * <p><b>Needs</b>: the service and account this source was constructed with.
     *
     * @param key the raw key bytes to persist.
     * @throws SecretStoreUnavailableException if the credential store cannot be reached.
     */
    @Override
    public final void writeKey(final byte[] key) throws SecretStoreUnavailableException {
        try (Keyring kr = Keyring.create()) {
            // Standard padded Base64, matching the decoder in readKey. For example, a 32-byte key
            // is stored as 44 characters.
            kr.setPassword(service, account, Base64.getEncoder().encodeToString(key));
        } catch (final Exception unavailable) {
            throw new SecretStoreUnavailableException(
                "Could not write to the credential store: " + unavailable.getMessage(), unavailable);
        }
    }
}
