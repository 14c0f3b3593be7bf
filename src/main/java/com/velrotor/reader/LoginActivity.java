/*
 * Hosts the login fragment and relays events between it and the rest of the app. onCreate picks
 * the fragment, using a reflectively loaded one when the SPID auth provider is set and
 * LoginFragment otherwise. It also shows an optional message dialog from the intent and sets up or
 * removes the action bar. Purchase requests, email updates and interface toggles go to the
 * fragments that implement the matching callback interfaces, and closing a dialog re-enables the
 * interface. showingSpinner tracks the spinner and is saved across recreation, while static
 * helpers read or clear stored login fields and start this activity with various extras.
 */
package com.velrotor.reader;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velrotor.reader.activityhelper.Activity2Fragment;
import com.velrotor.reader.activityhelper.ToggleInterface;
import com.velrotor.reader.fragments.LoginFragment;
import com.velrotor.reader.fragments.dialogs.AlertDialogFragment;
import com.velrotor.reader.fragments.dialogs.SubscriptionPasswordDialogFragment;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.utilities.AbstractServerActivity;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.DebugPrefsUtil;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;

import java.util.List;

public class LoginActivity extends AbstractServerActivity
        implements ToggleInterface,
        SubscriptionPasswordDialogFragment.SubscriptionPasswordDialogCallback,
        AlertDialogFragment.AlertDialog2Activity
{

    /**
     * Class.toString() yields "class " followed by the full class name, and that text is what log
     * entries carry.
     */
    private static final String TAG = LoginActivity.class.toString();
    /**
     * Kept so onPause can dismiss the login message dialog.
     */
    private AlertDialogFragment messageDialog;
    /**
     * True while the interface is disabled; saved under the showing_progress key.
     */
    private boolean showingSpinner = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtility.addIndeterminateProgress(this);
        setContentView(R.layout.login_layout);

        Fragment fragment = getLoginFragment();
        // The fragment is added on every onCreate call, recreation included.
        getFragmentManager().beginTransaction().add(R.id.login_fragment, fragment).commit();

        String message = getIntent().getStringExtra("login_message_key");
        // Only intents that carry a login message, as startLoginActivity(Activity, String) sends,
        // show this dialog.
        if(message != null) {
            createMessageDialog(message, "com.velrotor.reader.LOGIN_MESSAGE");
        }
        if (getResources().getBoolean(R.bool.actionbar_login)) {
            // setupActionBar also enables the interface, which clears showingSpinner and hides the
            // spinner.
            setupActionBar();
        } else {
            ActivityUtility.removeActionBar(this);
        }

        if (savedInstanceState != null) {
            // Restores only the window's indeterminate progress indicator; the showingSpinner
            // field is not read back here.
            setProgressBarIndeterminateVisibility(savedInstanceState.getBoolean("com.velrotor.reader.showing_progress", false));
        }

    }

    protected Fragment getLoginFragment() {
        Fragment fragment = null;
        // A failure to load or create the class, or an instance that is not a framework Fragment,
        // leaves fragment null so LoginFragment is used. A missing class is not logged.
        if (DebugPrefsUtil.isAuthProvider(this, "SPID")) {
            try {
                @SuppressWarnings("rawtypes")
                Class clazz = Class.forName("com.velrotor.reader.spid.SPiDLoginFragment");
                Object instance = clazz.newInstance();
                // The SPiD login of the new layer is a support fragment (ui.LoginBuyActivity's tab); this screen keeps its own.
                fragment = instance instanceof Fragment ? (Fragment) instance : null;
            } catch (ClassNotFoundException e) {
            } catch (InstantiationException e) {
                L.e(TAG, "Could not instantiate SPiDLoginFragment: " + e.getMessage(), e);
            } catch (IllegalAccessException e) {
                L.e(TAG, "Could not instantiate SPiDLoginFragment: " + e.getMessage(), e);
            }
        }
        if (fragment == null) {
            fragment = new LoginFragment();
        }
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Fragments implementing the purchase callback get the result first; it reaches the
        // superclass only when none handles it.
        if (!requestPurchase(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the dialog reappears each time the activity returns while
        // offline.
        if (!NetworksUtility.isNetworkAvailable()) {
            AlertDialogFragment noNetworkFragment = AlertDialogFragment.newInstance("NO_NETWORK_DIALOG", R.string.error, R.string.no_network, R.string.ok);
            noNetworkFragment.show(getFragmentManager(), "NO_NETWORK_DIALOG");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isAdded avoids dismissing a dialog that is no longer attached, for example one the user
        // already closed.
        if (messageDialog != null && messageDialog.isAdded()) {
            messageDialog.dismiss();
        }
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("com.velrotor.reader.showing_progress", showingSpinner);
    }

    /*
     * Override menu functions
     */

    @Override
    protected int getMenuResource() {
        return R.menu.login_menu_reference;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The login item is disabled on the login screen itself, and menus without that item are
        // tolerated.
        MenuItem login = menu.findItem(R.id.menu_login);
        if (login != null) login.setEnabled(false);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The superclass gets the first chance to handle the item.
        if (super.onMenuItemSelected(featureId, item)) {
            return true;
        } else {
            int itemId = item.getItemId();
            if (itemId == android.R.id.home) {
                ActivityUtility.startMainActivity(this, null);
                return true;
            } else if (itemId == R.id.menu_kiosk) {
                Intent intent = KioskActivity.getKioskActivityIntent(this, null, false);
                // With CLEAR_TOP and SINGLE_TOP, an existing kiosk activity in the task is brought
                // forward and the activities above it are finished, rather than a new kiosk being
                // stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /*
     * Utility functions
     */

    private void createMessageDialog(String message, String tag) {
        messageDialog = AlertDialogFragment.newInstance(tag, R.string.login_message_title, message, R.string.ok);
        messageDialog.show(getFragmentManager(), tag);
    }

    private void setupActionBar() {
        ActivityUtility.setupActionBar(this, false, getString(R.string.action_bar_login));
        // Passing true enables the interface, which clears showingSpinner and hides the spinner.
        setSpinnerState(true);
    }

    /*
     * Implementation of interfaces
     */

    @Override
    public void setSpinnerState(boolean isOn) {
        // isOn passes straight through as the enabled flag, so true enables the interface and
        // hides the spinner.
        toggleInterfaceEnabled(isOn);
    }

    @Override
    public void updateEmail(String email) {
        // Every matching fragment is told the new email, unlike the purchase methods below, which
        // stop at the first match.
        List<Fragment> fragments = getFragments();
        for(Fragment fragment:fragments){
            if(fragment instanceof SubscriptionPasswordDialogFragment.SubscriptionPasswordDialogCallback){
                ((SubscriptionPasswordDialogFragment.SubscriptionPasswordDialogCallback)fragment).updateEmail(email);
            }
        }
    }

    @Override
    public boolean requestPurchase() {
        List<Fragment> fragments = getFragments();
        // Returns the first matching fragment's answer, or false when no fragment implements the
        // callback.
        for(Fragment fragment:fragments){
            if(fragment instanceof SubscriptionPasswordDialogFragment.SubscriptionPasswordDialogCallback){
                return ((SubscriptionPasswordDialogFragment.SubscriptionPasswordDialogCallback)fragment).requestPurchase();
            }
        }
        return false;
    }

    @Override
    public boolean requestPurchase(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = getFragments();
        for(Fragment fragment:fragments){
            if(fragment instanceof SubscriptionPasswordDialogFragment.SubscriptionPasswordDialogCallback){
                return ((SubscriptionPasswordDialogFragment.SubscriptionPasswordDialogCallback)fragment).requestPurchase(requestCode,resultCode,data);
            }
        }
        return false;
    }

    /*
     * Overridden functions from AlertDialog2Activity
     */

    @Override
    public void onPositiveClick(String tag) {
        // Closing any alert dialog, by either button or by cancelling, re-enables the interface
        // whatever its tag.
        toggleInterfaceEnabled(true);
    }

    @Override
    public void onNegativeClick(String tag) {
        toggleInterfaceEnabled(true);
    }

    @Override
    public void onAlertDialogCancel(String tag) {
        toggleInterfaceEnabled(true);
    }

    /**
     * Enables or disables the fragments' interface on the UI thread and shows the progress spinner while disabled.
     */
    @Override
    public void toggleInterfaceEnabled(final boolean b) {
        // Set at once on the calling thread, while the posted runnable reads it only when it runs.
        // If two toggles are queued, both runnables apply the latest spinner state even though
        // each passes its own b to the fragments.
        showingSpinner = !b;

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                List<Fragment> fragments = getFragments();
                for(Fragment fragment:fragments){
                    if(fragment instanceof Activity2Fragment){
                        ((Activity2Fragment) fragment).toggleInterfaceEnabled(b);
                    }
                }
                // The window indicator and the layout's login_progress bar both follow
                // showingSpinner; the bar becomes INVISIBLE rather than GONE, so it keeps its
                // layout space.
                setProgressBarIndeterminateVisibility(showingSpinner);
                ProgressBar pb = (ProgressBar)findViewById(R.id.login_progress);
                if(showingSpinner){
                    pb.setVisibility(View.VISIBLE);
                } else {
                    pb.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void toggleResult(boolean accessGranted, String errorText) {
        if(accessGranted){
            String successString = Application.getAppContext().getString(R.string.login_successfull);
            // A blank success string suppresses the success toast, while a failure always shows
            // errorText in a longer toast.
            if(successString != null && successString.length()> 0) {

                Toast.makeText(Application.getAppContext(), successString, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(Application.getAppContext(), errorText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks whether any login information has been stored.
     * @return boolean with result
     */
    public static boolean loginInformationTyped(Context context) {
        // True when any of the four stored fields is present and non-empty. For example, a stored
        // email with all else missing gives true, and empty strings everywhere give false.
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_preferences", MODE_PRIVATE);
        String mail = sharedPreferences.getString("user_email", null);
        String pass = sharedPreferences.getString("user_password", null);
        String subNum = sharedPreferences.getString("user_subscription_number", null);
        String alternativeInput = sharedPreferences.getString("user_alternative_input", null);
        return mail != null && !"".equals(mail)
                || pass != null && !"".equals(pass)
                || subNum != null && !"".equals(subNum)
                || alternativeInput != null && !"".equals(alternativeInput);
    }

    public static void clear(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_preferences", MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Putting null removes the key, so only the subscription number is cleared, and commit
        // writes synchronously. The other three fields remain, so loginInformationTyped may still
        // return true.
        edit.putString("user_subscription_number", null);
        edit.commit();
    }

    public static void startLoginActivity(Activity activity, Provisional provisionalCatalog) {
        Intent libraryIntent = new Intent(activity, LoginActivity.class);
        // catalog_id_key carries the provisional catalog to the started activity.
        libraryIntent.putExtra("catalog_id_key", provisionalCatalog);
        activity.startActivity(libraryIntent);
    }

    public static void startLoginActivityWithError(Activity activity, Provisional provisionalCatalog) {
        Intent libraryIntent = new Intent(activity, LoginActivity.class);
        libraryIntent.putExtra("catalog_id_key", provisionalCatalog);
        // Same as startLoginActivity with a catalog, plus the error_login_key extra set to false.
        libraryIntent.putExtra("error_login_key", false);
        activity.startActivity(libraryIntent);
    }

    public static void startLoginActivity(Activity activity, String loginMessage) {
        Intent libraryIntent = new Intent(activity, LoginActivity.class);
        libraryIntent.putExtra("login_message_key", loginMessage);
        activity.startActivity(libraryIntent);
    }

    public static void startLoginActivity(Activity activity) {
        Intent libraryIntent = new Intent(activity, LoginActivity.class);
        activity.startActivity(libraryIntent);
    }

    public static void start(Activity currentActivity, Intent returnedIntent) {
        // Keeps the caller's intent and its extras, changing only its target to this activity.
        returnedIntent.setClass(currentActivity, LoginActivity.class);
        currentActivity.startActivity(returnedIntent);
    }
}
