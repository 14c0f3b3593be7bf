/*
 * Shows the device's stored issues in a RecyclerView whose adapter reads its catalogs from a
 * LibraryViewModel scoped to the host activity. The layout is a single-column list on the mobile
 * edition and a staggered grid otherwise. The selection of cards marked for deletion survives
 * recreation through the saved-state bundle. Between onStart and onStop a local broadcast receiver
 * listens for downloaded pages and re-binds each card whose catalog number and customer match. The
 * host activity drives the screen through deleteSelectedCatalogs, notifyDataSetChanged and
 * setDeletingMode, and an empty list swaps the grid for the watermark.
 */
package com.velrotor.reader.ui.fragment;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.model.network.DownloadCatalogTask;
import com.velrotor.reader.ui.librarycontent.LibraryItemAdapter;
import com.velrotor.reader.ui.librarycontent.LibraryViewModel;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The issues stored on the device ({@link LibraryViewModel#getCatalogs()}, loaded by the library
 * screen), as cards of {@link LibraryItemAdapter}; a download still running shows its progress as
 * its pages arrive. An empty library shows its watermark instead.
 */
public class LibraryFragment extends BaseFragment {

    /**
     * Bundle key of the adapter positions selected for deletion.
     */
    private static final String POSITIONS_TO_DELETE = "com.velrotor.areader.POSITIONS_TO_DELETE";

    @Inject
    public AuthenticateManager authenticateManager;

    /**
     * The mode is kept here so that a call to setDeletingMode made before the view exists still
     * reaches the adapter created in onCreateView.
     */
    private boolean mDeletingMode;

    private boolean mWaterMarkOverlayShown;

    private LibraryViewModel mViewModel;

    private LibraryItemAdapter mAdapter;

    private RecyclerView mRecyclerView;

    private View mWaterMark;

    /**
     * Example: a broadcast with catalog 7 and customer "c1" re-binds every position whose item has
     * catalog 7 and customer "c1". If the extra is missing, catalog defaults to -1.
     */
    private final BroadcastReceiver mPageDownloadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String customer = intent.getStringExtra(DownloadCatalogTask.EXTRA_CUSTOMER);
            int catalog = intent.getIntExtra(DownloadCatalogTask.EXTRA_CATALOG, -1);
            // The receiver is registered only from onStart, which runs after onCreateView, so
            // mViewModel is already set here.
            List<Catalog> catalogs = mViewModel.getCatalogs();
            for (int position = 0; position < catalogs.size(); position++) {
                Catalog item = catalogs.get(position);
                // equals is called on the item's customer, so a broadcast without a customer extra
                // matches no card. The loop keeps going after a hit, so duplicate entries are each
                // refreshed.
                if (item.getCatalog() == catalog && item.getCustomer().equals(customer) && mAdapter != null) {
                    // Binding the card again reads its download state and progress anew.
                    mAdapter.notifyItemChanged(position);
                }
            }
        }
    };

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent((Application) requireContext().getApplicationContext()).inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_library, container, false);
        mRecyclerView = rootView.findViewById(R.id.library_recycler_view);
        mWaterMark = rootView.findViewById(R.id.library_watermark);

        // The grid's column count comes from the integer resource kiosk_content_span_count, so it
        // can differ by device configuration.
        if (com.velrotor.reader.Application.isMobileEdition()) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            int spanCount = com.velrotor.reader.Application.getVR().getInteger(R.integer.kiosk_content_span_count);
            mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
        }

        // Scoped to the activity, so the list is shared with the activity and its other fragments
        // and outlives a re-creation of this fragment.
        mViewModel = new ViewModelProvider(requireActivity()).get(LibraryViewModel.class);
        ArrayList<Integer> positionsToDelete = null;
        // With no saved state, or with a bundle saved while the adapter did not exist, the adapter
        // starts with an empty selection.
        if (savedInstanceState != null) {
            positionsToDelete = savedInstanceState.getIntegerArrayList(POSITIONS_TO_DELETE);
        }
        mAdapter = new LibraryItemAdapter(mViewModel.getCatalogs(), mViewModel.getTopStories(),
                positionsToDelete != null ? positionsToDelete : new ArrayList<Integer>(), authenticateManager);
        // The callback is set only if the host activity implements the adapter's interface;
        // otherwise no callback listener is set.
        if (getActivity() instanceof LibraryItemAdapter.LibraryCallBackInterface) {
            mAdapter.setCallbackListener((LibraryItemAdapter.LibraryCallBackInterface) getActivity());
        }
        mAdapter.setDeletingMode(mDeletingMode);
        mRecyclerView.setAdapter(mAdapter);

        // The first state of the watermark follows the list as it is when the view is built.
        toggleWaterMarkOverlay(mViewModel.getCatalogs().isEmpty());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The filter matches only DownloadCatalogTask.PAGE_DOWNLOADED. Progress broadcasts are
        // received only while the fragment is started.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mPageDownloadedReceiver,
                new IntentFilter(DownloadCatalogTask.PAGE_DOWNLOADED));
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop(), mirroring the registration after super.onStart().
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mPageDownloadedReceiver);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // If onCreateView never ran, no selection is written, and a restore then falls back to an
        // empty list.
        if (mAdapter != null) {
            outState.putIntegerArrayList(POSITIONS_TO_DELETE, mAdapter.getListOfPositionsToRestoreDeletingState());
        }
    }

    /** Deletes the issues selected while deleting. */
    public void deleteSelectedCatalogs() {
        if (mAdapter != null) {
            // Without an adapter, which means before onCreateView, the call does nothing.
            mAdapter.deleteSelectedCatalogs();
        }
    }

    /** Shows the stored issues again after they changed. */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // When the view model is not set yet, the test gives false and the watermark is hidden.
        toggleWaterMarkOverlay(mViewModel != null && mViewModel.getCatalogs().isEmpty());
    }

    /** Whether a tap on an issue selects it for deletion instead of opening it. */
    public void setDeletingMode(boolean deletingMode) {
        mDeletingMode = deletingMode;
        // The flag is stored even without an adapter and applied when onCreateView builds one.
        if (mAdapter != null) {
            mAdapter.setDeletingMode(deletingMode);
        }
    }

    /** Shows the watermark of an empty library instead of the issues, or the issues again. */
    public void toggleWaterMarkOverlay(boolean shown) {
        mWaterMarkOverlayShown = shown;
        // mWaterMark and mRecyclerView are set together in onCreateView, so checking one guards
        // both. Before that, only the flag changes.
        if (mWaterMark != null) {
            mWaterMark.setVisibility(shown ? View.VISIBLE : View.GONE);
            mRecyclerView.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
    }
}
