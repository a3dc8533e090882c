package com.ralrerix.webapi;

/**
 * Changes to the server's configuration: users and groups, server definitions, database roles of
 * projects, fences and metadata updates.
 */
public interface IDSSXMLConfigServer {
	String SubmitUserDelta(String sessionID, String deltaXML) throws MSTRWebAPIException;

	String CreateServerDef(String sessionID, String name) throws MSTRWebAPIException;

	void ModifyServerDef(String sessionID, String serverDefID, String serverDefXML) throws MSTRWebAPIException;

	void AddDBRoleToProject(String sessionID, String[] dbRoleIDs, String projectID, boolean applyToAll)
			throws MSTRWebAPIException;

	void RemoveDBRoleFromProject(String sessionID, String[] dbRoleIDs, String projectID) throws MSTRWebAPIException;

	String GetAllFences(String sessionID, String projectID, String criteria) throws MSTRWebAPIException;

	String ExecMDUpdateCmd(String sessionID, String commandXML, String logPath) throws MSTRWebAPIException;

	String GetFenceServerLists(String sessionID, String projectID) throws MSTRWebAPIException;

	String GetRepositoryProjects(String sessionID) throws MSTRWebAPIException;

	String GetUserLicenses(String sessionID, int licenseType, String userID, int auditID, int blockBegin,
			int blockCount, int auditorType, String filterXML, String sortXML) throws MSTRWebAPIException;

	void SetProjectStatus(String sessionID, String statusXML) throws MSTRWebAPIException;

	/**
	 * Changes the locales of a project: its localization type, primary metadata and data locales,
	 * and the metadata and data locales added and removed, as the XML of a project locale update
	 * model (a "prjlcl" element).
	 */
	void setProjectLocales(String sessionID, String projectID, String projectLocalesXML) throws MSTRWebAPIException;
}
