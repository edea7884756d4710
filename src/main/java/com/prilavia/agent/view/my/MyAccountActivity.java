/*
 * Shows the logged-in user's account balance and links to the trade record and order list screens.
 * The username is read from AccountManager before the views are bound. The balance is then fetched
 * by username, and the callback writes the result into the balance TextView.
 */
package com.prilavia.agent.view.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.utils.HttpUtil;
import com.driver.http.callback.GsonCallback;
import com.driver.util.ToastUtil;

import okhttp3.Call;

public class MyAccountActivity extends BaseAppActivity {

    private LinearLayout mMyTradeRecorder;//我的交易记录
    private TextView tv_account_balance;
    private LinearLayout ll_my_order;
    private String mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_my_account, LAYOUT_TYPE_HEADER_BACK);
        setTitle("我的账户");
        // Must be read before initData, because the balance request is built from this username.
        mUserName = AccountManager.getInstance().getUser().username;
        initView();
        registerListener();
        // Runs after initView, so tv_account_balance is already bound when the callback sets its
        // text.
        initData();
    }

    private void initData() {
        HttpUtil.get(API.getBalance(mUserName)).execute(new GsonCallback<Double>() {

            // Network or transport failures show the message for code NET_ERROR.
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.show(API.getErrorMsg(API.NET_ERROR));
            }

            @Override
            public void onError(int ret, int code, String msg) {
                // Server-reported errors are turned into a message through their code.
                ToastUtil.show(API.getErrorMsg(code));
            }

            @Override
            public void onResponse(Double response) {
                // A successful response with no value shows a toast and leaves the balance text
                // unchanged.
                if (response == null) {
                    ToastUtil.show("暂时查不到余额数据");
                } else {
                    // Shown with Double.toString plus the unit. For example, 12.5 is displayed as
                    // "12.5元".
                    tv_account_balance.setText(response.toString() + "元");
                }
            }
        });
    }

    private void initView() {
        mMyTradeRecorder = (LinearLayout) findViewById(R.id.ll_my_trade_recorder);
        ll_my_order = (LinearLayout) findViewById(R.id.ll_my_order);
        tv_account_balance = (TextView) findViewById(R.id.tv_account_balance);
    }

    private void registerListener() {
        mMyTradeRecorder.setOnClickListener(onClicker);
        ll_my_order.setOnClickListener(onClicker);
    }

    /**
     * A single listener serves both rows and chooses the target screen by view id.
     */
    private View.OnClickListener onClicker = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_my_trade_recorder:
                    Intent intent = new Intent(mContext, MyTradeRecordActivity.class);
                    startActivityWithAnima(intent);
                    break;
                case R.id.ll_my_order:
                    Intent orderIntent = new Intent(mContext, MyOrderActivity.class);
                    startActivityWithAnima(orderIntent);
                    break;
            }
        }
    };
}
