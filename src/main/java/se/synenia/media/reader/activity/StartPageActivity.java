package se.synenia.media.reader.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import se.synenia.media.reader.R;
import se.synenia.media.reader.screens.instructions.InstructionsFragment;
import se.synenia.media.reader.utils.Preferences;

/**
 * The launcher of the se.synenia reader. On the first start it lays the onboarding (the instructions) over
 * the start page; the start page itself (StartPageFragment) is not in the build.
 */
public class StartPageActivity extends AppCompatActivity {

    private static final String INSTRUCTIONS_FRAGMENT_TAG = "instructions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.synenia_activity_start_page);

        // After recreation the fragment manager restores the instructions itself; adding them
        // again would stack a second copy.
        if (savedInstanceState == null && !Preferences.hasAppStartedBefore()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.synenia_instructions_container, new InstructionsFragment(), INSTRUCTIONS_FRAGMENT_TAG)
                    .commit();
        }
    }

    /** Called when the user is done with the instructions: takes them away. */
    public void startRemoveInstructionsFragmentFlow() {
        // Looked up by tag, so a fragment restored after recreation is found too.
        Fragment instructions = getSupportFragmentManager().findFragmentByTag(INSTRUCTIONS_FRAGMENT_TAG);
        // Null when the instructions were never shown or are already gone; then nothing happens.
        if (instructions != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(instructions)
                    .commit();
        }
    }
}
