package com.prilavia.agent.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BaseHouse implements Serializable {
	public int id;
	
	public String listImageUrl;
	
	public int postType;

	public String mLink;

	public int replaceFlag; //1：已置顶
	
	public int completeStatus; //0：未完结   1：已完结
	
	public int auditStatus;// 0：审核中   1：未通过、2：已通过
	
	public int status; // 房源状态   3：已出售、6：已下架
	
	public String violationReason; //审核未通过原因
	
	public String pageDes;
	
	public int appointmentRefreshStatus;//是否可以显示-预约刷新-按钮   0-否  1-是
	
	@Expose
	public boolean isChoose;
}
