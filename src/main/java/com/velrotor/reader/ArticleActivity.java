package com.velrotor.reader;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.velrotor.reader.fragments.ArticleDialogFragment;
import com.velrotor.reader.listener.gesture.GestureHelper;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.utilities.ActivityUtility;

/**
 * This is the activity displaying the article view fragment.
 */
public class ArticleActivity extends AbstractArticleActivity {

    private static final String TAG = ArticleActivity.class.toString();
    private Article baseArticle;
    private boolean overrideLandscape;

    /**
     * Called when the Activity was created.
     *
     * @param savedInstanceState to not replace existing fragments, if any
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read from the intent first. If saved state exists, it is read again below and overrides
        // the intent values.
        baseArticle = (Article) ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.article");
        overrideLandscape = ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.fragments.override_landscape_false", false);

        if(savedInstanceState != null) {
            baseArticle = (Article) savedInstanceState.getSerializable("com.velrotor.reader.article");;
            overrideLandscape = savedInstanceState.getBoolean("com.velrotor.reader.fragments.override_landscape_false");
        }
        // The result is set before the layout check, so it is already in place if the activity
        // finishes right away below.
        setResult();
        // The article is shown only when forced, on single-pane devices, or outside landscape.
        // Otherwise the activity finishes immediately.
        if (overrideLandscape ||                        // Show anyway
                getResources().getBoolean(R.bool.has_two_panes) == false ||  // Pane not visible on this device
                getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // sizes is only taken from the intent if nothing set it earlier.
            if(sizes == null && getIntent().getFloatArrayExtra("com.velrotor.reader.text_size") != null) {
                sizes = getIntent().getFloatArrayExtra("com.velrotor.reader.text_size");
            }
            setContentView(R.layout.article_fragment);
            ActivityUtility.setupActionBar(this, showBackButton(), getString(R.string.empty));

            // Only on a fresh start. On recreation the fragment manager restores the fragment
            // under the same tag, and adding it again would duplicate it.
            if (savedInstanceState == null ) {
                ArticleDialogFragment articleDialog = new ArticleDialogFragment();
                // If it is fed with a proper set of arguments it can rebuild itself.
                articleDialog.setArguments(getIntent().getExtras());
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.article_fragment, articleDialog, "com.velrotor.reader.article_fragment");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
            }
        } else {
            finish();
        }

    }

    /**
     * Uses result code 10021 with extra 31 instead of RESULT_OK. This replaces the result set by
     * setResult().
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("com.velrotor.reader.article", baseArticle);
        data.putExtra("com.velrotor.reader.activity.result", 31);
        setResult(10021, data);
        finish();
    }

    /**
     * Even though there is an Up (ActionBar) and a Back button on the device, we need to override the back button to send a proper result back.
     */
    @Override
    public void onBackPressed() {
        // Recorded before finishing, so it is set before the result is delivered.
        setBackPressed();
        // Send the active article back to the caller.
        finishWithResult();
    }

