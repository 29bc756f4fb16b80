/*
 * Builds a vertical stack in code: a hint label that stays hidden while it is empty, a row in
 * which the Spinner takes the free width beside an optional icon at the right, and a 1 dp grey
 * line. It only lays out and styles these views; entries and selection listeners go straight to
 * the Spinner that getSpinner returns.
 */
package co.zalretra.hamloodriver.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * A labelled choice row like HEditTextView: the hint as a small label, under it a Spinner with
 * its icon on the right, and a line under them.
 */
public class HSpinnerView extends LinearLayout {

    private TextView hint;
    private Spinner spinner;
    private ImageView icon;
    private View line;

    public HSpinnerView(Context context) {
        super(context);
        init(context);
    }

    public HSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HSpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        hint = new HTextView(context);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        hint.setTextColor(Color.GRAY);
        hint.setGravity(Gravity.RIGHT);
        hint.setVisibility(GONE);
        addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Kept left to right so the icon stays at the right edge in right-to-left layouts too.
            row.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }
        spinner = new Spinner(context);
        row.addView(spinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setVisibility(GONE);
        // Sizes are in dp through HEditTextView.dp and match the edit row's, so the two kinds of
        // rows line up.
        int size = HEditTextView.dp(context, 24);
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.leftMargin = HEditTextView.dp(context, 8);
        row.addView(icon, iconParams);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, HEditTextView.dp(context, 1)));
    }

    public void setHint(CharSequence text) {
        hint.setText(text);
        // Null or empty text hides the label, so no empty line is left above the spinner.
        hint.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    /**
     * The drawable resource shown beside the spinner; 0 hides the icon.
     */
    public void setIcon(int res) {
        // 0 clears the image as well as hiding the icon.
        if (res == 0) {
            icon.setImageDrawable(null);
            icon.setVisibility(GONE);
        } else {
            icon.setImageResource(res);
            icon.setVisibility(VISIBLE);
        }
    }

    public void setLine(int res) {
        // Replaces the grey colour with the given drawable resource.
        line.setBackgroundResource(res);
    }

    public Spinner getSpinner() {
        // Returns the inner Spinner itself, so adapters and listeners set on it take effect at
        // once.
        return spinner;
    }
}
