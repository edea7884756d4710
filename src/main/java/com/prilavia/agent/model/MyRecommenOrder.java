/*
 * Carries the same fields as OrderInfo plus pageTitle and publishTime, but all as Strings.
 * Numbers, flags and times therefore need parsing before use.
 */
package com.prilavia.agent.model;

/**
 * 我的推荐 订单列表
 */
public class MyRecommenOrder {

	public String listImageUrl;

	public String buildArea;

	public String createTime;

	public String actualDays;

	public String discount;

	public String type;

	public String houseType;

	public String actualFee;

	public String onceFee;

	/**
	 * pageTitle, and publishTime further down, have no counterpart in OrderInfo.
	 */
	public String pageTitle;

	public String agentId;

	public String modifyUserId;

	public String actualClicks;

	public String endTime;

	public String originalPrice;

	public String pageStartTime;

	public String day;

	public String status;

	public String pageAlreadyDay;

	public String publishTime;

	public String houseId;

	public String totalClicks;

	public String startTime;

	public String totalFee;

	public String replaceFlag;

	public String price;

	public String sellPrice;

	public String no;

	public String cancelFlag;

	public String direct;

	public String comment;

	public String title;

	public String modifyTime;

	public String id;

	public String communityName;

	public String deleteFlag;

	public String amountA;

	public String amountB;

	public String huXing;

}
