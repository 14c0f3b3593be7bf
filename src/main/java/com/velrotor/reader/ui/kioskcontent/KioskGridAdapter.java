/*
 * Feeds a RecyclerView grid of kiosk cards from a list of provisional items, with an optional demo
 * card and an optional trailing loading row. getItemCount adds the leading span offset, the demo
 * slot and the archive slot to the list size. getItemViewType picks demo, loading or a front page
 * type, and onCreateViewHolder inflates the matching layout. onBindViewHolder maps the position
 * back to a list index through getIndexOfProvisional before handing the item to card helpers.
 * mSpanCount, mDemoProvisional and mArchiveEnabled must agree across all of these methods, since
 * each one recomputes the position layout from them.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.utilities.android.VolatileResources;

import java.util.ArrayList;

public class KioskGridAdapter extends RecyclerView.Adapter<ViewHolder> implements DemoCardHelper.RemoveDemoCallback {
    protected final VolatileResources mResources;

    /**
     * View type ids returned by getItemViewType and switched on when creating and binding holders;
     * LOADING_CONTENT has no case of its own in onCreateViewHolder and is inflated by the default
     * branch.
     */
    public static final int FRONT_PAGE = 1;
    public static final int LOADING_CONTENT = 2;
    public static final int DEMO_CARD_VIEW = 3;
    public static final int FRONT_PAGE_WITH_SECTIONS = 4;
    public static final int TITLE = 5;

    protected ArrayList<ProvisionalItem> mListOfProvisionals = new ArrayList<>();
    /**
     * Number of leading adapter positions before the first provisional; getItemCount adds it and
     * getIndexOfProvisional subtracts it, so both must change together.
     */
    protected int mSpanCount = 0;
    protected boolean mIsLoading = false;

    /**
     * When non-null, adds exactly one demo card slot after the first provisional;
     * removeDemoFromAdapter clears it.
     */
    protected ProvisionalItem mDemoProvisional;
    protected final boolean mIsSectionsUnderCoverCard;
    protected final boolean mArchiveEnabled;

    private final Handler mHandler;

    protected BaseActivity mActivity;

    public KioskGridAdapter(BaseActivity activity, ArrayList<ProvisionalItem> provisionals, ProvisionalItem demoProvisional, boolean sectionUnderFrontPage, boolean isArchiveEnabled) {
        mActivity = activity;
        mResources = Application.getVR();
        mListOfProvisionals = provisionals;
        mDemoProvisional = demoProvisional;
        mIsSectionsUnderCoverCard = sectionUnderFrontPage;
        mArchiveEnabled = isArchiveEnabled;
        // Bound to the looper of the thread that builds the adapter; setLoading posts its refresh
        // through it.
        mHandler = new Handler();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder vh;
        View view;
        switch (viewType) {
            case FRONT_PAGE:
                view = inflater.inflate(R.layout.kiosk_frontpage_with_text_item_frontpage_only, parent, false);
                vh = new FrontPageCardViewHolder(view);
                break;
            case FRONT_PAGE_WITH_SECTIONS:
                view = inflater.inflate(R.layout.kiosk_frontpage_with_text_item_frontpage_and_sections, parent, false);
                vh = new FrontPageCardViewHolder(view);
                break;
            case DEMO_CARD_VIEW:
                view = inflater.inflate(R.layout.demo_issue_card, parent, false);
                vh = new DemoCardViewHolder(view);
                break;
            case TITLE:
                view = inflater.inflate(R.layout.kiosk_frontpage_title, parent, false);
                vh = new FrontPageCardViewHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.kiosk_loading_more_item, parent, false);
                vh = new LoadingMoreViewHolder(view);
        }
        return vh;
    }

    /**
     * Title items always get TITLE; other items get FRONT_PAGE when sections under the cover are
     * off or they have at most one front page, and only otherwise FRONT_PAGE_WITH_SECTIONS.
     */
    protected int getFrontPageType(int position) {
        int frontPageType = FRONT_PAGE_WITH_SECTIONS;
        ProvisionalItem provisionalItem = mListOfProvisionals.get(getIndexOfProvisional(position));
        if (!provisionalItem.isFromTitles() &&
                (!mIsSectionsUnderCoverCard || provisionalItem.getFrontPages().size() <= 1)) {
            frontPageType = FRONT_PAGE;
        } else if (provisionalItem.isFromTitles()) {
            frontPageType = TITLE;
        }
        return frontPageType;
    }

    /**
     * Undoes the offsets: with mSpanCount 0 and a demo card, position 0 gives index 0, position 1
     * is the demo card and never reaches here, and position 2 is above mSpanCount+1, so it drops
     * to 1 and gives index 1.
     */
    protected int getIndexOfProvisional(int position) {
        if(mDemoProvisional != null && position > mSpanCount+1){
            position -= 1;
        }
        return position - mSpanCount;
    }

    @Override
    public int getItemCount() {
        // For example, 3 provisionals, mSpanCount 0, archive on and a demo card give 3 + 0 + 1 + 1
        // = 5 positions.
        int demoCardCount = mDemoProvisional != null ? 1 : 0;
        return mListOfProvisionals.size() + mSpanCount + (mArchiveEnabled ? 1 : 0) + demoCardCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The demo card sits right after the first provisional, or at mSpanCount itself when the
        // list is empty, because min(1, size) is then 0.
        if(mDemoProvisional != null && position == mSpanCount + Math.min(1, mListOfProvisionals.size())) {
            return DEMO_CARD_VIEW;
        } else if(mArchiveEnabled && position >= getItemCount() - 1) {
            return LOADING_CONTENT;
        } else {
            return getFrontPageType(position);
        }
    }

    @Override
    public void removeDemoFromAdapter() {
        // Also stores true under the demo-catalog preference key after dropping the demo slot.
        notifyDataSetChanged();
        mDemoProvisional = null;
        ReaderPreferenceUtilities.applyPreferenceValue("has_demo_catalog_been_downloaded", true);
    }

    public void setLoading(boolean isLoading) {
        mIsLoading = isLoading;
        // The refresh is posted rather than run at once, so it happens later on the handler's
        // looper; the last position is the loading row only when the archive is enabled.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(getItemCount() - 1);
            }
        });

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case LOADING_CONTENT:
                ((LoadingMoreViewHolder) holder).mLoadingMoreContentLayout.setVisibility(mIsLoading ? View.VISIBLE : View.GONE);
                break;
            case DEMO_CARD_VIEW:
                // A new helper is built on each bind, and this adapter is passed as the callback
                // that removes the demo card.
                new DemoCardHelper(mActivity).setupDemoCard((DemoCardViewHolder) holder, this, mDemoProvisional);
                break;
            case FRONT_PAGE_WITH_SECTIONS:
                // Section cards draw the front page first and then add sections to the same
                // holder.
                int provisionalPosition = getIndexOfProvisional(position);
                ProvisionalItem provisionalItem = mListOfProvisionals.get(provisionalPosition);
                new FrontPageCardHelper(mActivity, provisionalItem).setupCardView((FrontPageCardViewHolder) holder, false);
                new SectionsCardHelper(mActivity, provisionalItem).setupCardView((FrontPageCardViewHolder) holder);
                break;
            case TITLE:
            case FRONT_PAGE:
                provisionalPosition = getIndexOfProvisional(position);
                provisionalItem = mListOfProvisionals.get(provisionalPosition);
                new FrontPageCardHelper(mActivity, provisionalItem).setupCardView((FrontPageCardViewHolder) holder, false);
                break;
        }
    }
}
