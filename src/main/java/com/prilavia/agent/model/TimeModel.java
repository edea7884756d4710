/*
 * Pairs a display time string with a second string, and parses the first two colon-separated parts
 * of the display text into ints.
 */
package com.prilavia.agent.model;

import java.io.Serializable;

public class TimeModel implements Serializable {

    public String showTime;
    public String serverWant;

    public TimeModel(){
    }

    public TimeModel(String showTime, String serverWant) {
        this.showTime = showTime;
        this.serverWant = serverWant;
    }

    @Override
    public String toString() {  //先重写实体类的toString方法
        return showTime;
    }

    /**
     * Splitting "09:30" yields {9, 30}. Text without a colon or with non-numeric parts throws, and
     * any parts after the second are ignored.
     */
    public int[] getTime() {
        int[] result = new int[2];
        String[] str = showTime.split(":");
        result[0] = Integer.valueOf(str[0]);
        result[1] = Integer.valueOf(str[1]);
        return result;
    }
}
