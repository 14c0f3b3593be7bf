package se.synenia.media.reader.avg;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view showing an {@link AvgImage}. If the image is animated, its animation is played once,
 * starting the first time the image is drawn after it was set.
 */
public class AvgImageView extends View
{
	private AvgImage mAvgImage;
	/**
	 * -1 means not started: the next onDraw takes its own time as the start.
	 */
	private long mAnimationStart = -1;

	public AvgImageView(Context context)
	{
		this(context, null);
	}

	public AvgImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AvgImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * @param rawResourceId The id of a raw resource (R.raw.*) holding the AVG XML.
	 */
	public void setAvgImage(int rawResourceId)
	{
		setAvgImage(AvgParser.createFromRawResourceId(getResources(), rawResourceId));
	}

	public void setAvgImage(AvgImage avgImage)
	{
		// Setting the same image again leaves its animation where it is.
		if (avgImage == mAvgImage)
			return;

		mAvgImage = avgImage;
		mAnimationStart = -1;
		invalidate();
	}

	public AvgImage getAvgImage()
	{
		return mAvgImage;
	}

	/**
	 * Plays the image's animation again from its start.
	 */
	public void restartAnimation()
	{
		mAnimationStart = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (mAvgImage == null)
			return;

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();

		float progress = 0f;
		Animation animation = mAvgImage.getAnimation();

		if (animation != null)
		{
			// uptimeMillis does not jump with wall-clock changes, so progress only moves forward.
			long now = SystemClock.uptimeMillis();

			if (mAnimationStart < 0)
				mAnimationStart = now;

			progress = animation.getProgress(now - mAnimationStart);
		}

		// The padding is applied as a translation; restoring keeps it from affecting later drawing
		// on the canvas.
		int saveCount = canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		mAvgImage.draw(canvas, width, height, progress);
		canvas.restoreToCount(saveCount);

		// Redraws every frame until progress reaches 1, then stops with the last frame shown.
		if (animation != null && progress < 1f)
			postInvalidateOnAnimation();
	}
}
