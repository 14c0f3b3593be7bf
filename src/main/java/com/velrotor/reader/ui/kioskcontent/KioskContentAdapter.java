/*
 * Adapts the kiosk screen for a RecyclerView by turning teasers, RSS items, videos, web views,
 * podcast modules, appendix cards and a few single cards into one flat list of KioskItem slots,
 * one per adapter position. The constructor reads the selected kiosk config, sorts teasers and
 * collects categories, then calls buildPositionTypeMap last, once every list it reads is set.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all dispatch on each slot's view type,
 * and onBindViewHolder uses the slot's index to pick from the matching source list. The filter
 * methods replace the slot list and refresh everything, while the update methods send partial
 * payload binds. Appendix card data arrives asynchronously and triggers a full refresh when it
 * lands.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.model.content.RSSItem;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.model.config.JSONHelper;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.network.repository.TeaserRepositoryKt;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.utilities.android.VolatileResources;
import com.velrotor.reader.base.utils.android.AppConfigExtensionsKt;
import com.velrotor.reader.base.utils.android.PodcastModuleConfiguration;
import com.velrotor.reader.dfp.DfpKioskHelper;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.RssCardHelper;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.ui.rss.CustomClassOverrider;

import androidx.core.view.ViewCompat;

import com.facebook.device.yearclass.YearClass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the demo card's removal callback, so the demo card helper can drop that card from
 * this adapter's slot list.
 */
@Keep
public class KioskContentAdapter extends RecyclerView.Adapter<ViewHolder> implements DemoCardHelper.RemoveDemoCallback {

    private static final String TAG = KioskContentAdapter.class.getSimpleName();

    /**
     * Handed to the category list and RSS list card helpers on every bind of those cards.
     */
    protected final OnListCollapsedListener mCollapsedListener;
    /**
     * Set once in the constructor: the mobile edition takes the constructor argument, and other
     * editions read the kiosk config key, falling back to a boolean resource.
     */
    protected final boolean mIsSectionsUnderCoverCard;

    /**
     * May be null. On the mobile edition the constructor sorts this list in place, so the caller's
     * list is reordered as well.
     */
    protected final List<Teaser> mTeasers;
    /**
     * Must not be null, because the constructor calls size() on it without a check.
     */
    protected final List<FullRSS> mRssItems;
    protected List<YoutubeContentItem> mListOfYoutubeItems;
    /**
     * Stays an empty list when there are no teasers. Otherwise it is replaced by the categories
     * taken from mTeasers, and the index of a category list card points into this list.
     */
    protected List<String> mCategories = new ArrayList<>();
    /**
     * Distinct RSS categories in first-seen order. The index of an RSS list card points into this
     * list.
     */
    protected List<String> mRssCategories = new ArrayList<>();
    /**
     * One podcast module card is added per entry, and the index of a podcast card points into this
     * list.
     */
    protected List<PodcastModuleConfiguration> mPodcastModules = new ArrayList<>();
    protected ProvisionalKt.ProvisionalItem mProvisional;
    /**
     * Sets the slide-in distance for the bind animation: cards start 1.5 card heights below their
     * resting place.
     */
    protected final int mCardHeight;
    /**
     * Positions at or below this value are bound without the slide animation. Starting at 3 keeps
     * positions 0 to 3 still. Each higher position animates the first time it is bound and then
     * raises the mark, so scrolling back up does not animate again.
     */
    protected int lastPositionAnimated = 3;

    protected final BaseActivity mActivity;
    protected final VolatileResources mResources;
    /**
     * Comes from the kiosk config's "web_views" array when that key is present, otherwise from a
     * string array resource. The index of a web view card points into this array.
     */
    protected final String[] mWebViewUrls;

    protected LayoutInflater mInflater;

    /**
     * View type constants are returned by getItemViewType and switched on in onCreateViewHolder,
     * so each value must stay distinct.
     */
    protected static final int FRONT_PAGE = 1;

    protected static final int TEASER_CARD_TOP_IMAGE_TYPE = 2;
    /**
     * Used for mobile teasers with an image. It inflates the same layout as
     * TEASER_CARD_TOP_IMAGE_TYPE.
     */
    protected static final int TEASER_CARD_TYPE = 3;
    protected static final int WEB_VIEW_CARD_TYPE = 4;
    protected static final int VIDEO_CARD_TYPE = 5;
    protected static final int RSS_CARD_TOP_IMAGE_TYPE = 6;

    protected static final int RSS_CARD_TEXT_ONLY_TYPE = 7;
    /**
     * Inflates the same layout as RSS_CARD_TOP_IMAGE_TYPE and is treated as an RSS card by
     * isRssType.
     */
    protected static final int RSS_CARD_TYPE = 8;
    protected static final int TEASER_CARD_LEFT_IMAGE_TYPE = 9;

    protected static final int DEMO_CARD_TYPE = 10;
    protected static final int RSS_CARD_LEFT_IMAGE_TYPE = 11;
    protected static final int FRONT_PAGE_WITH_SECTIONS = 12;

    protected static final int TEASER_CARD_TEXT_ONLY_TYPE = 13;

    protected static final int CATEGORY_LIST_CARD_TYPE = 14;
    protected static final int COVER_IMAGE_OVERLAY_TYPE = 15;
    protected static final int COVER_IMAGE_TOP_BOTTOM_TYPE = 16;
    protected static final int RSS_LIST_CARD_TYPE = 17;
    protected static final int APPENDIX_CARD_TYPE = 18;
    protected static final int DFP_AD_CARD_TYPE = 19;
    protected static final int PODCAST_MODULE_CARD_TYPE = 20;

