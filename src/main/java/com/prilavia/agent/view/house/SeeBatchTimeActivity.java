/*
 * Shows the refresh time slots booked for one house and lets the agent cancel them. start puts the
 * rent flag and house id into the intent, and onCreate builds the widgets, reads those extras,
 * wires the cancel button and then puts the LoadingView into its loading state. getData is called
 * only from the LoadingView refresh callback. It picks the rent or second-hand query from
 * isRentHouse and fills either the data panel or the empty panel. An empty result and a successful
 * cancel both reset the BATCH_REFRESH entry in RefreshUtil.
 */
package com.prilavia.agent.view.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.Constants;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.Protocol;
import com.prilavia.agent.model.AppointmentTime;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.utils.RefreshUtil;
import com.prilavia.agent.view.adapter.SeeBatchTimeAdapter;
import com.base.library.view.LoadingView;
import com.driver.http.callback.GsonCallback;
import com.driver.util.ToastUtil;

import okhttp3.Call;

/**
 * 查看当前批量刷新时间
 */
public class SeeBatchTimeActivity extends BaseAppActivity {

    private TextView tvLast;
    private RecyclerView rvList;
    private Button btnCancel;
    private SeeBatchTimeAdapter adapter;
    /**
     * Chooses between the rent-house and second-hand-house endpoints for both the query and the
     * cancel; it is false when the intent lacks the extra.
     */
    private boolean isRentHouse;
    private String houseId;
    private LoadingView loadingView;
    private LinearLayout llEmpty, llData;

    public static void start(Activity context, boolean isRentHouse, String houseId) {
        Intent starter = new Intent(context, SeeBatchTimeActivity.class);
        starter.putExtra("isRentHouse", isRentHouse);
        starter.putExtra("houseId", houseId);
        context.startActivity(starter);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_see_batch_time, LAYOUT_TYPE_HEADER_BACK);
        setTitle("查看刷新时间");
        // initWidget must run before initData, because initData attaches the layout manager and
        // adapter to the rvList found there.
        initWidget();
        initData();
        initListener();
        loadingView.showLoading();
    }


    private void initData() {
        isRentHouse = getIntent().getBooleanExtra("isRentHouse", false);
        houseId = getIntent().getStringExtra("houseId");
        adapter = new SeeBatchTimeAdapter();
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);
    }

    private void initWidget() {
        tvLast = (TextView) findViewById(R.id.tvLast);
        rvList = (RecyclerView) findViewById(R.id.rvList);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        llEmpty = (LinearLayout) findViewById(R.id.llEmpty);
        llData = (LinearLayout) findViewById(R.id.llData);
        // This refresh callback is the only caller of getData, so a retry from the error state
        // sends the same query again.
        loadingView = new LoadingView(this, Constants.TITLE_HEIGHT, new LoadingView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    private void initListener() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar is dismissed on every outcome, but only a successful cancel
                // closes the screen; on either error the screen stays open so the agent can try
                // again.
                showBar();
                Protocol protocol;
                if (isRentHouse) {
                    protocol = API.rentHouseCtlCancleRefresh(houseId);
                } else {
                    protocol = API.secondHandHouseCtlCancleRefresh(houseId);
                }
                HttpUtil.post(protocol).execute(new GsonCallback<Object>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
                        dismissBar();
                    }

                    @Override
                    public void onError(int ret, int code, String error) {
                        ToastUtil.show(API.getErrorMsg(code));
                        dismissBar();
                    }

                    @Override
                    public void onResponse(Object response) {
                        dismissBar();
                        // Resets the BATCH_REFRESH entry in RefreshUtil before closing, the same
                        // reset getData does when the query finds no slots.
                        RefreshUtil.resetRefresh(RefreshUtil.BATCH_REFRESH);
                        finish();
                    }
                });
            }
        });
    }

    private void getData() {
        Protocol protocol;
        if (isRentHouse) {
            protocol = API.rentHouseCtlQueryRefresh(houseId);
        } else {
            protocol = API.secondHandHouseCtlQueryRefresh(houseId);
        }
        HttpUtil.post(protocol).execute(new GsonCallback<AppointmentTime>() {

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
                // Both error paths leave the panels as they are and switch the LoadingView to its
                // error state, from which onRefresh retries.
                loadingView.showError();
            }

            @Override
            public void onError(int ret, int code, String error) {
                ToastUtil.show(API.getErrorMsg(code));
                loadingView.showError();
            }

            @Override
            public void onResponse(AppointmentTime response) {
                loadingView.dismiss();
                // A null list and an empty list both count as no schedule: the empty panel is
                // shown and the batch-refresh entry is reset.
                if (response.getTimeList() != null && response.getTimeList().size() > 0) {
                    adapter.addData(response.getTimeList());
                    llEmpty.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    tvLast.setVisibility(View.VISIBLE);
                    // The summary line comes from the response's own startTime and endTime fields
                    // rather than from the list entries.
                    tvLast.setText("已预约" + response.startTime + "至" + response.endTime + "的自动刷新");
                } else {
                    llEmpty.setVisibility(View.VISIBLE);
                    llData.setVisibility(View.GONE);
                    RefreshUtil.resetRefresh(RefreshUtil.BATCH_REFRESH);
                }
            }
        });
    }
}
