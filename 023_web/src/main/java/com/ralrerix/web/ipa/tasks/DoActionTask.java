/*
 * Runs a named action on one knowledge item in the health-center system. The request names a
 * machine, product, knowledge item and action. The task obtains the system stub for the current
 * IPA session, scans the top-level knowledge items for the first whose GUI name, supported product
 * and machine all equal those names, and invokes the action on it. The action's parameter comes
 * from the item's assess result, looked up by action name. An unknown item is reported as a
 * malformed request, and a DiagnosticException as a TaskInternalException with code 0.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.KnowledgeItem;
import com.ralrerix.tools.mcdgnstc.pluginapi.StateContainer;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.Collection;

public class DoActionTask extends AbstractAppTask {
	private final static String TASK_DESC = "This task is used to perform action in the RalreRix Health Center system.";

	public static final String PARAM_NAME_MACHINE = "machine";
	public static final String PARAM_NAME_PRODUCT = "product";
	public static final String PARAM_NAME_KI = "ki";
	public static final String PARAM_NAME_ACTION = "action";

	/**
	 * All four parameters are required, and the check at the top of processRequest runs before any
	 * system access.
	 */
	protected TaskParameterMetadata mMachineTaskParam 
	= addParameterMetadata(PARAM_NAME_MACHINE,
			"The machine name to get KIs for.", true, null, "simplestring", null);
	protected TaskParameterMetadata mProductTaskParam 
	= addParameterMetadata(PARAM_NAME_PRODUCT,
			"The product name to get KIs for.", true, null, "simplestring", null);
	protected TaskParameterMetadata mKiTaskParam 
	= addParameterMetadata(PARAM_NAME_KI,
			"The knowledge item name.", true, null, "simplestring", null);
	protected TaskParameterMetadata mActionTaskParam 
	= addParameterMetadata(PARAM_NAME_ACTION,
			"The parameter for the action.", true, null, "simplestring", null);

	public DoActionTask() {
		super(TASK_DESC);
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput response) throws TaskException {
		RequestKeys reqKeys = context.getRequestKeys();

		try {
			// Verify parameters
			checkForRequiredParameters(reqKeys);

			MHAAdmin mha = MHAAdmin.getInstance();

			SystemStub system = mha.getSystemStub(new IPASessionManager(((AppTaskRequestContext) context).getAppContext()));

			String machine =  this.mMachineTaskParam.getValue(reqKeys);
			String product =  this.mProductTaskParam.getValue(reqKeys);
			String ki =  this.mKiTaskParam.getValue(reqKeys);

			KnowledgeItem knowledgeItems = null;

			Collection<KnowledgeItem> kis = system.GetAllTopLevelKnowledgeItemsEx();

			// Matching is exact and case-sensitive on all three names, and the first match ends
			// the search.
			for (KnowledgeItem aKi : kis) {
				
				if (ki.equals(aKi.GetGUIName())
						&& product.equals(aKi.GetSupportedProductName())
						&& machine.equals(aKi.GetMachineName())) {
					knowledgeItems = aKi;
					break;
				}
			}

			if (null == knowledgeItems) {
				// A second session manager is built only to resolve descriptor 8599 as the error
				// message.
				IPASessionManager ipa = new IPASessionManager(((AppTaskRequestContext) context).getAppContext());

				throw new TaskRequestMalformedException(ipa.getDescriptor(8599));
			}

			String actionName =  this.mActionTaskParam.getValue(reqKeys);		
			// Passes an empty string as the first argument, then the action name, the parameter
			// stored with that action in the item's assess result, and a fresh StateContainer.
			knowledgeItems.ActionThatThrows("", actionName, knowledgeItems.GetAssessResult().GetActionsByActionName(actionName).GetAction(actionName).GetParameter(), new StateContainer());

		} catch (DiagnosticException ex) {
			throw new TaskInternalException(0, ex.getLocalizedMessage());
		} 
	}
}
