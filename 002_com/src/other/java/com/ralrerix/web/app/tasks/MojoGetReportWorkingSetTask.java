/*
 * Runs the report named by reportId, reads its working set, and returns one block with the report
 * id and two lists. The report is looked up and populated first, because its type decides the
 * execution flags, and then a new instance is created and its status polled. Each working-set
 * object becomes a WebObjectInfo block: display unit type 4 goes to the mx list with an optional
 * container, and every other type goes to the att list, where type 12 also carries its attribute
 * forms. The finished root block is appended to the task's primary content.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

public class MojoGetReportWorkingSetTask extends AbstractAppTask {
	
	public MojoGetReportWorkingSetTask(String description) {
		super(description);
	}
	
	public MojoGetReportWorkingSetTask() {
		super("Mojo Get Report WorkingSet Task");
	}
	
	@Override
	public void processRequest(TaskRequestContext reqCtx, TaskOutput out) throws TaskException {
		
		AppTaskRequestContext atx = (AppTaskRequestContext)reqCtx;
		RequestKeys reqKeys = reqCtx.getRequestKeys();
		WebObjectsFactory wof = reqCtx.getWebIServerSession("sessionState", null).getFactory();
		
        try 
        {
			String reportID = reqKeys.getValue("reportId");
			// populate loads the object's details so that getType below reflects the stored
			// object.
			WebObjectInfo reportInfo = wof.getObjectSource().getObject(reportID, 3);
	        reportInfo.populate();
	        
	        int executionFlags = 524288;
	        // Objects of type 776 get one extra execution flag OR'd into the base value.
	        if (reportInfo.getType() == 776) {
	           executionFlags |= 0x10000;
	        }
	        
			WebReportSource wrs = wof.getReportSource();
			wrs.setExecutionFlags(executionFlags);
			
			WebReportInstance wri = wrs.getNewInstance(reportID);
			wri.setResultFlags(33554560);
			int statusCode = wri.pollStatus();
			// Only status 1 or 21 lets the task go on to read the working set.
			if (statusCode != 1 && statusCode != 21) {
				throw new TaskException("Task unable to acquire workingset");
			}
			
			WebWorkingSet workingSet = wri.getWorkingSet();
			WebFolder workingSetObjects = workingSet.getWorkingSetObjects();
			
			Block rootBlock = BlockFactory.getInstance().newBlock();
			BlockList attributes = BlockFactory.getInstance().newBlockList();
			BlockList metrics = BlockFactory.getInstance().newBlockList();
			
			rootBlock.getOrCreateProperty("did", "String").setValue(reportID);

			// Classification uses the display unit type: 4 goes to metrics, and every other value
			// goes to attributes.
			for (int i = 0; i < workingSetObjects.getChildCount(); i++) {
				WebObjectInfo initialObject = workingSetObjects.get(i);
				Block currentObject = BlockFactory.getInstance().newBlock("WebObjectInfo");
				currentObject.getOrCreateProperty("did", "String").setValue(initialObject.getID());
				currentObject.getProperty("n").setValue(initialObject.getDisplayName());
				currentObject.getProperty("t").setValue(initialObject.getDisplayUnitType());
				
				
				// 4 is a metric unit, 12 an attribute unit
				if (initialObject.getDisplayUnitType() == 4) {
					
					String containerID = initialObject.getContainerDid();
					String containerType = initialObject.getContainerType();
					// Container properties are written only when a container id exists, so metrics
					// without one carry just did, n and t.
					if (StringUtils.isNotEmpty(containerID)) {
						currentObject.getOrCreateProperty("cont_did", "String").setValue(containerID);
						currentObject.getOrCreateProperty("cont_tp", "String").setValue(containerType);
					}
										
					metrics.add(currentObject);
				} else {
					// Non-attribute, non-metric objects still land in the attributes list, but
					// without forms.
					if (initialObject.getDisplayUnitType() == 12) {
						WebAttributeForms forms = workingSet.getAllForms((WebAttribute) initialObject);
						BlockList attForms = BlockFactory.getInstance().newBlockList();
						
						for (int j = 0; j < forms.size(); j++) {
							Block form = BlockFactory.getInstance().newBlock();
							WebAttributeForm attForm = forms.get(j);
							
							form.getOrCreateProperty("fid", "String").setValue(attForm.getID());
							form.getOrCreateProperty("fnm", "String").setValue(attForm.getUseName());
							form.getOrCreateProperty("fgr", "Integer").setValue(attForm.getGeoRole());
							form.getOrCreateProperty("ftr", "Integer").setValue(attForm.getTimeRole());
							
							// Base form id and type are added only for forms that have a base
							// form.
							if (attForm.hasBaseAttributeForm()){
								form.getOrCreateProperty("bfid", "Integer").setValue(attForm.getBaseAttributeFormID());
								form.getOrCreateProperty("bftp", "Integer").setValue(attForm.getBaseAttributeFormType());
							}
							
							attForms.add(form);
						}
						
						currentObject.getOrCreateProperty("fs", "List").setValue(attForms);
					}
					
					attributes.add(currentObject);
				}
			}
			
			// Both lists are always attached, even when they are empty.
			rootBlock.getOrCreateProperty("att", "List").setValue(attributes);
			rootBlock.getOrCreateProperty("mx", "List").setValue(metrics);
						
			out.getPrimaryContent(true).append(rootBlock);
	    	
		} catch (WebObjectsException e) {
			// The original exception is wrapped and passed on to the caller.
			throw new TaskInternalException(e);
		} catch (Exception e) {
		}
		
	}	
}
