/*
 * Shows an agent's listings in one of several views picked from a top tab menu, for either
 * second-hand or rental houses, with filters for community, price and room type, pull-to-refresh
 * and paged load-more. A tab, filter or house-kind change resets state through restoreStatus or
 * showExpend and then calls getData. getData cancels any pending request, builds a Protocol from
 * menuId, isRentingHouse, currentPage and the three filter ids, and passes it to getTopData or
 * getNoTopData. Responses return through getTopData's callback or through bindData, which rebuild
 * the filter menus from the first page, advance currentPage and fill the adapter that showExpend
 * attached to rvList. Failures and cancellations end in showError.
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
import com.prilavia.agent.model.ExpendInfo;
import com.prilavia.agent.model.ExpendWrapper;
import com.prilavia.agent.model.QueryMenu;
import com.prilavia.agent.model.RentHouse;
import com.prilavia.agent.model.RentHouseWrapper;
import com.prilavia.agent.model.SecondHandHouse;
import com.prilavia.agent.model.SecondHandHouseWrapper;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.utils.RefreshUtil;
import com.prilavia.agent.view.WebActivity;
import com.prilavia.agent.view.adapter.MenuAdapter;
import com.prilavia.agent.view.adapter.NoTopAdapter;
import com.prilavia.agent.view.adapter.TopHistoryAdapter;
import com.prilavia.agent.view.adapter.ToppingAdapter;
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
 * 功能描述:   -- 置顶推广
 */
public class ExpendHouseActivity extends BaseAppActivity {

    private RelativeLayout rlTitle;
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivQuest;
    //顶部Tab
    private LinearLayout rlTab;
    /**
     * Each fl* container is a tap target for openMenu, and its tv* child shows the current choice.
     * initWidget caps these four labels to a quarter of the screen width.
     */
    private LinearLayout flExpend;
    private TextView tvExpend;
    private LinearLayout flHouseSite;
    private TextView tvHouseSite;
    private LinearLayout flTotalPrice;
    private TextView tvTotalPrice;
    private LinearLayout flHouseType;
    private TextView tvHouseType;
    private ImageView ivLine;
    /**
     * rvMenu is the single drop-down list shared by all four top tabs. openMenu swaps its data,
     * and ivMenuBg is shown and hidden together with it.
     */
    private RecyclerView rvMenu;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rvList;
    /**
     * llEmpty replaces refreshLayout when a refresh returns no rows, and tvEmptyMessage inside it
     * also acts as an action button.
     */
    private LinearLayout llEmpty;
    private TextView tvEmptyMessage;
    private TextView tvSecondHand;
    private TextView tvRentingHouse;
    private LinearLayout llChange;
    private ImageView ivMenuBg;
    /**
     * 是否显示出租房
     */
    private boolean isRentingHouse = false;

    /**
     * One adapter per view. showExpend attaches one of the first three to rvList, and the response
     * handlers fill the one that matches menuId.
     */
    private ToppingAdapter toppingAdapter;
    private NoTopAdapter noTopAdapter;
    private TopHistoryAdapter topHistoryAdapter;
    private MenuAdapter menuAdapter;
    private SwipeRefreshHelper mSwipeRefreshHelper;
    private LoadingView loadingView;
    /**
     * The request in flight, kept so getData can cancel it before starting the next one; otherwise
     * an older, slower response could overwrite the list for a newer filter or page.
     */
    private RequestCall lastCall;

    //数据
    private List<ExpendInfo> listTopping;
    /**
     * Rows loaded for the not-promoted view, one list per house kind. Each is replaced on refresh
     * and appended on load-more, and changHouseType resets the other kind's list.
     */
    private List<SecondHandHouse> secondHandList;
    private List<RentHouse> rentList;

    /**
     * menuList holds the tab choices from BaseHouseWrapper.getTypeList. menuList1 to menuList3
     * stay null until a first page arrives, and openMenu leaves those menus empty while they are
     * null.
     */
    private List<QueryMenu> menuList;
    private List<QueryMenu> menuList1;
    private List<QueryMenu> menuList2;
    private List<QueryMenu> menuList3;
    /**
     * Which tab's choices rvMenu currently lists: 0 for flExpend, 1 for flHouseSite, 2 for
     * flTotalPrice and 3 for flHouseType. The menu item click handler uses it to decide which id
     * and label to update.
     */
    private int menuType = 0;

