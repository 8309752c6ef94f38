/*
 * Makes a span draw and measure text in a given Typeface object. Both paths go through the same
 * helper, so measured widths match what is drawn.
 */
package dk.melvono.falconcore.widgets;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that applies the given Typeface instead of looking a family up by name. Only
 * when the Typeface is null does the family name apply, as in a plain TypefaceSpan.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface mTypeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (mTypeface == null) {
            super.updateDrawState(ds);
        } else {
            apply(ds, mTypeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        if (mTypeface == null) {
            super.updateMeasureState(paint);
        } else {
            apply(paint, mTypeface);
        }
    }

    /**
     * Bold or italic style already on the paint that the new face lacks is faked, so a bold or
     * italic span underneath still shows.
     */
    private static void apply(Paint paint, Typeface typeface) {
        final Typeface old = paint.getTypeface();
        // A paint with no typeface counts as style 0, plain.
        final int oldStyle = old == null ? 0 : old.getStyle();
        // fake keeps the styles the paint had that the new face lacks. For example, old style
        // BOLD_ITALIC (3) over a plain face (0) gives 3, so bold and skew are both faked.
        final int fake = oldStyle & ~typeface.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            // A skew of -0.25 slants glyphs to the right, imitating italic.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
