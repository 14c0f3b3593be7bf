/*
 * Reacts to page selection in the article reader pager. It updates the activity's section info and
 * dot indicator, and sends an article-open analytics event when the selected page is an article.
 * It also reports the displayed page id and marks the page's fragment as user-visible. Scroll
 * callbacks are ignored.
 */
package se.synenia.media.reader.activity.articlereader;

import androidx.viewpager.widget.ViewPager;

import se.synenia.media.reader.activity.ArticleReaderActivity;
import se.synenia.media.reader.adapter.ReaderPagerAdapter;
import se.synenia.media.reader.fragment.BaseFragment;
import se.synenia.media.reader.reporting.Analytics;
import se.synenia.prenly.domain.model.Page;
import se.synenia.prenly.domain.model.PageInfo;

import unnamed.PageChangeListener;

public class OnArticlePageChangeListener implements PageChangeListener {
  private final ViewPager viewPager;
  private final ArticleReaderActivity articleReaderActivity;

  public OnArticlePageChangeListener(ArticleReaderActivity articleReaderActivity, ViewPager viewPager) {
    this.viewPager = viewPager;
    this.articleReaderActivity = articleReaderActivity;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

  @Override
  public void onPageSelected(int position) {
    ReaderPagerAdapter adapter = (ReaderPagerAdapter) viewPager.getAdapter();
    // The section info and dot indicator are updated even when the pager has no adapter.
    articleReaderActivity.updateSectionInfo(position);
    articleReaderActivity.dotIndicator().setCurrentDot(position, true);
    if (adapter != null) {
      // The page is looked up with viewPager.getCurrentItem(), while the fragment below is looked
      // up with the position argument.
      PageInfo pageInfo = adapter.getPage(viewPager.getCurrentItem());
      // A null PageInfo skips the analytics event and the page-id report, but the fragment is
      // still marked visible.
      if (pageInfo != null) {
        Page page = pageInfo.getPage();
        if (page.isArticle()) {
            Analytics.sendArticleOpen(articleReaderActivity.getIssue(), page.getArticle());
        }
        articleReaderActivity.currentlyDisplayedArticleChanged(page.getId());
      }
      // The fragment is delivered through a callback, so markFragmentVisible takes the position
      // and fragment rather than a returned value.
      adapter.getFragment(position, OnArticlePageChangeListener::markFragmentVisible);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) { }

  private static void markFragmentVisible(int position, BaseFragment fragment) {
    fragment.setUserVisibleHint(true);
  }
}
