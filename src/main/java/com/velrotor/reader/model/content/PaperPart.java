package com.velrotor.reader.model.content;

/**
 * A named run of pages of an issue: a section or a category.
 */
public interface PaperPart {

    String getName();

    /**
     * Page numbers: getFirst is where the part starts and getLast where it ends.
     */
    int getFirst();

    int getLast();
}
