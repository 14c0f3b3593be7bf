/*
 * Wraps a ViewGroup so its children can be walked in a for-each loop. Each iterator keeps its own
 * position and reads the child count live.
 */
package se.synenia.media.reader.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** The children of a ViewGroup, to walk with a for loop. */
public class ChildCollection implements Iterable<View> {

    private final ViewGroup parent;

    public ChildCollection(ViewGroup parent) {
        this.parent = parent;
    }

    @Override
    public Iterator<View> iterator() {
        return new Iterator<View>() {
            private int index = 0;

            @Override
            public boolean hasNext() {
                // The count is read on every call, so adding or removing children during a walk
                // changes which views come next.
                return index < parent.getChildCount();
            }

            @Override
            public View next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return parent.getChildAt(index++);
            }
        };
    }
}
