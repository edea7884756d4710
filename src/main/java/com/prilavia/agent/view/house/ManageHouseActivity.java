/*
 * Shows an agent's second-hand or rental house listings in a paged, pull-to-refresh list with four
 * drop-down filters, and lets the agent select rows for a batch refresh. Every request goes
 * through getData, which cancels the previous call and posts the current page, the promotion type
 * and three filter ids. The reply returns to bindData, which rebuilds the filter menus on page one
 * and fills one of three adapters chosen by menuId. The fields menuId, menu1Id to menu3Id,
 * currentPage and isRentingHouse form the shared query state, and restoreStatus resets the filters
 * and page whenever the type or tab changes. Selection lives in the isChoose flags of rentList or
 * secondHandList; setChooseSize counts these flags and restoreChoose clears them.
 */
package com.prilavia.agent.view.house;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.Constants;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.Protocol;
import com.prilavia.agent.model.BaseHouseWrapper;
import com.prilavia.agent.model.QueryMenu;
import com.prilavia.agent.model.RefreshData;
import com.prilavia.agent.model.RentHouse;
import com.prilavia.agent.model.RentHouseWrapper;
import com.prilavia.agent.model.SecondHandHouse;
import com.prilavia.agent.model.SecondHandHouseWrapper;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.utils.RefreshUtil;
import com.prilavia.agent.view.WebActivity;
import com.prilavia.agent.view.adapter.ExpendHistoryAdapter;
import com.prilavia.agent.view.adapter.ExpendingAdapter;
import com.prilavia.agent.view.adapter.MenuAdapter;
import com.prilavia.agent.view.adapter.NoExpendAdapter;
import com.base.library.NiftyDialog;
import com.base.library.loadmore.OnLoadMoreListener;
import com.base.library.loadmore.SwipeRefreshHelper;
import com.base.library.view.LineDecoration;
import com.base.library.view.LoadingView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.driver.http.callback.GsonCallback;
import com.driver.http.request.RequestCall;
import com.driver.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 类描述：房源管理
 */
public class ManageHouseActivity extends BaseAppActivity {

    private LinearLayout flExpend, flHouseSite, flTotalPrice, flHouseType;
    private TextView tvExpend, tvHouseSite, tvTotalPrice, tvHouseType;
    private ImageView ivLine, ivMenuBg;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rvList, rvMenu;
    private LinearLayout llEmpty, llBatchDo;
    private RelativeLayout rlTitle;
    private ImageView ivBack;
    private TextView tvCancel, tvTitle;
    private ImageView ivAdd, ivMultipleChoice;
    private TextView tvBatch;
    private LinearLayout rlTab, llChange;
    private TextView tvSecondHand, tvRentingHouse;
    private TextView tvHasChoose, tvRefreshNow, tvRefreshApply;
    /**
     * True while the batch-selection title bar is shown; the multiple-choice button sets it and
     * only restoreChoose clears it.
     */
    private boolean isChooseStatus = false;
    /**
     * Selects which row list, endpoint and publish screen are used; showType reads it from the
     * intent and the two tab buttons flip it.
     */
    private boolean isRentingHouse = false;// 是否是租房

    private ExpendingAdapter expendingAdapter;//展开的Adapter
    private NoExpendAdapter noExpendAdapter;//没有展开的Adapter
    private ExpendHistoryAdapter expendHistoryAdapter;//展开历史的Adapter
    private MenuAdapter menuAdapter;
    private LoadingView loadingView;

    /**
     * Rows currently bound for each mode. The selection flags live on these row objects, and
     * changHouseType empties the list of the mode not shown.
     */
    private List<SecondHandHouse> secondHandList;
    private List<RentHouse> rentList;
    /**
     * menuList holds the promotion types for the first drop-down. menuList1 to menuList3 stay null
     * until bindData receives page one, and then hold the community, price and room filters.
     */
    private List<QueryMenu> menuList, menuList1, menuList2, menuList3;

    private int menuType = 0;// 0展开的菜单，1小区，2总价，3户型
    /**
     * menuId is overwritten from menuList in showType. The filter ids use -1 for no filter, and
     * restoreStatus writes -1 back together with the default labels.
     */
    private int menuId = 1, menu1Id = -1, menu2Id = -1, menu3Id = -1;
    /**
     * Page number for the next request. getData(true) resets it to 1 and bindData increments it
     * after every reply, so once page one binds it is 2 and the next load-more asks for page 2.
     */
    private int currentPage = 1;

