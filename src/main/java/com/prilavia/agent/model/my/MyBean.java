/*
 * Declares an empty class with no fields or methods.
 */
package com.prilavia.agent.model.my;

public class MyBean {
}
