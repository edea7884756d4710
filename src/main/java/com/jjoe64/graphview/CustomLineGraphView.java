/*
 * Draws a line chart on a canvas. resetValues sets the arrays that fix the x labels and the y
 * range, and clears the series. initializeGraphView then derives maxY, and addNewSeries adds the
 * lines. setScrollable, the unit, the alignment and the grid setters do not redraw and take effect
 * on the next draw. onDraw lays out the label column, grid and x labels, then strokes each series
 * through the points inside the viewport.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图：左侧纵坐标标签和横向网格线，drawPoint 的点画圆点并在下方标出横坐标
 */
public class CustomLineGraphView extends GraphView {

    /**
     * Four bands, so five horizontal grid lines and labels.
     */
    private static final int ROWS = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<GraphViewSeries> series = new ArrayList<>();
    private final List<GraphViewData[]> axisValues = new ArrayList<>();
    private double viewportStart;
    /**
     * Zero until setScrollable is called; inViewport is then false for every point, so no points
     * or x labels are drawn.
     */
    private double viewportSize;
    /**
     * Stays at ROWS until initializeGraphView runs.
     */
    private double maxY = ROWS;
    private Paint.Align verticalAlign = Paint.Align.LEFT;
    private String verticalUnit = "";
    private boolean onlyHoriLines;

    public CustomLineGraphView(Context context) {
        super(context);
    }

    public CustomLineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置决定坐标范围的数据，null 表示没有
     */
    public void resetValues(GraphViewData[] values, GraphViewData[] values2, GraphViewData[] values3) {
        axisValues.clear();
        for (GraphViewData[] v : new GraphViewData[][]{values, values2, values3}) {
            if (v != null) {
                axisValues.add(v);
            }
        }
        // Series are cleared here, so addNewSeries must follow resetValues.
        series.clear();
        invalidate();
    }

    /**
     * 横坐标的个数
     */
    public double getValuesMaxLength() {
        int max = 0;
        for (GraphViewData[] values : axisValues) {
            for (GraphViewData d : values) {
                // key+1 counts positions from 0; keys 0..6 give 7. With no arrays the result is 0.
                max = Math.max(max, d.x.key + 1);
            }
        }
        return max;
    }

    /**
     * 显示从 start 开始的 size 个横坐标
     */
    public void setScrollable(double start, double size) {
        viewportStart = start;
        viewportSize = size;
    }

    public void setVerticalLabelsLayoutInParent(Paint.Align align) {
        verticalAlign = align;
    }

    public void setVerticalUnit(String unit) {
        verticalUnit = unit;
    }

    /**
     * 清空折线，只留坐标
     */
    public void setEmptyGraphView() {
        series.clear();
        invalidate();
    }

    public void setOnlyDrawHoriLines(boolean onlyHoriLines) {
        this.onlyHoriLines = onlyHoriLines;
    }

    /**
     * 按数据的最大值算出纵坐标范围（ROWS 的整数倍）
     */
    public void initializeGraphView() {
        double max = 0;
        for (GraphViewData[] values : axisValues) {
            for (GraphViewData d : values) {
                max = Math.max(max, d.y);
            }
        }
        // For a largest y of 13: ceil(13/4)*4 = 16. A largest y of 0, or only negative values,
        // gives 4.
        maxY = Math.max(ROWS, Math.ceil(max / ROWS) * ROWS);
        invalidate();
    }

    public void addNewSeries(GraphViewSeries.GraphViewSeriesStyle style, String description, GraphViewData[] values) {
        series.add(new GraphViewSeries(style, description, values));
        invalidate();
    }

    private String label(double value) {
        // Whole numbers drop the decimal, so 16 with unit "%" becomes "16%".
        return (value == Math.floor(value) ? String.valueOf((long) value) : String.format("%.1f", value)) + verticalUnit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float pad = 8 * density;
        paint.setTextSize(10 * density);
        // Width is measured on the label of maxY.
        float labelWidth = paint.measureText(label(maxY)) + pad;
        float left = getPaddingLeft() + labelWidth + pad;
        float right = getWidth() - getPaddingRight() - pad;
        float top = getPaddingTop() + pad;
        // One text line is reserved below the plot for x labels.
        float bottom = getHeight() - getPaddingBottom() - paint.getTextSize() - pad;
        // If the view is too small for a plot area, nothing is drawn past the superclass.
        if (right <= left || bottom <= top) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        for (int i = 0; i <= ROWS; i++) {
            // i=0 is the bottom line and i=ROWS the top one.
            float y = bottom - i * (bottom - top) / ROWS;
            paint.setColor(Color.parseColor("#E5E5E5"));
            canvas.drawLine(left, y, right, y, paint);
            paint.setColor(Color.GRAY);
            paint.setTextAlign(verticalAlign);
            // LEFT starts at the padding, RIGHT ends just before the plot, and CENTER sits
            // mid-column.
            float x = verticalAlign == Paint.Align.LEFT ? getPaddingLeft() + pad
                    : verticalAlign == Paint.Align.RIGHT ? left - pad : getPaddingLeft() + pad + labelWidth / 2;
            // Since maxY is a multiple of ROWS, labels are whole, e.g. 0, 4, 8, 12, 16. Adding a
            // third of the text size roughly centers the text on the line.
            canvas.drawText(label(maxY * i / ROWS), x, y + paint.getTextSize() / 3, paint);
        }
        // A viewport of 7 gives 6 gaps; sizes of 1 or less divide by 1.
        float step = (right - left) / (float) Math.max(1, viewportSize - 1);
        paint.setTextAlign(Paint.Align.CENTER);
        for (GraphViewData[] values : axisValues) {
            for (GraphViewData d : values) {
                if (d.drawPoint && inViewport(d)) {
                    // With start 2, key 5 and step 50, x is left+150.
                    float x = left + (float) (d.x.key - viewportStart) * step;
                    if (!onlyHoriLines) {
                        paint.setColor(Color.parseColor("#E5E5E5"));
                        canvas.drawLine(x, top, x, bottom, paint);
                    }
                    paint.setColor(Color.GRAY);
                    // Only entries with drawPoint get an x label and, unless only horizontal lines
                    // are wanted, a vertical grid line.
                    canvas.drawText(d.x.value, x, bottom + paint.getTextSize() + pad / 2, paint);
                }
            }
        }
        for (GraphViewSeries s : series) {
            Path path = new Path();
            boolean first = true;
            paint.setColor(s.style.color);
            for (GraphViewData d : s.values) {
                // Skipped points are bridged, so the path joins the visible points in array order.
                if (!inViewport(d)) {
                    continue;
                }
                float x = left + (float) (d.x.key - viewportStart) * step;
                // y equal to maxY reaches top and 0 reaches bottom; with maxY 16, y 4 sits a
                // quarter of the way up.
                float y = bottom - (float) (d.y / maxY) * (bottom - top);
                if (first) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                first = false;
                if (d.drawPoint) {
                    paint.setStyle(Paint.Style.FILL);
                    // Dots use FILL with a radius 1.5 times the line thickness.
                    canvas.drawCircle(x, y, s.style.thickness * density * 1.5f, paint);
                }
            }
            // STROKE is set after the loop because the dots above switched the paint to FILL.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(s.style.thickness * density);
            canvas.drawPath(path, paint);
        }
    }

    private boolean inViewport(GraphViewData d) {
        // The range is half-open: start 2 and size 7 cover keys 2 through 8.
        return d.x.key >= viewportStart && d.x.key < viewportStart + viewportSize;
    }
}
