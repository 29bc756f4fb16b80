/*
 * An indeterminate ProgressBar that the two shorter constructors build with the platform's default
 * progressBarStyle, the plain round spinner.
 */
package co.zalretra.hamloodriver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate round progress view; screens show and hide it with setVisibility.
 */
public class CircularProgress extends ProgressBar {

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public CircularProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set in every constructor path after super, so layout attributes cannot make it
        // determinate.
        setIndeterminate(true);
    }
}
