/*
 * Stand-in for the MPAndroidChart class of this name, which no registry here serves as a usable
 * jar. Only the members this app calls, written for this app.
 */
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    /**
     * A palette of five soft colours: green, yellow, blue, orange and red.
     */
    public static final int[] VORDIPLOM_COLORS = {
            0xFF8BC34A, 0xFFFFD54F, 0xFF4FC3F7, 0xFFFF9800, 0xFFE57373
    };
}
