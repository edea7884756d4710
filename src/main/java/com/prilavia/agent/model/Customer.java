/*
 * Customer record with contact details, budget, wanted areas and wanted room counts, serializable
 * along with the other model types.
 */
package com.prilavia.agent.model;

import java.io.Serializable;

/**
 * 客户结构体
 */

public class Customer implements Serializable {
	public int customId;

	public String customName;

	/**
	 * 客户性别 1：先生 2：女士
	 */
	public int customSex;

	public String customNumber;

	public String budget;

	public String purposeArea;

	public String businessArea;

	public String purposeAcreage;

	/**
	 * 房间数
	 */
	public int room;

	/**
	 * 客厅数
	 */
	public int parlor;

	/**
	 * 厨房数
	 */
	public int kitchen;

	/**
	 * 卫生间数
	 */
	public int bath;

	public String note;

	public long createTime;
	
	public String createTimeStr;


	/**
	 * Only 1 maps to the first label; 0 or any other value gives the second.
	 */
	public String getCustomSex() {
		return customSex == 1 ? "先生" : "女士";
	}
}
