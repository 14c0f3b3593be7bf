/*
 * Holds the left and right page numbers of a spread, both 0 until set, and compares two instances
 * by value.
 */
package com.velrotor.reader.model.content;

public class Pages {
	public int leftPage = 0;
	public int rightPage = 0;

	/**
	 *
	 * Null-safe, equals method
	 */
	@Override
	public boolean equals(Object o) {
        if (this == o) {
			return true;
		}
        if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Pages pages = (Pages) o;

		if (leftPage != pages.leftPage) {
			return false;
		}
		if (rightPage != pages.rightPage) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = leftPage;
		// Combines both fields that equals compares, e.g. left 2 and right 3 give 31*2+3 = 65.
		result = 31 * result + rightPage;
		return result;
	}
}
