// Stand-in for MPAndroidChart 2.x's LineChart (com.github.mikephil.charting.charts). A plain
// view that keeps the LineData it is given and draws each data set as a polyline over the x
// label slots, inside the y range of the left axis (fixed when set, else the data's range),
// with the x labels the axis does not skip, the description and, without data, the no-data text.
// With touch on, a tap picks the nearest entry and shows the marker view there. The library's
// renderers, animation, gestures and zoom are not rebuilt; the settings are only kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class LineChart extends View {

    private LineData data;
    private final XAxis xAxis = new XAxis();
    /**
     * Only the left axis feeds the value range here; no axis labels, right axis or legend are
     * drawn, while MPAndroidChart draws the legend and labels for each enabled y axis.
     */
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private String description = "";
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    /**
     * The border, grid background and y scaling flags are only stored: onDraw draws no border or
     * grid background and nothing zooms, whereas MPAndroidChart draws a grey grid background by
     * default, a border when asked, and zooms on pinch.
     */
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private boolean scaleYEnabled = true;
    private MarkerView markerView;
    private Highlight highlight;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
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
        this.description = description == null ? "" : description;
    }

    public void setNoDataText(String noDataText) {
        this.noDataText = noDataText == null ? "" : noDataText;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setDrawBorders(boolean drawBorders) {
        this.drawBorders = drawBorders;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    public void setScaleYEnabled(boolean scaleYEnabled) {
        this.scaleYEnabled = scaleYEnabled;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    private boolean hasEntries() {
        if (data == null) {
            return false;
        }
        for (LineDataSet set : data.getDataSets()) {
            if (!set.getYVals().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private float[] valueRange() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) {
            min = 0f;
            max = 1f;
        }
        float low = axisLeft.getAxisMinimum(min);
        float high = axisLeft.getAxisMaximum(max);
        if (high <= low) {
            high = low + 1f;
        }
        return new float[]{low, high};
    }

    private int slotCount() {
        int count = data.getXVals().size();
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return Math.max(count, 2);
    }

    private float xFor(int xIndex) {
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingRight() - left;
        return left + width * xIndex / (slotCount() - 1);
    }

    private float yFor(float value, float[] range) {
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom() - (xAxis.isEnabled() ? textPaint.getTextSize() * 1.5f : 0f);
        return bottom - (bottom - top) * (value - range[0]) / (range[1] - range[0]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            if (!noDataText.isEmpty()) {
                canvas.drawText(noDataText, getPaddingLeft(), getHeight() / 2f, textPaint);
            }
            return;
        }
        float[] range = valueRange();
        for (LineDataSet set : data.getDataSets()) {
            linePaint.setColor(set.getColor());
            Entry previous = null;
            for (Entry e : set.getYVals()) {
                float x = xFor(e.getXIndex());
                float y = yFor(e.getVal(), range);
                if (previous != null) {
                    canvas.drawLine(xFor(previous.getXIndex()), yFor(previous.getVal(), range), x, y, linePaint);
                } else if (set.getYVals().size() == 1) {
                    canvas.drawCircle(x, y, linePaint.getStrokeWidth(), linePaint);
                }
                previous = e;
            }
        }
        if (xAxis.isEnabled()) {
            int step = xAxis.getLabelsToSkip() + 1;
            for (int i = 0; i < data.getXVals().size(); i += step) {
                String label = data.getXVals().get(i);
                float x = xFor(i) - textPaint.measureText(label) / 2f;
                x = Math.max(getPaddingLeft(), Math.min(x, getWidth() - getPaddingRight() - textPaint.measureText(label)));
                // The labels always sit at the bottom with no grid lines, whatever setPosition was
                // given; MPAndroidChart places them by the position, TOP by default, and draws
                // vertical grid lines.
                canvas.drawText(label, x, getHeight() - getPaddingBottom() - textPaint.descent(), textPaint);
            }
        }
        if (!description.isEmpty()) {
            canvas.drawText(description, getWidth() - getPaddingRight() - textPaint.measureText(description),
                    getPaddingTop() + textPaint.getTextSize(), textPaint);
        }
        if (markerView != null && highlight != null) {
            LineDataSet set = data.getDataSets().get(highlight.getDataSetIndex());
            for (Entry e : set.getYVals()) {
                if (e.getXIndex() == highlight.getXIndex()) {
                    markerView.refreshContent(e, highlight);
                    markerView.draw(canvas, xFor(e.getXIndex()), yFor(e.getVal(), range));
                    break;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasEntries()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float best = Float.MAX_VALUE;
            for (int s = 0; s < data.getDataSets().size(); s++) {
                for (Entry e : data.getDataSets().get(s).getYVals()) {
                    float distance = Math.abs(xFor(e.getXIndex()) - event.getX());
                    if (distance < best) {
                        best = distance;
                        highlight = new Highlight(e.getXIndex(), s);
                    }
                }
            }
            invalidate();
        }
        return true;
    }
}
