/*
 * Second-hand house detail in which every field is a String, including numeric ones such as area,
 * price, floor and room counts. Callers must parse them before doing arithmetic or comparisons.
 */
package com.prilavia.agent.model;

/**
 * 二手房结构体
 */

public class ESFHouseDetail {

	public String certTime;
	
	public String sellPoint;
	
	public String title;
	
	public String serialNumber;
	
	
	/**
	 * A String id here, unlike the int id that RentHouse inherits from BaseHouse.
	 */
	public String id;

	public String unit;

	public String buildArea;

	public String kitchen;

	public String parlor;

	public String room;

	public String buildingRoom;

	public String parlorImage;

	public String roomImage;

	public String direct;

	public String decoration;

	public String serviceDesc;

	public String sellPrice;

	public String houseDesc;

	public String brokerReco;

	public String bath;

	public String decoDesc;

	public String recordSerialNumber;

	public String layoutDesc;

	public String communityName;

	public String communityDesc;

	public String completeStatus;

	public String houseOwnerDesc;

	public String originalId;

	public String downPayment;

	public String communityId;

	public String building;

	public String hasElevator;

	public String floorNumber;

	public String buildTime;

	public String heatMethod;

	public String familyNumber;

	public String isOnlyHousing;

	public String totalFloor;

	public String ladderNumber;
	
	public String type;
}
