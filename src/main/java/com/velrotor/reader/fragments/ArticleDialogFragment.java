/*
 * Displays one article in a web view, either embedded in an activity or as a floating dialog, and
 * lets the reader move to neighbouring articles, have the text read aloud, share it or print it.
 * onCreate reads the article, flags and any search result set from saved state or fragment
 * arguments, and builds the neighbour list from the search results. onStart either starts a
 * GetArticlesFromDatabase task that reports back through done, or just rewires the navigation
 * buttons. setupView wires gestures and buttons and starts LoadAdsFromDatabase on a background
 * thread. That task posts adsLoaded back through the handler, and adsLoaded renders the article
 * and restarts the reading timer that trackArticleView reports.
 */
package com.velrotor.reader.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.HandleDialogInteractions;
import com.velrotor.reader.fragments.dialogs.ChooseLanguageDialogFragment;
import com.velrotor.reader.fragments.dialogs.InstallT2SDialogFragment;
import com.velrotor.reader.fragments.helper.ArticleHelpers;
import com.velrotor.reader.fragments.helper.ArticleWebChromeClient;
import com.velrotor.reader.fragments.helper.ArticleWebViewClient;
import com.velrotor.reader.fragments.helper.NavigateArticleGestureListener;
import com.velrotor.reader.fragments.helper.PrintButtonListener;
import com.velrotor.reader.fragments.helper.ShareButtonListener;
import com.velrotor.reader.fragments.helper.StartArticleCallback;
import com.velrotor.reader.fragments.helper.VideoEnabledWebChromeClient;
import com.velrotor.reader.fragments.helper.VideoEnabledWebView;
import com.velrotor.reader.fragments.helper.article.ArticleStatusHelper;
import com.velrotor.reader.fragments.helper.article.GetArticlesFromDatabase;
import com.velrotor.reader.listener.gesture.GestureHelper;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.content.search.SearchResult;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.view.helpers.TouchGestureListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements the interfaces that the gesture, navigation, database-loading and dialog-button
 * helpers call back into. Most of the overrides below only expose this fragment's state to those
 * helpers.
 */
