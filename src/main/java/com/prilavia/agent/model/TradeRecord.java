/*
 * Pairs a total count with a list of DealOrder groups.
 */
package com.prilavia.agent.model;

import com.prilavia.agent.model.my.DealOrder;

import java.util.List;

public class TradeRecord {
   public int totalCount;
   public List<DealOrder> transactionsData;
}
