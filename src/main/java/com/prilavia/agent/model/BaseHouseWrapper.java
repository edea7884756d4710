/*
 * Paged house-list result plus the community and price filters sent with it, turned into QueryMenu
 * option lists. The community, price and room builders always start with an id -1 entry; the two
 * static type lists do not.
 */
package com.prilavia.agent.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseHouseWrapper implements Serializable {
	public Page page;

	public List<Community> communityList;

	public List<HousePrice> housePriceList;

	/**
	 * With isNeedAll false or no communities, only the id -1 entry is returned; otherwise each
	 * community's id and name follow it, in the order received.
	 */
	public List<QueryMenu> getCommunityList(boolean isNeedAll) {
		List<QueryMenu> list = new ArrayList<QueryMenu>();
		list.add(new QueryMenu(-1, "全部"));
		if (isNeedAll && communityList != null) {
			for (Community comm : communityList) {
				QueryMenu interval = new QueryMenu();
				interval.id = comm.id;
				interval.text = comm.name;
				list.add(interval);
			}
		}

		return list;
	}

	/**
	 * Same shape as getCommunityList, labelled with each price band's remarks.
	 */
	public List<QueryMenu> getHousePriceInterval(boolean isNeedAll) {
		List<QueryMenu> list = new ArrayList<QueryMenu>();
		list.add(new QueryMenu(-1, "全部"));
		if (isNeedAll && housePriceList != null) {
			for (HousePrice price : housePriceList) {
				QueryMenu interval = new QueryMenu();
				interval.id = price.id;
				interval.text = price.remarks;
				list.add(interval);
			}
		}

		return list;
	}

	/**
	 * Fixed room counts: ids 1 to 5 match the count, and id 6 stands for more than five.
	 */
	public static List<QueryMenu> getRoomList(boolean isNeedAll) {
		List<QueryMenu> list = new ArrayList<QueryMenu>();
		list.add(new QueryMenu(-1, "全部"));

		if (isNeedAll) {
			list.add(new QueryMenu(1, "1室"));
			list.add(new QueryMenu(2, "2室"));
			list.add(new QueryMenu(3, "3室"));
			list.add(new QueryMenu(4, "4室"));
			list.add(new QueryMenu(5, "5室"));
			list.add(new QueryMenu(6, "5室以上"));
		}

		return list;
	}

	/**
	 * 置顶类型
	 * 
	 * @return
	 */
	public static List<QueryMenu> getTypeList() {
		List<QueryMenu> list = new ArrayList<QueryMenu>();
		list.add(new QueryMenu(1, "置顶中"));
		list.add(new QueryMenu(2, "未置顶"));
		list.add(new QueryMenu(3, "置顶历史"));
		return list;
	}

	/**
	 * 扩展推广类型
	 * 
	 * @return
	 */
	public static List<QueryMenu> getPromotionTypeList() {
		List<QueryMenu> list = new ArrayList<QueryMenu>();
		list.add(new QueryMenu(1, "推广中"));
		list.add(new QueryMenu(2, "未推广"));
		list.add(new QueryMenu(3, "已下架"));
		return list;
	}
}
