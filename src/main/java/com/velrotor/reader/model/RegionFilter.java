/*
 * Contract for a strategy that returns a filtered list built from the given editions.
 */
package com.velrotor.reader.model;

import com.velrotor.reader.model.content.Edition;

import java.util.List;

public interface RegionFilter {
	List<Edition> filter(List<Edition> editions);
}
