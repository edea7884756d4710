/*
 * Serializable pair of month and number strings, both kept as text.
 */
package com.prilavia.agent.model;

import java.io.Serializable;

public class ZSTData implements Serializable {
	/**
	 * A fixed version of 1 keeps serialized forms compatible while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;
    public String month;
    public String number;

    public ZSTData() {
    }

    public ZSTData(String month, String number) {
        this.month = month;
        this.number = number;
    }
}
