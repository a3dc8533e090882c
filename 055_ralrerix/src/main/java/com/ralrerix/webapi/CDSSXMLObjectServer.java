package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.MSTRLog;

/**
 * Each method here follows one pattern. It builds a single XML command tagged with the session,
 * runs it, and reads a negative result code as failure. Output is read back from the reply message
 * as strings, in order.
 */
class CDSSXMLObjectServer implements IDSSXMLObjectServer {
    @Override
    public String CreateFolder(String sessionid, String name, String parentId, String description)
        throws MSTRWebAPIException
    {
        // Trace entry and exit bracket the whole call. The exit trace sits in the finally block,
        // so it is logged even when the call throws.
        MSTRLog.logTrace("IDSSXMLObjectServer.CreateFolder", "function entered");
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        // The perf manager is named after the method and attached to the command below, so the
        // timing covers building and running it. finish() in the finally block ends the timing on
        // every path, including exceptions.
        perfManager.init("IDSSXMLObjectServer.CreateFolder");
        try
        {
            CDSSXMLCommand node = new CDSSXMLCommand();
            node.setPerfManager(perfManager);
            IDSSMsg msg;
            node.OpenCommand();
            node.OpenTag("cfd");
            node.SessionID(sessionid);
            // Name and description are passed with true and the parent id with false. Keep each
            // flag paired with the same attribute when adding fields.
            node.Attribute("fdn", name,true);
            node.Attribute("fdid", parentId,false);
            node.Attribute("fdd", description,true);
            node.CloseNodeTag();
            node.CloseCommand();
            node.GetXMLCommand();
            msg = CDSSMsg.getInstance();
            node.Execute(sessionid, msg, 0);
            int resultCode = msg.getResultCode();
            MSTRLog.logTrace("IDSSXMLObjectServer.CreateFolder", "Result Code: " + resultCode);
            // Only negative codes are errors. Zero and positive codes fall through to read the
            // reply.
            if(resultCode < 0)
            {
                // The message is rewound before reading, so the error text is taken from the first
                // string of the reply.
                msg.MsgBegin();
                String msgStr;
                try {
                    msgStr = msg.UnPackString();
                } catch (MSTRWebAPIException mstrapiex) {
                    // If the reply carries no readable string, the error text comes from the
                    // localized table for this code instead. The exception always carries the code
                    // either way.
                    msgStr = ErrorMsgLib.getAndFormatString(resultCode);
                }
                // The code is logged in hex, so -1 shows as 0xffffffff.
                MSTRLog.logError("IDSSXMLObjectServer.CreateFolder", "0x" + Integer.toHexString(resultCode) + ": " + msgStr);
                throw new MSTRWebAPIException(msgStr, resultCode);
            }
            // The reply is rewound, and its first string is returned to the caller.
            msg.MsgBegin();
            return msg.UnPackString();
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLObjectServer.CreateFolder", "function exited");
            perfManager.finish();
        }
    }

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
            node.Attribute("oid", objectID,false);
            // The object type is sent as a plain integer attribute next to the id.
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
                // Delete returns nothing, so success is simply the absence of this exception.
                throw new MSTRWebAPIException(msgStr, resultCode);
            }
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLObjectServer.DeleteObject", "function exited");
            perfManager.finish();
        }
    }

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
            // Both broadcast arguments are ints, passed through unchanged as attributes.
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
                // Initialising to null here has no effect on behaviour, because both branches of
                // the try assign it.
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
            // The flags go on the opening tag. CloseTag, not CloseNodeTag, leaves the element open
            // so the caller's XML can be nested inside it.
            node.Attribute("fg", propertyFlags);
            node.CloseTag();
            // objectXML is inserted as a child node, so it has to be well-formed XML for the
            // command to parse.
            node.Node(objectXML);
            // The closing tag name must match the one passed to OpenTag above, or the command will
            // not be well-formed.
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

    @Override
    public String getRoot(String sessionid, int objectSources, int level, int bBroadcastCache, int bBroadcastExecution)
        throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLObjectServer.getRoot", "function entered");
        try
        {
            // The root is fetched through FindObject with an empty object id and type 8. The other
            // arguments pass straight through.
            return FindObject(sessionid, "", 8, objectSources, level, bBroadcastCache, bBroadcastExecution);
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLObjectServer.getRoot", "function exited");
        }
    }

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
            // Both wrappers are output parameters, so they are checked before anything is sent. A
            // null here fails without contacting the server.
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
            // A non-negative result code is the row count reported by the server, and it is handed
            // back through maxRows.
            maxRows.setInt(resultCode);
            String msgStr = "";
            // The question XML is reset first, so a positive code leaves it as an empty string
            // rather than a stale value.
            searchQuestionXML.setString("");
            // Strings are unpacked only when the code is exactly 0. Any positive code returns ""
            // for both the results and the question.
            if(resultCode == 0)
            {
                msg.MsgBegin();

                // First string is the search results, the second one the search question XML.
                msgStr = msg.UnPackString();
                try
                {
                    // The second string is optional. If it cannot be read, the results string is
                    // copied into the question wrapper, and a warning is logged instead of failing
                    // the call.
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
            // The search to purge is sent under the "mid" attribute, the same one GetSearchResults
            // uses for its MID argument.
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
            // Search sends the caller's XML as the body of the command.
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
            // The return value is the message id of the reply, not a string unpacked from it. That
            // id is what GetSearchResults and PurgeSearch take as their search identifier.
            return msg.getMessageID();
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLObjectServer.Search", "function exited");
            perfManager.finish();
        }
    }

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
            // The reply is read only after Execute has filled it. getInstance supplies a fresh
            // message for this call.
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
			// Broadcast and property flags all go on the opening tag before the nested object XML.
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
				// Here the reply is read for the error text without first calling MsgBegin, unlike
				// the other methods.
				String msgStr = null;
				try {
					msgStr = msg.UnPackString();
				} catch (MSTRWebAPIException mstrapiex) {
					msgStr = ErrorMsgLib.getAndFormatString(resultCode);
				}
				MSTRLog.logError("IDSSXMLObjectServer.GetLinkItems", "0x" + Integer.toHexString(resultCode) + ": " + msgStr);
				throw new MSTRWebAPIException(msgStr, resultCode);
			}
			// On success the reply is rewound, and its first string is returned.
			msg.MsgBegin();
			return msg.UnPackString();
		}
		finally
		{
			MSTRLog.logTrace("IDSSXMLObjectServer.GetLinkItems", "function exited");
			perfManager.finish();
		}
	}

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
			// The body is the caller's XML alone. No attributes besides the session are sent.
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
				// As with the other void methods, returning normally means the server reported a
				// non-negative code.
				throw new MSTRWebAPIException(msgStr, resultCode);
			}
		}
		finally
		{
			MSTRLog.logTrace("IDSSXMLObjectServer.SetLinkItems", "function exited");
			perfManager.finish();
		}		
	}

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
			// The delete uses the same nested-XML layout as the set call. Only the tag name
			// differs.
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
}
