/*
 * Holds one job priority rule (a name, cost and request-type values, a priority, cost limits,
 * project and user ids and an application type) and converts it to and from attributes of a lean
 * XML element. populateFromLeanXML reads the short attribute names into fields and, for ids that
 * pass the effective-GUID check, looks up display names through the factory's object source.
 * saveToLeanXML repeats those lookups and then writes the same attributes back. Both methods need
 * the factory given to the constructor whenever an id passes that check.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.validator.ValidationUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class JobPriorityDefn {
	private String name;
	private int reportCost;
	private int requestType;
	private int priority;
	private int reportCostUpperLimit;
	private int reportCostLowerLimit;
	private String projectId;
	/**
	 * Filled only by populateFromLeanXML from a successful project lookup; there is no setter, and
	 * setProjectId does not change it.
	 */
	private String projectName;	
	private String userId;
	/**
	 * Filled only by populateFromLeanXML from a successful user lookup; setUserId does not change
	 * it.
	 */
	private String userName;
	private int appType;
	private WebObjectsFactory objectsFactory = null;
	
	public JobPriorityDefn(WebObjectsFactory objectsFactory){		
		this.objectsFactory = objectsFactory;		
	}
	
	/**
	 * Leaves objectsFactory null, so an instance built this way must not reach either XML method
	 * with an id that passes the effective-GUID check.
	 */
	public JobPriorityDefn(){
		
	}

	public String getName(){
    	return name;    
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public int getReportCost(){
    	return reportCost;    
	}
	public void setReportCost(int reportCost) {
		this.reportCost = reportCost;
	}
	public int getRequestType(){
    	return requestType;    
	}
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}
	
	public int getPriority(){
    	return priority;    
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public int getReportCostUpperLimit(){
    	return reportCostUpperLimit;    
	}
	public void setReportCostUpperLimit(int reportCostUpperLimit) {
		this.reportCostUpperLimit = reportCostUpperLimit;
	}
	
	public int getReportCostLowerLimit(){
    	return reportCostLowerLimit;    
	}
	public void setReportCostLowerLimit(int reportCostLowerLimit) {
		this.reportCostLowerLimit = reportCostLowerLimit;
	}
	
	public String getProjectId(){
    	return projectId;    
	}

	public String getProjectName(){
    	return projectName;    
	}
	
	public void setProjectId(String projectId){
		this.projectId = projectId;
	}
	
	public String getUserId() {
    	return userId;    
	}
	
	public String getUserName() {
    	return userName;    
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public int getApplicationType(){
    	return appType;    
	}
	public void setApplicationType(int appType) {
		this.appType = appType;
	}	
	
	/**
	 * All of the attributes n, rpc, rtp, prio, rcul, rcll, pjid, uid and appl must be present,
	 * since a missing one makes getNamedItem return null and the chained getNodeValue throw. The
	 * numeric ones must parse with Integer.parseInt, or a NumberFormatException escapes.
	 */
	protected void populateFromLeanXML(Node rootNode) throws WebObjectsException {
		if (rootNode == null) throw new WebObjectsException(StringUtils.getCurrentClassName() + " is populating from null DOM node");		
		NamedNodeMap attrs = rootNode.getAttributes();
		this.name = attrs.getNamedItem("n").getNodeValue();
		this.reportCost = Integer.parseInt(attrs.getNamedItem("rpc").getNodeValue());
		this.requestType  =Integer.parseInt(attrs.getNamedItem("rtp").getNodeValue());
		this.priority = Integer.parseInt(attrs.getNamedItem("prio").getNodeValue());
		this.reportCostUpperLimit = Integer.parseInt(attrs.getNamedItem("rcul").getNodeValue());
		this.reportCostLowerLimit = Integer.parseInt(attrs.getNamedItem("rcll").getNodeValue());
		this.projectId = attrs.getNamedItem("pjid").getNodeValue();
		this.userId = attrs.getNamedItem("uid").getNodeValue();
		// Each lookup is attempted only for an id that passes the effective-GUID check and is
		// wrapped separately. A failed project lookup is logged at WARNING and leaves projectName
		// unchanged, without stopping the user lookup or the appType read below.
		if (ValidationUtils.isEffectiveGUID(this.projectId) || ValidationUtils.isEffectiveGUID(this.userId)) {
			WebObjectSource objectSource = objectsFactory.getObjectSource();
			if (ValidationUtils.isEffectiveGUID(this.projectId)) {
				try{
					// 32: project object type
					WebObjectInfo webProject = objectSource.getObject(this.projectId, 32, true);
					this.projectName = webProject.getName();			
				}catch(WebObjectsException e){
					Log.logger.log(Level.WARNING, e.getMessage());					
				}			
			}
			if (ValidationUtils.isEffectiveGUID(this.userId)) {
				try{
					// 34: user object type
					WebObjectInfo webUser = objectSource.getObject(this.userId, 34, true);
					this.userName = webUser.getName();			
				}catch(WebObjectsException e){
					Log.logger.log(Level.WARNING, e.getMessage());					
				}			
			}
		}
		// Parsed after the lookups, so the lookup warnings above never keep it from being set.
		this.appType = Integer.parseInt(attrs.getNamedItem("appl").getNodeValue());
	}
	
	/**
	 * The lookup results are discarded. Any WebObjectsException they throw propagates before a
	 * single attribute is written, leaving rootNode untouched.
	 */
	protected void saveToLeanXML(Element rootNode) throws WebObjectsException {
		if (ValidationUtils.isEffectiveGUID(this.projectId) || ValidationUtils.isEffectiveGUID(this.userId)) {
			WebObjectSource objectSource = objectsFactory.getObjectSource();
			if (ValidationUtils.isEffectiveGUID(this.projectId)) {
				objectSource.getObject(this.projectId, 32, true);
			}
			if (ValidationUtils.isEffectiveGUID(this.userId)) {
				objectSource.getObject(this.userId, 34, true);
			}
		}
		
		// Writes the same attribute names populateFromLeanXML reads, so a saved element can be
		// read back; the display names are not written. Numbers are stored as decimal strings, for
		// example a priority of 5 becomes prio="5".
		rootNode.setAttribute("n", this.name);
        rootNode.setAttribute("rpc", (String.valueOf(this.reportCost)));
        rootNode.setAttribute("rtp", (String.valueOf(this.requestType)));
        rootNode.setAttribute("prio", String.valueOf(this.priority));
        rootNode.setAttribute("rcul", String.valueOf(this.reportCostUpperLimit));
        rootNode.setAttribute("rcll", String.valueOf(this.getReportCostLowerLimit()));
        rootNode.setAttribute("pjid", this.projectId);
        rootNode.setAttribute("uid", this.userId);
        rootNode.setAttribute("appl", String.valueOf(this.appType));
	}

}
