/*
 * Works on inbox messages on the server: duplicating, listing, checking whether saved, removing,
 * saving, setting status and renaming. Most methods build a command by hand: open, function tag,
 * session, attributes, tag close, optional child node and command close. They execute it into a
 * CDSSMsg and treat a negative result code as failure, throwing MSTRWebAPIException with the
 * server's text or, if that cannot be unpacked, the ErrorMsgLib message for the code. On success
 * they read a message id, a string, an int or nothing, each timed by a WebAPIPerfManager finished
 * in a finally block. UpdateMessageDisplayName and the two later overloads pass similar requests
 * to CDSSXMLCommand.ExecuteCommand or ExecuteCommandMsg in a single call.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.MSTRLog;

class CDSSXMLInbox
implements IDSSXMLInbox
{
    /**
     * Sends "dum" with only the message id as an attribute; the copy's id is read as the answer's
     * message id, not as an unpacked string.
     */
    public String DuplicateMessage(String jobId, String msgId) throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLInbox.DuplicateMessage", "function entered");
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        // The timer is started before the try, so finish() in finally always has a started timer.
        perfManager.init("IDSSXMLInbox.DuplicateMessage");
        try
        {
            // Define the server function name
            String errorMsg = "";
            final String SERVER_FUNCTION_NAME = "dum";
            CDSSMsg dssMsg = null;
            String newMsgId;

            //create an XML command
            CDSSXMLCommand oCmd = new CDSSXMLCommand();
            oCmd.setPerfManager(perfManager);

            oCmd.OpenCommand();
            oCmd.OpenTag(SERVER_FUNCTION_NAME);
            oCmd.SessionID(jobId);
            oCmd.Attribute("mid", msgId, false);
            // With no child nodes, the tag is closed in one call instead of CloseTag followed by
            // CloseNode.
            oCmd.CloseNodeTag();
            oCmd.CloseCommand();

            oCmd.GetXMLCommand();

            // execute the command
            dssMsg = CDSSMsg.getInstance();
            oCmd.Execute(jobId, dssMsg, 0);

            // get and analyze the result code
            int resultCode = dssMsg.getResultCode();
            MSTRLog.logTrace("IDSSXMLInbox.DuplicateMessage", "Result Code: "+resultCode);
            // Only negative codes are errors; zero or positive codes go on to reading the new id.
            if (resultCode < 0)
            {
                // construct error message
                dssMsg.MsgBegin();
                try
                {
                    // The server's own error text is preferred over the library message.
                    errorMsg = dssMsg.UnPackString();
                }
                catch (MSTRWebAPIException pe)
                {
                    errorMsg = ErrorMsgLib.getAndFormatString(resultCode);
                }

                // %x shows the code's two's-complement bits, so -1 is logged as 0xffffffff.
                MSTRLog.logError("IDSSXMLInbox.DuplicateMessage", String.format("0x%x: %s", resultCode, errorMsg));
                throw new MSTRWebAPIException(errorMsg, resultCode);
            }

            // extract the result value
            dssMsg.MsgBegin();
            // The id comes from the same CDSSMsg the command was executed into, after MsgBegin.
            newMsgId = dssMsg.getMessageID();
            return newMsgId;
        }
        finally
        {
            // The exit trace and perf finish run whether the method returns the id or throws.
            MSTRLog.logTrace("IDSSXMLInbox:DuplicateMessage", "function exited");
            perfManager.finish();
        }
    }

    /**
     * Sends "gi" with fg, bb and bc as attributes and messageID as the only child node, and
     * returns the unpacked answer string.
     */
    public String GetInboxMessages(String jobId, int fieldGroup,
            int beginBucket, int bucketCount, String messageID)
            throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLInbox.GetInboxMessages", "function entered");
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        perfManager.init("IDSSXMLInbox.GetInboxMessages");
        try
        {
            // Define the server function name
            String errorMsg = "";
            final String SERVER_FUNCTION_NAME = "gi";
            CDSSMsg dssMsg = null;
            String result;

            // create an XML command
            CDSSXMLCommand oCmd = new CDSSXMLCommand();
            oCmd.setPerfManager(perfManager);

            oCmd.OpenCommand();
            oCmd.OpenTag(SERVER_FUNCTION_NAME);
            oCmd.SessionID(jobId);
            oCmd.Attribute("fg", fieldGroup);
            oCmd.Attribute("bb", beginBucket);
            oCmd.Attribute("bc", bucketCount);
            // The three attributes must be in place before this tag close, since messageID is
            // written after it as a node.
            oCmd.CloseTag();
            oCmd.Node(messageID);
            oCmd.CloseNode(SERVER_FUNCTION_NAME);
            oCmd.CloseCommand();

            oCmd.GetXMLCommand();

            // execute the command
            dssMsg = CDSSMsg.getInstance();
            oCmd.Execute(jobId, dssMsg, 0);

            // get and analyze the result code
            int resultCode = dssMsg.getResultCode();
            MSTRLog.logTrace("IDSSXMLInbox.GetInboxMessages", "Result Code: "+resultCode);
            // A negative code throws here, so the string below is read only from a successful
            // answer.
            if (resultCode < 0)
            {
                // construct error message
                dssMsg.MsgBegin();
                try
                {
                    errorMsg = dssMsg.UnPackString();
                }
                catch (MSTRWebAPIException pe)
                {
                    // This fallback applies only when unpacking the server's error text throws.
                    errorMsg = ErrorMsgLib.getAndFormatString(resultCode);
                }

                MSTRLog.logError("IDSSXMLInbox.GetInboxMessages", String.format("0x%x: %s", resultCode, errorMsg));
                throw new MSTRWebAPIException(errorMsg, resultCode);
            }

            // extract the result value
            dssMsg.MsgBegin();
            // MsgBegin comes first, so reading starts at the beginning of the answer.
            result = dssMsg.UnPackString();
            return result;
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLInbox.GetInboxMessages", "function exited");
            perfManager.finish();
        }
    }

    /**
     * Sends "ims" for one message and turns the answer's int into a boolean.
     */
    public boolean IsMessageSaved(String jobId, String messageId)
            throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLInbox.IsMessageSaved", "function entered");
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        perfManager.init("IDSSXMLInbox.IsMessageSaved");
        try
        {
            // Define the server function name
            String errorMsg = "";
            final String SERVER_FUNCTION_NAME = "ims";
            CDSSMsg dssMsg = null;

            // create an XML command
            CDSSXMLCommand oCmd = new CDSSXMLCommand();
            oCmd.setPerfManager(perfManager);

            oCmd.OpenCommand();
            oCmd.OpenTag(SERVER_FUNCTION_NAME);
            oCmd.SessionID(jobId);
            oCmd.Attribute("mid", messageId, false);
            // The message id is the only argument and goes in as an attribute, so the tag closes
            // without any child node.
            oCmd.CloseNodeTag();
            oCmd.CloseCommand();

            oCmd.GetXMLCommand();

            // execute the command
            dssMsg = CDSSMsg.getInstance();
            oCmd.Execute(jobId, dssMsg, 0);

            // get and analyze the result code
            int resultCode = dssMsg.getResultCode();
            MSTRLog.logTrace("IDSSXMLInbox.IsMessageSaved", "Result Code: "+resultCode);
            // A negative code throws before the int is unpacked, so false means the server
            // answered zero, not that the call failed.
            if (resultCode < 0)
            {
                // construct error message
                dssMsg.MsgBegin();
                try
                {
                    errorMsg = dssMsg.UnPackString();
                }
                catch (MSTRWebAPIException pe)
                {
                    errorMsg = ErrorMsgLib.getAndFormatString(resultCode);
                }

                MSTRLog.logError("IDSSXMLInbox.IsMessageSaved", String.format("0x%x: %s", resultCode, errorMsg));
                throw new MSTRWebAPIException(errorMsg, resultCode);
            }

            // extract the result value
            dssMsg.MsgBegin();
            // Any nonzero int counts as saved; for example 2 gives true and 0 gives false.
            return (dssMsg.UnPackInt() == 0) ? false : true;
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLInbox.IsMessageSaved", "function exited");
            perfManager.finish();
        }
    }

    /**
     * Sends "ri" with fg as its only attribute besides the session and the message id as a child
     * node, unlike "dum" and "ims", which put mid in an attribute.
     */
    public String RemoveFromInbox(String jobId, String messageId, int fieldGroup)
            throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLInbox.RemoveFromInbox", "function entered");
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        perfManager.init("IDSSXMLInbox.RemoveFromInbox");
        try
        {
            // Define the server function name
            String errorMsg = "";
            final String SERVER_FUNCTION_NAME = "ri";
            CDSSMsg dssMsg = null;
            String result;

            // create an XML command
            CDSSXMLCommand oCmd = new CDSSXMLCommand();
            oCmd.setPerfManager(perfManager);

            oCmd.OpenCommand();
            oCmd.OpenTag(SERVER_FUNCTION_NAME);
            oCmd.SessionID(jobId);
            oCmd.Attribute("fg", fieldGroup);
            oCmd.CloseTag();
            // The message id is written as node content here, not as an mid attribute.
            oCmd.Node(messageId);
            oCmd.CloseNode(SERVER_FUNCTION_NAME);
            oCmd.CloseCommand();

            oCmd.GetXMLCommand();

            // execute the command
            dssMsg = CDSSMsg.getInstance();
            oCmd.Execute(jobId, dssMsg, 0);

            // get and analyze the result code
            int resultCode = dssMsg.getResultCode();
            MSTRLog.logTrace("IDSSXMLInbox.RemoveFromInbox", "Result Code: "+resultCode);
            // A negative code throws here, so no answer string is read from a failed removal.
            if (resultCode < 0)
            {
                // construct error message
                dssMsg.MsgBegin();
                try
                {
                    errorMsg = dssMsg.UnPackString();
                }
                catch (MSTRWebAPIException pe)
                {
                    errorMsg = ErrorMsgLib.getAndFormatString(resultCode);
                }

                MSTRLog.logError("IDSSXMLInbox.RemoveFromInbox", String.format("0x%x: %s", resultCode, errorMsg));
                throw new MSTRWebAPIException(errorMsg, resultCode);
            }

            // extract the result value
            dssMsg.MsgBegin();
            // The answer string is returned as unpacked, with no further checks.
            result = dssMsg.UnPackString();
            return result;
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLInbox.RemoveFromInbox", "function exited");
            perfManager.finish();
        }
    }

    /**
     * Sends "sti" with mid, fg and stid all as attributes and no child node; a non-negative code
     * is the whole success signal, because no answer value is read.
     */
    public void SaveToInbox(String jobId, String messageId, int fieldGroup, int storageID)
            throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLInbox.SaveToInbox", "function entered");
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        perfManager.init("IDSSXMLDocumentServer.SaveToInbox");
        try
        {
            // Define the server function name
            int resultCode;
            CDSSMsg dssMsg = null;
            final String SERVER_FUNCTION_NAME = "sti";

            // create an XML command
            CDSSXMLCommand oCmd = new CDSSXMLCommand();
            oCmd.setPerfManager(perfManager);

            oCmd.OpenCommand();
            oCmd.OpenTag(SERVER_FUNCTION_NAME);
            oCmd.SessionID(jobId);
            oCmd.Attribute("mid", messageId, false);
            oCmd.Attribute("fg", fieldGroup);
            oCmd.Attribute("stid", storageID);
            // With no child nodes, the whole command closes in one CloseNodeTag call.
            oCmd.CloseNodeTag();
            oCmd.CloseCommand();
            oCmd.GetXMLCommand();

            // execute the command
            dssMsg = CDSSMsg.getInstance();
            oCmd.Execute(jobId, dssMsg, 0);

            // get and analyze the result code
            resultCode = dssMsg.getResultCode();
            MSTRLog.logTrace("IDSSXMLInbox.SaveToInbox", "Result Code: "+resultCode);
            // This check is the method's only output: a negative code throws, and anything else
            // returns normally.
            if (resultCode < 0)
            {
                // construct error message
                String errorMsg;

                dssMsg.MsgBegin();
                try
                {
                    errorMsg = dssMsg.UnPackString();
                }
                catch (MSTRWebAPIException pe)
                {
                    errorMsg = ErrorMsgLib.getAndFormatString(resultCode);
                }

                MSTRLog.logError("IDSSXMLInbox.SaveToInbox", String.format("0x%x: %s", resultCode, errorMsg));
                // The thrown exception carries the result code, so callers can tell failures apart
                // without parsing the message.
                throw new MSTRWebAPIException(errorMsg, resultCode);
            }
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLInbox.SaveToInbox", "function exited");
            perfManager.finish();
        }
    }

    /**
     * Sends "si" with the message id as the only child node and no attributes besides the session;
     * like SaveToInbox, it reads nothing on success.
     */
    public void SetMessageStatus(String jobId, String messageId)
            throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLInbox.SetMessageStatus", "function entered");
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        perfManager.init("IDSSXMLInbox.SetMessageStatus");
        try
        {
            // Define the server function name
            int resultCode;
            CDSSMsg dssMsg = null;
            final String SERVER_FUNCTION_NAME = "si";

            // create an XML command
            CDSSXMLCommand oCmd = new CDSSXMLCommand();
            oCmd.setPerfManager(perfManager);

            oCmd.OpenCommand();
            oCmd.OpenTag(SERVER_FUNCTION_NAME);
            oCmd.SessionID(jobId);
            oCmd.CloseTag();
            // messageId goes in as node content between the closed tag and CloseNode.
            oCmd.Node(messageId);
            oCmd.CloseNode(SERVER_FUNCTION_NAME);
            oCmd.CloseCommand();
            oCmd.GetXMLCommand();

            // execute the command
            dssMsg = CDSSMsg.getInstance();
            oCmd.Execute(jobId, dssMsg, 0);

            // get and analyze the result code
            resultCode = dssMsg.getResultCode();
            MSTRLog.logTrace("IDSSXMLInbox.SetMessageStatus", "Result Code: "+resultCode);
            // A negative code throws, and any other code returns without reading the answer.
            if (resultCode < 0)
            {
                // construct error message
                String errorMsg;

                dssMsg.MsgBegin();
                try
                {
                    errorMsg = dssMsg.UnPackString();
                }
                catch (MSTRWebAPIException pe)
                {
                    errorMsg = ErrorMsgLib.getAndFormatString(resultCode);
                }

                MSTRLog.logError("IDSSXMLInbox.SetMessageStatus", String.format("0x%x: %s", resultCode, errorMsg));
                throw new MSTRWebAPIException(errorMsg, resultCode);
            }
        }
        finally
        {
            // The exit trace and timing finish run on both the normal and the throwing path.
            MSTRLog.logTrace("IDSSXMLInbox.SetMessageStatus", "function exited");
            perfManager.finish();
        }

    }

	public void UpdateMessageDisplayName(String sessionID, String messageID, String name) throws MSTRWebAPIException {
		// Sends "umdn" with mid and the new name n as attributes and no body, and returns nothing
		// from the answer.
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLInbox.UpdateMessageDisplayName", "umdn", sessionID, new Object[] { "mid", messageID, "n", name }, null, null, null);
	}

    /**
     * Sends "dum" as DuplicateMessage, with the display name (n) of the copy when given and the
     * message type (tp).
     */
    public String DuplicateMessage(String sessionID, String messageID, String newDisplayName, int type) throws MSTRWebAPIException
    {
        // No body is passed, so mid, n and tp all travel as attributes. The copy's id is read from
        // the answer message, as in the older overload.
        CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLInbox.DuplicateMessage", "dum", sessionID, new Object[] { "mid", messageID, "n", newDisplayName, "tp", type }, null);
        return msg.getMessageID();
    }

    /**
     * Sends "gi" as GetInboxMessages, with the sort XML after the filter XML.
     */
    public String GetInboxMessages(String sessionID, int inboxFlags, int blockBegin, int blockCount, String filterXML, String sortXML) throws MSTRWebAPIException
    {
        // inboxFlags fills the fg slot that the older overload fills from fieldGroup. The filter
        // and sort XML each pass through CDSSXMLReportServer.Text before they are joined into the
        // body.
        return CDSSXMLCommand.ExecuteCommand("IDSSXMLInbox.GetInboxMessages", "gi", sessionID, new Object[] { "fg", inboxFlags, "bb", blockBegin, "bc", blockCount }, CDSSXMLReportServer.Text(filterXML) + CDSSXMLReportServer.Text(sortXML));
    }
}
