package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;

/**
 * The pool of active performance monitor instances, one per server name (see
 * PerfMonInstanceCacheHint). Instances are only put by the PerformanceMonitorManager; a name not
 * in the pool gives null. Entries not used within the timeout are dropped.
 */
class PerfMonInstanceCache extends CacheBase
{
	private static final PerfMonInstanceCache instance = new PerfMonInstanceCache();

	private PerfMonInstanceCache()
	{
		super("perfmon.instances");
	}

	static PerfMonInstanceCache getInstance()
	{
		return instance;
	}

	protected Object getKey(CacheHint hint) throws CacheException
	{
		return ((PerfMonInstanceCacheHint) hint).getServerName();
	}

	protected Object load(CacheHint hint) throws CacheException
	{
		return null;
	}
}
