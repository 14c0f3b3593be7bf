package com.velrotor.reader.ui;

import android.app.Application;

import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import javax.inject.Inject;

// Its job comes with the login/buy issue.
public class VoucherFragment extends BaseFragment {

    @Inject
    public AuthenticateManager authenticateManager;

    @Inject
    public UserPreferences userPrefs;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent((Application) requireContext().getApplicationContext()).inject(this);
    }
}
