package com.velrotor.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.utilities.ActivityUtility;

/**
 * Responsible for showing individual snippets from a search (used by search results) inside an archive.
 */
public class ArchiveSnippetActivity extends AbstractArchiveSnippetActivity {

    private static final String TAG = ArchiveSnippetActivity.class.toString();

    /**
     * Called when activity is created.
     *
     * @param savedInstanceState stored instance if activity is recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Progress and action bar are set up before the layout is inflated.
        ActivityUtility.addIndeterminateProgress(this);
        ActivityUtility.setupActionBar(this, false, getString(com.velrotor.reader.R.string.action_bar_kiosk));

        setContentView(R.layout.archive_search_snippet_activity_layout);

    }

    @Override
    protected int getMenuResource() {
        return R.menu.archive_snippet_menu_reference;
    }

    @Override
    public void setSpinnerState(boolean isBusy) {
        super.setSpinnerState(isBusy);
    }

    /**
     * Start this activity with this data.
     *
     * @param currentActivity   the activity which starts ArchiveSnippetActivity.
     * @param resultSet the resultset.
     * @param result            the result selected.
     */
    public static void startArchiveSnippetActivity(Activity currentActivity, ArchiveSearchResultSet resultSet, ArchiveSearchResult result) {
        Intent intent = new Intent(currentActivity, ArchiveSnippetActivity.class);
        // Both extras use the same keys under which the result set and selected result are stored
        // elsewhere in the reader.
        intent.putExtra("com.velrotor.reader.search_result_set", resultSet);
        intent.putExtra("com.velrotor.reader.search_archive_result", result);
        currentActivity.startActivity(intent);
    }

}
