package se.synenia.media.reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.synenia.media.reader.activity.StartPageActivity;
import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.media.reader.fragment.OnBoardingPageFragment;
import se.synenia.media.reader.screens.instructions.InstructionsFragment;

/**
 * README's start command of the se.synenia layer, not a test (its name is not a test's): starts the layer
 * under Robolectric with its own Application from its launcher, StartPageActivity, and prints the onboarding
 * it shows: the welcome text and each slide's title, as a user pages through them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyneniaReaderApplication.class, qualifiers = "w411dp-h800dp")
public class StartSynenia {

    /**
     * Run through the test runner only so that Robolectric sets up the app. Nothing is asserted.
     */
    @Test
    public void start() {
        StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        // Runs the posted fragment transactions so the onboarding is attached before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // Found by its tag, unlike StartPageOnboardingTest, which looks for the type.
        Fragment instructions = activity.getSupportFragmentManager().findFragmentByTag("instructions");
        System.out.println("== " + activity.getClass().getSimpleName());
        if (instructions == null) {
            System.out.println("   (no onboarding)");
            return;
        }
        View root = instructions.requireView();
        System.out.println("   " + ((TextView) root.findViewById(R.id.header_text_view)).getText());
        // Six slides, the number of dots the onboarding shows.
        for (int slide = 0; slide < 6; slide++) {
            for (Fragment page : instructions.getChildFragmentManager().getFragments()) {
                // The pager keeps neighbouring pages created but resumes only the shown one, so
                // each pass prints one slide.
                if (page instanceof OnBoardingPageFragment && page.isResumed()) {
                    View view = page.requireView();
                    System.out.println("   " + (slide + 1) + ". " + ((TextView) view.findViewById(R.id.title_text_view)).getText()
                            + ": " + ((TextView) view.findViewById(R.id.description_text_view)).getText());
                }
            }
            root.findViewById(R.id.next_instruction).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
