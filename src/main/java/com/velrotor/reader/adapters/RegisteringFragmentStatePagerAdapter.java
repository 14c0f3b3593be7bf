package com.velrotor.reader.adapters;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A state pager adapter that remembers the fragments it has instantiated, so that the screen can
 * reach the fragment of a page ({@link #getRegisteredFragment(int)}) and hear when one is made.
 */
public abstract class RegisteringFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    /** Told when the fragment of a page has been instantiated. */
    public interface OnItemInstantiatedListener {
        void onItemInstantiated(int position);
    }

    private final SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();
    private final List<OnItemInstantiatedListener> mListeners = new ArrayList<>();
    /**
     * Set by avoidRestore and cleared by the single restoreState it skips.
     */
    private boolean mAvoidRestore;

    public RegisteringFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm); // the fragments rely on setUserVisibleHint
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mRegisteredFragments.put(position, fragment);
        // Iterates over a copy, so a listener may add or remove listeners during the callback
        // without a ConcurrentModificationException.
        for (OnItemInstantiatedListener listener : new ArrayList<>(mListeners)) {
            listener.onItemInstantiated(position);
        }
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page is forgotten before the fragment goes, so getRegisteredFragment(position)
        // returns null from then on.
        mRegisteredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The fragment of this page, or null while it is not instantiated. */
    /** The next saved state is not restored: the pages are made anew. */
    public void avoidRestore() {
        mAvoidRestore = true;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (mAvoidRestore) {
            // Reset first, so only one restore is skipped; the pages are then made anew by
            // getItem.
            mAvoidRestore = false;
            return;
        }
        super.restoreState(state, loader);
    }

    /**
     * Keyed by the position the pager passed to instantiateItem.
     */
    public Fragment getRegisteredFragment(int position) {
        return mRegisteredFragments.get(position);
    }

    /** The instantiated fragments by page. */
    public SparseArray<Fragment> getRegisteredFragments() {
        // Returns the live array, not a copy. It changes as pages are made and destroyed.
        return mRegisteredFragments;
    }

    public void addItemInstantiatedListener(OnItemInstantiatedListener listener) {
        // Null and duplicates are ignored, so each listener hears once for each page made.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeItemInstantiatedListener(OnItemInstantiatedListener listener) {
        mListeners.remove(listener);
    }
}
