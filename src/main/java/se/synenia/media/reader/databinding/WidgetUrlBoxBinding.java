/*
 * Wraps the URL box widget layout, whose binding exposes only its root RelativeLayout since no
 * child views are bound. inflate inflates detached, optionally attaches to the parent by hand, and
 * passes the root to bind.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import se.synenia.media.reader.R;

import androidx.viewbinding.ViewBinding;

public final class WidgetUrlBoxBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private WidgetUrlBoxBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetUrlBoxBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves attaching to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetUrlBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.widget_url_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetUrlBoxBinding bind(@NonNull View rootView) {
    // Rejects a null root explicitly, as nothing else in bind would fail on it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a RelativeLayout or this cast throws ClassCastException.
    return new WidgetUrlBoxBinding((RelativeLayout) rootView);
  }
}
