package com.velrotor.reader.fragments.search;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.velrotor.reader.AbstractArchiveSnippetActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.parsers.AuthenticateParser;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSnippet;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.Authenticate;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StreamHandling;
import com.velrotor.reader.utilities.StringHelper;

import java.io.IOException;

/**
 * Fragment that handles the parts of a snippet for an ArchiveSearchResult. This is not used unless the SearchResult is an ArchiveSearchResult
 */
public class ArchiveSnippetFragment extends Fragment {

	private static final String TAG = ArchiveSnippetFragment.class.toString();
	
	private AbstractArchiveSnippetActivity activity;
	private ArchiveSearchResultSet resultSet;
	private ArchiveSearchResult result;
	
	private WebView snippetContent;
	
	private Button open;
	
	private static final String[] contentHolders = {"[THUMB]", "[SEARCHTERMS_IDENTIFIER]", "[SEARCHTERMS]", "[PAGE_IDENTIFIER]", 
		"[PAGE]", "[PUBLICATION_IDENTIFIER]", "[PUBLICATION]", "[DATE_IDENTIFIER]", "[DATE]", 
		"[SNIPPET_IDENTIFIER]", "[SNIPPET]"};
	
	private enum ButtonAction { OPEN, BUY, SHOW };
	

	//*****************************************************************
	// 									Fragment methods.
	//*****************************************************************

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.archive_snippet_layout, parent, false);
		
		snippetContent = new WebView(getActivity().getApplicationContext());
		FrameLayout webViewReplace = (FrameLayout)view.findViewById(R.id.archive_snippet);
		webViewReplace.addView(snippetContent);
		snippetContent.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		open = (Button) view.findViewById(R.id.snippet_open);

		setHTMLInWebView();
		this.activity = (AbstractArchiveSnippetActivity) getActivity();
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		handleArguments(savedInstanceState);
		updateView();
		
		snippetContent.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Activity activity = getActivity();

				if (activity != null) {
					ActivityUtility.setProgressBarVisibility(activity, false);
				}
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    	
    	outState.putSerializable("com.velrotor.reader.search_result_set", resultSet);
    	outState.putSerializable("com.velrotor.reader.search_archive_result", result);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		snippetContent.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		snippetContent.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		activity = null;
		resultSet = null;
		result = null;
	}
	
	//*****************************************************************
	// 								Public methods.
	//*****************************************************************
	
	/**
	 * Call this method to update the snippet fragment with new content.
	 * 
	 * @param resultSet The resultset to which the result belongs
	 * @param result The result to update with
	 */
	public void updateView(ArchiveSearchResultSet resultSet, ArchiveSearchResult result) {
		this.resultSet = resultSet;
		this.result = result;
		
		((AbstractArchiveSnippetActivity)getActivity()).setSpinnerState(true);
		
		updateView();
	}

	//*****************************************************************
	// 								Internal utility.
	//*****************************************************************
	
	/**
	 * Worker method to finish updating the view after we have assigned it result info
	 */
	private void updateView() {
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.openCatalogWithSearchResults(resultSet, result);
			}
		});

		final AbstractArchiveSnippetActivity snippetActivity = activity;
		final ArchiveSearchResult shownResult = result;
		new Thread(new Runnable() {
			@Override
			public void run() {
				authenticateUserForSearchResult(snippetActivity, shownResult);
			}
		}).start();

		setHTMLInWebView();
	}
	
	/**
	 * Sets the text of the webviewer in which the snippet for the archive search result is presented
	 */
	private void setHTMLInWebView() {
		String html = composeSnippetHtml();
		snippetContent.loadDataWithBaseURL(getString(R.string.fake_path), html, getString(R.string.text_html), "UTF-8", getString(R.string.fake_path));
	}
	
	/**
	 * Utility method to compose the content of the html template and set the values of the keys that should be replaced
	 * 
	 * @return The composed template
	 */
	private String composeSnippetHtml() {
		Context context = getActivity().getApplicationContext();
		String content = ""; 
		try {
			content = StreamHandling.getContent(context.getResources().openRawResource(R.raw.archive_search_preview));
		} catch (IOException e) {
			L.d(TAG, context.getString(R.string.log_error_reading_data));
		}
		
		String snippetIdentifier = context.getString(R.string.archive_snippet_identifier);
		String snippet = "";
		String publicationIdentifier = context.getString(R.string.archive_publication_identifier);
		String publication = "";
		String dateIdentifier = context.getString(R.string.archive_date_identifier);
		String date = "";
		String thumb = "";
		String searchTermsIdentifier = context.getString(R.string.archive_search_terms_identifier);
		String searchTerms = "";
		String pageIdentifier = context.getString(R.string.archive_page_identifier);
		String page = "";
		
		if (result != null && resultSet != null) {							
			
			int index = result.getTitle().indexOf(getResources().getString(R.string.archive_title_substring_limit));
			if (index > 0)
				publication = result.getTitle().substring(0, index);
			else								
				publication = result.getTitle();
			
			date = DateHelper.convertYYYYMMDD2Format(result.getPublished(), context.getString(R.string.archive_search_date), context.getString(R.string.custom_locale));
			thumb = result.getThumb();
			searchTerms = resultSet.getQuery();
			page = String.valueOf(result.getPage());
			
			ArchiveSearchResultSnippet resultSnippet = result.getSnippet();
			
			if (resultSnippet.getSnippetURL() != null && resultSnippet.getSnippetURL().length() > 0) {
				snippet = String.format("<img class=\"snippet\" src=\"%s\"/>", resultSnippet.getSnippetURL());
			} else {
				snippet = String.format("<div class=\"snippet\">%s</div>", resultSnippet.getSnippet());
			}
		}
		
		String[] replacements = new String[] {thumb, searchTermsIdentifier, searchTerms, pageIdentifier, 
		page, publicationIdentifier, publication, dateIdentifier, date, snippetIdentifier, snippet};
		
		return StringHelper.replaceConstants(content, replacements, contentHolders);
	}

	/**
	 * Looks up the catalog locally and otherwise sends an authenticate request to the backend service
	 */
	private void authenticateUserForSearchResult(final AbstractArchiveSnippetActivity snippetActivity, final ArchiveSearchResult shownResult) {
		try {
			CatalogID catalogId = (CatalogID) ActivityUtility.get(snippetActivity.getIntent(), null, "com.velrotor.reader.catalog");
			if (catalogId == null) {
				DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(snippetActivity);
				catalogId = databaseHelper.getCatalog(shownResult.getCustomer(), shownResult.getCatalog());
			}
			final ButtonAction action;
			if (catalogId == null) {
				AuthenticateParser authenticate = Authenticate.authenticate(shownResult);
				if (authenticate.getError() != null && authenticate.getError().length() > 0) {
					action = ButtonAction.BUY;
				} else {
					action = ButtonAction.OPEN;
				}
			} else {
				action = ButtonAction.SHOW;
			}
			snippetActivity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					// Only for the result still shown: the screen may be gone or show another one by now
					if (isAdded() && shownResult == result) {
						updateOpenButtonText(action);
					}
				}
			});
		} catch (IOException e) {
			L.d(TAG, snippetActivity.getString(R.string.log_debug_io_exception_caught));
		}
	}

	/**
	 * Updates the text of the Button based on the ButtonAction enumeration value
	 * @param action The action the button performs
	 */
	private void updateOpenButtonText(final ButtonAction action) {
		String text;
		switch (action) {
		case BUY:
			text = getString(R.string.buy);
			break;
		case SHOW:
			text = getString(R.string.show_catalog);
			break;
		default:
			text = getString(R.string.open);
			break;
		}
		open.setText(text);
	}

	/**
	 * Handles the arguments given to the fragment
	 * @param savedInstanceState The state available for the fragment, if any
	 */
	private void handleArguments(Bundle savedInstanceState){
		if(savedInstanceState != null){
			loadFromBundle(savedInstanceState);
		} else {
			loadFromBundle(getArguments());
		}
	}
	
	/**
	 * Loads the data from the given bundle
	 * @param bundle The bundle from which we extract the data for this fragment
	 */
	private void loadFromBundle(Bundle bundle){
		Intent intent = getActivity().getIntent();
		result = (ArchiveSearchResult) ActivityUtility.get(intent, bundle, "com.velrotor.reader.search_archive_result");
    	resultSet = (ArchiveSearchResultSet) ActivityUtility.get(intent, bundle, "com.velrotor.reader.search_result_set");
	}
	
	//*****************************************************************
	// 							Utility and creator
	//*****************************************************************

	/**
	 * Create a new fragment to handle and present a selected snippet
	 * 
	 * @param resultSet The result set to which the snippet belongs
	 * @param result The actual snippet result to create a fragment for
	 * @return The fully instantiated fragment
	 */
	public static ArchiveSnippetFragment newInstance(ArchiveSearchResultSet resultSet, ArchiveSearchResult result) {
		ArchiveSnippetFragment fragment = new ArchiveSnippetFragment();
		Bundle args = new Bundle();
		
		args.putSerializable("com.velrotor.reader.search_result_set", resultSet);
		args.putSerializable("com.velrotor.reader.search_archive_result", result);
		fragment.setArguments(args);
		
		return fragment;
	}
}