    /**
     * Handle presses to the menu items in the action bar.
     *
     * @param item The item that was pressed.
     * @return if the press was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // Up arrow behaves like the back button.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Save the state of this fragment. This will be restored for example when rotating.
     *
     * @param outState The bundle to save state to.
     */
    @Override

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArticleDialogFragment fragment = getArticleFragment();
        // Text sizes are only saved while an article fragment exists.
        if (fragment != null) {
            outState.putFloatArray("com.velrotor.reader.text_size", sizes);
        }
        outState.putSerializable("com.velrotor.reader.article", baseArticle);
        outState.putBoolean("com.velrotor.reader.fragments.override_landscape_false", overrideLandscape);
    }

    @Override
    protected int getMenuResource() {
        return R.menu.article_menu_reference;
    }

    /**
     * This controls the visibility of the elements on the menu
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuMenuItem = menu.findItem(R.id.menu_articles);
        if(menuMenuItem != null) {
            // Already in the article view, so the articles entry is hidden.
            menuMenuItem.setEnabled(false);
            menuMenuItem.setVisible(false);
        }
        return true;
    }

    /**
     * Called when the activity is asked to show a new article.
     *
     * @param baseArticle The article to show. This article should be fully defined, that is, have path and assets set.
     * @param swipe Information about from which direction to swipe, and with which animation.
     */
    @Override
    public void showArticle( Article baseArticle, GestureHelper.Swipe swipe) {
        this.baseArticle = baseArticle;
        setResult();

        // Visually hide the current article and show a new one.
        FragmentManager manager = getFragmentManager();
        ArticleDialogFragment oldFragment = (ArticleDialogFragment) manager.findFragmentByTag("com.velrotor.reader.article_fragment");
        // The fragment is replaced only for a different article, by equals. baseArticle must not
        // be null here.
        if (oldFragment == null || !baseArticle.equals(oldFragment.getArticle())) {
            ArticleDialogFragment articleDialog = new ArticleDialogFragment();
            // Reuses the starting intent's extras so the new fragment gets the same settings with
            // the article swapped in. The activity must be started with extras, or this throws.
            Bundle bundle = getIntent().getExtras();
            bundle.putSerializable("com.velrotor.reader.article", baseArticle);
            articleDialog.setArguments(bundle);

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.article_fragment, articleDialog, "com.velrotor.reader.article_fragment");
            // swipe must not be null, since switching on null throws. Other values commit the
            // change without an animation.
            switch (swipe) {
                case LEFT:
                    transaction.setCustomAnimations(R.anim.slide_left_to_right_out, R.anim.slide_left_to_right_in);
                    break;
                case RIGHT:
                    transaction.setCustomAnimations(R.anim.slide_rigth_to_left_out, R.anim.slide_rigth_to_left_in);
                    break;
            }
            transaction.commit();
        }
    }

    private void setResult(){
        Intent data = new Intent();
        if(baseArticle != null) {
            data.putExtra("com.velrotor.reader.article", baseArticle);
            setResult(Activity.RESULT_OK, data);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Returns the page number of the article shown in the article fragment.
     *
     * @return the page number of the article fragment.
     */
    @Override
    public int getCurrentPageNumber() {
        ArticleDialogFragment fragment = getArticleFragment();
        // Throws if the fragment is missing or has no article. Unlike getCatalogID, there is no
        // null handling.
        return fragment.getArticle().getPage();
    }

    @Override
    public CatalogID getCatalogID() {
        // Returns null while there is no fragment or the fragment has no article.
        CatalogID catalogID = null;
        ArticleDialogFragment fragment = getArticleFragment();
        if(fragment != null){
            Article article = fragment.getArticle();
            if (article != null) {
                catalogID = article.getCatalogID();
            }
        }
        return catalogID;
    }

    /**
     * @return null.
     */
    @Override
    ArchiveSearchResultSet getResultSet() {
        return null;
    }

    /**
     * Start the activity with the default values. The passed on activity is responsible for handling results from this.
     *
     * @param activity  The activity to start this from. The set up and call of requestForActivityResult is done in this context.
     * @param article         The article displayed as default.
     * @param requestCode     The request code the result will be delivered with.
     * @param finishCondition What should be done to the passed on activity after calling this.
     */
    public static void startArticleActivity(Activity activity, Article article, int requestCode, ActivityUtility.ActivityAction finishCondition, boolean overrideLandscape) throws SecurityException {
        // Started for a result, so the caller gets the article back on return.
        Intent intent = new Intent(activity, ArticleActivity.class);
        intent.putExtra("com.velrotor.reader.article", article);
        intent.putExtra("com.velrotor.reader.fragments.override_landscape_false", overrideLandscape);
        activity.startActivityForResult(intent, requestCode);
        ActivityUtility.ActivityAction.fulfill(activity, finishCondition);
    }

    public static void startArticleActivity(Activity activity, Article article, SearchResultSet resultSet, ActivityUtility.ActivityAction finishCondition) throws SecurityException {
        // In landscape the override is set so the new activity does not finish itself on two-pane
        // devices.
        int orientation = Application.getAppContext().getResources().getConfiguration().orientation;
        boolean overrideLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        Intent intent = new Intent(activity, ArticleActivity.class);
        intent.putExtra("com.velrotor.reader.article", article);
        intent.putExtra("com.velrotor.reader.search_result_set", resultSet);
        intent.putExtra("com.velrotor.reader.fragments.override_landscape_false", overrideLandscape);
        // Unlike the other starter, no result is requested.
        activity.startActivity(intent);
        ActivityUtility.ActivityAction.fulfill(activity, finishCondition);
    }
}
