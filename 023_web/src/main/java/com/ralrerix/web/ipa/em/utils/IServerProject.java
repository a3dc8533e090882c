package com.ralrerix.web.ipa.em.utils;

/**
 * Class to represent the IServer Project
 * Metadata includes project name, display string,
 * server database instance details, etc.
 *
 */
public class IServerProject {
	
	private String mName;
	private String mDisplayString;
	private String mProjectId;
	private String mDbInstance;
	private String mHostServer;
	private String mHostPort;
	
	/**
	 * All boolean flags default to false when the no-arg constructor is used.
	 */
	private boolean mExists;
	private boolean mIsStatsEnabled;
	private boolean mIsEMEnabled;
	private boolean mParameterizedQueriesEnabled;

	/**
	 * Constructor
	 */
	public IServerProject() {
		
	}
	
	/**
	 * Used for projects that carry statistics details. The project id and port stay null.
	 */
	public IServerProject(String projectName, String dbInstance, String hostServer, 
			boolean isStatsEnabled, boolean exists) {
		this.mName = projectName;
		this.mDbInstance = dbInstance;
		this.mHostServer = hostServer;
		this.mIsStatsEnabled = isStatsEnabled;
		this.mExists = exists;
	}
	
	/**
	 * Used by parsers and loaders that know only the name and id. The database instance, host and
	 * statistics flags keep their defaults.
	 */
	public IServerProject(String projectName, String projectDSSID, boolean exists) {
		this.mName = projectName;
		this.mProjectId = projectDSSID;
		this.mExists = exists;
	}
		
	public String getProjectId() {
		return mProjectId;
	}
	
	public void setProjectId(String projectDSSID) {
		mProjectId = projectDSSID;
	}
	
	/** 
	 * Gets the project name
	 */
	public String getName() {
		return mName;
	}
	
	/**
	 * Set the project name
	 */
	public void setName(String name) {
		mName = name;
	}
	
	/**
	 * 
	 * @return display string
	 */
	public String getDisplayString() {
		return mDisplayString;
	}
	
	/**
	 * 
	 * @param displayString is set to store project name and instruction if the project is not parametric
	 */
	public void setDisplayString(String displayString) {		
		// populateStatisticsInfo sets this to the bare project name, or to the name followed by a
		// reason in parentheses.
		mDisplayString = displayString;		
	}	
	
	/**
	 * @return name of the database instance of the project
	 */
	public String getDbInstance() {
		return mDbInstance;
	}
	
	/**
	 * 
	 * @param dbInstanceName is a database instance name of the project
	 */
	public void setDbInstance(String dbInstanceName) {		
		// Set to an empty string when the project has no statistics role.
		mDbInstance = dbInstanceName;		
	}	
	
	/**
	 * 
	 * @return name of the host server
	 */
	public String getHostServer() {
		return mHostServer;
	}
	
	/**
	 * 
	 * @param hostServerName is the name of the host server
	 */
	public void setHostServer(String hostServerName) {		
		mHostServer = hostServerName;		
	}
	
	/**
	 * 
	 * @return port number of the host server
	 */
	public String getHostPort() {
		return mHostPort;
	}
	
	/**
	 * 
	 * @param portNumber portNumber is the port number of the host server
	 */
	public void setHostPort(String portNumber) {		
		// Kept as a string, for example "34952".
		mHostPort = portNumber;		
	}	
	
	/**
	 * 
	 * @return boolean value if the project exists in the host server
	 */
	public boolean isExists() {
		return mExists;
	}
	
	/**
	 * @param exists exists is the boolean value if the project exists or not.
	 */
	public void setExists(boolean exists) {		
		this.mExists = exists;		
	}	
	
	/**
	 * @return boolean if the statistics are enabled for the project.
	 */
	public boolean isStatsEnabled() {
		return mIsStatsEnabled;
	}
	
	/**
	 * @param isStatsEnabled isStatsEnabled is the boolean value if the statistics are enabled or not.
	 */
	public void setIsStatsEnabled(boolean isStatsEnabled) {		
		this.mIsStatsEnabled = isStatsEnabled;		
	}
	
	/**
	 * @return boolean if EM is enabled for the project or not.
	 */
	public boolean isEMEnabled() {
		return mIsEMEnabled;
	}
	
	/**
	 * 
	 * @param isEMEnabled isEMEnabled is the boolean value if the IS is added to EM.
	 */
	public void setIsEMEnabled(boolean isEMEnabled) {
		this.mIsEMEnabled = isEMEnabled;
	}
	
	/**
	 * 
	 * @return boolean if parameterized queries are enabled for the project
	 */
	public boolean isParameterizedQueriesEnabled() {
		return mParameterizedQueriesEnabled;
	}
	
	/**
	 * 
	 * @param parameterizedQueriesEnabled
	 * is boolean value if parameterized queries are enabled or not.
	 */
	public void setParameterizedQueriesEnabled(boolean parameterizedQueriesEnabled) {		
		mParameterizedQueriesEnabled = parameterizedQueriesEnabled;		
	}
}
