/*
 * Checks that the old login screen, started as LoginActivity, hosts its own LoginFragment, and
 * that submitting an email and password through it finishes the screen, shows the saved-details
 * toast and stores the username in User.
 */
package com.velrotor.reader.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.velrotor.reader.LoginActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.User;
import com.velrotor.reader.fragments.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The old layer's login screen (deep link "login", the old tab bar): its own LoginFragment. */
@RunWith(RobolectricTestRunner.class)
public class OldLoginScreenTest {

    @Test
    public void savingALoginWithoutAnIssueKeepsItForNextTime() {
        // Clearing stored credentials first means the username read at the end can only come from
        // this submission, not from an earlier test.
        User.clearCredentials();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        // Runs the pending main-thread messages so the fragment and its view exist before they are
        // looked up.
        ShadowLooper.idleMainLooper();
        Fragment fragment = login.getFragmentManager().findFragmentById(R.id.login_fragment);
        assertTrue("the old screen keeps its own login fragment", fragment instanceof LoginFragment);
        View view = fragment.getView();
        ((EditText) view.findViewById(R.id.login_email)).setText("reader@norbevex.example");
        ((EditText) view.findViewById(R.id.login_password)).setText("harbour-light-7");
        view.findViewById(R.id.login_login).performClick();
        // The login work runs through the main looper, so it is idled before checking that the
        // activity finishes and the toast appears.
        ShadowLooper.idleMainLooper();

        assertTrue(login.isFinishing());
        assertEquals("Your login details are saved for next time", ShadowToast.getTextOfLatestToast());
        assertEquals("reader@norbevex.example", User.getUsername());
    }
}
