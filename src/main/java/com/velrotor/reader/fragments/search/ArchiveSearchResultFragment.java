package com.velrotor.reader.fragments.search;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotor.reader.R;
import com.velrotor.reader.SearchActivity;
import com.velrotor.reader.activityhelper.SearchShowSnippet;
import com.velrotor.reader.fragments.ImageContainerAdapter;
import com.velrotor.reader.fragments.helper.AbstractSearchResultsFragment;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.fragments.helper.ImageContainerParent;
import com.velrotor.reader.fragments.helper.ReachedOnItemSelectedListener;
import com.velrotor.reader.fragments.helper.ReachedOnScrollListener;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResult;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.network.SearchResultReporting;
import com.velrotor.reader.utilities.statistic.TrackingInterface;
import com.velrotor.reader.view.ImageContainerListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists archive search results, in place or as a dialog, and forwards the chosen result to the
 * activity for its snippet. Later pages are appended as the user scrolls to the end of the list.
 */
public class ArchiveSearchResultFragment extends AbstractSearchResultsFragment implements ImageContainerParent {

	private static final String TAG = ArchiveSearchResultFragment.class.toString();
	
	private AbstractServerActivity activity;
	private ImageContainerAdapter adapter;
	private ArchiveSearchResultSet resultSet;
	private final List<ImageContainer> items = new ArrayList<ImageContainer>();
	private ImageContainerListView listView;
	private TextView noResults;
	private boolean requested = false;
	private int lastSelectedPosition =  0; 
	
