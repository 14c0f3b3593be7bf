package com.velrotor.reader.ui;

import android.content.Intent;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import java.io.Serializable;

import javax.inject.Inject;

// Its job comes with the login/buy issue.
public class LoginBuyActivity extends BaseActivity {

    /** The request code the callers start this screen with; the kiosk handles its result. */
    public static final int REQUEST_CODE = 9001;

    /** The kiosk item to open after logging in or buying (also in the result). */
    public static final String EXTRA_PROVISIONAL = "loginbuy.provisional_key";
    /** The page to open the issue on (also in the result). */
    public static final String EXTRA_PAGE_TO_OPEN_ON_START = "com.velrotor.reader.action.PAGE_TO_OPEN_ON_START";
    /** The article to open the issue at (also in the result). */
    public static final String EXTRA_ARTICLE_REF = "refid";
    /** The message of the failed authentication that sent the reader here. */
    public static final String EXTRA_ERROR_MESSAGE = "error_login_key";
    /** The feed item to open after logging in, and its feed (also in the result). */
    public static final String EXTRA_RSS_GUID = "extra_rss_guid";
    public static final String EXTRA_RSS_LIST = "extra_rss_list";

    /** The same manager as BaseActivity's, set by this screen's injector. */
    @Inject
    public AuthenticateManager authenticateManager;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    /** Asks the reader to log in or buy access to an issue, then to open it at a page or an article. */
    public static void startLoginBuyActivity(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional,
            int startingPage, String articleRef, String message) {
        Intent intent = new Intent(activity, LoginBuyActivity.class);
        intent.putExtra(EXTRA_PROVISIONAL, (Serializable) provisional);
        intent.putExtra(EXTRA_PAGE_TO_OPEN_ON_START, startingPage);
        intent.putExtra(EXTRA_ARTICLE_REF, articleRef);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
