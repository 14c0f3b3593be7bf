package com.velrotor.reader.model.content;

import java.io.Serializable;

/**
 * The box one found word covers on a page, in the page's own coordinates (x1,y1 top left, x2,y2 bottom right).
 */
public class WordBox implements Serializable {

    private static final long serialVersionUID = 1L;

    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    public WordBox(float x1, float y1, float x2, float y2) {
        // The corners are put in order: (10, 20, 4, 8) is kept as 4, 8, 10, 20, so x1 <= x2 and y1
        // <= y2 always hold.
        this.x1 = Math.min(x1, x2);
        this.y1 = Math.min(y1, y2);
        this.x2 = Math.max(x1, x2);
        this.y2 = Math.max(y1, y2);
    }

    public float getX1() {
        return x1;
    }

    public float getY1() {
        return y1;
    }

    public float getX2() {
        return x2;
    }

    public float getY2() {
        return y2;
    }

    @Override
    public String toString() {
        return "WordBox[" + x1 + "," + y1 + " - " + x2 + "," + y2 + "]";
    }
}
