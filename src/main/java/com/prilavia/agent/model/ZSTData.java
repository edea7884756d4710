package com.prilavia.agent.model;

import java.io.Serializable;

public class ZSTData implements Serializable {
	private static final long serialVersionUID = 1L;
    public String month;
    public String number;

    public ZSTData() {
    }

    /**
     * Arguments map in order: m to month, p to number.
     */
    public ZSTData(String m, String p) {
        this.month = m;
        this.number = p;
    }
}
