/*
 * Every field is kept as a String exactly as received, covering amounts, fees, quotas, the
 * validity period and status.
 */
package com.prilavia.agent.model;

/**
 * 我的订单，订单详情
 */
public class MyOrderDetail {

	public String validDays;

	public String name;

	public String realAmount;

	public String freshCount;

	public String houseType;

	public String houseInfo;

	public String orderType;

	public String userId;

	public String endTime;

	public String type;

	public String actualFee;

	public String buyType;

	public String publishCount;

	public String actualDays;

	public String settleAmount;

	public String createTime;

	public String agentId;

	public String give;

	public String price;

	public String day;

	public String no;

	public String id;

	public String startTime;

	public String totalFee;

	public String status;
}
