/*
 * Stand-in for the MPAndroidChart class of this name, which no registry here serves as a usable
 * jar. Only the members this app calls, written for this app.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    private YAxisValueFormatter valueFormatter;

    public void setValueFormatter(YAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * The renderer draws the lowest and highest labels only, so the count is not used.
     */
    public void setLabelCount(int count, boolean force) {
    }

    /**
     * Through the formatter when one is set, else the plain number.
     */
    public String getFormattedLabel(float value) {
        return valueFormatter == null ? String.valueOf(value) : valueFormatter.getFormattedValue(value, this);
    }
}
