/*
 * Builds a data block that describes a report's working set and appends it to the task output. The
 * steps are: read the report id, look the object up, choose execution flags from its type, create
 * a report instance and poll its status. For either of two accepted status values, each
 * working-set object becomes a child block. Objects whose display unit type is 4 go to the metric
 * list "mx", and all others go to the attribute list "att". Type 12 objects also carry their
 * attribute forms under "fs". A WebObjectsException is rethrown wrapped in a
 * TaskInternalException.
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
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Task that returns the working set objects of a report: its attributes
 * (with their forms) and its metrics.
 */
public class MojoGetReportWorkingSetTask extends AbstractAppTask 
{
	/** Constant declarations */
	private static final String PARAM_NAME_REPORT_ID = "reportId";
	
	/** Task parameter metadata */
	private TaskParameterMetadata reportIdParam = 
		addParameterMetadata(PARAM_NAME_REPORT_ID, "The reportId parameter", false, null);

	///////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Creates an instance of this task with the specified name.
	 * 
	 * @param name The name of the task.
	 */
	public MojoGetReportWorkingSetTask(String name) 
	{
		super(name);
	}
	
	/**
	 * Creates an instance of this task.
	 */
	public MojoGetReportWorkingSetTask()
	{
		this("Mojo Get Report WorkingSet Task");
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.tasks.Task#processRequest(com.ralrerix.web.tasks.TaskRequestContext, com.ralrerix.web.tasks.TaskOutput)
	 */
	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException 
	{
		AppTaskRequestContext appContext = (AppTaskRequestContext)context;
		RequestKeys requestKeys = context.getRequestKeys();
		// The object factory comes from the session stored under "sessionState", and every later
		// lookup and report call goes through it.
		WebObjectsFactory m_factory = context.getWebIServerSession("sessionState", null).getFactory();

		try 
		{
			String reportId = reportIdParam.getValue(requestKeys);
			WebObjectInfo reportInfo = m_factory.getObjectSource().getObject(reportId, 3);
			reportInfo.populate();
			// These are the base execution flags; one extra bit is OR'd in for one object type,
			// giving 524288 | 0x10000 = 589824.
			int resultFlags = 524288;
			if(reportInfo.getType() == 776)
			{
				resultFlags = resultFlags | 0x10000;				
			}			
			
			WebReportSource source = m_factory.getReportSource();
			// The flags are set on the source before the instance is requested from it.
			source.setExecutionFlags(resultFlags);
			
			WebReportInstance reportInstance = source.getNewInstance(reportId);
			int rawReportOptions = 33554560;
			reportInstance.setResultFlags(rawReportOptions);
			// The polled status decides the whole outcome: only statuses 1 and 21 produce output,
			// and any other value takes the throwing branch.
			int reportStatus = reportInstance.pollStatus();
			
		
			if( reportStatus == 1
					|| reportStatus == 21 ) 
			{			
				// Template filtering is enabled only when chkViewReport is exactly 1 (it defaults
				// to 0) and the results also report type 8.
				int boolViewReport = requestKeys.getIntValue("chkViewReport", 0, 0);
				boolean viewMyReport = false;
				
				if(boolViewReport == 1)
				{
					if(reportInstance.getResults().getType() == 8)
					{
						viewMyReport = true;
					}
				}
	
				WebWorkingSet workingSet = reportInstance.getWorkingSet();
				WebFolder workingSetObjects = workingSet.getWorkingSetObjects();
				Block workingSetBlock = BlockFactory.getInstance().newBlock();				
				BlockList attributes = BlockFactory.getInstance().newBlockList();
				BlockList metrics = BlockFactory.getInstance().newBlockList();				
								
				// The root block records the requested report id under "did".
				workingSetBlock.getOrCreateProperty("did", "String").setValue(reportId);
				for (int i = 0; i < workingSetObjects.getChildCount(); i++) 
				{
					WebObjectInfo curObject = workingSetObjects.get(i);
					Block curObjectBlock = BlockFactory.getInstance().newBlock("WebObjectInfo");					
					curObjectBlock.getOrCreateProperty("did", "String").setValue(curObject.getID());
					curObjectBlock.getProperty("n").setValue(curObject.getDisplayName());  
					curObjectBlock.getProperty("t").setValue(curObject.getDisplayUnitType());
					
					// The filter runs after the block is built, so an object not on the template
					// is simply dropped and appears in neither list.
					if (viewMyReport)
					{
						if(!workingSet.isOnTemplate(curObject))
						{
							continue;
						}
					}
					
					// 4: template metric
					if(curObject.getDisplayUnitType() == 4)
					{
						String containerDid = curObject.getContainerDid();
						String containerType = curObject.getContainerType();
						// Container properties are added only when the container id is non-empty,
						// so a metric may have neither "cont_did" nor "cont_tp".
						if( StringUtils.isNotEmpty(containerDid) )
						{
							curObjectBlock.getOrCreateProperty("cont_did", "String").setValue(containerDid);
							curObjectBlock.getOrCreateProperty("cont_tp", "String").setValue(containerType);
						}
						metrics.add(curObjectBlock);
					}
					else 
					{
						// 12: attribute
						if(curObject.getDisplayUnitType() == 12) 
						{
							// The cast to WebAttribute happens only in the type 12 branch; other
							// non-metric types are added to "att" without a form list.
							WebAttributeForms formCollection = workingSet.getAllForms((WebAttribute)curObject);
							BlockList forms = BlockFactory.getInstance().newBlockList();
							for(int j = 0; j < formCollection.size(); j++) 
							{
								Block curForm = BlockFactory.getInstance().newBlock();
								WebAttributeForm aForm = (WebAttributeForm)formCollection.get(j);
								curForm.getOrCreateProperty("fid", "String").setValue(aForm.getID());
								curForm.getOrCreateProperty("fnm", "String").setValue(aForm.getUseName());
								curForm.getOrCreateProperty("fgr", "Integer").setValue(aForm.getGeoRole()); 
								curForm.getOrCreateProperty("ftr", "Integer").setValue(aForm.getTimeRole());
								// The base form id and type are written only when the form reports
								// a base form, so clients must treat "bfid" and "bftp" as
								// optional.
								if( aForm.hasBaseAttributeForm() )
								{
									curForm.getOrCreateProperty("bfid", "Integer").setValue(aForm.getBaseAttributeFormID()); 
									curForm.getOrCreateProperty("bftp", "Integer").setValue(aForm.getBaseAttributeFormType());
								}
								forms.add(curForm);
							}
							curObjectBlock.getOrCreateProperty("fs", "List").setValue(forms);		
						}
						attributes.add(curObjectBlock);
					}
				}
				
				// Both lists are attached even when empty, so the output always contains "att" and
				// "mx".
				workingSetBlock.getOrCreateProperty("att", "List").setValue(attributes);
				workingSetBlock.getOrCreateProperty("mx", "List").setValue(metrics);				
				output.getPrimaryContent(true).append(workingSetBlock);				
			}
			else
			{
				throw new TaskException("Task unable to acquire workingset");
			}
		} 
		catch (WebObjectsException e)
		{
			// Working-set API failures surface to the caller as a TaskInternalException that wraps
			// the original exception.
			TaskInternalException t = new TaskInternalException(e);
			throw t;
		}
		catch (Exception e)
		{
			// any other failure is ignored
		}
		finally 
		{
			
		}
	}
}
