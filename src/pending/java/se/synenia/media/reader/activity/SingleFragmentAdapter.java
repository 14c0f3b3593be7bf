/*
 * Pager adapter that always reports one page, holding the ReaderPageFragment that setArticle last
 * built. Until setArticle runs with a non-null reader, getItem returns null.
 */
package se.synenia.media.reader.activity;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.r;

import se.synenia.media.reader.adapter.FragmentPager;
import se.synenia.media.reader.adapter.ReaderPagerAdapter;
import se.synenia.media.reader.fragment.ReaderPageFragment;
import se.synenia.media.reader.reader.Reader;
import se.synenia.prenly.domain.model.Article;
import se.synenia.prenly.domain.model.Issue;

public class SingleFragmentAdapter extends r implements FragmentPager {

  private Fragment fragment = null;
  private ReaderPagerAdapter.OnArticleScrolled onArticleScrolled;

  public SingleFragmentAdapter(FragmentManager fm, ReaderPagerAdapter.OnArticleScrolled onArticleScrolled) {
    super(fm);
    this.onArticleScrolled = onArticleScrolled;
  }

  public Fragment getFragment() {
    return fragment;
  }

  @Override
  public int getCount() {
    return 1;
  }

  @Override
  public Fragment getItem(int position) {
    return fragment;
  }

  @Override
  public Fragment getFragment(int position) {
    return getItem(position);
  }

  /**
   * Every fragment except the current one is reported as POSITION_NONE. After
   * notifyDataSetChanged, a replaced fragment is therefore not kept at position 0.
   */
  @Override
  public int getItemPosition(Object object) {
    if (object == fragment) {
      return POSITION_UNCHANGED;
    } else {
      return POSITION_NONE;
    }
  }

  public void setArticle(Issue issue, Issue issueToDownload, Article article, Reader reader, Context context) {
    // A null reader leaves the existing fragment in place and skips the notify.
    if (reader == null) {
      return;
    }
    fragment = ReaderPageFragment.newInstance(issue, issueToDownload, null, article, reader, context, onArticleScrolled);

    // This triggers getItemPosition, where the previous fragment no longer matches the field.
    notifyDataSetChanged();
  }
}
