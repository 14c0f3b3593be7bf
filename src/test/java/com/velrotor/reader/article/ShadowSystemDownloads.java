package com.velrotor.reader.article;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Robolectric's download manager, whose answers also tell where a finished download lies (its own
 * cursor lacks the local file name, which the app reads when the template package has arrived).
 */
@Implements(DownloadManager.class)
public class ShadowSystemDownloads extends ShadowDownloadManager {

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        // COLUMN_LOCAL_FILENAME is the column that Robolectric's own cursor lacks, and the app
        // reads it when the template package has arrived.
        MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_LOCAL_FILENAME, DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_URI});
        long[] ids = ((ShadowQuery) Shadow.extract(query)).getIds();
        // A query without ids gives an empty cursor.
        for (long id : ids == null ? new long[0] : ids) {
            DownloadManager.Request request = getRequest(id);
            // Ids without a request get no row, and rows keep the query's id order.
            if (request != null) {
                ShadowRequest shadow = Shadow.extract(request);
                // The reason is always 0.
                cursor.addRow(new Object[] {id, shadow.getStatus(), shadow.getDestination().getPath(), 0, shadow.getUri().toString()});
            }
        }
        return cursor;
    }
}
