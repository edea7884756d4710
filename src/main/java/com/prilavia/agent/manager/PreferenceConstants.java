/*
 * Key names for values kept in shared preferences; AccountManager stores the logged-in user's JSON
 * under USER_PREF.
 */
package com.prilavia.agent.manager;

public class PreferenceConstants {

	public static final String GUIDE_PREF = "guide_pref_1";
	
	public static final String USER_PREF = "user_pref_1";
	
	/**
	 * 设备信息
	 */
	public static final String DEVICE_INFOMATION = "device_information";
	
	/**
	 * 二手房公用历史记录
	 */
	public static final String ESF_COMMUNITY_HISTROY = "esf_com_his";
	
	public static final String COMPANY = "company";
	
	/**
	 * 租房公用历史记录
	 */
	public static final String ZF_COMMUNITY_HISTROY = "zf_com_his";
}
