/*
 * Shows the editions of a folder Edition in a grid and acts on taps. An edition with sub folders
 * opens another structure screen. Otherwise the kiosk opens, optionally after a dialog that offers
 * to save the edition's folder id as the default. The folder, the edition awaiting the dialog
 * answer and the grid selection are saved with the instance state and read back when the view is
 * created. onCreateView must run before the adapter is built, because it sets the context and
 * activity reference that setupAdapter uses.
 */
package com.velrotor.reader.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.activityhelper.StructureFragment;
import com.velrotor.reader.fragments.dialogs.SaveFolderIDDialogFragment;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.fragments.helper.ImageContainerParent;
import com.velrotor.reader.model.content.Edition;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.IntentHandler;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.view.ImageContainerGridView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Edition selector used for structures.
 */

public class StructureGridViewFragment extends DialogFragment implements StructureFragment, ImageContainerParent {

  protected Context context;

  protected ImageContainerGridView editionSelectorView;
  protected ImageContainerAdapter adapter;
  /**
   * Grid position to restore; setupAdapter applies it once and then resets it to 0.
   */
  protected int selection;
  private SoftReference<AbstractServerActivity> activitySoftReference = null;
  protected Edition folder = null;
  /**
   * Edition tapped while the save dialog is shown; handleDialogClick reads it back when the answer
   * arrives.
   */
  private Edition clickedEdition = null;
  private int structureLayout = R.layout.structure_edition_grid_fragment;

  public void onInflate(final Activity activity, final AttributeSet attrs, final Bundle savedInstanceState) {
    super.onInflate(activity, attrs, savedInstanceState);

    final TypedArray typedArray = activity.obtainStyledAttributes(attrs, R.styleable.StructureGridArguments);
    // The layout attribute can replace the default grid layout; without it the default is kept.
    structureLayout = typedArray.getResourceId(R.styleable.StructureGridArguments_structure_layout, structureLayout);
    typedArray.recycle();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      View result = inflater.inflate(structureLayout, container, false);
      final AbstractServerActivity activity = (AbstractServerActivity) getActivity();
      activitySoftReference = new SoftReference<AbstractServerActivity>(activity);
      context = activity.getApplicationContext();

      // No intent is passed, so the selection comes only from saved state and defaults to 0.
      selection = ActivityUtility.get(null, savedInstanceState, "com.velrotor.reader.selected_position", 0);
      editionSelectorView = (ImageContainerGridView) result.findViewById(R.id.edition_grid);
      // Looks the folder up from the activity's intent and the saved state under the same key.
      folder = (Edition) ActivityUtility.get(activity.getIntent(), savedInstanceState, "com.velrotor.reader.model.content.edition");
      clickedEdition = (Edition) ActivityUtility.get(null, savedInstanceState, "com.velrotor.reader.clicked_edition");
      // Builds the adapter right away when a folder is known; onActivityCreated repeats the lookup
      // and builds it again.
      setupEditionView();
      return result;
  }

