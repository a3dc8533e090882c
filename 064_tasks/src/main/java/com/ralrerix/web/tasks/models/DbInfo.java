/*
 * Carries four string settings for a database source: role id, namespace, table name and freeform
 * SQL. There are no checks, so any mix can be set, including both a table name and SQL.
 */
package com.ralrerix.web.tasks.models;

public class DbInfo {
	private String dbRoleId;
	private String nameSpace;
	private String dbTableName;
	private String freeformSQL;
	
	public String getDbRoleId() {
		return dbRoleId;
	}
	public void setDbRoleId(String dbRoleId) {
		this.dbRoleId = dbRoleId;
	}
	public String getNameSpace() {
		return nameSpace;
	}
	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}
	public String getDbTableName() {
		return dbTableName;
	}
	public void setDbTableName(String dbTableName) {
		this.dbTableName = dbTableName;
	}
	public String getFreeformSQL() {
		return freeformSQL;
	}
	public void setFreeformSQL(String freeformSQL) {
		this.freeformSQL = freeformSQL;
	}
	
	

}