    /**
     * One entry per adapter position, and getItemCount returns its size. buildPositionTypeMap
     * rebuilds it, and the category and RSS filters replace it.
     */
    protected List<KioskItem> mPositionTypeList;
    protected final JSONObject mConfig;
    protected KioskContentFactory mKioskContentFactory;
    /**
     * Parallel to mAppendixCards. Slot i is null until its request succeeds and then holds the
     * loaded list. It is only created on the first kiosk tab, so it stays null on other tabs.
     */
    protected List<List<ProvisionalKt.ProvisionalItem>> mAppendixCardsAndProvisionalsLists;
    /**
     * Parallel to mAppendixCards, holding "" until a title is read from the card's config.
     */
    protected List<String> mAppendixCardsTitles;
    protected JSONArray mAppendixCards;
    protected final RssCardHelper mRssCardHelper;
    /**
     * Gates the demo, podcast, ad and appendix cards. When the matching resource flag is set, it
     * also gates the web view cards.
     */
    protected boolean mIsFirstKioskTab;
    protected ProvisionalKt.ProvisionalItem mDemoProvisional;
    private final CategoryListCardHelper mCategoryListCardHelper;
    private final RssListCardHelper mRssListCardHelper;

    /**
     * Assignment order matters. The helper getters read mProvisional, mCategories, mTeasers and
     * mRssItems, and buildPositionTypeMap reads almost every field, so both run only after the
     * sorting and category collection further down. Any override of those getters runs while a
     * subclass's own fields are still unset.
     */
    public KioskContentAdapter(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<Teaser> teaserList,
                               List<YoutubeContentItem> youtubeList, List<FullRSS> rssList, boolean isFirstKioskTab, ProvisionalKt.ProvisionalItem demoProvisional,
                               boolean isSectionsUnderCoverCard,
                               OnListCollapsedListener onListCollapsedListener) {
        mActivity = activity;
        mProvisional = provisional;
        final boolean showSectionsUnderCoverCard;
        mResources = Application.getVR();

        // Selected kiosk JSON. It is read here for the sections flag, appendix cards and web
        // views, and later for the related-tag fallbacks.
        mConfig = AppConfig.getConfig().getNavigation().getSelectedKiosk();

        mInflater = LayoutInflater.from(mActivity);

        mIsFirstKioskTab = isFirstKioskTab;
        mTeasers = teaserList;
        mRssItems = rssList;
        mListOfYoutubeItems = youtubeList;
        mCardHeight = mResources.getDimensionPixelSize(R.dimen.kiosk_card_view_height);
        mDemoProvisional = demoProvisional;
        mPodcastModules.addAll(AppConfigExtensionsKt.getPodcastModulesForSelectedKiosk(AppConfig.getConfig()));

        if (Application.isMobileEdition()) {
            showSectionsUnderCoverCard = isSectionsUnderCoverCard;
        } else {
            // optBoolean returns the resource value when the key is missing or not a boolean.
            showSectionsUnderCoverCard = mConfig.optBoolean("show_sections_under_cover_card", mResources.getBoolean(R.bool.show_sections_under_cover_card));
        }

        mIsSectionsUnderCoverCard = showSectionsUnderCoverCard;
        mCollapsedListener = onListCollapsedListener;

        // The two lists must exist before loadPublicationsForAppendixCards runs, because it fills
        // them by index. The requests it starts finish later and refresh the adapter.
        if (mIsFirstKioskTab) {
            mAppendixCards = mConfig.optJSONArray("appendix_cards");
            mAppendixCardsAndProvisionalsLists = new ArrayList<>();
            mAppendixCardsTitles = new ArrayList<>();
            loadPublicationsForAppendixCards();
        }

        if (mConfig.has("web_views")) {
            mWebViewUrls = JSONHelper.toStringArray(mConfig.optJSONArray("web_views"));
        } else {
            mWebViewUrls = mResources.getStringArray(R.array.kiosk_web_views);
        }

        // Sort articles
        if (mTeasers != null) {
            // On mobile, teasers are ordered twice: by priority to choose the top story, then by
            // page for display.
            if (Application.isMobileEdition()) {

                // MOBILE only functionality

                // The first article with an image, in priority order, becomes the top story.

                if (mTeasers.size() > 0) {
                    // This is the same list object as mTeasers, so the sort reorders mTeasers
                    // itself. The first teaser in priority order that has an image becomes the top
                    // story. That top story later makes buildPositionTypeMap add a cover image
                    // card instead of a front page card. mProvisional must be non-null here.
                    List<Teaser> trimmedCategory = mTeasers;
                    Collections.sort(trimmedCategory, new Teaser.PriorityComparator());
                    for (Teaser teaser : trimmedCategory) {
                        if (teaser.hasImage()) {
                            mProvisional.setTopStory(teaser);
                            break;
                        }
                    }
                }


                // Final display order. Teaser card indexes and the factory's teaser indexes both
                // refer to this page order.
                Collections.sort(mTeasers, new Teaser.PageComparator());
            }

            mCategories = TeaserRepositoryKt.getCategories(mTeasers);

        }

        // Collects each distinct RSS category once, keeping first-seen order. contains() is a
        // linear scan, so the cost grows with items times categories.
        if (mRssItems.size() > 0) {
            for (RSSItem item : mRssItems) {
                if (!mRssCategories.contains(item.getCategory())) {
                    mRssCategories.add(item.getCategory());
                }
            }
        }

        // The factory receives the same teaser list reference, so its indexes match the KioskItem
        // indexes.
        mKioskContentFactory = new KioskContentFactory(mActivity, mProvisional, mTeasers);
        mRssCardHelper = getRssCardHelper();
        mCategoryListCardHelper = getCategoryListCardHelper();
        mRssListCardHelper = getRssListCardHelper();
        // Built last, because it depends on the categories, the podcast modules, the appendix
        // cards, the web view URLs and the top story chosen above.
        mPositionTypeList = buildPositionTypeMap();
    }

