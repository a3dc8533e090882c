/*
 * Turns object-server requests into XML commands sent under a session, and turns their replies
 * into strings, booleans or result wrappers. The older methods build each command by hand with
 * CDSSXMLCommand and execute it into the reply from CDSSMsg.getInstance. On a negative result code
 * they throw MSTRWebAPIException, carrying the reply's text or, when that cannot be read,
 * ErrorMsgLib's text for the code. The newer methods pass a tag, a flat array of alternating
 * attribute names and values, and an optional body to Run or CDSSXMLCommand.ExecuteCommandMsg; the
 * private Element, List, Map and Data helpers assemble that body. Search returns a message id that
 * GetSearchResults and PurgeSearch take back as mid, and results are read only once the status is
 * 0.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.MSTRLog;
import com.ralrerix.webapi.paramsobject.SynchronousQuickSearch;

import java.util.List;
import java.util.Map;

/**
 * Each method here follows one pattern. It builds a single XML command tagged with the session,
 * runs it, and reads a negative result code as failure. Output is read back from the reply message
 * as strings, in order.
 * <p>
 * The newer FindObject, Search and GetSearchResults forms send go, srch and gsr with these added
 * attributes, named here: pid project, pf property flags, lean lean definition, thmb thumbnail, qs
 * quick search, st search type, sfd search fields, foi first object index, ti tree information;
 * extendable parameters travel inside go.
 */
