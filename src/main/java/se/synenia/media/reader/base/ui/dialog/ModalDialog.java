/*
 * Base class for dialog fragments whose layout a subclass supplies through `createView`. It
 * renders frameless on screens narrower than a tablet. `onCreateView` wraps the subclass view in
 * shared behaviour: a close button, a default font on text children, a created-callback, window
 * styling and back-key dismissal. The close button is looked up inside `top_bar` and the texts
 * inside `content_view`. Callers show the dialog through the activity helpers, which use the tag
 * from `getDialogTag`.
 */
package se.synenia.media.reader.base.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.net.URL;

import se.synenia.media.reader.base.R;
import se.synenia.media.reader.base.generic.extension.HtmlKt;
import se.synenia.media.reader.base.ui.contract.Font;
import se.synenia.media.reader.base.ui.contract.FontWeight;

import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

public abstract class ModalDialog extends DialogFragment {
    /**
     * Threshold in density-independent pixels on the smallest screen side; below it the device
     * counts as a phone.
     */
    private static final int DP_LIMIT_SMALL_TABLET = 600;

    /**
     * Lifecycle-bound scope that subclasses can use with AutoDispose so their subscriptions end
     * with this fragment's lifecycle.
     */
    protected AndroidLifecycleScopeProvider scope;

    public interface OnDialogCreatedListener {
        void onDialogCreated(ModalDialog dialog);
    }

    private OnDialogCreatedListener onModalDialogCreatedListener;

    public ModalDialog() {
        scope = AndroidLifecycleScopeProvider.from(this);
    }

    private static boolean deviceHasSmallScreen(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        int smallestScreenWidth = configuration.smallestScreenWidthDp;

        // Example: a phone with a smallest width of 411 dp gives true, and a tablet at 800 dp
        // gives false.
        return smallestScreenWidth < DP_LIMIT_SMALL_TABLET;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Small screens get a frameless style with a no-action-bar theme; larger screens keep the
        // default dialog style.
        if (deviceHasSmallScreen(getContext())) {
            setStyle(STYLE_NO_FRAME, R.style.Theme_AppCompat_Light_NoActionBar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass view is built first because the close-button and font steps search inside
        // it.
        View view = createView(inflater, container);
        initializeCloseButton(view);
        setTextViewFontDefault(view);

        // The listener runs after the view and fonts are set up, but before the window is styled
        // and before the view is returned.
        if (onModalDialogCreatedListener != null) {
            onModalDialogCreatedListener.onDialogCreated(this);
        }

        Window window = getDialog().getWindow();
        if (window != null) {
            // The no-title feature is requested here, inside `onCreateView`, which runs before the
            // fragment attaches the returned view to the dialog as its content.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getAttributes().windowAnimations = R.style.DialogSlideAnimationUpToDown;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Acts only on key release, so one back press dismisses once, and only when the dialog
            // is cancelable.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && isCancelable()) {
                dismiss();
            }
            // Returning false leaves the key event unconsumed, so the dialog's normal back
            // handling still sees it.
            return false;
        });
        return view;
    }

    abstract public View createView(LayoutInflater inflater, ViewGroup container);

    /**
     * A null tag by default; subclasses override this to give the fragment a tag when shown
     * through `show` or `showNow`.
     */
    public String getDialogTag() {
        return null;
    }

    public void setOnDialogCreatedListener(OnDialogCreatedListener listener) {
        onModalDialogCreatedListener = listener;
    }

    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), getDialogTag());
    }

    public void showNow(FragmentActivity activity) {
        showNow(activity.getSupportFragmentManager(), getDialogTag());
    }

    /**
     * Layouts without `top_bar` get no close handler; when `top_bar` exists, it is expected to
     * contain `close_button`.
     */
    public void initializeCloseButton(View view) {
        View topBar = view.findViewById(R.id.top_bar);

        if (topBar != null) {
            topBar.findViewById(R.id.close_button).setOnClickListener(v -> onCloseButtonClick(v));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismisses before running the base cancel handling, so a cancel such as an outside touch
        // also removes the fragment.
        dismiss();
        super.onCancel(dialog);
    }

    private void onCloseButtonClick(View v) {
        dismiss();
    }

    public String wrapUrl(URL url, String textToLink) {
        // A null URL yields an empty string rather than a link; `textToLink` is inserted as given.
        if (url == null) {
            return "";
        }

        return "<a href=\"" + url + "\">" + textToLink + "</a>";
    }

    public void setTextViewFontDefault(View view) {
        // Always uses `LATO` regular here, not the `Font.app` default.
        Font font = Font.LATO;
        Typeface typeface = font.getTypeface(getContext(), FontWeight.REGULAR);
        setTextViewFont(view, typeface);
    }

    private void setTextViewFont(View view, Typeface typeface) {
        // Only direct `TextView` children of `content_view` are changed; text views nested deeper
        // keep their own typeface.
        View contentView = view.findViewById(R.id.content_view);
        if (contentView instanceof ViewGroup) {
            ViewGroup contentViewGroup = (ViewGroup) contentView;
            for (int index = 0; index < contentViewGroup.getChildCount(); index++) {
                View child = contentViewGroup.getChildAt(index);
                if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    textView.setTypeface(typeface);
                }
            }
        }
    }

    public static void setTextViewHtmlText(TextView textView, String htmlText) {
        // Delegates to a shared Kotlin HTML extension function.
        HtmlKt.setHtmlAsTextOrGone(textView, htmlText);
    }
}
