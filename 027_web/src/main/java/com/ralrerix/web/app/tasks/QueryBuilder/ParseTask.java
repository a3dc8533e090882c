/*
 * Handles one query builder request that checks, or applies, an expression for a selected column,
 * join or where clause. processRequest reads the request parameters, reopens the report instance
 * named by the message ID and polls it, then passes every value to GetReportXDADefinitionCommand.
 * That method wraps a pqbr command in the st/sst/st/cmd envelope from basicXMLBbuilder, sends it
 * over the current session and returns the server's reply. A non-null reply is XML, and the shared
 * XML-to-JSON converter turns it into the task output.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.XMLJSONFactory;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

/**
 * The ParseTask parses the expression of selected column/join/where clause
 * 
 * @see AbstractAppTask
 * 
 */
public class ParseTask extends AbstractAppTask {

    /**
     * Request parameter names; each is registered in the constructor and read back in
     * processRequest through its TaskParameterMetadata field.
     */
    public static final String PARAM_MESSAGE_ID     = "msgid";
    public static final String PRAM_QUERY_INDEX     = "qindex";
    public static final String PARAM_COLUMN_INDEX   = "cindex";
    public static final String PARAM_JOIN_INDEX     = "jindex";
    public static final String PARAM_EXP            = "exp";
    public static final String PARAM_TKNSTRM        = "tokenStrm";
    public static final String PARAM_TOKENFOLDER    = "tokenFolder";
    public static final String PARAM_QBREX          = "qbrex";
    public static final String PARAM_VALIDATE_ONLY  = "vo";
    public static final String XML_INDEX            = "qi";

    /**
     * Handles returned by addParameterMetadata; getValue on each reads that parameter from the
     * request keys.
     */
    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata qIndexTaskParam;
    protected TaskParameterMetadata cIndexTaskParam;
    protected TaskParameterMetadata jIndexTaskParam;
    protected TaskParameterMetadata expTaskParam;
    protected TaskParameterMetadata tokenStrmTaskParam;
    protected TaskParameterMetadata tokenFolderTaskParam;
    protected TaskParameterMetadata qbrexTaskParam;
    protected TaskParameterMetadata validateOnlyTaskParam;

    public ParseTask() {
        this("This task validate or set an expression for selected column/join/where clause");
    }

