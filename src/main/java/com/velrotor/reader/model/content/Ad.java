package com.velrotor.reader.model.content;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.List;

/**
 * An advertisement of the ads feed as stored in the "ads" table, with its sources (the files of
 * each resolution and orientation) in the "adsource" table.
 */
public class Ad implements Container, Serializable {

    public static final String ADS_TABLE_NAME = "ads";

    private final int id;

    private final AdTypes type;

    private final String name;

    private final String url;

    private int timesShown;

    private final String tracking;

    private final String folder;

    private final String catalogs;

    private final String pages;

    private final String dateFrom;

    private final String dateTo;

    private final List<AdSource> sources;

    public Ad(int id, AdTypes type, String name, String url, int timesShown, String tracking, String folder,
            String catalogs, String pages, String dateFrom, String dateTo, List<AdSource> sources) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.url = url;
        this.timesShown = timesShown;
        this.tracking = tracking;
        this.folder = folder;
        this.catalogs = catalogs;
        this.pages = pages;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.sources = sources;
    }

    public int getId() {
        return id;
    }

    public AdTypes getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /** Where a tap on the ad leads. */
    public String getUrl() {
        return url;
    }

    public int getTimesShown() {
        return timesShown;
    }

    public void increaseTimesShown() {
        timesShown++;
    }

    public String getTracking() {
        return tracking;
    }

    public String getFolder() {
        return folder;
    }

    public String getCatalogs() {
        return catalogs;
    }

    public String getPages() {
        return pages;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public List<AdSource> getSources() {
        return sources;
    }

    /** The values of "name = ? AND url = ? AND type = ? AND folder = ?" that find this ad's row. */
    public String[] getDatabaseSelect() {
        return new String[] {name, url, type == null ? null : type.getTypeString(), folder};
    }

    @Override
    public String getTableName() {
        return ADS_TABLE_NAME;
    }

    @Override
    public ContentValues getInsertValues() {
        ContentValues values = new ContentValues();
        values.put("type", type == null ? null : type.getTypeString());
        values.put("name", name);
        values.put("url", url);
        values.put("timesShown", timesShown);
        values.put("tracking", tracking);
        values.put("folder", folder);
        values.put("catalogs", catalogs);
        values.put("pages", pages);
        values.put("date_from", dateFrom);
        values.put("date_to", dateTo);
        return values;
    }
}
