package com.ralrerix.web.objects.admin.monitors;

/**
 * The element and attribute names of the cache monitor's XML for each cache type, at the index
 * cache type - 1 (1 report, 2 document, 3 cube caches). The listing has one cache element
 * (tagCacheInfo) per cache inside each project; the manipulations are sent as a list element
 * (tagCacheManipulations) of manipulation elements (tagCacheManipulation). The names are this
 * project's choice (the tree shows none); the back-end server answers with them.
 */
class CacheTagMapper
{
	static final String[] tagCacheInfo = { "rci", "dci", "cci" };

	static final String[] tagCacheManipulations = { "rcms", "dcms", "ccms" };

	static final String[] tagCacheManipulation = { "rcm", "dcm", "ccm" };

	/**
	 * The ID of the cache.
	 */
	static final String[] attId = { "cid", "cid", "cid" };

	/**
	 * The ID of the report, document or cube the cache was made for.
	 */
	static final String[] attDSSID = { "rid", "did", "cbid" };

	/**
	 * The name of the report, document or cube the cache was made for.
	 */
	static final String[] attReportName = { "rn", "dn", "cbn" };

	/**
	 * The locale ID of the cached data (a cube lists the locales of its data in dl instead, see
	 * CubeCacheImpl).
	 */
	static final String[] attDataLocale = { "dl", "dl", "cdl" };

	private CacheTagMapper()
	{
	}
}
