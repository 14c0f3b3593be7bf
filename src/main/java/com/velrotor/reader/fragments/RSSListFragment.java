/*
 * Lists RSS items in a ListFragment and loads them on a new background thread each time the
 * fragment resumes, then swaps them into the adapter through a handler. The feed URL comes from
 * layout attributes, fragment arguments, the launching intent or a resource default, and an
 * optional category filter narrows the results. The host's spinner is turned on when loading
 * starts and off when results arrive. List taps go to a delegate that must be set beforehand.
 */
package com.velrotor.reader.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.velrotor.reader.R;
import com.velrotor.reader.fragments.helper.RSSListAdapter;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.RSSItem;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.model.content.parsers.FullRSSParser;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RSSListFragment extends ListFragment {
  private static final String TAG = RSSListFragment.class.toString();

  protected final Handler handler = new Handler();
  protected Context context;
  protected String url;
  /**
   * Backing list of the adapter; it is changed only inside runnables posted to the handler.
   */
  protected final List<RSSListItem> items = new ArrayList<RSSListItem>();
  protected final List<RSSListItem> allItems = new ArrayList<RSSListItem>();
  protected RSSListAdapter adapter;
  protected Thread loadRssThread;
  protected String categoryFiltering;
  protected int itemLayout = 0;
  protected int selectedPosition = 0;
  private RSSListFragmentDelegate rssListFragmentDelegate;

  public RSSListFragment() {
  }

  @Override
  public void onInflate(final Activity activity, final AttributeSet attrs, final Bundle savedInstanceState) {
    super.onInflate(activity, attrs, savedInstanceState);

    final TypedArray typedArray = activity.obtainStyledAttributes(attrs, R.styleable.RSSListFragmentArguments);
    final String fragmentArgumentURL = (String) typedArray.getText(R.styleable.RSSListFragmentArguments_rss_url);
    categoryFiltering = (String)typedArray.getText(R.styleable.RSSListFragmentArguments_category_filter_argument);
    // An empty or missing attribute value leaves any URL already set untouched.
    if(fragmentArgumentURL != null && !"".equals(fragmentArgumentURL)) {
      url = fragmentArgumentURL;
    }
    typedArray.recycle();
  }

  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    context = getActivity().getApplicationContext();
    adapter = new RSSListAdapter(getActivity(), 1, items);
    // Applies a layout passed to setItemLayout before the adapter existed; the default is 0.
    adapter.setItemLayout(itemLayout);
    setListAdapter(adapter);

    getListView().setCacheColorHint(getResources().getColor(android.R.color.transparent));

  }

  public void updateList() {
  }

  public void onStart() {
    super.onStart();

    final Bundle arguments = getArguments();
    if (arguments != null) {
      final String fragmentArgumentURL = arguments.getString("rss_url");
      // When arguments exist, the filter is overwritten by the argument value even if that value
      // is null.
      this.categoryFiltering = arguments.getString("category_filter_argument");
      if(fragmentArgumentURL != null && !"".equals(fragmentArgumentURL)) {
        this.url = fragmentArgumentURL;
      }
    }

    // Resolution order: arguments first, then the intent extra if the URL is still unset, then the
    // string resource.
    if (url == null && getActivity() != null) {
      final String intentURL = getActivity().getIntent().getStringExtra("com.velrotor.reader.url");
      if(intentURL != null && !"".equals(intentURL)) {
        this.url = intentURL;
      }
    }

    if (this.url == null) {
      this.url = getResources().getString(R.string.url_full_rss);
    }
  }

  public void onPause() {
    super.onPause();
    if (loadRssThread != null) {
      final Thread runner = loadRssThread;
      // Clears the field before interrupting, so the next onResume builds a fresh thread instead
      // of touching this one.
      loadRssThread = null;
      runner.interrupt();
    }
  }

  public void onResume() {
    super.onResume();
    setSpinnerState(true);
    // A new thread is created on every resume because a Thread can be started only once.
    createLoadRssThread();
    loadRssThread.start();
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    rssListFragmentDelegate.showDetails(adapter.getItem(position));
  }

  protected void createLoadRssThread() {
    loadRssThread = new Thread(new Runnable() {
      public void run() {
        List<? extends RSSListItem> rssItems = Collections.emptyList();
        try {
          // A resource flag chooses between the full RSS parser on the resolved URL and the plain
          // RSS item loader.
          if (context.getResources().getBoolean(R.bool.full_rss_enabled)) {
            final FullRSSParser fullRSSParser = FullRSS.getFullRSSItems(context, url);
            rssItems = fullRSSParser.getFullRSSItems();
          } else {
            rssItems = RSSItem.getRSSItems(context);
          }
        } catch (IOException e) {
          // On a read failure the empty list is kept and still passed to update, which clears the
          // list and stops the spinner.
          L.d(TAG, "error");
        }
        // Filtering uses exact string equality against each item's category.
        if (categoryFiltering != null && categoryFiltering.length() > 0) {
          List<RSSListItem> filteredRSSItems = new ArrayList<RSSListItem>();
          for (RSSListItem RSSListItem : rssItems) {
            if (RSSListItem.getCategory().equals(categoryFiltering)) {
              filteredRSSItems.add(RSSListItem);
            }
          }
          rssItems = filteredRSSItems;
        }
        update(rssItems);
      }
    });
  }

  protected void update(final List<? extends RSSListItem> rssItems) {
      // Posting keeps every change to items and the adapter on the handler's thread.
      handler.post(new Runnable() {
          public void run() {
              items.clear();
              items.addAll(rssItems);
              adapter.notifyDataSetChanged();
              setSpinnerState(false);
          }
      });
  }

  protected void setSpinnerState(boolean enable) {
    // Only hosts extending AbstractServerActivity have a spinner; other hosts are left alone.
    if(getActivity() != null && getActivity() instanceof AbstractServerActivity) {
        AbstractServerActivity activity = (AbstractServerActivity)getActivity();
        activity.setSpinnerState(enable);
    }
  }

  public void setItemLayout(int itemLayout) {
    this.itemLayout = itemLayout;
    if(adapter != null) {
        adapter.setItemLayout(itemLayout);
    }
  }

  public void setRSSListFragmentDelegate(RSSListFragmentDelegate rssListFragmentDelegate) {
    this.rssListFragmentDelegate = rssListFragmentDelegate;
  }

}
