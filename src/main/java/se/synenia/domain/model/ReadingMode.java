/*
 * Maps reading-mode strings to constants through a static lookup map built from all values.
 */
package se.synenia.domain.model;

import java.util.HashMap;
import java.util.Map;

public enum ReadingMode {
    REPLICA("replica"),
    HTML("html"),
    NULL(null);

    private final String type;
    private static final Map<String, ReadingMode> map = new HashMap<String, ReadingMode>();
    static {
        for (final ReadingMode mode: values()) {
            map.put(mode.type, mode);
        }
    }

    ReadingMode(String type) {
        this.type = type;
    }

    public static ReadingMode valueFor(String type) {
        return map.get(type);
    }

    @Override
    public String toString() {
        return type;
    }
}
