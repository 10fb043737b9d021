/*
 * Holds a cluster's favourite topic names in a list that starts empty.
 */
package com.brabevex.kafkio.model.cluster;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The favourites of a cluster.
 */
@Getter
@Setter
public class Favourites {

	private List<String> topics = new ArrayList<>();
}
