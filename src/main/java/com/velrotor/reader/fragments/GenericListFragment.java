/*
 * Loads two lists of items (groups and content) on a background thread through a loader class
 * named in XML attributes, binds them to an adapter, and passes the selected item's data to a
 * companion content fragment. Attributes read in onInflate set the colors and the list and content
 * weights for each orientation. When the two weights add up to the total-weight resource, the list
 * and content sit side by side; otherwise only one of them is visible and back returns to the
 * list. The selection lives in position, which is saved with the instance state, restored after
 * loading and moved by clicks, select and setPosition. Both the first load and later refreshes
 * finish on the handler in updateListAndContent.
 */
package com.velrotor.reader.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.Activity2Fragment;
import com.velrotor.reader.exception.InvalidConfigurationException;
import com.velrotor.reader.fragments.content.DataLoadedCallback;
import com.velrotor.reader.fragments.content.GenericContentItem;
import com.velrotor.reader.fragments.content.GenericListAdapter;
import com.velrotor.reader.fragments.content.GenericListCallback;
import com.velrotor.reader.fragments.content.GenericListContentLoader;
import com.velrotor.reader.fragments.content.SwipeTouchListener;
import com.velrotor.reader.fragments.dialogs.AlertDialogFragment;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.Screen;

/**
 * Passed as the callback to the content fragment, the swipe listener and the loader's data
 * updater, so selection moves and data refreshes all come back into this class.
 */
public class GenericListFragment extends ListFragment implements GenericListCallback, DataLoadedCallback, Activity2Fragment {

	private static final String TAG = GenericListFragment.class.toString();
	private static final String contentAdapterNameDefault = "com.velrotor.reader.fragments.content.GenericListAdapter";
	private static final String contentLoaderNameDefault = "com.velrotor.reader.fragments.content.ArticleContentLoader";

	/**
	 * Marks that no row is selected; findFirstEnabledPosition also returns it when no enabled row
	 * is found.
	 */
	private static final int NO_SELECTION = -1;
	protected Context context;
	/**
	 * Created with the fragment, so it posts to the thread that built it; the loading threads use
	 * it to get back onto that thread for view work.
	 */
	protected final Handler handler = new Handler();
	private GenericContentFragment contentFragment;
	private AlertDialogFragment alertDialog;
	private String contentLoaderName;
	private String contentAdapterName;
	private GenericListContentLoader contentLoader;
	private GenericListAdapter adapter;
	private ArrayAdapter<GenericContentItem> content;
	private ArrayAdapter<GenericContentItem> groups;
	private int position = NO_SELECTION;
	private int selectedColor;
	private int unselectedColor;
	private int backgroundColor;
	private int listDividerColor;
	private int listDividerHeight;
	/**
	 * Tracks whether the content pane was last asked to be shown, so onConfigurationChanged can
	 * reapply the same choice with the new orientation's weights.
	 */
	private boolean shownContent;
	private int contentListLayout;
	private int listWeightPortrait;
	private int listWeightLandscape;
	private int contentWeightPortrait;
	private int contentWeightLandscape;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		// Keeps the application context, which outlives the activity and is handed to the loader
		// and adapter.
		context = activity.getApplicationContext();
		TypedArray typedArray = activity.obtainStyledAttributes(attrs, R.styleable.GenericListFragmentArguments);

