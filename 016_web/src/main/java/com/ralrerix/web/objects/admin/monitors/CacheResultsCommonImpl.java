/*
 * Shared base for both kinds of cache results. It keeps the factory and cacheType that subclasses
 * use to build Caches lists while parsing. It also implements bulk alteration, which turns
 * selected caches into per-project manipulation tasks on the source's manipulator, and size.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

abstract class CacheResultsCommonImpl extends MonitorResultsImpl {
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.CacheResultsCommonImpl";
	
	protected WebObjectsFactory factory;
	
	protected int cacheType;
	
	public CacheResultsCommonImpl(CacheSource source, int level, WebObjectsFactory factory, int cacheType) {
        super(source, level);
        this.factory = factory;
        this.cacheType = cacheType;
    }

	public void alter(Cache[] caches, int flags) throws MonitorManipulationException,
			WebObjectsAdminException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "alter", "ENTRY",
					new Object[] { caches, String.valueOf(flags) });
		}

		try {
			MonitorUtils.checkEmptyArray(caches);

			CacheSource source = (CacheSource) this.source;

			// The source hands out one shared manipulator, so it is cleared before this call
			// queues its own tasks.
			CacheManipulator manipulator = source.getManipulator();
			manipulator.clear();

			// Groups cache IDs by project so that one task goes out per project. Example: caches A
			// and B of project p1 and C of p2 give two filters, p1 holding A and B and p2 holding
			// C. Tasks are queued in HashMap iteration order, not input order.
			HashMap map = new HashMap();
			MonitorFilter filter = null;
			for (int i = 0; i < caches.length; ++i) {
				// Every element must be a CacheImpl, or this cast throws ClassCastException.
				CacheImpl cache = (CacheImpl) caches[i];

				MonitorFilter projectFilter;
				if (map.containsKey(cache.getProjectDSSID()))
					projectFilter = (MonitorFilter) map.get(cache
							.getProjectDSSID());
				else {
					map.put(cache.getProjectDSSID(),
							(projectFilter = manipulator.newMonitorFilter()));
				}

				projectFilter.add(1, 4, cache.getID());
			}

			Iterator itr = map.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry) itr.next();
				manipulator.addManipualtionTask((String) entry.getKey(), flags,
						(MonitorFilter) entry.getValue());
			}

			// All projects go out in one batch request, with flags as the action for every task.
			manipulator.submit();
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "alter");
		}
	}

	public int size() {
		// For server-level results, resultElements holds single caches after flattening; otherwise
		// it holds per-project lists.
		int size = resultElements.size();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value",
					String.valueOf(size));
		}
		return size;
	}
}
