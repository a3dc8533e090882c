/*
 * Builds the list of knowledge items for one named product on one named machine and stores it as
 * the "items" property of the HealthCenterItemList root block. After the required parameters are
 * checked, a SystemStub is obtained from MHAAdmin using a session manager built from the request's
 * application context. The integer type parameter becomes a SystemCheckTypes filter, and the code
 * walks machines, then products, then knowledge items, adding one block per item. Failures from
 * the diagnostic API are rethrown as task errors with status 500.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.KnowledgeItem;
import com.ralrerix.tools.mcdgnstc.pluginapi.Machine;
import com.ralrerix.tools.mcdgnstc.pluginapi.Product;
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
 * This task is used to retrieve the list of knowledge items in the RalreRix Health Center system.
 * 
 */
public class GetKnowledgeItemsTask extends AbstractAppTask {

	/**
	 * Constant declaring the task description
	 */
	private static final String TASK_DESC = "This task is used to retrieve the list of knowledge items in the RalreRix Health Center system.";
	
	/**
	 * The Knowledge Item type task param.
	 */
	protected TaskParameterMetadata mKITypeTaskParam = addParameterMetadata(PARAM_NAME_KI_TYPE, "The list of Knowledge Item types for result filtering.", true, null, "int", null);
	
	/**
	 * The machine name task param.
	 */
	protected TaskParameterMetadata mMachineTaskParam = addParameterMetadata(PARAM_NAME_MACHINE_NAME, "The machine name for result filtering.", true, null, "simplestring", null);
	
	/**
	 * The product name task param.
	 */
	protected TaskParameterMetadata mProductTaskParam;

	/**
	 * Block name for the knowledge item list
	 */
	protected static final String BLK_HC_ITEM_LIST = "HealthCenterItemList";
	
	/**
	 * Block property for knowledge item name
	 */
	protected static final String BLP_HC_ITEM_LIST_NAME = "n";
	
	/**
	 * Block property for knowledge item type
	 */
	protected static final String BLP_HC_ITEM_LIST_TYPE = "t";
	
	/**
	 * Block property for knowledge item status
	 */
	protected static final String BLP_HC_ITEM_LIST_STATUS = "st";
	
	/**
	 * Block property for knowledge item machine name
	 */
	protected static final String BLP_HC_ITEM_LIST_MACHINE_NAME = "m";
	
	/**
	 * Block property for knowledge item product name
	 */
	protected static final String BLP_HC_ITEM_LIST_PRODUCT_NAME = "p";
	
	/**
	 * Block property for knowledge item key
	 */
	protected static final String BLP_HC_ITEM_LIST_ID = "dssid";
	
	/**
	 * Block property telling whether the knowledge item has configuration entries
	 */
	protected static final String BLP_HC_ITEM_LIST_HAS_CONFIG = "hc";

	/**
	 * These are static constants, so they are set before any instance field initializer runs,
	 * which lets the parameter fields declared above use them.
	 */
	private static final String PARAM_NAME_KI_TYPE = "ki_ty";
	private static final String PARAM_NAME_MACHINE_NAME = "m";
	private static final String PARAM_NAME_PRODUCT_NAME = "p";

	/**
	 * Construct the get knowledge items task
	 */
	public GetKnowledgeItemsTask(){
		super(TASK_DESC);
		// Field initializers run after super() and before this line, so the parameters are
		// registered in the order ki_ty, m, p.
		mProductTaskParam = addParameterMetadata(PARAM_NAME_PRODUCT_NAME, "The machine name for result filtering.", true, null, "simplestring", null);
	}
	
