/*
 * Lists the sections of one catalog, read from the database in onCreate, and opens the first page
 * of the tapped section in SpreadActivity. start and onSaveInstanceState write the same two keys
 * that onCreate reads back. The sections list is filled once, before the adapter is set. The
 * adapter and the click listener both index it by list position, and the list is scrolled to the
 * section whose page range holds the current page.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.ActivityUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of the issue read, with their pages; the chosen section opens on its first page in the spread reader.
 */
public class SectionsOverviewActivity extends BaseActivity {

    public static final String EXTRA_CATALOG = "com.velrotor.reader.catalog";
    public static final String EXTRA_PAGE = "com.velrotor.reader.page";

    private CatalogID catalogID;
    private int page;
    /**
     * Filled only in onCreate and not changed afterwards; the adapter and the click listener read
     * it by position, so its order is the row order.
     */
    private final List<Section> sections = new ArrayList<>();

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    /** Shows the sections of the issue, the one of the page read among them. */
    public static void start(Activity activity, CatalogID catalogID, int page) {
        Intent intent = new Intent(activity, SectionsOverviewActivity.class);
        intent.putExtra(EXTRA_CATALOG, catalogID);
        intent.putExtra(EXTRA_PAGE, page);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sections_overview);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.menu_title_menu_sections);
        }
        catalogID = ActivityUtility.get(getIntent(), savedInstanceState, EXTRA_CATALOG);
        // Page numbers are 1-based; 1 is passed along as the value to use for a missing page.
        page = ActivityUtility.get(getIntent(), savedInstanceState, EXTRA_PAGE, 1);
        // Without a catalog the list stays empty, indexOfSectionWithPage returns 0 and there is no
        // row to tap.
        if (catalogID != null) {
            sections.addAll(DatabaseHelper.getDatabaseHelper(getApplicationContext()).getSections(catalogID));
        }
        ListView list = (ListView) findViewById(R.id.sections_overview_list);
        list.setAdapter(new SectionsAdapter());
        list.setSelection(indexOfSectionWithPage(page));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the section's first page; the two flags reuse a SpreadActivity already in
                // the task, closing what is above it, instead of starting a new one.
                SpreadActivity.startSpreadViewActivity(SectionsOverviewActivity.this, catalogID,
                        sections.get(position).getFirst(), ActivityUtility.ActivityAction.FINISH,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        });
    }

    /**
     * Returns the index of the first section whose inclusive range first..last holds the page, or
     * 0 when none does or the list is empty. With sections 1–4 and 5–9, page 6 gives 1 and page 12
     * gives 0.
     */
    private int indexOfSectionWithPage(int pageNumber) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getFirst() <= pageNumber && pageNumber <= sections.get(i).getLast()) {
                return i;
            }
        }
        return 0;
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

    /** One row a section: its name and its pages. */
    private class SectionsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sections.size();
        }

        @Override
        public Object getItem(int position) {
            return sections.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids here are plain list positions, whereas the page grid uses page numbers.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // The platform's two-line row: text1 takes the section name and text2 its page
                // range.
                view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            Section section = sections.get(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(section.getName());
            ((TextView) view.findViewById(android.R.id.text2)).setText(
                    getString(R.string.sections_overview_pages, section.getFirst(), section.getLast()));
            return view;
        }
    }
}
