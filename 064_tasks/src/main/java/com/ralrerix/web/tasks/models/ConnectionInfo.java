/*
 * Pairs one FileInfo with one DbInfo. Both start null, and nothing requires that exactly one be
 * set.
 */
package com.ralrerix.web.tasks.models;

public class ConnectionInfo {
	private FileInfo fileInfo;
	private DbInfo dbInfo;
	
	public FileInfo getFileInfo() {
		return fileInfo;
	}
	
	public void setFileInfo(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}
	
	public DbInfo getDbInfo() {
		return dbInfo;
	}
	
	public void setDbInfo(DbInfo dbInfo) {
		this.dbInfo = dbInfo;
	}
	

}
