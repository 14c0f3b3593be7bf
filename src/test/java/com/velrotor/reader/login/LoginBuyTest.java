/*
 * Robolectric tests of LoginBuyActivity, reached either by tapping the locked catalog 1001 on the
 * kiosk or through the kiosk's L key. Login is done by filling the email and password fields of a
 * login fragment's view and clicking its login button. Buying is done by clicking a product in
 * BuyFragment after IabHelper.setNextPurchase. Success is judged by the activity finishing with
 * RESULT_OK, the stored credentials, and, after the result is handed back to the kiosk, the reader
 * starting with the issue stored. Setup clears every credential store and the issue, and teardown
 * clears the pending purchase, since both outlive a test.
 */
package com.velrotor.reader.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;
import com.velrotor.reader.download.DownloadHost;
import com.velrotor.reader.R;
import com.velrotor.reader.ServerPort;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.spid.SPiDLoginFragment;
import com.velrotor.reader.spid.SPiDUtilities;
import com.velrotor.reader.ui.BuyFragment;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.KioskHost;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.utilities.DebugPrefsUtil;
import com.velrotor.stubs.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

/** Logging in, out, and buying, from the kiosk: the login and buy screen and what follows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class LoginBuyTest {

    /**
     * The login the server accepts; tests that must be refused use a different password.
     */
    private static final String EMAIL = "reader@norbevex.example";
    private static final String PASSWORD = "harbour-light-7";

    private ContentServer server;
    private DownloadHost host;

    @Before
    public void startServer() throws Exception {
        server = ServerPort.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The host gives every wait in this class, including idle.
        host = new DownloadHost();
        // No one signed in (the app's Dagger graph, and its preferences, outlive a test: clear them).
        userPrefs().clearCredentials();
        // Credentials are cleared in three places: the Dagger graph's preferences, User, and the
        // client's access token.
        User.clearCredentials();
        SPiDUtilities.getClient().clearAccessToken();
        // Catalog 1001 is removed so that its presence or absence after each test shows what the
        // test did.
        notStored(1001);
    }

    @After
    public void stopServer() {
        // Reset after each test, so a purchase set by one test cannot answer a later test's buy.
        IabHelper.setNextPurchase(null);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void loggingInStoresTheLoginAndTheLockedIssueDownloads() {
        KioskActivity kiosk = kioskWithCards();
        LoginBuyActivity loginBuy = openLockedIssue(kiosk);
        View login = tab(loginBuy, SPiDLoginFragment.class);
        type(login, R.id.loginbuy_email, EMAIL);
        type(login, R.id.loginbuy_password, PASSWORD);
        // The credentials are only typed; nothing is stored until the server accepts them.
        login.findViewById(R.id.loginbuy_login).performClick();

        // On failure, the message shows the error text the screen put up.
        assertTrue("access is granted: " + error(login), host.runUntil(loginBuy::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(loginBuy).getResultCode());
        // The accepted login is stored, and the client reports authorization too.
        assertEquals(EMAIL, userPrefs().getEmail());
        assertEquals(PASSWORD, userPrefs().getPassword());
        assertTrue("signed in to SPiD", SPiDUtilities.getClient().isAuthorized());

        // The kiosk goes on with the issue the reader chose.
        // On a device the new layer's preferences and the old layer's (Application.getAppContext()) are one
        // file; here the app's Dagger graph outlives a test with the first test's Application: join them.
        User.setCredentials(userPrefs().getEmail(), userPrefs().getPassword());
        // receiveResult hands loginBuy's result code and result intent to the kiosk as the answer
        // to the request that started it, found through that request's intent.
        shadowOf(kiosk).receiveResult(loginBuy.getIntent(), Activity.RESULT_OK, shadowOf(loginBuy).getResultIntent());
        assertTrue("the reader starts", host.runUntil(() -> {
            Intent next = shadowOf(kiosk).peekNextStartedActivity();
            return next != null && SpreadActivity.class.getName().equals(next.getComponent().getClassName());
        }, 30000));
        CatalogID stored = db().getCatalog("norbevex", 1001);
        assertNotNull("the issue is stored", stored);
        // The issue that was locked is now downloaded, with its 4 pages.
        assertEquals(4, stored.getPages());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        LoginBuyActivity loginBuy = openFromKioskKey();
        View login = tab(loginBuy, SPiDLoginFragment.class);
        type(login, R.id.loginbuy_email, EMAIL);
        type(login, R.id.loginbuy_password, "harbour-dark-7");
        login.findViewById(R.id.loginbuy_login).performClick();

        // Waits for the error view to become visible, since the answer comes from the server.
        assertTrue(host.runUntil(() -> login.findViewById(R.id.loginbuy_error).getVisibility() == View.VISIBLE, 20000));
        assertEquals("Wrong e-mail address or password.", error(login));
        assertFalse(loginBuy.isFinishing());
        // A refused login stores nothing and leaves the client unauthorized.
        assertFalse(userPrefs().hasCredentials());
        assertFalse(SPiDUtilities.getClient().isAuthorized());
    }

    @Test
    public void theStandardLoginIsRefusedWithThePublishersMessage() {
        // Another auth provider than SPiD chosen in the debug settings: the standard login tab.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(DebugPrefsUtil.AUTH_PROVIDER, "INFOSOFT").commit();
        // The auth provider preference is set before the kiosk starts, so the login screen shows
        // StandardLoginFragment instead.
        KioskActivity kiosk = kioskWithCards();
        LoginBuyActivity loginBuy = openLockedIssue(kiosk);
        View login = tab(loginBuy, StandardLoginFragment.class);
        type(login, R.id.loginbuy_email, EMAIL);
        type(login, R.id.loginbuy_password, "harbour-dark-7");
        login.findViewById(R.id.loginbuy_login).performClick();

        assertTrue(host.runUntil(() -> login.findViewById(R.id.loginbuy_error).getVisibility() == View.VISIBLE, 20000));
        // The refusal text differs from the one shown by SPiDLoginFragment.
        assertEquals("The e-mail address and password, or the subscription number, are not right.", error(login));
        assertFalse(loginBuy.isFinishing());
        assertFalse("the refused login is not kept", userPrefs().hasCredentials());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAskingTheServer() {
        LoginBuyActivity loginBuy = openFromKioskKey();
        View login = tab(loginBuy, SPiDLoginFragment.class);
        type(login, R.id.loginbuy_email, EMAIL);
        login.findViewById(R.id.loginbuy_login).performClick();
        // A short wait is enough, because the empty password is caught before any request is made.
        idle();

        assertEquals("Please enter your password.", error(login));
        assertFalse(loginBuy.isFinishing());
        assertFalse(userPrefs().hasCredentials());
    }

    @Test
    public void theForgottenPasswordAndCreateAccountLinksOpenPagesTheServerServes() throws Exception {
        LoginBuyActivity loginBuy = openFromKioskKey();
        View login = tab(loginBuy, SPiDLoginFragment.class);
        // Both links are checked the same way, one after the other.
        for (int link : new int[] { R.id.loginbuy_forgotten_password, R.id.loginbuy_create_account }) {
            login.findViewById(link).performClick();
            // Reading the intent removes it, so the next link's click gets its own intent.
            Intent next = shadowOf(loginBuy).getNextStartedActivity();
            assertEquals(WebPageActivity.class.getName(), next.getComponent().getClassName());
            // create() alone is enough for the page to load the link's address into its WebView.
            WebView page = Robolectric.buildActivity(WebPageActivity.class, next).create().get().findViewById(R.id.webview);
            String url = shadowOf(page).getLastLoadedUrl();
            // A real HTTP request to the loaded address; the address is the failure message, and
            // only a 200 answer passes.
            assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        }
    }

    @Test
    public void buyingWithoutAPurchaseLeavesTheIssueLocked() {
        KioskActivity kiosk = kioskWithCards();
        LoginBuyActivity loginBuy = openLockedIssue(kiosk);
        View buy = tab(loginBuy, BuyFragment.class);
        LinearLayout products = buy.findViewById(R.id.loginbuy_products);
        // The product list holds exactly one entry, the single issue.
        assertEquals("the issue itself is for sale", 1, products.getChildCount());
        products.getChildAt(0).performClick();
        // No purchase was set, so the buy ends without one and the error appears after a short
        // wait.
        idle();

        assertEquals("The purchase was not completed.", error(buy));
        assertFalse(loginBuy.isFinishing());
        // Neither the issue nor a login results from the failed purchase.
        assertNull(db().getCatalog("norbevex", 1001));
        assertFalse(userPrefs().hasCredentials());
    }

    @Test
    public void aPurchaseTheServerRegistersOpensTheIssue() throws Exception {
        KioskActivity kiosk = kioskWithCards();
        LoginBuyActivity loginBuy = openLockedIssue(kiosk);
        // Only this call of the test makes the billing stand-in answer with a purchase.
        IabHelper.setNextPurchase(new Purchase("inapp", "{\"orderId\":\"GPA.1001\",\"productId\":"
                + "\"no.norbevex.reader.single_issue\",\"purchaseTime\":1764547200000,\"purchaseState\":0,"
                + "\"developerPayload\":\"norbevex/1001\"}", ""));
        // The tab is read after the purchase is set, so the click below gets that purchase as its
        // answer.
        View buy = tab(loginBuy, BuyFragment.class);
        ((LinearLayout) buy.findViewById(R.id.loginbuy_products)).getChildAt(0).performClick();

        // The screen finishing shows the purchase was registered; otherwise the message shows the
        // error.
        assertTrue("the order is registered: " + error(buy), host.runUntil(loginBuy::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(loginBuy).getResultCode());
        // The result goes back to the kiosk the same way as after a login.
        shadowOf(kiosk).receiveResult(loginBuy.getIntent(), Activity.RESULT_OK, shadowOf(loginBuy).getResultIntent());
        assertTrue("the reader starts", host.runUntil(() -> {
            Intent next = shadowOf(kiosk).peekNextStartedActivity();
            return next != null && SpreadActivity.class.getName().equals(next.getComponent().getClassName());
        }, 30000));
        assertNotNull("the bought issue is stored", db().getCatalog("norbevex", 1001));
        // The purchase opened the issue without any stored login.
        assertFalse("no login was needed", userPrefs().hasCredentials());
    }

    @Test
    public void loggingOutClearsTheStoredLogin() {
        // Stored before the screen opens, so the login tab starts in its logged-in state.
        userPrefs().setCredentials(EMAIL, PASSWORD);
        LoginBuyActivity loginBuy = openFromKioskKey();
        View login = tab(loginBuy, SPiDLoginFragment.class);
        // The logged-in label shows the stored email, and the logout button is visible.
        assertEquals("Logged in as " + EMAIL, ((TextView) login.findViewById(R.id.loginbuy_logged_in_as)).getText().toString());
        Button logout = login.findViewById(R.id.loginbuy_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // The short wait lets the logout finish before its effects are checked.
        idle();

        assertFalse(userPrefs().hasCredentials());
        // After logout, the button is hidden.
        assertEquals(View.GONE, logout.getVisibility());
    }

    // The app's own ways there: an issue for subscribers on the kiosk, and the kiosk's login key.

    private KioskActivity kioskWithCards() {
        // The cast gives access to KioskActivity's own type, which the helpers below require.
        KioskActivity kiosk = (KioskActivity) KioskHost.startFromLauncher();
        // The locked issue's tab must show its cover before it can be tapped.
        assertTrue("the kiosk shows its issues", host.runUntil(() -> coverOfTab(kiosk, "1 December 2026") != null, 20000));
        return kiosk;
    }

    private LoginBuyActivity openLockedIssue(KioskActivity kiosk) {
        // Tapping the cover without access makes the kiosk start LoginBuyActivity, which this
        // waits for.
        coverOfTab(kiosk, "1 December 2026").performClick();
        assertTrue("the app goes to login", host.runUntil(() -> {
            Intent next = shadowOf(kiosk).peekNextStartedActivity();
            return next != null && LoginBuyActivity.class.getName().equals(next.getComponent().getClassName());
        }, 30000));
        // Reading the intent removes it, and the screen is then built from that same intent,
        // extras included.
        return start(shadowOf(kiosk).getNextStartedActivity());
    }

    private LoginBuyActivity openFromKioskKey() {
        KioskActivity kiosk = (KioskActivity) KioskHost.startFromLauncher();
        // onKeyUp is called directly with an L key-up event, and the kiosk starts the login screen
        // at once, so no wait is needed.
        kiosk.onKeyUp(KeyEvent.KEYCODE_L, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_L));
        Intent next = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(LoginBuyActivity.class.getName(), next.getComponent().getClassName());
        return start(next);
    }

    private LoginBuyActivity start(Intent intent) {
        // setup() takes the screen through create, start and resume, and idle then gives its
        // fragments time to attach their views.
        LoginBuyActivity loginBuy = Robolectric.buildActivity(LoginBuyActivity.class, intent).setup().get();
        idle();
        return loginBuy;
    }

    /** The view of the screen's tab of that fragment class. */
    private View tab(LoginBuyActivity loginBuy, Class<? extends Fragment> type) {
        // Returns the first fragment of that class whose view exists; a fragment without a view
        // does not count.
        for (Fragment fragment : loginBuy.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        // Fails the test when the screen has no such tab, instead of returning null.
        throw new AssertionError("the screen shows no " + type.getSimpleName());
    }

    /**
     * Sets the field's text directly, with no key events.
     */
    private static void type(View tab, int id, String text) {
        ((EditText) tab.findViewById(id)).setText(text);
    }

    private static String error(View tab) {
        // Reads the error view as it is, visible or not.
        return ((TextView) tab.findViewById(R.id.loginbuy_error)).getText().toString();
    }

    private void idle() {
        // The condition never holds, so this only waits out the short limit.
        host.runUntil(() -> false, 300);
    }

    private static UserPreferences userPrefs() {
        // The preferences held by the app's Dagger graph, looked up for the current Application on
        // each call.
        return CoreComponentWrapper.Companion.getCoreComponent(RuntimeEnvironment.getApplication()).userPrefs();
    }

    private static DatabaseHelper db() {
        return DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Finds the issue by customer and catalog number and deletes it with its data when present; a
     * missing issue is left as it is.
     */
    private static void notStored(int catalog) {
        CatalogID stored = db().getCatalog("norbevex", catalog);
        if (stored != null) {
            db().deleteCatalogIDAndData(stored);
        }
    }

    /** The cover image of the kiosk's issue tab whose title reads so, or null while there is none. */
    private static View coverOfTab(Activity activity, String tab) {
        View page = KioskHost.tapTab(activity, tab);
        // Null when no tab has that title yet, which lets callers keep polling.
        return page == null ? null : page.findViewById(R.id.front_page_image);
    }
}
