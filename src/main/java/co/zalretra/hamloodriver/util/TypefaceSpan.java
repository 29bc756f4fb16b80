package co.zalretra.hamloodriver.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import co.zalretra.hamloodriver.HamlooApplication;

/**
 * Measures and draws spanned text in the application's normal typeface with subpixel positioning.
 */
public class TypefaceSpan extends MetricAffectingSpan {
    private Typeface typeface;

    /**
     * The typeface is fetched once, when the span is built.
     */
    public TypefaceSpan() {
        if (typeface == null) {
            typeface = HamlooApplication.getInstance().getNormalTypeface();
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);

        // ORs the flag into the existing ones so other paint flags stay set; the draw method does
        // the same, so measuring and drawing agree.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
