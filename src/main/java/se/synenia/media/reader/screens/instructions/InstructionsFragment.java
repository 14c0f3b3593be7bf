/*
 * Shows a paged walkthrough of instruction pages with previous and next arrows, a dot indicator
 * and a dismiss button, covered on first launch by a welcome panel. onViewCreated calls
 * setupContent, which builds the pager, wires the arrows and the dismiss button's D-pad keys to
 * moveToNextPage and moveToPreviousPage, and then either hides the welcome panel or sets it up.
 * While the panel is shown, the pager and its navigation views are hidden from accessibility
 * services. Its get-started button records the first start in Preferences, fades the panel out and
 * fades the dismiss button in, which restores accessibility. Dismissing asks a hosting
 * StartPageActivity to remove this fragment.
 */
package se.synenia.media.reader.screens.instructions;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import se.synenia.media.reader.R;
import se.synenia.media.reader.activity.StartPageActivity;
import se.synenia.media.reader.base.ui.contract.Font;
import se.synenia.media.reader.base.ui.contract.FontWeight;
import se.synenia.media.reader.databinding.ActivityInstructionsBinding;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.media.reader.widget.DotIndicator;

import androidx.appcompat.view.ContextThemeWrapper;

public class InstructionsFragment extends Fragment {
    /**
     * Set in onCreateView; every setup method reads its views from it, so none of them may run
     * before the view exists.
     */
    private ActivityInstructionsBinding binding;

    /**
     * Assigned in setupViewPager; moveToNextPage and moveToPreviousPage dereference this field and
     * viewPager without null checks, so they need onViewCreated to have run.
     */
    private OnBoardingPagerAdapter viewPagerAdapter;
    private ViewPager viewPager;
    /**
     * Assigned in setupContent and assigned again from the same binding view when the welcome
     * panel is dismissed.
     */
    private Button dismissButton;

