package com.ralrerix.utils.licensing;

/**
 * Entry point to the licence manager, which reports the licence state of each product. No
 * licence manager is part of this build: licensing support is reported as unavailable and every
 * licence lookup is refused, so licence checks fail closed.
 */
public class LicensingSupport
{
	private static final LicensingSupport instance = new LicensingSupport();

	private LicensingSupport()
	{
	}

	public static LicensingSupport getInstance()
	{
		return instance;
	}

	/**
	 * True when a licence manager is present to answer licence lookups; never the case here.
	 */
	public boolean isRequiredSupportAvailable()
	{
		return false;
	}

	/**
	 * The licence state of the product.
	 * @throws LicensingException always, as no licence manager is present to establish it
	 */
	public ProductLicenseInfo getProductLicenseInfo(int productCode) throws LicensingException
	{
		throw new LicensingException("No licence information is available for product " + productCode
				+ ": the licence manager is not present");
	}
}
