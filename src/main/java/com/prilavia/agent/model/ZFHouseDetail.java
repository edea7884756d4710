/*
 * Holds one listing detail as flat public fields. Identifiers, status, rent, layout and location
 * values are all kept as strings, even the numeric-looking ones, and a block of boolean flags
 * follows them.
 */
package com.prilavia.agent.model;

public class ZFHouseDetail {
    public String id;
    public String communityId;
    public String brokerId;
    public String originalId;
    public String detailImage;
    public String title;
    public String type;
    public String status;
    public String recommend;
    public String modifyTime;
    public String createTime;
    public String source;
    public String cityId;
    public String postType;
    public String rent;
    public String room;
    public String parlor;
    public String buildArea;
    public String direct;
    public String payment;
    public String floor;
    public String totalFloor;
    public String bath;
    public String floorNumber;
    public String listImageUrl;
    public String auditStatus;
    public String businessAreaId;
    public String completeStatus;
    public String communityName;
    public String areaId;
    public String feature;

    /**
     * kitchen stays a String like the fields above it. The flags from here down are primitive
     * booleans, so any flag that is never set reads as false rather than null.
     */
    public String kitchen;
    public boolean cupbFlag;
    public boolean calFlag;
    public boolean wasFlag;
    public boolean eleFurFlag;
    public boolean heatFlag;
    public boolean wifiFlag;
    public boolean bedFlag;
    public boolean clnFlag;
    public boolean lockFlag;
    public boolean sofaFlag;
    public boolean toiletFlag;
    public boolean serFlag;
    public boolean airFlag;
    public boolean tvFlag;
    public boolean deskFlag;
    public boolean wardFlag;
    public boolean marFlag;
    public boolean ranHoodFlag;
    public boolean kitchenFlag;
    public boolean expFlag;
    public boolean balconyFlag;
    public boolean gymFlag;
    public boolean freFlag;
    public boolean atmFlag;
    public boolean tableFlag;
    public boolean microOvenFlag;
    public boolean gasFlag;
    public boolean centralHeatingFlag;
    public boolean shortRentFlag;

    public String rentType;
}
