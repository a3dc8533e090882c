/*
 * Opens a report for execution and returns its message ID in a response block. When the object
 * passes the isSparkCube test, the report definition is sent to the app schema server together
 * with the session's saved state, and publish info is returned as well. Otherwise a new instance
 * is created through the report source using the caller's flags.
 */
package com.ralrerix.web.app.tasks.actions;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class DICreateEMMAReportInstanceHandler 
{                                              

	public static Block process(WebObjectsFactory webObjectsFactory, String reportId, String execFlags, int resultFlags)
		throws HandlerException
	{
		String messID = null;
		StringWrapper publishInfo = null;
		try 
		{
			WebIServerSession session = webObjectsFactory.getIServerSession();
					
			WebObjectSource objectSource = webObjectsFactory.getObjectSource();
			// The object is fetched as type 3, the same type that isSparkCube later requires.
			WebObjectInfo objectInfo = objectSource.getObject(reportId, 3, true);
			if (isSparkCube(objectInfo)) 
			{
				publishInfo = new StringWrapper();
				// The saved-state result is passed to SendReportDefn together with the session ID.
				String fileName = session.saveState(0);
				messID = DSSXMLClassFactory.getServerSessionInstance().getAppSchemaServer()
						.SendReportDefn(session.getSessionID(), null, null, reportId, fileName, false, 2, publishInfo);
			}
			else
			{
				WebReportSource reportSource = webObjectsFactory.getReportSource();
				// The report source gets this fixed execution flag value before getNewInstanceEx,
				// which also receives the caller's execFlags string and resultFlags.
				int newExecFlags = 151519232;

				reportSource.setExecutionFlags(newExecFlags);

				WebReportInstance instance = reportSource.getNewInstanceEx(reportId, execFlags, resultFlags);
				messID = instance.getMessageID();
			}
		} 
		catch (WebObjectsException wobme) 
		{
			throw new HandlerException(wobme);
		}  catch (IllegalArgumentException iae) {
	        new HandlerException(iae);
	       }
	    catch (MSTRWebAPIException mstre) {
	        new HandlerException(mstre);
	    }

		Block responseBlock = BlockFactory.getInstance().newBlock();
		// With no message ID, the block is returned empty and unnamed.
		if (messID != null) 
		{
			responseBlock.setName("MSG_ID");
			responseBlock.setOrCreateProperty("msgid", "String", messID);
			if (publishInfo != null)
			{
				responseBlock.setOrCreateProperty("publishInfo", "String", publishInfo.getString());
			}
		}
		
		return responseBlock;
	
	}

	/**
	 * Returns true only when type, subtype and extended type all equal the three fixed values. Any
	 * other combination gives false.
	 */
	protected static boolean  isSparkCube(WebObjectInfo objectInfo)
	{
		boolean isCube = false;
		
		int xformDI = 779;
		int xformEMMA = 416;
	
        int type = objectInfo.getType();
        int xform = objectInfo.getSubType();
        int xformFlags = objectInfo.getExtendedType();
        if (type == 3 && xform == xformDI && xformFlags == xformEMMA)
        	isCube = true;
		return isCube;
	}
}
