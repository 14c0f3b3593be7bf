/*
 * Keyframed rounded rectangle path part: corner points and x/y corner radii are each stored per
 * frame, and apply blends two frames by a ratio into a RectF and a pair of radii added to an
 * Android Path clockwise. An empty array for any of the four inputs makes all four empty, giving
 * zero frames.
 */
package se.synenia.media.reader.avg;

import android.graphics.RectF;

public class RoundedRect extends PathPart {
    private final MutablePoint tl = new MutablePoint();
    private final MutablePoint br = new MutablePoint();

    // Animation points
    public final Point[] topLeft;
    public final Point[] bottomRight;
    public final Float[] rx;
    public final Float[] ry;

    public RoundedRect(Point[] topLeft, Point[] bottomRight, Float[] rx, Float[] ry) {
        if (topLeft.length == 0
                || bottomRight.length == 0
                || rx.length == 0
                || ry.length == 0) {
            // This rect should be considered empty
            this.topLeft = new Point[0];
            this.bottomRight = new Point[0];
            this.rx = new Float[0];
            this.ry = new Float[0];
            return;
        }

        int maxSize = Math.max(Math.max(topLeft.length, bottomRight.length), rx.length);
        this.topLeft = expandTo(topLeft, maxSize);
        this.bottomRight = expandTo(bottomRight, maxSize);
        this.rx = expandTo(rx, maxSize);
        this.ry = expandTo(ry, maxSize);
    }

    /**
     * Both frame indices must be below getFrameCount(); tl and br hold the blended corners as
     * reused scratch points, while a new RectF is built on each call.
     */
    public void apply(android.graphics.Path path, int frame1, int frame2, float ratio) {
        interpolate(this.topLeft[frame1], this.topLeft[frame2], ratio, this.tl);
        interpolate(this.bottomRight[frame1], this.bottomRight[frame2], ratio, this.br);
        float rx = interpolate(this.rx[frame1], this.rx[frame2], ratio);
        float ry = interpolate(this.ry[frame1], this.ry[frame2], ratio);

        RectF rect = new RectF(this.tl.x, this.tl.y, this.br.x, this.br.y);

        path.addRoundRect(rect, rx, ry, android.graphics.Path.Direction.CW);
    }

    public int getFrameCount() {
        return topLeft.length;
    }

}
