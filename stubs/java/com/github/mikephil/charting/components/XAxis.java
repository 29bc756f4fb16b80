// A small replacement for the chart library MPAndroidChart 3.x (com.github.mikephil.charting), which is
// not served here: only the members that the income fragments call.
package com.github.mikephil.charting.components;

/** The x axis: where its labels go and how they are turned. */
public class XAxis extends AxisBase {

    /**
     * Here BOTH_SIDED draws only below and the INSIDE positions draw outside, unlike
     * MPAndroidChart.
     */
    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private float mLabelRotationAngle = 0f;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setLabelRotationAngle(float angle) {
        mLabelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return mLabelRotationAngle;
    }
}
