/*
 * Paged rent listings, with the filter lists inherited from BaseHouseWrapper.
 */
package com.prilavia.agent.model;

import java.io.Serializable;
import java.util.List;

public class RentHouseWrapper extends BaseHouseWrapper implements Serializable {

	public List<RentHouse> list;


}
