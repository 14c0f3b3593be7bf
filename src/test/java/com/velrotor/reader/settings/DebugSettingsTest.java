/*
 * Walks the debug settings screen through a single test: it opens the preference fragment, picks
 * values in list preferences and types in an edit text preference through the same rows and
 * dialogs a user taps, and checks after each step that DebugPrefsUtil, the authentication factory
 * and a row's summary see the new value. click finds a preference's row through the screen's root
 * adapter and fires its list click; choose then taps the entry of the wanted value in the dialog
 * that opened. The main looper is idled after each click so posted work and saved changes take
 * effect before the next read.
 */
package com.velrotor.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velrotor.reader.DebugSettingsActivity;
import com.velrotor.reader.model.network.AuthenticationFactory;
import com.velrotor.reader.model.network.StandardAuthenticationProvider;
import com.velrotor.reader.utilities.DebugPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** The debug settings screen: its choices reach the code that reads them (DebugPrefsUtil, AppPrefs). */
@RunWith(RobolectricTestRunner.class)
public class DebugSettingsTest {

    @Test
    public void choicesReachTheirReaders() {
        Context context = RuntimeEnvironment.getApplication();
        DebugSettingsActivity screen = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
        // Runs the tasks the setup posted, so the fragment is attached and its list exists before
        // it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up by the tag "debug_settings".
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentByTag("debug_settings");

        assertTrue("the flavour's provider by default", DebugPrefsUtil.isAuthProvider(context, "SPID"));
        choose(fragment, DebugPrefsUtil.AUTH_PROVIDER, "INFOSOFT");
        assertEquals("INFOSOFT", DebugPrefsUtil.getAuthProvider(context));
        assertTrue(DebugPrefsUtil.isAuthProvider(context, "INFOSOFT"));
        assertFalse(DebugPrefsUtil.isAuthProvider(context, "SPID"));
        // This build has no Infosoft integration: the factory falls back to the standard provider.
        assertTrue(AuthenticationFactory.getAuthenticationProvider() instanceof StandardAuthenticationProvider);
        // The row's summary shows the label of the chosen entry rather than its stored value.
        assertTrue(fragment.findPreference(DebugPrefsUtil.AUTH_PROVIDER).getSummary().toString().startsWith("Infosoft"));

        choose(fragment, DebugPrefsUtil.AD_PROVIDER, "ADTECH");
        assertTrue(DebugPrefsUtil.isAdProvider(context, "ADTECH"));
        assertFalse(DebugPrefsUtil.isAdProvider(context, "CXENSE"));

        click(fragment, DebugPrefsUtil.CUSTOM_REGION);
        EditTextPreference region = (EditTextPreference) fragment.findPreference(DebugPrefsUtil.CUSTOM_REGION);
        // Typed into the dialog's field before OK, because the preference saves the field's text
        // when the positive button is clicked.
        region.getEditText().setText("Testland");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Read back with no context argument, once the looper has run the change.
        assertEquals("Testland", DebugPrefsUtil.getCustomRegion());

        // Choosing the standard value makes the reader report the flavour's default provider
        // again.
        choose(fragment, DebugPrefsUtil.AUTH_PROVIDER, "STANDARD");
        assertTrue("back to the flavour's provider", DebugPrefsUtil.isAuthProvider(context, "SPID"));
    }

    private static void click(PreferenceFragment fragment, String key) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // The fragment's list view, under the framework's list id, is the one the rows are shown
        // in.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // List positions count header views, so the header count is added to the adapter
                // index; the clicked view may be null and the id comes from the adapter.
                list.performItemClick(null, i + list.getHeaderViewsCount(), adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Raised when no row in the screen's root adapter has this key.
        throw new AssertionError("the screen shows no " + key + " row");
    }

    private static void choose(PreferenceFragment fragment, String key, String value) {
        click(fragment, key);
        ListPreference preference = (ListPreference) fragment.findPreference(key);
        // Entries and entry values share indexes, so the value's index is also its row in the
        // dialog's list; indexOf gives -1 when the value is not offered.
        int index = Arrays.asList(preference.getEntryValues()).indexOf(value);
        assertTrue(key + " offers " + value, index >= 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        // Idles the looper so the choice is saved before the next assert reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
