/*
 * Wraps a single url string in an otherwise empty class.
 */
package com.prilavia.agent.model.my;

public class PicUrl {

    public String url;

}
