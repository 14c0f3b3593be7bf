/*
 * Checks how web pages open. Static starters on WebPageActivity and WebActivity fire an intent
 * from a bare host activity; the test takes that intent from the host's shadow and creates the
 * page with it. It then inspects the WebView's last loaded URL and the page title. The content
 * server runs during each test, so a loaded URL can also be fetched over HTTP. The third test
 * calls the page's WebViewClient directly to see which links are sent to the local server.
 */
package com.velrotor.reader.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrotor.reader.R;
import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.ui.WebActivity;
import com.velrotor.reader.utilities.StreamHandling;
import com.velrotor.reader.ServerPort;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** Web pages: the info page from the content server, the new layer's web screen, link rewriting. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Null when start threw, so stopServer checks before stopping.
     */
    private ContentServer server;
    /**
     * A plain activity that only serves as the caller of the start methods; the tests read the
     * intents it started through its shadow.
     */
    private Activity host;

    @Before
    public void start() throws Exception {
        server = ServerPort.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.webview);
    }

    /**
     * Creates the page's screen (onCreate loads the page). Not resumed: the old tab bar's login item crashes
     * on resume (SPiDUtilities.mangleWithKey with the empty key the decompiler left).
     */
    private static Activity created(Intent intent) {
        return Robolectric.buildActivity(WebPageActivity.class, intent).create().get();
    }

    private static String title(Activity page) {
        // Prefers the action bar's title when there is an action bar, else the activity's title;
        // String.valueOf turns a null title into the text "null" instead of throwing.
        return String.valueOf(page.getActionBar() != null ? page.getActionBar().getTitle() : page.getTitle());
    }

    @Test
    public void infoPageLoadsTheInfoUrlFromTheContentServer() throws Exception {
        WebPageActivity.startWebPageAsInfo(host);
        Activity page = created(shadowOf(host).getNextStartedActivity());
        assertTrue(page instanceof WebPageActivity);
        // The shadow records the URL handed to the WebView, which is what the activity asked to
        // load.
        String loaded = shadowOf(webView(page)).getLastLoadedUrl();
        assertEquals("http://localhost:8765/web/info?customer=norbevex&version=3.0", loaded);
        // Fetches the same URL from the running server to check the page's content as well as its
        // address.
        assertTrue(StreamHandling.getContent(URLHelper.getInputStream(loaded)).contains("<h1>Norbevex Dagblad</h1>"));
        assertEquals("Info", title(page));
    }

    @Test
    public void webActivityCallersOpenTheWebPageUnderTheirTitle() {
        String url = "http://localhost:8765/rss/news/news-2026-12-11-1.html";
        // The caller's title, News, has to reach the page's title.
        WebActivity.openWebActivity(host, url, "News");
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), next.getComponent().getClassName());
        Activity page = created(next);
        assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals("News", title(page));
    }

    @Test
    public void aLinkMatchingTheRewriteRuleIsRewritten() {
        WebPageActivity.startWebPageAsHelp(host);
        WebPageActivity page = (WebPageActivity) created(shadowOf(host).getNextStartedActivity());
        WebView webView = webView(page);
        // The shadow returns the client the activity installed, so its link handling can be called
        // without a real page.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A link matching the rule loads from the local server's path instead.
        client.shouldOverrideUrlLoading(webView, "https://www.norbevex.example/privacy.html");
        assertEquals("http://localhost:8765/web/privacy", shadowOf(webView).getLastLoadedUrl());
        // A link on another host is loaded unchanged.
        client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/privacy.html");
        assertEquals("https://elsewhere.example/privacy.html", shadowOf(webView).getLastLoadedUrl());
    }
}
