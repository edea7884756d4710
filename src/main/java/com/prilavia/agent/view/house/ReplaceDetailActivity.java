/*
 * Shows the replacement of a promoted (top-placed) listing. The old and new houses passed in the
 * launching Intent are shown side by side, then the server is asked for a replacement quote. The
 * screen then shows prices, days and the amount to pay or refund. onCreate binds the views, fills
 * both house cards and wires the confirm button. The quote request runs only through the
 * LoadingView refresh callback and stores its result in orderInfo; the confirm button needs
 * orderInfo before it posts the replacement.
 */
package com.prilavia.agent.view.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.Constants;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.model.BaseHouse;
import com.prilavia.agent.model.RentHouse;
import com.prilavia.agent.model.ReplaceOrderInfo;
import com.prilavia.agent.model.SecondHandHouse;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.utils.RefreshUtil;
import com.base.library.FinishEvent;
import com.base.library.NiftyDialog;
import com.base.library.view.LoadingView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.driver.http.callback.GsonCallback;
import com.driver.util.TimeUtil;
import com.driver.util.ToastUtil;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 置换详情
 */

public class ReplaceDetailActivity extends BaseAppActivity {

    /**
     * Both houses travel as Serializable extras under the keys read back in initData. Each should
     * be a RentHouse or a SecondHandHouse, because initData casts anything that is not a RentHouse
     * to SecondHandHouse.
     */
    public static void start(Context context, BaseHouse oldHouse, BaseHouse newHouse) {
        Intent starter = new Intent(context, ReplaceDetailActivity.class);
        starter.putExtra("oldHouse", oldHouse);
        starter.putExtra("newHouse", newHouse);
        context.startActivity(starter);
    }

    private View oldHouseView;
    private View newHouseView;
    private TextView tvOldExpendPrice;
    private TextView tvHasExpendDay;
    private TextView tvLeftDays;
    private TextView tvHasCost;
    private TextView tvAccountMoney;
    private TextView tvNowExpendPrice;
    private TextView tvBalance;
    private TextView tvPayMoney;
    private TextView tvReturnMoney;
    private TextView tvExpendNow;

