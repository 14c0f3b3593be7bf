/*
 * Shows one article (plus its child articles) as a scrollable reader page and connects it to the
 * shared `Reader`. All page state lives in a `ReaderPersistentMember`, which is built by
 * `newInstance` through `init` or restored from the saved bundle in `onCreateView`. When the view
 * is created, the article is resolved, falling back to the page's article, and the layout is
 * initialized. The reader is only reset while the page is visible. `setUserVisibleHint` tracks
 * visibility, and on each change from hidden to visible it rebuilds the reader document and asks
 * for this article's media to be downloaded first. During text-to-speech, the inner
 * `TextSelectCallback` scrolls the layout so that the sentence being read sits in the middle.
 */
package se.synenia.media.reader.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import se.synenia.media.reader.R;
import se.synenia.media.reader.activity.ArticleReaderActivity;
import se.synenia.media.reader.adapter.ReaderPagerAdapter;
import se.synenia.media.reader.dialog.ReaderSettingsDialog;
import se.synenia.media.reader.event.ReaderTextSettingsChangedEvent;
import se.synenia.media.reader.model.articlereader.DocumentFragment;
import se.synenia.media.reader.reader.CharacterPointer;
import se.synenia.media.reader.reader.Document;
import se.synenia.media.reader.reader.Range;
import se.synenia.media.reader.reader.Reader;
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.utils.ActivityLifecycleIndependentDataCache;
import se.synenia.media.reader.utils.ArticleUtil;
import se.synenia.media.reader.widget.ReaderPageLayout;
import se.synenia.media.reader.widget.ReaderPageLayoutImageView;
import se.synenia.media.reader.widget.ReaderTextView;
import se.synenia.prenly.domain.model.Article;
import se.synenia.prenly.domain.model.Issue;
import se.synenia.prenly.domain.model.IssueIdentifier;
import se.synenia.prenly.domain.model.Media;
import se.synenia.prenly.domain.model.PageInfo;

import unnamed.Plog;
import unnamed.PlogTree;

/**
 * This fragment represents an article with media in the reader.
 */
public class ReaderPageFragment extends BaseFragment implements ReaderPageLayoutImageView.MediaList {

    /**
     * Holds the issue, context issue, page info, reader, article and TTS flag. It is saved and
     * restored through the instance-state bundle, and stays null until `init` runs or a bundle
     * restores it, which is why most methods check it first.
     */
    private ReaderPersistentMember persistentMember = null;
    private ReaderPageLayout readerPageLayout = null;
    private ReaderPagerAdapter.OnArticleScrolled onArticleScrolled; // listener notified when an article is scrolled in this fragment
    private ArticleReaderActivity activity = null;
    /**
     * Last value passed to `setUserVisibleHint`. It decides whether `onCreateView` resets the
     * reader and whether scroll positions are forwarded.
     */
    private boolean visible = false;

    public ReaderPageFragment() {
        // Required for recreation by the system; use newInstance otherwise.
    }

    /**
     * The member is keyed by the shelf issue identifier (null when `issue` is null), the context
     * issue identifier and the page position (0 without page info). `contextIssue` is dereferenced
     * unconditionally, so it must be non-null. The TTS flag starts from the current reader
     * settings.
     */
    private void init(Issue issue, Issue contextIssue, PageInfo pageInfo, Article article, Reader reader, Context context, ReaderPagerAdapter.OnArticleScrolled onArticleScrolled) {
        this.onArticleScrolled = onArticleScrolled;
        IssueIdentifier shelfIdentifier = issue != null ? issue.getIdentifier() : null;
        persistentMember = ReaderPersistentMember.fromId(new ReaderPersistentMemberId(shelfIdentifier, contextIssue.getIdentifier(), pageInfo != null ? pageInfo.getPosition() : 0));
        persistentMember.set(issue, contextIssue, pageInfo, reader, article, ReaderSettingsDialog.getValues(context).isTtsEnabled());
    }

    private void initReaderPageLayout(Issue issue) {
        readerPageLayout.init(
                persistentMember.getContextIssueIdentifier(),
                issue,
                persistentMember.getArticle(),
                persistentMember.getReader(),
                this::notifyArticleScrolledIfFragmentCurrentlyDisplayed
        );
    }

    /**
     * Reports TTS as enabled when no persistent member exists yet.
     */
    private boolean isTtsEnabled() {
        return persistentMember == null || persistentMember.isTtsEnabled();
    }

