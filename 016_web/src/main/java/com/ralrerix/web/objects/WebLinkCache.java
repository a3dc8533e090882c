/*
 * Keeps one system link object of a fixed type in a cache and hands out its items. The link type
 * picks the cache kind at construction: some types use a per-project cache, others a server-wide
 * one, and any other type throws. On a miss, the cache calls its load method with the session as
 * the hint, which goes through getLinkFromServer. There, a fixed link ID is used when
 * EnumDSSXMLSystemLinkMap has one; otherwise the object server is asked for the ID within a chosen
 * project. The object is then fetched through the factory's object source.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.EnumDSSXMLSystemLinkMap;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Optional;

/**
 *  Caches the system link of one type, either per project or server-wide.
 */
class WebLinkCache
{
    /**
     * Link type code, used both to pick the cache kind and to ask the object server for the link
     * ID.
     */
    private int linkType;
    
    /**
     * Constructs a WebLinkCache for managing Web links of the specified type
     * @param linkType system link type
     */
    public WebLinkCache(String refCubeGUID, int linkType) {
        // The cube name defaults to the cube GUID.
        this(refCubeGUID, linkType, refCubeGUID);
    }
    
    /**
     * Constructs a WebLinkCache for managing Web links of the specified type
     * @param linkType system link type
     * @param cubeName
     */
    public WebLinkCache(String refCubeGUID, int linkType, String cubeName) {
        this.linkType = linkType;

        // An unsupported link type throws from createCache, so no instance is created for it.
        this._cache = createCache(linkType, refCubeGUID, cubeName);
    }
    
    private CacheBase _cache;
    
    private CacheBase createCache(int linkType, String refCubeGUID, String cubeName) {
        // Example: link type 17 gets a ProjectLinkCache and type 19 a ServerLinkCache; a type
        // absent from both groups, such as 4, throws UnsupportedOperationException.
        switch (linkType) {
            // application-specific links
            case 1:
            case 17:
            case 18:
                return new ProjectLinkCache(refCubeGUID, cubeName);
                
            // Intelligence Server-wide links
            case 2:
            case 3:
            case 19:
            case 23:
                return new ServerLinkCache(refCubeGUID, cubeName);

            default:
                throw new UnsupportedOperationException("Only link caches for Security roles, filters and report/document annotations are supported");
        }
    }
    
    /**
     * Returns the link items of the link for the given objects.
     */
    WebLinkItems getItems(WebObjectInfo[] linkCubes, WebIServerSession session) throws WebObjectsException {
        WebLinkItems items = null;
        
        // The link comes from the cache, loaded on first use, and its items are built with the
        // session's factory.
        items = getLink(session).
        getLinkItems(linkCubes, session.getFactory());
        
        return items;
    }

    /**
        * Returns the cached link for the session, loading it when needed.
        */
    WebLinkImpl getLink(WebIServerSession session) throws WebObjectsException {
        WebLinkImpl link = null;
        try {
            // The session doubles as the cache hint, which the inner caches' load methods cast
            // back. A CacheException, including one wrapping a load failure, is rethrown as
            // WebObjectsException.
            link = (WebLinkImpl) _cache.get(session);
        }
        catch (CacheException ex){
            throw new WebObjectsException(ex);
        }
        return link;
    }

    private WebProjectInstance getFirstActiveProject(WebIServerSession session) throws WebObjectsException {
        WebProjectInstances projectSources = session.getFactory().getProjectSource().getProjectsInCluster();
   
        for (int i = 0; i < projectSources.size(); i++) {
            WebProjectInstance projectSource = projectSources.get(i);
            // A status of zero or more counts as active, and the first such project in cluster
            // order is used. When none exists, the failure is logged at SEVERE and thrown.
            if (projectSource.getStatus() >= 0) {
                return projectSource;
            }
        }
        
        WebObjectsException e = new WebObjectsException("No active project found.");
	    Log.logger.logp(Level.SEVERE, CLASSNAME, "getFirstActiveProject",
                "EXCEPTION", e);
	    throw e;
    }
    
