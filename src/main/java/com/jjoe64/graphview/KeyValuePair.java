/*
 * Immutable x-axis entry pairing an integer position with its label text.
 */
package com.jjoe64.graphview;

/**
 * 横坐标：key 是位置，value 是显示的标签
 */
public class KeyValuePair {
    public final int key;
    public final String value;

    public KeyValuePair(int key, String value) {
        this.key = key;
        this.value = value;
    }
}
