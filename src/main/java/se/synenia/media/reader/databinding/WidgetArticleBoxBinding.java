/*
 * Wraps the article box widget layout, which has no bound child views, so the binding holds only
 * the root RelativeLayout. inflate inflates detached, optionally adds the view to the parent, then
 * bind wraps the root after a null check.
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

public final class WidgetArticleBoxBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private WidgetArticleBoxBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetArticleBoxBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment; callers add getRoot() themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetArticleBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null for the manual addView.
    View root = inflater.inflate(R.layout.widget_article_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetArticleBoxBinding bind(@NonNull View rootView) {
    // With no child lookups to fail, this check is what stops a binding being built around a null
    // root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Casts the root; a layout whose root is not a RelativeLayout throws ClassCastException here.
    return new WidgetArticleBoxBinding((RelativeLayout) rootView);
  }
}
