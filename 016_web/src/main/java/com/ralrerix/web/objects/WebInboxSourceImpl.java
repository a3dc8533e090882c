/*
 * Wraps the server inbox calls for one session. Each operation gets the inbox handle from
 * WebUtils, sends the session id of the factory's server session, and turns MSTRWebAPIException
 * into WebObjectsException. Listing, saving and removal read state held in fields (flags, block
 * range, filters, sort and delete flags), so setters must run before the call they should affect.
 * Fetched XML is parsed into WebMessagesImpl and sorted in memory by sortField, while orderByField
 * and orderByType go to the server as sort XML. When replace-oldest is on, a save can delete the
 * oldest message and retry once.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.admin.monitors.MonitorFilter;
import com.ralrerix.web.objects.admin.monitors.MonitorFilterImpl;
import com.ralrerix.webapi.IDSSXMLInbox;
import com.ralrerix.webapi.MSTRWebAPIException;

class WebInboxSourceImpl
  implements WebInboxSource
{
  /**
   * Supplies the server session whose id is sent with every inbox call.
   */
  private WebObjectsFactory  factory;
  /**
   * Sent as the flags of every listing and save; it starts at 3 and getInboxMessage overwrites it
   * with 7.
   */
  private int                inboxFlags;
  private WebMessageStatusList messageStatusList;

  /**
   * blockBegin and blockCount form the paging range sent with each listing; their defaults are 0
   * and -1.
   */
  private int                blockBegin;

  /**
   * In-memory sort key applied after parsing in getInboxMessages; it is separate from
   * orderByField, which the server applies.
   */
  private int                sortField;

  private int                blockCount;

  private boolean            sortAsc;
  private int                orderByField;
  private int                orderByType;
  /**
   * Filter whose XML is sent by getInboxMessagesAsXML; it is separate from messageFilter below,
   * which only the no-argument removeInboxMessages uses.
   */
  private MonitorFilter      messageFilters;
  /**
   * Passed to every removal call; the value 65536 also switches removals from message-id matching
   * to value matching.
   */
  private int                deleteFlags = 0;
  private static final String CLASSNAME = "com.ralrerix.web.objects.WebInboxSourceImpl";
  private SimpleList         messageFilter;
  /**
   * When true, a save rejected with the one checked error code deletes the oldest message and
   * retries once.
   */
  private boolean            _replaceOldest;

  /**
   * Defaults are block start 0 with count -1, flags 3, ascending sort on field 7, no server
   * ordering and no replace-oldest; the filters and the status list are created lazily.
   */
  WebInboxSourceImpl(WebObjectsFactory wof)
  {
    blockBegin = 0;
    blockCount = -1;
    inboxFlags = 3;
    messageFilter = null;
    messageFilters = null;
    messageStatusList = null;
    factory = wof;
    sortField = 7;
    orderByField = 0;
    orderByType = 0;
    sortAsc = true;
    _replaceOldest = false;
  }

  /**
   * Fetches one message through a filter with a single mid entry; it uses the current flags and
   * block range but sends no sort XML and ignores messageFilters.
   */
  String getInboxMessageAsXML(String messageId) throws WebObjectsException
  {
    IDSSXMLInbox inbox = WebUtils.getInbox();
    try
    {
      StringBuffer filter = new StringBuffer();
      filter.append("<if>");
      filter.append("<fe mid=\"");
      filter.append(messageId);
      filter.append("\" /></if>");

      String response = inbox.GetInboxMessages(factory.getIServerSession()
          .getSessionID(), inboxFlags, blockBegin, blockCount, filter
          .toString());
      return response;

    }
    catch (MSTRWebAPIException mstre)
    {
      throw new WebObjectsException(mstre);
    }
  }

  public WebMessage getInboxMessage(String messageId)
      throws WebObjectsException
  {
    // This overwrites the shared field, so later listings and saves also send 7 until
    // setInboxFlags is called again.
    inboxFlags = 7;
    String result = getInboxMessageAsXML(messageId);
    WebMessages message = new WebMessagesImpl(factory);
    ((WebMessagesImpl) message).loadFromXML(result);
    // The filter asks for one id only, so the first parsed entry is returned.
    return message.get(0);
  }

  public String duplicateMessage(String messageId) throws WebObjectsException
  {

    // -1 is the type sent when none is given.
    return duplicateMessage(messageId, -1);
  }

  public String duplicateMessage(String messageId, int type)
      throws WebObjectsException
  {

    IDSSXMLInbox inbox = WebUtils.getInbox();
    try
    {
      // A null display name is sent, and the server's reply string is returned.
      return inbox.DuplicateMessage(factory.getIServerSession().getSessionID(),
          messageId, null, type);

    }
    catch (MSTRWebAPIException mstre)
    {
      throw new WebObjectsException(mstre);
    }
  }

  public String duplicateMessage(String messageId, String newDisplayName,
      int type) throws WebObjectsException
  {
    IDSSXMLInbox inbox = WebUtils.getInbox();
    try
    {
      return inbox.DuplicateMessage(factory.getIServerSession().getSessionID(),
          messageId, newDisplayName, type);

    }
    catch (MSTRWebAPIException mstre)
    {
      throw new WebObjectsException(mstre);
    }
  }

  public int getInboxFlags()
  {

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME,
          "getInboxFlags", new String("Property value"), String
              .valueOf(inboxFlags));
    }

    return inboxFlags;
  }

  /**
   * Sends the current flags, block range, filter XML and sort XML. getMessageFilters creates an
   * empty filter on first use, and buildInboxSortXML gives an empty string when orderByField is 0.
   */
  public String getInboxMessagesAsXML() throws WebObjectsException
  {
    String result = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.entering(CLASSNAME, "getInboxMessagesAsXML");
      }

      IDSSXMLInbox inbox = WebUtils.getInbox();
      try
      {
        result = inbox.GetInboxMessages(factory.getIServerSession()
            .getSessionID(), inboxFlags, blockBegin, blockCount, this
            .getMessageFilters().buildInboxFilterXML(), buildInboxSortXML());
        return result;
      }
      catch (MSTRWebAPIException mstre)
      {
        throw new WebObjectsException(mstre);
      }

    }
    catch (WebObjectsException woe)
    {
      // The wrapped server error is logged once here and then rethrown unchanged.
      Log.logger.throwing(CLASSNAME, "getInboxMessagesAsXML", woe);
      throw woe;
    }
    finally
    {
      // On failure result is still null, so the exit log records null.
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.exiting(CLASSNAME, "getInboxMessagesAsXML", result);
      }
    }
  }

  /**
   * Fetches the XML with the current settings, parses it, and then sorts the list in memory by
   * sortField and sortAsc; this sort runs after any server ordering, so it decides the final
   * order.
   */
  public WebMessages getInboxMessages() throws WebObjectsException
  {
    WebMessages msgs = null;
    try
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.entering(CLASSNAME, "getInboxMessages");
      }

      String result = getInboxMessagesAsXML();
      msgs = new WebMessagesImpl(factory);
      ((WebMessagesImpl) msgs).loadFromXML(result);
      msgs.sort(sortField, sortAsc);
      return msgs;
    }
    catch (WebObjectsException e)
    {
      Log.logger.throwing(CLASSNAME, "getInboxMessages", e);
      throw e;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.exiting(CLASSNAME, "getInboxMessages", msgs);
      }
    }
  }

  /**
   * Created lazily and kept, so edits to the returned list persist until setStatus sends them.
   */
  public WebMessageStatusList getMessageStatusList()
  {
    if (messageStatusList == null)
    {
      messageStatusList = new WebMessageStatusListImpl(factory);
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME,
          "getMessageStatusList", new String("Property value"),
          messageStatusList);
    }

    return messageStatusList;
  }

  /**
   * Removes one message using deleteFlags. The id goes into a mid filter, or, when deleteFlags is
   * 65536, into a value filter with fldt and fnt both 1.
   */
  public void removeInboxMessage(String messageId) throws WebObjectsException
  {
    try
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.entering(CLASSNAME, "removeInboxMessage", new Object[]
        { messageId });
      }

      IDSSXMLInbox inbox = WebUtils.getInbox();

      StringBuffer filter = new StringBuffer();
      filter.append("<if>");
      filter.append("<fe mid=\"");
      filter.append(messageId);
      filter.append("\" /></if>");

      // alert messages are matched by value instead of by message id
      if (deleteFlags == 65536)
      {

        filter = new StringBuffer();
        filter.append("<if>");
        filter.append("<fe fldt=\"");
        filter.append(1);
        filter.append("\" fnt=\"");
        filter.append(1);
        filter.append("\" flv=\"");
        filter.append(messageId);
        filter.append("\" /></if>");
      }
      try
      {

        inbox.RemoveFromInbox(factory.getIServerSession().getSessionID(),
            filter.toString(), this.deleteFlags);
      }
      catch (MSTRWebAPIException mstre)
      {
        throw new WebObjectsException(mstre);
      }

    }
    catch (WebObjectsException woe)
    {
      Log.logger.throwing(CLASSNAME, "removeInboxMessage", woe);
      throw woe;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.exiting(CLASSNAME, "removeInboxMessage");
      }
    }
  }

  /**
   * Builds one filter for all the ids. With deleteFlags 65536 it is a single value entry whose flv
   * is a quoted, comma-separated list in parentheses; otherwise it is one mid entry per id. For
   * ids a and b, the value form gives flv ('a','b') with fnt 7.
   */
  public void removeInboxMessages(String messageIDList[])
      throws WebObjectsException
  {
    try
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.entering(CLASSNAME, "removeInboxMessages", new Object[]
        { (Object[]) messageIDList });
      }

      IDSSXMLInbox inbox = WebUtils.getInbox();

      StringBuffer filter = null;
      // A null or empty array leaves filter null, and null is then passed to the server as the
      // filter.
      if ((messageIDList != null) && (messageIDList.length > 0))
      {
        filter = new StringBuffer();
        XMLBuilder builder = new XMLBuilder();
        builder.addChild("if");
        if (deleteFlags == 65536)
        {
          StringBuilder ids = new StringBuilder("(");
          for (int i = 0; i < messageIDList.length; i++)
          {

            if (i != 0)
            {
              ids.append(",");
            }
            ids.append("'").append(messageIDList[i]).append("'");
          }
          ids.append(")");
          builder.addChild("fe").addAttribute("fldt", 1)
              .addAttribute("fnt", 7)
              .addAttribute("flv", ids.toString()).closeElement();

        }
        else
        {
          for (int i = 0; i < messageIDList.length; i++)
          {
            builder.addChild("fe").addAttribute("mid", messageIDList[i])
                .closeElement();
          }

        }
        builder.closeElement();
        // Inserting into the empty buffer makes it equal to the builder output.
        filter.insert(0, builder.toString());
      }
      try
      {
        inbox.RemoveFromInbox(factory.getIServerSession().getSessionID(),
            filter == null ? null : filter.toString(), this.deleteFlags);
      }
      catch (MSTRWebAPIException mstre)
      {
        throw new WebObjectsException(mstre);
      }

    }
    catch (WebObjectsException woe)
    {
      Log.logger.throwing(CLASSNAME, "removeInboxMessages", woe);
      throw woe;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.exiting(CLASSNAME, "removeInboxMessages");
      }
    }
  }

  public void setInboxFlags(int inboxFlags)
  {

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME,
          "setInboxFlags", new String("Property value"), String
              .valueOf(inboxFlags));
    }

    this.inboxFlags = inboxFlags;
  }

  /**
   * Sends the XML of the list held in messageStatusList. Only getMessageStatusList sets that
   * field, so that method must be called first; the cast holds because that method only creates
   * WebMessageStatusListImpl.
   */
  public void setStatus() throws WebObjectsException
  {
    try
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.entering(CLASSNAME, "setStatus");
      }

      IDSSXMLInbox inbox = WebUtils.getInbox();
      try
      {
        inbox.SetMessageStatus(factory.getIServerSession().getSessionID(),
            ((WebMessageStatusListImpl) messageStatusList).getXML());
      }
      catch (MSTRWebAPIException mstre)
      {
        throw new WebObjectsException(mstre);
      }

    }
    catch (WebObjectsException woe)
    {
      Log.logger.throwing(CLASSNAME, "setStatus", woe);
      throw woe;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.exiting(CLASSNAME, "setStatus");
      }
    }
  }

  public void saveToInbox(String messageId) throws WebObjectsException
  {
    // -1 is the id used when none is given.
    saveToInbox(messageId, -1);
  }

  public void saveToInbox(String messageId, int id) throws WebObjectsException
  {
    try
    {

      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.entering(CLASSNAME, "saveToInbox", new Object[]
        { messageId, String.valueOf(id) });
      }

      // The current replace-oldest setting decides whether a full inbox leads to deleting the
      // oldest message.
      saveToInboxInternal(messageId, id, this._replaceOldest);

    }
    catch (WebObjectsException woe)
    {
      Log.logger.throwing(CLASSNAME, "saveToInbox", woe);
      throw woe;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.exiting(CLASSNAME, "saveToInbox");
      }
    }
  }

  /**
   * Saves with the current inboxFlags. An error is rethrown unless replaceOldestIfFull is true and
   * its code equals the one checked value; in that case the oldest message is deleted and the save
   * is retried.
   */
  private void saveToInboxInternal(String messageId, int id,
      boolean replaceOldestIfFull) throws WebObjectsException
  {
    IDSSXMLInbox inbox = WebUtils.getInbox();
    try
    {
      inbox.SaveToInbox(factory.getIServerSession().getSessionID(), messageId,
          inboxFlags, id);
    }

    catch (MSTRWebAPIException mstre)
    {
      if (!replaceOldestIfFull
          || mstre.getErrorCode() != -2147206853)
        throw new WebObjectsException(mstre);

      // if exceedsQuota then get the oldest message and purge it
      replaceOldestMessage(messageId, id);
    }
  }

  /**
   * Lists the inbox in ascending order on field 7, the constructor default, and removes the first
   * entry. The listing uses the current flags, block range and filters, so that entry is only the
   * first within that listing.
   */
  private void replaceOldestMessage(String messageId, int id)
      throws WebObjectsException
  {
    // The caller's sort settings are saved here and restored below; if getInboxMessages throws,
    // the restore is skipped.
    boolean oldSortAsc = this.sortAsc;
    int oldSortField = this.sortField;

    this.sortAsc = true;
    this.sortField = 7;

    WebMessages messageList = this.getInboxMessages();

    // If the listing is empty nothing is removed, but the save is still retried.
    if (messageList.size() > 0)
    {
      WebMessage oldestmsg = (WebMessage) messageList.get(0);
      oldestmsg.removeFromInbox();
    }

    this.sortAsc = oldSortAsc;
    this.sortField = oldSortField;

    // The retry passes false, so a second rejection is thrown instead of starting another
    // replacement; at most one message is deleted.
    saveToInboxInternal(messageId, id, false);
  }

  public boolean isSavedInInbox(String id) throws WebObjectsException
  {
    // saved stays false when the call fails, so the exit log records false.
    boolean saved = false;
    try
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger
            .entering(CLASSNAME, "isSavedInInbox", new Object[]
            { id });
      }

      IDSSXMLInbox inbox = WebUtils.getInbox();
      try
      {
        saved = inbox.IsMessageSaved(factory.getIServerSession()
            .getSessionID(), id);
        return saved;
      }

      catch (MSTRWebAPIException mstre)
      {
        throw new WebObjectsException(mstre);
      }

    }
    catch (WebObjectsException woe)
    {
      Log.logger.throwing(CLASSNAME, "isSavedInInbox", woe);
      throw woe;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.exiting(CLASSNAME, "isSavedInInbox", String.valueOf(saved));
      }
    }
  }

  public int getSortBy()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "getSortBy",
          new String("Property value"), String.valueOf(sortField));
    }

    return sortField;
  }

  public void setSortBy(int sortBy)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "setSortBy",
          new String("Property value"), String.valueOf(sortBy));
    }

    sortField = sortBy;
  }

  public boolean isSortAsc()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "isSortAsc",
          new String("Property value"), String.valueOf(sortAsc));
    }

    return sortAsc;
  }

  public void setSortAsc(boolean sortAsc1)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "setSortAsc",
          new String("Property value"), String.valueOf(sortAsc1));
    }

    sortAsc = sortAsc1;
  }

  /**
   * Created on first use and reused; its XML is rebuilt on every listing, so changes made through
   * it apply to later calls.
   */
  public MonitorFilter getMessageFilters()
  {
    if (messageFilters == null)
    {
      messageFilters = new MonitorFilterImpl();
    }
    return messageFilters;
  }

  /**
   * buildInboxSortXML reads this value and orderByType; a field of 0 means no server sort is sent.
   */
  public void setOrderByField(int val)
  {
    orderByField = val;
  }

  public void setOrderByType(int val)
  {
    orderByType = val;
  }

  public int getOrderByField()
  {
    return orderByField;
  }

  public int getOrderByType()
  {
    return orderByType;
  }

  /**
   * Package-level list of ids that accepts Strings only; it is created on first call and consumed
   * by the no-argument removeInboxMessages.
   */
  SimpleList getMessageFilter()
  {
    if (messageFilter == null)
    {
      messageFilter = new SimpleListImpl();
      ((SimpleListImpl) messageFilter).setObjectTypeAllowed(java.lang.String.class);
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME,
          "getMessageFilter", new String("Property value"), messageFilter);
    }

    return messageFilter;
  }

  int getBlockBegin()
  {

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "getBlockBegin",
          new String("Property value"), String.valueOf(blockBegin));
    }

    return blockBegin;
  }

  int getBlockCount()
  {

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "getBlockCount",
          new String("Property value"), String.valueOf(blockCount));
    }

    return blockCount;
  }

  public void setBlockBegin(int startIndex)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "setBlockBegin",
          new String("Property value"), String.valueOf(startIndex));
    }
    blockBegin = startIndex;
  }

  public void setBlockCount(int count)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "setBlockCount",
          new String("Property value"), String.valueOf(count));
    }

    blockCount = count;
  }

  /**
   * Removes every id in messageFilter in one call and then empties the list. With no ids the
   * filter sent is an empty string, and the clear step needs getMessageFilter to have created the
   * list.
   */
  void removeInboxMessages() throws WebObjectsException
  {
    try
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.entering(CLASSNAME, "removeInboxMessages");
      }

      IDSSXMLInbox inbox = WebUtils.getInbox();
      try
      {
        inbox.RemoveFromInbox(factory.getIServerSession().getSessionID(),
            getMessageFilterAsXML(), this.deleteFlags);
        // The list is cleared only after the server call succeeds, so a failed call keeps the ids
        // for another try.
        messageFilter.clear();
      }
      catch (MSTRWebAPIException mstre)
      {
        throw new WebObjectsException(mstre);
      }

    }
    catch (WebObjectsException woe)
    {
      Log.logger.throwing(CLASSNAME, "removeInboxMessages", woe);
      throw woe;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.exiting(CLASSNAME, "removeInboxMessages");
      }
    }
  }

  /**
   * Each id becomes a mid entry; for example, ids a and b give an if element holding two fe
   * entries with mid a and mid b. A null or empty list gives an empty string.
   */
  private String getMessageFilterAsXML()
  {
    StringBuffer sb = new StringBuffer();
    if ((messageFilter != null) && (messageFilter.size() > 0))
    {
      sb.append("<if>");
      for (int i = 0; i < messageFilter.size(); i++)
      {
        sb.append("<fe mid=\"").append(messageFilter.item(i)).append("\"/>");
      }
      sb.append("</if>");
    }
    return sb.toString();
  }

  public void setReplaceOldestIfFull(boolean replaceOldest)
  {
    _replaceOldest = replaceOldest;
  }

  public boolean isReplaceOldestIfFull()
  {
    return _replaceOldest;
  }

  /**
   * Changes only the display name of the given message on the server.
   */
  public void rename(String messageId, String newName)
      throws WebObjectsException
  {

    IDSSXMLInbox inbox = WebUtils.getInbox();
    try
    {
      inbox.UpdateMessageDisplayName(factory.getIServerSession().getSessionID(), messageId, newName);

    }
    catch (MSTRWebAPIException mstre)
    {
      throw new WebObjectsException(mstre);
    }

  }

  public void setDeleteFlags(int val)
  {
    this.deleteFlags = val;

  }

  public int getDeleteFlags()
  {

    return this.deleteFlags;
  }

  /**
   * Returns an empty string when orderByField is 0. Otherwise it builds an iob element wrapping
   * one obe element; for example, orderByField 3 and orderByType 1 give order_by 3 and
   * order_by_type 1.
   */
  private String buildInboxSortXML()
  {
    String xml = "";
    if (orderByField != 0)
    {
      XMLBuilder builder = new XMLBuilder();
      builder.addChild("iob");
      builder.addChild("obe");
      builder.addAttribute("order_by", orderByField);
      builder.addAttribute("order_by_type", orderByType);
      builder.closeElement();
      builder.closeElement();
      xml = builder.toString();
    }
    return xml;

  }

}
