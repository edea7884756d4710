/*
 * Community id and name, read by BaseHouseWrapper to build its filter menu.
 */
package com.prilavia.agent.model;

public class Community {
	public int id;

	public String name;
}
