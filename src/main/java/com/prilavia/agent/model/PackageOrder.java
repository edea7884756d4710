/*
 * Package bought by an account, with its publish and refresh quotas, validity window and remaining
 * days; Home passes it to UserType.from.
 */
package com.prilavia.agent.model;

public class PackageOrder {

	public int freshCount;

	public String endTime;

	public String name;

	public int publishCount;

	public int id;

	public int userId;

	public String startTime;

	public int validDays;

	public int remainingDays;

	public int type;
}
