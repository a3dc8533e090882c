/*
 * Runs document operations for a session, building one command per call, running it into a CDSSMsg
 * and reading the reply. Execute sends an "ro" command whose "doc" body holds the document ID and
 * optional prompt answers, with an optional "xsl" node after it, and writes the reply's message ID
 * into lMessageID. AnswerPrompt, GetPromptAnswer, Refresh and GetExecutionResults each take a
 * message ID as input and send "ap", "gpa", "rfrs" and "grt" commands. Each method that sends a
 * command turns a negative result code into MSTRWebAPIException, while ExecuteDynamicDoc throws on
 * every call without sending anything.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.MSTRLog;

class CDSSXMLDocumentServer implements IDSSXMLDocumentServer
{

	/**
	 * Requires a non-null lResultCode. The wrapper receives the non-negative reply code before the
	 * reply's first string is unpacked and returned; a negative code throws before lResultCode is
	 * touched.
	 */
	public String AnswerPrompt(String sSessionID, String sMessageID, String sPromptAnswers, int lExecFlags, int lProcessFlags, String sXSL, IntWrapper lResultCode) 
	throws com.ralrerix.webapi.MSTRWebAPIException 
	{
		MSTRLog.logTrace("IDSSXMLDocumentServer.AnswerPrompt", "function entered"); 
		WebAPIPerfManager APIPerfManager = new WebAPIPerfManager();
		APIPerfManager.init("IDSSXMLDocumentServer.AnswerPrompt");	
		try {
			if(lResultCode == null) {
				MSTRLog.logError("IDSSXMLDocumentServer.AnswerPrompt",
						"Null wrapper object passed to AnswerPrompt function.");
				throw new MSTRWebAPIException("Null wrapper object passed to AnswerPrompt function.");
			}
	
			CDSSXMLCommand nodeElement = new CDSSXMLCommand();
			nodeElement.setPerfManager(APIPerfManager);
			nodeElement.OpenCommand();
			nodeElement.OpenTag("ap");
			nodeElement.SessionID(sSessionID);      
			nodeElement.Attribute("mid", sMessageID, false);
			// The ap tag's attributes are closed here so that the optional pan child can be
			// written inside ap before ap itself is closed.
			nodeElement.CloseTag();

			// Null or empty answers skip the pan node, so the command then carries only the
			// session and the message ID.
			if(sPromptAnswers != null && sPromptAnswers.length() > 0)
			{
				nodeElement.OpenTag("pan");
				nodeElement.CloseTag();
				nodeElement.Node(sPromptAnswers);  
				nodeElement.CloseNode("pan");
			}

			nodeElement.CloseNode("ap");
			nodeElement.CloseCommand();

			nodeElement.GetXMLCommand();

			CDSSMsg AnswerPrompt_MessageObject = CDSSMsg.getInstance();
			nodeElement.Execute(sSessionID, AnswerPrompt_MessageObject, 0);

	        int resultCode = AnswerPrompt_MessageObject.getResultCode();
	        MSTRLog.logTrace("IDSSXMLDocumentServer.AnswerPrompt", "Result Code: "+resultCode);
			// For a code such as -1, the log line reads 0xffffffff followed by the reply text, or
			// by the ErrorMsgLib text when unpacking the reply string throws.
			if (resultCode<0) {
	        	AnswerPrompt_MessageObject.MsgBegin();
	        	String sErrorText;
	        	try {
	        		sErrorText = AnswerPrompt_MessageObject.UnPackString();
	        	} catch(MSTRWebAPIException ex) {
	    			sErrorText = ErrorMsgLib.getAndFormatString(resultCode);
	        	}
				MSTRLog.logError("IDSSXMLDocumentServer.AnswerPrompt",
						"0x"+Integer.toHexString(resultCode)+": "+sErrorText);
	    		throw new MSTRWebAPIException(sErrorText, resultCode);
	        }
	        
	        lResultCode.setInt(resultCode);
			
			AnswerPrompt_MessageObject.MsgBegin();
			String sXMLRetVal = AnswerPrompt_MessageObject.UnPackString();

			return sXMLRetVal;
			
		} finally {	
			// Runs whether the method returns or throws, so the perf manager started above is
			// finished on each path.
			MSTRLog.logTrace("IDSSXMLDocumentServer.AnswerPrompt", "function exited"); 
			APIPerfManager.finish();
		}
    }

	/**
	 * Requires both wrappers to be non-null. On success lMessageID holds the reply's message ID
	 * and lResultCode the non-negative reply code, and the return value is an empty string.
	 */
	public String Execute(String sSessionID, String sDocumentID, int lExecFlags, int lProcessFlags, String sPromptAnswers, String sXSL, StringWrapper lMessageID, IntWrapper lResultCode) 
	throws com.ralrerix.webapi.MSTRWebAPIException 
	{
		MSTRLog.logTrace("IDSSXMLDocumentServer.Execute", "function entered"); 
		WebAPIPerfManager APIPerfManager = new WebAPIPerfManager();
		APIPerfManager.init("IDSSXMLDocumentServer.Execute");	
		try {
			if(lResultCode == null || lMessageID == null) {
				MSTRLog.logError("IDSSXMLDocumentServer.Execute",
						"Null wrapper object passed to Execute function.");
				throw new MSTRWebAPIException("Null wrapper object passed to Execute function.");
			}
			
			CDSSXMLCommand nodeElement = new CDSSXMLCommand();
			nodeElement.setPerfManager(APIPerfManager);
			nodeElement.OpenCommand();
			nodeElement.OpenTag("ro");      
			nodeElement.SessionID(sSessionID);
	   
			nodeElement.Attribute("exef", lExecFlags);	
			nodeElement.CloseTag();
			// The document ID and the optional prompt answers nest inside doc. Doc closes before
			// the optional xsl node, which makes xsl a sibling of doc under ro.
			nodeElement.OpenTag("doc");
			nodeElement.CloseTag();
			nodeElement.OpenTag("doid");
			nodeElement.CloseTag();
			nodeElement.Node(sDocumentID);
			nodeElement.CloseNode("doid");

			if(sPromptAnswers != null && sPromptAnswers.length() > 0)
			{
				nodeElement.OpenTag("pan");
				nodeElement.CloseTag();
				nodeElement.Node(sPromptAnswers);   
				nodeElement.CloseNode("pan");
			}

			nodeElement.CloseNode("doc");

			if(sXSL != null && sXSL.length() > 0)
			{
				nodeElement.OpenTag("xsl");
				nodeElement.CloseTag();
				nodeElement.Node(sXSL);               
				nodeElement.CloseNode("xsl");
			}

			nodeElement.CloseNode("ro");           
			nodeElement.CloseCommand();

			nodeElement.GetXMLCommand();

			CDSSMsg ExecuteResults_MessageObject = CDSSMsg.getInstance();
			nodeElement.Execute(sSessionID, ExecuteResults_MessageObject, 0);

			// Set before the result code is checked, so lMessageID keeps the reply's message ID
			// even when a negative code throws next.
			lMessageID.setString(ExecuteResults_MessageObject.getMessageID());
			int resultCode = ExecuteResults_MessageObject.getResultCode();
	        MSTRLog.logTrace("IDSSXMLDocumentServer.Execute", "Result Code: "+resultCode);
			if (resultCode<0) {
		        ExecuteResults_MessageObject.MsgBegin();
		        String sErrorText;
	        	try {	 
		        	sErrorText = ExecuteResults_MessageObject.UnPackString();
		        } catch(MSTRWebAPIException ex) {
		        	sErrorText = ErrorMsgLib.getAndFormatString(resultCode);
		        }
				MSTRLog.logError("IDSSXMLDocumentServer.Execute",
						"0x"+Integer.toHexString(resultCode)+": "+sErrorText);
	    		throw new MSTRWebAPIException(sErrorText, resultCode);
	        }
	        
	        lResultCode.setInt(resultCode);
			
			// A non-zero first int in the reply, such as 1, raises the fixed error code even
			// though the result code was non-negative. By then lResultCode has already been set.
			ExecuteResults_MessageObject.MsgBegin();

			if (ExecuteResults_MessageObject.UnPackInt() != 0)
			{
				String sErrorText = ErrorMsgLib.getAndFormatString(-2147205473);
				MSTRLog.logError("IDSSXMLDocumentServer.Execute",
						"0x"+Integer.toHexString(-2147205473)+": "+sErrorText);
	    		throw new MSTRWebAPIException(sErrorText, -2147205473);
			}

			return "";
		} finally {	
			MSTRLog.logTrace("IDSSXMLDocumentServer.Execute", "function exited"); 
			APIPerfManager.finish();
		}
    }

	/**
	 * Logs an error and throws on every call. No command is built or sent, and no perf timing is
	 * started.
	 */
	public String ExecuteDynamicDoc(String sSessionID, String sDocumentID, int lExecFlags, int lProcessFlags, String sPromptAnswers, String sXMLCellsTemplate, String sXSL, StringWrapper lMessageID, IntWrapper lResultCode) 
	throws com.ralrerix.webapi.MSTRWebAPIException 
	{
		MSTRLog.logTrace("IDSSXMLDocumentServer.ExecuteDynamicDoc", "function entered"); 

		String sFunctionName = "IDSSXMLDocumentServer:ExecuteDynamicDoc";
		MSTRLog.logError("IDSSXMLDocumentServer.ExecuteDynamicDoc",
				"Function " + sFunctionName + " is not implemented.");
		MSTRLog.logTrace("IDSSXMLDocumentServer.ExecuteDynamicDoc", "function exited"); 
		throw new MSTRWebAPIException("Function " + sFunctionName + " is not implemented.");  
	}

	/**
	 * Requests results for a message ID, forwarding lProcessFlags as resf and adding an optional
	 * xsl node. lResultCode must be non-null and receives the non-negative reply code. The return
	 * value is the reply's first string, or an empty string when isThereData reports no data.
	 */
	public String GetExecutionResults(String sSessionID, String sMessageID, int lProcessFlags, String sXSL, IntWrapper lResultCode) 
	throws com.ralrerix.webapi.MSTRWebAPIException 
	{
		MSTRLog.logTrace("IDSSXMLDocumentServer.GetExecutionResults", "function entered"); 
		WebAPIPerfManager APIPerfManager = new WebAPIPerfManager();
		APIPerfManager.init("IDSSXMLDocumentServer.GetExecutionResults");	
		try {	
			if(lResultCode == null) {
				MSTRLog.logError("IDSSXMLDocumentServer.GetExecutionResults",
						"Null wrapper object passed to GetExecutionResults function.");
				throw new MSTRWebAPIException("Null wrapper object passed to GetExecutionResults function.");
			}
	
	        CDSSXMLCommand nodeElement = new CDSSXMLCommand();
			nodeElement.setPerfManager(APIPerfManager);
			nodeElement.OpenCommand();
			nodeElement.OpenTag("grt");
	        nodeElement.SessionID(sSessionID);
	        nodeElement.Attribute("mid", sMessageID, false);
	        // Unlike GetExecutionStatus in the datamart server, which sends a fixed value, the
	        // resf value here comes from the caller's lProcessFlags.
	        nodeElement.Attribute("resf", lProcessFlags);
	        nodeElement.CloseTag();

	        if(sXSL != null && sXSL.length() > 0)
	        {
			    nodeElement.OpenTag("xsl");
			    nodeElement.CloseTag();
			    nodeElement.Node(sXSL);                    
			    nodeElement.CloseNode("xsl");
	        }

	        nodeElement.CloseNode("grt");           
	        nodeElement.CloseCommand();

	        nodeElement.GetXMLCommand();

	        CDSSMsg ExecuteResults_MessageObject = CDSSMsg.getInstance();
	        nodeElement.Execute(sSessionID, ExecuteResults_MessageObject, 0);
	        
	        int resultCode = ExecuteResults_MessageObject.getResultCode();
	        MSTRLog.logTrace("IDSSXMLDocumentServer.GetExecutionResults", "Result Code: "+resultCode);
			if (resultCode<0) {
	        	ExecuteResults_MessageObject.MsgBegin();
	        	String sErrorText;
	        	try {
	        		sErrorText = ExecuteResults_MessageObject.UnPackString();
	        	} catch(MSTRWebAPIException ex) {
	    			sErrorText = ErrorMsgLib.getAndFormatString(resultCode);
	        	}
				MSTRLog.logError("IDSSXMLDocumentServer.GetExecutionResults",
						"0x"+Integer.toHexString(resultCode)+": "+sErrorText);
	    		throw new MSTRWebAPIException(sErrorText, resultCode);
	        }
	        
	        lResultCode.setInt(resultCode);
	        
			// A reply without data is not an error: the method writes a trace line and returns "",
			// so a successful call can still yield an empty string.
			if(ExecuteResults_MessageObject.isThereData()) 
	        {
				ExecuteResults_MessageObject.MsgBegin();
				String sXMLRetVal = ExecuteResults_MessageObject.UnPackString();
	        	
	        	return sXMLRetVal;
	        }
	        else {
	        	MSTRLog.logTrace("IDSSXMLDocumentServer.GetExecutionResults", "GetExecutionResults returned no result XML");
	        	return "";
	        }
		} finally {	
			MSTRLog.logTrace("IDSSXMLDocumentServer.GetExecutionResults", "function exited"); 
			APIPerfManager.finish();
		}
    }

	/**
	 * Takes no result-code wrapper. A negative reply code throws; otherwise the reply's first
	 * string is returned.
	 */
	public String GetPromptAnswer(String sSessionID, String sMessageID) throws com.ralrerix.webapi.MSTRWebAPIException 
	{
		MSTRLog.logTrace("IDSSXMLDocumentServer.GetPromptAnswer", "function entered"); 
		WebAPIPerfManager APIPerfManager = new WebAPIPerfManager();
		APIPerfManager.init("IDSSXMLDocumentServer.GetPromptAnswer");	
		try {	
			CDSSXMLCommand nodeElement = new CDSSXMLCommand();
			nodeElement.setPerfManager(APIPerfManager);
			nodeElement.OpenCommand();
			nodeElement.OpenTag("gpa");
			nodeElement.SessionID(sSessionID);           
			nodeElement.Attribute("mid", sMessageID, false);
			nodeElement.CloseTag();
			nodeElement.CloseNode("gpa");           
			nodeElement.CloseCommand();

			nodeElement.GetXMLCommand();

			CDSSMsg GetPromptAnswer_MessageObject = CDSSMsg.getInstance();
			nodeElement.Execute(sSessionID, GetPromptAnswer_MessageObject, 0);
	        int resultCode = GetPromptAnswer_MessageObject.getResultCode();
	        MSTRLog.logTrace("IDSSXMLDocumentServer.GetPromptAnswer", "Result Code: "+resultCode);
			if (resultCode<0) {
	        	GetPromptAnswer_MessageObject.MsgBegin();
	        	String sErrorText;
	        	try {
	        		sErrorText = GetPromptAnswer_MessageObject.UnPackString();
	        	} catch(MSTRWebAPIException ex) {
	    			sErrorText = ErrorMsgLib.getAndFormatString(resultCode);
	        	}
				MSTRLog.logError("IDSSXMLDocumentServer.GetPromptAnswer",
						"0x"+Integer.toHexString(resultCode)+": "+sErrorText);
	    		throw new MSTRWebAPIException(sErrorText, resultCode);
	        }
	        
			// MsgBegin is called again before the answer string is unpacked, the same order the
			// error path above uses.
			GetPromptAnswer_MessageObject.MsgBegin();

			String sXMLRetVal = GetPromptAnswer_MessageObject.UnPackString();

			return sXMLRetVal;
		} finally {	
			MSTRLog.logTrace("IDSSXMLDocumentServer.GetPromptAnswer", "function exited"); 
			APIPerfManager.finish();
		}
    }

	/**
	 * Sends exef and resf together on rfrs, and requires a non-null lResultCode. Unlike Execute,
	 * the xsl node is written before the pan node, and both are direct children of rfrs.
	 */
	public  String Refresh(String sSessionID, String sMessageID, int lExecFlags, int lProcessFlags, String psPrompts, String sXSL, IntWrapper lResultCode) 
	throws com.ralrerix.webapi.MSTRWebAPIException 
	{
		MSTRLog.logTrace("IDSSXMLDocumentServer.Refresh", "function entered"); 
		WebAPIPerfManager APIPerfManager = new WebAPIPerfManager();
		APIPerfManager.init("IDSSXMLDocumentServer.Refresh");	
		try {			
			if(lResultCode == null) {
				MSTRLog.logError("IDSSXMLDocumentServer.Refresh",
						"Null wrapper object passed to Refresh function.");
				throw new MSTRWebAPIException("Null wrapper object passed to Refresh function.");
			}
	
			CDSSXMLCommand nodeElement = new CDSSXMLCommand();
			nodeElement.setPerfManager(APIPerfManager);
			nodeElement.OpenCommand();
			nodeElement.OpenTag("rfrs");
			nodeElement.SessionID(sSessionID);      
			nodeElement.Attribute("mid", sMessageID, false);
			nodeElement.Attribute("exef", lExecFlags);
			nodeElement.Attribute("resf", lProcessFlags);
			nodeElement.CloseTag();

			if(sXSL != null && sXSL.length() > 0)
			{
				nodeElement.OpenTag("xsl");
				nodeElement.CloseTag();
				nodeElement.Node(sXSL);                    
				nodeElement.CloseNode("xsl");
			}

			// Null or empty prompts skip the pan node, so the refresh then carries only the flags
			// and the optional xsl.
			if(psPrompts != null && psPrompts.length() > 0)
			{
				nodeElement.OpenTag("pan");
				nodeElement.CloseTag();
				nodeElement.Node(psPrompts);  
				nodeElement.CloseNode("pan");
			}

			nodeElement.CloseNode("rfrs");

			nodeElement.CloseCommand();

			nodeElement.GetXMLCommand();

			CDSSMsg Refresh_MessageObject = CDSSMsg.getInstance();
			nodeElement.Execute(sSessionID, Refresh_MessageObject, 0);
	        
	        int resultCode = Refresh_MessageObject.getResultCode();
	        MSTRLog.logTrace("IDSSXMLDocumentServer.Refresh", "Result Code: "+resultCode);
			if (resultCode<0) {
	        	Refresh_MessageObject.MsgBegin();
	        	String sErrorText;
	        	try {
	        		sErrorText = Refresh_MessageObject.UnPackString();
	        	} catch(MSTRWebAPIException ex) {
	    			sErrorText = ErrorMsgLib.getAndFormatString(resultCode);
	        	}
				MSTRLog.logError("IDSSXMLDocumentServer.Refresh",
						"0x"+Integer.toHexString(resultCode)+": "+sErrorText);
	    		throw new MSTRWebAPIException(sErrorText, resultCode);
	        }
	        
	        lResultCode.setInt(resultCode);
	        
			// On success the whole result string is written to the trace log before it is
			// returned. With no data, the method returns "" after a trace line, as
			// GetExecutionResults does.
			if(Refresh_MessageObject.isThereData()) 
			{
				Refresh_MessageObject.MsgBegin();
				String sXMLRetVal = Refresh_MessageObject.UnPackString();
				
				MSTRLog.logTrace("IDSSXMLDocumentServer.Refresh", "Refresh result XML: "+sXMLRetVal); 
				
				return sXMLRetVal;
			}
	        else {
	        	MSTRLog.logTrace("IDSSXMLDocumentServer.Refresh", "Refresh returned no result XML");
	        	return "";
	        }
		} finally {	
			MSTRLog.logTrace("IDSSXMLDocumentServer.Refresh", "function exited"); 
			APIPerfManager.finish();
		}
	}
}
