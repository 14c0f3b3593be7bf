/*
 * Pairs one section image URL with its page number.
 */
package com.velrotor.reader.model.content.parsers;

public class ArchiveIntervalSections {

	public String url;
	public int page;
}
