// A small replacement for the chart library MPAndroidChart 3.x (com.github.mikephil.charting), which is
// not served here: only the members that the income fragments call.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Draws each data set as a line through its entries in its colour, with the set's options. */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas, float dp) {
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    line.moveTo(getPixelX(e.getX()), getPixelY(e.getY()));
                } else {
                    line.lineTo(getPixelX(e.getX()), getPixelY(e.getY()));
                }
            }
            mPaint.setColor(set.getColor());
            // The fill takes the line's own colour at alpha 85, whereas MPAndroidChart fills with
            // the data set's separate fill colour.
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(getPixelX(set.getEntryForIndex(count - 1).getX()), mContentRect.bottom);
                fill.lineTo(getPixelX(set.getEntryForIndex(0).getX()), mContentRect.bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
                mPaint.setColor(set.getColor());
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth() * dp);
            canvas.drawPath(line, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = getPixelX(e.getX());
                float y = getPixelY(e.getY());
                // Circles are plain discs in the line's colour with no hole, unlike
                // MPAndroidChart, which uses a separate circle colour and draws a hole.
                if (set.isDrawCirclesEnabled()) {
                    canvas.drawCircle(x, y, 4f * dp, mPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    drawValue(canvas, set, e.getY(), x, y - 5f * dp, false, dp);
                }
            }
        }
    }
}
