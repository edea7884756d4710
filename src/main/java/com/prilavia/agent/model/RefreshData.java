package com.prilavia.agent.model;

/**
 * 刷新时使用的数据
 */
public class RefreshData {

	public int idList; // 需要刷新的房源id

	public int refreshCount; // 经纪人账号内的普通刷新次数

	public int rmRefreshCount; // 经纪人账号内的黄金会员的刷新次数
}
