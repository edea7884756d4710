/*
 * Converts ZSTData month/number records into GraphView point arrays and aligns two series onto a
 * shared month axis. Records with an empty month or number are left out, and months are normalized
 * between '.' and '-' forms before use. SortXValues can give bar and line series the same six
 * months, after which the point builders turn each list into chart data. dealDate shortens a
 * dotted date to month.day for labels.
 */
package com.prilavia.agent.utils;

import com.prilavia.agent.model.ZSTData;
import com.driver.util.StringUtil;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.KeyValuePair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitializeData {

	/**
	 * 得到第二条线的坐标集合
	 * @param xq
	 * @return
	 */
	public static GraphView.GraphViewData[] getValues2d(List<ZSTData> xq){
		// Works in two passes: the first counts usable records so the array can be sized exactly,
		// and the second fills it.
		int size = xq.size();
		int num = 0;
		GraphView.GraphViewData[] v = null;
		for (int i = 0; i < size; i++) {
			if(!StringUtil.isNullOrEmpty(xq.get(i).month)&&!StringUtil.isNullOrEmpty(xq.get(i).number)){
				num++;
			}
		}
		v = new GraphView.GraphViewData[num];
		num = 0;
		for (int i = 0; i < size; i++) {
			if(!StringUtil.isNullOrEmpty(xq.get(i).month)&&!StringUtil.isNullOrEmpty(xq.get(i).number)){
				double Y = 0;
				try{
					// An unparsable number is logged and left at 0, so the point is still created.
					Y = Double.valueOf(xq.get(i).number);
				}catch(Exception e){
					e.printStackTrace();
				}
				// The X key is the record's index in the whole list, not its position among kept
				// points.
				GraphView.GraphViewData p=new GraphView.GraphViewData(new KeyValuePair(i, xq.get(i).month.replace('.', '-')), Y,true);
				v[num] = p;
				num++;
			}
		}
		return v;
	}
	/**
	 * 得到坐标集合
	 * @param xq
	 * @return
	 */
	public static GraphView.GraphViewData[] getValues(List<ZSTData> xq){
		int size = xq.size();
		int num = 0;
		List<GraphView.GraphViewData> _values = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			// Unlike getValues2d, null records and unparsable numbers are skipped, and X keys are
			// numbered consecutively over the kept points only.
			if(xq.get(i) != null &&!StringUtil.isNullOrEmpty(xq.get(i).month)&&!StringUtil.isNullOrEmpty(xq.get(i).number)){
				String X = xq.get(i).month.replace('.', '-'); 
				Double Y ;
				try{
					Y = Double.valueOf(xq.get(i).number);
				}catch(Exception e){
					continue;
				}
				_values.add(new GraphView.GraphViewData(new KeyValuePair(num, X), Y, true));
				num ++;
			}
		}
		GraphView.GraphViewData[] v = null;
		try{
			v = _values.toArray(new GraphView.GraphViewData[0]);
		}catch(Exception e){

		}
		return v;
	}
	/**
	 * 得到对应的时间格式，哪些月份画点
	 *
	 * @param xq
	 * @return
	 */

	public static GraphView.GraphViewData[] initPointerValue(List<ZSTData> xq){
		int size = xq.size();
		int num = 0;
		List<GraphView.GraphViewData> _values = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			if(xq.get(i) != null &&!StringUtil.isNullOrEmpty(xq.get(i).month)&&!StringUtil.isNullOrEmpty(xq.get(i).number)){
				String X = xq.get(i).month.replace('-', '.');
				X = dealDate(X);
				Double Y ;
				int numMod ;
				try{
					Y = Double.valueOf(xq.get(i).number);
					// The flag interval depends on the full list size: 80 or more gives every 14th
					// index, 20 to 79 every 5th, and fewer gives every record. For example, size
					// 25 flags indices 0, 5, 10, 15 and 20 with true.
					if(size  >= 80)
						numMod = 14;
					else if(size  >= 20)
						numMod = 5;
					else
						numMod = 1;
				}catch(Exception e){
					continue;
				}

				// i is the index in the input list, so skipped records still advance the interval.
				if(i % numMod == 0) {
					_values.add(new GraphView.GraphViewData(new KeyValuePair(num, X), Y, true));
				}else{
					_values.add(new GraphView.GraphViewData(new KeyValuePair(num, X), Y, false));
				}
				num ++;
			}
		}
		GraphView.GraphViewData[] v = null;
		try {
			v = _values.toArray(new GraphView.GraphViewData[0]);
		}catch (Exception e){

		}
		return v;
	}
    /**
	 * 用来整理横坐标的顺序，因为每个图表传递进来的横坐标数据是根据自己数据有的时间先后而定的，所以横坐标原始数据有可能并不连续
	 * @param barlist
	 * @param linelist
	 * @return
	 */
	public static Map<Integer, List<ZSTData>> SortXValues(List<ZSTData> barlist, List<ZSTData> linelist){
		Map<Integer, List<ZSTData>> map_result = new HashMap<Integer, List<ZSTData>>();

		//重新存储获取的数据
		List<ZSTData> newlist1 = new ArrayList<ZSTData>();
		List<ZSTData> newlist2 = new ArrayList<ZSTData>();

		// Both empty returns null. If only one list is present, it is returned unchanged under its
		// key: 0 for bar and 1 for line.
		if( (null == barlist || barlist.size() == 0) && (null == linelist || linelist.size() == 0 )){
			return null;
		}
		//只有任一条线时，直接使用对应标志的数据
		if(null == barlist || barlist.size() == 0){
			map_result.put(1, linelist);
			return map_result;
		}else if(null == linelist || linelist.size() == 0){
			map_result.put(0, barlist);
			return map_result;
		}
		String month_max1 = barlist.get(barlist.size() - 1).month;
		String month_max2 = linelist.get(linelist.size() - 1).month;
		month_max1 = month_max1.replace('.', '-');
		month_max2 = month_max2.replace('.', '-');
		// Plain string comparison picks the later month, which holds for zero-padded yyyy-MM
		// strings.
		String max = month_max1.compareTo(month_max2)>0?month_max1:month_max2;
		max = max.replace('.', '-');//调整格式
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		Date date = null;
		try {
			date = sdf.parse(max);
		} catch (Exception e) {
			e.printStackTrace();
		}
		c.setTime(date);
		for(int i = 0; i < 6; i++){
			// The calendar is reset to the latest month after each step. So i from 0 to 5 yields
			// the five preceding months and then the latest, oldest first.
			c.add(Calendar.MONTH, -(5-i));
			String currMonth = sdf.format(c.getTime());
			c.setTime(date);
			ZSTData xq2 = new ZSTData();
			xq2.month = currMonth;
			for(int j = 0; j < linelist.size(); j++){
				String X = linelist.get(j).month;
				X = X.replace('.', '-');
				if(currMonth.equals(X)){
					// A month missing from the line series keeps a null number, while a missing
					// bar month defaults to "0".
					xq2.number = linelist.get(j).number;
					break;
				}
			}
			newlist2.add(xq2);
			ZSTData xq1 = new ZSTData();
			xq1.month = currMonth;
			xq1.number = "0";
			for(int k = 0; k < barlist.size(); k++){
				String X = barlist.get(k).month;
				X = X.replace('.', '-');
				if(currMonth.equals(X)){
					xq1.number = barlist.get(k).number;
					break;
				}
			}
			newlist1.add(xq1);
		}

		List<ZSTData> temp = new ArrayList<ZSTData>();
		for(ZSTData xqg :newlist1){
			temp.add(xqg);
		}
		if(temp.size() == 0){
			newlist1.clear();
		}
		map_result.put(0, newlist1);
		map_result.put(1, newlist2);
		return map_result;
	}

	/**
	 * 去掉月份和日期开头的0，返回"月.日"
	 * */
	public static String dealDate(String date)
	{
		// Expects at least three dot-separated parts. Only the second and third are returned, each
		// losing one leading zero, so parts A, 07 and 04 give 7.4.
		String temp[] =date.split("\\.");
		if (temp[1].startsWith("0"))
		{
			temp[1]=temp[1].substring(1);
		}
		if (temp[2].startsWith("0"))
		{
			temp[2]=temp[2].substring(1);
		}
		return temp[1]+"."+temp[2];
	}
	
}
