/*
 * Shows the details of one promotion order for a house listing, fetched from the server by its
 * order number. startActivity puts the number in the "no" extra, and onCreate reads it, binds the
 * views and shows the loading view. getOrderDetail issues the GET request and fills every view
 * from the parsed MyRecommenOrder, or shows the error state and a toast. Retrying from the loading
 * view calls getOrderDetail again with the stored number.
 */
package com.prilavia.agent.view.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.Constants;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.model.MyRecommenOrder;
import com.prilavia.agent.utils.HttpUtil;
import com.base.library.BaseActivity;
import com.base.library.view.LoadingView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.driver.http.callback.GsonCallback;
import com.driver.util.ToastUtil;

import okhttp3.Call;

/**
 * 推荐房源订单详情
 */

public class MyRecommenOrderActivity extends BaseAppActivity {

    /**
     * Order number read from the "no" extra in onCreate; the retry listener reads it at refresh
     * time, so each retry fetches the same order.
     */
    private String mNo;
    private TextView tvOrderState;// 状态
    private TextView tvRecommenNo;// 订单号
    private ImageView ivRecomImg;// 推荐图片
    private TextView tvRhouseTitle;// 房源标题
    private TextView tvRhouseCommunity;// 小区名称
    private TextView tvRhouseInfo;// 房屋信息
    private TextView tvRhouseTime;// 房屋编号+发布时间
    private TextView tvRecommenLine1;// 置顶价格：
    private TextView tvRecommenLine2;// 展示时间：(交易成功) / 推广天数：(交易进行中)
    private TextView tvRecommenLine3;// 推广天数：(交易成功) / 实际推广天数：(交易进行中)
    /**
     * Visible only when status is "1"; llRecommenLine5 is made visible in both branches.
     */
    private LinearLayout llRecommenLine4;// 实际推广天数：(交易成功显示，交易进行中不显示)
    private TextView tvRecomDays;// 推广天数--实际推广天数
    private TextView tvRealDays;// 实际支付
    private TextView tvRecomMoney;// 推广预算--推广预算
    private TextView tvRealMoney;// 支付状态:--已支付
    private LinearLayout llRecommenLine5;// 置顶费用
    private TextView tvConsumeMoney;// 消费金额
    private TextView tvRecomTradeDate;// 交易日期：
    private TextView tvRecomTradeTime;// 交易时间：
    private LoadingView mLoadingView;

