/*
 * Shows every page of one catalog as a grid of thumbnails and opens the tapped page in
 * SpreadActivity. start packs the catalog and the current page into the intent. onCreate reads
 * them back through ActivityUtility.get, which is also given the saved state, and scrolls the grid
 * to that page. onSaveInstanceState writes the same two keys, so a recreated screen starts at the
 * same place. The adapter numbers pages from 1 while grid positions start at 0, and each bound
 * cell starts a LoadThumbnail task that decodes the stored thumbnail off the main thread and sets
 * it only if the cell still shows that page.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.model.Bitmaps;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.IOException;
import java.io.InputStream;

/**
 * The pages of the issue read, as a grid of thumbnails; the chosen page opens in the spread reader.
 */
public class PagesOverviewActivity extends BaseActivity {

    /**
     * The same key strings serve both the intent extras and the saved-state bundle, so both
     * sources are read with one key.
     */
    public static final String EXTRA_CATALOG = "com.velrotor.reader.catalog";
    public static final String EXTRA_PAGE = "com.velrotor.reader.page";

    private CatalogID catalogID;
    private int page;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    /** Shows the pages of the issue, the page read among them. */
    public static void start(Activity activity, CatalogID catalogID, int page) {
        Intent intent = new Intent(activity, PagesOverviewActivity.class);
        intent.putExtra(EXTRA_CATALOG, catalogID);
        intent.putExtra(EXTRA_PAGE, page);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages_overview);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.menu_title_menu_pages);
        }
        catalogID = ActivityUtility.get(getIntent(), savedInstanceState, EXTRA_CATALOG);
        // Page numbers are 1-based; 1 is passed along as the value to use for a missing page.
        page = ActivityUtility.get(getIntent(), savedInstanceState, EXTRA_PAGE, 1);
        GridView grid = (GridView) findViewById(R.id.pages_overview_grid);
        grid.setAdapter(new PagesOverviewAdapter());
        // Grid position is page minus one, and the max keeps a page of 0 or below from giving a
        // negative position: page 1 gives position 0, and page 0 also gives 0.
        grid.setSelection(Math.max(0, page - 1));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the 0-based grid position back into a page number: position 4 opens page
                // 5.
                openPage(position + 1);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_CATALOG, catalogID);
        outState.putInt(EXTRA_PAGE, page);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens the page in the spread reader, which is brought to front, and closes the overview. */
    private void openPage(int pageNumber) {
        // With CLEAR_TOP and SINGLE_TOP, an existing SpreadActivity in the task has the activities
        // above it closed and gets the new page through onNewIntent, so no second reader is
        // created.
        SpreadActivity.startSpreadViewActivity(this, catalogID, pageNumber, ActivityUtility.ActivityAction.FINISH,
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /** One cell a page: its stored thumbnail and its number. */
    private class PagesOverviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Without a catalog the grid is empty, so getView, and with it LoadThumbnail, never
            // runs with a null catalog.
            return catalogID != null ? catalogID.getPages() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are the 1-based page numbers, not grid positions.
            return position + 1;
        }

        @Override
        public long getItemId(int position) {
            return position + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Cells are recycled, so a reused view still shows the previous page's image until
                // it is cleared below.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pages_overview_item, parent, false);
            }
            int pageNumber = position + 1;
            TextView text = (TextView) view.findViewById(R.id.pages_overview_item_text);
            text.setText(getString(R.string.pages_overview_page, pageNumber));
            ImageView image = (ImageView) view.findViewById(R.id.pages_overview_item_image);
            // Clearing the old image and tagging the cell with its page lets a late task for a
            // recycled cell see that the cell has moved on. A fast scroll starts one task per
            // bind, and only the task matching the current tag sets its bitmap.
            image.setImageDrawable(null);
            image.setTag(pageNumber);
            // THREAD_POOL_EXECUTOR lets thumbnails decode in parallel instead of one after another
            // on AsyncTask's default serial executor.
            new LoadThumbnail(image, catalogID, pageNumber).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return view;
        }
    }

    /** Reads a page's stored thumbnail off the main thread. */
    private static class LoadThumbnail extends AsyncTask<Void, Void, Bitmap> {

        private final ImageView image;
        private final CatalogID catalogID;
        private final int pageNumber;

        LoadThumbnail(ImageView image, CatalogID catalogID, int pageNumber) {
            this.image = image;
            this.catalogID = catalogID;
            this.pageNumber = pageNumber;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Runs on a pool thread; a null result means no thumbnail, and the cell keeps its
            // cleared image.
            Storage storage = Storage.getStorage(image.getContext());
            String location = catalogID.getLocalFileLocation(image.getContext(), Bitmaps.THUMBNAIL_PAGE, pageNumber);
            if (!storage.doesFileExists(location)) {
                return null;
            }
            InputStream stream = storage.loadFile(location, false);
            if (stream == null) {
                return null;
            }
            try {
                // decodeStream returns null for data it cannot decode, which onPostExecute treats
                // the same as a missing file.
                return BitmapFactory.decodeStream(stream);
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    // The thumbnail is read; closing does not matter
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread. Integer.valueOf boxes the page so it compares equal to the
            // Integer tag set in getView; a mismatch means the cell was meanwhile rebound to
            // another page.
            if (bitmap != null && Integer.valueOf(pageNumber).equals(image.getTag())) {
                image.setImageBitmap(bitmap);
            }
        }
    }
}
