/*
 * Page view that first shows a thumbnail and then loads the full archive page bitmaps. pageLoaded
 * starts a LoadArchivePageTask, which delivers the bitmaps through setArchivePage. When a complete
 * set arrives, the matrix is recalculated so the user's zoom and pan carry over, and the pages are
 * drawn side by side in place of the superclass's drawing. Search highlights are drawn on top when
 * either search flag is enabled. cleanup, stop and preOutAnimationCleanup release the bitmaps or
 * cancel the task.
 */
package com.velrotor.reader.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.View;

import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.listener.ScreenReceiver;
import com.velrotor.reader.model.spread.SpreadLoader;
import com.velrotor.reader.view.helpers.LoadArchivePageTask;
import com.velrotor.reader.view.images.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

public class ArchivePageView extends AbstractPageView implements LoadArchivePageTask.LoadArchivePageTaskCallback {

    private static final String TAG = ArchivePageView.class.toString();

    private Bitmap thumb;
    private BitmapFactory.Options thumbOptions;
    private LoadArchivePageTask loadArchivePageTask = null;
    private final List<Bitmap> pages = new ArrayList<Bitmap>();

    public ArchivePageView(SpreadActivity acitivity, SpreadLoader spreadLoader) {
        super(acitivity, spreadLoader);

    }

    @Override
    public void onDraw(Canvas canvas) {
        // The archive pages are drawn only once the full set is present; until then the superclass
        // draws the thumbnail.
        if(pages.size() == spreadLoader.getNumberOfPagesToShow()) {
            drawArchivePages(canvas);
        } else {
            super.onDraw(canvas);
        }

        // The highlight is drawn after the pages so it stays on top; both flags are read on every
        // draw.
        Resources resources = this.getResources();
        boolean archiveSearch = resources.getBoolean(R.bool.archive_search_enabled);
        boolean extendedArticleSearch = resources.getBoolean(R.bool.extended_search_enabled);
        if (archiveSearch || extendedArticleSearch) {
            drawSearchHighlight(canvas);
        }
    }

    @Override
    public boolean isDoingWork() {

        return false;
    }

    @Override
    public void cleanup(){
        super.cleanup();
        thumb = null;
        BitmapHelper.clearBitmapList(pages);
    }

    @Override
    public void preOutAnimationCleanup() {
        // The thumbnail and its fit matrix are restored before animating out; a null thumbOptions
        // means no thumbnail was ever set, so nothing is swapped.
        if(thumbOptions != null) {
            setImageBitmap(thumb);
            calculateBitmapMatrix(thumbOptions);
        }
        stopTask(loadArchivePageTask);
    }

    @Override
    public void stop () {
        super.stop();
        stopLoadArchiveTask();
    }

    /**
     * The width is the sum of all page widths because they are drawn edge to edge; two 800-pixel
     * pages give 1600. Before any pages arrive, the drawable's intrinsic width is used.
     */
    @Override
    public float getBitmapWidth() {
        float width;
        if(pages.isEmpty()) {
            width = getDrawable().getIntrinsicWidth();
        } else {
            int sum = 0;
            for(Bitmap b : pages) {
                sum += b.getWidth();
            }
            width = sum;
        }
        return width;
    }

    @Override
    public float getBitmapHeight() {
        // The height is taken from the first page only.
        return pages.isEmpty() ? getDrawable().getIntrinsicHeight() : pages.get(0).getHeight();
    }

    @Override
    public void setPageThumbnail(Bitmap thumbnail, BitmapFactory.Options options, ScreenReceiver mReceiver) {
        // Kept so that preOutAnimationCleanup can put the thumbnail back.
        thumbOptions = options;
        thumb = thumbnail;
        super.setPageThumbnail(thumbnail, options, mReceiver);

    }

    @Override
    public void pageLoaded() {
        // A new task is created on each call and runs on the thread pool, so it is not queued
        // behind other tasks on AsyncTask's serial executor.
        loadArchivePageTask = new LoadArchivePageTask(spreadActivity);
        loadArchivePageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        setLayerType(View.LAYER_TYPE_SOFTWARE);
    }

    @Override
    public void setArchivePage(List<Bitmap> archivePages, BitmapFactory.Options options) {
        // A list that does not match the page count is ignored entirely, and the current pages are
        // left as they were.
        if (archivePages.size() == spreadLoader.getNumberOfPagesToShow()) {
            // Get the current Bitmap transformation values
            float[] temporaryValues = new float[9];
            Matrix someMatrix = getImageMatrix();
            someMatrix.getValues(temporaryValues);

            calculateBitmapMatrix(options, temporaryValues);

            // Add the new bitmaps
            pages.addAll(archivePages);
            // From here on, every setLayerType call on this view yields a software layer.
            setForceSoftwareAcc(true);
            invalidate();
        }
    }

    private void drawArchivePages(Canvas canvas) {
        // save and restore keep the image matrix from leaking into the later highlight drawing.
        // Pages are placed at cumulative widths in bitmap space so the matrix scales them
        // together.
        canvas.save();
        canvas.concat(getImageMatrix());

        float left = 0;
        for(Bitmap b : pages) {
            canvas.drawBitmap(b, left, 0, BACKGROUND_IMAGE_PAINT);
            left += b.getWidth();
        }

        canvas.restore();
    }

    private void stopLoadArchiveTask() {
        // The reference is cleared only when a cancel is actually issued.
        if (loadArchivePageTask != null && !loadArchivePageTask.isCancelled()) {
            loadArchivePageTask.cancel(true);
            loadArchivePageTask = null;
        }
    }

}