    /**
     * The extra key "no" must match the key onCreate reads, or mNo ends up null and the request is
     * built with a null number.
     */
    public static void startActivity(BaseActivity activity, String no) {
        Intent intent = new Intent();
        intent.putExtra("no", no);
        intent.setClass(activity, MyRecommenOrderActivity.class);
        activity.startActivityWithAnima(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById only finds views once this
        // content is in place.
        setView(R.layout.activity_recommen_order_detail, LAYOUT_TYPE_HEADER_BACK);
        setTitle("订单详情");
        mNo = getIntent().getStringExtra("no");
        // initView must run before showLoading, since mLoadingView is created inside initView and
        // is null until then.
        initView();
        mLoadingView.showLoading();
    }

    private void initView() {
        tvOrderState = findViewById(R.id.tv_order_state);
        tvRecommenNo = findViewById(R.id.tv_recommen_no);
        ivRecomImg = findViewById(R.id.iv_recom_img);
        tvRhouseTitle = findViewById(R.id.tv_rhouse_title);
        tvRhouseCommunity = findViewById(R.id.tv_rhouse_community);
        tvRhouseInfo = findViewById(R.id.tv_rhouse_info);
        tvRhouseTime = findViewById(R.id.tv_rhouse_time);
        tvRecommenLine1 = findViewById(R.id.tv_recommen_line1);
        tvRecommenLine2 = findViewById(R.id.tv_recommen_line2);
        tvRecommenLine3 = findViewById(R.id.tv_recommen_line3);
        llRecommenLine4 = findViewById(R.id.ll__recommen_line4);
        llRecommenLine5 = findViewById(R.id.ll__recommen_line5);
        tvRecomDays = findViewById(R.id.tv_recom_days);
        tvRealDays = findViewById(R.id.tv_real_days);
        tvRecomMoney = findViewById(R.id.tv_recom_money);
        tvRealMoney = findViewById(R.id.tv_real_money);
        tvConsumeMoney = findViewById(R.id.tv_consume_money);
        tvRecomTradeDate = findViewById(R.id.tv_recom_trade_date);
        tvRecomTradeTime = findViewById(R.id.tv_recom_trade_time);
        /** 设置加载错误重试监听事件 */
        mLoadingView = new LoadingView(this, Constants.TITLE_HEIGHT, new LoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOrderDetail(mNo);
            }
        });
    }

    /**
     * The request goes to API.myRecommenOrder(orderNo), and GsonCallback parses the body into
     * MyRecommenOrder. Exactly one of the three callbacks below ends the loading state, either
     * with the error view or with dismiss.
     */
    public void getOrderDetail(String orderNo) {
        HttpUtil.get(API.myRecommenOrder(orderNo))
                .execute(new GsonCallback<MyRecommenOrder>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mLoadingView.showError();
                        // A transport failure has no server code, so the fixed code NET_ERROR picks the
                        // message. Server-side errors use their own code below.
                        ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
                    }

                    // Server-reported failure: the message comes from the server's code through
                    // API.getErrorMsg, while ret is not used.
                    @Override
                    public void onError(int ret, int code, String msg) {
                        mLoadingView.showError();
                        ToastUtil.show(API.getErrorMsg(code));
                    }

                    @Override
                    public void onResponse(MyRecommenOrder response) {
                        // Dismissing first reveals the detail views before they are filled in.
                        mLoadingView.dismiss();
                        // 房源标题
                        if ("1".equals(response.houseType)) {
                            tvRhouseTitle.setText(response.pageTitle);
                        } else if ("0".equals(response.houseType)) {
                            tvRhouseTitle.setText(response.title);
                        }
                        /** 订单状态 1交易成功 其他交易进行中 */
                        if ("1".equals(response.status)) {
                            tvOrderState.setText("交易成功");
                            llRecommenLine4.setVisibility(View.VISIBLE);
                            llRecommenLine5.setVisibility(View.VISIBLE);
                            tvRecommenLine1.setText("置顶价格：" + response.originalPrice + "元/天");
                            tvRecommenLine3.setText("推广天数：" + response.day + "天");
                            // An actual-days value of exactly "0" means there was no display
                            // window, so "无" is shown instead of startTime-endTime.
                            if ("0".equals(response.actualDays)) {
                                tvRecommenLine2.setText("展示时间：无");
                            } else {
                                tvRecommenLine2.setText("展示时间：" + response.startTime + "-" + response.endTime);
                            }

                            tvRecomDays.setText("实际推广天数：" + response.actualDays + "天");
                            tvRecomMoney.setText("推广预算：" + response.totalFee + "元");
                        } else {
                            tvOrderState.setText("交易进行中");
                            llRecommenLine4.setVisibility(View.GONE);
                            llRecommenLine5.setVisibility(View.VISIBLE);
                            tvRecommenLine1.setText("置顶价格：" + response.originalPrice + "元/天");
                            tvRecommenLine2.setText("推广天数：" + response.day + "天");
                            tvRecommenLine3.setText("实际推广天数：" + response.actualDays + "天");
                            tvRecomMoney.setText("推广预算：" + response.totalFee + "元");
                        }
                        // 订单号
                        tvRecommenNo.setText("订单号：" + response.no);
                        // The placeholder drawable shows until the image arrives.
                        // Glide.with(activity) ties the load to this activity's lifecycle.
                        Glide.with(MyRecommenOrderActivity.this).load(response.listImageUrl).apply(new RequestOptions().placeholder(R.drawable.shape_loading)).into(ivRecomImg);
                        // 小区名称 + 房屋信息+ 编号 + 发布时间
                        tvRhouseCommunity.setText(response.communityName);
                        // The info line is built as huXing | buildArea | direct | sellPrice万. For
                        // example, fields "A", "B", "C" and "D" give "A | B | C | D万". A null
                        // field prints as "null" through string concatenation.
                        tvRhouseInfo.setText(response.huXing);
                        tvRhouseInfo.append(" | " + response.buildArea);
                        tvRhouseInfo.append(" | " + response.direct);
                        tvRhouseInfo.append(" | " + response.sellPrice + "万");
                        // Same pattern for the id line: houseId "7" and publishTime "T" give "编号:7
                        // T发布".
                        tvRhouseTime.setText("编号:" + response.houseId + " ");
                        tvRhouseTime.append(response.publishTime + "发布");
                        tvConsumeMoney.setText("￥" + response.actualFee);// 消费金额
                        // 交易时间
                        String[] dateTime = String.valueOf(response.createTime).split(" ");
                        // 日期
                        tvRecomTradeDate.setText("交易日期：" + dateTime[0]);
                        // 时间
                        if (dateTime.length >= 2) {
                            tvRecomTradeTime.setText("交易时间：" + dateTime[1]);
                        }
                    }
                });
    }
}
