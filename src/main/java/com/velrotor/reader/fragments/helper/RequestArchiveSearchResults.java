package com.velrotor.reader.fragments.helper;

/**
 * Implemented by whoever can request a page of archive search results.
 */
public interface RequestArchiveSearchResults {

    /**
     * Request the archive search results starting at the given row.
     *
     * @param start the first row to request
     */
    void requestArchiveSearchResults(int start);
}
