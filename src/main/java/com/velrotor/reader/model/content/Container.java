package com.velrotor.reader.model.content;

import android.content.ContentValues;

/**
 * Content that is stored as one row of a database table.
 */
public interface Container {

    String getTableName();

    /**
     * Maps column name to value, for inserting the row into the table getTableName names.
     */
    ContentValues getInsertValues();
}
