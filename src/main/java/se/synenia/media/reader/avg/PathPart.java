/*
 * Base for path segments that hold per-frame values. It provides linear interpolation between two
 * frames and a helper that pads shorter per-frame arrays to a common length.
 */
package se.synenia.media.reader.avg;

import java.util.Arrays;

public abstract class PathPart
{
    abstract public void apply(android.graphics.Path path, int frame1, int frame2, float t);

    public float interpolate(float f1, float f2, float t)
    {
        // Linear blend: t 0 gives f1 and t 1 gives f2; 10 and 20 at t 0.25 give 12.5.
        return f1 * (1.0f - t) + f2 * t;
    }

    /**
     * Writes into a caller-owned MutablePoint, so segments can reuse one output point across
     * frames.
     */
    public void interpolate(Point p1, Point p2, float t, MutablePoint result)
    {
        result.x = p1.x * (1 - t) + p2.x * t;
        result.y = p1.y * (1 - t) + p2.y * t;
    }

    abstract public int getFrameCount();

    /**
     * Returns the same array if it is already long enough. Otherwise it copies the array and
     * repeats the last element, so [a, b] expanded to 4 gives [a, b, b, b]. Padding reads the last
     * element, so the input must not be empty.
     */
    public <T> T[] expandTo(T[] array, int newSize)
    {
        if (array.length >= newSize)
            return array;

        T[] newArray = Arrays.copyOf(array, newSize);
        T last = array[array.length - 1];

        for (int i = array.length; i < newSize; i++)
        {
            newArray[i] = last;
        }

        return newArray;
    }
}
