/*
 * Shows the signed-in agent's package status. One request fetches package, usage and chart data,
 * and the response decides which ViewStub sections get inflated and filled. onResponse first turns
 * the 7-, 30- and 90-day axis lists into ZSTData lists and builds the hourly entries for
 * yesterday. It then shows one of three things: the list of packages to buy, an expiry warning, or
 * the usage panel with an optional countdown warning. Every case except the no-order one also gets
 * the trend chart, and its tabs share the cached lists and mYesData, so initGraphView must run
 * before the click listener, viewFocused or initGraph touch the graph views.
 */
package com.prilavia.agent.view.my;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.Constants;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.model.PackageOrder;
import com.prilavia.agent.model.PackageVs;
import com.prilavia.agent.model.PortData;
import com.prilavia.agent.model.ZSTData;
import com.prilavia.agent.model.my.MyMeal;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.utils.InitializeData;
import com.prilavia.agent.view.adapter.MyYesDataAdapter;
import com.prilavia.agent.view.adapter.PackageAdapter;
import com.base.library.view.LoadingView;
import com.driver.http.callback.GsonCallback;
import com.driver.util.AndroidUtil;
import com.driver.util.ToastUtil;
import com.jjoe64.graphview.CustomLineGraphView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MySetMealActivity extends BaseAppActivity {

    private LinearLayout ll_no_order;
    /**
     * Each ViewStub stays uninflated until its init method sets it visible; only after that do the
     * findViewById lookups for its children return views.
     */
    private ViewStub vs_my_meal_waring;
    private ViewStub vs_my_meal_used;
    private ViewStub vs_my_meal_zst;
    private ViewStub vs_my_meal_can_buy;
    private LoadingView mLoadingView;
    private TextView tv_my_meal_hint;

    //buy view
    private RecyclerView rvPackage;
    private TextView tv_buy;
    private PackageAdapter adapter;

    //use view
    private TextView tv_my_meal_name;
    private TextView tv_publish_total;
    private TextView tv_publish_used;
    private TextView tv_publish_remain;
    private TextView tv_fresh_total;
    private TextView tv_fresh_uesed;
    private TextView tv_fresh_remain;
    private TextView tv_validate_days;
    private TextView tv_remain_days;
    //zi shi tong view
    private CustomLineGraphView sf_graph;
    private TextView tv_seven_data;
    private TextView tv_month_data;
    private TextView tv_season_data;
    private TextView tv_yesterday_data;
    /**
     * Chart series cached from the last response so that tab clicks can redraw without refetching;
     * each stays null until a response arrives.
     */
    private List<ZSTData> sevenDays;
    private List<ZSTData> oneMonth;
    private List<ZSTData> season;
    //昨日明细
    private LinearLayout ll_yesterday_detail;
    private RecyclerView rv_yesterday_datas;
    private MyYesDataAdapter mRvAdapter;
    /**
     * Backing list for the yesterday grid; initYestData appends to it, and the adapter built on it
     * in initGraphView reads from it.
     */
    private ArrayList<MyMeal.Charts.YesterDayData> mYesData = new ArrayList<MyMeal.Charts.YesterDayData>();

    private String mUsername;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_my_set_meal, LAYOUT_TYPE_HEADER_BACK);
        setTitle("我的套餐");
        initView();
        // initData must run before any refresh, because the refresh callback fetches with
        // mUsername.
        initData();
        mLoadingView.showLoading();

    }

    private void initView() {
        ll_no_order = (LinearLayout) findViewById(R.id.ll_no_order);
        vs_my_meal_waring = (ViewStub) findViewById(R.id.vs_my_meal_waring);
        vs_my_meal_used = (ViewStub) findViewById(R.id.vs_my_meal_used);
        vs_my_meal_zst = (ViewStub) findViewById(R.id.vs_my_meal_zst);
        vs_my_meal_can_buy = (ViewStub) findViewById(R.id.vs_my_meal_can_buy);
        // This refresh callback is the only place in this class that requests package data, and it
        // always uses mUsername.
        mLoadingView = new LoadingView(this, Constants.TITLE_HEIGHT, new LoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPackageVInfo(mUsername);
            }
        });
    }

    private void initWaringView(String text) {
        vs_my_meal_waring.setVisibility(View.VISIBLE);
        tv_my_meal_hint = (TextView) findViewById(R.id.tv_my_meal_hint);
        // Html.fromHtml renders the font-color tags embedded in the hint strings that onResponse
        // builds.
        tv_my_meal_hint.setText(Html.fromHtml(text));
    }

    //缺省可购买套餐view
    private void initCanBuyView(List<PackageVs> list) {
        vs_my_meal_can_buy.setVisibility(View.VISIBLE);
        rvPackage = (RecyclerView) findViewById(R.id.rvPackage);
        tv_buy = (TextView) findViewById(R.id.tv_buy);

        AndroidUtil.setBluePhoneSpan("购买套餐请拨打电话：400-000-0000", tv_buy);

        // Overriding canScrollVertically to return false stops the package list from handling
        // vertical drags itself.
        rvPackage.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        adapter = new PackageAdapter();
        adapter.replaceData(list);
        rvPackage.setAdapter(adapter);
    }

    private void initGraphView() {
        vs_my_meal_zst.setVisibility(View.VISIBLE);
        sf_graph = (CustomLineGraphView) findViewById(R.id.graph);
        tv_seven_data = (TextView) findViewById(R.id.tv_seven_data);
        tv_month_data = (TextView) findViewById(R.id.tv_month_data);
        tv_season_data = (TextView) findViewById(R.id.tv_season_data);
        tv_yesterday_data = (TextView) findViewById(R.id.tv_yesterday_data);
        ll_yesterday_detail = (LinearLayout) findViewById(R.id.ll_yesterday_detail);
        rv_yesterday_datas = (RecyclerView) findViewById(R.id.rv_yesterday_datas);

        // Four columns per row, with vertical scrolling disabled the same way as the package list.
        GridLayoutManager manager = new GridLayoutManager(this, 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // Only position 16 spans all four columns. That is the 17th entry, which initYestData
        // labels as the overnight 0:00-8:00 block, so it gets a full-width row after four rows of
        // four hourly cells (positions 0 to 15).
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            int count;

            @Override
            public int getSpanSize(int position) {
                if (16 == position) {
                    count = 4;
                } else {
                    count = 1;
                }
                return count;
            }
        });
        rv_yesterday_datas.setLayoutManager(manager);
        // Built after onResponse has already filled mYesData, because the response handler calls
        // initYestData before initGraphView.
        mRvAdapter = new MyYesDataAdapter(this, mYesData);
        rv_yesterday_datas.setAdapter(mRvAdapter);

        tv_seven_data.setOnClickListener(listener);
        tv_month_data.setOnClickListener(listener);
        tv_season_data.setOnClickListener(listener);
        tv_yesterday_data.setOnClickListener(listener);

        // The seven-day tab starts highlighted, matching the initGraph(sevenDays) call that every
        // branch makes right after this method.
        viewFocused(R.id.tv_seven_data);

    }

    private void initUsedView(PackageOrder order, PortData portData) {
        vs_my_meal_used.setVisibility(View.VISIBLE);
        tv_my_meal_name = (TextView) findViewById(R.id.tv_my_meal_name);
        tv_publish_total = (TextView) findViewById(R.id.tv_publish_total);
        tv_publish_used = (TextView) findViewById(R.id.tv_publish_used);
        tv_publish_remain = (TextView) findViewById(R.id.tv_publish_remain);
        tv_fresh_total = (TextView) findViewById(R.id.tv_fresh_total);
        tv_fresh_uesed = (TextView) findViewById(R.id.tv_fresh_uesed);
        tv_fresh_remain = (TextView) findViewById(R.id.tv_fresh_remain);
        tv_validate_days = (TextView) findViewById(R.id.tv_validate_days);
        tv_remain_days = (TextView) findViewById(R.id.tv_remain_days);


        // Concatenating with an empty string hands setText a String, so a bare int is never passed
        // where setText would read it as a resource id.
        tv_my_meal_name.setText(order.name);
        tv_publish_total.setText("" + order.publishCount);
        tv_publish_used.setText("" + portData.pubCount);
        tv_publish_remain.setText("" + portData.rmCount);
        tv_fresh_total.setText("" + order.freshCount);
        tv_fresh_uesed.setText("" + portData.refreshCount);
        tv_fresh_remain.setText("" + portData.rmRefreshCount);

        // Keeps the text before the first space and swaps dashes for dots, so a value shaped like
        // Y-M-D followed by a time becomes Y.M.D; startTime and endTime must be non-null and
        // non-empty.
        String startTime = order.startTime.split(" ")[0].replace("-", ".");
        String endTime = order.endTime.split(" ")[0].replace("-", ".");
        tv_validate_days.setText("有效期：" + startTime + "-" + endTime);
        tv_remain_days.setText("" + order.remainingDays);
    }

    private void initData() {

        // Requires a signed-in user, because getUser() is dereferenced without a check.
        mUsername = AccountManager.getInstance().getUser().username;

    }


    /**
     * Rebuilds the graph from scratch on every call. A null or empty list leaves points null, so
     * the graph is reset with no values and no series is added.
     */
    private void initGraph(List<ZSTData> listZst) {

        GraphView.GraphViewData[] points = null;
        if (listZst != null && listZst.size() > 0) {
            // Points are built only when the list has at least one item.
            points = InitializeData.initPointerValue(listZst);
        }

        // The scroll range on the next call is read from the graph after this reset, so the reset
        // has to come first.
        sf_graph.resetValues(points, null, null);//设置页面刷新的时候的参数
        //限定有多少条数据进行显示
        sf_graph.setScrollable(0.0, sf_graph.getValuesMaxLength());
        //限定纵坐标的显示位置
        sf_graph.setVerticalLabelsLayoutInParent(Paint.Align.LEFT);
        //设置纵坐标的单位
        sf_graph.setVerticalUnit("");
        sf_graph.setEmptyGraphView();
        //是否只显示横线
        sf_graph.setOnlyDrawHoriLines(true);
        // init走势图
        sf_graph.initializeGraphView();

        // A series is added only for non-null points; otherwise the graph stays initialized but
        // empty.
        if (null != points) {
            // Orange line with a thickness of 3.
            GraphViewSeries.GraphViewSeriesStyle lineOne = new GraphViewSeries.GraphViewSeriesStyle(Color.rgb(255, 128, 0), 3);
            sf_graph.addNewSeries(lineOne, "", points);
        }

    }

    private void initYestData(List<MyMeal.Charts.YesterDayData> detail) {
        if (null != detail && detail.size() != 0) {
            // Labels start at 8:00. The first entry gets 8:00-9:00, the sixteenth 23:00-24:00, and
            // when i reaches 24 the seventeenth gets 0:00-8:00. Entries are appended to whatever
            // mYesData already holds.
            int i = 8;
            for (MyMeal.Charts.YesterDayData data : detail) {
                if (i == 24) {
                    data.time = "0:00-8:00";
                    mYesData.add(data);
                } else {
                    data.time = i + ":00-" + (i + 1) + ":00";
                    mYesData.add(data);
                }
                i++;
            }
        }
    }

    /**
     * Network failures and server error codes both switch the loading view to its error state,
     * whose refresh callback calls this method again.
     */
    public void getPackageVInfo(String username) {
        HttpUtil.get(API.mySetMeal(username)).execute(new GsonCallback<MyMeal>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mLoadingView.showError();
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
            }

            @Override
            public void onError(int ret, int code, String name) {
                mLoadingView.showError();
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(MyMeal response) {
                mLoadingView.dismiss();
                // response.charts must be present, since it is read before packageOrder is
                // checked.
                if (null != response) {

                    sevenDays = generateZSTData(response.charts.xdatas7, response.charts.ydatas7);
                    oneMonth = generateZSTData(response.charts.xdatas30, response.charts.ydatas30);
                    season = generateZSTData(response.charts.xdatas90, response.charts.ydatas90);
                    initYestData(response.charts.details);

                    // No packageOrder shows the packages to buy without a chart, and type 2 means
                    // expired. Type 1 splits on remainingDays: for example, 11 days shows the
                    // usage panel alone, while 10 shows it under a countdown warning. Any other
                    // type leaves every stub hidden.
                    if (response.packageOrder == null) {
                        //代表没有购买任何套餐
                        ll_no_order.setVisibility(View.VISIBLE);
                        initCanBuyView(response.packageVs);

                    } else if (response.packageOrder.type == 2) {
                        //套餐已过期
                        String hint = "<font color='#ff6600'>您的套餐已过期，房源已全部下架，请联系您的销售购买套餐或联系客服：400-000-0000</font>";
                        initWaringView(hint);
                        initGraphView();
                        initGraph(sevenDays);
                    } else if (response.packageOrder.type == 1) {
                        if (response.packageOrder.remainingDays > 10) {
                            //可以正常显示
                            initUsedView(response.packageOrder, response.portData);
                            initGraphView();
                            initGraph(sevenDays);
                        } else if (response.packageOrder.remainingDays <= 10) {
                            //显示，但倒计时
                            String hint = "距套餐结束时间<font color='#ff6600'>还有" + response.packageOrder.remainingDays + "天</font>，套餐过期后所有的房源均会自动下架，为不影响您的使用，请及时续费！请联系您的百合家销售购买，或拨打客服电话：<font color='#ff6600'>400-000-0000</font>";
                            initWaringView(hint);
                            initUsedView(response.packageOrder, response.portData);
                            initGraphView();
                            initGraph(sevenDays);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shared by the four tabs. The three period tabs hide the yesterday grid, show the graph and
     * redraw it from their cached list; the yesterday tab only swaps visibility, because its grid
     * was filled when the response arrived.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_seven_data:
                    ll_yesterday_detail.setVisibility(View.GONE);
                    sf_graph.setVisibility(View.VISIBLE);
                    viewFocused(v.getId());
                    initGraph(sevenDays);
                    break;
                case R.id.tv_month_data:
                    ll_yesterday_detail.setVisibility(View.GONE);
                    sf_graph.setVisibility(View.VISIBLE);
                    viewFocused(v.getId());
                    initGraph(oneMonth);
                    break;
                case R.id.tv_season_data:
                    ll_yesterday_detail.setVisibility(View.GONE);
                    sf_graph.setVisibility(View.VISIBLE);
                    viewFocused(v.getId());
                    initGraph(season);
                    break;
                case R.id.tv_yesterday_data:
                    ll_yesterday_detail.setVisibility(View.VISIBLE);
                    sf_graph.setVisibility(View.GONE);
                    viewFocused(v.getId());
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Pairs dates and values by index. Neither list may be null, and data must hold at least as
     * many items as date; any values beyond the length of date are ignored.
     */
    public ArrayList<ZSTData> generateZSTData(List<String> date, List<String> data) {
        ArrayList<ZSTData> list = new ArrayList<ZSTData>();
        for (int i = 0; i < date.size(); i++) {
            list.add(new ZSTData(date.get(i), data.get(i)));
        }
        return list;
    }

    /**
     * Resets all four tabs to the unselected colors and then highlights the one with the given id;
     * the tab fields must already be bound by initGraphView.
     */
    public void viewFocused(int id) {
        setColorAndBack(tv_seven_data);
        setColorAndBack(tv_month_data);
        setColorAndBack(tv_season_data);
        setColorAndBack(tv_yesterday_data);
        TextView view = (TextView) findViewById(id);
        view.setTextColor(getResources().getColor(R.color.white));
        view.setBackgroundColor(getResources().getColor(R.color.orange_f60));
    }

    public void setColorAndBack(TextView view) {
        view.setTextColor(getResources().getColor(R.color.black_4A));
        view.setBackgroundColor(getResources().getColor(R.color.transparent));
    }
}
