package com.velrotor.reader.ui;

import android.app.Application;

import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import javax.inject.Inject;

// Its job comes with the login/buy issue.
public class BuyFragment extends BaseFragment {

    @Inject
    public KioskRepository kioskRepository;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent((Application) requireContext().getApplicationContext()).inject(this);
    }
}
