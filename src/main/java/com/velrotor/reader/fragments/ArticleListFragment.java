/*
 * Shows the articles of one catalog in a list and opens the chosen article, either in an
 * ArticleDialogFragment beside the list when the activity's article_fragment frame is visible
 * (dual pane) or in an ArticleActivity otherwise. The article, catalog ID and page come from the
 * intent or saved state and decide which row is selected first. An ArticlesViewAdapter is built
 * once on the main thread in onActivityCreated and again on a worker thread started in
 * onViewCreated; each build is installed through the handler, which then selects, scrolls to and
 * shows the current article. The category spinner, section buttons, list clicks and swipes from
 * the hosting activity all set article, resolve its adapter position, then update the checked row,
 * the scroll position and the shown article.
 */
package com.velrotor.reader.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrotor.reader.ArticleActivity;
import com.velrotor.reader.ArticlesActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.Activity2Fragment;
import com.velrotor.reader.fragments.helper.ArticleHelpers;
import com.velrotor.reader.fragments.helper.ListFragmentCallback;
import com.velrotor.reader.listener.gesture.GestureHelper;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Category;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.view.adapters.ArticlesViewAdapter;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;

public class ArticleListFragment extends ListFragment implements ArticlesViewAdapter.SelectedArticle, ListFragmentCallback, Activity2Fragment {

	private static final String TAG = ArticleListFragment.class.toString();

	/**
	 * Created with the fragment, so posted runnables run on that thread's looper; the adapter
	 * loader uses it to hand results back from the worker thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Adapter position of the checked row; it starts at 1, is set to -1 after a single-pane load,
	 * and is compared in determineRightArticle to pick the swipe direction.
	 */
	private int selectedItemPosition = 1;

	private ArticlesViewAdapter articlesViewAdapter = null;

	private boolean mDualPane;

	private Article article;

	private CatalogID catalogID;

	/**
	 * Page to start at when no article is given; handleIntent defaults it to 1.
	 */
	private int page;

	/**
	 * Request code passed to ArticleActivity when an article is opened in single-pane mode.
	 */
	public static final int RC_ARTICLE_SHOW = 9001;

	private TextView articleBarTitle = null;

	/**
	 * True until the spinner's first onItemSelected call, which is ignored.
	 */
	private boolean firstStart;

	private GestureHelper.Swipe direction;

