/*
 * Sets up process-wide state when the app starts. It records the instance, hands it to App, starts
 * Bugly crash reporting, builds one OkHttpClient with 20-second connect and read timeouts, and
 * registers that client with OkHttpUtils. A disk cache helper and a logout listener go to
 * OkHttpUtils along with the client.
 */
package com.prilavia.agent;

import android.app.Application;

import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.view.acount.LoginActivity;
import com.driver.http.OkHttpUtils;
import com.driver.http.cache.DiskLruCacheHelper;

import com.driver.util.App;
import com.driver.util.ToastUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class PrilaViaApp extends Application {

    private DiskLruCacheHelper diskLruCacheHelper; // 缓存

    private static PrilaViaApp mApp;

    @Override
    public void onCreate() {
        // The static reference is filled before super.onCreate(), so it is set before any other
        // setup in this method runs.
        mApp = (PrilaViaApp) getApplicationContext();
        super.onCreate();
        App.setApp(this);
        CrashReport.initCrashReport(getApplicationContext(), Constants.BUGLY_ID, Constants.BUGLY_SWITCH);
        //OkhttpClient 全局的配置
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //全局的连接超时时间
        builder.connectTimeout(20000, TimeUnit.MILLISECONDS);
        //全局的读取超时时间
        builder.readTimeout(20000, TimeUnit.MILLISECONDS);

        OkHttpClient okHttpClient = builder.build();

        try {
            // If this constructor throws IOException, the field stays null, and that null is what
            // setDiskLruCacheHelper receives below.
            diskLruCacheHelper = new DiskLruCacheHelper(PrilaViaApp.this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //必须调用初始化
        OkHttpUtils.initClient(okHttpClient).setDiskLruCacheHelper(diskLruCacheHelper).setOnLogoutListener(new OkHttpUtils.OnLogoutListener() {
            // When OkHttpUtils calls this, the login screen is started with its task cleared
            // first, and only then is the account cache wiped and the toast shown.
            @Override
            public void onLogout() {
                // 抢占 本系统的入口Activity
                LoginActivity.showActivityWithFlagClearTask(PrilaViaApp.this);
                AccountManager.getInstance().clearCache(); // 清除缓存
                ToastUtil.showLongToast(PrilaViaApp.this, "已有其他设备登录此账号");
            }
        });
    }
}
