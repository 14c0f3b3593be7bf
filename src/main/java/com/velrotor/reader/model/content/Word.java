package com.velrotor.reader.model.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A word a search found on a page: the word, the boxes it covers and the size of the page those boxes are measured
 * on (the reader scales them to the page it draws).
 */
public class Word implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String text;
    private final int pageWidth;
    private final int pageHeight;
    /**
     * The boxes are copied into this list, so later changes to the caller's list do not reach this
     * word. A null list gives no boxes.
     */
    private final List<WordBox> boxes = new ArrayList<>();

    public Word(String text, int pageWidth, int pageHeight, List<WordBox> boxes) {
        this.text = text;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        if (boxes != null) {
            this.boxes.addAll(boxes);
        }
    }

    public String getText() {
        return text;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public List<WordBox> getBoxes() {
        // This is a read-only view: adding or removing throws UnsupportedOperationException.
        return Collections.unmodifiableList(boxes);
    }
}
