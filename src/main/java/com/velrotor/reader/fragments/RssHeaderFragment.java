/*
 * Inflates the RSS header layout and shows only the RSS logo, hiding the category buttons and
 * headline text. Each lookup is null-checked, so the layout may leave out any of the three views.
 */
package com.velrotor.reader.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.R;

public class RssHeaderFragment extends DialogFragment {


  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.rss_header_fragment, container, false);
    View guiElement = view.findViewById(R.id.list_category_buttons);
    if(guiElement != null) {
      guiElement.setVisibility(View.GONE);
    }
    guiElement = view.findViewById(R.id.list_headline_text);
    if(guiElement != null) {
      guiElement.setVisibility(View.GONE);
    }
    guiElement = view.findViewById(R.id.list_rss_logo);
      if(guiElement != null) {
          guiElement.setVisibility(View.VISIBLE);
      }
    return view;
  }
}
