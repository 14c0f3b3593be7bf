/*
 * Holds one keyframe: a rotation in degrees around an origin, followed by a translation.
 */
package se.synenia.media.reader.avg;

public class Transformation {
    public final float mRotate;
    public final Point mOrigin;
    public final Point mTranslation;
    public Transformation(float rotate, Point origin, Point translation) {
        mRotate = rotate;
        mOrigin = origin;
        mTranslation = translation;
    }
}
