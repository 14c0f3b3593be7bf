/*
 * Feeds a list of FullRSS items to a RecyclerView, choosing one of three card layouts per item.
 * Binding and tap handling are delegated to the RssCardHelper supplied by CustomClassOverrider.
 * The list is held by reference, so changes to its items are seen on rebind, and updateRssTeasers
 * requests rebinds of read items.
 */
package com.velrotor.reader.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder;
import com.velrotor.reader.ui.rss.CustomClassOverrider;

import java.util.List;

public class RssContentAdapter extends RecyclerView.Adapter<RssCardViewHolder> {

	private static final String TAG = RssContentAdapter.class.getSimpleName();

	private static final int RSS_CARD_NORMAL_TYPE = 0;
	private static final int RSS_CARD_TEXT_ONLY_TYPE = 1;
	private static final int RSS_CARD_LEFT_IMAGE_TYPE = 2;
	private LayoutInflater mInflater;
	private final List<FullRSS> mRssItems;
	/**
	 * Highest position already animated. Starting at 1 means positions 0 and 1 appear without the
	 * slide-in animation, and each later position animates only the first time scrolling reaches
	 * past it.
	 */
	private int lastPosition = 1;
	private final RssCardHelper mCardHelper;

	public RssContentAdapter(BaseActivity activity, List<FullRSS> rssItems) {
		mInflater = activity.getLayoutInflater();
		mCardHelper = CustomClassOverrider.INSTANCE.getRssCardHelper(activity);
		mRssItems = rssItems;
	}

	@Override
	public int getItemCount() {
		return mRssItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		FullRSS rss = mRssItems.get(position);
		FullRSS.ImageSize size = rss.getImageSize();
		// An image of known size that is less than 10% wider than it is tall gets the left-image
		// layout: 100x100 qualifies because 100 < 110. A 160x90 image fails (160 < 99 is false)
		// and falls through to the top-image layout if an image URL exists, or to text only if
		// not.
		if (size.width > 0 && size.height > 0 && size.width < size.height*1.1f) {
			return RSS_CARD_LEFT_IMAGE_TYPE;
		}
		else if (rss.getImage() == null || rss.getImage().length() <= 0) {
			return RSS_CARD_TEXT_ONLY_TYPE;
		} else {
			return RSS_CARD_NORMAL_TYPE;
		}
	}

	/**
	 * Only read items are notified, with the item as payload; unread items keep their current
	 * views.
	 */
	void updateRssTeasers() {
		final int itemCount = getItemCount();
		for (int i = 0; i < itemCount; i++) {
			FullRSS rss = null;
			if (i < mRssItems.size()) {
				rss = mRssItems.get(i);
			}
			if (rss != null && rss.isRead()) {
				notifyItemChanged(i, rss);
			}
		}
	}

	@Override
	public void onBindViewHolder(RssCardViewHolder holder, int i) {
		if (holder.mRootLayout != null) {
			// Uses the holder's adapter position rather than the bound index; a position past the
			// end of the list yields null, which makes the helper hide the card.
			FullRSS item = holder.getAdapterPosition() < mRssItems.size() ? mRssItems.get(holder.getAdapterPosition()) : null;

			mCardHelper.setupCardView(item, mRssItems, null, holder, false);
		}

		// Perform animations when scrolling
		if (holder.getAdapterPosition() > lastPosition) {
			Animation animation = AnimationUtils.loadAnimation(Application.getAppContext(), R.anim.up_from_bottom);
			holder.mRootLayout.startAnimation(animation);
			lastPosition = holder.getAdapterPosition();
		}
	}

	@Override
	public RssCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		if (viewType == RSS_CARD_LEFT_IMAGE_TYPE) {
			View v = mInflater.inflate(R.layout.rss_card_left_image, viewGroup, false);

			return mCardHelper.getViewHolder(v);
		} else if (viewType == RSS_CARD_TEXT_ONLY_TYPE) {
			View v = mInflater.inflate(R.layout.rss_card_text_only, viewGroup, false);

			return mCardHelper.getViewHolder(v);
		} else {
			View v = mInflater.inflate(R.layout.rss_card_top_image, viewGroup, false);

			return mCardHelper.getViewHolder(v);
		}
	}
}
