/*
 * A cubic Bézier path segment whose two control points and end point each have one value per
 * animation frame. Its lists are padded to a common length, then interpolated between two frames
 * and passed to Path.cubicTo.
 */
package se.synenia.media.reader.avg;

public class CubicTo extends PathPart
{
    public final Point[] cp1;
    public final Point[] cp2;
    public final Point[] end;
    private final MutablePoint cp1Out = new MutablePoint();
    private final MutablePoint cp2Out = new MutablePoint();
    private final MutablePoint endOut = new MutablePoint();

    public CubicTo(Point[] cp1, Point[] cp2, Point[] end)
    {
        // If any list is empty, the segment has zero frames, so Path skips it and apply is never
        // called on the empty arrays.
        if (cp1.length == 0 || cp2.length == 0 || end.length == 0)
        {
            this.cp1 = this.cp2 = this.end = new Point[0];
        }
        else
        {
            int maxLen = max(cp1.length, cp2.length, end.length);

            this.cp1 = expandTo(cp1, maxLen);
            this.cp2 = expandTo(cp2, maxLen);
            this.end = expandTo(end, maxLen);
        }
    }

    /**
     * Returns the largest of the three values; with ties such as 5, 3, 5 the later comparisons
     * still pick 5.
     */
    private int max(int i1, int i2, int i3)
    {
        if (i1 > i2 && i1 > i3)
        {
            return i1;
        }
        else if (i2 > i3)
        {
            return i2;
        }

        return i3;
    }

    @Override
    public void apply(android.graphics.Path path, int frame1, int frame2, float t)
    {
        interpolate(cp1[frame1], cp1[frame2], t, cp1Out);
        interpolate(cp2[frame1], cp2[frame2], t, cp2Out);
        interpolate(end[frame1], end[frame2], t, endOut);
        path.cubicTo(cp1Out.x, cp1Out.y, cp2Out.x, cp2Out.y, endOut.x, endOut.y);
    }

    @Override
    public int getFrameCount()
    {
        return cp1.length;
    }
}
