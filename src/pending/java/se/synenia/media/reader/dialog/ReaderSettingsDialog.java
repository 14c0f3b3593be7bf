/*
 * Shows the reader's settings dialog, with a text tab (text size, line spacing, line width and
 * font) and a theme tab (colour mode and text-to-speech). Each control writes its value to the
 * default SharedPreferences, refreshes its on-screen indicator and then posts a
 * ReaderTextSettingsChangedEvent. The event carries a fresh snapshot built by getValues. Colours
 * come from two sources: the theme view model's button colours, combined with the stored display
 * mode into a ThemedDisplayMode, and updateAppearance pushes that into every view. A voice-state
 * stream keeps the voice button in step with the current TTS voice.
 */
package se.synenia.media.reader.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;

import java.util.Arrays;
import java.util.List;

import org.koin.android.compat.ViewModelCompat;

import se.synenia.media.reader.R;
import se.synenia.media.reader.activity.ArticleReaderActivity;
import se.synenia.media.reader.base.generic.extension.HtmlKt;
import se.synenia.media.reader.config.AppVariantConfigProvider;
import se.synenia.media.reader.databinding.DialogReaderTextSettingsBinding;
import se.synenia.media.reader.databinding.FontButtonLayoutBinding;
import se.synenia.media.reader.event.ReaderTextSettingsChangedEvent;
import se.synenia.media.reader.model.AppDisplayMode;
import se.synenia.media.reader.model.DisplayMode;
import se.synenia.media.reader.model.ReaderSettingsValues;
import se.synenia.media.reader.model.ThemedDisplayMode;
import se.synenia.media.reader.screens.voiceselect.VoiceSelectActivity;
import se.synenia.media.reader.talkbackmanager.TalkbackManagerKt;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.thread.EventBus;
import se.synenia.media.reader.ui.ThemeViewModel;
import se.synenia.media.reader.utils.ArticleFonts;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.media.reader.utils.ViewUtils;
import se.synenia.prenly.domain.model.color.ThemeConfig;
import se.synenia.tts.TtsService;
import se.synenia.tts.Voice;

import unnamed.AppTypefaces;
import unnamed.AutoDisposal;
import unnamed.ColorResources;
import unnamed.DisposalBinding;
import unnamed.DisposalScope;
import unnamed.DistinctStream;
import unnamed.DrawableTint;
import unnamed.DrawableWrapping;
import unnamed.EmptyContext;
import unnamed.ErrorHandlers;
import unnamed.EventStream;
import unnamed.FlowSource;
import unnamed.FontResources;
import unnamed.LazyValue;
import unnamed.LifecycleScope;
import unnamed.Logging;
import unnamed.MainSchedulers;
import unnamed.MappedStream;
import unnamed.ScopedSubscription;
import unnamed.StateValue;
import unnamed.Styles;
import unnamed.TtsVoiceManager;
import unnamed.VoiceState;
import unnamed.WrappedStream;

/**
 * The binding is only valid between onViewCreated and onDestroyView. Callbacks that can arrive
 * from streams or posted runnables therefore read viewBinding and return early when it is null,
 * instead of holding on to a binding of their own.
 */
public class ReaderSettingsDialog extends DialogFragment {

    public static final String TAG = ReaderSettingsDialog.class.getSimpleName();

    /**
     * Preference keys in the default SharedPreferences. getValues reads them statically, so other
     * screens can rebuild the same snapshot without opening the dialog.
     */
    private static final String SETTING_DISPLAY_MODE_INDEX = "display_mode_index";
    private static final String SETTING_TEXT_SIZE_FACTOR = "text_size_factor";
    private static final String SETTING_LINE_SPACING = "line_spacing";
    private static final String SETTING_LINE_WIDTH = "line_width";
    private static final String SETTING_FONT = "font";
    /**
     * Key for TTS settings
     */
    private static final String SETTING_TTSENABLED = "tts_enabled";
    /**
     * Key used in older versions; only kept for reference.
     */
    @Deprecated
    private static final String SETTING_TEXT_SIZE = "text_size";

    /**
     * Bounds that setLineSpacing uses to clamp every stored line spacing. The step is the amount
     * each button press adds or removes.
     */
    private static final float LINESPACING_MIN = 1.0f;
    private static final float LINESPACING_MAX = 3.0f;
    private static final float LINESPACING_DEFAULT = 1.0f;
    private static final float LINESPACING_STEP = 0.1f;

    /**
     * Allowed text size multipliers, in strictly ascending order, which
     * getClosestTextSizeFactorIndex needs for its binary search. There are 29 entries, and index 9
     * holds 1.00.
     */
    private static final float[] textSizesFactor = {
            0.36f, 0.41f, 0.45f, 0.50f, 0.54f, 0.64f, 0.73f, 0.82f, 0.91f, 1.00f,
            1.09f, 1.27f, 1.45f, 1.64f, 1.82f, 2.09f, 2.36f, 2.64f, 2.91f,
            3.27f, 3.64f, 4.09f, 4.54f, 5.00f, 5.45f,
            6.36f, 7.27f, 8.18f, 9.09f
    };
    private static final int TEXT_SIZE_FACTOR_DEFAULT_INDEX = 9; // default textSize == 1.0

    /**
     * Assigned in onViewCreated, so any setter that uses it must run after the view exists.
     */
    private SharedPreferences prefs;
    /**
     * Built from the fragment itself rather than from its view. The voice subscription in onResume
     * is tied to this scope, while the theme subscription in onStart uses the view lifecycle.
     */
    protected LifecycleScope scope;
    private DialogReaderTextSettingsBinding viewBinding = null;
    /**
     * Resolved lazily through Koin; getValue() must be cast to ThemeViewModel at each use.
     */
    private final LazyValue themeViewModel = ViewModelCompat.viewModel(this, ThemeViewModel.class);

