package se.synenia.media.reader.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** Each item of the list converted, in the same order. */
    public static <A, B> List<B> convert(List<A> items, Function<A, B> converter) {
        // Builds a new list sized to the input; the input list is not changed here.
        List<B> converted = new ArrayList<>(items.size());
        for (A item : items) {
            converted.add(converter.apply(item));
        }
        return converted;
    }

    /** The position of the first item that matches, or -1. */
    public static <T> int indexOf(List<T> items, Predicate<T> matcher) {
        // Only the first match counts, so later matches are never found; an empty list gives -1.
        for (int i = 0; i < items.size(); i++) {
            if (matcher.test(items.get(i))) {
                return i;
            }
        }
        return -1;
    }
}
