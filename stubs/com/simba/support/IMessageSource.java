/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.support;

/**
 * Source of the localized messages of a driver.
 */
public interface IMessageSource {
	void registerMessages(String fileName, int componentId, String prefix);

	void setVendorName(String vendorName);

	String getVendorName();
}
