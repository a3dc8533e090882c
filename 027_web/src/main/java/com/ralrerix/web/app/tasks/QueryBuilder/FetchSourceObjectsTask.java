/*
 * Sends a gsrcinf command for the current server session and turns the XML reply into task output.
 * processRequest checks the five required token and flag parameters, takes the session from the
 * "sessionState" parameter, and passes its session ID to GetCommand. GetCommand nests the command
 * inside the st, sst, st, cmd wrapper from basicXMLBbuilder. It adds a source element holding
 * three named token entries taken from the request, sends the command through sendXMLCommand and
 * returns the reply. A null reply produces no output.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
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

public class FetchSourceObjectsTask extends AbstractAppTask {

    public FetchSourceObjectsTask(){
        this("This task gets the quota for the cube usage.");
    }
    /**
     * All five parameters are required and are registered with an empty-string default.
     */
    protected FetchSourceObjectsTask(String description) {
        super(description);
        addSessionStateParam(true, null);
        accessTokenParam = addParameterMetadata("accessToken", "accessToken", true, "");
        flagsParam = addParameterMetadata("flags", "flags", true, "");
        instanceURLParam = addParameterMetadata("instanceURL", "instanceURL", true, "");
        refreshTokenParam = addParameterMetadata("refreshToken", "refreshToken", true, "");
        userDisplayNameParam = addParameterMetadata("userDisplayName", "userDisplayName", true, "");
    }
    protected TaskParameterMetadata accessTokenParam;
    protected TaskParameterMetadata flagsParam;
    protected TaskParameterMetadata instanceURLParam;
    protected TaskParameterMetadata refreshTokenParam;
    protected TaskParameterMetadata userDisplayNameParam;


    /**
     * Process the task request
     *
     * @param context The context containing the parsed parameters including any retrieved from the session
     * @param output  handles the task output
     * @throws TaskException when an error occurs
     */
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        String xml;
        // Get the request parameters
        RequestKeys requestKeys = context.getRequestKeys();

        // Checked first, so GetCommand only runs when every token and flag value is present.
        checkForRequiredParameters(requestKeys);
        WebIServerSession mySession = context.getWebIServerSession("sessionState", null);

        try {
            // getSessionID can throw WebObjectsException, which is wrapped here; failures from the
            // send are already TaskException inside GetCommand.
            xml = GetCommand(mySession.getSessionID(false), requestKeys);
        } catch (WebObjectsException woe) {
            throw new TaskException(woe);
        }


        // The reply is converted to output by the shared XMLJSONFactory converter; when there is
        // no reply, output stays untouched.
        if (xml != null) {
            XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(context, output, xml);
        }

    }

    /**
     * The sid attribute gets only the first 32 characters of the session ID, while sendXMLCommand
     * receives the full ID. An ID shorter than 32 characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private String GetCommand(String sessionID, RequestKeys requestKeys) throws TaskException {

        XMLBuilder xml = this.basicXMLBbuilder();

        xml.addChild("gsrcinf");
        xml.addAttribute("sid", sessionID.substring(0,32));
        xml.addAttribute("fg", flagsParam.getValue(requestKeys));

        xml.addChild("oasrc");
        xml.addAttribute("srcid", "https://www.salesforce.com");
        xml.addAttribute("srct", 337);

        xml.addChild("sinf");
        xml.addAttribute("cn", 3);
        xml.addAttribute("un", userDisplayNameParam.getValue(requestKeys));

        // Each stkn holds a token name in n and the matching request value in v. The first two are
        // closed explicitly; the third stays open until closeAll.
        xml.addChild("stkn");
        xml.addAttribute("n", "SESSION_ID");
        xml.addAttribute("v", accessTokenParam.getValue(requestKeys));
        xml.closeElement();

        xml.addChild("stkn");
        xml.addAttribute("n", "SERVER_URL");
        xml.addAttribute("v", instanceURLParam.getValue(requestKeys));
        xml.closeElement();

        xml.addChild("stkn");
        xml.addAttribute("n", "REFRESH_ID");
        xml.addAttribute("v", refreshTokenParam.getValue(requestKeys));

        // closeAll ends the last stkn and every element still open above it, including the four
        // wrapper elements.
        xml.closeAll();

        StringWrapper info = new StringWrapper();
        IntWrapper errorCode = new IntWrapper();

        try {
            String returnedxml = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xml.toString(), sessionID, null, 0L, errorCode, info);
            return returnedxml;
        } catch (MSTRWebAPIException mstre) {
            throw new TaskException(mstre);
        }
    }

    /**
     * All four wrapper elements are left open, so the caller's first addChild nests under cmd; the
     * caller must end them with closeAll.
     */
    private XMLBuilder  basicXMLBbuilder(){
        XMLBuilder xml = new XMLBuilder();
        xml.addChild("st");
        xml.addChild("sst");
        xml.addChild("st");
        xml.addChild("cmd");
        return xml;
    }
}
