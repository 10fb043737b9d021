/*
 * Tests two parts of secret handling. The first collects the non-empty secret fields of a
 * cluster's properties, with dotted and indexed paths. The second covers the codec's pass-through
 * rules. With encryption off the codec returns values unchanged, and altered ciphertext decrypts
 * to itself instead of throwing.
 */
package com.brabevex.common.privacy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.Security;

import java.util.List;

import app.security.keyring.KeyringSecretKeySource;

import org.junit.jupiter.api.Test;

/**
 * The secret paths under a cluster, and the codec's handling of values it cannot decrypt.
 */
class SecretPropertiesTest {

    @Test
    void collectsNonEmptySecretsWithTheirPaths() {
        final ClusterProperties properties = new ClusterProperties();
        properties.getSecurity().setJaasConfig("jaas");
        // An empty secret is skipped like an unset one.
        properties.getSecurity().setSaslConfig("");
        final Security connect = new Security();
        connect.setTruststorePassword("trust");
        // The empty Security at index 0 yields nothing, so the truststore password is found under
        // index 1.
        properties.getConnect().getSecurities().addAll(List.of(new Security(), connect));

        assertEquals(List.of(new SecretProperties.Entry("security.jaasConfig", "jaas"),
                        new SecretProperties.Entry("connect.securities[1].truststorePassword", "trust")),
                SecretProperties.collect(properties));
    }

    @Test
    void codecLeavesDisabledAndTamperedValuesAsTheyAre() {
        // The keyring key source uses names that belong only to this test.
        final KeyringSecretKeySource keyring = new KeyringSecretKeySource("com.brabevex.test", "codec-test-key");
        assertEquals("plain", new SecretCodec(keyring, () -> false).encrypt("plain"));

        final SecretCodec codec = new SecretCodec(keyring, () -> true);
        final String encrypted = codec.encrypt("plain");
        assertEquals("plain", codec.decrypt(encrypted));
        // Replacing the last four characters breaks the ciphertext; decrypt then returns its input
        // unchanged.
        final String tampered = encrypted.substring(0, encrypted.length() - 4) + "AAAA";
        assertEquals(tampered, codec.decrypt(tampered));
    }
}
