/*
 * Loads the cover image of one section of a Provisional on whatever thread runs it, and shows it
 * in an ImageView through a Handler. It reads the image from local storage when a file already
 * exists, and otherwise downloads it to that file while loading it. The stream is scaled to the
 * wanted width, and the bitmap is posted to the handler so the view is changed on the handler's
 * thread. The Context is held softly, so if it has been collected, run does nothing at all.
 */
package com.velrotor.reader.fragments.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.velrotor.reader.R;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.storage.Storage;
import com.velrotor.reader.view.images.BitmapHelper;

import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class LoadCoverImage implements Runnable {

    final Handler handler;
    final ImageView imageView;
    final Provisional provisional;

    final int width;
    /**
     * Held through a SoftReference so this task does not keep the context alive; run checks it for
     * null before any work.
     */
    final SoftReference<Context> contextSoftReference;

    /**
     * Index handed to getOnlineFrontPage to choose which front page of the provisional is loaded.
     */
    private final int section;

    public LoadCoverImage(Context context, Handler handler, ImageView imageView, Provisional provisional, int wantedWidth, int section) {
        contextSoftReference = new SoftReference<>(context);
        this.handler = handler;
        this.imageView = imageView;
        this.provisional = provisional;
        width = wantedWidth;
        this.section = section;
    }

    public void run() {


        Context context = contextSoftReference.get();
        if (context != null) {

            // The debug flag from resources is passed on to both storage calls below.
            boolean debug = context.getResources().getBoolean(R.bool.debug);

            // The same image id selects the image variant for both the local file name and the
            // online location.
            Bitmaps imageId = Screen.getImageID(context.getResources());
            Storage storage = Storage.getStorage(context);
            InputStream inputStream = null;

            Provisional.FrontPage frontPage = provisional.getOnlineFrontPage(section);
            // The front page is given its provisional before its local and online locations are
            // asked for.
            frontPage.setProvisional(provisional);

            // Check if file exists, if not, download
            String filename = frontPage.getLocalLocation(context, imageId);
            // Computed on every run but used only on the download branch.
            String onlineLocation = frontPage.getOnlineLocation(context, imageId);
            if (!storage.doesFileExists(filename)) {
                // writeFileAndLoad downloads into filename and returns a stream, so a later run
                // finds the file and takes the local branch.
                inputStream = storage.writeFileAndLoad(onlineLocation, filename, debug);
            } else if (storage.doesFileExists(filename)) {
                inputStream = storage.loadFile(filename, debug);
            }

            // Load scaled
            Reference<Bitmap> scaledBitmap = BitmapHelper.loadScaledBitmap(inputStream, context, width);

            // Set bitmap in view through handler
            if (imageView != null) {
                // The bitmap is taken out of the reference on this thread, and the posted runnable
                // holds it as a final local until it runs.
                final Bitmap bitmap = scaledBitmap.get();
                handler.post(new Runnable() {
                    public void run() {
                        // The view is made visible before the image is set, so a hidden view
                        // appears once its bitmap arrives.
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }

    }
}
