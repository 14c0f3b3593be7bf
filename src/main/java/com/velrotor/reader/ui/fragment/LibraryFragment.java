package com.velrotor.reader.ui.fragment;

import android.app.Application;

import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import javax.inject.Inject;

// Its job comes with the library issue.
public class LibraryFragment extends BaseFragment {

    @Inject
    public AuthenticateManager authenticateManager;

    private boolean mDeletingMode;

    private boolean mWaterMarkOverlayShown;

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent((Application) requireContext().getApplicationContext()).inject(this);
    }

    /** Deletes the issues selected while deleting. */
    public void deleteSelectedCatalogs() {
    }

    /** Shows the stored issues again after they changed. */
    public void notifyDataSetChanged() {
    }

    /** Whether a tap on an issue selects it for deletion instead of opening it. */
    public void setDeletingMode(boolean deletingMode) {
        mDeletingMode = deletingMode;
    }

    /** Shows or hides the overlay over the issues (while searching). */
    public void toggleWaterMarkOverlay(boolean shown) {
        mWaterMarkOverlayShown = shown;
    }
}
