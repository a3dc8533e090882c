/*
 * Builds cache-manipulation XML requests and sends them to the server admin interface, either at
 * once for one project or as a batch queued in taskList. The alter overloads that take a project
 * ID build a one-entry document and send it right away. addManipualtionTask appends entries that a
 * later submit turns into one document holding every queued entry. Both paths end in the private
 * manipulateCache, which passes cacheType, the session, an optional node name and the XML to
 * ManipulateCaches. cacheType also picks the element names from CacheTagMapper, so it must be at
 * least 1 and within those arrays.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;
import com.ralrerix.webapi.IDSSXMLServerAdmin;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

class CacheManipulatorImpl extends MonitorManipulatorImpl implements
		CacheManipulator {
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.CacheManipulatorImpl";
	
	/**
	 * 1-based: cacheType-1 indexes the CacheTagMapper arrays, so a value of 3 selects index 2; the
	 * same value goes unchanged to ManipulateCaches.
	 */
	private int cacheType;
	
	/**
	 * One queued entry, holding a project, an action code and an optional filter;
	 * buildCacheListXMLForBatch turns it into one child element.
	 */
	private static class CacheManipulationInfo {
		CacheManipulationInfo(String projectDSSID, int action,
				MonitorFilter filter) {
			this.projectDSSID = projectDSSID;
			this.action = action;
			this.filter = filter;
		}

		String projectDSSID;

		int action;

		MonitorFilter filter;
	}

	/**
	 * Filled by addManipualtionTask and read by both submit overloads; reset empties it.
	 */
	private ArrayList<CacheManipulationInfo> taskList = new ArrayList<CacheManipulationInfo>();

	CacheManipulatorImpl(WebObjectsFactory factory, int cacheType) {
		super(factory);
		this.cacheType = cacheType;
	}

	@Override
	void reset() {
		taskList.clear();
	}

	@Override
	public MonitorFilter newMonitorFilter() {
		// Both XML builders cast filters to MonitorFilterImpl, so filters passed to alter or
		// addManipualtionTask should come from this method.
		MonitorFilterImpl filter = new MonitorFilterImpl();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "newMonitorFilter",
					"Property value", String.valueOf(filter));
		}

		return filter;
	}

	@Override
	public void alter(String projectDSSID, int action, MonitorFilter filter)
			throws MonitorManipulationException, WebObjectsAdminException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "alter", "ENTRY",
					new Object[] { projectDSSID, String.valueOf(action), filter });
		}

		try {
			manipulateCache(buildCacheListXML(projectDSSID, action, filter));
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "alter", "RETURN");
			}
		}
	}
	
	@Override
	public Optional<String> alter(String nodeName, String projectDSSID, int action, MonitorFilter filter, boolean handleFailure) 
			throws MonitorManipulationException, WebObjectsAdminException {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "alter", "ENTRY", new Object[] {nodeName,  projectDSSID,  String.valueOf(action), filter, handleFailure});
		}
		
		// Checked before any XML is built, so an empty node name never reaches the server.
		if (StringUtils.isEmpty(nodeName)) {
			throw new IllegalArgumentException(
                    "The node name shouldn't be empty.");
        }

		try {
			// Only this overload can return a value: with handleFailure true the Optional holds
			// the string the server wrote into the wrapper; otherwise it is empty.
			return manipulateCache(nodeName, buildCacheListXML(projectDSSID, action, filter), handleFailure);
		} finally {
			if(Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "alter", "RETURN");
			}
		}
	}

	@Override
	public void alter(Map<String, MonitorFilter> cacheLists, String nodeName, int flags)
			throws MonitorManipulationException, WebObjectsAdminException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "alter", "ENTRY",
					new Object[] { cacheLists, nodeName, String.valueOf(flags) });
		}

		try {
			// Each map entry becomes a task with flags as its action. The entries join any tasks
			// already queued, and all of them go out together in one request to nodeName.
			Iterator itr = cacheLists.entrySet().iterator();

			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry) itr.next();
				addManipualtionTask((String) entry.getKey(), flags,
						(MonitorFilter) entry.getValue());
			}

			submit(nodeName);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "alter");
			}
		}
	}

	@Override
	public void addManipualtionTask(String projectDSSID, int action,
			MonitorFilter filter) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "addManipualtionTask",
					"ENTRY", new Object[] { projectDSSID, String.valueOf(action),
							filter });
		}

		try {
			taskList.add(new CacheManipulationInfo(projectDSSID, action, filter));
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "addManipualtionTask",
						"RETURN");
			}
		}
	}

	@Override
	public void submit() throws MonitorManipulationException,
			WebObjectsAdminException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "submit", "ENTRY");
		}

		try {
			// With no queued tasks nothing is sent, so the server is never called with an empty
			// manipulation list.
			if (taskList.size() > 0) {
				manipulateCache(buildCacheListXMLForBatch());
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "submit", "RETURN");
			}
		}
	}

	@Override
	public void submit(String nodeName) throws MonitorManipulationException,
			WebObjectsAdminException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "submit", "ENTRY");
		}

		try {
			if (!taskList.isEmpty()) {
				// handleFailure is false here, so the Optional returned is always empty and is
				// dropped.
				manipulateCache(nodeName, buildCacheListXMLForBatch(), false);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "submit", "RETURN");
			}
		}
	}

	String buildCacheListXMLForBatch() {
		XMLBuilder builder = new XMLBuilder();
		// The root element wraps every task. closeElement after each child returns the builder to
		// the root, so the next task becomes a sibling, and closeAll then closes the root.
		builder.addChild(CacheTagMapper.tagCacheManipulations[cacheType-1]);

		for (int i = 0; i < taskList.size(); ++i) {
			builder.addChild(CacheTagMapper.tagCacheManipulation[cacheType-1]);

			CacheManipulationInfo info = (CacheManipulationInfo) taskList.get(i);

			// pgd carries the project DSSID and ac the action code; the filter writes its own XML
			// inside the same child element.
			builder.addAttribute("pgd", info.projectDSSID);
			builder.addAttribute("ac", info.action);

			if (info.filter != null) {
				MonitorFilterImpl filter = (MonitorFilterImpl) info.filter;
				filter.buildXML(builder);
			}

			builder.closeElement();
		}

		builder.closeAll();

		return builder.toString();
	}

	String buildCacheListXML(String projectDSSID, int action, MonitorFilter filter) {
		XMLBuilder builder = new XMLBuilder();
		builder.addChild(CacheTagMapper.tagCacheManipulations[cacheType-1]);

		builder.addChild(CacheTagMapper.tagCacheManipulation[cacheType-1]);
		builder.addAttribute("pgd", projectDSSID);
		builder.addAttribute("ac", action);

		if (filter != null) {
			MonitorFilterImpl filterImlp = (MonitorFilterImpl) filter;
			filterImlp.buildXML(builder);
		}

		// closeAll closes both the child and the root, so a single call produces the same shape as
		// a one-task batch.
		builder.closeAll();

		return builder.toString();
	}

	protected void manipulateCache(String xml) throws WebObjectsAdminException,
			MonitorManipulationException {
		// A null node name sends the request without naming a node, and the server's output string
		// is not collected.
		manipulateCache(null, xml, false);
	}

	private Optional<String> manipulateCache(String nodeName, String xml, boolean handleFailure)
			throws WebObjectsAdminException, MonitorManipulationException {
		try {
			IDSSXMLServerAdmin admin = MonitorUtils.getServerAdmin();

			StringWrapper strWrapper = new StringWrapper();
			
			// The -1 and the wrapper are passed unchanged, and the call's return value goes to the
			// inherited checkManipulationResults before the wrapper is read.
			checkManipulationResults(admin.ManipulateCaches(cacheType, getSessionID(), nodeName, -1, xml, handleFailure, strWrapper));
			
			if(handleFailure) {
				return Optional.of(strWrapper.getString());
			}else {
				return Optional.empty();
			}
		} catch (MSTRWebAPIException e) {
			// The web API exception is wrapped, so callers see only WebObjectsAdminException and
			// MonitorManipulationException.
			throw new WebObjectsAdminException(e);
		}
	}
}
