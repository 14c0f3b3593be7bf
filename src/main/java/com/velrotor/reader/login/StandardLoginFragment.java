package com.velrotor.reader.login;

import android.app.Application;

import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import javax.inject.Inject;

// Its job comes with the login/buy issue.
public class StandardLoginFragment extends BaseFragment {

    @Inject
    public UserPreferences userPrefs;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent((Application) requireContext().getApplicationContext()).inject(this);
    }
}
