/*
 * Holds index crawl metadata for one project in plain fields, with no validation or
 * synchronization. Every setter stores its argument as given, and every getter returns the stored
 * value. The int fields start at 0. The constructor sets all five strings to empty, so the getters
 * return "" rather than null until a setter is passed null.
 */
package com.ralrerix.web.objects;

public class ProjectIndexMetadataImpl implements ProjectIndexMetadata{

	private int incrementalCrawlState = 0;

	private int initialCrawlState = 0;
	
	private String lastIncrementalCrawlTime;

	private String lastRealTimeUpdateTime;

	private int numberOfObjectsAlreadyCrawled  = 0;

	private int totalObjectsNeedToCrawled  = 0;

	private String projectID;

	private String projectName;

	private String machineName;

	
	/**
	 * The factory argument is not stored. Three strings are set through their setters, so a
	 * subclass that overrides those setters will run its overrides during construction.
	 */
	public ProjectIndexMetadataImpl(WebObjectsFactory factory) {
		lastIncrementalCrawlTime = "";		
		lastRealTimeUpdateTime = "";
		setProjectID("");
		setProjectName("");
		setMachineName("");
	
	}
	
	public int getIncrementalCrawlState() {
		return incrementalCrawlState;
	}

	public void setIncrementalCrawlState(int crawlState) {
		this.incrementalCrawlState =  crawlState;
	}

	public int getInitialCrawlState() {
		return initialCrawlState;
	}

	/**
	 * The parameter shadows the field, so "this." is needed for the assignment to reach the field.
	 */
	public void setInitialCrawlState(int initialCrawlState) {
		this.initialCrawlState = initialCrawlState;
	}
	
	
	public String getLastIncrementalCrawlTime() {
		return lastIncrementalCrawlTime;
	}

	public void setLastIncrementalCrawlTime(String lastCrawlTime) {
		this.lastIncrementalCrawlTime = lastCrawlTime;
	}

	public String getLastRealTimeUpdateTime() {
		return 	lastRealTimeUpdateTime;
	}

	public void setLastRealTimeUpdateTime(String lastRealTimeUpdate) {
		this.lastRealTimeUpdateTime = lastRealTimeUpdate;
	}

	public int getNumerOfObjectsAlreadyCrawled() {
		return numberOfObjectsAlreadyCrawled;
	}

	public void setNumerOfObjectsAlreadyCrawled(int numberOfObjects) {
		this.numberOfObjectsAlreadyCrawled = numberOfObjects;
	}

	public int getTotalObjectsNeedToCrawled() {
		return totalObjectsNeedToCrawled;
	}

	public void setTotalObjectsNeedToCrawled(int numberOfObjects) {
		this.totalObjectsNeedToCrawled = numberOfObjects;
	}

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	
	public String getMachineName() {
		return machineName;
	}

	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}
}
