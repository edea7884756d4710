/*
 * Appointment time range whose individual times are stored as one comma-separated string and split
 * by getTimeList.
 */
package com.prilavia.agent.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 邀约预约时间结构体
 */

public class AppointmentTime {
	public String startTime;

	public String endTime;

	public String times;
	
	public List<String> getTimeList() {
		// Null or empty gives an empty list; otherwise Arrays.asList returns a fixed-size list
		// that cannot be added to.
		return TextUtils.isEmpty(times) ? new ArrayList<String>() : Arrays.asList(times.split(","));
	}
}
