/*
 * Immutable description of one plotted line: its stroke style, a legend text and its points as
 * GraphViewData. Every field is set once in a constructor and read directly.
 */
package com.jjoe64.graphview;

/**
 * 一条折线：样式、说明和数据点
 */
public class GraphViewSeries {

    public static class GraphViewSeriesStyle {
        public final int color;
        public final int thickness;

        /**
         * @param thickness 线宽，单位dp
         */
        public GraphViewSeriesStyle(int color, int thickness) {
            this.color = color;
            this.thickness = thickness;
        }
    }

    public final GraphViewSeriesStyle style;
    public final String description;
    /**
     * The caller's array itself is stored, not a copy, so later writes to it show through here.
     */
    public final GraphView.GraphViewData[] values;

    public GraphViewSeries(GraphViewSeriesStyle style, String description, GraphView.GraphViewData[] values) {
        this.style = style;
        this.description = description;
        this.values = values;
    }
}
