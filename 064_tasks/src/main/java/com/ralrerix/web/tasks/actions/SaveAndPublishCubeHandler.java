/*
 * Saves an object as a new copy, publishes it through a refresh, or both, and reports the outcome
 * as a block. process calls the report server's SaveAs and then Refresh. They share
 * targetObjectId, so a publish after a save works on what SaveAs reported. constructTaskOutput,
 * appendModifiedTime and appendJobId then build the result, each creating the block only when it
 * has something to add.
 */
package com.ralrerix.web.tasks.actions;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

/**
 * SaveAndPublish Information Object Task 
 * <p>Saves and publishes an information object
 * 
 */

public class SaveAndPublishCubeHandler {

    public SaveAndPublishCubeHandler() {
    }
            
    
    public static Block process(WebObjectsFactory objFactory,
    		boolean isSaveAsFlow,
    		boolean isPublishFlow,
    		int flags,
    		String targetObjectId,
    		String folderId,
    		String objectName,
    		String objectDesc,
    		int  aclFlags,
    		String viewFilter) throws HandlerException {
    	
    	String saveTargetId = "";
    	String modifiedTime = "";
    	// -1 marks that no refresh job was started, and appendJobId uses it to leave the job ID
    	// out.
    	IntWrapper refreshJobId = new IntWrapper(-1); 
    	StringWrapper outputSavedName = new StringWrapper();
    	
    	try {
	    	IDSSXMLReportServer reportServer = DSSXMLClassFactory.getServerSessionInstance().getReportServer();
	    	WebIServerSession iss = objFactory.getIServerSession();

	    	if (isSaveAsFlow) {
		    	
		    	// An empty folder ID falls back to the folder returned by getFolderID(20).
		    	if (StringUtils.isEmpty(folderId)) {
		    		folderId = objFactory.getObjectSource().getFolderID(20);
		    	}
		    	
		    	// Any failure reading the preference is ignored, and the timeout stays -1.
		    	int timeOut = -1;
		    	try {
		    		timeOut = PreferencesMgr.getInstance().getSysDefaultPreferences()
		    				.getIntValue("DIAlternativeSessionRequestTimeout",-1);
		    	} catch (Exception e) {
		    	}
		    	
		    	saveTargetId = reportServer.SaveAs(iss.getSessionID(), targetObjectId, folderId, objectName, objectDesc, 0, aclFlags, flags, -1, outputSavedName,  timeOut);
		    	
		    	
				
		    	// Replaces the caller's target with the value SaveAs wrote into outputSavedName,
		    	// so the publish step below refreshes that value instead of the original object.
		    	targetObjectId = outputSavedName.toString();
		    	
	    	}
	    	
        	// Re-fetch the saved object to read its modification time.
			
			if (StringUtils.isNotEmpty(saveTargetId)){
				// saveTargetId is only non-empty after a save, so the modification time is fetched
				// only in the save-as flow.
				WebObjectInfo objInfo =objFactory.getObjectSource().getObject(saveTargetId, 3, true);
				modifiedTime= objInfo.getModificationTime();
			}
		    	
	    	if (isPublishFlow) {	    	
				IntWrapper errorCode = new IntWrapper();
				reportServer.Refresh(iss.getSessionID(), targetObjectId, 
			    		384, 
			    		33685504, 
			        	null, null, null,
			        	viewFilter /*viewFilterXML*/, null, null, -1,
			        	errorCode, refreshJobId);					
	    	}	    	
    	} catch (WebObjectsException e) {
    		throw new HandlerException(e);
    	} catch (MSTRWebAPIException e) {
    		throw new HandlerException(e);
		}
    	
    	// Without the save-as flow this stays null, so a publish-only call returns null unless
    	// Refresh set a job ID. For example, job 42 gives a block holding only jobId 42.
    	Block result = null;
    	if (isSaveAsFlow) {
    		result = constructTaskOutput(saveTargetId, outputSavedName.toString());
    	}
    	
       return appendJobId(appendModifiedTime(result, modifiedTime),refreshJobId.getInt());
    }
    
    private static Block appendJobId(Block block, int jobId){
		if (jobId != -1) {
			if (block == null) {
				block = BlockFactory.getInstance().newBlock();
			}
			block.getOrCreateProperty("jobId", "Integer").setValue(jobId);
		}
		return block;    	
    }    
    
    private static Block appendModifiedTime(Block block, String modifiedTime) {
    	if (StringUtils.isNotEmpty(modifiedTime)) {
    		if (block == null) {
    			block = BlockFactory.getInstance().newBlock();
    		}
    		block.getOrCreateProperty("modifiedTime", "String").setValue(modifiedTime);
    	}
		return block;
    }
    
	/**
	 * Called with the saved object's ID and saved name, which become objectId and msgId next to a
	 * fixed status of 1.
	 */
	public static Block constructTaskOutput(String targetObjectId, String resultMessage) throws HandlerException {
		BlockFactory blockFactory = BlockFactory.getInstance();
		Block block = blockFactory.newBlock();

		// result XML root element
		block.getAnnotationGroups(true).getGroup("xml",true).addAnnotation("elementName").setValue("task_results");

		// task's completion status
		block.getOrCreateProperty("status", "Integer").setValue(1);
		
		// add <objectId> and <msgId> to the response
		block.getOrCreateProperty("objectId", "String").setValue(targetObjectId);
		block.getOrCreateProperty("msgId", "String").setValue(resultMessage);
		
		return block;
	}
}
