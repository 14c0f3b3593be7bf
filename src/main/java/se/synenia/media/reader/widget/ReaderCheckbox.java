/*
 * A clickable two-state image view that shows one of two vector images loaded from raw resources.
 * The constructor loads both images and recolours their named classes from the view's XML
 * attributes. It also installs a click listener that toggles the state. setChecked() swaps the
 * displayed image and notifies the listener only when the state actually changes.
 */
package se.synenia.media.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import se.synenia.media.reader.R;
import se.synenia.media.reader.avg.AvgImage;
import se.synenia.media.reader.avg.AvgImageView;
import se.synenia.media.reader.avg.AvgParser;

public class ReaderCheckbox extends AvgImageView
{
    /**
     * Starts unchecked; nothing in the constructor reads an initial checked attribute.
     */
    private boolean checked = false;
    private final AvgImage avgImageChecked;
    private final AvgImage avgImageUnchecked;
    private OnCheckedChangeListener onCheckedChangeListener = null;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ReaderCheckbox view, boolean isChecked);
    }

    public ReaderCheckbox(Context context) {
        this(context, null);
    }

    public ReaderCheckbox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings({"UnnecessaryThis", "CodeBlock2Expr"})
    public ReaderCheckbox(Context contextExt, AttributeSet attrs, int defStyleAttr) {
        super(contextExt, attrs, defStyleAttr);
        final ReaderCheckbox self = this;

        // A raw resource is shown first; the constructor replaces it once the recoloured images
        // are ready.
        super.setAvgImage(R.raw.circular_checkbox_checked);

        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through setChecked so the click updates the image and fires the listener.
                self.setChecked(!self.checked);
            }
        });

        // NB: R.raw.*, not R.drawable.* for Avg XML:s
        avgImageChecked = AvgParser.createFromRawResourceId(getContext().getResources(), R.raw.circular_checkbox_checked);
        avgImageUnchecked = AvgParser.createFromRawResourceId(getContext().getResources(), R.raw.circular_checkbox_unchecked);

        // Override styling of AvgImage
        TypedArray a = contextExt.obtainStyledAttributes(attrs, R.styleable.ReaderCheckbox);

        // Either parse may return null, so each image is recoloured only if it loaded.
        if (avgImageChecked != null) {
            // A missing colour attribute defaults to 0, which is fully transparent, so unset
            // classes become invisible.
            int backgroundChecked = a.getColor(R.styleable.ReaderCheckbox_backgroundChecked, 0);
            int foregroundChecked = a.getColor(R.styleable.ReaderCheckbox_foregroundChecked, 0);
            avgImageChecked.setColorForClass("background", backgroundChecked);
            avgImageChecked.setColorForClass("foreground", foregroundChecked);

            // Outline and checkmark are overridden only when set in XML; otherwise they keep
            // whatever colour the raw resource gave them.
            if (a.hasValue(R.styleable.ReaderCheckbox_outlineChecked)) {
                int outline = a.getColor(R.styleable.ReaderCheckbox_outlineChecked, foregroundChecked);
                avgImageChecked.setColorForClass("outline", outline);
            }
            if (a.hasValue(R.styleable.ReaderCheckbox_checkmarkChecked)) {
                int checkmark =  a.getColor(R.styleable.ReaderCheckbox_checkmarkChecked, foregroundChecked);
                avgImageChecked.setColorForClass("checkmark", checkmark);
            }
        }

        if (avgImageUnchecked != null) {
            int backgroundUnchecked = a.getColor(R.styleable.ReaderCheckbox_backgroundUnchecked, 0);
            int foregroundUnchecked = a.getColor(R.styleable.ReaderCheckbox_foregroundUnchecked, 0);
            avgImageUnchecked.setColorForClass("background", backgroundUnchecked);
            avgImageUnchecked.setColorForClass("foreground", foregroundUnchecked);
        }

        // The TypedArray is released only after both images have read their colours from it.
        a.recycle();

        // Here checked is still its initial false, so the unchecked image is shown.
        if (checked) {
            super.setAvgImage(avgImageChecked);
        }
        else {
            super.setAvgImage(avgImageUnchecked);
        }
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean isChecked) {
        // The old state has to be compared before it is overwritten so the listener can be skipped
        // for a repeated value.
        boolean hasStateChanged = (this.checked != isChecked);

        this.checked = isChecked;

        if (isChecked) {
            super.setAvgImage(avgImageChecked);
        }
        else {
            super.setAvgImage(avgImageUnchecked);
        }

        // The image is refreshed even for an unchanged state, but the callback fires only on a
        // real change.
        if (hasStateChanged && onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, this.checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

}
