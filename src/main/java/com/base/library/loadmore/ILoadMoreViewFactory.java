/*
 * Contract for pluggable load-more footers: the factory makes an ILoadMoreView, which receives a
 * FootViewAdder and click listener through init, then switches between normal, loading, failed and
 * no-more states.
 */
package com.base.library.loadmore;

import android.view.View;

public interface ILoadMoreViewFactory {

    /**
     * 接口列表，交予外部自定义
     *
     */
    public interface ILoadMoreView {
        void init(FootViewAdder footViewAdder, View.OnClickListener onClickLoadMoreListener);

        void showNormal();

        void showLoading();

        void showFail(Exception e);

        void showNomore();

        void setFooterVisibility(boolean visibility);
    }

    interface FootViewAdder {
        View addFootView(View footView);

        View addFootView(int layoutId);
    }

    ILoadMoreView madeLoadMoreView();
}
