// A small replacement for the chart library MPAndroidChart 3.x (com.github.mikephil.charting), which is
// not served here: only the members that the income fragments call.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * A chart with x and y axes. It draws the y grid lines, the x axis line, the data (by the
 * subclass), the x labels that the x axis's formatter gives for the first data set's entries and
 * the description. The y range runs from 0 (or the smallest value, if negative) to the largest
 * value plus the left axis's space top; the x range holds every entry with half a step each side.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>>
        extends Chart<T> {
    protected YAxis mAxisLeft = new YAxis();
    protected YAxis mAxisRight = new YAxis();
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mDrawGridBackground = false;
    protected final RectF mContentRect = new RectF();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mXMin, mXRange, mYMin, mYRange;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * This flag and the double-tap flag are only stored: this stub handles no touches, so neither
     * gesture zooms, unlike MPAndroidChart.
     */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    /**
     * Only stored: no grid background is drawn, whereas MPAndroidChart fills the content area with
     * its grid background colour.
     */
    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    protected float getPixelX(float x) {
        return mContentRect.left + (x - mXMin) / mXRange * mContentRect.width();
    }

    protected float getPixelY(float y) {
        return mContentRect.bottom - (y - mYMin) / mYRange * mContentRect.height();
    }

    /** Draws the data sets into mContentRect through getPixelX/getPixelY. */
    protected abstract void drawData(Canvas canvas, float dp);

    /** Draws one value in its data set's look, centred on x; below puts its top at y. */
    protected void drawValue(Canvas canvas, IDataSet<? extends Entry> set, float value,
                             float x, float y, boolean below, float dp) {
        mTextPaint.setTypeface(set.getValueTypeface());
        mTextPaint.setTextSize(set.getValueTextSize() * dp);
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        String text = value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
        canvas.drawText(text, x, below ? y - mTextPaint.ascent() : y - mTextPaint.descent(), mTextPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        if (mData == null || mData.getEntryCount() == 0) {
            mTextPaint.setTypeface(null);
            mTextPaint.setTextSize(12f * dp);
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        mXMin = mData.getXMin() - 0.5f;
        mXRange = mData.getXMax() + 0.5f - mXMin;
        mYMin = Math.min(0f, mData.getYMin());
        mYRange = (Math.max(0f, mData.getYMax()) - mYMin) * (1f + mAxisLeft.getSpaceTop() / 100f);
        if (mYRange <= 0f) {
            mYRange = 1f;
        }

        // The x labels, and the height they take once turned by the rotation angle.
        IDataSet<? extends Entry> first = mData.getDataSetByIndex(0);
        boolean drawLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        String[] labels = new String[drawLabels ? first.getEntryCount() : 0];
        mTextPaint.setTypeface(mXAxis.getTypeface());
        mTextPaint.setTextSize(mXAxis.getTextSize() * dp);
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        double angle = Math.toRadians(mXAxis.getLabelRotationAngle());
        float lineHeight = mTextPaint.descent() - mTextPaint.ascent();
        float labelSpace = 0f;
        for (int i = 0; i < labels.length; i++) {
            labels[i] = mXAxis.getValueFormatter().getFormattedValue(first.getEntryForIndex(i).getX(), mXAxis);
            float width = mTextPaint.measureText(labels[i]);
            labelSpace = Math.max(labelSpace, (float) (Math.abs(width * Math.sin(angle))
                    + Math.abs(lineHeight * Math.cos(angle))) + 4f * dp);
        }
        XAxis.XAxisPosition position = mXAxis.getPosition();
        boolean top = position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.TOP_INSIDE;
        float pad = 8f * dp;
        mContentRect.set(pad, pad + (top ? labelSpace : 0f), getWidth() - pad,
                getHeight() - pad - (top ? 0f : labelSpace));

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp);
        mPaint.setColor(Color.GRAY);
        // Only the left axis's grid lines are drawn, spaced evenly by its label count; no y-axis
        // labels, no right axis and no legend are drawn, all of which MPAndroidChart draws by
        // default.
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
            int count = mAxisLeft.getLabelCount();
            for (int i = 0; i < count; i++) {
                float y = mContentRect.bottom - mContentRect.height() * i / (count - 1);
                canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mPaint);
            }
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            for (int i = 0; i < first.getEntryCount(); i++) {
                float x = getPixelX(first.getEntryForIndex(i).getX());
                canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mPaint);
            }
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            float y = top ? mContentRect.top : mContentRect.bottom;
            canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mPaint);
        }

        drawData(canvas, dp);

        mTextPaint.setTypeface(mXAxis.getTypeface());
        mTextPaint.setTextSize(mXAxis.getTextSize() * dp);
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float centreY = top ? mContentRect.top - labelSpace / 2f : mContentRect.bottom + labelSpace / 2f;
        for (int i = 0; i < labels.length; i++) {
            canvas.save();
            canvas.translate(getPixelX(first.getEntryForIndex(i).getX()), centreY);
            canvas.rotate(mXAxis.getLabelRotationAngle());
            canvas.drawText(labels[i], 0f, -(mTextPaint.ascent() + mTextPaint.descent()) / 2f, mTextPaint);
            canvas.restore();
        }

        String description = mDescription.getText();
        if (mDescription.isEnabled() && description != null && description.length() > 0) {
            mTextPaint.setTypeface(mDescription.getTypeface());
            mTextPaint.setTextSize(mDescription.getTextSize() * dp);
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - pad, getHeight() - pad, mTextPaint);
        }
    }
}
