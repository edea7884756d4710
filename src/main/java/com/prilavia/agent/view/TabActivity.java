/*
 * Hosts five bottom tabs in a TabHostV2 and checks for an app update on creation. Every tab
 * request passes through checkGo, which blocks the customer tab for users without a ready or
 * verified account. For the middle tab, it toggles a publish-house panel over the content area
 * instead. The panel, tagged "tag", is also checked by onBackPressed, which closes it before the
 * double-press-to-exit logic runs. A downloaded update APK is opened only when its package name
 * and signing certificates match the installed app.
 */
package com.prilavia.agent.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import com.prilavia.agent.R;
import com.prilavia.agent.manager.API;
import com.prilavia.agent.manager.AccountManager;
import com.prilavia.agent.model.UpdateInfo;
import com.prilavia.agent.model.UserType;
import com.prilavia.agent.utils.HttpUtil;
import com.prilavia.agent.view.customer.CustomerFragment;
import com.prilavia.agent.view.house.HouseResourceFragemnt;
import com.prilavia.agent.view.house.PublishHouseFragment;
import com.prilavia.agent.view.my.MyAuthenticationActivity;
import com.prilavia.agent.view.my.MyInfoFragment;
import com.base.library.BaseActivity;
import com.base.library.NiftyDialog;
import com.base.library.view.TabHostV2;
import com.driver.http.OkHttpUtils;
import com.driver.http.callback.FileCallBack;
import com.driver.http.callback.GsonCallback;
import com.driver.util.AndroidUtil;
import com.driver.util.App;
import com.driver.util.FileUtil;
import com.driver.util.ToastUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;

public class TabActivity extends BaseActivity implements HouseResourceFragemnt.HousePublishListener{

    /**
     * Window in milliseconds within which a second back press exits. lastTime starts at 0, so the
     * first press always shows the hint.
     */
    private final static long FINISH_TIME = 3000;
    private long lastTime = 0;
    private TabHostV2 tabHost;
    private TabHost.TabSpec tabSpec0;
    private TabHost.TabSpec tabSpec1;
    private TabHost.TabSpec tabSpec2;
    private TabHost.TabSpec tabSpec3;
    private TabHost.TabSpec tabSpec4;
    private int tabId;

