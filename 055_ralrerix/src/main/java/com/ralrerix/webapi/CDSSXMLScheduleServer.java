package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.ObjectIdTypeAndProjectId;
import com.ralrerix.utils.log.MSTRLog;

import java.util.List;

/**
 * Sends schedule requests to the server as XML commands and unpacks the reply; every method wraps
 * its work in a trace log and a perf manager that is finished in finally.
 */
class CDSSXMLScheduleServer implements IDSSXMLScheduleServer
													   {
	/**
	 * Positive status that Schedule and Unschedule accept alongside non-negative results; being
	 * positive it already passes their result < 0 test.
	 */
	static final int DSSPROCESS_S_SEND_TO_USER_OUTMSG = 0x40004;

    /**
     * Returns the server's XML for one schedule; a negative result code becomes an
     * MSTRWebAPIException carrying that code.
     */
    public String GetScheduleDetail(String SessionID, String SchedID) throws MSTRWebAPIException {

    	MSTRLog.logTrace("IDSSXMLScheduleServer.GetScheduleDetail", "function entered");
    	WebAPIPerfManager perfman = new WebAPIPerfManager ();
       	perfman.init("IDSSXMLScheduleServer.GetScheduleDetail");
        try
        {
            // Create a command.
            CDSSXMLCommand dssCmd = new CDSSXMLCommand();
            // The perf manager must be attached before Execute so the call is timed under this
            // method's name.
            dssCmd.setPerfManager (perfman);

            dssCmd.OpenCommand();

            // Open new XML command action.
            dssCmd.OpenTag("gsd");
            dssCmd.SessionID(SessionID);
            dssCmd.CloseTag();

            // Add the command.
            dssCmd.Node(SchedID);

    	    // Close XML command action.
            dssCmd.CloseNode("gsd");

            dssCmd.CloseCommand();

            CDSSMsg MsgObj = CDSSMsg.getInstance();

            // Execute fills MsgObj; the result code and body must be read only after this returns.
            dssCmd.Execute(SessionID, MsgObj, 0);

            int dRetCode = MsgObj.getResultCode();
            MSTRLog.logTrace("IDSSXMLScheduleServer.GetScheduleDetail","Result Code: "+dRetCode);
            // Negative codes mean failure and the reply body then holds an error string instead of
            // the result.
            if ( dRetCode < 0 )
            {
    			String sErrMsg;
            	// MsgBegin rewinds the reply so UnPackString reads from its first field.
            	MsgObj.MsgBegin();
    			try
    			{
    				sErrMsg = MsgObj.UnPackString();;
    			}
    			catch(MSTRWebAPIException e)
    			{
    				// If the reply holds no readable message, fall back to the localized text for
    				// the result code.
    				sErrMsg = ErrorMsgLib.getAndFormatString(dRetCode);
    			}

    			MSTRLog.logError("IDSSXMLScheduleServer.GetScheduleDetail", "0x"+Integer.toHexString(dRetCode)+": "+sErrMsg);
    			// If result code is failure throw the message we got back with the result code.
    			throw (new MSTRWebAPIException(sErrMsg, dRetCode));
            }

            // Rewind again before reading the successful body; the error path above never reaches
            // here.
            MsgObj.MsgBegin();
            return MsgObj.UnPackString();
        }

        finally
        {
        	MSTRLog.logTrace("IDSSXMLScheduleServer.GetScheduleDetail", "function exited");
         	perfman.finish ();
        }
    }

    /**
     * Lists schedules of the given type; the minor type and page size travel as attributes bb and
     * bc on the gsc tag.
     */
    public String GetSchedules(String SessionID, String sSchedType, int sMinorType, int lSchedsPerPage) throws MSTRWebAPIException
    {
    	MSTRLog.logTrace("IDSSXMLScheduleServer.GetSchedules", "function entered");
    	WebAPIPerfManager perfman = new WebAPIPerfManager ();
       	perfman.init("IDSSXMLScheduleServer.GetSchedules");
        try
        {
            // Create a command.
            CDSSXMLCommand dssCmd = new CDSSXMLCommand();
            dssCmd.setPerfManager (perfman);
            dssCmd.OpenCommand();

            // Open new XML command action.
            dssCmd.OpenTag("gsc");
            dssCmd.SessionID(SessionID);
            // Attributes must be written before CloseTag, since they belong to the opening tag.
            dssCmd.Attribute("bb", sMinorType);
            dssCmd.Attribute("bc", lSchedsPerPage);
            dssCmd.CloseTag();

            // Add the command.
            dssCmd.Node(sSchedType);

    	    // Close XML command action.
            dssCmd.CloseNode("gsc");
            dssCmd.CloseCommand();

            CDSSMsg MsgObj = CDSSMsg.getInstance();
            dssCmd.Execute(SessionID, MsgObj, 0);

            int dRetCode = MsgObj.getResultCode();
            MSTRLog.logTrace("IDSSXMLScheduleServer.GetSchedules","Result Code: "+dRetCode);
            if ( dRetCode < 0 )
            {
    			String sErrMsg;
            	MsgObj.MsgBegin();
    			try
    			{
    				sErrMsg = MsgObj.UnPackString();;
    			}
    			catch(MSTRWebAPIException e)
    			{
    				sErrMsg = ErrorMsgLib.getAndFormatString(dRetCode);
    			}

    			MSTRLog.logError("IDSSXMLScheduleServer.GetSchedules", "0x"+Integer.toHexString(dRetCode)+": "+sErrMsg);
    			// If result code is failure throw the message we got back with the result code.
    			throw (new MSTRWebAPIException(sErrMsg, dRetCode));
            }
            MsgObj.MsgBegin();
            return MsgObj.UnPackString();
        }

        finally
        {
        	MSTRLog.logTrace("IDSSXMLScheduleServer.GetSchedules", "function exited");
         	perfman.finish ();
        }
    }

    /**
     * Lists triggers for an owner scope; the request is a single self-closing gtr tag with no
     * child node.
     */
    public String GetTriggers(String SessionID, int sOwnerScope) throws MSTRWebAPIException
    {
    	MSTRLog.logTrace("IDSSXMLScheduleServer.GetTriggers", "function entered");
    	WebAPIPerfManager perfman = new WebAPIPerfManager ();
       	perfman.init("IDSSXMLScheduleServer.GetTriggers");
        try
        {
            // Create a command.
            CDSSXMLCommand dssCmd = new CDSSXMLCommand();
            dssCmd.setPerfManager (perfman);
            dssCmd.OpenCommand();

            // Open new XML command action.
            dssCmd.OpenTag("gtr");
            dssCmd.SessionID(SessionID);
            dssCmd.Attribute("os",sOwnerScope);
    	    // CloseNodeTag ends the tag without a body, so no CloseNode call follows.
    	    dssCmd.CloseNodeTag();

            dssCmd.CloseCommand();

            CDSSMsg MsgObj = CDSSMsg.getInstance();
            dssCmd.Execute(SessionID, MsgObj, 0);

            int dRetCode = MsgObj.getResultCode();
            MSTRLog.logTrace("IDSSXMLScheduleServer.GetTriggers","Result Code: "+dRetCode);
            if ( dRetCode < 0 )
            {
    			String sErrMsg;
            	MsgObj.MsgBegin();
    			try
    			{
    				sErrMsg = MsgObj.UnPackString();;
    			}
    			catch(MSTRWebAPIException e)
    			{
    				sErrMsg = ErrorMsgLib.getAndFormatString(dRetCode);
    			}

    			MSTRLog.logError("IDSSXMLScheduleServer.GetTriggers", "0x"+Integer.toHexString(dRetCode)+": "+sErrMsg);
    			// If result code is failure throw the message we got back with the result code.
    			throw (new MSTRWebAPIException(sErrMsg, dRetCode));
            }

            MsgObj.MsgBegin();
            return MsgObj.UnPackString();
        }

        finally
        {
        	MSTRLog.logTrace("IDSSXMLScheduleServer.GetTriggers", "function exited");
         	perfman.finish ();
        }
    }

    /**
     * Submits a schedule described by sNodeXML; a null node is silently ignored and sends nothing
     * to the server.
     */
    public void Schedule(String sSessionID, String sNodeXML) throws MSTRWebAPIException
    {
    	MSTRLog.logTrace("IDSSXMLScheduleServer.Schedule", "function entered");
    	WebAPIPerfManager perfman = new WebAPIPerfManager ();
       	perfman.init("IDSSXMLScheduleServer.Schedule");
        try
       	{
     		if(sNodeXML != null){
	    	   	// Create a schedule command.
	            CDSSXMLCommand dssCmd = new CDSSXMLCommand();
	            dssCmd.setPerfManager (perfman);
	            dssCmd.OpenCommand();

	    	    // Open new XML command action.
	            dssCmd.OpenTag("wsch");
	            dssCmd.SessionID(sSessionID);
	            dssCmd.CloseTag();

	    	    // Add the command.
	            dssCmd.Node(sNodeXML);

	    	    // Close XML command action.
	            dssCmd.CloseNode("wsch");

	            dssCmd.CloseCommand();

	            CDSSMsg MsgObj = CDSSMsg.getInstance();

	            // Execute the command.
	            dssCmd.Execute(sSessionID, MsgObj, 0);

	            int dRetCode = MsgObj.getResultCode();
	            MSTRLog.logTrace("IDSSXMLScheduleServer.Schedule","Datamart execute result code: "+dRetCode);

	            /// process the results...
	            /// check the result code - if negative then call unpack string to get the error message.
	            /// a successful call results in an integer being returned from the server.
	            if(dRetCode < 0)
	            {
	               	String sErrMsg;
	               	MsgObj.MsgBegin();
	            	try
					{
						sErrMsg = MsgObj.UnPackString();;
					}
					catch(MSTRWebAPIException e)
					{
						sErrMsg = ErrorMsgLib.getAndFormatString(dRetCode);
					}

					MSTRLog.logError("IDSSXMLScheduleServer.Schedule", "0x"+Integer.toHexString(dRetCode)+": "+sErrMsg);
					// If result code is failure throw the message we got back with the result code.
					throw (new MSTRWebAPIException(sErrMsg, dRetCode));
	            }

	            MsgObj.MsgBegin();
	            // On success the server replies with an integer status rather than a string.
	            int result = MsgObj.UnPackInt();

	            // Any other negative status is reported with a fixed error code instead of the
	            // returned one.
	            if(result < 0 && result != DSSPROCESS_S_SEND_TO_USER_OUTMSG)
	            {
	    			String sErrMsg = ErrorMsgLib.getAndFormatString(-2147205473);
	    			MSTRLog.logError("IDSSXMLScheduleServer.Schedule", "0x"+Integer.toHexString(-2147205473)+": "+sErrMsg);
	    			// If result code is failure throw the message we got back with the result code.
	    			throw (new MSTRWebAPIException(sErrMsg, -2147205473));
	            }
     		}
      	}
        finally
        {
        	MSTRLog.logTrace("IDSSXMLScheduleServer.Schedule", "function exited");
         	perfman.finish ();
     	}
    }

    /**
     * Removes schedules described by sNodeXML; as in Schedule, a null node sends nothing and
     * returns normally.
     */
    public void Unschedule(String sSessionID, String sNodeXML) throws MSTRWebAPIException
    {
    	MSTRLog.logTrace("IDSSXMLScheduleServer.Unschedule", "function entered");
    	WebAPIPerfManager perfman = new WebAPIPerfManager ();
       	perfman.init("IDSSXMLScheduleServer.Unschedule");
        try
       	{
     		if(sNodeXML != null){
	    	   	// Create an unschedule command.
	            CDSSXMLCommand dssCmd = new CDSSXMLCommand();
	            dssCmd.setPerfManager (perfman);
	            dssCmd.OpenCommand();

	    	    // Open new XML command action.
	            dssCmd.OpenTag("uwsc");
	            dssCmd.SessionID(sSessionID);
	            dssCmd.CloseTag();

	    	    // Add the command.
	            dssCmd.Node(sNodeXML);

	    	    // Close XML command action.
	            dssCmd.CloseNode("uwsc");

	            dssCmd.CloseCommand();

	            CDSSMsg MsgObj = CDSSMsg.getInstance();

	            /* execute the command */
	            dssCmd.Execute(sSessionID, MsgObj, 0);

	            int dRetCode = MsgObj.getResultCode();
	            MSTRLog.logTrace("IDSSXMLScheduleServer.Unschedule","Datamart execute result code: "+dRetCode);
	            /// process the results...
	            /// check the result code - if negative then call unpack string to get the error message.
	            /// a successful call results in an integer being returned from the server.
	            if(dRetCode < 0 )
	            {
	            	String sErrMsg;
	            	MsgObj.MsgBegin();
	             	try
					{
						sErrMsg = MsgObj.UnPackString();;
					}
					catch(MSTRWebAPIException e)
					{
						sErrMsg = ErrorMsgLib.getAndFormatString(dRetCode);
					}

					MSTRLog.logError("IDSSXMLScheduleServer.Unschedule", "0x"+Integer.toHexString(dRetCode)+": "+sErrMsg);
					// If result code is failure throw the message we got back with the result code.
					throw (new MSTRWebAPIException(sErrMsg, dRetCode));
	            }

	            MsgObj.MsgBegin();

	            int result = MsgObj.UnPackInt();

	            // Same status rule as Schedule: negative values other than the accepted status
	            // raise the fixed error code.
	            if(result < 0 &&  result != DSSPROCESS_S_SEND_TO_USER_OUTMSG)
	            {
	    			String sErrMsg = ErrorMsgLib.getAndFormatString(-2147205473);
	    			MSTRLog.logError("IDSSXMLScheduleServer.Unschedule", "0x"+Integer.toHexString(-2147205473)+": "+sErrMsg);
	    			// If result code is failure throw the message we got back with the result code.
	    			throw (new MSTRWebAPIException(sErrMsg, -2147205473));
	            }
     		}
      	}
        finally
        {
        	MSTRLog.logTrace("IDSSXMLScheduleServer.Unschedule", "function exited");
         	perfman.finish ();
     	}
    }

    /**
     * Like GetSchedules but also sends the fg attribute, so folders can be requested along with
     * schedules.
     */
    public String GetSchedules2(String sSessionID, String sSchedType, int sGetFolders, int sMinorType, int lSchedsPerPage) throws MSTRWebAPIException
    {
    	MSTRLog.logTrace("IDSSXMLScheduleServer.GetSchedules2", "function entered");
    	WebAPIPerfManager perfman = new WebAPIPerfManager ();
       	perfman.init("IDSSXMLScheduleServer.GetSchedules2");
        try
        {
            // Create a command.
            CDSSXMLCommand dssCmd = new CDSSXMLCommand();
            dssCmd.setPerfManager (perfman);

            dssCmd.OpenCommand();

            // Open new XML command action.
            dssCmd.OpenTag("gsc");
            dssCmd.SessionID(sSessionID);

            dssCmd.Attribute("fg", sGetFolders);
            dssCmd.Attribute("bb", sMinorType);
            dssCmd.Attribute("bc", lSchedsPerPage);
            dssCmd.CloseTag();

            // Add the command.
            dssCmd.Node(sSchedType);

    	    // Close XML command action.
            dssCmd.CloseNode("gsc");
            dssCmd.CloseCommand();

            CDSSMsg MsgObj = CDSSMsg.getInstance();
            dssCmd.Execute(sSessionID, MsgObj, 0);

            int dRetCode = MsgObj.getResultCode();
            MSTRLog.logTrace("IDSSXMLScheduleServer.GetSchedules2","GetSchedules2 Result code: "+dRetCode);
            if ( dRetCode < 0 )
            {
    			String sErrMsg;
            	MsgObj.MsgBegin();
    			try
    			{
    				sErrMsg = MsgObj.UnPackString();;
    			}
    			catch(MSTRWebAPIException e)
    			{
    				sErrMsg = ErrorMsgLib.getAndFormatString(dRetCode);
    			}

    			MSTRLog.logError("IDSSXMLScheduleServer.GetSchedules2", "0x"+Integer.toHexString(dRetCode)+": "+sErrMsg);
    			// If result code is failure throw the message we got back with the result code.
    			throw (new MSTRWebAPIException(sErrMsg, dRetCode));
            }

            MsgObj.MsgBegin();
            return MsgObj.UnPackString();

        }

        finally
        {
        	MSTRLog.logTrace("IDSSXMLScheduleServer.GetSchedules2", "function exited");
         	perfman.finish ();
        }
    }

	public String GetTriggerByTimePattern(String sessionID, int type, boolean includeDetails, int minutesOfHour, int hoursOfDay, int daysOfWeek, int weeksOfMonth, int daysOfMonth, int monthsOfYear, int yearsOfEra, int erasOfEternity, int endHourOfDay, int endMinuteOfHour) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLScheduleServer.GetTriggerByTimePattern", "gtbtp", sessionID, new Object[] { "tp", type, "det", includeDetails, "moh", minutesOfHour, "hod", hoursOfDay, "dow", daysOfWeek, "wom", weeksOfMonth, "dom", daysOfMonth, "moy", monthsOfYear, "yoe", yearsOfEra, "eoe", erasOfEternity, "ehod", endHourOfDay, "emoh", endMinuteOfHour }, null, null, null);
		return CDSSXMLCommand.AnswerString(msg);
	}

	public String getScheduledMaintenance(String sessionID, String userID, String startDate, String endDate, String timezoneID, int offset, int limit) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLScheduleServer.getScheduledMaintenance", "gsmt", sessionID, new Object[] { "uid", userID, "sd", startDate, "ed", endDate, "tz", timezoneID, "off", offset, "lim", limit }, null, null, null);
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * Sends ssmt with the scheduled maintenance task inside; the answer is the saved task.
	 */
	public String saveScheduledMaintenance(String sessionID, String maintenanceXML) throws MSTRWebAPIException {
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLScheduleServer.saveScheduledMaintenance", "ssmt", sessionID, null, maintenanceXML);
	}

	/**
	 * Sends gtr as GetTriggers, for the triggers of one folder (fid, ftp) of a project (pid) when
	 * given; det asks for the trigger details.
	 */
	public String GetTriggers(String sessionID, int ownerScope, boolean includeDetails, String folderID, int folderType, String projectID)
			throws MSTRWebAPIException {
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLScheduleServer.GetTriggers", "gtr", sessionID, new Object[] { "os", ownerScope, "det",
				includeDetails, "fid", folderID, "ftp", folderID == null ? null : Integer.valueOf(folderType), "pid", projectID }, null);
	}

	/**
	 * Sends gtr as GetTriggers, for the triggers of the objects listed, each an obj element with
	 * its id, type and project.
	 */
	public String GetTriggers(String sessionID, int ownerScope, boolean includeDetails, List<ObjectIdTypeAndProjectId> objects)
			throws MSTRWebAPIException {
		CDSSXMLCommand body = new CDSSXMLCommand();
		for (int i = 0; objects != null && i < objects.size(); i++) {
			ObjectIdTypeAndProjectId object = objects.get(i);
			body.OpenTag("obj");
			body.Attributes(new Object[] { "id", object.getObjectId(), "tp", object.getObjectType(), "pid", object.getProjectId() });
			body.CloseNodeTag();
		}
		return CDSSXMLCommand.ExecuteCommand("IDSSXMLScheduleServer.GetTriggers", "gtr", sessionID, new Object[] { "os", ownerScope, "det",
				includeDetails }, body.mCommand.toString());
	}
}
