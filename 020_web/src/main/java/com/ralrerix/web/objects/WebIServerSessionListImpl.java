package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Session list that also serializes itself: a list of exactly one session is saved as that
 * session's own state, while any other size is saved as a flat "l" list that shares one string
 * table across all sessions.
 */
class WebIServerSessionListImpl extends WebSessionInfoListImpl
                                implements WebIServerSessionList {
    private static final String CLASSNAME =
        "com.ralrerix.web.objects.WebIServerSessionListImpl";

    WebIServerSessionListImpl(WebObjectsFactory factory) {
        super(factory);
    }
    
    @Override
    public WebIServerSession newSession() {
        WebIServerSessionImpl ses = new WebIServerSessionImpl(factory, this);
        
        // The session is added before setActive so that it is already in the list when it is made
        // active.
        add(ses);
        ses.setActive();
        
        return ses;
    }

	/**
	 * Adds a session made elsewhere for this list's factory and makes it the active one.
	 */
	WebIServerSession newSession(WebIServerSessionImpl ses) {
        add(ses);
        ses.setActive();

        return ses;
	}

	/**
	 * Builds a new session from the fields of an existing one, moved to another project; the given
	 * session must be a WebIServerSessionImpl or the cast fails.
	 */
	public WebIServerSession newSession(WebIServerSession session, String projectName) {
        WebIServerSessionImpl ses = new WebIServerSessionImpl(factory, this);
        
        ((WebIServerSessionImpl) session).copySession((WebSessionInfoImpl) session, ses);
        // The project is set before clearSession and add, so the new session enters the list
        // already pointing at the new project.
        ses.setProjectName(projectName);
        ses.clearSession();
        add(ses);
        ses.setActive();
        
        return ses;
	}

	/**
	 * Same as the two-argument form, but also moves the copy to another server and port before it
	 * is cleared and added.
	 */
	public WebIServerSession newSession(WebIServerSession session, String projectName, String serverName, int serverPort) {
        WebIServerSessionImpl ses = new WebIServerSessionImpl(factory, this);
        
        ((WebIServerSessionImpl) session).copySession((WebSessionInfoImpl) session, ses);
        ses.setServerName(serverName);
        ses.setServerPort(serverPort);
        ses.setProjectName(projectName);
        ses.clearSession();
        add(ses);
        ses.setActive();
        
        return ses;
	}

    
    /**
     * Matches sessions by cluster membership rather than by exact host name. The port is not used;
     * only server names are compared, case-insensitively.
     */
    private ArrayList findSessionsByServer(String serverName, int port) {
    	
		WebClusterAdmin clusterAdmin = factory.getClusterAdmin();
    	WebCluster cluster = null;
    	String [] clusterNodes = null;
    	
    	try {
    		// If the name is not a cluster, or the lookup throws, the name alone is treated as a
    		// one-node cluster.
    		cluster = clusterAdmin.getCluster(serverName);
    	} catch (WebObjectsException e) {
    		Log.logger.logp(Level.WARNING, CLASSNAME, "findSessionsByServer", "Failed to get cluster", e);
    	}
    	
    	if (cluster != null) {
    		clusterNodes = new String[cluster.size()];
    		for (int j = 0; j < cluster.size(); j++) {
				try {
					// A node that fails to load leaves a null slot in clusterNodes; the match loop
					// below calls equalsIgnoreCase on each slot.
					WebClusterNode node = cluster.get(j);
					clusterNodes[j] = node.getNodeName();
				} catch (WebObjectsException e) {
			        Log.logger.logp(Level.WARNING, CLASSNAME, "findSessionsByServer", "Failed to get cluster node from cluster", e);
				}
			}
    	} else {
    		clusterNodes = new String[]{serverName};
    	}
    	
    	ArrayList list = new ArrayList();
    	if (clusterNodes != null) {
            for (int i=0; i < size(); i++) {
                WebIServerSession session = (WebIServerSession) get(i);
                String sessionServerName = session.getServerName();
            	String sesServerName = sessionServerName;
            	try {
    				// Each session's server name is mapped to its cluster node name, so a session
    				// opened against an alias of a node still matches.
    				WebClusterNode clusterNode = clusterAdmin.getClusterNode(sessionServerName);
    				if (clusterNode != null) {
    					sesServerName = clusterNode.getNodeName();
    				}
    			} catch (WebObjectsException e) {
        		    Log.logger.logp(Level.WARNING, CLASSNAME, "findSessionsByServer", "Failed to get cluster for name: "+sessionServerName, e);
    			}
            	boolean inServer = false;
            	for (int j = 0; j < clusterNodes.length; j++) {
    				if (clusterNodes[j].equalsIgnoreCase(sesServerName)) {
    					inServer = true;
    					break;
    				}
				}
            	if (inServer) {
                    list.add(session);
            	}
        	}
        }
    	return list;
    }
    
    public WebIServerSession[] getByServer(String serverName, int port) {
    	ArrayList list = findSessionsByServer(serverName, port);

        return (WebIServerSession[]) list.toArray(new WebIServerSession[list.size()]);
    }
    
    public WebIServerSession[] getByProject(String projectName) {

        ArrayList list = new ArrayList();
        
        for (int i=0; i < size(); i++) {
            WebIServerSession session = (WebIServerSession) get(i);
            if (projectName.equals(session.getProjectName()))
                list.add(session);
        }
        
        return (WebIServerSession[]) list.toArray(new WebIServerSession[list.size()]);
	}
    
    /**
     * A session that fails to close is still taken out of the list.
     */
    public void remove(WebIServerSession session, boolean closeSession) {
        if (closeSession) {
            try {
                session.closeSession();
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASSNAME, "remove", "Failed to close the session", e);
            }
        }
        remove((WebSessionInfo) session);
    }

    public WebIServerSession[] getByServerProject(String serverName, int port, String projectName) {
    	List list = findSessionsByServer( serverName,  port);
    	
    	WebIServerSession session = WebObjectsFactory.getInstance().getIServerSession();
    	String projectID = null;
    	session.setServerName(serverName);
    	session.setServerPort(port);
		try {
			projectID = WebProjectLookup.getInstance().getProjectID(session, projectName);
		} catch (Exception e) {
			// ignore
		}
		// The loop walks backwards because entries are removed from the list while it is iterated.
		for (int i=list.size()-1; i>=0; i--) {
			WebIServerSession session2 = (WebIServerSession) list.get(i);
			try {
				// The ID filter applies only when the project name resolved to an ID; the name
				// filter below always applies, so a session must pass both.
				if (projectID !=null && StringUtils.isNotEqual(projectID, session2.getProjectID())) {
					list.remove(session2);
				}
			} catch (WebObjectsException ex) {
				// ignore
			}
			// remove(Object) is a no-op here if the ID check above already removed this session.
			if (StringUtils.isNotEqual(projectName, session2.getProjectName())) {
			    list.remove(session2);
			}
			
		}
		WebIServerSession[] sessions = (WebIServerSession[]) list.toArray(new WebIServerSession[list.size()]);
    	
        return sessions;
	}
    
    public WebIServerSession getByKey(String key) {
        
        for (int i=0; i < size(); i++) {
            WebIServerSession session = (WebIServerSession) get(i);
            // Throws NullPointerException when key is null.
            if (key.equals(session.getKey()))
                return session;
        }
        
        return null;
    }
    
    /**
     * The flags argument is ignored.
     */
    public void saveState(StringBuffer buffer, int compress, int flags) {
        saveState(buffer, compress);   
    }
    
    /**
     * Layout for any size other than 1: "l", compress, count, then for each session an active flag
     * followed by its state, and finally the shared string table. restoreState reads fields back
     * in exactly this order.
     */
    public void saveState(StringBuffer buffer, int compress) {
        final int listSize = size();
        
        // save only the single session being held by the list        
        if (listSize == 1) {            
            // save the session
            buffer.append( get(0).saveState(compress) );
            
        // save the full list of sessions held by the list
        } else {  
            // prepare the serializer
            FlatStateSerializer s = new FlatStateSerializer();
            s.addStr("l");          // indicate that this is a list and not a single session
            s.addInt(compress);     // the compression value
    
            // save the session count
            s.addInt(listSize);
            
            // add all sessions to the list
            if ( listSize > 0 ) {                
                // create a common string table to use with all sessions
                StateStringTable commonStringTable = new StateStringTable();
                
                // add each session to the state
                for ( int i = 0; i < listSize; i++ ) {            
                    // Cast assumes every element is a WebIServerSessionImpl; a session of another
                    // type in the list makes this throw.
                    final WebIServerSessionImpl currentSession = (WebIServerSessionImpl) get(i);
                    
                    // add the active indicator
                    s.addBoolean( currentSession.isActive() );
                    
                    // save this session
                    currentSession.saveSessionState( s, compress, commonStringTable );
                }
                
                // append the common string table
                commonStringTable.appendState( s );
            }
            
            // append the state to the buffer
            buffer.append( s.getState() );
        }        
    }
    
    public String saveState() {
        // A compress value of 1 is the default used by the no-argument forms.
        return saveState(1);
    }
    
    public String saveState(int compress) {
        final StringBuffer buffer = new StringBuffer();
        saveState(buffer, compress);
        return buffer.toString();
    }
    
    public boolean restoreState(SAXSupport context, String uri, String localName, String qname, Attributes attributes) {
        throw new UnsupportedOperationException("XML format for session list savestate not supported.");
    }
    
    /**
     * Always returns true and always clears the list first, so an empty or null state leaves an
     * empty list.
     */
    public boolean restoreState(String state) {
        // remove pre-existing sessions
        this.reset();
        
        // don't process null or empty state values
        if ( state == null || state.length() == 0 ) {
            return true;
        }
        
        // prepare the tokenizer for reading from the state
        final FlatStateTokenizer t = new FlatStateTokenizer(state);        
                
        // test if this is an old style session list or new style
        final String test = t.nextStr();
        // Anything not starting with "l" is a single-session state as written when the list held
        // one session. The whole string is passed on, not the remaining tokens.
        if ( ! "l".equals(test) ) {
            // the state holds a single session rather than a list, so restore
            // it directly through the session impl class
            final WebIServerSessionImpl s = new WebIServerSessionImpl(factory, this);
            s.restoreState(state);
            
            // The list id is taken from the session key, so the key must parse as an int or
            // NumberFormatException is thrown.
            add(s, Integer.parseInt(s.getKey()));
            s.setActive();    
            
            return true;
        }
        
        // obtain the compression mode being used
        final int compress = t.nextInt();
        
        // obtain the number of sessions in the list
        final int sessionCount = t.nextInt();
        
        // if there are sessions
        if ( sessionCount > 0 ) {
            // prepare the active indicator so that any active session can be
            // set to active after a common string table is restored and the
            // session's strings populated
            WebIServerSession activeSession = null;
            
            // process each session
            for ( int index = 0; index < sessionCount; index++ ) {
                // create a new session, will operate on (and populate) it in place
                final WebIServerSessionImpl newSession = new WebIServerSessionImpl(factory, this);
                
	            // first restore state value is a flag indicating if the session 
	            // was considered in active state for the session list
	            final boolean isActive = t.nextBoolean();  
	            
	            // indicate to the session restore that it should not resolve
	            // cached strings here, but instead resolve them later after 
	            // they have been restored
	            newSession.restoreSessionFromListState(t, compress, true);
	        
	            // only add the session to the list if its server is currently accessible
	            if ( WebTools.isConnected(newSession.getServerName(), newSession.getServerPort()) ) {
		            // add the session and set the session list id to match the key
		            add(newSession, Integer.parseInt(newSession.getKey()));
		            
		            // set the session to active if necessary
		            if ( isActive ) {
		                // Only the last active session that was kept wins. Activation is deferred
		                // until after strings are resolved.
		                activeSession = newSession;
		            }
		        }
            }
            
            // prepare the common string table
            final StateStringTable commonStringTable = new StateStringTable();
            // The table is read after all sessions because saveState appends it last. Sessions
            // dropped as unreachable were still read, so the token position stays aligned.
            commonStringTable.restoreState( t );
            
            // now that the state string table has been restored, the cached strings
            // for each session can be resolved / populated
            for ( int i = 0, n = size(); i < n; i++ ) {
                ((WebIServerSessionImpl) get(i)).resolveCachedStrings( commonStringTable );
            }
            
            // if there was an active session, set it to be the active session
            if ( activeSession != null ) {
                activeSession.setActive();
            }             
        }
        
        return true;
    }
    
    
    /**
     * The StateStringTable class is used in the process of saving state for the
     * session list, holding strings shared by all sessions in the list.
     */
    static class StateStringTable {
        ArrayList stringTable = new ArrayList();
        
        /**
         * Returns the index of value, adding it at the end if it is not yet present. Duplicates
         * share one index, found by linear search. Example: adding "a", "b", "a" yields 0, 1, 0.
         */
        int addValue( String value ) {
            int result = stringTable.indexOf(value);
            
            if ( result == -1 ) {
                stringTable.add(value);
                result = stringTable.size() - 1;
            }
            
            return result;
        }
        
        void appendState( FlatStateSerializer s ) {
            s.addInt( stringTable.size() );
            for ( int i = 0; i<stringTable.size(); i++ ) {
                s.addStr( (String) stringTable.get(i) );
            }
        }
        
        void restoreState( FlatStateTokenizer t ) {
            final int count = t.nextInt();
            for ( int i = 0; i < count; i++ ) {
                stringTable.add(t.nextStr()); 
            }
        }
        
        /**
         * A key that is not a number, or is out of range, yields "" instead of throwing.
         */
        String get( String key ) {
            try {
                return get( Integer.parseInt(key) );
            } catch ( Exception e ) {
                return "";
            }
        }
        
        String get( int key ) {
            return (String) stringTable.get(key);
        }
    }

}
