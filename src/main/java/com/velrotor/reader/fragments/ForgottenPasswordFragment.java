/*
 * Lets a user request a password reset by email. A button click builds a request source from the
 * entered address, fetches it on a background thread, and shows the server's reply as a long toast
 * posted through the activity's handler.
 */
package com.velrotor.reader.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velrotor.reader.R;
import com.velrotor.reader.model.network.URLHelper;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.StreamHandling;
import com.velrotor.reader.utilities.StringHelper;

import java.io.InputStream;

public class ForgottenPasswordFragment extends Fragment {

	private Button forgotPassword;
	private EditText emailField;
	private AbstractServerActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		View layout = inflater.inflate(R.layout.forgotten_password_email, container, false);

		// The activity is kept for its handler, which brings the reply back to the UI thread.
		activity = (AbstractServerActivity) getActivity();
		forgotPassword = (Button) layout.findViewById(R.id.login_forgotten_password_button);
		emailField = (EditText) layout.findViewById(R.id.login_forgotten_password_email);
		setupButtonLister();

		return layout;
	}

	public void setupButtonLister() {
		forgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// The EditText is read on the UI thread before the background thread starts.
				final String email = StringHelper.getForgottenPasswordSource(view.getContext(), emailField.getText().toString());
				// Network access runs off the main thread, where Android forbids it.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							InputStream is = URLHelper.getInputStream(email);
							final String data = StreamHandling.getContent(is);
							// Toasts must be shown on the UI thread, so the reply text is posted
							// to the handler.
							activity.getHandler().post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(view.getContext(), data, Toast.LENGTH_LONG).show();
								}
							});
						} catch (Exception e) {
							// Do nothing
						}
					}
				});
				thread.start();
			}
		});

	}
}