    /**
     * 当前显示类型在推广menu中的位置
     */
    private int type;
    /**
     * 顶部推广menu的id
     */
    private int menuId = 1;
    /**
     * 小区或商圈的id
     */
    private int menu1Id = -1;
    /**
     * 总价或租金的id
     */
    private int menu2Id = -1;
    /**
     * 户型的id
     */
    private int menu3Id = -1;

    //当前要加载的页数
    private int currentPage = 1;

    /**
     * Opens the screen on a given tab position and house kind. showType later uses type as an
     * index into menuList, so it must be within that list's range.
     */
    public static void start(Activity context, boolean isRentingHouse, int type) {
        Intent starter = new Intent(context, ExpendHouseActivity.class);
        starter.putExtra("isRentingHouse", isRentingHouse);
        starter.putExtra("type", type);
        context.startActivity(starter);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Opens with no extras, so showType falls back to type 0 and second-hand houses.
     */
    public static void start(Activity context) {
        Intent starter = new Intent(context, ExpendHouseActivity.class);
        context.startActivity(starter);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Widgets must be bound before initData, which attaches adapters and calls showType. initData
     * must run before initListener, which registers on the adapters and the SwipeRefreshHelper
     * created earlier.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expend_house);
        initWidget();
        initData();
        initListener();
        loadingView.showLoading();
    }

    /**
     * A new launch of the already open screen re-reads the extras through showType, which resets
     * the filters and the adapter; autoRefresh then reloads the list for the new tab and house
     * kind.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before showType, which reads the extras through getIntent; without
        // it the old extras would be reused.
        setIntent(intent);
        showType();
        mSwipeRefreshHelper.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when RefreshUtil reports that either the batch-refresh flag or the
        // replace-house flag permits it.
        if (RefreshUtil.allowRefresh(RefreshUtil.BATCH_REFRESH) || RefreshUtil.allowRefresh(RefreshUtil.REPLACE_HOUSE)) {
            mSwipeRefreshHelper.autoRefresh();
        }
    }

    private void initWidget() {
        rlTitle = findViewById(R.id.rlTitle);
        ivBack = findViewById(R.id.ivBack);
        tvTitle = findViewById(R.id.tvTitle);
        ivQuest = findViewById(R.id.ivQuest);

        rlTab = findViewById(R.id.rlTab);
        flExpend = findViewById(R.id.flExpend);
        tvExpend = findViewById(R.id.tvExpend);
        flHouseSite = findViewById(R.id.flHouseSite);
        tvHouseSite = findViewById(R.id.tvHouseSite);
        flTotalPrice = findViewById(R.id.flTotalPrice);
        tvTotalPrice = findViewById(R.id.tvTotalPrice);
        flHouseType = findViewById(R.id.flHouseType);
        tvHouseType = findViewById(R.id.tvHouseType);
        ivLine = findViewById(R.id.ivLine);

        refreshLayout = findViewById(R.id.refreshLayout);
        rvList = findViewById(R.id.rvList);
        llEmpty = findViewById(R.id.llEmpty);
        tvEmptyMessage = findViewById(R.id.tvEmptyMessage);
        rvMenu = findViewById(R.id.rvMenu);
        ivMenuBg = findViewById(R.id.ivMenuBg);
        llChange = findViewById(R.id.llChange);
        tvSecondHand = findViewById(R.id.tv_second_hand);
        tvRentingHouse = findViewById(R.id.tv_renting_house);

        // The loading view's retry runs a full first-page reload.
        loadingView = new LoadingView(this, Constants.TITLE_HEIGHT, new LoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_color));
        mSwipeRefreshHelper = new SwipeRefreshHelper(refreshLayout);

        // Each of the four tab labels gets a quarter of the screen width minus 24dp. For a 1080px
        // screen at density 3, 1080 / 4 = 270 and 270 - 72 = 198px. screenWidth / 4 is integer
        // division, done before the float subtraction.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        //4个1/4,-24dp
        float density = getResources().getDisplayMetrics().density;
        int maxWidth = (int) (screenWidth / 4 - density * 24);
        tvExpend.setMaxWidth(maxWidth);
        tvHouseSite.setMaxWidth(maxWidth);
        tvTotalPrice.setMaxWidth(maxWidth);
        tvHouseType.setMaxWidth(maxWidth);
    }

    /**
     * Creates the row lists and adapters before showType runs, because showExpend, called from
     * showType, attaches those adapters to rvList.
     */
    private void initData() {
        secondHandList = new ArrayList<>();
        rentList = new ArrayList<>();
        listTopping = new ArrayList<>();

        // showType, openMenu and the empty-view handler all index into this list by position.
        menuList = BaseHouseWrapper.getTypeList();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvList.setLayoutManager(layoutManager);
        rvMenu.setLayoutManager(new LinearLayoutManager(this));

        rvList.addItemDecoration(LineDecoration.getDefDecoration(this,
                R.color.divider_color2, R.dimen.divider_height2));
        rvMenu.addItemDecoration(LineDecoration.getDefDecoration(this,
                R.color.divider_color3, R.dimen.divider_height,
                false, R.dimen.divider_left_margin2, -1));

        toppingAdapter = new ToppingAdapter(this);
        noTopAdapter = new NoTopAdapter(this);
        topHistoryAdapter = new TopHistoryAdapter(this);
        menuAdapter = new MenuAdapter();

        // rvList starts on the promoted adapter, and showType right after may replace it through
        // showExpend.
        rvList.setAdapter(toppingAdapter);
        rvMenu.setAdapter(menuAdapter);

        showType();
    }

