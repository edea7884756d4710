/*
 * Extended-promotion row holding its order plus rent and second-hand house results, with the
 * isShowExpend UI flag.
 */
package com.prilavia.agent.model;

import com.google.gson.annotations.Expose;

public class ExpendInfo {
	public OrderInfo upRecommendResult; // 推荐订单信息
	public RentHouse rentHouseResult; // 租房信息
	public SecondHandHouse secondHandHouseResult; // 二手房信息
	
	/**
	 * 是否显示扩展信息
	 */
	@Expose
	public boolean isShowExpend;
}
