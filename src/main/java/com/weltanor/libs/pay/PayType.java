/*
 * Holds one process-wide mutable string, empty at start, shared as a public static field.
 */
package com.weltanor.libs.pay;

public class PayType {

	
	public static String payType="";
	
}
