/*
 * Sends an XML API command to the server and writes the raw binary reply to the markup output.
 * processRequest resolves the session from the sessionState key and puts the session ID in place
 * of the {&SESSIONID} placeholders. packProjectId then adds a project ID when asymmetric
 * clustering is on, and a command the white list does not allow for the configured server type is
 * rejected. An optional uploaded file, named by fileFieldName, is streamed with the command, and
 * processXMLCommand performs the send, which subclasses can override. The posted file is released
 * whether or not the send succeeds.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WhiteListCommandHelper;
import com.ralrerix.web.platform.PostedFile;
import com.ralrerix.webapi.ACMSessionIdResolver;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLSessionId;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;
import com.ralrerix.webapi.utils.XMLHelpers;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BinaryXMLAPITask extends AbstractBaseTask
{
    private static final String CLASS_NAME = "com.ralrerix.web.tasks.BinaryXMLAPITask";

    private static final String PARAM_NAME_XML_COMMAND = "xmlCommand";

    private static final String PARAM_NAME_FILE_FIELD_NAME = "fileFieldName";

    /**
     * Regular expressions for replaceAll, with the braces escaped; the second matches the
     * placeholder once its ampersand has been XML-escaped.
     */
    private static final String SESSION_ID_REPLACEMENT_TEXT = "\\{&SESSIONID\\}";

    private static final String SESSION_ID_REPLACEMENT_XML = "\\{&amp;SESSIONID\\}";

    private TaskParameterMetadata xmlCommand;
    private TaskParameterMetadata fileFieldName;

    public BinaryXMLAPITask()
    {
        this("This task forwards an XML command to the IServer and returns the results. The results are assumed to be binary.");
    }

    /**
     * Registers xmlCommand as required and fileFieldName as optional with an empty default, after
     * the session state parameter.
     */
    protected BinaryXMLAPITask(String description)
    {
        super(description);

        addSessionStateParam(false, null);
        xmlCommand = addParameterMetadata(
                PARAM_NAME_XML_COMMAND,
                "XML containing the XML API command. Can replace the String \"{&SESSIONID}\" or \"{&amp;amp;SESSIONID}\" with the appropriate session ID",
                true, null);
        fileFieldName = addParameterMetadata(PARAM_NAME_FILE_FIELD_NAME,
                "String containing the field name the binary file is passed to the task under", false, "");
    }

    @Override
    public void processRequest(TaskRequestContext context, MarkupOutput markupOutput) throws TaskException
    {
        RequestKeys request = context.getRequestKeys();
        // Fails before any session work when xmlCommand is missing.
        checkForRequiredParameters(request);

        WebIServerSession wis = context.getWebIServerSession("sessionState", null);

        PostedFile postedFile = null;
        try
        {
            String cmd = xmlCommand.getValue(request);

            if (wis == null)
            {
                throw new TaskInternalException(0, " session is empty : BinaryXMLAPITask.processRequest");
            }
            String sessionID = wis.getSessionID(false);
            // The placeholders receive the resolved form of the ID, while packProjectId and the
            // send use the raw ID.
            String sessionIdRepl = XMLUtils.getResolvedSessionId(sessionID);
            cmd = cmd.replaceAll(SESSION_ID_REPLACEMENT_TEXT, sessionIdRepl);
            cmd = cmd.replaceAll(SESSION_ID_REPLACEMENT_XML, sessionIdRepl);

            // Runs after substitution and before the white-list check, so the check sees the exact
            // command that will be sent.
            cmd = packProjectId(cmd, sessionID);

            if (!WhiteListCommandHelper.isXMLAllowed(
                    cmd,
                    context.getContainerServices()
                            .getControllerParameter("serverType", null)))
            {
                throw new TaskInternalException(0,
                        "The xml command is not allowed: " + cmd);
            }

            String fileName = fileFieldName.getValue(request);
            InputStream is = null;
            long size = 0l;
            // The upload is optional: with no field name, or no posted file under it, the stream
            // stays null and the size stays 0.
            if (StringUtils.isNotEmpty(fileName))
            {
                postedFile = context.getContainerServices().getPostedFile(
                        fileName);
                if (postedFile != null)
                {
                    is = postedFile.getInputStream();
                    size = postedFile.getLength();
                }
            }

            processXMLCommand(cmd, sessionID, request, is, size, markupOutput);
        }
        catch (WebObjectsException e)
        {
            throw new TaskException(e);
        }
        catch (IOException e)
        {
            throw new TaskException(e);
        }
        finally
        {
            // Releases the upload whether or not the command succeeded; a failure to release is
            // ignored so it cannot replace an earlier exception.
            try
            {
                if (postedFile != null)
                {
                    postedFile.release();
                }
            }
            catch (IOException e)
            {
                // ignore
            }
        }
    }

    /**
     * When asymmetric clustering is enabled, sets the session's project ID as
     * the pgd_login attribute of the first command element inside the cmd tag.
     */
    private String packProjectId(String xml, String sessionID) throws TaskException
    {
        try
        {
            // With clustering off, or a session ID that carries neither project ID, the XML is
            // returned untouched and never parsed.
            if (ACMSessionIdResolver.getUseAsymmetricClustering())
            {
                IDSSXMLSessionId oldSessionId =
                    IDSSXMLSessionId.Factory.CreateSessionId(sessionID);

                if (oldSessionId.hasSSProjectId() || oldSessionId.hasProjectId())
                {
                    // The SS project ID wins when both are present.
                    String projectId =
                        oldSessionId.hasSSProjectId() ? oldSessionId.getSSProjectId() : oldSessionId.getProjectId();

                    Document xmlDocument =
                        DOMSupport.newInstance().safeParse(xml);
                    xmlDocument.getDocumentElement().normalize();

                    NodeList nl = xmlDocument.getElementsByTagName("cmd");
                    if (nl != null && nl.getLength() > 0)
                    {
                        // Only the first cmd element is considered, and only when it has children.
                        // The attribute goes on the first element in document order that bears its
                        // first child's tag name, e.g. <cmd><getReport/></cmd> becomes
                        // <cmd><getReport pgd_login="P"/></cmd> for project ID P.
                        if (nl.item(0).hasChildNodes())
                        {
                            String tagName =
                                nl.item(0).getFirstChild().getNodeName();
                            Element e =
                                (Element) xmlDocument.getElementsByTagName(
                                        tagName).item(0);
                            e.setAttribute("pgd_login", projectId);
                            // The document is serialized again only after the attribute is set; on
                            // every other path the original string is returned.
                            xml =
                                XMLHelpers.TransformDOMDocumentToString(xmlDocument);
                        }
                    }

                }
            }

            return xml;
        }
        catch (MSTRWebAPIException | XMLSupportException e)
        {
            // Parse errors and session-ID errors are logged at SEVERE when that level is enabled,
            // then rethrown as a TaskException.
            if (Log.logger.isLoggable(Level.SEVERE))
            {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "packProjectId",
                        ((MSTRCheckedException) e).getMessage(), e);
            }
            throw new TaskException(e);
        }
    }

    protected void processXMLCommand(String cmd, String sessionID,
            RequestKeys requests, InputStream is, long size,
            MarkupOutput markupOutput) throws TaskException
    {
        IntWrapper binaryByteCount1 = new IntWrapper();
        StringWrapper fileName1 = new StringWrapper();

        byte[] result;

        try
        {
            // The stream and its size are passed straight through; they are null and 0 when no
            // file was posted.
            result =
                DSSXMLClassFactory.getServerSessionInstance().sendBinaryXMLCommand(
                        cmd, sessionID, is, size, binaryByteCount1, fileName1);

        }
        catch (MSTRWebAPIException e)
        {
            throw new TaskException(e);
        }

        // The reply bytes are appended as they are, with no XML wrapping.
        markupOutput.append(result);
    }
}
