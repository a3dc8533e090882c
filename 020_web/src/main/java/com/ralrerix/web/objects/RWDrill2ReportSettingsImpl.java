/*
 * Holds the settings for one drill action as plain fields, each with a setter and getter pair and
 * no checks. The map and arrays are stored and returned as the same references, so a caller that
 * changes them afterwards changes these settings too. Unset fields stay at Java defaults: null for
 * references and 0 for the tree type.
 */
package com.ralrerix.web.objects;

import java.util.Map;

class RWDrill2ReportSettingsImpl implements RWDrill2ReportSettings {
	private String drillPathKey;
	/**
	 * Raw Map with no declared key or value types, so callers must cast what they read from it.
	 */
	private Map drillProperties;
	private String[] drillElements;
	private String rwMessageID;
	/**
	 * Stays false unless a caller sets it.
	 */
	private boolean drillToFixTemplate = false;
	private String nodeKey;
	private int treeType;
	private String[] groupByElements;
	
	public void setDrillPathKey(String pathKey){
		drillPathKey = pathKey;
	}
	
	public String getDrillPathKey(){
		return drillPathKey;
	}
	
	public void setDrillProperties(Map properties){
		drillProperties = properties;
	}
	
	public Map getDrillProperties(){
		return drillProperties;
	}
	
	public void setDrillElements(String[] elements){
		drillElements = elements;
	}
	
	public String[] getDrillElements(){
		return drillElements;
	}
	
	public void setRWMessageID(String messageID){
		rwMessageID = messageID;
	}
	
	public String getRWMessageID(){
		return rwMessageID;
	}
	
	public void setDrillToFixTemplate(boolean drillToFixTemplate){
		this.drillToFixTemplate = drillToFixTemplate;
	}
	
    public boolean getDrillToFixTemplate(){
    	return drillToFixTemplate;
    }

    /**
     * The argument is named nodeID but is stored as the node key.
     */
    public void setNodeKey(String nodeID){
    	this.nodeKey = nodeID;
    }
    
    public String getNodeKey(){
    	return nodeKey;
    }
    
    public void setTreeType(int treeType){
    	this.treeType = treeType;
    }
    
    public int getTreeType(){
    	return treeType;
    }
    
    public void setGroupByElements(String[] groupByElements){
    	this.groupByElements = groupByElements;
    }
    
    public String[] getGroupByElements(){
    	return groupByElements;
    }
}
