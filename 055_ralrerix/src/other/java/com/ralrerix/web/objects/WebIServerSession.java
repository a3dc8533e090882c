package com.ralrerix.web.objects;

/**
 * WebIServerSession extends <code>WebSessionInfo</code> to allow more control
 * over the I-Server session.
 * 
 * <code>WebObjectSource.getIServerSession()</code> returns a
 * <code>WebIServerSession</code> instance.
 *
 * 
 */
public interface WebIServerSession extends WebSessionInfo
{

    /**
     * Return the name of the server to which this 
     * object source is connected.
     */
    public String getServerName();

    /**
     * Set the name of the server.  Use the server name
     * for Single Tier deployment, and the machine name
     * on which Intellgence Server is running for two 
     * tier deployment.
     * 
     * @param p_serverName					name of server
     * @throws IllegalStateException       server name is not 
     * 										set after session 
     * 										is connected.
     */
    public void setServerName(String p_serverName);
    
    
    /**
     * Set port number of Intelligence Server.
     * 
     * @param p_portNumber			port number
     */
    public void setServerPort(int p_portNumber);
    
    /**
     * Return port number for Intelligence Server
     * 
     * @return 		port number of Intelligence server
     */
    public int getServerPort();

    /**
     * Return name of project.
     * 
     * @return name of project
     */
    public String getProjectName();

    /**
     * Set name of project.
     * 
     * @param p_projectName		name of project
     * @throws IllegalStateException       project name is not 
     * 										set after session 
     * 										is connected.
     */
    public void setProjectName(String p_projectName);

    /**
     * Return the authentication mode for the session.
     * 
     * @return      possible values are:
     * 			<ul>
     * 			<li>EnumWebAuthMode.DssXmlAuthStandard</li>
     * 			<li>EnumWebAuthMode.DssXmlAuthUntrustedTrusted</li>
     * 			<li>EnumWebAuthMode.DssXmlAuthTrusted</li>
     * 			</ul>
     */
    public int getAuthMode();

    /**
     * Set the authentication mode for the session
     * 
     * @param p_authMode		authentication mode. Possible values are
     * 			<ul>
     * 			<li>EnumWebAuthMode.DssXmlAuthStandard</li>
     * 			<li>EnumWebAuthMode.DssXmlAuthUntrustedTrusted</li>
     * 			<li>EnumWebAuthMode.DssXmlAuthTrusted</li>
     * 			</ul>
     * 
     */
    public void setAuthMode(int p_authMode);
    
    /**
     * This function returns the client identifier for the session connection.
     * 
     * @return <code>String</code>
     */
    public String getClientID();
    
    /**
     * This sets the unique client identifier for the session connection.  
     * 
     * @param p_sClientID		client ID for the session
     */
    public void setClientID(String p_sClientID);
	
	/**
	 * This function returns the working set size for the I-Server job.
	 * 
	 * @return int The working set size in KB for the regular processing arena.
	 */
	 public int getRegularWorkingSetSize();
	
	/**
	 * This sets the working set size for the I-Server job.   
	 * 
	 * @param p_iWorkingSetSize		the working set size in KB for the regular processing arena.
	 */
	 public void setRegularWorkingSetSize(final int p_iWorkingSetSize);
	
	/**
	 * This function returns the search working set size for the I-Server job.
	 * 
	 * @return int The search working set size in KB.
	 */
	 public int getSearchWorkingSetSize();
	
	/**
	 * This sets the search working set size for the I-Server job.   
	 * 
	 * @param p_iWorkingSetSize		the search working set size in KB.
	 */
	 public void setSearchWorkingSetSize(final int p_iWorkingSetSize);
	 
    /**
     * Set the various session flags that control the behavior of the
     * Intelligence Server for this session.
     * 
     * Refer to EnumMTSessionFlags for more explanation.
     * Since several options are possible, the values given in the enumeration
     * are bitwise additive.  For example, to request IS to cache the public
     * objects <b>AND</b>handles SQL counts for you, you would set the codes like so:
     * <code>
     * session.setSessionFlag(com.ralrerix.webapi.EnumMTSessionFlags.MTSessionCachePublicObjects
     * + com.ralrerix.webapi.EnumMTSessionFlags.MTSessionSQLCounts);
     * </code>
     * @param p_flags     flags to be set for session
     * 
     */
     public void setSessionFlags(int p_flags);
     
     /**
      * Returns an integer containing the current optional flags being 
      * used by this Intelligence Server session.
      * 
      * Refer to EnumMTSessionFlags for more explanation.
      * Other values are defined in the type library that effect I-Server behavior
      * I-Server behavior with regards to the session  
      * Since several options are possible, the values given in <code>
      * EnumMTSessionFlags</code> are bitwise additive.  For example, if bit
      * 0x1 is set, then the I-Server will cache public objects for this session
      * to optimize session start-up performance. To test, your code should use 
      * the bitwise logical AND operator (&amp;) to determine
      * if this is the case for the current session, like so: 
      * <code>(session.getSessionFlags() &amp; EnumMTSessionFlags.MTSessionCachePublicObjects)</code>
      * will equal the value of <code>
      * EnumMTSessionFlags.MTSessionCachePublicObjects</code> if that bit is set in 
      * the integer returned
      * 
      * @return <code>int</code> containing the session flags currently in effect.
      */
      public int getSessionFlags();
}
