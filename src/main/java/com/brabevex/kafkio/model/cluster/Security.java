/*
 * Describes one client endpoint and its credentials, with Lombok generating the accessors. The
 * fields marked Secret are the ones the store encrypts in the file, and the ones
 * MaskingObjectMapper replaces with asterisks. The store also lists set Secret fields by path,
 * such as security.jaasConfig.
 */
package com.brabevex.kafkio.model.cluster;

import com.brabevex.common.privacy.Secret;

import lombok.Getter;
import lombok.Setter;

/**
 * How a client connects: the endpoint and its credentials. Every {@link Secret} value is stored
 * encrypted in clusters.json.
 */
@Getter
@Setter
public class Security {

	/**
	 * For a Connect or ksqlDB entry, this name is the key of its client in the cluster's client
	 * map.
	 */
	private String name;

	/** Endpoint of the client; older files call it schemaRegistryUrl. */
	private String url;

	@Secret
	private String truststorePassword;

	@Secret
	private String keystorePassword;

	@Secret
	private String keystorePrivateKeyPassword;

	@Secret
	private String jaasConfig;

	@Secret
	private String saslConfig;

	/** Basic auth credentials as {@code user:password}. */
	@Secret
	private String basicAuthUserPass;

	@Secret
	private String bearerAuthAccessToken;

	@Secret
	private String bearerAuthClientSecret;
}
