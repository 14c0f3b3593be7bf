/*
 * Maps a cap name to one of two constants by comparing it with each stored name; a null or unknown
 * name returns the caller's default.
 */
package se.synenia.media.reader.avg;

public enum Cap
{
	NONE("none"),
	ROUND("round");

	private final String mName;

	private Cap(String name)
	{
		mName = name;
	}

	public static Cap fromString(String cap, Cap defaultCap)
	{
		if (NONE.equals(cap))
			return NONE;

		if (ROUND.equals(cap))
			return ROUND;

		return defaultCap;
	}

	public boolean equals(String cap)
	{
		return mName.equals(cap);
	}

	public String getName()
	{
		return mName;
	}
}
