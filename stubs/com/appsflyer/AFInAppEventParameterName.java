// Stand-in for AppsFlyer's AFInAppEventParameterName: the value names the SDK sends.
package com.appsflyer;

public class AFInAppEventParameterName {
	public static final String CUSTOMER_USER_ID = "af_customer_user_id";
	public static final String LEVEL = "af_level";
	public static final String DESCRIPTION = "af_description";
	public static final String PRICE = "af_price";
}
