/*
 * Lists the houses an agent can pick to replace a promoted house passed in the Intent, paging
 * through the server's candidate list. Tapping a row opens ReplaceDetailActivity. The type of
 * baseHouse decides which house type is requested, which wrapper class is parsed and which of the
 * two local lists mirrors the adapter. getData sends a page request, bingData applies it as a
 * replacement or an append and advances currentPage, and showError ends the matching refresh or
 * load-more state. getData is reached only from the LoadingView refresh callback, pull-to-refresh
 * and load-more.
 */
package com.prilavia.agent.view.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.Constants;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.model.BaseHouse;
import com.prilavia.agent.model.BaseHouseWrapper;
import com.prilavia.agent.model.RentHouse;
import com.prilavia.agent.model.RentHouseWrapper;
import com.prilavia.agent.model.SecondHandHouse;
import com.prilavia.agent.model.SecondHandHouseWrapper;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.adapter.ReplaceExpendAdapter;
import com.base.library.loadmore.OnLoadMoreListener;
import com.base.library.loadmore.SwipeRefreshHelper;
import com.base.library.view.LineDecoration;
import com.base.library.view.LoadingView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.driver.http.callback.GsonCallback;
import com.driver.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 置换推广列表
 */

public class ReplaceExpendActivity extends BaseAppActivity {

    /**
     * The house being replaced. It should be a RentHouse or a SecondHandHouse, since initData
     * casts other types to SecondHandHouse.
     */
    public static void start(Context context, BaseHouse baseHouse) {
        Intent starter = new Intent(context, ReplaceExpendActivity.class);
        starter.putExtra("baseHouse", baseHouse);
        context.startActivity(starter);
    }

