/*
 * Home screen payload: offered packages, port usage counts, a light user record, the current
 * package order and banner images.
 */
package com.prilavia.agent.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class Home {

	public List<PackageVs> packageVs;

	public PortData portData;

	public User user;

	public PackageOrder packageOrder;

	public int isUse;

	public String reason;
	
	public List<Images> images; 

	/**
	 * The same counters as the top-level PortData model, minus isExist.
	 */
	public static class PortData {

		public int refreshCount;

		public int uprecommentCount;

		public int pubCount;

		public float pubRate;

		public int recommentCount;

		public int rmCount;

		public int undercarriageCount;

		public int housePubCount;

		public int houseAddCount;

		public int downstatusCount;

		public float freshRate;

		public int rmRefreshCount;
	}

	/**
	 * This nested class shadows the model User inside Home, so the user field is this lighter
	 * version.
	 */
	public static class User {

		public String username;

		public int type;

		public String typeName;

		public String avatar;

		public String reason;

		public String mobile;

		public String nickname;
		
	}
	
	public static class Images implements Serializable {
		public String url;
		
		public String jump;
	}

	@Expose
	private UserType type;
	
	/**
	 * Derived on every call from user and packageOrder through UserType.from, not read from the
	 * private type field.
	 */
	public UserType getType() {
		return UserType.from(user, packageOrder);
	}
	
	
	public List<SecondHandHouse> secondHandHouses;
}
