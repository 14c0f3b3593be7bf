/*
 * Plays a live video stream in a full-width VideoView, optionally after a user validation request.
 * onResume either runs ValidateUser or starts the video directly. onResponse starts the video on
 * success and otherwise shows an error dialog. Starting waits 100 ms on a Timer, then posts
 * setupVideo to the UI handler. setupVideo builds a MediaPlayer and a VideoView, and the surface
 * callback attaches the display, sets the stream URL and prepares asynchronously. onPrepared then
 * starts playback and hides the spinner. onPause releases the player and removes the view, so each
 * resume builds both again, and either dialog button finishes the activity.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.velrotor.reader.activityhelper.ValidateUser;
import com.velrotor.reader.activityhelper.ValidationResponse;
import com.velrotor.reader.fragments.dialogs.AlertDialogFragment;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerActivity extends AbstractServerActivity implements AlertDialogFragment.AlertDialog2Activity, MediaPlayer.OnPreparedListener, ValidateUser.ValidateUserResponse {

	/**
	 * Created in setupVideo and released and set to null in onPause, so it is null while no video
	 * is set up.
	 */
	private MediaPlayer mediaPlayer;
	private String mediaUrl;
	/**
	 * Replaced by the holder handed to surfaceCreated once the surface exists.
	 */
	private SurfaceHolder holder;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActionBar();

		setContentView(R.layout.media_content_layout);

		// The spinner stays visible until onPrepared hides it after playback begins.
		setSpinnerState(true);
	}

	private void setupActionBar() {
		ActivityUtility.addIndeterminateProgress(this);

		final boolean showBackButton = false;
		ActivityUtility.setupActionBar(this, showBackButton, getString(R.string.webtv));
	}

	@Override
	public void setSpinnerState(final boolean enabled) {
		final ProgressBar pb = (ProgressBar) findViewById(R.id.progress);
		if (enabled) {
			pb.setVisibility(View.VISIBLE);
		} else {
			pb.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		//Validation of user if it's supported
		if (getResources().getBoolean(R.bool.enable_live_video_validation)) {
			// ValidateUser reports back through onResponse, which starts the video only when
			// validation succeeded.
			new ValidateUser(this).execute();
		} else {
			startVideo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayer != null) {
			// Listeners are cleared and the field set to null before a later resume, so setupVideo
			// always works on a fresh player.
			mediaPlayer.setOnPreparedListener(null);
			mediaPlayer.setOnErrorListener(null);
			mediaPlayer.release();
			mediaPlayer = null;
		}
		final ViewGroup layout = (ViewGroup) findViewById(R.id.mediaplayer_layout);
		if (layout != null) {
			// Clearing the layout means the next setupVideo adds its new VideoView to an empty
			// layout instead of stacking it next to an old one.
			layout.removeAllViews();
		}
	}

	@Override
	protected int getMenuResource() {
		return R.menu.media_player_menu_reference;
	}

	private void startVideo() {
		// The Timer runs on its own thread, so after the 100 ms delay setupVideo is posted to the
		// UI handler, because it creates and adds views.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						setupVideo();
					}
				});
			}
		}, 100);
	}

	private void setupVideo() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(final MediaPlayer mp, final int what, final int extra) {
				final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance("DEVICE_NOT_SUPPORTED_DIALOG", R.string.error, getString(R.string.media_player_playback_error), R.string.ok);
				dialogFragment.show(getFragmentManager(), "DEVICE_NOT_SUPPORTED_DIALOG");
				// Returning true reports the error as handled; the dialog's buttons finish the
				// activity through onPositiveClick or onNegativeClick.
				return true;
			}
		});

		final ViewGroup layout = (ViewGroup) findViewById(R.id.mediaplayer_layout);
		final VideoView videoView = new VideoView(this);
		layout.addView(videoView);

		setupAspectRatio(videoView);

		mediaUrl = getString(R.string.url_live_video_stream);

		holder = videoView.getHolder();
		holder.setKeepScreenOn(true);
		// Data source and prepare are set only inside surfaceCreated, so the player never prepares
		// before it has a display to draw on.
		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {

			}

			@Override
			public void surfaceCreated(final SurfaceHolder surfaceHolder) {
				holder = surfaceHolder;
				mediaPlayer.setDisplay(holder);
				holder.setFixedSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
				try {
					mediaPlayer.setDataSource(mediaUrl);
					mediaPlayer.prepareAsync();
				} catch (final IOException e) {
					final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance("DEVICE_NOT_SUPPORTED_DIALOG", R.string.error, getString(R.string.media_player_playback_error), R.string.ok);
					dialogFragment.show(getFragmentManager(), "DEVICE_NOT_SUPPORTED_DIALOG");
				}
			}

			@Override
			public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
			}
		});
	}

	private void setupAspectRatio(final VideoView videoView) {
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics); 

		// Read as floats so the ratio is not cut by integer division; with width 16, height 9 and
		// a 1080 px screen the height is 9/16 × 1080 = 607.5, truncated to 607.
		final float mediaPlayerWidth = getResources().getInteger(R.integer.media_player_width);
		final float mediaPlayerHeight = getResources().getInteger(R.integer.media_player_height);

		final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		lp.width = metrics.widthPixels;
		lp.height = (int) (mediaPlayerHeight / mediaPlayerWidth * metrics.widthPixels);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		videoView.setLayoutParams(lp);
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		mp.start();
		setSpinnerState(false);
	}

	@Override
	public void onPositiveClick(final String tag) {
		finish();
	}

	@Override
	public void onNegativeClick(final String tag) {
		finish();
	}

	@Override
	public void onResponse(ValidationResponse validationResponse) {
		if (validationResponse.isValidationSucceded()) {
			startVideo();
		} else {
			// When validation fails no video is started, and the dialog's OK finishes the
			// activity.
			final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance("ERROR_LOGIN_DIALOG", R.string.error, R.string.limited_rss_content, R.string.ok);
			dialogFragment.show(getFragmentManager(), "ERROR_LOGIN_DIALOG");
		}
	}

	public static void start(final Activity activity) {
		Intent intent = new Intent(activity, MediaPlayerActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * The caller's intent keeps its extras and flags; only its target class is changed.
	 */
	public static void start(final Activity activity, final Intent intent) {
		intent.setClass(activity, MediaPlayerActivity.class);
		activity.startActivity(intent);
	}
}
