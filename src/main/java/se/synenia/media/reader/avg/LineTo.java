/*
 * A straight-line path segment with one end point per animation frame. Its array is kept as given,
 * and Path clamps frame indices to its length.
 */
package se.synenia.media.reader.avg;

public class LineTo extends PathPart
{
    public final Point[] pos;
    private final MutablePoint posOut = new MutablePoint();

    public LineTo(Point[] pos)
    {
        this.pos = pos;
    }

    @Override
    public void apply(android.graphics.Path path, int frame1, int frame2, float t)
    {
        // Interpolates into the reused posOut, so apply allocates nothing per frame.
        interpolate(pos[frame1], pos[frame2], t, posOut);
        path.lineTo(posOut.x, posOut.y);
    }

    @Override
    public int getFrameCount()
    {
        return pos.length;
    }
}
