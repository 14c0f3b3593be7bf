/*
 * Wraps a private collection of archive interval items.
 */
package com.velrotor.reader.model.content.parsers;

import java.util.Collection;

public class ArchiveIntervalArray {
    private Collection<ArchiveIntervalItem> items;
}
