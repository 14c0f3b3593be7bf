/*
 * Abstract DialogFragment base that also implements UpdateObserver and leaves that behaviour to
 * subclasses.
 */
package com.velrotor.reader.fragments.helper;

import android.app.DialogFragment;

import com.velrotor.reader.fragments.UpdateObserver;

public abstract class AbstractSearchResultsFragment extends DialogFragment implements UpdateObserver {

  @SuppressWarnings("unused")
  private final static String TAG = AbstractSearchResultsFragment.class.toString();
}
