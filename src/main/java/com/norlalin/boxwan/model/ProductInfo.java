/*
 * Default channel and product identifier strings, plus two mutable static boolean flags that start
 * false.
 */
package com.norlalin.boxwan.model;

public class ProductInfo {
	public static final String DEFAULT_channelId            = "60016";
	public static final String DEFAULT_product              = "6";
	public static boolean isNeedToShowAppPage         = false;
	public static boolean isNeedToLocateToAppPage     = false;

}
