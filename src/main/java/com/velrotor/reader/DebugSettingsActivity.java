/*
 * Shows the debug settings in a settings layout under a toolbar with an up arrow that acts as
 * back. The fragment is added only on a fresh start, and the floating audio player is turned off
 * for this screen.
 */
package com.velrotor.reader;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.DebugSettingsFragment;

/** The debug settings screen: a toolbar over the {@link DebugSettingsFragment}. */
public class DebugSettingsActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = "debug_settings";

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity's setContentView also finds toolbar_actionbar and makes it the support
        // action bar, so getSupportActionBar below depends on this call coming first.
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = getActionBarToolbar();
        getSupportActionBar().setTitle(R.string.debug_settings_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // After a recreation the fragment manager restores the fragment itself, and replacing it
        // again would throw away that restored instance.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new DebugSettingsFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean getShowFloatingAudioView() {
        return false;
    }
}
