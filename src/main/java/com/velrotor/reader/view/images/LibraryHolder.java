/*
 * Bundles the widget references and load state of one item view, so they are found once and
 * reused. blackedOutDrawn starts false; the other flags start at Java defaults.
 */
package com.velrotor.reader.view.images;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrotor.reader.model.content.CatalogID;

public class LibraryHolder {
    public int position;
    public ImageView imageView;
    public ProgressBar progressBar;
    public ProgressBar indeterminate;
    public TextView textView;
    public TextView editionView;
    public TextView progress;
    public RelativeLayout relativeLayout;
    public CatalogID catalogID;
    public boolean isDownloaderRunning;
    public int progressInBytes;
    public boolean imageDrawn;
    public boolean blackedOutDrawn = false;
    public ImageView deleteSelector;
}
