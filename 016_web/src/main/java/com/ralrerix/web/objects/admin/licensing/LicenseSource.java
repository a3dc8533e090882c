/*
 * Declares the license operations a caller can run, each of which may throw WebObjectsException.
 * Callers can check server compliance per component, by container type, by CPU and by named user,
 * and can look up privileges by license type or for a user. They can also refresh compliance and
 * run batch audits, which are started for a user and an audit type and later fetched again by
 * their numeric id and a page.
 */
package com.ralrerix.web.objects.admin.licensing;

import com.ralrerix.web.objects.WebLicenseDetails;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.admin.users.WebPrivilegeCategories;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

public interface LicenseSource
{

	public boolean isServerCompliant(int component) throws WebObjectsException;
	
	public String getServerComplianceDetail(int component) throws WebObjectsException;
	
	public WebLicenseDetails GetComplianceLevel(int containertype) throws WebObjectsException;
	
	public CPULicenseDetails getCPUCompliance() throws WebObjectsException;
	
	public NamedUserLicense[] getNamedUserCompliance() throws WebObjectsException;
	
	public UserLicenseAudit auditUsers(WebUserEntity user) throws WebObjectsException;
	
	public int[] getPrivilegesForLicenseType(int licenseType) throws WebObjectsException;
	
	public WebPrivilegeCategories getUserCategorizedPrivileges(WebUserEntity user) throws WebObjectsException;
	
	public WebPrivilegeCategories getUserCategorizedPrivileges(WebUserEntity user, boolean retrieveDetails) throws WebObjectsException;
	
	public void refreshCompliance() throws WebObjectsException;
	
	/**
	 * The newBatchAudit overloads add, in turn, a page and a configuration type to the user and
	 * audit type.
	 */
	public BatchLicenseAudit newBatchAudit(WebUserEntity user, int auditType) throws WebObjectsException;
	
	public BatchLicenseAudit newBatchAudit(WebUserEntity user, int auditType, int page) throws WebObjectsException;
	
	public BatchLicenseAudit newBatchAudit(WebUserEntity user, int auditType, int page, int configurationType) throws WebObjectsException;
	
	/**
	 * The second getBatchAudit overload also takes a cache timeout.
	 */
	public BatchLicenseAudit getBatchAudit(int id, int page) throws WebObjectsException;
	
	public BatchLicenseAudit getBatchAudit(int id, int page, int cacheTimeout) throws WebObjectsException;
}
