/*
 * Button that reads a font name from its XML attributes and, when one is given, loads that
 * typeface from the app assets and applies it.
 */
package no.norbevex.reader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class NorbevexCustomFontButton extends Button {
	private String font;

	public NorbevexCustomFontButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontButtonArguments);
		// Index 0 is the first attribute of the styleable; when it is absent the value is null and
		// the default typeface stays.
		font = (String) attributes.getText(0);
		attributes.recycle();
		if (font != null) {
			try {
				Typeface myfont = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.local_font, font));
				setTypeface(myfont);
			} catch (RuntimeException e) {
				// Any failure to build the typeface is rethrown with a message from string
				// resources, and the original cause is not attached.
				throw new RuntimeException(context.getResources().getString(R.string.native_typeface_cannot_be_made));
			}
		}
	}
}
