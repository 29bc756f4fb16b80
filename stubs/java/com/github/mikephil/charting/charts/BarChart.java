// A small replacement for the chart library MPAndroidChart 3.x (com.github.mikephil.charting), which is
// not served here: only the members that the income fragments call.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Draws each entry as a bar 0.85 steps wide in its data set's colour, with its value. */
public class BarChart extends BarLineChartBase<BarData> {
    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stored: no shadow is ever drawn, whereas MPAndroidChart draws a grey shadow behind each
     * bar.
     */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public boolean isDrawBarShadowEnabled() {
        return mDrawBarShadow;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return mDrawValueAboveBar;
    }

    @Override
    protected void drawData(Canvas canvas, float dp) {
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float top = getPixelY(Math.max(0f, e.getY()));
                float bottom = getPixelY(Math.min(0f, e.getY()));
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor());
                canvas.drawRect(getPixelX(e.getX() - 0.425f), top, getPixelX(e.getX() + 0.425f), bottom, mPaint);
                if (set.isDrawValuesEnabled()) {
                    drawValue(canvas, set, e.getY(), getPixelX(e.getX()),
                            mDrawValueAboveBar ? top - 4f * dp : top + 4f * dp, !mDrawValueAboveBar, dp);
                }
            }
        }
    }
}
