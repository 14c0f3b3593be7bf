/*
 * Wraps the interstitial ad item layout of the replica overview, holding its click target,
 * right-hand spread label and web view. inflate never attaches during inflation; it optionally
 * adds the view to the parent and then calls bind. bind checks the three child ids in order and
 * throws NullPointerException naming the first missing one.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import se.synenia.media.reader.R;
import se.synenia.media.reader.widget.NoScrollWebView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ReplicaOverviewInterstitialAdBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout itemClicker;

  /**
   * Refers to the same FrameLayout object that getRoot() returns, so changes through either field
   * affect one view.
   */
  @NonNull
  public final FrameLayout replicaOverviewSpreadLayout;

  @NonNull
  public final TextView spreadLabelRight;

  @NonNull
  public final NoScrollWebView webViewInterstitial;

  private ReplicaOverviewInterstitialAdBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout itemClicker, @NonNull FrameLayout replicaOverviewSpreadLayout,
      @NonNull TextView spreadLabelRight, @NonNull NoScrollWebView webViewInterstitial) {
    this.rootView = rootView;
    this.itemClicker = itemClicker;
    this.replicaOverviewSpreadLayout = replicaOverviewSpreadLayout;
    this.spreadLabelRight = spreadLabelRight;
    this.webViewInterstitial = webViewInterstitial;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReplicaOverviewInterstitialAdBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent; the caller is responsible for adding getRoot() to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReplicaOverviewInterstitialAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, because the view is added by hand after
    // inflation.
    View root = inflater.inflate(R.layout.replica_overview_interstitial_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReplicaOverviewInterstitialAdBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so the exception after the block can report which view was
    // absent.
    int id;
    missingId: {
      id = R.id.itemClicker;
      FrameLayout itemClicker = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (itemClicker == null) {
        break missingId;
      }

      // The spread layout is the root view itself
      FrameLayout replicaOverviewSpreadLayout = (FrameLayout) rootView;

      id = R.id.spread_label_right;
      TextView spreadLabelRight = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (spreadLabelRight == null) {
        break missingId;
      }

      id = R.id.web_view_interstitial;
      // The layout must declare this view with the custom NoScrollWebView class, or the cast
      // throws.
      NoScrollWebView webViewInterstitial = (NoScrollWebView) ViewBindings.findChildViewById(rootView, id);
      if (webViewInterstitial == null) {
        break missingId;
      }

      return new ReplicaOverviewInterstitialAdBinding((FrameLayout) rootView, itemClicker,
          replicaOverviewSpreadLayout, spreadLabelRight, webViewInterstitial);
    }
    // Reached only via a break, with id still set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
