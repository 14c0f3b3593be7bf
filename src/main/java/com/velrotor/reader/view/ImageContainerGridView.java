/*
 * A GridView that, like the gallery, records whether a finger is on the view and schedules
 * PostUpdater.postUpdate one coverflow animation duration after touch ends. canUpdateUI reports
 * that finger state, while the image view id and title view passed in through the interface are
 * accepted but not used.
 */
package com.velrotor.reader.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.model.network.PostUpdater;

public class ImageContainerGridView extends GridView implements AdapterImageViewContainer {

    private static final String TAG = ImageContainerGridView.class.toString();
    private static final int MESSAGE_UPDATE_PAGES = 1;
    /**
     * True until the first touch, so updates are allowed before any interaction.
     */
    private boolean fingerUp = true;
    private PostUpdater postUpdater = null;
    private final Handler handler = new TouchHandler();

    public ImageContainerGridView(Context context) {
        super(context);
    }

    public ImageContainerGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ImageContainerGridView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * The grid shows no title and uses no image id, so these setters do nothing.
     */
    @Override
    public void setImageViewID(int imageViewID) {
    }

    @Override
    public void setTitleView(TextView textView) {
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
        // Every other action, such as ACTION_DOWN or ACTION_MOVE, marks the finger as down.
        if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
            fingerUp = true;
        } else {
            fingerUp = false;
        }
        // Any pending update is dropped first, so only the latest release triggers postUpdate.
        if (fingerUp && postUpdater != null) {
            Message message = handler.obtainMessage(MESSAGE_UPDATE_PAGES, postUpdater);
            handler.removeMessages(MESSAGE_UPDATE_PAGES);
            handler.sendMessageDelayed(message, getContext().getResources().getInteger(R.integer.coverflow_animation_duration));
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Static, so the handler keeps no reference to the grid; the updater is carried in msg.obj.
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
}
