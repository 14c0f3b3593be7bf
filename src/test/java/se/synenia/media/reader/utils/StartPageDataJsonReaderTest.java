/*
 * Feeds one hand-written start page JSON through StartPageDataJsonReader.INSTANCE.fromJson and
 * checks the StartPageData that comes back: page colours, top bar, and the layout's parts as typed
 * text and carousel objects. A second test checks that JSON cut off part-way gives null.
 */
package se.synenia.media.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import se.synenia.domain.model.StartPageData;
import se.synenia.domain.model.startpage.StartPagePart;
import se.synenia.domain.model.startpage.StartPagePartCarousel;
import se.synenia.domain.model.startpage.StartPagePartText;

public class StartPageDataJsonReaderTest {

    /**
     * Besides the known fields, the fixture carries an unknown top-level key and a third part with
     * an unknown component, so the reader must get past both to pass.
     */
    private static final String START_PAGE = "{"
            + "\"background_color\": \"#FFFFFF\", \"primary_color\": \"#112233\", \"secondary_color\": \"#445566\","
            + "\"topbar\": {\"background_color\": \"#000000\", \"text_color\": \"#FFFFFF\", \"hidden\": false},"
            + "\"layout\": {\"type\": \"list\", \"parts\": ["
            + "  {\"component\": \"text\", \"params\": {\"header\": \"Today\", \"body\": \"The news of the day\"}},"
            + "  {\"component\": \"carousel\", \"id\": 7, \"params\": {\"header\": \"Latest\", \"titles\": [3, 5], \"limit\": 4}},"
            + "  {\"component\": \"something-new\", \"params\": {}}"
            + "]},"
            + "\"unknown_field\": 1"
            + "}";

    @Test
    public void readsAStartPageIntoItsParts() {
        StartPageData data = StartPageDataJsonReader.INSTANCE.fromJson(START_PAGE);

        assertEquals("#FFFFFF", data.getBackgroundColor());
        assertEquals("#112233", data.getPrimaryColor());
        assertEquals("#000000", data.getTopBar().getBackgroundColor());
        List<StartPagePart> parts = data.getLayout().getParts();
        // the component this version does not know is left out
        assertEquals(2, parts.size());

        // The casts rely on part order: text first, then carousel. A change of order or of
        // subclass fails here with a ClassCastException before any assert runs.
        StartPagePartText text = (StartPagePartText) parts.get(0);
        assertEquals("Today", text.params.header);
        assertEquals("The news of the day", text.params.body);

        StartPagePartCarousel carousel = (StartPagePartCarousel) parts.get(1);
        assertEquals(7, carousel.id);
        assertEquals("Latest", carousel.params.header);
        // The JSON titles [3, 5] must come back as Integers in that order, since a list of Longs
        // would not equal Arrays.asList(3, 5).
        assertEquals(Arrays.asList(3, 5), carousel.getTitleIds());
        assertEquals(Arrays.asList(3, 5), data.getLayout().getTitleIds());
    }

    @Test
    public void brokenJsonGivesNoStartPage() {
        // The input ends inside the parts array, with both objects left open.
        assertNull(StartPageDataJsonReader.INSTANCE.fromJson("{\"layout\": {\"parts\": [ "));
    }
}