	@Override
	public void processRequest(TaskRequestContext ctx, TaskOutput out)
			throws TaskException {

		RequestKeys keys = ctx.getRequestKeys();
		// This runs before the try block, so anything it throws is not turned into a 500 by the
		// handler below.
		checkForRequiredParameters(keys);
		
		try {
			// The cast assumes the task runs with an AppTaskRequestContext; any other context type
			// fails here with a ClassCastException.
			SystemStub systemStub = MHAAdmin.getInstance().getSystemStub(new IPASessionManager(((AppTaskRequestContext) ctx).getAppContext()));
			Machine machineObj;
			Product productObj;
			KnowledgeItem kiObj;
			BlockList itemList;
			itemList = BlockFactory.getInstance().newBlockList();
			// The same type filter is applied at all three levels: machines, products and
			// knowledge items.
			SystemCheckTypes selectedTypes = MHAAdmin.getSystemCheckTypes(mKITypeTaskParam.getIntValue(keys));
			String machineName = mMachineTaskParam.getValue(keys);
			String productName = mProductTaskParam.getValue(keys);
			
			Collection <Machine> machines = systemStub.GetAllMachinesOfType(selectedTypes);
			for (Iterator<Machine> machineIt = machines.iterator(); machineIt.hasNext();) {
				machineObj = machineIt.next();
				// The match is exact and case-sensitive; a machine whose name differs only in case
				// is skipped.
				if(machineObj.GetName().equals(machineName)){
					Collection <Product> products = machineObj.GetAllProductsOfType(selectedTypes);
					for (Iterator<Product> productIt = products.iterator(); productIt.hasNext();) {
						productObj = productIt.next();
						if(productObj.GetName().equals(productName)){
							Collection<KnowledgeItem> kts = productObj.GetAllKnowledgeItemsOfTypeEx(selectedTypes);
							for (Iterator<KnowledgeItem> iterator = kts.iterator(); iterator.hasNext();) {
								kiObj = iterator.next();
								Block knowledgeItem = BlockFactory.getInstance().newBlock();
								// The id joins the machine name and the item key with a dash, so
								// machine "srv1" and key "K7" give "srv1-K7".
								knowledgeItem.setOrCreateProperty(BLP_HC_ITEM_LIST_ID, "String", machineName + "-" + kiObj.GetKey());
								knowledgeItem.setOrCreateProperty(BLP_HC_ITEM_LIST_NAME, "String", kiObj.GetGUIName());
								// Every block from this task carries type "2", while
								// GetMachinesTask writes "0" into the same property.
								knowledgeItem.setOrCreateProperty(BLP_HC_ITEM_LIST_TYPE, "String", "2"); 
								// Strip the 14-character prefix of the warning level name
								knowledgeItem.setOrCreateProperty(BLP_HC_ITEM_LIST_STATUS, "String", kiObj.GetWarningLevel().toString().substring(14));
								knowledgeItem.setOrCreateProperty(BLP_HC_ITEM_LIST_MACHINE_NAME, "String", machineName);
								knowledgeItem.setOrCreateProperty(BLP_HC_ITEM_LIST_PRODUCT_NAME, "String", productName);
								// True when the item has at least one configuration value; an
								// empty entry set gives false.
								knowledgeItem.setOrCreateProperty(BLP_HC_ITEM_LIST_HAS_CONFIG, "Boolean", kiObj.ConfigurationEntries().GetValues().size() > 0);
								itemList.add(knowledgeItem);
							}
							// Only the first product with the requested name is used, so items of
							// any later product with the same name on this machine are not listed.
							break;
						}
					}

					// Stops at the first machine with the requested name; if no machine or product
					// matches, the list stays empty.
					break;
				}
			}
			// The root block is filled after the loops, so the response always has an "items"
			// property, even when it is an empty list.
			Block root = ctx.getRootBlock(BLK_HC_ITEM_LIST, out.getPrimaryContent(true));
			root.getProperty("items").setValue(itemList);
		} catch (DiagnosticException e) {
			TaskException te = new TaskException(e.getLocalizedMessage());
			// The DiagnosticException's localized message is kept as the task error text.
			te.setStatusCode(500);
			throw te;
		}

	}

}
