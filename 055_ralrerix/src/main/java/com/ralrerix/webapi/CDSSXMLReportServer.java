/*
 * Turns report requests into XML commands, sends each over a session and reads the packed reply.
 * The older methods build their command step by step with a CDSSXMLCommand and run it into the
 * CDSSMsg from CDSSMsg.getInstance. They then check the result code: a negative code becomes an
 * MSTRWebAPIException, and otherwise the code goes into the caller's wrapper before the reply's
 * first string or next-step int is read. The newer overloads pass a command name, alternating
 * attribute name/value pairs and a body string to CDSSXMLCommand.ExecuteCommandMsg, then read the
 * answer through AnswerString, AnswerBinary or ResultString, with Text and NonEmptyElement
 * building the body. Each step-by-step method times itself with its own WebAPIPerfManager and logs
 * its exit and finishes that manager in a finally block.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.MSTRLog;
import com.ralrerix.webapi.paramsobject.ReportExecuteParams;

import java.io.InputStream;

/**
 * IDSSXMLReportServer implementation.
 * <p>
 * The newer overloads (ReportExecuteParams Execute, the forms with extendable parameters, request
 * timeout, validation level or execution flags extension) send the same commands as their older
 * siblings (rr, rfrs, rrex, svas, grtex, gre) with these added attributes, named here: exefx
 * execution flags extension, rqto request timeout, subid subscription id, mc manipulation count,
 * imrf inbox message result flags, flg element flags, to save time out; extendable parameters and attribute forms
 * (afs) travel inside the command after its other XML.
 * 
 * @see IDSSXMLReportServer
 */
class CDSSXMLReportServer implements IDSSXMLReportServer {

	/**
	 * One of the two next-step values that Drill, both Execute forms, ExecuteFT and ExecuteReport
	 * accept after a successful call; 0 is the other. Any other value unpacked there makes them
	 * throw with the fixed code -2147205473. The field is package-visible, so other classes in
	 * this package can compare against it too.
	 */
	static final int DSSPROCESS_S_SEND_TO_USER_OUTMSG = 0x40004;
	
