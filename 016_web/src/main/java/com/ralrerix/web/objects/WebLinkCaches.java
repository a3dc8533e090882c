/*
 * Builds one WebLinkCache per system link type when the class initializes and hands them out
 * through a single instance. Each getter returns the same cache object for the life of the class,
 * so callers share its contents.
 */
package com.ralrerix.web.objects;

/**
 * The caches of the system links, one per link type, shared by all sessions. Security filters and
 * report and document annotations are linked per project (types 1, 17 and 18); security roles,
 * analysis quotas and connection maps are linked server-wide (types 2, 3, 19 and 23).
 */
class WebLinkCaches
{
	/**
	 * These are compile-time constants, so their values are already set when the static instance
	 * below runs its field initializers.
	 */
	static final int LINK_SECURITY_FILTER = 1;
	static final int LINK_SECURITY_ROLE = 2;
	static final int LINK_ANALYSIS_QUOTA = 3;
	static final int LINK_REPORT_ANNOTATIONS = 17;
	static final int LINK_DOCUMENT_ANNOTATIONS = 18;
	static final int LINK_CONNECTION_MAP = 19;
	static final int LINK_LOCALIZED_CONNECTION_MAP = 23;

	/**
	 * Created eagerly at class initialization, so getInstance needs no locking and always returns
	 * this object.
	 */
	private static final WebLinkCaches _instance = new WebLinkCaches();

	/**
	 * Each cache gets its own name and its link type; adding a link type needs a constant, a field
	 * and a getter.
	 */
	private final WebLinkCache securityFilterLinkCache = new WebLinkCache("lnksf", LINK_SECURITY_FILTER);
	private final WebLinkCache securityRoleLinkCache = new WebLinkCache("lnksr", LINK_SECURITY_ROLE);
	private final WebLinkCache analysisQuotaLinkCache = new WebLinkCache("lnkaq", LINK_ANALYSIS_QUOTA);
	private final WebLinkCache reportAnnotationsLinkCache = new WebLinkCache("lnkran", LINK_REPORT_ANNOTATIONS);
	private final WebLinkCache documentAnnotationsLinkCache = new WebLinkCache("lnkdan", LINK_DOCUMENT_ANNOTATIONS);
	private final WebLinkCache connectionMapLinkCache = new WebLinkCache("lnkcm", LINK_CONNECTION_MAP);
	private final WebLinkCache localizedConnectionMapLinkCache = new WebLinkCache("lnklcm", LINK_LOCALIZED_CONNECTION_MAP);

	/**
	 * Private so no second set of caches can exist.
	 */
	private WebLinkCaches()
	{
	}

	static WebLinkCaches getInstance()
	{
		return _instance;
	}

	WebLinkCache getSecurityFilterLinkCache()
	{
		return securityFilterLinkCache;
	}

	WebLinkCache getSecurityRoleLinkCache()
	{
		return securityRoleLinkCache;
	}

	WebLinkCache getAnalysisQuotaLinkCache()
	{
		return analysisQuotaLinkCache;
	}

	WebLinkCache getReportAnnotationsLinkCache()
	{
		return reportAnnotationsLinkCache;
	}

	WebLinkCache getDocumentAnnotationsLinkCache()
	{
		return documentAnnotationsLinkCache;
	}

	WebLinkCache getConnectionMapLinkCache()
	{
		return connectionMapLinkCache;
	}

	WebLinkCache getLocalizedConnectionMapLinkCache()
	{
		return localizedConnectionMapLinkCache;
	}
}
