/*
 * An AsyncTask that drains a queue of DownloadImageTasks on its background thread. It starts each
 * one on the shared thread pool executor, waiting a medium delay between starts. addToPool can add
 * tasks while draining goes on. When the queue is empty or the wait is interrupted, onPostExecute
 * calls the optional Notify callback.
 */
package com.velrotor.reader.fragments.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.velrotor.reader.R;
import com.velrotor.reader.utilities.L;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskPoolController extends AsyncTask<DownloadImageTask, Void, Void> {

    private static final String TAG = TaskPoolController.class.toString();
    /**
     * CopyOnWriteArrayList lets addToPool run from other threads while doInBackground removes
     * entries.
     */
    private final List<DownloadImageTask> taskPool = new CopyOnWriteArrayList<DownloadImageTask>();
    private final Notify notify;
    private final Context context;

    public TaskPoolController(Context context, Notify notify) {
        this.context = context;
        this.notify = notify;
    }

    @Override
    protected Void doInBackground(DownloadImageTask... params) {
        if (params != null && params.length > 0) {
            taskPool.addAll(Arrays.asList(params));
        }
        // Emptiness is checked again after each delay, so tasks added during the sleep are picked
        // up; once the loop ends, later additions are never started.
        while(!taskPool.isEmpty()) {
            // Remove next from task pool
            DownloadImageTask downloadImageTask = taskPool.remove(0);
            // Execute
            downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            try {
                // An interruption breaks the loop and leaves any remaining tasks in the pool
                // unstarted.
                Thread.sleep(context.getResources().getInteger(R.integer.delay_medium));
            } catch (InterruptedException e) {
                L.d(TAG, context.getResources().getString(R.string.log_thread_interrupted));
                break;
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // notify is optional; null skips the callback.
        if (notify != null) {
            notify.isDone();
        }
    }

    public void addToPool(DownloadImageTask task) {
        taskPool.add(task);
    }

    public interface Notify {
        public void isDone();
    }

}
