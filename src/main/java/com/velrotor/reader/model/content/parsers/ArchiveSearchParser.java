package com.velrotor.reader.model.content.parsers;

import android.content.Context;

import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.utilities.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;

/**
 * Reads the archive search server's JSON answer (the stream of a filled {@code R.string.url_search})
 * into an {@link ArchiveSearchResultSet}. The JSON itself is read by the new layer's
 * {@link com.velrotor.reader.ui.parser.ArchiveSearchParser#parse(String)}; this is the old layer's
 * form of it, for a stream already opened.
 * <p>
 * The answer is parsed in the constructor; like {@link RSSParser} an answer that is no such JSON
 * is logged and reported as an {@link IOException}. The stream is always closed.
 */
public class ArchiveSearchParser {

    private static final String TAG = ArchiveSearchParser.class.toString();

    private final ArchiveSearchResultSet resultSet;

    public ArchiveSearchParser(InputStream inputStream, Context context) throws IOException {
        // A null stream fails before any reading, so there is nothing to close.
        if (inputStream == null) {
            throw new IOException("No archive search answer");
        }
        // The whole answer is read into memory first, because the new layer's parser takes a
        // String.
        String json = read(inputStream);
        try {
            resultSet = com.velrotor.reader.ui.parser.ArchiveSearchParser.parse(json);
        } catch (JSONException e) {
            L.w(TAG, "The archive search answer is no result set: " + e.getMessage(), e);
            // The JSONException is kept as the cause, and callers see one IOException type for
            // every failure.
            throw new IOException("The archive search answer is no result set", e);
        }
    }

    /** The hits of the search with their count, offset and rows. */
    public ArchiveSearchResultSet getResultSet() {
        return resultSet;
    }

    private static String read(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            // The answer is always decoded as UTF-8. Invalid byte sequences become replacement
            // characters rather than an error.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Closed in finally, so a failed read still releases the stream.
            inputStream.close();
        }
    }
}
