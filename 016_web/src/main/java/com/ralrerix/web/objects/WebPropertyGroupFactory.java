/*
 * Loads and caches property group definitions for each object type, keyed by the session's server
 * name, project ID and locale plus the type. getPgDefinition wraps the session and the type in a
 * PgCacheHint and asks the shared PgDefCache. On a miss the cache builds a PgCacheKey through
 * getKey, and load sends a properties request for the type to the object server and parses the
 * reply into a new WebPropertyGroupImpl through PgHandler. Failures inside load are raised as
 * WebObjectsRuntimeException and reach callers as the cause of the CacheException.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Locale;

import org.xml.sax.SAXException;

class WebPropertyGroupFactory {

    /**
     * One cache instance shared by every caller in the process.
     */
    private static PgDefCache pgDefinitions = new PgDefCache();

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebPropertyGroupFactory";

    static WebPropertyGroupImpl getPgDefinition(WebIServerSession session, int objectType) {
	if (session == null) {
	    IllegalArgumentException iae = new IllegalArgumentException(
		    "input parameter session can not be null");
	    Log.logger.logp(Level.SEVERE, CLASSNAME, "getPgDefinition", "EXCEPTION", iae);
	    throw iae;
	}
	try {
	    return (WebPropertyGroupImpl) pgDefinitions.get(new PgCacheHint(session, objectType));
	} catch (CacheException e) {
	    // load raises WebObjectsRuntimeException, and the cache hands it back as the cause here,
	    // so callers get the unchecked error rather than CacheException.
	    throw (WebObjectsRuntimeException) e.getCause();
	}
    }

    private static class PgCacheKey {
	private String serverName;
	private String projectDSSID;
	private int objectType;
	private Locale locale;
	private int hashcode ;
	/**
	 * Reads every identity field from the session up front; a failing project ID lookup is
	 * rethrown as an unchecked exception.
	 */
	PgCacheKey(PgCacheHint hint) {
	    serverName = hint.session.getServerName();
	    try {
		projectDSSID = hint.session.getProjectID() ;
	    } catch (WebObjectsException e) {
		throw new MSTRUncheckedException(e) ;
	    }
	    this.locale = hint.session.getLocale() ;
	    this.objectType = hint.objectType ;
	}

	public boolean equals(Object otherO) {
	    if (otherO instanceof PgCacheKey) {
		PgCacheKey other = (PgCacheKey) otherO;
		if (this.serverName.equals(other.serverName)
			&& this.projectDSSID.equals(other.projectDSSID)
			&& this.locale.equals(other.locale) && this.objectType == other.objectType) {
		    return true;
		} else {
		    return false;
		}
	    }
	    return false;
	}

	/**
	 * Combines the same four fields that equals compares, joined with XOR, so equal keys give
	 * equal hashes.
	 */
	public int hashCode() {
	    if (this.hashcode == -1) {
		this.hashcode = this.serverName.hashCode() ^ this.projectDSSID.hashCode() ^ this.locale.hashCode()^ this.objectType;
	    } 
	    return this.hashcode;
	}
    }

    private static class PgCacheHint implements CacheHint {
	private WebIServerSession session;
	private int objectType;
	private static long staticOne = 1L
	;

	private PgCacheHint(WebIServerSession session, int objectType) {
	    this.session = session;
	    this.objectType = objectType;
	}

	/**
	 * Returns the same state id for every key, and setCacheStateId ignores any update.
	 */
	public Long getCacheStateId(String stateKey) {
	    return staticOne;
	}

	public void setCacheStateId(String stateKey, Long stateValue) {
	    // Do nothing.
	}
    }

    private static class PgDefCache extends CacheBase {
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebPropertyGroupFactory$PgDefCache";

	private PgDefCache() {
	    super("pgd", false, -3, -2);
	}

	protected Object getKey(CacheHint hint) throws CacheException {
	    PgCacheKey key = new PgCacheKey((PgCacheHint)hint) ;
	    // An empty or missing server name or project ID, or a null locale, gives NO_KEY instead of
	    // a key.
	    if(key.serverName == null || key.serverName.length() == 0 || key.projectDSSID == null || 
		    key.projectDSSID.length() == 0 || key.locale == null) 
		return NO_KEY;
	    return key;
	}

	protected Object load(CacheHint hint) throws CacheException {

	    PgCacheHint pgHint = (PgCacheHint) hint;
	    WebPropertyGroupImpl pg = new WebPropertyGroupImpl(pgHint.session.getFactory(), null);
	    // Builds a request shaped like <preq><oi tp="type"/></preq>; each closeElement ends the
	    // element opened most recently.
	    XMLBuilder xb = new XMLBuilder();
	    xb.addChild("preq");
	    xb.addChild("oi");
	    xb.addAttribute("tp", pgHint.objectType);
	    xb.closeElement();
	    xb.closeElement();
	    try {
		String did = pgHint.session.getSessionID();
		String prset = WebUtils.getObjectServer().GetProperties(did, xb.toString(), 0);
		// An empty reply is an error unless the mstr.legacy.allowEmptyPgDefCache system property
		// is set, in which case the empty string goes on to the parser.
		if (StringUtils.isEmpty(prset) && System.getProperty("mstr.legacy.allowEmptyPgDefCache") == null) {
		    String message = "Failed to get object properties";
		    Log.logger.logp(Level.SEVERE, CLASSNAME, "load", message);
		    throw new WebObjectsRuntimeException(message);
		}

		WebUtils.parseXML(prset, new PgHandler(pg));
	    } catch (MSTRWebAPIException e) {
		throw new WebObjectsRuntimeException(e);
	    } catch (SAXException se) {
		WebObjectsRuntimeException wore = new WebObjectsRuntimeException(se);
		Log.logger.logp(Level.SEVERE, CLASSNAME, "load", "EXCEPTION", wore);
		throw wore;
	    } catch (WebObjectsException e) {
		throw new WebObjectsRuntimeException(e);
	    }
	    return pg;
	}
    }

    private static class PgHandler extends AbstractHandler {
	WebPropertyGroupImpl pg;

	PgHandler(WebPropertyGroupImpl pg) {
	    super();
	    this.pg = pg;
	}

	protected void doStartElement(String namespaceURI, String localName, String rawName, AttributesXt atts)
		throws SAXException {
	    // Hands the rest of the oi element to the group, which then parses its property sets.
	    if (depth == 2 && "oi".equals(localName))
		pg.handlePropertySets(parser);
	}

	protected void doEndElement(String namespaceURI, String localName, String rawName) throws SAXException {
	}
    }

}
