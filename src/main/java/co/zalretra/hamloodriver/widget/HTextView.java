/*
 * Sets the app's typeface on every HTextView as it is built, and lets other widgets apply the same
 * font to their own TextViews through applyFont. updateStyle also picks the text direction from
 * the current text, so it has to run again after the text changes for the direction to follow.
 */
package co.zalretra.hamloodriver.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import co.zalretra.hamloodriver.HamlooApplication;

/**
 * A TextView in the app's font (normal.ttf, keeping a bold or italic style that the layout asks for).
 */
public class HTextView extends TextView {

    public HTextView(Context context) {
        super(context);
        applyFont(this);
    }

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this);
    }

    public HTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(this);
    }

    /**
     * Applies the font again and sets the reading direction from the text: text without Persian
     * letters (an email, a number) reads left to right, other text right to left.
     */
    public void updateStyle() {
        applyFont(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Text direction exists only from API 17 on; older devices keep the default direction.
            setTextDirection(hasPersianLetter(getText()) ? TEXT_DIRECTION_RTL : TEXT_DIRECTION_LTR);
        }
    }

    static boolean hasPersianLetter(CharSequence text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            // A single character in the Arabic block or its presentation forms is enough: "12345"
            // gives false, a name with one Persian letter gives true, and null or empty text gives
            // false.
            if (block == Character.UnicodeBlock.ARABIC
                    || block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A
                    || block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the app's typeface on the view. Skipped in the layout preview and before the
     * application object exists.
     */
    static void applyFont(TextView view) {
        HamlooApplication app = HamlooApplication.getInstance();
        if (view.isInEditMode() || app == null) {
            return;
        }
        Typeface current = view.getTypeface();
        // The style comes from the current typeface, so bold set in the layout stays bold; with no
        // typeface the style is NORMAL.
        view.setTypeface(app.getNormalTypeface(), current != null ? current.getStyle() : Typeface.NORMAL);
    }
}
