/*
 * Row model for an ad source in the adsource table, with its CREATE statement and id selection
 * clause defined alongside. Objects are filled either through the full constructor or through the
 * no-arg constructor and setters, where width and height arrive as strings and are parsed.
 * getFilename and getLocalFilename derive a device path from the last segment of the source.
 * equals and hashCode compare source, type, resolution, orientation, width and height but not
 * adId, so sources differing only in id are equal.
 */
package com.velrotor.reader.model.content;

import android.content.ContentValues;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.utilities.L;

import java.io.Serializable;

public class AdSource implements Container, Serializable {

	public static final String AD_SOURCES_TABLE_NAME = "adsource";

	private static final long serialVersionUID = -7532018620795179055L;

	private static final String TAG = AdSource.class.toString();

	public static final String AD_ID = "id";

	public static final String SOURCE = "source";

	public static final String TYPE = "type";

	public static final String RESOLUTION = "resolution";

	public static final String ORIENTATION = "orientation";

	public static final String WIDTH = "width";

	public static final String HEIGHT = "height";

	private String source;

	private String type;

	private String resolution;

	private String orientation;

	private int width;

	private int height;

	private int adId;

	/**
	 * Selection clause with one placeholder, bound to the ad id when querying.
	 */
	public static final String SELECT_AD_SOURCE = AD_ID + " = ?";

	/**
	 * Columns match the keys written by getInsertValues; the id column is the literal "id", the
	 * same as AD_ID.
	 */
	public static final String CREATE_AD_SOURCES_TABLE = "CREATE TABLE IF NOT EXISTS " + AD_SOURCES_TABLE_NAME + "(" + "id int, " + SOURCE + " text, "
			+ TYPE + " text, " + RESOLUTION + " text, " + ORIENTATION + " text, " + WIDTH + " int, " + HEIGHT + " int);";

	public AdSource(){}

	public AdSource(final int adId, final String source, final String type,
					final String resolution, final String orientation, final int width, final int height) {
		this.adId = adId;
		this.source = source;
		this.type = type;
		this.resolution = resolution;
		this.orientation = orientation;
		this.width = width;
		this.height = height;
	}

	@Override
	public String getTableName() {
		return AD_SOURCES_TABLE_NAME;
	}

	@Override
	public ContentValues getInsertValues() {
		final ContentValues values = new ContentValues();
		values.put(AD_ID, adId);
		values.put(SOURCE, source);
		values.put(TYPE, type);
		values.put(RESOLUTION, resolution);
		values.put(ORIENTATION, orientation);
		values.put(WIDTH, width);
		values.put(HEIGHT, height);
		return values;
	}

	/**
	 * Takes everything after the last slash, e.g. "img/ads/banner.png" gives "banner.png"; with no
	 * slash lastIndexOf is -1, so the whole string is returned.
	 */
	public String getFilename() {
		int index = source.lastIndexOf('/');
		return source.substring(index + 1);
	}

	/**
	 * Formats the local_url_paper_ads resource with the bare file name.
	 */
	public String getLocalFilename() {
		return Application.getAppContext().getString(R.string.local_url_paper_ads, getFilename());
	}

	public void setAdId(final int adId) {
		this.adId = adId;
	}

    public String getSource() {
        return source;
    }

    public void setSource(final String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(final String resolution) {
        this.resolution = resolution;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(final String orientation) {
        this.orientation = orientation;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Non-numeric or null input, e.g. "12px", throws NumberFormatException inside parseInt, so the
     * width becomes 0 and a warning is logged.
     */
    public void setWidth(final String width) {
        try {
            this.width = Integer.parseInt(width);
        } catch (NumberFormatException e) {
            this.width = 0;
            L.w(TAG, "Could not parse int from string " + width);
        }
    }

    public int getHeight() {
        return height;
    }

    /**
     * Same fallback as setWidth: unparseable or null input gives 0 and a warning.
     */
    public void setHeight(final String height) {
        try {
            this.height = Integer.parseInt(height);
        } catch (NumberFormatException e) {
            this.height = 0;
            L.w(TAG, "Could not parse int from string " + height);
        }
    }

    /**
     * adId is not compared, so ads with equal content but different ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdSource adSource = (AdSource) o;

        return height == adSource.height
                && width == adSource.width
                && !(orientation != null ? !orientation.equals(adSource.orientation) : adSource.orientation != null)
                && !(resolution != null ? !resolution.equals(adSource.resolution) : adSource.resolution != null)
                && !(source != null ? !source.equals(adSource.source) : adSource.source != null)
                && !(type != null ? !type.equals(adSource.type) : adSource.type != null);

    }

    @Override
    public int hashCode() {
        int result = source != null ? source.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (resolution != null ? resolution.hashCode() : 0);
        result = 31 * result + (orientation != null ? orientation.hashCode() : 0);
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }
}
