package com.velrotor.reader.fragments.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Callbacks from an image list to its owner for drawable creation, clicks and reaching the list
 * ends.
 */
public interface ImageContainerParent {
  public static enum End{
    START,
    END,
    NONE
  }
  /**
   * This function will create a drawable from the provided {@link Bitmap}.
   *
   * @param bitmap
   *          that will be used in the drawable.
   * @return the {@link Drawable} that was made from {@link Bitmap}.
   */
  Drawable createDrawable(Bitmap bitmap);

  void onItemClick(ImageContainer imageContainer);

  boolean onItemLongClick(ImageContainer imageContainer);

  /**
   * end tells which edge of the list was reached.
   */
  void reached(End end, ImageContainer imageContainer);

  /**
   * Alternative click on a view (No Drag and Drop)
   * @param imageContainer
   */
  void onItemClickAlternative(ImageContainer imageContainer);
}
