package com.ralrerix.webapi;

/**
 * IDSSXMLAppSchemaServer implementation. The tree shows no tag for this command; named here: srd
 * SendReportDefn, whose answer carries the new message id and the publishing status as its
 * first packed string.
 * 
 * @see IDSSXMLAppSchemaServer
 */
class CDSSXMLAppSchemaServer implements IDSSXMLAppSchemaServer {

	public String SendReportDefn(String sessionID, String projectID, String userName, String objectID, String reportStyle, boolean forceNew,
			int responseType, StringWrapper publishInfo) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLAppSchemaServer.SendReportDefn", "srd", sessionID, new Object[] { "pid",
				projectID, "un", userName, "oid", objectID, "st", reportStyle, "fn", forceNew, "rt", responseType }, null);
		if (publishInfo != null) {
			publishInfo.setString(CDSSXMLCommand.AnswerString(msg));
		}
		return msg.getMessageID();
	}
}
