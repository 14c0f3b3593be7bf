package com.velrotor.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * The old layer's overview of an issue's sections, opened from the reader's Sections button at the
 * page being read; the chosen section opens on its first page in the reader that {@code use_new_spread} selects.
 */
public class SectionActivity extends AbstractServerActivity {

    public static final String EXTRA_CATALOG = "com.velrotor.reader.catalog";
    public static final String EXTRA_PAGE = "com.velrotor.reader.page";

    private CatalogID catalogID;
    private int page;
    private final List<Section> sections = new ArrayList<Section>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        catalogID = ActivityUtility.get(getIntent(), savedInstanceState, EXTRA_CATALOG);
        page = ActivityUtility.get(getIntent(), savedInstanceState, EXTRA_PAGE, 1);
        if (catalogID != null) {
            sections.addAll(DatabaseHelper.getDatabaseHelper(getApplicationContext()).getSections(catalogID));
        }
        setContentView(R.layout.section_activity);
        ListView list = (ListView) findViewById(R.id.section_activity_list);
        List<String> names = new ArrayList<String>();
        int selected = 0;
        for (Section section : sections) {
            if (section.getFirst() <= page && page <= section.getLast()) {
                selected = names.size();
            }
            names.add(section.getName());
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setSelection(selected);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openSection(sections.get(position));
            }
        });
    }

    /** Opens the section's first page, as the pages overview opens a page. */
    private void openSection(Section section) {
        int firstPage = section.getFirst();
        if (getResources().getBoolean(R.bool.use_new_spread)) {
            Intent intent = new Intent(this, PageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("com.velrotor.reader.catalog", catalogID);
            intent.putExtra("extra_spread", AbstractReaderActivity.getSpreadForPage(firstPage));
            startActivity(intent);
            finish();
        } else {
            SpreadActivity.startSpreadViewActivity(this, catalogID, firstPage, ActivityUtility.ActivityAction.FINISH,
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_CATALOG, catalogID);
        outState.putInt(EXTRA_PAGE, page);
    }

    public CatalogID getCatalogID() {
        return catalogID;
    }

    public int getPage() {
        return page;
    }

    /** The sections, in the order the database keeps them. */
    public List<Section> getSections() {
        return sections;
    }

    /**
     * Shows the sections of the issue, marking the one that holds the page.
     *
     * @param activity the screen asking; the action says whether it closes after
     * @param flags intent flags to add (0 for none)
     */
    public static void startSectionActivity(Activity activity, CatalogID catalogID, int page, int flags, ActivityUtility.ActivityAction afterStart) {
        if (catalogID == null) {
            throw new IllegalArgumentException(activity.getString(R.string.log_error_catalog_is_null));
        }
        Intent intent = new Intent(activity, SectionActivity.class);
        intent.putExtra(EXTRA_CATALOG, catalogID);
        intent.putExtra(EXTRA_PAGE, Math.max(1, page));
        if (flags > 0) {
            intent.addFlags(flags);
        }
        activity.startActivity(intent);
        ActivityUtility.ActivityAction.fulfill(activity, afterStart);
    }
}
