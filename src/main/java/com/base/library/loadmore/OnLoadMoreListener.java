/*
 * Callback invoked to load the next page of a list.
 */
package com.base.library.loadmore;

/**
 * 列表滑到底部时加载下一页
 */
public interface OnLoadMoreListener {
    void loadMore();
}
