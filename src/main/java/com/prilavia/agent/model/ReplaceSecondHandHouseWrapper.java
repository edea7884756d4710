/*
 * Paged second-hand listings with no filter lists; serializable, unlike ReplaceRentHouseWrapper.
 */
package com.prilavia.agent.model;

import java.io.Serializable;
import java.util.List;

public class ReplaceSecondHandHouseWrapper implements Serializable {
	public List<SecondHandHouse> list;

	public Page page;
}
