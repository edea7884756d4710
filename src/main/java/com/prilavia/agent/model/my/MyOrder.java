/*
 * Collects several order histories into one object: a list of MyOrderDetail, plus recharge,
 * recommend and package orders. The last three are defined here as nested classes whose fields are
 * all strings.
 */
package com.prilavia.agent.model.my;

import com.prilavia.agent.model.MyOrderDetail;

import java.util.List;

public class MyOrder {


    public List<MyOrderDetail> allOrder;

    public List<RechargeOrders> rechargeOrders;


    /**
     * Recharge entry in which the amounts (realAmount, settleAmount, give) are kept as strings, so
     * any arithmetic has to parse them first.
     */
    public static class RechargeOrders{
        public String id;
        public String userId;
        public String createTime;
        public String no;
        public String realAmount;
        public String settleAmount;
        public String give;
    }

    public List<Recommends> recommends;


    /**
     * Recommend entry. day and actualDays, the start and end times, and the total and actual fees
     * are all strings.
     */
    public static class Recommends{
        public String id;
        public String agentId;
        public String no;
        public String createTime;
        public String houseInfo;
        public String houseType;
        public String day;
        public String startTime;
        public String endTime;
        public String totalFee;
        public String actualFee;
        public String actualDays;
        public String status;

    }

    public List<PackageOrders> packageOrders;


    /**
     * Package entry. The counts, validDays and price are strings, like every other field here.
     */
    public static class PackageOrders {

        public String id;
        public String name;
        public String type;
        public String buyType;
        public String userId;
        public String no;
        public String startTime;
        public String endTime;
        public String validDays;
        public String createTime;
        public String freshCount;
        public String publishCount;
        public String price;
    }

}
