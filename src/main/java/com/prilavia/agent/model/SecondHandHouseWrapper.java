/*
 * Extends BaseHouseWrapper with a public list of SecondHandHouse entries.
 */
package com.prilavia.agent.model;

import java.io.Serializable;
import java.util.List;

public class SecondHandHouseWrapper extends BaseHouseWrapper implements Serializable {
    public List<SecondHandHouse> list;
}
