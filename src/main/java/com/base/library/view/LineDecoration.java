/*
 * RecyclerView decoration that reserves space below rows and paints a divider there in one color
 * and height, inset from the list padding by optional margins. Instances come from the
 * getDefDecoration factories, which resolve color and dimension resource ids. getItemOffsets and
 * onDraw share hasLine, so the reserved space and the painted line always match.
 */
package com.base.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表行之间的横向分割线，可设左右缩进
 */
public class LineDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;
    private final boolean drawLast;
    private final int leftMargin;
    private final int rightMargin;

    private LineDecoration(int color, int height, boolean drawLast, int leftMargin, int rightMargin) {
        paint.setColor(color);
        this.height = height;
        this.drawLast = drawLast;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
    }

    public static LineDecoration getDefDecoration(Context c, @ColorRes int color, @DimenRes int height) {
        return getDefDecoration(c, color, height, false);
    }

    /**
     * @param drawLast 最后一行下面是否也画线
     */
    public static LineDecoration getDefDecoration(Context c, @ColorRes int color, @DimenRes int height, boolean drawLast) {
        // -1 for both margins means no indent on either side.
        return getDefDecoration(c, color, height, drawLast, -1, -1);
    }

    /**
     * @param leftMargin  左缩进的尺寸资源，-1 表示没有
     * @param rightMargin 右缩进的尺寸资源，-1 表示没有
     */
    public static LineDecoration getDefDecoration(Context c, @ColorRes int color, @DimenRes int height, boolean drawLast,
                                                  @DimenRes int leftMargin, int rightMargin) {
        // Every resource is resolved once here into a color and pixel sizes, and a margin of -1
        // becomes 0. For example, a 16 dp margin resource at density 2 becomes 32 px.
        return new LineDecoration(c.getResources().getColor(color), c.getResources().getDimensionPixelSize(height), drawLast,
                leftMargin == -1 ? 0 : c.getResources().getDimensionPixelSize(leftMargin),
                rightMargin == -1 ? 0 : c.getResources().getDimensionPixelSize(rightMargin));
    }

    private boolean hasLine(View view, RecyclerView parent, RecyclerView.State state) {
        // Without drawLast, the last adapter position gets no line: with 10 items, positions 0 to
        // 8 get one and 9 does not.
        return drawLast || parent.getChildAdapterPosition(view) < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom edge is offset, leaving height pixels under each row that has a line.
        outRect.set(0, 0, 0, hasLine(view, parent, state) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + leftMargin;
        // The line spans the list width minus its padding and the two margins.
        int right = parent.getWidth() - parent.getPaddingRight() - rightMargin;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasLine(child, parent, state)) {
                // The line starts below the child's bottom margin, inside the space reserved by
                // getItemOffsets.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                c.drawRect(left, top, right, top + height, paint);
            }
        }
    }
}
