/*
 * Each method turns its arguments into one XML command through CDSSXMLCommand.ExecuteCommand and
 * returns the answer string, or drops it for the void methods. The arguments are a method name,
 * the command tag, the session, attribute name and value pairs, and an optional body. The only
 * local work is building bodies: Roles for the two database role commands, and the filter plus
 * sort join of the license listing. No state is kept between calls.
 */
package com.ralrerix.webapi;

/**
 * Configuration changes and listings, each an XML command: sud user delta, csd/msd server
 * definitions, adbr/rdbr database roles of a project, gaf/gfsl fences, mdu metadata update, grp
 * projects of the repository, gul user licenses, sps project status, spl project locales.
 */
class CDSSXMLConfigServer implements IDSSXMLConfigServer {

	public String SubmitUserDelta(String sessionID, String deltaXML) throws MSTRWebAPIException {
		// The delta XML is the whole request, so the attribute array is null and the XML travels
		// as the body.
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLConfigServer.SubmitUserDelta", "sud", sessionID, null, deltaXML);
	}

	public String CreateServerDef(String sessionID, String name) throws MSTRWebAPIException {
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLConfigServer.CreateServerDef", "csd", sessionID,
				new Object[] { "n", name }, null);
	}

	public void ModifyServerDef(String sessionID, String serverDefID, String serverDefXML)
			throws MSTRWebAPIException {
		CDSSXMLCommand.ExecuteCommand("IDSSXMLConfigServer.ModifyServerDef", "msd", sessionID,
				new Object[] { "id", serverDefID }, serverDefXML);
	}

	public void AddDBRoleToProject(String sessionID, String[] dbRoleIDs, String projectID, boolean applyToAll)
			throws MSTRWebAPIException {
		// applyToAll is sent as the all attribute next to the project id, while the role list
		// built by Roles is the body.
		CDSSXMLCommand.ExecuteCommand("IDSSXMLConfigServer.AddDBRoleToProject", "adbr", sessionID,
				new Object[] { "pid", projectID, "all", applyToAll }, Roles(dbRoleIDs));
	}

	public void RemoveDBRoleFromProject(String sessionID, String[] dbRoleIDs, String projectID)
			throws MSTRWebAPIException {
		CDSSXMLCommand.ExecuteCommand("IDSSXMLConfigServer.RemoveDBRoleFromProject", "rdbr", sessionID,
				new Object[] { "pid", projectID }, Roles(dbRoleIDs));
	}

	/**
	 * Builds one empty dbr element per id, in array order; a null or empty array yields an empty
	 * body. For ids A and B the body is <dbr id="A"/><dbr id="B"/>.
	 */
	private static String Roles(String[] dbRoleIDs) {
		StringBuilder body = new StringBuilder();
		for (int i = 0; dbRoleIDs != null && i < dbRoleIDs.length; i++) {
			body.append("<dbr id=\"").append(dbRoleIDs[i]).append("\"/>");
		}
		return body.toString();
	}

	public String GetAllFences(String sessionID, String projectID, String criteria) throws MSTRWebAPIException {
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLConfigServer.GetAllFences", "gaf", sessionID,
				new Object[] { "pid", projectID }, criteria);
	}

	public String ExecMDUpdateCmd(String sessionID, String commandXML, String logPath) throws MSTRWebAPIException {
		// The log path is sent as the lp attribute, and the update command XML is the body.
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLConfigServer.ExecMDUpdateCmd", "mdu", sessionID,
				new Object[] { "lp", logPath }, commandXML);
	}

	public String GetFenceServerLists(String sessionID, String projectID) throws MSTRWebAPIException {
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLConfigServer.GetFenceServerLists", "gfsl", sessionID,
				new Object[] { "pid", projectID }, null);
	}

	public String GetRepositoryProjects(String sessionID) throws MSTRWebAPIException {
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLConfigServer.GetRepositoryProjects", "grp", sessionID, null, null);
	}

	public String GetUserLicenses(String sessionID, int licenseType, String userID, int auditID, int blockBegin,
			int blockCount, int auditorType, String filterXML, String sortXML) throws MSTRWebAPIException {
		// Filter and sort XML are joined into one body, filter first, and each null counts as
		// empty; with both null the body is the empty string.
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLConfigServer.GetUserLicenses", "gul", sessionID,
				new Object[] { "lt", licenseType, "uid", userID, "aid", auditID, "bb", blockBegin, "bc", blockCount,
						"at", auditorType },
				(filterXML == null ? "" : filterXML) + (sortXML == null ? "" : sortXML));
	}

	public void SetProjectStatus(String sessionID, String statusXML) throws MSTRWebAPIException {
		CDSSXMLCommand.ExecuteCommand("IDSSXMLConfigServer.SetProjectStatus", "sps", sessionID, null, statusXML);
	}

	public void setProjectLocales(String sessionID, String projectID, String projectLocalesXML)
			throws MSTRWebAPIException {
		// The project id is the pid attribute and the locale XML is the body.
		CDSSXMLCommand.ExecuteCommand("IDSSXMLConfigServer.setProjectLocales", "spl", sessionID,
				new Object[] { "pid", projectID }, projectLocalesXML);
	}
}