    /**
     * These four types share TeaserCardViewHolder and are bound through the content factory by
     * teaser index.
     */
    protected boolean isTeaserType(KioskItem item) {
        return item.mType == TEASER_CARD_TOP_IMAGE_TYPE || item.mType == TEASER_CARD_LEFT_IMAGE_TYPE || item.mType == TEASER_CARD_TEXT_ONLY_TYPE || item.mType == TEASER_CARD_TYPE;
    }

    /**
     * These four types use holders from the RSS card helper and are bound by index into mRssItems.
     */
    protected boolean isRssType(KioskItem item) {
        return item.mType == RSS_CARD_TOP_IMAGE_TYPE || item.mType == RSS_CARD_LEFT_IMAGE_TYPE || item.mType == RSS_CARD_TEXT_ONLY_TYPE || item.mType == RSS_CARD_TYPE;
    }


    /**
     * One adapter slot. mType is a view type constant. mIndex is a position in the source list for
     * that type: -1 for the front page, demo and ad cards, and 0 for the cover card. mFullSpan
     * makes the view span all grid columns. mExpanded is passed to list card helpers.
     */
    protected static class KioskItem {

        public int mType;
        public int mIndex;
        public boolean mFullSpan = false;
        public boolean mExpanded = false;

        public KioskItem(int type) {
            this.mType = type;
        }

        public KioskItem(int type, int index) {
            this(type);
            this.mIndex = index;
        }

        public KioskItem(int type, int index, boolean fullSpan) {
            this(type, index);
            this.mFullSpan = fullSpan;
        }

        public KioskItem(int type, int index, boolean fullSpan, boolean expanded) {
            this(type, index, fullSpan);
            this.mExpanded = expanded;
        }

    }

    /**
     * Called on each web view bind, so every bind gets a new helper.
     */
    protected WebViewCardHelper getWebViewCardHelper() {
        return new WebViewCardHelper(mActivity);
    }

    /**
     * Called on each video bind, so every bind gets a new helper.
     */
    protected YouTubeCardHelper getYouTubeCardHelper() {
        return new YouTubeCardHelper(mActivity);
    }

    /**
     * Called once from the constructor. The helper receives the mCategories and mTeasers
     * references as they stand at that moment.
     */
    protected CategoryListCardHelper getCategoryListCardHelper() {
        return new CategoryListCardHelper(mActivity, mProvisional, mCategories, mTeasers);
    }

    protected RssListCardHelper getRssListCardHelper() {
        return new RssListCardHelper(mActivity, mProvisional, mRssItems);
    }

    /**
     * The sections variant needs both the flag and more than one front page. For example, with the
     * flag set and one front page, this returns FRONT_PAGE.
     */
    protected int getFrontPageType() {
        return mIsSectionsUnderCoverCard && mProvisional.getFrontPages().size() > 1 ? FRONT_PAGE_WITH_SECTIONS : FRONT_PAGE;
    }

    /**
     * Called on each demo card bind and given this adapter as the removal callback.
     */
    protected DemoCardHelper getDemoCardHelper() {
        return new DemoCardHelper(mActivity);
    }

    protected RssCardHelper getRssCardHelper() {
        return CustomClassOverrider.INSTANCE.getRssCardHelper(mActivity);
    }

