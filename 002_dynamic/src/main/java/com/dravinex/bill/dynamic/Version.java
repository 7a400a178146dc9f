/*
 * Holds this module's version name as a compile-time constant.
 */
package com.dravinex.bill.dynamic;

public final class Version {

	/**版本号*/
	public static final String VERSION_NAME = "2.0.9";
}
