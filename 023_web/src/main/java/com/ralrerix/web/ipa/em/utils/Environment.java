package com.ralrerix.web.ipa.em.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the EM environment
 * Metadata includes name, list of iServers, and list of projects
 * for the Environment
 */
public class Environment {
	
	private String mName;
	private String mLogin;
	private String mPassword;
	/**
	 * Stays null until a server answers in EMServerInfoLoader; that null check is what picks the
	 * first responsive server.
	 */
	private String mLoginServer;
	/**
	 * Held as a string, unlike the int port kept by each server.
	 */
	private String mLoginPort;
	/**
	 * Available and monitored projects are kept in separate lists. The loader fills the available
	 * list, and the login XML fills the monitored list.
	 */
	private List<IServerProject> mAvailableProjects = new ArrayList<IServerProject>();
	private List<IServerProject> mMonitoredProjects = new ArrayList<IServerProject>();
	private List<IServer> mIServers = new ArrayList<IServer>();
	
	/** 
	 * Constructor 
	 * @param name Name of the Environment
	 */
	public Environment(String name) {
		mName = name;
	}
	
	/** 
	 * Get the Environment Name 
	 */
	public String getName() {
		return mName;
	}
	
	/**
	 * Set the Environment Name
	 * @param name Environment Name 
	 */
	public void setName(String name) {
		mName = name;
	}
	
	/**
	 * Get the Login ID
	 */
	public String getLogin() {
		return mLogin;
	}
	
	/**
	 * Set the Login ID
	 */
	public void setLogin(String login) {
		mLogin = login;
	}
	
	/**
	 * Get the Password
	 */
	public String getPassword() {
		return mPassword;
	}
	
	/**
	 * Set the Password
	 */
	public void setPassword(String password) {
		mPassword = password;
	}
	
	/**
	 * Get the Login Server 
	 */
	public String getLoginServer() {
		return mLoginServer;
	}
	
	/**
	 * Set the Login Server
	 */
	public void setLoginServer(String serverName) {
		mLoginServer = serverName;
	}
	
	/**
	 * Get the port number for the
	 * Login Server
	 */
	public String getLoginPort() {
		return mLoginPort;
	}
	
	/**
	 * Sets the port number for the
	 * Login Server
	 */
	public void setLoginPort(String serverPort) {
		mLoginPort = serverPort;
	}
	
	/**
	 * Get the Intelligence Servers
	 *
	 */
	public List<IServer> getServers() {
		return mIServers;
	}
	
	/**
	 * Set the Intelligence Server list
	 */
	public void setServers(List<IServer> iServerList) {
		// Stores the given list itself, so later changes through either reference affect this
		// environment.
		mIServers = iServerList;
	}
	
	/** 
	 * Add an Intelligence Server to the list 
	 */
	public void addServer(IServer iServer) {
		mIServers.add(iServer);
	}
	
	/**
	 * Get the list of all available projects for the 
	 * Environment
	 */
	public List<IServerProject> getAvailableProjects() {
		return mAvailableProjects;
	}
	
	/**
	 * Sets the list of all available projects
	 * for the Environment
	 */
	public void setAvailableProjects(List<IServerProject> iSPList) {
		// Stores the given list itself rather than a copy.
		mAvailableProjects = iSPList;
	}
	
	/**
	 * Add an available project to the Environment
	 */
	public void addAvailableProject(IServerProject iSP) {
		mAvailableProjects.add(iSP);
	}
	
	/**
	 * Get the list of monitored projects for the 
	 * Environment
	 */
	public List<IServerProject> getMonitoredProjects() {
		return mMonitoredProjects;
	}
	
	/**
	 * Sets the list monitored projects
	 * for the Environment
	 */
	public void setMonitoredProjects(List<IServerProject> iSPList) {
		mMonitoredProjects = iSPList;
	}
	
	/**
	 * Add a monitored project to the Environment
	 */
	public void addMonitoredProject(IServerProject iSP) {
		mMonitoredProjects.add(iSP);
	}

}
