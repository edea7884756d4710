/*
 * Paged rent listings without filter lists, since it does not extend BaseHouseWrapper.
 */
package com.prilavia.agent.model;

import java.util.List;

public class ReplaceRentHouseWrapper {
	public List<RentHouse> list;

	public Page page;
}
