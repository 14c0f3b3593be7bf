package com.velrotor.reader;

import android.os.Bundle;

import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.DebugSettingsFragment;

// Its job comes with the debug settings issue.
public class DebugSettingsActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = "debug_settings";

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new DebugSettingsFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }
}
