/*
 * Port usage counts and rates, the same fields as Home.PortData plus isExist.
 */
package com.prilavia.agent.model;

public class PortData {

	public int refreshCount;

	public int uprecommentCount;

	public int pubCount;

	public float pubRate;

	public int recommentCount;

	public int rmCount;

	public int undercarriageCount;

	public int housePubCount;

	public int houseAddCount;

	public int downstatusCount;

	public float freshRate;

	public int rmRefreshCount;

	public int isExist;
}
