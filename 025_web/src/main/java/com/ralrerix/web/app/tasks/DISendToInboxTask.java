/*
 * Sends a message to the History List through raw XML commands and optionally renames it there.
 * processRequest reads the message ID and optional new name, then calls sendToInboxCommand. Only
 * when a name is given does it call renameMessageCommand. Both commands are built on the same
 * nested envelope from basicXMLBbuilder and sent with the session's ID. The last response is
 * converted into the task output by the XML-to-JSON converter.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.architect.XMLJSONFactory;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

/**
 * task to send a message to History List, optionally renaming it
 */
public class DISendToInboxTask extends AbstractAppTask {

    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata messageNameTaskParam;
    private static final String PARAM_MESSAGE_ID = "msgid";
    private static final String PARAM_MESSAGE_NAME = "name";
    
    /**
     * The message ID is optional with a null default. The name defaults to "", so processRequest
     * can call isEmpty on it without a null check.
     */
    protected DISendToInboxTask(String desc) {
        super(desc);
        
        //session state
        addSessionStateParam(false, null);
        
        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "message id", false, null, "guid", null);

        messageNameTaskParam = addParameterMetadata(PARAM_MESSAGE_NAME, "message name", false, "", "string", null);
    }
    
    public DISendToInboxTask() {
        this("This task sends the cube to History list.");
    }


    /* (non-Javadoc)
     * @see com.ralrerix.web.tasks.Task#processRequest(com.ralrerix.web.tasks.TaskRequestContext, com.ralrerix.web.tasks.TaskOutput)
     */
    @Override
    public void processRequest(TaskRequestContext requestContext, TaskOutput taskOutput) throws TaskException {
        RequestKeys requestKeys = requestContext.getRequestKeys();
        checkForRequiredParameters(requestKeys);

        WebIServerSession theWebIServerSession = requestContext.getWebIServerSession("sessionState", null);
        
        String messageID = messageIDTaskParam.getValue(requestKeys);
        String messageName = messageNameTaskParam.getValue(requestKeys);
        String xmlBody = null;
        try {
            xmlBody = sendToInboxCommand(theWebIServerSession.getSessionID(false),
                    messageID);
            // The rename runs only after the send, and its response replaces the send's. With a
            // name given, only the rename's XML reaches the output.
            if (!messageName.isEmpty()) {
                xmlBody = renameMessageCommand(theWebIServerSession.getSessionID(false),
                        messageID, messageName);
            }
        } catch (WebObjectsException e) {
            // Any WebObjectsException raised while reading the session ID is rethrown as a
            // TaskException.
            throw new TaskException(e);
        }

        // A null response from the command calls leaves the task output untouched.
        if (xmlBody != null) {
            XMLJSONFactory.getInstance().getXMLJSONConverter()
                    .populateTaskOutputFromXML(requestContext, taskOutput, xmlBody);
        }
    }

    /**
     * Builds an "sti" command inside the common envelope with the resolved session ID and the
     * message ID, sends it, and returns the raw XML response. API failures are rethrown as
     * TaskException.
     */
    protected String sendToInboxCommand(String sessionID, String messageID) throws TaskException {

        XMLBuilder xmlBldr = basicXMLBbuilder();
        xmlBldr.addChild("sti");
        XMLUtils.appendResolvedSessionId(sessionID, xmlBldr);
        xmlBldr.addAttribute("mid", messageID);
        xmlBldr.addAttribute("fg", 3);
        xmlBldr.addAttribute("stid", -1);
        xmlBldr.closeAll();

        String response = null;
        try {
            response = DSSXMLClassFactory.getServerSessionInstance()
                    .sendXMLCommand(xmlBldr.toString(), sessionID, null, 0L, new IntWrapper(),
                    new StringWrapper());
        } catch (MSTRWebAPIException e) {
            throw new TaskException(e);
        }
        return response;
    }
    
    /**
     * Builds an "updmn" command whose nested "if" and "fe" elements carry the message ID and the
     * new display name in disp_n, sends it the same way as the send command, and returns the raw
     * response.
     */
    protected String renameMessageCommand(String sessionID, String messageID, String messageName) throws TaskException {

        XMLBuilder xmlBldr = basicXMLBbuilder();
        xmlBldr.addChild("updmn");
        XMLUtils.appendResolvedSessionId(sessionID, xmlBldr);
        xmlBldr.addChild("if");
        xmlBldr.addChild("fe");
        xmlBldr.addAttribute("mid", messageID);
        xmlBldr.addAttribute("disp_n", messageName);
        // closeAll closes the command elements and the open envelope elements from
        // basicXMLBbuilder in one call, so the XML string is complete before it is sent.
        xmlBldr.closeAll();

        String response = null;
        try {
            response = DSSXMLClassFactory.getServerSessionInstance()
                    .sendXMLCommand(xmlBldr.toString(), sessionID, null, 0L, new IntWrapper(),
                    new StringWrapper());
        } catch (MSTRWebAPIException e) {
            throw new TaskException(e);
        }
        return response;
    }

    /**
     * Opens st, sst, st and cmd, each nested in the one before, and leaves them open. Callers add
     * their command element as a child of cmd and close everything with closeAll.
     */
    private XMLBuilder basicXMLBbuilder() {
        XMLBuilder bldr = new XMLBuilder();
        bldr.addChild("st");
        bldr.addChild("sst");
        bldr.addChild("st");
        bldr.addChild("cmd");
        return bldr;
        
    }
}
