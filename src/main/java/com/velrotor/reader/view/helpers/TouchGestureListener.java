/*
 * Shows the article navigation buttons when the user touches the screen and fades them out again
 * after a period without touches. Each touch pushes the fade-out deadline forward by delay. If the
 * buttons are hidden, a worker thread prepares a fade-in and posts it to the UI handler. When the
 * fade-in ends, a timer thread sleeps until the deadline passes, then posts the fade-out. stop
 * interrupts both threads, and the animation listeners check those threads before starting the
 * timer or clearing the showing flag.
 */
package com.velrotor.reader.view.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.velrotor.reader.R;
import com.velrotor.reader.listener.SimpleAnimationListener;
import com.velrotor.reader.utilities.ThreadUtilities;

import java.lang.ref.SoftReference;

public class TouchGestureListener implements View.OnTouchListener, ResetListener {

  private static final String TAG = TouchGestureListener.class.toString();
  
  private final GestureDetector gestureDetector;
  private final FadeViewController fadeViewController;
  
  private final long delay;
  
  /**
   * Volatile because reset writes it from the touch callback while the timer thread reads it.
   */
  private volatile long startFadeOutTime = 0;
  
  private int action = -1;
  
  private Thread runningThread = null;
  private Thread timer = null;

  public TouchGestureListener(FadeViewController fadeViewController, GestureDetector gestureDetector, long delay) {
    this.gestureDetector = gestureDetector;
    this.fadeViewController = fadeViewController;
    this.delay = delay;
  }

	@Override
	public boolean onTouch(View view, MotionEvent event) {

    // The gesture detector sees every event. The event is also left unconsumed, so other touch
    // handling still receives it.
    boolean isTap = gestureDetector.onTouchEvent(event);
    
    this.reset();

		// The showing flag is set to true inside startFadeInAnimation, so later touches do not
		// start another fade-in.
		if (!fadeViewController.isShowingView()) {
      this.startFadeInAnimation();
    }

    // Both branches of this check store the event's action, so the field always holds the last
    // action seen.
    if (isTap || event.getAction() != action) {
      action = event.getAction();
    }

    // don't consume the event
    return false;
	}

  public void stop() {
    // Threads are set to null after being interrupted. The fade-in listener then does not start a
    // timer, and the fade-out listener leaves the showing flag unchanged.
    if (runningThread != null && !runningThread.isInterrupted()) {
      runningThread.interrupt();
      runningThread = null;
    }

    if (timer != null && !timer.isInterrupted()) {
      timer.interrupt();
      timer = null;
    }
  }
  
  /**
   * Sleeps at least once for one delay, then keeps sleeping in whole delay steps while the timer
   * is live and the deadline is still ahead. For a delay of 3000 ms and a touch 2000 ms into the
   * first sleep, the deadline moves to 5000 ms, so a second sleep runs and the fade-out starts at
   * about 6000 ms.
   */
  public void mayStartFadOut() {

    Resources res = fadeViewController.getContext().getResources();
    boolean isDebug = res.getBoolean(R.bool.debug);

    do {
      ThreadUtilities.sleep(TAG, isDebug, (int)delay);
    } while(timer != null && !timer.isInterrupted() && startFadeOutTime >= System.currentTimeMillis());
  }

  @Override
  public void reset() {
    startFadeOutTime = System.currentTimeMillis() + delay;
  }

