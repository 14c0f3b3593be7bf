/*
 * Maps the line-join names used in image attributes to constants, falling back to a caller-given
 * default for unknown or null names.
 */
package se.synenia.media.reader.avg;

public enum Join
{
	MITER("miter"),
	BEVEL("bevel"),
	ROUND("round");

	private final String mName;

	private Join(String name)
	{
		mName = name;
	}

	public static Join fromString(String join, Join defaultJoin)
	{
		if (MITER.equals(join))
			return MITER;

		if (BEVEL.equals(join))
			return BEVEL;

		if (ROUND.equals(join))
			return ROUND;

		return defaultJoin;
	}

	/**
	 * This overloads equals rather than overriding Object.equals, and it compares only the name
	 * string.
	 */
	public boolean equals(String join)
	{
		return mName.equals(join);
	}

	public String getName()
	{
		return mName;
	}
}