    // return -1 if category has no card.
    public int getPositionOfCategoryCard(String category) {
        for (int i = 0; i < mPositionTypeList.size(); i++) {
            KioskItem item = mPositionTypeList.get(i);
            if ((item.mType == CATEGORY_LIST_CARD_TYPE && mCategories.indexOf(category) == item.mIndex)
                    || (item.mType == RSS_LIST_CARD_TYPE && category.equals(Application.getVR().getString(R.string.rss)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the full slot list. It reads the demo preference each time, so a rebuild after
     * removeDemoFromAdapter leaves the demo card out.
     */
    protected List<KioskItem> buildPositionTypeMap() {
        VolatileResources resources = mResources;
        // Each priority is a threshold on the step counter in the interleaving loop below. A lower
        // value lets that card type start earlier.
        final int webViewDistance = resources.getInteger(R.integer.card_priority_webview);
        final int videoDistance = resources.getInteger(R.integer.card_priority_youtube);
        final int rssDistance = resources.getInteger(R.integer.card_priority_rss);
        final int teaserDistance = resources.getInteger(R.integer.card_priority_article_teaser);


        final int videoLength = mListOfYoutubeItems != null ? mListOfYoutubeItems.size() : 0;

        final int teaserLength;
        // Mobile shows one list card per category instead of one card per teaser, so the loop
        // counts categories.
        if (Application.isMobileEdition()) { // Mobile always show categories, so positions depend on categories
            teaserLength = mCategories != null ? mCategories.size() : 0;
        } else {
            teaserLength = mTeasers != null ? mTeasers.size() : 0;
        }

        final int rssLength;
        if (Application.isMobileEdition()) { // Mobile always show categories, so positions depend on categories
            rssLength = mRssCategories != null ? mRssCategories.size() : 0;
        } else {
            rssLength = mRssItems != null ? mRssItems.size() : 0;
        }

        final int webViewLength = mWebViewUrls != null ? mWebViewUrls.length : 0;

        List<KioskItem> positionType = new ArrayList<>();

        /**
         * Order of cards
         * Cover image card if there is a top story - else the front page
         *  Demo card - based on the config
         *  Podcast modules - based on the config and user kiosk tab
         *  Advert card - based on the config
         *  Appendix cards - based on the config
         *  Web view, video, RSS and teaser cards - interleaved by their card_priority
         */

        boolean shouldAddWebViewCard = true;
        // When this flag is set and this is not the first tab, web view URLs are still stepped
        // through but no cards are added.
        if (mResources.getBoolean(R.bool.kiosk_web_view_only_in_first_kiosk_tab)) {
            shouldAddWebViewCard = mIsFirstKioskTab;
        }
        if (mProvisional != null && mProvisional.getTopStory() != null) {
            // Height divided by width. An 800-wide by 1200-high image gives 1.5 and gets the
            // overlay card. A 1200 by 800 image gives about 0.67 and gets the top-bottom card.
            // With a zero width the float division gives Infinity for a positive height (overlay)
            // and NaN for a zero height (top-bottom).
            float topStoryRatio = mProvisional.getTopStory().getImageHeight() / ((float) mProvisional.getTopStory().getImageWidth());
            final float coverImageMinRatio = 1.2f;
            if (topStoryRatio > coverImageMinRatio) {
                positionType.add(new KioskItem(COVER_IMAGE_OVERLAY_TYPE, 0));
            } else {
                positionType.add(new KioskItem(COVER_IMAGE_TOP_BOTTOM_TYPE, 0));
            }
        } else {
            if(mProvisional!=null) {
                // Mobile always uses the plain front page card. Other editions may use the
                // sections variant.
                int frontPageType = Application.isMobileEdition() ? FRONT_PAGE : getFrontPageType();
                positionType.add(new KioskItem(frontPageType, -1, false));
            }
        }

        boolean addDemoCard = false;

        if (mDemoProvisional != null) {
            // The demo card is shown only until this preference is set. removeDemoFromAdapter sets
            // it.
            if (!ReaderPreferenceUtilities.getPreferenceBoolean("has_demo_catalog_been_downloaded", false)) {
                addDemoCard = true;
            }

        }

        if (mIsFirstKioskTab && addDemoCard) {
            positionType.add(new KioskItem(DEMO_CARD_TYPE, -1, false));
        }

        if (mIsFirstKioskTab && !mPodcastModules.isEmpty()) {
            for (int i = 0; i < mPodcastModules.size(); i++) {
                positionType.add(new KioskItem(PODCAST_MODULE_CARD_TYPE, i));
            }
        }

        //Add DFP card if you have a DFP kiosk template defined
        if (mIsFirstKioskTab && !mResources.getString(R.string.kiosk_dfp_template).equals("")) {
            positionType.add(new KioskItem(DFP_AD_CARD_TYPE, -1, false));
        }

        // One card per array entry, including entries that are not JSON objects. Those keep a null
        // list and an empty title from loadPublicationsForAppendixCards.
        if (mIsFirstKioskTab && mAppendixCards != null && mAppendixCards.length() > 0) {
            for (int i = 0; i < mAppendixCards.length(); i++) {
                positionType.add(new KioskItem(APPENDIX_CARD_TYPE, i, false));
            }
        }


        // i is the current priority step; each card slot that has reached its priority advances it
        int i = 1, w = 0, v = 0, r = 0, t = 0;
        // Example with priorities 1, 2, 3, 4 and counts web 1, video 1, RSS 2, teasers 3. Pass one
        // gives web, video, R0, T0 and leaves i at 5. Pass two gives R1 and T1. Pass three gives
        // T2.
        while (v < videoLength || r < rssLength || t < teaserLength || w < webViewLength) {

            if (i >= webViewDistance) {
                if (w < webViewLength) {
                    if (shouldAddWebViewCard) {
                        w = addWebViewCard(w, positionType);
                    } else {
                        // Skipped URLs still advance w, so the loop can finish without adding web
                        // view cards.
                        w++;
                    }
                }
                i++;
            }
            if (i >= videoDistance) {
                if (v < videoLength) {
                    positionType.add(new KioskItem(VIDEO_CARD_TYPE, v));
                    v++;
                }
                i++;
            }
            if (i >= rssDistance) {
                if (r < rssLength) {
                    if (Application.isMobileEdition()) {
                        // On mobile, r counts RSS categories, and each card lists every item in
                        // that category.
                        positionType.add(new KioskItem(RSS_LIST_CARD_TYPE, r));
                        r++;
                    } else {
                        r = addRssCard(r, positionType);
                    }
                }
                i++;
            }
            if (i >= teaserDistance) {
                if (t < teaserLength) {
                    if (Application.isMobileEdition()) {
                        // Expanded when there is exactly one category. The return value is unused
                        // because t is advanced on the next line.
                        addCategoryListCard(t, positionType, mCategories.size()==1);
                        t++;
                    } else {
                        t = addTeaserCard(t, positionType);
                    }
                }
                i++;
            }

        }

        return positionType;
    }

    protected int addWebViewCard(int v, List<KioskItem> typeList) {
        // Whether web view cards span all columns comes from a boolean resource.
        typeList.add(new KioskItem(WEB_VIEW_CARD_TYPE, v, mResources.getBoolean(R.bool.kiosk_web_view_full_span)));
        return v + 1;
    }

    protected int addRssCard(int r, List<KioskItem> typeList) {
        FullRSS rss = mRssItems.get(r);
        int type = getRssCardType(rss);
        typeList.add(new KioskItem(type, r));
        return r + 1;
    }

    /**
     * Mobile uses the large card when there is a landscape or square image, and the left-image
     * card otherwise. Other editions use top image for landscape or square, left image for
     * portrait only, and text only when there is no image. The post-increment stores t in the item
     * and returns t + 1.
     */
    protected int addTeaserCard(int t, List<KioskItem> typeList) {
        Teaser teaser = mTeasers.get(t);
        int type;
        if (Application.isMobileEdition()) {
            if (teaser.getLandscapeImage() != null || teaser.getSquareImages() != null) {
                type = TEASER_CARD_TYPE;
            } else {
                type = TEASER_CARD_LEFT_IMAGE_TYPE;
            }
        } else {
            if (teaser.getLandscapeImage() != null || teaser.getSquareImages() != null) {
                type = TEASER_CARD_TOP_IMAGE_TYPE;
            } else if (teaser.getPortraitImage() != null) {
                type = TEASER_CARD_LEFT_IMAGE_TYPE;
            } else {
                type = TEASER_CARD_TEXT_ONLY_TYPE;
            }
        }
        typeList.add(new KioskItem(type, t++));
        return t;
    }

    protected int addCategoryListCard(int t, List<KioskItem> typeList, boolean expanded) {
        typeList.add(new KioskItem(CATEGORY_LIST_CARD_TYPE, t, false, expanded));
        return t + 1;
    }

    /**
     * A non-empty image whose width is under 1.1 times its height gets the left-image card. For
     * example, 100×100 gives left image (100 < 110), and 200×100 gives top image. An unknown size
     * of zero also gives top image.
     */
    protected int getRssCardType(FullRSS article) {
        if (article.getImage() != null && article.getImage().length() > 0) {
            FullRSS.ImageSize size = article.getImageSize();
            if (size.width > 0 && size.height > 0 && ((float) size.width) < 1.1f * (float) size.height) {
                return RSS_CARD_LEFT_IMAGE_TYPE;
            } else {
                return RSS_CARD_TOP_IMAGE_TYPE;
            }
        }
        return RSS_CARD_TEXT_ONLY_TYPE;
    }


    @Override
    public int getItemViewType(int position) {
        if (position < mPositionTypeList.size()) {
            return mPositionTypeList.get(position).mType;
        } else {
            // Positions past the slot list fall back to a teaser type for the current edition.
            return Application.isMobileEdition() ? TEASER_CARD_TYPE : TEASER_CARD_TOP_IMAGE_TYPE;
        }
    }

    @Override
    public void removeDemoFromAdapter() {
        int index = 0;
        for (int i = 0; i < mPositionTypeList.size(); i++) {
            if (mPositionTypeList.get(i).mType == DEMO_CARD_TYPE) {
                index = i;
                break;
            }
        }
        mPositionTypeList.remove(index);
        notifyDataSetChanged();
        // Update the shared preference so that the card is never shown again
        ReaderPreferenceUtilities.applyPreferenceValue("has_demo_catalog_been_downloaded", true);
    }

    /**
     * For a known category, mobile shows a single expanded category card. Other editions show one
     * teaser card per teaser in that category, keeping original teaser indexes so binding still
     * reads mTeasers. An unknown category rebuilds the full list.
     */
    public void setCategoryFilter(String category) {
        int position = mCategories.indexOf(category);
        if (position >= 0) {
            if (Application.isMobileEdition()) {
                mPositionTypeList = new ArrayList<>(1);
                addCategoryListCard(position, mPositionTypeList, true);
            } else {
                mPositionTypeList = new ArrayList<>();
                for (int i = 0; i < mTeasers.size(); i++) {
                    if (mTeasers.get(i).getCategory().equals(category)) {
                        addTeaserCard(i, mPositionTypeList);
                    }
                }
            }
        } else {
            mPositionTypeList = buildPositionTypeMap();
        }
        notifyDataSetChanged();
    }

    public List<String> getCategories() {
        return mCategories;
    }

    /**
     * Mobile shows a single expanded RSS list card with index 0, which binds only the first RSS
     * category. Other editions show one card per RSS item, in list order.
     */
    public void setRssFilter() {
        if (Application.isMobileEdition()) {
            mPositionTypeList = new ArrayList<>(1);
            mPositionTypeList.add(new KioskItem(RSS_LIST_CARD_TYPE, 0, false, true));
        } else {
            mPositionTypeList = new ArrayList<>(mRssItems.size());
            for (int i = 0; i < mRssItems.size(); i++) {
                addRssCard(i, mPositionTypeList);
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return mPositionTypeList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i, List<Object> payloads) {
        if (payloads.size() > 0) {
            KioskItem item = (KioskItem) payloads.get(0);
            if (item != null) {
                if (item.mType == CATEGORY_LIST_CARD_TYPE) {
                    CategoryListCardViewHolder holder = (CategoryListCardViewHolder) viewHolder;
                    mCategoryListCardHelper.updateCardView(holder);
                } else if (item.mType == RSS_LIST_CARD_TYPE) {
                    CategoryListCardViewHolder holder = (CategoryListCardViewHolder) viewHolder;
                    mRssListCardHelper.updateCardView(holder);
                } else if (isTeaserType(item)) {
                    TeaserCardViewHolder holder = (TeaserCardViewHolder) viewHolder;
                    mKioskContentFactory.updateTeaserCard(item.mIndex, holder);
                } else if (isRssType(item)) {
                    RssCardViewHolder rssHolder = (RssCardViewHolder) viewHolder;
                    FullRSS rss = mRssItems.get(item.mIndex);
                    mRssCardHelper.updateRead(rss, rssHolder);
                }
            }

        } else {
            // With no payload, the full bind runs.
            onBindViewHolder(viewHolder, i);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // Reads the slot from the holder's adapter position instead of the passed index.
        KioskItem item = mPositionTypeList.get(viewHolder.getAdapterPosition());
        if (item.mType == FRONT_PAGE) {
            FrontPageCardViewHolder holder = (FrontPageCardViewHolder) viewHolder;
            mKioskContentFactory.fillFrontPageCard(holder);

        } else if (item.mType == FRONT_PAGE_WITH_SECTIONS) {
            FrontPageCardViewHolder holder = (FrontPageCardViewHolder) viewHolder;
            mKioskContentFactory.fillFrontPageCard(holder);
            mKioskContentFactory.fillSectionsCard(holder);

        } else if (item.mType == PODCAST_MODULE_CARD_TYPE) {
            try {
                // Podcast cards need the hosting activity to be a KioskActivity, because the cast
                // fails otherwise.
                final KioskActivity kioskActivity = ((KioskActivity) mActivity);
                final String id;
                JSONObject selectedRegion = kioskActivity.getSelectedRegion();
                if (selectedRegion != null) {
                    // The view model key is the region id, or the activity id when there is no
                    // region, plus the module index. Each module in each region therefore keeps
                    // its own view model.
                    id = selectedRegion.getString("id") + item.mIndex;
                } else {
                    id = kioskActivity.mId + item.mIndex;
                }
                final PodcastKioskCardItemViewModel modelPodcast = mActivity.getUniqueViewModel(PodcastKioskCardItemViewModel.class, id);
                // Guards against a slot index past the module list, in which case the card stays
                // unfilled.
                if (mPodcastModules.size() > item.mIndex) {
                    PodcastModuleConfiguration podcastModule = mPodcastModules.get(item.mIndex);
                    modelPodcast.setupPodcastModule(podcastModule.getFileName(), podcastModule.getDirectory(),
                            podcastModule.getTitle(), (PodcastCardViewHolder)
                    viewHolder);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (item.mType == APPENDIX_CARD_TYPE) {

            // The list stays null when lists were never created or the slot is past them. It also
            // stays null while the request is in flight or after it failed, and then the factory
            // receives null with an empty title.
            List<ProvisionalKt.ProvisionalItem> currentProvisionals = null;
            String currentTitle = "";
            if (mAppendixCardsAndProvisionalsLists != null && mAppendixCardsAndProvisionalsLists.size() > item.mIndex) {
                currentProvisionals = mAppendixCardsAndProvisionalsLists.get(item.mIndex);
                currentTitle = mAppendixCardsTitles.get(item.mIndex);
            }

            AppendixCardViewHolder holder = (AppendixCardViewHolder) viewHolder;

            // Only a loaded but empty list hides the card's view.
            if (currentProvisionals != null && currentProvisionals.isEmpty()) { //card should not be shown
                (holder.mView.findViewById(R.id.appendix_card)).setVisibility(View.GONE);
            } else {
                mKioskContentFactory.fillAppendixCard(holder, currentProvisionals, currentTitle);
            }

        } else if (item.mType == DFP_AD_CARD_TYPE) {
            // A new ad helper is built on every bind, with full span taken from a boolean
            // resource.
            DfpKioskHelper dfpKioskCardHelper = new DfpKioskHelper(mActivity, mResources.getBoolean(R.bool.kiosk_dfp_view_full_span));
            dfpKioskCardHelper.fillDfpCard(viewHolder);
        } else if (item.mType == DEMO_CARD_TYPE) {
            DemoCardViewHolder holder = (DemoCardViewHolder) viewHolder;
            getDemoCardHelper().setupDemoCard(holder, this, mDemoProvisional);
        } else if (item.mType == WEB_VIEW_CARD_TYPE) {
            String url = mWebViewUrls[item.mIndex];
            WebCardViewHolder holder = (WebCardViewHolder) viewHolder;
            getWebViewCardHelper().setupWebViewCard(url, holder);
        } else if (item.mType == VIDEO_CARD_TYPE) {
            VideoCardViewHolder holder = (VideoCardViewHolder) viewHolder;
            getYouTubeCardHelper().setupYoutubeCard(mListOfYoutubeItems.get(item.mIndex), holder);

        } else if (isTeaserType(item)) {
            TeaserCardViewHolder holder = (TeaserCardViewHolder) viewHolder;
            mKioskContentFactory.fillTeaserCard(item.mIndex, holder);

        } else if (isRssType(item)) {
            RssCardViewHolder holder = (RssCardViewHolder) viewHolder;
            // The last argument is true only when a provisional exists.
            mRssCardHelper.setupCardView(mRssItems.get(item.mIndex), mRssItems, mProvisional, holder, mProvisional != null);

        } else if (item.mType == CATEGORY_LIST_CARD_TYPE) {
            CategoryListCardViewHolder holder = (CategoryListCardViewHolder) viewHolder;
            mCategoryListCardHelper.setupCardView(item.mIndex, holder, item.mExpanded, mCollapsedListener);
        } else if (item.mType == RSS_LIST_CARD_TYPE) {
            // Rebuilds this category's item sublist on every bind by scanning all RSS items.
            String category = mRssCategories.get(item.mIndex);
            List<FullRSS> rssItems = new ArrayList<>();
            for (FullRSS fullRSS : mRssItems) {
                if (fullRSS.getCategory().equals(category)) {
                    rssItems.add(fullRSS);
                }
            }
            CategoryListCardViewHolder holder = (CategoryListCardViewHolder) viewHolder;
            holder.mCategory.setText(category);

            mRssListCardHelper.setupCardView(holder, item.mExpanded, mCollapsedListener, rssItems);
        } else if (item.mType == COVER_IMAGE_OVERLAY_TYPE || item.mType == COVER_IMAGE_TOP_BOTTOM_TYPE) {
            mKioskContentFactory.fillCoverImageCard(mProvisional.getTopStory(), (CoverImageCardViewHolder) viewHolder);
        }
        if (item.mFullSpan) {
            setFullSpan(viewHolder);
        }
        if (YearClass.get(Application.getAppContext()) > 2011) {
            if (viewHolder.getAdapterPosition() > lastPositionAnimated) {
                // Slides the card up from 1.5 card heights below to its place over 400 ms. For
                // example, a 200 px card height starts 300 px lower.
                ObjectAnimator anim = ObjectAnimator.ofFloat(viewHolder.itemView, "translationY", 1.5f * mCardHeight, 0);
                anim.setDuration(400);
                anim.setInterpolator(new FastOutSlowInInterpolator());
                anim.start();
                lastPositionAnimated = viewHolder.getAdapterPosition();
            } else {
                // Clears any running animation and offset, so a recycled view that was mid-slide
                // appears in place.
                viewHolder.itemView.clearAnimation();
                ViewCompat.setTranslationY(viewHolder.itemView, 0);
            }
        }
    }

    /**
     * Changes the view to span across all columns of our {@link androidx.recyclerview.widget.StaggeredGridLayoutManager}
     */
    protected void setFullSpan(ViewHolder viewHolder) {
        // Needs the RecyclerView to use a StaggeredGridLayoutManager, because the cast fails with
        // other layout params.
        StaggeredGridLayoutManager.LayoutParams layoutParams;
        layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams(); // Can this return null in some cases?
        layoutParams.setFullSpan(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewHolder viewHolder;
        switch (i) {
            case FRONT_PAGE:
                View frontPageItem;
                if (Application.isMobileEdition()) {
                    // Mobile uses the phone front page layout. Other editions use the default one.
                    frontPageItem = mInflater.inflate(R.layout.kiosk_phone_frontpage_place_holder_item_frontpage_only, viewGroup, false);
                } else {
                    frontPageItem = mInflater.inflate(R.layout.kiosk_frontpage_place_holder_item_frontpage_only, viewGroup, false);
                }
                viewHolder = new FrontPageCardViewHolder(frontPageItem);
                break;

            case TEASER_CARD_TOP_IMAGE_TYPE:
            case TEASER_CARD_TYPE:
                View teaserTopImage = mInflater.inflate(R.layout.kiosk_teaser_top_image, viewGroup, false);
                viewHolder = new TeaserCardViewHolder(teaserTopImage);
                break;

            case TEASER_CARD_LEFT_IMAGE_TYPE:
                View teaserLeftImage = mInflater.inflate(R.layout.kiosk_teaser_left_image, viewGroup, false);
                viewHolder = new TeaserCardViewHolder(teaserLeftImage);
                break;

            case TEASER_CARD_TEXT_ONLY_TYPE:
                View teaserTextOnly = mInflater.inflate(R.layout.kiosk_teaser_text_only, viewGroup, false);
                viewHolder = new TeaserCardViewHolder(teaserTextOnly);
                break;

            case RSS_CARD_TOP_IMAGE_TYPE:
            case RSS_CARD_TYPE:
                View rssTopImage = mInflater.inflate(R.layout.kiosk_rss_top_image, viewGroup, false);
                // The RSS card helper creates its own holder for the inflated view, so its bind
                // methods receive the holder class they expect.
                viewHolder = mRssCardHelper.getViewHolder(rssTopImage);
                break;

            case RSS_CARD_TEXT_ONLY_TYPE:
                View rssTextOnly = mInflater.inflate(R.layout.kiosk_rss_text_only, viewGroup, false);
                viewHolder = mRssCardHelper.getViewHolder(rssTextOnly);
                break;

            case RSS_CARD_LEFT_IMAGE_TYPE:
                View rssLeftImage = mInflater.inflate(R.layout.kiosk_rss_left_image, viewGroup, false);
                viewHolder = mRssCardHelper.getViewHolder(rssLeftImage);
                break;

            case WEB_VIEW_CARD_TYPE:
                View webView = mInflater.inflate(R.layout.kiosk_webview, viewGroup, false);
                viewHolder = new WebCardViewHolder(webView);
                break;

            case VIDEO_CARD_TYPE:
                View youtube = mInflater.inflate(R.layout.kiosk_youtube, viewGroup, false);
                viewHolder = new VideoCardViewHolder(youtube);
                break;

            case DEMO_CARD_TYPE:
                View demo = mInflater.inflate(R.layout.demo_issue_card, viewGroup, false);
                viewHolder = new DemoCardViewHolder(demo);
                break;

            case FRONT_PAGE_WITH_SECTIONS:
                View front_pageAndSections = mInflater.inflate(R.layout.kiosk_frontpage_place_holder_item_frontpage_and_sections, viewGroup, false);
                viewHolder = new FrontPageCardViewHolder(front_pageAndSections);
                break;

            case CATEGORY_LIST_CARD_TYPE:
            case RSS_LIST_CARD_TYPE:
                // Category and RSS list cards share this layout, and both are bound as
                // CategoryListCardViewHolder.
                View categoryCard = mInflater.inflate(R.layout.category_list_card, viewGroup, false);
                viewHolder = new CategoryListCardViewHolder(categoryCard);
                break;
            case COVER_IMAGE_OVERLAY_TYPE:
                View coverImageOverlatCard = mInflater.inflate(R.layout.cover_image_overlay, viewGroup, false);
                viewHolder = new CoverImageCardViewHolder(coverImageOverlatCard);
                break;
            case COVER_IMAGE_TOP_BOTTOM_TYPE:
                View coverImageTopBottom = mInflater.inflate(R.layout.cover_image_top_bottom, viewGroup, false);
                viewHolder = new CoverImageCardViewHolder(coverImageTopBottom);
                break;

            case APPENDIX_CARD_TYPE:
                View appendixCard = mInflater.inflate(R.layout.kiosk_appendix_card, viewGroup, false);
                viewHolder = new AppendixCardViewHolder(appendixCard);
                break;

            case DFP_AD_CARD_TYPE:
                View DfpCard = mInflater.inflate(R.layout.kiosk_dfp_card, viewGroup, false);
                viewHolder = new AdCardViewHolder(DfpCard);
                break;

            case PODCAST_MODULE_CARD_TYPE:
                final View podcastModuleCard = mInflater.inflate(R.layout.kiosk_podcast_card_item, viewGroup, false);
                viewHolder = new PodcastCardViewHolder(podcastModuleCard);
                final RecyclerView podcastModuleRecyclerView = ((PodcastCardViewHolder) viewHolder).getPodcastModuleRecyclerView();
                if (podcastModuleRecyclerView != null) {
                    // Add a dividing line between list items
                    podcastModuleRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL));
                }
                break;

            default:
                viewHolder = new ViewHolder(null);
        }
        return viewHolder;
    }

    /**
     *  Loads the publications shown on the appendix cards.
     */
    protected void loadPublicationsForAppendixCards() {
        // Fills both parallel lists by index and starts one asynchronous request per object entry.
        // It runs only from the constructor, on the first tab.
        if (mAppendixCards == null || mAppendixCards.length() <= 0) return; //if no cards, do nothing.

        for (int i = 0; i < mAppendixCards.length(); i++) {
            // Prefills slot i with null and an empty title, so indexes match mAppendixCards even
            // when an entry is skipped or its request fails.
            mAppendixCardsAndProvisionalsLists.add(i, null);
            mAppendixCardsTitles.add(i, "");

            JSONObject appendixCardConfig = mAppendixCards.optJSONObject(i);
            if (appendixCardConfig == null) continue; //skip entries that are not JSON objects.

            final String title = appendixCardConfig.optString("title");
            mAppendixCardsTitles.set(i, (title == null) ? "" : title);

            //creating related cards
            String[] titles = JSONHelper.toStringArray(appendixCardConfig.optJSONArray("titles"));
            String type = appendixCardConfig.optString("type");

            // A final copy of the loop index, so each callback writes back into its own slot.
            final int index = i;
            KioskRepository kioskRepository = mActivity.kioskRepository;
            // Only "unrelated" takes this branch. Any other type, including a missing one
            // (optString returns ""), loads related publications.
            if (type.equals("unrelated")) {
                int limit = appendixCardConfig.optInt("limit", 14);
                kioskRepository.getProvisionals(titles, "tomorrow", limit)
                        .compose(mActivity.bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                (ProvisionalKt provisionalObject) -> {
                                    // Stores the loaded list in this card's slot and refreshes the
                                    // whole adapter. Errors are ignored, so a failed slot stays
                                    // null.
                                    mAppendixCardsAndProvisionalsLists.set(index, provisionalObject.getProvisionalItems());
                                    notifyDataSetChanged();
                                },
                                (Throwable e) -> {
                                });
            } else { //if getting related

                // Try to get related tags, falling back to the kiosk config
                String relatedTags = appendixCardConfig.optString("related_tags");
                // Each empty or missing card-level value falls back to the kiosk-level key. The
                // same applies to match tags and tags mode below.
                if (relatedTags == null || relatedTags.equals("")) relatedTags = mConfig.optString("related_tags");

                // Try to get match tags, falling back to the kiosk config
                String matchTags = appendixCardConfig.optString("match_tags");
                if (matchTags == null || matchTags.equals("")) matchTags = mConfig.optString("related_match_tags");

                // Try to get tags mode, falling back to the kiosk config
                String tagsMode = appendixCardConfig.optString("tags_mode");
                if (tagsMode == null || tagsMode.equals("")) tagsMode = mConfig.optString("related_tags_mode");

                // Try to get limit, falling back to the kiosk config
                int limit = appendixCardConfig.optInt("limit");
                // optInt returns 0 when the key is missing, which triggers the kiosk-level
                // fallback.
                if (limit == 0) limit = mConfig.optInt("related_limit");

                // Try to get related dates
                String dates = appendixCardConfig.optString("related_dates");
                if (dates == null) dates = "";

                // Builds the folder and catalog paths from the current provisional as customer/id,
                // so mProvisional must be non-null here.
                kioskRepository.getRelated(
                        new String[]{mProvisional.getCustomer() + "/" + mProvisional.getFolderId()},
                        new String[]{mProvisional.getCustomer() + "/" + mProvisional.getCatalog()},
                        relatedTags,
                        matchTags,
                        tagsMode,
                        limit,
                        dates
                )
                        .compose(mActivity.bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                (ProvisionalKt provisionalObject) -> {
                                    // Copies the loaded items into a new list before storing it in
                                    // this card's slot and refreshing.
                                    List<ProvisionalKt.ProvisionalItem> list = new ArrayList<>();
                                    list.addAll(provisionalObject.getProvisionalItems());
                                    mAppendixCardsAndProvisionalsLists.set(index, list);
                                    notifyDataSetChanged();
                                },
                                (Throwable e) -> {
                                }
                        );
            }
        }
    }

    // Methods for refreshing teasers that have been read.
    public void updateArticleTeasers() {
        // Sends a payload update only for teaser cards whose teaser is read, and always for
        // category list cards. The index check guards against slots past the teaser list. The
        // payload bind then calls updateTeaserCard or updateCardView instead of a full bind.
        for (int i = 0; i < getItemCount(); i++) {
            KioskItem item = mPositionTypeList.get(i);
            if (isTeaserType(item)) {
                Teaser teaser = item.mIndex < mTeasers.size() ? mTeasers.get(item.mIndex) : null;
                if (teaser != null && teaser.isRead()) {
                    notifyItemChanged(i, item);
                }
            } else if (item.mType == CATEGORY_LIST_CARD_TYPE) {
                notifyItemChanged(i, item);
            }
        }
    }

    public void updateRssTeasers() {
        // Sends a payload update only for RSS cards whose item is read, and always for RSS list
        // cards. The index check guards against slots past the RSS list.
        for (int i = 0; i < getItemCount(); i++) {
            KioskItem item = mPositionTypeList.get(i);
            if (isRssType(item)) {
                FullRSS rssItem = item.mIndex < mRssItems.size() ? mRssItems.get(item.mIndex) : null;
                if (rssItem != null && rssItem.isRead()) {
                    notifyItemChanged(i, item);
                }
            } else if (item.mType == RSS_LIST_CARD_TYPE) {
                notifyItemChanged(i, item);
            }
        }
    }



}
