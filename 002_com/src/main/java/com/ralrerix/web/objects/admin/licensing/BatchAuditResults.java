/*
 * Exposes a sized, indexed and enumerable set of UserLicenseInfo entries, with block position,
 * block count and a completion flag.
 */
package com.ralrerix.web.objects.admin.licensing;

import java.util.Enumeration;

public interface BatchAuditResults
{
	public int size();
	
	public int getBlockBegin();
	
	public int getBlockCount();
	
	public UserLicenseInfo get(int index);
	
	public Enumeration elements();
	
	public boolean isComplete();
	
}