	/** 
	 * Answers the prompts of a report instance.
	 * 
	 * @param sessionID ID of session
	 * @param instanceID ID of instance or parent instance
	 * @param templatePanelList template panel list
	 * @param requestedInformation requested information
	 * @param dataDomain data domain
	 * @param optionBits option bits
	 * @param detailedPromptInformation detailed prompt information
	 * @param promptLadderList prompt ladder list
	 * @param messageXML optional XML information for message processing
	 * @param resultCode return parameter holding the result code
	 * @return returns result as XML
	 */
	public String AnswerPrompt(String sessionID, String instanceID, String templatePanelList, int requestedInformation, int dataDomain,
			String optionBits, String detailedPromptInformation, String promptLadderList, String messageXML, IntWrapper resultCode)
			throws MSTRWebAPIException {

		// Entry is traced and the perf manager is started before the try, so the finally block can
		// always log the exit and call finish, even when the wrapper check below throws.
		MSTRLog.logTrace("IDSSXMLReportServer.AnswerPrompt", "function entered");
		WebAPIPerfManager manager = new WebAPIPerfManager();
		manager.init("IDSSXMLReportServer.AnswerPrompt");
		try
		{
			// Only the output wrapper is checked, and before any XML is built, so a null
			// resultCode costs no round trip to the server; sessionID, instanceID and the XML
			// strings are not checked here.
			if (resultCode == null)
			{
				String message = "Null wrapper object passed to AnswerPrompt function.";
				MSTRLog.logError("IDSSXMLReportServer.AnswerPrompt", message);
				throw new MSTRWebAPIException(message);
			}

			// build XML command
			CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
			xmlCommand.setPerfManager(manager);
			xmlCommand.OpenCommand();

			xmlCommand.OpenTag("ap");
			xmlCommand.SessionID(sessionID);
			// The instance goes out as the mid attribute, and requestedInformation and dataDomain
			// as the int attributes exef and resf.
			xmlCommand.Attribute("mid", instanceID, false);
			xmlCommand.Attribute("exef", requestedInformation);
			xmlCommand.Attribute("resf", dataDomain);
			// CloseTag only ends the opening tag, so the child content that follows lands inside
			// ap until CloseNode("ap"); the result is ap, then an optional pan, optionBits,
			// detailedPromptInformation, an optional xsl and messageXML.
			xmlCommand.CloseTag();

			// The pan wrapper is written only for a non-null, non-empty panel list, so an empty
			// string adds nothing rather than an empty pan element.
			if (templatePanelList != null && templatePanelList.length() > 0)
			{
				xmlCommand.OpenTag("pan");
				xmlCommand.CloseTag();
				xmlCommand.Node(templatePanelList);
				xmlCommand.CloseNode("pan");
			}

			// optionBits, detailedPromptInformation and messageXML go to Node as they are, with no
			// null or empty check in this method, unlike the two strings wrapped in pan and xsl.
			xmlCommand.Node(optionBits);
			xmlCommand.Node(detailedPromptInformation);
			if (promptLadderList != null && promptLadderList.length() > 0)
			{
				// Here the prompt ladder list, not the detailed prompt information, is the string
				// wrapped in an xsl element.
				xmlCommand.OpenTag("xsl");
				xmlCommand.CloseTag();
				xmlCommand.Node(promptLadderList);
				xmlCommand.CloseNode("xsl");
			}
			xmlCommand.Node(messageXML);

			xmlCommand.CloseNode("ap");
			xmlCommand.CloseCommand();

			xmlCommand.GetXMLCommand();

			// send command
			CDSSMsg response = CDSSMsg.getInstance();
			// The reply is written into the CDSSMsg from getInstance; the result code, any error
			// text and the answer string are all read from that object afterwards.
			xmlCommand.Execute(sessionID, response, 0);
			// set return code from IServer, return an exception if there was a problem
			int resultCodeVal = response.getResultCode();
			MSTRLog.logTrace("IDSSXMLReportServer.AnswerPrompt", "Result Code: " + resultCodeVal);
			// A negative code is a failure. The error text is the reply's first packed string, and
			// if UnPackString throws, the localized text for the code comes from ErrorMsgLib
			// instead. For example, a code of -1 is logged as "0xffffffff: " plus that text,
			// because Integer.toHexString prints the two's complement of a negative int.
			if (resultCodeVal < 0)
			{
				response.MsgBegin();
				String errorMsg;
				try
				{
					errorMsg = response.UnPackString();
				}
				catch (MSTRWebAPIException ex)
				{
					errorMsg = ErrorMsgLib.getAndFormatString(resultCodeVal);
				}
				MSTRLog.logError("IDSSXMLReportServer.AnswerPrompt", "0x" + Integer.toHexString(resultCodeVal) + ": " + errorMsg);
				// The exception carries the raw negative code alongside the text, so callers can
				// test the code without parsing the message.
				throw new MSTRWebAPIException(errorMsg, resultCodeVal);
			}
			// The wrapper is set only after the negative check has passed, so on failure it keeps
			// whatever value the caller put in it.
			resultCode.setInt(resultCodeVal);

			// A reply with no data gives "" instead of an attempt to unpack a string that is not
			// there.
			if (!response.isThereData())
				return "";
			response.MsgBegin();
			return response.UnPackString();
		}
		finally
		{
			// Runs on every exit path, including both throws above, so the trace and the
			// performance record always close.
			MSTRLog.logTrace("IDSSXMLReportServer.AnswerPrompt", "function exited");
			manager.finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLReportServer#Drill(java.lang.String, java.lang.String, java.lang.String, int, int,
	 * com.ralrerix.webapi.StringWrapper)
	 */
	public void Drill(String sessionID, String instanceID, String drill_XML, int viewFilter, int viewTemplate, StringWrapper messageID)
			throws MSTRWebAPIException {

		MSTRLog.logTrace("IDSSXMLReportServer.Drill", "function entered");
		WebAPIPerfManager manager = new WebAPIPerfManager();
		manager.init("IDSSXMLReportServer.Drill");
		try
		{
			// Only the messageID wrapper is required, because Drill returns nothing and reports
			// just the message ID and the accepted next step.
			if (messageID == null)
			{
				String message = "Null wrapper object passed to Drill function.";
				MSTRLog.logError("IDSSXMLReportServer.Drill", message);
				throw new MSTRWebAPIException(message);
			}

			// build XML command
			CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
			xmlCommand.setPerfManager(manager);
			xmlCommand.OpenCommand();

			xmlCommand.OpenTag("drl");
			xmlCommand.SessionID(sessionID);
			// viewFilter goes out as vdx and viewTemplate as stid, beside the instance in mid;
			// drill_XML becomes the only child of drl.
			xmlCommand.Attribute("mid", instanceID, false);
			xmlCommand.Attribute("vdx", viewFilter);
			xmlCommand.Attribute("stid", viewTemplate);
			xmlCommand.CloseTag();

			xmlCommand.Node(drill_XML);

			xmlCommand.CloseNode("drl");
			xmlCommand.CloseCommand();

			xmlCommand.GetXMLCommand();

			// send command
			CDSSMsg response = CDSSMsg.getInstance();
			xmlCommand.Execute(sessionID, response, 0);
			// The message ID is stored before the result code is checked, so the caller receives
			// it even when the call then throws.
			messageID.setString(response.getMessageID());
			// set return code from IServer, return an exception if there was a problem
			int resultCode = response.getResultCode();
			MSTRLog.logTrace("IDSSXMLReportServer.Drill", "Result Code: " + resultCode);
			if (resultCode < 0)
			{
				response.MsgBegin();
				String errorMsg;
				try
				{
					errorMsg = response.UnPackString();
				}
				catch (MSTRWebAPIException ex)
				{
					errorMsg = ErrorMsgLib.getAndFormatString(resultCode);
				}
				MSTRLog.logError("IDSSXMLReportServer.Drill", "0x" + Integer.toHexString(resultCode) + ": " + errorMsg);
				throw new MSTRWebAPIException(errorMsg, resultCode);
			}

			// On success the first packed value is read as an int next step. Unlike Execute, a
			// failure in UnPackInt is not caught here, so its exception reaches the caller.
			response.MsgBegin();
			int nextStep = response.UnPackInt();
			// Only 0 and DSSPROCESS_S_SEND_TO_USER_OUTMSG are accepted. Any other value, for
			// example 1, throws with the fixed code -2147205473 and the text ErrorMsgLib formats
			// for it.
			switch (nextStep)
			{
				case 0x00:
					break;

				case DSSPROCESS_S_SEND_TO_USER_OUTMSG:
					break;

				default:
					String errorMsg = ErrorMsgLib.getAndFormatString(-2147205473);
					MSTRLog.logError("IDSSXMLReportServer.Drill", "0x" + Integer.toHexString(-2147205473) + ": "
							+ errorMsg);
					throw new MSTRWebAPIException(errorMsg, -2147205473);
			}
		}
		finally
		{
			MSTRLog.logTrace("IDSSXMLReportServer.Drill", "function exited");
			manager.finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLReportServer#Execute(java.lang.String, java.lang.String, int, int, java.lang.String, java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String, com.ralrerix.webapi.StringWrapper, com.ralrerix.webapi.IntWrapper)
	 */
	public String Execute(String sessionID, String reportID, int requestedInformation, int dataDomain, String templatePanelList,
			String bodyXML, String detailedPromptInformation, String promptLadderList, String messageXML, StringWrapper messageID,
			IntWrapper resultCode) throws MSTRWebAPIException {

		MSTRLog.logTrace("IDSSXMLReportServer.Execute", "function entered");
		WebAPIPerfManager manager = new WebAPIPerfManager();
		manager.init("IDSSXMLReportServer.Execute");
		try
		{
			// Both output wrappers are required because the method reports through them and
			// returns only "".
			if (resultCode == null || messageID == null)
			{
				String message = "Null wrapper object passed to Execute function.";
				MSTRLog.logError("IDSSXMLReportServer.Execute", message);
				throw new MSTRWebAPIException(message);
			}

			// build XML command
			CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
			xmlCommand.setPerfManager(manager);
			xmlCommand.OpenCommand();

			// rr has no mid attribute, because it names a report rather than an existing instance;
			// the report ID goes into rid inside rpt instead.
			xmlCommand.OpenTag("rr");
			xmlCommand.SessionID(sessionID);
			xmlCommand.Attribute("exef", requestedInformation);
			xmlCommand.Attribute("resf", dataDomain);
			xmlCommand.CloseTag();

			// The command nests as rr, then rpt holding rid and an optional pan, then bodyXML,
			// detailedPromptInformation, an optional xsl holding the prompt ladder list, and
			// messageXML.
			xmlCommand.OpenTag("rpt");
			xmlCommand.CloseTag();

			xmlCommand.OpenTag("rid");
			xmlCommand.CloseTag();
			xmlCommand.Node(reportID);
			xmlCommand.CloseNode("rid");

			// Same empty-string rule as in AnswerPrompt: a null or empty panel list adds no pan
			// element inside rpt.
			if (templatePanelList != null && templatePanelList.length() > 0)
			{
				xmlCommand.OpenTag("pan");
				xmlCommand.CloseTag();
				xmlCommand.Node(templatePanelList);
				xmlCommand.CloseNode("pan");
			}

			xmlCommand.CloseNode("rpt");

			xmlCommand.Node(bodyXML);
			xmlCommand.Node(detailedPromptInformation);
			if (promptLadderList != null && promptLadderList.length() > 0)
			{
				xmlCommand.OpenTag("xsl");
				xmlCommand.CloseTag();
				xmlCommand.Node(promptLadderList);
				xmlCommand.CloseNode("xsl");
			}
			xmlCommand.Node(messageXML);

			xmlCommand.CloseNode("rr");

			xmlCommand.CloseCommand();

			xmlCommand.GetXMLCommand();

			// send command
			CDSSMsg response = CDSSMsg.getInstance();
			xmlCommand.Execute(sessionID, response, 0);
			// The message ID is stored before the result-code check, as in Drill, so it is
			// available even when the call throws.
			messageID.setString(response.getMessageID());
			// set return code from IServer, return an exception if there was a problem
			int resultCodeVal = response.getResultCode();
			MSTRLog.logTrace("IDSSXMLReportServer.Execute", "Result Code: " + resultCodeVal);
			if (resultCodeVal < 0)
			{
				response.MsgBegin();
				String errorMsg;
				try
				{
					errorMsg = response.UnPackString();
				}
				catch (MSTRWebAPIException ex)
				{
					errorMsg = ErrorMsgLib.getAndFormatString(resultCodeVal);
				}
				MSTRLog.logError("IDSSXMLReportServer.Execute", "0x" + Integer.toHexString(resultCodeVal) + ": " + errorMsg);
				throw new MSTRWebAPIException(errorMsg, resultCodeVal);
			}
			resultCode.setInt(resultCodeVal);

			// If the reply holds no int, UnPackInt throws and the method returns "" instead of
			// propagating, so a reply without a next step counts as a success here.
			response.MsgBegin();
			int nextStep;
			try
			{
				nextStep = response.UnPackInt();
			}
			catch (MSTRWebAPIException ex)
			{
				return "";
			}

			// The same two next steps as in Drill are accepted; any other value throws with the
			// fixed code -2147205473.
			switch (nextStep)
			{
				case 0:
					break;
				case DSSPROCESS_S_SEND_TO_USER_OUTMSG:
					break;
				default:
					String errorMsg = ErrorMsgLib.getAndFormatString(-2147205473);
					MSTRLog.logError("IDSSXMLReportServer.Execute", "0x" + Integer.toHexString(-2147205473) + ": "
							+ errorMsg);
					throw new MSTRWebAPIException(errorMsg, -2147205473);
			}

			// A successful call always returns ""; its real outputs are the message ID and result
			// code placed in the wrappers.
			return "";
		}
		finally
		{
			MSTRLog.logTrace("IDSSXMLReportServer.Execute", "function exited");
			manager.finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLReportServer#ExecuteFT(java.lang.String, java.lang.String, java.lang.String, int, int, java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String, java.lang.String, com.ralrerix.webapi.StringWrapper, com.ralrerix.webapi.IntWrapper)
	 */
	public String ExecuteFT(String sessionID, String formatID, String xmlTemplate, int requestedInformation, int dataDomain,
			String templatePanelList, String bodyXML, String detailedPromptInformation, String promptLadderList, String messageXML,
			StringWrapper messageID, IntWrapper resultCode) throws MSTRWebAPIException {

		MSTRLog.logTrace("IDSSXMLReportServer.ExecuteFT", "function entered");
		WebAPIPerfManager manager = new WebAPIPerfManager();
		manager.init("IDSSXMLReportServer.ExecuteFT");
		try
		{
			if (resultCode == null || messageID == null)
			{
				String message = "Null wrapper object passed to Execute function.";
				MSTRLog.logError("IDSSXMLReportServer.ExecuteFT", message);
				throw new MSTRWebAPIException(message);
			}

			// build XML command
			CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
			xmlCommand.setPerfManager(manager);
			xmlCommand.OpenCommand();

			// The rr command and its exef and resf attributes match Execute; only the report
			// reference inside rpt differs.
			xmlCommand.OpenTag("rr");
			xmlCommand.SessionID(sessionID);
			xmlCommand.Attribute("exef", requestedInformation);
			xmlCommand.Attribute("resf", dataDomain);
			xmlCommand.CloseTag();

			xmlCommand.OpenTag("rpt");
			xmlCommand.CloseTag();

			// In place of rid, an ftl element carries formatID as fid and xmlTemplate as tid.
			// CloseNodeTag ends it in one step because it has no child content here.
			xmlCommand.OpenTag("ftl");
			xmlCommand.Attribute("fid", formatID, false);
			xmlCommand.Attribute("tid", xmlTemplate, false);
			xmlCommand.CloseNodeTag();

			// The optional pan comes after ftl and still sits inside rpt, as in Execute.
			if (templatePanelList != null && templatePanelList.length() > 0)
			{
				xmlCommand.OpenTag("pan");
				xmlCommand.CloseTag();
				xmlCommand.Node(templatePanelList);
				xmlCommand.CloseNode("pan");
			}
			xmlCommand.CloseNode("rpt");

			xmlCommand.Node(bodyXML);

			xmlCommand.Node(detailedPromptInformation);
			if (promptLadderList != null && promptLadderList.length() > 0)
			{
				xmlCommand.OpenTag("xsl");
				xmlCommand.CloseTag();
				xmlCommand.Node(promptLadderList);
				xmlCommand.CloseNode("xsl");
			}
			xmlCommand.Node(messageXML);

			xmlCommand.CloseNode("rr");
			xmlCommand.CloseCommand();

			// send command
			CDSSMsg response = CDSSMsg.getInstance();
			xmlCommand.Execute(sessionID, response, 0);
			// The message ID is stored before the result-code check, as in Execute.
			messageID.setString(response.getMessageID());
			// set return code from IServer, return an exception if there was a problem
			int resultCodeVal = response.getResultCode();
			MSTRLog.logTrace("IDSSXMLReportServer.ExecuteFT", "Result Code: " + resultCodeVal);
			if (resultCodeVal < 0)
			{
				response.MsgBegin();
				String errorMsg;
				try
				{
					errorMsg = response.UnPackString();
				}
				catch (MSTRWebAPIException ex)
				{
					errorMsg = ErrorMsgLib.getAndFormatString(resultCodeVal);
				}
				MSTRLog.logError("IDSSXMLReportServer.ExecuteFT", "0x" + Integer.toHexString(resultCodeVal) + ": " + errorMsg);
				throw new MSTRWebAPIException(errorMsg, resultCodeVal);
			}
			resultCode.setInt(resultCodeVal);

			// From here the flow matches Execute: a missing next step returns "", and values other
			// than 0 or DSSPROCESS_S_SEND_TO_USER_OUTMSG throw.
			response.MsgBegin();
			int nextStep;
			try
			{
				nextStep = response.UnPackInt();
			}
			catch (MSTRWebAPIException ex)
			{
				return "";
			}

			switch (nextStep)
			{
				case 0:
					break;
				case DSSPROCESS_S_SEND_TO_USER_OUTMSG:
					break;
				default:
					String errorMsg = ErrorMsgLib.getAndFormatString(-2147205473);
					MSTRLog.logError("IDSSXMLReportServer.ExecuteFT", "0x" + Integer.toHexString(-2147205473) + ": "
							+ errorMsg);
					throw new MSTRWebAPIException(errorMsg, -2147205473);
			}

			return "";
		}
		finally
		{
			MSTRLog.logTrace("IDSSXMLReportServer.ExecuteFT", "function exited");
			manager.finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLReportServer#GetExecutionResults(java.lang.String, java.lang.String, int, java.lang.String,
	 * java.lang.String, int, com.ralrerix.webapi.IntWrapper)
	 */
	public String GetExecutionResults(String sessionID, String instanceID, int dataDomain, String templatePanelList, String messageXML, int viewTemplate,
			IntWrapper resultCode) throws MSTRWebAPIException {

		// Delegates with ex false, which selects the grt command and wraps messageXML in xsl.
		// viewTemplate and messageXML trade places to fit the common method's parameter order.
		return GetExecutionResultsCommon(false, sessionID, instanceID, dataDomain, templatePanelList, viewTemplate, messageXML, resultCode);
	}

	/**
	 * Common implementation of the GetExecutionResults and GetExecutionResultsEx calls.
	 * 
	 * @param ex flag indicating that the extended method is to be called
	 * @param sessionID ID of session
	 * @param instanceID ID of instance or parent instance
	 * @param dataDomain data domain
	 * @param templatePanelList template panel list
	 * @param viewTemplate view template
	 * @param messageXML message XML
	 * @param resultCode return parameter holding IS result code
	 * @return returns result as XML string
	 */
	private String GetExecutionResultsCommon(boolean ex, String sessionID, String instanceID, int dataDomain, String templatePanelList, int viewTemplate,
			String messageXML, IntWrapper resultCode) throws MSTRWebAPIException {
		
		// name used for tracing and performance measurement
		String functionName = ex ? "IDSSXMLReportServer.GetExecutionResultsEx" : "IDSSXMLReportServer.GetExecutionResults";
		MSTRLog.logTrace(functionName, "function entered");
		WebAPIPerfManager manager = new WebAPIPerfManager();
		manager.init(functionName);
		try
		{
			if (resultCode == null)
			{
				String message = "Null wrapper object passed to GetExecutionResults function.";
				MSTRLog.logError(functionName, message);
				throw new MSTRWebAPIException(message);
			}
			
			// build XML command
			CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
			xmlCommand.setPerfManager(manager);
			xmlCommand.OpenCommand();
			
			// The same method serves both commands: ex selects grtex or grt as the element name,
			// and the same name is used again below to close it.
			String commandName = ex ? "grtex" : "grt";
			xmlCommand.OpenTag(commandName);
			xmlCommand.SessionID(sessionID);
			xmlCommand.Attribute("mid", instanceID, false);
			xmlCommand.Attribute("resf", dataDomain);
			xmlCommand.Attribute("stid", viewTemplate);
			xmlCommand.CloseTag();
			
			// add the templatePanelList and messageXML elements
			xmlCommand.Node(templatePanelList);
			// A null or empty messageXML adds nothing. Otherwise grtex takes it as it is, while
			// grt wraps it in an xsl element.
			if (messageXML != null && messageXML.length() > 0)
			{
				if (ex)
					xmlCommand.Node(messageXML);
				else
				{
					xmlCommand.OpenTag("xsl");
					xmlCommand.CloseTag();
					xmlCommand.Node(messageXML);
					xmlCommand.CloseNode("xsl");
				}
			}
			
			xmlCommand.CloseNode(commandName);
			xmlCommand.CloseCommand();
			xmlCommand.GetXMLCommand();
			
			// send command
			CDSSMsg response = CDSSMsg.getInstance();
			xmlCommand.Execute(sessionID, response, 0);
			// set return code from IServer, return an exception if there was a problem
			int resultCodeVal = response.getResultCode();
			MSTRLog.logTrace(functionName, "Result Code: " + resultCodeVal);
			if (resultCodeVal < 0)
			{
				response.MsgBegin();
				String errorMsg;
				try
				{
					errorMsg = response.UnPackString();
				}
				catch (MSTRWebAPIException e)
				{
					errorMsg = ErrorMsgLib.getAndFormatString(resultCodeVal);
				}
				
				// if SQL XML was requested, trace the returned message
				if ((dataDomain & 4) != 0)
					MSTRLog.logTrace(functionName, "SQL XML: " + errorMsg);
				
				MSTRLog.logError(functionName, "0x" + Integer.toHexString(resultCodeVal) + ": " + errorMsg);
				throw new MSTRWebAPIException(errorMsg, resultCodeVal);
			}
			resultCode.setInt(resultCodeVal);
			
			// With no data the call returns "" even though the code was not negative, matching
			// AnswerPrompt.
			if (!response.isThereData())
				return "";
			response.MsgBegin();
			
			String responseXml;
			responseXml = response.UnPackString();
			return responseXml;
		}
		finally
		{
			MSTRLog.logTrace(functionName, "function exited");
			manager.finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLReportServer#GetPromptAnswer(java.lang.String, java.lang.String)
	 */
	public String GetPromptAnswer(String sessionID, String instanceID) throws MSTRWebAPIException {

		MSTRLog.logTrace("IDSSXMLReportServer.GetPromptAnswer", "function entered");
		WebAPIPerfManager manager = new WebAPIPerfManager();
		manager.init("IDSSXMLReportServer.GetPromptAnswer");
		try
		{
			// build XML command
			CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
			xmlCommand.setPerfManager(manager);
			xmlCommand.OpenCommand();

			// gpa carries only the session and the instance in mid. It has no body and no output
			// wrapper, so the result code is visible only through an exception.
			xmlCommand.OpenTag("gpa");
			xmlCommand.SessionID(sessionID);
			xmlCommand.Attribute("mid", instanceID, false);
			xmlCommand.CloseTag();
			xmlCommand.CloseNode("gpa");

			xmlCommand.CloseCommand();

			xmlCommand.GetXMLCommand();

			// send command
			CDSSMsg response = CDSSMsg.getInstance();
			xmlCommand.Execute(sessionID, response, 0);
			// set return code from IServer, return an exception if there was a problem
			int resultCode = response.getResultCode();
			MSTRLog.logTrace("IDSSXMLReportServer.GetPromptAnswer", "Result Code: " + resultCode);
			if (resultCode < 0)
			{
				response.MsgBegin();
				String errorMsg;
				try
				{
					errorMsg = response.UnPackString();
				}
				catch (MSTRWebAPIException ex)
				{
					errorMsg = ErrorMsgLib.getAndFormatString(resultCode);
				}
				MSTRLog.logError("IDSSXMLReportServer.GetPromptAnswer", "0x" + Integer.toHexString(resultCode) + ": " + errorMsg);
				throw new MSTRWebAPIException(errorMsg, resultCode);
			}

			// There is no data check or catch on the success path, so if the reply holds no
			// string, the exception from UnPackString reaches the caller.
			response.MsgBegin();
			String responseXml = response.UnPackString();
			return responseXml;
		}
		finally
		{
			MSTRLog.logTrace("IDSSXMLReportServer.GetPromptAnswer", "function exited");
			manager.finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLReportServer#ReBuildReport(java.lang.String, java.lang.String, int, java.lang.String, java.lang.String,
	 * java.lang.String, java.lang.String, int, com.ralrerix.webapi.IntWrapper)
	 */
	public String ReBuildReport(String sessionID, String instanceID, int dataDomain, String templatePanelList, String bodyXML, String detailedPromptInformation,
			String promptLadderList, int viewTemplate, IntWrapper resultCode) throws MSTRWebAPIException {

		MSTRLog.logTrace("IDSSXMLReportServer.ReBuildReport", "function entered");
		WebAPIPerfManager manager = new WebAPIPerfManager();
		manager.init("IDSSXMLReportServer.ReBuildReport");
		try
		{
			if (resultCode == null)
			{
				String message = "Null wrapper object passed to ReBuildReport function.";
				MSTRLog.logError("IDSSXMLReportServer.ReBuildReport", message);
				throw new MSTRWebAPIException(message);
			}

			// build XML command
			CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
			xmlCommand.setPerfManager(manager);
			xmlCommand.OpenCommand();

			// rrpt takes the instance, dataDomain as resf and viewTemplate as stid, but no exef
			// attribute, unlike Refresh and rrex.
			xmlCommand.OpenTag("rrpt");
			xmlCommand.SessionID(sessionID);
			xmlCommand.Attribute("mid", instanceID, false);
			xmlCommand.Attribute("resf", dataDomain);
			xmlCommand.Attribute("stid", viewTemplate);
			xmlCommand.CloseTag();

			// The template panel list, bodyXML and promptLadderList go in unwrapped. Only
			// detailedPromptInformation is wrapped in xsl, and only when it is non-empty.
			xmlCommand.Node(templatePanelList);
			xmlCommand.Node(bodyXML);

			if (detailedPromptInformation != null && detailedPromptInformation.length() > 0)
			{
				xmlCommand.OpenTag("xsl");
				xmlCommand.CloseTag();
				xmlCommand.Node(detailedPromptInformation);
				xmlCommand.CloseNode("xsl");
			}

			xmlCommand.Node(promptLadderList);

			xmlCommand.CloseNode("rrpt");

			xmlCommand.CloseCommand();

			xmlCommand.GetXMLCommand();

			// send command
			CDSSMsg response = CDSSMsg.getInstance();
			xmlCommand.Execute(sessionID, response, 0);
			// set return code from IServer, return an exception if there was a problem
			int resultCodeVal = response.getResultCode();
			MSTRLog.logTrace("IDSSXMLReportServer.ReBuildReport", "Result Code: " + resultCodeVal);
			if (resultCodeVal < 0)
			{
				response.MsgBegin();
				String errorMsg;
				try
				{
					errorMsg = response.UnPackString();
				}
				catch (MSTRWebAPIException ex)
				{
					errorMsg = ErrorMsgLib.getAndFormatString(resultCodeVal);
				}
				MSTRLog.logError("IDSSXMLReportServer.ReBuildReport", "0x" + Integer.toHexString(resultCodeVal) + ": " + errorMsg);
				throw new MSTRWebAPIException(errorMsg, resultCodeVal);
			}
			resultCode.setInt(resultCodeVal);

			if (!response.isThereData())
				return "";
			response.MsgBegin();
			return response.UnPackString();
		}
		finally
		{
			MSTRLog.logTrace("IDSSXMLReportServer.ReBuildReport", "function exited");
			manager.finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLReportServer#Refresh(java.lang.String, java.lang.String, int, int, java.lang.String, java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String, int, com.ralrerix.webapi.IntWrapper)
	 */
	public String Refresh(String sessionID, String instanceID, int requestedInformation, int dataDomain, String templatePanelList, String bodyXML,
			String detailedPromptInformationXML, String promptLadderList, String messageXML, int viewTemplate, IntWrapper resultCode)
			throws MSTRWebAPIException {

		MSTRLog.logTrace("IDSSXMLReportServer.Refresh", "function entered");
		WebAPIPerfManager manager = new WebAPIPerfManager();
		manager.init("IDSSXMLReportServer.Refresh");
		try
		{
			// check that the output wrapper is not null
			if (resultCode == null)
			{
				String message = "Null wrapper object passed to Refresh function.";
				MSTRLog.logError("IDSSXMLReportServer.Refresh", message);
				throw new MSTRWebAPIException(message);
			}

			// build XML command
			CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
			xmlCommand.setPerfManager(manager);
			xmlCommand.OpenCommand();

			// rfrs carries the instance with the exef, resf and stid attributes; all content
			// follows as children.
			xmlCommand.OpenTag("rfrs");
			xmlCommand.SessionID(sessionID);
			xmlCommand.Attribute("mid", instanceID, false);
			xmlCommand.Attribute("exef", requestedInformation);
			xmlCommand.Attribute("resf", dataDomain);
			xmlCommand.Attribute("stid", viewTemplate);
			xmlCommand.CloseTag();

			// The child order is bodyXML, the prompt information, an optional xsl for the ladder
			// list, an optional pan for the panel list, then messageXML. Here pan comes after xsl
			// and is not nested in rpt.
			xmlCommand.Node(bodyXML);
			xmlCommand.Node(detailedPromptInformationXML);

			if (promptLadderList != null && promptLadderList.length() > 0)
			{
				xmlCommand.OpenTag("xsl");
				xmlCommand.CloseTag();
				xmlCommand.Node(promptLadderList);
				xmlCommand.CloseNode("xsl");
			}

			if (templatePanelList != null && templatePanelList.length() > 0)
			{
				xmlCommand.OpenTag("pan");
				xmlCommand.CloseTag();
				xmlCommand.Node(templatePanelList);
				xmlCommand.CloseNode("pan");
			}

			xmlCommand.Node(messageXML);

			xmlCommand.CloseNode("rfrs");

			xmlCommand.CloseCommand();

			xmlCommand.GetXMLCommand();

			// send command
			CDSSMsg response = CDSSMsg.getInstance();
			xmlCommand.Execute(sessionID, response, 0);

			// set result code from IServer
			int resultCodeVal = response.getResultCode();
			MSTRLog.logTrace("IDSSXMLReportServer.Refresh", "Result Code: " + resultCodeVal);
			if (resultCodeVal < 0)
			{
				response.MsgBegin();
				String errorMsg;
				try
				{
					errorMsg = response.UnPackString();
				}
				catch (MSTRWebAPIException ex)
				{
					errorMsg = ErrorMsgLib.getAndFormatString(resultCodeVal);
				}
				MSTRLog.logError("IDSSXMLReportServer.Refresh", "0x" + Integer.toHexString(resultCodeVal) + ": " + errorMsg);
				throw new MSTRWebAPIException(errorMsg, resultCodeVal);
			}
			resultCode.setInt(resultCodeVal);

			// Both an empty reply and a failed UnPackString return "", so a successful refresh
			// never throws while its answer is read.
			if (!response.isThereData())
				return "";
			response.MsgBegin();
			try
			{
				return response.UnPackString();
			}
			catch (MSTRWebAPIException ex)
			{
				return "";
			}
		}
		finally
		{
			MSTRLog.logTrace("IDSSXMLReportServer.Refresh", "function exited");
			manager.finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLReportServer#SaveAs(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String,
	 * int, int, int, int)
	 */
	public String SaveAs(String sessionID, String instanceID, String cubeID, String reportName, String reportDescription, int noDataAllowed, int mode,
			int displayType, int viewTemplate) throws MSTRWebAPIException {

		MSTRLog.logTrace("IDSSXMLReportServer.SaveAs", "function entered");
		WebAPIPerfManager manager = new WebAPIPerfManager();
		manager.init("IDSSXMLReportServer.SaveAs");
		try
		{
			// build XML command
			CDSSXMLCommand cmd = new CDSSXMLCommand();
			cmd.setPerfManager(manager);
			cmd.OpenCommand();

			// svas sends cubeID as fdid, and the report name and description as rptn and rptd with
			// the third Attribute argument set to true. The four ints go out as vdx, fg, dmd and
			// stid.
			cmd.OpenTag("svas");
			cmd.SessionID(sessionID);
			cmd.Attribute("mid", instanceID, false);
			cmd.Attribute("fdid", cubeID, false);
			cmd.Attribute("rptn", reportName, true);
			cmd.Attribute("rptd", reportDescription, true);
			cmd.Attribute("vdx", noDataAllowed);
			cmd.Attribute("fg", mode);
			cmd.Attribute("dmd", displayType);
			cmd.Attribute("stid", viewTemplate);
			// CloseNodeTag ends svas with no children, so everything this call sends is in
			// attributes.
			cmd.CloseNodeTag();
			cmd.CloseCommand();

			cmd.GetXMLCommand();

			// send command
			CDSSMsg response = CDSSMsg.getInstance();
			cmd.Execute(sessionID, response, 0);

			// set return code from IServer, return an exception if there was a problem
			int resultCode = response.getResultCode();
			MSTRLog.logTrace("IDSSXMLReportServer.SaveAs", "Result Code: " + resultCode);
			if (resultCode < 0)
			{
				response.MsgBegin();
				String errorMsg;
				try
				{
					errorMsg = response.UnPackString();
				}
				catch (MSTRWebAPIException ex)
				{
					errorMsg = ErrorMsgLib.getAndFormatString(resultCode);
				}
				MSTRLog.logError("IDSSXMLReportServer.SaveAs", "0x" + Integer.toHexString(resultCode) + ": " + errorMsg);
				throw new MSTRWebAPIException(errorMsg, resultCode);
			}

			// There is no output wrapper, so a non-negative code is not reported. The answer
			// string is unpacked without a data check or catch, so a failed unpack propagates.
			response.MsgBegin();
			return response.UnPackString();
		}
		finally
		{
			MSTRLog.logTrace("IDSSXMLReportServer.SaveAs", "function exited");
			manager.finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLReportServer#ReBuildReportEx(java.lang.String, java.lang.String, int, int, java.lang.String, java.lang.String,
	 * java.lang.String, java.lang.String, int, com.ralrerix.webapi.StringWrapper, com.ralrerix.webapi.IntWrapper)
	 */
	public String ReBuildReportEx(String sessionID, String instanceID, int requestedInformation, int dataDomain, String templatePanelList, String bodyXML,
			String detailedPromptInformationXML, String promptLadderList, int viewTemplate, StringWrapper messageID, IntWrapper resultCode)
			throws MSTRWebAPIException {

		MSTRLog.logTrace("IDSSXMLReportServer.ReBuildReportEx", "function entered");
		WebAPIPerfManager manager = new WebAPIPerfManager();
		manager.init("IDSSXMLReportServer.ReBuildReportEx");
		try
		{
			// check that both output wrappers are not null
			if (resultCode == null || messageID == null)
			{
				String message = "Wrapper object(s) set to null.";
				throw new MSTRWebAPIException(message);
			}

			// build XML command
			CDSSXMLCommand cmd = new CDSSXMLCommand();
			cmd.setPerfManager(manager);
			cmd.OpenCommand();

			// rrex carries exef, resf and stid besides mid; templatePanelList, bodyXML and
			// promptLadderList go in unwrapped, and only the detailed prompt information is
			// wrapped in xsl.
			cmd.OpenTag("rrex");
			cmd.SessionID(sessionID);
			cmd.Attribute("mid", instanceID, false);
			cmd.Attribute("exef", requestedInformation);
			cmd.Attribute("resf", dataDomain);
			cmd.Attribute("stid", viewTemplate);
			cmd.CloseTag();

			cmd.Node(templatePanelList);
			cmd.Node(bodyXML);

			if (detailedPromptInformationXML != null && detailedPromptInformationXML.length() > 0)
			{
				cmd.OpenTag("xsl");
				cmd.CloseTag();
				cmd.Node(detailedPromptInformationXML);
				cmd.CloseNode("xsl");
			}

			cmd.Node(promptLadderList);

			cmd.CloseNode("rrex");

			cmd.CloseCommand();

			// send command
			CDSSMsg response = CDSSMsg.getInstance();
			cmd.Execute(sessionID, response, 0);

			// The message ID is stored before the negative check, so it survives a failed rebuild.
			messageID.setString(response.getMessageID());

			// set result code from I-Server
			int resultCodeVal = response.getResultCode();
			MSTRLog.logTrace("IDSSXMLReportServer.ReBuildReportEx", "Result Code: " + resultCodeVal);
			if (resultCodeVal < 0)
			{
				response.MsgBegin();
				String errorMsg;
				try
				{
					errorMsg = response.UnPackString();
				}
				catch (MSTRWebAPIException ex)
				{
					errorMsg = ErrorMsgLib.getAndFormatString(resultCodeVal);
				}
				MSTRLog.logError("IDSSXMLReportServer.ReBuildReportEx", "0x" + Integer.toHexString(resultCodeVal) + ": " + errorMsg);
				throw new MSTRWebAPIException(errorMsg, resultCodeVal);
			}
			resultCode.setInt(resultCodeVal);

			// No data gives "", and a failed string unpack also gives "" rather than an exception.
			if (!response.isThereData())
				return "";

			response.MsgBegin();
			try
			{
				return response.UnPackString();
			}
			catch (MSTRWebAPIException ex)
			{
				return "";
			}
		}
		finally
		{
			MSTRLog.logTrace("IDSSXMLReportServer.ReBuildReportEx", "function exited");
			manager.finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLReportServer#GetReportElements(java.lang.String, java.lang.String, java.lang.String, int, java.lang.String,
	 * int, int)
	 */
	public String GetReportElements(String sessionID, String instanceID, String cubeID, int reportObjectFilter, String elementFilters, int listLeft,
			int listRight) throws MSTRWebAPIException {

		MSTRLog.logTrace("IDSSXMLReportServer.GetReportElements", "function entered");
		WebAPIPerfManager manager = new WebAPIPerfManager();
		manager.init("IDSSXMLReportServer.GetReportElements");
		try
		{
			// build XML command
			CDSSXMLCommand cmd = new CDSSXMLCommand();
			cmd.setPerfManager(manager);
			cmd.OpenCommand();

			// gre sends cubeID as oid, reportObjectFilter as tp, and listLeft and listRight as bb
			// and bc; elementFilters is the only child.
			cmd.OpenTag("gre");
			cmd.SessionID(sessionID);
			cmd.Attribute("mid", instanceID, false);
			cmd.Attribute("oid", cubeID, false);
			cmd.Attribute("tp", reportObjectFilter);
			cmd.Attribute("bb", listLeft);
			cmd.Attribute("bc", listRight);
			cmd.CloseTag();

			cmd.Node(elementFilters);
			cmd.CloseNode("gre");

			cmd.CloseCommand();

			// send command
			CDSSMsg response = CDSSMsg.getInstance();
			cmd.Execute(sessionID, response, 0);

			// set return code from IServer, return an exception if there was a problem
			int resultCode = response.getResultCode();
			MSTRLog.logTrace("IDSSXMLReportServer.GetReportElements", "Result Code: " + resultCode);
			if (resultCode < 0)
			{
				response.MsgBegin();
				String errorMsg;
				try
				{
					errorMsg = response.UnPackString();
				}
				catch (MSTRWebAPIException ex)
				{
					errorMsg = ErrorMsgLib.getAndFormatString(resultCode);
				}
				MSTRLog.logError("IDSSXMLReportServer.GetReportElements", "0x" + Integer.toHexString(resultCode) + ": " + errorMsg);
				throw new MSTRWebAPIException(errorMsg, resultCode);
			}

			// Unlike Refresh there is no data check first; a failed unpack on an empty reply is
			// caught and turned into "".
			response.MsgBegin();
			try
			{
				return response.UnPackString();
			}
			catch (MSTRWebAPIException ex)
			{
				return "";
			}
		}
		finally
		{
			MSTRLog.logTrace("IDSSXMLReportServer.GetReportElements", "function exited");
			manager.finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLReportServer#Export(java.lang.String, java.lang.String, int, java.lang.String, int,
	 * com.ralrerix.webapi.IntWrapper)
	 */
	public String Export(String sessionID, String instanceID, int exportDataOnly, String message, int viewTemplate, IntWrapper resultCode)
			throws MSTRWebAPIException {

		MSTRLog.logTrace("IDSSXMLReportServer.Export", "function entered");
		WebAPIPerfManager manager = new WebAPIPerfManager();
		manager.init("IDSSXMLReportServer.Export");
		try
		{
			// check that the output wrapper is not null
			if (resultCode == null)
			{
				String errorMsg = "Wrapper object(s) set to null.";
				throw new MSTRWebAPIException(errorMsg);
			}

			// build XML command
			CDSSXMLCommand xmlCommand = new CDSSXMLCommand();

			xmlCommand.OpenCommand();

			// expt sends exportDataOnly as ef and viewTemplate as stid, with the message XML as
			// its only child.
			xmlCommand.OpenTag("expt");
			xmlCommand.SessionID(sessionID);
			xmlCommand.Attribute("mid", instanceID, false);
			xmlCommand.Attribute("ef", exportDataOnly);
			xmlCommand.Attribute("stid", viewTemplate);
			xmlCommand.CloseTag();

			xmlCommand.Node(message);
			xmlCommand.CloseNode("expt");

			xmlCommand.CloseCommand();

			// send command
			CDSSMsg response = CDSSMsg.getInstance();
			xmlCommand.Execute(sessionID, response, 0);

			int resultCodeVal = response.getResultCode();
			MSTRLog.logTrace("IDSSXMLReportServer.Export", "Result Code: " + resultCodeVal);
			if (resultCodeVal < 0)
			{
				// A caller that catches the exception reads 3 from the wrapper, while the server's
				// negative code travels in the exception itself.
				resultCode.setInt(3); // set even though an exception is thrown as well
				response.MsgBegin();
				String errorMsg;
				try
				{
					errorMsg = response.UnPackString();
				}
				catch (MSTRWebAPIException ex)
				{
					errorMsg = ErrorMsgLib.getAndFormatString(resultCodeVal);
				}
				MSTRLog.logError("IDSSXMLReportServer.Export", "0x" + Integer.toHexString(resultCodeVal) + ": " + errorMsg);
				throw new MSTRWebAPIException(errorMsg, resultCodeVal);
			}
			resultCode.setInt(resultCodeVal);

			// On success the wrapper holds the server code. An empty reply or a failed unpack both
			// give "".
			if (!response.isThereData())
				return "";
			response.MsgBegin();
			try
			{
				return response.UnPackString();
			}
			catch (MSTRWebAPIException ex)
			{
				return "";
			}
		}
		finally
		{
			MSTRLog.logTrace("IDSSXMLReportServer.Export", "function exited");
			manager.finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLReportServer#GetExecutionResultsEx(java.lang.String, java.lang.String, int, java.lang.String, int,
	 * java.lang.String, com.ralrerix.webapi.IntWrapper)
	 */
	public String GetExecutionResultsEx(String iSession, String iMessageID, int iOptionBits, String iMessageXML, int iViewTemplate,
			String iTemplateViewXML, IntWrapper oResultCode) throws MSTRWebAPIException {
		
		// Delegates with ex true, which selects grtex and adds the second XML string without an
		// xsl wrapper. iMessageXML lands in the slot that is always added unwrapped, and
		// iTemplateViewXML in the slot added after it only when non-empty.
		return GetExecutionResultsCommon(true, iSession, iMessageID, iOptionBits, iMessageXML, iViewTemplate, iTemplateViewXML, oResultCode);
	}

    /**
     * Adds the extendable parameters (an XML fragment the caller built) inside the command being
     * written, when there are any.
     */
    static void appendExtendableParams(String sessionID, String extendableParams, CDSSXMLCommand command) {
        // A null or empty fragment adds nothing, so callers can pass the extendable parameters
        // without checking them first.
        if (extendableParams != null && extendableParams.length() > 0) {
            command.Node(extendableParams);
        }
    }

	/**
	 * Sends gpa with the instance as mid and requestXML as the body. The answer string goes to
	 * answerWrapper only when one is given, and the true or false result comes from
	 * HasPromptAnswerHandler.hasPromptAnswer applied to that same string.
	 */
	public boolean HasPromptAnswerEx(String sessionID, String messageID, StringWrapper answerWrapper, String requestXML) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.HasPromptAnswerEx", "gpa", sessionID, new Object[] { "mid", messageID }, requestXML, null, null);
		String answer = CDSSXMLCommand.AnswerString(msg);
		if (answerWrapper != null) {
			answerWrapper.setString(answer);
		}
		return new HasPromptAnswerHandler().hasPromptAnswer(answer);
	}

	/**
	 * Sends the same gpa command as HasPromptAnswerEx but returns the answer string itself. Unlike
	 * GetPromptAnswer, it carries requestXML as the body.
	 */
	public String GetPromptAnswerEx(String sessionID, String messageID, String requestXML) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.GetPromptAnswerEx", "gpa", sessionID, new Object[] { "mid", messageID }, requestXML, null, null);
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * Sends icb with the file attributes and extraXML as the body. The stream is read through
	 * CDSSXMLServerSession.ReadBinary with the same length that is sent boxed in len. status and
	 * messageID are filled only when non-null, and status takes the reply's result code as it is.
	 */
	public void ImportCube(String sessionID, String initialID, String fileName, String contentType, long length, InputStream data, int executionFlags, int resultFlags, int requestTimeout, String extraXML, String description, StringWrapper messageID, IntWrapper status) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.ImportCube", "icb", sessionID, new Object[] { "iid", initialID, "fn", fileName, "ct", contentType, "len", Long.valueOf(length), "ef", executionFlags, "rf", resultFlags, "to", requestTimeout, "desc", description }, extraXML, CDSSXMLServerSession.ReadBinary(data, length), null);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
		if (messageID != null) {
			messageID.setString(msg.getMessageID());
		}
	}

	/**
	 * Same icb upload as the overload above, with projectID as pid and secondID as sid2 added to
	 * the attributes.
	 */
	public void ImportCube(String sessionID, String projectID, String initialID, String secondID, String fileName, String contentType, long length, InputStream data, int executionFlags, int resultFlags, int requestTimeout, String extraXML, String description, StringWrapper messageID, IntWrapper status) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.ImportCube", "icb", sessionID, new Object[] { "pid", projectID, "iid", initialID, "sid2", secondID, "fn", fileName, "ct", contentType, "len", Long.valueOf(length), "ef", executionFlags, "rf", resultFlags, "to", requestTimeout, "desc", description }, extraXML, CDSSXMLServerSession.ReadBinary(data, length), null);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
		if (messageID != null) {
			messageID.setString(msg.getMessageID());
		}
	}

	/**
	 * This icb form adds the n, ind, cm, rn and sn attributes and sends projectID last as pid. It
	 * has no desc attribute, and the stream is still read with ReadBinary using the given length.
	 */
	public void ImportCube(String sessionID, String name, String initialID, String secondID, String inputData, String contentType, long length, String connectMap, String radioName, String serverName, InputStream data, int executionFlags, int resultFlags, int requestTimeout, String extraXML, String projectID, StringWrapper messageID, IntWrapper status) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.ImportCube", "icb", sessionID, new Object[] { "n", name, "iid", initialID, "sid2", secondID, "ind", inputData, "ct", contentType, "len", Long.valueOf(length), "cm", connectMap, "rn", radioName, "sn", serverName, "ef", executionFlags, "rf", resultFlags, "to", requestTimeout, "pid", projectID }, extraXML, CDSSXMLServerSession.ReadBinary(data, length), null);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
		if (messageID != null) {
			messageID.setString(msg.getMessageID());
		}
	}

	/**
	 * This form sends no binary data. The body is sourceSQL in a sql element from ElementXML,
	 * followed by extraXML, with a null extraXML contributing "".
	 */
	public void ImportCube(String sessionID, String initialID, String sourceSQL, int executionFlags, int resultFlags, int requestTimeout, String extraXML, String secondID, StringWrapper messageID, IntWrapper status) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.ImportCube", "icb", sessionID, new Object[] { "iid", initialID, "ef", executionFlags, "rf", resultFlags, "to", requestTimeout, "sid2", secondID }, CDSSXMLCommand.ElementXML("sql", sourceSQL) + (extraXML == null ? "" : extraXML), null, null);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
		if (messageID != null) {
			messageID.setString(msg.getMessageID());
		}
	}

	/**
	 * This icb form carries no file and no binary part. The id parameter goes out as oid, and
	 * extraXML is passed on as the body as it is.
	 */
	public void ImportCube(String sessionID, String initialID, String secondID, String description, String name, int executionFlags, int resultFlags, int requestTimeout, String extraXML, String id, StringWrapper messageID, IntWrapper status) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.ImportCube", "icb", sessionID, new Object[] { "iid", initialID, "sid2", secondID, "desc", description, "n", name, "ef", executionFlags, "rf", resultFlags, "to", requestTimeout, "oid", id }, extraXML, null, null);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
		if (messageID != null) {
			messageID.setString(msg.getMessageID());
		}
	}

	/**
	 * Builds the same attribute list as the second ImportCube plus the password as pwd, under the
	 * upw command. It fills the two optional wrappers and also returns the answer string.
	 */
	public String UploadWallet(String sessionID, String projectID, String initialID, String secondID, String fileName, String contentType, long length, InputStream data, int executionFlags, int resultFlags, int requestTimeout, String extraXML, String description, StringWrapper messageID, IntWrapper status, String password) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.UploadWallet", "upw", sessionID, new Object[] { "pid", projectID, "iid", initialID, "sid2", secondID, "fn", fileName, "ct", contentType, "len", Long.valueOf(length), "ef", executionFlags, "rf", resultFlags, "to", requestTimeout, "desc", description, "pwd", password }, extraXML, CDSSXMLServerSession.ReadBinary(data, length), null);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
		if (messageID != null) {
			messageID.setString(msg.getMessageID());
		}
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * cicb takes the cube as an int cid and replaceCube as a boxed boolean under rpl. Here length
	 * is an int sent in len, and no binary part is passed.
	 */
	public void ChangeImportedCube(String sessionID, String projectID, int cubeID, String name, boolean replaceCube, String description, String chunkNumber, String flags, int executionFlags, int resultFlags, int length, String extraXML, StringWrapper messageID, IntWrapper status, String password) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.ChangeImportedCube", "cicb", sessionID, new Object[] { "pid", projectID, "cid", cubeID, "n", name, "rpl", replaceCube, "desc", description, "chn", chunkNumber, "flg", flags, "ef", executionFlags, "rf", resultFlags, "len", length, "pwd", password }, extraXML, null, null);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
		if (messageID != null) {
			messageID.setString(msg.getMessageID());
		}
	}

	/**
	 * scm sends the two IDs and the table name as attributes, with mappingXML as the whole body;
	 * the answer string is returned.
	 */
	public String SetCubeMapping(String sessionID, String initialID, String secondID, String tableName, String mappingXML) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.SetCubeMapping", "scm", sessionID, new Object[] { "iid", initialID, "sid2", secondID, "tn", tableName }, mappingXML, null, null);
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * gbfc sends no XML body, only attributes and the binary read from the stream. The int
	 * maxFileLength and the boolean isMIME go out boxed as mfl and mime.
	 */
	public String GetBinaryFileContent(String sessionID, String fileName, String contentType, long length, InputStream data, int maxFileLength, boolean isMIME, String encoding) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.GetBinaryFileContent", "gbfc", sessionID, new Object[] { "fn", fileName, "ct", contentType, "len", Long.valueOf(length), "mfl", maxFileLength, "mime", isMIME, "enc", encoding }, null, CDSSXMLServerSession.ReadBinary(data, length), null);
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * bexa names the instance and format, and the reply is returned as bytes through AnswerBinary.
	 * status is filled first when one is given.
	 */
	public byte[] BinaryExportAsync(String sessionID, String messageID, int format, IntWrapper status) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.BinaryExportAsync", "bexa", sessionID, new Object[] { "mid", messageID, "fmt", format }, null, null, null);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
		return CDSSXMLCommand.AnswerBinary(msg);
	}

	/**
	 * Sends the same bexa command as BinaryExportAsync, but hands the consumer to
	 * ExecuteCommandMsg and returns nothing, not even a status.
	 */
	public void SendBinaryData(String sessionID, String messageID, int format, IContentConsumer consumer) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.SendBinaryData", "bexa", sessionID, new Object[] { "mid", messageID, "fmt", format }, null, null, consumer);
	}

	/**
	 * The body is resultWindowXML, with null read as "", followed by extendableParams in an ep
	 * element. The four int settings go out as rf, jcdf, jem and gjv beside stid.
	 */
	public String GetJsonResults(String sessionID, String messageID, int resultFlags, int jsonContextDetailFlags, String resultWindowXML, int stateID, String extendableParams, int jsonExecutionMode, int gatewayJsonVersion, IntWrapper status) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.GetJsonResults", "gjr", sessionID, new Object[] { "mid", messageID, "rf", resultFlags, "jcdf", jsonContextDetailFlags, "stid", stateID, "jem", jsonExecutionMode, "gjv", gatewayJsonVersion }, (resultWindowXML == null ? "" : resultWindowXML) + CDSSXMLCommand.ElementXML("ep", extendableParams), null, null);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * brj sends only attributes: the instance, and section, itemFilter, depth and flags as sec,
	 * itf, dep and flg. The answer string is returned.
	 */
	public String BrowseReportAsJson(String sessionID, String messageID, int section, int itemFilter, int depth, int flags) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.BrowseReportAsJson", "brj", sessionID, new Object[] { "mid", messageID, "sec", section, "itf", itemFilter, "dep", depth, "flg", flags }, null, null, null);
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * vstc sends tableJSON inside a tbl element as the body; nothing is read back from the reply
	 * here.
	 */
	public void ValidateSourceTableForEmmaCube(String sessionID, String messageID, String tableJSON) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.ValidateSourceTableForEmmaCube", "vstc", sessionID, new Object[] { "mid", messageID }, CDSSXMLCommand.ElementXML("tbl", tableJSON), null, null);
	}

	/**
	 * sde sends the folder, owner and owner type as attributes, created as a boxed boolean under
	 * crt, and elementsXML as the body.
	 */
	public String SaveDerivedElements(String sessionID, String messageID, String folderID, String ownerID, String ownerType, String elementsXML, boolean created, IntWrapper status) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.SaveDerivedElements", "sde", sessionID, new Object[] { "mid", messageID, "fid", folderID, "oid", ownerID, "otp", ownerType, "crt", created }, elementsXML, null, null);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * Sends grtex with the same body shape as GetJsonResults, but leaves the reply unread and
	 * wraps the CDSSMsg in a CResultsAsStream.
	 */
	public IResultsAsStream GetExecutionResultsAsStream(String sessionID, String messageID, int resultFlags, String resultWindowXML, int stateID, String extendableParams) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.GetExecutionResultsAsStream", "grtex", sessionID, new Object[] { "mid", messageID, "resf", resultFlags, "stid", stateID }, (resultWindowXML == null ? "" : resultWindowXML) + CDSSXMLCommand.ElementXML("ep", extendableParams), null, null);
		return new CResultsAsStream(msg);
	}

	/**
	 * cbsr sends dataSources as ds and the block range as bb and bc, with searchXML as the body.
	 */
	public String CubeExecuteSearch(String sessionID, String dataSources, String searchXML, int blockBegin, int blockCount, int objectFlags, int flags) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.CubeExecuteSearch", "cbsr", sessionID, new Object[] { "ds", dataSources, "bb", blockBegin, "bc", blockCount, "of", objectFlags, "flg", flags }, searchXML, null, null);
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * gudc sends the cube, the user and flags as attributes only, and returns the answer string.
	 */
	public String GetUserDICubeInfo(String sessionID, String cubeID, String userID, int flags) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.GetUserDICubeInfo", "gudc", sessionID, new Object[] { "cbid", cubeID, "uid", userID, "flg", flags }, null, null, null);
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * gexr names the instance and format; status is filled when given, and the answer string is
	 * returned.
	 */
	public String GetExportResults(String sessionID, String messageID, int format, IntWrapper status) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.GetExportResults", "gexr", sessionID, new Object[] { "mid", messageID, "fmt", format }, null, null, null);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * grbin sends maxBlockSize as an Integer, so a null can be passed straight through in the mbs
	 * pair. The reply comes back as bytes.
	 */
	public byte[] GetExecutionResultsInBinary(String sessionID, String messageID, int binaryFlags, int resultFlags, int offset, Integer maxBlockSize, IntWrapper status) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.GetExecutionResultsInBinary", "grbin", sessionID, new Object[] { "mid", messageID, "bf", binaryFlags, "rf", resultFlags, "off", offset, "mbs", maxBlockSize }, null, null, null);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
		return CDSSXMLCommand.AnswerBinary(msg);
	}

	/**
	 * Sends the same grbin command as GetExecutionResultsInBinary, but passes the consumer to
	 * ExecuteCommandMsg instead of returning bytes; only status is filled here.
	 */
	public void SendExecutionResultsInBinary(String sessionID, String messageID, int binaryFlags, int resultFlags, int offset, Integer maxBlockSize, IntWrapper status, IContentConsumer consumer) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.SendExecutionResultsInBinary", "grbin", sessionID, new Object[] { "mid", messageID, "bf", binaryFlags, "rf", resultFlags, "off", offset, "mbs", maxBlockSize }, null, null, consumer);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
	}

	/**
	 * gcbin sends the report and the instance, the sheet index and the row range sr to er. It
	 * returns the reply as bytes and shares the nullable mbs value with the grbin calls.
	 */
	public byte[] GetCubeResultsInBinary(String sessionID, String reportID, String messageID, int sheetIndex, int resultFlags, int startRow, int endRow, Integer maxBlockSize, IntWrapper status) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.GetCubeResultsInBinary", "gcbin", sessionID, new Object[] { "rid", reportID, "mid", messageID, "shi", sheetIndex, "rf", resultFlags, "sr", startRow, "er", endRow, "mbs", maxBlockSize }, null, null, null);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
		return CDSSXMLCommand.AnswerBinary(msg);
	}

	/**
	 * Sends the same gcbin command as GetCubeResultsInBinary, but hands the consumer to
	 * ExecuteCommandMsg instead of returning bytes.
	 */
	public void SendCubeResultsInBinary(String sessionID, String reportID, String messageID, int sheetIndex, int resultFlags, int startRow, int endRow, Integer maxBlockSize, IntWrapper status, IContentConsumer consumer) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.SendCubeResultsInBinary", "gcbin", sessionID, new Object[] { "rid", reportID, "mid", messageID, "shi", sheetIndex, "rf", resultFlags, "sr", startRow, "er", endRow, "mbs", maxBlockSize }, null, null, consumer);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
	}

	/**
	 * Unpacks every setting from params, where a null params fails at getSessionId with a
	 * NullPointerException. webProperties is fixed to "", and jobID is passed through so
	 * ExecuteReport can fill it.
	 */
	public String Execute(ReportExecuteParams params, StringWrapper messageID, IntWrapper status, IntWrapper jobID) throws MSTRWebAPIException {
		return ExecuteReport(params.getSessionId(), params.getReportId(), params.getExecutionFlags(), params.getExecutionFlagsExtension(),
				params.getResultFlags(), params.getPromptAnswer(), params.getViewSetting(), params.getWindowSetting(), params.getStyleXSL(), "",
				params.getRequestTimeout(), params.getSubscriptionId(), params.getExtParam(), messageID, status, jobID);
	}

	/**
	 * This form passes 0 as the execution flags extension, which ExecuteReport turns into a null
	 * exefx, and null as jobID. styleXSL and webProperties trade places to fit ExecuteReport's
	 * order.
	 */
	public String Execute(String sessionID, String reportID, int executionFlags, int resultFlags, String promptAnswer, String viewSettings,
			String windowSettings, String webProperties, int requestTimeout, String styleXSL, String subscriptionID, StringWrapper messageID,
			IntWrapper status, String extParams) throws MSTRWebAPIException {
		return ExecuteReport(sessionID, reportID, executionFlags, 0, resultFlags, promptAnswer, viewSettings, windowSettings, styleXSL,
				webProperties, requestTimeout, subscriptionID, extParams, messageID, status, null);
	}

	/**
	 * The rr command as Execute sends it, with the newer attributes and the extendable parameters;
	 * the message id, the result code and the job id of the answer are handed back in the wrappers
	 * given. As Execute, only the next steps 0 and DSSPROCESS_S_SEND_TO_USER_OUTMSG are accepted.
	 */
	private static String ExecuteReport(String sessionID, String reportID, int executionFlags, int executionFlagsExtension, int resultFlags,
			String promptAnswer, String viewSettings, String windowSettings, String styleXSL, String webProperties, int requestTimeout,
			String subscriptionID, String extParams, StringWrapper messageID, IntWrapper status, IntWrapper jobID) throws MSTRWebAPIException {
		// messageID and status are required because both are always set below; jobID alone may be
		// null.
		if (messageID == null || status == null)
		{
			String message = "Null wrapper object passed to Execute function.";
			MSTRLog.logError("IDSSXMLReportServer.Execute", message);
			throw new MSTRWebAPIException(message);
		}
		// reportID is concatenated as it is, so a null gives "<rid>null</rid>". With every other
		// string null or empty and reportID "R1", the body is just "<rpt><rid>R1</rid></rpt>".
		String body = "<rpt><rid>" + reportID + "</rid>" + NonEmptyElement("pan", promptAnswer) + "</rpt>" + Text(viewSettings)
				+ Text(windowSettings) + NonEmptyElement("xsl", styleXSL) + Text(webProperties) + Text(extParams);
		// exefx gets null instead of 0, and subid gets null for a null or empty subscription. For
		// example, an extension of 5 is sent boxed as 5, while 0 becomes null.
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.Execute", "rr", sessionID, new Object[] { "exef", executionFlags,
				"exefx", executionFlagsExtension == 0 ? null : executionFlagsExtension, "resf", resultFlags, "rqto", requestTimeout,
				"subid", subscriptionID == null || subscriptionID.length() == 0 ? null : subscriptionID }, body);
		// The wrappers are filled from the reply before the next step is checked, so they hold the
		// server's values even when the check below throws.
		messageID.setString(msg.getMessageID());
		status.setInt(msg.getResultCode());
		if (jobID != null)
		{
			jobID.setInt(msg.getJobID());
		}
		// A reply with no data skips the next-step check and returns "", much as the older Execute
		// returns "" when UnPackInt fails.
		if (msg.isThereData())
		{
			msg.MsgBegin();
			int nextStep = msg.UnPackInt();
			// The accepted values match the older Execute. For example, a next step of 0 passes,
			// while 7 throws with the fixed code -2147205473.
			if (nextStep != 0 && nextStep != DSSPROCESS_S_SEND_TO_USER_OUTMSG)
			{
				String errorMsg = ErrorMsgLib.getAndFormatString(-2147205473);
				MSTRLog.logError("IDSSXMLReportServer.Execute", "0x" + Integer.toHexString(-2147205473) + ": " + errorMsg);
				throw new MSTRWebAPIException(errorMsg, -2147205473);
			}
		}
		return "";
	}

	/**
	 * rfrs is sent with rqto for the request timeout, and no stid. The body order is view
	 * settings, window setting, an xsl style, a pan prompt answer, web properties, then the
	 * extendable parameters.
	 */
	public String Refresh(String sessionID, String instanceID, int executionFlags, int resultFlags, String promptAnswer, String viewSettings,
			String windowSetting, String extParams, String styleXSL, String webProperties, int requestTimeout, IntWrapper status)
			throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.Refresh", "rfrs", sessionID, new Object[] { "mid", instanceID,
				"exef", executionFlags, "resf", resultFlags, "rqto", requestTimeout }, Text(viewSettings) + Text(windowSetting)
				+ NonEmptyElement("xsl", styleXSL) + NonEmptyElement("pan", promptAnswer) + Text(webProperties) + Text(extParams));
		return ResultString(msg, status);
	}

	/**
	 * Sends stid in place of rqto, with the same body order as the overload above.
	 */
	public String Refresh(String sessionID, String instanceID, int executionFlags, int resultFlags, String promptAnswer, String viewSettings,
			String windowSetting, String extParams, String styleXSL, String webProperties, int stateID, IntWrapper validationLevel,
			IntWrapper status) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.Refresh", "rfrs", sessionID, new Object[] { "mid", instanceID,
				"exef", executionFlags, "resf", resultFlags, "stid", stateID }, Text(viewSettings) + Text(windowSetting)
				+ NonEmptyElement("xsl", styleXSL) + NonEmptyElement("pan", promptAnswer) + Text(webProperties) + Text(extParams));
		// validationLevel takes the same reply result code that ResultString then puts into
		// status.
		if (validationLevel != null)
		{
			validationLevel.setInt(msg.getResultCode());
		}
		return ResultString(msg, status);
	}

	/**
	 * Refreshes the instance with an action for each of its source tables, sent in a ts element
	 * the way a model synchronization sends them: one table/stb element per table with its id
	 * (did) and, when given, its refresh type (tp), execution action (exef) and fresh data flag (bin).
	 */
	public String Refresh(String sessionID, String instanceID, int executionFlags, int resultFlags, String promptAnswer, String viewSettings,
			String windowSetting, String extParams, String styleXSL, String webProperties, int stateID, IntWrapper status,
			java.util.List<com.ralrerix.web.objects.dataimport.TableAction> tableActions) throws MSTRWebAPIException {
		StringBuilder tables = new StringBuilder();
		// A null or empty list leaves tables empty, so no ts element is sent at all.
		if (tableActions != null && tableActions.size() > 0)
		{
			tables.append("<ts>");
			for (com.ralrerix.web.objects.dataimport.TableAction ta : tableActions)
			{
				// Each action becomes a table holding one stb. For example, id "T1" with a null
				// refresh type, a null action and a fresh data flag of true gives <table><stb
				// did="T1" bin="1"/></table>.
				tables.append("<table><stb did=\"").append(ta.getTableId()).append("\"");
				if (ta.getRefreshType() != null)
				{
					tables.append(" tp=\"").append(ta.getRefreshType().value()).append("\"");
				}
				if (ta.getTableAction() != null)
				{
					tables.append(" exef=\"").append(ta.getTableAction().value()).append("\"");
				}
				if (ta.getHasFreshData() != null)
				{
					// The Boolean is written as 1 or 0; a null flag leaves the bin attribute out
					// altogether.
					tables.append(" bin=\"").append(ta.getHasFreshData().booleanValue() ? 1 : 0).append("\"");
				}
				tables.append("/></table>");
			}
			tables.append("</ts>");
		}
		// The ts block goes at the very end of the body, after the extendable parameters.
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.Refresh", "rfrs", sessionID, new Object[] { "mid", instanceID,
				"exef", executionFlags, "resf", resultFlags, "stid", stateID }, Text(viewSettings) + Text(windowSetting)
				+ NonEmptyElement("xsl", styleXSL) + NonEmptyElement("pan", promptAnswer) + Text(webProperties) + Text(extParams)
				+ tables);
		return ResultString(msg, status);
	}

	public String ReBuildReportEx(String sessionID, String instanceID, int executionFlags, int resultFlags, int executionFlagsExtension,
			String viewSettings, String windowSetting, String extParams, String styleXSL, String webProperties, int stateID,
			int manipulationCount, StringWrapper messageID, IntWrapper resultCode) throws MSTRWebAPIException {
		// manipulationCount is boxed so it goes out as mc, and the extension passes through to
		// become exefx unless it is 0.
		return ReBuildReport(sessionID, instanceID, executionFlags, resultFlags, executionFlagsExtension, viewSettings, windowSetting,
				extParams, styleXSL, webProperties, stateID, Integer.valueOf(manipulationCount), messageID, resultCode);
	}

	public String ReBuildReportEx(String sessionID, String instanceID, int executionFlags, int resultFlags, String viewSettings,
			String windowSetting, String extParams, String styleXSL, String webProperties, int stateID, int manipulationCount,
			StringWrapper messageID, IntWrapper resultCode) throws MSTRWebAPIException {
		// Passes 0 as the extension, which ReBuildReport sends as a null exefx, and boxes the
		// manipulation count for mc.
		return ReBuildReport(sessionID, instanceID, executionFlags, resultFlags, 0, viewSettings, windowSetting, extParams, styleXSL,
				webProperties, stateID, Integer.valueOf(manipulationCount), messageID, resultCode);
	}

	public String ReBuildReportEx(String sessionID, String instanceID, int executionFlags, int resultFlags, String viewSettings,
			String windowSetting, String extParams, String styleXSL, String webProperties, int stateID, StringWrapper messageID,
			IntWrapper resultCode) throws MSTRWebAPIException {
		// With no manipulation count, a null goes into the mc pair, and the extension is 0, so
		// exefx is null too.
		return ReBuildReport(sessionID, instanceID, executionFlags, resultFlags, 0, viewSettings, windowSetting, extParams, styleXSL,
				webProperties, stateID, null, messageID, resultCode);
	}

	/**
	 * The rrex command as ReBuildReportEx sends it, with the extendable parameters after the web
	 * properties; the new message id and the result code are handed back in the wrappers.
	 */
	private static String ReBuildReport(String sessionID, String instanceID, int executionFlags, int resultFlags, int executionFlagsExtension,
			String viewSettings, String windowSetting, String extParams, String styleXSL, String webProperties, int stateID,
			Integer manipulationCount, StringWrapper messageID, IntWrapper resultCode) throws MSTRWebAPIException {
		// Both wrappers are required because messageID is set here and resultCode in ResultString.
		if (resultCode == null || messageID == null)
		{
			throw new MSTRWebAPIException("Wrapper object(s) set to null.");
		}
		// Only exefx and mc can be null: exefx when the extension is 0, and mc when no count is
		// given. Unlike Refresh, there is no pan element in the body.
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.ReBuildReportEx", "rrex", sessionID, new Object[] { "mid",
				instanceID, "exef", executionFlags, "exefx", executionFlagsExtension == 0 ? null : executionFlagsExtension, "resf",
				resultFlags, "stid", stateID, "mc", manipulationCount }, Text(viewSettings) + Text(windowSetting)
				+ NonEmptyElement("xsl", styleXSL) + Text(webProperties) + Text(extParams));
		// The new message ID is stored before ResultString fills resultCode and reads the answer
		// string.
		messageID.setString(msg.getMessageID());
		return ResultString(msg, resultCode);
	}

	public String SaveAs(String sessionID, String instanceID, String folderID, String name, String description, int viewIndex, int flags,
			int dispMode, int stateID, StringWrapper newMessageID) throws MSTRWebAPIException {
		// Sends the same svas attributes as the older SaveAs but through ExecuteCommandMsg with no
		// body. newMessageID is filled only when given.
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.SaveAs", "svas", sessionID, new Object[] { "mid", instanceID,
				"fdid", folderID, "rptn", name, "rptd", description, "vdx", viewIndex, "fg", flags, "dmd", dispMode, "stid", stateID }, null);
		if (newMessageID != null)
		{
			newMessageID.setString(msg.getMessageID());
		}
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * As above, the server given timeOut (to) seconds for the save; the name the report was saved
	 * under comes back in savedName.
	 */
	public String SaveAs(String sessionID, String instanceID, String folderID, String name, String description, int viewIndex, int flags,
			int dispMode, int stateID, StringWrapper savedName, int timeOut) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.SaveAs", "svas", sessionID, new Object[] { "mid", instanceID,
				"fdid", folderID, "rptn", name, "rptd", description, "vdx", viewIndex, "fg", flags, "dmd", dispMode, "stid", stateID, "to",
				timeOut }, null);
		// The saved ID is read first, then a second packed string is looked for. When HasMoreData
		// reports none, the requested name is used as the saved name.
		String savedID = CDSSXMLCommand.AnswerString(msg);
		if (savedName != null)
		{
			savedName.setString(msg.HasMoreData() ? msg.UnPackString() : name);
		}
		return savedID;
	}

	public String GetExecutionResultsEx(String sessionID, String instanceID, int resultFlags, String windowSetting, int stateID,
			int inboxMessageResultFlags, String extParams, IntWrapper status) throws MSTRWebAPIException {
		// grtex carries imrf beside resf and stid. The body is the window setting followed by the
		// extendable parameters, with nulls read as "".
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLReportServer.GetExecutionResultsEx", "grtex", sessionID, new Object[] {
				"mid", instanceID, "resf", resultFlags, "stid", stateID, "imrf", inboxMessageResultFlags }, Text(windowSetting) + Text(extParams));
		return ResultString(msg, status);
	}

	public String GetReportElements(String sessionID, String instanceID, String objectID, int objectType, String filterXML,
			String attributeFormsXML, int blockBegin, int blockCount, int flags) throws MSTRWebAPIException {
		// Uses ExecuteCommand, which returns the string itself, so there is no reply object and no
		// wrapper. The afs element is added only for non-empty attribute forms.
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLReportServer.GetReportElements", "gre", sessionID, new Object[] { "mid", instanceID,
				"oid", objectID, "tp", objectType, "bb", blockBegin, "bc", blockCount, "flg", flags }, Text(filterXML)
				+ NonEmptyElement("afs", attributeFormsXML));
	}

	/**
	 * The answer's first packed string ("" when it holds none), its result code put in the wrapper
	 * when one is given.
	 */
	static String ResultString(CDSSMsg msg, IntWrapper status) throws MSTRWebAPIException {
		// status is set before AnswerString runs, so it holds the code even if reading the string
		// then throws.
		if (status != null)
		{
			status.setInt(msg.getResultCode());
		}
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * Maps null to "" and returns any other string unchanged, so bodies can be joined with +
	 * without the text "null" appearing.
	 */
	static String Text(String xml) {
		return xml == null ? "" : xml;
	}

	/**
	 * The XML in an element of the given name, or nothing when it is null or empty.
	 */
	static String NonEmptyElement(String name, String xml) {
		// An empty string counts as absent too. For example, NonEmptyElement("xsl", "") gives "",
		// while a non-empty style is passed to ElementXML.
		return xml == null || xml.length() == 0 ? "" : CDSSXMLCommand.ElementXML(name, xml);
	}
}