    /**
     * Registers every click, refresh and menu handler. Each change of tab, filter or house kind
     * ends in showBar followed by getData(true), which restarts paging from page 1.
     */
    private void initListener() {
        // consumes clicks on the menu background
        ivMenuBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // In the not-promoted view (menuId 2) the empty view's button opens the publish screen for
        // the current house kind. In any other view it switches to the tab at position 1 and
        // reloads.
        tvEmptyMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuId == 2) {
                    // The inner switch is reached only with menuId 2, so ownType is always 1 here.
                    int ownType = 0;
                    switch (menuId) {
                        case 1:
                            ownType = 0;
                            break;
                        case 2:
                            ownType = 1;
                            break;
                        case 3:
                            ownType = 2;
                            break;
                    }

                    if (isRentingHouse) {
                        ZFHousePublishActivity.startActivity(ExpendHouseActivity.this, "", ownType);
                    } else {
                        ESFHousePublishActivity.startActivity(ExpendHouseActivity.this, "", ownType);
                    }
                } else {
                    // Position 1 of menuList is the tab that showExpend pairs with noTopAdapter.
                    tvExpend.setText(menuList.get(1).text);
                    menuId = menuList.get(1).id;
                    showExpend(1, true);
                }

            }
        });

        ivQuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(ExpendHouseActivity.this, "https://vipapi.example/top");
            }
        });

        //二手房
        tvSecondHand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the kind that is already active does nothing. Switching kinds resets the
                // filters and the page through changHouseType before the reload.
                if (isRentingHouse) {
                    isRentingHouse = false;
                    changHouseType(isRentingHouse);
                    showBar();
                    getData(true);
                }
            }
        });
        //出租房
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
        // Closes the drop-down first, then applies the tapped row to the tab given by menuType.
        // Choosing the id that is already selected skips the reload.
        menuAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                rvMenu.setVisibility(View.GONE);
                ivMenuBg.setVisibility(View.GONE);
                switch (menuType) {
                    case 0: {
                        // A tab change goes through showExpend, which also clears all three
                        // filters and attaches a different adapter.
                        if (menuId != menuList.get(position).id) {
                            tvExpend.setText(menuList.get(position).text);
                            menuId = menuList.get(position).id;
                            showExpend(position, true);
                        }
                        break;
                    }
                    case 1: {
                        if (menu1Id != menuList1.get(position).id) {
                            String text;
                            // An id of -1 is the no-filter entry, the same value restoreStatus
                            // sets, so the label returns to its default text rather than the
                            // entry's text.
                            if (menuList1.get(position).id == -1) {
                                text = "小区";
                            } else {
                                text = menuList1.get(position).text;
                            }
                            tvHouseSite.setText(text);
                            menu1Id = menuList1.get(position).id;
                            showBar();
                            getData(true);
                        }
                        break;
                    }
                    case 2: {
                        if (menu2Id != menuList2.get(position).id) {
                            String text;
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
                    }
                    case 3: {
                        if (menu3Id != menuList3.get(position).id) {
                            tvHouseType.setText(menuList3.get(position).id == -1 ? "户型" : menuList3.get(position).text);
                            menu3Id = menuList3.get(position).id;
                            showBar();
                            getData(true);
                        }
                        break;
                    }
                }
            }
        });

        //顶部点击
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
    }

    /**
     * Applies the launch extras: it picks the tab by its position in menuList, attaches that tab's
     * adapter without loading, then resets state for the house kind. initData and onNewIntent both
     * call it.
     */
    private void showType() {
        type = getIntent().getIntExtra("type", 0);
        isRentingHouse = getIntent().getBooleanExtra("isRentingHouse", false);
        tvExpend.setText(menuList.get(type).text);
        menuId = menuList.get(type).id;
        showExpend(type, false);
        changHouseType(isRentingHouse);
    }

    /**
     * Returns the three filters to -1 with their default labels, restarts paging at page 1 and
     * closes the drop-down if it is open. menuList1 to menuList3 are left as they are, so the
     * previous choices remain until the next first page replaces them.
     */
    private void restoreStatus() {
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

    }


    /**
     * Resets the filters, then attaches the adapter for the tab at this menuList position;
     * positions outside 0 to 2 leave rvList's adapter unchanged. With getData false, only the
     * state and adapter change and no request is sent, which is how showType uses it.
     */
    private void showExpend(int position, boolean getData) {
        restoreStatus();
        switch (position) {
            case 0: {
                rvList.setAdapter(toppingAdapter);
                break;
            }
            case 1: {
                rvList.setAdapter(noTopAdapter);
                break;
            }
            case 2: {
                rvList.setAdapter(topHistoryAdapter);
                break;
            }
        }

        if (getData) {
            showBar();
            getData(true);
        }
    }

    /**
     * Opens the drop-down for one tab, or closes it when that tab's menu is already showing. Each
     * case passes the currently selected id to setSelect so the adapter can mark the current row.
     */
    private void openMenu(int menuIndex) {
        if (menuType == menuIndex && rvMenu.getVisibility() == View.VISIBLE) {
            rvMenu.setVisibility(View.GONE);
            ivMenuBg.setVisibility(View.GONE);
            return;
        }
        menuType = menuIndex;
        rvMenu.setVisibility(View.VISIBLE);
        ivMenuBg.setVisibility(View.VISIBLE);
        // A filter list that has not loaded yet opens empty, not with the last menu's entries.
        menuAdapter.replaceData(new ArrayList<QueryMenu>());
        switch (menuIndex) {
            case 0: {
                menuAdapter.replaceData(menuList);
                menuAdapter.setSelect(menuId);
                break;
            }
            case 1: {
                // Community and price lists exist only after the first page has loaded. Until then
                // the menu stays empty.
                if (menuList1 != null) {
                    menuAdapter.replaceData(menuList1);
                    menuAdapter.setSelect(menu1Id);
                }
                break;
            }
            case 2: {
                if (menuList2 != null) {
                    menuAdapter.replaceData(menuList2);
                    menuAdapter.setSelect(menu2Id);
                }
                break;
            }
            case 3: {
                if (menuList3 != null) {
                    menuAdapter.replaceData(menuList3);
                    menuAdapter.setSelect(menu3Id);
                }
                break;
            }
        }

        // With more than four entries, the drop-down is capped at four 50dp rows and the rest
        // scroll; at density 2 the cap is 50 * 4 * 2 = 400px. Four or fewer entries wrap their
        // content.
        List<QueryMenu> list = menuAdapter.getData();

        if (list.size() > 4) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rvMenu.getLayoutParams();
            params.height = (int) (50 * 4 * getResources().getDisplayMetrics().density);
            rvMenu.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rvMenu.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            rvMenu.setLayoutParams(params);
        }

        // With the pivot at the top edge, the 300ms scale animation unrolls the list downward from
        // the tabs.
        rvMenu.setPivotY(0);
        ObjectAnimator.ofFloat(rvMenu, "scaleY", 0.0f, 1.0f).setDuration(300).start();
    }

    /**
     * Builds the request for the current tab and filters. A refresh restarts at page 1, while
     * load-more uses currentPage as the last successful response left it. A menuId other than 1, 2
     * or 3 sends nothing.
     */
    private void getData(final boolean refresh) {
        if (refresh) {
            currentPage = 1;
        }
        // Cancelling the previous call prevents its response from landing on the new list. If the
        // HTTP library reports the cancellation through onError, call.isCanceled() routes it to
        // showError's silent branch.
        if (lastCall != null) {
            lastCall.cancel();
        }

        Protocol protocol;
        switch (menuId) {
            case 1: {//置顶
                if (isRentingHouse) {
                    // The filter ids are sent as strings, so an unset filter goes out as "-1".
                    protocol = API.upRecommendCtlUpByRent(String.valueOf(currentPage), String.valueOf(menu1Id), String.valueOf(menu2Id), String.valueOf(menu3Id));
                } else {
                    protocol = API.upRecommendCtlUpBySecond(String.valueOf(currentPage), String.valueOf(menu1Id), String.valueOf(menu2Id), String.valueOf(menu3Id));
                }
                getTopData(refresh, protocol);
                break;
            }
            case 2: {//未置顶
                if (isRentingHouse) {
                    protocol = API.upRecommendCtlNoUpByRent(String.valueOf(currentPage), String.valueOf(menu1Id), String.valueOf(menu2Id), String.valueOf(menu3Id));
                } else {
                    protocol = API.upRecommendCtlNoUpBySecond(String.valueOf(currentPage), String.valueOf(menu1Id), String.valueOf(menu2Id), String.valueOf(menu3Id));
                }
                getNoTopData(refresh, protocol);
                break;
            }
            case 3: {//置顶推广历史
                if (isRentingHouse) {
                    // The history request takes only the page number; the filter ids are not sent.
                    protocol = API.upRecommendCtlUpHistoryByRent(String.valueOf(currentPage));
                } else {
                    protocol = API.upRecommendCtlUpHistoryBySecond(String.valueOf(currentPage));
                }
                getTopData(refresh, protocol);
                break;
            }
        }
    }

    /**
     * Handles the promoted view and the history view. Both use ExpendWrapper and the listTopping
     * list, and menuId selects which adapter is filled.
     */
    private void getTopData(final boolean refresh, Protocol protocol) {
        lastCall = HttpUtil.post(protocol);
        lastCall.execute(new GsonCallback<ExpendWrapper>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showError(refresh, API.NET_ERROR, call.isCanceled());
            }

            @Override
            public void onError(int ret, int code, String msg) {
                showError(refresh, code, false);
            }

            @Override
            public void onResponse(ExpendWrapper response) {
                loadingView.dismiss();
                dismissBar();
                // The filter menus are rebuilt only from the first page, so load-more pages never
                // change them, and tvHouseSite becomes visible once such a response arrives. For a
                // menuId other than 1 or 3, nothing is rebuilt here.
                if (response != null && currentPage == 1) {
                    tvHouseSite.setVisibility(View.VISIBLE);
                    switch (menuId) {
                        case 1: {//置顶中
                            menuList1 = response.getCommunityList(true);
                            menuList2 = response.getHousePriceInterval(true);
                            menuList3 = BaseHouseWrapper.getRoomList(true);
                            break;
                        }
                        case 3: {//置顶历史
                            menuList1 = response.getCommunityList(false);
                            menuList2 = response.getHousePriceInterval(false);
                            menuList3 = BaseHouseWrapper.getRoomList(false);
                            break;
                        }
                    }
                }

                // Advanced after every successful response, including an empty one. A refresh
                // therefore leaves currentPage at 2, so the next load-more asks for page 2.
                currentPage++;

                if (refresh) {
                    if (response != null && response.list != null && response.list.size() > 0) {
                        listTopping = response.list;
                        switch (menuId) {
                            case 1: {
                                toppingAdapter.replaceData(response.list);
                                break;
                            }
                            case 3: {
                                topHistoryAdapter.replaceData(response.list);
                                break;
                            }
                        }
                        llEmpty.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // A page shorter than Constants.QUERY_PAGE_SIZE is taken as the last one
                        // and disables load-more; a full page keeps load-more on.
                        mSwipeRefreshHelper.setLoadMoreEnable(response.list.size() < Constants.QUERY_PAGE_SIZE ? false : true);
                    } else {
                        // An empty first page hides the list and shows the empty view. The button
                        // text depends on menuId, which the tvEmptyMessage click handler also
                        // checks.
                        llEmpty.setVisibility(View.VISIBLE);
                        if (menuId == 2) {
                            tvEmptyMessage.setText("立即发布");
                        } else {
                            tvEmptyMessage.setText("立即置顶推广");
                        }
                        refreshLayout.setVisibility(View.GONE);
                    }
                    mSwipeRefreshHelper.refreshComplete();
                } else {
                    // Load-more appends to the existing rows, and a null body ends paging with
                    // loadMoreComplete(false).
                    if (response != null && response.list != null) {
                        listTopping.addAll(response.list);
                        switch (menuId) {
                            case 1: {
                                toppingAdapter.addData(response.list);
                                break;
                            }
                            case 3: {
                                topHistoryAdapter.addData(response.list);
                                break;
                            }
                        }
                        mSwipeRefreshHelper.loadMoreComplete(response.list.size() < Constants.QUERY_PAGE_SIZE ? false : true);
                    } else {
                        mSwipeRefreshHelper.loadMoreComplete(false);
                    }
                }
            }
        });
    }

    /**
     * Ends whichever spinner the request started. A cancelled call only hides the loading view and
     * shows no message, because a newer request has taken its place. Any other failure shows the
     * loading view's error state on refresh, plus a toast built from the error code. Load-more
     * failures pass true, so paging stays enabled for another try.
     */
    private void showError(boolean refresh, int code, boolean cancel) {
        if (cancel) {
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

    /**
     * Shared response handler for the not-promoted view. The runtime type of response picks the
     * rental or second-hand branch, and the page, menu and load-more rules match those in
     * getTopData.
     */
    private void bindData(final boolean refresh, BaseHouseWrapper response) {
        loadingView.dismiss();
        dismissBar();
        if (response != null && currentPage == 1) {
            // Unlike getTopData, this always passes true and leaves tvHouseSite's visibility
            // unchanged.
            menuList1 = response.getCommunityList(true);
            menuList2 = response.getHousePriceInterval(true);
            menuList3 = BaseHouseWrapper.getRoomList(true);
        }
        currentPage++;

        if (refresh) {
            mSwipeRefreshHelper.refreshComplete();
            // A null response is not a RentHouseWrapper, so it takes the second-hand branch, where
            // the null check shows the empty view.
            if (response instanceof RentHouseWrapper) {//出租房
                RentHouseWrapper rentHouseWrapper = (RentHouseWrapper) response;
                if (rentHouseWrapper != null && rentHouseWrapper.list != null && rentHouseWrapper.list.size() > 0) {
                    rentList = rentHouseWrapper.list;
                    noTopAdapter.replaceData(rentHouseWrapper.list);
                    llEmpty.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    mSwipeRefreshHelper.setLoadMoreEnable(rentHouseWrapper.list.size() < Constants.QUERY_PAGE_SIZE ? false : true);
                } else {
                    rentList = new ArrayList<>();
                    llEmpty.setVisibility(View.VISIBLE);
                    if (menuId == 2) {
                        tvEmptyMessage.setText("立即发布");
                    } else {
                        tvEmptyMessage.setText("立即置顶推广");
                    }
                    refreshLayout.setVisibility(View.GONE);
                }
            } else {//二手房
                SecondHandHouseWrapper secondHandHouseWrapper = (SecondHandHouseWrapper) response;
                if (secondHandHouseWrapper != null && secondHandHouseWrapper.list != null && secondHandHouseWrapper.list.size() > 0) {
                    secondHandList = secondHandHouseWrapper.list;
                    noTopAdapter.replaceData(secondHandHouseWrapper.list);
                    llEmpty.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    mSwipeRefreshHelper.setLoadMoreEnable(secondHandHouseWrapper.list.size() < Constants.QUERY_PAGE_SIZE ? false : true);
                } else {
                    secondHandList = new ArrayList<>();
                    llEmpty.setVisibility(View.VISIBLE);
                    if (menuId == 2) {
                        tvEmptyMessage.setText("立即发布");
                    } else {
                        tvEmptyMessage.setText("立即置顶推广");
                    }
                    refreshLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (response instanceof RentHouseWrapper) {//出租房
                RentHouseWrapper rentHouseWrapper = (RentHouseWrapper) response;
                // Load-more appends to the kind's row list and to the adapter, ending paging when
                // the page is short or the body is missing.
                if (rentHouseWrapper != null && rentHouseWrapper.list != null) {
                    rentList.addAll(rentHouseWrapper.list);
                    noTopAdapter.addData(rentHouseWrapper.list);
                    mSwipeRefreshHelper.loadMoreComplete(rentHouseWrapper.list.size() < Constants.QUERY_PAGE_SIZE ? false : true);
                } else {
                    mSwipeRefreshHelper.loadMoreComplete(false);
                }
            } else {//二手房
                SecondHandHouseWrapper secondHandHouseWrapper = (SecondHandHouseWrapper) response;
                if (secondHandHouseWrapper != null && secondHandHouseWrapper.list != null) {
                    secondHandList.addAll(secondHandHouseWrapper.list);
                    noTopAdapter.addData(secondHandHouseWrapper.list);
                    mSwipeRefreshHelper.loadMoreComplete(secondHandHouseWrapper.list.size() < Constants.QUERY_PAGE_SIZE ? false : true);
                } else {
                    mSwipeRefreshHelper.loadMoreComplete(false);
                }
            }
        }
    }

    /**
     * The callback's type parameter follows isRentingHouse at request time, so bindData receives a
     * RentHouseWrapper or a SecondHandHouseWrapper to match the protocol that getData built from
     * the same flag.
     */
    private void getNoTopData(boolean refresh, Protocol protocol) {
        lastCall = HttpUtil.post(protocol);
        if (isRentingHouse) {//租房
            lastCall.execute(new GsonCallback<RentHouseWrapper>() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    showError(refresh, API.NET_ERROR, call.isCanceled());
                }

                @Override
                public void onError(int ret, int code, String msg) {
                    showError(refresh, code, false);
                }

                @Override
                public void onResponse(RentHouseWrapper response) {
                    bindData(refresh, response);
                }
            });
        } else {//二手房
            lastCall.execute(new GsonCallback<SecondHandHouseWrapper>() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    showError(refresh, API.NET_ERROR, call.isCanceled());
                }

                @Override
                public void onError(int ret, int code, String msg) {
                    showError(refresh, code, false);
                }

                @Override
                public void onResponse(SecondHandHouseWrapper response) {
                    bindData(refresh, response);
                }
            });
        }

    }

    /**
     * Resets the filters and paging, highlights the selected kind's label and empties the other
     * kind's row list. It sends no request, so callers follow it with getData or an auto-refresh.
     */
    private void changHouseType(boolean isRentingHouse) {
        if (isRentingHouse) {//出租房
            restoreStatus();
            tvRentingHouse.setTextColor(Color.parseColor("#FF6600"));
            tvSecondHand.setTextColor(Color.parseColor("#4A4A4A"));
            secondHandList = new ArrayList<>();
        } else {//二手房
            restoreStatus();
            tvRentingHouse.setTextColor(Color.parseColor("#4A4A4A"));
            tvSecondHand.setTextColor(Color.parseColor("#FF6600"));
            rentList = new ArrayList<>();
        }
    }

    /**
     * Public trigger for SwipeRefreshHelper's auto refresh, so other classes can reload the list
     * through it.
     */
    public void refresh() {
        mSwipeRefreshHelper.autoRefresh();
    }

    /**
     * Back first closes an open drop-down, and leaves the screen only when no drop-down is
     * showing.
     */
    @Override
    public void onBackPressed() {
        if (rvMenu.getVisibility() == View.VISIBLE) {
            rvMenu.setVisibility(View.GONE);
            ivMenuBg.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
