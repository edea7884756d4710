/*
 * Holds one second-hand house listing as public fields layered on BaseHouse, and turns a few of
 * them into display strings. The four string builders read only communityName, room, parlor,
 * buildArea, sellPrice, direct and the inherited id, so the other fields never change their
 * output. Each builder starts from a fresh StringBuffer, so calls share no state and can run in
 * any order.
 */
package com.prilavia.agent.model;

import java.io.Serializable;

public class SecondHandHouse extends BaseHouse implements Serializable {
    public int areaId;
    public String areaName;
    public int bath;
    public String brokerReco;
    public double buildArea;
    public int buildTime;
    public int building;
    public int buildingRoom;
    public int businessAreaId;
    public String businessAreaName;
    public int certTime;
    public int cityId;
    public double lat;
    public double lon;
    public int brokerId;
    public int communityId;
    public String communityName;
    public String decoDesc;
    public int decoration;
    /**
     * Orientation code read by both page-description builders; only the values 1 through 10
     * produce a label.
     */
    public int direct;
    public int downPayment;
    public int familyNumber;
    public String feature;
    public int floor;
    public int floorNumber;
    public int hasElevator;
    public int hasTransaction;
    public int heatMethod;
    public int isOnlyHousing;
    public int kitchen;
    public int ladderNumber;
    public String pagePulishTime;
    public String pageOutTime;
    public String layoutDesc;
    public int maxPrice;
    public int minPrice;
    public String nearbySubways;
    public int parlor;
    public double paymentPercent;
    public double price;
    public int proRight;
    public int room;
    public String sellPoint;
    public double sellPrice;
    public String serialNumber;
    public int source;
    public double tax;
    public String title;
    public int totalFloor;
    public int type;
    public int unit;

    /**
     * Joins community name, layout, area and sale price with two-space gaps. For example,
     * communityName "A", room 3, parlor 2, buildArea 89.5 and sellPrice 120.0 give "A  3室2厅  89.5㎡
     * 120.0万元". The doubles always print with a decimal part, and a null communityName prints as
     * "null".
     */
    public String getHouseInfo() {
        StringBuffer buf = new StringBuffer();
        buf.append(communityName);
        buf.append("  ");
        buf.append(room).append("室").append(parlor).append("厅");
        buf.append("  ");
        buf.append(buildArea).append("㎡");
        buf.append("  ");
        buf.append(sellPrice).append("万元");
        return buf.toString();
    }

    /**
     * Produces the same text as getHouseInfo, then two spaces, "编号：" and the inherited id. The
     * shared prefix is written out again here rather than reused, so an edit to one format has to
     * be repeated in the other to keep them aligned.
     */
    public String getAddressDes() {
        StringBuffer buf = new StringBuffer();
        buf.append(communityName);
        buf.append("  ");
        buf.append(room).append("室").append(parlor).append("厅");
        buf.append("  ");
        buf.append(buildArea).append("㎡");
        buf.append("  ");
        buf.append(sellPrice).append("万元");
        buf.append("  ");
        buf.append("编号：").append(id);
        return buf.toString();
    }

    /**
     * Builds "rooms室parlors厅 | area㎡ | orientation", mapping direct 1–10 to compass labels, for
     * example 5 to "南北". For 0 or any other code nothing is appended, so the result ends with the
     * separator, for example "2室1厅 | 70.0㎡ | ".
     */
    public String getPageDesWithoutPrice() {
        StringBuffer pageDesBuf = new StringBuffer();
        pageDesBuf.append(room).append("室").append(parlor).append("厅");
        pageDesBuf.append(" | ");
        pageDesBuf.append(buildArea).append("㎡");
        pageDesBuf.append(" | ");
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
        return pageDesBuf.toString();
    }

    /**
     * Produces the getPageDesWithoutPrice text plus " | " and the sale price in 万元. For example,
     * direct 2 with sellPrice 150.0 ends in "南 | 150.0万元". An unmapped direct leaves two
     * separators side by side: "70.0㎡ |  | 150.0万元".
     */
    public String getPageDes() {
        StringBuffer pageDesBuf = new StringBuffer();
        pageDesBuf.append(room).append("室").append(parlor).append("厅");
        pageDesBuf.append(" | ");
        pageDesBuf.append(buildArea).append("㎡");
        pageDesBuf.append(" | ");
        // The direct codes 1–10 map to these labels. The same mapping appears in
        // getPageDesWithoutPrice, so change both together.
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
        pageDesBuf.append(sellPrice).append("万元");
        return pageDesBuf.toString();
    }
}
