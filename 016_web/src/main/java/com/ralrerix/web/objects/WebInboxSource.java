/*
 * Declares the inbox operations of the current session: listing, fetching, saving, duplicating,
 * renaming and removing messages. It also declares settings that later calls read: flags, paging
 * block, filters, sort and delete flags. A setter has no effect on its own; it shapes the next
 * list, save or remove call.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.monitors.MonitorFilter;

public interface WebInboxSource
{
  int getInboxFlags();

  String getInboxMessagesAsXML() throws WebObjectsException;

  WebMessages getInboxMessages() throws WebObjectsException;

  WebMessageStatusList getMessageStatusList();

  void removeInboxMessage(String messageId) throws WebObjectsException;

  WebMessage getInboxMessage(String messageId) throws WebObjectsException;

  void removeInboxMessages(String[] messageList) throws WebObjectsException;

  void setInboxFlags(int inboxFlags);

  void setStatus() throws WebObjectsException;

  void saveToInbox(String messageId) throws WebObjectsException;

  /**
   * type is passed on to the save; the implementation's one-argument form passes -1.
   */
  void saveToInbox(String messageId, int type) throws WebObjectsException;

  boolean isSavedInInbox(String serverId) throws WebObjectsException;

  void setSortBy(int sortBy);

  int getSortBy();

  void setSortAsc(boolean sortAsc);

  boolean isSortAsc();

  String duplicateMessage(String messageId) throws WebObjectsException;

  String duplicateMessage(String messageId, int type)
      throws WebObjectsException;

  /**
   * The first argument is the message to copy and the second is the display name for the copy.
   */
  String duplicateMessage(String newMessageID, String newDisplayName, int type)
      throws WebObjectsException;

  void setReplaceOldestIfFull(boolean replaceOldest);

  boolean isReplaceOldestIfFull();

  void rename(String messageId, String newName) throws WebObjectsException;
  
  void setDeleteFlags(int deleteFlags);

  int getDeleteFlags();

  

  void setBlockBegin(int blockBegin);

  void setBlockCount(int blockCount);

  /**
   * The filter is created on first call and then reused, so changes to the returned filter apply
   * to later listings.
   */
  MonitorFilter getMessageFilters();

  void setOrderByField(int orderByField);

  void setOrderByType(int orderByType);
  
  int getOrderByField();

  int getOrderByType();
}
