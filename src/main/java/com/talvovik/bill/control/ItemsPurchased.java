package com.talvovik.bill.control;

/**
 * 
 * Setup the Items for sale in this constants class
 * 
 *
 */
public class ItemsPurchased {

	/**
	 * Item id to purchase the pro version
	 */
	public static final String SKU_PRO_VERSION = "hidefiles";
}
