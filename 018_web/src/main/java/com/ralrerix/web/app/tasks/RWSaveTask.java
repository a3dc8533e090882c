/*
 * Saves an RW instance under a new name and description into a parent folder and reports the saved
 * object back in the response. processRequest first checks save privilege on that folder and
 * passes the request's flags to the instance. It then calls saveAs and copies the returned object
 * info into a WebObjectInfo block of the primary output. prepareBean fills the bean's message ID
 * only when it is empty. collectData skips the superclass data collection when the skipRebuild
 * parameter is true.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

public class RWSaveTask extends AbstractSaveTask {

    /**
     * Block name and short property codes under which processRequest writes the saved object's
     * details. Changing a code changes the property name in the output.
     */
    private static final String BLK_WEBOBJECTINFO = "WebObjectInfo";
    private static final String BLP_WEBOBJECTINFO_DSSID = "did";
    private static final String BLP_WEBOBJECTINFO_TYPE = "t";
    private static final String BLP_WEBOBJECTINFO_SUBTYPE = "st";
    private static final String BLP_WEBOBJECTINFO_NAME = "n";
    private static final String BLP_WEBOBJECTINFO_DESC = "desc";
    private static final String BLP_WEBOBJECTINFO_ABBREVIATION = "ab";
    private static final String BLP_WEBOBJECTINFO_ICON_PATH = "icp";
    private static final String BLP_WEBOBJECTINFO_ACCESS_GRANTED = "acg";

    public static final String PARAM_NAME_SKIP_REBUILD = "skipRebuild";
    /**
     * Set only when a parameter named skipRebuild is registered; collectData reads it.
     */
    private TaskParameterMetadata skipRebuildParam;

	@Override
	protected void registerParameterMetadata(TaskParameterMetadata param) {
		super.registerParameterMetadata(param);

		// Captures the skip rebuild parameter so collectData can read it.
		if (param.getName().equals(PARAM_NAME_SKIP_REBUILD)) {
			this.skipRebuildParam = param;
		}
	}
	
	public void processRequest(TaskRequestContext context, TaskOutput response)
	        throws TaskException {
		super.processRequest(context, response);

		
		BeanTaskRequestContext request = (BeanTaskRequestContext) context;
		RequestKeys rk = request.getRequestKeys();
		RWBean targetBean = (RWBean) request.getWebBean();		
		
		//check the privilege
		WebFolder parentWebFolder = getWebFolder(rk, targetBean);
		try {
			// The folder is checked before anything is saved. A denied privilege is rethrown as a
			// malformed request tagged with task error code -1.
			BeanHelper.checkSavePrivilege(targetBean, parentWebFolder);
		} catch (WebBeanException e) {
			TaskException te = new TaskRequestMalformedException(
					"Failed to save. " + e.getMessage(), e);
			te.setTaskErrorCode(-1);
			throw te;
		}
	    
		RWInstance targetRWInstance;
		try {
			targetRWInstance = targetBean.getRWInstance();
			int flags = 0;
			try {
				// Parsed the same way as elsewhere: "3" gives 3, while a non-numeric or missing
				// value becomes a malformed-request error.
				flags = Integer.parseInt(flagsParam.getValue(rk));
			} catch (NumberFormatException e) {
				throw new TaskRequestMalformedException(
						"Flags specified are not a number: " + flagsParam.getValue(rk));
			}
			// saveAs takes only the folder, name and description, so the flags are placed on the
			// instance before the call.
			targetRWInstance.setSaveAsFlags(flags);
		} catch (WebBeanException e) {
			throw new TaskRequestMalformedException("Cannot obtain RW instace: " + e.getMessage());
		}

		try {
			WebObjectInfo savedObjectInfo = targetRWInstance.saveAs(parentWebFolder,nameParam.getValue(rk), descParam.getValue(rk));
			
			// Set saved object information to block.
			Block output = context.getRootBlock(BLK_WEBOBJECTINFO, response.getPrimaryContent(true));
			// Each property is filled from the matching getter of the object info that saveAs
			// returned.
			output.getProperty(BLP_WEBOBJECTINFO_DSSID).setValue(savedObjectInfo.getID());
			output.getProperty(BLP_WEBOBJECTINFO_TYPE).setValue(savedObjectInfo.getType());
			output.getProperty(BLP_WEBOBJECTINFO_SUBTYPE).setValue(savedObjectInfo.getSubType());
			output.getProperty(BLP_WEBOBJECTINFO_NAME).setValue(savedObjectInfo.getName());
			output.getProperty(BLP_WEBOBJECTINFO_DESC).setValue(savedObjectInfo.getDescription());
			output.getProperty(BLP_WEBOBJECTINFO_ABBREVIATION).setValue(savedObjectInfo.getAbbreviation());
			output.getProperty(BLP_WEBOBJECTINFO_ICON_PATH).setValue(savedObjectInfo.getIconPath());
			output.getProperty(BLP_WEBOBJECTINFO_ACCESS_GRANTED).setValue(savedObjectInfo.getAccessGranted());
			
			// On instance status 26, tell the client to fetch the results again
			if (targetRWInstance.getStatus() == 26) {
				// needToGetResults is not among the predefined codes, so it is created as a
				// Boolean property on demand and appears only in this case.
				output.getOrCreateProperty("needToGetResults", "Boolean").setValue(true);
			}
		
		} catch (WebObjectsException e) {
			// Save or block failures surface as internal errors.
			throw new TaskInternalException(e);
		}
		

	}
	
	protected void prepareBean(BeanTaskRequestContext request) throws TaskException {
		super.prepareBean(request);
		
		RWBean targetBean = (RWBean) request.getWebBean();
		try {
			// Only an empty message ID is replaced, so an ID already on the bean is kept.
			if (StringUtils.isEmpty(targetBean.getMessageID())) {
				RequestKeys rk = request.getRequestKeys();
				targetBean.setMessageID(msgIDParam.getValue(rk));
			}
		} catch (WebBeanException e) {
			throw new TaskException(e);
		}
	}

	protected void collectData(BeanTaskRequestContext request) throws TaskException {
		RequestKeys rk = request.getRequestKeys();

		// When skipRebuild is true the method returns before super.collectData, so the bean's data
		// is not collected again; false falls through to the normal collection.
		if(Boolean.valueOf(skipRebuildParam.getBooleanValue(rk)).booleanValue()) {
			return;
		}
		super.collectData(request);
	}
	
}