	//*****************************************************************
	// 								Fragment methods.
	//*****************************************************************
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getShowsDialog()) {
			int theme = 0;
			// Below Honeycomb the theme stays 0, which lets setStyle pick its default theme for
			// STYLE_NORMAL.
			theme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.style.Theme_Holo_Light_Dialog : theme;
			setStyle(STYLE_NORMAL, theme);
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_results_layout, parent, false);
        listView = (ImageContainerListView) view.findViewById(R.id.search_results_list_view);
        noResults = (TextView) view.findViewById(R.id.no_results);
        
        if (getShowsDialog()) {
			getDialog().setTitle(R.string.choose_search_result_dialog);
		}
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
    	handleArguments(savedInstanceState);
    	
        // Fails fast when the host activity implements neither SearchActivity nor
        // SearchShowSnippet.
        activity = (AbstractServerActivity) getActivity();
        checkActivity();
    }

	@Override
    public void onStart() {
    	super.onStart();

    	// The adapter and listeners are rebuilt on every start, so the list always reflects the
    	// current items.
    	setupAdapter();
        setupListView();

        if (isActivityDualPane()) {
			// Restores the saved selection in dual-pane mode. If it is past the end of the list,
			// it falls back to the first result, and it shows nothing when the list is empty.
			if (adapter.getCount() > lastSelectedPosition) {
				showSnippet((ArchiveSearchResult) adapter.getItem(lastSelectedPosition));
			} else if (adapter.getCount() > 0) {
				lastSelectedPosition = 0;
				showSnippet((ArchiveSearchResult) adapter.getItem(lastSelectedPosition));
			}
        	listView.setSelection(lastSelectedPosition);
        }
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	outState.putSerializable("com.velrotor.reader.search_result_set", resultSet);
    	
    	// Each item is stored under its own indexed key, starting at 0. loadData reads keys until
    	// the first missing index, so the indices must stay consecutive.
    	for(int i = 0; i < items.size(); i++){
    		ImageContainer item = items.get(i);
    		outState.putSerializable("com.velrotor.reader.archive_result_list" + i, (Serializable)item);
    	}
    	
    	outState.putInt("com.velrotor.reader.selected_position", lastSelectedPosition);
    }
	
	//*****************************************************************
	// 							AbstractSearchResult methods.
	//*****************************************************************
	
	@Override
	public void update(Object object) {
		ArchiveSearchResultSet newResults = (ArchiveSearchResultSet) object;
		
		// update of the search results
		if (resultSet == null || newResults.getOffset() == 0  || !resultSet.getQuery().equals(newResults.getQuery())) {
			// new query - clear current
			this.resultSet = newResults;
			List<ImageContainer> imageContainers = new ArrayList<ImageContainer>();
			addSearchResultList(resultSet.getSearchResults(), imageContainers);
			adapter.updateImageContainers(imageContainers);
			if(adapter.getCount() > 0){
				listView.setSelection(0);
				if (isActivityDualPane()) {
				showSnippet((ArchiveSearchResult) adapter.getItem(0));
				}
			}
			reportSearch();
		} else {
			// we are scrolling
			List<ArchiveSearchResult> merged = new ArrayList<ArchiveSearchResult>(resultSet.getResultList());
			merged.addAll(newResults.getResultList());
			// The merged set keeps the first page's offset and total count and sums the rows. A
			// page of 20 rows plus a page of 20 rows gives 40 rows.
			ArchiveSearchResultSet mergedSet = new ArchiveSearchResultSet(resultSet.getOffset(), resultSet.getResultCount(),
					resultSet.getRows() + newResults.getRows(), merged);
			mergedSet.setQuery(resultSet.getQuery());
			resultSet = mergedSet;
			// Appends only the new page to the existing items, then notifies the adapter instead
			// of handing it a fresh list.
			addSearchResultList(newResults.getSearchResults(), items);
			adapter.notifyDataSetChanged();
		}

		if (adapter.getCount() == 0) {
			noResults.setVisibility(View.VISIBLE);
		} else {
			noResults.setVisibility(View.GONE);
		}
		
		// Clears the pending flag set in requestArchiveSearchResults. Until a page arrives here,
		// further end-of-list events request nothing.
		requested = false;
	}
	
	//*****************************************************************
	// 							ImageContainerParent methods.
	//*****************************************************************

	/* (non-Javadoc)
	 * Called to create a drawable for an UI element
	 */
	@Override
	public Drawable createDrawable(Bitmap bitmap) {
		return new BitmapDrawable(getResources(), bitmap);
	}

	/* (non-Javadoc)
	 * Called when we want to show the selected result in the snippet fragment/activity
	 */
	@Override
	public void onItemClick(ImageContainer imageContainer) {
		setSpinnerState(true);
		ArchiveSearchResult result = (ArchiveSearchResult) imageContainer;
		showSnippet(result);
	}

	/* (non-Javadoc)
	 * Overridden onItemClick through the alternative route
	 */
	@Override
	public void onItemClickAlternative(ImageContainer imageContainer) {
		onItemClick(imageContainer);
	}

	/* (non-Javadoc)
	 * Just ignore long click on a search result
	 */
	@Override
	public boolean onItemLongClick(ImageContainer imageContainer) {
		return false;
	}

	/* (non-Javadoc)
	 * We have reached the end of the list - load more...
	 */
	@Override
	public void reached(End end, ImageContainer imageContainer) {
		// Requests the next page only when no request is pending, the list has reached its end,
		// and the total count exceeds what is loaded. With 20 of 57 shown, this asks for offset
		// 20.
		if (!requested && end == End.END && resultSet.getResultCount() > adapter.getCount()) {
			requestArchiveSearchResults(adapter.getCount());
		}
	}
	
	//*****************************************************************
	// 								Internal utility.
	//*****************************************************************

	/**
	 * Add all ImageContainer items to the list of items to present.
	 * @param from The source list
	 * @param to The destination list
	 */
	private void addSearchResultList(List<SearchResult> from, List<ImageContainer> to) {
		for (SearchResult searchResult : from) {
			// Results that are not ImageContainers are skipped rather than cast.
			if (searchResult instanceof ImageContainer) {
				to.add((ImageContainer) searchResult);
			}
		}
	}
	
	/**
	 * Setup the listener structure for the list view.
	 */
	private void setupListView() {
		listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArchiveSearchResultFragment.this.onItemClick((ImageContainer) adapter.getItem(position));
			}
        });
        listView.setOnItemSelectedListener(new ReachedOnItemSelectedListener(adapter, this, false));
        listView.setOnScrollListener(new ReachedOnScrollListener(adapter, this, false));
	}
	
	/**
	 * Sets up the adapter for the list view
	 */
	private void setupAdapter() {
		adapter = new ImageContainerAdapter(listView, this, items, activity.getDisplayMetrics(),
				340, 70);

		adapter.setItemLayoutID(R.layout.search_article_item);
		adapter.setTextTitleViewID(R.id.search_article_title);
		adapter.setSubTitleID(R.id.search_articles_date);
		adapter.setTextContentViewID(R.id.search_article_snippet);

		adapter.setImageViewResourceID(-1);	
	}

	/**
	 * Updates the selected position in the list after which the snippet for the search result is shown.
	 * @param result The result to show
	 */
	private void showSnippet(ArchiveSearchResult result) {
		// Records the position of the shown result by equality. If the result is not in the
		// adapter, the previous position is kept.
		for (int i= 0; i<adapter.getCount(); i++) {
			if (adapter.getItem(i).equals(result)) {
				lastSelectedPosition = i;
				break;
			}
		}
		showSnippet(resultSet, result);
	}
	
	private void setSpinnerState(boolean state){
		activity.setSpinnerState(state);
	}
	
	/**
	 * Loads data that are available for this fragment. Extracts from either existing save state or argument(s).
	 * @param savedInstanceState The saved state, or null to use the arguments
	 */
	private void handleArguments(Bundle savedInstanceState){
		// Saved state takes precedence over the creation arguments. The arguments from newInstance
		// carry only the result set.
		if(savedInstanceState != null){
			loadData(savedInstanceState);
		} else {
			loadData(getArguments());
		}
		if (resultSet != null && resultSet.getSearchResults().size() > 0) {
			// Items restored from saved state are kept. Otherwise they are rebuilt from the result
			// set, and every result must be an ImageContainer for the cast to hold.
			if (items.isEmpty()) {
				for (SearchResult result : resultSet.getSearchResults()) {
					items.add((ImageContainer) result);
				}
			}
			// Runs on every creation that has results, including re-creation from saved state.
			reportSearch();
		}
	}
	
	/**
	 * Reports the statistics
	 */
	private void reportSearch() {
		SearchResultReporting searchResultReporting;

		searchResultReporting = new SearchResultReporting(null, TrackingInterface.Action.Archive);
		searchResultReporting.setQuery(resultSet.getQuery());
		searchResultReporting.setCount(resultSet.getResultCount());
		searchResultReporting.report();
	}
	
	/**
	 * Actually loads the data
	 * @param bundle The bundle from which to extract data
	 */
	private void loadData(Bundle bundle){
		resultSet = (ArchiveSearchResultSet) bundle.getSerializable("com.velrotor.reader.search_result_set");
		lastSelectedPosition = bundle.getInt("com.velrotor.reader.selected_position", 0);
		
		// Stops at the first missing index. Items are appended to whatever the list already holds.
		for(int i = 0; bundle.getSerializable("com.velrotor.reader.archive_result_list" + i) != null; i++){
    		items.add((ImageContainer) bundle.getSerializable("com.velrotor.reader.archive_result_list" + i));
    	}
	}
	
	/**
	 * @return Returns {@code true} in case the activity supports dual pane
	 */
	private boolean isActivityDualPane() {
		return (activity instanceof SearchActivity) && ((SearchActivity) activity).isDualPane();
	}
	
	/**
	 * Requests more archive search results to be presented
	 * @param offset The offset from which new results should be inserted
	 */
	private void requestArchiveSearchResults(int offset) {
		if (activity instanceof SearchActivity) {
			// The flag is set only when the request can actually be sent.
			requested = true;
			Toast.makeText(getActivity(), getString(R.string.loading_more_search_results), Toast.LENGTH_SHORT).show();
			((SearchActivity) activity).requestArchiveSearchResults(offset);
		}
	}
	
	/**
	 * Callback to the activity to show a snippet of a result in a result set.
	 * 
	 * @param resultSet The set containing the result
	 * @param result The result to show in a snippet
	 */
	private void showSnippet(SearchResultSet resultSet, SearchResult result){
		((SearchShowSnippet)activity).showSnippet(resultSet, result);
	}
	
	//*****************************************************************
	// 						Static utility and fragment creators.
	//*****************************************************************
	
	/**
	 * Checks if we have a sensible activity to work with.
	 */
	private void checkActivity() {
		if (!(activity instanceof SearchActivity) && !(activity instanceof SearchShowSnippet)) {
			throw new IllegalArgumentException("Error implementing wrong interface");
		}
	}
	
	/**
	 * Creates a new fragment for the ArchiveSearchResult fragment
	 * @param resultSet The resultset to be associated with the fragment
	 * @return The instantiated fragment
	 */
	public static ArchiveSearchResultFragment newInstance(ArchiveSearchResultSet resultSet) {
		ArchiveSearchResultFragment fragment = new ArchiveSearchResultFragment();
		Bundle args = new Bundle();
		
		args.putSerializable("com.velrotor.reader.search_result_set", resultSet);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	/**
	 * Creates a new fragment for the ArchiveSearchResult fragment in dialog mode
	 * @param activity The activity in which the dialog is presented
	 * @param resultSet The resultset to be associated with the fragment
	 */
	public static void showSearchResultDialogFragment(Activity activity, ArchiveSearchResultSet resultSet) {
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		// Removes any previous dialog with the same tag, so at most one result dialog is shown.
		// The transaction is committed by show().
		Fragment prev = activity.getFragmentManager().findFragmentByTag("com.velrotor.reader.SEARCH_RESULT_FRAGMENT");
		
		if (prev != null) {
			ft.remove(prev);
		}
		
		// Lets Back pop the dialog transaction.
		ft.addToBackStack(null);
		
		DialogFragment dialogFragment = newInstance(resultSet);
		dialogFragment.show(ft, "com.velrotor.reader.SEARCH_RESULT_FRAGMENT");
	}
}
