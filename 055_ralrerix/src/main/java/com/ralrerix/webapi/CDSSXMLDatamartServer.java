/*
 * Sends two requests for one session and checks the replies. Execute sends an "rdr" command
 * carrying the execution flags, the datamart ID and an optional result-set ID, then returns the
 * reply's message ID. GetExecutionStatus sends a "grt" command for a message ID with a fixed
 * "resf" value of 33554432 and returns the reply's result code. Both build the command with
 * CDSSXMLCommand and run it into a CDSSMsg obtained from CDSSMsg.getInstance(). Both turn a
 * negative result code into MSTRWebAPIException, using text from the reply or from ErrorMsgLib,
 * and time the call with a WebAPIPerfManager that a finally block finishes.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.MSTRLog;

class CDSSXMLDatamartServer implements IDSSXMLDatamartServer{

	static final int DSSPROCESS_S_SEND_TO_USER_OUTMSG = 262148;

	/**
	 * Returns the reply's message ID and writes a result code into lResultCode, which must be
	 * non-null. The code is zeroed first, set to 3 just before a failure exception, or set to the
	 * non-negative reply code on success; a reply code of 0 leaves it at 0.
	 */
	public String Execute(String sSessionID, String sDatamartID, String sResultSetID, int lExecFlags, IntWrapper lResultCode) 
	throws com.ralrerix.webapi.MSTRWebAPIException 
	{
		MSTRLog.logTrace("IDSSXMLDatamartServer.Execute", "function entered"); 
		WebAPIPerfManager APIPerfManager = new WebAPIPerfManager();
		APIPerfManager.init("IDSSXMLDatamartServer.Execute");	
		try {
			if (lResultCode == null)
				throw new MSTRWebAPIException("Null IntWrapper passed to execute method", 0);
			lResultCode.setInt(0);
			CDSSXMLCommand nodeElement = new CDSSXMLCommand();
			nodeElement.setPerfManager(APIPerfManager);
			nodeElement.OpenCommand();
			nodeElement.OpenTag("rdr");
			nodeElement.SessionID(sSessionID);
			nodeElement.Attribute("exef", lExecFlags);
			nodeElement.Attribute("drid", sDatamartID, false);
			// A null or empty result-set ID leaves out the rsid attribute entirely instead of
			// sending an empty value.
			if (sResultSetID != null && sResultSetID.length() != 0)
				nodeElement.Attribute("rsid", sResultSetID, false);
			nodeElement.CloseTag();
			nodeElement.CloseNode("rdr");
			nodeElement.CloseCommand();
			nodeElement.GetXMLCommand();
			
			CDSSMsg DataMart_MessageObject = CDSSMsg.getInstance();
	        nodeElement.Execute(sSessionID, DataMart_MessageObject, 0);
	        String szRetMID = DataMart_MessageObject.getMessageID();
	        
			MSTRLog.logTrace("IDSSXMLDatamartServer.Execute", "Datamart execute messageID: "+szRetMID); 
	        
	        int resultCode = DataMart_MessageObject.getResultCode();
	        MSTRLog.logTrace("IDSSXMLDatamartServer.Execute", "Datamart execute result code: "+resultCode);
			// A code such as -1 is logged as 0xffffffff with the reply's text; if unpacking that
			// text throws, ErrorMsgLib formats the message from the code instead.
			if (resultCode<0) {
				lResultCode.setInt(3);
				String sErrorText;
	        	try {
	        		sErrorText = DataMart_MessageObject.UnPackString();
	        	} catch(MSTRWebAPIException ex) {
	    			sErrorText = ErrorMsgLib.getAndFormatString(resultCode);
	        	}
				MSTRLog.logError("IDSSXMLDatamartServer.Execute",
						"0x"+Integer.toHexString(resultCode)+": "+sErrorText);
	    		throw new MSTRWebAPIException(sErrorText, resultCode);
	        }
	        else
	        	lResultCode.setInt(resultCode);
	        
			// Even after a non-negative result code, the reply's first int is checked. A value
			// such as -1 raises the fixed error code, so the message ID is returned only when this
			// check passes.
			DataMart_MessageObject.MsgBegin();
			int nResultType = DataMart_MessageObject.UnPackInt();
		// A negative result type means the datamart was not allocated, except for the send-to-user-outmsg code
			if((nResultType<0) &&(nResultType!= DSSPROCESS_S_SEND_TO_USER_OUTMSG)) {
				String sErrorText = ErrorMsgLib.getAndFormatString(-2147205473);
				MSTRLog.logError("IDSSXMLDatamartServer.Execute",
						"0x"+Integer.toHexString(-2147205473)+": "+sErrorText);
	    		throw new MSTRWebAPIException(sErrorText, -2147205473);
	        }
			return  szRetMID;
		} finally {	
			MSTRLog.logTrace("IDSSXMLDatamartServer.Execute", "function exited"); 
			APIPerfManager.finish();
		}
    }

	/**
	 * Has no out parameter. On success it returns the non-negative reply result code directly, and
	 * any negative code becomes an exception.
	 */
	public int GetExecutionStatus(String sSessionID, String sMessageID) throws com.ralrerix.webapi.MSTRWebAPIException 
	{
		MSTRLog.logTrace("IDSSXMLDatamartServer.GetExecutionStatus", "function entered"); 
		WebAPIPerfManager APIPerfManager = new WebAPIPerfManager();
		APIPerfManager.init("IDSSXMLDatamartServer.GetExecutionStatus");	
		try {			
			int lExecStatus = 0;

			CDSSXMLCommand nodeElement = new CDSSXMLCommand();
			nodeElement.setPerfManager(APIPerfManager);
			nodeElement.OpenCommand();
			nodeElement.OpenTag("grt");
			nodeElement.SessionID(sSessionID);
			nodeElement.Attribute("mid", sMessageID, false);
			nodeElement.Attribute("resf", 33554432);
			nodeElement.CloseTag();
			nodeElement.CloseNode("grt");
			nodeElement.CloseCommand();
			nodeElement.GetXMLCommand();

			CDSSMsg DataMart_MessageObject = CDSSMsg.getInstance();
	        nodeElement.Execute(sSessionID, DataMart_MessageObject, 0);
	        
	        int resultCode = DataMart_MessageObject.getResultCode();
	        MSTRLog.logTrace("IDSSXMLDatamartServer.GetExecutionStatus",
	        		"Datamart GetExecutionResults result code: "+resultCode);
			if (resultCode<0) {
				lExecStatus = 3;
	        	DataMart_MessageObject.MsgBegin();
	        	String sErrorText;
	        	try {
	        		sErrorText = DataMart_MessageObject.UnPackString();
	        	} catch(MSTRWebAPIException ex) {
	    			sErrorText = ErrorMsgLib.getAndFormatString(resultCode);
	        	}
				MSTRLog.logError("IDSSXMLDatamartServer.GetExecutionStatus",
						"0x"+Integer.toHexString(resultCode)+": "+sErrorText);
	    		throw new MSTRWebAPIException(sErrorText, resultCode);
	        }
	        
			lExecStatus = resultCode;
	        return lExecStatus;
		} finally {	
			MSTRLog.logTrace("IDSSXMLDatamartServer.GetExecutionStatus", "function exited"); 
			APIPerfManager.finish();
		}
    }
}