    /**
     * Passed to `Reader.reset` as the step callback; it does nothing when the host is not an
     * `ArticleReaderActivity`.
     */
    private void autoStep() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ArticleReaderActivity) {
            ((ArticleReaderActivity) activity).autoStep();
        }
    }

    /**
     * Clears the selection only when a reader exists, the clicked view is not a `ReaderTextView`,
     * and the reader is not currently reading.
     */
    private void handleContentClick(View view) {
        if (Optional.ofNullable(persistentMember)
                .map(ReaderPersistentMember::getReader)

                .map(reader -> !(view instanceof ReaderTextView) && !reader.isReading())
                .orElse(false)) {
            persistentMember.getReader().clearSelection();
        }
    }

    /**
     * Assumes the layout and persistent member are already set. Turning TTS off also drops the
     * current selection.
     */
    private void applyTextSettingsChanged(final ReaderTextSettingsChangedEvent event) {
        readerPageLayout.applyValues(event.values);
        persistentMember.setTtsEnabled(event.values.isTtsEnabled());
        if (!persistentMember.isTtsEnabled()) {
            persistentMember.getReader().clearSelection();
        }
    }

    /**
     * Logs and returns null if `init` throws, so callers must handle a null fragment.
     */
    public static ReaderPageFragment newInstance(Issue issue, Issue contextIssue, PageInfo pageInfo, Article article, Reader reader, Context context, ReaderPagerAdapter.OnArticleScrolled onArticleScrolled) {
        try {
            ReaderPageFragment fragment = new ReaderPageFragment();
            fragment.init(issue, contextIssue, pageInfo, article, reader, context, onArticleScrolled);
            return fragment;
        } catch (Exception e) {
            Plog.error();
            return null;
        }
    }

    /**
     * Given to the layout as its scroll listener. Paragraph indexes are dropped while this page is
     * not the displayed one.
     */
    private void notifyArticleScrolledIfFragmentCurrentlyDisplayed(int paragraphIndex) {
        if (visible && onArticleScrolled != null) {
            onArticleScrolled.onScrolled(paragraphIndex);
        }
    }

    /**
     * Asks the download service to move this article's id to the front for its issue. It is
     * skipped when the member, article or issue is missing.
     */
    private void prioritizeMedia() {
        if (
                (persistentMember == null) ||
                (persistentMember.getArticle() == null) ||
                (persistentMember.getIssue() == null)
        ) {
            return;
        }

        Article article = persistentMember.getArticle();
        IssueIdentifier issueIdentifier = persistentMember.getIssue().getIdentifier();
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(article.getId());
        IssueDownloadService.prioritizeParts(issueIdentifier, ids);
    }

    /**
     * Removes this fragment from the lifecycle-independent cache when it is garbage collected.
     */
    @Override
    public void finalize() {
        ActivityLifecycleIndependentDataCache.removeMember(this);
    }

    /**
     * Assumes the persistent member and its article are set; otherwise this throws.
     */
    public int getArticleId() {
        return persistentMember.getArticle().getId();
    }

    /**
     * Returns null outside the valid range. For example, with 3 unique media, indexes 0 to 2
     * return media, while -1 and 3 return null.
     */
    @Override
    synchronized public Media getMediaByIndex(int index) {
        if (persistentMember == null || persistentMember.getArticle() == null) return null;

        if (index < 0 || index >= persistentMember.getArticle().getUniqueMedia().size()) return null;
        return persistentMember.getArticle().getUniqueMedia(index);
    }

    /**
     * Does nothing unless the member, article, reader, issue and layout all exist. It builds one
     * `Document` from the article's fragments followed by those of each child article that has
     * fragments, in the order `getChildArticles` returns them. The reader is then reset to the
     * start of that document.
     */
    public void initReader() {
        if (
                (persistentMember == null) ||
                (persistentMember.getArticle() == null) ||
                (persistentMember.getReader() == null) ||
                (persistentMember.getIssue() == null) ||
                (readerPageLayout == null)
        ) {
            return;
        }

        // Child fragments are appended to this list, so it must be mutable.
        List<DocumentFragment> readerFragments = ArticleUtil.INSTANCE.getFragments(persistentMember.getArticle(), persistentMember.getIssue());
        List<Article> childArticles = persistentMember
                .getIssue()
                .getChildArticles(persistentMember.getArticle().getId(), article -> ArticleUtil.INSTANCE.hasFragments(article));
        for (Article childArticle : childArticles) {
            List<DocumentFragment> childFragments = ArticleUtil.INSTANCE.getFragments(childArticle, persistentMember.getIssue());
            readerFragments.addAll(childFragments);
        }

        Document readerDocument = new Document(getContext(), readerFragments.toArray(new DocumentFragment[0]));
        persistentMember.getReader().reset(
                readerDocument.beginningOfDocument(),
                new TextSelectCallback(this, readerPageLayout),
                this::autoStep
        );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an `ArticleReaderActivity` host is kept; `setUserVisibleHint` does nothing useful
        // without it.
        if (context instanceof ArticleReaderActivity) {
            activity = (ArticleReaderActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.fragment_reader_page, container, false);
            // Clicks on the page's background may clear the reader selection.
            view.setOnClickListener(this::handleContentClick);
            readerPageLayout = (ReaderPageLayout) view.findViewById(R.id.reader_page_layout);

            // A fragment recreated by the system through the empty constructor gets its state only
            // from the bundle.
            if (persistentMember == null && savedInstanceState != null) {
                persistentMember = ReaderPersistentMember.fromBundle(savedInstanceState);
            }
            if (persistentMember == null) {
                return view;
            }

            Issue issue = persistentMember.getIssue();
            if (issue == null) {
                return view;
            }
            Article article = persistentMember.getArticle();
            // An article that has fragments goes straight to layout setup. Otherwise the article
            // is taken from the page info before the layout is set up.
            if (article != null && ArticleUtil.INSTANCE.hasFragments(article)) {
                initReaderPageLayout(issue);
                if (visible) {
                    initReader();
                }
            } else {
                if (persistentMember.getArticle() == null) {
                    PageInfo pageInfo = persistentMember.getPageInfo();
                    // Without page info there is no article to show, so the view stays empty.
                    if (pageInfo == null) {
                        return view;
                    }
                    persistentMember.setArticle(pageInfo.getPage().getArticle());
                }
                // The page may not carry an article either.
                if (persistentMember.getArticle() == null) {
                    return view;
                }
                initReaderPageLayout(issue);
                if (visible) {
                    initReader();
                    // On creation, media is prioritized only in this branch; `onResume` also
                    // prioritizes it.
                    prioritizeMedia();
                }
            }
            return view;
        } catch (Exception e) {
            // Any failure while building the view is logged, and no view is returned.
            Plog.error();
            return null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so that a detached fragment does not hold on to the activity.
        activity = null;
    }

    public void onEventMainThread(final ReaderTextSettingsChangedEvent event) {
        // Applies the settings on the main thread right away when the page is user-visible, and
        // otherwise after a 100 ms delay.
        Dispatch.after(getUserVisibleHint() ? 0 : 100).main(() -> applyTextSettingsChanged(event));
    }

    @Override
    public void onResume() {
        super.onResume();
        prioritizeMedia();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (persistentMember != null) {
            persistentMember.saveInstanceState(outState);
        }
    }

    public void scrollToArticle(int articleId) {
        readerPageLayout.scrollToArticle(articleId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only on a change from hidden to visible while attached and with an
        // `ArticleReaderActivity` host. `visible` is updated afterwards in every case.
        if (!visible && isVisibleToUser && isAttached()) {
            if (activity != null) {
                activity.onReaderPageDisplayed();
                initReader();
                prioritizeMedia();
            }
        }
        this.visible = isVisibleToUser;
    }

    /**
     * Extends the reader's selection callback so that the selected sentence is scrolled to the
     * middle of the layout.
     */
    public class TextSelectCallback extends se.synenia.media.reader.reader.TextSelectCallback {

        private final ReaderPageFragment readerPageFragment;
        private final ReaderPageLayout readerPageLayout;

        private TextSelectCallback(ReaderPageFragment readerPageFragment, ReaderPageLayout readerPageLayout) {
            this.readerPageFragment = readerPageFragment;
            this.readerPageLayout = readerPageLayout;
        }

        @Override
        public void select(CharacterPointer pointerToFirstInSentence) {
            super.select(pointerToFirstInSentence);
            // The base selection always runs; scrolling only happens while this fragment's TTS
            // flag is on.
            if (!readerPageFragment.isTtsEnabled()) return;

            TextView textView = Document.textViewOf(pointerToFirstInSentence).textView();
            Range r = Document.sentenceOf(pointerToFirstInSentence).range();
            DocumentFragment fragment = Document.fragmentOf(pointerToFirstInSentence).fragment();
            // In some cases there is no fragment connected to this position
            if (fragment == null) {
                // Logs the position within the sentence and skips scrolling.
                Object[] args = {pointerToFirstInSentence.positionInSentence()};
                PlogTree.info(args);
                return;
            }
            View fragmentView = fragment.getView(getContext());
            // `top` is the fragment view's offset inside the scrolling layout.
            Rect textViewRectInLayout = readerPageLayout.queryLayoutRect(fragmentView, 0);
            int top = textViewRectInLayout.top;
            int layoutHeight = readerPageLayout.getHeight();

            Layout layout = textView.getLayout();
            // A `TextView` that has not been laid out yet, or an empty sentence, gives no line
            // positions, so no scroll happens.
            if (layout != null && r.length() > 0) {
                int sentenceBeginsAtLine = layout.getLineForOffset(r.start);
                int sentenceEndsAtLine = layout.getLineForOffset(r.end - 1); // r.end is exclusive
                int lineHeight = textView.getLineHeight();
                int yBegins = lineHeight * sentenceBeginsAtLine;
                int yEnds = lineHeight * (sentenceEndsAtLine + 1);
                int yWantedInLayout = top + (yBegins + yEnds) / 2 - layoutHeight / 2;
                readerPageLayout.smoothScrollTo(yWantedInLayout);
            }
        }

        /**
         * Reads the layout's TTS flag, not the persistent member's flag that `select` checks.
         */
        @Override
        public boolean isEnabled() {
            return readerPageLayout.isTtsEnabled();
        }
    }
}
