package se.synenia.media.reader.avg;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An AVG image as read by {@link AvgParser}: an ordered list of {@link GraphicalState}s (path styles,
 * transformations and paths), the size of the canvas the coordinates refer to and, if the image is
 * animated, its {@link Animation}.
 */
public class AvgImage
{
	private final List<GraphicalState> mGraphicalStates = new ArrayList<GraphicalState>();
	/**
	 * One Paint is shared by all draws and reset at the start of each, so no style carries over
	 * from the last draw.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * A width or height of 0 or less makes draw do nothing.
	 */
	private float mCanvasWidth = 1f;
	private float mCanvasHeight = 1f;
	private Animation mAnimation;

	public void addGraphicalState(GraphicalState state)
	{
		mGraphicalStates.add(state);
	}

	public List<GraphicalState> getGraphicalStates()
	{
		return Collections.unmodifiableList(mGraphicalStates);
	}

	public float getCanvasWidth()
	{
		return mCanvasWidth;
	}

	public void setCanvasWidth(float width)
	{
		mCanvasWidth = width;
	}

	public float getCanvasHeight()
	{
		return mCanvasHeight;
	}

	public void setCanvasHeight(float height)
	{
		mCanvasHeight = height;
	}

	public Animation getAnimation()
	{
		return mAnimation;
	}

	public void setAnimation(Animation animation)
	{
		mAnimation = animation;
	}

	/**
	 * Sets the color of every path style that has the class {@param cls}.
	 */
	public void setColorForClass(String cls, int color)
	{
		// Only path styles carry classes; all other states are skipped.
		for (GraphicalState state : mGraphicalStates)
		{
			if (state instanceof PathStyle)
				((PathStyle) state).setColorForClass(cls, color);
		}
	}

	/**
	 * Draws the image as it looks when its animation (if any) has not started.
	 */
	public void draw(Canvas canvas, float width, float height)
	{
		draw(canvas, width, height, 0f);
	}

	/**
	 * Draws the image as it looks at a point of its animation.
	 *
	 * @param progress How far the animation has come, from 0 (start) to 1 (end), see
	 * {@link Animation#getProgress(long)}. Ignored if the image is not animated.
	 */
	public void draw(Canvas canvas, float width, float height, float progress)
	{
		// An image without animation is drawn at key frame 0 with no interpolation.
		if (mAnimation == null)
			draw(canvas, width, height, 0, 0f);
		else
			draw(canvas, width, height, mAnimation.getStartFrame(progress), mAnimation.getRatio(progress));
	}

	/**
	 * Draws the image, scaled to fit (keeping its aspect ratio) and centered in a <code>width</code> x
	 * <code>height</code> area at the origin of {@param canvas}.
	 *
	 * @param startFrame The key frame to draw from.
	 * @param t How far in between {@param startFrame} and the next key frame to draw (0 - 1).
	 */
	public void draw(Canvas canvas, float width, float height, int startFrame, float t)
	{
		// An empty area or canvas size draws nothing, which also keeps the division below from
		// dividing by zero.
		if (mCanvasWidth <= 0 || mCanvasHeight <= 0 || width <= 0 || height <= 0)
			return;

		// Uses the tighter side's scale, then centres the other side. A 100 x 50 canvas in a 300 x
		// 300 area gets scale 3 and 75 px above and below.
		float scale = Math.min(width / mCanvasWidth, height / mCanvasHeight);
		Matrix postApplyMatrix = new Matrix();
		postApplyMatrix.setScale(scale, scale);
		postApplyMatrix.postTranslate((width - mCanvasWidth * scale) / 2f, (height - mCanvasHeight * scale) / 2f);

		mPaint.reset();
		mPaint.setAntiAlias(true);

		DrawContext ctx = new DrawContext(mPaint, postApplyMatrix, scale);
		ctx.setCanvas(canvas);

		int count = mGraphicalStates.size();

		for (int i=0;i<count;i++)
		{
			GraphicalState state = mGraphicalStates.get(i);

			// A transformations tag without any transformation has nothing to apply
			if (state instanceof Transformations && ((Transformations) state).mTransformations.isEmpty())
				continue;

			// Let the states applied so far finish their work (draw their path, undo their transformations...)
			for (int j=0;j<i;j++)
				mGraphicalStates.get(j).aboutToApplyState(state, ctx);

			state.apply(ctx, startFrame, t);
		}

		// Nothing more to apply: draw what is left and undo everything
		for (int i=0;i<count;i++)
			mGraphicalStates.get(i).aboutToApplyState(null, ctx);

		// The canvas is only valid for this call, so it is taken out of the context afterwards.
		ctx.setCanvas(null);
	}
}
