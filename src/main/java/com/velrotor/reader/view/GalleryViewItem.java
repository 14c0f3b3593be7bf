/*
 * A horizontal row view shows one item's title, publication date, download button, progress bar
 * and "new" badge, inflated from a layout chosen through styled attributes. setup acts only on
 * Provisional items. It stores the parent through a soft reference, fills the texts, and asks a
 * lazily created BackgroundStateUpdateTask for its progress state to pick the button behaviour.
 * The single task field is shared by createDownloadProgressTask, startProgressBar and
 * stopDownloadProgressBar. The task's done runnable clears that field and switches the button to
 * the complete state, and destroy cancels any task still held.
 */
package com.velrotor.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.fragments.helper.ImageContainerParent;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.utilities.network.BackgroundStateUpdateTask;

import java.lang.ref.SoftReference;

public class GalleryViewItem extends LinearLayout {
    private static final String TAG = GalleryViewItem.class.toString();

    /**
     * Starts out empty, so click listeners find no parent and do nothing until setup stores one;
     * the soft reference lets the parent be reclaimed under memory pressure.
     */
    private SoftReference<ImageContainerParent> parentSoftReference = new SoftReference<ImageContainerParent>(null);
    private View button;
    private TextView title;
    private TextView date;
    private ProgressBar progressBar;
    private final View newBadge;
    private BackgroundStateUpdateTask downloadProgressUpdateTask;
    /**
     * Drawable resource applied to the button in the complete state; 0 when the attribute is
     * absent.
     */
    private int idDownload;

