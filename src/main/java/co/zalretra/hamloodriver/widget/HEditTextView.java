/*
 * Builds, in code, a vertical stack of an input row, a 1 dp grey line and a hidden red error text,
 * and forwards text, hint, input type and length limit to the inner EditText. One TextWatcher
 * hides the error on every change to the text, so setError must come after any setText that should
 * not clear the error. The app's font is applied at the end of init, and again through applyStyle
 * after the input type changes. The static dp helper is also used by the other widgets.
 */
package co.zalretra.hamloodriver.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.zalretra.hamloodriver.util.PasswordMaskTransformation;

/**
 * A labelled input row: the field with its icon on the right, a line under them and an error
 * text under the line that shows after setError and hides again once the text is edited.
 */
public class HEditTextView extends LinearLayout {

    private EditText editText;
    private ImageView icon;
    private View line;
    private TextView error;

    public HEditTextView(Context context) {
        super(context);
        init(context);
    }

    public HEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The icon stays on the right whatever the layout direction is.
            row.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }
        editText = new EditText(context);
        // Without its own background the field has no platform underline, so the line view below
        // is the only one.
        editText.setBackgroundDrawable(null);
        editText.setSingleLine(true);
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 gives the field all the width the icon leaves.
        row.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Hidden until setIcon gives a non-zero resource; GONE also removes its 24 dp and its
        // margin from the row.
        icon.setVisibility(GONE);
        int size = dp(context, 24);
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.leftMargin = dp(context, 8);
        row.addView(icon, iconParams);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, dp(context, 1)));

        // Created as an HTextView so the message uses the app's font.
        error = new HTextView(context);
        error.setTextColor(Color.RED);
        error.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Right gravity lines the message up with the right-aligned text of the field.
        error.setGravity(Gravity.RIGHT);
        error.setVisibility(GONE);
        addView(error, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change hides the message, including a setText called from code.
                error.setVisibility(GONE);
            }
        });
        applyStyle();
    }

    static int dp(Context context, float value) {
        // Rounds to whole pixels: at a density of 2, 24 dp gives 48 px and 12 dp gives 24 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    /**
     * The drawable resource shown beside the field; 0 hides the icon.
     */
    public void setIcon(int res) {
        if (res == 0) {
            icon.setImageDrawable(null);
            icon.setVisibility(GONE);
        } else {
            icon.setImageResource(res);
            icon.setVisibility(VISIBLE);
        }
    }

    /**
     * The drawable resource drawn as the line under the field.
     */
    public void setLine(int res) {
        line.setBackgroundResource(res);
    }

    /**
     * Limits the text to at most length characters.
     */
    public void setMax(int length) {
        // Replaces every filter set before with this single one.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    /**
     * Makes the field a password field whose characters show as asterisks.
     */
    public void setPasswordMode() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Set after the input type, because setInputType installs the platform's own password
        // transformation; applyStyle is not called here, so callers that need the app font call it
        // afterwards.
        editText.setTransformationMethod(PasswordMaskTransformation.getInstance());
    }

    /**
     * Applies the app's font to the field again; changing the input type (a password type above
     * all) can replace it.
     */
    public void applyStyle() {
        HTextView.applyFont(editText);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    /**
     * Shows the message under the line; null or an empty message hides it.
     */
    public void setError(CharSequence message) {
        if (message == null || message.length() == 0) {
            error.setVisibility(GONE);
        } else {
            error.setText(message);
            error.setVisibility(VISIBLE);
            // Focus moves to the field that shows the message; hiding the message leaves focus
            // where it is.
            editText.requestFocus();
        }
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }
}
