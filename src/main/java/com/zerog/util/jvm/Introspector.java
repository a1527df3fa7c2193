package com.zerog.util.jvm;

/**
 * Interface which defines methods which retrieve pertinent metadata (i.e., vendor, version, file type, etc)
 * from VM at filesystem location specified.
 */
public interface Introspector {

	/**
	 * Obtain vendor
	 * 
	 * @return vendor
	 */
	String getVendor();

	/**
	 * Obtain type
	 * 
	 * @param jvmLocation -
	 *            full filesystem path to desired VM
	 * @return type
	 */
	String getType(String jvmLocation);

	/**
	 * Obtain version
	 * 
	 * @return version
	 */
	String getVersion();
}
