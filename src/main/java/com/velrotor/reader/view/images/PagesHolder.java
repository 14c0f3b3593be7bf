/*
 * Bundles two page image views, their labels, an Integer pair and a drawn flag for one item.
 */
package com.velrotor.reader.view.images;

import android.util.Pair;
import android.widget.ImageView;
import android.widget.TextView;

public class PagesHolder {
    public Pair<Integer, Integer> pages;
    public ImageView page1;
    public ImageView page2;
    public TextView page1text;
    public TextView page2text;
    public boolean imageDrawn;
}
