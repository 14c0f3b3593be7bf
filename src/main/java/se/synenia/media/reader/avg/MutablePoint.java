package se.synenia.media.reader.avg;

/**
 * A point whose coordinates can be changed, used as the output of interpolations
 * so that no new {@link Point} has to be allocated for every frame that is drawn.
 */
public class MutablePoint {
    /**
     * The fields change in place; copy the values out if they must survive the next write.
     */
    public float x;
    public float y;

    public MutablePoint() {
        this.x = 0f;
        this.y = 0f;
    }
}