    private ImageView ivOldHeader;
    private TextView tvOldDesc1;
    private TextView tvOldCommunity;
    private TextView tvOldDesc2;
    private TextView tvOldDesc3;
    private ImageView ivNewHeader;
    private TextView tvNewDesc1;
    private TextView tvNewCommunity;
    private TextView tvNewDesc2;
    private TextView tvNewDesc3;
    private LoadingView loadingView;
    private BaseHouse oldHouse;
    private BaseHouse newHouse;
    /**
     * Quote returned by getData. It stays null until that request succeeds, and while it is null
     * the confirm button does nothing.
     */
    private ReplaceOrderInfo orderInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_replace_detail, LAYOUT_TYPE_HEADER_BACK);
        setTitle("更换房源");
        // initWidget must run first so the card and price views exist before initData writes to
        // them and initListener attaches to tvExpendNow.
        initWidget();
        initData();
        initListener();
        loadingView.showLoading();
    }

    private void initData() {
        oldHouse = (BaseHouse) getIntent().getSerializableExtra("oldHouse");
        newHouse = (BaseHouse) getIntent().getSerializableExtra("newHouse");
        //原房源
        Glide.with(this).load(oldHouse.listImageUrl)
                .apply(new RequestOptions().placeholder(R.drawable.shape_loading))
                .into(ivOldHeader);
        // A RentHouse takes its title from getTitle(), while any other type is read as a
        // SecondHandHouse through its title field. The third line joins the id with the formatted
        // publish time.
        if (oldHouse instanceof RentHouse) {
            tvOldDesc1.setText(((RentHouse) oldHouse).getTitle());
            tvOldCommunity.setText(((RentHouse) oldHouse).communityName);
            tvOldDesc2.setText(((RentHouse) oldHouse).getPageDes());
            tvOldDesc3.setText("编号：" + oldHouse.id + "    " + TimeUtil.getTimeFromTime(((RentHouse) oldHouse).pagePulishTime) + "发布");
        } else {
            tvOldDesc1.setText(((SecondHandHouse) oldHouse).title);
            tvOldCommunity.setText(((SecondHandHouse) oldHouse).communityName);
            tvOldDesc2.setText(((SecondHandHouse) oldHouse).getPageDes());
            tvOldDesc3.setText("编号：" + oldHouse.id + "    " + TimeUtil.getTimeFromTime(((SecondHandHouse) oldHouse).pagePulishTime) + "发布");
        }

        //新房源
        Glide.with(this).load(newHouse.listImageUrl)
                .apply(new RequestOptions().placeholder(R.drawable.shape_loading))
                .into(ivNewHeader);
        // Same rendering as the old card, applied to the new house's card.
        if (newHouse instanceof RentHouse) {
            tvNewDesc1.setText(((RentHouse) newHouse).getTitle());
            tvNewCommunity.setText(((RentHouse) newHouse).communityName);
            tvNewDesc2.setText(((RentHouse) newHouse).getPageDes());
            tvNewDesc3.setText("编号：" + newHouse.id + "    " + TimeUtil.getTimeFromTime(((RentHouse) newHouse).pagePulishTime) + "发布");
        } else {
            tvNewDesc1.setText(((SecondHandHouse) newHouse).title);
            tvNewCommunity.setText(((SecondHandHouse) newHouse).communityName);
            tvNewDesc2.setText(((SecondHandHouse) newHouse).getPageDes());
            tvNewDesc3.setText("编号：" + newHouse.id + "    " + TimeUtil.getTimeFromTime(((SecondHandHouse) newHouse).pagePulishTime) + "发布");
        }

    }

    private void initWidget() {
        // Both cards reuse one layout, so the same child ids are looked up inside each container
        // view rather than from the activity root.
        oldHouseView = findViewById(R.id.oldHouse);
        newHouseView = findViewById(R.id.newHouse);
        //old
        ivOldHeader = (ImageView) oldHouseView.findViewById(R.id.ivHeader);
        tvOldDesc1 = (TextView) oldHouseView.findViewById(R.id.tvDesc1);
        tvOldCommunity = (TextView) oldHouseView.findViewById(R.id.tvCommunity);
        tvOldDesc2 = (TextView) oldHouseView.findViewById(R.id.tvDesc2);
        tvOldDesc3 = (TextView) oldHouseView.findViewById(R.id.tvDesc3);
        //new
        ivNewHeader = (ImageView) newHouseView.findViewById(R.id.ivHeader);
        tvNewDesc1 = (TextView) newHouseView.findViewById(R.id.tvDesc1);
        tvNewCommunity = (TextView) newHouseView.findViewById(R.id.tvCommunity);
        tvNewDesc2 = (TextView) newHouseView.findViewById(R.id.tvDesc2);
        tvNewDesc3 = (TextView) newHouseView.findViewById(R.id.tvDesc3);


        //other
        tvOldExpendPrice = (TextView) findViewById(R.id.tvOldExpendPrice);
        tvHasExpendDay = (TextView) findViewById(R.id.tvHasExpendDay);
        tvLeftDays = (TextView) findViewById(R.id.tvLeftDays);
        tvHasCost = (TextView) findViewById(R.id.tvHasCost);
        tvAccountMoney = (TextView) findViewById(R.id.tvAccountMoney);
        tvNowExpendPrice = (TextView) findViewById(R.id.tvNowExpendPrice);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        tvPayMoney = (TextView) findViewById(R.id.tvPayMoney);
        tvReturnMoney = (TextView) findViewById(R.id.tvReturnMoney);
        tvExpendNow = (TextView) findViewById(R.id.tvExpendNow);
        // This retry callback is the only caller of getData, so the quote request starts nowhere
        // else in this class.
        loadingView = new LoadingView(this, Constants.TITLE_HEIGHT, new LoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    private void initListener() {
        tvExpendNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderInfo != null) {
                    // Remaining promotion days are day minus pageAlreadyDay. For example, day 10
                    // and pageAlreadyDay 10 give 0, so the replacement is refused with a toast and
                    // no request is sent.
                    if (orderInfo.recommend.day - orderInfo.recommend.pageAlreadyDay <= 0) {
                        ToastUtil.show("剩余推广天数小于1天，不能更换房源");
                    } else {
                        showBar();
                        // Sends the existing promotion record id and the new house id. showBar is
                        // paired with a dismissBar on every callback path.
                        HttpUtil.post(API.upRecommendCtlReplace(orderInfo.recommend.id + "", newHouse.id + "")).execute(new GsonCallback<Object>() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
                                dismissBar();
                            }

                            @Override
                            public void onError(int ret, int code, String name) {
                                // An insufficient balance gets a dialog with its cancel button
                                // hidden. Any other server code is mapped to a toast message.
                                if (code == API.NOT_ENOUGH_ERROR) {
                                    NiftyDialog.newInstance(ReplaceDetailActivity.this)
                                            .withMessage("您的推广余额不足，无法完成推广，请联系示例房产销售充值。").withCancleGone().show();
                                } else {
                                    ToastUtil.show(API.getErrorMsg(code));
                                }
                                dismissBar();
                            }

                            @Override
                            public void onResponse(Object response) {
                                dismissBar();
                                ToastUtil.show("更换成功，房源次日将展示在示例房产网站顶部位置。");
                                // Closes the candidate list as well, since ReplaceExpendActivity
                                // registers for events under its own class. The replace-house data
                                // is then marked for refresh before this screen finishes.
                                EventBus.getDefault().post(new FinishEvent(ReplaceExpendActivity.class));
                                RefreshUtil.resetRefresh(RefreshUtil.REPLACE_HOUSE);
                                finish();
                            }
                        });
                    }
                }
            }
        });
    }

    private void getData() {
        String houseType;
        // houseType follows the old house: a SecondHandHouse picks the second-hand type, and every
        // other type is sent as rent.
        if (oldHouse instanceof SecondHandHouse) {
            houseType = Constants.SECOND_HAND_HOUSE_TYPE;
        } else {
            houseType = Constants.RENT_HOUSE_TYPE;
        }
        HttpUtil.post(API.upRecommendCtlReplaceData("", newHouse.id + "", oldHouse.id + "", houseType)).execute(new GsonCallback<ReplaceOrderInfo>() {

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
                // Either failure leaves the LoadingView in its error state, whose refresh callback
                // calls getData again.
                loadingView.showError();
            }

            @Override
            public void onError(int ret, int code, String name) {
                ToastUtil.show(API.getErrorMsg(code));
                loadingView.showError();
            }

            @Override
            public void onResponse(ReplaceOrderInfo response) {
                loadingView.dismiss();
                orderInfo = response;
                //原
                tvOldExpendPrice.setText("原房源置顶价格：" + (orderInfo.recommend.originalPrice / 100f) + "元/天");
                tvHasExpendDay.setText("已推广：" + orderInfo.recommend.pageAlreadyDay + "天");
                tvLeftDays.setText("剩余推广：" + (orderInfo.recommend.day - orderInfo.recommend.pageAlreadyDay) + "天");
                tvHasCost.setText("已支付金额：" + (orderInfo.recommend.totalFee / 100f) + "元");

                //新
                tvNowExpendPrice.setText("现房源置顶价格：" + (orderInfo.newUpPrice / 100f) + "元/天");
                tvBalance.setText("账户余额：" + orderInfo.amount + "元");
                //计算
                int money = orderInfo.newUpPrice * (orderInfo.recommend.day - orderInfo.recommend.pageAlreadyDay)
                        - (orderInfo.recommend.totalFee - (orderInfo.recommend.originalPrice * orderInfo.recommend.pageAlreadyDay));
                // money is the cost of the new price over the remaining days, minus the part of
                // the old fee not yet used up (totalFee less originalPrice times days already
                // run). Example: newUpPrice 500, day 10, pageAlreadyDay 4, totalFee 2000,
                // originalPrice 200 gives 500*6 - (2000 - 800) = 1800, shown as 还需支付 18.0元.
                if (money > 0) {
                    String pay = money / 100f + "";
                    tvPayMoney.setText(Html.fromHtml("还需支付：<font color='#FF6600'>" + pay + "元</font>"));
                    tvPayMoney.setVisibility(View.VISIBLE);
                    tvReturnMoney.setVisibility(View.GONE);
                } else {
                    // A zero or negative money is shown as a refund of its negation. For example,
                    // -300 shows 退还金额 3.0元, and exactly 0 shows a 0.0元 refund. Only one of the two
                    // views stays visible.
                    String refund = (0 - money) / 100f + "";
                    tvReturnMoney.setText(Html.fromHtml("退还金额：<font color='#FF6600'>" + refund + "元</font>"));
                    tvPayMoney.setVisibility(View.GONE);
                    tvReturnMoney.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
