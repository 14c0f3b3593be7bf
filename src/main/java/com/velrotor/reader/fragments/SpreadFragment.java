package com.velrotor.reader.fragments;

/**
 * Fragment whose content its host can show or hide, and which exposes an item id.
 */
public interface SpreadFragment {
  /**
   * Triggers the fragment to show/hide content.
   *
   * Not all fragments might support this and may just ignore the call.
   */
  public void visible(boolean visible);

  public int getItemId();
}
