/*
 * Walks through the first start of StartPageActivity: a welcome view and a six-slide pager inside
 * the instructions fragment. The test pages with the next button while checking the dot indicator
 * and the button visibility, then presses get started, recreates the activity, dismisses the
 * onboarding and starts the screen again. The get-started click stores the started-before flag,
 * and the recreate and the later start expect it, so the steps must run in this order. Helpers
 * find the instructions fragment by type and the shown slide as the resumed page fragment.
 */
package se.synenia.media.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.synenia.media.reader.R;
import se.synenia.media.reader.fragment.OnBoardingPageFragment;
import se.synenia.media.reader.screens.instructions.InstructionsFragment;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.media.reader.widget.DotIndicator;

/** The layer's start: its launcher shows the onboarding on the first start, and the user goes through it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyneniaReaderApplication.class, qualifiers = "w411dp-h800dp")
public class StartPageOnboardingTest {

    @Test
    public void firstStartShowsTheSlidesInOrderAndTheButtonsEndTheOnboarding() {
        // setup() creates, starts and resumes; idle() then runs the fragment work posted during
        // that.
        ActivityController<StartPageActivity> controller = Robolectric.buildActivity(StartPageActivity.class).setup();
        idle();
        StartPageActivity activity = controller.get();
        InstructionsFragment instructions = instructions(activity);
        assertNotNull("the first start shows the instructions", instructions);
        View root = instructions.requireView();

        View welcome = root.findViewById(R.id.welcome_view);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertEquals("Welcome to " + activity.getString(R.string.app_name),
                ((TextView) welcome.findViewById(R.id.header_text_view)).getText().toString());

        ViewPager pager = root.findViewById(R.id.view_pager);
        DotIndicator dots = root.findViewById(R.id.dot_indicator);
        // One dot per slide, six in all.
        assertEquals(6, dots.getChildCount());
        List<String> titles = new ArrayList<>();
        titles.add(currentSlideTitle(instructions, pager));
        // The first slide has no previous button.
        assertEquals(View.GONE, root.findViewById(R.id.previous_instruction).getVisibility());
        // Five clicks for i = 1 to 5 move from slide 0 to slide 5, and after each one the current
        // dot equals i.
        for (int i = 1; i < 6; i++) {
            root.findViewById(R.id.next_instruction).performClick();
            idle();
            titles.add(currentSlideTitle(instructions, pager));
            assertEquals(i, dots.getCurrentDot());
        }
        // without an app configuration that enables archive search, the last slide is about reading offline
        assertEquals(Arrays.asList("Turn the pages", "Page overview", "Adapted reading", "Text settings",
                "Article list", "Available offline"), titles);
        // On the last slide next is hidden and previous shown.
        assertEquals(View.GONE, root.findViewById(R.id.next_instruction).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.previous_instruction).getVisibility());

        welcome.findViewById(R.id.get_started_button).performClick();
        // Two seconds of looper time let delayed work from the click run before the flag and views
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Preferences.hasAppStartedBefore());
        assertEquals(View.GONE, welcome.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.dismiss_button).getVisibility());

        // when the screen is made anew (e.g. turned), the stored start hides the welcome view at once
        controller.recreate();
        idle();
        // recreate builds a new activity and fragment, so both are looked up again; the earlier
        // references belong to the old screen.
        instructions = instructions(controller.get());
        root = instructions.requireView();
        assertEquals(View.GONE, root.findViewById(R.id.welcome_view).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.dismiss_button).getVisibility());

        root.findViewById(R.id.dismiss_button).performClick();
        idle();
        // After dismissal no InstructionsFragment is left in the fragment manager.
        assertNull("the dismiss button ends the onboarding", instructions(controller.get()));

        // a later start goes straight to the start page
        StartPageActivity again = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        idle();
        // The stored flag from the get-started click makes a fresh start show no onboarding.
        assertNull(instructions(again));
    }

    private static InstructionsFragment instructions(StartPageActivity activity) {
        // Returns the first InstructionsFragment found, or null when the manager holds none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof InstructionsFragment) {
                return (InstructionsFragment) fragment;
            }
        }
        return null;
    }

    /** The title of the slide the pager shows (the one resumed fragment of its adapter). */
    private static String currentSlideTitle(InstructionsFragment instructions, ViewPager pager) {
        for (Fragment fragment : instructions.getChildFragmentManager().getFragments()) {
            if (fragment instanceof OnBoardingPageFragment && fragment.isResumed()) {
                return ((TextView) fragment.requireView().findViewById(R.id.title_text_view)).getText().toString();
            }
        }
        // The pager index only goes into the failure message.
        throw new AssertionError("no slide shown at " + pager.getCurrentItem());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
