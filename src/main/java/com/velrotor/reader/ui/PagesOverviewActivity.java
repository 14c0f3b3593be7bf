package com.velrotor.reader.ui;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

// Its job comes with the reader (pages overview) issue.
public class PagesOverviewActivity extends BaseActivity {

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }
}
