package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.layout.SlidingTabLayout;
import com.velrotor.reader.login.StandardLoginFragment;
import com.velrotor.reader.spid.SPiDLoginFragment;
import com.velrotor.reader.utilities.DebugPrefsUtil;
import com.velrotor.reader.utilities.TrackingUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Asks the reader to log in or to get access otherwise (subscription number, purchase, voucher), each
 * in its tab as the kiosk's configuration allows (extras "loginbuy.supports_*", else
 * R.bool.loginbuy_show_*_tab). Access granted, it ends with RESULT_OK and the extras it was started
 * with (issue, page, article, search result, feed item), so that its caller opens what the reader chose.
 */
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

    /**
     * When one of these extras is absent, the matching R.bool resource decides. When it is
     * present, the extra wins either way.
     */
    public static final String EXTRA_SUPPORTS_LOGIN = "loginbuy.supports_login";
    public static final String EXTRA_SUPPORTS_SUBSCRIPTION_NUMBER = "loginbuy.supports_subscription_number";
    public static final String EXTRA_SUPPORTS_BUY = "loginbuy.supports_buy";
    public static final String EXTRA_SUPPORTS_VOUCHER = "loginbuy.supports_voucher";

    /** The same manager as BaseActivity's, set by this screen's injector. */
    @Inject
    public AuthenticateManager authenticateManager;

    /**
     * These two lists run in parallel, one index per tab, so a tab and its title must always be
     * added together.
     */
    private final List<Fragment> mTabs = new ArrayList<>();
    private final List<String> mTabTitles = new ArrayList<>();

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_buy);

        getActionBarToolbar();
        // Up acts as back, so the screen ends without RESULT_OK and the caller opens nothing.
        getSupportActionBar().setTitle(R.string.loginbuy_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBarToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        String message = getIntent().getStringExtra(EXTRA_ERROR_MESSAGE);
        TextView messageView = (TextView) findViewById(R.id.loginbuy_message);
        // The message view stays hidden for a null or empty message.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }

        addTabs();
        ViewPager viewPager = (ViewPager) findViewById(R.id.loginbuy_view_pager);
        // Every tab stays alive while swiping. A destroyed tab view would drop the answer of a
        // pending check. The limit stays at least 1 even with no tabs.
        viewPager.setOffscreenPageLimit(Math.max(1, mTabs.size()));
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.loginbuy_sliding_tabs);
        tabs.setCustomTabView(R.layout.kiosk_tab_indicator, android.R.id.text1);
        tabs.setSelectedIndicatorColors(appResources.getColor(R.color.kiosk_tab_selected_strip));
        tabs.setViewPager(viewPager);
        // The tab strip shows only when there is a choice. One tab or none hides it.
        tabs.setVisibility(mTabs.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /** The tabs this screen offers; the login tab signs in through SPiD when that is the auth provider. */
    private void addTabs() {
        Intent intent = getIntent();
        // The order of these checks fixes the tab order: login, subscription, buy, voucher.
        if (intent.getBooleanExtra(EXTRA_SUPPORTS_LOGIN, appResources.getBoolean(R.bool.loginbuy_show_login_tab))) {
            mTabs.add(DebugPrefsUtil.isAuthProvider(this, "SPID") ? new SPiDLoginFragment() : new StandardLoginFragment());
            mTabTitles.add(getString(R.string.loginbuy_tab_login));
        }
        if (intent.getBooleanExtra(EXTRA_SUPPORTS_SUBSCRIPTION_NUMBER, appResources.getBoolean(R.bool.loginbuy_show_subscription_tab))) {
            mTabs.add(new SubscriptionFragment());
            mTabTitles.add(getString(R.string.loginbuy_tab_subscription));
        }
        if (intent.getBooleanExtra(EXTRA_SUPPORTS_BUY, appResources.getBoolean(R.bool.loginbuy_show_buy_tab))) {
            mTabs.add(new BuyFragment());
            mTabTitles.add(getString(R.string.loginbuy_tab_buy));
        }
        if (intent.getBooleanExtra(EXTRA_SUPPORTS_VOUCHER, appResources.getBoolean(R.bool.loginbuy_show_voucher_tab))) {
            mTabs.add(new VoucherFragment());
            mTabTitles.add(getString(R.string.loginbuy_tab_voucher));
        }
    }

    /** The issue the reader wants to open, or null (a feed item, or no item at all). */
    public ProvisionalKt.ProvisionalItem getProvisional() {
        // This is null when the extra is absent or was put as null. An extra of another type
        // throws here.
        return (ProvisionalKt.ProvisionalItem) getIntent().getSerializableExtra(EXTRA_PROVISIONAL);
    }

    @Override
    public void setSpinnerState(boolean state) {
        View progress = findViewById(R.id.loginbuy_progress);
        // Nothing happens when the layout has no progress view.
        if (progress != null) {
            progress.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first buy tab that claims the result consumes it. Only an unclaimed result reaches
        // the base activity.
        for (Fragment tab : mTabs) {
            if (tab instanceof BuyFragment && ((BuyFragment) tab).handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The reader has access now: hands what they chose back to the caller, which opens it. */
    public void onAccessGranted() {
        TrackingUtilities.INSTANCE.userLoginChanged();
        Intent result = new Intent();
        // All starting extras go back, so the caller opens the same page, article or feed item.
        // With no extras the result is an empty intent.
        if (getIntent().getExtras() != null) {
            result.putExtras(getIntent().getExtras());
        }
        // The result is set before finish so that the caller receives it.
        setResult(RESULT_OK, result);
        finish();
    }

    /** Asks the reader to log in or buy access to an issue, then to open it at a page or an article. */
    public static void startLoginBuyActivity(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional,
            int startingPage, String articleRef, String message) {
        Intent intent = new Intent(activity, LoginBuyActivity.class);
        // The item travels as a Serializable extra. A null item makes getProvisional return null.
        intent.putExtra(EXTRA_PROVISIONAL, (Serializable) provisional);
        intent.putExtra(EXTRA_PAGE_TO_OPEN_ON_START, startingPage);
        intent.putExtra(EXTRA_ARTICLE_REF, articleRef);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Position n maps to mTabs and mTabTitles at index n.
     */
    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return mTabs.get(position);
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles.get(position);
        }
    }
}
