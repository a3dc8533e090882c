/*
 * Describes a file source: its URL, its EnumFileType, a sheet index kept as a String, and a
 * database role id. All four are null until set.
 */
package com.ralrerix.web.tasks.models;

public class FileInfo {
	private String url;
	private EnumFileType fileType;
	private String sheetIndex;
	private String dbRoleId;
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public EnumFileType getFileType() {
		return fileType;
	}
	public void setFileType(EnumFileType fileType) {
		this.fileType = fileType;
	}
	public String getSheetIndex() {
		return sheetIndex;
	}
	public void setSheetIndex(String sheetIndex) {
		this.sheetIndex = sheetIndex;
	}
	public String getDbRoleId() {
		return dbRoleId;
	}
	public void setDbRoleId(String dbRoleId) {
		this.dbRoleId = dbRoleId;
	}
	
	
	
}
