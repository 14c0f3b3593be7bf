/*
 * Shows a demo cover image in a fragment declared in XML. onInflate reads the customer and the
 * layout from the tag's attributes, and onCreateView inflates that layout and starts a background
 * thread. The thread downloads the newest demo provisional for that customer, posts a click
 * listener onto the view and starts LoadCoverImage for the ImageView. If the download fails or
 * finds nothing, the view keeps no image and no listener.
 */
package com.velrotor.reader.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrotor.reader.R;
import com.velrotor.reader.fragments.helper.LoadCoverImage;
import com.velrotor.reader.listener.DemoButtonClickListener;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.network.DownloadUtilities;

import java.io.IOException;
import java.lang.ref.SoftReference;

import org.json.JSONException;

/**
 * Fetches a demo image and prepares it for the screen.
 */
public class DemoImageFragment extends DialogFragment {

    private final static String TAG = DemoImageFragment.class.toString();

    /**
     * Set only in onInflate; if the reference has been cleared, onCreateView just inflates the
     * layout.
     */
    private SoftReference<AbstractServerActivity> activitySoftReference;
    private String customer = null;
    private int catalog = -1;
    private Provisional provisional = null;
    private int layout;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        AbstractServerActivity abstractServerActivity = (AbstractServerActivity) activity;
        activitySoftReference = new SoftReference<AbstractServerActivity>(abstractServerActivity);

        TypedArray array = activity.obtainStyledAttributes(attrs, R.styleable.DemoItemFragmentArguments);
        // getText returns null when the attribute is absent, so customer is then null.
        customer = (String) array.getText(R.styleable.DemoItemFragmentArguments_demo_customer);
        // Each TypedArray is recycled before the next one is obtained.
        array.recycle();

        array = activity.obtainStyledAttributes(attrs, R.styleable.DemoImageFragmentArguments);
        // Falls back to demo_image_fragment when the tag sets no layout.
        layout = array.getResourceId(R.styleable.DemoImageFragmentArguments_demo_image_layout, R.layout.demo_image_fragment);
        array.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup viewGroup, Bundle bundle) {

        final View view = layoutInflater.inflate(layout, viewGroup, false);

        final ImageView imageView = (ImageView) view.findViewById(R.id.demo_image);

        final AbstractServerActivity activity = activitySoftReference.get();

        if (activity != null) {
            final Handler handler = activity.getHandler();
            final Context context = activity.getApplicationContext();

            // Retrieve provisional demo
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Download the newest demo provisional for this specific customer.
                        provisional = DownloadUtilities.getNewestDemo(context, handler, customer);
                    } catch (IOException e) {
                        L.e(TAG, context.getString(R.string.log_debug_io_exception_caught), e);
                    } catch (JSONException e) {
                        L.e(TAG, context.getString(R.string.log_warn_json_error), e);
                    }

                    // Proceed if provisional was found.
                    if (provisional != null) {
                        // Final copy for the posted Runnable. The cover is loaded with section
                        // index 0 and a width of demo_image_width pixels.
                        final Provisional found = provisional;
                        // view.post sets the listener on the UI thread, because this code runs on
                        // the download thread.
                        view.post(new Runnable() {
                            public void run() {
                                // The listener receives the found provisional's customer and
                                // catalog.
                                view.setOnClickListener(new DemoButtonClickListener(activity, found.getCustomer(), found.getCatalog()));
                            }
                        });

                        // Load the front page picture.
                        new Thread(new LoadCoverImage(context,
                                handler,
                                imageView,
                                provisional,
                                context.getResources().getDimensionPixelSize(R.dimen.demo_image_width),
                                0)).start();
                    }
                }
            }).start();
        }

        return view;
    }
}