    public enum ReaderSettingsTab {
        TEXT,
        THEME
    }

    /**
     * Callback used by forAllTextViews for each TextView found in a view tree.
     */
    public interface OnTextView {
        void onTextView(TextView textView);
    }

    /**
     * The layout id passed to the super constructor makes the fragment inflate
     * dialog_reader_text_settings itself, so there is no onCreateView override.
     */
    public ReaderSettingsDialog() {
        super(R.layout.dialog_reader_text_settings);
        this.scope = LifecycleScope.from(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, for the dialog to take it on.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ReaderSettingStyle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets late callbacks such as applyThemeMode and updateCurrentVoice
        // detect that the view is gone.
        viewBinding = null;
    }

    /**
     * Reads the current value of the theme config state, without subscribing to it, and returns
     * its button colours.
     */
    private ThemeConfig.ButtonColors getButtonColors() {
        return ((ThemeViewModel) themeViewModel.getValue()).getThemeConfig().getValue().getButtonColors();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Voice states are delivered on the main thread, so applyVoice can touch views directly.
        EventStream voiceStates = TtsVoiceManager.getInstance().voiceStates.observeOn(MainSchedulers.mainThread());
        DisposalBinding disposal = AutoDisposal.bind(scope);
        // Each emitted VoiceState relabels the voice button through applyVoice; errors go to the
        // shared ErrorHandlers.ON_ERROR handler.
        new ScopedSubscription(0, voiceStates, (DisposalScope) disposal.provider).subscribe(
                state -> applyVoice((VoiceState) state),
                ErrorHandlers.ON_ERROR
        );
    }

    @Override
    public void onStart() {
        super.onStart();

        ThemeViewModel viewModel = (ThemeViewModel) themeViewModel.getValue();
        StateValue config = viewModel.getThemeConfig();

        // Stream chain: the theme config state is turned into a flow, mapped to its button
        // colours, and repeats of the same colours are dropped. Each new value is then combined
        // with the stored display mode into a ThemedDisplayMode and delivered on the main thread.
        FlowSource selectedAppearance = new FlowSource(20, EmptyContext.INSTANCE, config);
        WrappedStream combine = new WrappedStream(selectedAppearance, 1);
        MappedStream buttonColors = combine.map(themeConfig -> ((ThemeConfig) themeConfig).getButtonColors());
        DistinctStream newAppearanceMode = new DistinctStream(buttonColors, 0);
        EventStream themedDisplayModes = newAppearanceMode
                .map(colors -> themedModeFor((ThemeConfig.ButtonColors) colors)).observeOn(MainSchedulers.mainThread());

        // This subscription's disposal is bound to the view lifecycle owner, unlike the onResume
        // one, which uses the fragment-level scope.
        DisposalBinding disposal = AutoDisposal.bind(LifecycleScope.from(getViewLifecycleOwner()));
        new ScopedSubscription(0, themedDisplayModes, (DisposalScope) disposal.provider).subscribe(
                mode -> applyThemeMode((ThemedDisplayMode) mode),
                ErrorHandlers.ON_ERROR
        );
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The binding and prefs must be set before setUpView, because the setters and listeners it
        // wires up use both.
        viewBinding = DialogReaderTextSettingsBinding.bind(view);
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // The Dialog already exists by onViewCreated, so its window can be positioned here.
        setDialogPosition();

        setUpView(viewBinding);
    }

    public void setUpView(final DialogReaderTextSettingsBinding binding) {
        // Applied to every TextView under the root, buttons included, since MaterialButton is a
        // TextView. Later code sets it again on a few views.
        Typeface appFont = AppTypefaces.get(requireContext());

        forAllTextViews(binding.getRoot(), textView -> textView.setTypeface(appFont));

        Context context = getContext();

        // Inside the article reader, the TTS switch is on only if voices exist and TTS is enabled,
        // and it is disabled when TtsService reports no voices. Elsewhere the switch just mirrors
        // the stored preference.
        if (getActivity() instanceof ArticleReaderActivity) {
            boolean hasVoices = TtsService.getVoices().length != 0;
            binding.ttsSwitch.setChecked(hasVoices && isTtsEnabled(context));
            binding.ttsSwitch.setEnabled(hasVoices);
        } else {
            binding.ttsSwitch.setChecked(isTtsEnabled(context));
        }

        // The captured context comes from getContext() at setup time, and each step handler reads
        // the current stored value through it before changing it.
        binding.textSizeDecrease.setOnClickListener(v -> textSizeDecreaseStep(context, binding));
        binding.textSizeIncrease.setOnClickListener(v -> textSizeIncreaseStep(context, binding));
        binding.lineHeightDecrease.setOnClickListener(v -> lineSpacingDecreaseStep(binding, context));
        binding.lineHeightIncrease.setOnClickListener(v -> lineSpacingIncreaseStep(binding, context));
        binding.lineWidthDecrease.setOnClickListener(v -> lineWidthDecreaseStep(binding, context));
        binding.lineWidthIncrease.setOnClickListener(v -> lineWidthIncreaseStep(binding, context));

        TalkbackManagerKt.applyTabRole(binding.settingTabButtonText);
        TalkbackManagerKt.applyTabRole(binding.settingTabButtonTheme);

        // The dialog always opens on the text tab; the chosen tab is not saved.
        updateTabView(binding, ReaderSettingsTab.TEXT);
        binding.settingTabButtonText.setOnClickListener(v -> selectTextTab(binding));
        binding.settingTabButtonTheme.setOnClickListener(v -> selectThemeTab(binding));
        // Escape on either tab button closes the dialog; see setupAccessibilityCloseListener.
        setupAccessibilityCloseListener(binding.settingTabButtonText, binding.settingTabButtonTheme);

        // The listener is attached only after setChecked above, so setting the initial state does
        // not save a value or post a change event.
        binding.ttsSwitch.setOnCheckedChangeListener((button, on) -> handleTtsToggled(on));

        // Color scheme buttons
        int displayModeIndex = getDisplayModeIndex(requireContext());
        // Each colour-mode button is painted in its own mode's background and foreground colours,
        // so it previews that mode. Its content description joins the reader_color string and the
        // mode name with a space.
        for (DisplayMode mode : AppDisplayMode.getEntries()) {
            MaterialButton displayModeButton = binding.getRoot().findViewById(mode.getButtonId());
            updateButtonBackground(displayModeButton, mode.getColor(DisplayMode.ColorType.backgroundColor, requireContext()));
            displayModeButton.setTypeface(appFont);
            displayModeButton.setTextColor(mode.getColor(DisplayMode.ColorType.foregroundColor, requireContext()));
            displayModeButton.setContentDescription(getString(se.synenia.media.reader.base.R.string.reader_color) + " " + getString(mode.getNameRef()));
        }

        // fromIndex can give null for a stored index with no matching mode, and then no button
        // starts selected.
        DisplayMode selectedMode = AppDisplayMode.fromIndex(displayModeIndex);
        if (selectedMode != null) {
            binding.displayModeContainer.b(selectedMode.getButtonId(), true);
        }

        // The listener acts only when a button becomes checked, so the uncheck of the previous
        // button is ignored. The checked id is mapped back to a display mode, whose index is saved
        // before the dialog is restyled and an event posted. An id with no matching mode is only
        // logged.
        binding.displayModeContainer.l.add((group, checkedId, isChecked) -> {
            if (isChecked) {
                DisplayMode displayMode = AppDisplayMode.fromButtonId(checkedId);
                if (displayMode != null) {
                    setDisplayModeIndex(binding, displayMode.getIndex());
                    postChangedEvent();
                } else {
                    Object[] args = {checkedId};
                    Logging.log(args);
                }
            }
        });

        Typeface font = AppTypefaces.get(requireContext());
        binding.ttsLabel.setTypeface(font);
        binding.ttsVoiceLabel.setTypeface(font);
        // Whether the change-voice link shows depends on the app variant config; it is styled and
        // wired either way.
        if (AppVariantConfigProvider.INSTANCE.getConfig().getShowVoiceSelectPage()) {
            binding.changeVoiceButton.setVisibility(View.VISIBLE);
        } else {
            binding.changeVoiceButton.setVisibility(View.GONE);
        }
        // The first colouring uses the current button colours and the stored mode. Later updates
        // arrive through the onStart stream.
        updateChangeVoiceButton(binding, getThemedDisplayMode());
        binding.changeVoiceButton.setOnClickListener(v -> openTtsSettings());
        binding.ttsVoiceButton.setTypeface(font);

        // Indicators are filled from stored values so they are correct before any button is
        // pressed.
        updateIndicators(binding);
        // Font buttons are inflated here, once per view creation; updateFontButtons later only
        // restyles the existing children.
        setUpFontButtons(binding);
    }

    private void selectTextTab(DialogReaderTextSettingsBinding binding) {
        updateTabView(binding, ReaderSettingsTab.TEXT);
    }

    private void selectThemeTab(DialogReaderTextSettingsBinding binding) {
        updateTabView(binding, ReaderSettingsTab.THEME);
    }

    private void applyVoice(VoiceState state) {
        // Only the voice in the state is used; any other fields of VoiceState are ignored here.
        updateCurrentVoice(state.voice);
    }

    private ThemedDisplayMode themedModeFor(ThemeConfig.ButtonColors theme) {
        // Reads the stored display mode at the moment the colours arrive, so a theme change keeps
        // the user's chosen mode.
        return getThemedDisplayMode(theme, getDisplayMode(requireContext()));
    }

    private void applyThemeMode(ThemedDisplayMode mode) {
        // Stream values can arrive after onDestroyView; with no binding there is nothing to
        // restyle.
        if (viewBinding != null) {
            updateAppearance(viewBinding, mode);
        }
    }

    private void postChangedEvent() {
        // The post is deferred to a later main-thread turn, so the values are read after the
        // caller's preference writes. Since apply() updates the in-memory map at once, getValues
        // sees the new values.
        Dispatch.async.main(() -> {
            postValuesEvent();
        });
    }

    private void postValuesEvent() {
        // getContext() can be null if the fragment has been detached by the time the posted work
        // runs; getValues then passes it on to PreferenceManager.
        ReaderSettingsValues values = getValues(getContext());

        EventBus.getDefault().post(new ReaderTextSettingsChangedEvent(values));
    }

    private void textSizeDecreaseStep(Context context, DialogReaderTextSettingsBinding binding) {
        // The stored factor is snapped to the nearest table entry before stepping, so values not
        // in the table still move along it. Example: stored 1.05 snaps to index 10 (1.09), so
        // increase gives 1.27 and decrease gives 1.00.
        float factor = getTextSizeFactor(context);
        int textSizeFactorIndex = getClosestTextSizeFactorIndex(factor);
        // At index 0 the factor stays 0.36, but it is still written and an event is still posted.
        textSizeFactorIndex = Math.max(0, textSizeFactorIndex - 1);
        float smallerFactor = textSizesFactor[textSizeFactorIndex];
        setTextSizeFactor(binding, smallerFactor);
        postChangedEvent();
    }

    private void textSizeIncreaseStep(Context context, DialogReaderTextSettingsBinding binding) {
        float factor = getTextSizeFactor(context);
        int textSizeFactorIndex = getClosestTextSizeFactorIndex(factor);
        // Capped at the last index, so at 9.09 pressing increase keeps 9.09.
        textSizeFactorIndex = Math.min(textSizesFactor.length - 1, textSizeFactorIndex + 1);
        float biggerFactor = textSizesFactor[textSizeFactorIndex];
        setTextSizeFactor(binding, biggerFactor);
        postChangedEvent();
    }

    private void lineSpacingDecreaseStep(DialogReaderTextSettingsBinding binding, Context context) {
        float oldValue = getLineSpacing(context);

        // No clamp is applied here; setLineSpacing clamps. At 1.0, decrease gives 0.9, which is
        // stored as 1.0.
        float newValue = oldValue - LINESPACING_STEP;

        setLineSpacing(binding, newValue);
        postChangedEvent();
    }

    private void lineSpacingIncreaseStep(DialogReaderTextSettingsBinding binding, Context context) {
        float oldValue = getLineSpacing(context);

        float newValue = oldValue + LINESPACING_STEP;

        setLineSpacing(binding, newValue);
        postChangedEvent();
    }

    private void lineWidthDecreaseStep(DialogReaderTextSettingsBinding binding, Context context) {
        int oldValue = getLineWidth(context);

        // Width moves in steps of 5 percentage points; setLineWidth clamps the result to 10–100.
        // Example: from the default 80, two decreases give 70.
        int newValue = oldValue - 5;

        setLineWidth(binding, newValue);
        postChangedEvent();
    }

    private void lineWidthIncreaseStep(DialogReaderTextSettingsBinding binding, Context context) {
        int oldValue = getLineWidth(context);

        int newValue = oldValue + 5;

        setLineWidth(binding, newValue);
        postChangedEvent();
    }

    private void handleTtsToggled(boolean isChecked) {
        // The event is queued first, but it runs only after setTtsEnabled has written the new
        // flag, because both hops go through the main-thread dispatcher. The event therefore
        // carries the new value.
        Dispatch.async.main(() -> postChangedEvent());
        setTtsEnabled(isChecked);
    }

    private void openTtsSettings() {
        // Opens the voice selection screen. The new voice is expected back through the voiceStates
        // subscription rather than through a result.
        Intent intent = new Intent(getContext(), VoiceSelectActivity.class);
        startActivity(intent);
    }

    private void setDialogPosition() {
        // Assumes a dialog exists; this is only called from onViewCreated.
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        window.getAttributes().windowAnimations = Styles.DialogSlideAnimationDownToUp;
        // The attributes object was changed in place, and setAttributes is what makes the window
        // apply the new animation.
        window.setAttributes(window.getAttributes());
    }

    private void setDisplayModeIndex(DialogReaderTextSettingsBinding binding, int displayModeIndex) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SETTING_DISPLAY_MODE_INDEX, displayModeIndex);
        editor.apply();

