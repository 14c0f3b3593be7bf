/*
 * Lists the library's search hits in a RecyclerView through LibraryCardSearchAdapter. The adapter
 * reads its results from the LibraryViewModel of the host activity, the same instance the library
 * screen fills. The host calls updateSearchResults after a query changes and
 * removeSearchResultsFromView to hide the hits. Both return at once until onCreateView has built
 * the adapter.
 */
package com.velrotor.reader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.ui.LibraryCardSearchAdapter;
import com.velrotor.reader.ui.librarycontent.LibraryViewModel;

/**
 * The hits of the library's search in the stored issues ({@link LibraryViewModel#getSearchResults()},
 * filled by the library screen), as cards of {@link LibraryCardSearchAdapter}; a hit opens its article.
 */
public class LibrarySearchFragment extends Fragment {

    private LibraryViewModel mViewModel;

    private LibraryCardSearchAdapter mAdapter;

    private TextView mNoResults;

    public static LibrarySearchFragment newInstance() {
        return new LibrarySearchFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_library_search, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.library_search_recycler_view);
        mNoResults = rootView.findViewById(R.id.library_search_no_results);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mViewModel = new ViewModelProvider(requireActivity()).get(LibraryViewModel.class);
        // The adapter receives the view model's result list and the activity, which it uses to
        // open a hit's article.
        mAdapter = new LibraryCardSearchAdapter(mViewModel.getSearchResults(), requireActivity());
        recyclerView.setAdapter(mAdapter);
        // Calling it once here shows the results the view model already holds when the view is
        // rebuilt.
        updateSearchResults();
        return rootView;
    }

    /** Shows the hits of the library's current query. */
    public void updateSearchResults() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setSearchQuery(mViewModel.getSearchQuery());
        mAdapter.notifyDataSetChanged();
        String query = mViewModel.getSearchQuery();
        // The no-results label needs an empty result list and a query of at least three
        // characters. Example: "ab" with no hits keeps it hidden, "abc" with no hits shows it, and
        // a null query hides it.
        mNoResults.setVisibility(mViewModel.getSearchResults().isEmpty() && query != null && query.length() >= 3
                ? View.VISIBLE : View.GONE);
    }

    /** Clears the shown hits. */
    public void removeSearchResultsFromView() {
        if (mAdapter == null) {
            return;
        }
        // Only redraws and hides the label; the adapter shows whatever the view model's result
        // list holds at that moment.
        mAdapter.notifyDataSetChanged();
        mNoResults.setVisibility(View.GONE);
    }
}
