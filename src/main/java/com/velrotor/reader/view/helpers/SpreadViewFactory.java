/*
 * Chooses which spread view to show next. When the advertisement handler says an ad is due, it
 * shows that ad's view, falling back to a normal page view if no ad exists for the direction.
 * Otherwise it updates the interstitial state and picks an archive or a regular page view from the
 * catalog. Every result gets the shared page_view id and starts invisible, and
 * SpreadActivityAnimations makes it visible later.
 */
package com.velrotor.reader.view.helpers;

import android.content.Context;
import android.view.View;

import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.spread.AdvertisementHandler;
import com.velrotor.reader.model.spread.Direction;
import com.velrotor.reader.model.spread.SpreadModel;
import com.velrotor.reader.view.AbstractSpreadView;
import com.velrotor.reader.view.ArchivePageView;
import com.velrotor.reader.view.PageView;
import com.velrotor.reader.view.images.AdsView;

public class SpreadViewFactory {

	private static final String TAG = SpreadViewFactory.class.toString();
	
	private final SpreadActivity spreadActivity;

	public SpreadViewFactory(SpreadActivity spreadActivity) {
		this.spreadActivity = spreadActivity;
	}

	public AbstractSpreadView createView(Direction direction) {
		
		Context context = spreadActivity.getApplicationContext();
		SpreadModel spreadModel = spreadActivity.getSpreadModel();
		
		AbstractSpreadView pageView;
		
		AdvertisementHandler adsHandler = spreadModel.getAdsHandler();
		
		if (adsHandler.isItTimeToShowAd()) {
			
			Ad ad = adsHandler.getAdToShow(direction);
			
			if (ad == null) {
				pageView = new PageView(spreadActivity, spreadActivity.getSpreadLoader());
			} else {
				pageView = new AdsView(spreadActivity, ad);
			}
		}
		else {
			// The flag is true for any real page move, that is, for any direction other than NONE.
			Ad.updateInterstitialToShow(direction != Direction.NONE, context);

			if (spreadModel.getCatalogID().isArchive()) {
				pageView = new ArchivePageView(spreadActivity, spreadActivity.getSpreadLoader());
			} else {
				pageView = new PageView(spreadActivity, spreadActivity.getSpreadLoader());
			}
		}

		pageView.setId(R.id.page_view);
		// The view stays hidden until onAnimationInEnded, or the direct call in low-performance
		// mode, shows it.
		pageView.setVisibility(View.INVISIBLE);

		return pageView;
	}
	
}
