package com.velrotor.reader.model;

/**
 * Which way from a date the kiosk list is asked for; its text is the value sent to the server.
 */
public enum Bias {
    EMPTY(""),
    FUTURE("future"),
    PAST("past");

    private final String value;

    Bias(String value) {
        this.value = value;
    }

    /**
     * The server value is returned rather than the constant's name, so concatenation sends
     * "future", not "FUTURE".
     */
    @Override
    public String toString() {
        return value;
    }
}
