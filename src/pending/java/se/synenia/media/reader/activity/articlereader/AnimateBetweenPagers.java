/*
 * Cross-fades between two ViewPagers as progress runs from 0 (first pager shown) to 1 (second
 * pager shown). During the animation both pagers stay visible. The first fades out, shrinks toward
 * 0.8 scale and slides down by up to 80% of its height, while the second fades in and grows from
 * 0.8 to full size. At the end, a pager whose computed alpha is zero is hidden, and its current
 * fragment's user-visible hint is set to match.
 */
package se.synenia.media.reader.activity.articlereader;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import se.synenia.media.reader.adapter.FragmentPager;
import se.synenia.media.reader.utils.AnimatedValue;
import se.synenia.media.reader.utils.MathUtils;

public class AnimateBetweenPagers extends AnimatedValue {

  private ViewPager viewPager;
  private ViewPager secondPager;

  public AnimateBetweenPagers(ViewPager viewPager, ViewPager secondPager) {
    this.viewPager = viewPager;
    this.secondPager = secondPager;
  }

  @Override public void onEnd(float progress) {
    // Alpha on a 0–255 scale: progress 0 gives 256, clamped to 255. Progress 0.5 gives 128, and
    // progress 1 gives 0, which hides the first pager.
    float viewPagerAlpha = MathUtils.clamp((1 - progress) * 256f, 0f, 255f);
    // The complement of the first pager's alpha, so at progress 0 this is 0 and the second pager
    // is hidden. Any progress strictly between 0 and 1 leaves both pagers visible.
    float secondPagerAlpha = 255 - viewPagerAlpha;

    boolean isViewPagerVisible = viewPagerAlpha > 0;
    boolean isSecondPagerVisible = secondPagerAlpha > 0;

    viewPager.setVisibility(isViewPagerVisible ? View.VISIBLE : View.GONE);
    secondPager.setVisibility(isSecondPagerVisible ? View.VISIBLE : View.GONE);

    FragmentPager viewHolder = (FragmentPager) viewPager.getAdapter();
    if (viewHolder != null ) {
      viewHolder.getFragment(viewPager.getCurrentItem()).setUserVisibleHint(isViewPagerVisible);
    }
    viewHolder = (FragmentPager) secondPager.getAdapter();
    if (viewHolder != null ) {
      viewHolder.getFragment(secondPager.getCurrentItem()).setUserVisibleHint(isSecondPagerVisible);
    }
  }

  @Override public void onValueUpdated(float progress) {
    float progress2 = 1 - progress;
    float viewPagerScale = (float)MathUtils.lerp(0.8, 1.0, progress2);
    // The first pager moves down as progress grows. With a height of 1000 and progress 1,
    // progress2 is 0, giving a translation of 800.
    float viewPagerTranslationY = (float)MathUtils.lerp(viewPager.getHeight() * 0.8, 0, progress2);
    float secondPagerScale = (float)MathUtils.lerp(0.8, 1.0, progress);

    // Both pagers are forced visible because onEnd may have set one of them to GONE.
    viewPager.setVisibility(View.VISIBLE);
    secondPager.setVisibility(View.VISIBLE);

    viewPager.setAlpha(progress2);
    viewPager.setScaleX(viewPagerScale);
    viewPager.setScaleY(viewPagerScale);
    viewPager.setTranslationY(viewPagerTranslationY);

    secondPager.setAlpha(progress);
    secondPager.setScaleX(secondPagerScale);
    secondPager.setScaleY(secondPagerScale);
  }
}
