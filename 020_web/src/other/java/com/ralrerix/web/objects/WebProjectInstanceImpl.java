/*
 * Holds one project instance's identity, status, alias, LCID and the cluster nodes hosting it, all
 * filled through package-private setters. The public getters log the value at FINE before
 * returning it. setStatus sends a project_status XML document to the config server and updates the
 * cached status only on success. getProjectInfo fetches the full project object by DSS ID once and
 * caches it. The subscription overloads all lead to one that binds a filter to this project.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLConfigServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;

/**
 * The WebProjectInstance class represents an individual instance of a project.
 */
class WebProjectInstanceImpl implements WebProjectInstance {

	private String projectDSSID = "";
	private String projectName = "";
	private String projectDescription = "";
	/**
	 * Defaults stay until the setters run: ID -1, status 0, empty strings and no hosting nodes.
	 */
	private int projectID = -1;
	private int status = 0;
	private WebObjectsFactory factory;
	private ArrayList hostingNodes = new ArrayList();
	private WebProject projectInfo;
	private String alias = "";
	private String lcid;

	private static final String CLASSNAME = "com.ralrerix.web.objects.WebProjectInstanceImpl";

	public String getProjectDSSID() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getProjectDSSID",
					"Property value", projectDSSID);
		}
		return (projectDSSID);
	}

	public String getProjectName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getProjectName",
					"Property value", projectName);
		}
		return (projectName);
	}

	public String getProjectDescription() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getProjectDescription",
					"Property value", projectDescription);
		}
		return (projectDescription);
	}

	public int getID() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getID", "Property value",
					String.valueOf(projectID));
		}
		return (projectID);
	}

	public int getStatus() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getStatus",
					"Property value", String.valueOf(status));
		}
		return (status);
	}

	WebProjectInstanceImpl(WebObjectsFactory theFactory) {
		factory = theFactory;
	}

	void setProjectDSSID(String theValue) {
		projectDSSID = theValue;
	}

	void setProjectName(String theValue) {
		projectName = theValue;
	}

	void setProjectDescription(String theValue) {
		projectDescription = theValue;
	}

	void setID(int theValue) {
		projectID = theValue;
	}

	void setStatusInternal(int theValue) {
		status = theValue;
	}

	public WebProject getProjectInfo() throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getProjectInfo", "ENTRY");
		}
		// Fetched on the first call and cached. A failed fetch leaves it null so the next call
		// retries, and the finally block logs the result either way.
		if (projectInfo == null) {
			try {
				projectInfo = (WebProject) factory.getObjectSource().getObject(
						projectDSSID, 32,
						false);
			} finally {
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.logp(Level.FINE, CLASSNAME, "getProjectInfo",
							"RETURN", projectInfo);
				}
			}
		}

		return projectInfo;
	}

	public WebClusterNode[] getHostingNodes() {
		try {
			// Returns a fresh array, so callers cannot change the node list through it, though the
			// node objects themselves are shared.
			WebClusterNode[] nodes = new WebClusterNode[hostingNodes.size()];
			nodes = (WebClusterNode[]) hostingNodes.toArray(nodes);
			return (nodes);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getHostingNodes",
						"Property value", hostingNodes);
			}
		}
	}

	void addHostingServer(WebClusterNode theValue) {
		// Skipping null keeps the getNodeName calls in isLoadedOnServer from meeting a null node.
		if (theValue != null) {
			hostingNodes.add(theValue);
		}
	}

	boolean isLoadedOnServer(String serverName) {
		try {
			if (serverName != null) {

				// The server name is first resolved to its cluster node name, then compared with
				// each hosting node's name. A null name or an API failure during the lookup gives
				// false.
				String tgtName = DSSXMLClassFactory.getAdminInstance()
						.GetClusterNode(serverName).getNodeName();
				for (int i = 0; i < hostingNodes.size(); i++) {
					WebClusterNode node = (WebClusterNode) hostingNodes.get(i);
					if (tgtName.equals(node.getNodeName())) {
						return true;
					}
				}
			}
		} catch (com.ralrerix.webapi.MSTRWebAPIException e) {
			// lookup failure means the project is treated as not loaded
		}

		return false;
	}

	/**
	 * @see com.ralrerix.web.objects.WebProjectInstance#setStatus(int)
	 */
	public void setStatus(int newStatus) throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setStatus", "ENTRY", String.valueOf(newStatus));
		}
		try {
			IDSSXMLConfigServer iConnect = DSSXMLClassFactory.getServerSessionInstance().getConfigServer();
			iConnect.SetProjectStatus(factory.getIServerSession().getSessionID(), buildStatusXML(newStatus));
			// Assigned only after the server call returns, so a failure keeps the old local
			// status.
			status = newStatus;
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "setStatus", "RETURN");
			}
		}
	}

	String buildStatusXML(int newStatus) {
		XMLBuilder b = new XMLBuilder();

		b.addChild("project_status");
		// pgd carries the project DSS ID and ps the requested status; the local status field is
		// not touched here.
		b.addAttribute("pgd", projectDSSID);
		b.addAttribute("ps", newStatus);
		b.closeAll();

		return b.toString();
	}

	public SimpleList getSubscriptions(int subsTypes) throws WebObjectsException {
		return getSubscriptions(subsTypes, 0, 0);
	}    

	public SimpleList getSubscriptions(int subsTypes, int startIndex, int howMany) throws WebObjectsException {
		return getSubscriptions(new WebSubscriptionsFilterImpl(subsTypes), startIndex, howMany);
	}

	public SimpleList getSubscriptions(WebSubscriptionsFilter f, int startIndex, int howMany) throws WebObjectsException {
		WebSubscriptionsFilterImpl filt;
		if (f == null) {
			filt = new WebSubscriptionsFilterImpl();
		} else {
			filt = (WebSubscriptionsFilterImpl)f;
		}
        // The caller's own filter is cleared and bound to this project, so any earlier settings on
        // it are lost. A null filter gets a fresh one, and a filter of another class fails the
        // cast.
        filt.clearInternal();
        filt.setProject(this);
		
		return WebIServerSubscriptionContentHelper.getSubscriptions(factory, filt, startIndex, howMany);
	}


	/**
	 * Returns a copy of an WebProjectInstance object.
	 * 
	 * @return A copy of this WebProjectInstance object.
	 */
	WebProjectInstance copy() {

		WebProjectInstanceImpl copyObj = new WebProjectInstanceImpl(factory);

		copyObj.projectDSSID = projectDSSID;
		copyObj.projectName = projectName;
		copyObj.projectDescription = projectDescription;
		copyObj.projectID = projectID;
		copyObj.status = status;
		copyObj.factory = factory;

		// Copy all hosting nodes
		copyObj.hostingNodes = new ArrayList();
		for (int i=0; i<hostingNodes.size(); i++)
			copyObj.hostingNodes.add(hostingNodes.get(i));

		copyObj.projectInfo = this.projectInfo;

		return copyObj;
	}

    /**
     * Returns the project alias.
     */
    public String getAlias() {
    	return this.alias;
    }
	
    /**
     * Sets the project alias.
     */
    void setAlias(String aliasName) {
    	alias = aliasName;
    }

    /**
     * Sets the project's LCID.
     */
    void setLCID(String aLCID){
    	lcid = aLCID;
    }
    
    /**
     * Returns the project's LCID.
     */
    String getLCID(){
    	return lcid;
    }
}
