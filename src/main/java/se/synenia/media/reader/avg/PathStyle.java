/*
 * Stroke and fill settings for the paths drawn after it: apply writes the cap, join, style, scaled
 * width and color into the shared paint. It may carry class names, through which setColorForClass
 * can recolor it.
 */
package se.synenia.media.reader.avg;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class PathStyle implements GraphicalState
{
    public final Cap mCap;
    public final Join mJoin;
    public final Style mStyle;
    public final float mWidth;
    public List<String> mClasses;
    public int mColor;

    public PathStyle(Cap cap, Join join, Style style, double width, int color)
    {
        mCap = cap;
        mJoin = join;
        mStyle = style;
        mWidth = (float) width;
        mColor = color;
    }

	@Override
	public void aboutToApplyState(GraphicalState gs, DrawContext ctx)
	{
	}

    public void addClass(String cls)
    {
        if (mClasses == null)
            mClasses = new ArrayList<String>();
        mClasses.add(cls);
    }

	@Override
	public void apply(DrawContext ctx, int startFrame, float t)
	{
		// NONE maps to a butt cap and ROUND to a round cap; any other cap leaves the paint's
		// current cap unchanged.
		switch (mCap)
		{
			case NONE:
				ctx.paint.setStrokeCap(Paint.Cap.BUTT);
				break;
				
			case ROUND:
				ctx.paint.setStrokeCap(Paint.Cap.ROUND);
				break;

			default:
				break;
		}
		
		switch (mJoin)
		{
			case MITER:
				ctx.paint.setStrokeJoin(Paint.Join.MITER);
				break;
				
			case BEVEL:
				ctx.paint.setStrokeJoin(Paint.Join.BEVEL);
				break;
				
			case ROUND:
				ctx.paint.setStrokeJoin(Paint.Join.ROUND);
				break;
		}

		switch (mStyle)
		{
			case FILL:
				ctx.paint.setStyle(Paint.Style.FILL);
				break;
				
			case FILL_AND_STROKE:
				ctx.paint.setStyle(Paint.Style.FILL_AND_STROKE);
				break;
				
			case STROKE:
				ctx.paint.setStyle(Paint.Style.STROKE);
				break;
		}

        // The width is in image units, so width 2 at scale 1.5 gives a 3-pixel stroke.
        ctx.paint.setStrokeWidth(mWidth * ctx.scale);

		ctx.paint.setColor(mColor);
	}

    /**
     * Changes the color only when the class was listed on the style; a style with no classes is
     * never matched.
     */
    public void setColorForClass(String cls, int color)
    {
        if (mClasses != null && mClasses.contains(cls))
        {
            mColor = color;
        }
    }

    public void setColor(int color)
    {
        mColor = color;
    }
}
