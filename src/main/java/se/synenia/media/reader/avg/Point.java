/*
 * Immutable 2D coordinate that narrows double inputs to float and prints as "(x, y)".
 */
package se.synenia.media.reader.avg;

public class Point {
    public final float x;
    public final float y;

    public Point(double x, double y) {
        this.x = (float) x;
        this.y = (float) y;
    }

    public String toString() {
        return "(" + this.x + ", " + this.y + ")";
    }
}
