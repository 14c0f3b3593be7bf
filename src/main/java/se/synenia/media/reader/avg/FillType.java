/*
 * Maps the fill-type names used in image attributes to Android path fill types. fromString matches
 * each constant's name and falls back to a caller-given default.
 */
package se.synenia.media.reader.avg;

public enum FillType
{
	EVEN_ODD("even_odd", android.graphics.Path.FillType.EVEN_ODD),
	INVERSE_EVEN_ODD("inverse_even_odd", android.graphics.Path.FillType.INVERSE_EVEN_ODD),
	INVERSE_WINDING("inverse_winding", android.graphics.Path.FillType.INVERSE_WINDING),
	WINDING("winding", android.graphics.Path.FillType.WINDING);
	
	private final String mName;
	private final android.graphics.Path.FillType mNative;
	
	private FillType(String name, android.graphics.Path.FillType framework)
	{
		mName = name;
		mNative = framework;
	}
	
	/**
	 * Checks the constants in order with the equals(String) overload. Null or unknown names return
	 * defaultFillType, because mName.equals(null) is false.
	 */
	public static FillType fromString(String fillType, FillType defaultFillType)
	{
		if (EVEN_ODD.equals(fillType))
			return EVEN_ODD;
		
		if (INVERSE_EVEN_ODD.equals(fillType))
			return INVERSE_EVEN_ODD;
		
		if (INVERSE_WINDING.equals(fillType))
			return INVERSE_WINDING;
		
		if (WINDING.equals(fillType))
			return WINDING;
		
		return defaultFillType;
	}

	/**
	 * This overloads equals rather than overriding Object.equals, and it compares only the
	 * attribute name.
	 */
	public boolean equals(String fillType)
	{
		return mName.equals(fillType);
	}

	public android.graphics.Path.FillType toNative()
	{
		return mNative;
	}

	public String getName()
	{
		return mName;
	}
}
