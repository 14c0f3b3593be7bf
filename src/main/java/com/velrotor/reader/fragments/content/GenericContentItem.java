package com.velrotor.reader.fragments.content;

import android.content.Context;

import java.io.Serializable;

/**
 * One row of a generic list: a title, the data its content fragment shows, whether it can be selected,
 * an optional colour and an optional group (the data of the group row it is listed under).
 * Group rows are items too; they are not enabled.
 */
public class GenericContentItem implements Serializable {

    private final String title;
    /**
     * Data and group are plain Objects, so serializing an item fails unless both are themselves
     * Serializable.
     */
    private final Object data;
    private final boolean enabled;
    private final int colorResourceId;
    /**
     * Matched with equals against a group row's data, so the key types must compare equal by
     * value.
     */
    private final Object group;

    public GenericContentItem(String title, Object data) {
        // Enabled, with no colour of its own and no group.
        this(title, data, true, 0, null);
    }

    public GenericContentItem(String title, Object data, boolean enabled, int colorResourceId, Object group) {
        this.title = title;
        this.data = data;
        this.enabled = enabled;
        this.colorResourceId = colorResourceId;
        this.group = group;
    }

    /** A group row (not selectable) whose data is the key its items name as group. */
    public static GenericContentItem group(String title, Object key) {
        return new GenericContentItem(title, key, false, 0, null);
    }

    public String getTitle() {
        return title;
    }

    /** @return what the content fragment shows for this item. */
    public Object getData() {
        return data;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** @return the group this item is listed under, or null. */
    public Object getGroup() {
        return group;
    }

    /** @return the row's own background colour, or 0 for the list's colour. */
    public int getItemColor(Context context) {
        // Resource id 0 means no colour; the adapter then leaves the row's background as it is.
        return colorResourceId == 0 ? 0 : context.getResources().getColor(colorResourceId);
    }

    @Override
    public String toString() {
        // The adapter shows toString, so a null title shows as empty text.
        return title == null ? "" : title;
    }
}
