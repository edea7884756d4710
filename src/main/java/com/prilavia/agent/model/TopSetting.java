/*
 * Holds price, money and discount values as doubles, plus a BaseHouse in result.
 */
package com.prilavia.agent.model;

public class TopSetting{
    public double upPrice;
    public double moneyThree;
    public double discountThree;
    public double moneySeven;
    public double discountSeven;
    public double accountAmout;
    public double moneyOne;

    public BaseHouse result;
}
