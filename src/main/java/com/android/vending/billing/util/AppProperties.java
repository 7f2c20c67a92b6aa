/*
 * Holds the base64 billing key as one shared public string constant.
 */
package com.android.vending.billing.util;

public class AppProperties {

	// Billing-Key
	public static final String BASE_64_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkCBLIq";
	
}
