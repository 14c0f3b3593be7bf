/*
 * Inflates the shared code-entry layout and turns it into the voucher form by swapping its hint
 * and button text. A tap on the button trims the typed code and shows an error if nothing is left.
 * Otherwise it starts the activity's spinner, disables the button and hands the login to
 * LoginBuyAccess.tryLogin. Two callbacks go with that call: one writes the code into the
 * preferences, and one receives the outcome, where a null message means access is granted. The
 * injected authenticateManager and userPrefs, and the inherited appResources, must be set before
 * the button is tapped.
 */
package com.velrotor.reader.ui;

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
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import javax.inject.Inject;

/**
 * The voucher tab of {@link LoginBuyActivity}: a voucher code, saved as the login's voucher and sent
 * to the server as the login's alternative input.
 */
public class VoucherFragment extends BaseFragment {

    @Inject
    public AuthenticateManager authenticateManager;

    @Inject
    public UserPreferences userPrefs;

    @Override
    public void injectDaggerComponent() {
        // The application context is cast to Application to look up the component. inject(this)
        // fills the @Inject fields, which stay null until this runs.
        GenericComponentWrapper.Companion.getGenericComponent((Application) requireContext().getApplicationContext()).inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loginbuy_code, container, false);
        final EditText code = view.findViewById(R.id.loginbuy_code);
        final TextView error = view.findViewById(R.id.loginbuy_error);
        final Button use = view.findViewById(R.id.loginbuy_login);
        code.setHint(R.string.loginbuy_hint_voucher);
        use.setText(R.string.loginbuy_use_voucher);
        use.setOnClickListener(v -> {
            // Trimming makes a code of only spaces count as empty, and " AB12 " is stored and sent
            // as "AB12".
            final String typed = code.getText().toString().trim();
            if (typed.isEmpty()) {
                SubscriptionFragment.showError(error, getString(R.string.loginbuy_missing_voucher));
                return;
            }
            final LoginBuyActivity activity = (LoginBuyActivity) requireActivity();
            activity.setSpinnerState(true);
            // The button stays disabled while the request runs, so a second tap cannot start a
            // parallel login. The result callback enables it again in both outcomes.
            use.setEnabled(false);
            LoginBuyAccess.tryLogin(this, authenticateManager, userPrefs, appResources, activity.getProvisional(),
                    prefs -> {
                        // The same trimmed code captured at the tap is written twice, as the
                        // voucher and as the alternative input.
                        prefs.setVoucher(typed);
                        prefs.setAlternativeInput(typed);
                    },
                    message -> {
                        // The spinner and the button are restored before the branch, so after an
                        // error message the user can correct the code and tap again.
                        activity.setSpinnerState(false);
                        use.setEnabled(true);
                        if (message == null) {
                            activity.onAccessGranted();
                        } else {
                            SubscriptionFragment.showError(error, message);
                        }
                    });
        });
        return view;
    }
}
