/*
 * Stand-in for the MPAndroidChart class of this name, which no registry here serves as a usable
 * jar. Only the members this app calls, written for this app: a plain renderer that draws each
 * data set as a line in its colour, the axis lines, and the left axis' lowest and highest labels
 * through the axis' value formatter.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {

    private static final float PAD = 16f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LineData data;
    private String description = "";
    private boolean drawGridBackground = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * This renderer offers no selection by touch, so the listener is never called.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = 12f * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize);

        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    min = Math.min(min, e.getVal());
                    max = Math.max(max, e.getVal());
                }
            }
        }
        boolean hasValues = min <= max;
        String lowLabel = hasValues ? axisLeft.getFormattedLabel(min) : "";
        String highLabel = hasValues ? axisLeft.getFormattedLabel(max) : "";

        float left = PAD;
        if (hasValues && axisLeft.isDrawLabelsEnabled()) {
            left += Math.max(paint.measureText(lowLabel), paint.measureText(highLabel)) + PAD / 2;
        }
        float top = PAD + textSize;
        float right = getWidth() - PAD;
        float bottom = getHeight() - PAD - textSize;
        if (right <= left || bottom <= top) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (description != null && !description.isEmpty()) {
            paint.setColor(Color.BLACK);
            canvas.drawText(description, right - paint.measureText(description), getHeight() - PAD / 2, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        if (axisLeft.isDrawAxisLineEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            paint.setStrokeWidth(axisLeft.getAxisLineWidth());
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom : top;
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(xAxis.getAxisLineWidth());
            canvas.drawLine(left, y, right, y, paint);
        }
        // With no entries this stub leaves only the background and axis lines, unlike
        // MPAndroidChart, which draws its no-data text instead.
        if (!hasValues) {
            return;
        }

        float span = max > min ? max - min : 1f;
        int lastIndex = Math.max(data.getXValCount() - 1, 1);
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getEntries()) {
                float x = left + (right - left) * e.getXIndex() / lastIndex;
                // The lowest value sits on the bottom edge and the highest on the top edge, unlike
                // MPAndroidChart, whose y axis by default adds space above and below the data.
                float y = bottom - (bottom - top) * (e.getVal() - min) / span;
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, paint);
        }

        if (axisLeft.isDrawLabelsEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            canvas.drawText(highLabel, PAD, top + textSize / 2, paint);
            canvas.drawText(lowLabel, PAD, bottom, paint);
        }
    }
}
