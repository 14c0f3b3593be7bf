/*
 * Shows a dialog that cannot be cancelled from the builder. It displays the password passed to
 * newInstance and lets the user choose a device account name containing "@" from a spinner or type
 * an address, then asks the hosting activity to start a purchase. The password travels in the
 * fragment arguments and survives recreation through the saved-instance bundle under the same key.
 * The spinner and Continue listeners reach the fragment through soft references and cast the
 * activity to SubscriptionPasswordDialogCallback, so the host must implement it. They use it to
 * pass on the e-mail and to request the purchase, and a false result shows a market-unavailable
 * alert.
 */
package com.velrotor.reader.fragments.dialogs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.activityhelper.CancelDialogListener;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionPasswordDialogFragment extends DialogFragment {

  /**
   * Free-text e-mail field. The Continue listener reads its visibility to decide whether typed
   * text should be sent to the activity.
   */
  private EditText emailEditText;
  private Spinner accountSpinner;
  /**
   * Never null once onCreate has run. An empty string means the value still has to be read from
   * the arguments in onCreateDialog.
   */
  private String password;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restores the value written by onSaveInstanceState, so a recreated fragment shows the same
    // password.
    if (savedInstanceState != null) {
      password = savedInstanceState.getString("com.velrotor.reader.password");
    }
    // A missing bundle or key leaves null here. The empty string is the marker that onCreateDialog
    // checks before falling back to the arguments.
    if (password == null) {
      password = "";
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Empty means no saved state supplied a value, so the argument stored by newInstance is used
    // instead.
    if ("".equals(password)) {
      password = getArguments().getString("com.velrotor.reader.password");
    }
    // Password dialog
    LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View loginView = li.inflate(R.layout.password_dialog_view, (ViewGroup) getActivity().findViewById(R.id.linearLayout));

    // Set the message and the password
    TextView messageTextView = (TextView) loginView.findViewById(R.id.subscription_dialog_message_pre);
    messageTextView.setText(ResourcesUtilities.getStringWithDefaultPublicationsTerm(loginView.getContext(), R.string.buy_subscription_dialog_message_pre));
    ((TextView) loginView.findViewById(R.id.subscription_dialog_message_password)).setText(password);

    emailEditText = (EditText) loginView.findViewById(R.id.password_dialog_email);
    accountSpinner = (Spinner) loginView.findViewById(R.id.password_dialog_spinner);

    // Index 0 is always the choose label, so a length of 1 means no account name containing "@"
    // was found.
    CharSequence[] emails = getEmailsAccounts(getActivity());
    if (emails.length > 1) {
      // Only show the list if we actually have something other than just the "Choose:" string
      ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity().getApplicationContext(), android.R.layout.simple_spinner_item,
     emails);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      accountSpinner.setAdapter(adapter);
      // From now on, selecting the choose label shows the e-mail field and selecting an account
      // hides it.
      accountSpinner.setOnItemSelectedListener(new ShowHideEditTextOnItemSelectedListener(this, emailEditText));
    } else {
      // With no accounts to offer, the field keeps the visibility it has in the layout and typing
      // is the only way to give an address.
      accountSpinner.setVisibility(View.GONE);
    }

    // Dialog builder
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Cancel is handled by CancelDialogListener. Continue hands both the activity and this
    // fragment to SubmitEmailDialogListener.
    builder.setTitle(R.string.buy_subscription_dialog_title).setCancelable(false).setView(loginView).setNegativeButton(R.string.cancel,
        new CancelDialogListener()).setPositiveButton(R.string.continue_text, new SubmitEmailDialogListener(getActivity(), this));
    return builder.create();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Uses the same key as the argument, so onCreate finds it on recreation.
    outState.putString("com.velrotor.reader.password", password);
  }

  /**
   * Builds the spinner entries: the choose label first, then each account name containing "@" in
   * the order AccountManager returns them. For example, three accounts of which two contain "@"
   * give an array of length 3.
   */
  private CharSequence[] getEmailsAccounts(final Context context) {
    List<CharSequence> emails = new ArrayList<CharSequence>();
    emails.add(getString(R.string.choose));
    final Account[] accounts = AccountManager.get(context).getAccounts();
    for (final Account account : accounts) {
      // Only account names that look like e-mail addresses
      if (account.name.contains("@")) {
        emails.add(account.name);
      }
    }
    return emails.toArray(new CharSequence[emails.size()]);
  }

  /**
   * The only place that sets the arguments read in onCreateDialog.
   */
  public static SubscriptionPasswordDialogFragment newInstance(String password) {
    SubscriptionPasswordDialogFragment spdf = new SubscriptionPasswordDialogFragment();

    Bundle args = new Bundle();
    args.putString("com.velrotor.reader.password", password);
    spdf.setArguments(args);

    return spdf;
  }

  /**
   * Inner help class that submits the email to subscription if that inner activity implements the
   * interface SubscriptionPasswordDialogCallback.
   */
  private static class SubmitEmailDialogListener implements DialogInterface.OnClickListener {
    /**
     * Soft references keep the activity and fragment from being held alive by the dialog. Either
     * may read as null once it has been cleared.
     */
    private final SoftReference<Activity> activitySoftReference;
    private final SoftReference<SubscriptionPasswordDialogFragment> fragmentSoftReference;

    public SubmitEmailDialogListener(Activity activity, SubscriptionPasswordDialogFragment fragment) {
      activitySoftReference = new SoftReference<Activity>(activity);
      fragmentSoftReference = new SoftReference<SubscriptionPasswordDialogFragment>(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      SubscriptionPasswordDialogFragment fragment = fragmentSoftReference.get();
      Activity activity = activitySoftReference.get();

      // If the fragment has been cleared, the click does nothing at all, not even the purchase
      // request.
      if (fragment != null) {

        // A visible field means the choose label or nothing is selected in the spinner. Text the
        // user has typed is then sent as the e-mail, and an empty field sends nothing.
        if (fragment.emailEditText.getVisibility() == View.VISIBLE) {
          // This means is was selected
          if (fragment.emailEditText.getEditableText().toString().length() > 0) {
            // Only set email if we have a value
            String email = fragment.emailEditText.getEditableText().toString();
            ((SubscriptionPasswordDialogCallback) activity).updateEmail(email);
          }
        }

        // Runs on every Continue press that reaches here, whether or not an e-mail was sent just
        // before.
        boolean result = ((SubscriptionPasswordDialogCallback) fragment.getActivity()).requestPurchase();

        if (result == false) {
          // False from the activity means the purchase could not be started, so a warning alert
          // with OK and learn-more buttons is shown.
          AlertDialogFragment alertDialog = AlertDialogFragment.newInstance("MARKET_NOT_AVAILABLE_DIALOG", R.string.buy_market_not_available_title,
              R.string.buy_market_not_available_message, false, android.R.drawable.stat_sys_warning, R.string.ok, R.string.buy_learn_more);
          alertDialog.show(activity.getFragmentManager(), "MARKET_NOT_AVAILABLE_DIALOG");
        }
      }
    }
  }

  /**
   * Inner help class that shows or hides an email EditText dependent on what the user has pressed in a spinner.
   */
  private static class ShowHideEditTextOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * The field is held directly, unlike the fragment, which is reached through a soft reference.
     */
    private final EditText emailEditText;
    private final SoftReference<SubscriptionPasswordDialogFragment> fragmentSoftReference;

    public ShowHideEditTextOnItemSelectedListener(SubscriptionPasswordDialogFragment fragment, EditText emailEditText) {
      fragmentSoftReference = new SoftReference<SubscriptionPasswordDialogFragment>(fragment);
      this.emailEditText = emailEditText;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    	SubscriptionPasswordDialogFragment fragment = fragmentSoftReference.get();
    	if (fragment != null) {
	      // Position 0 is the choose label. Every other position holds an account name string,
	      // which is why the cast below holds.
	      if (pos != 0) {
	        // Selected an email from the accounts on the device
	        String email = (String) fragment.accountSpinner.getAdapter().getItem(pos);
	        ((SubscriptionPasswordDialogCallback) fragment.getActivity()).updateEmail(email);
	        // On Honeycomb and later the field fades out and is hidden only when the animation
	        // ends. The alpha is then reset to 1 and the listener removed, so a later fade-in is
	        // not hidden again by this callback.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	          emailEditText.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
	              @Override
	              public void onAnimationEnd(Animator animation) {
	                emailEditText.setVisibility(View.INVISIBLE);
	                emailEditText.setAlpha(1);
	                emailEditText.animate().setListener(null);
	              }
	          });
	        } else {
	          // INVISIBLE rather than GONE keeps the field's space in the layout, so the dialog
	          // does not resize.
	          emailEditText.setVisibility(View.INVISIBLE);
	        }
	      } else {
	        // "Choose:" selected, stop user from missing the email field
	        emailEditText.setVisibility(View.VISIBLE);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	          // Alpha is set to 0 first so the fade-in always starts from transparent, even if a
	          // fade-out was cut short.
	          emailEditText.setAlpha(0);
	          emailEditText.animate().alpha(1);
	        }
	      }
    	}
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
      // Treated the same as choosing the label, so the user can still type an address.
      emailEditText.setVisibility(View.VISIBLE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        emailEditText.setAlpha(0);
        emailEditText.animate().alpha(1);
      }
    }
  }

  /**
   * The activity hosting this dialog is cast to this type. Only updateEmail and the no-argument
   * requestPurchase are called here.
   */
  public interface SubscriptionPasswordDialogCallback {

    public boolean requestPurchase(int requestCode, int resultCode, Intent data);

    public boolean requestPurchase();

    public void updateEmail(String email);
  }

}
