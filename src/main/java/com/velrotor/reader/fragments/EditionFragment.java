/*
 * Shows one edition picked from a folder tree: its title, its formatted date and a downloaded
 * cover image that, when clicked, passes the edition and target package to IntentHandler.
 * onInflate reads the XML attributes and sizes the picture. setFolder or setSavedInstanceState
 * then selects the edition, either by its position among the given folder's editions or by
 * searching the subfolders for the configured id. dataStructureChanged fills the views and starts
 * the image download, and onPause cancels it. The download callback resizes the image view to the
 * bitmap's shape on the activity's handler.
 */
package com.velrotor.reader.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.StructureFragment;
import com.velrotor.reader.exception.InvalidConfigurationException;
import com.velrotor.reader.fragments.helper.DownloadImageTask;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.model.content.Edition;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.ApplicationUtility;
import com.velrotor.reader.utilities.DateHelper;
import com.velrotor.reader.utilities.IntentHandler;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.base.utils.UIHelper;

import java.lang.ref.SoftReference;

public class EditionFragment extends DialogFragment implements StructureFragment, DownloadImageTask.Notify {

	private static final String TAG = EditionFragment.class.toString();
	
	/*
	 * Settings
	 */
	private int width;	
	
	/*
	 * External data 
	 */
	protected SoftReference<AbstractServerActivity> activitySoftReference;
	/**
	 * Id searched for among the subfolders when no index is set; a non-empty id combined with a
	 * positive index is rejected in onInflate.
	 */
	private String folderId;
	private String dateFormat;
	protected String targetPackageName;
	protected IntentHandler.Action action;
	private int layoutId;
	protected Edition folder;
	/**
	 * Position among the parent folder's editions; it defaults to -1 when the attribute is absent,
	 * which makes findFolder search by id instead.
	 */
	private int index;
	
	/*
	 * Context
	 */
	private Context context;
	
	/*
	 * Components
	 */
	// Download picture
	private DownloadImageTask downloadImageTask;

	// Components
	private TextView dateView;
	private TextView titleView;
	private ImageView imageView;
	
	@Override
	public void onInflate(Activity activity, AttributeSet set, Bundle savedInstanceState) {
		super.onInflate(activity, set, savedInstanceState);
		
		// Activity
		activitySoftReference = new SoftReference<AbstractServerActivity>((AbstractServerActivity) activity);
		// Context
		context = Application.getAppContext();
		
		/*
		 * Calculate the width of the picture
		 */
		Resources resources = context.getResources();
		float marginPicture;
		// getFraction with base 1 returns the raw fraction of the screen height the picture may
		// take, with a separate resource for each orientation.
		if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			marginPicture = resources.getFraction(R.dimen.image_size_when_no_reflection_landscape, 1, 1);
		}
		else {
			marginPicture = resources.getFraction(R.dimen.image_size_when_no_reflection_portrait, 1, 1);
		}
		
		// Example: a 1000-pixel-tall screen with a fraction of 0.3 gives a height of 300, and a
		// ratio of 0.75 then gives a width of 225, which is passed to the download task.
		int height = (int) (resources.getDisplayMetrics().heightPixels * marginPicture);
		float ratio = UIHelper.calculateThumbWWRatio(resources);
		width = (int) (height * ratio);
		
		// Get attributes
		TypedArray array = activity.obtainStyledAttributes(set, R.styleable.EditionArguments);
		folderId = array.getString(R.styleable.EditionArguments_edition_folder_id);
		layoutId = array.getResourceId(R.styleable.EditionArguments_edition_layout, R.layout.single_edition_layout);
		targetPackageName = array.getString(R.styleable.EditionArguments_target_package_name);
		action = IntentHandler.getAction(array.getString(R.styleable.EditionArguments_on_item_click_action));
		dateFormat = array.getString(R.styleable.EditionArguments_date_format);
		index = array.getInt(R.styleable.EditionArguments_edition_index, -1);
		// TypedArray must be recycled, and only after every attribute has been read from it.
		array.recycle();
		
		// Check attributes
		if ((index > 0) && (folderId != null) && (folderId.length() > 0)) {
			throw new InvalidConfigurationException(context.getString(R.string.log_error_edition_fragment_setup, TAG));
		}
		if (targetPackageName == null) {
			// An empty string keeps the package extra added on click non-null.
			targetPackageName = "";
		}
		else {
			ApplicationUtility.availableOnGooglePlay(targetPackageName, context);
		}
		if (dateFormat == null) {
			// Without a date_format attribute, the date is formatted with the default pattern from
			// resources.
			dateFormat = context.getString(R.string.default_edition_fragment_date);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cancels a running image download when the fragment leaves the foreground.
		stopDownload();
	}
	
	private String getKey() {
		// Index and folder id together keep the saved editions of several instances under distinct
		// keys; for example, index 2 with no id gives a key ending in "2null".
		return "com.velrotor.reader.model.content.edition" + index + folderId;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(getKey(), folder);
	}

