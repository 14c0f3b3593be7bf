/*
 * Carousel size choices that CarouselStartPageComponentParams.getSize derives from its size
 * string.
 */
package se.synenia.domain.model.startpage;

public enum CarouselSize {
    xlarge,
    large,
    medium,
    small,
}
