/*
 * Lets the user log in with a subscription number. onCreateView sets up a numeric field, filled in
 * with the number saved in UserPreferences, and a login button. A tap hands the trimmed number to
 * LoginBuyAccess.tryLogin together with the activity's provisional state. The result callback then
 * either grants access through LoginBuyActivity or shows the error message. The fragment must sit
 * in a LoginBuyActivity, because the click handler casts its activity to that type.
 */
package com.velrotor.reader.ui;

import android.app.Application;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import javax.inject.Inject;

/** The subscription number tab of {@link LoginBuyActivity}: logs in with the number of a subscription. */
public class SubscriptionFragment extends BaseFragment {

    @Inject
    public AuthenticateManager authenticateManager;

    @Inject
    public UserPreferences userPrefs;

    @Override
    public void injectDaggerComponent() {
        // The Application comes from the context's application context; requireContext throws if
        // the fragment is not attached yet.
        GenericComponentWrapper.Companion.getGenericComponent((Application) requireContext().getApplicationContext()).inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loginbuy_code, container, false);
        final EditText number = view.findViewById(R.id.loginbuy_code);
        final TextView error = view.findViewById(R.id.loginbuy_error);
        number.setHint(R.string.loginbuy_hint_subscription_number);
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (userPrefs.getSubscriptionNumber() != null) {
            number.setText(userPrefs.getSubscriptionNumber());
        }
        final View login = view.findViewById(R.id.loginbuy_login);
        login.setOnClickListener(v -> {
            final String typed = number.getText().toString().trim();
            // After trim, input made only of spaces counts as empty, and no login is attempted.
            if (typed.isEmpty()) {
                showError(error, getString(R.string.loginbuy_missing_subscription_number));
                return;
            }
            final LoginBuyActivity activity = (LoginBuyActivity) requireActivity();
            // The spinner and the disabled button block a second login while one is pending; the
            // result callback undoes both before handling success or failure.
            activity.setSpinnerState(true);
            login.setEnabled(false);
            // appResources is the base fragment's field. The first lambda writes the typed number
            // into the preferences it is given, and the second lambda treats a null message as
            // success.
            LoginBuyAccess.tryLogin(this, authenticateManager, userPrefs, appResources, activity.getProvisional(),
                    prefs -> prefs.setSubscriptionNumber(typed),
                    message -> {
                        activity.setSpinnerState(false);
                        login.setEnabled(true);
                        if (message == null) {
                            activity.onAccessGranted();
                        } else {
                            showError(error, message);
                        }
                    });
        });
        return view;
    }

    static void showError(TextView error, String message) {
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }
}
