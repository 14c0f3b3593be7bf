package com.velrotor.reader.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;

import com.velrotor.reader.utilities.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A {@link FragmentStatePagerAdapter} whose pages can be reordered, inserted and removed.
 * <p>
 * The framework's adapter keeps its fragments and their saved states by position, so after a page
 * is inserted (an interstitial between two pages) every later fragment would be shown at the wrong
 * position and given another page's state. This adapter does the same work, but knows each page by
 * its {@link #getItemId(int) item id}: on {@link #notifyDataSetChanged()} the fragments and saved
 * states move with their ids to their new positions, and those whose ids are gone are dropped.
 * Subclasses answer {@link #getItemPosition(Object)} for the moved fragments.
 */
public abstract class SortableFragmentStatePagerAdapter extends PagerAdapter {

    private static final String TAG = SortableFragmentStatePagerAdapter.class.getSimpleName();

    /** Only the current fragment is in the resumed state; the others are started. */
    public static final int BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT =
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT;

    /** The current fragment gets {@link Fragment#setUserVisibleHint(boolean)} true, the others false. */
    @SuppressWarnings("deprecation")
    public static final int BEHAVIOR_SET_USER_VISIBLE_HINT = FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT;

    private final FragmentManager mFragmentManager;
    private final int mBehavior;
    /**
     * Begun lazily by the methods below and committed in finishUpdate; null between updates.
     */
    private FragmentTransaction mCurTransaction = null;

    /** By position: the saved state of a page whose fragment is destroyed, or null. */
    private ArrayList<Fragment.SavedState> mSavedState = new ArrayList<Fragment.SavedState>();
    /** By position: the page's fragment while it exists, or null. */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /** By position: the item id of the page whose fragment or state is held, or null. */
    private ArrayList<Long> mItemIds = new ArrayList<Long>();
    /**
     * The page with the visible menu and the visible hint, or with RESUMED. It is null after that
     * fragment is destroyed.
     */
    private Fragment mCurrentPrimaryItem = null;

    /** An adapter whose current fragment gets the user visible hint (the old FragmentStatePagerAdapter). */
    public SortableFragmentStatePagerAdapter(@NonNull FragmentManager fm) {
        this(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public SortableFragmentStatePagerAdapter(@NonNull FragmentManager fm, int behavior) {
        mFragmentManager = fm;
        mBehavior = behavior;
    }

    /** The fragment of the page at this position. */
    @NonNull
    public abstract Fragment getItem(int position);

    /**
     * The id of the page at this position, the same for as long as the page exists wherever it
     * moves. By default the position (the pages are never moved).
     */
    public long getItemId(int position) {
        // Ids must be unique among the present pages. With duplicates, their fragments and states
        // can go to the wrong one of them.
        return position;
    }

    /** The fragments by position (null where a page has none at present). */
    public List<Fragment> getFragments() {
        // This is a copy, so later reorders do not change the returned list.
        return Collections.unmodifiableList(new ArrayList<Fragment>(mFragments));
    }

    @Override
    public void notifyDataSetChanged() {
        // Reordering comes before super, because the pager reacts at once with getItemPosition and
        // destroyItem against the lists.
        reorder();
        super.notifyDataSetChanged();
    }

    /** Moves the fragments and saved states to the present positions of their item ids. */
    private void reorder() {
        // Example: ids [10, 20] with 15 inserted become [10, 15, 20]. 10 and 20 keep their
        // fragments and states, and 15 starts empty. An id that is no longer listed loses its
        // state.
        int count = getCount();
        ArrayList<Fragment> fragments = new ArrayList<Fragment>(count);
        ArrayList<Fragment.SavedState> savedState = new ArrayList<Fragment.SavedState>(count);
        ArrayList<Long> itemIds = new ArrayList<Long>(count);
        for (int position = 0; position < count; position++) {
            long itemId = getItemId(position);
            // Searched once per page, so the cost grows with the square of the page count.
            int oldPosition = mItemIds.indexOf(itemId);
            if (oldPosition >= 0) {
                // get() returns null where the old lists are shorter.
                fragments.add(get(mFragments, oldPosition));
                savedState.add(get(mSavedState, oldPosition));
                itemIds.add(itemId);
                // An id is placed once
                mItemIds.set(oldPosition, null);
            } else {
                fragments.add(null);
                savedState.add(null);
                itemIds.add(null);
            }
        }
        // A fragment of a dropped id is no longer held here, so destroyItem finds no slot for it
        // and only removes it.
        mFragments = fragments;
        mSavedState = savedState;
        mItemIds = itemIds;
    }

    private static <T> T get(List<T> list, int position) {
        // Positions past the end read as null, so the lists may be shorter than getCount().
        return position < list.size() ? list.get(position) : null;
    }

    private static <T> void set(ArrayList<T> list, int position, T value) {
        // Pads with nulls so that any position can be written.
        while (list.size() <= position) {
            list.add(null);
        }
        list.set(position, value);
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Fragments are added to the container by its id, so a pager without one cannot hold them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @SuppressWarnings("deprecation")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment existing = get(mFragments, position);
        // A page that was already made or restored is reused rather than created a second time.
        if (existing != null) {
            return existing;
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        long itemId = getItemId(position);
        Long savedId = get(mItemIds, position);
        Fragment.SavedState state = get(mSavedState, position);
        // A saved state is used only if it was saved for the same id. A slot with no recorded id
        // is taken as a match.
        if (state != null && (savedId == null || savedId == itemId)) {
            // This must happen before the fragment is added; the fragment manager refuses it
            // afterwards.
            fragment.setInitialSavedState(state);
        }
        set(mSavedState, position, null);
        set(mFragments, position, fragment);
        set(mItemIds, position, itemId);
        // Every new page starts hidden; setPrimaryItem shows the current one.
        fragment.setMenuVisibility(false);
        if (mBehavior == BEHAVIOR_SET_USER_VISIBLE_HINT) {
            fragment.setUserVisibleHint(false);
        }
        mCurTransaction.add(container.getId(), fragment);
        if (mBehavior == BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            // Capped at STARTED, so only the primary fragment reaches RESUMED.
            mCurTransaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
        }
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // The lists may have been reordered since the pager last knew the fragment's position
        int index = mFragments.indexOf(fragment);
        if (index >= 0) {
            // A fragment that was never added has no state to save, so its slot keeps null.
            mSavedState.set(index, fragment.isAdded() ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
            mFragments.set(index, null);
        } else {
            L.d(TAG, "Removing the fragment of a page that is gone: " + fragment);
        }
        // The fragment is removed even when untracked, so fragments of dropped pages leave the
        // manager.
        mCurTransaction.remove(fragment);
        // Forgotten here, so a later change of primary does not touch a removed fragment.
        if (fragment == mCurrentPrimaryItem) {
            mCurrentPrimaryItem = null;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // The pager calls this on every update; the same fragment again changes nothing.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                if (mBehavior == BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                    if (mCurTransaction == null) {
                        mCurTransaction = mFragmentManager.beginTransaction();
                    }
                    // The old primary drops to STARTED in the same transaction that resumes the
                    // new one.
                    mCurTransaction.setMaxLifecycle(mCurrentPrimaryItem, Lifecycle.State.STARTED);
                } else {
                    mCurrentPrimaryItem.setUserVisibleHint(false);
                }
            }
            fragment.setMenuVisibility(true);
            if (mBehavior == BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                if (mCurTransaction == null) {
                    mCurTransaction = mFragmentManager.beginTransaction();
                }
                mCurTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            } else {
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            // Committed synchronously so the views exist when the pager calls isViewFromObject.
            // State loss is allowed because updates can come after onSaveInstanceState.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // Stays null when nothing is held, which the pager stores as no state.
        Bundle state = null;
        if (!mSavedState.isEmpty()) {
            state = new Bundle();
            state.putParcelableArray("states", mSavedState.toArray(new Fragment.SavedState[mSavedState.size()]));
        }
        if (!mItemIds.isEmpty()) {
            if (state == null) {
                state = new Bundle();
            }
            // A Bundle holds long[] but not nullable Longs. So [5, null] is saved as ids [5, 0]
            // with known [true, false].
            long[] ids = new long[mItemIds.size()];
            boolean[] known = new boolean[mItemIds.size()];
            for (int i = 0; i < ids.length; i++) {
                Long id = mItemIds.get(i);
                known[i] = id != null;
                ids[i] = id == null ? 0 : id;
            }
            state.putLongArray("ids", ids);
            state.putBooleanArray("idsKnown", known);
        }
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            // Only added fragments can be put. The key is "f" plus the position, e.g. "f3".
            if (fragment != null && fragment.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                mFragmentManager.putFragment(state, "f" + i, fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
        // Anything but a Bundle, null included, leaves the current lists untouched.
        if (!(state instanceof Bundle)) {
            return;
        }
        Bundle bundle = (Bundle) state;
        // Needed so the fragments' SavedState parcelables can be read back.
        bundle.setClassLoader(loader);
        mSavedState.clear();
        mFragments.clear();
        mItemIds.clear();
        Parcelable[] states = bundle.getParcelableArray("states");
        if (states != null) {
            for (Parcelable saved : states) {
                mSavedState.add((Fragment.SavedState) saved);
            }
        }
        long[] ids = bundle.getLongArray("ids");
        boolean[] known = bundle.getBooleanArray("idsKnown");
        // Without both arrays, no ids are known, and every saved state is used by position.
        if (ids != null && known != null) {
            for (int i = 0; i < ids.length; i++) {
                mItemIds.add(known[i] ? Long.valueOf(ids[i]) : null);
            }
        }
        for (String key : bundle.keySet()) {
            // Only fragment keys begin with "f"; a key whose rest is not a number is skipped.
            if (key.startsWith("f")) {
                int index;
                try {
                    index = Integer.parseInt(key.substring(1));
                } catch (NumberFormatException e) {
                    continue;
                }
                Fragment fragment = mFragmentManager.getFragment(bundle, key);
                if (fragment != null) {
                    // Restored fragments start hidden until setPrimaryItem picks the current one.
                    fragment.setMenuVisibility(false);
                    set(mFragments, index, fragment);
                } else {
                    L.w(TAG, "Bad fragment at key " + key);
                }
            }
        }
    }
}
