/*
 * Builds element-browsing requests as XML commands, runs them on the server for the given job or
 * session id, and returns the answer as a string. GetHierarchy and GetElements build the command
 * step by step. They open the command and the function tag, add the session and the attributes,
 * close the tag, add child nodes, then close the function node and the command before executing
 * into a CDSSMsg. Both turn a negative result code into an MSTRWebAPIException and otherwise
 * unpack one string, while GetElementsEx hands a similar "ge" request to
 * CDSSXMLCommand.ExecuteCommand in one call.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.MSTRLog;

class CDSSXMLElementServer
implements IDSSXMLElementServer
{
    /**
     * Sends "ghe" with dmid, an optional atid, the field group, level and bucket count as
     * attributes and the element as the only child node, and returns the unpacked answer string
     * when the result code is not negative.
     */
    public String GetHierarchy(String jobId, String dmid, String attid, String element, int fieldGroup, int level, int bucketCount)
            throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLElementServer.GetHierarchy", "function entered");
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        // Timing starts before the try block, so the finish() in finally always has a started
        // timer, whether the method returns or throws.
        perfManager.init("IDSSXMLElementServer.GetHierarchy");
        try
        {
            String strHierarchy = null;
            final String SERVER_FUNCTION_NAME = "ghe";

            //create an XML command
            CDSSXMLCommand oCmd = new CDSSXMLCommand();
            oCmd.setPerfManager(perfManager);

            oCmd.OpenCommand();
            oCmd.OpenTag(SERVER_FUNCTION_NAME);
            oCmd.SessionID(jobId);
            oCmd.Attribute("dmid", dmid, false);
            // atid is left out entirely when attid is null or empty (for example "" adds no atid
            // attribute), while dmid is always written.
            if(null != attid && attid.length() > 0)
            {
                oCmd.Attribute("atid", attid, false);
            }
            oCmd.Attribute("fg", fieldGroup);
            oCmd.Attribute("lv", level);
            oCmd.Attribute("bc", bucketCount);
            // All attributes go in between OpenTag and CloseTag; the element node can only follow
            // once the tag is closed.
            oCmd.CloseTag();
            oCmd.Node(element);
            oCmd.CloseNode(SERVER_FUNCTION_NAME);
            oCmd.CloseCommand();

            oCmd.GetXMLCommand();

            // execute the command
            CDSSMsg dssMsg = CDSSMsg.getInstance();
            oCmd.Execute(jobId, dssMsg, 0);

            // get and analyze the result code
            int resultCode = dssMsg.getResultCode();
            MSTRLog.logTrace("IDSSXMLElementServer.GetHierarchy", "Result Code: "+resultCode);
            // Only negative codes are failures; zero and positive codes fall through to reading
            // the result string.
            if (resultCode < 0)
            {
                // construct error message
                dssMsg.MsgBegin();
                String errorMsg;
                try
                {
                    // The server's own error text is tried first, and the ErrorMsgLib message for
                    // the code is used only when unpacking throws.
                    errorMsg = dssMsg.UnPackString();
                }
                catch (MSTRWebAPIException pe)
                {
                    // Problems unpacking string, string maybe empty
                    errorMsg = ErrorMsgLib.getAndFormatString(resultCode);
                }

                // %x prints the int's two's-complement bits, so a code of -1 is logged as
                // 0xffffffff.
                MSTRLog.logError("IDSSXMLElementServer.GetHierarchy", String.format("0x%x: %s", resultCode, errorMsg));
                throw new MSTRWebAPIException(errorMsg, resultCode);
            }

            // extract the result value
            dssMsg.MsgBegin();
            strHierarchy = dssMsg.UnPackString();
            return strHierarchy;
        }
        finally
        {
            // The exit trace and perf finish run on every path, including the throw above.
            MSTRLog.logTrace("IDSSXMLElementServer.GetHierarchy", "function exited");
            perfManager.finish();
        }
    }

    /**
     * Sends "ge" with atid, fg, bb and bc as attributes and the four element strings as child
     * nodes in parameter order. The error handling and result reading are the same as in
     * GetHierarchy.
     */
    public String GetElements(String jobId, String attid, String element,
            String element1, String element2, String element3, int fieldGroup,
            final int beginBucket, final int bucketCount) throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLElementServer.GetElements", "function entered");
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        perfManager.init("IDSSXMLElementServer.GetElements");
        try
        {
            String strElements = null;
            final String SERVER_FUNCTION_NAME = "ge";

            //create an XML command
            CDSSXMLCommand oCmd = new CDSSXMLCommand();
            oCmd.setPerfManager(perfManager);

            oCmd.OpenCommand();
            oCmd.OpenTag(SERVER_FUNCTION_NAME);
            oCmd.SessionID(jobId);
            // Unlike GetHierarchy, atid is always written here, even when attid is empty.
            oCmd.Attribute("atid", attid, false);
            oCmd.Attribute("fg", fieldGroup);
            oCmd.Attribute("bb", beginBucket);
            oCmd.Attribute("bc", bucketCount);
            oCmd.CloseTag();
            // The four nodes are added one after another, so their order in the command matches
            // the parameter order element, element1, element2, element3.
            oCmd.Node(element);
            oCmd.Node(element1);
            oCmd.Node(element2);
            oCmd.Node(element3);
            oCmd.CloseNode(SERVER_FUNCTION_NAME);
            oCmd.CloseCommand();

            oCmd.GetXMLCommand();

            // execute the command
            CDSSMsg dssMsg = CDSSMsg.getInstance();
            oCmd.Execute(jobId, dssMsg, 0);

            // get and analyze the result code
            int resultCode = dssMsg.getResultCode();
            MSTRLog.logTrace("IDSSXMLElementServer.GetElements", "Result Code: "+resultCode);
            if (resultCode < 0)
            {
                // construct error message
                dssMsg.MsgBegin();
                String errorMsg;
                try
                {
                    errorMsg = dssMsg.UnPackString();
                }
                catch (MSTRWebAPIException pe)
                {
                    // Problems unpacking string, string maybe empty
                    errorMsg = ErrorMsgLib.getAndFormatString(resultCode);
                }
                
                MSTRLog.logError("IDSSXMLElementServer.GetElements", String.format("0x%x: %s", resultCode, errorMsg));
                throw new MSTRWebAPIException(errorMsg, resultCode);
            }

            // extract the result value
            dssMsg.MsgBegin();
            strElements = dssMsg.UnPackString();
            return strElements;
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLElementServer.GetElements", "function exited");
            perfManager.finish();
        }
    }

    /**
     * Sends "ge" as GetElements, for the elements of an attribute in a report instance (mid): the
     * attribute forms, browse path, filter and resolution inside the command, the data sources
     * (ds) when given.
     */
    public String GetElementsEx(String sessionID, String messageID, String attributeID, String attributeFormsXML, String browsePathXML, String filterXML, String resolutionXML, int flags, int blockBegin, int blockCount, String dataSources) throws MSTRWebAPIException
    {
        // A null attributeID becomes "", so atid is always present, and flags travels as fg. The
        // four XML fragments each pass through CDSSXMLReportServer.Text and are joined in
        // parameter order to form the command body.
        return CDSSXMLCommand.ExecuteCommand("IDSSXMLElementServer.GetElementsEx", "ge", sessionID, new Object[] { "mid", messageID, "atid", attributeID == null ? "" : attributeID, "fg", flags, "bb", blockBegin, "bc", blockCount, "ds", dataSources }, CDSSXMLReportServer.Text(attributeFormsXML) + CDSSXMLReportServer.Text(browsePathXML) + CDSSXMLReportServer.Text(filterXML) + CDSSXMLReportServer.Text(resolutionXML));
    }
}
