/*
 * Holds one-shot refresh flags keyed by string in a static map shared across the process.
 * resetRefresh raises a flag, allowRefresh consumes it, loseRefresh lowers it and resetAll forgets
 * every key.
 */
package com.prilavia.agent.utils;

import java.util.HashMap;

/**
 * 刷新管理类
 */
public class RefreshUtil {

    private static HashMap<String, Boolean> refreshMap = new HashMap<>();

    public static final String INPUT_CUSTOMER = "input_customer";
    public static final String REPLACE_HOUSE = "replace_house";
    public static final String BATCH_REFRESH = "batch_refresh";
    public static final String TOP_SETTING = "top_setting";

    /**
     * 是否允许刷新，允许时随即重置为不允许
     */
    public static boolean allowRefresh(String key){
        boolean allowRefresh = false;
        // An unknown key or a lowered flag returns false. A raised flag returns true once and is
        // lowered, so the next call returns false until resetRefresh runs again.
        if(refreshMap.containsKey(key)){
            if(refreshMap.get(key) == true){
                refreshMap.put(key, false);
                allowRefresh = true;
            }
        }
        return allowRefresh;
    }

    /**
     * 标记需要刷新
     */
    public static void resetRefresh(String key){
        refreshMap.put(key, true);
    }

    /**
     * 禁止刷新
     */
    public static void loseRefresh(String key){
        refreshMap.put(key, false);
    }

    /**
     * 清空
     */
    public static void resetAll(){
        refreshMap.clear();
    }

}