class CDSSXMLObjectServer implements IDSSXMLObjectServer {
    /**
     * Sends cfd with the folder name, parent folder id and description, and returns the first
     * string of the reply; a negative result code becomes an exception instead. The name and
     * description pass true as Attribute's third argument, while the parent id passes false.
     */
    @Override
    public String CreateFolder(String sessionid, String name, String parentId, String description)
        throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLObjectServer.CreateFolder", "function entered");
        // The perf manager is started before the try so that the finally block finishes it on
        // every exit, on return and on throw alike.
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        perfManager.init("IDSSXMLObjectServer.CreateFolder");
        try
        {
            CDSSXMLCommand node = new CDSSXMLCommand();
            node.setPerfManager(perfManager);
            IDSSMsg msg;
            // The builder calls run in the order the XML reads: open the command, open the tag
            // with the session and attributes, close the tag, then close the command.
            node.OpenCommand();
            node.OpenTag("cfd");
            node.SessionID(sessionid);
            node.Attribute("fdn", name,true);
            node.Attribute("fdid", parentId,false);
            node.Attribute("fdd", description,true);
            node.CloseNodeTag();
            node.CloseCommand();
            node.GetXMLCommand();
            msg = CDSSMsg.getInstance();
            node.Execute(sessionid, msg, 0);
            // Only a negative code counts as failure; 0 and positive codes fall through to reading
            // the reply.
            int resultCode = msg.getResultCode();
            MSTRLog.logTrace("IDSSXMLObjectServer.CreateFolder", "Result Code: " + resultCode);
            if(resultCode < 0)
            {
                // On failure the reply's first string, read from MsgBegin on, is taken as the
                // error text.
                msg.MsgBegin();
                String msgStr;
                try {
                    msgStr = msg.UnPackString();
                } catch (MSTRWebAPIException mstrapiex) {
                    // If no text can be unpacked from the reply, the message comes from
                    // ErrorMsgLib for the same code instead.
                    msgStr = ErrorMsgLib.getAndFormatString(resultCode);
                }
                // The code is logged in hex, so a code of -1 appears as 0xffffffff.
                MSTRLog.logError("IDSSXMLObjectServer.CreateFolder", "0x" + Integer.toHexString(resultCode) + ": " + msgStr);
                throw new MSTRWebAPIException(msgStr, resultCode);
            }
            // On success the answer is the reply's first string.
            msg.MsgBegin();
            return msg.UnPackString();
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLObjectServer.CreateFolder", "function exited");
            perfManager.finish();
        }
    }

    /**
     * Sends dobj with the object id and type. Nothing is returned, so success shows only as the
     * absence of an exception.
     */
    @Override
    public void DeleteObject(String sessionid, String objectID, int objectType)
        throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLObjectServer.DeleteObject", "function entered");
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        perfManager.init("IDSSXMLObjectServer.DeleteObject");
        try
        {
            CDSSXMLCommand node = new CDSSXMLCommand();
            node.setPerfManager(perfManager);
            IDSSMsg msg;
            node.OpenCommand();
            node.OpenTag("dobj");
            node.SessionID(sessionid);
            // The id passes false as Attribute's third argument, as every id attribute in the
            // hand-built commands does; only the name and description in CreateFolder pass true.
            node.Attribute("oid", objectID,false);
            node.Attribute("ot", objectType);
            node.CloseNodeTag();
            node.CloseCommand();
            node.GetXMLCommand();
            msg = CDSSMsg.getInstance();
            node.Execute(sessionid, msg, 0);
            int resultCode = msg.getResultCode();
            MSTRLog.logTrace("IDSSXMLObjectServer.DeleteObject", "Result Code: " + resultCode);
            if(resultCode < 0)
            {
                msg.MsgBegin();
                String msgStr;
                try {
                    msgStr = msg.UnPackString();
                } catch (MSTRWebAPIException mstrapiex) {
                    msgStr = ErrorMsgLib.getAndFormatString(resultCode);
                }
                MSTRLog.logError("IDSSXMLObjectServer.DeleteObject", "0x" + Integer.toHexString(resultCode) + ": " + msgStr);
                throw new MSTRWebAPIException(msgStr, resultCode);
            }
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLObjectServer.DeleteObject", "function exited");
            perfManager.finish();
        }
    }

    /**
     * Sends go with the id, type, sources, level and the two broadcast flags, and returns the
     * reply's first string. getRoot reuses this form; the newer overloads further down send the
     * same tag through Run, with paging and property attributes as well.
     */
    @Override
    public String FindObject(String sessionid, String objectID, int objectType, int objectSources,
            int level, int bBroadcastCache, int bBroadcastExecution)
        throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLObjectServer.FindObject", "function entered");
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        perfManager.init("IDSSXMLObjectServer.FindObject");
        try
        {
            CDSSXMLCommand node = new CDSSXMLCommand();
            node.setPerfManager(perfManager);
            IDSSMsg msg;
            node.OpenCommand();
            node.OpenTag("go");
            node.SessionID(sessionid);
            node.Attribute("oid", objectID,false);
            node.Attribute("ot", objectType);
            node.Attribute("os", objectSources);
            node.Attribute("lv", level);
            node.Attribute("bb", bBroadcastCache);
            node.Attribute("bc", bBroadcastExecution);
            node.CloseNodeTag();
            node.CloseCommand();
            node.GetXMLCommand();
            msg = CDSSMsg.getInstance();
            node.Execute(sessionid, msg, 0);
            int resultCode = msg.getResultCode();
            MSTRLog.logTrace("IDSSXMLObjectServer.FindObject", "Result Code: " + resultCode);
            if(resultCode < 0)
            {
                msg.MsgBegin();
                String msgStr;
                try {
                    msgStr = msg.UnPackString();
                } catch (MSTRWebAPIException mstrapiex) {
                    msgStr = ErrorMsgLib.getAndFormatString(resultCode);
                }
                MSTRLog.logError("IDSSXMLObjectServer.FindObject", "0x" + Integer.toHexString(resultCode) + ": " + msgStr);
                throw new MSTRWebAPIException(msgStr, resultCode);
            }
            msg.MsgBegin();
            return msg.UnPackString();
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLObjectServer.FindObject", "function exited");
            perfManager.finish();
        }
    }

    /**
     * Sends gfid with the content type under fdn, the attribute name CreateFolder uses for the
     * folder name, and returns the first reply string.
     */
    @Override
    public String GetFolderID(String sessionid, int contentType)
        throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLObjectServer.GetFolderID", "function entered");
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        perfManager.init("IDSSXMLObjectServer.GetFolderID");
        try
        {
            CDSSXMLCommand node = new CDSSXMLCommand();
            node.setPerfManager(perfManager);
            IDSSMsg msg;
            node.OpenCommand();
            node.OpenTag("gfid");
            node.SessionID(sessionid);
            node.Attribute("fdn", contentType);
            node.CloseNodeTag();
            node.CloseCommand();
            node.GetXMLCommand();
            msg = CDSSMsg.getInstance();
            node.Execute(sessionid, msg, 0);
            int resultCode = msg.getResultCode();
            MSTRLog.logTrace("IDSSXMLObjectServer.GetFolderID", "Result Code: " + resultCode);
            if(resultCode < 0)
            {
                msg.MsgBegin();
                String msgStr = null;
                try {
                    msgStr = msg.UnPackString();
                } catch (MSTRWebAPIException mstrapiex) {
                    msgStr = ErrorMsgLib.getAndFormatString(resultCode);
                }
                MSTRLog.logError("IDSSXMLObjectServer.GetFolderID", "0x" + Integer.toHexString(resultCode) + ": " + msgStr);
                throw new MSTRWebAPIException(msgStr, resultCode);
            }
            msg.MsgBegin();
            return msg.UnPackString();
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLObjectServer.GetFolderID", "function exited");
            perfManager.finish();
        }
    }

    /**
     * The object XML goes as the element's content. CloseTag, then Node, then CloseNode("gopr")
     * are used here, where the attribute-only commands use CloseNodeTag; the end tag name must
     * match the tag opened. Returns the first reply string.
     */
    @Override
    public String GetProperties(String sessionid, String objectXML, int propertyFlags)
        throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLObjectServer.GetProperties", "function entered");
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        perfManager.init("IDSSXMLObjectServer.GetProperties");
        try
        {
            CDSSXMLCommand node = new CDSSXMLCommand();
            node.setPerfManager(perfManager);
            IDSSMsg msg;
            node.OpenCommand();
            node.OpenTag("gopr");
            node.SessionID(sessionid);
            // The property flags go as fg, the same name used by SetProperties, GetLinkItems and
            // both GetSearchResults forms.
            node.Attribute("fg", propertyFlags);
            node.CloseTag();
            node.Node(objectXML);
            node.CloseNode("gopr");
            node.CloseCommand();
            msg = CDSSMsg.getInstance();
            node.Execute(sessionid, msg, 0);
            int resultCode = msg.getResultCode();
            MSTRLog.logTrace("IDSSXMLObjectServer.GetProperties", "Result Code: " + resultCode);
            if(resultCode < 0)
            {
                msg.MsgBegin();
                String msgStr = null;
                try {
                    msgStr = msg.UnPackString();
                } catch (MSTRWebAPIException mstrapiex) {
                	msgStr = ErrorMsgLib.getAndFormatString(resultCode);
                }
                MSTRLog.logError("IDSSXMLObjectServer.GetProperties", "0x" + Integer.toHexString(resultCode) + ": " + msgStr);
                throw new MSTRWebAPIException(msgStr, resultCode);
            }
            msg.MsgBegin();
            return msg.UnPackString();
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLObjectServer.GetProperties", "function exited");
            perfManager.finish();
        }
    }

    /**
     * Delegates to the older FindObject with an empty object id and object type 8, forwarding the
     * other arguments unchanged. It adds only its own trace lines and starts no perf manager of
     * its own.
     */
    @Override
    public String getRoot(String sessionid, int objectSources, int level, int bBroadcastCache, int bBroadcastExecution)
        throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLObjectServer.getRoot", "function entered");
        try
        {
            return FindObject(sessionid, "", 8, objectSources, level, bBroadcastCache, bBroadcastExecution);
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLObjectServer.getRoot", "function exited");
        }
    }

    /**
     * Polls a search started by Search, identified by MID. The non-negative result code is copied
     * into maxRows. Only a code of 0 reads the reply: its first string is returned and its second
     * goes into searchQuestionXML. Any positive code returns an empty string with an empty
     * question.
     */
    @Override
    public String GetSearchResults(String sessionid, String MID, int propertyFlags, int bBroadcastCache,
            int bBroadcastExecution, StringWrapper searchQuestionXML, IntWrapper maxRows)
        throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLObjectServer.GetSearchResults", "function entered");
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        perfManager.init("IDSSXMLObjectServer.GetSearchResults");
        try
        {
            // Both wrappers are written to later, so a null one fails up front, before anything is
            // sent.
            if(maxRows == null || searchQuestionXML == null)
            {
                MSTRLog.logError("IDSSXMLObjectServer.GetSearchResults", "Null wrapper object passed to GetSearchResults function.");
                throw new MSTRWebAPIException("Null wrapper object passed to GetSearchResults function.");
            }
            CDSSXMLCommand node = new CDSSXMLCommand();
            node.setPerfManager(perfManager);
            IDSSMsg msg;
            node.OpenCommand();
            node.OpenTag("gsr");
            node.SessionID(sessionid);
            node.Attribute("mid", MID,false);
            node.Attribute("fg", propertyFlags);
            node.Attribute("bb", bBroadcastCache);
            node.Attribute("bc", bBroadcastExecution);
            node.CloseNodeTag();
            node.CloseCommand();
            node.GetXMLCommand();
            msg = CDSSMsg.getInstance();
            node.Execute(sessionid, msg, 0);
            int resultCode = msg.getResultCode();
            MSTRLog.logTrace("IDSSXMLObjectServer.GetSearchResults", "Result Code: " + resultCode);
            if(resultCode < 0)
            {
                msg.MsgBegin();
                String msgStr;
                try {
                    msgStr = msg.UnPackString();
                } catch (MSTRWebAPIException mstrapiex) {
                	msgStr = ErrorMsgLib.getAndFormatString(resultCode);
                }
                MSTRLog.logError("IDSSXMLObjectServer.GetSearchResults", "0x" + Integer.toHexString(resultCode) + ": " + msgStr);
                throw new MSTRWebAPIException(msgStr, resultCode);
            }
            // Example: a code of 5 leaves maxRows at 5 and returns "" below, while a code of 0
            // sets it to 0 and reads the results.
            maxRows.setInt(resultCode);
            String msgStr = "";
            // The question is cleared first so that a caller never keeps a value from an earlier
            // call when the code is positive.
            searchQuestionXML.setString("");
            if(resultCode == 0)
            {
                msg.MsgBegin();

                // First string is the search results, the second one the search question XML.
                msgStr = msg.UnPackString();
                // If the second unpack throws, the catch below copies the results string into the
                // question and logs a warning instead of failing the call.
                try
                {
                    searchQuestionXML.setString(msg.UnPackString());
                }
                catch (MSTRWebAPIException mstrapiex)
                {
                	// will run into this if an older version of the server is being connected to
                    searchQuestionXML.setString(msgStr);
                    MSTRLog.logWarning("IDSSXMLObjectServer.GetSearchResults", "Search Question XML not found.  Earlier version of server assumed.");
                }
            }
            return msgStr;
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLObjectServer.GetSearchResults", "function exited");
            perfManager.finish();
        }
    }

    /**
     * Sends pgs with the search id as mid, the same attribute GetSearchResults uses to name the
     * search; nothing is returned.
     */
    @Override
    public void PurgeSearch(String sessionid, String searchID)
        throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLObjectServer.PurgeSearch", "function entered");
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        perfManager.init("IDSSXMLObjectServer.PurgeSearch");
        try
        {
            CDSSXMLCommand node = new CDSSXMLCommand();
            node.setPerfManager(perfManager);
            IDSSMsg msg;
            node.OpenCommand();
            node.OpenTag("pgs");
            node.SessionID(sessionid);
            node.Attribute("mid", searchID,false);
            node.CloseNodeTag();
            node.CloseCommand();
            node.GetXMLCommand();
            msg = CDSSMsg.getInstance();
            node.Execute(sessionid, msg, 0);
            int resultCode = msg.getResultCode();
            MSTRLog.logTrace("IDSSXMLObjectServer.PurgeSearch", "Result Code: " + resultCode);
            if(resultCode < 0)
            {
                msg.MsgBegin();
                String msgStr = null;
                try {
                    msgStr = msg.UnPackString();
                } catch (MSTRWebAPIException mstrapiex) {
                	msgStr = ErrorMsgLib.getAndFormatString(resultCode);
                }
                MSTRLog.logError("IDSSXMLObjectServer.PurgeSearch", "0x" + Integer.toHexString(resultCode) + ": " + msgStr);
                throw new MSTRWebAPIException(msgStr, resultCode);
            }
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLObjectServer.PurgeSearch", "function exited");
            perfManager.finish();
        }
    }

    /**
     * Sends srch with the search definition XML as content and returns the reply's message id
     * rather than any unpacked string. That id is the search id given later to GetSearchResults
     * and PurgeSearch.
     */
    @Override
    public String Search(String sessionid, String objectXML)
        throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLObjectServer.Search", "function entered");
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        perfManager.init("IDSSXMLObjectServer.Search");
        try
        {
            CDSSXMLCommand node = new CDSSXMLCommand();
            node.setPerfManager(perfManager);
            IDSSMsg msg;
            node.OpenCommand();
            node.OpenTag("srch");
            node.SessionID(sessionid);
            node.CloseTag();
            node.Node(objectXML);
            node.CloseNode("srch");
            node.CloseCommand();
            node.GetXMLCommand();
            msg = CDSSMsg.getInstance();
            node.Execute(sessionid, msg, 0);
            int resultCode = msg.getResultCode();
            MSTRLog.logTrace("IDSSXMLObjectServer.Search", "Result Code: " + resultCode);
            if(resultCode < 0)
            {
                msg.MsgBegin();
                String msgStr = null;
                try {
                    msgStr = msg.UnPackString();
                } catch (MSTRWebAPIException mstrapiex) {
                	msgStr = ErrorMsgLib.getAndFormatString(resultCode);
                }
                MSTRLog.logError("IDSSXMLObjectServer.Search", "0x" + Integer.toHexString(resultCode) + ": " + msgStr);
                throw new MSTRWebAPIException(msgStr, resultCode);
            }
            // Nothing is unpacked on success; only the id of the reply is used.
            return msg.getMessageID();
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLObjectServer.Search", "function exited");
            perfManager.finish();
        }
    }

    /**
     * Sends sopr with the flags as fg and the object XML as content, built the same way as
     * GetProperties; nothing is returned.
     */
    @Override
    public void SetProperties(String sessionid, String objectXML, int propertyFlags)
        throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLObjectServer.SetProperties", "function entered");
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        perfManager.init("IDSSXMLObjectServer.SetProperties");
        try
        {
            CDSSXMLCommand node = new CDSSXMLCommand();
            node.setPerfManager(perfManager);
            IDSSMsg msg;
            node.OpenCommand();
            node.OpenTag("sopr");
            node.SessionID(sessionid);
            node.Attribute("fg", propertyFlags);
            node.CloseTag();
            node.Node(objectXML);
            node.CloseNode("sopr");
            node.CloseCommand();
            msg = CDSSMsg.getInstance();
            node.Execute(sessionid, msg, 0);
            int resultCode = msg.getResultCode();
            MSTRLog.logTrace("IDSSXMLObjectServer.SetProperties", "Result Code: " + resultCode);
            if(resultCode < 0)
            {
                msg.MsgBegin();
                String msgStr = null;
                try {
                    msgStr = msg.UnPackString();
                } catch (MSTRWebAPIException mstrapiex) {
                	msgStr = ErrorMsgLib.getAndFormatString(resultCode);
                }
                MSTRLog.logError("IDSSXMLObjectServer.SetProperties", "0x" + Integer.toHexString(resultCode) + ": " + msgStr);
                throw new MSTRWebAPIException(msgStr, resultCode);
            }
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLObjectServer.SetProperties", "function exited");
            perfManager.finish();
        }
    }

	/**
	 * Sends gli with the two broadcast flags, the property flags and the object XML as content,
	 * and returns the first reply string.
	 */
	@Override
	public String GetLinkItems(String sessionid, String objectXML, int bBroadcastCache, int bBroadcastExecution, int propertyFlags) throws MSTRWebAPIException {

		MSTRLog.logTrace("IDSSXMLObjectServer.GetLinkItems", "function entered");
		WebAPIPerfManager perfManager = new WebAPIPerfManager();
		perfManager.init("IDSSXMLObjectServer.GetLinkItems");
		try
		{
			CDSSXMLCommand node = new CDSSXMLCommand();
			node.setPerfManager(perfManager);
			IDSSMsg msg;
			node.OpenCommand();
			node.OpenTag("gli");
			node.SessionID(sessionid);
			node.Attribute("bb", bBroadcastCache);
			node.Attribute("bc", bBroadcastExecution);
			node.Attribute("fg", propertyFlags);			
			node.CloseTag();
			node.Node(objectXML);
			node.CloseNode("gli");
			node.CloseCommand();

			msg = CDSSMsg.getInstance();
			node.Execute(sessionid, msg, 0);
			int resultCode = msg.getResultCode();
			MSTRLog.logTrace("IDSSXMLObjectServer.GetLinkItems", "Result Code: " + resultCode);
			if(resultCode < 0)
			{
				String msgStr = null;
				try {
					msgStr = msg.UnPackString();
				} catch (MSTRWebAPIException mstrapiex) {
					msgStr = ErrorMsgLib.getAndFormatString(resultCode);
				}
				MSTRLog.logError("IDSSXMLObjectServer.GetLinkItems", "0x" + Integer.toHexString(resultCode) + ": " + msgStr);
				throw new MSTRWebAPIException(msgStr, resultCode);
			}
			msg.MsgBegin();
			return msg.UnPackString();
		}
		finally
		{
			MSTRLog.logTrace("IDSSXMLObjectServer.GetLinkItems", "function exited");
			perfManager.finish();
		}
	}

	/**
	 * Sends sli with the object XML as content; nothing is returned.
	 */
	@Override
	public void SetLinkItems(String sessionid, String objectXML) throws MSTRWebAPIException {
		MSTRLog.logTrace("IDSSXMLObjectServer.SetLinkItems", "function entered");
		WebAPIPerfManager perfManager = new WebAPIPerfManager();
		perfManager.init("IDSSXMLObjectServer.SetLinkItems");
		try
		{
			CDSSXMLCommand node = new CDSSXMLCommand();
			node.setPerfManager(perfManager);
			IDSSMsg msg;
			node.OpenCommand();
			node.OpenTag("sli");
			node.SessionID(sessionid);
			node.CloseTag();
			node.Node(objectXML);
			node.CloseNode("sli");
			node.CloseCommand();

			msg = CDSSMsg.getInstance();
			node.Execute(sessionid, msg, 0);
			int resultCode = msg.getResultCode();
			MSTRLog.logTrace("IDSSXMLObjectServer.SetLinkItems", "Result Code: " + resultCode);
			if(resultCode < 0)
			{
				String msgStr = null;
				try {
					msgStr = msg.UnPackString();
				} catch (MSTRWebAPIException mstrapiex) {
					msgStr = ErrorMsgLib.getAndFormatString(resultCode);
				}
				MSTRLog.logError("IDSSXMLObjectServer.SetLinkItems", "0x" + Integer.toHexString(resultCode) + ": " + msgStr);
				throw new MSTRWebAPIException(msgStr, resultCode);
			}
		}
		finally
		{
			MSTRLog.logTrace("IDSSXMLObjectServer.SetLinkItems", "function exited");
			perfManager.finish();
		}		
	}

	/**
	 * Sends dli with the object XML as content; nothing is returned.
	 */
	@Override
	public void DeleteLinkItems(String sessionid, String objectXML) throws MSTRWebAPIException {
		MSTRLog.logTrace("IDSSXMLObjectServer.DeleteLinkItems", "function entered");
		WebAPIPerfManager perfManager = new WebAPIPerfManager();
		perfManager.init("IDSSXMLObjectServer.DeleteLinkItems");
		try
		{
			CDSSXMLCommand node = new CDSSXMLCommand();
			node.setPerfManager(perfManager);
			IDSSMsg msg;
			node.OpenCommand();
			node.OpenTag("dli");
			node.SessionID(sessionid);
			node.CloseTag();
			node.Node(objectXML);
			node.CloseNode("dli");
			node.CloseCommand();

			msg = CDSSMsg.getInstance();
			node.Execute(sessionid, msg, 0);
			int resultCode = msg.getResultCode();
			MSTRLog.logTrace("IDSSXMLObjectServer.DeleteLinkItems", "Result Code: " + resultCode);
			if(resultCode < 0)
			{
				String msgStr = null;
				try {
					msgStr = msg.UnPackString();
				} catch (MSTRWebAPIException mstrapiex) {
					msgStr = ErrorMsgLib.getAndFormatString(resultCode);
				}
				MSTRLog.logError("IDSSXMLObjectServer.DeleteLinkItems", "0x" + Integer.toHexString(resultCode) + ": " + msgStr);
				throw new MSTRWebAPIException(msgStr, resultCode);
			}
		}
		finally
		{
			MSTRLog.logTrace("IDSSXMLObjectServer.DeleteLinkItems", "function exited");
			perfManager.finish();
		}	
	}

	/**
	 * From here on most methods are a single Run call: a method name for logs, the tag, the
	 * session, attributes as name-then-value pairs, and an optional body. null is passed where a
	 * command has no attributes or no body.
	 */
	public String GetFlexProperties(String sessionID) throws MSTRWebAPIException {
		return Run("GetFlexProperties", "gflx", sessionID, null, null);
	}

	/**
	 * Each user id travels as its own uid element built by List; an empty or null list yields an
	 * empty body.
	 */
	public String FindUserObjects(String sessionID, List<String> userIDs, int flags) throws MSTRWebAPIException {
		return Run("FindUserObjects", "fuo", sessionID, new Object[] { "flg", flags }, List("uid", userIDs));
	}

	/**
	 * Two forms send mua: this one without attributes and the next with flg. The answer XML is the
	 * body either way.
	 */
	public String ManipulateUserAnswer(String sessionID, String answerXML) throws MSTRWebAPIException {
		return Run("ManipulateUserAnswer", "mua", sessionID, null, answerXML);
	}

	public String ManipulateUserAnswer(String sessionID, String answerXML, int flags) throws MSTRWebAPIException {
		return Run("ManipulateUserAnswer", "mua", sessionID, new Object[] { "flg", flags }, answerXML);
	}

	/**
	 * MoveObject and CopyObject send the same five attributes, under the different tags mvo and
	 * cpo.
	 */
	public String MoveObject(String sessionID, String objectID, int objectType, int flags, String name, String folderID) throws MSTRWebAPIException {
		return Run("MoveObject", "mvo", sessionID, new Object[] { "oid", objectID, "tp", objectType, "flg", flags, "n", name, "fid", folderID }, null);
	}

	public String CertifyObject(String sessionID, String objectID, int objectType, int certify, int flags) throws MSTRWebAPIException {
		return Run("CertifyObject", "cto", sessionID, new Object[] { "oid", objectID, "tp", objectType, "ct", certify, "flg", flags }, null);
	}

	/**
	 * Each chunk in data becomes its own base64 data element, in list order; null chunks add
	 * nothing.
	 */
	public String UploadWallet(String sessionID, String objectID, String mediaType, String fileName, int executionFlags, int resultFlags, List<byte[]> data) throws MSTRWebAPIException {
		return Run("UploadWallet", "upw", sessionID, new Object[] { "oid", objectID, "mt", mediaType, "fn", fileName, "ef", executionFlags, "rf", resultFlags }, Data("data", data));
	}

	public String ExecuteBulkSave(String sessionID, String saveXML) throws MSTRWebAPIException {
		return Run("ExecuteBulkSave", "bsv", sessionID, null, saveXML);
	}

	public String SaveObject(String sessionID, String objectID, int objectType, String objectXML, int flags) throws MSTRWebAPIException {
		return Run("SaveObject", "svo", sessionID, new Object[] { "oid", objectID, "tp", objectType, "flg", flags }, objectXML);
	}

	/**
	 * The body joins the object XML, one inf element with the info bytes, and one data element per
	 * chunk. Xml turns a null object XML into "", so the text null never enters the body through
	 * it.
	 */
	public String SaveObject(String sessionID, String objectID, int objectType, String objectXML, int flags, byte[] info, List<byte[]> data) throws MSTRWebAPIException {
		return Run("SaveObject", "svo", sessionID, new Object[] { "oid", objectID, "tp", objectType, "flg", flags }, Xml(objectXML) + Data("inf", info) + Data("data", data));
	}

	public String PropagateToChildren(String sessionID, String objectID, int flags) throws MSTRWebAPIException {
		return Run("PropagateToChildren", "ptc", sessionID, new Object[] { "oid", objectID, "flg", flags }, null);
	}

	public String CopyObject(String sessionID, String objectID, int objectType, int flags, String name, String folderID) throws MSTRWebAPIException {
		return Run("CopyObject", "cpo", sessionID, new Object[] { "oid", objectID, "tp", objectType, "flg", flags, "n", name, "fid", folderID }, null);
	}

	/**
	 * Sends sao with the extra flags as xflg beside flg, and the object XML as the body.
	 */
	public String SaveAsObject(String sessionID, String name, int objectType, String folderID, String objectXML, int flags, int extraFlags) throws MSTRWebAPIException {
		return Run("SaveAsObject", "sao", sessionID, new Object[] { "n", name, "tp", objectType, "fid", folderID, "flg", flags, "xflg", extraFlags }, objectXML);
	}

	public String ApplyRuntimeSettings(String sessionID) throws MSTRWebAPIException {
		return Run("ApplyRuntimeSettings", "ars", sessionID, null, null);
	}

	public String GetFilterExpression(String sessionID, String filterXML) throws MSTRWebAPIException {
		return Run("GetFilterExpression", "gfe", sessionID, null, filterXML);
	}

	public String GetServerDefID(String sessionID) throws MSTRWebAPIException {
		return Run("GetServerDefID", "gsdi", sessionID, null, null);
	}

	/**
	 * current is a Boolean rather than a boolean, so it may be null and is passed on as such.
	 */
	public String GetServerDef(String sessionID, Boolean current) throws MSTRWebAPIException {
		return Run("GetServerDef", "gsvd", sessionID, new Object[] { "cur", current }, null);
	}

	/**
	 * Here bb and bc carry the block begin and count, the same names the older FindObject uses for
	 * its broadcast flags.
	 */
	public String FindObjectByPath(String sessionID, int objectType, int flags, int level, int blockBegin, int blockCount, String path, int searchFlags) throws MSTRWebAPIException {
		return Run("FindObjectByPath", "fop", sessionID, new Object[] { "tp", objectType, "flg", flags, "lvl", level, "bb", blockBegin, "bc", blockCount, "pth", path, "sf", searchFlags }, null);
	}

	public String GetConfiguredDSNs(String sessionID) throws MSTRWebAPIException {
		return Run("GetConfiguredDSNs", "gdsn", sessionID, null, null);
	}

	public String GetTransactionReportXML(String sessionID, String objectID) throws MSTRWebAPIException {
		return Run("GetTransactionReportXML", "gtrx", sessionID, new Object[] { "oid", objectID }, null);
	}

	/**
	 * bc is the block count here too, with lim carrying the limit.
	 */
	public String GetSearchSuggestions(String sessionID, String prefix, int blockCount, int limit) throws MSTRWebAPIException {
		return Run("GetSearchSuggestions", "gss2", sessionID, new Object[] { "pfx", prefix, "bc", blockCount, "lim", limit }, null);
	}

	public String GetQuickSearchStatus(String sessionID, int flags) throws MSTRWebAPIException {
		return Run("GetQuickSearchStatus", "gqss", sessionID, new Object[] { "flg", flags }, null);
	}

	/**
	 * act selects the action, and the parameters XML is the body.
	 */
	public String ChangeJournalCommon(String sessionID, int action, String parametersXML) throws MSTRWebAPIException {
		return Run("ChangeJournalCommon", "cjc", sessionID, new Object[] { "act", action }, parametersXML);
	}

	/**
	 * The source info map becomes one kv element per entry, in the map's iteration order.
	 */
	public String getAndSetExternalSourceInfo(String sessionID, int type, String connectionID, int connectionType, String dbInstanceID, String sqlType, Map<String, String> sourceInfo) throws MSTRWebAPIException {
		return Run("getAndSetExternalSourceInfo", "gsesi", sessionID, new Object[] { "tp", type, "cid", connectionID, "ctp", connectionType, "dbid", dbInstanceID, "sqt", sqlType }, Map(sourceInfo));
	}

	public String ChangeObjectID(String sessionID, String objectID, int objectType, String newID) throws MSTRWebAPIException {
		return Run("ChangeObjectID", "coid", sessionID, new Object[] { "oid", objectID, "tp", objectType, "nid", newID }, null);
	}

	public String SearchIndexCommon(String sessionID, int action, String objectID, String value) throws MSTRWebAPIException {
		return Run("SearchIndexCommon", "sic", sessionID, new Object[] { "act", action, "oid", objectID, "val", value }, null);
	}

	public String createLocale(String sessionID, String name, int lcid, int localeID, String description, int flags) throws MSTRWebAPIException {
		return Run("createLocale", "crl", sessionID, new Object[] { "n", name, "lcid", lcid, "lid", localeID, "desc", description, "flg", flags }, null);
	}

	/**
	 * Sends mlil with the language, action, pattern, edit type, translation and locale, all as
	 * attributes with no body; lgid is an int here.
	 */
	public String manipulateLocaleLinkedToInterfaceLanguage(String sessionID, int languageID, int action, String pattern, int editType, String translation, int localeID) throws MSTRWebAPIException {
		return Run("manipulateLocaleLinkedToInterfaceLanguage", "mlil", sessionID, new Object[] { "lgid", languageID, "act", action, "pat", pattern, "et", editType, "trn", translation, "lid", localeID }, null);
	}

	/**
	 * As above, for a language given by its id as text.
	 */
	public String manipulateLocaleLinkedToInterfaceLanguage(String sessionID, String languageID, int action, String pattern, int editType, String translation, int localeID) throws MSTRWebAPIException {
		return Run("manipulateLocaleLinkedToInterfaceLanguage", "mlil", sessionID, new Object[] { "lgid", languageID, "act", action, "pat", pattern, "et", editType, "trn", translation, "lid", localeID }, null);
	}

	public String updateTranslations(String sessionID, String objectID, int objectType, String translationsXML) throws MSTRWebAPIException {
		return Run("updateTranslations", "utr", sessionID, new Object[] { "oid", objectID, "tp", objectType }, translationsXML);
	}

	public String listTranslations(String sessionID, String requestXML) throws MSTRWebAPIException {
		return Run("listTranslations", "ltr", sessionID, null, requestXML);
	}

	public String GetDependencies(String sessionID, String objectID, int objectType, int objectSubType, int flags) throws MSTRWebAPIException {
		return Run("GetDependencies", "gdep", sessionID, new Object[] { "oid", objectID, "tp", objectType, "stp", objectSubType, "flg", flags }, null);
	}

	public String GetCubeSecurityFilters(String sessionID, String objectID, String cubeID) throws MSTRWebAPIException {
		return Run("GetCubeSecurityFilters", "gcsf", sessionID, new Object[] { "oid", objectID, "cbid", cubeID }, null);
	}

	/**
	 * Each filter entry becomes a kv element, and a null value is sent as an empty v.
	 */
	public String UpdateCubeSecurityFilters(String sessionID, String cubeID, Map<String, String> securityFilters) throws MSTRWebAPIException {
		return Run("UpdateCubeSecurityFilters", "ucsf", sessionID, new Object[] { "cbid", cubeID }, Map(securityFilters));
	}

	/**
	 * Each property id becomes a pid element through String.valueOf; for example, ids 3 and 7 give
	 * <pid v="3"/><pid v="7"/>.
	 */
	public String GetVLDBInheritedValuesAsJSON(String sessionID, String objectID, int objectType, String instanceID, String propertySetID, List<Integer> propertyIDs) throws MSTRWebAPIException {
		return Run("GetVLDBInheritedValuesAsJSON", "gvldb", sessionID, new Object[] { "oid", objectID, "tp", objectType, "iid", instanceID, "psid", propertySetID }, List("pid", propertyIDs));
	}

	/**
	 * True only when the reply, trimmed, is exactly 1; 0, an empty reply or any other text gives
	 * false. Example: "1\n" is true and "true" is false.
	 */
	public boolean IsFeatureEnabled(String sessionID, String featureName) throws MSTRWebAPIException {
		return "1".equals(Run("IsFeatureEnabled", "ife", sessionID, new Object[] { "fn", featureName }, null).trim());
	}

	/**
	 * Reads the reply the same way as IsFeatureEnabled: only a trimmed 1 is true.
	 */
	public boolean isFeatureFlagExisted(String sessionID, String featureFlagID) throws MSTRWebAPIException {
		return "1".equals(Run("isFeatureFlagExisted", "iffe", sessionID, new Object[] { "ffid", featureFlagID }, null).trim());
	}

	public String GetSystemLinkID(String sessionID, String projectSourceID, int linkType) throws MSTRWebAPIException {
		return Run("GetSystemLinkID", "gsli", sessionID, new Object[] { "psid", projectSourceID, "lt", linkType }, null);
	}

	/**
	 * cubeIDs must not be null, because Arrays.asList rejects a null array before anything is
	 * sent. Each id becomes a cbid element.
	 */
	public String GetUserDICubeInfo(String sessionID, String[] cubeIDs, int flags) throws MSTRWebAPIException {
		return Run("GetUserDICubeInfo", "gudc", sessionID, new Object[] { "flg", flags }, List("cbid", java.util.Arrays.asList(cubeIDs)));
	}

	public String SaveSearchEngineProperties(String sessionID, String autoStart, String indexLocation, String stopWordsXML) throws MSTRWebAPIException {
		// autoStart is a String and is sent as given; the stop words XML is the body.
		return Run("SaveSearchEngineProperties", "ssep", sessionID, new Object[] { "as", autoStart, "il", indexLocation }, stopWordsXML);
	}

	public String GetSystemFunctions(String sessionID, int flags) throws MSTRWebAPIException {
		return Run("GetSystemFunctions", "gsfn", sessionID, new Object[] { "flg", flags }, null);
	}

	public String ChangeJournalSearch(String sessionID, int maxObjects, String searchXML) throws MSTRWebAPIException {
		return Run("ChangeJournalSearch", "cjs", sessionID, new Object[] { "mo", maxObjects }, searchXML);
	}

	/**
	 * Uses ExecuteCommandMsg rather than Run because it needs the reply's result code as well as
	 * its text. status may be null, in which case the code is dropped; a reply with no data gives
	 * an empty answer.
	 */
	public String GetChangeJournalSearchResults(String sessionID, String searchID, IntWrapper status, int blockBegin, int blockCount) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLObjectServer.GetChangeJournalSearchResults", "cjsr", sessionID, new Object[] { "srid", searchID, "bb", blockBegin, "bc", blockCount }, null);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
		// Checked before MsgBegin, so an empty reply returns "" without any unpack attempt.
		if (!msg.isThereData()) {
			return "";
		}
		msg.MsgBegin();
		return msg.UnPackString();
	}

	public String GetFeatureInfos(String sessionID) throws MSTRWebAPIException {
		return Run("GetFeatureInfos", "gfi", sessionID, null, null);
	}

	public String ChangeFeatureStatus(String sessionID, String featuresXML) throws MSTRWebAPIException {
		return Run("ChangeFeatureStatus", "cfs", sessionID, null, featuresXML);
	}

	public String ObjectLock(String sessionID, String lockXML) throws MSTRWebAPIException {
		return Run("ObjectLock", "olk", sessionID, null, lockXML);
	}

	public String InvokeSourceManipulator(String sessionID, String manipulationXML) throws MSTRWebAPIException {
		return Run("InvokeSourceManipulator", "ism", sessionID, null, manipulationXML);
	}

	public String GetSourceManipulatorDelta(String sessionID, String requestXML) throws MSTRWebAPIException {
		return Run("GetSourceManipulatorDelta", "gsmd", sessionID, null, requestXML);
	}

	/**
	 * The three XML inputs go into mtx, tks and sym elements. A null one adds no element, so only
	 * the inputs given are sent.
	 */
	public String ParseMetric(String sessionID, String objectID, String metricXML, String tokenStreamXML, String symbolsXML, int action, int macros, String newObjectName) throws MSTRWebAPIException {
		return Run("ParseMetric", "pmt", sessionID, new Object[] { "oid", objectID, "act", action, "mac", macros, "n", newObjectName }, Element("mtx", metricXML) + Element("tks", tokenStreamXML) + Element("sym", symbolsXML));
	}

	public String getAllPalettes(String sessionID) throws MSTRWebAPIException {
		return Run("getAllPalettes", "gapl", sessionID, null, null);
	}

	public String DeletePalette(String sessionID, String paletteID) throws MSTRWebAPIException {
		return Run("DeletePalette", "dpl", sessionID, new Object[] { "plid", paletteID }, null);
	}

	public String getExternalSourceInfo(String sessionID, int type, String sourceID, int sourceType) throws MSTRWebAPIException {
		return Run("getExternalSourceInfo", "gesi", sessionID, new Object[] { "tp", type, "sid2", sourceID, "stp", sourceType }, null);
	}

	/**
	 * paletteIDs must not be null, as with GetUserDICubeInfo; each id becomes a plid element.
	 */
	public String UpdateTheme(String sessionID, String themeID, String defaultPaletteID, String[] paletteIDs, int action) throws MSTRWebAPIException {
		return Run("UpdateTheme", "uth", sessionID, new Object[] { "thid", themeID, "dpid", defaultPaletteID, "act", action }, List("plid", java.util.Arrays.asList(paletteIDs)));
	}

	/**
	 * dssType is optional: a null or empty OptionalInt is sent as a null dt, and otherwise its
	 * value is boxed.
	 */
	public String ParseModel(String sessionID, String objectID, int objectType, java.util.OptionalInt dssType, String modelXML, String localSymbolsXML, String workingSetXML, int flags, int asOfIndicator, String messageID) throws MSTRWebAPIException {
		return Run("ParseModel", "pmd", sessionID, new Object[] { "oid", objectID, "ot", objectType,
				"dt", dssType != null && dssType.isPresent() ? Integer.valueOf(dssType.getAsInt()) : null, "fl", flags, "aoi", asOfIndicator, "mid", messageID },
				Element("mdl", modelXML) + Element("sym", localSymbolsXML) + Element("ws", workingSetXML));
	}

	/**
	 * Subject and body always produce elements, empty when null, because null becomes "" before
	 * Escape. Header and footer produce elements only when given, since Element drops null. isHtml
	 * false is passed as null rather than false. Example: subject A&B with no header gives
	 * <sbj>A&amp;B</sbj> and no hdr element.
	 */
	public String SendEmail(String sessionID, List<String> userIDs, int notificationType, String subject, String body, String header, String footer, Map<String, String> extraProperties, boolean isHtml) throws MSTRWebAPIException {
		return Run("SendEmail", "sem", sessionID, new Object[] { "nt", notificationType, "html", isHtml ? Boolean.TRUE : null },
				List("u", userIDs) + Element("sbj", Escape(subject == null ? "" : subject)) + Element("bdy", Escape(body == null ? "" : body))
						+ Element("hdr", header == null ? null : Escape(header)) + Element("ftr", footer == null ? null : Escape(footer)) + Map(extraProperties));
	}

	/**
	 * Prefixes the method name with IDSSXMLObjectServer. so that log and perf names match the
	 * hand-built methods above, then hands the tag, session, attributes and body to
	 * CDSSXMLCommand.ExecuteCommand.
	 */
	private static String Run(String method, String tag, String sessionID, Object[] attributes, String body)
			throws MSTRWebAPIException {
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLObjectServer." + method, tag, sessionID, attributes, body);
	}

	/**
	 * Null becomes "" so that concatenating it into a body never adds the text null.
	 */
	private static String Xml(String xml) {
		return xml == null ? "" : xml;
	}

	/**
	 * The ampersand is replaced first. Were it last, the entities made for <, > and " would be
	 * escaped again, turning < into &amp;lt;. Example: a<"b" becomes a&lt;&quot;b&quot;.
	 * Apostrophes are left as they are; the attributes built here are quoted with double quotes.
	 * text must not be null.
	 */
	private static String Escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The XML in an element of the given name; nothing for null.
	 */
	private static String Element(String name, String xml) {
		// An empty string is not null, so it still yields an empty element such as <sbj></sbj>.
		// The XML is inserted unescaped, so callers passing plain text escape it first, as
		// SendEmail does.
		return xml == null ? "" : "<" + name + ">" + xml + "</" + name + ">";
	}

	/**
	 * One element per value, the value in its v attribute.
	 */
	private static String List(String name, java.util.List<?> values) {
		// A null list yields "", and a null item becomes the text null through String.valueOf.
		// Example: List("uid", [a, b]) gives <uid v="a"/><uid v="b"/>.
		StringBuilder b = new StringBuilder();
		for (int i = 0; values != null && i < values.size(); i++) {
			b.append('<').append(name).append(" v=\"").append(Escape(String.valueOf(values.get(i)))).append("\"/>");
		}
		return b.toString();
	}

	/**
	 * One kv element per entry, with its key and value.
	 */
	private static String Map(java.util.Map<String, String> entries) {
		// A null map gives "", and a null value is sent as v="". Keys are escaped too, since both
		// go into double-quoted attributes.
		StringBuilder b = new StringBuilder();
		if (entries != null) {
			for (java.util.Map.Entry<String, String> e : entries.entrySet()) {
				b.append("<kv k=\"").append(Escape(e.getKey())).append("\" v=\"")
						.append(Escape(e.getValue() == null ? "" : e.getValue())).append("\"/>");
			}
		}
		return b.toString();
	}

	/**
	 * Binary data as base64 in an element of the given name; nothing for null.
	 */
	private static String Data(String name, byte[] data) {
		// Standard base64 without line breaks: bytes 1, 2, 3 become AQID, giving <inf>AQID</inf>
		// for the name inf.
		return data == null ? "" : "<" + name + ">" + java.util.Base64.getEncoder().encodeToString(data) + "</" + name + ">";
	}

	/**
	 * One element per chunk in list order; a null chunk adds nothing, and a null list gives "".
	 */
	private static String Data(String name, java.util.List<byte[]> data) {
		if (data == null) {
			return "";
		}
		StringBuilder parts = new StringBuilder();
		for (byte[] part : data) {
			parts.append(Data(name, part));
		}
		return parts.toString();
	}

	/**
	 * Sends qsrch with the attributes from QuickSearchAttributes and returns the reply text;
	 * per-project failures are read only by SynchronousQuickSearchEx.
	 */
	public String SynchronousQuickSearch(SynchronousQuickSearch params) throws MSTRWebAPIException {
		return Run("SynchronousQuickSearch", "qsrch", params.getSessionID(), QuickSearchAttributes(params), null);
	}

	/**
	 * The answer holds the data, the number of failed projects and, for each, its id, error code
	 * and error text; some project succeeded unless all of those asked for (or the one search,
	 * when none is named) failed.
	 */
	public StringFormatAndErrorData SynchronousQuickSearchEx(SynchronousQuickSearch params)
			throws MSTRWebAPIException {
		// ExecuteCommandMsg is used instead of Run so the reply can be read past its first string.
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLObjectServer.SynchronousQuickSearchEx", "qsrch",
				params.getSessionID(), QuickSearchAttributes(params), null);
		String data = "";
		Map<String, MSTRWebAPIException> exceptions = new java.util.LinkedHashMap<String, MSTRWebAPIException>();
		// The reply is read in this order: the data string, then, when more follows, a count of
		// failed projects, and for each one a project id string, an int error code and a message
		// string. Reading out of this order would misalign every later field.
		if (msg.isThereData()) {
			msg.MsgBegin();
			data = msg.UnPackString();
			if (msg.isThereData()) {
				int failed = msg.UnPackInt();
				for (int i = 0; i < failed; i++) {
					String projectID = msg.UnPackString();
					int code = msg.UnPackInt();
					// Entries are keyed by project id in the order read; a repeated id replaces
					// the earlier entry, leaving fewer entries than the count.
					exceptions.put(projectID, new MSTRWebAPIException(msg.UnPackString(), code));
				}
			}
		}
		String projects = params.getSXProjIDs();
		// The number of projects asked for is 1 when none are named, else the comma-separated
		// count. Example: p1,p2,p3 with two failures gives 2 < 3, so the flag is true; with three
		// failures it is false. split drops trailing empty parts, so p1,p2, counts 2.
		int asked = projects == null || projects.trim().length() == 0 ? 1 : projects.split(",").length;
		return new StringFormatAndErrorData(data, exceptions, exceptions.size() < asked);
	}

	/**
	 * Flat name and value pairs in a fixed order, shared by both quick search methods so they send
	 * the same command. The four settings read through getValue are sent as null when unset, so a
	 * missing one causes no null dereference here.
	 */
	private static Object[] QuickSearchAttributes(SynchronousQuickSearch p) {
		return new Object[] { "cmd", p.getQuickSearchCmd(), "np", p.getNamePattern(), "so", p.getStartObject(),
				"cnt", p.getCount(), "st", p.getSearchType(), "dp", p.getDescriptionPattern(), "rec", p.isRecursive(),
				"imo", p.isIncludeManagedObject(), "rsc", p.isResolveShortcut(), "fds", p.getSearchFolders(),
				"ows", p.getOwnerIds(), "tps", p.getTypes(), "bct", p.getBeginCreateTime(), "ect",
				p.getEndCreateTime(), "bmt", p.getBeginModifyTime(), "emt", p.getEndModifyTime(), "ot",
				p.getOutputType(),
				"vis", p.getQuickSearchVisibility() == null ? null : p.getQuickSearchVisibility().getValue(),
				"cs", p.getQuickSearchCertifiedStatus() == null ? null : p.getQuickSearchCertifiedStatus().getValue(),
				"dt", p.isDossierTemplate(), "dts", p.getDocumentTypes(),
				"ues", p.getUserEnabledStatus() == null ? null : p.getUserEnabledStatus().getValue(),
				"md", p.getQuickSearchMode() == null ? null : p.getQuickSearchMode().getValue(), "tug",
				p.getTargetUserGroupId(), "pids", p.getSXProjIDs(), "soid", p.getSourceObjectId(), "sopid",
				p.getSourceObjectProjectId() };
	}

	/**
	 * This form and the next call the full form with no project id and thumbnail false; this one
	 * also leaves lean false.
	 */
	public String FindObject(String sessionID, String objectID, int objectType, int flags, int level, int blockBegin, int blockCount,
			int propertyFlags, String extParams) throws MSTRWebAPIException {
		return FindObject(sessionID, null, objectID, objectType, flags, level, blockBegin, blockCount, propertyFlags, extParams, false, false);
	}

	public String FindObject(String sessionID, String objectID, int objectType, int flags, int level, int blockBegin, int blockCount,
			int propertyFlags, String extParams, boolean leanDefinition) throws MSTRWebAPIException {
		return FindObject(sessionID, null, objectID, objectType, flags, level, blockBegin, blockCount, propertyFlags, extParams, leanDefinition,
				false);
	}

	/**
	 * An empty project id is sent as null, like a missing one. lean and thmb are TRUE when set and
	 * null otherwise, and the flags travel as os. extParams becomes the body of go.
	 */
	public String FindObject(String sessionID, String projectID, String objectID, int objectType, int flags, int level, int blockBegin,
			int blockCount, int propertyFlags, String extParams, boolean leanDefinition, boolean thumbnail) throws MSTRWebAPIException {
		return Run("FindObject", "go", sessionID, new Object[] { "pid", projectID == null || projectID.length() == 0 ? null : projectID,
				"oid", objectID, "ot", objectType, "os", flags, "lv", level, "bb", blockBegin, "bc", blockCount, "pf", propertyFlags,
				"lean", leanDefinition ? Boolean.TRUE : null, "thmb", thumbnail ? Boolean.TRUE : null }, extParams);
	}

	/**
	 * qs is TRUE or null, and empty searchFields become null; searchXML is the body.
	 */
	public String Search(String sessionID, String searchXML, boolean quickSearch, int searchType, String searchFields, int firstObjectIndex)
			throws MSTRWebAPIException {
		// As in the other Search, the search id is the message id of the reply.
		return CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLObjectServer.Search", "srch", sessionID, new Object[] { "qs", quickSearch ? Boolean.TRUE : null, "st", searchType, "sfd",
				searchFields == null || searchFields.length() == 0 ? null : searchFields, "foi", firstObjectIndex }, searchXML).getMessageID();
	}

	/**
	 * As GetSearchResults: the status wrapper gets the result code; while it is 0 (done) the answer
	 * holds the results and then the search question, which goes into its wrapper.
	 */
	public String GetSearchResults(String sessionID, String searchID, int objectFlags, boolean treeInfo, int blockBegin, int blockCount,
			StringWrapper searchQuestionXML, IntWrapper status, int searchType) throws MSTRWebAPIException {
		// Both wrappers are checked before sending, as in the older form.
		if (status == null || searchQuestionXML == null) {
			MSTRLog.logError("IDSSXMLObjectServer.GetSearchResults", "Null wrapper object passed to GetSearchResults function.");
			throw new MSTRWebAPIException("Null wrapper object passed to GetSearchResults function.");
		}
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLObjectServer.GetSearchResults", "gsr", sessionID, new Object[] { "mid",
				searchID, "fg", objectFlags, "ti", treeInfo ? Boolean.TRUE : null, "bb", blockBegin, "bc", blockCount, "st", searchType }, null);
		int resultCode = msg.getResultCode();
		status.setInt(resultCode);
		searchQuestionXML.setString("");
		// Any non-zero code, or a reply with no data, returns "" with the question already
		// cleared. Example: a code of 2 leaves status at 2 and returns "".
		if (resultCode != 0 || !msg.isThereData()) {
			return "";
		}
		msg.MsgBegin();
		String results = msg.UnPackString();
		// Where the older form catches a failed unpack, this one asks HasMoreData. Either way, a
		// reply holding only one string makes the results serve as the question too.
		searchQuestionXML.setString(msg.HasMoreData() ? msg.UnPackString() : results);
		return results;
	}
}
