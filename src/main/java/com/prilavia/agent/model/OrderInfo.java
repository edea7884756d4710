/*
 * Recommendation order typed for use: counts, flags and ids as int, timestamps and most fee totals
 * as long, and descriptive text as String.
 */
package com.prilavia.agent.model;

public class OrderInfo {

	public int replaceFlag; //是否置顶(1:已置顶， 其他未置顶)

	public int houseId;

	public int actualDays;

	public String direct;

	public int price;

	public int totalClicks;

	public int amountB;

	public long modifyTime;

	public String huXing;

	public int houseType;

	public int actualClicks;

	public long endTime;

	public long onceFee;

	public int day;

	public String no;

	public int discount;

	public int modifyUserId;

	public long originalPrice;

	/**
	 * A String, whereas startTime and endTime are long values.
	 */
	public String pageStartTime;

	public int cancelFlag;

	public String buildArea;

	public int status;

	public String sellPrice;

	public String title;

	public long startTime;

	public String comment;

	public long totalFee;

	public int type;

	public String communityName;

	public int agentId;

	public int amountA;

	public int id;

	public long actualFee;

	public int deleteFlag;

	public long createTime;

	public int pageAlreadyDay;
	
	public String listImageUrl;
}