    protected ParseTask(String description) {
        super(description);
        // The session state parameter is required, and processRequest reads the session from it
        // under the name sessionState.
        addSessionStateParam(true, null);
        // Only the message ID, the expression to parse and the session state are required. Every
        // other parameter is optional with a null default, and a null value makes the command
        // builder leave that attribute or child out.
        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID,
                "Report Instance message ID", true, null);
        qbrexTaskParam = addParameterMetadata(PARAM_QBREX,
                "Query Builder expression to parse", true, null);
        qIndexTaskParam = addParameterMetadata(PRAM_QUERY_INDEX,
                "SQL Query Index", false, null);
        cIndexTaskParam = addParameterMetadata(PARAM_COLUMN_INDEX,
                "Column Index", false, null);
        jIndexTaskParam = addParameterMetadata(PARAM_JOIN_INDEX, "Join Index",
                false, null);
        expTaskParam = addParameterMetadata(PARAM_EXP, "Expression", false,
                null);
        tokenStrmTaskParam = addParameterMetadata(PARAM_TKNSTRM,
                "Expression token stream", false, null);
        tokenFolderTaskParam = addParameterMetadata(PARAM_TOKENFOLDER,
                "Expression token folder", false, null);
        validateOnlyTaskParam = addParameterMetadata(PARAM_VALIDATE_ONLY,
                "Validate expression only, do not set expression", false, null);
    }

    /**
     * process validate or set an expression for selected column/join/where
     * clause
     * 
     * @see AbstractAppTask
     * @param context
     *            - {@code TaskRequestContext} current taskRequestContext.
     * @param output
     *            - {@code TaskOutput} the taskOutPut
     * @throws TaskException
     *             - if application cannot find required parameter or the
     *             request to the server fails
     */
    public void processRequest(TaskRequestContext context, TaskOutput output)
            throws TaskException {

        RequestKeys keys = context.getRequestKeys();
        // Stops the task before any server work when a required parameter is missing.
        checkForRequiredParameters(keys);

        // Get the session

        WebIServerSession origSession = context
                .getWebIServerSession("sessionState", null);

        // Optional parameters that were not sent come back as their null default and are passed
        // through unchanged.
        String mid = messageIDTaskParam.getValue(keys);
        String qi = qIndexTaskParam.getValue(keys);
        String ci = cIndexTaskParam.getValue(keys);
        String ji = jIndexTaskParam.getValue(keys);
        String exp = expTaskParam.getValue(keys);
        String tknStrm = tokenStrmTaskParam.getValue(keys);
        String tknFolder = tokenFolderTaskParam.getValue(keys);
        String qbrex = qbrexTaskParam.getValue(keys);
        String vo = validateOnlyTaskParam.getValue(keys);

        WebReportInstance resultInstance = null;

        String strXDA = null;

        try {
            WebReportSource rptsrc = origSession.getFactory().getReportSource();
            // The instance is looked up and polled before the command is sent, so an object-layer
            // failure surfaces as a WebObjectsException and is wrapped below.
            resultInstance = rptsrc.getInstance(mid);
            // Polling
            resultInstance.pollStatusOnly();

            // check for Parse command
            strXDA = GetReportXDADefinitionCommand(origSession.getSessionID(false),
            		mid,
            		qi,
            		ci,
            		ji,
            		exp,
            		tknStrm,
            		tknFolder,
            		qbrex,
            		vo);
        } catch (WebObjectsException we) {
            // Only object-layer failures are caught here; GetReportXDADefinitionCommand already
            // converts its own API exceptions into TaskException.
            throw new TaskException(we);
        }

        // When no reply came back, the output is left untouched.
        if (strXDA != null) {
            XMLJSONFactory.getInstance().getXMLJSONConverter()
                    .populateTaskOutputFromXML(context, output, strXDA);
        }

    }

    /**
     * Sends the parse command to the intelligence server:
     * <pqbr sid="?" mid="?" qindex="?" qbrex="?" cindex="?" jindex="?" fg="?" vo="?" exp="?">
     * with optional <tknstrm> and <lsymfd> (local symbol folder) children.
     */
    protected String GetReportXDADefinitionCommand(String sessionID, String messageID, String qindex,
    		String cindex, String jindex, String exp, String tknstrm, String lsymfd, String qbrex, String vo) throws TaskException {
    	
    	// The builder arrives with st, sst, st and cmd open, so pqbr becomes the innermost child
    	// of cmd.
    	XMLBuilder builder = basicXMLBbuilder();
    	// <pqbr .../>
	    builder.addChild("pqbr");
	    // Precondition: the session ID must be at least 32 characters, since only its first 32 go
	    // into sid. The full ID is still used to send the command below.
	    builder.addAttribute("sid",
	    		sessionID.substring(0, 32));
	    builder.addAttribute("mid", messageID);
	    
		if (qindex != null) {
			builder.addAttribute("qindex", qindex);
		}

		// qbrex is written unconditionally because it is a required parameter. The index
		// attributes around it appear only when supplied.
		builder.addAttribute("qbrex", qbrex);

		if (cindex != null) {
			builder.addAttribute("cindex", cindex);
		}

		if (jindex != null) {
			builder.addAttribute("jindex", jindex);
		}
		
		// fg is sent with the same fixed value on every request, regardless of the parameters.
		builder.addAttribute("fg", "983040");

		if (vo != null) {
			builder.addAttribute("vo", vo);
		}

		if (exp != null) {
			builder.addAttribute("exp", exp);
		}

		// Every attribute is set before tknstrm is opened, so all of them stay on pqbr. The token
		// stream and the local symbol folder are added as raw text content of their own child
		// elements.
		if (tknstrm != null) {
			builder.addChild("tknstrm");
			builder.addRawText(tknstrm);
			builder.closeElement(); // close tknstrm tag
		}

		if (lsymfd != null) {
			builder.addChild("lsymfd");
			builder.addRawText(lsymfd);
			builder.closeElement();// close lsymfd tag
		}

		// Closes pqbr and the four envelope elements in one step before the document is
		// serialized.
		builder.closeAll();
	    try {
	      // Sent through the global server session instance with the full session ID. The reply
	      // string is returned as is and becomes strXDA in processRequest.
	      return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(
	        builder.toString(), sessionID, null, 0L, new IntWrapper(),
	        new StringWrapper());
	    } catch (MSTRWebAPIException e) {
	      throw new TaskException(e);
	    }
	  }
  
  
  
  /**
   * Opens the st, sst, st and cmd envelope and leaves all four open. The caller adds its command
   * inside cmd and must finish with closeAll.
   */
  private XMLBuilder basicXMLBbuilder() {
	    XMLBuilder builder = new XMLBuilder();
	    builder.addChild("st");
	    builder.addChild("sst");
	    builder.addChild("st");
	    builder.addChild("cmd");
	    return builder;
	  }

}
