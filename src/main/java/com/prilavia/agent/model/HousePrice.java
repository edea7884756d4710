/*
 * Price and rent band for a city and house type; remarks is the label shown in filter menus.
 */
package com.prilavia.agent.model;

public class HousePrice {
	public int cityId;

	public long creatTime;

	public int houseType;

	public int id;

	public int maxPirce;

	public int maxRent;

	public int minPrice;

	public int minRent;

	public String remarks;
}
