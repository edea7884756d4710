/*
 * Shows a house summary and lets the agent buy a 1, 3 or 7 day top placement for it. start passes
 * the house as a serializable BaseHouse together with a goType, which is forwarded unchanged to
 * ExpendHouseActivity after a successful purchase. initData fills the header from the house, and
 * getData, called from the LoadingView refresh callback, loads the TopSetting prices. The day
 * frames and the pay button share the loaded topSetting and the selected topDay. setPayPrice is
 * the one place that maps topDay to an amount and writes it to the pay label.
 */
package com.prilavia.agent.view.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.Constants;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.model.BaseHouse;
import com.prilavia.agent.model.RentHouse;
import com.prilavia.agent.model.SecondHandHouse;
import com.prilavia.agent.model.TopSetting;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.utils.RefreshUtil;
import com.prilavia.agent.view.WebActivity;
import com.base.library.NiftyDialog;
import com.base.library.view.LoadingView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.driver.http.callback.GsonCallback;
import com.driver.util.TimeUtil;
import com.driver.util.ToastUtil;

import okhttp3.Call;

/**
 * 推广设置
 */
public class TopSettingActivity extends BaseAppActivity {

    private ImageView ivHeader;
    private TextView tvDesc1, tvCommunity, tvDesc2, tvDesc3, tv7DayDiscount, tv3DayDiscount, tvTopPrice, tvExpendBalance,
            tvExpendNow, tvPayPrice;
    private FrameLayout fl7Day, fl3Day, fl1Day;
    private BaseHouse baseHouse;
    private TopSetting topSetting;
    /**
     * Selected placement length in days. It starts at 1 to match the 1-day option, and setPayPrice
     * only handles 1, 3 and 7.
     */
    private int topDay = 1;
    private LoadingView loadingView;
    /**
     * Only passed on to ExpendHouseActivity after a successful purchase.
     */
    private int goType;