    /**
     * setCurrentItem fires onPageSelected, which updates the dots and the arrow visibility; the
     * adapter is then notified that its data changed.
     */
    private void changeCurrentPage(int newPageIndex) {
        viewPager.setCurrentItem(newPageIndex);
        viewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the pager, the navigation controller and the next arrow, with all their descendants,
     * from accessibility services while the welcome panel covers them.
     */
    private void disableInstructionsAccessibility() {
        binding.viewPager.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        binding.navigationController.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        binding.nextInstruction.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    /**
     * Returns the same three views to AUTO so accessibility services decide again; reached through
     * showDismissButton when the welcome panel goes away.
     */
    private void enableInstructionsAccessibility() {
        binding.viewPager.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        binding.navigationController.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        binding.nextInstruction.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    private void forwardNextClick(View v) {
        moveToNextPage();
    }

    private void forwardPreviousClick(View v) {
        moveToPreviousPage();
    }

    private void forwardDismissClick(View v) {
        // The instanceof test is also false when the fragment has no activity, so in that case the
        // click does nothing.
        if (getActivity() instanceof StartPageActivity) {
            StartPageActivity activity = (StartPageActivity) getActivity();
            activity.startRemoveInstructionsFragmentFlow();
        }
    }

    /**
     * Runs as the start action of the dismiss button's fade-in.
     */
    private void showDismissButton() {
        enableInstructionsAccessibility();
        // runs when the welcome screen is dismissed
        dismissButton.setVisibility(View.VISIBLE);
        requestFocus(dismissButton);
    }

    private static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    private void animateWelcomeDismiss(View welcomeContainer, View clickedView) {
        // Stored before any animation runs, so the next setupContent takes the returning-user
        // branch and skips the welcome panel.
        Preferences.setAppStartedBefore(true);

        this.dismissButton = binding.dismissButton;

        requestFocus(dismissButton);

        // The fade-in's start action shows and focuses the button, while the panel is set GONE
        // only after its fade-out ends, so it stays laid out during the animation.
        dismissButton.animate().alpha(1.0F).withStartAction(this::showDismissButton);
        welcomeContainer.animate().alpha(0.0F).withEndAction(() -> hideView(welcomeContainer));
    }

    /**
     * requestFocus fails on a view that is not focusable, so both focus flags are set first; the
     * touch-mode flag lets it take focus after touch input too.
     */
    private void requestFocus(View viewGroup) {
        viewGroup.setFocusable(true);
        viewGroup.setFocusableInTouchMode(true);
        viewGroup.requestFocus();
    }

    /**
     * False before setupViewPager has run, when viewPager is still null, and whenever focus lies
     * outside the pager and its children.
     */
    public boolean isPagerFocused() {
        return viewPager != null && viewPager.hasFocus();
    }

    private void setupContent() {
        // Runs first so viewPager and its adapter exist before any arrow click or key event can
        // page.
        setupViewPager();

        dismissButton = binding.dismissButton;

        binding.nextInstruction.setOnClickListener( view -> forwardNextClick(view));
        binding.previousInstruction.setOnClickListener( view -> forwardPreviousClick(view) );

        // Returning users get the dismiss button fully opaque and visible at once; on first run it
        // keeps its layout state until the welcome panel is dismissed.
        if (Preferences.hasAppStartedBefore()) {
            binding.welcomeView.getRoot().setVisibility(View.GONE);
            dismissButton.setAlpha(1.0f);
            dismissButton.setVisibility(View.VISIBLE);
        } else {
            setupWelcomeView();
        }

        // Starts on the first dot without animation to match the pager's initial page.
        binding.dotIndicator.setCurrentDot(0, false);

        // Keeps D-pad input on the dismiss button so its key listener can page through the
        // instructions.
        requestFocus(dismissButton);

        Typeface typeface = Font.LATO.getTypeface(getActivity().getApplicationContext(), FontWeight.REGULAR);
        dismissButton.setTypeface(typeface);
        dismissButton.setOnClickListener(View -> forwardDismissClick(View));

        // Left and right page on key down, and their key-up events are consumed as well so nothing
        // else handles them; any other key returns false and gets the button's default handling.
        // Pressing left on page 0 is consumed but does nothing, because moveToPreviousPage stops
        // at index 0.
        dismissButton.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    moveToPreviousPage();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    moveToNextPage();
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                    return true;
                }
            }
            return false;
        });
    }

    private void setupViewPager() {
        // Kept both in the field and in a local; the page listener reads the field to get the page
        // count.
        OnBoardingPagerAdapter adapter = viewPagerAdapter = new OnBoardingPagerAdapter(getChildFragmentManager());
        final DotIndicator dotIndicator = binding.dotIndicator;
        viewPager = binding.viewPager;


        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                dotIndicator.setCurrentDot(position, true);
                // The previous arrow is hidden only on page 0.
                binding.previousInstruction.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

                // Hide forward arrow on last page and move focus to the dismiss button
                if (binding.nextInstruction.hasFocus() && position == viewPagerAdapter.getCount() - 1) {
                    // Focus moves only if the next arrow held it, so focus is not left on a view
                    // that is about to become GONE.
                    requestFocus(dismissButton);
                }
                // With the adapter's six pages, position 5 hides the next arrow and positions 0 to
                // 4 show it.
                binding.nextInstruction.setVisibility(
                        position == viewPagerAdapter.getCount() -1 ? View.GONE : View.VISIBLE);
            }
        });

        // One dot per adapter page, so dot indices match pager positions.
        dotIndicator.setNumberOfDots(adapter.getCount());
    }

    private void setupWelcomeView() {

        View welcomeContainer = binding.welcomeView.getRoot();

        // Stays in effect until showDismissButton runs after the get-started button is tapped.
        disableInstructionsAccessibility();

        TextView textView = welcomeContainer.findViewById(R.id.body_text_view);
        TextView headerTextView = welcomeContainer.findViewById(R.id.header_text_view);
        Button getStartedButton = welcomeContainer.findViewById(R.id.get_started_button);

        Typeface typeface = Font.LATO.getTypeface(getActivity().getApplicationContext(), FontWeight.REGULAR);

        textView.setTypeface(typeface);
        headerTextView.setTypeface(typeface);
        // The welcome header is the base welcome string formatted with the app name.
        String welcome = getString(se.synenia.media.reader.base.R.string.welcome_view_welcome, getString(R.string.app_name));
        headerTextView.setText(welcome);
        getStartedButton.setOnClickListener(view -> animateWelcomeDismiss(welcomeContainer, view));
    }

    /**
     * Focuses the dismiss button and replaces its click listener with one that makes the same
     * StartPageActivity call; it dereferences dismissButton, so setupContent must have run.
     */
    public void doneButtonClickListener() {
        requestFocus(dismissButton);
        dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() instanceof StartPageActivity) {
                        StartPageActivity activity = (StartPageActivity) getActivity();
                        activity.startRemoveInstructionsFragmentFlow();
                    }
                }
        });
    }

    /**
     * Stops at the last page: with 6 pages at index 5, 5 + 1 < 6 is false and nothing changes.
     */
    public void moveToNextPage() {
        int currentItem = viewPager.getCurrentItem();
        int adapterCount = viewPagerAdapter.getCount();
        if (currentItem + 1 < adapterCount) {
            changeCurrentPage(currentItem + 1);
        }
    }

    /**
     * Stops at the first page; at index 0 the call does nothing.
     */
    public void moveToPreviousPage() {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem > 0) {
            changeCurrentPage(currentItem - 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through a clone bound to this themed context makes the layout resolve its
        // attributes from the intro theme rather than from the activity theme.
        Context wrapped = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_NoActionBar_StartPage_Intro);
        LayoutInflater wrappedLayoutInflater = inflater.cloneInContext(wrapped);
        binding = ActivityInstructionsBinding.inflate(wrappedLayoutInflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs the binding that onCreateView created.
        setupContent();
    }
}
