/*
 * Lists the products of one named machine as a HealthCenterItemList of blocks for the client.
 * processRequest checks the required parameters and gets a SystemStub through MHAAdmin, using a
 * session manager built from the app context. It then walks the machines of the requested KI type,
 * stops at the first whose name matches, and turns each of that machine's products of the same
 * type into one block. The list becomes the items property of the root block, and a
 * DiagnosticException from the stub becomes a TaskException with status 500.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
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

public class GetProductsTask extends AbstractAppTask {

	private static final String TASK_DESC = "This task is used to retrieve the list of products in the RalreRix Health Center system.";

	/**
	 * These initializers can use PARAM_NAME_KI_TYPE and PARAM_NAME_MACHINE_NAME even though those
	 * are declared further down, because static final String constants are set when the class is
	 * initialized, before any instance exists.
	 */
	protected TaskParameterMetadata mKITypeTaskParam = addParameterMetadata(PARAM_NAME_KI_TYPE, "The list of Knowledge Item types for result filtering.", true, null, "int", null);
    protected TaskParameterMetadata mMachineTaskParam = addParameterMetadata(PARAM_NAME_MACHINE_NAME, "The machine name for result filtering.", true, null, "simplestring", null);

    protected static final String BLK_HC_ITEM_LIST = "HealthCenterItemList";

    protected static final String BLP_HC_ITEM_LIST_NAME = "n";
    protected static final String BLP_HC_ITEM_LIST_TYPE = "t";
    protected static final String BLP_HC_ITEM_LIST_STATUS = "st";
    protected static final String BLP_HC_ITEM_LIST_MACHINE_NAME = "m";
    protected static final String BLP_HC_ITEM_LIST_ID = "dssid";

    private static final String PARAM_NAME_KI_TYPE = "ki_ty";
	private static final String PARAM_NAME_MACHINE_NAME = "m";
	

	public GetProductsTask()
    {
        super(TASK_DESC);
    }

	@Override
    public void processRequest(TaskRequestContext rc, TaskOutput output) throws TaskException {
		RequestKeys rk = rc.getRequestKeys();
		checkForRequiredParameters(rk);
		try {
			SystemStub ss = MHAAdmin.getInstance().getSystemStub(
					new IPASessionManager(((AppTaskRequestContext) rc)
							.getAppContext()));

			BlockList productInfo = BlockFactory.getInstance().newBlockList();
			// MHAAdmin maps the int parameter to a SystemCheckTypes value, and that one value
			// filters both the machines and their products below.
			SystemCheckTypes kiType = MHAAdmin.getSystemCheckTypes(mKITypeTaskParam.getIntValue(rk));
			String machineName = mMachineTaskParam.getValue(rk);
			
			// Loop over the machines.
			for (Machine machine : ss.GetAllMachinesOfType(kiType)) {
				// The break below means only the first machine with an exactly matching name is
				// used; if no machine matches, the items list stays empty and no error is raised.
				if (machine.GetName().equals(machineName)) {
					// Loop over the products in the machine.
					for (Product product : machine.GetAllProductsOfType(kiType)) {
						Block b = BlockFactory.getInstance().newBlock();
						// The id joins machine and product name with a hyphen, so machine host1
						// and product Web give host1-Web.
						b.setOrCreateProperty(BLP_HC_ITEM_LIST_ID, "String", machineName+"-"+product.GetName());
						b.setOrCreateProperty(BLP_HC_ITEM_LIST_NAME, "String", product.GetName());
						b.setOrCreateProperty(BLP_HC_ITEM_LIST_TYPE, "String", "1");
						// This drops the first 14 characters of the warning level's string form; a
						// string shorter than that makes substring throw
						// StringIndexOutOfBoundsException, which nothing here catches.
						b.setOrCreateProperty(BLP_HC_ITEM_LIST_STATUS, "String", product.GetWarningLevel(kiType).toString().substring(14));
						b.setOrCreateProperty(BLP_HC_ITEM_LIST_MACHINE_NAME, "String", machineName);
						productInfo.add(b);
					}	
					break;
				}
			}

			Block p = rc.getRootBlock(BLK_HC_ITEM_LIST, output.getPrimaryContent(true));
			p.getProperty("items").setValue(productInfo);
        } catch (DiagnosticException e) {
        	TaskException e2 = new TaskException(e.getLocalizedMessage());
        	e2.setStatusCode(500);
        	throw(e2);
        }
	}
	
}
