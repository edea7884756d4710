/*
 * Lets the user build a list of up to 30 daily refresh time points and hands it back to the
 * caller. The list arrives through the intent, is shown through RefreshTimeAdapter, and grows when
 * the header add image opens an hour-minute picker. For a one-day booking the picker offers only
 * times from the current hour and minute on. The hour and minute text lists are rebuilt from the
 * clock each time the picker opens, and the picker callback maps wheel indexes back through the
 * same lists. Leaving by back or by the header returns the list with result 901, which
 * BatchRefreshActivity picks up.
 */
package com.prilavia.agent.view.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.prilavia.agent.model.TimeModel;
import com.prilavia.agent.view.adapter.RefreshTimeAdapter;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.driver.util.TimeUtil;
import com.driver.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：预约时间选择
 */
public class BatchTimeActivity extends BaseAppActivity {
    private RecyclerView rvList;

    /**
     * 自定义时间
     */
    private OptionsPickerView pvOptions;
    /**
     * 小时集合
     */
    private List<String> hours;
    /**
     * Hours from the current one up to 23, used for one-day bookings.
     */
    private List<String> hoursFromNow;
    /**
     * 分钟集合
     */
    private List<String> minutes;
    /**
     * Minutes from the current one up to 59, shown on wheel 2 only while wheel 1 is on its first,
     * current hour.
     */
    private List<String> minutesFromNow;


    private RefreshTimeAdapter adapter;
    private TextView tvLast;


    private ArrayList<TimeModel> times;

    /**
     * Wheel 1 index last selected in a one-day picker; 0 means the current hour and decides
     * whether wheel 2's index is read from minutesFromNow.
     */
    private int indexItem = 0;

    /**
     * Day count from the caller; 1 limits the choices to the rest of today.
     */
    private int day;

