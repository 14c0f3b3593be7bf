package com.velrotor.reader.fragments;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.utilities.android.VolatileResources;

import javax.inject.Inject;

// Its job comes with the debug settings issue.
public class DebugSettingsFragment extends Fragment {

    @Inject
    public VolatileResources res;

    @Inject
    public AppPrefs appPrefs;

    @Inject
    public AuthenticateManager authenticateManager;

    @Override
    public void onAttach(@NonNull Context context) {
        GenericComponentWrapper.Companion.getGenericComponent((Application) context.getApplicationContext()).inject(this);
        super.onAttach(context);
    }
}
