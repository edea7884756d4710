/*
 * Collects a batch refresh booking for one or more listings and submits it. The user first picks a
 * day count, then opens BatchTimeActivity with request 900 to choose time points, which come back
 * through onActivityResult under result 901. Neither the time screen nor the submit button goes
 * further until a day is chosen. setRefreshTimes rebuilds the summary from houseIds, chooseDay and
 * chooseTimes, and a Handler loop re-runs it every five seconds so the count of times still ahead
 * today stays current. Submitting joins the ids and times into comma lists and posts them to the
 * rent or second-hand endpoint picked by isRentHouse.
 */
package com.prilavia.agent.view.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.Protocol;
import com.prilavia.agent.model.RefreshData;
import com.prilavia.agent.model.TimeModel;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.utils.RefreshUtil;
import com.bigkoo.pickerview.OptionsPickerView;
import com.driver.http.callback.GsonCallback;
import com.driver.util.TimeUtil;
import com.driver.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

/**
 * 描述：预约刷新页面
 */
public class BatchRefreshActivity extends BaseAppActivity {
    /**
     * 预约选择的时间
     */
    private ArrayList<TimeModel> chooseTimes;
    private TextView tvHasChoose;
    private LinearLayout llOrderDay;
    private TextView tvOrderDayText;
    private LinearLayout llOrderTime;
    private TextView tvOrderTimeText;
    private Button btnOrder;
    /**
     * 天数
     */
    private List<String> dayList;
    /**
     * 选择天数的点击框
     */
    private OptionsPickerView pvOptions;
    /**
     * 预约天数
     */
    private int chooseDay = -1;
    /**
     * Chooses which booking endpoint the submit button calls; it is read from the intent in
     * initData and is false if absent.
     */
    private boolean isRentHouse;
    /**
     * Fixed-size list built by Arrays.asList over the intent array; its size multiplies every
     * refresh count in the summary.
     */
    private List<String> houseIds;

    /**
     * Converts the list to a String[] because initData reads the ids back with
     * getStringArrayExtra.
     */
    public static void start(Context context, List<String> houseIds, boolean isRentHouse) {
        Intent starter = new Intent(context, BatchRefreshActivity.class);
        starter.putExtra("houseIds", houseIds
                .toArray(new String[houseIds.size()]));
        starter.putExtra("isRentHouse", isRentHouse);
        context.startActivity(starter);
    }

