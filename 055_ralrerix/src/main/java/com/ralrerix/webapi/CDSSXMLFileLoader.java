/*
 * Fetches graph images from the server as bytes, either for the caller or into a file. The first
 * LoadGraph builds an "lg" command by hand, executes it into a CDSSMsg, throws MSTRWebAPIException
 * on a negative result code and reads the answer's binary block. SaveGraph opens its output file,
 * calls that LoadGraph and writes the bytes. The two later overloads send "lg" through
 * CDSSXMLCommand.ExecuteCommandMsg; one returns the image via AnswerBinary and fills an optional
 * status, and the other passes the answer to an IContentConsumer.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.MSTRLog;

import java.io.FileOutputStream;
import java.io.IOException;

class CDSSXMLFileLoader
implements IDSSXMLFileLoader
{
    /**
     * width and height travel as the stid and imt attributes, and template and fileName follow as
     * child nodes in that order.
     */
    public byte[] LoadGraph(String jobId, String mid, String template, int width, int height, String fileName) throws MSTRWebAPIException
    {
        MSTRLog.logTrace("IDSSXMLFileLoader.LoadGraph", "function entered");
        WebAPIPerfManager perfManager = new WebAPIPerfManager();
        perfManager.init("IDSSXMLFileLoader.LoadGraph");
        try
        {
            byte[] result = null;
            String errorMsg = "";
            CDSSMsg dssMsg = null;

            //create an XML command
            CDSSXMLCommand oCmd = new CDSSXMLCommand();
            oCmd.setPerfManager(perfManager);

            oCmd.OpenCommand();
            final String SERVER_FUNCTION_NAME = "lg";
            oCmd.OpenTag(SERVER_FUNCTION_NAME);
            oCmd.SessionID(jobId);
            oCmd.Attribute("mid",mid, false);
            oCmd.Attribute("stid", width);
            oCmd.Attribute("imt", height);

            oCmd.CloseTag();
            oCmd.Node(template);
            oCmd.Node(fileName);
                oCmd.CloseNode(SERVER_FUNCTION_NAME);
            oCmd.CloseCommand();

            oCmd.GetXMLCommand();

            // execute the command
            dssMsg = CDSSMsg.getInstance();
            oCmd.Execute(jobId, dssMsg, 0);

            // get and analyze the result code
            int resultCode = dssMsg.getResultCode();
            MSTRLog.logTrace("IDSSXMLFileLoader.LoadGraph", "Result Code: "+resultCode);
            // A negative code ends the call with an exception, so no binary is read from a failed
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
                    // When the server's error text cannot be unpacked, the ErrorMsgLib message for
                    // the code stands in.
                    errorMsg = ErrorMsgLib.getAndFormatString(resultCode);
                }
                
                MSTRLog.logError("IDSSXMLFileLoader.LoadGraph", String.format("0x%x: %s", resultCode, errorMsg));
                throw new MSTRWebAPIException(errorMsg, resultCode);
            }

            // extract the result value
            dssMsg.MsgBegin();
            IntWrapper size = new IntWrapper();
            // From the start set by MsgBegin, the size entry is unpacked first and the image bytes
            // after it.
            dssMsg.UnPackBinarySize();
            result =  dssMsg.UnPackBinary(size);
            return result;
        }
        finally
        {
            MSTRLog.logTrace("IDSSXMLFileLoader.LoadGraph", "function exited");
            perfManager.finish();
        }
    }

    /**
     * SaveGraph has no perf timing of its own, so the server call is timed only inside LoadGraph.
     */
    public void SaveGraph(String jobId, String mid, String outFileName,
            String template, int width, int height, String fileName)
            throws MSTRWebAPIException
        {
            MSTRLog.logTrace("IDSSXMLFileLoader.SaveGraph", "function entered");
            try
            {
                FileOutputStream out = null;
                try
                {
                    // Opening the file first means a path that cannot be opened fails before any
                    // server call, but FileOutputStream creates or empties the file at this point.
                    out = new FileOutputStream(outFileName);
                }
                catch (IOException e)
                {
                	MSTRLog.logError("IDSSXMLFileLoader.SaveGraph", "Unable to open file " + outFileName);
                    throw new MSTRWebAPIException(outFileName +
                                            " was not able to be opened.", e);
                }

                byte [] graphData;

                // Any MSTRWebAPIException from LoadGraph propagates unchanged to the caller.
                graphData = LoadGraph(jobId, mid, template, width, height, fileName);

                try
                {
                    out.write(graphData);
                }
                catch (IOException e)
                {
                	MSTRLog.logError("IDSSXMLFileLoader.SaveGraph", "Unable to write graph to file " + outFileName + ": " + e.getMessage());
                   // The IOException's message is copied into the new exception's text rather than
                   // passed as its cause.
                   throw new MSTRWebAPIException("Unable to write graph to file " + outFileName + ": " + e.getMessage());
                }

                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                   // A close failure is reported without the file name or the IOException's
                   // message.
                   throw new MSTRWebAPIException("Unable to close output file");
                }
            }
            finally
            {
                MSTRLog.logTrace("IDSSXMLFileLoader.SaveGraph", "function exited.");
            }
        }

    /**
     * Sends "lg" for the graph of a report instance: the graph index (gi) and state (stid), the
     * graph properties and the result window inside the command; the image comes back as the
     * answer's binary block. The status gets the result code, or 19 when no image came back.
     */
    public byte[] LoadGraph(String sessionID, String messageID, String graphProperties, int stateID, int graphIndex, String windowSetting, IntWrapper status) throws MSTRWebAPIException
    {
        CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLFileLoader.LoadGraph", "lg", sessionID, new Object[] { "mid", messageID, "stid", stateID, "gi", graphIndex }, CDSSXMLReportServer.Text(graphProperties) + CDSSXMLReportServer.Text(windowSetting));
        // An empty binary means no image was returned.
        byte[] image = CDSSXMLCommand.AnswerBinary(msg);
        // status may be null; the return value then alone reports whether an image came back.
        if (status != null)
        {
            status.setInt(image.length == 0 ? 19 : msg.getResultCode());
        }
        // The caller gets null rather than a zero-length array when there is no image.
        return image.length == 0 ? null : image;
    }

    /**
     * As above, the image handed to the consumer as it is read.
     */
    public void LoadGraph(String sessionID, String messageID, String graphProperties, int stateID, int graphIndex, String windowSetting, IContentConsumer consumer) throws MSTRWebAPIException
    {
        // Sends the same attributes and body as the overload above, but the answer goes to
        // consumer and nothing is returned.
        CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLFileLoader.LoadGraph", "lg", sessionID, new Object[] { "mid", messageID, "stid", stateID, "gi", graphIndex }, CDSSXMLReportServer.Text(graphProperties) + CDSSXMLReportServer.Text(windowSetting), null, consumer);
    }
}
