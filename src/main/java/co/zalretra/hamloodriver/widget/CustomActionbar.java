/*
 * Builds a bar in code with a fixed minimum height: two hidden icons at the left and right edges
 * and a single-line white title centred between them. setTitle, setIcon and setMenu change what
 * shows after construction, and showIcon keeps each icon's image and visibility in step, so a
 * resource of 0 leaves nothing visible or clickable behind. The static rightIcon is overwritten by
 * every bar that is built, so it refers only to the newest bar's menu icon.
 */
package co.zalretra.hamloodriver.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.zalretra.hamloodriver.R;

/**
 * The app's top bar: a centred title, an icon on the left (setIcon) and a menu icon on the right
 * (setMenu), each with its own click listener, and a shadow under the bar.
 */
public class CustomActionbar extends RelativeLayout {

    /**
     * The right icon of the bar built last, the one that setMenu shows; HomeFragment sets its
     * click listener directly.
     */
    public static ImageView rightIcon;

    private TextView title;
    private ImageView leftIcon;
    private ImageView menuIcon;

    public CustomActionbar(Context context) {
        super(context);
        init(context);
    }

    public CustomActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomActionbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setMinimumHeight(HEditTextView.dp(context, 56));
        // The super constructors have already applied any layout background, so the primary colour
        // is only a default.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        int size = HEditTextView.dp(context, 48);
        leftIcon = addIcon(context, size, ALIGN_PARENT_LEFT);
        menuIcon = addIcon(context, size, ALIGN_PARENT_RIGHT);
        // Every new bar replaces this static reference; a bar built earlier keeps its own menuIcon
        // but is no longer reachable through rightIcon.
        rightIcon = menuIcon;

        title = new HTextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        // Margins the width of an icon keep a long title from running under either icon, even
        // while the icons are hidden.
        titleParams.leftMargin = size;
        titleParams.rightMargin = size;
        addView(title, titleParams);

        setShadowVisible(true);
    }

    /** A hidden square icon at one side of the bar, centred vertically. */
    private ImageView addIcon(Context context, int size, int side) {
        int padding = HEditTextView.dp(context, 12);
        ImageView icon = new ImageView(context);
        icon.setPadding(padding, padding, padding, padding);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Stays hidden, and takes no clicks, until setIcon or setMenu gives it a drawable.
        icon.setVisibility(GONE);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(side);
        params.addRule(CENTER_VERTICAL);
        addView(icon, params);
        return icon;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * The drawable resource of the left icon; 0 hides it.
     */
    public void setIcon(int res) {
        showIcon(leftIcon, res);
    }

    public void setIconOnClickListener(OnClickListener listener) {
        leftIcon.setOnClickListener(listener);
    }

    /**
     * The drawable resource of the right (menu) icon; 0 clears and hides it.
     */
    public void setMenu(int res) {
        showIcon(menuIcon, res);
    }

    public void setMenuOnClickListener(OnClickListener listener) {
        menuIcon.setOnClickListener(listener);
    }

    public void setShadowVisible(boolean visible) {
        // Elevation exists only from Lollipop on, so older devices show no shadow at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Visible gives 4 dp of elevation, turned into pixels by HEditTextView.dp.
            setElevation(visible ? HEditTextView.dp(getContext(), 4) : 0);
        }
    }

    /**
     * Shared by both icons, so the left and right icons treat 0 and non-zero resources alike.
     */
    private static void showIcon(ImageView view, int res) {
        if (res == 0) {
            view.setImageDrawable(null);
            view.setVisibility(GONE);
        } else {
            view.setImageResource(res);
            view.setVisibility(VISIBLE);
        }
    }
}