    /**
     * The tab index travels as the "tabId" extra. It is read in initData on first creation and in
     * onNewIntent when the activity is reused.
     */
    public static void start(Context context, int tabId) {
        Intent starter = new Intent(context, TabActivity.class);
        starter.putExtra("tabId", tabId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEvent(TabActivity.class);
        setContentView(R.layout.activity_tab);
        // initWidget must run before initData, which adds tabs to the host it sets up.
        initWidget();
        initData();
        checkUpdate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent stores the new intent so getIntent returns its extras rather than those from
        // the first launch.
        setIntent(intent);
        tabId = getIntent().getIntExtra("tabId", 0);
        tabHost.setCurrentTab(tabId);
    }

    private void initWidget() {
        tabHost = (TabHostV2) findViewById(android.R.id.tabhost);
        // Tab fragments are placed into R.id.flContent, the same container the publish panel is
        // added to.
        tabHost.setup(this, getSupportFragmentManager(), R.id.flContent);
        tabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
    }

    private void initData() {
        tabId = getIntent().getIntExtra("tabId", 0);

        tabSpec0 = tabHost.newTabSpec("tab0").setIndicator(getLayoutInflater().inflate(R.layout.view_tab0, null));
        tabSpec1 = tabHost.newTabSpec("tab1").setIndicator(getLayoutInflater().inflate(R.layout.view_tab1, null));
        tabSpec2 = tabHost.newTabSpec("tab2").setIndicator(getLayoutInflater().inflate(R.layout.view_tab2, null));
        tabSpec3 = tabHost.newTabSpec("tab3").setIndicator(getLayoutInflater().inflate(R.layout.view_tab3, null));
        tabSpec4 = tabHost.newTabSpec("tab4").setIndicator(getLayoutInflater().inflate(R.layout.view_tab4, null));

        // Tab order fixes the indices that checkGo tests: 2 is the placeholder and 3 is the
        // customer list.
        tabHost.addTab(tabSpec0, HomeFragment.class, null);
        tabHost.addTab(tabSpec1, HouseResourceFragemnt.class, null);
        tabHost.addTab(tabSpec2, EmptyFragment.class, null);
        tabHost.addTab(tabSpec3, CustomerFragment.class, null);
        tabHost.addTab(tabSpec4, MyInfoFragment.class, null);

        // Created once and reused, so each toggle adds or removes the same instance.
        publishHouseFragment = PublishHouseFragment.newInstance();
        tabHost.setCurrentTab(tabId);
        // Each tab request is answered by checkGo, which also performs the publish panel side
        // effects.
        tabHost.setAllow(new TabHostV2.Allow() {
            @Override
            public boolean allow(int tabId) {
                return checkGo(tabId);
            }
        });
    }

    private PublishHouseFragment publishHouseFragment;

    private boolean checkGo(int tabId) {
        UserType userType = AccountManager.getInstance().getUserType();
        // Until the account's user type is known, every request returns false and the user is
        // asked to wait.
        if (userType == null) {
            ToastUtil.show("请稍后");
            return false;
        }
        // Unverified or rejected users get a prompt whose OK button opens the authentication
        // screen. Users under review only get a toast.
        if (tabId == 3 && (AccountManager.getInstance().getUserType() == UserType.UN_AUTH | AccountManager.getInstance().getUserType() == UserType.AUTH_FAILED)) {
            NiftyDialog.newInstance(this).withMessage("成为优居网认证经纪人，获得优质推广资源，快点去认证吧！")
                    .withBtnOkClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyAuthenticationActivity.startActivity(TabActivity.this, "2");
                        }
                    }).show();
            return false;
        } else if (tabId == 3 && (AccountManager.getInstance().getUserType() == UserType.AUTH_ING)) {
            ToastUtil.show("身份认证审核中，暂无权限，请耐心等待！");
            return false;
        } else if (tabId == 2) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentByTag("tag") == null) {
                ft.add(R.id.flContent, publishHouseFragment, "tag");
            } else {
                ft.remove(publishHouseFragment);
            }
            ft.commit();
            return false;
        } else {
            // Any allowed switch first closes the publish panel if it is showing.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().findFragmentByTag("tag") != null) {
                ft.remove(publishHouseFragment);
            }
            ft.commit();
            return true;
        }
    }

    @Override
    public void onPublicClick() {
        // Lets the house list's publish action use the same toggle as tab 2.
        checkGo(2);
    }

    public void checkUpdate() {
        // Network and server errors are ignored, so a failed check shows nothing.
        HttpUtil.post(API.checkUpdate()).execute(new GsonCallback<UpdateInfo>() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onError(int ret, int code, String msg) {

            }

            @Override
            public void onResponse(final UpdateInfo response) {
                // isFinishing keeps the dialog off a closing activity. The dialog appears only
                // when the server's version code is higher than the installed one.
                if (!isFinishing() && response != null && response.versionCode > App.getVersionCode()) {
                    NiftyDialog.newInstance(TabActivity.this).withMessage(response.tips)
                            .withBtnOkClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showBar(false);
                                    ToastUtil.show("下载中，请稍后");
                                    OkHttpUtils.get().url(response.downloadUrl).build()
                                            .execute(new FileCallBack(FileUtil.getCacheFolder(TabActivity.this).getAbsolutePath(), "update.apk") {
                                                @Override
                                                public void inProgress(float progress, long total, int id) {
                                                    super.inProgress(progress, total, id);
                                                }

                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    dismissBar();
                                                    ToastUtil.show("下载失败");
                                                }

                                                @Override
                                                public void onResponse(File response, int id) {
                                                    dismissBar();
                                                    // The file is opened only if it passes the signature
                                                    // check; otherwise it is deleted and reported as a
                                                    // failed download.
                                                    if (isSignedLikeThisApp(response)) {
                                                        AndroidUtil.openFile(TabActivity.this, response);
                                                    } else {
                                                        response.delete();
                                                        ToastUtil.show("下载失败");
                                                    }
                                                }
                                            });
                                }
                            }).show();
                }
            }
        });
    }

    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // Rejects an archive that cannot be parsed, carries no signatures or declares another
            // package name.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Comparing as sets makes certificate order irrelevant but requires exactly the same
            // certificates on both sides.
            Set<Signature> expected = new HashSet<>(Arrays.asList(installed.signatures));
            Set<Signature> actual = new HashSet<>(Arrays.asList(archive.signatures));
            return expected.equals(actual);
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown if this app's own package info cannot be found; treated as a mismatch.
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // An open publish panel is closed first and consumes the press.
        if (getSupportFragmentManager().findFragmentByTag("tag") != null) {
            ft.remove(publishHouseFragment);
            ft.commit();
        } else if (System.currentTimeMillis() - lastTime > FINISH_TIME) {
            lastTime = System.currentTimeMillis();
            ToastUtil.show("再按一次退出");
        } else {
            super.onBackPressed();
        }
    }

}
