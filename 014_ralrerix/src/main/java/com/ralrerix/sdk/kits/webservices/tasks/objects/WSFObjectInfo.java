/*
 * Data holder for one search result: the searcher builds it with the no-argument constructor, then
 * sets type, subtype, name, ID and description from a populated platform object, and the task
 * returns an array of these.
 */
package com.ralrerix.sdk.kits.webservices.tasks.objects;

/**
 * This is the WSF's version of the WebObjectInfo object. This object is returned
 * to the caller of the search functionality.
 */
@SuppressWarnings("serial")
public class WSFObjectInfo {

	private EnumWSFObjectType objType;
	
	private EnumWSFObjSubType objSubType;
	
	private String objName;
	
	private String objID;
	
	private String objDescription;

	/**
	 * Leaves every field null via InitializeMembers, so each value stays null until the searcher
	 * sets it.
	 */
	public WSFObjectInfo() {
		InitializeMembers();
	}	

	/**
	 * Stores each value as given without checks, so any of them may be null.
	 */
	public WSFObjectInfo(EnumWSFObjectType objType,
			EnumWSFObjSubType objSubType, String objName, String objID,
			String objDescription) {
		super();
		this.objType = objType;
		this.objSubType = objSubType;
		this.objName = objName;
		this.objID = objID;
		this.objDescription = objDescription;
	}
	
	public EnumWSFObjectType getObjType() {
		return objType;
	}
	
	public void setObjType(EnumWSFObjectType objType) {
		this.objType = objType;
	}
	
	public EnumWSFObjSubType getObjSubType() {
		return objSubType;
	}
	
	public void setObjSubType(EnumWSFObjSubType objSubType) {
		this.objSubType = objSubType;
	}
	
	public String getObjName() {
		return objName;
	}
	
	public void setObjName(String objName) {
		this.objName = objName;
	}
	
	public String getObjID() {
		return objID;
	}
	
	public void setObjID(String objID) {
		this.objID = objID;
	}
	
	public String getObjDescription() {
		return objDescription;
	}
	
	public void setObjDescription(String objDescription) {
		this.objDescription = objDescription;
	}
	
	private void InitializeMembers() {
		objType = null;
		objSubType = null;
		objName = null;
		objID = null;
		objDescription = null;
	}
	
}
