/*
 * Supplies the default load-more footer: one text line, inflated through the FootViewAdder, whose
 * text changes to show the normal, loading, failed and no-more states. Taps anywhere on the footer
 * go to the listener passed to init.
 */
package com.base.library.loadmore;

import android.view.View;
import android.widget.TextView;

import com.base.library.R;

/**
 * 默认的加载更多底部视图：一行文字，显示普通、加载中、失败和没有更多四种状态
 */
public class DefaultLoadMoreViewFactory implements ILoadMoreViewFactory {

    @Override
    public ILoadMoreView madeLoadMoreView() {
        return new LoadMoreView();
    }

    private static class LoadMoreView implements ILoadMoreView {
        private View footView;
        private TextView tvLoadMore;

        @Override
        public void init(FootViewAdder footViewAdder, View.OnClickListener onClickLoadMoreListener) {
            // init must run before any show method, since each of them writes to tvLoadMore, which
            // is set here.
            footView = footViewAdder.addFootView(R.layout.lib_view_load_more);
            tvLoadMore = (TextView) footView.findViewById(R.id.tv_load_more);
            footView.setOnClickListener(onClickLoadMoreListener);
            showNormal();
        }

        @Override
        public void showNormal() {
            tvLoadMore.setText("点击或上拉加载更多");
        }

        @Override
        public void showLoading() {
            tvLoadMore.setText("正在加载…");
        }

        @Override
        public void showFail(Exception e) {
            // The exception is ignored; every failure shows the same retry text.
            tvLoadMore.setText("加载失败，点击重试");
        }

        @Override
        public void showNomore() {
            tvLoadMore.setText("没有更多了");
        }

        @Override
        public void setFooterVisibility(boolean visibility) {
            // GONE rather than INVISIBLE, so a hidden footer takes up no space.
            footView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }
}
