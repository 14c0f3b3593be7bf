package com.velrotor.reader.utilities.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.velrotor.reader.utilities.L;

import java.lang.ref.WeakReference;

/**
 * Loads images into ImageViews off the UI thread (after Android's "Displaying Bitmaps Efficiently" sample): a
 * bitmap in the memory cache is shown at once, otherwise a background task makes it with
 * {@link #processBitmap(Object, Object)} while the view shows a loading bitmap. A view that gets another image
 * cancels the task of its former one.
 */
public abstract class ImageWorker {

    private static final String TAG = "ImageWorker";
    private static final int FADE_IN_TIME = 200;

    protected final Context mContext;
    protected final Resources mResources;
    private boolean mFadeInBitmap = true;
    private boolean mExitTasksEarly = false;
    protected boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    protected ImageWorker(Context context) {
        mContext = context;
        mResources = context.getResources();
    }

    /**
     * Shows the image made of data (and data2, e.g. its vector file) in imageView.
     */
    public void loadImage(Object data, Object data2, Bitmap loadingBitmap, ImageView imageView) {
        if (data == null || imageView == null) {
            return;
        }
        String key = cacheKey(data, data2);
        Bitmap cached = getBitmapFromCache(key);
        if (cached != null && !cached.isRecycled()) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (cancelPotentialWork(data, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(data, data2, imageView);
            imageView.setImageDrawable(new AsyncDrawable(mResources, loadingBitmap, task));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void loadImage(Object data, ImageView imageView) {
        loadImage(data, null, null, imageView);
    }

    /** Makes the bitmap of data (on a worker thread). */
    public abstract Bitmap processBitmap(Object data, Object data2);

    /** The cached bitmap under key, or null. */
    protected abstract Bitmap getBitmapFromCache(String key);

    /** Keeps a bitmap made under key. */
    protected abstract void addBitmapToCache(String key, Bitmap bitmap);

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    /** While true, tasks not yet done give up (the screen is going away). */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    public void flushCache() {
    }

    public void clearCache() {
    }

    public void closeCache() {
    }

    /** Cancels the task loading into imageView, if any. */
    public static void cancelWork(ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            task.cancel(true);
            L.d(TAG, "cancelWork - cancelled work for " + task.data);
        }
    }

    /** Cancels a task for other data in imageView; false when a task for the same data is running already. */
    public static boolean cancelPotentialWork(Object data, ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            if (task.data == null || !task.data.equals(data)) {
                task.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    private static String cacheKey(Object data, Object data2) {
        return data2 == null ? String.valueOf(data) : data + "|" + data2;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (mFadeInBitmap) {
            TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(mResources, bitmap) });
            imageView.setImageDrawable(transition);
            transition.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final Object data;
        private final Object data2;
        private final WeakReference<ImageView> imageViewReference;

        BitmapWorkerTask(Object data, Object data2, ImageView imageView) {
            this.data = data;
            this.data2 = data2;
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return null;
                    }
                }
            }
            Bitmap bitmap = null;
            if (!isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
                bitmap = processBitmap(data, data2);
            }
            if (bitmap != null) {
                addBitmapToCache(cacheKey(data, data2), bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled() || mExitTasksEarly) {
                bitmap = null;
            }
            ImageView imageView = getAttachedImageView();
            if (bitmap != null && imageView != null) {
                setImageBitmap(imageView, bitmap);
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            synchronized (mPauseWorkLock) {
                mPauseWorkLock.notifyAll();
            }
        }

        private ImageView getAttachedImageView() {
            ImageView imageView = imageViewReference.get();
            return getBitmapWorkerTask(imageView) == this ? imageView : null;
        }
    }

    /** The loading bitmap of a view, remembering the task that loads the view's real image. */
    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> taskReference;

        AsyncDrawable(Resources resources, Bitmap bitmap, BitmapWorkerTask task) {
            super(resources, bitmap);
            taskReference = new WeakReference<>(task);
        }

        BitmapWorkerTask getBitmapWorkerTask() {
            return taskReference.get();
        }
    }
}
