/*
 * A Gallery shows the name of the child at its horizontal center in a title view and defers a page
 * update until touch ends. onSizeChanged records the center x. getChildStaticTransformation
 * compares each drawn child's midpoint with that center and posts a title change through the
 * handler. onTouchEvent records whether a finger is down, which canUpdateUI exposes. On release or
 * cancel it schedules PostUpdater.postUpdate after the coverflow animation duration, replacing any
 * pending request.
 */
package com.velrotor.reader.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.model.network.PostUpdater;

public class ImageContainerGallery extends Gallery implements AdapterImageViewContainer {

    private static final String TAG = ImageContainerGallery.class.toString();
    private static final int MESSAGE_UPDATE_PAGES = 1;
    private boolean fingerUp = true;
    private PostUpdater postUpdater = null;
    /**
     * Remembers the last centered child so the title is set once per change of centered child, not
     * on every frame.
     */
    private View lastCenterChild = null;
    protected int mCoveflowCenter;
    /**
     * A Handler built without a Looper binds to the constructing thread, normally the UI thread,
     * so posted title updates and delayed messages run there.
     */
    protected final Handler handler = new TouchHandler();
    protected int imageViewID = 0;
    protected TextView title = null;

    public ImageContainerGallery(Context context) {
        super(context);
    }

    public ImageContainerGallery(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ImageContainerGallery(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * When a new child reaches the center of the gallery its name is shown in the title view.
     * Children away from the center are invalidated.
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation transformation) {
        final int childCenter = getCenterOfView(child);
        // Exact equality: a child counts as centered only when its midpoint lands on
        // mCoveflowCenter. For example, width 600 with no padding gives a center of 300, which a
        // 200-wide child at left 200 matches.
        if (childCenter == mCoveflowCenter) {
            Holder holder = null;
            if (child.getTag() instanceof Holder) {
                holder = (Holder) child.getTag();
            }
            if (holder != null && title != null && child != lastCenterChild) {
                lastCenterChild = child;
                final Holder finalHolder = holder;
                // The text change is posted so it runs after the current drawing pass instead of
                // inside it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        title.setText(finalHolder.getName());
                    }
                });
            }
        } else {
            child.invalidate();
        }
        // Returning true makes Gallery apply the transformation, which this method leaves
        // unchanged.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // getWidth already reflects the new size here, so the center is recomputed before the
        // superclass handles the change.
        mCoveflowCenter = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean canUpdateUI() {
        return fingerUp;
    }

    @Override
    public void setPostUpdater(PostUpdater postUpdater) {
        this.postUpdater = postUpdater;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventAction = event.getAction();
        if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
            fingerUp = true;
        } else {
            fingerUp = false;
        }
        // Only release or cancel schedules work. Removing the pending message first means a quick
        // series of taps yields one postUpdate, duration ms after the last release.
        if (fingerUp && postUpdater != null) {
            int duration = getContext().getResources().getInteger(R.integer.coverflow_animation_duration);
            Message message = handler.obtainMessage(MESSAGE_UPDATE_PAGES, postUpdater);
            handler.removeMessages(MESSAGE_UPDATE_PAGES);
            handler.sendMessageDelayed(message, duration);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setImageViewID(int imageViewID) {
        this.imageViewID = imageViewID;
    }

    @Override
    public void setTitleView(TextView textView) {
        title = textView;
    }

    /**
     * Find the center of the gallery.
     *
     * @return The center of the gallery.
     */
    private int getCenterOfCoverflow() {
        // Midpoint of the content area: width 600 with left padding 20 and right padding 40 gives
        // (600-20-40)/2+20 = 290.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    /**
     * Find the center of the view.
     *
     * @param view The view where the center is calculated.
     * @return The center of the view.
     */
    protected static int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    /**
     * Static, so the handler holds no reference to the gallery; the updater arrives in msg.obj.
     */
    private static class TouchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_UPDATE_PAGES:
                    PostUpdater postUpdater = (PostUpdater) msg.obj;
                    postUpdater.postUpdate();
                    break;
            }
        }
    }

    /**
     * Implemented by objects set as a child's tag, which supply the name shown in the title view.
     */
    public interface Holder {
        String getName();
    }
}
