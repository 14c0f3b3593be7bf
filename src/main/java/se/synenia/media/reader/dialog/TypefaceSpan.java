/*
 * Text span that applies a typeface chosen by font and weight, used for both drawing and measuring
 * the spanned text.
 */
package se.synenia.media.reader.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import se.synenia.media.reader.base.ui.contract.Font;
import se.synenia.media.reader.base.ui.contract.FontWeight;

public class TypefaceSpan extends MetricAffectingSpan {
  public final Font font;
  public final FontWeight weight;
  final Typeface typeface;

  public TypefaceSpan(Context context, Font font, FontWeight weight) {
    this.font = font;
    this.weight = weight;
    // Resolved once here, so later draw and measure passes reuse it without another lookup.
    this.typeface = font.getTypeface(context, weight);
  }

  @Override public void updateDrawState(TextPaint tp) {
    tp.setTypeface(typeface);
  }

  /**
   * Measuring with the same typeface as drawing keeps computed text widths consistent with the
   * rendered glyphs.
   */
  @Override public void updateMeasureState(TextPaint p) {
    p.setTypeface(typeface);
  }
}