public class ArticleDialogFragment extends DialogFragment implements TouchGestureListener.FadeViewController,
		NavigateArticleGestureListener.IArticleFragment, GetArticlesFromDatabase.Callback,
		HandleDialogInteractions {
	/**
	 * Inflated in onCreateView and handed to ArticleHelpers.setupArticle when the article is
	 * rendered.
	 */
	private View rootView;
	/**
	 * Replaced by a new listener every time setupView runs, and stopped in onDestroy.
	 */
	private TouchGestureListener touchListener;
	/**
	 * The article being shown. changeArticle replaces it when there is no host callback. If it is
	 * null after onCreate, the host activity is finished.
	 */
	private Article article;
	private Section section;
	private boolean showFullscreenButton;
	/**
	 * Filled from the default display in onCreate and passed to the reading tracker.
	 */
	private final DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * Null unless the article was opened from a search. Its query is stamped onto the article in
	 * adsLoaded.
	 */
	private SearchResultSet searchResultSet;
	/**
	 * Null when the host activity does not implement StartArticleCallback. changeArticle then
	 * swaps the article in place instead.
	 */
	private StartArticleCallback startArticleCallback;
	private ArticleWebChromeClient articleWebChromeClient;
	/**
	 * Cleared in onDestroy, so getArticleWebViewClient returns null after that.
	 */
	private ArticleWebViewClient articleWebViewClient = new ArticleWebViewClient();

	/**
	 * Read and written by TouchGestureListener through the FadeViewController interface.
	 */
	private boolean showingView = false;
	/**
	 * Background tasks post their results through this handler so that view work runs on the
	 * thread that created the fragment.
	 */
	private final Handler handler = new Handler();

	/**
	 * The articles the previous and next buttons and swipes move between. Whether it is empty
	 * decides if onStart loads articles from the database.
	 */
	private final List<Article> articles = new ArrayList<Article>();

	/**
	 * True only for fragments created by showArticleDialog. It turns off the article gallery
	 * setup.
	 */
	private boolean aDialog;

	private static final String TAG = ArticleDialogFragment.class.toString();

	// ========================== Text2Speech functions ==========================
	private boolean t2sReady = false;
	/**
	 * Set once the voice-data check passes, so onInit starts reading as soon as the engine is
	 * ready.
	 */
	private boolean startSpeaking = false;
	private TextToSpeech mTts;
	private ImageButton t2sButton = null;
	/**
	 * True from onStop until the next onStart or onAttach. While it is true, done discards the
	 * loaded articles.
	 */
	private boolean detached = false;
	/**
	 * Zero until the first adsLoaded. It marks when reading of the current article began, for
	 * trackArticleView.
	 */
	private long startTime = 0;

	/**
	 * Application context, so background runnables that use it do not hold the activity.
	 */
	private Context context;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the null check, because handleBundle is what assigns article.
		handleIntent(savedInstanceState, getActivity());
		if (article == null) {
			getActivity().finish();
		} else {
			// A theme of 0 leaves the theme choice to DialogFragment. On Honeycomb and later the
			// Holo light dialog theme is used.
			int theme = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				theme = android.R.style.Theme_Holo_Light_Dialog;
			}
			setStyle(DialogFragment.STYLE_NO_TITLE, theme);
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			context = getActivity().getApplicationContext();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.article_tab, container, false);
		context = getActivity().getApplicationContext();
		rootView.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		// Restore the state of the web view from the saved instance state
		if (savedInstanceState != null) {
			// Restores the web view history that onSaveInstanceState wrote into the same bundle.
			WebView webView = ArticleHelpers.getArticleContent(rootView);
			webView.restoreState(savedInstanceState);
		}
		return rootView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Remove the title bar from the dialog
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones handleBundle reads, so a recreated fragment shows the same
		// article with the same flags.
		outState.putSerializable("com.velrotor.reader.article", article);
		outState.putBoolean("com.velrotor.reader.is_dialog", aDialog);
		outState.putBoolean(
				"com.velrotor.reader.article.show.fullscreen.button",
				showFullscreenButton);
		outState.putSerializable(
				"com.velrotor.reader.search_result_set", searchResultSet);
		// Each neighbour is stored under the article key with its index appended, for example
		// "com.velrotor.reader.article0", then "...article1".
		for (int i = 0; i < articles.size(); i++) {
			outState.putSerializable("com.velrotor.reader.article" + i,
					articles.get(i));
		}
		// Requires the fragment's view to exist at save time.
		WebView webView = ArticleHelpers.getArticleContent(getView());
		webView.saveState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		detached = false;
		try {
			// The cast throws if the activity does not implement the callback. The exception is
			// logged and the field is left null.
			startArticleCallback = (StartArticleCallback) activity;
		} catch (ClassCastException e) {
			L.e(TAG, getString(R.string.log_error_dont_implement_startactivitycallback));
			startArticleCallback = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		WebView webView = ArticleHelpers.getArticleContent(getView());
		webView.onResume();
		// Remote debugging of web content is only turned on for debuggable builds on KitKat or
		// later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		// When the neighbours are already known, every resume rebuilds the view, which also
		// reloads the ad and re-renders the article.
		if (!articles.isEmpty()) {
			setupView();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		detached = false;
		setupT2S();
		// With no neighbours, they are loaded on a background thread and done calls setupView
		// later. Otherwise only the previous and next buttons are rewired.
		if (articles.isEmpty()) {
			new Thread(new GetArticlesFromDatabase(this, getContext(), handler,
					article)).start();
		} else {
			ArticleHelpers.setupPreviousAndNextArticleButtons(this,
					getView(), article, articles, touchListener);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops reading aloud when the fragment leaves the foreground.
		if (mTts != null) {
			mTts.stop();
		}
		// Dismiss the article gallery dialog if it is showing
		Fragment articleGalleryDialogFragment =
				getFragmentManager().findFragmentByTag("ARTICLE_GALLERY_DIALOG_FRAGMENT");
		// instanceof is also false when no fragment has the tag, so a missing gallery is skipped.
		if (articleGalleryDialogFragment instanceof DialogFragment) {
			((DialogFragment) articleGalleryDialogFragment).dismiss();
		}
		WebView webView = ArticleHelpers.getArticleContent(getView());
		// Replacing the page with a blank one stops the article's content from running while the
		// fragment is paused.
		webView.loadUrl("about:blank");
		webView.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Marks the fragment detached before the reading time is reported, so late database
		// results are ignored.
		detached = true;
		trackArticleView();
	}

	@Override
	public void onDestroy() {
		// shutdown releases the speech engine, which is created again by setupT2S on the next
		// onStart.
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		if (touchListener != null) {
			touchListener.stop();
		}
		articles.clear();
		articleWebViewClient = null;
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10001 is the request code that the speech button uses for its voice-data check.
		if (requestCode == 10001) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// Speak as soon as the engine is ready
				startSpeaking = true;
				// The engine may be missing if setupT2S did not create one. onInit on the new
				// engine will see startSpeaking and begin reading.
				if (mTts == null) {
					mTts = new TextToSpeech(getActivity(),
							new TextToSpeechInitListener());
				}
				startSpeaking();
			} else {
				// missing data, install it
				DialogFragment dialog = InstallT2SDialogFragment.newInstance();
				dialog.show(getFragmentManager(), "INSTALL_T2S");
			}
		}
	}

	@Override
	public void setIsShowingView(boolean isShowingView) {
		showingView = isShowingView;
	}

	@Override
	public boolean isShowingView() {
		return showingView;
	}

	@Override
	public View findView(int id) {
		return getView().findViewById(id);
	}

	@Override
	public Handler getHandler() {
		return handler;
	}
	
	@Override
	public Context getContext(){
		return context;
	}
	@Override
	public ArticleWebChromeClient getWebChromeClient() {
		return articleWebChromeClient;
	}

	@Override
	public ArticleWebViewClient getArticleWebViewClient() {
		return articleWebViewClient;
	}

	@Override
	public AbstractServerActivity getAttachedActivity() {
		// Throws ClassCastException if the host is not an AbstractServerActivity.
		return (AbstractServerActivity) getActivity();
	}

	@Override
	public boolean isADialog() {
		return aDialog;
	}

	@Override
	public Fragment getFragment() {
		return this;
	}

	@Override
	public void changeArticle(GestureHelper.Swipe direction) {
		// ArticleHelpers.changeArticle picks the neighbour in the swipe direction from the
		// articles list. Null means there is none, and nothing happens.
		final Article newArticle = ArticleHelpers.changeArticle(article,
				articles, direction);
		if (newArticle != null) {
			// A host callback shows the new article itself. Otherwise the article is swapped here,
			// and both the web view and the content container are scrolled back to the top.
			if (startArticleCallback != null) {
				startArticleCallback.showArticle(newArticle, direction);
			} else {
				article = newArticle;
				setupView();
				ArticleHelpers.getArticleContent(getView()).scrollTo(0, 0);
				getView().findViewById(R.id.article_content).scrollTo(0, 0);
			}
		}
	}

	@Override
	public Article getShownArticle() {
		return article;
	}

	@Override
	public SearchResultSet getResultSet() {
		return searchResultSet;
	}

	/**
	 * Background task that picks the next ad for the article's catalog, finds the article's
	 * section, records an impression and then hands both to adsLoaded on the handler's thread.
	 */
	private class LoadAdsFromDatabase implements Runnable {
		private final CatalogID catalog;

		public LoadAdsFromDatabase(final CatalogID catalog) {
			this.catalog = catalog;
		}

		@Override
		public void run() {
			final DatabaseHelper databaseHelper = DatabaseHelper
					.getDatabaseHelper(context);
			final Ad whichAd = Ad
					.getNextArticleSquareToShow(context, databaseHelper,
							catalog.getFolderId(), catalog.getCatalog());
			final Section section = Section.findArticleSection(context,
					article);
			// An impression is recorded only when the resource flag is on and an ad was found.
			// Online it is sent to the ad's tracking URL; offline the ad's shown count is raised
			// and saved to the database.
			if (context.getResources().getBoolean(R.bool.have_emediate_ads)
					&& whichAd != null) {
				if (NetworksUtility.isNetworkAvailable()) {
					sendImpression(whichAd);
				} else {
					whichAd.increaseTimesShown();
					databaseHelper.updateAd(whichAd);
				}
			}
			// Posted through the handler because adsLoaded changes views.
			handler.post(new Runnable() {
				@Override
				public void run() {
					adsLoaded(section, whichAd);
				}
			});
		}

		/**
		 * Appends "&impressions=1" to the tracking URL, so a URL ending in "?id=5" becomes
		 * "?id=5&impressions=1". The response is not read, and I/O errors are only logged as
		 * warnings.
		 */
		private void sendImpression(final Ad ad) {
			String url = ad.getTracking();
			url += "&impressions=1";
			final DefaultHttpClient httpClient = new DefaultHttpClient();
			final HttpPost httpPost = new HttpPost(url);
			try {
				httpClient.execute(httpPost);
			} catch (IOException e) {
				L.w(TAG, getString(R.string.log_error_downloading_content));
			}
		}
	}

	@Override
	public void done(final List<Article> articles) {
		// Results that arrive after onStop are discarded.
		if (!detached) {
			// Clearing first makes the loaded list replace the current neighbours instead of being
			// appended to them.
			this.articles.clear();
			this.articles.addAll(articles);
			setupView();
		}
	}

	@Override
	public boolean positiveButtonClick(final String tag) {
		// Returns true only for the two tags this fragment owns. Any other tag returns false.
		boolean consumed = false;
		if ("CHOOSE_LANGUAGE_DIALOG".equals(tag)) {
			positiveChooseLanguageButton();
			consumed = true;
		} else if ("INSTALL_T2S".equals(tag)) {
			positiveInstallT2SPackage();
			consumed = true;
		}
		return consumed;
	}

	@Override
	public boolean negativeButtonClick(final String tag) {
		// Dismisses either of this fragment's dialogs, but still returns false in every case.
		if ("CHOOSE_LANGUAGE_DIALOG".equals(tag)
				|| "INSTALL_T2S".equals(tag)) {
			final DialogFragment dialog = (DialogFragment) getFragmentManager()
					.findFragmentByTag(tag);
			dialog.dismiss();
		}
		return false;
	}

	public Article getArticle(){
		return article;
	}
	/**
	 * Used when the device language is unavailable: the dialog is closed, reading falls back to US
	 * English and starts at once.
	 */
	private void positiveChooseLanguageButton() {
		final DialogFragment dialog = (DialogFragment) getFragmentManager()
				.findFragmentByTag("CHOOSE_LANGUAGE_DIALOG");
		dialog.dismiss();
		mTts.setLanguage(Locale.US);
		startSpeaking();
	}

	/**
	 * Opens the system's voice-data installer, then closes the install dialog.
	 */
	private void positiveInstallT2SPackage() {
		final Intent installIntent = new Intent();
		installIntent
				.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		startActivity(installIntent);
		final DialogFragment dialog = (DialogFragment) getFragmentManager()
				.findFragmentByTag("INSTALL_T2S");
		dialog.dismiss();
	}

	/**
	 * Needs both the fragment's view and an article. It is called from onResume, done and
	 * changeArticle, and each call builds a new gesture detector and touch listener and starts
	 * another ad load, which in turn re-renders the article.
	 */
	private void setupView() {
		final View view = getView();
		new Thread(new LoadAdsFromDatabase(article.getCatalogID())).start();
		setupArticleGallery(view);
		final GestureDetector gestureDetector = new GestureDetector(context,
				new NavigateArticleGestureListener(this));
		touchListener = new TouchGestureListener(this, gestureDetector, context
				.getResources().getInteger(R.integer.delay_very_long));
		ArticleHelpers.setupTouchListener(view, touchListener);
		ArticleHelpers.setupZoomControls(context, view, touchListener);
		if (showFullscreenButton) {
			ArticleHelpers.setupFullscreenArticleButton(view, getFragmentManager());
		}
		final View articleButtons = view
				.findViewById(R.id.articles_buttons_layout);
		// Layouts without the navigation button bar skip this step.
		if (articleButtons != null) {
			if (context.getResources().getBoolean(
					R.bool.hide_navigate_buttons)) {
				articleButtons.setVisibility(View.GONE);
			}
			// Keeps the navigation buttons drawn above the article content.
			articleButtons.bringToFront();
		}
		ArticleHelpers.setupPreviousAndNextArticleButtons(this,
				getView(), article, articles, touchListener);
	}

	/**
	 * Guarded by isAdded because the post from LoadAdsFromDatabase can arrive after the fragment
	 * has left its activity.
	 */
	private void adsLoaded(Section section, final Ad ad) {
		if(isAdded()){
			final boolean isBigScreen = Screen.isBigScreen();
			final boolean isLandscape = Screen.isInLandscape();
			this.section = section;
			// Reports the reading span of whatever was shown before this call, then restarts the
			// timer for this article.
			trackArticleView();
			startTime = System.currentTimeMillis();
			// Articles that were not opened from a search get an empty query.
			String query = "";
			if (searchResultSet != null) {
				query = searchResultSet.getQuery();
			}
			article.setQuery(query);
			// Marks the article as read by its catalog and reference ID.
			ArticleStatusHelper.setRead(article.getCatalog(), article.getRefID());
			final ShareButtonListener shareButtonListener = ArticleHelpers.setupShareButtonListener(getActivity(), article);
			
			PrintButtonListener printListener = null;
			// A print listener is created only when printing is enabled by resource. Otherwise
			// null is passed to setupArticle.
			if (context.getResources().getBoolean(
					R.bool.print_of_article_enabled)) {
				printListener = new PrintButtonListener(getActivity(), article);
			}
			ArticleHelpers.setupArticle(rootView, context, article, section,
					handler, shareButtonListener, printListener, isBigScreen,
					isLandscape, aDialog, ad, 0);
		}
	}

	// ================ Article Gallery Functions ================
	// Access through resource
	private void setupArticleGallery(final View view) {
		// The gallery chrome client is installed only for embedded fragments and only when the
		// article_gallery resource is true.
		if (!aDialog
				&& context.getResources().getBoolean(
						R.bool.article_gallery)) {
			VideoEnabledWebView contentView = (VideoEnabledWebView) ArticleHelpers
					.getArticleContent(view);
			// The video and non-video layouts are looked up in the activity's layout, not in this
			// fragment's view.
			View nonVideoLayout = getActivity().findViewById(R.id.article_layout);
			ViewGroup videoLayout = (ViewGroup) getActivity().findViewById(R.id.video_layout);
			articleWebChromeClient = new ArticleWebChromeClient(nonVideoLayout, videoLayout, null,
					contentView);
			articleWebChromeClient
					.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
						@Override
						public void toggledFullscreen(boolean fullscreen) {
							// The fullscreen callback may run when the fragment has no activity or
							// the activity has no action bar; both cases just return.
							Activity activity = getActivity();
							// If there is no activity (like in a background task), bail
							if (activity == null) {
								return;
							}
							ActionBar ab = activity.getActionBar();
							// If there is no action bar, bail
							if (ab == null) {
								return;
							}
							if (fullscreen) {
								ab.hide();
							} else {
								ab.show();
							}
						}
					});
			// JavaScript is enabled, and both clients are attached, only on this gallery path.
			contentView.getSettings().setJavaScriptEnabled(true);
			contentView.setWebChromeClient(articleWebChromeClient);
			contentView.setWebViewClient(articleWebViewClient);
		}
	}

	// ================ Reading statistics and tracking ================
	private void trackArticleView() {
		TrackingUtilities.getTracker().trackReading(article, section,
				startTime, displayMetrics);
	}

	// ================ Handle Bundle and Intent ================
	private void handleIntent(final Bundle savedInstanceState,
			final Activity activity) {
		final Intent intent = activity.getIntent();
		// Saved state takes priority over the fragment arguments. The intent is passed along so
		// ActivityUtility.get can read it as well.
		if (savedInstanceState != null) {
			handleBundle(savedInstanceState, intent);
		} else {
			handleBundle(getArguments(), intent);
		}
	}

	private void handleBundle(final Bundle bundle, final Intent intent) {
		article = (Article) ActivityUtility.get(intent, bundle,
				"com.velrotor.reader.article");
		showFullscreenButton = ActivityUtility.get(intent, bundle,
				"com.velrotor.reader.article.show.fullscreen.button", false);
		aDialog = ActivityUtility.get(intent, bundle,
				"com.velrotor.reader.is_dialog", false);
		searchResultSet = (SearchResultSet) ActivityUtility.get(intent, bundle,
				"com.velrotor.reader.search_result_set");
		// Only the Article entries of the search results become neighbours. Other result types are
		// skipped.
		if (searchResultSet != null) {
			for (SearchResult searchResult : searchResultSet.getSearchResults()) {
				if (searchResult instanceof Article) {
					articles.add((Article) searchResult);
				}
			}
		}
	}

	// ================ Text to speech ================
	private void setupT2S() {
		// The button is looked up in the activity's layout. A missing, invisible or gone button
		// means no speech engine is created.
		t2sButton = (ImageButton) getActivity().findViewById(
				R.id.article_t2s);
		// Just to make sure we have a button and that it should be
		// shown, click away
		if (t2sButton != null && t2sButton.getVisibility() != View.INVISIBLE
				&& t2sButton.getVisibility() != View.GONE) {
			mTts = new TextToSpeech(getActivity(), new TextToSpeechInitListener());
			t2sButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// A tap stops reading if speech is playing, starts reading if the engine is
					// ready, and otherwise starts a voice-data check that is answered in
					// onActivityResult.
					if (mTts.isSpeaking()) {
						mTts.stop();
					} else if (t2sReady) {
						startSpeaking();
					} else {
						final Intent checkIntent = new Intent();
						checkIntent
								.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
						startActivityForResult(checkIntent,
								10001);
					}
				}
			});
		}
	}

	/**
	 * Finishes speech setup once the engine reports its status. If the device's default language
	 * cannot be used, the language chooser is shown instead.
	 */
	public class TextToSpeechInitListener implements TextToSpeech.OnInitListener {
		@Override
		public void onInit(int status) {
			if (status == TextToSpeech.SUCCESS) {
				// A missing or unsupported language opens the chooser dialog, whose positive
				// button switches to US English.
				int result = mTts.setLanguage(Locale.getDefault());
				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
					L.e(TAG, getString(R.string.log_error_lang_not_available));
					final DialogFragment dialog = ChooseLanguageDialogFragment
							.newInstance();
					dialog.show(getFragmentManager(),
							"CHOOSE_LANGUAGE_DIALOG");
				} else {
					// The button is enabled and marked ready only after a usable language has been
					// set.
					t2sButton.setEnabled(true);
					t2sReady = true;
					if (startSpeaking) {
						startSpeaking();
					}
				}
			} else {
				L.e(TAG, getString(R.string.log_error_cant_initialize_t2s));
			}
		}
	}

	private void startSpeaking() {
		// The title flushes anything already queued, and the blurb and content are queued after
		// it, so they are read in that order.
		mTts.speak(article.getTitle(), TextToSpeech.QUEUE_FLUSH, null);
		mTts.speak(article.getBlurb(), TextToSpeech.QUEUE_ADD, null);
		mTts.speak(article.getContent(), TextToSpeech.QUEUE_ADD, null);
	}

	/**
	 * Both newInstance variants create an embedded fragment, with isADialog false.
	 */
	public static Fragment newInstance(final Article article) {
		return createArticleDialog(article, null, false);
	}

	public static Fragment newInstance(final Article article,
			final SearchResultSet resultSet) {
		return createArticleDialog(article, resultSet, false);
	}

	private static DialogFragment createArticleDialog(final Article article,
			final SearchResultSet resultSet, final boolean isADialog) {
		// Rejects a null article at once, because onCreate would otherwise finish the host
		// activity.
		if (article == null) {
			throw new NullPointerException("Article data is null");
		}
		final ArticleDialogFragment articleDialogFragment = new ArticleDialogFragment();
		final Bundle bundle = new Bundle();
		bundle.putSerializable("com.velrotor.reader.article", article);
		bundle.putBoolean("com.velrotor.reader.is_dialog", isADialog);
		bundle.putSerializable("com.velrotor.reader.search_result_set",
				resultSet);
		articleDialogFragment.setArguments(bundle);
		return articleDialogFragment;
	}

	/**
	 * Replaces any fragment with the same tag inside a single transaction and adds the transaction
	 * to the back stack, so pressing back pops the dialog.
	 */
	public static void showArticleDialog(Activity activity, Article article) {
		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		Fragment prev = activity
				.getFragmentManager()
				.findFragmentByTag("com.velrotor.reader.article_fragment");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.
		DialogFragment newFragment = createArticleDialog(article, null, true);
		newFragment.show(ft,
				"com.velrotor.reader.article_fragment");
	}

	//
	// Handle back-button for fullscreen video
	//
	public boolean onBackPressed() {
		// Back is handled by the chrome client only when the gallery was set up. Otherwise false
		// is returned.
		return articleWebChromeClient != null ? articleWebChromeClient.onBackPressed() : false;
	}
}
