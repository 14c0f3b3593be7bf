/*
 * Carries one product identifier of an archive interval item.
 */
package com.velrotor.reader.model.content.parsers;

public class ArchiveIntervalProducts {

	public String identifier;
}