	/**
	 * Worker thread running LoadArticleData; it is cleared when its result is installed or when
	 * the fragment stops.
	 */
	private Thread loadArticles = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before the activity is attached to the view, so it reads from the activity's
		// intent and the saved bundle.
		handleIntent(savedInstanceState);
		firstStart = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getResources().getLayout(R.layout.pinned_header_listview), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a catalog or an article there is nothing to list, so the host activity is
		// closed.
		if (catalogID == null && article == null) {
			getActivity().finish();
		} else {
			View articleFrame = getActivity().findViewById(R.id.article_fragment);
			// Dual pane is decided only by whether the layout has a visible article frame.
			mDualPane = articleFrame != null && articleFrame.getVisibility() == View.VISIBLE;
			articleBarTitle = (TextView) getActivity().findViewById(R.id.articlebar_title);
			if (mDualPane) {
				setupArticleListFragment();
				showArticle();
				getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			} else {
				getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
			}
			// Run here on the main thread, so articlesViewAdapter is set before the section
			// buttons and spinner below read its parts.
			loadArticleDataHelper();
			setupSectionButtonGroup();
			setupCategorySpinner();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void setupCategorySpinner() {
		Spinner categorySpinner = (Spinner) getActivity().findViewById(R.id.article_category_spinner);
		if (categorySpinner != null) {
			// The resource flag decides per configuration whether the spinner is used or hidden.
			if (getResources().getBoolean(R.bool.category_spinner_in_article_list)) {
				DatabaseHelper db = DatabaseHelper.getDatabaseHelper(getActivity().getApplicationContext());
				final List<Category> categoryList = db.getCategories(catalogID, null);
				ArrayAdapter adapter = new ArrayAdapter<Category>(getActivity(), R.layout.category_spinner_item, categoryList);
				categorySpinner.setAdapter(adapter);
				categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						handleCategoryItemSelection(position, categoryList);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			} else {
				categorySpinner.setVisibility(View.GONE);
			}
		}
	}

	private void handleCategoryItemSelection(int position, List<Category> categoryList) {
		// Setting the spinner adapter fires an initial selection, which only clears firstStart so
		// that opening the list does not jump to the first category.
		if (!firstStart) {
			Category category = categoryList.get(position);
			Map<Integer, String> parts = articlesViewAdapter.getParts();
			// Looks for the header row whose name matches the category, then accepts it only if
			// the item at that row has a page within the category's first to last pages; e.g. a
			// category spanning pages 4 to 9 accepts an item on page 6.
			for (Integer positionInArticleList : parts.keySet()) {
				String nameOfSelectedCategory = parts.get(positionInArticleList);
				if (nameOfSelectedCategory.equals(category.getName())) {
					Article article = (Article) articlesViewAdapter.getItem(positionInArticleList);
					if (category.getFirst() <= article.getPage() && article.getPage() <= category.getLast()) {
						this.article = article;
						determineRightArticle();
						updateSelectedItem(positionInArticleList);
						scrollToIndex(positionInArticleList.intValue());
						if (mDualPane) {
							showArticle();
						}
						break;
					}
				}
			}
		} else {
			firstStart = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mDualPane) {
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		} else {
			getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
		getListView().setBackgroundColor(getResources().getColor(R.color.article_list_background));
		ArticlesActivity articlesActivity = (ArticlesActivity) getActivity();
		// ArticlesActivity flags a new intent; the arguments are then read again and the new
		// article is shown.
		if (articlesActivity != null && articlesActivity.getOnNewIntentReceived()) {
			articlesActivity.setOnNewIntentReceived(false);
			handleIntent(getArguments());
			showArticle();
		}
		getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.article_list_divider)));
		getListView().setDividerHeight(1);
	}

	@Override
	public void clearSavedArticle() {
		article = null;
		Activity activity = this.getActivity();
		// Removing the extra means the intent no longer carries this article when it is read
		// again.
		if (activity != null && activity.getIntent() != null) {
			activity.getIntent().removeExtra("com.velrotor.reader.article");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadArticles = new Thread(new LoadArticleData(this));
		loadArticles.start();

	}

	@Override
	public void onStop() {
		super.onStop();
		if (loadArticles != null) {
			// The field is cleared before the interrupt, so a later check sees no running loader.
			Thread tmp = loadArticles;
			loadArticles = null;
			tmp.interrupt();
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("com.velrotor.reader.catalog", catalogID);
		outState.putSerializable("com.velrotor.reader.article", article);
		// The int page is autoboxed to an Integer, which is serializable.
		outState.putSerializable("com.velrotor.reader.page", page);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// Category header rows are not articles, so clicks on them are ignored.
		if (!(articlesViewAdapter.getItem(position) instanceof Category)) {
			article = (Article) articlesViewAdapter.getItem(position);
			// The position is resolved again from the article, and the checked row changes only in
			// dual pane.
			int selectedPosition = determineRightArticle();
			if (mDualPane) {
				updateSelectedItem(selectedPosition);
			}
			showArticle();
		}
	}

	@Override
	public int getSelectedPosition() {
		return selectedItemPosition;
	}

	@Override
	public CatalogID getCatalogID() {
		return this.catalogID;
	}

	@Override
	public Article getArticle() {
		return this.article;
	}

	private void setupSectionButtonGroup() {
		if (getResources().getBoolean(R.bool.section_buttons_articles_list)) {
			final int partCount = articlesViewAdapter.getPartCount();
			LinearLayout buttonGroupView = (LinearLayout) getActivity().findViewById(R.id.article_sectionbuttons);
			// Each button gets weight 1000 / partCount, e.g. three parts give 333 each; the one
			// params object is shared by every button.
			if (partCount > 0 && buttonGroupView != null) {
				buttonGroupView.setVisibility(View.VISIBLE);
				buttonGroupView.getLayoutParams();
				final LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1000 / partCount);
				parms.setMargins(4, 0, 4, 0);
				Map<Integer, String> parts = articlesViewAdapter.getParts();
				for (Integer position : parts.keySet()) {
					String name = parts.get(position);
					final Button button = createSectionButton(name, position);
					button.setLayoutParams(parms);
					button.requestLayout();
					buttonGroupView.addView(button);
				}
			}
		}
	}

	private Button createSectionButton(String name, final int position) {
		final Button button = (Button) getActivity().getLayoutInflater().inflate(R.layout.article_section_name_button, null);
		button.setText(name);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the part's adapter position as given; scrollToIndex() then scrolls to
				// selectedItemPosition, which updateSelectedItem changes only in dual pane.
				ArticleListFragment.this.article = (Article) articlesViewAdapter.getItem(position);
				updateSelectedItem(position);
				scrollToIndex();
				if (mDualPane) {
					showArticle();
				}
			}
		});
		return button;
	}

	@Override
	public void updateShownArticle(Article article, GestureHelper.Swipe direction) {
		this.article = article;
		this.direction = direction;
		// determineRightArticle overwrites the direction field from the position change, while
		// scrolling below still uses the swipe that was passed in.
		int position = determineRightArticle();
		if (mDualPane) {
			updateSelectedItem(position);
			scrollToIndex(direction);
		}
		// With NO_SWIPE only the selection and scroll change; no other article is opened.
		if (!direction.equals(GestureHelper.Swipe.NO_SWIPE)) {
			showArticle();
		}
	}

	private int determineRightArticle() {
		int position = 1;
		// With no article and no start page past 1, the first article row from index 1 is used; it
		// becomes the current article only in dual pane. If the adapter has no article row,
		// position stays 1.
		if (article == null && page <= 1) {
			for (int i = position; i < articlesViewAdapter.getCount(); i++) {
				// view type 1 is an article row
				if (articlesViewAdapter.getItemViewType(i) == 1) {
					position = i;
					if (mDualPane) {
						article = (Article) articlesViewAdapter.getItem(position);
					}
					break;
				}
			}
		} else {
			position = findArticle();
		}
		// Moving to a lower position than the checked row counts as LEFT, anything else as RIGHT,
		// including the same position.
		if (position < selectedItemPosition) {
			direction = GestureHelper.Swipe.LEFT;
		} else {
			direction = GestureHelper.Swipe.RIGHT;
		}
		return position;
	}

	/**
	 * Reads the article, catalog ID and page from the intent or the saved state.
	 * If the catalog ID is missing, it is taken from the article.
	 */
	private void handleIntent(Bundle savedInstanceState) {
		Activity activity = this.getActivity();
		article = (Article) ActivityUtility.get(activity.getIntent(), savedInstanceState, "com.velrotor.reader.article");
		catalogID = (CatalogID) ActivityUtility.get(activity.getIntent(), savedInstanceState, "com.velrotor.reader.catalog");
		if (catalogID == null && article != null) {
			catalogID = article.getCatalogID();
		}
		page = ActivityUtility.get(this.getActivity().getIntent(), savedInstanceState, "com.velrotor.reader.page", 1);
	}

	/**
	 * Returns the position in articlesViewAdapter of the current article. Without an article, the first
	 * article at or after page is used, and otherwise the last article in the adapter.
	 */
	private int findArticle() {
		int newIndex = 0;
		Article lastArticle = null;
		int lastArticleIndex = 1;
		for (int i = 0; i < articlesViewAdapter.getCount(); i++) {
			if (articlesViewAdapter.getItemViewType(i) == 1) {
				Article adapterArticle = (Article) articlesViewAdapter.getItem(i);
				// Articles are matched by ID, not by object identity; if a given article is not in
				// the adapter the result stays 0.
				if (article != null && article.getArticleID() == adapterArticle.getArticleID()) {
					newIndex = i;
					break;
				} else if (article == null && page > 1 && adapterArticle.getPage() >= page) {
					newIndex = i;
					this.article = adapterArticle;
					break;
				}
				lastArticleIndex = i;
				lastArticle = adapterArticle;
			}
		}
		if (article == null) {
			newIndex = lastArticleIndex;
			article = lastArticle;
		}
		return newIndex;
	}

	private void showArticle() {
		if (article != null) {
			if (mDualPane) {
				ArticleDialogFragment articleFragment = (ArticleDialogFragment) getFragmentManager().findFragmentById(R.id.article_fragment);
				// A new content fragment is made only when none exists, it shows no article, or it
				// shows a different article ID, so selecting the shown article again does not
				// reload it.
				if (articleFragment == null || articleFragment.getShownArticle() == null || articleFragment.getShownArticle() != null && article.getArticleID() != articleFragment.getShownArticle().getArticleID()) {
					Fragment newArticleFragment = ArticleDialogFragment.newInstance(article);
					Bundle arguments = newArticleFragment.getArguments();
					// Asks the embedded content fragment to show its full-screen button.
					arguments.putBoolean("com.velrotor.reader.article.show.fullscreen.button", true);
					newArticleFragment.setArguments(arguments);
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.article_fragment, newArticleFragment, "com.velrotor.reader.article_fragment");
					fragmentTransaction.commit();

				}
				if (articleBarTitle != null) {
					// The bar title shows the catalog's publish date formatted with the localized
					// pattern, first letter capitalized.
					String date = DateHelper.convertYYYYMMDD2Format(article.getCatalogID().getPublished(), getString(R.string.article_date), getString(R.string.custom_locale));
					date = StringHelper.upperCaseFirstLetter(date);
					articleBarTitle.setText(date);
				}
			} else {
				// In single pane the article opens in its own activity with RC_ARTICLE_SHOW as the
				// request code.
				ArticleActivity.startArticleActivity(getActivity(), article, RC_ARTICLE_SHOW, ActivityUtility.ActivityAction.KEEP_RUNNING, false);
			}
		}
	}

	/**
	 * Sets the layout weights of the article list and the article content. In article content full screen mode
	 * the list gets weight 0 and the content the portrait width; otherwise both use the landscape widths.
	 */
	private void setupArticleListFragment() {
		AbstractServerActivity activity = (AbstractServerActivity) getActivity();
		if (activity != null) {
			activity.setDisplayMetrics();
			int listWidth;
			int contentWidth;
			if (ArticleHelpers.isArticleContentFullScreenMode()) {
				listWidth = 0;
				contentWidth = getResources().getInteger(R.integer.article_content_layout_width_portrait);
			} else {
				listWidth = getResources().getInteger(R.integer.article_list_layout_width_landscape);
				contentWidth = getResources().getInteger(R.integer.article_content_layout_width_landscape);
			}
			View articleFrame = activity.findViewById(R.id.article_fragment);
			View articleList = activity.findViewById(R.id.article_list_container);
			articleFrame.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, contentWidth));
			articleList.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, listWidth));
		}
	}

	private void updateSelectedItem(int position) {
		Activity activity = this.getActivity();
		// The checked row and selectedItemPosition are only kept in dual pane; in single pane this
		// does nothing.
		if (activity != null && mDualPane) {
			ListView listView = getListView();
			if (listView != null) {
				listView.setItemChecked(position, true);
			}
			selectedItemPosition = position;
		}
	}

	private void scrollToIndex() {
		scrollToIndex(selectedItemPosition);
	}

	private void scrollToIndex(int scrollToPosition) {
		// Moves back one row when the target row itself is a header, then one more when above 0,
		// so a row above the target stays visible; e.g. 5 becomes 3 if row 5 is a header, else 4.
		if (isPreviousItemACategory(scrollToPosition)) {
			scrollToPosition--;
		}
		if (scrollToPosition > 0) {
			scrollToPosition--;
		}
		setSelection(scrollToPosition);
	}

	private void scrollToIndex(GestureHelper.Swipe direction) {
		// LEFT scrolls one row forwards and RIGHT one row backwards, following the swipe.
		switch (direction) {
			case LEFT:
				scrollForwards();
				break;
			case RIGHT:
				scrollBackwards();
				break;
			case NO_SWIPE:
			default:
				break;
		}
		// If the checked row is at or beyond the first or last visible row, jumps so that one row
		// above it shows, stepping past a header row there.
		if (getListView().getFirstVisiblePosition() >= selectedItemPosition || getListView().getLastVisiblePosition() <= selectedItemPosition) {
			int scrollToItem = selectedItemPosition;
			if (scrollToItem > 0) {
				scrollToItem--;
			}
			if (isPreviousItemACategory(scrollToItem)) {
				scrollToItem--;
			}
			setSelection(scrollToItem);
		}
	}

	private void scrollForwards() {
		int position = getListView().getFirstVisiblePosition() + 1;
		setSelection(position);
	}

	private void scrollBackwards() {
		int position = getListView().getFirstVisiblePosition() - 1;
		if (isPreviousItemACategory(position)) {
			position--;
		}
		setSelection(position);
	}

	// view type 0 is a category header row
	private boolean isPreviousItemACategory(int item) {
		// Checks the view type of the given row itself, and never for row 0.
		return item > 0 && articlesViewAdapter.getItemViewType(item) == 0;
	}

	private void setAnimation(FragmentTransaction fragmentTransaction) {
		// Maps the swipe direction to enter and exit animations for a fragment transaction;
		// NO_SWIPE leaves the defaults.
		switch (direction) {
			case LEFT:
				fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.slide_left_to_right_out);
				break;
			case RIGHT:
				fragmentTransaction.setCustomAnimations(R.anim.slide_rigth_to_left_in, R.anim.fade_out);
				break;
			case NO_SWIPE:
			default:
				break;
		}
	}

	private static class LoadArticleData implements Runnable {
		/**
		 * A soft reference lets the fragment be collected while the loader is pending; run then
		 * does nothing.
		 */
		private final SoftReference<ArticleListFragment> articleListFragmentSoftReference;

		public LoadArticleData(ArticleListFragment articleListFragment) {
			articleListFragmentSoftReference = new SoftReference<ArticleListFragment>(articleListFragment);
		}

		@Override
		public void run() {
			ArticleListFragment articleListFragment = articleListFragmentSoftReference.get();
			if (articleListFragment != null) {
				articleListFragment.loadArticleDataHelper();
			}

		}
	}

	private void loadArticleDataHelper() {
		Activity activity = this.getActivity();
		if (activity != null) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// The adapter is built on whichever thread calls this, either the main thread from
			// onActivityCreated or the worker thread.
			final ArticlesViewAdapter adapter = new ArticlesViewAdapter(getListView(), this, activity.getApplicationContext(), catalogID);
			// On the main thread the adapter is set at once so code right after the call can use
			// it; from the worker it is set only in the posted runnable.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				loadArticles = null;
				articlesViewAdapter = adapter;
			}
			handler.post(new Runnable() {

				@Override
				public void run() {
					loadArticles = null;
					articlesViewAdapter = adapter;
					setListAdapter(articlesViewAdapter);
					int position = determineRightArticle();
					try {
						if (!mDualPane) {
							// In single pane no row stays checked, and the list only scrolls to
							// the resolved article.
							selectedItemPosition = -1;
							scrollToIndex(position);
						} else {
							updateSelectedItem(position);
							scrollToIndex();
							showArticle();
						}
					} catch (IllegalStateException e) {
						L.w(TAG, "IllegalStateException: " + e.getMessage(), e);
					}
				}
			});
		}
	}

	@Override
	public void toggleInterfaceEnabled(boolean enabled) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// Returning false leaves back handling to the caller.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back key releases are passed to onBackPressed, so they are not consumed either; other
		// keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return onBackPressed();
		}
		return false;
	}
}
