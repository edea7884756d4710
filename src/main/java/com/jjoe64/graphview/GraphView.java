/*
 * Abstract LinearLayout base for charts, holding the immutable point type that series are built
 * from.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 图表基类
 */
public abstract class GraphView extends LinearLayout {

    /**
     * 一个数据点：横坐标、纵坐标，drawPoint 表示是否画点和横坐标标签
     */
    public static class GraphViewData {
        public final KeyValuePair x;
        public final double y;
        public final boolean drawPoint;

        public GraphViewData(KeyValuePair x, double y, boolean drawPoint) {
            this.x = x;
            this.y = y;
            this.drawPoint = drawPoint;
        }
    }

    public GraphView(Context context) {
        super(context);
        // A LinearLayout skips its own drawing by default; clearing this flag lets onDraw run for
        // subclasses that paint the chart.
        setWillNotDraw(false);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }
}
