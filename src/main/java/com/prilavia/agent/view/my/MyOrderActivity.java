/*
 * Lists the user's orders of three kinds (package, promotion and recharge) and lets a drop-down
 * pop filter the list by kind. getOrderList copies the server's per-kind arrays into three lists
 * of MyOrderDetail, tagging each entry with an orderType code: "0" package, "1" promotion, "2"
 * recharge. It seeds the displayed list from the server's combined allOrder array. Tapping the
 * header title toggles a MyPopFragment inside rl_container. The pop's callbacks refill
 * mCurrentOrder from the stored lists, record the chosen index in mCurrentItem and close the pop.
 * Tapping a row opens a detail screen chosen by that row's orderType.
 */
package com.prilavia.agent.view.my;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.Constants;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.model.MyOrderDetail;
import com.prilavia.agent.model.User;
import com.prilavia.agent.model.my.MyOrder;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.adapter.MyOrderListAdapter;
import com.base.library.view.LoadingView;
import com.driver.http.callback.GsonCallback;
import com.driver.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MyOrderActivity extends BaseAppActivity implements MyPopFragment.MyPopClickListener {

    private ListView psl_order_record;
    private ImageView iv_order_back;
    private TextView tv_order_header;
    private FragmentManager fm;
    private MyPopFragment mMyPopFragment;
    private RelativeLayout rl_container;
    private LinearLayout ll_no_trade;
    //判断pop是否正在显示
    private boolean mIsPopShowing = false;
    /**
     * Shown at the header's right edge: the down arrow while the pop is closed, the up arrow while
     * it is open.
     */
    private Drawable mUpArrow, mDownArrow;
    private MyOrderListAdapter mAdapter;
    private User mUser;
    /**
     * getOrderList fills this and the two lists below by appending; every filter callback reads
     * its rows from these three lists.
     */
    private List<MyOrderDetail> mPackageOrders = new ArrayList<>();

    private List<MyOrderDetail> mRechargeOrders = new ArrayList<>();

    private List<MyOrderDetail> mRecommends = new ArrayList<>();
    /**
     * The list handed to the adapter. Filters clear and refill this same object rather than
     * assigning a new list, then call notifyDataSetChanged.
     */
    private List<MyOrderDetail> mCurrentOrder = new ArrayList<>();
    private LoadingView mLoadingView;
    /**
     * Index of the last pop choice, 0 to 3. It is passed back to the pop each time the pop opens,
     * so the previous choice appears selected.
     */
    private int mCurrentItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_my_consume_order, LAYOUT_TYPE_NORMAL);
        // Read once here. getOrderList uses mUser.username, so the order request needs an account
        // to be signed in when the activity is created.
        mUser = AccountManager.getInstance().getUser();
        fm = getSupportFragmentManager();
        initView();
        initListener();
        // The loading view's refresh callback is the only caller of getOrderList in this class, so
        // the list fills only once that callback fires.
        mLoadingView.showLoading();
    }

    private void initView() {
        //获取pop上升和下降箭头
        mDownArrow = getResources().getDrawable(R.drawable.my_trade_down_arrow);
        mUpArrow = getResources().getDrawable(R.drawable.my_trade_up_arrow);

        mMyPopFragment = new MyPopFragment();
        // Entry order must match mCurrentItem: 0 all (allClick), 1 package (consumeClick), 2
        // promotion (rechargeClick), 3 recharge (refundClick).
        mMyPopFragment.setItemData(new String[]{"全部", "端口订单", "推广订单", "充值订单"});
        mMyPopFragment.setPopClickListener(this);

        iv_order_back = (ImageView) findViewById(R.id.iv_order_back);
        tv_order_header = (TextView) findViewById(R.id.tv_order_header);
        tv_order_header.setCompoundDrawablesWithIntrinsicBounds(null, null, mDownArrow, null);
        tv_order_header.setText("全部");
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        ll_no_trade = (LinearLayout) findViewById(R.id.ll_no_trade);
        psl_order_record = (ListView) findViewById(R.id.psl_order_record);
        // Starts empty and gets content when the response adds allOrder or a filter refills it.
        mAdapter = new MyOrderListAdapter(this, mCurrentOrder);
        psl_order_record.setAdapter(mAdapter);
        mLoadingView =  new LoadingView(this, Constants.TITLE_HEIGHT, new LoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOrderList();
            }
        });
    }

    private void initListener() {
        iv_order_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleHeaderBack();
            }
        });

        psl_order_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When a filter finds nothing, mCurrentOrder keeps its previous rows but the
                // ListView is GONE, so taps can't reach those stale rows.
                MyOrderDetail orderDetail = mCurrentOrder.get(position);
                // Package and recharge rows share one detail screen, told apart by the extra "1"
                // or "2". Promotion rows open their own screen, passing only the order number. Any
                // other orderType is ignored.
                if("0".equals(orderDetail.orderType)){//套餐
                    MyATypeOrderDetailActivity.startActivity(MyOrderActivity.this, orderDetail, "1");
                }else if("2".equals(orderDetail.orderType)){//充值
                    MyATypeOrderDetailActivity.startActivity(MyOrderActivity.this, orderDetail, "2");
                }else if("1".equals(orderDetail.orderType)){//推广
                    MyRecommenOrderActivity.startActivity(MyOrderActivity.this, orderDetail.no);
                }
            }
        });
        tv_order_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mIsPopShowing alternates each tap between adding the pop fragment and removing
                // it through backClick and hidePop.
                if (mIsPopShowing) {
                    //隐藏pop，并把mIsPopShowing置为false
                    backClick();
                    mIsPopShowing = false;
                } else {
                    if (mMyPopFragment != null) {
                        //设置弹出的框里面的数据选中与上次选中的一致
                        mMyPopFragment.setCurrentItem(mCurrentItem);
                        //让容器可见
                        rl_container.setVisibility(View.VISIBLE);
                        //切换fragment
                        FragmentTransaction ft = fm.beginTransaction();
                        // The same animation is given for enter and exit; hidePop removes the
                        // fragment without setting one.
                        ft.setCustomAnimations(R.anim.pop_top_in, R.anim.pop_top_in);
                        ft.add(R.id.rl_container, mMyPopFragment);
                        ft.commit();
                        //把pop显示状态mIsPopShowing置为true
                        mIsPopShowing = true;
                        tv_order_header.setCompoundDrawablesWithIntrinsicBounds(null, null, mUpArrow, null);
                    }
                }

            }
        });
    }

    private void getOrderList() {
        HttpUtil.get(API.getOrderList(mUser.username)).execute(new GsonCallback<MyOrder>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mLoadingView.showError();
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
            }

            @Override
            public void onError(int ret, int code, String msg) {
                mLoadingView.showError();
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(MyOrder response) {
                mLoadingView.dismiss();
                // A null body is treated as no orders at all.
                if(response == null){

                    ll_no_trade.setVisibility(View.VISIBLE);
                    psl_order_record.setVisibility(View.GONE);

                }else {
                    if(response.packageOrders != null){
                        for (MyOrder.PackageOrders packageOrder : response.packageOrders){
                            MyOrderDetail myOrder = new MyOrderDetail();
                            // The orderType codes set in these loops are what the row click
                            // handler branches on.
                            myOrder.orderType = "0";
                            myOrder.id = packageOrder.id;
                            myOrder.userId = packageOrder.userId;
                            myOrder.type = packageOrder.type;
                            myOrder.name = packageOrder.name;
                            myOrder.publishCount = packageOrder.publishCount;
                            myOrder.freshCount = packageOrder.freshCount;
                            myOrder.validDays = packageOrder.validDays;
                            myOrder.startTime = packageOrder.startTime;
                            myOrder.endTime = packageOrder.endTime;
                            myOrder.no = packageOrder.no;
                            myOrder.buyType = packageOrder.buyType;
                            myOrder.price = packageOrder.price;
                            myOrder.createTime = packageOrder.createTime;
                            mPackageOrders.add(myOrder);
                        }
                    }
                    if(response.recommends != null){
                        for (MyOrder.Recommends recommend : response.recommends){
                            // Promotion rows carry only id, number and creation time; their other
                            // detail fields keep their defaults.
                            MyOrderDetail myOrder = new MyOrderDetail();
                            myOrder.orderType = "1";
                            myOrder.id = recommend.id;
                            myOrder.no = recommend.no;
                            myOrder.createTime = recommend.createTime;
                            mRecommends.add(myOrder);
                        }
                    }
                    if(response.rechargeOrders != null){
                        for (MyOrder.RechargeOrders rechargeOrder : response.rechargeOrders){
                            MyOrderDetail myOrder = new MyOrderDetail();
                            myOrder.orderType = "2";
                            myOrder.id = rechargeOrder.id;
                            myOrder.userId = rechargeOrder.userId;
                            myOrder.no = rechargeOrder.no;
                            myOrder.settleAmount = rechargeOrder.settleAmount;
                            myOrder.give = rechargeOrder.give;
                            myOrder.realAmount = rechargeOrder.realAmount;
                            myOrder.createTime = rechargeOrder.createTime;
                            mRechargeOrders.add(myOrder);
                        }
                    }
                    // The first display is the server's own allOrder list. Choosing "全部" later
                    // rebuilds the list from the three per-kind lists instead.
                    if(response.allOrder != null){
                        mCurrentOrder.addAll(response.allOrder);
                    }
                    // mCurrentOrder is never null here; the size test chooses between the empty
                    // placeholder and the list.
                    if(mCurrentOrder != null && mCurrentOrder.size() == 0){
                        ll_no_trade.setVisibility(View.VISIBLE);
                        psl_order_record.setVisibility(View.GONE);
                    }else {
                        ll_no_trade.setVisibility(View.GONE);
                        psl_order_record.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Called by backClick and at the end of every filter callback, so each pop choice also closes
     * the pop and restores the down arrow.
     */
    private void hidePop() {
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(mMyPopFragment).commit();
        //隐藏整个容器布局
        rl_container.setVisibility(View.GONE);
        //把pop显示状态mIsPopShowing置为false
        mIsPopShowing = false;
        tv_order_header.setCompoundDrawablesWithIntrinsicBounds(null, null, mDownArrow, null);
    }

    @Override
    public void backClick() {
        hidePop();
    }

    @Override
    public void allClick() {
        tv_order_header.setText("全部");
        mCurrentOrder.clear();
        // Rebuilt in the order package, recharge, promotion. For example, with 2 package, 1
        // recharge and 3 promotion orders, the rows are the 2 package orders, then the recharge
        // order, then the 3 promotions.
        mCurrentOrder.addAll(mPackageOrders);
        mCurrentOrder.addAll(mRechargeOrders);
        mCurrentOrder.addAll(mRecommends);
        // Unlike the other filters, this one clears mCurrentOrder before testing, so an empty
        // result really leaves it empty.
        if(mCurrentOrder.size() != 0){
            ll_no_trade.setVisibility(View.GONE);
            psl_order_record.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }else {
            ll_no_trade.setVisibility(View.VISIBLE);
            psl_order_record.setVisibility(View.GONE);
        }
        mCurrentItem = 0;
        hidePop();
    }

    @Override
    public void consumeClick() {
        tv_order_header.setText("端口订单");
        // With no package orders the placeholder is shown, but mCurrentOrder and the adapter are
        // left unchanged.
        if(mPackageOrders.size() != 0){
            ll_no_trade.setVisibility(View.GONE);
            psl_order_record.setVisibility(View.VISIBLE);
            mCurrentOrder.clear();
            mCurrentOrder.addAll(mPackageOrders);
            mAdapter.notifyDataSetChanged();
        }else {
            ll_no_trade.setVisibility(View.VISIBLE);
            psl_order_record.setVisibility(View.GONE);
        }
        mCurrentItem = 1;
        hidePop();
    }

    @Override
    public void rechargeClick() {
        tv_order_header.setText("推广订单");
        // Follows the same pattern as consumeClick, using mRecommends; index 2 is the pop's third
        // entry.
        if(mRecommends.size() != 0){
            ll_no_trade.setVisibility(View.GONE);
            psl_order_record.setVisibility(View.VISIBLE);
            mCurrentOrder.clear();
            mCurrentOrder.addAll(mRecommends);
            mAdapter.notifyDataSetChanged();
        }else {
            ll_no_trade.setVisibility(View.VISIBLE);
            psl_order_record.setVisibility(View.GONE);
        }
        mCurrentItem = 2;
        hidePop();
    }

    @Override
    public void refundClick() {
        tv_order_header.setText("充值订单");
        // Follows the same pattern, using mRechargeOrders; index 3 is the pop's last entry.
        if(mRechargeOrders.size() != 0){
            ll_no_trade.setVisibility(View.GONE);
            psl_order_record.setVisibility(View.VISIBLE);
            mCurrentOrder.clear();
            mCurrentOrder.addAll(mRechargeOrders);
            mAdapter.notifyDataSetChanged();
        }else {
            ll_no_trade.setVisibility(View.VISIBLE);
            psl_order_record.setVisibility(View.GONE);
        }
        mCurrentItem = 3;
        hidePop();
    }
}
