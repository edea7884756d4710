/*
 * Bundles port data, chart series, the current package order and a list of PackageVs entries into
 * one object.
 */
package com.prilavia.agent.model.my;

import com.prilavia.agent.model.PackageOrder;
import com.prilavia.agent.model.PackageVs;
import com.prilavia.agent.model.PortData;

import java.util.List;

/**
 * 我的套餐
 */
public class MyMeal {

    public PortData portData;

    public Charts charts;

    public static class Charts {

        public static class YesterDayData {
            public String time;
            public String count;
        }

        /**
         * Three pairs of string lists, keyed by 7, 30 and 90, each with an x list and a y list.
         * The details entries carry time and count as strings.
         */
        public List<String> xdatas7;
        public List<String> ydatas7;
        public List<String> xdatas30;
        public List<String> ydatas30;
        public List<String> xdatas90;
        public List<String> ydatas90;
        public List<YesterDayData> details;

    }

    public PackageOrder packageOrder;
    public List<PackageVs> packageVs;

}
