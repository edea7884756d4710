/*
 * Groups transaction entries under a title. Each Transactions entry is built only through its
 * two-argument constructor, so every entry starts with just a title and a headerType.
 */
package com.prilavia.agent.model.my;

import java.util.List;

/**
 * 交易记录列表
 */
public class DealOrder {

    /**
     * A static, non-final field: assigning it changes the value seen through every reference to
     * the class.
     */
    public static int HEADERTYPE = 1;
    public String title;
    public List<Transactions> transactions;

    public static class Transactions {

        public String id;
        public String userId;
        public String createTime;
        public String tranType;
        public String referenceNo;
        public String amount;
        public String settleAmount;
        public String amountA;
        public int headerType;
        public String title;

        /**
         * This is the only constructor, so there is no no-argument form. The id, amount and other
         * string fields stay null until they are assigned.
         */
        public Transactions(String title, int headerType) {
            this.headerType = headerType;
            this.title = title;
        }
    }
}
