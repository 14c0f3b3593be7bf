package se.synenia.media.reader.avg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The timing of an animated AVG image: how long it runs and where its key frames are.
 *
 * The animated attributes of the image (path points, radii, transformations...) hold one value per key frame.
 * Each <code>frame</code> tag adds the position of the next key frame, given as <code>t</code>, a fraction
 * (0 - 1) of the animation's duration. Key frames are expected in ascending order. An animation without
 * frame tags goes from the first to the second key frame over its whole duration.
 */
public class Animation
{
	private final float mDuration;
	/**
	 * The key frame positions, in the order addFrame received them; nothing here sorts them.
	 */
	private final List<Float> mFrames = new ArrayList<Float>();

	/**
	 * @param duration The length of the animation, in seconds.
	 */
	public Animation(float duration)
	{
		mDuration = duration;
	}

	public float getDuration()
	{
		return mDuration;
	}

	public void addFrame(float t)
	{
		mFrames.add(t);
	}

	public List<Float> getFrames()
	{
		return Collections.unmodifiableList(mFrames);
	}

	public int getFrameCount()
	{
		return mFrames.size();
	}

	/**
	 * @param elapsedMillis The time since the animation started, in milliseconds.
	 * @return How far the animation has come, from 0 (start) to 1 (finished).
	 */
	public float getProgress(long elapsedMillis)
	{
		// Zero or negative duration counts as finished at once. The duration is in seconds, so 750
		// ms into a 1.5 s animation gives 0.5.
		if (mDuration <= 0 || elapsedMillis >= mDuration * 1000f)
			return 1f;

		if (elapsedMillis <= 0)
			return 0f;

		return elapsedMillis / (mDuration * 1000f);
	}

	/**
	 * @param progress How far the animation has come (0 - 1).
	 * @return The index of the last key frame at or before {@param progress}, which is what
	 * {@link GraphicalState#apply(DrawContext, int, float)} takes as its start frame. -1 if
	 * {@param progress} is before the first key frame.
	 */
	public int getStartFrame(float progress)
	{
		// Without frame tags, frame 0 is the start until progress reaches 1, then frame 1.
		if (mFrames.isEmpty())
			return progress < 1f ? 0 : 1;

		int startFrame = -1;

		// Relies on ascending frames: the scan stops at the first frame past progress. Frames 0,
		// 0.5, 1 and progress 0.7 give 1.
		for (int i=0;i<mFrames.size();i++)
		{
			if (mFrames.get(i) <= progress)
				startFrame = i;
			else
				break;
		}

		return startFrame;
	}

	/**
	 * @param progress How far the animation has come (0 - 1).
	 * @return How far (0 - 1) {@param progress} is between the start frame given by
	 * {@link #getStartFrame(float)} and the key frame after it.
	 */
	public float getRatio(float progress)
	{
		if (mFrames.isEmpty())
			return Math.max(0f, Math.min(1f, progress));

		int startFrame = getStartFrame(progress);

		// Before the first key frame, or at/after the last one: hold that frame
		if (startFrame < 0 || startFrame >= mFrames.size() - 1)
			return 0f;

		float start = mFrames.get(startFrame);
		float end = mFrames.get(startFrame + 1);

		// Two frames at the same position jump straight to the later one, which also avoids
		// dividing by zero.
		if (end <= start)
			return 1f;

		// Frames 0.5 and 1 with progress 0.75 give (0.75 - 0.5) / 0.5 = 0.5.
		return Math.max(0f, Math.min(1f, (progress - start) / (end - start)));
	}
}
