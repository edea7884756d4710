package com.prilavia.agent;

/**
 * The H5 addresses are built from SERVER_URL when the class loads, so IS_DEBUG_SERVER never
 * affects them.
 */
public class Constants {

    //测试服务器地址
    public static final String DEBUG_SERVER_URL = "https://tapi.agent-platform.example/";
    //正式服务器地址
    public static final String SERVER_URL = "https://vipapi.agent-platform.example/";

    //是否为测试服务器
    public static final boolean IS_DEBUG_SERVER = false;

    //登录服务 于用户协议,规则 H5页面地址
    public static final String LOGIN_AGREEMENT_RULE_H5 = SERVER_URL + "Application/agreement";

    // 发布房源 规则H5页面
    public static final String PUBLISH_HOUSE_RULE_H5 = SERVER_URL + "rule";

    //顶置 规则H5页面
    public static final String TOP_SETTING_RULE_H5 = SERVER_URL + "top";


    //二手房 房源类型
    public static final String SECOND_HAND_HOUSE_TYPE = "0";

    //租房 房源类型
    public static final String RENT_HOUSE_TYPE = "1";


    public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";
    public static final boolean BUGLY_SWITCH = false;  //是否开启  bugly 统计平台的第三方bug收集服务

    /**
     * The page size that API's listing calls send. The company and store lists send "20" instead.
     */
    public static final int QUERY_PAGE_SIZE = 15; // 查询页的Size


    public static final int TITLE_HEIGHT = 44;

    //电话号码
    public static final String PHONE_NUMBER = "400-000-0000";

}
