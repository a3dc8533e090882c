package com.ralrerix.utils;

/**
 * The address of the map gateway, which also seeds the session key that protects the map
 * service credentials kept in the configuration. It is set per installation with the system
 * property named by ADDRESS_PROPERTY; there is no built-in address.
 */
public class MapGateway
{
	public static final String ADDRESS_PROPERTY = "com.ralrerix.utils.MapGateway.address";

	private MapGateway()
	{
	}

	/**
	 * @throws IllegalStateException when no address is configured
	 */
	public static String getGatewayAddress()
	{
		String address = System.getProperty(ADDRESS_PROPERTY);
		if (address == null || address.length() == 0) {
			throw new IllegalStateException("No map gateway address is configured (system property " + ADDRESS_PROPERTY + ")");
		}
		return address;
	}
}