    public GalleryViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Retrieve id's for resources used from attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GalleryViewItemFragmentArguments, 0, 0);
        // Falls back to the default details layout when the attribute is missing, including when
        // attrs is null.
        int layoutId = a.getResourceId(R.styleable.GalleryViewItemFragmentArguments_item_layout, R.layout.kiosk_view_item_details);
        idDownload = a.getResourceId(R.styleable.GalleryViewItemFragmentArguments_item_downloaded_drawable, 0);
        // Both ids are read before recycling, because a TypedArray must not be used after recycle.
        a.recycle();

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated layout is added to this view and the returned
        // container is this view itself. Any looked-up child may be null if the layout lacks that
        // id, which is why the methods below check for null.
        final View container = inflater.inflate(layoutId, this, true);
        button = container.findViewById(R.id.item_download);
        title = (TextView) container.findViewById(R.id.kiosk_view_item_text_title);
        date = (TextView) container.findViewById(R.id.kiosk_view_item_text_date);
        progressBar = (ProgressBar) container.findViewById(R.id.download_progress);
        newBadge = container.findViewById(R.id.new_badge);
    }

    public GalleryViewItem(Context context) {
        this(context, null);
    }

    /**
     * defStyle is ignored; this simply delegates to the two-argument constructor.
     */
    public GalleryViewItem(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /**
     * Cancels and forgets the progress task so it stops driving this row's progress bar.
     */
    public void destroy() {
        stopDownloadProgressBar();
    }

    /**
     * Non-Provisional containers are ignored entirely, leaving any earlier texts and listeners in
     * place.
     */
    public void setup(final Context context, final ImageContainer imageContainer, ImageContainerParent parent) {
        if (imageContainer instanceof Provisional) {
            parentSoftReference = new SoftReference<ImageContainerParent>(parent);
            final Provisional provisional = (Provisional) imageContainer;
            if (title != null) {
                title.setText(provisional.getTitle(context));
            }
            if (date != null) {
                date.setText(provisional.getPublished());
            }
            // Creates the task only if none exists and reads its state. Only incomplete starts the
            // task immediately. oldVersion also shows the badge, and it waits for a button click,
            // as uninitialised does.
            switch (createDownloadProgressTask(context, provisional)) {
                case complete:
                    setButtonComplete(provisional);
                    break;
                case incomplete:
                    setButtonIncomplete(context, provisional);
                    startProgressBar(context, provisional);
                    break;
                case oldVersion:
                    setBadgeVisible(true);
                    setButtonIncomplete(context, provisional);
                    break;
                case uninitialised:
                    setButtonIncomplete(context, provisional);
                    break;
            }
        }
    }

    /**
     * On complete show the downloaded drawable on the button and let a click open the item via the parent.
     *
     * @param imageContainer For resources and referencing
     */
    private void setButtonComplete(final ImageContainer imageContainer) {

        if (button != null) {
            // With idDownload 0 this removes the button background rather than setting one.
            button.setBackgroundResource(idDownload);
            button.invalidate();
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The parent is resolved at click time, so a reclaimed parent makes the click
                    // a no-op.
                    ImageContainerParent imageContainerParent = parentSoftReference.get();
                    if (imageContainerParent != null) {
                        imageContainerParent.onItemClick(imageContainer);
                    }
                }
            });
            button.invalidate();
        }
    }

    /**
     * On incomplete let a click notify the parent and start the download progress bar.
     */
    private void setButtonIncomplete(final Context context, final Provisional provisional) {
        if (button != null) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageContainerParent imageContainerParent = parentSoftReference.get();
                    if (imageContainerParent != null) {
                        imageContainerParent.onItemClickAlternative(provisional);
                    }
                    // Runs after the parent is notified; startProgressBar does nothing if the task
                    // is already running.
                    startProgressBar(context, provisional);
                }
            });
        }
    }

    /**
     * Setup code for {@code BackgroundStateUpdateTask} finish
     *
     * @return Returns runnable to run when {@code BackgroundStateUpdateTask} is done, or null when there is no button
     */
    private Runnable getUpdateDoneRunnable(final ImageContainer imageContainer) {
        // Without a button there is nothing to switch to complete, so the task is given null
        // instead of a runnable.
        if (button == null) {
            return null;
        }
        return new Runnable() {
            @Override
            public void run() {
                // Clears the finished task so a later startProgressBar creates a fresh one, then
                // makes the button open the item and hides the badge.
                stopDownloadProgressBar();
                setButtonComplete(imageContainer);
                setBadgeVisible(false);
            }
        };
    }

    private void setBadgeVisible(boolean visible) {
        if (newBadge != null) {
            newBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
            newBadge.invalidate();
        }
    }

    /**
     * Call {@code createDownloadProgressTask()} and starts the download progress bar.
     */
    private void startProgressBar(Context context, Provisional provisional) {
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in parallel with other
        // AsyncTasks instead of on the serial default executor.
        if (!isDownloadInProgress()) {
            createDownloadProgressTask(context, provisional);
            downloadProgressUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Creates a {@code BackgroundStateUpdateTask} if there is none yet. The task is not started here.
     *
     * @return Returns the progress of the task
     */
    private BackgroundStateUpdateTask.Progress createDownloadProgressTask(Context context, Provisional provisional) {
        if (downloadProgressUpdateTask == null) {
            // The task is bound to the first provisional passed in; later calls reuse it until
            // stopDownloadProgressBar clears the field.
            downloadProgressUpdateTask = new BackgroundStateUpdateTask(context, provisional, progressBar, null, getUpdateDoneRunnable(provisional));
        }
        BackgroundStateUpdateTask.Progress progress = downloadProgressUpdateTask.getProgress();
        return progress;
    }

    /**
     * Checks to see if {@code downloadProgressUpdateTask} is already running.
     *
     * @return Returns true when task is running or else false
     */
    private boolean isDownloadInProgress() {
        return downloadProgressUpdateTask != null && downloadProgressUpdateTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * Canceling the download progress bar and stopping the task running it
     */
    private void stopDownloadProgressBar() {
        if (downloadProgressUpdateTask != null) {
            // cancel(true) may also interrupt the task's background thread if it is running.
            downloadProgressUpdateTask.cancel(true);
        }
        downloadProgressUpdateTask = null;
    }
}
