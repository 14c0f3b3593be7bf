/*
 * Holds a generated value and the list of provisional archive items.
 */
package com.velrotor.reader.model.content.parsers;

import java.util.ArrayList;

public class ArchiveIntervalResult {

	public String generated;
	public ArrayList<ArchiveIntervalItem> provisionals;
}
