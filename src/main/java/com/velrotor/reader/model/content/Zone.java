/*
 * Represents a region on one page as a polygon path, stored as a comma-separated list of
 * alternating x and y numbers, together with a reference ID and a z position. getPathPoints turns
 * the path into points. isInside runs an even-odd ray-crossing test directly on the same string.
 */
package com.velrotor.reader.model.content;

import android.graphics.PointF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Zone implements Serializable {

    private static final long serialVersionUID = 7964195854043119396L;

    public static final String Z_POSITION = "z_position";

    protected final String refID;
    protected String path;
    protected final int page;
    protected final int zPosition;

    public Zone(String refID, String path, int page, int zPosition) {
        this.refID = refID;
        this.path = path;
        this.page = page;
        this.zPosition = zPosition;
    }

    public String getRefID() {
        return refID;
    }

    public String getPath() {
        return path;
    }

    public List<PointF> getPathPoints() {
        List<PointF> pathPoints = new ArrayList<PointF>();
        // A null or empty path yields an empty list. A trailing unpaired number is dropped, so
        // "0,0,10,0,10" gives two points. A non-numeric entry throws NumberFormatException.
        if (this.path != null && this.path.length() > 0) {
            String[] coordinates = path.split(",");
            if (coordinates.length >= 2) {
                pathPoints.add(new PointF(Float.valueOf(coordinates[0]), Float.valueOf(coordinates[1])));

                int i = 2;
                while (i + 1 < coordinates.length) {
                    pathPoints.add(new PointF(Float.valueOf(coordinates[i]), Float.valueOf(coordinates[i + 1])));
                    i += 2;
                }
            }
        }
        return pathPoints;
    }

    public int getPage() {
        return page;
    }

    public int getZPosition() {
        return zPosition;
    }

    /**
     * Checks if x/y is within this zone, using a point-in-polygon test on the path.
     *
     * @param x x coordinates
     * @param y y coordinates
     * @return true if x/y is inside this zone
     */
    @Deprecated
    public boolean isInside(float x, float y) {
        boolean result = false;

        if (path == null || path.length() == 0) return result; // we are invalid, discard

        String[] coordinatesStrings = path.split(",");
        // Each array has one slot more than the number of complete x/y pairs.
        float[] coordinatesX = new float[coordinatesStrings.length / 2 + 1];
        float[] coordinatesY = new float[coordinatesStrings.length / 2 + 1];

        for (int i = 0, j = 0; i < coordinatesStrings.length; i += 2, j++) {
            coordinatesX[j] = Float.parseFloat(coordinatesStrings[i]);
            if (i + 1 < coordinatesStrings.length)
                coordinatesY[j] = Float.parseFloat(coordinatesStrings[i + 1]);
        }
        // j trails i, starting at the last vertex, so each pass tests the edge from vertex j to
        // vertex i. The result flips whenever that edge crosses the horizontal line through y to
        // the left of x. For the square 0,0,10,0,10,10,0,10 and the point (5,5), only the edge at
        // x=0 counts, so the result is true.
        for (int i = 0, j = (coordinatesStrings.length / 2 - 1); i < coordinatesStrings.length / 2; j = i++) {
            // The half-open comparison counts a vertex lying on the line once and skips horizontal
            // edges, so the division below never has a zero divisor.
            if ((coordinatesY[i] < y && coordinatesY[j] >= y) || (coordinatesY[j] < y && coordinatesY[i] >= y)) {
                if ((coordinatesX[i] + (y - coordinatesY[i]) / (coordinatesY[j] - coordinatesY[i])
                        * (coordinatesX[j] - coordinatesX[i])) < x)
                    result = !result;
            }
        }

        return result;
    }

}
