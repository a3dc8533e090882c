/*
 * Licence view of one subscription contact: its licence types, whether it is enabled, and the
 * contact with its name and ID.
 */
package com.ralrerix.web.objects.admin.licensing;

import com.ralrerix.web.objects.WebSubscriptionComponent;

public interface ContactLicenseInfo {

    public int[] getLicenseTypes();

    public boolean isEnabled();

    public WebSubscriptionComponent getContact();

    public String getContactName();

    public String getContactID();
}
