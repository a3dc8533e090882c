/*
 * Declares object information that also exposes a nullable Integer vendor.
 */
package com.ralrerix.web.objects;

public interface WebIAM extends WebObjectInfo
{
    public Integer getVendor();
}
