/*
 * Wraps the welcome layout, exposing its header text, body text and start button. It is used
 * standalone through inflate or, as ActivityInstructionsBinding does, through bind on an already
 * inflated included view. bind requires all three children and throws NullPointerException naming
 * the first missing id.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.google.android.material.button.MaterialButton;

import se.synenia.media.reader.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewWelcomeBinding implements ViewBinding {
  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final TextView bodyTextView;

  @NonNull
  public final MaterialButton getStartedButton;

  @NonNull
  public final TextView headerTextView;

  private ViewWelcomeBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull TextView bodyTextView, @NonNull MaterialButton getStartedButton,
      @NonNull TextView headerTextView) {
    this.rootView = rootView;
    this.bodyTextView = bodyTextView;
    this.getStartedButton = getStartedButton;
    this.headerTextView = headerTextView;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added manually, so bind always receives the welcome layout root
    // itself; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.view_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewWelcomeBinding bind(@NonNull View rootView) {
    // Remembers the id under lookup for the failure message.
    int id;
    missingId: {
      id = R.id.body_text_view;
      TextView bodyTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bodyTextView == null) {
        break missingId;
      }

      id = R.id.get_started_button;
      MaterialButton getStartedButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (getStartedButton == null) {
        break missingId;
      }

      id = R.id.header_text_view;
      TextView headerTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerTextView == null) {
        break missingId;
      }

      // The root passed to bind must be a PercentRelativeLayout; a different root type fails here
      // with ClassCastException.
      return new ViewWelcomeBinding((PercentRelativeLayout) rootView, bodyTextView, getStartedButton,
          headerTextView);
    }
    // Resolves the failing numeric id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
