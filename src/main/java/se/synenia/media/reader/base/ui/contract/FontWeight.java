/*
 * Five styles that `Font.getTypeface` accepts as keys into a family's typefaces.
 */
package se.synenia.media.reader.base.ui.contract;

public enum FontWeight {
    REGULAR, SEMIBOLD, BOLD, ITALIC, BOLD_ITALIC
}
