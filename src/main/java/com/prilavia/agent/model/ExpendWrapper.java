/*
 * Adds the ExpendInfo rows to the page and filter data inherited from BaseHouseWrapper.
 */
package com.prilavia.agent.model;

import java.util.List;

public class ExpendWrapper extends BaseHouseWrapper {
	public List<ExpendInfo> list;
}
