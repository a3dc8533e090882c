package com.ralrerix.web.objects;

import java.util.List;

/**
 * The interface which describes a Change Journal Link Entry.
 *
 * @see WebChangeJournalEntry
 * @exclude
 */
public interface WebChangeJournalLinkitemEntry {

	/**
	 * Returns the link id of a ChangeJournalLinkitemEntry
	 * <p>
	 * @return Returns the link id of a ChangeJournalLinkitemEntry
	 */
	String getLinkObjectId();

	/**
	 * Returns the list of WebChangeJournalObjectEntry
	 * <p>
	 * @return Returns the list of WebChangeJournalObjectEntry
	 */
	List<WebChangeJournalObjectEntry> getChangeJournalObjectList();

	/**
	 * Returns the user comments of a ChangeJournalLinkitemEntry
	 * <p>
	 * @return Returns the user comments of a ChangeJournalLinkitemEntry
	 */
	String getUserComments();

	/**
	 * Returns the system comments of a ChangeJournalLinkitemEntry
	 * <p>
	 * @return Returns the system comments of a ChangeJournalLinkitemEntry
	 */
	String getSystemComments();

}
