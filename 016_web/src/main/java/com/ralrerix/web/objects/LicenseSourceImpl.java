/*
 * Every compliance query goes through getLicensingInfo, which asks the server afresh with the
 * factory's session ID and fills in the licence type as an out-parameter. isServerCompliant checks
 * only that type, and getServerComplianceDetail returns the answer text unread. GetComplianceLevel
 * parses the answer with ComplianceHandler into a WebLicenseDetailsImpl. The factory is the only
 * state; the audit, privilege and CPU/named-user methods pass down their overloads and end in an
 * UnsupportedOperationException.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.licensing.BatchLicenseAudit;
import com.ralrerix.web.objects.admin.licensing.CPULicenseDetails;
import com.ralrerix.web.objects.admin.licensing.LicenseSource;
import com.ralrerix.web.objects.admin.licensing.NamedUserLicense;
import com.ralrerix.web.objects.admin.licensing.UserLicenseAudit;
import com.ralrerix.web.objects.admin.users.WebPrivilegeCategories;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

import org.xml.sax.SAXException;

/**
 * The licence compliance of the server, read through the server session's licensing information
 * (GetLicensingInfo) for one compliance component at a time: catastrophic (3), critical (1) or
 * advisory (2). A licence type of 0 in the answer means the server is compliant for that
 * component; otherwise the answer lists the prohibited licence types with their level and days.
 * The audits and CPU/named-user listings are not offered by the server interface and are refused.
 */
class LicenseSourceImpl implements LicenseSource {

	private final WebObjectsFactory factory;

	LicenseSourceImpl(WebObjectsFactory factory) {
		this.factory = factory;
	}

	public boolean isServerCompliant(int component) throws WebObjectsException {
		// Filled in by the server call; the returned text is discarded.
		IntWrapper licenseType = new IntWrapper();
		getLicensingInfo(component, licenseType);
		return licenseType.getInt() == 0;
	}

	public String getServerComplianceDetail(int component) throws WebObjectsException {
		// The licence type goes into a throwaway wrapper, and only the text is returned.
		return getLicensingInfo(component, new IntWrapper());
	}

	/**
	 * The first prohibited licence type of the component, or null when the server is compliant.
	 */
	public WebLicenseDetails GetComplianceLevel(int containertype) throws WebObjectsException {
		IntWrapper licenseType = new IntWrapper();
		String info = getLicensingInfo(containertype, licenseType);
		// Compliant components skip parsing, so their answer text is never read.
		if (licenseType.getInt() == 0) {
			return null;
		}
		ComplianceHandler handler = new ComplianceHandler();
		try {
			SAXSupport.getInstance().parse(info, handler);
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		}
		// An answer without a prohibited_type element still yields details carrying the server's
		// licence type, so a non-compliant component never gets null.
		WebLicenseDetailsImpl details = handler.details;
		if (details == null) {
			details = new WebLicenseDetailsImpl();
			details.setLicenseType(licenseType.getInt());
		}
		// The category is the component number asked for, not a value read from the answer: asking
		// for 3 gives details with category 3.
		details.setComplianceCategory(containertype);
		return details;
	}

	public CPULicenseDetails getCPUCompliance() throws WebObjectsException {
		throw unsupported("getCPUCompliance");
	}

	public NamedUserLicense[] getNamedUserCompliance() throws WebObjectsException {
		throw unsupported("getNamedUserCompliance");
	}

	public UserLicenseAudit auditUsers(WebUserEntity user) throws WebObjectsException {
		throw unsupported("auditUsers");
	}

	public int[] getPrivilegesForLicenseType(int licenseType) throws WebObjectsException {
		throw unsupported("getPrivilegesForLicenseType");
	}

	public WebPrivilegeCategories getUserCategorizedPrivileges(WebUserEntity user) throws WebObjectsException {
		return getUserCategorizedPrivileges(user, false);
	}

	public WebPrivilegeCategories getUserCategorizedPrivileges(WebUserEntity user, boolean retrieveDetails)
			throws WebObjectsException {
		throw unsupported("getUserCategorizedPrivileges");
	}

	/**
	 * Compliance is read from the server on every call, so there is nothing to refresh.
	 */
	public void refreshCompliance() throws WebObjectsException {
	}

	public BatchLicenseAudit newBatchAudit(WebUserEntity user, int auditType) throws WebObjectsException {
		// The overloads fill in page 1 and then configuration type 0, and the last one throws, so
		// every path ends in the exception.
		return newBatchAudit(user, auditType, 1);
	}

	public BatchLicenseAudit newBatchAudit(WebUserEntity user, int auditType, int page) throws WebObjectsException {
		return newBatchAudit(user, auditType, page, 0);
	}

	public BatchLicenseAudit newBatchAudit(WebUserEntity user, int auditType, int page, int configurationType)
			throws WebObjectsException {
		throw unsupported("newBatchAudit");
	}

	public BatchLicenseAudit getBatchAudit(int id, int page) throws WebObjectsException {
		// Defaults the cache timeout to -1 before reaching the overload that refuses.
		return getBatchAudit(id, page, -1);
	}

	public BatchLicenseAudit getBatchAudit(int id, int page, int cacheTimeout) throws WebObjectsException {
		throw unsupported("getBatchAudit");
	}

	private String getLicensingInfo(int component, IntWrapper licenseType) throws WebObjectsException {
		try {
			// Each call is a new server request, and an MSTRWebAPIException is wrapped as a
			// WebObjectsException.
			return DSSXMLClassFactory.getServerSessionInstance().GetLicensingInfo(
					factory.getIServerSession().getSessionID(), component, licenseType);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	/**
	 * The exception is built here and thrown by each caller.
	 */
	private static UnsupportedOperationException unsupported(String method) {
		return new UnsupportedOperationException(method + " is not available from the server interface");
	}

	/**
	 * Reads the first prohibited_type element of the licensing information.
	 */
	private static class ComplianceHandler extends AbstractHandler {
		/**
		 * Null until the first prohibited_type starts; later prohibited_type elements never
		 * replace it.
		 */
		private WebLicenseDetailsImpl details;
		/**
		 * Set when the first prohibited_type closes, so values inside later ones are ignored.
		 */
		private boolean done;

		protected void doStartElement(String uri, String localName, String qName, AttributesXt attribs)
				throws SAXException {
			if ("prohibited_type".equals(localName) && details == null) {
				details = new WebLicenseDetailsImpl();
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws SAXException {
			// Elements that close before the first prohibited_type opens, or after it closes, are
			// ignored.
			if (details == null || done) {
				return;
			}
			try {
				// Each child value must be an integer after trimming: text such as "7 " parses to
				// 7. A non-number becomes a SAXException and then a WebObjectsException in
				// GetComplianceLevel.
				if ("license_type".equals(localName)) {
					details.setLicenseType(Integer.parseInt(getText().trim()));
				} else if ("level".equals(localName)) {
					details.setComplianceLevel(Integer.parseInt(getText().trim()));
				} else if ("days".equals(localName)) {
					details.setOutOfComplianceDays(Integer.parseInt(getText().trim()));
				} else if ("remainingdays".equals(localName)) {
					details.setRemainingDaysAtThisLevel(Integer.parseInt(getText().trim()));
				} else if ("prohibited_type".equals(localName)) {
					done = true;
				}
			} catch (NumberFormatException e) {
				throw new SAXException(e);
			}
		}
	}
}
