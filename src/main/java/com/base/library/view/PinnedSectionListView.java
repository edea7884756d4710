/*
 * ListView that, after drawing its rows, draws a copy of the current section header at the top.
 * The section is the nearest row at or above the first visible position whose view type the
 * adapter marks as pinned. That header view is built from the adapter and cached until the section
 * or width changes. The next header pushes it up as it approaches.
 */
package com.base.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题悬停在顶部的ListView。当前分组的标题行画在列表顶部，下一个标题到来时把它推上去。
 * 只在绘制时计算，不占用 OnScrollListener
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    /**
     * -1 means no header has been cached yet.
     */
    private int pinnedPosition = -1;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isPinned(int position) {
        ListAdapter adapter = getAdapter();
        // The wrapper is unwrapped only to test for the pinned-section interface. Positions and
        // view types are still read from getAdapter(), so header rows are counted.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof PinnedSectionListAdapter) || position >= getAdapter().getCount()) {
            return false;
        }
        int type = getAdapter().getItemViewType(position);
        // The wrapper's header and footer rows report a negative view type, which this check
        // excludes.
        return type >= 0 && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(type);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition();
        if (getAdapter() == null || getChildCount() == 0) {
            return;
        }
        int section = first;
        // Walks back from the first visible row to its section header; if there is no header
        // above, nothing is pinned.
        while (section >= 0 && !isPinned(section)) {
            section--;
        }
        // Nothing is drawn when the first visible row is itself the header and sits fully in
        // place, since the real row already shows it.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The pinned view is rebuilt only when the section or the width changes, not on every
        // frame.
        if (section != pinnedPosition || pinnedView == null || pinnedView.getWidth() != width) {
            pinnedView = getAdapter().getView(section, null, this);
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            // Only the first header below the top row matters. With a 50 px pinned view and the
            // next header 30 px below the padding, offset is 30 - 50 = -20, sliding the pinned
            // view up by 20 px.
            if (isPinned(first + i)) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                if (top < pinnedView.getHeight()) {
                    offset = top - pinnedView.getHeight();
                }
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
