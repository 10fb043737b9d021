/*
 * Lombok generates the getter and setter; the list starts empty rather than null, so callers can
 * iterate or add without a check.
 */
package com.brabevex.kafkio.model.cluster;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The securities of a kind of client that a cluster may have several of, such as Kafka Connect or
 * ksqlDB: one client per security.
 */
@Getter
@Setter
public class ClientSecurities {

	private List<Security> securities = new ArrayList<>();
}