		contentLoaderName = typedArray.getString(R.styleable.GenericListFragmentArguments_content_loader);
		contentAdapterName = typedArray.getString(R.styleable.GenericListFragmentArguments_content_adapter);
		contentListLayout = typedArray.getResourceId(R.styleable.GenericListFragmentArguments_content_list_layout, R.layout.generic_list_layout);
		selectedColor = getTypedArrayColor(context, typedArray, R.styleable.GenericListFragmentArguments_content_list_selected_color, R.color.generic_list_selected_color);
		unselectedColor = getTypedArrayColor(context, typedArray, R.styleable.GenericListFragmentArguments_content_list_unselected_color, R.color.generic_list_un_selected_color);
		backgroundColor = getTypedArrayColor(context, typedArray, R.styleable.GenericListFragmentArguments_content_list_background_color, R.color.generic_list_background_color);
		listDividerColor = getTypedArrayColor(context, typedArray, R.styleable.GenericListFragmentArguments_content_list_divider_color, R.color.generic_list_divider);
		// A plain integer, later passed to setDividerHeight as pixels.
		listDividerHeight = typedArray.getInt(R.styleable.GenericListFragmentArguments_content_list_divider_height, 1);
		listWeightPortrait = typedArray.getInt(R.styleable.GenericListFragmentArguments_content_list_weight_portrait, activity.getResources().getInteger(R.integer.generic_list_layout_weight_portrait));
		listWeightLandscape = typedArray.getInt(R.styleable.GenericListFragmentArguments_content_list_weight_landscape, activity.getResources().getInteger(R.integer.generic_list_layout_weight_landscape));
		contentWeightPortrait = typedArray.getInt(R.styleable.GenericListFragmentArguments_content_content_weight_portrait, activity.getResources().getInteger(R.integer.generic_content_layout_weight_portrait));
		contentWeightLandscape = typedArray.getInt(R.styleable.GenericListFragmentArguments_content_content_weight_landscape, activity.getResources().getInteger(R.integer.generic_content_layout_weight_landscape));
		typedArray.recycle();

