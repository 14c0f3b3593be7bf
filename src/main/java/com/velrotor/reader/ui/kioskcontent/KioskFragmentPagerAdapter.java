/*
 * Builds and serves the pages of a kiosk view pager from a config object, a list of provisional
 * issues, and RSS and YouTube items. The constructor copies its arguments and chooses between a
 * single-grid simple kiosk and a tabbed layout. It then collects the configured additional tabs
 * and fills mTabsLayout, which maps each page position to a tab type code. getItem and
 * getPageTitle read that layout to pick the fragment and label for a position, turning positions
 * into provisional indexes and slicing RSS and video items by publication date. Selection
 * callbacks store the current position, reset neighbouring pages and drive toolbar, header and
 * audio overlay animations on the activity.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.audio.ui.KioskAudioUniverseFragment;
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.model.content.RSSItem;
import com.velrotor.reader.base.model.config.JSONHelper;
import com.velrotor.reader.base.model.config.Tab;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.utilities.android.VolatileResources;
import com.velrotor.reader.base.utils.android.AppConfigExtensionsKt;
import com.velrotor.reader.base.utils.android.AudioConfiguration;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.RegionPickerFragment;
import com.velrotor.reader.ui.YoutubeContentItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KioskFragmentPagerAdapter extends KioskFragmentAdapter {

    /**
     * Tab type codes stored as entries of mTabsLayout. They are kinds of page, not page positions,
     * and several positions can share one code.
     */
    public final int REGION_TAB = 0;
    public final int PROVISIONAL_TAB = 1;
    public final int ADDITIONAL_TAB = 2;
    public final int ARCHIVE_TAB = 3;
    public final int NARRATED_ARTICLES_TAB = 4;
    public final int AUDIO_UNIVERSE_TAB = 5;

    /**
     * Kiosk configuration, read everywhere through opt lookups, so an absent key falls back to the
     * given default or the type default.
     */
    protected final JSONObject mConfig;
    protected final String[] mTitles;
    protected KioskActivity mActivity;
    /**
     * True when all provisionals are shown in one grid page instead of one tab per issue. It is
     * set in the constructor before the layout is built.
     */
    protected boolean mShowSimpleKiosk;
    protected boolean mHasTeasers;
    protected final boolean mIsSectionsUnderCoverCard;
    protected final boolean mShowNarratedArticleTab;
    protected final boolean mShowAudioUniverseTab;
    /**
     * Page position of the selected kiosk page, set by the activity. Neighbour resets and toolbar
     * decisions read it.
     */
    protected int mIndexOfCurrentKioskFeed = 0;

    protected List<ProvisionalItem> mProvisionals;
    protected ProvisionalItem mDemoProvisional;
    /**
     * Holds one type code per page position, so its size is the page count. Only buildTabLayout
     * fills it.
     */
    protected ArrayList<Integer> mTabsLayout;
    private final KioskActivity.KioskFragmentPagerAdapterArguments mArguments;

    protected final VolatileResources mResources;
    /**
     * Extra tabs keyed by their requested index. buildTabLayout may rewrite a tab's stored index
     * to the position where it finally lands.
     */
    protected SparseArray<Tab> mAdditionalTabs;

    protected boolean mRegionPickerEnable = false;
    protected List<FullRSS> mListOfRssItems = new ArrayList<>();   // This variable holds all rss items in a regions
    protected List<YoutubeContentItem> mListOfYoutubeItems = new ArrayList<>();   // This variable holds all youtube items in a regions

    /**
     * Passed unchanged into content fragment bundles under the off_set_to_first_item key.
     */
    protected int mOffsetToFirstItem = 0;

    /**
     * After the arguments are copied, the order of steps matters. mShowSimpleKiosk must be known
     * before buildTabLayout sizes the tabs. mResources must be set before initAdditionalTabs reads
     * default titles and flags from it. mAdditionalTabs must exist before buildTabLayout places
     * the extra tabs.
     */
    public KioskFragmentPagerAdapter(FragmentManager fm, KioskActivity.KioskFragmentPagerAdapterArguments arguments, KioskActivity activity) {
        super(fm);
        mActivity = activity;
        mArguments = arguments;
        mConfig = arguments.mConfigArg;
        mRegionPickerEnable = arguments.mKioskHaveRegionPickerArg;
        mProvisionals = arguments.mListOfProvisionalsArg;
        mHasTeasers = arguments.mHasTeasersArg;
        mListOfRssItems = arguments.mRssItemsArg;
        mListOfYoutubeItems = arguments.mYouTubeItemsArg;
        mOffsetToFirstItem = arguments.mOffSetToFirstKioskItemArg;
        mIndexOfCurrentKioskFeed = arguments.mStartPositionOfKioskViewArg;
        mDemoProvisional = arguments.mDemoProvisionalArg;
        mIsSectionsUnderCoverCard = arguments.mIsSectionsUnderCoverCardArg;
        mShowNarratedArticleTab = arguments.mShowNarratedArticleTabArg;
        mShowAudioUniverseTab = arguments.mShowAudioUniverseTabArg;

        mTitles = UserConfig.getTitles(mConfig.optString("id"));
        // Without the tab_layout flag, a simple kiosk is chosen only when there are no teasers, no
        // RSS item shares a provisional's publication date, and at least one provisional exists.
        if (mConfig.optBoolean("tab_layout")) {
            mShowSimpleKiosk = false;
        } else {
            mShowSimpleKiosk = !mHasTeasers && !hasRssItemsOnProvisionalDates() && mProvisionals.size() > 0;
        }

        mResources = Application.getVR();
        initAdditionalTabs();
        buildTabLayout();
    }

    /**
     * Reports whether any provisional's publication date string exactly equals any RSS item's
     * published date. A null or empty list on either side gives false.
     */
    private boolean hasRssItemsOnProvisionalDates() {
        if(mProvisionals != null && mProvisionals.size() > 0 && mListOfRssItems != null && mListOfRssItems.size() > 0) {
            for(ProvisionalItem provisionalItem : mProvisionals) {
                for(RSSItem rssItem : mListOfRssItems) {
                    if(provisionalItem.getPublicationDate().equals(rssItem.getPublishedDate())){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Packs the arguments for a dated content page. These are its provisional, the demo
     * provisional, the RSS and video slices for its date, and whether it maps to provisional index
     * 0.
     */
    protected Bundle createKioskContentFragmentBundle(ProvisionalItem content, ArrayList rssItems,ArrayList youTubeItems,  boolean isFirstKioskFeed, int position) {
        Bundle args = new Bundle();
        args.putSerializable("provisional_id_content", content);
        args.putSerializable("demo_provisional_id_content", mDemoProvisional);
        args.putSerializable("rss_items", rssItems);
        args.putSerializable("youtube_items", youTubeItems);
        args.putInt("off_set_to_first_item", mOffsetToFirstItem);
        args.putBoolean("is_first_kiosk_tab", isFirstKioskFeed);
        args.putBoolean("extra_load_cover_image_on_tab_selection", mConfig.optBoolean("load_cover_image_on_tab_selection"));
        args.putInt("position", position);

        return args;
    }

    /**
     * Bundle for a grid page driven by titles and related-publication tag settings rather than an
     * explicit provisional list. Additional tabs use it.
     */
    protected Bundle createKioskGridFragmentBundle(String[] titles, boolean archive, Provisional demoProvisional, boolean isSectionsUnderCoverCard, int initialProvisionalsCount, int position, boolean showLatestIssueFromRelatedPublications, String relatedTags, String relatedMatchTags, String relatedTagsMode) {
        Bundle args = new Bundle();
        args.putStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment", titles);
        args.putSerializable("com.velrotor.areader.kiosk_demo_provisional", demoProvisional);
        args.putBoolean("com.velrotor.areader.enable_archive", archive);
        args.putBoolean("extra_load_cover_image_on_tab_selection", mConfig.optBoolean("load_cover_image_on_tab_selection"));
        args.putBoolean("com.velrotor.areader.sections_under_cover_card", isSectionsUnderCoverCard);
        args.putBoolean("com.velrotor.areader.show_related", showLatestIssueFromRelatedPublications);
        // The initial count key is written only for positive counts. A caller passing zero or -1
        // leaves the key absent.
        if (initialProvisionalsCount > 0) {
            args.putInt("com.velrotor.areader.initial_provisional_count", initialProvisionalsCount);
        }
        args.putInt("extra_position", position);
        args.putString("related_tags", relatedTags);
        args.putString("related_match_tags", relatedMatchTags);
        args.putString("related_tags_mode", relatedTagsMode);

        return args;
    }

    /**
     * Bundle for a grid page over explicit provisionals. Both lists are copied into ArrayList
     * instances, because putSerializable needs a Serializable value and the List type does not
     * promise one.
     */
    protected Bundle createKioskGridFragmentBundle(String[] titles, List<ProvisionalItem> provisionals,
                                                   List<ProvisionalItem> listOfExcludeProvisionals, boolean archive, ProvisionalItem demoProvisional,
                                                   boolean isSectionsUnderCoverCard, int initialProvisionalsCount, int position) {
        Bundle args = new Bundle();
        args.putStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment", titles);
        args.putSerializable("com.velrotor.areader.kiosk_demo_provisional", demoProvisional);
        args.putBoolean("com.velrotor.areader.enable_archive", archive);
        args.putBoolean("extra_load_cover_image_on_tab_selection", mConfig.optBoolean("load_cover_image_on_tab_selection"));
        args.putBoolean("com.velrotor.areader.sections_under_cover_card", isSectionsUnderCoverCard);
        if (initialProvisionalsCount > 0) {
            args.putInt("com.velrotor.areader.initial_provisional_count", initialProvisionalsCount);
        }
        args.putInt("extra_position", position);
        if (provisionals != null) {
            args.putSerializable("com.velrotor.reader.archive_kiosk_fragment_provisional_list", new ArrayList<>(provisionals));
        }
        if (listOfExcludeProvisionals != null) {
            args.putSerializable("com.velrotor.reader.archive_kiosk_fragment_exclude_provisionals", new ArrayList<>(listOfExcludeProvisionals));
        }
        return args;
    }

    @Override
    public void animateToolbarToShow() {
        // With a region picker, position 0 is the picker page, so the toolbar is only animated in
        // when a later page is current.
        if (mRegionPickerEnable) {
            if (mIndexOfCurrentKioskFeed > 0) {
                mActivity.animateShowToolbarIfNotShowingTopPhoto();
            }
        } else {
            mActivity.animateShowToolbarIfNotShowingTopPhoto();
        }
    }


    /**
     * Reads the tabs array of a config object, either the kiosk config or one region entry, and
     * registers each entry that is a JSON object. Other entries are skipped.
     */
    protected void addTabs(final JSONObject config) {
        JSONArray tabs = config.optJSONArray("tabs");
        if (tabs != null && tabs.length() > 0) {
            for (int i = 0; i < tabs.length(); i++) {
                JSONObject jsonTab = tabs.optJSONObject(i);
                if (jsonTab != null) {
                    addTab(jsonTab);
                }
            }
        }
    }

    protected void addTab(final JSONObject jsonTab) {
        // A tab without an index gets 100, which lies past the built layout, so buildTabLayout
        // appends it at the end. When the narrated article tab is shown it takes a slot, so every
        // configured index is shifted by one.
        int tab_index = jsonTab.optInt("index", 100);
        if (mShowNarratedArticleTab) {
            tab_index += 1;
        }
        String title = jsonTab.optString("title", mResources.getString(R.string.defaultPublicationsTerm));
        String[] titles = JSONHelper.toStringArray(jsonTab.optJSONArray("titles"));

        // Make sure we don't override an additional tab of the same index.
        while (mAdditionalTabs.get(tab_index) != null) {
           // Example: if index 2 is already taken, a second tab asking for 2 is stored at 3, and a
           // third at 4.
           tab_index++;
        }

        Tab tab = new Tab(tab_index, title, titles);
        // Each per-tab flag falls back first to the same key on the kiosk config, then to the app
        // resource default.
        tab.setArchive(jsonTab.optBoolean("archive", mConfig.optBoolean("archive", mResources.getBoolean(R.bool.archive))));
        tab.setSectionsUnderCoverCard(jsonTab.optBoolean("show_sections_under_cover_card", mConfig.optBoolean("show_sections_under_cover_card", mResources.getBoolean(R.bool.show_sections_under_cover_card))));
        // count defaults to 0 here, which the grid bundle treats as no initial count.
        tab.setCount(jsonTab.optInt("count"));
        tab.setTitlePicker(jsonTab.optBoolean("title_picker", mConfig.optBoolean("title_picker", mResources.getBoolean(R.bool.title_picker))));
        tab.setShowRss(jsonTab.optBoolean("show_rss"));
        tab.setShowVideo(jsonTab.optBoolean("show_video"));
        tab.setShowRelatedPublications(jsonTab.optBoolean("related_only"));
        tab.setRelatedTags(jsonTab.optString("related_tags"));
        tab.setRelatedMatchTags(jsonTab.optString("related_match_tags"));
        tab.setRelatedTagsMode(jsonTab.optString("related_tags_mode"));

        mAdditionalTabs.put(tab_index, tab);
    }

    @Override
    public void notifyNewKioskContentSelected() {
        // Resets the neighbouring pages first, then tells the selected page it is active, then
        // adjusts the header views. On the region picker page the headers are animated only when
        // the registered fragment really is the picker.
        updateSisterListPosition(); // notify ui that tab is changed to update list accordingly
        NotifyKioskContent fragment = (NotifyKioskContent) getRegisteredFragment(mIndexOfCurrentKioskFeed);
        if (fragment != null) {
            fragment.notifyKioskFragmentSelected();
        }

        if (mRegionPickerEnable) {

            if (mIndexOfCurrentKioskFeed == 0) {
                //Region picker
                if (fragment instanceof RegionPickerFragment) {
                    mActivity.animateShowToolbarAlpha();
                    mActivity.animateHeaderViewsOnKioskSelection(false);
                }
            } else {
                mActivity.animateHeaderViewsOnKioskSelection(true);
            }

        } else {
            mActivity.animateHeaderViewsOnKioskSelection(true);
        }
    }

    protected void buildTabLayout() {
        mTabsLayout = new ArrayList<>();
        int defaultPhoneTabSize  = Application.getVR().getInteger(R.integer.number_of_tabs_on_phone);
        // The tablet count is used only when teasers exist. Otherwise big screens also get the
        // phone count.
        int defaultTabletTabSize = mHasTeasers ? Application.getVR().getInteger(R.integer.number_of_tabs_on_tablet): Application.getVR().getInteger(R.integer.number_of_tabs_on_phone);

        int numberOfTabs = mShowSimpleKiosk ? 1 : (Screen.isBigScreen() ? defaultTabletTabSize : defaultPhoneTabSize);

        // The number of dated tabs is capped at the number of provisionals. Example: with a count
        // of 3 and five provisionals, the loop yields PROVISIONAL, PROVISIONAL, ARCHIVE. With only
        // two provisionals it yields PROVISIONAL, ARCHIVE.
        int size = mProvisionals.size();
        if (numberOfTabs > size) {
            numberOfTabs = size;
        }

        if (mRegionPickerEnable) {
            mTabsLayout.add(REGION_TAB);
        }

        if (mShowSimpleKiosk) {
            mTabsLayout.add(PROVISIONAL_TAB);
        } else {
            // The last slot becomes the archive grid, so a count of one gives an archive page
            // alone.
            for (int i = 0; i < numberOfTabs; i++) {
                if (i < numberOfTabs - 1) {
                    mTabsLayout.add(PROVISIONAL_TAB);
                } else {
                    mTabsLayout.add(ARCHIVE_TAB);

                }
            }
        }

        if (mShowNarratedArticleTab) {
            // Puts the narrated tab right after the first kiosk entry, counting the region picker
            // when it is present. Example: REGION, PROVISIONAL, ARCHIVE becomes REGION,
            // PROVISIONAL, NARRATED, ARCHIVE.
            int narratedIndex = mRegionPickerEnable ? 2 : 1;
            mTabsLayout.add(narratedIndex, NARRATED_ARTICLES_TAB);
        }

        if (mAdditionalTabs != null) {
            // SparseArray iterates in ascending key order, so lower requested indexes are inserted
            // first. Example: PROVISIONAL, PROVISIONAL, ARCHIVE with tabs keyed 1 and 100 becomes
            // PROVISIONAL, ADDITIONAL, PROVISIONAL, ARCHIVE. The second tab is then appended at
            // position 4, and its index is rewritten to 4.
            for (int i = 0; i < mAdditionalTabs.size(); i++) {
                Tab tab = mAdditionalTabs.valueAt(i);
                if (tab.getIndex() < mTabsLayout.size()) {
                    mTabsLayout.add(tab.getIndex(), ADDITIONAL_TAB);
                } else {
                    //Append at the end and store the actual position as the tab index.
                    if (mTabsLayout.add(ADDITIONAL_TAB)) {
                        tab.setIndex(mTabsLayout.size() - 1);
                    }
                }
            }
        }

        // The audio universe tab is added after the additional tabs, so when shown it is the last
        // page.
        if (mShowAudioUniverseTab) {
            mTabsLayout.add(AUDIO_UNIVERSE_TAB);
        }
    }

    protected void initAdditionalTabs() {
        mAdditionalTabs = new SparseArray<>();
        // Region tabs are read only when the stored region id is positive, and they are registered
        // before the kiosk's own tabs. So when both ask for the same index, the region tab keeps
        // it and the kiosk tab moves to the next free index.
        int regionId = UserConfig.getSelectedRegion(mConfig.optString("id"));
        if (regionId > 0) {
            JSONArray regions = mConfig.optJSONArray("regions");
            if (regions != null) {
                for (int i = 0; i < regions.length(); i++) {
                    JSONObject region = regions.optJSONObject(i);
                    if (region != null && regionId == region.optInt("id")) {
                        addTabs(region);
                    }
                }
            }
        }
        addTabs(mConfig);
    }

    /**
     * Turns a page position into an index into mProvisionals by subtracting each non-provisional
     * page before it. It returns -1 for negative positions and for pages that are neither
     * provisional nor archive. Example: for REGION, PROVISIONAL, NARRATED, PROVISIONAL, ARCHIVE,
     * position 3 gives 3 - 2 = 1, and the archive at position 4 gives 2.
     */
    public int getProvisionalIndexForPosition(final int position) {
        int provisionalIndex = -1;

        if (position >= 0 && (mTabsLayout.get(position) == PROVISIONAL_TAB || mTabsLayout.get(position) == ARCHIVE_TAB)) {
            provisionalIndex = position;
            for (int i = 0; i < position; i++) {
                if (mTabsLayout.get(i) != PROVISIONAL_TAB)
                    provisionalIndex--;
            }
        }

        return provisionalIndex;
    }

    @Override
    public int getCount() {
        return mTabsLayout.size();
    }

    protected KioskContentFragment getKioskContentFragment(Bundle args) {
        // When the config names a content adapter class, its name goes into the bundle for the
        // content fragment.
        String contentAdapterClass = mConfig.optString("content_adapter_class");
        if (!TextUtils.isEmpty(contentAdapterClass)) {
            args.putString("extra_content_adapter_class", contentAdapterClass);
        }
        return KioskContentFragment.newInstance(args);
    }

    protected KioskGridFragment getKioskGridFragment(Bundle args) {
        return KioskGridFragment.newInstance(args);
    }

    /**
     * getItem assigns this result to a KioskGridFragment, so KioskTitleFragment is a subtype of
     * it.
     */
    protected KioskTitleFragment getKioskTitleFragment(Bundle args) {
        return KioskTitleFragment.newInstance(args);
    }

    /**
     * @param position the position of the page.
     * @return the width of the given page compared to the full screen.
     */
    @Override
    public float getPageWidth(final int position) {
        // Return a slimmer width for the region picker page on supported devices
        // but keep it full for kiosk pages.
        if (mRegionPickerEnable && position == 0 && Screen.isBigScreen()) {
            return 0.33f;
        }
        return super.getPageWidth(position);
    }

    @Override
    public Fragment getItem(int position) {

        // Each branch builds a new fragment for the type at this position. An unmatched type, or
        // an additional tab whose stored index matches no position, ends in the RuntimeException
        // below.
        Integer tabType = mTabsLayout.get(position);

        if (tabType == REGION_TAB) {
            return RegionPickerFragment.newInstance();

        } else if (tabType == NARRATED_ARTICLES_TAB) {
            // The narrated tab takes its customer and catalog from the first provisional in the
            // list.
            ProvisionalItem provisionalItem = mProvisionals.get(0);
            return KioskNarratedArticleFragment.Companion.newInstance(provisionalItem.getCustomer(), provisionalItem.getCatalog(), position);
        }
        else if (tabType == AUDIO_UNIVERSE_TAB) {
            AudioConfiguration audioUniverseConf = AppConfigExtensionsKt.getAudioConfiguration(AppConfig.getConfig());
            return KioskAudioUniverseFragment.Companion.newInstance(audioUniverseConf.getDirectory(), audioUniverseConf.getFileName());

        } else if (tabType == ARCHIVE_TAB) {
            // The archive hides the provisionals that already have their own dated tab, which are
            // those before its provisional index. Example: for PROVISIONAL, PROVISIONAL, ARCHIVE
            // the index is 2, so provisionals 0 and 1 are excluded.
            List<ProvisionalItem> listOfExcludeProvisionals = new ArrayList<>();
            int provisionaIndex = getProvisionalIndexForPosition(position);
            // This range check leaves the exclusion list empty when the index is -1 or beyond the
            // list.
            if (provisionaIndex >= 0 && provisionaIndex < mProvisionals.size()) {
                for (int i = 0; i < provisionaIndex; i++) {
                    listOfExcludeProvisionals.add(mProvisionals.get(i));
                }
            }

            // The demo issue is offered here only when the whole pager has exactly one page, or
            // two with the region picker, which means the archive is the only kiosk page. It also
            // needs the demo_issue config or resource, and the demo catalog download preference
            // must not be set yet.
            int numberOfProvisionalTabs = getCount();
            int minNbOfProvisionalsForShowingDemoTab = !mRegionPickerEnable ? 1 : 2;
            boolean showDemoContent = numberOfProvisionalTabs == minNbOfProvisionalsForShowingDemoTab
                    && mConfig.optBoolean("demo_issue", mResources.getBoolean(R.bool.demo_issue))
                    && !ReaderPreferenceUtilities.getPreferenceBoolean("has_demo_catalog_been_downloaded", false);
            ProvisionalItem demoProvisional = showDemoContent ? mDemoProvisional : null;

            // The -1 count leaves the initial provisional count unset for the archive grid.
            Bundle args = createKioskGridFragmentBundle(mTitles,
                    mProvisionals,
                    listOfExcludeProvisionals,
                    mConfig.optBoolean("archive", mResources.getBoolean(R.bool.archive)),
                    demoProvisional, mIsSectionsUnderCoverCard, -1, position);

            return getKioskGridFragment(args);

        } else if (tabType == PROVISIONAL_TAB) {

            // A simple kiosk shows every provisional in one grid. The demo is offered without a
            // page-count condition, and the initial count comes from config, defaulting to 14.
            if (mShowSimpleKiosk) {
                boolean showDemoContent = mConfig.optBoolean("demo_issue", mResources.getBoolean(R.bool.demo_issue))
                        && !ReaderPreferenceUtilities.getPreferenceBoolean("has_demo_catalog_been_downloaded", false);
                ProvisionalItem demoProvisional = showDemoContent ? mDemoProvisional : null;
                int count = mConfig.optInt("count", 14);
                KioskGridFragment fragment = getKioskGridFragment(createKioskGridFragmentBundle(mTitles, mProvisionals, null,
                        mConfig.optBoolean("archive", mResources.getBoolean(R.bool.archive)), demoProvisional, mIsSectionsUnderCoverCard, count, position));
                fragment.setTitle(Application.getVR().getString(R.string.defaultPublicationsTerm));
                return fragment;
            }

            // Searches leftwards for the nearest page that maps to a provisional. That page's date
            // becomes the exclusive upper bound for this tab's RSS items.
            int provisionaIndex = getProvisionalIndexForPosition(position);
            int prevProvisionaIndex = -1;
            for (int i = position - 1; i >= 0; i--) {
                prevProvisionaIndex = getProvisionalIndexForPosition(i);
                if (prevProvisionaIndex >= 0) {
                    break;
                }
            }

            String tomorrow = DateHelper.getTomorrowsDate();
            String today = DateHelper.getTodaysDate();
            String yesterday = DateHelper.getYesterdaysDate();
            // Provisional tabs number at most one fewer than the provisionals, so their indexes
            // fall inside the list.
            ProvisionalItem provisionalItemForCurrentTab = mProvisionals.get(provisionaIndex);
            String dateForCurrentTab = provisionalItemForCurrentTab.getPublicationDate();
            // Far-future bound used when no dated page lies to the left. The first dated tab then
            // takes every RSS item from its own date onwards.
            String dateForNextTab = "4000-01-01";
            if (prevProvisionaIndex >= 0) {
                ProvisionalItem provisionalItemPrevTab = mProvisionals.get(prevProvisionaIndex);
                dateForNextTab = provisionalItemPrevTab.getPublicationDate();
            }

            // Create a list of Rss for this tab
            ArrayList listRssOnly = getRssFromDateUntilNewer(mListOfRssItems, dateForCurrentTab, dateForNextTab);

            // Create a list of Youtube videos for this tab
            ArrayList listYouTubeOnly = getYouTubeFromDate(mListOfYoutubeItems, dateForCurrentTab, provisionaIndex == 0);

            // Provisional index 0 marks the first dated tab. It also enables the latest-video
            // fallback in getYouTubeFromDate.
            Bundle args = createKioskContentFragmentBundle(provisionalItemForCurrentTab, listRssOnly, listYouTubeOnly, (provisionaIndex == 0),  position);
            KioskContentFragment fragment = getKioskContentFragment(args);

            // The title is tomorrow, today or yesterday when the publication date string exactly
            // equals the matching DateHelper string, and the formatted date otherwise. Both
            // edition branches apply this same rule.
            if (Application.isMobileEdition()) {
                if (tomorrow.equals(dateForCurrentTab)) {
                    fragment.setTitle(Application.getVR().getString(R.string.tomorrow));
                } else if (today.equals(dateForCurrentTab)) {
                    fragment.setTitle(Application.getVR().getString(R.string.today));
                } else if (yesterday.equals(dateForCurrentTab)) {
                    fragment.setTitle(Application.getVR().getString(R.string.yesterday));
                } else {
                    fragment.setTitle(provisionalItemForCurrentTab.getFormattedPublicationDate());
                }
            } else {
                if (tomorrow.equals(dateForCurrentTab)) {
                    fragment.setTitle(Application.getVR().getString(R.string.tomorrow));
                } else if (today.equals(dateForCurrentTab)) {
                    fragment.setTitle(Application.getVR().getString(R.string.today));
                } else if (yesterday.equals(dateForCurrentTab)) {
                    fragment.setTitle(Application.getVR().getString(R.string.yesterday));
                } else {
                    fragment.setTitle(provisionalItemForCurrentTab.getFormattedPublicationDate());
                }
            }
            return fragment;
        } else if (tabType == ADDITIONAL_TAB) {
            // Additional pages are found by matching each tab's stored index to the position. This
            // relies on buildTabLayout having inserted each tab at, or rewritten its index to, its
            // final slot.
            for (int i = 0; i < mAdditionalTabs.size(); i++) {
                Tab tab = mAdditionalTabs.valueAt(i);
                if (tab.getIndex() == position) {
                    // A title picker tab uses the title fragment with its own titles, archive flag
                    // and count, and no related-publication filtering.
                    if (tab.isTitlePicker()) {
                        String[] titles = tab.getTitles();
                        boolean enableArchive = tab.isArchive();
                        KioskGridFragment fragment = getKioskTitleFragment(createKioskGridFragmentBundle(titles, enableArchive, null, tab.isSectionsUnderCoverCard(), tab.getCount(), position, false, "", "", ""));
                        fragment.setTitle(tab.getTitle());
                        return fragment;
                    } else if (tab.isShowRss() || tab.isShowVideo()) {
                        // RSS and video tabs get the full item lists instead of a date slice, and
                        // no provisional.
                        Bundle args = new Bundle();
                        if (tab.isShowRss()) {
                            args.putSerializable("rss_items", new ArrayList<>(mListOfRssItems));
                        }
                        if (tab.isShowVideo()) {
                            args.putSerializable("youtube_items", new ArrayList<>(mListOfYoutubeItems));
                        }
                        args.putInt("off_set_to_first_item", mOffsetToFirstItem);
                        args.putInt("position", position);
                        return getKioskContentFragment(args);
                    } else {
                        // Any other additional tab is a grid over its titles, which the tab's tag
                        // settings can narrow to related publications.
                        String[] titles = tab.getTitles();
                        boolean enableArchive = tab.isArchive();
                        String relatedTags = tab.getRelatedTags();
                        String relatedMatchTags = tab.getRelatedMatchTags();
                        String relatedTagsMode = tab.getRelatedTagsMode();
                        KioskGridFragment fragment = getKioskGridFragment(createKioskGridFragmentBundle(titles, enableArchive, null, tab.isSectionsUnderCoverCard(), tab.getCount(), position, tab.isShowRelatedPublications(), relatedTags, relatedMatchTags,relatedTagsMode));
                        fragment.setTitle(tab.getTitle());
                        return fragment;
                    }
                }
            }
        }

        throw new RuntimeException("No tab for type " + tabType + " on position " + position);
    }

    /**
     * Returns the RSS items whose published date lies from dateTabFrom up to but not including
     * dateTabUntil, by plain string comparison. This ordering works only for fixed-width,
     * year-first dates. The result is empty when RSS cards are off in the config or resources.
     */
    private ArrayList getRssFromDateUntilNewer(List<FullRSS> rssItems, String dateTabFrom, String dateTabUntil ) {
        ArrayList arrayList = new ArrayList();
        boolean isRssVisible = mConfig.optBoolean("show_rss", mResources.getBoolean(R.bool.show_rss_cards_in_kiosk));

        if(isRssVisible) {
            // If time is included in date then cut it off
            int offsetSpace = dateTabFrom.indexOf(' ');
            if (offsetSpace > 0) {
                dateTabFrom = dateTabFrom.substring(0, offsetSpace);
            }
            if (rssItems != null) {
                for (FullRSS item : rssItems) {
                    String itemDate = item.getPublishedDate();
                    // Keep items published from dateTabFrom up to, but not including, dateTabUntil
                    int predecessor = dateTabFrom.compareTo(itemDate);
                    int successor = dateTabUntil.compareTo(itemDate);

                    // Only the lower bound has its time cut off. An item whose date is that day
                    // plus a time sorts after the bare day string, so it is kept. The upper bound
                    // is compared as given.
                    if ((predecessor <= 0) && (successor > 0)) {
                        arrayList.add(item);
                    }
                }
            }
        }
        return arrayList;
    }


    /**
     * Returns the videos whose date exactly equals the tab's date once its time part is cut off.
     * The first tab may fall back to a single video.
     */
    private ArrayList getYouTubeFromDate(List<YoutubeContentItem> youTubeItems, String dateTab, boolean isFirstTab) {

        ArrayList arrayList = new ArrayList();

        // If time is included in date then cut it off
        int offsetSpace = dateTab.indexOf(' ');
        if (offsetSpace > 0) {
            dateTab = dateTab.substring(0, offsetSpace);
        }

        if (youTubeItems != null && youTubeItems.size() > 0) {

            for (YoutubeContentItem item : youTubeItems) {
                String itemDate = item.getDate();
                if ( dateTab == null || (dateTab.equals(itemDate) )) {
                    arrayList.add(item);
                }
            }

            // If the first kiosk tab has no video, show the first video of the list
            if(isFirstTab && arrayList.size() == 0 && Application.getVR().getBoolean(R.bool.youtube_always_show_latest_video_in_first_kiosk_tab)) {
                // The fallback takes entry 0 of the source list. The enclosing size check ensures
                // that entry exists.
                YoutubeContentItem topItem = youTubeItems.get(0);
                arrayList.add(topItem);
            }
        }

        return arrayList;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Gives the same labels that getItem sets on its fragments, so the tab strip and the pages
        // agree. Dated tabs use the same tomorrow, today and yesterday rule.
        Integer tabType = mTabsLayout.get(position);

        if (tabType == REGION_TAB) {
            return mResources.getString(R.string.toregion);
        } else if (tabType == ARCHIVE_TAB) {
            return mResources.getString(R.string.archive_title);

        } else if (tabType == PROVISIONAL_TAB) {
            if (mShowSimpleKiosk) {
                return mResources.getString(R.string.defaultPublicationsTerm);
            }
            int provisionaIndex = getProvisionalIndexForPosition(position);
            String tomorrow = DateHelper.getTomorrowsDate();
            String today = DateHelper.getTodaysDate();
            String yesterday = DateHelper.getYesterdaysDate();

            ProvisionalItem provisionalItemForCurrentTab = mProvisionals.get(provisionaIndex);
            String dateForCurrentTab = provisionalItemForCurrentTab.getPublicationDate();

            if (tomorrow.equals(dateForCurrentTab)) {
                return mResources.getString(R.string.tomorrow);
            } else if (today.equals(dateForCurrentTab)) {
                return mResources.getString(R.string.today);
            } else if (yesterday.equals(dateForCurrentTab)) {
                return mResources.getString(R.string.yesterday);
            } else {
                return provisionalItemForCurrentTab.getFormattedPublicationDate();
            }

        } else if (tabType == ADDITIONAL_TAB) {
            for (int i = 0; i < mAdditionalTabs.size(); i++) {
                Tab tab = mAdditionalTabs.valueAt(i);
                if (tab.getIndex() == position) {
                    return tab.getTitle();
                }
            }
            // Reached when no additional tab's stored index matches this position.
            return mResources.getString(R.string.defaultPublicationsTerm);
        } else if (tabType == NARRATED_ARTICLES_TAB) {
            return mResources.getString(R.string.narrated_article_kiosk_tab_title);
        } else if (tabType == AUDIO_UNIVERSE_TAB) {
            return mResources.getString(R.string.audio_universe_kiosk_tab_title);
        }

        return mResources.getString(R.string.defaultPublicationsTerm);
    }

    @Override
    public List<ProvisionalItem> getProvisionals() {
        // Returns the list given at construction itself, not a copy.
        return mProvisionals;
    }

    /**
     * Resets the registered pages on either side of the current one. Position 0 has no left
     * neighbour, and with a region picker it is the picker page, so nothing is reset there.
     */
    public void updateSisterListPosition() {

        NotifyKioskContent sisterFragment = null;
        sisterFragment = (NotifyKioskContent) getRegisteredFragment(mIndexOfCurrentKioskFeed + 1);

        if (mIndexOfCurrentKioskFeed == 0) {
            if (!mRegionPickerEnable) {
                if (sisterFragment != null) {
                    sisterFragment.notifyKioskFragmentReset();
                }
            }
        } else {
            // Page to the left of the current position.
            NotifyKioskContent currentKioskFragment = (NotifyKioskContent) getRegisteredFragment(mIndexOfCurrentKioskFeed - 1);
            if (currentKioskFragment != null) {
                currentKioskFragment.notifyKioskFragmentReset();
            }

            if (sisterFragment != null) {
                sisterFragment.notifyKioskFragmentReset();
            }
        }
    }

    @Override
    public void setIndexOfCurrentKioskFeed(int indexOfCurrentKioskFeed) {
        // Stores the position first, so later neighbour and toolbar logic sees it. On the archive
        // page the audio overlay is moved away from the floating button, and on any other page its
        // position is reset. The index must be valid in mTabsLayout, or get throws.
        mIndexOfCurrentKioskFeed = indexOfCurrentKioskFeed;
        if (mTabsLayout.get(indexOfCurrentKioskFeed) == ARCHIVE_TAB) {
            mActivity.moveAudioOverlayFromFab();
        } else {
            mActivity.resetAudioOverlayPosition();
        }
    }
}
