/*
 * Shows a login dialog for e-mail, password, subscription number and an optional alternative
 * input, prefilled from the "user_preferences" shared preferences and from saved instance state.
 * The login button, or the keyboard Done action in any input, goes through LoginButtonListener,
 * which disables the host's interface through ToggleInterface and then either logs out or runs
 * loginAction. loginAction first stores the inputs in preferences. With a Provisional it then
 * authenticates and starts a download and spread view; without one, boolean resources decide
 * whether it validates, authenticates or only saves. The asynchronous callbacks and the save-only
 * branch re-enable the interface, and resource flags also choose which input groups, buttons and
 * login label appear.
 */
package com.velrotor.reader.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotor.reader.R;
import com.velrotor.reader.WebPageActivity;
import com.velrotor.reader.activityhelper.Activity2Fragment;
import com.velrotor.reader.activityhelper.AuthenticateAndStartDownload;
import com.velrotor.reader.activityhelper.AuthenticateUser;
import com.velrotor.reader.activityhelper.CancelButtonListener;
import com.velrotor.reader.activityhelper.StartSpreadView;
import com.velrotor.reader.activityhelper.ToggleInterface;
import com.velrotor.reader.activityhelper.ValidateUser;
import com.velrotor.reader.activityhelper.ValidationResponse;
import com.velrotor.reader.fragments.dialogs.AlertDialogFragment;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.content.parsers.AuthenticateParser;
import com.velrotor.reader.model.network.Authenticate;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.BookmarkUtility;

import java.lang.ref.SoftReference;

/**
 * Implements Activity2Fragment so the host can forward interface toggling and menu, back and key
 * events; the three event hooks return false, declining each of them.
 */
public class LoginFragment extends DialogFragment implements Activity2Fragment {
    private static final String TAG = LoginFragment.class.toString();

    private EditText loginEmail;

    private EditText loginPassword;

    private EditText loginSubscriptionNumber;

    private EditText loginAlternativeInput;

    private Button cancel;

    private Button login;

    private Button logout;

    /**
     * Read from the forgotten_password_url resource in setupForgottenPasswordButton(View) and
     * opened by imageButtonClickListener.
     */
    private String forgottenUrl;

    /**
     * Application context captured in onCreateView; used by isLoggedIn, the label refresh, the
     * bookmark sync reset and the login callbacks, so none of them holds the activity itself.
     */
    private Context context;

    /**
     * Catalog item to open after authentication, or null when there is none; looked up under
     * "catalog_id_key" and written back under the same key in onSaveInstanceState.
     */
    private Provisional provisional;

    /**
     * Set from the e-mail field in loginAction and cleared to "" in logoutAction; it is formatted
     * into the forgotten-password URL by the listener built in setupLoginButtons.
     */
    private String emailString;

