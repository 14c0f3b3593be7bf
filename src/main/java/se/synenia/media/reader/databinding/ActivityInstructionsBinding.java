/*
 * Wraps the instructions screen layout, holding typed references to its navigation controls,
 * pager, page dots and a nested welcome view. The inflate overloads always inflate without
 * attaching, optionally add the result to the parent, then pass the inflated root to bind. bind
 * looks up each required child by id in a fixed order and stops at the first one absent, throwing
 * NullPointerException with that id's resource name. The welcome view is wrapped through
 * ViewWelcomeBinding.bind, so that layout's own required children must also be present.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;

import se.synenia.media.reader.R;
import se.synenia.media.reader.widget.DotIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityInstructionsBinding implements ViewBinding {
  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final MaterialButton dismissButton;

  @NonNull
  public final DotIndicator dotIndicator;

  @NonNull
  public final FrameLayout navigationController;

  @NonNull
  public final ImageButton nextInstruction;

  @NonNull
  public final ImageButton previousInstruction;

  @NonNull
  public final ViewPager viewPager;

  /**
   * A nested binding rather than a plain View; reach the welcome layout's children through its
   * fields and its root through getRoot().
   */
  @NonNull
  public final ViewWelcomeBinding welcomeView;

  private ActivityInstructionsBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull MaterialButton dismissButton, @NonNull DotIndicator dotIndicator,
      @NonNull FrameLayout navigationController, @NonNull ImageButton nextInstruction,
      @NonNull ImageButton previousInstruction, @NonNull ViewPager viewPager,
      @NonNull ViewWelcomeBinding welcomeView) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.dotIndicator = dotIndicator;
    this.navigationController = navigationController;
    this.nextInstruction = nextInstruction;
    this.previousInstruction = previousInstruction;
    this.viewPager = viewPager;
    this.welcomeView = welcomeView;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInstructionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and never attaches, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInstructionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the view manually keeps the returned view as the
    // layout root, which bind needs; when attachToParent is true, parent must be non-null or
    // addView fails.
    View root = inflater.inflate(R.layout.activity_instructions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInstructionsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break the failure path can name exactly
    // the view that was missing.
    int id;
    // Any break out of this labelled block skips the return and falls through to the exception
    // below.
    missingId: {
      id = R.id.dismiss_button;
      MaterialButton dismissButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.dot_indicator;
      DotIndicator dotIndicator = (DotIndicator) ViewBindings.findChildViewById(rootView, id);
      if (dotIndicator == null) {
        break missingId;
      }

      id = R.id.navigation_controller;
      FrameLayout navigationController = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (navigationController == null) {
        break missingId;
      }

      id = R.id.next_instruction;
      ImageButton nextInstruction = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (nextInstruction == null) {
        break missingId;
      }

      id = R.id.previous_instruction;
      ImageButton previousInstruction = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (previousInstruction == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.welcome_view;
      // Fetched as a plain View because it is the root of an included layout, handed to the nested
      // binding next.
      View welcomeView = ViewBindings.findChildViewById(rootView, id);
      if (welcomeView == null) {
        break missingId;
      }
      // This call applies its own required-view checks and throws if the welcome layout lacks any
      // of its children.
      ViewWelcomeBinding binding_welcomeView = ViewWelcomeBinding.bind(welcomeView);

      // The root must actually be a PercentRelativeLayout, otherwise this cast throws
      // ClassCastException.
      return new ActivityInstructionsBinding((PercentRelativeLayout) rootView, dismissButton,
          dotIndicator, navigationController, nextInstruction, previousInstruction, viewPager,
          binding_welcomeView);
    }
    // getResourceName turns the numeric id into a readable name, so a missing pager yields a
    // message ending in id/view_pager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
