package com.velrotor.reader.model.spread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Zone;
import com.velrotor.reader.model.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The touchable zones of the pages shown (article hit zones and enrichments), read from the database once a page
 * and kept while the reader shows the issue.
 */
public class ZoneHandler implements Model {

    private Context context;
    private SpreadModel spreadModel;
    /**
     * Guarded by its own lock, since getHitZones may be called from more than one thread.
     */
    private final SparseArray<List<Zone>> zonesByPage = new SparseArray<>();

    public ZoneHandler(Context context, SpreadModel spreadModel) {
        this.context = context;
        this.spreadModel = spreadModel;
    }

    /**
     * @return the zones of a page, topmost first; a new list the caller may change
     */
    public List<Zone> getHitZones(int page) {
        List<Zone> zones;
        synchronized (zonesByPage) {
            zones = zonesByPage.get(page);
        }
        // The database is read outside the lock, so a slow read does not block other pages. Two
        // threads may both load a page; the later put wins, with the same content.
        if (zones == null) {
            zones = loadZones(page);
            synchronized (zonesByPage) {
                zonesByPage.put(page, zones);
            }
        }
        // A copy, so callers cannot change the cached list.
        return new ArrayList<>(zones);
    }

    private List<Zone> loadZones(int page) {
        List<Zone> zones = new ArrayList<>();
        CatalogID catalogID = spreadModel != null ? spreadModel.getCatalogID() : null;
        // After onDestroy, or without an issue, this empty list is cached too, until onIntent or
        // onDestroy clears the map.
        if (context == null || catalogID == null) {
            return zones;
        }
        DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(context);
        zones.addAll(databaseHelper.getHitZones(catalogID, page));
        zones.addAll(databaseHelper.getEnrichments(catalogID, page));
        Collections.sort(zones, new Comparator<Zone>() {
            @Override
            public int compare(Zone first, Zone second) {
                // Higher z first: a zone at 5 comes before one at 2.
                return second.getZPosition() - first.getZPosition();
            }
        });
        return zones;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The zones are read again from the database
    }

    @Override
    public void onDestroy() {
        synchronized (zonesByPage) {
            zonesByPage.clear();
        }
        // Dropped so that a handler still held does not keep the context alive.
        context = null;
        spreadModel = null;
    }

    @Override
    public void onIntent(Intent intent, Bundle savedInstanceState) {
        synchronized (zonesByPage) {
            zonesByPage.clear();
        }
    }

    @Override
    public boolean onPageFlip(Direction direction) {
        return true;
    }
}
