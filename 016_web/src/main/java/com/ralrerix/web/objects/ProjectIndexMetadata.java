/*
 * Describes the crawl progress of one project's search index: the initial and incremental crawl
 * states as ints, last crawl and real-time update times as strings, the counts of objects crawled
 * and still to crawl, and the project and machine it belongs to. Each value has a get and set
 * pair, and the interface gives no meaning to the state numbers.
 */
package com.ralrerix.web.objects;

public interface ProjectIndexMetadata {

	public abstract int getIncrementalCrawlState();

	public abstract void setIncrementalCrawlState(int crawlState);

	public abstract int getInitialCrawlState();

	public abstract void setInitialCrawlState(int crawlState);

	public abstract String getLastIncrementalCrawlTime();

	public abstract void setLastIncrementalCrawlTime(String lastCrawlTime);

	public abstract String getLastRealTimeUpdateTime();

	public abstract void setLastRealTimeUpdateTime(String lastRealTimeUpdate);

	public abstract int getNumerOfObjectsAlreadyCrawled();

	public abstract void setNumerOfObjectsAlreadyCrawled(int numberOfObjects);

	public abstract int getTotalObjectsNeedToCrawled();

	public abstract void setTotalObjectsNeedToCrawled(int numberOfObjects);

	public abstract String getProjectID();

	public abstract void setProjectID(String projectID);

	public abstract String getProjectName();

	public abstract void setProjectName(String projectName);

	public abstract String getMachineName();

	public abstract void setMachineName(String machineName);

}
