/*
 * Rental listing built on BaseHouse, with location, size, rent, payment terms and many boolean
 * feature flags. Three builders join fields into one-line text: getHouseInfo gives community,
 * layout, area and rent; getAddressDes gives the same plus the id; getPageDes gives area,
 * direction and rent.
 */
package com.prilavia.agent.model;

import java.io.Serializable;

public class RentHouse extends BaseHouse implements Serializable {

	public int areaId;

	public String areaName;

	public int bath;

	public double buildArea;

	public int businessAreaId;

	public int cityId;

	public int communityId;

	public String communityName;

	/**
	 * Direction code from 1 to 10, turned into text by getPageDes.
	 */
	public int direct;

	public int floor;

	public String feature;

	public int floorNumber;

	public double lat;

	public double lon;

	public int maxRent;

	public int minRent;

	public String nearbySubways;

	public String recommend;

	public int room;

	public double rent;

	public int payment;

	public int rentType;

	public int parlor;

	public int source;

	public String title;

	public String pageTitle;

	public String pageOutTime;

	public String pagePulishTime;

	public int originalId;

	public int totalFloor;

	public int type;

	public int brokerId;

	public boolean wifiFlag;

	public boolean clnFlag;

	public boolean sofaFlag;

	public boolean bedFlag;

	public boolean cupbFlag;

	public boolean deskFlag;

	public boolean calFlag;

	public boolean serFlag;

	public boolean freFlag;

	public boolean tvFlag;

	public boolean wasFlag;

	public boolean wardFlag;

	public boolean marFlag;

	public boolean expFlag;

	public boolean gasFlag;

	public boolean heatFlag;

	public boolean gymFlag;

	public boolean microOvenFlag;

	public boolean ranHoodFlag;

	public boolean tableFlag;

	public boolean eleFurFlag;

	public boolean lockFlag;

	public boolean airFlag;

	public boolean atmFlag;

	public String getHouseInfo() {
		StringBuffer buf = new StringBuffer();
		// A null communityName is appended by StringBuffer as the text null.
		buf.append(communityName);
		buf.append("  ");
		// Example: room 2 and parlor 1 give 2室1厅.
		buf.append(room).append("室").append(parlor).append("厅");
		buf.append("  ");
		// buildArea and rent are doubles, so they print with a decimal, for example 89.0㎡ and
		// 3500.0元/月.
		buf.append(buildArea).append("㎡");
		buf.append("  ");
		buf.append(rent).append("元/月");
		return buf.toString();
	}

	public String getTitle() {
		return title;
	}

	public String getAddressDes() {
		StringBuffer buf = new StringBuffer();
		buf.append(communityName);
		buf.append("  ");
		buf.append(room).append("室").append(parlor).append("厅");
		buf.append("  ");
		buf.append(buildArea).append("㎡");
		buf.append("  ");
		buf.append(rent).append("元/月");
		buf.append("  ");
		// id comes from BaseHouse.
		buf.append("编号：").append(id);
		return buf.toString();
	}

	public String getPageDes() {
		StringBuffer pageDesBuf = new StringBuffer();

		pageDesBuf.append(buildArea).append("㎡");
		pageDesBuf.append(" | ");

		// A direct outside 1 to 10 adds nothing, leaving two separators side by side, as in 89.0㎡
		// |  | 3500.0元/月.
		if (direct == 1) {
			pageDesBuf.append("东");
		} else if (direct == 2) {
			pageDesBuf.append("南");
		} else if (direct == 3) {
			pageDesBuf.append("西");
		} else if (direct == 4) {
			pageDesBuf.append("北");
		} else if (direct == 5) {
			pageDesBuf.append("南北");
		} else if (direct == 6) {
			pageDesBuf.append("东西");
		} else if (direct == 7) {
			pageDesBuf.append("东南");
		} else if (direct == 8) {
			pageDesBuf.append("东北");
		} else if (direct == 9) {
			pageDesBuf.append("西南");
		} else if (direct == 10) {
			pageDesBuf.append("西北");
		}
		pageDesBuf.append(" | ");
		pageDesBuf.append(rent).append("元/月");

		return pageDesBuf.toString();
	}
}
