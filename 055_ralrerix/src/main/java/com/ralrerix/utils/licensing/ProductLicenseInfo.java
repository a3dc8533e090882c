package com.ralrerix.utils.licensing;

/**
 * The licence state of one product, as the licence manager reports it. Only LicensingSupport
 * makes instances.
 */
public class ProductLicenseInfo
{
	private final int productCode;
	private final int status;
	private final int daysLeft;

	ProductLicenseInfo(int productCode, int status, int daysLeft)
	{
		this.productCode = productCode;
		this.status = status;
		this.daysLeft = daysLeft;
	}

	public int getProductCode()
	{
		return productCode;
	}

	/**
	 * The licence status code the licence manager gave for the product.
	 */
	public int getStatus()
	{
		return status;
	}

	/**
	 * The days left before the licence expires.
	 */
	public int getDaysLeft()
	{
		return daysLeft;
	}
}
