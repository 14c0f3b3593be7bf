/*
 * Hosts the settings screen. onCreate sets the layout and toolbar, then adds a SettingsFragment on
 * first creation, passing on the auto-delete flag from the intent. The sign-out dialog clears the
 * stored credentials and login preferences, then recreates the activity. Back presses finish with
 * a slide-out-right animation.
 */
package com.velrotor.reader.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.model.network.Authenticate;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.fragment.SettingsFragment;
import com.velrotor.reader.utilities.ActivityUtility;

public class SettingsActivity extends BaseActivity {
    private static final String TAG = SettingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // The toolbar's navigation click is routed to onBackPressed, so it also gets the slide
        // animation.
        Toolbar actionBarToolbar = getActionBarToolbar();

        getSupportActionBar().setTitle(R.string.preferences);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        actionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Added only on first creation, because after recreation the fragment manager restores the
        // existing fragment; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            SettingsFragment fragment = new SettingsFragment();

            Bundle args = new Bundle();
            // The flag defaults to false when the intent does not carry it.
            args.putBoolean("extra_open_auto_delete",
                    ActivityUtility.get(getIntent(), savedInstanceState, "extra_open_auto_delete", false));
            fragment.setArguments(args);

            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }

    }

    /** Asks whether to sign out; signing out forgets the saved login and shows the settings anew. */
    public void showSignOutDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.logout)
                .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Credentials and login preferences are both cleared before recreate, so
                        // the rebuilt screen starts from the signed-out state.
                        User.clearCredentials();
                        Authenticate.clearUserLoginPreferences(SettingsActivity.this);
                        recreate();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Answers false for this screen.
     */
    @Override
    public boolean getShowFloatingAudioView() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so that the slide animation applies to this activity's
        // exit.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void injectDaggerComponent() {
        // Injects this activity through the application's generic component.
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

}
