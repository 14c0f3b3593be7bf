/*
 * One drawable path built from a starting point and a list of segments, each with per-frame
 * values. apply rebuilds the Android path for a frame and fraction, transforms it by the context
 * matrix, and marks it as pending. The drawing itself happens in aboutToApplyState, when the next
 * state is about to run: the path is closed, drawn with the current paint and reset. Apply and
 * draw must therefore alternate.
 */
package se.synenia.media.reader.avg;

import java.util.ArrayList;
import java.util.List;

public class Path implements GraphicalState
{
    private final List<PathPart> mPathStateChanges = new ArrayList<PathPart>();
    /**
     * Reused for every frame; rewind empties it after each draw.
     */
    private final android.graphics.Path mPath = new android.graphics.Path();
    /**
     * True between apply and the draw in aboutToApplyState, so a path that was never applied is
     * not drawn.
     */
    private boolean mApplied = false;
    private final Point[] mStartingPosFrames;
    private final FillType mFillType;

    public Path(Point[] startingPosFrames, FillType fillType)
    {
        mStartingPosFrames = startingPosFrames;
        mFillType = fillType;
    }

    /**
     * Maps a frame index into 0 to getFrameCount() - 1, so a segment with fewer frames holds its
     * last value. With 2 frames, start frame 1 gives frame1 = 1 and frame2 = clamp(2) = 1.
     */
    private int clampToFrameCount(int index, PathPart part)
    {
        if (index < 0) {
            return 0;
        }
        int frameCount = part.getFrameCount();
        if (index >= frameCount) {
            return frameCount - 1;
        }
        return index;
    }

    @Override
    public void aboutToApplyState(GraphicalState gs, DrawContext ctx)
    {
        // Draw the accumulated path before the next state is applied.
        if (!mApplied)
            return;

        mPath.close();
        ctx.canvas.drawPath(mPath, ctx.paint);
        // Rewinding keeps the allocated storage and discards the contours, so the next apply
        // starts from an empty path.
        mPath.rewind();
        mApplied = false;
    }

    public void addPathStateChange(PathPart psc)
    {
        mPathStateChanges.add(psc);
    }

    @Override
    public void apply(DrawContext ctx, int startFrame, float t)
    {
        // Out-of-range start frames are pinned to the first frame at t 0 or the last frame at t 1.
        // With no starting positions, only the lower bound is applied.
        if (startFrame < 0) {
            startFrame = 0;
            t = 0;
        } else if (startFrame >= mStartingPosFrames.length && mStartingPosFrames.length > 0) {
            startFrame = mStartingPosFrames.length - 1;
            t = 1f;
        }

        int index = startFrame;

        mPath.setFillType(mFillType.toNative());

        if (mStartingPosFrames.length > 0)
        {
            Point p1 = mStartingPosFrames[index];
            // On the last frame there is no next frame, so the start point stays put.
            Point p2 = index < (mStartingPosFrames.length - 1) ? mStartingPosFrames[index + 1] : p1;
            float x = p1.x * (1 - t) + p2.x * t;
            float y = p1.y * (1 - t) + p2.y * t;
            mPath.moveTo(x, y);
        }

        for (PathPart psc: mPathStateChanges)
        {
            // Zero-frame segments, such as a circle or curve built from empty lists, are skipped
            // so that clamping never yields index -1.
            if (psc.getFrameCount() == 0)
                continue;
            int frame1 = clampToFrameCount(startFrame, psc);
            int frame2 = clampToFrameCount(startFrame + 1, psc);
            psc.apply(mPath, frame1, frame2, t);
        }

        // Apply the context's accumulated transformations to the path
        mPath.transform(ctx.getMatrix());

        mApplied = true;
    }

    public FillType getFillType()
    {
        return mFillType;
    }

	public Point[] getStartingPosFrames()
	{
		return mStartingPosFrames;
	}

	public List<PathPart> getStateChanges()
	{
		return mPathStateChanges;
	}
}
