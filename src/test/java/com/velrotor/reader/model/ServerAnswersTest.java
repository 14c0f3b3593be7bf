/*
 * Runs the kiosk-list and authenticate parsers over server answers, taken from test resources or
 * inline strings, and checks what they expose. KioskContentParser reads its stream in the
 * constructor and yields Provisional issues in list order; a broken list surfaces as an
 * IOException from that constructor. AuthenticateParser also reads at construction, then gives
 * page URLs by page number, an error and message for a refusal, and the access reason and
 * generation. As a side effect it writes a subscriber id into the user_preferences shared
 * preferences, which the test reads back.
 */
package com.velrotor.reader.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.parsers.AuthenticateParser;
import com.velrotor.reader.model.content.parsers.KioskContentParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The kiosk list and the authenticate answer, as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswersTest {

    /**
     * The Robolectric application context, passed to both parsers and used to read the shared
     * preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static InputStream data(String name) {
        return ServerAnswersTest.class.getResourceAsStream("/data/" + name);
    }

    /**
     * Wraps an inline string as a UTF-8 stream, so broken answers need no resource file.
     */
    private static InputStream text(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void kioskListBecomesProvisionals() throws Exception {
        List<Provisional> provisionals = new KioskContentParser(data("kiosk.xml"), context).getProvisionals();
        assertEquals(2, provisionals.size());
        Provisional latest = provisionals.get(0);
        assertEquals("norbevex", latest.getCustomer());
        assertEquals(1001, latest.getCatalog());
        assertEquals("20261201", latest.getPublished());
        assertEquals(4, latest.getPages());
        assertEquals("Morning", latest.getEdition());
        // The first item's insert values carry an empty type, while the second item's carry
        // archive.
        assertEquals("type", "", latest.getInsertValues().getAsString("type"));
        assertEquals(1, latest.getFrontPages().length);
        assertEquals("http://localhost:8765/pages/norbevex/1001/1/teaser", latest.getOnlineFrontPage());
        assertEquals("issue_1001", latest.getProducts().get(0).getProductId());

        Provisional older = provisionals.get(1);
        assertEquals("archive", older.getInsertValues().getAsString("type"));
        assertEquals("an unreadable width falls back to 0", 0, older.getWidth());
        assertTrue(older.getProducts().isEmpty());
    }

    @Test
    public void malformedKioskListIsAnIOException() {
        try {
            // Parsing happens in the constructor, so the exception comes from new itself; here the
            // catalog element is never closed.
            new KioskContentParser(text("<items><item><catalog>1</item>"), context);
            fail("a broken kiosk list must not parse");
        } catch (IOException expected) {
            // the SAX error is handed on as an IOException
        }
    }

    @Test
    public void authenticateAnswerGivesPageUrls() throws Exception {
        AuthenticateParser answer = new AuthenticateParser(context, data("authenticate.json"));
        assertNull(answer.getError());
        // Each URL getter takes a page number, which becomes a path segment of the returned URL.
        assertEquals("http://localhost:8765/pages/norbevex/1001/3/vector", answer.getVectorURL(3));
        assertEquals("http://localhost:8765/pages/norbevex/1001/2/backdrop", answer.getBackdropURL(2));
        assertEquals("http://localhost:8765/pages/norbevex/1001/1/teaser", answer.getTeaserURL(1));
        assertEquals("http://localhost:8765/pages/norbevex/1001/4/archive", answer.getArchiveURL(4));
        assertEquals("access_type overrides reason", "subscription", answer.getReason());
        assertEquals(2, answer.getGeneration());
        // Constructing the parser stored the subscriber id under user_data_custom_subscriber_id;
        // mode 0 is MODE_PRIVATE.
        assertEquals("S-42", context.getSharedPreferences("user_preferences", 0)
                .getString("user_data_custom_subscriber_id", null));
    }

    @Test
    public void refusalAndBrokenAnswerGiveNoUrls() throws Exception {
        AuthenticateParser refused = new AuthenticateParser(context, data("authenticate-refused.json"));
        assertEquals("no_access", refused.getError());
        assertEquals("This issue needs a subscription.", refused.getMessage());
        // A refused answer gives an error and message but no page URLs.
        assertNull(refused.getVectorURL(1));

        // An HTML body instead of JSON gives neither an error nor URLs, and the constructor does
        // not throw.
        AuthenticateParser broken = new AuthenticateParser(context, text("<html>502</html>"));
        assertNull(broken.getError());
        assertNull(broken.getTeaserURL(1));
    }
}
