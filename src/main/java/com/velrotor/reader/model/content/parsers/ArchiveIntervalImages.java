/*
 * Groups section image entries referenced from an archive interval item.
 */
package com.velrotor.reader.model.content.parsers;

import java.util.Collection;

public class ArchiveIntervalImages {

	public Collection<ArchiveIntervalSections> sections;
}
