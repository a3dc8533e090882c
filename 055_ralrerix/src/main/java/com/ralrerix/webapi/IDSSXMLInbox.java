package com.ralrerix.webapi;

/**
 * Inbox message access within one session. Flags are EnumDSSXMLInboxFlags values combined with
 * bitwise OR. The defaults differ by method: listing and removal default to flags 1, while
 * SaveToInbox defaults to 5, which is 0x1 | 0x4, so it sets the same low bit as the others plus
 * 0x4. Listing starts at position 1 with a default count of -1, and the state ID for saving
 * defaults to -1. RemoveFromInbox takes the message out of the inbox only. If the flags include
 * the delete-permanent option, it also deletes the saved message and its inbox elements.
 * IsMessageSaved reports whether a message is saved before that choice is made.
 */
public interface IDSSXMLInbox {

	/** Default for parameter inboxFlags. Value = 1. */
	public static final int DEFAULT_GetInboxMessages_inboxFlags = 1;

	/** Default for parameter blockBegin. Value = 1. */
	public static final int DEFAULT_GetInboxMessages_blockBegin = 1;

	/** Default for parameter blockCount. Value = -1. */
	public static final int DEFAULT_GetInboxMessages_blockCount = -1;

	/** Default for parameter inboxFilter. Value = "". */
	public static final String DEFAULT_GetInboxMessages_inboxFilter = "";

	/**
	 * Retrieves a list of the Inbox messages for the current Inbox folder.
	 * 
	 * @param pSessionState
	 *            The session state which identifies the current session with a
	 *            server.
	 * @param pInboxFlags
	 *            Type of EnumDSSXMLInboxFlags, bitwise ored.
	 * @param pBlockBegin
	 *            Offset to begin the display of the block, specified, but only
	 *            valid for XML fileds.
	 * @param pBlockCount
	 *            If not specified, the XML should list all the elements
	 *            requested by the criteria. If specified, only the number of
	 *            elements is to be returned.
	 * @param pInboxFilter
	 *            Filter of inbox messages to filter on.
	 * @return messages in the inbox.
	 * @throws MSTRWebAPIException
	 */
	public abstract String GetInboxMessages(String pSessionState,
			int pInboxFlags, int pBlockBegin, int pBlockCount,
			String pInboxFilter) throws MSTRWebAPIException;

	/**
	 * Duplicates an inbox message.
	 * 
	 * @param pSessionState
	 *            The session state which identifies the current session with a
	 *            server.
	 * @param pMessageID
	 *            The message ID of the message to duplicate.
	 * @return the status of the message.
	 * @throws MSTRWebAPIException
	 */
	public abstract String DuplicateMessage(String pSessionState,
			String pMessageID) throws MSTRWebAPIException;

	/**
	 * Checks whether a message is saved in the inbox.
	 * 
	 * @return true if the message is saved.
	 * 
	 * @param pSessionState
	 *            The session state which identifies the current session with a
	 *            server.
	 * @param pMessageID
	 *            The message to query.
	 * @throws MSTRWebAPIException
	 */
	public abstract boolean IsMessageSaved(String pSessionState,
			String pMessageID) throws MSTRWebAPIException;

	/** Default for parameter inboxFilter. Value = "". */
	public static final String DEFAULT_RemoveFromInbox_inboxFilter = "";

	/** Default for parameter inboxFlags. Value = 1. */
	public static final int DEFAULT_RemoveFromInbox_inboxFlags = 1;

	/**
	 * Removes a message from the Inbox or, if inbox flags includes
	 * delete_permanent, deletes the saved message and the inbox elements.
	 * 
	 * @param pSessionState
	 *            The session state which identifies the current session with a
	 *            server.
	 * @param pMessageID
	 *            The message ID of the message to remove.
	 * @param pInboxFlags
	 *            The message flags, a combination of EnumDSSXMLInboxFlags
	 * @throws MSTRWebAPIException
	 */
	public abstract String RemoveFromInbox(String pSessionState,
			String pMessageID, int pInboxFlags) throws MSTRWebAPIException;

	/** Default for parameter inboxFlags. Value = 5. */
	public static final int DEFAULT_SaveToInbox_inboxFlags = 5;

	/** Default for parameter stateID. Value = -1. */
	public static final int DEFAULT_SaveToInbox_stateID = -1;

	/**
	 * Saves a message to the inbox.
	 * 
	 * 
	 * @param pSessionState
	 *            The session state which identifies the current session with a
	 *            server.
	 * @param pMessageID
	 *            ID of the object to be saved.
	 * @param pInboxFlags
	 *            Message property flags.
	 * @param pStateID
	 * @throws MSTRWebAPIException
	 */
	public abstract void SaveToInbox(String pSessionState, String pMessageID,
			int pInboxFlags, int pStateID) throws MSTRWebAPIException;

	/**
	 * Set the message status.
	 * 
	 * @param pSessionState
	 *            The session state which identifies the current session with a
	 *            server.
	 * @param pMessageID
	 *            ID of the message to save.
	 * @throws MSTRWebAPIException
	 */
	public abstract void SetMessageStatus(String pSessionState,
			String pMessageID) throws MSTRWebAPIException;

	// Each of these sends one XML command; see CDSSXMLInbox.
	void UpdateMessageDisplayName(String sessionID, String messageID, String name) throws MSTRWebAPIException;

	public abstract String DuplicateMessage(String sessionID, String messageID, String newDisplayName, int type) throws MSTRWebAPIException;

	public abstract String GetInboxMessages(String sessionID, int inboxFlags, int blockBegin, int blockCount, String filterXML, String sortXML) throws MSTRWebAPIException;
}
