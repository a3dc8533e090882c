/*
 * Checks whether a proposed value for one action parameter of a knowledge item passes that item's
 * validation. processRequest reads the machine, product and knowledge item names, then scans all
 * top-level knowledge items for the first that matches all three exactly, case-sensitively. It
 * then looks up the named action on the item's assessment result, updates that action's parameter
 * with the supplied string and asks the item to validate it. Success writes no output. A missing
 * item raises TaskRequestMalformedException. A validation ERROR, or any DiagnosticException on the
 * way, becomes TaskInternalException with code 0.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.KnowledgeItem;
import com.ralrerix.tools.mcdgnstc.pluginapi.Parameter;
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
import java.util.Iterator;

/**
 * This task is used to validate kis action parameters
 */
public class ValidateActionParamTask extends AbstractAppTask {
	private static final String TASK_DESC = "This task is used to validate action parameter in the RalreRix Health Center system.";

	public static final String PARAM_NAME_MACHINE = "machine";
	public static final String PARAM_NAME_PRODUCT = "product";
	public static final String PARAM_NAME_KI = "ki";
	public static final String PARAM_NAME_ACTION = "action";
	public static final String PARAM_NAME_ACTION_PARAM = "param";

	/**
	 * All five parameters are declared required, simplestring typed, with no default.
	 */
	protected TaskParameterMetadata mMachineTaskParam = addParameterMetadata(
			PARAM_NAME_MACHINE, "The machine name.", true, null, "simplestring", null);
	
	protected TaskParameterMetadata mProductTaskParam = addParameterMetadata(
			PARAM_NAME_PRODUCT, "The product name.", true, null, "simplestring",
			null);
	
	protected TaskParameterMetadata mKiTaskParam = addParameterMetadata(
			PARAM_NAME_KI, "The knowledge item name.", true, null, "simplestring", null);
	
	protected TaskParameterMetadata mActionNameTaskParam = addParameterMetadata(
			PARAM_NAME_ACTION, "The action name.", true, null, "simplestring", null);
	
	protected TaskParameterMetadata mActionParamTaskParam = addParameterMetadata(
			PARAM_NAME_ACTION_PARAM, "The action parameter.", true, null, "simplestring", null);

	public ValidateActionParamTask() {
		super(TASK_DESC);
	}

	public void processRequest(TaskRequestContext ctx, TaskOutput output)
			throws TaskException {
		RequestKeys keys = ctx.getRequestKeys();
		// Must precede the getValue calls so absent parameters are rejected first.
		checkForRequiredParameters(keys);

		try {
			String machineName = (String) mMachineTaskParam.getValue(keys);
			String productName = (String) mProductTaskParam.getValue(keys);
			String kiName = (String) mKiTaskParam.getValue(keys);

			//get the indicated ki
			SystemStub sysStub = MHAAdmin.getInstance().getSystemStub(new IPASessionManager(((AppTaskRequestContext) ctx).getAppContext()));
			Collection<KnowledgeItem> kiCol = sysStub.GetAllTopLevelKnowledgeItemsEx();
			KnowledgeItem ki = null;
			for (Iterator<KnowledgeItem> it = kiCol.iterator(); it.hasNext();) {
				KnowledgeItem k = it.next();
				// Plain equals makes all three comparisons case-sensitive, unlike the
				// equalsIgnoreCase match in ValidateConfigurationEntriesTask; the first item
				// matching all three wins.
				if (kiName.equals(k.GetGUIName()) && productName.equals(k.GetSupportedProductName()) && machineName.equals(k.GetMachineName())) {
					ki = k;
					break;
				}
			}
			
			if (ki == null) {
				IPASessionManager   sessionMgr = new IPASessionManager(((AppTaskRequestContext) ctx).getAppContext());
				// Descriptor 8599 is fetched from a fresh session manager as the exception's
				// message.
				throw new TaskRequestMalformedException(sessionMgr.getDescriptor(8599));
			}
			
			//retrieve the action object
			String actionName = (String) mActionNameTaskParam.getValue(keys);
			String actionParam = (String) mActionParamTaskParam.getValue(keys);

			// The action name is used twice: first to pick the actions matching that name from the
			// assessment result, then to take that action from them.
			Parameter param = ki.GetAssessResult()
					.GetActionsByActionName(actionName)
					.GetAction(actionName).GetParameter();
			// Try to update parameter value
			param.UpdateValue(actionParam);
			// validate parameter
			KnowledgeItem.Validation validation = ki.ValidateParameter(actionName, param);
			// Only the ERROR outcome fails the request; every other validation result returns
			// without output.
			if (validation.GetValidationEnum().equals(
					KnowledgeItem.Validation.ValidationEnum.ERROR)) {
				throw new DiagnosticException(validation.GetErrorMessage()
						.toString());
			}

		} catch (DiagnosticException e) {
			// Every DiagnosticException, including the one built from the validation message, is
			// reported with code 0.
			throw new TaskInternalException(0, e.getLocalizedMessage());
		}
	}
}
