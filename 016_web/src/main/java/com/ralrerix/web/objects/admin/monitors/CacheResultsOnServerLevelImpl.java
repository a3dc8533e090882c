/*
 * Parses a server-level cache query and flattens the result. The inherited parsing hands elements
 * to handleTypeSpecific. A recc element sets the total, loaded and unloaded counts, a state
 * element becomes the manipulation status, and any other element is read as a Caches list and
 * counted. After parsing, populate replaces each list with its first cache, so resultElements ends
 * up holding single caches rather than lists.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

class CacheResultsOnServerLevelImpl extends CacheResultsCommonImpl implements CacheResultsOnServerLevel{
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.CacheResultsOnServerLevelImpl";
	
	private int loadedTotalCount;
	
	private int unloadedTotalCount;
	
	/**
	 * Stays null unless the response contained a state element.
	 */
	private CacheManipulationStatus cacheManipulationStatus = null;
	
	public CacheManipulationStatus getCacheManipulationStatus() {
		return cacheManipulationStatus;
	}
	
	@Override
	public boolean isServerLevel() {
		return true;
	}

	public CacheResultsOnServerLevelImpl(CacheSource source, int level,
			WebObjectsFactory factory, int cacheType) {
		super(source, level, factory, cacheType);
	}
	
	public int getLoadedTotalCount() {
		return this.loadedTotalCount;
	}
	
	public int getUnloadedTotalCount() {
		return this.unloadedTotalCount;
	}

	@Override
	void handleTypeSpecific(SAXSupport parser, AttributesXt tag)
			throws SAXException {
		if (tag.getTag().equals("recc")) {
			handleTotalCountInfo(tag);
		} else if (tag.getTag().equals("state")) {
			handleManipulationState(tag);
		} else {
			// count rises by one per list here, while the project-level results add each list's cn
			// attribute instead.
			CachesImpl caches = new CachesImpl(this.level, factory, cacheType);
			caches.handleCacheInfos(parser, tag);
			this.resultElements.add(caches);
			count++;
		}
	}

	private void handleTotalCountInfo(AttributesXt tag) throws SAXSupportException {
		if (tag.getTag().equals("recc")) {
			// Missing attributes default to 0, so a response without counts reads as zero totals.
			this.total = tag.getIntValue("cn", 0);
			this.loadedTotalCount = tag.getIntValue("lcn", 0);
			this.unloadedTotalCount = tag.getIntValue("unlcn", 0);
		}
	}

	private void handleManipulationState(AttributesXt tag) throws SAXException {
		if (!tag.getTag().equals("state")) {
			return;
		}
		// status and en default to 0 when absent; an absent or empty emsg means no exception is
		// attached.
		int status = tag.getIntValue("status", 0);
		int enumErr = tag.getIntValue("en", 0);
		String errMsg = tag.getStrValue("emsg", null);
		MonitorManipulationException exception=null;

		if (StringUtils.isNotEmpty(errMsg)) {
			MonitorManipulatorImpl.ManipulationFailuresHandler handler = null;
			//Parses the error message if it contains a manipulation result.
            final String ROOT_TAG_BEGIN = "<mr>";
            final String ROOT_TAG_END = "</mr>";
            // Only a message wrapped in an mr root is parsed for individual failures. Any other
            // text is kept only as the exception message, so "<mr>...</mr>" is parsed and a plain
            // sentence is not.
            if (errMsg.startsWith(ROOT_TAG_BEGIN) && errMsg.endsWith(ROOT_TAG_END)) {
                handler = new MonitorManipulatorImpl.ManipulationFailuresHandler();
                SAXSupport.getInstance().parse(errMsg, handler);	
            }
            exception = new MonitorManipulationException(
                    errMsg, 
                    enumErr);
            if (handler != null) { //Adds failures into the exception.
            	exception.addFailures(handler.failures);
            }
		}
		
		// Each state element replaces the previous status, so the last one in the response wins.
		cacheManipulationStatus = new CacheManipulationStatusImpl(status, exception);
	}
	
	
	/**
	 * Replaces each element of the result set with the first cache
	 * of the cache list it holds.
	 */
	private void buildIServerLevelCacheList(){
		// The old elements are copied out first because resultElements is replaced and then
		// refilled from them.
		List<Caches> cachesList = new ArrayList<Caches>();
		this.resultElements.forEach(r -> {cachesList.add((Caches)r);});
		this.resultElements = new ArrayList<>();
		// Each list contributes only its element 0, and any further caches in that list are
		// dropped.
		cachesList.forEach(caches -> {this.resultElements.add(caches.get(0));});
	}
	
	@Override
	void populate(String xml) throws WebObjectsAdminException {
		// Flattening must follow parsing, because it reads the Caches lists that parsing adds.
		super.populate(xml);
		buildIServerLevelCacheList();
	}
}
