/*
 * One option in a filter or type menu; BaseHouseWrapper uses id -1 for its catch-all entry.
 */
package com.prilavia.agent.model;

import java.io.Serializable;

public class QueryMenu implements Serializable {
	public int id;

	public String text;

	public QueryMenu() {
		super();
	}

	public QueryMenu(int id, String text) {
		super();
		this.id = id;
		this.text = text;
	}
}
