/*
 * Stand-in for the MPAndroidChart class of this name, which no registry here serves as a usable
 * jar. Only the members this app calls, written for this app.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