        // Restyles the whole dialog for the new mode, using the button colours current at that
        // moment.
        updateAppearance(binding, getThemedDisplayMode(getButtonColors(), AppDisplayMode.fromIndex(displayModeIndex)));
    }

    private static int getDisplayModeIndex(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored, the index of AppDisplayMode.NORMAL is returned.
        return pref.getInt(ReaderSettingsDialog.SETTING_DISPLAY_MODE_INDEX, AppDisplayMode.NORMAL.getIndex());
    }

    private static AppDisplayMode getDisplayMode(Context context) {
        return AppDisplayMode.fromIndex(getDisplayModeIndex(context));
    }

    private void setTextSizeFactor(DialogReaderTextSettingsBinding binding, float textSizeFactor) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(SETTING_TEXT_SIZE_FACTOR, textSizeFactor);
        editor.apply();

        updateTextSizeIndicator(binding, textSizeFactor);
    }

    private static float getTextSizeFactor(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored, the factor at the default index, 1.00, is returned.
        return pref.getFloat(ReaderSettingsDialog.SETTING_TEXT_SIZE_FACTOR, textSizesFactor[TEXT_SIZE_FACTOR_DEFAULT_INDEX]);
    }

    private void setLineSpacing(DialogReaderTextSettingsBinding binding, float lineSpacing) {
        SharedPreferences.Editor editor = prefs.edit();

        // Clamps to [1.0, 3.0] before saving, so the stored value and the indicator always agree.
        // Example: 3.05 is stored as 3.0 and shown as 300%.
        if (lineSpacing < LINESPACING_MIN) {
            lineSpacing = LINESPACING_MIN;
        }
        if (lineSpacing > LINESPACING_MAX) {
            lineSpacing = LINESPACING_MAX;
        }

        editor.putFloat(SETTING_LINE_SPACING, lineSpacing);
        editor.apply();

        updateLineSpacingIndicator(binding, lineSpacing);
    }

    private static float getLineSpacing(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getFloat(SETTING_LINE_SPACING, LINESPACING_DEFAULT);
    }

    private void setLineWidth(DialogReaderTextSettingsBinding binding, int lineWidth) {
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as whole percent in [10, 100]. getValues later turns it into a fraction.
        lineWidth = clamp(lineWidth, 10, 100);
        editor.putInt(SETTING_LINE_WIDTH, lineWidth);
        editor.apply();

        updateLineWidthIndicator(binding, lineWidth);
    }

    private static int getLineWidth(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored, the width is 80 percent.
        return pref.getInt(SETTING_LINE_WIDTH, 80);
    }

    private void setTtsEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SETTING_TTSENABLED, enabled);
        editor.apply();
    }

    private static boolean isTtsEnabled(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored, the default comes from the app variant config.
        return pref.getBoolean(SETTING_TTSENABLED, AppVariantConfigProvider.INSTANCE.getConfig().isTtsEnabledByDefault());
    }

    /**
     * Builds a snapshot straight from preferences, using the context it is given rather than the
     * fragment's view. The line width becomes a fraction, so 80 becomes 0.8f, and the font comes
     * from ArticleFonts instead of the stored index.
     */
    public static ReaderSettingsValues getValues(Context context) {
        var displayMode = getDisplayMode(context);

        return new ReaderSettingsValues(
                getTextSizeFactor(context),
                getLineSpacing(context),
                getLineWidth(context) / 100.0f,
                displayMode,
                isTtsEnabled(context),
                ArticleFonts.getCurrentTypeface()
        );
    }


    /**
     * Inclusive on both ends: clamp(5, 10, 100) is 10, clamp(100, 10, 100) is 100.
     */
    private static int clamp(int val, int min, int max) {
        if (val < min) {
            return min;
        } else if (val > max) {
            return max;
        } else {
            return val;
        }
    }

    /**
     * Builds a focus highlight by shifting each RGB channel 20 toward mid-grey, keeping alpha.
     * Dark colours (weighted luminance below 128) are lightened and light ones darkened. Example:
     * (30,30,30) has luminance 30 and becomes (50,50,50); white becomes (235,235,235).
     */
    private int createFocusColor(int baseColor) {
        int alpha = Color.alpha(baseColor);
        int red = Color.red(baseColor);
        int green = Color.green(baseColor);
        int blue = Color.blue(baseColor);

        double luminance = (0.299 * red + 0.587 * green + 0.114 * blue);

        int focusRed, focusGreen, focusBlue;

        if (luminance < 128) {
            focusRed = Math.min(red + 20, 255);
            focusGreen = Math.min(green + 20, 255);
            focusBlue = Math.min(blue + 20, 255);
        } else {
            focusRed = Math.max(red - 20, 0);
            focusGreen = Math.max(green - 20, 0);
            focusBlue = Math.max(blue - 20, 0);
        }

        return Color.argb(alpha, focusRed, focusGreen, focusBlue);
    }

    private StateListDrawable tabBackground(DisplayMode mode) {
        int barBackgroundColor = mode.getColor(DisplayMode.ColorType.barBackgroundColor, requireContext());
        int focusedBarBackgroundColor = createFocusColor(barBackgroundColor);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The focused state must be added before the empty state set. StateListDrawable uses the
        // first entry that matches, and an empty set matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(focusedBarBackgroundColor));
        stateListDrawable.addState(new int[]{}, new ColorDrawable(barBackgroundColor));
        return stateListDrawable;
    }

    /**
     * Tints the given drawable with the specified color.
     *
     * @param drawable The drawable to tint.
     * @param tintColor The color to apply as the tint.
     * @return The tinted drawable, or null if the original drawable is null.
     */
    private Drawable tintDrawable(Drawable drawable, int tintColor) {
        // A null drawable gives null, so a button with no image keeps none.
        if (drawable == null) {
            return null;
        }
        Drawable wrappedDrawable = DrawableWrapping.wrap(drawable);
        DrawableTint.setTint(wrappedDrawable, tintColor);
        return DrawableWrapping.unwrap(wrappedDrawable);
    }

    /**
     * Updates the background colors of the specified ImageButton based on the provided display mode.
     * It sets a background color that changes depending on whether the button is focused,
     * and tints the foreground image drawable to match the display mode's specified foreground color.
     *
     * @param imageButton The ImageButton to update. Must not be {@code null}.
     * @param displayMode The DisplayMode containing the color information to apply.
     */
    private void updateButtonColors(ImageButton imageButton, DisplayMode displayMode) {
        int backgroundColor = displayMode.getColor(DisplayMode.ColorType.barBackgroundColor, requireContext());
        int focusedBackgroundColor = createFocusColor(backgroundColor);

        StateListDrawable backgroundDrawable = new StateListDrawable();
        backgroundDrawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(focusedBackgroundColor));
        backgroundDrawable.addState(new int[]{}, new ColorDrawable(backgroundColor));

        // Same layering as tabBackground: the focused entry comes first, then the empty state set
        // as the fallback.
        imageButton.setBackground(backgroundDrawable);

        final int fgColor = displayMode.getColor(DisplayMode.ColorType.foregroundColor, requireContext());
        // Re-tints whatever image the button holds now, so the image follows the foreground colour
        // after each appearance change.
        imageButton.setImageDrawable(tintDrawable(imageButton.getDrawable(), fgColor));
    }

    @SuppressLint("SetTextI18n")
    private void updateTextSizeIndicator(DialogReaderTextSettingsBinding binding, float currentTextSizeFactor) {
        // Shown as a rounded percentage. Example: 1.27f gives 127%, and 0.36f gives 36%.
        int formatReadyForConversion = Math.round(currentTextSizeFactor * 100);
        String value = formatReadyForConversion + "%";
        binding.textSizeIndicator.setText(value);
        // The label and the value are joined with no separator in the content description.
        binding.textSizeIndicator.setContentDescription(getString(se.synenia.media.reader.base.R.string.reader_text_size) + value);
    }

    @SuppressLint("SetTextI18n")
    private void updateLineSpacingIndicator(DialogReaderTextSettingsBinding binding, float currentLineSpacing) {
        // Rounds to one decimal and scales to percent, which hides float drift from repeated 0.1
        // steps. Example: 1.3000001 gives round(13.000001) = 13, shown as 130%.
        int roundingResult = (int) (Math.round(currentLineSpacing * 10.0) * 10);
        String value = roundingResult + "%";
        binding.lineHeightIndicator.setText(value);
        binding.lineHeightIndicator.setContentDescription(getString(se.synenia.media.reader.base.R.string.reader_line_spacing) + value);
    }

    @SuppressLint("SetTextI18n")
    private void updateLineWidthIndicator(DialogReaderTextSettingsBinding binding, int currentLineWidth) {
        String value = currentLineWidth + "%";
        binding.lineWidthIndicator.setText(value);
        binding.lineWidthIndicator.setContentDescription(getString(se.synenia.media.reader.base.R.string.reader_line_width) + value);
    }

    private void setupAccessibilityCloseListener(final View firstView, final View lastView) {
        View.OnKeyListener listener = (v, keyCode, event) -> {
            // Only the key-down of Escape is handled. Every other key returns false, so normal key
            // handling, including focus moves, goes on.
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_ESCAPE) {
                dismiss();
                return true;
            }
            return false;
        };

        lastView.setOnKeyListener(listener);
        firstView.setOnKeyListener(listener);
    }

    /**
     * Walks the tree depth first and calls the callback for each TextView. Nested ViewGroups are
     * searched recursively, and other views are skipped.
     */
    private static void forAllTextViews(@NonNull final ViewGroup view, final OnTextView onTextView) {
        TextView textView;
        View childView;
        for (int i = 0; i < view.getChildCount(); i++) {
            childView = view.getChildAt(i);
            if (childView instanceof TextView) {
                textView = (TextView) childView;
                onTextView.onTextView(textView);
            } else if (childView instanceof ViewGroup) {
                forAllTextViews((ViewGroup) childView, onTextView);
            }
        }
    }

    /**
     * Binary search keeps start and end around the factor and stops early on an exact match.
     * Example: 1.00 tests 1.82, 0.82, 1.09 and 0.91, then finds index 9. Otherwise it stops when
     * the two are neighbours and returns the nearer one. Example: 1.05 ends at 9 and 10, and
     * returns 10 because 1.09 is 0.04 away and 1.00 is 0.05 away.
     */
    private static int getClosestTextSizeFactorIndex(float currentTextSizeFactor) {
        int start = 0;
        int end = textSizesFactor.length - 1;

        while (start < end - 1) {
            int mid = (start + end) / 2;
            if (currentTextSizeFactor < textSizesFactor[mid]) {
                end = mid;
            } else if (currentTextSizeFactor > textSizesFactor[mid]) {
                start = mid;
            } else {
                return mid;
            }
        }

        // A tie in distance returns end, the larger factor. A factor below 0.36 or above 9.09 maps
        // to the first or last index.
        double diffToStart = Math.abs(currentTextSizeFactor - textSizesFactor[start]);
        double diffToEnd = Math.abs(currentTextSizeFactor - textSizesFactor[end]);

        return diffToStart < diffToEnd ? start : end;
    }

    private void updateAppearance(DialogReaderTextSettingsBinding binding, DisplayMode displayMode) {
        // Takes any DisplayMode, and ThemedDisplayMode is passed here, so the colours combine the
        // theme's button colours and the chosen mode. Every coloured view is restyled at once.
        binding.settingDialogContainer.setBackgroundColor(displayMode.getColor(DisplayMode.ColorType.dialogBackgroundColor, requireContext()));

        // Each tab gets its own StateListDrawable instance, because one drawable's state would be
        // shared by both buttons.
        binding.settingTabButtonText.setBackground(tabBackground(displayMode));
        int textColor = displayMode.getColor(DisplayMode.ColorType.foregroundColor, requireContext());
        binding.settingTabButtonText.setTextColor(textColor);
        binding.settingTabButtonTheme.setBackground(tabBackground(displayMode));
        binding.settingTabButtonTheme.setTextColor(textColor);

        int accentColor = displayMode.getColor(DisplayMode.ColorType.accentColor, requireContext());
        binding.settingTabIndicatorText.setBackgroundColor(accentColor);
        binding.settingTabIndicatorTheme.setBackgroundColor(accentColor);

        // Text size, line spacing and line width buttons
        updateButtonColors(binding.textSizeDecrease, displayMode);
        updateButtonColors(binding.textSizeIncrease, displayMode);
        updateButtonColors(binding.lineHeightDecrease, displayMode);
        updateButtonColors(binding.lineHeightIncrease, displayMode);
        updateButtonColors(binding.lineWidthDecrease, displayMode);
        updateButtonColors(binding.lineWidthIncrease, displayMode);

        binding.textSizeIndicator.setTextColor(textColor);
        binding.lineHeightIndicator.setTextColor(textColor);
        binding.lineWidthIndicator.setTextColor(textColor);

        // Theme
        binding.ttsLabel.setTextColor(textColor);
        binding.ttsVoiceLabel.setTextColor(textColor);
        binding.displayModeWhiteLabel.setTextColor(textColor);
        binding.displayModeInvertedLabel.setTextColor(textColor);
        binding.displayModeSepiaLabel.setTextColor(textColor);

        binding.ttsVoiceButton.setTextColor(accentColor);
        // Thumb: accent colour when on, white when off. The checked entry comes first so it wins
        // over the empty fallback.
        binding.ttsSwitch.setThumbTintList(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        accentColor,
                        Color.WHITE
                }
        ));
        // Track: the accent colour at 85% of its alpha when on, a fixed light grey when off.
        binding.ttsSwitch.setTrackTintList(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        adjustAlpha(accentColor, 0.85f),
                        Color.rgb(176, 175, 175)
                }
        ));

        updateDisplayModeButtons(binding);
        // The font highlight follows the stored font index, so restyling does not lose the
        // selection.
        updateFontButtons(binding, displayMode, Preferences.getFontIndex());

        updateChangeVoiceButton(binding, displayMode);
    }

    private void updateChangeVoiceButton(DialogReaderTextSettingsBinding binding, DisplayMode displayMode) {
        int voiceLinkColor = displayMode.getColor(DisplayMode.ColorType.accentColor, requireContext());
        // Drops the alpha byte and formats the RGB part as six hex digits. Example: 0xFF1A2B3C
        // becomes "#1A2B3C". The hex is put into the string resource, and the result is parsed as
        // HTML.
        String colorHex = String.format("#%06X", (0xFFFFFF & voiceLinkColor));
        String changeVoiceText = getString(se.synenia.media.reader.base.R.string.open_settings_to_change_voice, colorHex);

        binding.changeVoiceButton.setText(HtmlKt.fromHtml(changeVoiceText));
        binding.changeVoiceButton.setTextColor(displayMode.getColor(DisplayMode.ColorType.foregroundColor, requireContext()));
    }

    private void updateCurrentVoice(Voice currentVoice) {
        if (viewBinding == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        // The button stays clickable, opening the TTS dialog, when there is no voice or the voice
        // is a system voice with an activity present. In all other cases it is greyed out and
        // inert.
        if (currentVoice == null || (currentVoice.isSystemVoice() && activity != null)) {
            viewBinding.ttsVoiceButton.setOnClickListener((v) -> new TtsModalDialog().show(activity));
            viewBinding.ttsVoiceButton.setClickable(true);
            viewBinding.ttsVoiceButton.setFocusable(true);
        } else {
            viewBinding.ttsVoiceButton.setOnClickListener(null);
            // Only this branch sets a text colour. The enabled branch keeps the accent colour that
            // updateAppearance set.
            viewBinding.ttsVoiceButton.setTextColor(ColorResources.getColor(requireContext(), R.color.menu_item_textcolor_light));
            viewBinding.ttsVoiceButton.setClickable(false);
            viewBinding.ttsVoiceButton.setFocusable(false);
        }
        // A known voice shows its name, and with no voice a generic label is shown instead.
        if (currentVoice != null) {
            viewBinding.ttsVoiceButton.setText(currentVoice.getName());
        } else {
            viewBinding.ttsVoiceButton.setText(se.synenia.media.reader.base.R.string.tts_voice_button);
        }
    }

    public void updateDisplayModeView(DialogReaderTextSettingsBinding binding, DisplayMode mode, boolean checked) {
        MaterialButton displayModeButton = binding.getRoot().findViewById(mode.getButtonId());
        updateButtonBackground(displayModeButton, mode.getColor(DisplayMode.ColorType.backgroundColor, requireContext()));
        if (checked) {
            displayModeButton.setStrokeColor(ColorStateList.valueOf(mode.getColor(DisplayMode.ColorType.accentBorderColor, requireContext())));
        } else {
            // A zero colour int is fully transparent, which hides the border on unselected modes.
            displayModeButton.setStrokeColor(ColorStateList.valueOf(0)); // Transparent color
        }
    }

    private void updateButtonBackground(MaterialButton button, int backgroundColor) {
        button.setBackgroundColor(backgroundColor);
        // Every button using this helper gets the same grey ripple, whatever its background.
        button.setRippleColor(ColorStateList.valueOf(Color.GRAY));
    }

    public static int adjustAlpha(int color, float factor) {
        // Scales only the alpha, rounding. Example: alpha 255 with factor 0.85 gives 216.75,
        // rounded to 217; RGB is unchanged.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    private ThemedDisplayMode getThemedDisplayMode(ThemeConfig.ButtonColors buttonColors, AppDisplayMode mode) {
        return new ThemedDisplayMode(buttonColors, mode);
    }

    private ThemedDisplayMode getThemedDisplayMode() {
        return getThemedDisplayMode(getButtonColors(), getDisplayMode(requireContext()));
    }

    private void updateDisplayModeButtons(DialogReaderTextSettingsBinding binding) {
        AppDisplayMode selectedMode = getDisplayMode(getContext());
        // Each mode is restyled with the current theme button colours. Selection is decided by
        // comparing with the stored mode, not by the button group's checked state.
        for (AppDisplayMode displayMode : AppDisplayMode.getEntries()) {
            ThemedDisplayMode themedDisplayMode = getThemedDisplayMode(getButtonColors(), displayMode);
            boolean selected = selectedMode == displayMode;
            updateDisplayModeView(binding, themedDisplayMode, selected);
        }
    }

    private TypedArray getFontFamilyIds() {
        return requireContext().getResources().obtainTypedArray(R.array.font_article_ids);
    }

    private List<String> getFontFamilyNames() {
        // The names array drives how many font buttons exist, and its order must match
        // font_article_ids.
        return Arrays.asList(requireContext().getResources().getStringArray(R.array.font_article_display_names));
    }

    private void setUpFontButtons(DialogReaderTextSettingsBinding binding) {
        List<String> fontNames = getFontFamilyNames();
        TypedArray fontsIds = getFontFamilyIds();

        for (int i = 0; i < fontNames.size(); i++) {
            // Inflated with the container as parent but not attached, so the layout params come
            // from the container. That makes the MarginLayoutParams cast below valid once the view
            // is added.
            FontButtonLayoutBinding buttonBinding = FontButtonLayoutBinding.inflate(getLayoutInflater(), binding.fontButtonsContainer, false);

            View selectedFontButtonContainer = buttonBinding.getRoot();
            // The tag holds the button's position, matching the font index saved when it is
            // clicked.
            selectedFontButtonContainer.setTag(i);

            String fontName = fontNames.get(i);
            buttonBinding.fontSelectText.setText(fontName);
            // The typeface comes from the resource id at the same position. An id of 0 is the
            // fallback if the entry is missing.
            buttonBinding.fontSelectButton.setTypeface(FontResources.getFont(requireContext(), fontsIds.getResourceId(i, 0)));
            buttonBinding.fontSelectButton.setContentDescription(getString(se.synenia.media.reader.base.R.string.change_font_to, fontName));
            // The lambda needs an effectively final copy of the loop index.
            int finalI = i;
            buttonBinding.fontSelectButton.setOnClickListener((v) -> {
                ThemedDisplayMode themedMode = getThemedDisplayMode();
                // The index is saved first, then this button is highlighted at once.
                // updateFontButtons then restyles every button, including this one, before the
                // change is posted.
                Preferences.setFontIndex(finalI);
                updateSelectableButtonAppearance(true, themedMode, buttonBinding.fontSelectButton);
                updateFontButtons(binding, themedMode, finalI);
                postChangedEvent();
            });
            binding.fontButtonsContainer.addView(selectedFontButtonContainer);

            // Every button except the last gets a 5dp end margin, so none trails after the row.
            if (i < fontNames.size() - 1) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) selectedFontButtonContainer.getLayoutParams();
                marginLayoutParams.setMarginEnd(ViewUtils.dpToPx(5));
                selectedFontButtonContainer.setLayoutParams(marginLayoutParams);
            }
        }
    }

    private void updateFontButtons(DialogReaderTextSettingsBinding binding, DisplayMode displayMode, int selectedIndex) {
        // Assumes each child of the container was inflated from the font button layout, because
        // each one is re-bound with FontButtonLayoutBinding.bind.
        for (int i = 0; i < binding.fontButtonsContainer.getChildCount(); i++) {
            FontButtonLayoutBinding buttonBinding = FontButtonLayoutBinding.bind(binding.fontButtonsContainer.getChildAt(i));

            boolean selected = i == selectedIndex;

            String buttonContentDescription = getString(se.synenia.media.reader.base.R.string.change_font_to, buttonBinding.fontSelectText.getText());

            if (selected) {
                // The selected button's description wraps the plain "change font" text in the
                // accessibility "selected" template.
                buttonBinding.fontSelectButton.setContentDescription(getString(se.synenia.media.reader.base.R.string.accessibility_selected_x, buttonContentDescription));
            } else {
                buttonBinding.fontSelectButton.setContentDescription(buttonContentDescription);
            }
            updateSelectableButtonAppearance(selected, displayMode, buttonBinding.fontSelectButton);
            buttonBinding.fontSelectText.setTextColor(displayMode.getColor(DisplayMode.ColorType.foregroundColor, requireContext()));
        }
    }

    private void updateSelectableButtonAppearance(boolean selected, DisplayMode mode, MaterialButton button) {
        // Colours resolve against the button's own context rather than requireContext().
        Context context = button.getContext();

        if (selected) {
            // Selected: accent background with its complementary text colour. Unselected: bar
            // background with the normal foreground colour.
            updateButtonBackground(button, mode.getColor(DisplayMode.ColorType.accentColor, context));
            button.setTextColor(mode.getColor(DisplayMode.ColorType.accentComplementaryColor, context));
        } else {
            updateButtonBackground(button, mode.getColor(DisplayMode.ColorType.barBackgroundColor, context));
            button.setTextColor(mode.getColor(DisplayMode.ColorType.foregroundColor, context));
        }
    }

    private void updateIndicators(DialogReaderTextSettingsBinding binding) {
        Context context = requireContext();
        // Each indicator is read from preferences, so all three show stored values, not pending
        // ones.
        updateTextSizeIndicator(binding, getTextSizeFactor(context));
        updateLineSpacingIndicator(binding, getLineSpacing(context));
        updateLineWidthIndicator(binding, getLineWidth(context));
    }

    private void updateTabView(DialogReaderTextSettingsBinding binding, ReaderSettingsTab tab) {
        switch (tab) {
            case TEXT:
                // The indicator fades run for 150 ms and are not cancelled. A quick second tap
                // starts new animations on the same views.
                binding.settingTabIndicatorText.animate()
                        .alpha(1.0f)
                        .setDuration(150);
                binding.settingTabIndicatorTheme.animate()
                        .alpha(0.0f)
                        .setDuration(150);

                binding.settingTabContainerTheme.setVisibility(View.GONE);
                binding.settingTabContainerText.setVisibility(View.VISIBLE);

                binding.settingTabButtonText.setContentDescription(getString(se.synenia.media.reader.base.R.string.accessibility_selected_x, getString(se.synenia.media.reader.base.R.string.text_setting_tab_text)));
                binding.settingTabButtonTheme.setContentDescription(getString(se.synenia.media.reader.base.R.string.text_setting_tab_theme));

                break;
            case THEME:
                binding.settingTabIndicatorText.animate()
                        .alpha(0.0f)
                        .setDuration(150);
                binding.settingTabIndicatorTheme.animate()
                        .alpha(1.0f)
                        .setDuration(150);

                binding.settingTabContainerText.setVisibility(View.GONE);
                binding.settingTabContainerTheme.setVisibility(View.VISIBLE);

                // Posted so the display-mode buttons restyle on a later main-thread pass, after
                // the theme container has been made visible.
                binding.settingTabButtonTheme.post(() -> updateDisplayModeButtons(binding));

                // Only the active tab's description gets the "selected" wrapper; the other gets
                // its plain name.
                binding.settingTabButtonTheme.setContentDescription(getString(se.synenia.media.reader.base.R.string.accessibility_selected_x, getString(se.synenia.media.reader.base.R.string.text_setting_tab_theme)));
                binding.settingTabButtonText.setContentDescription(getString(se.synenia.media.reader.base.R.string.text_setting_tab_text));
        }
    }
}
