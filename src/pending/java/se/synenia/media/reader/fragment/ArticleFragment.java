/*
 * Shows an article page in a WebView and holds back the HTML until every media item of the article
 * and its nested child articles has been fetched. initWebView stores the client and issue id,
 * walks the issue's child map to collect article ids and media ids, then tries to load.
 * onMediaUpdated retries when one of those media arrives, and the loaded flag keeps the HTML from
 * loading twice. selectText highlights a paragraph by its tts_id attribute through injected
 * JavaScript and remembers it so the next call can clear it. onResume asks the download service to
 * fetch the linked articles first.
 */
package se.synenia.media.reader.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import se.synenia.media.reader.database.IssueInfoCache;
import se.synenia.media.reader.event.state.CurrentPageChangedEvent;
import se.synenia.media.reader.model.IssueProgressRecord;
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.thread.UnstoppableTask;
import se.synenia.prenly.domain.model.Article;
import se.synenia.prenly.domain.model.IssueIdentifier;
import se.synenia.prenly.domain.model.Media;
import se.synenia.prenly.domain.model.Page;

public class ArticleFragment extends HtmlViewPageFragment {
@SuppressWarnings("unused")
private static final String TAG = ArticleFragment.class.getSimpleName();

/**
 * Ids of the page's root article and all its descendants; filled once by initMediaMap and sent to
 * the download service as priority parts in onResume.
 */
private HashSet<Integer> linkedArticles = new HashSet<>();
/**
 * Media ids of those articles; loading the HTML waits until each of them is fetched.
 */
private HashSet<String> mediaSet = new HashSet<>();

private IssueIdentifier issueIdentifier;
private HtmlViewPageFragment.WebViewClient webViewClient = null;
private boolean        loaded        = false;
/**
 * tts_id of the paragraph currently highlighted, empty when none, so the next selection can remove
 * its style first.
 */
private String         selectedId    = "";

public ArticleFragment() {
}

public static ArticleFragment newInstance(int page) {
    Bundle args = new Bundle();
    ArticleFragment fragment = new ArticleFragment();
    args.putInt("pagePosition", page);
    fragment.setArguments(args);
    return fragment;
}

public static se.synenia.media.reader.fragment.ArticleFragment newInstance(Page page) {
    ArticleFragment fragment = new ArticleFragment();
    fragment.setPage(page);
    return fragment;
}

/**
 * Builds a script that clears the old highlight and, for a non-empty tag, styles the element whose
 * tts_id equals it. Example: with "p2" selected, selectText("p3") removes p2's style and paints p3
 * blue with white text; selectText("") only clears p2, and with nothing selected it returns
 * without running any script.
 */
private void selectText(String tag) {
    String timCode = "";
    String newSelectedId = tag;
    if (newSelectedId == null || newSelectedId.isEmpty()) {
        // Don't try to deselect if nothing is selected.
        if (!selectedId.isEmpty()) {
            // We need to deselect what was selected.
            timCode = "var deselectedParas = document.querySelectorAll('[tts_id="
                      + selectedId
                      + "]');deselectedParas[0].removeAttribute(\"style\");";
        } else {
            return;
        }
    } else {
        // Deselect the previous selection, if any, before selecting the new one.
        if (!selectedId.isEmpty()) {
            timCode += "var deselectedParas = document.querySelectorAll('[tts_id=" + selectedId + "]');";
            timCode += "deselectedParas[0].removeAttribute(\"style\");";
        }
        timCode += "var selectedParas = document.querySelectorAll('[tts_id="
                   + newSelectedId + "]');";
        timCode += "selectedParas[0].setAttribute(\"style\", \"background-color:blue;color:white\")";
    }
    // Run the script on the UI thread.
    Looper looper = Looper.myLooper();
    // WebView scripts have to run on the main thread, so calls from other threads post the same
    // script through Dispatch.
    if (Looper.getMainLooper() == looper) {
        runJavascript(timCode);
    } else {
        final String finalTimCode = timCode;
        Dispatch.async.main(new UnstoppableTask() {
            @Override
            public void run() {
                runJavascript(finalTimCode);
            }
        });
    }
    // Null is stored as empty so later isEmpty checks never meet null.
    selectedId = newSelectedId == null ? "" : newSelectedId;
}

/**
 * Depth-first walk: records the article id and its media ids, then recurses into the children
 * listed under that id; the sets drop duplicates.
 */
private void fillMediaMap(Article article, Map<Integer, List<Article>> articleChildrenMap) {
    if (article == null) {
        return;
    }

    linkedArticles.add(article.getId());
    for (Media media : article.getMedia()) {
        mediaSet.add(media.getId());
    }

    List<Article> children = articleChildrenMap.get(article.getId());
    if (children == null) {
        return;
    }
    for (Article child : children) {
        fillMediaMap(child, articleChildrenMap);
    }
}

private void initMediaMap() {
    // Keeps repeated initWebView calls from walking the tree again.
    if (!linkedArticles.isEmpty()) {
        // Already filled
        return;
    }
    Article root = getPage().getArticle();
    Map<Integer, List<Article>> articleChildrenMap = getPage().getIssue().getArticleChildrenMap();
    fillMediaMap(root, articleChildrenMap);
}

/**
 * Loads when the issue cache reports all media downloaded, or when the running download's record
 * marks every id in mediaSet as fetched; with no record the media check is passed over. The loaded
 * flag limits this to one load per initWebView.
 */
private void loadHtmlIfAllMediaIsAvailable() {
    // Either everything is downloaded
    if (!IssueInfoCache.get(issueIdentifier).isMediaDownloaded()) {
        // or it is downloading at the moment
        IssueProgressRecord record = IssueDownloadService.getRecord(issueIdentifier);
        if (record != null) {
            for (String mediaId : mediaSet) {
                if (!record.isMediaFetched(issueIdentifier, mediaId)) {
                    return;
                }
            }
        }
    }

    if (!loaded) {
        loaded = true;
        getWebView().loadDataWithBaseURL(webViewClient.baseUrl, webViewClient.getHtml(), "text/html", "UTF-8", null);
    }
}

@Override
@SuppressLint("JavascriptInterface")
public boolean initWebView(Page page, WebView webView, HtmlViewPageFragment.WebViewClient webViewClient) {
    // Page scripts reach this interface under the name SyneniaReader.
    webView.addJavascriptInterface(new HtmlViewPageFragment.MustacheFragmentJavascriptInterface(), "SyneniaReader");
    this.webViewClient = webViewClient;
    issueIdentifier = page.getIssue().getIdentifier();

    // Reset so a new WebView gets its HTML even after an earlier one was loaded.
    loaded = false;
    initMediaMap();
    loadHtmlIfAllMediaIsAvailable();
    return false;
}

/**
 * Switching pages clears any highlight left on this article.
 */
public void onEventMainThread(CurrentPageChangedEvent event) {
    if (!selectedId.isEmpty()) {
        selectText("");
    }
}

@Override
public void onMediaUpdated(Media media) {
    // Only media that belong to this article can unblock the load.
    if (mediaSet.contains(media.getId())) {
        loadHtmlIfAllMediaIsAvailable();
    }
}

@Override
public void onResume() {
    super.onResume();
    // issueIdentifier is set only in initWebView; if that has not run, the fragment leaves by
    // simulating a back press.
    if (issueIdentifier == null) {
        getActivity().onBackPressed();
        return;
    }

    // Prioritize the current article, and it's "sub-articles", for downloading
    if (!linkedArticles.isEmpty()) {
        IssueDownloadService.prioritizeParts(issueIdentifier, linkedArticles);
    }
}
}
