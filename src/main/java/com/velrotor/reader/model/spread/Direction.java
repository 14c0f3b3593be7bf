package com.velrotor.reader.model.spread;

/**
 * The way the reader turns from the spread it shows.
 */
public enum Direction {
    PREVIOUS,
    /**
     * Neither way: the reader stays on the spread it shows.
     */
    NONE,
    NEXT
}
