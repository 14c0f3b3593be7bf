/*
 * Builds the login form and hands its actions to StandardLoginFragmentViewModel, whose LiveData
 * state drives the screen. A tap on the login button sends the typed e-mail, the password and the
 * activity's provisional item to the view model. The observer then reacts to each state: Working
 * shows the activity's spinner and disables the button, Refused shows the message, LoggedIn calls
 * the activity's onAccessGranted, and LoggedOut empties the fields. onCreateView must set
 * mViewModel before onViewCreated observes it.
 */
package com.velrotor.reader.login;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velrotor.reader.R;
import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.LoginBuyActivity;

import javax.inject.Inject;

/** The login tab of {@link LoginBuyActivity}: e-mail and password, checked by the publisher's server. */
public class StandardLoginFragment extends BaseFragment {

    /**
     * Set through StandardLoginFragment_MembersInjector.injectUserPrefs, which assigns the field
     * directly, so it cannot be private.
     */
    @Inject
    public UserPreferences userPrefs;

    private StandardLoginFragmentViewModel mViewModel;
    private EditText mEmail;
    private EditText mPassword;
    private TextView mError;
    private TextView mLoggedInAs;
    private Button mLogin;
    private Button mLogout;

    @Override
    public void injectDaggerComponent() {
        // The injection fills userPrefs and the BaseFragment fields set by the injector's
        // injectMembers.
        GenericComponentWrapper.Companion.getGenericComponent((Application) requireContext().getApplicationContext()).inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loginbuy_login, container, false);
        mEmail = view.findViewById(R.id.loginbuy_email);
        mPassword = view.findViewById(R.id.loginbuy_password);
        mError = view.findViewById(R.id.loginbuy_error);
        mLoggedInAs = view.findViewById(R.id.loginbuy_logged_in_as);
        mLogin = view.findViewById(R.id.loginbuy_login);
        mLogout = view.findViewById(R.id.loginbuy_logout);

        // This must come before showSavedLogin below, which reads the saved e-mail from the view
        // model.
        mViewModel = getSharedViewModel(StandardLoginFragmentViewModel.class);
        // The e-mail is trimmed and both fields are checked for emptiness in the view model, not
        // here. The provisional item may be null.
        mLogin.setOnClickListener(v -> mViewModel.login(mEmail.getText().toString(), mPassword.getText().toString(),
                ((LoginBuyActivity) requireActivity()).getProvisional()));
        mLogout.setOnClickListener(v -> mViewModel.logout());
        final String forgottenUrl = getString(R.string.forgotten_password_url);
        View forgotten = view.findViewById(R.id.loginbuy_forgotten_password);
        // When the forgotten_password_url string is empty, the link is hidden, so it never opens
        // an empty address.
        forgotten.setVisibility(forgottenUrl.isEmpty() ? View.GONE : View.VISIBLE);
        forgotten.setOnClickListener(v -> WebPageActivity.startWebPageActivity(requireActivity(), forgottenUrl));
        showSavedLogin();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new observer is given the latest state at once, so a recreated view shows the current
        // state again. A kept LoggedIn state calls onAccessGranted again.
        mViewModel.getState().observe(getViewLifecycleOwner(), state -> {
            LoginBuyActivity activity = (LoginBuyActivity) requireActivity();
            // Every state other than Working stops the spinner and enables the button again.
            boolean working = state instanceof StandardLoginFragmentViewModel.LoginState.Working;
            activity.setSpinnerState(working);
            mLogin.setEnabled(!working);
            if (state instanceof StandardLoginFragmentViewModel.LoginState.Refused) {
                mError.setText(((StandardLoginFragmentViewModel.LoginState.Refused) state).getMessage());
                mError.setVisibility(View.VISIBLE);
            } else {
                mError.setVisibility(View.GONE);
            }
            if (state instanceof StandardLoginFragmentViewModel.LoginState.LoggedIn) {
                activity.onAccessGranted();
            } else if (state instanceof StandardLoginFragmentViewModel.LoginState.LoggedOut) {
                // After logout has called clearCredentials, showSavedLogin reads the saved login
                // again to update the label and the log-out button.
                mEmail.setText("");
                mPassword.setText("");
                showSavedLogin();
            }
        });
    }

    /** Shows whom the saved login belongs to, with the log-out button. */
    private void showSavedLogin() {
        // Null unless both an e-mail and a password are saved. When it is set, the e-mail field is
        // filled in with it.
        String email = mViewModel.getLoggedInEmail();
        mLoggedInAs.setVisibility(email != null ? View.VISIBLE : View.GONE);
        mLogout.setVisibility(email != null ? View.VISIBLE : View.GONE);
        if (email != null) {
            mLoggedInAs.setText(getString(R.string.loginbuy_logged_in_as, email));
            mEmail.setText(email);
        }
    }
}
