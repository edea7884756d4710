/*
 * Settings screen that wires four rows to actions: the about page, changing the password, logging
 * out, and rating the app in a store. Logging out launches the login screen with a clear-task
 * start and then clears the account. The rating row falls back from a market intent to a browser
 * page when opening the store fails.
 */
package com.prilavia.agent.view.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.agent.BaseAppActivity;
import com.prilavia.agent.R;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.view.acount.LoginActivity;
import com.prilavia.agent.view.acount.ModifyPasswordActivity;

public class MySettingActivity extends BaseAppActivity {
    private TextView tv_about_us;
    private TextView tv_love_prilavia_broker;
    private TextView tv_modify_password;
    private Button btn_login;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEvent(MySettingActivity.class);
        setView(R.layout.activity_my_setting, LAYOUT_TYPE_HEADER_BACK);
        setTitle("设置");
        initView();
        registListener();
    }

    private void initView() {
        tv_about_us = (TextView) findViewById(R.id.tv_about_us);
        tv_love_prilavia_broker = (TextView) findViewById(R.id.tv_love_prilavia_broker);
        tv_modify_password = (TextView) findViewById(R.id.tv_modify_password);
        btn_login = (Button) findViewById(R.id.btn_login);
    }

    private void registListener() {
        //关于我们
        tv_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MyAboutUsActivity.class);
                startActivityWithAnima(intent);
            }
        });
        //修改密码
        tv_modify_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModifyPasswordActivity.start(MySettingActivity.this);
            }
        });

        //退出登录
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.showActivityWithFlagClearTask(MySettingActivity.this);
                AccountManager.getInstance().logout();
            }
        });

        //热爱百合经纪人
        tv_love_prilavia_broker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This try also catches failures from the browser fallback inside
                // openApplicationMarket, which are only logged.
                try {
                    openApplicationMarket("com.prilavia.agent");
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }

    private void openApplicationMarket(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "打开应用商店失败", Toast.LENGTH_SHORT).show();
            // 调用系统浏览器进入商城
            String url = "http://app.mi.com/detail/APP_ID?ref=search";
            // The browser fallback is not guarded here, so a failure propagates to the click
            // handler's try.
            openLinkBySystem(url);
        }

    }

    /**
     * Any exception from startActivity is left to the caller.
     */
    private void openLinkBySystem(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
