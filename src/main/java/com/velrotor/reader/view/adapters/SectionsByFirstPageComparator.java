/*
 * Orders sections by ascending first-page number, using the difference of the two values; if
 * either section is null, the pair compares as equal.
 */
package com.velrotor.reader.view.adapters;

import com.velrotor.reader.model.content.Section;

import java.util.Comparator;

public class SectionsByFirstPageComparator implements Comparator<Section> {

	@Override
	public int compare(Section lhs, Section rhs) {
		if (lhs != null && rhs != null) {
			int difference = lhs.getFirst()-rhs.getFirst();
			return difference;
		}
		
		return 0;
	}
}