    /**
     * Attached only to the forgotten_password_login button, and only when forgottenUrl is
     * non-empty.
     */
    private final View.OnClickListener imageButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Open forgotten URL in WebActivity
            WebPageActivity.startWebPageActivity(getActivity(), forgottenUrl);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The IME listeners below refer to the login field before it is assigned further down;
        // they only dereference it when Done is pressed, which happens after this method has
        // returned.
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        // The host must be an AbstractServerActivity, because the cast throws otherwise.
        AbstractServerActivity activity = (AbstractServerActivity) getActivity();
        context = activity.getApplicationContext();
        // The login layout gets the smaller of the screen width and the splash drawable's
        // intrinsic width, for example 800 on a 1080-pixel screen with an 800-pixel splash, or 720
        // on a 720-pixel screen.
        int width = activity.getDisplayMetrics().widthPixels;
        ImageView splash = (ImageView) view.findViewById(R.id.splash);
        if (splash != null) {
            if (splash.getDrawable().getIntrinsicWidth() < width) {
                width = splash.getDrawable().getIntrinsicWidth();
            }
        }
        // Mode 0 is Context.MODE_PRIVATE; the same file and keys are read in isLoggedIn and
        // written in loginAction.
        SharedPreferences pref = activity.getSharedPreferences("user_preferences", 0);
        // Stored values are loaded before loadDataFromSavedInstanceState runs, so text restored
        // from a rotation overrides them; the alternative input is not prefilled here.
        setAlreadyGottenValues(view, pref);
        View login_layout = view.findViewById(R.id.login_layout);
        if (login_layout != null) {
            setWidth(login_layout, width);
        }
        setGroupVisibilities(view);
        loginEmail = (EditText) view.findViewById(R.id.login_email);
        loginPassword = (EditText) view.findViewById(R.id.login_password);
        // Done on the keyboard performs a click on the login button, so keyboard submission takes
        // the same path as tapping it; any other action returns false and keeps its default
        // handling.
        loginPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        loginSubscriptionNumber = (EditText) view.findViewById(R.id.login_subscription_number);
        loginSubscriptionNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        loginAlternativeInput = (EditText) view.findViewById(R.id.alternative_input);
        // The alternative input is optional in the layout, so its listener is attached only when
        // the view exists.
        if (loginAlternativeInput != null) {
            loginAlternativeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        login.performClick();
                        handled = true;
                    }
                    return handled;
                }
            });

        }

        cancel = (Button) view.findViewById(R.id.login_cancel);
        login = (Button) view.findViewById(R.id.login_login);
        logout = (Button) view.findViewById(R.id.login_logout);

        setupForgottenPasswordButton(view);
        loadDataFromSavedInstanceState(savedInstanceState);

        // Click listeners for login and logout are attached only when the host implements
        // ToggleInterface; otherwise the login button has no listener.
        if (activity instanceof ToggleInterface) {
            ToggleInterface toggleInterface = (ToggleInterface) activity;
            // The Provisional is looked up through ActivityUtility.get from the intent and the
            // saved state, and the same key is saved back in onSaveInstanceState.
            provisional = (Provisional) ActivityUtility.get(getActivity().getIntent(), savedInstanceState, "catalog_id_key");
            setupLoginButtons(activity, toggleInterface, view, provisional);
            setupLogoutButton(this, toggleInterface);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves each field's current text under the keys loadDataFromSavedInstanceState reads; a
        // missing alternative input is skipped by saveInput.
        super.onSaveInstanceState(outState);
        saveInput(outState, loginEmail, "user_email");
        saveInput(outState, loginPassword, "user_password");
        saveInput(outState, loginSubscriptionNumber, "user_subscription_number");
        saveInput(outState, loginAlternativeInput, "user_alternative_input");
        outState.putSerializable("catalog_id_key", provisional);
    }
    
    
    @Override
    public void toggleInterfaceEnabled(boolean isEnabled) {
        // The login button must exist, while cancel and logout are optional in the layout.
        login.setClickable(isEnabled);
        login.setEnabled(isEnabled);
        if(cancel != null) {
            cancel.setClickable(isEnabled);
            cancel.setEnabled(isEnabled);
        }
        if(logout != null) {
            logout.setClickable(isEnabled);
            logout.setEnabled(isEnabled);
        }
        //Dont change the text of the login button if the login hasn't been validated yet.
        if(validateAlways(context)) {
            // The label is refreshed only when validate_always_without_provisional is set, because
            // only then can the stored login state have changed after a validation.
            changeLoginButtonText(provisional, isLoggedIn(context));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public void setupLoginButtons(final AbstractServerActivity abstractServerActivity, final ToggleInterface toggleInterface, View view, final Provisional provisional) {
        if (cancel != null) {
            cancel.setOnClickListener(new CancelButtonListener(abstractServerActivity));
        }

        // Sets the first label from stored credentials: logout when already logged in, otherwise
        // save or login as changeLoginButtonText decides.
        changeLoginButtonText(provisional, isLoggedIn(context));

        // The Provisional is captured here when the listener is built and is not refreshed later.
        login.setOnClickListener(new LoginButtonListener(this, toggleInterface, context, provisional));

        OnClickListener forgottenPasswordListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                String forgottenPasswordURL = getString(R.string.forgotten_password_url);
                WebPageActivity.startWebPageActivity(getActivity(), String.format(forgottenPasswordURL, emailString));
            }
        };

        // Configures the login_forgotten_password views through the static helper; this is
        // separate from the forgotten_password_login button wired in onCreateView.
        setupForgottenPasswordButton(view, forgottenPasswordListener);

        // Set up the "Create new subscription" button, if an URL has been set in strings.xml
        final String createSubscriptionURL = getString(R.string.create_subscription_url);
        // An empty create_subscription_url resource leaves the button in its layout default
        // visibility, with no click listener.
        if (createSubscriptionURL != null && createSubscriptionURL.length() > 0) {
            final Button createSubscriptionButton = (Button) view.findViewById(R.id.create_subscription);
            createSubscriptionButton.setVisibility(View.VISIBLE);
            createSubscriptionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open create subscription URL in WebActivity
                    WebPageActivity.startWebPageActivity(getActivity(), createSubscriptionURL);
                }
            });
        }
    }

    /**
     * When logged in the label is logout. Otherwise, with no Provisional and neither validation
     * flag set, loginAction only stores the inputs, so the label is save; in every other case it
     * is login.
     */
    private void changeLoginButtonText(Provisional provisional, boolean isLoggedIn) {
        if (isLoggedIn) {
            login.setText(R.string.logout);
        } else {
            if (provisional == null && !getResources().getBoolean(R.bool.validate_always_without_provisional) && !getResources().getBoolean(R.bool.validate_always)) {
                login.setText(R.string.save);
            } else {
                login.setText(R.string.login);
            }
        }
    }

    public void loginAction(final ToggleInterface toggleInterface, final Provisional provisional) {
        final AbstractServerActivity abstractServerActivity = (AbstractServerActivity) getActivity();

        SharedPreferences prefs = abstractServerActivity.getSharedPreferences("user_preferences", 0);
        final Editor editor = prefs.edit();
        EditText email = (EditText) getView().findViewById(R.id.login_email);
        EditText password = (EditText) getView().findViewById(R.id.login_password);
        // The fields are read through getView, so the fragment must still have its view when this
        // runs.
        String passwordString = password.getEditableText().toString();
        EditText subscriptionsNumber = (EditText) getView().findViewById(R.id.login_subscription_number);
        String subscriptionsNumberString = subscriptionsNumber.getEditableText().toString();
        emailString = email.getEditableText().toString(); //Set emailString here, since it will be used in a OnClickListener

        editor.putString("user_email", emailString);
        editor.putString("user_password", passwordString);
        editor.putString("user_subscription_number", subscriptionsNumberString);
        saveInput(editor, "user_alternative_input", R.id.alternative_input);
        // Bookmark sync state is reset whenever new credentials are stored.
        BookmarkUtility.resetBookmarkSync(context);
        // commit writes synchronously and reports success; the login paths run only when it
        // succeeds.
        boolean commitOkay = editor.commit();

        if (commitOkay) {
            // True when any of the three fields has text, e.g. "", "" and "123" gives true; the
            // alternative input is not checked.
            final boolean nonEmpty = isLoginInformationNonEmpty(emailString, passwordString, subscriptionsNumberString);

            // With a Provisional, authentication and download start whether or not the fields are
            // empty.
            if (provisional != null) {
                boolean isPartialContent = CatalogID.isPartialContent(abstractServerActivity.getApplicationContext(), provisional);
                new AuthenticateAndStartDownload(provisional, isPartialContent, new AuthenticateAndStartDownload.AuthenticateUserResponse() {
                    @Override
                    public void onResponse(boolean response, String message) {
                        toggleInterface.toggleInterfaceEnabled(true);
                        if (response) {
                            // The spread view is started on a new thread after authentication
                            // succeeds.
                            new Thread(new StartSpreadView(abstractServerActivity, provisional)).start();
                        } else {
                            showAuthError(message);
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {

                // validate_always_without_provisional is checked before validate_always, so when
                // both flags are set only ValidateUser runs.
                if (nonEmpty && getResources().getBoolean(R.bool.validate_always_without_provisional)) {
                    new ValidateUser(new ValidateUser.ValidateUserResponse() {
                        @Override
                        public void onResponse(ValidationResponse response) {
                            toggleInterface.toggleInterfaceEnabled(true);
                            toggleInterface.toggleResult(response.isValidationSucceded(), response.getMessage());
                            if(response.isValidationSucceded()){
                                // The host activity finishes only on a successful validation; on
                                // failure the dialog stays open with the result shown.
                                abstractServerActivity.finish();
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (nonEmpty && getResources().getBoolean(R.bool.validate_always)) {
                    new AuthenticateUser(new AuthenticateUser.AuthenticateUserResponse() {
                        @Override
                        public void onResponse(AuthenticateParser authenticateParser) {
                            // Access is granted only when a parser came back and reports no error.
                            boolean accessGranted = authenticateParser != null && authenticateParser.getError() == null;
                            // The server's message is passed only when access is denied and that
                            // message is non-empty; in every other case the error_logging_in
                            // string is passed.
                            String message = accessGranted || authenticateParser == null || authenticateParser.getMessage() == null || authenticateParser.getMessage().length() == 0 ? context.getString(R.string.error_logging_in) : authenticateParser.getMessage();

                            toggleInterface.toggleInterfaceEnabled(true);
                            toggleInterface.toggleResult(accessGranted, message);
                            if(accessGranted){
                                abstractServerActivity.finish();
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Save-only branch: the inputs are already stored, a toast appears when any
                    // field had text, and the activity finishes in either case.
                    if (toggleInterface != null) {
                        toggleInterface.toggleInterfaceEnabled(true);
                    }
                    if (nonEmpty) {
                        Toast.makeText(abstractServerActivity, R.string.information_saved_for_next_time, Toast.LENGTH_SHORT).show();
                    }
                    abstractServerActivity.finish();
                }
            }
        } else {
            // Shown when the preference commit fails; none of the login paths run.
            AlertDialogFragment dialog = AlertDialogFragment.newInstance("ERROR_SAVING_PREFERENCE_DIALOG", R.string.error, R.string.error_saving_user_data, R.string.ok);
            dialog.show(getFragmentManager(), "ERROR_SAVING_PREFERENCE_DIALOG");
        }
    }



    /**
     * Create an alertdialog and add the given errormessage to it.
     * @param message The message we want to show when creating the alertdialog
     */
    private void showAuthError(String message) {
        // The activity can be null once the fragment is detached, and then no dialog is shown.
        Activity activity = getActivity();
        AlertDialogFragment dialog;
        if (message != null && message.length() > 0) {
            dialog = AlertDialogFragment.newInstance("ERROR_LOGIN_DIALOG", R.string.error, message, R.string.ok);
        } else {
            dialog = AlertDialogFragment.newInstance("ERROR_LOGIN_DIALOG", R.string.error, R.string.error_logging_in, R.string.ok);
        }
        if(activity != null) {
            dialog.show(activity.getFragmentManager(), "ERROR_LOGIN_DIALOG");
        }
    }


    private void setupForgottenPasswordButton(View view) {
        Resources resources = getResources();
        forgottenUrl = resources.getString(R.string.forgotten_password_url);
        // getString returns a non-null string, so only an empty resource hides the button.
        if (forgottenUrl.length() > 0) {
            Button forgottenPassword = (Button) view.findViewById(R.id.forgotten_password_login);
            if (forgottenPassword != null) {
                forgottenPassword.setVisibility(View.VISIBLE);
                forgottenPassword.setOnClickListener(imageButtonClickListener);
            }
        }
    }

    private void loadDataFromSavedInstanceState(Bundle savedInstanceState) {
        // Restores the typed text only when recreating; setEditText ignores null fields and
        // missing keys.
        if (savedInstanceState != null) {
            String email = savedInstanceState.getString("user_email");
            String password = savedInstanceState.getString("user_password");
            String subscriptionsNumber = savedInstanceState.getString("user_subscription_number");
            String alternative = savedInstanceState.getString("user_alternative_input");

            setEditText(loginEmail, email);
            setEditText(loginPassword, password);
            setEditText(loginSubscriptionNumber, subscriptionsNumber);
            setEditText(loginAlternativeInput, alternative);
        }
    }

    private void saveInput(Bundle outState, EditText editText, String key) {
        // The alternative input may be absent from the layout, and then nothing is saved for it.
        if (editText != null) {
            String text = editText.getEditableText().toString();
            outState.putString(key, text);
        }
    }

    private void setGroupVisibilities(View view) {
        LinearLayout userNamePasswordLoginLayout = (LinearLayout) view.findViewById(R.id.username_password_login);
        // Both group layouts must be in the layout, since each findViewById result is used without
        // a null check when its flag is false.
        if (!getResources().getBoolean(R.bool.username_password_login)) {
            userNamePasswordLoginLayout.setVisibility(View.GONE);
        }
        LinearLayout subscriptionNumberLoginLayout = (LinearLayout) view.findViewById(R.id.subscription_number_login);
        if (!getResources().getBoolean(R.bool.subscription_number_login)) {
            subscriptionNumberLoginLayout.setVisibility(View.GONE);
        }
    }

    private void setupLogoutButton(LoginFragment loginFragment, ToggleInterface toggleInterface) {
        if (logout != null) {
            logout.setOnClickListener(new LogoutButtonListener(loginFragment, toggleInterface));
        }
    }

    private void setWidth(View view, int width) {
        // The view must already have layout params, because they are modified in place and set
        // back.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * Only the three main fields are prefilled from preferences, even though loginAction also
     * stores the alternative input.
     */
    private void setAlreadyGottenValues(View view, SharedPreferences pref) {
        loadEditTextInput(view, pref, "user_email", R.id.login_email);
        loadEditTextInput(view, pref, "user_password", R.id.login_password);
        loadEditTextInput(view, pref, "user_subscription_number", R.id.login_subscription_number);
    }

    private void loadEditTextInput(View view, SharedPreferences pref, String preferencesString, int viewID) {
        // A null default means a missing key leaves the field's text unchanged.
        String stringInPreferences = pref.getString(preferencesString, null);
        EditText editText = (EditText) view.findViewById(viewID);
        setEditText(editText, stringInPreferences);
    }

    private void setEditText(EditText editText, String stringInSharedPreferences) {
        if (editText != null && stringInSharedPreferences != null) {
            editText.setText(stringInSharedPreferences);
        }
    }

    private void logoutAction(final ToggleInterface toggleInterface) {

        EditText email = (EditText) getView().findViewById(R.id.login_email);
        EditText password = (EditText) getView().findViewById(R.id.login_password);
        EditText subscriptionsNumber = (EditText) getView().findViewById(R.id.login_subscription_number);
        EditText alternativeInput = (EditText) getView().findViewById(R.id.alternative_input);

        // Clears the e-mail used by the forgotten-password link along with the visible fields.
        emailString = "";
        email.setText("");
        password.setText("");
        subscriptionsNumber.setText("");
        BookmarkUtility.resetBookmarkSync(context);
        if (alternativeInput != null) {
            alternativeInput.setText("");
        }

        // Removes the stored login through Authenticate; a false result shows the save-error
        // dialog after the interface is re-enabled.
        boolean commitOkay = Authenticate.clearUserLoginPreferences(context);
        if (toggleInterface != null) {
            toggleInterface.toggleInterfaceEnabled(true);
        }
        if (!commitOkay) {
            AlertDialogFragment dialog = AlertDialogFragment.newInstance("ERROR_SAVING_PREFERENCE_DIALOG", R.string.error, R.string.error_saving_user_data, R.string.ok);
            dialog.show(getFragmentManager(), "ERROR_SAVING_PREFERENCE_DIALOG");
        }

        // Called with no Provisional and logged out, so the label becomes save unless one of the
        // validation flags is set.
        changeLoginButtonText(null, false);
    }



    private void saveInput(Editor editor, String key, int id) {
        // Writes the key only when the view exists in the current layout.
        EditText editText = (EditText) getView().findViewById(id);
        if (editText != null) {
            editor.putString(key, editText.getEditableText().toString());
        }
    }

    /**
     * Returns true at the first non-empty string and false for no arguments; callers pass field
     * text or preference values with a "" default, so no element is null.
     */
    private static boolean isLoginInformationNonEmpty(String... strings) {
        boolean result = false;
        for (String string : strings) {
            if (string.length() > 0) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean validateAlways(Context context) {
        // Reads only the validate_always_without_provisional flag, not validate_always.
        return context.getResources().getBoolean(R.bool.validate_always_without_provisional);
    }

    private boolean isLoggedIn(Context context) {
        // Stored credentials count as a login only when one of these flags is set; with both off
        // this returns false, so the login button always runs loginAction.
        if (validateAlways(context) || context.getResources().getBoolean(R.bool.use_infosoft_validation)) {
            SharedPreferences prefs = context.getSharedPreferences("user_preferences", 0);
            String email = prefs.getString("user_email", "");
            String password = prefs.getString("user_password", "");
            String subscriptionsNumber = prefs.getString("user_subscription_number", "");

            // A single non-empty stored value is enough, for example a subscription number alone.
            if (isLoginInformationNonEmpty(email, password, subscriptionsNumber)) {
                return true;
            }
        }
        return false;
    }

    public static void setupForgottenPasswordButton(View view, OnClickListener listener) {
        final View forgottenPasswordText = view.findViewById(R.id.login_forgotten_password_text);
        final View forgottenPassword = view.findViewById(R.id.login_forgotten_password);

        Resources resources = view.getResources();
        String forgottenPasswordURL = resources.getString(R.string.forgotten_password_url);
        // When the URL resource is empty both views are hidden and the click listener is removed
        // by setting it to null.
        final boolean hasForgottenPwdUrl = (forgottenPasswordURL != null && forgottenPasswordURL.length() > 0);

        if (forgottenPasswordText != null) {
            forgottenPasswordText.setVisibility(hasForgottenPwdUrl ? View.VISIBLE : View.GONE);
        }

        if (forgottenPassword != null) {
            forgottenPassword.setVisibility(!hasForgottenPwdUrl ? View.GONE : View.VISIBLE);
            forgottenPassword.setOnClickListener(!hasForgottenPwdUrl ? null : listener);
        }
    }

    /**
     * Holds the fragment and toggle interface through soft references; if either has been
     * collected, a click skips the part that needs it.
     */
    private static class LoginButtonListener implements OnClickListener {
        private final SoftReference<LoginFragment> login;
        private final SoftReference<ToggleInterface> toggle;
        private final Context context;
        private final Provisional provisional;

        public LoginButtonListener(LoginFragment loginFragment, ToggleInterface toggleInterface, Context context, Provisional provisional) {
            this.login = new SoftReference<LoginFragment>(loginFragment);
            this.toggle = new SoftReference<ToggleInterface>(toggleInterface);
            this.context = context;
            this.provisional = provisional;
        }

        @Override
        public void onClick(View v) {
            LoginFragment loginFragment = login.get();
            if (loginFragment != null) {
                ToggleInterface toggleInterface = toggle.get();
                if (toggleInterface != null) {
                    // The interface is disabled before dispatch, and the login or logout path
                    // re-enables it.
                    toggleInterface.toggleInterfaceEnabled(false);
                }

                // A stored login, as judged by isLoggedIn, turns the login button into a logout.
                if (loginFragment.isLoggedIn(context)) {
                    loginFragment.logoutAction(toggleInterface);
                } else {
                    loginFragment.loginAction(toggleInterface, provisional);
                }
            }
        }
    }

    /**
     * Same reference handling as LoginButtonListener, but every click logs out.
     */
    private static class LogoutButtonListener implements OnClickListener {
        private final SoftReference<LoginFragment> login;
        private final SoftReference<ToggleInterface> toggle;

        public LogoutButtonListener(LoginFragment loginFragment, ToggleInterface toggleInterface) {
            this.login = new SoftReference<LoginFragment>(loginFragment);
            this.toggle = new SoftReference<ToggleInterface>(toggleInterface);
        }

        @Override
        public void onClick(View v) {
            LoginFragment loginFragment = login.get();
            if (loginFragment != null) {
                ToggleInterface toggleInterface = toggle.get();
                if (toggleInterface != null) {
                    toggleInterface.toggleInterfaceEnabled(false);
                }
                loginFragment.logoutAction(toggleInterface);
            }
        }
    }

}
