/*
 * Sends subscription, contact, address, schedule, event and device requests to the server as XML
 * commands and returns the answer text. Each public method maps to one short tag, passing its
 * scalar arguments as attributes and any XML payload as the body. Every request goes through Run,
 * which forwards to CDSSXMLCommand.ExecuteCommand under an "IDSSXMLSubscriptionServer." method
 * name. Methods declared void discard the answer, and the GetAllContacts overloads all funnel into
 * one private variant.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.ObjectIdTypeAndProjectId;

import java.util.List;

/**
 * Subscriptions (gsub, ssub, rsub, gsubs, csacl, arcp, cncs), contacts and addresses (gct, sct,
 * gac, gcs, lcu, rct, rcts, ect, dct, gad, sad), schedules and users of objects (spas, gpas, soas,
 * goas, soau, goau), events (tev) and devices (gdv), each an XML command whose answer is the XML
 * the callers parse.
 */
class CDSSXMLSubscriptionServer implements IDSSXMLSubscriptionServer {

	/**
	 * attributes is a flat array of alternating name and value, e.g. {"id", subscriptionID};
	 * callers pass null when there are no attributes or no body.
	 */
	private static String Run(String method, String tag, String sessionID, Object[] attributes, String body)
			throws MSTRWebAPIException {
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLSubscriptionServer." + method, tag, sessionID, attributes,
				body);
	}

	public void SaveSubscription(String sessionID, String subscriptionXML, StringWrapper result)
			throws MSTRWebAPIException {
		// The command runs even when result is null; the answer is then dropped.
		String answer = Run("SaveSubscription", "ssub", sessionID, null, subscriptionXML);
		if (result != null) {
			result.setString(answer);
		}
	}

	public String GetSubscription(String sessionID, String subscriptionID) throws MSTRWebAPIException {
		return Run("GetSubscription", "gsub", sessionID, new Object[] { "id", subscriptionID }, null);
	}

	public void RemoveSubscription(String sessionID, String subscriptionID) throws MSTRWebAPIException {
		Run("RemoveSubscription", "rsub", sessionID, new Object[] { "id", subscriptionID }, null);
	}

	public String GetSubscriptions(String sessionID, String filterXML, int offset, int limit, int mode)
			throws MSTRWebAPIException {
		// The ints box into the array: offset 0, limit 50 and mode 1 give
		// {"off",0,"lim",50,"md",1}, with the filter XML as the body.
		return Run("GetSubscriptions", "gsubs", sessionID,
				new Object[] { "off", offset, "lim", limit, "md", mode }, filterXML);
	}

	public String GetSubscriptions(String sessionID, String filterXML, int offset, int limit, int mode,
			boolean includeUserRecipient) throws MSTRWebAPIException {
		// Same command as the five-argument form, plus the "iur" flag.
		return Run("GetSubscriptions", "gsubs", sessionID,
				new Object[] { "off", offset, "lim", limit, "md", mode, "iur", includeUserRecipient }, filterXML);
	}

	public String checkSubscriptionACL(String sessionID, String objectID, int objectType, String projectID,
			String rights) throws MSTRWebAPIException {
		// rights is sent as text under "rt", alongside the object id, type and project.
		return Run("checkSubscriptionACL", "csacl", sessionID,
				new Object[] { "oid", objectID, "tp", objectType, "pid", projectID, "rt", rights }, null);
	}

	public String GetAddress(String sessionID, String addressID) throws MSTRWebAPIException {
		return Run("GetAddress", "gad", sessionID, new Object[] { "id", addressID }, null);
	}

	public String SaveAddress(String sessionID, String userID, String addressXML) throws MSTRWebAPIException {
		return Run("SaveAddress", "sad", sessionID, new Object[] { "uid", userID }, addressXML);
	}

	public String GetContact(String sessionID, String contactID, int level, boolean includeAddresses)
			throws MSTRWebAPIException {
		return Run("GetContact", "gct", sessionID,
				new Object[] { "id", contactID, "lvl", level, "ia", includeAddresses }, null);
	}

	public String SaveContact(String sessionID, String userID, String contactXML) throws MSTRWebAPIException {
		return Run("SaveContact", "sct", sessionID, new Object[] { "uid", userID }, contactXML);
	}

	public String GetAllContacts(String sessionID, int deliveryMode, int flags, int blockBegin, int blockCount,
			int level, String searchPattern, String ntOraName, int contactType, int enabledFlag,
			boolean securityEnabled) throws MSTRWebAPIException {
		// Passes null for userID, subscriptionType and objects, so the body ends up empty.
		return GetAllContacts(sessionID, deliveryMode, flags, blockBegin, blockCount, level, searchPattern,
				ntOraName, contactType, enabledFlag, securityEnabled, null, null, null);
	}

	public String GetAllContacts(String sessionID, int deliveryMode, int flags, int blockBegin, int blockCount,
			int level, String searchPattern, String ntOraName, int contactType, int enabledFlag,
			boolean securityEnabled, String userID, int subscriptionType) throws MSTRWebAPIException {
		// Boxes subscriptionType to fit the shared variant's Integer parameter, where the other
		// overloads pass null.
		return GetAllContacts(sessionID, deliveryMode, flags, blockBegin, blockCount, level, searchPattern,
				ntOraName, contactType, enabledFlag, securityEnabled, userID, Integer.valueOf(subscriptionType), null);
	}

	public String GetAllContacts(String sessionID, int deliveryMode, int flags, int blockBegin, int blockCount,
			int level, String searchPattern, String ntOraName, int contactType, int enabledFlag,
			boolean securityEnabled, List<ObjectIdTypeAndProjectId> objects) throws MSTRWebAPIException {
		return GetAllContacts(sessionID, deliveryMode, flags, blockBegin, blockCount, level, searchPattern,
				ntOraName, contactType, enabledFlag, securityEnabled, null, null, objects);
	}

	/**
	 * Every overload ends here. The scalar filters become attributes, and objects, when given,
	 * become the body.
	 */
	private String GetAllContacts(String sessionID, int deliveryMode, int flags, int blockBegin, int blockCount,
			int level, String searchPattern, String ntOraName, int contactType, int enabledFlag,
			boolean securityEnabled, String userID, Integer subscriptionType, List<ObjectIdTypeAndProjectId> objects)
			throws MSTRWebAPIException {
		StringBuilder body = new StringBuilder();
		// A null list leaves the body as the empty string, not null.
		if (objects != null) {
			for (ObjectIdTypeAndProjectId o : objects) {
				// Each entry becomes one self-closing element, appended in list order. For
				// example, id "A1", type 3 and project "P1" give <obj id="A1" tp="3" pid="P1"/>.
				body.append("<obj id=\"").append(o.getObjectId()).append("\" tp=\"").append(o.getObjectType())
						.append("\" pid=\"").append(o.getProjectId()).append("\"/>");
			}
		}
		// userID and subscriptionType stay null in the array when the caller did not supply them.
		return Run("GetAllContacts", "gac", sessionID,
				new Object[] { "dm", deliveryMode, "flg", flags, "bb", blockBegin, "bc", blockCount, "lvl", level,
						"sp", searchPattern, "non", ntOraName, "ctp", contactType, "ef", enabledFlag, "se",
						securityEnabled, "uid", userID, "stp", subscriptionType },
				body.toString());
	}

	public String GetContactsBySearch(String sessionID, int contactTypes, int blockBegin, int blockCount,
			String searchFilterXML, String orderByXML) throws MSTRWebAPIException {
		// The body is the filter followed by the ordering, with each null part treated as empty.
		// For example, filter "<f/>" with a null order gives "<f/>".
		return Run("GetContactsBySearch", "gcs", sessionID,
				new Object[] { "ctp", contactTypes, "bb", blockBegin, "bc", blockCount },
				(searchFilterXML == null ? "" : searchFilterXML) + (orderByXML == null ? "" : orderByXML));
	}

	public void LinkContactsWithUser(String sessionID, String userID, String contactsXML)
			throws MSTRWebAPIException {
		// contactsXML carries the contacts to link, and "uid" names the user.
		Run("LinkContactsWithUser", "lcu", sessionID, new Object[] { "uid", userID }, contactsXML);
	}

	public void RemoveContact(String sessionID, String contactID) throws MSTRWebAPIException {
		Run("RemoveContact", "rct", sessionID, new Object[] { "id", contactID }, null);
	}

	public void RemoveContacts(String sessionID, String filterXML, boolean checkForSessionUse)
			throws MSTRWebAPIException {
		// Removes the contacts matching filterXML; "csu" carries checkForSessionUse.
		Run("RemoveContacts", "rcts", sessionID, new Object[] { "csu", checkForSessionUse }, filterXML);
	}

	public void EnableContact(String sessionID, String contactID) throws MSTRWebAPIException {
		Run("EnableContact", "ect", sessionID, new Object[] { "id", contactID }, null);
	}

	public void DisableContact(String sessionID, String contactID) throws MSTRWebAPIException {
		Run("DisableContact", "dct", sessionID, new Object[] { "id", contactID }, null);
	}

	public void SaveProjectsAssociatedSchedules(String sessionID, String schedulesXML) throws MSTRWebAPIException {
		// The schedules XML is the whole request; no attributes are sent.
		Run("SaveProjectsAssociatedSchedules", "spas", sessionID, null, schedulesXML);
	}

	public void SaveObjectAssociatedSchedules(String sessionID, String schedulesXML, String objectID,
			int objectType, String messageID, String nonSchedulableFlag) throws MSTRWebAPIException {
		// The object is named by id, type and message id; nonSchedulableFlag is sent as the given
		// string under "nsf".
		Run("SaveObjectAssociatedSchedules", "soas", sessionID,
				new Object[] { "oid", objectID, "tp", objectType, "mid", messageID, "nsf", nonSchedulableFlag },
				schedulesXML);
	}

	public String GetObjectAssociatedSchedules(String sessionID, String objectID, int objectType,
			String messageID) throws MSTRWebAPIException {
		// Reads with the same "oid", "tp", "mid" triple that SaveObjectAssociatedSchedules writes.
		return Run("GetObjectAssociatedSchedules", "goas", sessionID,
				new Object[] { "oid", objectID, "tp", objectType, "mid", messageID }, null);
	}

	public void TriggerEvent(String sessionID, String eventID) throws MSTRWebAPIException {
		// Fires the event by id; the answer is not used.
		Run("TriggerEvent", "tev", sessionID, new Object[] { "id", eventID }, null);
	}

	public String GetAllDevices(String sessionID) throws MSTRWebAPIException {
		// Sends neither attributes nor body.
		return Run("GetAllDevices", "gdv", sessionID, null, null);
	}

	public String GetProjectsAssociatedSchedules(String sessionID) throws MSTRWebAPIException {
		return Run("GetProjectsAssociatedSchedules", "gpas", sessionID, null, null);
	}

	public String getObjectAssociatedUsers(String sessionID, String objectID, int objectType, String messageID)
			throws MSTRWebAPIException {
		// Uses the same object triple as the schedule methods, under tag "goau".
		return Run("getObjectAssociatedUsers", "goau", sessionID,
				new Object[] { "oid", objectID, "tp", objectType, "mid", messageID }, null);
	}

	public void SaveObjectAssociatedUsers(String sessionID, String usersXML, String objectID, int objectType,
			String messageID, String allowUsersFlag) throws MSTRWebAPIException {
		// Mirrors SaveObjectAssociatedSchedules for users, with the "auf" flag in place of "nsf".
		Run("SaveObjectAssociatedUsers", "soau", sessionID,
				new Object[] { "oid", objectID, "tp", objectType, "mid", messageID, "auf", allowUsersFlag }, usersXML);
	}

	public void AddRecipients(String sessionID, String recipientsXML) throws MSTRWebAPIException {
		// recipientsXML is the whole request.
		Run("AddRecipients", "arcp", sessionID, null, recipientsXML);
	}

	public String CheckNCSCS(String sessionID) throws MSTRWebAPIException {
		// Sends neither attributes nor body and returns the answer as text.
		return Run("CheckNCSCS", "cncs", sessionID, null, null);
	}
}
