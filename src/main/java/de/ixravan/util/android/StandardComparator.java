package de.ixravan.util.android;

import java.util.Comparator;

/**
 * Gives 0 for equal and 1 otherwise, so it suits equality checks but not sorting.
 */
public class StandardComparator implements Comparator<BufferObject> {

	@Override
	public int compare(BufferObject lhs, BufferObject rhs) {
		if (lhs != null && rhs != null) {
			// Equal only if both the wrapped object and the creation time match
			return (lhs.getObject().equals(rhs.getObject()) && lhs.getCreateTime() == rhs.getCreateTime()) ? 0 : 1;
		}
		return 1;
	}
}