    /**
     * Request code 900 is the one BatchRefreshActivity checks in onActivityResult.
     */
    public static void start(Activity context, ArrayList<TimeModel> times, int day) {
        Intent starter = new Intent(context, BatchTimeActivity.class);
        starter.putExtra("times", times);
        starter.putExtra("day", day);
        context.startActivityForResult(starter, 900);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_batch_time, LAYOUT_TYPE_HEADER_BACK);
        setTitle("添加刷新时间");
        // initWidget must run first because initData uses rvList and tvLast, and initListener
        // needs the picker that initData creates.
        initWidget();
        initData();
        initListener();
    }

    private void initData() {
        // A missing day extra defaults to 1, the most limited picker.
        day = getIntent().getIntExtra("day", 1);
        times = (ArrayList<TimeModel>) getIntent().getSerializableExtra("times");
        // With no list from the caller, nothing is chosen yet and an empty list is started.
        if (times == null) {
            times = new ArrayList<>();
        }
        hours = new ArrayList<>();
        hoursFromNow = new ArrayList<>();
        minutes = new ArrayList<>();
        minutesFromNow = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Two-digit text: 9 becomes "09" and 10 stays "10".
            hours.add(i > 9 ? "" + i : "0" + i);
        }
        // hoursFromNow starts at the current hour and minutesFromNow at the current minute. For a
        // one-day booking, past times cannot be offered.
        for (int i = TimeUtil.getHours(); i < 24; i++) {
            hoursFromNow.add(i > 9 ? "" + i : "0" + i);
        }
        for (int i = 0; i < 60; i++) {
            minutes.add(i > 9 ? "" + i : "0" + i);
        }
        for (int i = TimeUtil.getMinute(); i < 60; i++) {
            minutesFromNow.add(i > 9 ? "" + i : "0" + i);
        }

        adapter = new RefreshTimeAdapter(this);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);
        adapter.addData(times);
        adapter.setEmptyView(R.layout.view_bach_refresh_time_empty, rvList);

        // Remaining slots are 30 minus the points set, e.g. 4 set leaves 26.
        if (times != null && times.size() > 0) {
            tvLast.setText(Html.fromHtml("已设置<font color='#FF6600'>"
                    + times.size() + "</font>个时间点，还可以设置<font color='#FF6600'>"
                    + (30 - times.size()) + "</font>个时间点。"));
            tvLast.setVisibility(View.VISIBLE);
        } else {
            tvLast.setVisibility(View.GONE);
        }
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, int options4, View v) {
                String hour;
                // A wheel index only means something against the list the wheel was filled with:
                // for one day, index 0 is the current hour, not 00.
                if (day == 1) {
                    hour = hoursFromNow.get(options1);
                } else {
                    hour = hours.get(options1);
                }

                String minute;
                // Minutes come from minutesFromNow only for a one-day booking with the current
                // hour selected; e.g. at 14:37, choosing 14 makes index 0 mean 37, while choosing
                // 15 makes it mean 00.
                if (day != 1 || indexItem != 0) {
                    minute = minutes.get(option2);
                } else {
                    minute = minutesFromNow.get(option2);
                }

                String time = hour + ":" + minute;
                // The server form drops one leading zero of the hour and appends the two-digit
                // minute: 09:05 gives 905, 14:30 gives 1430 and 00:05 gives 005.
                String want = new StringBuilder().append(hour.startsWith("0") ? hour.substring(1, hour.length()) : hour).append(minute).toString();
                boolean hasData = false;
                // Rejects a point whose toString equals the new HH:mm text, so the same time
                // cannot be added twice.
                for (TimeModel mTime : times) {
                    if (mTime.toString().equals(time)) {
                        hasData = true;
                        break;
                    }
                }
                if (hasData) {
                    ToastUtil.show("此时间已选择");
                } else {
                    times.add(new TimeModel(time, want));
                    adapter.replaceData(times);
                    tvLast.setText(Html.fromHtml("已设置<font color='#FF6600'>"
                            + times.size() + "</font>个时间点，还可以设置<font color='#FF6600'>"
                            + (30 - times.size()) + "</font>个时间点。"));
                }
                if (times != null && times.size() > 0) {
                    tvLast.setVisibility(View.VISIBLE);
                } else {
                    tvLast.setVisibility(View.GONE);
                }
            }
        }).setLabels("时", "分", "", "").build();


    }


    private void initWidget() {
        rvList = (RecyclerView) findViewById(R.id.rvList);
        tvLast = (TextView) findViewById(R.id.tvLast);
        setRightImage(R.drawable.manage_add);
    }

    private void initListener() {
        pvOptions.setOnWheel1ItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Only one-day pickers switch the minute list; e.g. moving wheel 1 back to index 0
                // puts wheel 2 on the remaining minutes of this hour.
                if (day == 1) {
                    indexItem = index;
                    if (index == 0) {
                        pvOptions.setWheel2Options(minutesFromNow);
                    } else {
                        pvOptions.setWheel2Options(minutes);
                    }
                }

            }
        });
        findViewById(R.id.iv_header_rightImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The 30-point limit is kept here: at 30 points the add image does nothing.
                if (times.size() < 30) {
                    if (day == 1) {
                        // Reset to match wheel 2 being filled with minutesFromNow below, since the
                        // callback reads indexItem to choose the minute list.
                        indexItem = 0;
                    }
                    // The lists are rebuilt from the clock on every open, so a screen left open
                    // past the hour no longer offers times already gone.
                    hours.clear();
                    for (int i = 0; i < 24; i++) {
                        hours.add(i > 9 ? "" + i : "0" + i);
                    }
                    hoursFromNow.clear();
                    for (int i = TimeUtil.getHours(); i < 24; i++) {
                        hoursFromNow.add(i > 9 ? "" + i : "0" + i);
                    }
                    minutes.clear();
                    for (int i = 0; i < 60; i++) {
                        minutes.add(i > 9 ? "" + i : "0" + i);
                    }
                    minutesFromNow.clear();
                    for (int i = TimeUtil.getMinute(); i < 60; i++) {
                        minutesFromNow.add(i > 9 ? "" + i : "0" + i);
                    }
                    if (day == 1) {
                        pvOptions.setNPicker(hoursFromNow, minutesFromNow, null, null);
                        pvOptions.show();
                    } else {
                        pvOptions.setNPicker(hours, minutes, null, null);
                        pvOptions.show();
                    }
                }
            }
        });
    }

    /**
     * Removes the point at position, refreshes the list and the remaining-slots label, and hides
     * the label once no points remain.
     */
    public void removePosition(int position) {
        times.remove(position);
        adapter.replaceData(times);
        tvLast.setText(Html.fromHtml("已设置<font color='#FF6600'>"
                + (times.size()) + "</font>个时间点，还可以设置<font color='#FF6600'>"
                + (30 - times.size()) + "</font>个时间点。"));
        if (times.size() == 0) {
            tvLast.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        handleHeaderBack();
    }

    @Override
    protected void handleHeaderBack() {
        // Returns the current list even when nothing changed; BatchRefreshActivity takes result
        // 901 together with this extra.
        Intent intent = new Intent();
        intent.putExtra("times", times);
        setResult(901, intent);
        finish();
    }
}