    private TextView tvInfo;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rvList;
    private LoadingView loadingView;
    private SwipeRefreshHelper mSwipeRefreshHelper;
    private BaseHouse baseHouse;
    /**
     * Only the list matching baseHouse's type gets filled. It must hold the same rows in the same
     * order as the adapter, so that a click position indexes the right house.
     */
    private List<SecondHandHouse> secondHandList;
    private List<RentHouse> rentList;
    private ReplaceExpendAdapter replaceExpendAdapter;
    /**
     * Next page number to request. It starts at 1, is reset to 1 on refresh and advances only
     * after a successful response, so a failed load-more retries the same page.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under this class because ReplaceDetailActivity posts a FinishEvent carrying
        // ReplaceExpendActivity.class after a successful replacement.
        registerEvent(ReplaceExpendActivity.class);
        setView(R.layout.activity_replace_expend, LAYOUT_TYPE_HEADER_BACK);
        setTitle("更换房源");
        initWidget();
        initData();
        initListener();
        loadingView.showLoading();
    }


    private void initWidget() {
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        rvList = (RecyclerView) findViewById(R.id.rvList);
        loadingView = new LoadingView(this, Constants.TITLE_HEIGHT, new LoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_color));
        mSwipeRefreshHelper = new SwipeRefreshHelper(refreshLayout);
    }

    private void initData() {
        baseHouse = (BaseHouse) getIntent().getSerializableExtra("baseHouse");
        if (baseHouse instanceof RentHouse) {
            tvInfo.setText("请选择替换  " + ((RentHouse) baseHouse).getAddressDes() + "的一条房源");
        } else {
            tvInfo.setText("请选择替换  " + ((SecondHandHouse) baseHouse).getAddressDes() + "的一条房源");
        }
        secondHandList = new ArrayList<>();
        rentList = new ArrayList<>();
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.addItemDecoration(LineDecoration.getDefDecoration(this, R.color.divider_color2, R.dimen.divider_height2));
        replaceExpendAdapter = new ReplaceExpendAdapter(this);
        rvList.setAdapter(replaceExpendAdapter);
    }

    private void initListener() {
        replaceExpendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The click is resolved against the list for baseHouse's type. The old house and
                // the picked candidate are passed on as the old/new pair.
                if (baseHouse instanceof SecondHandHouse) {
                    SecondHandHouse houseInfo = secondHandList.get(position);
                    ReplaceDetailActivity.start(ReplaceExpendActivity.this, baseHouse, houseInfo);
                } else {
                    RentHouse houseInfo = rentList.get(position);
                    ReplaceDetailActivity.start(ReplaceExpendActivity.this, baseHouse, houseInfo);
                }
            }
        });

        mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });

        mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                getData(false);
            }
        });
    }

    private void getData(final boolean refresh) {
        // A refresh restarts from page 1 and replaces the rows; otherwise currentPage is requested
        // and the rows are appended.
        if (refresh) {
            currentPage = 1;
        }
        // Rent houses are requested with the rent type and parsed as RentHouseWrapper. Every other
        // type uses the second-hand type and wrapper, matching the cast bingData makes.
        if (baseHouse instanceof RentHouse) {
            HttpUtil.post(API.upRecommendCtlChoice(currentPage + "", Constants.RENT_HOUSE_TYPE)).execute(new GsonCallback<RentHouseWrapper>() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    showError(refresh, API.NET_ERROR);
                }

                @Override
                public void onError(int ret, int code, String name) {
                    showError(refresh, code);
                }

                @Override
                public void onResponse(RentHouseWrapper response) {
                    bingData(refresh, response);
                }
            });
        } else {
            HttpUtil.post(API.upRecommendCtlChoice(currentPage + "", Constants.SECOND_HAND_HOUSE_TYPE)).execute(new GsonCallback<SecondHandHouseWrapper>() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    showError(refresh, API.NET_ERROR);
                }

                @Override
                public void onError(int ret, int code, String name) {
                    showError(refresh, code);
                }

                @Override
                public void onResponse(SecondHandHouseWrapper response) {
                    bingData(refresh, response);
                }
            });
        }
    }

    private void bingData(final boolean refresh, BaseHouseWrapper response) {
        loadingView.dismiss();
        dismissBar();
        // Incremented before the data is examined, so even an empty page moves the counter on. A
        // refresh requests page 1, success sets 2, and the next load-more asks for page 2.
        currentPage++;
        if (refresh) {
            mSwipeRefreshHelper.refreshComplete();
            if (baseHouse instanceof RentHouse) {
                RentHouseWrapper rentHouseWrapper = (RentHouseWrapper) response;
                // An empty or missing first page hides the whole refreshLayout instead of clearing
                // the adapter, so earlier rows stay in the adapter but out of view.
                if (rentHouseWrapper == null || rentHouseWrapper.list == null || rentHouseWrapper.list.size() <= 0) {
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    // The local list is swapped for the response's list so positions match the
                    // adapter after replaceData.
                    this.rentList = rentHouseWrapper.list;
                    replaceExpendAdapter.replaceData(rentHouseWrapper.list);
                    refreshLayout.setVisibility(View.VISIBLE);
                    // Load-more stays on only when a full page came back. Fewer than
                    // QUERY_PAGE_SIZE rows means this was the last page.
                    mSwipeRefreshHelper.setLoadMoreEnable(rentHouseWrapper.list.size() < Constants.QUERY_PAGE_SIZE ? false : true);
                }
            } else {
                SecondHandHouseWrapper secondHandHouseWrapper = (SecondHandHouseWrapper) response;
                if (secondHandHouseWrapper == null || secondHandHouseWrapper.list == null || secondHandHouseWrapper.list.size() <= 0) {
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    this.secondHandList = secondHandHouseWrapper.list;
                    replaceExpendAdapter.replaceData(secondHandHouseWrapper.list);
                    refreshLayout.setVisibility(View.VISIBLE);
                    mSwipeRefreshHelper.setLoadMoreEnable(secondHandHouseWrapper.list.size() < Constants.QUERY_PAGE_SIZE ? false : true);
                }
            }
        } else {
            if (baseHouse instanceof RentHouse) {
                RentHouseWrapper rentHouseWrapper = (RentHouseWrapper) response;
                // A missing page on load-more stops further loading with false. An empty list is
                // still appended, and because its size is below QUERY_PAGE_SIZE it also passes
                // false.
                if (rentHouseWrapper == null || rentHouseWrapper.list == null) {
                    mSwipeRefreshHelper.loadMoreComplete(false);
                } else {
                    rentList.addAll(rentHouseWrapper.list);
                    replaceExpendAdapter.addData(rentHouseWrapper.list);
                    mSwipeRefreshHelper.loadMoreComplete(rentHouseWrapper.list.size() < Constants.QUERY_PAGE_SIZE ? false : true);
                }
            } else {
                SecondHandHouseWrapper secondHandHouseWrapper = (SecondHandHouseWrapper) response;
                if (secondHandHouseWrapper == null || secondHandHouseWrapper.list == null) {
                    mSwipeRefreshHelper.loadMoreComplete(false);
                } else {
                    secondHandList.addAll(secondHandHouseWrapper.list);
                    replaceExpendAdapter.addData(secondHandHouseWrapper.list);
                    mSwipeRefreshHelper.loadMoreComplete(secondHandHouseWrapper.list.size() < Constants.QUERY_PAGE_SIZE ? false : true);
                }
            }
        }
    }

    /**
     * On a failed refresh the LoadingView shows its error state, whose callback calls
     * getData(true). A failed load-more passes true, the same value used after a full page, so
     * loading more stays possible.
     */
    private void showError(boolean refresh, int code) {
        if (refresh) {
            mSwipeRefreshHelper.refreshComplete();
            loadingView.showError();
        } else {
            mSwipeRefreshHelper.loadMoreComplete(true);
        }
        dismissBar();
        ToastUtil.show(API.getErrorMsg(code));
    }
}
