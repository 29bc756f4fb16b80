// A small replacement for the chart library MPAndroidChart 3.x (com.github.mikephil.charting), which is
// not served here: only the members that the income fragments call.
package com.github.mikephil.charting.components;

/** The chart's legend: only its settings are kept. */
public class Legend extends ComponentBase {
}
