/*
 * Stand-in for the MPAndroidChart class of this name, which no registry here serves as a usable
 * jar. Only the members this app calls, written for this app.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase {

    boolean drawLabels = true;
    boolean drawAxisLine = true;
    int axisLineColor = 0xFF808080;
    float axisLineWidth = 1f;

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    /**
     * The renderer draws no grid lines.
     */
    public void setDrawGridLines(boolean enabled) {
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }
}
