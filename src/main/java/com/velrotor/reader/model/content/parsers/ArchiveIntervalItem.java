/*
 * Describes one archive entry as plain public fields, including its images and products. Equality
 * and the hash depend only on published. Two items with the same published value, or both null,
 * count as duplicates in sets even when every other field differs.
 */
package com.velrotor.reader.model.content.parsers;

import java.util.Collection;

public class ArchiveIntervalItem {

	public String published;
	public String title;
	public String folder;

	public String generated;
	public String edition;
	public int pages;
	public int catalog;
	public boolean archive;
	public int version;
	public int bytes;
	public String customer;
	public int width;
	public int height;
	public String interval_count;
	public ArchiveIntervalImages images;
	public Collection<ArchiveIntervalProducts> products;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ArchiveIntervalItem that = (ArchiveIntervalItem) o;

		if (published != null ? !published.equals(that.published) : that.published != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return published != null ? published.hashCode() : 0;
	}
}
