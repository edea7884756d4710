package com.prilavia.agent.model;

import java.io.Serializable;

/**
 * Paging counters sent with house lists: current page, page size, page count and total count.
 */
public class Page implements Serializable {

	public int pageCount;

	public int page;

	public int totalCount;

	public int size;
}