    /**
     * Index into menuList, taken from the intent extra with a default of 0.
     */
    private int type;
    /**
     * Wraps refreshLayout and drives both pull-to-refresh and the load-more footer.
     */
    private SwipeRefreshHelper mSwipeRefreshHelper;

    /**
     * Kept so that getData can cancel an in-flight request before it starts a new one.
     */
    private RequestCall lastCall;

    /**
     * Start Activity
     */
    public static void start(Activity context, boolean isRentingHouse, int type) {
        // Puts the tab flag and the promotion-type index into the intent under the same keys
        // showType reads; the slide animation is applied after startActivity.
        Intent starter = new Intent(context, ManageHouseActivity.class);
        starter.putExtra("isRentingHouse", isRentingHouse);
        starter.putExtra("type", type);
        context.startActivity(starter);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Start Activity
     */
    public static void start(Activity context) {
        // Without extras, showType falls back to index 0 and the second-hand tab.
        Intent starter = new Intent(context, ManageHouseActivity.class);
        context.startActivity(starter);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * initData needs the views bound by initWidget, and initListener needs the adapters and swipe
     * helper created earlier, so these three calls must run in this order.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_house);
        initWidget();
        initData();
        initListener();
        loadingView.showLoading();
    }

    /**
     * setIntent must come before showType because showType reads the extras through getIntent;
     * without it the old type and tab would be used again. showType resets the filters and adapter
     * before autoRefresh reloads.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        showType();
        mSwipeRefreshHelper.autoRefresh();
    }

    /**
     * The || chain stops at the first key that returns true, so the later keys are not queried in
     * that case. A single autoRefresh covers any of the three keys.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (RefreshUtil.allowRefresh(RefreshUtil.BATCH_REFRESH) ||
                RefreshUtil.allowRefresh(RefreshUtil.REPLACE_HOUSE) ||
                RefreshUtil.allowRefresh(RefreshUtil.TOP_SETTING)) {
            mSwipeRefreshHelper.autoRefresh();
        }
    }

    /**
     * Uses the type extra directly as an index into menuList, so it must be within that list's
     * size. showExpend and changHouseType each call restoreStatus, so the filters and page are
     * reset; no request is sent here.
     */
    private void showType() {
        type = getIntent().getIntExtra("type", 0);
        isRentingHouse = getIntent().getBooleanExtra("isRentingHouse", false);
        tvExpend.setText(menuList.get(type).text);
        menuId = menuList.get(type).id;
        showExpend(type, false);
        changHouseType(isRentingHouse);
    }

    private void initWidget() {
        rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        ivMultipleChoice = (ImageView) findViewById(R.id.ivMultipleChoice);
        tvBatch = (TextView) findViewById(R.id.tvBatch);
        rlTab = (LinearLayout) findViewById(R.id.rlTab);
        flExpend = (LinearLayout) findViewById(R.id.flExpend);
        tvExpend = (TextView) findViewById(R.id.tvExpend);
        flHouseSite = (LinearLayout) findViewById(R.id.flHouseSite);
        tvHouseSite = (TextView) findViewById(R.id.tvHouseSite);
        flTotalPrice = (LinearLayout) findViewById(R.id.flTotalPrice);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        flHouseType = (LinearLayout) findViewById(R.id.flHouseType);
        tvHouseType = (TextView) findViewById(R.id.tvHouseType);
        ivLine = (ImageView) findViewById(R.id.ivLine);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        rvList = (RecyclerView) findViewById(R.id.rvList);
        llEmpty = (LinearLayout) findViewById(R.id.llEmpty);
        rvMenu = (RecyclerView) findViewById(R.id.rvMenu);
        ivMenuBg = (ImageView) findViewById(R.id.ivMenuBg);
        llChange = (LinearLayout) findViewById(R.id.llChange);
        tvSecondHand = (TextView) findViewById(R.id.tv_second_hand);
        tvRentingHouse = (TextView) findViewById(R.id.tv_renting_house);
        llBatchDo = (LinearLayout) findViewById(R.id.llBatchDo);
        tvHasChoose = (TextView) findViewById(R.id.tvHasChoose);
        tvRefreshNow = (TextView) findViewById(R.id.tvRefreshNow);
        tvRefreshApply = (TextView) findViewById(R.id.tvRefreshApply);
        // The loading view's retry reloads from page one.
        loadingView = new LoadingView(this, Constants.TITLE_HEIGHT, new LoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_color));
        mSwipeRefreshHelper = new SwipeRefreshHelper(refreshLayout);

