/*
 * Copies the configuration entries of selected products from one source machine to target machines
 * through the health-center system, and reports an outcome row per target. The request gives a
 * knowledge item type code, a source machine name, and whitespace-separated target machine and
 * product names. The type code picks which machines are listed, and the source machine is matched
 * by name among them. Each outcome becomes a block in a list placed under the "items" property of
 * a HealthCenterItemList root block. A DiagnosticException from obtaining the system, the check
 * types or the copy itself becomes a TaskException with status 500.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.Machine;
import com.ralrerix.tools.mcdgnstc.pluginapi.Strings;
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

public class CopyConfigurationsTask extends AbstractAppTask {
	
	protected static final String BLK_HC_ITEM_LIST = "HealthCenterItemList";

	/**
	 * Read as an int and mapped by MHAAdmin.getSystemCheckTypes to the check types used to list
	 * candidate machines.
	 */
	protected TaskParameterMetadata mKITypeTaskParam = addParameterMetadata(
			PARAM_NAME_KI_TYPE, 
			"The list of Knowledge Item types for result filtering.", 
			true, null, "int", null);
	
	protected TaskParameterMetadata mMachineTaskParam = addParameterMetadata(
 			PARAM_SOURCE_MACHINE_NAME, 
			"The machine name for result filtering.",
 			true, null, "simplestring", null);
	
	/**
	 * Target and product values are split on runs of whitespace, so "srv1  srv2" gives two names.
	 * Leading whitespace would give an empty first name.
	 */
	protected TaskParameterMetadata mTargetMachineTaskParam = addParameterMetadata(
 			PARAM_TARGET_MACHINE_NAMES,
			"The target machine names",
 			true, null, "simplestring", null);
	
	protected TaskParameterMetadata mSourceProductsTaskParam = addParameterMetadata(
 			PARAM_SOURCE_PRODUCT_NAMES,
			"The selected source products",
 			true, null, "simplestring", null);
	
	public CopyConfigurationsTask() {
		super(TASK_DESC);
	}
	
	private final static String TASK_DESC = "This task is used to copy the configuration entries for a product to products in a different machine";

	private static final String PARAM_NAME_KI_TYPE = "ki_ty";

	private static final String PARAM_SOURCE_MACHINE_NAME = "m";
	private static final String PARAM_TARGET_MACHINE_NAMES = "t";
	private static final String PARAM_SOURCE_PRODUCT_NAMES = "sp";

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput response)
			throws TaskException {
		RequestKeys reqKeys = context.getRequestKeys();
		BlockList listBlock = BlockFactory.getInstance().newBlockList();
		checkForRequiredParameters(reqKeys);
		
		try {
			MHAAdmin mha = MHAAdmin.getInstance();

			SystemStub system = mha
					.getSystemStub(new IPASessionManager(
							((AppTaskRequestContext) context).getAppContext()));

			com.ralrerix.tools.mcdgnstc.pluginapi.System.SystemCheckTypes sysCheckTypes = MHAAdmin
					.getSystemCheckTypes(this.mKITypeTaskParam
							.getIntValue(reqKeys));

			String machineType = this.mMachineTaskParam.getValue(reqKeys);
			String[] targets = this.mTargetMachineTaskParam.getValue(reqKeys).split("\\s+");
			String[] products = this.mSourceProductsTaskParam.getValue(reqKeys).split("\\s+");
			
			Machine mcObj = null;
			
			String msgStr = null;
			
			boolean err = false;
			
			try {
				// The raw cast lets the untyped result of GetAllMachinesOfType be iterated as
				// Machine. The match is case-insensitive and has no break, so when several
				// machines share the name, the last one listed is used.
				for (Machine m : (Collection<Machine>) (Collection) system.GetAllMachinesOfType(sysCheckTypes)) {
					if (m.GetName().equalsIgnoreCase(machineType)) {
						mcObj = m;
					}
				}
			} catch (DiagnosticException dex) {
				// A failure while listing machines is not thrown; it is recorded as an error row
				// below.
				err = true;
			}
			
			// Error rows have type 2. After a listing failure, the machine and product names are
			// empty; for an unmatched name, both are filled with the requested machine name.
			if (err) {
				Block aBlock = BlockFactory.getInstance().newBlock();
				
				aBlock.setOrCreateProperty("mName", "String", "");
				aBlock.setOrCreateProperty("pName", "String", "");
				aBlock.setOrCreateProperty("error", "String", "Machine name could not be resolved.");
				aBlock.setOrCreateProperty("type", "String", 2);
				
				listBlock.add(aBlock);
			} else if (null == mcObj) {
				Block aBlock = BlockFactory.getInstance().newBlock();
				
				aBlock.setOrCreateProperty("mName", "String", machineType);
				aBlock.setOrCreateProperty("pName", "String",machineType);
				aBlock.setOrCreateProperty("error", "String", "Machine name could not be resolved.");
				aBlock.setOrCreateProperty("type", "String", 2);
				
				listBlock.add(aBlock);
			} else {
				// Each result key is split into machine and product. For example, key "srv2:agent"
				// becomes mName srv2 and pName agent, with the value as error text and type 1.
				java.util.Map<String, String> results = mcObj.CopyProducts(new Strings(targets), new Strings(products));
				
				for (java.util.Map.Entry<String, String> entry : results.entrySet()) {
					// keys have the form "machine:product"
					String[] fields = entry.getKey().split(":");
					
					Block aBlock = BlockFactory.getInstance().newBlock();
					
					aBlock.setOrCreateProperty("mName", "String", fields[0]);
					aBlock.setOrCreateProperty("pName", "String", fields[1]);
					aBlock.setOrCreateProperty("error", "String", entry.getValue());
					aBlock.setOrCreateProperty("type", "String", 1);
					
					listBlock.add(aBlock);
				}
				
			}
			
			// The root block is fetched only when there is at least one row, so an empty result
			// map leaves the output without a HealthCenterItemList block.
			if (listBlock.size() > 0) {
				Block itemBlock = context.getRootBlock(BLK_HC_ITEM_LIST, response.getPrimaryContent(true));
				itemBlock.getProperty("items").setValue(listBlock);
			}

		} catch (DiagnosticException ex) {
			// Status 500 marks the failure as a server-side error.
			TaskException taskex = new TaskException(ex.getLocalizedMessage());
			taskex.setStatusCode(500);
			throw taskex;
		}

	}
}
