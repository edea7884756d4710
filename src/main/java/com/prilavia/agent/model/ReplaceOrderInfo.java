/*
 * Pairs a recommendation order record with an amount and newUpPrice.
 */
package com.prilavia.agent.model;

public class ReplaceOrderInfo {
	
	public Recommend recommend;
	
	public double amount;

	public int newUpPrice;

	/**
	 * Has OrderInfo's fields minus the house summary text. onceFee, originalPrice, totalFee and
	 * actualFee are int here but long in OrderInfo.
	 */
	public static class Recommend {

		public int onceFee;

		public int actualClicks;

		public int houseId;

		public int actualDays;

		public String pageStartTime;

		public int pageAlreadyDay;

		public String comment;

		public long modifyTime;

		public int modifyUserId;

		public int discount;

		public long endTime;

		public long startTime;

		public int cancelFlag;

		public int id;

		public int amountB;

		public int actualFee;

		public int day;

		public int totalClicks;

		public int deleteFlag;

		public int price;

		public int originalPrice;

		public int amountA;

		public int type;

		public String no;

		public int agentId;

		public int houseType;

		public long createTime;

		public int totalFee;

		public int status;

		public int replaceFlag;
	}
}
