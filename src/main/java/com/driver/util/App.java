/*
 * Keeps the Application handed over at startup and serves static app metadata, loading the version
 * code and name from the package manager when first asked. setApp must run before any getter that
 * triggers readConfig, because readConfig dereferences the stored Application.
 */
package com.driver.util;

import android.app.Application;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class App {
    private static Application app;

    public static void setApp(Application _app){
        app = _app;
    }

    public static Application getContext(){
        return app;
    }

    private static String appSecret;
    private static String appKey;
    private static String clientType;
    private static String versionName;
    private static int version;

    public static String getAppSecret() {
        if (TextUtils.isEmpty(appSecret)) {
            readConfig();
        }
        return appSecret;
    }

    public static String getAppKey() {
        if (TextUtils.isEmpty(appKey)) {
            readConfig();
        }
        return appKey;
    }

    public static String getClientType() {
        if (TextUtils.isEmpty(clientType)) {
            readConfig();
        }
        return clientType;
    }

    /**
     * A version code below 1 is read as not yet loaded.
     */
    public static int getVersionCode() {

            if (version<1) {
                readConfig();
            }
        return version;
    }

    public static String getVersionName(){
        if (TextUtils.isEmpty(versionName)) {
            readConfig();
        }
        return versionName;
    }


    /**
     * Each call looks up the package info twice, once for the code and once for the name.
     */
    private static void readConfig() {
        try {
            version = app.getPackageManager().getPackageInfo(app.getPackageName(),0).versionCode;
            versionName = app.getPackageManager().getPackageInfo(app.getPackageName(),0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }
    }





}