    /**
     * Single-listing variant: wraps the one id in a one-element array so the screen handles it the
     * same way as a batch.
     */
    public static void start(Context context, String houseId, boolean isRentHouse) {
        Intent starter = new Intent(context, BatchRefreshActivity.class);
        ArrayList<String> houseIds = new ArrayList<>();
        houseIds.add(houseId);
        starter.putExtra("houseIds", houseIds
                .toArray(new String[houseIds.size()]));
        starter.putExtra("isRentHouse", isRentHouse);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_batch_refresh, LAYOUT_TYPE_HEADER_BACK);
        setTitle("预约刷新");
        initWidget();
        initData();
        initListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from BatchTimeActivity, started with 900 and answering 901, are taken; an
        // empty returned list still replaces chooseTimes but leaves the label unchanged and starts
        // no refresh loop.
        if (requestCode == 900 && resultCode == 901 && data != null) {
            chooseTimes = (ArrayList<TimeModel>) data.getSerializableExtra("times");
            if (null != chooseTimes && chooseTimes.size() > 0) {
                tvOrderTimeText.setText("已选择" + chooseTimes.size() + "个时间点");
                // Starts the loop in handler, which recomputes the summary at once and then
                // reposts itself every five seconds.
                handler.sendEmptyMessage(1);
            }
        }
    }

    private void initData() {
        houseIds = Arrays.asList(getIntent().getStringArrayExtra("houseIds"));
        isRentHouse = getIntent().getBooleanExtra("isRentHouse", false);
        // dayList comes from the R.array.day resource; picker index 0 maps to chooseDay 1, index 1
        // to 2, and so on.
        dayList = Arrays.asList(getResources().getStringArray(R.array.day));
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {
                //选择了哪天
                tvOrderDayText.setText(dayList.get(options1));
                // Picker indexes start at 0, so chooseDay is the 1-based day count; it stays -1,
                // meaning nothing chosen, until the first pick.
                chooseDay = options1 + 1;
                setRefreshTimes();
            }
        }).build();
        //添加选择
        pvOptions.setNPicker(dayList, null, null, null);
        // Created before the first setRefreshTimes call and before any result can arrive; a
        // no-argument Handler binds to the calling thread's Looper, so its messages run on the UI
        // thread where the views are changed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 is the refresh tick: it updates the summary, then schedules the next
                // tick, so the loop keeps going until onDestroy removes it.
                if (msg.what == 1) {
                    setRefreshTimes();
                    handler.sendEmptyMessageDelayed(1, 5000);
                }
            }
        };
        // Shows the summary at once with zero time points; because chooseDay is still -1, the
        // wording with the from-tomorrow count is used.
        setRefreshTimes();
    }

    private Handler handler;

    private void initWidget() {
        //已选择房源
        tvHasChoose = (TextView) findViewById(R.id.tvHasChoose);
        //预约天数布局
        llOrderDay = (LinearLayout) findViewById(R.id.llOrderDay);
        //展示预约天数
        tvOrderDayText = (TextView) findViewById(R.id.tvOrderDayText);
        //预约定制布局
        llOrderTime = (LinearLayout) findViewById(R.id.llOrderTime);
        //展示定制时间段
        tvOrderTimeText = (TextView) findViewById(R.id.tvOrderTimeText);
        //确定按钮
        btnOrder = (Button) findViewById(R.id.btn_order);
    }

    /**
     * count is the number of chosen points; times counts only those still ahead of the clock,
     * comparing the hour first and the minute on an equal hour. Example: at 14:30 with points
     * 09:00, 14:45 and 16:00 and 2 listings, times is 2 and count is 3, so today shows 4
     * refreshes, and when chooseDay is not 1 it shows 6 per day from tomorrow.
     */
    private void setRefreshTimes() {
        if (null != houseIds) {
            int times = 0;
            int h = TimeUtil.getHours();
            int m = TimeUtil.getMinute();
            int count = 0;
            if (null != chooseTimes) {
                count = chooseTimes.size();
                for (TimeModel mTime : chooseTimes) {
                    // Both comparisons are strict, so a point at exactly the current minute is not
                    // counted for today.
                    if (mTime.getTime()[0] > h) {
                        times += 1;
                        continue;
                    } else if (mTime.getTime()[0] == h && mTime.getTime()[1] > m) {
                        times += 1;
                        continue;
                    }
                }
            }


            tvHasChoose.setVisibility(View.VISIBLE);
            // A one-day booking only runs today, so the from-tomorrow daily count is left out of
            // the text.
            if (chooseDay == 1) {
                tvHasChoose.setText(Html.fromHtml("<font color='#4A4A4A'>刷新提示：</font>已选中<font color='#FF6600'>"
                        + houseIds.size() + "</font>条房源，已设置<font color='#FF6600'>"
                        + (count) + "</font>个时间点,今日将执行<font color='#FF6600'>"
                        + (houseIds.size() * times) + "</font>次刷新，每天最多可预约30个时间点，已经" + "预约的房源再次预约时按照新的预约执行。"));
            } else {
                tvHasChoose.setText(Html.fromHtml("<font color='#4A4A4A'>刷新提示：</font>已选中<font color='#FF6600'>"
                        + houseIds.size() + "</font>条房源，已设置<font color='#FF6600'>"
                        + (count) + "</font>个时间点,今日将执行<font color='#FF6600'>"
                        + (houseIds.size() * times) + "</font>次刷新，明日起每日将执行<font color='#FF6600'>"
                        + (houseIds.size() * count) + "</font>次刷新，每天最多可预约30个时间点，已经" + "预约的房源再次预约时按照新的预约执行。"));
            }

        }
    }

    private void initListener() {
        //点击选择天数
        llOrderDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pvOptions.show();
            }
        });
        //点击设置时间
        llOrderTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time screen needs the day count because for one day it offers only hours and
                // minutes from now on.
                if (-1 == chooseDay) {
                    ToastUtil.show("请选择预约天数");
                } else {
                    BatchTimeActivity.start(BatchRefreshActivity.this, chooseTimes, chooseDay);
                }
            }
        });

        //设置预约
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (-1 == chooseDay) {
                    ToastUtil.show("请选择预约天数");
                    return;
                }
                if (null == chooseTimes || chooseTimes.size() == 0) {
                    ToastUtil.show("请添加刷新时间");
                    return;
                }
                // Joins the ids with commas and then drops the trailing one; with no listings the
                // string stays empty and nothing is sent.
                String ids = "";
                for (String id : houseIds) {
                    ids += id + ",";
                }
                if (ids.length() == 0) {
                    return;
                }
                ids = ids.substring(0, ids.length() - 1);
                String times = "";
                // Sends each point's serverWant, not its display text, joined the same way.
                for (TimeModel mTime : chooseTimes) {
                    times += mTime.serverWant + ",";
                }
                if (times.length() == 0) {
                    return;
                }
                // The progress bar shown here is dismissed in each of the three callbacks below.
                showBar();
                times = times.substring(0, times.length() - 1);
                Protocol protocol;
                // The same ids, times and day count go to either the rental or the second-hand
                // endpoint.
                if (isRentHouse) {
                    protocol = API.rentHouseCtlBookingBatchRefresh(ids, times,
                            chooseDay + "");
                } else {
                    protocol = API.secondHandHouseCtlBookingBatchRefresh(ids, times,
                            chooseDay + "");
                }
                HttpUtil.post(protocol)
                        .execute(new GsonCallback<RefreshData>() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Transport failure: shows the generic network error message.
                                dismissBar();
                                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
                            }

                            @Override
                            public void onError(int ret, int code, String msg) {
                                // The server answered with an error; the message shown is looked
                                // up by the returned code.
                                dismissBar();
                                ToastUtil.show(API.getErrorMsg(code));
                            }

                            @Override
                            public void onResponse(RefreshData response) {
                                dismissBar();
                                // On success the batch refresh state in RefreshUtil is reset
                                // before the screen closes.
                                RefreshUtil.resetRefresh(RefreshUtil.BATCH_REFRESH);
                                finish();
                                ToastUtil.show("预约成功，房源将在预约时间刷新，如果当日刷新量不足，房源将无法刷新，请合理分配每日的刷新量。");

                            }
                        });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the five-second tick so setRefreshTimes is not run against a destroyed screen.
        handler.removeMessages(1);
    }
}
