package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLCluster;
import com.ralrerix.webapi.IDSSXMLClusterNode;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
* A ProjectCacheBase allows caching of objects per project. Entries are keyed based on
* server instance and project instance; storing an entry removes the entries of the same
* project from the other cluster nodes.
*/
public abstract class ProjectCacheBase  extends CacheBase {

	protected ProjectCacheBase(String instanceName, boolean recyclable, int initialCapacity, int maxActiveSize, String guid)
	{
		super(instanceName, recyclable, initialCapacity, maxActiveSize, guid);
	}

	protected ProjectCacheBase(String instanceName,boolean recyclable,int initialCapacity,int maxActiveSize)
	  {
		super(instanceName, recyclable, initialCapacity, maxActiveSize);
	  }

	protected ProjectCacheBase(String cacheName)
	  {
		this(cacheName, false, -3, -2);
	  }
	
	protected ProjectCacheBase(String cacheName,String guid)
	  {
		this(cacheName, false, -3, -2, guid);
	  }
      
    /**
    * Gets the key of the cache item. Overrides CacheBase.getKey to generate key 
    * as <smg_server_name>\n<proj_id>
	* @param hint The server session for which to obtain the key.
	* @return The key for this object in the cache.
	*/
	@Override
	protected Object getKey( CacheHint hint ) throws CacheException {
		WebIServerSession session = (WebIServerSession) hint;
        String name = session.getServerName();
        String id; 
        try {
            id = session.getProjectID();    
        } catch (WebObjectsException woe) {
            // The checked failure is wrapped because this override may only throw CacheException.
            throw new MSTRUncheckedException(woe);
        }
        if ((name==null) || name.length()==0) {
			return NO_KEY;
		}
        else if ((id==null) || id.length()==0) {
            return NO_KEY;
        }
		return name + "\n" + id; //$NON-NLS-1$
	}

	/**
	* Stores the object in the current server session first, then removes entries with
	* the same project from the other cluster nodes.
	*
	* @param hint The server session in which to store the object in the cached object map.
	* @param cachedObject The object to store in cache.
	*/
	protected final void store( CacheHint hint, Object cachedObject ) throws CacheException {
        store((WebIServerSession)hint, cachedObject);
        WebIServerSession[] clusteredServers = getClusteredServers((WebIServerSession)hint);
        for (int i=0; i<clusteredServers.length; i++) {
            // Evicts the same project on every other node, so only this node keeps the fresh
            // entry.
            remove(clusteredServers[i]);
        }
    }
    
    /**
    * Store the cached object into cache. 
    * 
    * @param session The server session in which to store the object in the cached object map.
    * @param cachedObject The object to store in cache.
    */
    protected void store(WebIServerSession session, Object cachedObject) throws CacheException {
        //does nothing
    }
    
    /**
    * Returns all cluster nodes of the given server session. 
    */
    protected static WebIServerSession[] getClusteredServers(WebIServerSession wss) {
        List clusterNodes = new ArrayList();
        try {
            IDSSXMLCluster cluster = DSSXMLClassFactory.getAdminInstance().GetCluster(wss.getServerName()); 		
            if (cluster != null) {
                List list = cluster.getClusterNodes();
                for (Iterator itor=list.iterator(); itor.hasNext();) {
                    IDSSXMLClusterNode node = (IDSSXMLClusterNode)itor.next(); 
                    String node_name = node.getNodeName();
                    // Matches by exact, case-sensitive node name against the current server name.
                    if (!wss.getServerName().equals(node_name)) {
                    // construct a server session object given server name and project id
                        WebIServerSession svrSession = new WebIServerSessionImpl(null, null);
                        svrSession.setServerName(node_name);
                        svrSession.setProjectID(wss.getProjectID());
                        clusterNodes.add(svrSession);
                    }
                }
            }
        } 
        catch (WebObjectsException e) {
            // do nothing.
            // we don't want to throw an exception as the cache will at least be removed from
            // the current server session.
        }
        catch (MSTRWebAPIException e) {
            // do nothing.
            // we don't want to throw an exception as the cache will at least be removed from
            // the current server session.
        }
        return (WebIServerSession[])clusterNodes.toArray(new WebIServerSession[clusterNodes.size()]);
    }
}
