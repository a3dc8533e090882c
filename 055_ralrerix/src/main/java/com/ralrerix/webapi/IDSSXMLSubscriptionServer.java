/*
 * Declares the calls for subscription, contact, schedule, event and device work, each taking the
 * session id string first and failing with MSTRWebAPIException. Definitions go in as XML text and
 * most answers come back as a string; SaveSubscription instead hands its result back through a
 * StringWrapper the caller supplies. Several calls come as overloads that repeat the shorter
 * form's arguments in the same order and add trailing ones, so a caller picks the form by the
 * extra arguments it needs.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.ObjectIdTypeAndProjectId;

import java.util.List;

/**
 * Subscriptions, contacts and their addresses, devices, schedules associated with objects and
 * events. Definitions and listings are XML documents.
 */
public interface IDSSXMLSubscriptionServer {
	/**
	 * The return type is void; the result is written into the caller's StringWrapper, so the
	 * caller passes a holder in and reads it after the call returns.
	 */
	void SaveSubscription(String sessionID, String subscriptionXML, StringWrapper result) throws MSTRWebAPIException;

	String GetSubscription(String sessionID, String subscriptionID) throws MSTRWebAPIException;

	void RemoveSubscription(String sessionID, String subscriptionID) throws MSTRWebAPIException;

	String GetSubscriptions(String sessionID, String filterXML, int offset, int limit, int mode)
			throws MSTRWebAPIException;

	/**
	 * Same as the five-argument form, with includeUserRecipient added as a sixth argument.
	 */
	String GetSubscriptions(String sessionID, String filterXML, int offset, int limit, int mode,
			boolean includeUserRecipient) throws MSTRWebAPIException;

	String checkSubscriptionACL(String sessionID, String objectID, int objectType, String projectID, String rights)
			throws MSTRWebAPIException;

	String GetAddress(String sessionID, String addressID) throws MSTRWebAPIException;

	String SaveAddress(String sessionID, String userID, String addressXML) throws MSTRWebAPIException;

	String GetContact(String sessionID, String contactID, int level, boolean includeAddresses)
			throws MSTRWebAPIException;

	String SaveContact(String sessionID, String userID, String contactXML) throws MSTRWebAPIException;

	/**
	 * Base form of three overloads; all of them share these eleven leading arguments in this
	 * order.
	 */
	String GetAllContacts(String sessionID, int deliveryMode, int flags, int blockBegin, int blockCount, int level,
			String searchPattern, String ntOraName, int contactType, int enabledFlag, boolean securityEnabled)
			throws MSTRWebAPIException;

	/**
	 * Adds a user id and a subscription type after the eleven shared arguments.
	 */
	String GetAllContacts(String sessionID, int deliveryMode, int flags, int blockBegin, int blockCount, int level,
			String searchPattern, String ntOraName, int contactType, int enabledFlag, boolean securityEnabled,
			String userID, int subscriptionType) throws MSTRWebAPIException;

	/**
	 * Adds a list of ObjectIdTypeAndProjectId entries after the eleven shared arguments.
	 */
	String GetAllContacts(String sessionID, int deliveryMode, int flags, int blockBegin, int blockCount, int level,
			String searchPattern, String ntOraName, int contactType, int enabledFlag, boolean securityEnabled,
			List<ObjectIdTypeAndProjectId> objects) throws MSTRWebAPIException;

	String GetContactsBySearch(String sessionID, int contactTypes, int blockBegin, int blockCount,
			String searchFilterXML, String orderByXML) throws MSTRWebAPIException;

	void LinkContactsWithUser(String sessionID, String userID, String contactsXML) throws MSTRWebAPIException;

	void RemoveContact(String sessionID, String contactID) throws MSTRWebAPIException;

	/**
	 * Unlike RemoveContact, which names one contact by id, this call takes a filter document and a
	 * checkForSessionUse flag.
	 */
	void RemoveContacts(String sessionID, String filterXML, boolean checkForSessionUse) throws MSTRWebAPIException;

	void EnableContact(String sessionID, String contactID) throws MSTRWebAPIException;

	void DisableContact(String sessionID, String contactID) throws MSTRWebAPIException;

	void SaveProjectsAssociatedSchedules(String sessionID, String schedulesXML) throws MSTRWebAPIException;

	/**
	 * Pairs with GetObjectAssociatedSchedules, which takes the same object id, type and message
	 * id; the save adds the schedules document and a nonSchedulableFlag passed as a string.
	 */
	void SaveObjectAssociatedSchedules(String sessionID, String schedulesXML, String objectID, int objectType,
			String messageID, String nonSchedulableFlag) throws MSTRWebAPIException;

	String GetObjectAssociatedSchedules(String sessionID, String objectID, int objectType, String messageID)
			throws MSTRWebAPIException;

	void TriggerEvent(String sessionID, String eventID) throws MSTRWebAPIException;

	String GetAllDevices(String sessionID) throws MSTRWebAPIException;

	String GetProjectsAssociatedSchedules(String sessionID) throws MSTRWebAPIException;

	/**
	 * The name starts in lower case, unlike its partner SaveObjectAssociatedUsers, which adds the
	 * users document and an allowUsersFlag string.
	 */
	String getObjectAssociatedUsers(String sessionID, String objectID, int objectType, String messageID)
			throws MSTRWebAPIException;

	void SaveObjectAssociatedUsers(String sessionID, String usersXML, String objectID, int objectType,
			String messageID, String allowUsersFlag) throws MSTRWebAPIException;

	void AddRecipients(String sessionID, String recipientsXML) throws MSTRWebAPIException;

	String CheckNCSCS(String sessionID) throws MSTRWebAPIException;
}
