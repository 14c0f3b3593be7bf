/*
 * Fills kiosk content cards by handing each view holder to the matching card helper. The
 * constructor builds one front-page, sections, teaser and cover-image helper, all bound to the
 * same activity and provisional item, and keeps the teaser list so every fill call reuses them.
 * Appendix cards instead get a new helper on each call, because they depend on the appendix list
 * passed in. Teaser cards are filled and refreshed by position in the stored list.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.ui.ArticleTeaserCardHelper;
import com.velrotor.reader.ui.CoverImageCardHelper;

import java.util.List;

public class KioskContentFactory {
    private final BaseActivity mActivity;
    private final ProvisionalKt.ProvisionalItem mProvisional;
    private final CoverImageCardHelper mCoverImageCardHelper;
    private final FrontPageCardHelper mFrontPageCardHelper;
    private final SectionsCardHelper mSectionsCardHelper;
    private final ArticleTeaserCardHelper mArticleTeaserCardHelper;
    private final List<Teaser> mTeasers;


    public KioskContentFactory(BaseActivity activity, ProvisionalKt.ProvisionalItem pr, List<Teaser> teasers) {
        mActivity = activity;
        mProvisional = pr;
        mTeasers = teasers;
        mFrontPageCardHelper = new FrontPageCardHelper(activity, mProvisional);
        mSectionsCardHelper = new SectionsCardHelper(activity, mProvisional);
        mArticleTeaserCardHelper = new ArticleTeaserCardHelper(activity, mProvisional);
        mCoverImageCardHelper = new CoverImageCardHelper(activity, mProvisional);
    }

    public void fillAppendixCard(AppendixCardViewHolder holder, List<ProvisionalKt.ProvisionalItem> appendices, String title) {
        // An empty title leaves whatever text the holder's title view already shows.
        if (!title.equals("")) {
            holder.getTitleView().setText(title);
        }

        AppendixCardHelper helper = new AppendixCardHelper(mActivity, appendices);
        helper.setupCardView(holder);

    }

    public void fillCoverImageCard(Teaser teaser, CoverImageCardViewHolder holder) {
        if (teaser != null) {
            mCoverImageCardHelper.setupCoverImageCardView(teaser, holder);
        }
    }

    public void fillFrontPageCard(FrontPageCardViewHolder holder) {
        // The front-page helper is told whether any teasers exist, through hasArticles.
        mFrontPageCardHelper.setupCardView(holder, hasArticles());
    }

    public void fillSectionsCard(FrontPageCardViewHolder holder) {
        mSectionsCardHelper.setupCardView(holder);
    }

    public void fillTeaserCard(int position, TeaserCardViewHolder holder) {
        // A position at or past the end passes a null teaser to the helper instead of throwing;
        // for example, with 3 teasers, position 3 yields null.
        Teaser teaser = position < mTeasers.size() ? mTeasers.get(position) : null;
        mArticleTeaserCardHelper.setupArticleCardView(teaser,  holder);
    }

    protected boolean hasArticles() {
        // A null list counts the same as an empty one.
        return mTeasers != null && mTeasers.size() > 0;
    }

    public void updateTeaserCard(int position, TeaserCardViewHolder holder) {
        // Uses the same bounds rule as fillTeaserCard, but only refreshes the read status of a
        // card already filled.
        Teaser teaser = position < mTeasers.size() ? mTeasers.get(position) : null;
        mArticleTeaserCardHelper.updateReadStatus(teaser, holder);
    }
}