		// A missing attribute and an empty string both fall back to the default loader or adapter
		// class.
		contentLoaderName = ensureValue(contentLoaderName, contentLoaderNameDefault);
		contentAdapterName = ensureValue(contentAdapterName, contentAdapterNameDefault);
	}

	private int getTypedArrayColor(Context context, TypedArray typedArray, int position, int defaultValue) {
		// Uses the attribute's color when it is set, otherwise the given color resource.
		return typedArray.getColor(position, context.getResources().getColor(defaultValue));
	}

	private String ensureValue(String value, String defaultValue) {
		return (value == null || value.equals("")) ? defaultValue : value;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(contentListLayout, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes the no-data dialog on pause; it is only shown while the fragment is resumed, so
		// a later resume starts without it.
		if (alertDialog != null) {
			FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
			transaction.remove(alertDialog);
			transaction.commit();
			alertDialog = null;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		showContent(shownContent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the last selection on resume; showContent(int) also forces the content pane to
		// be visible.
		if (position != NO_SELECTION) {
			showContent(position);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back under the same key in onActivityCreated once loading has finished.
		outState.putInt("com.velrotor.reader.selected_position", position);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Styled here rather than in onInflate because the list view exists only after
		// onCreateView.
		getListView().setBackgroundColor(backgroundColor);
		getListView().setDivider(new ColorDrawable(listDividerColor));
		getListView().setDividerHeight(listDividerHeight);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Set again here because onInflate runs only when the fragment is declared in XML.
		context = getActivity().getApplicationContext();
		// Both objects are created by class name; a null result for either one leads to the
		// InvalidConfigurationException below.
		contentLoader = (GenericListContentLoader) ActivityUtility.newInstance(context, contentLoaderName);
		adapter = (GenericListAdapter) ActivityUtility.newInstance(context, contentAdapterName);

		SwipeTouchListener touchListener = new SwipeTouchListener(context, this);
		
		// The content fragment is optional; without it setPosition does nothing and no content is
		// shown.
		Fragment fragment = getActivity().getFragmentManager().findFragmentById(R.id.content_fragment);
		if (fragment != null) {
			contentFragment = (GenericContentFragment) fragment;
			contentFragment.setCallback(this);
			contentFragment.setTouchListener(touchListener);
		}

		if ((contentLoader != null) && (adapter != null)) {
			adapter.setContext(context);
			// The worker thread writes groups, content and position, and the UI reads them only
			// inside the runnable it posts afterwards.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Pair<ArrayAdapter<GenericContentItem>, ArrayAdapter<GenericContentItem>> pair = contentLoader.getContentList(context);
					groups = pair.first;
					content = pair.second;
					// Restores the saved selection, passing NO_SELECTION as the fallback value.
					position = ActivityUtility.get(null, savedInstanceState, "com.velrotor.reader.selected_position", NO_SELECTION);
					handler.post(new Runnable() {
						@Override
						public void run() {
							updateListAndContent();
							if (content.isEmpty()) {
								// No content at all
								int messageId = contentLoader.getNoDataMessageId();
								// The dialog needs a positive message id from the loader and a
								// resumed fragment; otherwise an empty list is shown with no
								// message.
								if (messageId > 0 && isResumed()) {
									alertDialog = AlertDialogFragment.newInstance("NO_NETWORK_DIALOG", R.string.info, messageId, R.string.ok);
									alertDialog.show(getActivity().getFragmentManager(), "NO_NETWORK_DIALOG");
								}
							}
						}
					});
				}
			}).start();
		} else {
			StringBuilder string = new StringBuilder(context.getString(R.string.log_error_invalid_configuration_of));
			string.append(TAG);
			if (contentLoader == null) {
				string.append(context.getString(R.string.log_error_content_loader));
				string.append(contentLoaderName);
			}
			if (adapter == null) {
				string.append(context.getString(R.string.log_error_content_list_adapter));
				string.append(contentAdapterName);
			}
			// The message names each piece that could not be created, together with the class name
			// that was tried.
			throw new InvalidConfigurationException(string.toString());
		}
	}

	/**
	 * The adapter gets its data before it is set on the list. It then selects the first enabled
	 * row, but only in split view. For example, if nothing is selected, row 0 is a disabled header
	 * and row 1 is enabled, then row 1 is selected side by side; in single-pane mode,
	 * showContent(false) shows only the list.
	 */
	private void updateListAndContent() {
		adapter.setGroups(groups);
		adapter.setContent(content);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
		int firstPosition = findFirstEnabledPosition();
		boolean shouldShowContent = ((firstPosition != NO_SELECTION) && isSplitView());
		showContent(shouldShowContent);
		if (shouldShowContent) {
			setPosition(firstPosition);
		}
	}

	private int findFirstEnabledPosition() {
		// The search starts at the current selection rather than 0, so a restored selection is
		// kept if that row is still enabled, or moves down to the next enabled row.
		int currentPosition = position;
		if (position == NO_SELECTION) {
			currentPosition = 0;
		}
		for (int i = currentPosition; i < adapter.getCount(); i++) {
			GenericContentItem item = adapter.getItemAtPosition(i);
			if (item.isEnabled()) {
				return i;
			}
		}
		return NO_SELECTION;
	}

	private void showContent(int position) {
		showContent(true);
		setPosition(position);
	}

	/**
	 * Returns true only when single-pane mode was showing content, which is what onBackPressed
	 * reports as handled. The layout is split when the weights fill the total: with a total of 10,
	 * weights 4 and 6 show both panes; weights 10 and 10 hide one pane, and the visible pane fills
	 * the row because a GONE view takes no space. With no activity, nothing changes and false is
	 * returned.
	 */
	private boolean showContent(boolean shouldShowContent) {
		boolean shouldShowGenericListLayout = false;
		AbstractServerActivity activity = (AbstractServerActivity) getActivity();
		if (activity != null) {
			activity.setDisplayMetrics();
			boolean inLandscape = Screen.isInLandscape();
			int base = getResources().getInteger(R.integer.generic_total_layout_weight_sum);
			int contentWeight;
			int listWeight;
			if (inLandscape) {
				listWeight = listWeightLandscape;
				contentWeight = contentWeightLandscape;
			} else {
				listWeight = listWeightPortrait;
				contentWeight = contentWeightPortrait;
			}
			boolean isSplitView = (base == (listWeight + contentWeight));
			// Reads shownContent before it is overwritten below, so it reflects the state before
			// this call.
			shouldShowGenericListLayout = shownContent && !isSplitView;
			View content = activity.findViewById(R.id.content_fragment);
			View list = activity.findViewById(android.R.id.list);
			content.setVisibility(!shouldShowContent && !isSplitView ? View.GONE : View.VISIBLE);
			list.setVisibility(shouldShowContent && !isSplitView ? View.GONE : View.VISIBLE);
			content.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, contentWeight));
			list.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, listWeight));
			shownContent = shouldShowContent;
		}
		return shouldShowGenericListLayout;
	}

	/**
	 * Repeats the split test in showContent, so the two must change together.
	 */
	private boolean isSplitView() {
		boolean isSplitView = false;
		AbstractServerActivity activity = (AbstractServerActivity) getActivity();
		if (activity != null) {
			activity.setDisplayMetrics();
			boolean inLandscape = Screen.isInLandscape();
			int base = getResources().getInteger(R.integer.generic_total_layout_weight_sum);
			int contentWeight;
			int listWeight;
			if (inLandscape) {
				listWeight = listWeightLandscape;
				contentWeight = contentWeightLandscape;
			} else {
				listWeight = listWeightPortrait;
				contentWeight = contentWeightPortrait;
			}
			isSplitView = (base == (listWeight + contentWeight));
		}
		return isSplitView;
	}
	

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Switches to the content pane in single-pane mode, then selects the clicked row.
		showContent(position);
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.getItemAtPosition(position).isEnabled();
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public void setPosition(final int wantedPosition) {
		if (contentFragment != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					int lastIndex = getListView().getLastVisiblePosition();
					int firstIndex = getListView().getFirstVisiblePosition();
					int writePosition = wantedPosition;
					// Scrolls one row past the target near either edge so that a neighbour stays
					// visible. With rows 5 to 12 visible, 6 scrolls to 5 and 11 scrolls to 12.
					if (wantedPosition < (firstIndex + 2)) {
						writePosition = wantedPosition - 1;
					}
					else if(wantedPosition > (lastIndex - 2)) {
						writePosition = wantedPosition + 1;
					}
					getListView().smoothScrollToPosition(writePosition);

					// The old row's color is restored before position is overwritten; afterwards
					// position refers to the new row.
					setColorOnItem(position, determineUnselectedColor(position));
					position = wantedPosition;
					getListView().setItemChecked(wantedPosition, true);
					setColorOnItem(position, selectedColor);
				}				
			});
			GenericContentItem item = adapter.getItemAtPosition(wantedPosition);
			if (item != null) {
				contentFragment.setContent(context, item.getData());
			}
		}
	}


	@Override
	public boolean select(int direction) {
		// Skips disabled rows in the given direction. From row 3 with direction +1, if row 4 is
		// disabled and row 5 is enabled, row 5 is selected. Returns false at either end of the
		// list or when direction is 0.
		if (direction != 0) {
			int tempPosition = getPosition() + direction;
			while ((tempPosition >= 0) && (tempPosition < getCount())) {
				if (isEnabled(tempPosition)) {
					setPosition(tempPosition);
					return true;
				}
				tempPosition = tempPosition + direction;
			}
		}
		return false;
	}

	protected void setColorOnItem(final int wantedPosition, final int color) {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		// getChildAt counts only the rows on screen, so the adapter position is shifted by the
		// first visible one; rows off screen give null and are left alone.
		int correctPosition = wantedPosition - firstVisiblePosition;
		View itemViewAtPosition = getListView().getChildAt(correctPosition);
		if (itemViewAtPosition != null) {
			itemViewAtPosition.setBackgroundColor(color);
		}
	}
	
	private int determineUnselectedColor(int wantedPosition) {
		if (wantedPosition != NO_SELECTION) {
			GenericContentItem item = adapter.getItemAtPosition(wantedPosition);
			if (item != null) {
				int itemColor = item.getItemColor(context);
				// An item color of 0 means the item has no color of its own, so the fragment's
				// unselected color is used.
				if (itemColor != 0) {
					return itemColor;
				}
			}
		}
		
		return unselectedColor;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public boolean handleClickEvent(MotionEvent event) {
		return contentFragment.handleClickEvent(event);
	}

	@Override
	public void dataUpdated(Pair<ArrayAdapter<GenericContentItem>, ArrayAdapter<GenericContentItem>> pair) {
		groups = pair.first;
		content = pair.second;

		handler.post(new Runnable() {

			@Override
			public void run() {
				updateListAndContent();
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_update);
		// The update item is shown and enabled only if the loader allows updates. Its updater runs
		// on a new thread and reports back through dataUpdated.
		if (item != null && contentLoader != null) {
			boolean updaterEnabled = contentLoader.updaterEnabled(context);
			item.setEnabled(updaterEnabled);
			item.setVisible(updaterEnabled);
			if (updaterEnabled) {
				item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Runnable loader = contentLoader.getDataUpdater(GenericListFragment.this, context);
						if (loader != null) {
							new Thread(loader).start();
						}
						return true;
					}

				});
			}
		}
		// Returns true even when there is no update item or loader.
		return true;
	}

	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = onBackPressed();
		}
		return handled;
	}

	@Override
	public boolean onBackPressed() {
		// Goes from the content pane back to the list in single-pane mode; it returns false in
		// every other case, so the caller can handle back itself.
		return showContent(false);
	}

	@Override
	public void toggleInterfaceEnabled(boolean enabled) {
	}

}
