/*
 * One package offered for sale, with its price, quotas and validity length.
 */
package com.prilavia.agent.model;

/**
 * 套餐类型
 */
public class PackageVs {

	public int freshCount;

	public int id;

	public String name;

	public int validDays;

	public int price;

	public int publishCount;

	public String status;
}
