/*
 * Collects the schedules attached at project level and those associated with one object, and
 * returns them as a block tree. processRequest reads the object id, type and optional message id,
 * then populates both schedule lists from the session's factory. Each list is converted into a
 * block holding an items list of triggers, and the object block also gets a schedule-type code and
 * a newly-created flag. The root block carries the project block under "p" and the object block
 * under "o".
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebAssociatedScheduleSource;
import com.ralrerix.web.objects.WebAssociatedSchedules;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebIServerSubscriptionTrigger;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Iterator;

public class GetAssociatedSchedulesTask extends AbstractAppTask 
{
	private static final String PARAM_NAME_OBJECT_TYPE = "objectType";
	
	private TaskParameterMetadata objectTypeParam;
		
	public GetAssociatedSchedulesTask(){
		super("This task is used to get the associated schedules for project and object");
		// Session state and message id are optional; object id and object type are required and
		// are checked in processRequest.
		addSessionStateParam(false, null);
		addObjectIDParam(true, null);
		addMessageIDParam(false, null);
		objectTypeParam = addParameterMetadata(PARAM_NAME_OBJECT_TYPE, "",  true, null);
	}
	
	public void processRequest(TaskRequestContext context, MarkupOutput output)
	throws TaskException {
		
		AppTaskRequestContext taskContext = ((AppTaskRequestContext) context);
		RequestKeys requestKeys = taskContext.getRequestKeys();
		// Required parameters are verified before any of them are read or parsed.
		checkForRequiredParameters(requestKeys);
		String objectID = objectIDParam.getValue(requestKeys);
		WebIServerSession webIServerSession = taskContext.getWebIServerSession("sessionState", null);
		int objectType = Integer.parseInt(objectTypeParam.getValue(requestKeys));
		String messageID = msgIDParam.getValue(requestKeys);
		Block projectBlock;
		Block objectBlock;
		try{
		WebAssociatedScheduleSource webAssociatedScheduleSource = webIServerSession.getFactory().getAssociatedScheduleSource();
			WebAssociatedSchedules projectSchedules = webAssociatedScheduleSource.getProjectLevelSchedules();
			WebAssociatedSchedules objectSchedules = webAssociatedScheduleSource.getWebAssociatedSchedulesForObject();
			// Id, type and message id must be set before populateObject, which loads the schedules
			// for that object.
			objectSchedules.setObjectId(objectID);
			objectSchedules.setObjectType(objectType);
			objectSchedules.setMessageId(messageID);
			projectSchedules.populate(true);
			objectSchedules.populateObject();
			
			BlockFactory blockfactory = BlockFactory.getInstance();
			
			Block rootBlock = blockfactory.newBlock();
			//Block for project Schedules
			projectBlock = blockfactory.newBlock();
			// A fresh list is created for each block so project and object triggers never share
			// one items list.
			BlockList bItems = blockfactory.newBlockList();
			buildBlock(projectSchedules,blockfactory,projectBlock,bItems);
			rootBlock.setOrCreateProperty("p", "Block",projectBlock);
			
			//Block for object Schedules
			objectBlock = blockfactory.newBlock();
			bItems = blockfactory.newBlockList();
			// Computed from the non-schedulable flag and the number of object schedules.
			objectBlock.setOrCreateProperty("st", "String", getScheduleType(objectSchedules.isNonSchedulable(), objectSchedules.size()));
			objectBlock.setOrCreateProperty("nc", "Boolean", objectSchedules.isNewlyCreated());
			buildBlock(objectSchedules,blockfactory,objectBlock,bItems);
			rootBlock.setOrCreateProperty("o", "Block",objectBlock);
			
			context.setRootBlock(rootBlock, output);
		} catch (WebObjectsException e) {
			// The object layer's error code is copied onto the task error so callers keep the
			// original code.
			TaskException te = new TaskException(e.getMessage());
			te.setTaskErrorCode(e.getErrorCode());
			throw te;
		}
		
	}

	/**
	 * Returns "1" for a non-schedulable object regardless of size; otherwise it returns "0" when
	 * there are no schedules and "2" when there are some, so a schedulable object with size 3
	 * gives "2".
	 */
	private String getScheduleType(boolean isNonSchedulable, int size) {
		String scheduleType = "1";
		if (!isNonSchedulable) {
			scheduleType = size == 0 ? "0" : "2";
		}
		return scheduleType;
	}
	
	private void buildBlock(WebAssociatedSchedules schedules, BlockFactory blockfactory, Block block, BlockList bItems){
		// The items list is attached before it is filled; each trigger becomes a block with its
		// display name, composite id and type.
		block.setOrCreateProperty("items", "List", bItems);

        for (Iterator iterator = schedules.iterator(); iterator.hasNext();) {

            WebIServerSubscriptionTrigger trigger = (WebIServerSubscriptionTrigger) iterator.next();

            Block bTrigger = blockfactory.newBlock();

            bTrigger.setOrCreateProperty("n", "String", trigger.getDisplayName());
            bTrigger.setOrCreateProperty("dssid", "String", getFixedId(trigger));
            bTrigger.setOrCreateProperty("t", "Integer", trigger.getType());

            bItems.add(bTrigger);
        }
	}
	
	
	private String getFixedId(WebIServerSubscriptionTrigger trigger){
		// Joins id, type and display name with tildes, so id A1, type 2 and name Daily give
		// "A1~2~Daily".
		return trigger.getID() + "" + '~' + trigger.getType() + "" + '~' + trigger.getDisplayName();
	}
}
