package com.velrotor.reader.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.fragment.SettingsFragment;
import com.velrotor.reader.utilities.ActivityUtility;

public class SettingsActivity extends BaseActivity {
    private static final String TAG = SettingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        Toolbar actionBarToolbar = getActionBarToolbar();

        getSupportActionBar().c(R.string.preferences);
        getSupportActionBar().d(true);


        actionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (savedInstanceState == null) {
            SettingsFragment fragment = new SettingsFragment();

            Bundle args = new Bundle();
            args.putBoolean("extra_open_auto_delete",
                    ActivityUtility.get(getIntent(), savedInstanceState, "extra_open_auto_delete", false));
            fragment.setArguments(args);

            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }

    }

    @Override
    public boolean getShowFloatingAudioView() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

}
