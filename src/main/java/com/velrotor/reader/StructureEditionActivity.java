/*
 * Shows the edition structure screen and routes dialog answers to its structure fragments.
 * onCreate picks the root or subfolder layout from intent extras, and restores the spinner state
 * and the Edition from the intent or saved state. On a fresh start it runs structure loading and a
 * billing check on separate threads; the loading thread writes its result back into the folder
 * field through a callback. When default customer and folder preferences exist and the screen was
 * opened as the starting screen, it forwards to the kiosk screen and finishes. The static start
 * methods build the intents whose extras onCreate reads.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.velrotor.reader.activityhelper.HandleDialogInteractions;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.activityhelper.StructureFragment;
import com.velrotor.reader.billing.utilities.CheckBillingSupported;
import com.velrotor.reader.model.content.Edition;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.parsers.StructureParser;
import com.velrotor.reader.model.network.PostUpdater;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.LoadStructure;

import java.util.ArrayList;
import java.util.List;

public class StructureEditionActivity extends AbstractServerActivity implements PostUpdater, HandleDialogInteractions {

    private static final String TAG = StructureEditionActivity.class.toString();

    /**
     * Last state passed to setSpinnerState; saved in onSaveInstanceState and reapplied in onCreate
     * after a restart.
     */
    private boolean showingSpinner = false;
    /**
     * Edition shown here; set from the intent or saved state in handleIntent, replaced by the
     * background loader's callback, and saved in onSaveInstanceState.
     */
    private Edition folder = null;
    /**
     * True only when the launching intent came through start with clearTop set; it hides the back
     * button and allows the jump to the kiosk screen.
     */
    private boolean first = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtility.addIndeterminateProgress(this);
        ActivityUtility.setupActionBar(this, false, getActionBarTitle());

        // The root layout is set first; the second setContentView below replaces it when the
        // intent asks for the subfolder layout.
        super.setContentView(R.layout.edition_layout);

        first = getIntent().getBooleanExtra("com.velrotor.reader.starting", false);

        // Defaults to true, so only start(Activity, Edition) with the set_subfolder_layout
        // resource true leads to the subfolder layout.
        final boolean inRootFolder = getIntent().getBooleanExtra("com.velrotor.structure_first_start", true);
        if (!inRootFolder) {
            super.setContentView(R.layout.edition_layout_subfolder);
        }

        // Runs after the final setContentView, since setSpinnerState looks up the progress bar in
        // the current layout.
        if (savedInstanceState != null) {
            setSpinnerState(savedInstanceState.getBoolean("com.velrotor.reader.showing_progress", false));
        }

        // handleIntent must run before doLoadStructure, which checks whether folder is still null.
        handleIntent(savedInstanceState);
        setSavedInstanceStace(savedInstanceState);

        // Background work starts only on a fresh creation; after a restore the folder comes from
        // the saved bundle.
        if (savedInstanceState == null) {
            if (doLoadStructure()) {
                new Thread(new LoadStructure(this, new LoadStructure.Callback() {

                    @Override
                    public void setFolder(Edition folder) {
                        StructureEditionActivity.this.folder = folder;
                    }

                })).start();
            }

            new Thread(new CheckBillingSupported(this, this)).start();
        }

        // Both background threads have already been started at this point; finish then closes this
        // screen so the kiosk screen takes its place.
        if (hasDefaultFolderID() && first && savedInstanceState == null) {
            KioskActivity.startKioskActivity(this, null, true);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads when no Edition was handed in, or when StructureParser reports the last download time
     * exceeded, so an existing Edition can still be refreshed.
     */
    private boolean doLoadStructure() {
        return folder == null || StructureParser.exceedLastDownloadTime(getApplicationContext());
    }

    @Override
    protected int getMenuResource() {
        return R.menu.edition_menu_reference;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("com.velrotor.reader.showing_progress", showingSpinner);
        outState.putSerializable("com.velrotor.reader.model.content.edition", folder);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Disables the edition item on this screen; a menu without that item is left as the
        // superclass built it.
        boolean result = super.onCreateOptionsMenu(menu);
        MenuItem editionItem = menu.findItem(R.id.menu_edition);
        if (editionItem != null) {
            editionItem.setEnabled(false);
        }
        return result;
    }

    @Override
    public boolean onMenuItemSelected(int featureID, MenuItem item) {
        // The superclass gets the first chance; only items it leaves unhandled reach home, kiosk
        // or the context-item handler, whose result is returned.
        boolean result = super.onMenuItemSelected(featureID, item);

        if (!result) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                ActivityUtility.startMainActivity(this, null);
            }
            else if (id == R.id.menu_kiosk) {
                KioskActivity.startKioskActivity(this, null, false);
            }
            else {
                result = onContextItemSelected(item);
            }
        }
        return result;
    }

    /**
     * Set the state of the progress spinner.
     *
     * @param state new state
     */
    @Override
    public void setSpinnerState(boolean state) {
        // Stored even when the layout has no progress bar, so the saved state still records it;
        // the action bar indicator only changes when the bar exists.
        showingSpinner = state;

        ProgressBar pb = (ProgressBar) findViewById(R.id.edition_progress);
        if (pb != null) {
            if (state) {
                pb.setVisibility(View.VISIBLE);
            }
            else {
                pb.setVisibility(View.GONE);
            }

            ActivityUtility.setProgressBarVisibility(this, state);
        }
    }

    @Override
    public void postUpdate() {
    }

    @Override
    public boolean positiveButtonClick(String tag) {
        return handleButtonClick(tag, true);
    }

    @Override
    public boolean negativeButtonClick(String tag) {
        return handleButtonClick(tag, false);
    }

    /**
     * Offers the dialog tag to each StructureFragment in turn and stops at the first that reports
     * it handled; returns false when none does or there are no fragments.
     */
    private boolean handleButtonClick(String tag, boolean positiveClick) {
        boolean result = false;
        for (Fragment fragment : getFragments()) {
            if (fragment instanceof StructureFragment) {
                StructureFragment structureFragment = (StructureFragment) fragment;
                result = structureFragment.handleDialogClick(tag, positiveClick);
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    public boolean isFirst() {
        return first;
    }

    /**
     * Hands the same bundle, which may be null, to every StructureFragment.
     */
    private void setSavedInstanceStace(Bundle savedInstanceStace) {
        for (Fragment fragment : getFragments()) {
            if (fragment instanceof StructureFragment) {
                StructureFragment structureFragment = (StructureFragment) fragment;
                structureFragment.setSavedInstanceState(savedInstanceStace);
            }
        }
    }

    /**
     * Collects consecutive extras provisional0, provisional1 and so on, stopping at the first
     * missing index; with extras 0, 1 and 3 it returns two items and never reads index 3.
     */
    private List<Provisional> getFullProvisionalList() {
        List<Provisional> kioskData = new ArrayList<>();

        int no = 0;
        while (getIntent().getSerializableExtra("com.velrotor.reader.provisional" + no) != null) {
            kioskData.add((Provisional) getIntent().getSerializableExtra("com.velrotor.reader.provisional" + no));
            no++;
        }

        return kioskData;
    }

    /**
     * True only when both the default customer prefix and the default folder id preferences are
     * non-null.
     */
    private boolean hasDefaultFolderID() {
        return ReaderPreferenceUtilities.getPreferencesString("com.velrotor.reader.default_customer_prefix") != null
                && ReaderPreferenceUtilities.getPreferencesString("com.velrotor.reader.default_folder_id") != null;
    }

    /**
     * Reads the Edition through ActivityUtility.get with the intent and saved bundle, and returns
     * the saved selected position, or 0 when there is no bundle or no saved value.
     */
    private int handleIntent(Bundle savedInstanceState) {
        folder = (Edition) ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.model.content.edition");

        int selectedPosition = 0;
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("com.velrotor.reader.selected_position", 0);
        }

        return selectedPosition;
    }

    public String getActionBarTitle() {
        return getString(R.string.edition);
    }

    @Override
    public boolean showBackButton() {
        return !first;
    }

    /**
     * Reuses the given intent when present, retargeting it to this class; the starting extra
     * mirrors clearTop, so a clearTop launch makes the screen behave as the starting screen.
     */
    public static void start(Activity activity, Intent intent, boolean clearTop) {
        if (intent == null) {
            intent = new Intent(activity, StructureEditionActivity.class);
        }
        else {
            intent.setClass(activity, StructureEditionActivity.class);
        }

        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        intent.putExtra("com.velrotor.reader.starting", clearTop);

        activity.startActivity(intent);
    }

    /**
     * Opens a sub-edition without clearTop, so the back button shows; the subfolder flag is only
     * added when the set_subfolder_layout resource is true.
     */
    public static void start(Activity activity, Edition edition) {
        Intent intent = new Intent(activity, StructureEditionActivity.class);
        intent.putExtra("com.velrotor.reader.model.content.edition", edition);
        if (activity.getResources().getBoolean(R.bool.set_subfolder_layout)) {
            intent.putExtra("com.velrotor.structure_first_start", false);
        }
        start(activity, intent, false);
    }

    /**
     * Launches as the starting screen, with clear-top and single-top flags.
     */
    public static void start(Activity activity, Intent intent) {
        start(activity, intent, true);
    }

}
