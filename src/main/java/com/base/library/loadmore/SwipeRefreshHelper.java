package com.base.library.loadmore;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 下拉刷新和上拉加载更多。SwipeRefreshLayout 的子控件是 RecyclerView（由 BaseQuickAdapter 填充）时，
 * 滑到列表底部且允许加载、没有加载进行中时调用 loadMore，底部视图由 ILoadMoreViewFactory 生成。
 */
public class SwipeRefreshHelper {

    public interface OnSwipeRefreshListener {
        void onRefresh();
    }

    private final SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private OnSwipeRefreshListener onSwipeRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private ILoadMoreViewFactory.ILoadMoreView loadMoreView;
    private View footView;
    private boolean loadMoreEnable;
    private boolean loadingMore;

    public SwipeRefreshHelper(SwipeRefreshLayout layout) {
        refreshLayout = layout;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onSwipeRefreshListener != null) {
                    onSwipeRefreshListener.onRefresh();
                }
            }
        });
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof RecyclerView) {
                recyclerView = (RecyclerView) layout.getChildAt(i);
            }
        }
        if (recyclerView == null) {
            return;
        }
        loadMoreView = new DefaultLoadMoreViewFactory().madeLoadMoreView();
        loadMoreView.init(new ILoadMoreViewFactory.FootViewAdder() {
            @Override
            public View addFootView(View view) {
                footView = view;
                return view;
            }

            @Override
            public View addFootView(int layoutId) {
                // Inflated for the adapter's FrameLayout box: the RecyclerView may have no layout manager yet.
                return addFootView(LayoutInflater.from(recyclerView.getContext()).inflate(layoutId,
                        new FrameLayout(recyclerView.getContext()), false));
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLoadMore();
            }
        });
        loadMoreView.setFooterVisibility(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                RecyclerView.LayoutManager manager = view.getLayoutManager();
                boolean atEnd = manager instanceof LinearLayoutManager
                        ? ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= manager.getItemCount() - 1
                        : !view.canScrollVertically(1);
                if (atEnd) {
                    tryLoadMore();
                }
            }
        });
    }

    public void setOnSwipeRefreshListener(OnSwipeRefreshListener listener) {
        onSwipeRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * 显示刷新动画并回调 onRefresh
     */
    public void autoRefresh() {
        refreshLayout.setRefreshing(true);
        if (onSwipeRefreshListener != null) {
            onSwipeRefreshListener.onRefresh();
        }
    }

    public void refreshComplete() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * 结束一次加载更多，hasMore 为 false 时显示没有更多并停止加载
     */
    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        if (loadMoreView == null) {
            return;
        }
        if (!hasMore) {
            loadMoreEnable = false;
            attachFooter();
            loadMoreView.setFooterVisibility(true);
            loadMoreView.showNomore();
        } else if (loadMoreEnable) {
            loadMoreView.showNormal();
        }
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        if (loadMoreView == null) {
            return;
        }
        attachFooter();
        loadMoreView.setFooterVisibility(enable);
        loadMoreView.showNormal();
    }

    private void attachFooter() {
        if (recyclerView.getAdapter() instanceof BaseQuickAdapter) {
            ((BaseQuickAdapter) recyclerView.getAdapter()).setFooterView(footView);
        }
    }

    private void tryLoadMore() {
        if (loadMoreEnable && !loadingMore && !refreshLayout.isRefreshing() && onLoadMoreListener != null) {
            loadingMore = true;
            loadMoreView.showLoading();
            onLoadMoreListener.loadMore();
        }
    }
}