  private void startFadeInAnimation() {
    fadeViewController.setIsShowingView(true);
    Context context = fadeViewController.getContext();

    // Without the hide_article_navigation_arrows setting, no animation is started. The showing
    // flag is still set above, so the buttons are never faded in or out.
    if (context.getResources().getBoolean(R.bool.hide_article_navigation_arrows)) {
      // The animation is loaded off the UI thread. Only starting it, and making the layout visible
      // and bringing it to the front, is posted to the UI handler.
      runningThread = new Thread(new Runnable() {

        @Override
        public void run() {
          final ViewGroup articlesButtonsLayout = (ViewGroup)fadeViewController.findView(R.id.articles_buttons_layout);

          if(articlesButtonsLayout != null) {
            final Animation animation = AnimationUtils.loadAnimation(fadeViewController.getContext(), R.anim.fade_in);
            articlesButtonsLayout.setAnimation(animation);

            // register listener
            animation.setAnimationListener(new FadeInAnimationListener(TouchGestureListener.this, articlesButtonsLayout));

            // start the animation
            fadeViewController.getHandler().post(new Runnable() {

              @Override
              public void run() {
                articlesButtonsLayout.bringToFront();
                articlesButtonsLayout.setVisibility(View.VISIBLE);
                articlesButtonsLayout.startAnimation(animation);
              }
            });

          }
        }

      });

      runningThread.start();
    }
  }
  
	
	public void startFadeOutTimer() {
	  // The layout is looked up on the calling thread before the timer thread starts, and the
	  // timer thread then uses that reference.
	  final RelativeLayout articlesButtonsLayout = (RelativeLayout)fadeViewController.findView(R.id.articles_buttons_layout);
    timer = new Thread(new Runnable() {

      @Override
      public void run() {

        mayStartFadOut();

        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(fadeViewController.getContext(), R.anim.fade_out);
        
        // register listener
        fadeOutAnimation.setAnimationListener(new FadeOutAnimationListener(TouchGestureListener.this, articlesButtonsLayout, fadeViewController));

        fadeViewController.getHandler().post(new Runnable() {

          @Override
          public void run() {
            articlesButtonsLayout.startAnimation(fadeOutAnimation);
          }
          
        });

      }

    });

    timer.start();
	}
	
	/**
	 * Hides the view when the fade-out ends. It clears the showing flag only while the timer is
	 * still set and not interrupted, so after stop() a later touch does not assume the buttons are
	 * hidden. The controller is held only through a soft reference.
	 */
	private static class FadeOutAnimationListener extends SimpleAnimationListener {
	  private final View view;
	  private final SoftReference<FadeViewController> articleFadeViewReference;
	  private final TouchGestureListener touchGestureListener;

    public FadeOutAnimationListener(TouchGestureListener touchGestureListener, View view, FadeViewController fadeViewController) {
      this.view = view;
      this.articleFadeViewReference = new SoftReference<>(fadeViewController);
      this.touchGestureListener = touchGestureListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      view.setVisibility(View.INVISIBLE);

      // only change the "showing" state while the fade out timer is still active
      if (touchGestureListener.timer != null && !touchGestureListener.timer.isInterrupted()) {
        FadeViewController fadeViewController = articleFadeViewReference.get();
        if (fadeViewController != null) {
          fadeViewController.setIsShowingView(false);
        }
      }
    }
  };
  
  /**
   * When the fade-in ends, it makes the layout visible and starts the fade-out timer, unless
   * stop() has cleared or interrupted the fade-in thread in the meantime.
   */
  private static class FadeInAnimationListener extends SimpleAnimationListener {

    private final TouchGestureListener touchGestureListener;
    private final View articlesButtonsLayout;
  
    public FadeInAnimationListener(TouchGestureListener touchGestureListener, View articlesButtonsLayout) {
      this.touchGestureListener = touchGestureListener;
      this.articlesButtonsLayout = articlesButtonsLayout;
    }
  
    @Override
    public void onAnimationEnd(Animation animation) {
      articlesButtonsLayout.setVisibility(View.VISIBLE);
      // start the timer
      if (touchGestureListener.runningThread != null && !touchGestureListener.runningThread.isInterrupted()) {
        touchGestureListener.startFadeOutTimer();
      }
    }
  };

  /**
   * Supplies the context, the UI handler, view lookup and the shared showing flag that this
   * listener reads and updates.
   */
  public interface FadeViewController {

    boolean isShowingView();
    void setIsShowingView(boolean isShowingView);
    Context getContext();
    Handler getHandler();
    View findView(int id);
  }
}
