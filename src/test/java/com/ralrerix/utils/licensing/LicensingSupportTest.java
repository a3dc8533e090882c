/*
 * With no licence, the shared LicensingSupport instance reports required support missing and
 * throws LicensingException for product lookups, both for a small id and for Integer.MAX_VALUE.
 */
package com.ralrerix.utils.licensing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class LicensingSupportTest {

	@Test
	void withNoLicenceEveryLookupIsRefused() {
		LicensingSupport support = LicensingSupport.getInstance();
		assertFalse(support.isRequiredSupportAvailable());
		assertThrows(LicensingException.class, () -> support.getProductLicenseInfo(Integer.MAX_VALUE));
		assertThrows(LicensingException.class, () -> support.getProductLicenseInfo(10));
	}
}