        // Each of the four tab labels is capped at a quarter of the screen minus 24 dp. For
        // example, a screen 1080 px wide at density 3 gives 270 - 72 = 198 px. The quarter uses
        // integer division before the float subtraction.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;
        int maxWidth = (int) (screenWidth / 4 - 24 * density);
        tvExpend.setMaxWidth(maxWidth);
        tvHouseSite.setMaxWidth(maxWidth);
        tvTotalPrice.setMaxWidth(maxWidth);
        tvHouseType.setMaxWidth(maxWidth);
    }

    /**
     * A call cancelled by getData ends the spinner or the load-more footer quietly, with no error
     * screen or toast. Otherwise a failed refresh shows the loading view's error state, a failed
     * load-more only ends the footer, and both show the message for the code.
     */
    private void showError(boolean refresh, int code, boolean isCancel) {
        if (isCancel) {
            if (refresh) {
                mSwipeRefreshHelper.refreshComplete();
                loadingView.dismiss();
            } else {
                mSwipeRefreshHelper.loadMoreComplete(true);
            }
            dismissBar();
        } else {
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

    //设置接口数据
    private void bindData(boolean refresh, BaseHouseWrapper response) {
        // Called from the success callbacks of getData. It hides the loading view and progress
        // bar, rebuilds the filter menus on page one, advances the page, replaces or appends rows,
        // and then recounts the selection.
        loadingView.dismiss();
        dismissBar();

        if (response != null) {
            // Filter menus are rebuilt only from page one. The boolean passed to each builder
            // follows menuId: 1 passes true to all three, 2 passes false only for the community
            // list, and 3 passes false to all three. Other ids leave the menus unchanged.
            if (currentPage == 1) {
                switch (menuId) {
                    case 1:
                        menuList1 = response.getCommunityList(true);
                        menuList2 = response.getHousePriceInterval(true);
                        menuList3 = BaseHouseWrapper.getRoomList(true);
                        break;
                    case 2:
                        menuList1 = response.getCommunityList(false);
                        menuList2 = response.getHousePriceInterval(true);
                        menuList3 = BaseHouseWrapper.getRoomList(true);
                        break;
                    case 3:
                        menuList1 = response.getCommunityList(false);
                        menuList2 = response.getHousePriceInterval(false);
                        menuList3 = BaseHouseWrapper.getRoomList(false);
                        break;
                }
            }
        }
        // Runs even when the response is null.
        currentPage++;

        if (refresh) {
            mSwipeRefreshHelper.refreshComplete();
            // A null response fails instanceof, so it takes the second-hand branch below, whose
            // null check then shows the empty state.
            if (response instanceof RentHouseWrapper) {
                RentHouseWrapper rentHouseWrapper = (RentHouseWrapper) response;
                // An empty or missing page shows the empty view in place of the list and resets
                // rentList; no adapter is touched on this path.
                if (rentHouseWrapper == null || rentHouseWrapper.list == null || rentHouseWrapper.list.size() <= 0) {
                    rentList = new ArrayList<>();
                    llEmpty.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    rentList = rentHouseWrapper.list;
                    // Rows go to the adapter tied to menuId: 1 is the expanding adapter, 2 the
                    // non-expanding one and 3 the history one. Any other id updates none of them.
                    switch (menuId) {
                        case 1:
                            expendingAdapter.replaceData(rentHouseWrapper.list);
                            break;
                        case 2:
                            noExpendAdapter.replaceData(rentHouseWrapper.list);
                            break;
                        case 3:
                            expendHistoryAdapter.replaceData(rentHouseWrapper.list);
                            break;
                    }
                    llEmpty.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    // Load-more stays on only after a full page. A page with fewer rows than
                    // Constants.QUERY_PAGE_SIZE means there is no next page.
                    mSwipeRefreshHelper.setLoadMoreEnable(rentHouseWrapper.list.size() < Constants.QUERY_PAGE_SIZE ? false : true);
                }
            } else {
                SecondHandHouseWrapper secondHandHouseWrapper = (SecondHandHouseWrapper) response;
                if (secondHandHouseWrapper == null || secondHandHouseWrapper.list == null || secondHandHouseWrapper.list.size() <= 0) {
                    secondHandList = new ArrayList<>();
                    llEmpty.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    secondHandList = secondHandHouseWrapper.list;
                    switch (menuId) {
                        case 1:
                            expendingAdapter.replaceData(secondHandHouseWrapper.list);
                            break;
                        case 2:
                            noExpendAdapter.replaceData(secondHandHouseWrapper.list);
                            break;
                        case 3:
                            expendHistoryAdapter.replaceData(secondHandHouseWrapper.list);
                            break;
                    }
                    llEmpty.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    mSwipeRefreshHelper.setLoadMoreEnable(secondHandHouseWrapper.list.size() < Constants.QUERY_PAGE_SIZE ? false : true);
                }
            }
        } else {
            // On load-more, a missing list ends the footer with false. An empty list is appended
            // and, being shorter than a page, also ends the footer with false.
            if (response instanceof RentHouseWrapper) {
                RentHouseWrapper rentHouseWrapper = (RentHouseWrapper) response;
                if (rentHouseWrapper == null || rentHouseWrapper.list == null) {
                    mSwipeRefreshHelper.loadMoreComplete(false);
                } else {
                    // The same rows are appended here and to the adapter, which keeps list
                    // positions in step with the adapter positions used by the click handlers and
                    // toggleChoose.
                    rentList.addAll(rentHouseWrapper.list);
                    switch (menuId) {
                        case 1:
                            expendingAdapter.addData(rentHouseWrapper.list);
                            break;
                        case 2:
                            noExpendAdapter.addData(rentHouseWrapper.list);
                            break;
                        case 3:
                            expendHistoryAdapter.addData(rentHouseWrapper.list);
                            break;
                    }
                    mSwipeRefreshHelper.loadMoreComplete(rentHouseWrapper.list.size() < Constants.QUERY_PAGE_SIZE ? false : true);
                }
            } else {
                SecondHandHouseWrapper secondHandHouseWrapper = (SecondHandHouseWrapper) response;
                if (secondHandHouseWrapper == null || secondHandHouseWrapper.list == null) {
                    mSwipeRefreshHelper.loadMoreComplete(false);
                } else {
                    secondHandList.addAll(secondHandHouseWrapper.list);
                    switch (menuId) {
                        case 1:
                            expendingAdapter.addData(secondHandHouseWrapper.list);
                            break;
                        case 2:
                            noExpendAdapter.addData(secondHandHouseWrapper.list);
                            break;
                        case 3:
                            expendHistoryAdapter.addData(secondHandHouseWrapper.list);
                            break;
                    }
                    mSwipeRefreshHelper.loadMoreComplete(secondHandHouseWrapper.list.size() < Constants.QUERY_PAGE_SIZE ? false : true);
                }
            }
        }

        // Recounts the selected rows, since a reload can replace the row objects and their flags.
        setChooseSize();
    }

    //获取接口数据
    private void getData(final boolean refresh) {
        // A refresh restarts from page one; a load-more uses currentPage as bindData left it.
        if (refresh) {
            currentPage = 1;
        }
        // The earlier request is cancelled before the new one starts. If its onError then sees
        // isCanceled as true, showError stays silent.
        if (lastCall != null)
            lastCall.cancel();
        if (isRentingHouse) {
            // Every parameter is sent as a string, and each filter id is -1 when no filter is
            // chosen.
            Protocol protocol = API.rentHouseCtlManage(String.valueOf(currentPage), String.valueOf(menuId),
                    String.valueOf(menu1Id), String.valueOf(menu2Id), String.valueOf(menu3Id));
            lastCall = HttpUtil.post(protocol);
            lastCall.execute(new GsonCallback<RentHouseWrapper>() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A transport failure passes the generic network code along with whether the
                    // call was cancelled.
                    showError(refresh, API.NET_ERROR, call.isCanceled());
                }

                @Override
                public void onError(int ret, int code, String name) {
                    // A server-reported error carries its own code and is never treated as
                    // cancelled.
                    showError(refresh, code, false);
                }

                @Override
                public void onResponse(RentHouseWrapper response) {
                    bindData(refresh, response);
                }
            });
        } else {
            // The same request for second-hand houses, with the same paging and filters.
            Protocol protocol = API.secondHandHouseCtlManage(String.valueOf(currentPage), String.valueOf(menuId),
                    String.valueOf(menu1Id), String.valueOf(menu2Id), String.valueOf(menu3Id));
            lastCall = HttpUtil.post(protocol);
            lastCall.execute(new GsonCallback<SecondHandHouseWrapper>() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    showError(refresh, API.NET_ERROR, call.isCanceled());
                }

                @Override
                public void onError(int ret, int code, String name) {
                    showError(refresh, code, false);
                }

                @Override
                public void onResponse(SecondHandHouseWrapper response) {
                    bindData(refresh, response);
                }
            });
        }
    }

    private void initData() {
        // The promotion types must be loaded before showType indexes into them at the end of this
        // method.
        menuList = BaseHouseWrapper.getPromotionTypeList();

        secondHandList = new ArrayList<>();
        rentList = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvList.setLayoutManager(manager);
        rvMenu.setLayoutManager(new LinearLayoutManager(this));

        rvList.addItemDecoration(LineDecoration.getDefDecoration(this, R.color.divider_color2, R.dimen.divider_height2));
        rvMenu.addItemDecoration(LineDecoration.getDefDecoration(this, R.color.divider_color3, R.dimen.divider_height,
                false, R.dimen.divider_left_margin2, -1));
        // Pixel sizes for 40 dp and 22 dp, passed to ExpendingAdapter together with the two layout
        // ids; at density 2 they are 80 px and 44 px.
        int x = (int) (40 * getResources().getDisplayMetrics().density);
        int x2 = (int) (22 * getResources().getDisplayMetrics().density);
        expendingAdapter = new ExpendingAdapter(this, manager, R.id.layout1, R.id.layout2, x, x2);
        noExpendAdapter = new NoExpendAdapter(this);
        expendHistoryAdapter = new ExpendHistoryAdapter(this);
        menuAdapter = new MenuAdapter();
        // The expanding adapter is bound first, and showType may switch to another one.
        rvList.setAdapter(expendingAdapter);
        rvMenu.setAdapter(menuAdapter);

        // Reads the intent extras last, once the menu list and adapters exist.
        showType();
    }

    /**
     * Resets the filters and selection, colours the chosen tab, and empties the row list of the
     * other mode. The argument is the field's current value.
     */
    private void changHouseType(boolean isRentingHouse) {
        if (isRentingHouse) {
            restoreStatus();
            tvRentingHouse.setTextColor(Color.parseColor("#FF6600"));
            tvSecondHand.setTextColor(Color.parseColor("#4A4A4A"));
            secondHandList = new ArrayList<>();
        } else {
            restoreStatus();
            tvRentingHouse.setTextColor(Color.parseColor("#4A4A4A"));
            tvSecondHand.setTextColor(Color.parseColor("#FF6600"));
            rentList = new ArrayList<>();
        }
    }

    private void initListener() {
        ivMenuBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consumes clicks on the menu background
            }
        });
        // Tapping the tab that is already active does nothing. Otherwise the tap resets the
        // filters and reloads page one behind the progress bar.
        tvSecondHand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRentingHouse) {
                    isRentingHouse = false;
                    changHouseType(isRentingHouse);
                    showBar();
                    getData(true);
                }
            }
        });
        tvRentingHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRentingHouse) {
                    isRentingHouse = true;
                    changHouseType(isRentingHouse);
                    showBar();
                    getData(true);
                }
            }
        });
        // Pull-down reloads from page one.
        mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });
        // Reaching the end of the list fetches the page held in currentPage.
        mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                getData(false);
            }
        });
        expendingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes rentList or secondHandList, whichever mode is active, so
                // these lists must stay in step with the adapter.
                String url;
                if (isRentingHouse) {
                    url = rentList.get(position).mLink;
                } else {
                    url = secondHandList.get(position).mLink;
                }
                // The row's link is opened only when getOpenState() returns nonzero.
                if (expendingAdapter.getOpenState() != 0) {
                    WebActivity.start(ManageHouseActivity.this, url);
                }
            }
        });
        menuAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Picking any entry closes the drop-down first.
                rvMenu.setVisibility(View.GONE);
                ivMenuBg.setVisibility(View.GONE);

                String text;
                switch (menuType) {
                    case 0:
                        // Choosing the current entry again does nothing. A new promotion type
                        // passes its menu position to showExpend, which picks the adapter by that
                        // position, resets the filters and reloads.
                        if (menuId != menuList.get(position).id) {
                            text = menuList.get(position).text;
                            tvExpend.setText(text);
                            menuId = menuList.get(position).id;
                            showExpend(position, true);
                        }
                        break;
                    case 1:
                        if (menu1Id != menuList1.get(position).id) {
                            // An id of -1 means no filter, so the tab shows its default label
                            // instead of the entry text.
                            if (menuList1.get(position).id == -1) {
                                text = "小区";
                            } else {
                                text = menuList1.get(position).text;
                            }
                            tvHouseSite.setText(text);
                            menu1Id = menuList1.get(position).id;
                            // A new filter value reloads from page one behind the progress bar,
                            // and the other filters keep their ids.
                            showBar();
                            getData(true);
                        }
                        break;
                    case 2:
                        if (menu2Id != menuList2.get(position).id) {
                            if (menuList2.get(position).id == -1) {
                                text = "总价";
                            } else {
                                text = menuList2.get(position).text;
                            }
                            tvTotalPrice.setText(text);
                            menu2Id = menuList2.get(position).id;
                            showBar();
                            getData(true);
                        }
                        break;
                    case 3:
                        if (menu3Id != menuList3.get(position).id) {
                            text = menuList3.get(position).id == -1 ? "户型" : menuList3.get(position).text;
                            tvHouseType.setText(text);
                            menu3Id = menuList3.get(position).id;
                            showBar();
                            getData(true);
                        }
                        break;
                }
            }
        });
        // Each tab header opens its own drop-down, and a second tap on the open one closes it.
        flExpend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenu(0);
            }
        });
        flHouseSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenu(1);
            }
        });
        flTotalPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenu(2);
            }
        });
        flHouseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenu(3);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRentingHouse) {
                    // Both publish screens receive an empty string and 3.
                    ZFHousePublishActivity.startActivity(ManageHouseActivity.this, "", 3);
                } else {
                    ESFHousePublishActivity.startActivity(ManageHouseActivity.this, "", 3);
                }
            }
        });
        ivMultipleChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering batch mode swaps the back, add and multi-choice buttons and the tab
                // switch for cancel, the bulk-select button and the batch action bar. It then
                // opens the expanding adapter and shows the current count.
                tvCancel.setVisibility(View.VISIBLE);
                tvBatch.setVisibility(View.VISIBLE);
                llBatchDo.setVisibility(View.VISIBLE);
                ivBack.setVisibility(View.GONE);
                ivAdd.setVisibility(View.GONE);
                ivMultipleChoice.setVisibility(View.GONE);
                llChange.setVisibility(View.GONE);
                expendingAdapter.open();
                isChooseStatus = true;
                setChooseSize();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreChoose(true);
            }
        });
        tvBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks every loaded row as selected, except rows with postType 2 or 4, which are
                // cleared. For example, postTypes 1, 2, 3 become selected, cleared, selected. The
                // list is then rebound and recounted, so a repeat press gives the same result.
                if (isRentingHouse) {
                    for (RentHouse houseInfoEntity : rentList) {
                        if (houseInfoEntity.postType == 2 || houseInfoEntity.postType == 4) {
                            houseInfoEntity.isChoose = false;
                        } else {
                            houseInfoEntity.isChoose = true;
                        }
                    }
                    expendingAdapter.replaceData(rentList);
                } else {
                    for (SecondHandHouse houseInfoEntity : secondHandList) {
                        if (houseInfoEntity.postType == 2 || houseInfoEntity.postType == 4) {
                            houseInfoEntity.isChoose = false;
                        } else {
                            houseInfoEntity.isChoose = true;
                        }
                    }
                    expendingAdapter.replaceData(secondHandList);
                }
                setChooseSize();
            }
        });
        tvRefreshNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // setChooseSize both recounts and returns the count, so this check also refreshes
                // the label. It is called again to build the dialog message.
                if (setChooseSize() == 0) {
                    ToastUtil.show("未选择房源，无法执行批量操作。");
                } else {
                    NiftyDialog.newInstance(ManageHouseActivity.this).withMessage("您已经选中" + setChooseSize() + "条房源，是否立即批量刷新").withBtnOkClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //执行刷新
                            ArrayList<String> houseIds = new ArrayList<>();
                            // Gathers the ids of the selected rows in the active mode.
                            if (isRentingHouse) {
                                for (RentHouse houseInfoEntity : rentList) {
                                    if (houseInfoEntity.isChoose)
                                        houseIds.add("" + houseInfoEntity.id);
                                }
                            } else {
                                for (SecondHandHouse houseInfoEntity : secondHandList) {
                                    if (houseInfoEntity.isChoose)
                                        houseIds.add("" + houseInfoEntity.id);
                                }
                            }
                            // Joins the ids with commas and strips the trailing one, so ids 12 and
                            // 34 give "12,34," and then "12,34". An empty id list leaves the
                            // string empty, and then no request is sent.
                            String id = "";
                            for (String houseId : houseIds) {
                                id += houseId + ",";
                            }
                            if (id.length() != 0) {
                                id = id.substring(0, id.length() - 1);
                                Protocol protocol;
                                if (isRentingHouse) {
                                    protocol = API.rentHouseCtlBatchRefresh(id);
                                } else {
                                    protocol = API.secondHandHouseCtlBatchRefresh(id);
                                }
                                // On success, batch mode closes with its animation and a toast
                                // reports the counts from the reply. A failure only hides the bar
                                // and shows the message, so the selection is kept.
                                showBar();
                                HttpUtil.post(protocol).execute(new GsonCallback<RefreshData>() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        dismissBar();
                                        ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
                                    }

                                    @Override
                                    public void onError(int ret, int code, String name) {
                                        dismissBar();
                                        ToastUtil.show(API.getErrorMsg(code));
                                    }

                                    @Override
                                    public void onResponse(RefreshData response) {
                                        dismissBar();
                                        restoreChoose(true);
                                        ToastUtil.show("您的" + response.idList + "条推广房源已经刷新，今日已经刷新" + response.refreshCount + "次，还可刷新" + response.rmRefreshCount + "次");
                                    }
                                });
                            }
                        }
                    }).show();
                }

            }
        });
        tvRefreshApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (setChooseSize() == 0) {
                    ToastUtil.show("未选择房源，无法执行批量操作。");
                } else {
                    // Collects the same ids as the refresh-now path, but keeps them as a list for
                    // BatchRefreshActivity instead of joining them.
                    ArrayList<String> houseIds = new ArrayList<>();
                    if (isRentingHouse) {
                        for (RentHouse houseInfoEntity : rentList) {
                            if (houseInfoEntity.isChoose)
                                houseIds.add("" + houseInfoEntity.id);
                        }
                    } else {
                        for (SecondHandHouse houseInfoEntity : secondHandList) {
                            if (houseInfoEntity.isChoose)
                                houseIds.add("" + houseInfoEntity.id);
                        }
                    }
                    // The ids must be collected before this call, because restoreChoose clears
                    // every isChoose flag. Passing false selects closeQuietly() instead of close().
                    restoreChoose(false);
                    // Passes the ids along with the active tab flag.
                    BatchRefreshActivity.start(ManageHouseActivity.this, houseIds, isRentingHouse);
                }
            }
        });
    }

    // 设置选择的数量
    private int setChooseSize() {
        // Counts the selected rows of the active mode only, writes the count into the label as
        // orange markup, and returns it.
        int chooseSize = 0;
        if (isRentingHouse) {
            for (RentHouse houseInfoEntity : rentList) {
                if (houseInfoEntity.isChoose) chooseSize++;
            }
        } else {
            for (SecondHandHouse houseInfoEntity : secondHandList) {
                if (houseInfoEntity.isChoose) chooseSize++;
            }
        }
        tvHasChoose.setText(Html.fromHtml("已选择<font color='#FF6600'>" + chooseSize + "</font>条房源"));
        return chooseSize;
    }

    /**
     * Public, so callers outside this class can reload the list through the swipe helper.
     */
    public void refresh() {
        mSwipeRefreshHelper.autoRefresh();
    }

    /**
     * Flips the selection flag of the row at this position in the active list, then updates the
     * count and redraws the expanding adapter. The position must be a valid index in that list.
     */
    public void toggleChoose(int position) {
        if (isRentingHouse) {
            RentHouse houseInfoEntity = rentList.get(position);
            houseInfoEntity.isChoose = !houseInfoEntity.isChoose;
        } else {
            SecondHandHouse houseInfoEntity = secondHandList.get(position);
            houseInfoEntity.isChoose = !houseInfoEntity.isChoose;
        }
        setChooseSize();
        expendingAdapter.notifyDataSetChanged();
    }

    // 关闭选择
    private void restoreChoose(boolean isAnimator) {
        // Leaves batch mode. It restores the normal title bar and closes the expanding adapter
        // with or without animation. It then clears every selection flag in the active list and
        // rebinds that list to the expanding adapter.
        tvCancel.setVisibility(View.GONE);
        tvBatch.setVisibility(View.GONE);
        llBatchDo.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        ivAdd.setVisibility(View.VISIBLE);
        ivMultipleChoice.setVisibility(View.VISIBLE);
        llChange.setVisibility(View.VISIBLE);
        if (isAnimator) {
            expendingAdapter.close();
        } else {
            expendingAdapter.closeQuietly();
        }
        isChooseStatus = false;
        if (isRentingHouse) {
            for (RentHouse houseInfoEntity : rentList) {
                houseInfoEntity.isChoose = false;
            }
            expendingAdapter.replaceData(rentList);
        } else {
            for (SecondHandHouse houseInfoEntity : secondHandList) {
                houseInfoEntity.isChoose = false;
            }
            expendingAdapter.replaceData(secondHandList);
        }
    }

    // 恢复状态
    private void restoreStatus() {
        // Sets all three filters back to -1 with their default labels and restarts paging at one,
        // but sends no request. An open drop-down is hidden, and batch mode is left without
        // animation.
        menu1Id = -1;
        tvHouseSite.setText("小区");
        menu2Id = -1;
        tvTotalPrice.setText("总价");
        menu3Id = -1;
        tvHouseType.setText("户型");
        currentPage = 1;
        if (rvMenu.getVisibility() == View.VISIBLE) {
            rvMenu.setVisibility(View.GONE);
            ivMenuBg.setVisibility(View.GONE);
        }
        if (isChooseStatus) {
            restoreChoose(false);
        }
    }

    private void showExpend(int position, boolean request) {
        // Resets the filters first, so changing the promotion type drops any filter chosen under
        // the previous one.
        restoreStatus();
        // Position 0 uses the expanding adapter and is the only position that allows batch
        // selection; 1 and 2 hide the multi-choice button. Any other position keeps the current
        // adapter.
        switch (position) {
            case 0:
                rvList.setAdapter(expendingAdapter);
                ivMultipleChoice.setVisibility(View.VISIBLE);
                break;
            case 1:
                rvList.setAdapter(noExpendAdapter);
                ivMultipleChoice.setVisibility(View.GONE);
                break;
            case 2:
                rvList.setAdapter(expendHistoryAdapter);
                ivMultipleChoice.setVisibility(View.GONE);
                break;
        }
        // showType passes false and sends no request. A menu pick passes true to reload straight
        // away.
        if (request) {
            showBar();
            getData(true);
        }
    }

    /**
     * Tapping the header whose drop-down is already open closes it; any other tap opens the
     * drop-down or switches its contents. The filter entries and selected id come from the list
     * and field for that type.
     */
    private void openMenu(int type) {
        if (menuType == type && rvMenu.getVisibility() == View.VISIBLE) {
            rvMenu.setVisibility(View.GONE);
            ivMenuBg.setVisibility(View.GONE);
        } else {
            menuType = type;
            rvMenu.setVisibility(View.VISIBLE);
            ivMenuBg.setVisibility(View.VISIBLE);
            // A filter list that has not loaded yet opens empty, not with the last menu's entries.
            menuAdapter.replaceData(new ArrayList<QueryMenu>());
            switch (type) {
                case 0:
                    menuAdapter.replaceData(menuList);
                    menuAdapter.setSelect(menuId);
                    break;
                case 1:
                    // The filter lists stay null until the first page has been bound, and in that
                    // case the menu stays empty.
                    if (menuList1 != null) {
                        menuAdapter.replaceData(menuList1);
                        menuAdapter.setSelect(menu1Id);
                    }
                    break;
                case 2:
                    if (menuList2 != null) {
                        menuAdapter.replaceData(menuList2);
                        menuAdapter.setSelect(menu2Id);
                    }
                    break;
                case 3:
                    if (menuList3 != null) {
                        menuAdapter.replaceData(menuList3);
                        menuAdapter.setSelect(menu3Id);
                    }
                    break;
            }
            // More than four entries fix the drop-down at 200 dp, which is 600 px at density 3, so
            // it scrolls; four or fewer entries wrap their content.
            List<QueryMenu> list = menuAdapter.getData();
            if (list.size() > 4) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rvMenu.getLayoutParams();
                params.height = (int) (200 * getResources().getDisplayMetrics().density);
                rvMenu.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rvMenu.getLayoutParams();
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                rvMenu.setLayoutParams(params);
            }
            // With the pivot at the top, the 300 ms scale-in grows downward from the tab row.
            rvMenu.setPivotY(0);
            ObjectAnimator.ofFloat(rvMenu, "scaleY", 0f, 1f).setDuration(300).start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drop-down, then leaves batch mode, and only after that
        // finishes the screen.
        if (rvMenu.getVisibility() == View.VISIBLE) {
            rvMenu.setVisibility(View.GONE);
            ivMenuBg.setVisibility(View.GONE);
            return;
        }

        if (isChooseStatus) {
            restoreChoose(true);
        } else {
            super.onBackPressed();
        }
    }
}