    /**
     * Get the link ID associated with the WebSession and LinkType.
     */
    private String getLinkID(WebIServerSession session, boolean anyProject) throws WebObjectsException {
        WebObjectsFactory factory = session.getFactory();
        String projectSourceId = null;
        WebProjectInstance projectSource;
    
       	String projectName = factory.getIServerSession().getProjectName();
        // The first active project is used only when the session has no project name and
        // anyProject is false; otherwise the project is looked up by the session's name.
        if (StringUtils.isEmpty(projectName) && !anyProject) {
        	projectSource = getFirstActiveProject(session);
        } else {
            projectSource = factory.getProjectSource().getProjectsInCluster()
                .itemByName(projectName);
        }

        projectSourceId = projectSource.getProjectDSSID();

        IDSSXMLObjectServer dssObjectServer = WebUtils.getObjectServer();
        
        String linkId;
        try {
            // The object server's checked API exception is wrapped so callers deal with one
            // exception type.
            linkId = dssObjectServer.GetSystemLinkID(session.getSessionID(), projectSourceId, linkType);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
        
        // A null or empty ID is treated as a failure, logged at SEVERE and thrown rather than
        // passed on.
        if (linkId == null || linkId.length() == 0) {
            WebObjectsException e = new WebObjectsException("No DSSID for link provided.");
    	    Log.logger.logp(Level.SEVERE, CLASSNAME, "getLinkID",
                    "EXCEPTION", e);
    	    throw e;
        }
        
        return linkId;
    }
    
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebLinkCache";
    
    /**
     * Get the WebLink for that link ID and WebSession.
     */
    private WebLink getLinkFromServer(WebIServerSession session, boolean anyProject)
        throws IllegalArgumentException, WebObjectsException {
        WebLink link = null;
        WebObjectsFactory factory = session.getFactory();
        
        Optional<String> linkId = EnumDSSXMLSystemLinkMap.getFixedSystemLinkId(linkType);
        // A fixed ID skips the project lookup and the server call in getLinkID.
        String fixedId = linkId.isPresent() ? linkId.get()
                : getLinkID(session, anyProject);
            
        WebObjectSource objLoader = factory.getObjectSource();
        int loadFlags = objLoader.getFlags();
        // The object source's current flags are saved, replaced with 257 for this fetch and
        // restored afterward, so later loads through it keep their earlier flags.
        objLoader.setFlags(257);
        link = (WebLink)objLoader.getObject(fixedId, 52, true);
        objLoader.setFlags(loadFlags);

        return link;
    }
   
/**
 * Inner class so load can reach the outer instance's link type. It passes anyProject as true, so
 * the project is always looked up by the session's project name.
 */
private class ProjectLinkCache extends ProjectCacheBase {
        
        ProjectLinkCache(String cubeGuid, String cubeName) {
            super(cubeGuid, cubeName);
        }

        @Override
        protected Object load(CacheHint hint) throws CacheException {
            WebLink link;
            WebIServerSession session = (WebIServerSession) hint;
            try {
                link = getLinkFromServer(session, true);
            }
            catch (WebObjectsException ex) {
                // Load failures are wrapped as CacheException, which getLink turns back into a
                // WebObjectsException.
                throw new CacheException(ex);
            }
            return link;
        }

    }
    
    /**
     * Passes anyProject as false, so a session without a project name falls back to the first
     * active project in the cluster.
     */
    private class ServerLinkCache extends ServerCacheBase {
        
        ServerLinkCache(String cubeGuid, String cubeName) {
            super(cubeGuid, false, 0xFFFFFFFF, 0xFFFFFFFF, cubeName);
        }

        @Override
        protected Object load(CacheHint hint) throws CacheException {
            WebLink link;
            WebIServerSession session = (WebIServerSession) hint;
            try {
                link = getLinkFromServer(session, false);
            }
            catch (WebObjectsException ex) {
                throw new CacheException(ex);
            }
            return link;
        }
    }
}
