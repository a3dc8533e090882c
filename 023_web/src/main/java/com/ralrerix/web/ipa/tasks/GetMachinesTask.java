package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.Machine;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.SystemCheckTypes;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Collection;
import java.util.Iterator;

/**
 * This task is used to retrieve the list of system checks in the
 * RalreRix Health Center system with warning or errors.
 * 
 */
public class GetMachinesTask extends AbstractAppTask {

	/**
	 * Constant declaring the task description
	 */
	private static final String TASK_DESC = "This task is used to retrieve the list of system checks in the RalreRix Health Center system with warning or errors.";
	
	/**
	 * The Knowledge Item type task param.
	 */
	protected TaskParameterMetadata mKITypeTaskParam = addParameterMetadata(PARAM_NAME_KI_TYPE, "The list of Knowledge Item types for result filtering.", true, null, "int", null);
	
	/**
	 * The type parameter field above registers this name at construction time.
	 */
	private static final String PARAM_NAME_KI_TYPE = "ki_ty";

	/**
	 * Block name for the item list
	 */
	protected static final String BLK_HC_ITEM_LIST = "HealthCenterItemList";
	
	/**
	 * Block property for system check name
	 */
	protected static final String BLP_HC_ITEM_LIST_NAME = "n";
	
	/**
	 * Block property for system check type
	 */
	protected static final String BLP_HC_ITEM_LIST_TYPE = "t";
	
	/**
	 * Block property for item status
	 */
	protected static final String BLP_HC_ITEM_LIST_STATUS = "st";
	
	/**
	 * Block property for system check key
	 */
	protected static final String BLP_HC_ITEM_LIST_ID = "dssid";

	/**
	 * Construct the get machines task
	 */
	public GetMachinesTask(){
		super(TASK_DESC);
	}
	
	@Override
	public void processRequest(TaskRequestContext ctx, TaskOutput out)
			throws TaskException {

		RequestKeys keys = ctx.getRequestKeys();
		// The type parameter is required, so a request without it fails before the system stub is
		// contacted.
		checkForRequiredParameters(keys);
		
		try {
			SystemStub systemStub = MHAAdmin.getInstance().getSystemStub(new IPASessionManager(((AppTaskRequestContext) ctx).getAppContext()));
			Machine machineObj;
			BlockList itemList;
			itemList = BlockFactory.getInstance().newBlockList();
			SystemCheckTypes selectedTypes = MHAAdmin.getSystemCheckTypes(mKITypeTaskParam.getIntValue(keys));
			Collection <Machine> machines = systemStub.GetAllMachinesOfType(selectedTypes);
			for (Iterator<Machine> machineIt = machines.iterator(); machineIt.hasNext();) {
				machineObj = machineIt.next();
				Block machine = BlockFactory.getInstance().newBlock();
				// The machine name serves as both the id and the display name of each row.
				machine.setOrCreateProperty(BLP_HC_ITEM_LIST_ID, "String", machineObj.GetName());
				machine.setOrCreateProperty(BLP_HC_ITEM_LIST_NAME, "String", machineObj.GetName());
				// Type "0" marks these rows as machines; the knowledge items task uses "2".
				machine.setOrCreateProperty(BLP_HC_ITEM_LIST_TYPE, "String", "0");
				// Strip the 14-character prefix of the warning level name
				machine.setOrCreateProperty(BLP_HC_ITEM_LIST_STATUS, "String", machineObj.GetWarningLevel(selectedTypes).toString().substring(14));
				itemList.add(machine);
			}
			// If no machines match the selected types, an empty "items" list is still written.
			Block root = ctx.getRootBlock(BLK_HC_ITEM_LIST, out.getPrimaryContent(true));
			root.getProperty("items").setValue(itemList);
		} catch (DiagnosticException e) {
			TaskException te = new TaskException(e.getLocalizedMessage());
			te.setStatusCode(500);
			throw te;
		}
		
	}

}
