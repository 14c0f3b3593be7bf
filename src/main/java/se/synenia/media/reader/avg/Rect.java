/*
 * Axis-aligned rectangle path part whose two corners are stored per animation frame; apply blends
 * two frames of each corner by a ratio and appends the rectangle to an Android Path clockwise. If
 * either corner array is empty, both become empty and getFrameCount reports zero.
 */
package se.synenia.media.reader.avg;

public class Rect extends PathPart {
    private final MutablePoint tl = new MutablePoint();
    private final MutablePoint br = new MutablePoint();

    // Animation points
    public final Point[] topLeft;
    public final Point[] bottomRight;

    public Rect(Point[] topLeft, Point[] bottomRight) {
        if (topLeft.length == 0 || bottomRight.length == 0) {
            // This rect is empty
            this.topLeft = new Point[0];
            this.bottomRight = new Point[0];
            return;
        }

        int maxSize = Math.max(topLeft.length, bottomRight.length);
        this.topLeft = expandTo(topLeft, maxSize);
        this.bottomRight = expandTo(bottomRight, maxSize);
    }

    /**
     * frame1 and frame2 index both corner arrays, so each must be below getFrameCount(); tl and br
     * are reused as the output of every call instead of new objects.
     */
    public void apply(android.graphics.Path path, int frame1, int frame2, float ratio) {
        interpolate(this.topLeft[frame1], this.topLeft[frame2], ratio, this.tl);
        interpolate(this.bottomRight[frame1], this.bottomRight[frame2], ratio, this.br);
        path.addRect(this.tl.x, this.tl.y, this.br.x, this.br.y, android.graphics.Path.Direction.CW);
    }

    public int getFrameCount() {
        return topLeft.length;
    }
}
