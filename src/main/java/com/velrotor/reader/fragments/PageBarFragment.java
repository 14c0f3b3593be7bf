/*
 * Shows a collapsible strip of page thumbnails for one catalog and lets the user jump to a page or
 * a section. The catalog comes from the fragment arguments. onCreate loads its sections and
 * categories, and getPageContainers turns them into one entry per single or paired page. The
 * adapter built from those entries is created lazily, the first time the bar opens or is restored
 * open. ShowHideClickListener owns the open or closed state and animates the parent container
 * between its initial height and a screen-fraction height. Page choices go to the hosting
 * activity, which must implement SpreadNavigationInterface, and the open state and selected
 * position survive recreation through the saved-instance bundle.
 */
package com.velrotor.reader.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velrotor.reader.R;
import com.velrotor.reader.SpreadNavigationInterface;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Category;
import com.velrotor.reader.model.content.PageImageContainer;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.PostUpdater;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.view.ImageContainerGallery;
import com.velrotor.reader.view.animation.DropDownAnimation;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PageBarFragment extends Fragment implements PostUpdater {
	
	private static final String TAG = PageBarFragment.class.toString();

	/**
	 * Filled in onCreate from the default display; its height sizes the thumbnails and its width
	 * sets the gallery's negative left margin.
	 */
	private final DisplayMetrics displayMetrics = new DisplayMetrics();
	private boolean savedShowingState;
	/**
	 * Gallery position restored from the saved bundle; it stays 0 on a fresh start, and onResume
	 * only reapplies values above 0.
	 */
	private int shownIndex;
	private Handler mHandler;
	/**
	 * Copy of the latest touch on the gallery, kept so the item click handler can tell which half
	 * of a dual entry was tapped; the previous copy is recycled before each replacement.
	 */
	private MotionEvent lastMotionEvent;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before onCreateView, since calculateImageSizes and setGalleryLeftAligned read
		// these metrics.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		catalogID = (CatalogID) getArguments().getSerializable("com.velrotor.reader.catalog");

		if (savedInstanceState != null) {
			savedShowingState = savedInstanceState.getBoolean("com.velrotor.reader.is_page_bar_showing", false);
			shownIndex = savedInstanceState.getInt("com.velrotor.reader.selected_position", -1);
		}
		// Needs catalogID set above; the loaded sections feed both the page containers and the
		// section buttons.
		getPaperParts();
		// Bound to the thread running onCreate, the UI thread, and used for the delayed adapter
		// reattach in onResume.
		mHandler = new Handler();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		int layout = R.layout.page_bar_bottom;
		// A missing flag reads as false, so the top layout is the default.
		if (!getArguments().getBoolean("com.velrotor.reader.page_bar_bottom")) {
			layout = R.layout.page_bar_top;
		}

		final View view = inflater.inflate(layout, container, false);
		// The listener gets the parent container, whose height it animates, and the inflated view,
		// where it looks up the parts it shows and hides.
		showHideClickListener = new ShowHideClickListener(this, container, view);
        view.setOnClickListener(showHideClickListener);

		// Computed here so imageWidth is ready when onViewCreated positions the gallery.
		calculateImageSizes(view.getResources());

		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		gallery = (ImageContainerGallery) view.findViewById(R.id.pages);
		gallery.setAnimationDuration(view.getContext().getResources().getInteger(R.integer.article_gallery_animation_duration));
		gallery.setOnTouchListener(new View.OnTouchListener() {
        	@Override            
        	public boolean onTouch(View v, MotionEvent event) {
        		if (lastMotionEvent != null) {
        			lastMotionEvent.recycle();
        		}
        		// The copy is needed because the framework may reuse the event it passes in;
        		// returning false lets the gallery handle the touch as usual.
        		lastMotionEvent = MotionEvent.obtain(event);
        		return false;
        	}
		});
      
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				final PageImageContainer container = (PageImageContainer) adapter.getItem(position);
		        // For a dual entry, a tap right of the item's horizontal centre selects the second
		        // page: with left 100 and width 200 the centre is 200, so a touch at x 250 turns
		        // page 4 into 5. Without a recorded touch the first page is used.
		        int page = container.getPageNumber()[0];
				//Take care of dual pages
				if (container.getPageNumber().length > 1 && lastMotionEvent != null) {
			        int widthHalf = (view.getRight() - view.getLeft()) / 2;
			        if (view.getLeft() + widthHalf < lastMotionEvent.getX()) {
			        	page++;
			        }
				}
				PageBarFragment.this.onItemClick(page);
			}
		});

        // Shift the gallery to the left with a negative left margin.
        setGalleryLeftAligned(displayMetrics, imageWidth);

        // Add buttons for switching between sections.
        setupSectionButtons(view);
    }

	/**
	 * Builds the adapter only once; later calls keep the existing one, so catalog changes have to
	 * go through updateCatalog instead.
	 */
	protected void initAdapter() {
		if (adapter == null) {
			final List<PageImageContainer> pages = getPageContainers();
			adapter = new PagesContainerAdapter(gallery, this, pages, imageWidth, imageHeight,
                catalogID.getWidth());
			gallery.setAdapter(adapter);
		}
	}

	/**
	 * Replaces both lists on every call, so it is rerun whenever catalogID changes.
	 */
	private void getPaperParts() {
		sections = DatabaseHelper.getDatabaseHelper(getActivity()).getSections(catalogID);
		categories = DatabaseHelper.getDatabaseHelper(getActivity().getApplicationContext()).getCategories(catalogID, null);
	}
	
	/**
	 * Walks each section's page range and emits one container per slot: the section's first page
	 * and a page equal to its last stand alone, and every other page is paired with the next one.
	 * A section from 1 to 6 gives 1, 2+3, 4+5, 6; a section from 1 to 5 gives 1, 2+3, 4+5, so the
	 * last page can end up as the second half of a pair.
	 */
	private List<PageImageContainer> getPageContainers() {
		List<PageImageContainer> pageImageContainers = new ArrayList<PageImageContainer> ();
		for (Section section : sections) {
			int i = section.getFirst();
			while (i <= section.getLast()) {
				PageImageContainer container = new PageImageContainer(catalogID);

				Category category = Category.getCategoryInPage(categories, i);
				container.addPaperPart(R.id.page_bar_view_category, category);
				container.addPaperPart(R.id.page_bar_view_section, section);
				
				// Determine if we have a dual page
				if (i != section.getFirst() && i != section.getLast()) {
					Category category2 = Category.getCategoryInPage(categories, i + 1);
					container.setPageNumber(i, i + 1);
					container.addPaperPart(R.id.page_bar_view_second_category, category2);
					container.setResourceId(R.layout.page_bar_view_item_dual);
					container.setPageResourceIds(R.id.page_bar_view_item_image, R.id.page_bar_view_item_image2);
					i++;
				} else {
					container.setPageNumber(i);
					container.setResourceId(R.layout.page_bar_view_item);
					container.setPageResourceIds(R.id.page_bar_view_item_image);
				}
				pageImageContainers.add(container);
				i++;
			}
		}
		return pageImageContainers;
	}

	/**
	 * Only a different catalog triggers a reload. If the adapter already exists its containers are
	 * replaced; otherwise initAdapter builds from the new data later.
	 */
	public void updateCatalog(final CatalogID catalogID) {
		if (this.catalogID.getCatalog() != catalogID.getCatalog()) {
			this.catalogID = catalogID;
			getPaperParts();
			if (adapter != null) {
				adapter.updateImageContainers(getPageContainers(), true);
			}
		}
	}

	/**
	 * The height is a fraction of the screen height and the width follows from the thumbnail
	 * ratio: with 1920 pixels, a fraction of 0.1 and a ratio of 1.5, the height is 192 and the
	 * width 128, each truncated to int.
	 */
	private void calculateImageSizes(Resources res) {
        float ratio = UIHelper.calculateThumbHWRatio(res);
        float scaleFactor = calculateGalleryScaleFactor(res);
        imageHeight = (int) (displayMetrics.heightPixels * scaleFactor);
        imageWidth = (int) (imageHeight / ratio);
    }

    /**
     * Picks the landscape or portrait fraction resource; getFraction with base 1 returns the plain
     * fraction value.
     */
    private float calculateGalleryScaleFactor(Resources res) {
        float scaleFactor;
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scaleFactor = res.getFraction(R.dimen.gallery_pagebar_height_landscape, 1, 1);
        } else {
            scaleFactor = res.getFraction(R.dimen.gallery_pagebar_height, 1, 1);
        }
        return scaleFactor;
    }

    @Override
	public void onResume() {
		super.onResume();
		// Registers for postUpdate callbacks from the gallery each time the fragment resumes.
		gallery.setPostUpdater(this);
		if (adapter != null) {
			int gallerySetDelay = 150;
			// The adapter is reattached after a short delay and the saved position is restored;
			// position 0 and the -1 default are both skipped.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					gallery.setAdapter(adapter);
					if (shownIndex > 0) {
						PageBarFragment.setSelectedIndex(gallery, shownIndex);
					}
				}
			}, gallerySetDelay);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// When the bar was open before recreation, the adapter must exist before setShowing
		// reopens the bar without animation.
		if (savedShowingState) {
			initAdapter();
		}
		showHideClickListener.setShowing(getView(), savedShowingState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.destroy();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values are read back in onCreate under the same keys.
		outState.putBoolean("com.velrotor.reader.is_page_bar_showing", showHideClickListener.getShowing());
		outState.putInt("com.velrotor.reader.selected_position", gallery.getSelectedItemPosition());
	}

	// ---- Helper classes -----------------------------------------------------------------------------------------------------------------------------------

	private static class ShowHideClickListener implements View.OnClickListener {
		/**
		 * Holds the fragment only through a soft reference, so the click handler checks for null
		 * before using it.
		 */
		private final SoftReference<PageBarFragment> fragmentSoftReference;
		private final View view;
		/**
		 * Height of the animated container as set in its layout parameters; this is the closed
		 * height the animation returns to.
		 */
		private final int initialHeight;
		private final int animationDuration;
		/**
		 * visible and invisible act in opposite ways: the first is shown while the bar is closed,
		 * the second while it is open.
		 */
		private final View visible;
		private final View invisible;
        private int pagebarHeight;

		/**
		 * Extra views listed in an array resource and shown only while the bar is open; ids absent
		 * from the layout add null entries, which setViewVisibility ignores.
		 */
		private List<View> showHideViews = new ArrayList<View>();
		private boolean showing = false;

		public ShowHideClickListener(final PageBarFragment pageBarFragment, final View view, final View fragmentView) {
			this.fragmentSoftReference = new SoftReference<PageBarFragment>(pageBarFragment);
			this.view = view;
			this.initialHeight = view.getLayoutParams().height;
			this.animationDuration = fragmentView.getContext().getResources().getInteger(R.integer.page_bar_animation_duration);
			this.visible = fragmentView.findViewById(R.id.visible);
			this.invisible = fragmentView.findViewById(R.id.invisible);

			List<Integer> showHideIDs = ResourcesUtilities.getArrayResourceIDs(fragmentView.getContext(), R.array.page_bar_show_hide_ids);
			for(Integer showHideID : showHideIDs) {
				showHideViews.add(fragmentView.findViewById(showHideID));
			}

            Resources res = fragmentView.getResources();
            float scaleFactor = calculatePageBarScaleFactor(res);
            // Open height: the screen height times the page-bar fraction for the current
            // orientation.
            pagebarHeight = (int) (res.getDisplayMetrics().heightPixels * scaleFactor);
		}

        private float calculatePageBarScaleFactor(Resources res) {
            float scaleFactor;
            if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                scaleFactor = res.getFraction(R.dimen.pagebar_height_landscape, 1, 1);
            } else {
                scaleFactor = res.getFraction(R.dimen.pagebar_height, 1, 1);
            }
            return scaleFactor;
        }

		@Override
		public void onClick(final View v) {
			final DropDownAnimation ani;

			// The boolean passed to DropDownAnimation selects the direction, true to open; the
			// flag flips before the animation starts, so getShowing reports the target state.
			if (showing) {
				ani = new DropDownAnimation(view, pagebarHeight, initialHeight, false);
				setViewVisibility(visible, View.VISIBLE);
				setViewVisibility(invisible, View.GONE);
				showing = false;
			} else {
				ani = new DropDownAnimation(view, pagebarHeight, initialHeight, true);
				setViewVisibility(visible, View.GONE);
				setViewVisibility(invisible, View.VISIBLE);
				showing = true;
				// On opening, the adapter is created if needed and the gallery scrolls to the
				// activity's current page, mapped to an entry index.
				final PageBarFragment fragment = fragmentSoftReference.get();
				if (fragment != null) {
					fragment.initAdapter();
					SpreadNavigationInterface mSpreadNavigationInterface = (SpreadNavigationInterface) fragment.getActivity();
					int index = fragment.pageToPageBarIndex(mSpreadNavigationInterface.getCurrentPageNumber());
					setSelectedIndex(fragment.gallery, index);
				}
			}
			ani.setDuration(animationDuration);
			view.startAnimation(ani);

			// Update UI elements which are shown while the page bar is open.
			updateShowHideElements(showing ? View.VISIBLE : View.GONE);
		}

		public boolean getShowing() {
			return showing;
		}
		
		/**
		 * Restores the open state at once, without animation; a false value only clears the flag
		 * and leaves the views as laid out. The height is recomputed because the orientation may
		 * differ from when the listener was built.
		 */
		public void setShowing(final View view, boolean showing) {
			this.showing = showing;
			if (showing) {
                float scaleFactor = calculatePageBarScaleFactor(view.getResources());
                pagebarHeight = (int) (view.getResources().getDisplayMetrics().heightPixels * scaleFactor);
				setViewVisibility(visible, View.INVISIBLE);
				setViewVisibility(invisible, View.VISIBLE);
				updateShowHideElements(View.VISIBLE);

				// Give the parent container the height of the open page bar.
				ViewParent viewParent = view.getParent();
				view.getParent().requestLayout();
				if (viewParent instanceof View) {
					((View) viewParent).getLayoutParams().height = pagebarHeight;
				}
			}
		}
		
		private void updateShowHideElements(final int visibility) {
			for(View v : showHideViews) {
				setViewVisibility(v, visibility);
			}
		}

		/**
		 * Checks for null because findViewById returns null for ids missing from the chosen
		 * layout; views made visible are also raised above their siblings.
		 */
		private void setViewVisibility(final View view, final int visibility) {
			if (view != null) {
				view.setVisibility(visibility);
				// Bring the view to the front when it becomes visible
				if (visibility == View.VISIBLE) {
					view.bringToFront();
				}
			}
		}

		/**
		 * Closes the bar without touching the adapter; calling it while closed does nothing.
		 */
		public void hidePageBar() {
			if (showing) {
				final DropDownAnimation ani = new DropDownAnimation(view, pagebarHeight, initialHeight, false);
				setViewVisibility(visible, View.VISIBLE);
				setViewVisibility(invisible, View.GONE);
				// Hide UI elements which are shown while the page bar is open.
				updateShowHideElements(View.GONE);
				showing = false;
				ani.setDuration(animationDuration);
				if (view != null) {
					view.startAnimation(ani);
				}
			}
		}
	}

    /**
     * Wraps a thumbnail bitmap with this fragment's resources, so its density scaling matches the
     * display.
     */
    public Drawable createDrawable(final Bitmap bitmap) {
		return new BitmapDrawable(getResources(), bitmap);
	}


	/**
	 * The bar closes only when the activity accepts the page and the hide_page_bar flag is set.
	 */
	public void onItemClick(int page) {
		final SpreadNavigationInterface spreadNavigationInterface = (SpreadNavigationInterface) getActivity();
		if (spreadNavigationInterface.goToPage(page) && getResources().getBoolean(R.bool.hide_page_bar)) {
			showHideClickListener.hidePageBar();
		}
	}

	public boolean onItemLongClick(final ImageContainer imageContainer) {
		// Do nothing
		return false;
	}

	/**
	 * Toggles the bar as if it had been clicked; the click handler ignores its view argument, so
	 * null is passed.
	 */
	public void showHide() {
		if (showHideClickListener != null) {
			showHideClickListener.onClick(null);
		}
	}
	
	public void hide() {
		if (showHideClickListener != null) {
			showHideClickListener.hidePageBar();
		}
	}

	/**
	 * Called by the gallery; loads images for on-screen children that still lack one. Child
	 * indexes run from 0 to last minus first visible position inclusive, so positions 3 to 6 visit
	 * four children, and the loop stops early once canUpdateUI is false.
	 */
	@Override
	public void postUpdate() {
		// calculate visible view number
		final int firstVisibalePosition = gallery.getFirstVisiblePosition();
		final int lastVisibalePosition = gallery.getLastVisiblePosition();
		int numberOfVisibleView = lastVisibalePosition - firstVisibalePosition;
		for (int position = 0; position <= numberOfVisibleView && gallery.canUpdateUI(); position++) {
			final View view = gallery.getChildAt(position);
			PagesContainerAdapter.ImageContainerHolder holder = (PagesContainerAdapter.ImageContainerHolder) view.getTag();
			if (holder != null && !holder.imageLoaded) {
				adapter.loadImage(holder);
			}
		}
	}
	
	/**
	 * Converts a page number to a gallery entry index by counting, across all sections, the
	 * entries whose first page lies below it, with a pair counting once. For a section from 1 to 6
	 * and page 4 it counts 1 and 2+3 and returns 2, the 4+5 entry. Without sections the page
	 * number is used directly.
	 */
	private int pageToPageBarIndex(int page) {
		int result = 0;
		if (sections == null || sections.size() == 0) { // catalog with no sections
			result = page;
		} else {
			for (Section section : sections) {
				int i = section.getFirst();
				while (i <= section.getLast()) {
					if (i >= page) {
						break;
					}
					if (i != section.getFirst() && i != section.getLast()) {
						// Take care of dual pages
						i++;
					}
					++result;
					i++;
				}
			}
		}
		return result;
	}
	
	/**
	 * Sets the arguments the fragment needs: onCreate reads the catalog and onCreateView reads the
	 * position flag.
	 */
	public static PageBarFragment newInstance(final CatalogID catalogID, final boolean pageBarPositionBottom) {
		final PageBarFragment pageBarFragment = new PageBarFragment();

		final Bundle args = new Bundle();
		args.putSerializable("com.velrotor.reader.catalog", catalogID);
		args.putBoolean("com.velrotor.reader.page_bar_bottom", pageBarPositionBottom);

		pageBarFragment.setArguments(args);

		return pageBarFragment;
	}
	
	/**
	 * Accepts null so it can be called before onViewCreated has assigned the gallery.
	 */
	private static void setSelectedIndex(final ImageContainerGallery view, final int index) {
		if (view != null) {
			view.setSelection(index);
		}
	}

    /**
     * Moves the gallery left by half the screen width plus one thumbnail: a width of 1080 and a
     * thumbnail of 128 give a left margin of -668, and the other margins are kept.
     */
    private void setGalleryLeftAligned(DisplayMetrics displayMetrics, int imageWidth) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
        mlp.setMargins(-(displayMetrics.widthPixels / 2 + imageWidth), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
    }

    /**
     * Adds one jump button per section to whichever of the two button containers the layout has;
     * both kinds use pageToPageBarIndex on the section's first page.
     */
    private void setupSectionButtons(View view) {
        final Context context = view.getContext();
        boolean showSectionButtons = context.getResources().getBoolean(R.bool.page_bar_show_section_buttons);
        if (showSectionButtons) {
            float fontSize = context.getResources().getDimension(R.dimen.text_size_small);
            final ViewGroup buttonGroupView = (ViewGroup) view.findViewById(R.id.button_group);
            if (sections.size() > 0 && buttonGroupView != null) {
                Iterator<Section> it = sections.iterator();
                while (it.hasNext()) {
                    final Section section = it.next();
                    Button sectionToJumpTo = new Button(context);
                    sectionToJumpTo.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_border_button));
                    final String sectionName = section.getName();
                    sectionToJumpTo.setText(sectionName);
                    sectionToJumpTo.setTextSize(fontSize);
                    sectionToJumpTo.setTextColor(getResources().getColor(R.color.page_bar_button_font));
                    sectionToJumpTo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = pageToPageBarIndex(section.getFirst());
                            gallery.setSelection(index);
                            // Marks the tapped button selected and disabled with the selected text
                            // colour and resets the others, so only the tapped button stays
                            // inactive for clicks.
                            for (int i = 0; i < buttonGroupView.getChildCount(); i++) {
                                final View child = buttonGroupView.getChildAt(i);
                                if (child == v) {
                                    child.setSelected(true);
                                    child.setEnabled(false);
                                    ((Button) child).setTextColor(
                                            getResources().getColor(R.color.page_bar_button_font_selected));
                                } else {
                                    child.setSelected(false);
                                    child.setEnabled(true);
                                    ((Button) child).setTextColor(
                                            getResources().getColor(R.color.page_bar_button_font));
                                }
                            }
                        }
                    });
                    buttonGroupView.addView(sectionToJumpTo);
                }
            }
            final RadioGroup radioButtonGroupView = (RadioGroup) view.findViewById(R.id.radio_button_group);
            if (sections.size() > 0 && radioButtonGroupView != null) {
                for (final Section section : sections) {
                    RadioButton sectionToJumpTo = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.section_name_button, null);
                    final String sectionName = section.getName();
                    sectionToJumpTo.setText(sectionName);
                    sectionToJumpTo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = pageToPageBarIndex(section.getFirst());
                            gallery.setSelection(index);
                        }
                    });
                    RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(context, null);
                    layoutParams.setMargins(0, 0, 10, 0);
                    sectionToJumpTo.setLayoutParams(layoutParams);

                    radioButtonGroupView.addView(sectionToJumpTo);
                    // The group has no checked button until the first one is added, so only the
                    // first section starts checked.
                    if (radioButtonGroupView.getCheckedRadioButtonId() == -1) {
                        sectionToJumpTo.setChecked(true);

                    }
                }
            }
        }
    }

	// ---- Fields -------------------------------------------------------------------------------------------------------------------------------------------

	private ImageContainerGallery gallery;
	private CatalogID catalogID;
	/**
	 * Null until initAdapter runs; onResume, updateCatalog and onDestroy all check for that.
	 */
	private PagesContainerAdapter adapter;

	/**
	 * Thumbnail size in pixels from calculateImageSizes, passed to the adapter and used for the
	 * gallery margin.
	 */
	private int imageWidth;
	private int imageHeight;
	private ShowHideClickListener showHideClickListener;
	/**
	 * Loaded in getPaperParts; the page containers, the index mapping and the section buttons all
	 * derive from this list.
	 */
	private List<Section> sections;
	private List<Category> categories;

}
