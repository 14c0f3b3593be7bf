/*
 * Runs the article list screen. It sets up the layout and action bar, offers back and key-up
 * events to its fragments before the default handling, and passes results from the article screen
 * to the list fragment found by its layout id. That list fragment supplies the current page, the
 * catalog and the shown article, and the page and catalog lookups tolerate its absence. Static
 * starters build the intent that opens this screen and need a catalog or an article. A flag
 * records that a new intent arrived, so callers can read it and reset it.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.velrotor.reader.activityhelper.Activity2Fragment;
import com.velrotor.reader.fragments.ArticleDialogFragment;
import com.velrotor.reader.fragments.ArticleListFragment;
import com.velrotor.reader.fragments.helper.ArticleHelpers;
import com.velrotor.reader.fragments.helper.ListFragmentCallback;
import com.velrotor.reader.listener.gesture.GestureHelper;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.utilities.ActivityUtility;

public class ArticlesActivity extends AbstractArticleActivity {
    @SuppressWarnings("unused")
    private static final String TAG = ArticlesActivity.class.toString();
    /**
     * Set by onNewIntent and only changed again through setOnNewIntentReceived, so it stays true
     * until a caller resets it.
     */
    private boolean onNewIntentReceived =false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_list_layout);
        // True when the resources report no second pane, which covers phones and single-pane
        // tablets; the field is static, so it is shared across every user of ArticleHelpers.
        ArticleHelpers.fullScreenMode =   !Application.getAppContext().getResources().getBoolean(R.bool.has_two_panes);
        
        // Restores the inherited text sizes only if none are held yet and the saved state actually
        // carries them; otherwise the current value is kept.
        if (sizes == null && savedInstanceState != null && savedInstanceState.getFloatArray("com.velrotor.reader.text_size") != null) {
            sizes = savedInstanceState.getFloatArray("com.velrotor.reader.text_size");
        }
        ActivityUtility.setupActionBar(this, showBackButton(), getString(R.string.empty));
        // Single-pane tablets show the article in its own activity, once: a recreated list has opened it already
        Article article = (Article)ActivityUtility.get(getIntent(), savedInstanceState, "com.velrotor.reader.article");
        if (savedInstanceState == null && article != null && getResources().getBoolean(R.bool.is_tablet) && !getResources().getBoolean(R.bool.has_two_panes)) {
            ArticleActivity.startArticleActivity(this, article, ArticleListFragment.RC_ARTICLE_SHOW, ActivityUtility.ActivityAction.KEEP_RUNNING, false);
        }

    }
 
    @Override
    public void onBackPressed() {
        // Fragments are asked in the order getFragments returns them, and the first one that
        // reports it consumed the back press stops the loop; if none does, the default back
        // behaviour runs.
        for ( Fragment fragment : getFragments() ) {
            if ( fragment instanceof Activity2Fragment ) {
                final Activity2Fragment activity2Fragment = (Activity2Fragment) fragment;
                final boolean resultConsumedByFragment = activity2Fragment.onBackPressed();
                if ( resultConsumedByFragment )
                    return;
            }
            if (fragment instanceof ArticleDialogFragment) {
                final ArticleDialogFragment activity2Fragment = (ArticleDialogFragment) fragment;
                final boolean resultConsumedByFragment = activity2Fragment.onBackPressed();
                if ( resultConsumedByFragment ) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    /**
     * Forward key-up events to the fragments, and the back key to article
     * dialogs. Falls back to the default handling if no fragment consumes it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        for ( Fragment fragment : getFragments() ) {
            if ( fragment instanceof Activity2Fragment ) {
                final Activity2Fragment activity2Fragment = (Activity2Fragment) fragment;
                final boolean resultConsumedByFragment = activity2Fragment.onKeyUp( keyCode, event );
                if ( resultConsumedByFragment )
                    return true;
            }
            if (fragment instanceof ArticleDialogFragment) {
                final ArticleDialogFragment activity2Fragment = (ArticleDialogFragment) fragment;
                // Dialog fragments see only the back key here, routed through their onBackPressed;
                // other key codes skip them.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    final boolean resultConsumedByFragment = activity2Fragment.onBackPressed();
                    if (resultConsumedByFragment)
                        return true;
                }
            }
        }
        return super.onKeyUp( keyCode, event );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the article screen arrive either under RC_ARTICLE_SHOW or under request
        // code 10021.
        switch (requestCode) {
            case ArticleListFragment.RC_ARTICLE_SHOW:
                if (resultCode == RESULT_OK) {
                    // A successful return carries the article the user ended on, and the list
                    // moves to it without a swipe animation.
                    Article article = (Article) data.getSerializableExtra("com.velrotor.reader.article");
                    getArticleListFragment().updateShownArticle(article,GestureHelper.Swipe.NO_SWIPE);
                } else if (resultCode == 10021 && data != null && data.getIntExtra("com.velrotor.reader.activity.result", 0) == 31) {
                    getArticleListFragment().clearSavedArticle();
                }
                break;

           /*
            * Clears the saved article when the returning activity asks for
            * the article reference to be cleared.
            */
            case 10021:
                if (data != null && data.getIntExtra("com.velrotor.reader.activity.result", 0) == 31)
                    getArticleListFragment().clearSavedArticle();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Stored under the same key that onCreate reads, so a recreated list keeps its article,
    	// and the non-null saved state keeps onCreate from opening the article activity again.
    	outState.putSerializable("com.velrotor.reader.article",getArticleListFragment().getArticle());
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        onNewIntentReceived = true;
        // Replacing the intent makes later getIntent calls return the newest one; onCreate does
        // not run again, so the flag is the only signal of the change.
        setIntent(newIntent);
        
    }

    @Override
    protected int getMenuResource() {
        return R.menu.article_menu_reference;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The item that would open the article list is hidden and disabled, because this screen
        // already is that list; returning true keeps the menu shown.
        MenuItem item = menu.findItem(R.id.menu_articles);
        if (item != null) {
            item.setEnabled(false);
            item.setVisible(false);
        }
        return true;
    }
 
    @Override
    public int getCurrentPageNumber() {
    	ListFragmentCallback listFragment = getArticleListFragment();
    	// Falls back to page 1 when the fragment is absent or has no article yet; otherwise it
    	// uses that article's page.
    	return (listFragment != null && listFragment.getArticle() != null) ? listFragment.getArticle().getPage() : 1;
    }

    @Override
    public CatalogID getCatalogID() {
        ListFragmentCallback listFragment = getArticleListFragment();
        return (listFragment != null) ? listFragment.getCatalogID() : null;
    }
    
    @Override
    ArchiveSearchResultSet getResultSet() {
        // This screen has no archive search result set.
        return null;
    }

    @Override
    public void showArticle(Article article, GestureHelper.Swipe swipe) {
        ListFragmentCallback articleFragmentCallback = getArticleListFragment();
        // Requires the list fragment to be present, because the callback is used without a null
        // check.
        articleFragmentCallback.updateShownArticle(article, swipe);
    }

    private ListFragmentCallback getArticleListFragment() {
        // Returns null when the layout has no fragment with this id or that fragment does not
        // implement ListFragmentCallback.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.articles_list_fragment);
        return (fragment instanceof ListFragmentCallback) ? ((ListFragmentCallback) fragment) : null;
    }

    public boolean getOnNewIntentReceived() {
        return onNewIntentReceived;
    }

    public void setOnNewIntentReceived(boolean state) {
        onNewIntentReceived=state;
    }

    public static void startArticlesActivity(Activity activity, CatalogID catalogID, Article article, int extraFlags) throws NullPointerException {
        // Delegates with a null search result set, so the intent carries that extra as null.
        startArticlesActivity(activity,catalogID,article,null,extraFlags);
    }

    public static void startArticlesActivity(Activity activity, CatalogID catalogID, Article article, SearchResultSet resultSet, int extraFlags) throws NullPointerException {
        Intent intent = createArticleIntent(activity, catalogID,article,extraFlags);
        intent.putExtra("com.velrotor.reader.article", article);
        // Unlike the page-number starter, this one puts the article and result set in the intent;
        // the page starter adds only the page.
        intent.putExtra("com.velrotor.reader.search_result_set", resultSet);
        activity.startActivity(intent);
    }

    public static void startArticlesActivity(Activity activity, CatalogID catalogID, int pageNumber, int extraFlags) throws NullPointerException {
        Intent intent = createArticleIntent(activity, catalogID,null,extraFlags);
        intent.putExtra("com.velrotor.reader.page", pageNumber);
        activity.startActivity(intent);
    }
    
    /**
     * Shared by all starters: it puts the catalog and adds the caller's flags, and it throws a
     * NullPointerException with a localized message only when both catalog and article are null,
     * so either one alone is enough.
     */
    private static Intent createArticleIntent(Activity activity, CatalogID catalogID, Article article, int extraFlags) throws NullPointerException {
        if (catalogID == null && article == null) {
            throw new NullPointerException(activity.getString(R.string.log_error_cant_start_articles_activity));
        }
        Intent intent = new Intent(activity, ArticlesActivity.class);
        intent.putExtra("com.velrotor.reader.catalog", catalogID);
        // A value of 0 means no extra flags; any other value is added to the intent's existing
        // flags.
        if (extraFlags != 0) {
            intent.addFlags(extraFlags);
        }
        return intent;        
    }
}