	/**
	 * Get the {@link View.OnClickListener} to be attached to the image
	 * @return
	 * 		The {@link View.OnClickListener}
	 */
	protected View.OnClickListener getOnClickListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The soft reference may have been cleared, in which case the click does nothing.
				AbstractServerActivity activity = activitySoftReference.get();
				if (activity != null) {
					Intent intent = new Intent();
					intent.putExtra("com.velrotor.reader.model.content.edition", folder);
					intent.putExtra("com.velrotor.reader.uri.target.package", targetPackageName);
					IntentHandler intentHandler = new IntentHandler();
					intentHandler.handleAction(activity, action, intent);
				}
			}
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View layout = inflater.inflate(layoutId, container, false);
		titleView = ((TextView) layout.findViewById(R.id.title));
		dateView = ((TextView) layout.findViewById(R.id.date));
		imageView = ((ImageView) layout.findViewById(R.id.image));
		imageView.setOnClickListener(getOnClickListener());
		
		// Restores the saved edition only when setFolder has not already supplied one.
		if ((savedInstanceState != null) && (folder == null)) {
			folder = (Edition) savedInstanceState.getSerializable(getKey());
		}
		if (folder != null) {
			// The views exist only after inflation, so an edition set earlier is displayed here.
			dataStructureChanged();
		}
		
		return layout;
	}
	
	@Override
	public void setFolder(Edition folder) {
		findFolder(folder);
	}
	
	@Override
	public void dataStructureChanged() {
		if (folder != null) {
			if (titleView != null) {
				titleView.setText(folder.getTitle(context));
			}
			if (dateView != null) {
				String formattedDate = DateHelper.convertYYYYMMDD2Format(folder.getDate(), dateFormat, getString(R.string.custom_locale));
				dateView.setText(formattedDate);
			}
			
			startDownload();
		}
	}
	
	@Override
	public void setSavedInstanceState(Bundle savedInstanceState) {
		// Reads back the edition that onSaveInstanceState stored under the same key.
		Edition folder = (Edition) ActivityUtility.get(null, savedInstanceState, getKey());
		if (folder != null) {
			setFolder(folder);
		}
	}

	private void findFolder(Edition folder) {
		if (folder != null) {
			// Index mode looks only at direct children; for example, index 1 picks the second
			// edition.
			if (index >= 0) {
				int i = 0;
				for (Edition f : folder.getEditions()) {
					if (index == i) {
						this.folder = f;
						break;
					}
					i++;
				}
				// Reached when the index is at least the number of editions, so nothing is shown.
				if (this.folder == null) {
					L.e(TAG, context.getString(R.string.log_error_edition_fragment_finding_folder_index, index));
				}
			}
			else {
				// Id mode walks the tree depth first: each child is compared, then searched
				// recursively.
				if (folder.hasSubFolders()) {
					for (Edition f : folder.getEditions()) {
						if (f.getId().equals(folderId)) {
							this.folder = f;
							return;
						}
						findFolder(f);
					}
				}
			}
		}
	}
	
	@Override
	public boolean handleDialogClick(String tag, boolean positiveClick) {
		return false;
	}
	
	private void stopDownload() {
		// Reads the field into a local so the status check and the cancel act on the same task.
		DownloadImageTask tmp = downloadImageTask;
		if ((tmp != null) && (tmp.getStatus() == AsyncTask.Status.RUNNING)) {
			tmp.cancel(true);
		}
	}
	
	private void startDownload() {
		DownloadImageTask tmp = downloadImageTask;
		// A new task starts only when none exists or the previous one has finished, so repeated
		// dataStructureChanged calls do not stack downloads.
		if ((tmp == null) || (tmp.getStatus() == AsyncTask.Status.FINISHED)) {
			downloadImageTask = new DownloadImageTask(context, this, folder, width, 0, null);
			// Download single image in parallel
			downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}		
	}
	
	@Override
	public void isDoneDownloadingImage(ImageContainer container, final Bitmap bitmap) {
		
		final AbstractServerActivity activity = activitySoftReference.get();

		if ((bitmap != null) && (imageView != null) && (activity != null)) {
			// View size is captured here, before the work is posted, and its aspect ratio is used
			// to fit the bitmap.
			final float orgWidth = imageView.getWidth();
			final float orgHeight = imageView.getHeight();
			final float orgAspectRatio = orgWidth / orgHeight;
			activity.getHandler().post(new Runnable() {
				
				@Override
				public void run() {
					float aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
					// Narrower bitmap fits by height: a 200x300 view with a 400x800 bitmap becomes
					// 150x300. Otherwise it fits by width: an 800x400 bitmap becomes 200x100.
					if (aspectRatio < orgAspectRatio) {
						imageView.getLayoutParams().width = (int) (orgHeight * aspectRatio);
						imageView.getLayoutParams().height = (int) orgHeight;
					}
					else {
						imageView.getLayoutParams().width = (int) orgWidth;
						imageView.getLayoutParams().height = (int) (orgWidth / aspectRatio);						
					}

					imageView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
				}
			});
		}
		// Cleared whatever the outcome, so the next startDownload creates a fresh task.
		downloadImageTask = null;
	}
	
}