    public static void start(Context context, BaseHouse baseHouse, int goType) {
        Intent starter = new Intent(context, TopSettingActivity.class);
        starter.putExtra("baseHouse", baseHouse);
        starter.putExtra("goType", goType);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_top_setting, LAYOUT_TYPE_HEADER_BACK);
        setTitle("置顶推广设置");
        initWidget();
        initData();
        initListener();
        loadingView.showLoading();
    }

    private void initData() {
        goType = getIntent().getIntExtra("goType", 0);
        // The intent must carry baseHouse, because the image load and both branches below
        // dereference it.
        baseHouse = (BaseHouse) getIntent().getSerializableExtra("baseHouse");
        Glide.with(this).load(baseHouse.listImageUrl).apply(new RequestOptions().placeholder(R.drawable.shape_loading)).into(ivHeader);
        // Rent houses take their title from getTitle(), while the else branch reads fields through
        // a SecondHandHouse cast; both branches build the id and publish-time line the same way.
        if (baseHouse instanceof RentHouse) {
            tvDesc1.setText(((RentHouse) baseHouse).getTitle());
            tvCommunity.setText(((RentHouse) baseHouse).communityName);
            tvDesc2.setText(((RentHouse) baseHouse).getPageDes());
            tvDesc3.setText("编号：" + baseHouse.id + "    " + TimeUtil.getTimeFromTime(((RentHouse) baseHouse).pagePulishTime) + "发布");
        } else {
            tvDesc1.setText(((SecondHandHouse) baseHouse).title);
            tvCommunity.setText(((SecondHandHouse) baseHouse).communityName);
            tvDesc2.setText(((SecondHandHouse) baseHouse).getPageDes());
            tvDesc3.setText("编号：" + baseHouse.id + "    " + TimeUtil.getTimeFromTime(((SecondHandHouse) baseHouse).pagePulishTime) + "发布");
        }
    }

    private void initWidget() {
        ivHeader = (ImageView) findViewById(R.id.ivHeader);
        tvDesc1 = (TextView) findViewById(R.id.tvDesc1);
        tvCommunity = (TextView) findViewById(R.id.tvCommunity);
        tvDesc2 = (TextView) findViewById(R.id.tvDesc2);
        tvDesc3 = (TextView) findViewById(R.id.tvDesc3);
        fl7Day = (FrameLayout) findViewById(R.id.fl7Day);
        tv7DayDiscount = (TextView) findViewById(R.id.tv7DayDiscount);
        fl3Day = (FrameLayout) findViewById(R.id.fl3Day);
        tv3DayDiscount = (TextView) findViewById(R.id.tv3DayDiscount);
        fl1Day = (FrameLayout) findViewById(R.id.fl1Day);
        tvTopPrice = (TextView) findViewById(R.id.tvTopPrice);
        tvExpendBalance = (TextView) findViewById(R.id.tvExpendBalance);
        tvPayPrice = (TextView) findViewById(R.id.tvPayPrice);
        tvExpendNow = (TextView) findViewById(R.id.tvExpendNow);
        setRightImage(R.drawable.question);
        loadingView = new LoadingView(this, Constants.TITLE_HEIGHT, new LoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

    }

    private void initListener() {
        // The header's right image, set in initWidget, opens a help page in WebActivity.
        findViewById(R.id.iv_header_rightImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(TopSettingActivity.this, "https://vipapi.agency.example/top");

            }
        });
        tvExpendNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // topSetting stays null until getData succeeds, so the pay button and the day
                // frames do nothing before then; setPayPrice would otherwise dereference null.
                if (topSetting == null) {
                    return;
                }
                if (topDay == -1) {
                    ToastUtil.show("请选择推广天数");
                    return;
                }
                // The message calls setPayPrice, which refreshes the pay label and also returns
                // the amount text; for topDay 3 it embeds moneyThree followed by 元.
                NiftyDialog.newInstance(TopSettingActivity.this).withMessage("您正在进行房源置顶，立即支付" + setPayPrice() + "，是否立即置顶？")
                        .withBtnOkClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String type;
                                if (baseHouse instanceof SecondHandHouse) {
                                    type = Constants.SECOND_HAND_HOUSE_TYPE;
                                } else {
                                    type = Constants.RENT_HOUSE_TYPE;
                                }
                                showBar();
                                // The day count and house id are sent as strings by prefixing them
                                // with an empty string, along with the same house-type constant
                                // that getData uses.
                                HttpUtil.post(API.upRecommendCtlUpRecommend("" + topDay, "" + baseHouse.id, type)).execute(new GsonCallback<Object>() {

                                    @Override
                                    public void onError(Call call, Exception e, int id) {

                                        ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
                                        dismissBar();
                                    }

                                    @Override
                                    public void onError(int ret, int errorCode, String error) {
                                        // 823: 推广余额不足
                                        if (errorCode == API.NOT_ENOUGH_ERROR) {
                                            NiftyDialog.newInstance(TopSettingActivity.this).withMessage("您的推广余额不足，无法完成推广，请联系蓝湾房产销售充值。").withCancleGone().show();
                                        } else {
                                            ToastUtil.show(API.getErrorMsg(errorCode));
                                        }
                                        dismissBar();
                                    }

                                    @Override
                                    public void onResponse(Object response) {
                                        ToastUtil.show("置顶推广设置成功，次日生效。");
                                        RefreshUtil.resetRefresh(RefreshUtil.TOP_SETTING);
                                        dismissBar();
                                        // finish() only schedules this activity's destruction, so
                                        // the activity can still serve as the context that starts
                                        // ExpendHouseActivity on the next line. The rent flag
                                        // passed there is derived from the house type.
                                        finish();
                                        ExpendHouseActivity.start(TopSettingActivity.this, baseHouse instanceof RentHouse, goType);
                                    }
                                });

                            }
                        }).show();
            }
        });
        fl1Day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topSetting == null) {
                    return;
                }
                // Each frame handler highlights its own frame with top_price_bg_f, resets the
                // other two to top_price_bg_n, stores its day count and reprices, so the clicked
                // option is the only highlighted one.
                fl1Day.setBackgroundResource(R.drawable.top_price_bg_f);
                fl3Day.setBackgroundResource(R.drawable.top_price_bg_n);
                fl7Day.setBackgroundResource(R.drawable.top_price_bg_n);
                topDay = 1;
                setPayPrice();
            }
        });
        fl3Day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topSetting == null) {
                    return;
                }
                fl1Day.setBackgroundResource(R.drawable.top_price_bg_n);
                fl3Day.setBackgroundResource(R.drawable.top_price_bg_f);
                fl7Day.setBackgroundResource(R.drawable.top_price_bg_n);
                topDay = 3;
                setPayPrice();
            }
        });
        fl7Day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topSetting == null) {
                    return;
                }
                fl1Day.setBackgroundResource(R.drawable.top_price_bg_n);
                fl3Day.setBackgroundResource(R.drawable.top_price_bg_n);
                fl7Day.setBackgroundResource(R.drawable.top_price_bg_f);
                topDay = 7;
                setPayPrice();
            }
        });
    }


    private void getData() {
        String type;
        if (baseHouse instanceof SecondHandHouse) {
            type = Constants.SECOND_HAND_HOUSE_TYPE;
        } else {
            type = Constants.RENT_HOUSE_TYPE;
        }
        // The house id and the type constant chosen above identify the house. Both error paths
        // switch the LoadingView to its error state so that onRefresh can retry.
        HttpUtil.post(API.upRecommendCtlGetUpData("" + baseHouse.id, type)).execute(new GsonCallback<TopSetting>() {

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
                loadingView.showError();
            }

            @Override
            public void onError(int ret, int errorCode, String error) {
                ToastUtil.show(API.getErrorMsg(errorCode));
                loadingView.showError();
            }

            @Override
            public void onResponse(TopSetting response) {
                loadingView.dismiss();
                // Storing the response enables the day frames and the pay button, which return
                // early while topSetting is null.
                topSetting = response;
                tv7DayDiscount.setText("" + topSetting.discountSeven + "折");
                tv3DayDiscount.setText("" + topSetting.discountThree + "折");
                // upPrice is divided by 100.0, so a value of 1500 shows as 15.0元/天, while
                // accountAmout and the money fields are shown as received.
                tvTopPrice.setText("置顶价格    " + topSetting.upPrice / 100.0 + "元/天");
                tvExpendBalance.setText("推广余额    " + topSetting.accountAmout + "元");
                // Shows the amount for the current topDay. On first load that is 1, so moneyOne
                // appears.
                setPayPrice();
            }
        });
    }

    /**
     * 按所选天数显示应付金额，并返回该金额文字
     */
    private String setPayPrice() {
        String price = "";
        // 1 maps to moneyOne, 3 to moneyThree and 7 to moneySeven, each followed by 元. Any other
        // value leaves the label unchanged and returns an empty string.
        switch (topDay) {
            case 1:
                price = topSetting.moneyOne + "元";
                tvPayPrice.setText(price);
                break;
            case 3:
                price = topSetting.moneyThree + "元";
                tvPayPrice.setText(price);
                break;
            case 7:
                price = topSetting.moneySeven + "元";
                tvPayPrice.setText(price);
                break;
            default:
                break;
        }
        return price;
    }

}
