package com.velrotor.reader.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.SplashScreenActivity;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a user starts it, under Robolectric: the launcher, then the screen it hands on
 * to; lets the main thread run while background work finishes, and reads what the kiosk's cards show.
 */
public final class KioskHost {

    private KioskHost() {
    }

    /** Starts the launcher and the activity it starts next. */
    public static Activity startFromLauncher() {
        // setup() takes the launcher through create, start and resume. Robolectric records the
        // activity it starts instead of launching it, so the hand-on is read back as an intent.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("the launcher started nothing");
        }
        return startNext(next);
    }

    /** Starts the launcher with the link and tells which activity it starts next. */
    public static Intent viaLauncher(Intent link) {
        // The intent is returned unstarted so the caller can check where the link leads. It is
        // null when the launcher starts nothing.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, link).setup().get();
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Starts the activity of the intent. */
    @SuppressWarnings("unchecked")
    public static Activity startNext(Intent intent) {
        try {
            // The intent needs an explicit component. The activity class is loaded by the name
            // stored in it.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main thread until the condition holds or the time is up; tells whether it holds. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        // The deadline is wall-clock time. idle() runs only what is already due on the main
        // looper, and background threads make progress during the sleep.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up, reporting false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the deadline, so a condition that came true during the final sleep
        // still counts.
        return condition.getAsBoolean();
    }

    /** Taps the kiosk's tab whose title reads so, as a user does; returns its page, or null while there is none. */
    public static View tapTab(Activity activity, String title) {
        // The tab view's first child holds one tab per page in page order, so strip index i is
        // page i. strip is null while the tab view has no children.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.kiosk_sliding_tabs)).getChildAt(0);
        for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
            TextView text = strip.getChildAt(i).findViewById(android.R.id.text1);
            if (text != null && title.contentEquals(text.getText())) {
                strip.getChildAt(i).performClick();
                // Lets the click's page change run before the page's fragment is looked up.
                shadowOf(Looper.getMainLooper()).idle();
                ViewPager pager = activity.findViewById(R.id.kiosk_view_pager);
                Fragment page = ((KioskFragmentAdapter) pager.getAdapter()).getRegisteredFragment(i);
                return page == null ? null : page.getView();
            }
        }
        return null;
    }

    /** Each issue card the kiosk shows, as "title | date", in screen order. */
    public static List<String> issueCards(Activity activity) {
        List<String> cards = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), cards);
        return cards;
    }

    /**
     * A matching card is added once and its subtree is not searched further. findViewById also
     * matches the view itself. A card without a date reads "title | ".
     */
    private static void collect(View view, List<String> cards) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        TextView title = view.findViewById(R.id.kiosk_frontpage_text);
        TextView date = view.findViewById(R.id.kiosk_frontpage_date);
        if (view.getId() == R.id.front_page_card_view_placeholder && title != null) {
            cards.add(title.getText() + " | " + (date == null ? "" : date.getText()));
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), cards);
            }
        }
    }
}
