/*
 * Builds the tab bar from a layout and shows or hides each fixed item according to a boolean
 * resource. The optional live content item starts hidden. A background task loads the first
 * LIVECONTENT ad, checks its date window and downloads a suitable icon. Back on the main thread,
 * the item becomes a visible button with the ad's text and icon that opens the ad URL in
 * WebPageActivity. If any step finds no usable ad, the item stays hidden.
 */
package com.velrotor.reader.fragments.tabbar;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velrotor.reader.R;
import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.AdSource;
import com.velrotor.reader.model.content.AdTypes;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TabBarFragment extends Fragment {
    private static final String TAG = TabBarFragment.class.toString();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ViewGroup tabBarLayout = (ViewGroup) inflater.inflate(R.layout.tabbar_menu, container, false);

        // The fixed items are used without a null check, so the layout must contain every one of
        // them; only the live content item is optional.
        View view = tabBarLayout.findViewById(R.id.tabbar_kiosk_item);
        view.setVisibility(getResources().getBoolean(R.bool.show_tabbar_kiosk_item) ? View.VISIBLE : View.GONE);
        view = tabBarLayout.findViewById(R.id.tabbar_library_item);
        view.setVisibility(getResources().getBoolean(R.bool.show_tabbar_library_item) ? View.VISIBLE : View.GONE);
        view = tabBarLayout.findViewById(R.id.tabbar_login_item);
        view.setVisibility(getResources().getBoolean(R.bool.show_tabbar_login_item) ? View.VISIBLE : View.GONE);
        view = tabBarLayout.findViewById(R.id.tabbar_rss_item);
        view.setVisibility(getResources().getBoolean(R.bool.show_tabbar_rss_item) ? View.VISIBLE : View.GONE);
        view = tabBarLayout.findViewById(R.id.tabbar_demo_item);
        view.setVisibility(getResources().getBoolean(R.bool.show_tabbar_demo_item) ? View.VISIBLE : View.GONE);
        view = tabBarLayout.findViewById(R.id.tabbar_help_item);
        view.setVisibility(getResources().getBoolean(R.bool.show_tabbar_help_item) ? View.VISIBLE : View.GONE);
        view = tabBarLayout.findViewById(R.id.tabbar_bookmark_item);
        view.setVisibility(getResources().getBoolean(R.bool.show_tabbar_bookmark_item) ? View.VISIBLE : View.GONE);
        view = tabBarLayout.findViewById(R.id.tabbar_edition_item);
        view.setVisibility(getResources().getBoolean(R.bool.show_tabbar_edition_item) ? View.VISIBLE : View.GONE);
        view = tabBarLayout.findViewById(R.id.tabbar_webpage_item);
        view.setVisibility(getResources().getBoolean(R.bool.show_tabbar_webpage_item) ? View.VISIBLE : View.GONE);
        view = tabBarLayout.findViewById(R.id.tabbar_youtube_item);
        view.setVisibility(getResources().getBoolean(R.bool.show_tabbar_youtube_item) ? View.VISIBLE : View.GONE);

        view = tabBarLayout.findViewById(R.id.tabbar_live_content_item);
        if (view != null) {
            // Stays hidden unless the background task returns an ad that is in date.
            view.setVisibility(View.GONE);
            handleLiveContentItem(view);
        }

        return tabBarLayout;
    }

    private void handleLiveContentItem(final View tabbarLiveContentItem) {
        // doInBackground runs off the main thread and onPostExecute runs on it. mDrawable carries
        // the icon from one to the other, and AsyncTask makes the background write visible to
        // onPostExecute.
        final AsyncTask<Void, Void, Ad> loadLiveContentTask = new AsyncTask<Void, Void, Ad>() {
            Drawable mDrawable;

            @Override
            protected Ad doInBackground(Void... params) {
                Ad ad = null;
                List<Ad> ads;
                ads = DatabaseHelper.getDatabaseHelper().getAds(AdTypes.LIVECONTENT, null, null, null, null, true);
                L.d("TabBarFragment", "Got ads " + ads.size());

                // Only the first ad returned is considered.
                if (ads != null && ads.size() > 0) {
                    ad = ads.get(0);
                    boolean inDateSpan = true;
                    Date from = toDate(ad.getDateFrom());
                    Date to = toDate(ad.getDateTo());
                    // The window is only enforced when both bounds parse; if either is missing,
                    // the ad counts as in date. Calendar.before and after are strict, so a current
                    // time equal to either bound is still inside the window.
                    if (from != null && to != null) {
                        Calendar now = Calendar.getInstance();
                        Calendar dateFrom = Calendar.getInstance();
                        dateFrom.setTime(from);
                        Calendar dateTo = Calendar.getInstance();
                        dateTo.setTime(to);
                        if (now.before(dateFrom) || now.after(dateTo)) {
                            inDateSpan = false;
                        }
                    }
                    if (!inDateSpan) {
                        // A null result leaves the item hidden.
                        return null;
                    }
                    if (ad.getSources().size() > 0) {
                        String imageUrl = null;
                        final int iconSize = ResourcesUtilities.getIconSize();
                        // The last source whose height or width equals the icon size wins. For
                        // example, with an icon size of 48 and sources of 32x32, 48x48 and 96x48,
                        // the 96x48 source is used because its height matches. If none matches,
                        // the first source is used.
                        for (final AdSource soure : ad.getSources()) {
                            if (iconSize == soure.getHeight() || iconSize == soure.getWidth())
                                imageUrl = soure.getSource();
                        }
                        if (imageUrl == null) {
                            imageUrl = ad.getSources().get(0).getSource();
                        }
                        // A failed download is only logged; the ad is still returned and the
                        // button is shown without an icon.
                        try {
                            mDrawable = ResourcesUtilities.drawableFromUrl(imageUrl);
                        } catch (IOException e) {
                            L.d(TAG, "IOException: " + e.getMessage(), e);
                        }
                    }

                }
                return ad;
            }

            @Override
            protected void onPostExecute(final Ad ad) {
                if (ad != null) {

                    // Only a Button can take the text and icon; any other view type stays hidden.
                    if (tabbarLiveContentItem instanceof Button) {
                        tabbarLiveContentItem.setVisibility(View.VISIBLE);
                        final String lcUrl = ad.getUrl();
                        ((Button) tabbarLiveContentItem).setText(ad.getTracking());
                        if (mDrawable != null)
                            ((Button) tabbarLiveContentItem).setCompoundDrawablesWithIntrinsicBounds(null, mDrawable, null, null);

                        ((Button) tabbarLiveContentItem).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(@SuppressWarnings("unused") View v) {
                                // getActivity is called at click time, so the current host
                                // activity opens the page.
                                WebPageActivity.startWebPageActivity(getActivity(), lcUrl);
                            }
                        });
                    }

                }
            }
        };
        // The task is started once per onCreateView call.
        loadLiveContentTask.execute();
    }

    /** An ad's date as stored ("yyyy-MM-dd HH:mm:ss"); null when it has none. */
    private static Date toDate(String date) {
        return (date == null || date.length() == 0) ? null : DateHelper.convertMySQLDate2Date(date);
    }

}
