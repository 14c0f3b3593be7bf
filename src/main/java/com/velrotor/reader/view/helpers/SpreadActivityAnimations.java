/*
 * Drives the page-change transition between the old spread view and the new one. With high
 * performance, createPageAnimations builds a slide-out for the old view and a slide-in for the new
 * one, each in the direction of the spread model's last move. Their listeners call back into
 * onAnimationOutEnded and onAnimationInEnded. With any other performance setting, both end
 * handlers are called at once, so the old view is removed and the new one shown without animation.
 */
package com.velrotor.reader.view.helpers;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.listener.NewSpreadViewAnimationListener;
import com.velrotor.reader.listener.OldSpreadViewAnimationListener;
import com.velrotor.reader.model.spread.Direction;
import com.velrotor.reader.model.spread.SpreadModel;
import com.velrotor.reader.view.AbstractSpreadView;

public class SpreadActivityAnimations {
	
	private static final String TAG = SpreadActivityAnimations.class.toString();

	private final SpreadActivity spreadActivity;


	public SpreadActivityAnimations(SpreadActivity spreadActivity) {
		this.spreadActivity = spreadActivity;
	}

	/**
	 * Returns the new view to a software layer after its animation ran on a hardware layer. It
	 * then makes the view visible, since the factory creates it invisible, and sets the action bar
	 * title to the current page title.
	 */
	public void onAnimationInEnded(AbstractSpreadView newView) {
		newView.setLayerType(View.LAYER_TYPE_SOFTWARE);
		newView.setVisibility(AbstractSpreadView.VISIBLE);
		spreadActivity.getSupportActionBar().setTitle(spreadActivity.getSpreadModel().getPageTitle());
	}
	
	public void onAnimationOutEnded() {
		// Removal of the old view is deferred through the activity's handler rather than run
		// inside the listener call.
		spreadActivity.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				spreadActivity.removeOldView();
			}
		});
	}

	public AnimationSet createPageAnimations(AbstractSpreadView newView, AbstractSpreadView oldView) {
		// false lets each child animation keep its own decelerate interpolator.
		AnimationSet animationSet = new AnimationSet(false);

		switch (spreadActivity.getPerformance()) {
		case HIGH_PERFORMANCE:
			animationSet.addAnimation(this.addPageInAnimation(newView));
			Animation pageOutAnimation = this.addPageOutAnimation(oldView);
			// This is null when there is no old view, for example on the first spread shown.
			if (pageOutAnimation != null) {
				animationSet.addAnimation(pageOutAnimation);
			}
			break;

		default:
			onAnimationOutEnded();
			onAnimationInEnded(newView);
			break;
		}

		return animationSet;
	}

	private Animation addPageOutAnimation(AbstractSpreadView oldView) {
		
		SpreadModel spreadModel = spreadActivity.getSpreadModel();
		Animation animation = null;
		
		if (oldView != null) {
			// The old view is prepared and given a hardware layer before the animation is attached
			// to it.
			oldView.preOutAnimationCleanup();

			Direction direction = spreadModel.getLastDirection();

			animation = this.createPageOutAnimation(direction);

			oldView.setLayerType(View.LAYER_TYPE_HARDWARE);
			oldView.setAnimation(animation);
		}
		return animation;
	}

  private Animation createPageOutAnimation(Direction direction) {
    Resources resources = spreadActivity.getResources();
    DisplayMetrics displayMetrics = spreadActivity.getDisplayMetrics();
    // Passing base and parent base as 1 returns the configured fraction as it stands, to be used
    // as the deceleration factor.
    float factor = resources.getFraction(R.dimen.decelate_interpolator_factor, 1, 1);
    float toYValue = 0;
    float toXValue;

    // PREVIOUS slides the old view right by a full screen width. Every other direction slides it
    // left by the same distance. The view never moves vertically.
    switch (direction) {
      case PREVIOUS:
        toXValue = displayMetrics.widthPixels;
        break;

      default:
        toXValue = -displayMetrics.widthPixels;
    }

    Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toXValue, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toYValue);
    animation.setDuration(resources.getInteger(R.integer.page_move_out_animation_duration));

    animation.setInterpolator(new DecelerateInterpolator(factor));

    animation.setAnimationListener(new OldSpreadViewAnimationListener(this));

    return animation;
  }
  
  private Animation addPageInAnimation(AbstractSpreadView pageView) {
    Resources resources = spreadActivity.getResources();
    SpreadModel spreadModel = spreadActivity.getSpreadModel();
    Direction direction = spreadModel.getLastDirection();
    Animation animation;
    float factor = resources.getFraction(R.dimen.decelate_interpolator_factor, 1, 1);

    // The new view slides in from the side opposite to where the old view leaves, matching
    // createPageOutAnimation for the same direction.
    switch (direction){
      case PREVIOUS:
        animation = AnimationUtils.loadAnimation(spreadActivity, R.anim.slide_left_to_right_in);
        animation.setInterpolator(new DecelerateInterpolator(factor));
        break;

      default:
        animation = AnimationUtils.loadAnimation(spreadActivity, R.anim.slide_rigth_to_left_in);
        animation.setInterpolator(new DecelerateInterpolator(factor));
        break;
    }

    pageView.setLayerType(View.LAYER_TYPE_HARDWARE);
    pageView.setAnimation(animation);

    // register listener
    animation.setAnimationListener(new NewSpreadViewAnimationListener(pageView, this));
    
    return animation;
  }
  
}