  public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      savedInstanceState.putSerializable("com.velrotor.reader.model.content.edition", folder);
      savedInstanceState.putSerializable("com.velrotor.reader.clicked_edition", clickedEdition);
      // Saves the grid's current selected position, which setupAdapter restores on the next build.
      savedInstanceState.putInt("com.velrotor.reader.selected_position", editionSelectorView.getSelectedItemPosition());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      folder = (Edition) ActivityUtility.get(getActivity().getIntent(), savedInstanceState, "com.velrotor.reader.model.content.edition");
      setupEditionView();
  }

  private void setupEditionView() {
    // Without a folder no adapter is built, so adapter stays null until a folder is set and
    // dataStructureChanged runs.
    if (folder != null) {
      setupAdapter(activitySoftReference.get());
    }
  }

  protected void setupAdapter(AbstractServerActivity activity) {
    int pageWidth = context.getResources().getInteger(R.integer.page_size);
    float ratio = UIHelper.calculateThumbHWRatio(context.getResources());
    // Thumbnail height is the width times the resource ratio, truncated to an int; e.g. a width of
    // 200 and a ratio of 1.5 give 300.
    int pageHeight = (int) ((float) pageWidth * ratio);
    adapter = new ImageContainerAdapter(editionSelectorView, this, getEditionImageContainers(folder), activity.getDisplayMetrics(), pageWidth, pageHeight);
    adapter.setItemLayoutID(R.layout.edition_layout_item);
    adapter.setImageViewResourceID(R.id.edition_view_item_image);
    adapter.setTextTitleViewID(R.id.edition_title_view);
    editionSelectorView.setAdapter(adapter);
    editionSelectorView.setColumnWidth(pageWidth);
    editionSelectorView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StructureGridViewFragment.this.onItemClick((ImageContainer) adapter.getItem(position));
      }

    });

    // A saved position beyond the item count, e.g. 5 with three editions, is skipped and kept for
    // a later build.
    if (adapter.getCount() > 0 && selection < adapter.getCount()) {
      editionSelectorView.setSelection(selection);
      selection = 0;
    }
  }


  public void setFolder(final Edition folder) {
    this.folder = folder;
  }

  public void dataStructureChanged() {
    // Builds the adapter lazily if none exists yet, then pushes a fresh container list and forces
    // every visible thumbnail to reload.
    if (adapter == null) {
      setupEditionView();
    }
    if (adapter != null && folder != null) {
      adapter.updateImageContainers(getEditionImageContainers(folder), true);
    }
    updatePages(true);
  }

  public void setSavedInstanceState(Bundle savedInstanceState) {
      selection = ActivityUtility.get(null, savedInstanceState, "com.velrotor.reader.selected_position", 0);
      folder = (Edition) ActivityUtility.get(null, savedInstanceState, "com.velrotor.reader.model.content.edition");
  }

  public boolean handleDialogClick(String state,boolean positiveClick) {
    boolean handled = false;
    // Only the save folder dialog is handled here; other states return false so the caller can
    // route them elsewhere.
    if ("SAVE_FOLDER_ID_DIALOG".equals(state)) {
        AbstractServerActivity activity = activitySoftReference.get();
      Intent intent = new Intent();
      intent.putExtra("com.velrotor.reader.model.content.edition", clickedEdition);
      final IntentHandler intentHandler = new IntentHandler();
      // The kiosk opens for the tapped edition whichever button was pressed; only a positive
      // answer also stores its folder id as the default.
      intentHandler.handleAction(activity, IntentHandler.Action.OpenKiosk, intent);
      if (positiveClick) {
        saveFolderIDAsDefault(clickedEdition.getFolderId());
      }
      // Finds the dialog by the tag it was shown with in onItemClick, then dismisses it.
      DialogFragment dialogFragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SAVE_FOLDER_ID_DIALOG");
      dialogFragment.dismiss();

      handled = true;
    }
    return handled;
  }

  protected List<ImageContainer> getEditionImageContainers(Edition folder) {
    List<ImageContainer> editions = new ArrayList<ImageContainer>();
    // A resource flag decides whether empty editions are dropped; a null folder yields an empty
    // list.
    boolean removeEmptyFolders = context.getResources().getBoolean(R.bool.remove_empty_folders_structure_edition);
    if (folder != null) {
      if (removeEmptyFolders) {
        editions.addAll(folder.getNonEmptyEditions());
      } else {
        editions.addAll(folder.getEditions());
      }
    }
    return editions;
  }

  public void updatePages(final boolean updateAllImages) {
    // Walks indexes up to the smaller of the grid and adapter counts, and stops as soon as the
    // grid reports that it cannot update its UI.
    for (int i = 0; i < editionSelectorView.getCount() && i < adapter.getCount(); i++) {
      if (!editionSelectorView.canUpdateUI())
        break;
      // getChildAt indexes attached child views, so indexes without an attached view are skipped.
      View view = editionSelectorView.getChildAt(i);
      if (view != null) {
        ImageContainerAdapter.ImageContainerHolder holder = (ImageContainerAdapter.ImageContainerHolder) view.getTag();
        // Reloads images that have not loaded yet, or every image when forced; the flag is cleared
        // first so the load state is tracked afresh.
        if (!holder.imageLoaded || updateAllImages) {
          holder.imageLoaded = false;
          adapter.loadImage(holder);
        }
      }
    }
  }

  /**
   * Intentionally empty.
   */
  public void reached(ImageContainerParent.End end, ImageContainer imageContainer) {};

  public Drawable createDrawable(final Bitmap bitmap) {
    // Passing the resources lets the drawable take the display density.
    return new BitmapDrawable(context.getResources(), bitmap);
  }


  @Override
  public void onItemClick(final ImageContainer imageContainer) {
      AbstractServerActivity activity = activitySoftReference.get();
      if(activity != null) {
        // Every container in this grid is expected to be an Edition.
        final Edition clickedEdition = (Edition) imageContainer;
        final Intent intent = new Intent();
        final IntentHandler intentHandler = new IntentHandler();
        if(clickedEdition.hasSubFolders()) {
          intent.putExtra("com.velrotor.reader.model.content.edition", clickedEdition);
          intentHandler.handleAction(activity, IntentHandler.Action.OpenStructure, intent);
        } else if (context.getResources().getBoolean(R.bool.edition_enable_selection_save)) {
          this.clickedEdition = clickedEdition;
          DialogFragment dialogFragment  = SaveFolderIDDialogFragment.newInstance();
          dialogFragment.show(activity.getFragmentManager(), "SAVE_FOLDER_ID_DIALOG");
        } else {
          intent.putExtra("com.velrotor.reader.model.content.edition", clickedEdition);
          intentHandler.handleAction(activity, IntentHandler.Action.OpenKiosk, intent);
        }
      }
  }

  public void onItemClickAlternative(ImageContainer imageContainer) {
    onItemClick(imageContainer);
  }

  public boolean onItemLongClick(ImageContainer imageContainer) {
    return false;
  }

  private void saveFolderIDAsDefault(String folderID) {
      AbstractServerActivity activity = activitySoftReference.get();
      // The preference is written only while the activity is still reachable.
      if (activity != null){
          ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.default_folder_id",folderID);
      }
  }

  private boolean hasDefaultFolderID() {
      AbstractServerActivity activity = activitySoftReference.get();
      return (activity != null) && (ReaderPreferenceUtilities.getPreferencesString("com.velrotor.reader.default_folder_id") != null);
  }
}
