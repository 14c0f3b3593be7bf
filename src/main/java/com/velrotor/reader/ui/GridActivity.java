package com.velrotor.reader.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;

/**
 * The issues of the titles a kiosk card of a title stands for, in the kiosk's grid (its {@link KioskGridFragment}
 * limited to these titles).
 */
public class GridActivity extends BaseActivity {

    /** The screen title and the titles ("customer/folder") whose issues are shown. */
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_TITLES = "extra_titles";

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        // Without an action bar there is no up button and no title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        }
        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // a second replace would reset it.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // Titles are passed on as given, null when the extra is missing.
            arguments.putStringArray(KioskGridFragment.TITLES, getIntent().getStringArrayExtra(EXTRA_TITLES));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.grid_fragment_container, KioskGridFragment.newInstance(arguments))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen instead of opening a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
