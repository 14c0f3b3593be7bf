package com.velrotor.reader;

import com.velrotor.reader.core.di.app.GenericComponentWrapper;

// Its job comes with the article (image gallery) issue.
public class ImageGalleryActivity extends BaseActivity {

    @Override
    public void injectDaggerComponent() {
        // Fills this screen's injected fields from the app-wide generic component.
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }
}
