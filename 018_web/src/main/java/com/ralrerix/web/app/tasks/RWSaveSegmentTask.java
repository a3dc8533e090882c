/*
 * Saves an RW instance as a segment, handing the request's flags, name, description and node key,
 * plus an optional parent folder, to the instance's saveAsSegment. registerParameterMetadata
 * captures the node key and folder name parameters as they are registered. getParentFolder turns
 * the folder name value into a folder object. processRequest runs only after the superclass
 * request handling, and prepareBean copies the request's message ID onto the bean only when the
 * bean has none.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

public class RWSaveSegmentTask extends AbstractSaveTask {
	private static final String PARAM_NAME_NODE_KEY = "nodeKey";
	private static final String PARAM_NAME_FOLDER_NAME = "folderName";

	private TaskParameterMetadata nodeKey;
	private TaskParameterMetadata folderName;

	/**
	 * Runs once for each registered parameter. Super is called first so the base class still sees
	 * every parameter, and the two name checks are independent.
	 */
	@Override
	protected void registerParameterMetadata(TaskParameterMetadata p) {
		super.registerParameterMetadata(p);
		if (PARAM_NAME_NODE_KEY.equals(p.getName())) {
			nodeKey = p;
		}
		if (PARAM_NAME_FOLDER_NAME.equals(p.getName())) {
			folderName = p;
		}
	}

    /**
     * Returns null when the folder name value is empty, so saveAsSegment then gets no parent
     * folder. Otherwise the value is read as an integer, mapped to a folder ID, and that object is
     * fetched and cast to WebFolder.
     */
    private WebFolder getParentFolder(RequestKeys rk, ObjectBean targetBean)
            throws TaskRequestMalformedException {
    	WebFolder parent = null;
    	if (StringUtils.isNotEmpty(folderName.getValue(rk))) {
			try {
				WebObjectsFactory factory = getWebObjectsFactory(targetBean);
				WebObjectSource os = factory.getObjectSource();
				// Holds the shared object source's monitor across setFlags and both lookups, so
				// other code locking the same source cannot change its flags between them.
				synchronized(os) {
					os.setFlags(targetBean.getFlags());
					String folderID = os.getFolderID(folderName.getIntValue(rk));
					// 8 is the folder object type
					parent = (WebFolder) os.getObject(folderID, 8);
				}
			} catch (WebObjectsException e) {
				// A failed folder lookup is reported as a malformed request carrying the
				// underlying message.
				throw new TaskRequestMalformedException(
						"Cannot retrieve the parent folder based on its name: " + e.getMessage());
			}
    	}
        return parent;
    }
    
	public void processRequest(TaskRequestContext context, TaskOutput response)
	        throws TaskException {
		super.processRequest(context, response);

		//RW Service result output stream
		MarkupOutput serviceOutput = null;

		BeanTaskRequestContext request = (BeanTaskRequestContext) context;
		RequestKeys rk = request.getRequestKeys();
		RWBean targetBean = (RWBean) request.getWebBean();		
		
		// May be null, as described for getParentFolder.
		WebFolder parentWebFolder = getParentFolder(rk, targetBean);
	    
		RWInstance targetRWInstance;
		int flags = 0;
		try {
			targetRWInstance = targetBean.getRWInstance();
			try {
				// Flags must parse as a decimal int: "3" gives 3, while "abc" or a missing value
				// makes parseInt throw NumberFormatException, which is reported as a malformed
				// request.
				flags = Integer.parseInt(flagsParam.getValue(rk));
			} catch (NumberFormatException e) {
				throw new TaskRequestMalformedException(
						"Flags specified are not a number: " + flagsParam.getValue(rk));
			}
		} catch (WebBeanException e) {
			throw new TaskRequestMalformedException("Cannot obtain RW instace: " + e.getMessage());
		}

		try {
			targetRWInstance.saveAsSegment(
					parentWebFolder, 
					nameParam.getValue(rk),
					descParam.getValue(rk),
					flags,
					nodeKey.getValue(rk)
					);
		} catch (WebObjectsException e) {
			// Failures inside the save are reported as internal errors, not as request errors.
			throw new TaskInternalException(e); 
		}
		response.getPrimaryContent(true).append(serviceOutput);
	}

    protected void prepareBean(BeanTaskRequestContext request) 
    throws TaskException {
    	super.prepareBean(request);
    	
    	RWBean targetBean = (RWBean) request.getWebBean();
    	try {
    	// Only an empty message ID is replaced by the request's value, so an ID already set on the
    	// bean is kept.
    	if (StringUtils.isEmpty(targetBean.getMessageID())) {
    		RequestKeys rk = request.getRequestKeys();
    		targetBean.setMessageID(msgIDParam.getValue(rk));
    	}
	} catch (WebBeanException e) {
		throw new TaskException(e);
	}
    }
}
