/*
 * Handles single and double taps on a zoomable page image held by a PhotoViewAttacher. A strip at
 * each side edge, whose width comes from the view, serves as a page-turn area. Single taps in that
 * strip skip the photo-tap listener, and double taps there broadcast a previous or next spread
 * action locally instead of zooming. Elsewhere a double tap toggles between medium and minimum
 * scale. The attacher can be swapped or cleared, and with none set every tap is ignored.
 */
package uk.co.senab.photoview;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.velrotor.reader.utilities.image.PageRecyclingImageView;

public class PageOnDoubleTapListener implements GestureDetector.OnDoubleTapListener {

	private static final float ZOOM_IN_OR_OUT_THRESHOLD = 2.0F;

	private PhotoViewAttacher photoViewAttacher;

	public PageOnDoubleTapListener(final PhotoViewAttacher photoViewAttacher) {
		setPhotoViewAttacher(photoViewAttacher);
	}

	public void setPhotoViewAttacher(final PhotoViewAttacher newPhotoViewAttacher) {
		this.photoViewAttacher = newPhotoViewAttacher;
	}

	@Override
	public boolean onSingleTapConfirmed(final MotionEvent e) {
		if (photoViewAttacher != null) {
			final ImageView imageView = photoViewAttacher.getImageView();
			int tabThreshold = getTabThreshold(imageView);

			// The photo-tap listener fires only strictly inside the two edge strips, while the
			// view-tap listener below fires for every tap.
			if (photoViewAttacher.getOnPhotoTapListener() != null && e.getX() > tabThreshold && e.getX() < imageView.getWidth() - tabThreshold) {
				photoViewAttacher.getOnPhotoTapListener().onPhotoTap(imageView, e.getX(), e.getY());
			}

			if (null != photoViewAttacher.getOnViewTapListener()) {
				photoViewAttacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
			}
		}
		return false;
	}

	@Override
	public boolean onDoubleTap(final MotionEvent ev) {
		if (photoViewAttacher == null) {
			return false;
		}

		// Edge double taps are consumed here and never reach the zoom logic.
		if (handleDoubleEdgeTab(ev)) {
			return true;
		}

		try {
			final float scale = photoViewAttacher.getScale();
			final float x = ev.getX();
			final float y = ev.getY();

			final ImageView imageView = photoViewAttacher.getImageView();
			// Integer division happens before the float conversion, so a width of 1081 gives 540,
			// not 540.5.
			final float xMidScreen = (imageView.getWidth() / 2);
			final float yMidScreen = (imageView.getHeight() / 2);

			float scaleToSet;
			float scrollPositionX = xMidScreen;
			float scrollPositionY = yMidScreen;

			// Below a scale of 2 it zooms in to medium scale around the tap; at 2 or above it
			// zooms out to minimum scale, centred on the view middle.
			if (scale < ZOOM_IN_OR_OUT_THRESHOLD) {
				//Translate the tap position into a scroll position
				final float xOffset = x - xMidScreen;
				final float yOffset = y - yMidScreen;
				//Work out the scaleToSet, the position tapped and find where the formula places the new scroll positions
				scaleToSet = photoViewAttacher.getMediumScale();
				// The focus point is pushed beyond the tap by the offset divided by the new scale:
				// on a 1000-wide view, a tap at x 700 with medium scale 2 gives offset 200 and
				// focus 800.
				scrollPositionX = x + xOffset / scaleToSet;
				scrollPositionY = y + yOffset / scaleToSet;
			} else {
				scaleToSet = photoViewAttacher.getMinimumScale();
			}
			photoViewAttacher.setScale(scaleToSet, scrollPositionX, scrollPositionY, true);
		} catch (ArrayIndexOutOfBoundsException e) {
			// Ignored; the double tap is still treated as handled
		}
		// The double tap counts as consumed even when the scale change threw.
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(final MotionEvent e) {
		return false;
	}

	/**
	 * Method expects to be called only from onDoubleTap.
	 *
	 * @param ev the double-tap event
	 * @return true if it was a double-edgetap and it has been handled
	 */
	private boolean handleDoubleEdgeTab(final MotionEvent ev) {
		final ImageView imageView = photoViewAttacher.getImageView();
		int tabThreshold = getTabThreshold(imageView);

		// A tap exactly on the threshold counts as an edge tap, which matches the strict bounds
		// used in onSingleTapConfirmed.
		if (ev.getX() <= tabThreshold) {
			Intent intent = new Intent();
			intent.setAction("com.velrotor.reader.action.PREVIOUS_SPREAD");
			LocalBroadcastManager.getInstance(imageView.getContext()).sendBroadcast(intent);
			LocalBroadcastManager.getInstance(imageView.getContext()).sendBroadcast(intent);
			return true;
		} else if (ev.getX() >= (imageView.getWidth() - tabThreshold)) {
			Intent intent = new Intent();
			intent.setAction("com.velrotor.reader.action.NEXT_SPREAD");
			LocalBroadcastManager.getInstance(imageView.getContext()).sendBroadcast(intent);
			LocalBroadcastManager.getInstance(imageView.getContext()).sendBroadcast(intent);
			return true;
		}
		return false;
	}

	/**
	 * @return the threshold where a tap means turning page, not do zoom
	 */
	protected int getTabThreshold(ImageView imageView) {
		// Only a PageRecyclingImageView supplies a strip width; any other view gets 0, so its edge
		// areas shrink to the very borders.
		if (imageView instanceof PageRecyclingImageView) {
			PageRecyclingImageView tiledRecyclingImageView = (PageRecyclingImageView) imageView;
			return tiledRecyclingImageView.getTabThreshold();
		}
		return 0;
	}
}
