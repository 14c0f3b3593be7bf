/*
 * A circle path segment with one center and one radius per animation frame, drawn as two
 * half-circle arcs at the values interpolated between two frames.
 */
package se.synenia.media.reader.avg;

import android.graphics.RectF;

public class Circle extends PathPart
{
    public final Point[] center;
    public final Float[] radius;
    private final MutablePoint interpolated = new MutablePoint();

    public Circle(Point[] center, Float[] radius)
    {
        // If either list is empty, the circle has zero frames and Path skips it. Otherwise the
        // shorter list is padded with its last value: 3 centers and 1 radius give 3 frames, all
        // with that radius.
        if (center.length == 0 || radius.length == 0)
        {
            this.center = new Point[0];
            this.radius = new Float[0];
        }
        else
        {
            int maxLen = Math.max(center.length, radius.length);

            this.center = expandTo(center, maxLen);
            this.radius = expandTo(radius, maxLen);
        }
    }

    @Override
    public void apply(android.graphics.Path path, int frame1, int frame2, float t)
    {
        interpolate(center[frame1], center[frame2], t, interpolated);
        float radius = interpolate(this.radius[frame1], this.radius[frame2], t);
        RectF rect = new RectF(interpolated.x - radius, interpolated.y - radius, interpolated.x + radius, interpolated.y + radius);
        // With forceMoveTo false, the arc joins the path's current point by a line to its start at
        // angle 0 (the rightmost point). The second half-arc then closes the circle.
        path.arcTo(rect, 0, 180, false);
        path.arcTo(rect, 180, 180, false);
    }

    @Override
    public int getFrameCount()
    {
        // Both arrays have the same length after construction, so either one gives the frame
        // count.
        return center.length;
    }
}
