package com.velrotor.reader.ui.fragment;

import androidx.fragment.app.Fragment;

// Its job comes with the library (search) issue.
public class LibrarySearchFragment extends Fragment {

    public static LibrarySearchFragment newInstance() {
        return new LibrarySearchFragment();
    }

    /** Searches the stored issues again for the library's current query. */
    public void updateSearchResults() {
    }

    /** Clears the shown hits. */
    public void removeSearchResultsFromView() {
    }
}
