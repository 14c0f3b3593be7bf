/*
 * Shows a swipeable gallery of RSS image items in a ViewPager and keeps the action bar title in
 * step with the current page. On creation it restores the item list from saved state. When nothing
 * was restored, it starts a background loader that builds the list either from the selected item's
 * category or from the category changes in the feed. The loader hands its result back through the
 * fragment's handler, which refills the shared list, moves the pager to the selected item and
 * refreshes the adapter. Taps open either a web page or another image screen, depending on a flag
 * set by setOpensRssUrl.
 */
package com.velrotor.reader.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.RSSImageActivity;
import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.model.content.RSSImageItem;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.L;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class RSSImageFragment extends DialogFragment implements ImagePagerAdapter.ImagePagerAdapterParent {
  private static final String TAG = RSSImageFragment.class.toString();
  /**
   * Created together with the fragment, so loader results posted to it run on the constructing
   * thread rather than on the loader thread.
   */
  private final Handler handler = new Handler();
  private Context context;
  /**
   * Shared with the adapter and the loader, and only ever emptied and refilled in place, so both
   * keep working on the same list object.
   */
  final List<ImageContainer> list = new ArrayList<ImageContainer>();
  /**
   * Held softly, so each use first checks that the activity is still reachable.
   */
  private SoftReference<Activity> activitySoftReference;
  private RSSImageItem selectedItem;
  private ImagePagerAdapter imagePagerAdapter;
  private ViewPager viewPager;
  private boolean openRssUrl = false;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Activity activity = getActivity();
    context = activity.getApplicationContext();
    activitySoftReference = new SoftReference<Activity>(activity);
    selectedItem = (RSSImageItem) ActivityUtility.get(activity.getIntent(), savedInstanceState, "com.velrotor.reader.rss_image_item");
    // Restoring runs before the emptiness check, so a list saved across a configuration change is
    // reused instead of reloaded; an empty restored list still triggers a load.
    onLoadInstanceState(savedInstanceState);
    if (list.isEmpty()) {
      new Thread(new RSSImageFeedLoader(context, this, list, selectedItem)).start();
    }
  }

  private void setActionBarTitle() {
    Activity activity = activitySoftReference.get();
    if(activity != null) {
        ActivityUtility.setupActionBar(activity, false, getActionBarTitle());
    }
  }

  public final String getActionBarTitle() {
    // Always reports the first image, e.g. 1 of 5 when five items are loaded; the pager listener
    // replaces it as pages change.
    return context.getString(R.string.image_gallery_title, 1,list.size());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.rss_image_fragment, container, false);

    viewPager = (ViewPager)view.findViewById(R.id.rss_view_pager);
    imagePagerAdapter = new ImagePagerAdapter(context, this, container, list);
    viewPager.setAdapter(imagePagerAdapter);
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        Activity activity = activitySoftReference.get();
        if (activity != null) {
            // Positions are zero based, so the first page (position 0) of five items is shown as 1
            // of 5.
            String title = activity.getString(R.string.image_gallery_title, (position + 1), list.size());
            ActivityUtility.setupActionBar(activity, false, title);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });

    TextView rssTextView = (TextView) view.findViewById(R.id.list_rss_logo);
    // The logo is hidden when the gallery was opened for a specific item and shown otherwise.
    if (selectedItem != null) {
      rssTextView.setVisibility(View.GONE);
    } else {
      rssTextView.setVisibility(View.VISIBLE);
    }

    return view;
  }

  private void setSelectedPosition() {
    if (selectedItem != null) {
      int position = 0;
      for (ImageContainer imageContainer : list) {
        if (imageContainer instanceof RSSImageItem) {
          RSSImageItem rssImageItem = (RSSImageItem) imageContainer;
          // Positions count only RSSImageItem entries, and the loop keeps going after a match, so
          // if several items share the guid the pager ends on the last of them.
          if (rssImageItem.getGuid().equals(selectedItem.getGuid())) {
            viewPager.setCurrentItem(position);
          }
          position++;
        }
      }
    }
    if (getActivity() instanceof RSSImageActivity) {
      setActionBarTitle();
    }
  }

  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    for (int i = 0; i < list.size(); i++) {
      // Each entry goes under the key prefix plus its index, e.g. three items under suffixes 0, 1
      // and 2; every entry must be an RSSImageItem for the cast to succeed.
      outState.putSerializable("com.velrotor.reader.rss_image_item" + i, (RSSImageItem) list.get(i));
    }
  }

  private void onLoadInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      list.clear();
      int i = 0;
      // Reads consecutive indexes from 0 until a key is missing, so items saved under 0, 1 and 2
      // are restored and the lookup of 3 ends the loop.
      Object object = savedInstanceState.getSerializable("com.velrotor.reader.rss_image_item" + i++);
      while (object != null) {
        list.add((ImageContainer) object);
        object = savedInstanceState.getSerializable("com.velrotor.reader.rss_image_item" + i++);
      }

    }
  }

  public void onDestroy() {
    super.onDestroy();
    imagePagerAdapter.destroy();
  }

  private Handler getHandler() {
    return handler;
  }

  private ImagePagerAdapter getImagePagerAdapter() {
    return imagePagerAdapter;
  }

  private boolean hasImagePagerAdapter() {
    return imagePagerAdapter != null;
  }

  public void setRssImageItem(RSSImageItem rssImageItem) {
    selectedItem = rssImageItem;
  }

  public void setOpensRssUrl() {
    openRssUrl = true;
  }

  /**
   * Runs on a plain thread and holds the fragment only softly, so a discarded fragment is not kept
   * reachable by a pending load.
   */
  private static class RSSImageFeedLoader implements Runnable {
    final Context context;
    final SoftReference<RSSImageFragment> rssImageFragmentSoftReference;
    final List<ImageContainer> list;
    final RSSImageItem selectedItem;

    public RSSImageFeedLoader(final Context context, final RSSImageFragment rssImageFragment, final List<ImageContainer> list, final RSSImageItem selectedItem) {
      this.context = context;
      this.rssImageFragmentSoftReference = new SoftReference<RSSImageFragment>(rssImageFragment);
      this.list = list;
      this.selectedItem = selectedItem;
    }

    public void run() {
      final List<RSSImageItem> rssImageItemList;
      try {
        rssImageItemList = RSSImageItem.getRSSItems(context);
      } catch (IOException e) {
        L.e(TAG, context.getString(R.string.log_debug_io_exception_caught), e);
        // On a read failure it logs and returns without posting anything, so the shared list stays
        // as it was.
        return;
      }
      final List<ImageContainer> list = new ArrayList<ImageContainer>();
      // With no selected item, or when nothing was fetched, an item is added whenever its category
      // differs from the last one added, so categories A, A, B, A yield three items (A, B, A).
      if (selectedItem == null || rssImageItemList.isEmpty()) {
        // choose one RssImageItem pr. category
        String currentCategory = "";
        for (final RSSImageItem rssImageItem : rssImageItemList) {
          if (list.isEmpty()) {
            list.add(rssImageItem);
            currentCategory = rssImageItem.getCategory();
          } else if (!rssImageItem.getCategory().equals(currentCategory)) {
            list.add(rssImageItem);
            currentCategory =rssImageItem.getCategory();
          }
        }
      } else {
        // use all the RSSImageItems belonging to selected items category
        for (final RSSImageItem rssImageItem : rssImageItemList) {
          // With a selected item, every item whose category equals the selected item's category is
          // kept.
          if (rssImageItem.getCategory().equals(selectedItem.getCategory())) {
            list.add(rssImageItem);
          }
        }
      }
      final RSSImageFragment rssImageFragment = rssImageFragmentSoftReference.get();
      // If the fragment has already been reclaimed, the result is dropped.
      if (rssImageFragment != null) {
        rssImageFragment.getHandler().post(new Runnable() {
          public void run() {
            // The shared list is refilled on the handler's thread. The pager is only updated once
            // onCreateView has built the adapter; otherwise the adapter is created later over the
            // already filled list.
            RSSImageFeedLoader.this.list.clear();
            RSSImageFeedLoader.this.list.addAll(list);
            if (rssImageFragment.hasImagePagerAdapter()) {
              rssImageFragment.setSelectedPosition();
              rssImageFragment.getImagePagerAdapter().notifyDataSetChanged();
            }
          }

        });
      }
    }
  }

  @Override
  public void onItemClick(final ImageContainer imageContainer) {
    if (imageContainer instanceof RSSImageItem) {
        RSSImageItem rssImageItem = (RSSImageItem) imageContainer;
        Activity activity = activitySoftReference.get();
        if (activity != null) {
            // The flag decides between opening the item's URL in a web page and opening the item
            // in a new image gallery screen.
            if (openRssUrl) {
                WebPageActivity.startWebPageActivity(activity, rssImageItem.getUrl());
            } else {
                RSSImageActivity.start(activity, null, rssImageItem);
            }
        }
    }
  }
}
