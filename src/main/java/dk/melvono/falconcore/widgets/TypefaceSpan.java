/*
 * Text span that forces one shared app typeface onto its text. It sets the same typeface and the
 * subpixel flag both when text is measured and when it is drawn, so that laid-out widths match
 * what is painted.
 */
package dk.melvono.falconcore.widgets;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import dk.melvono.falconcore.base.BaseApp;

public class TypefaceSpan extends MetricAffectingSpan {
    private Typeface mTypeface;

    public TypefaceSpan() {
        // The typeface is fetched once, when each span is constructed.
        mTypeface = BaseApp.getTypeface(BaseApp.TYPEFACE_OPENSANS_REGULAR);
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        ds.setTypeface(mTypeface);

        ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
