/*
 * Validates proposed values for several configuration entries of one knowledge item and reports
 * the entries that fail. processRequest finds the first top-level knowledge item whose name,
 * product and machine match the request, ignoring case and skipping items whose getters throw. It
 * then takes each entry name and value pair by index and scans the item's configuration entries
 * for names that match, ignoring case. For each match it sets the value according to the entry's
 * type and asks the system stub to validate it. Each failure becomes a block holding position,
 * name and error. The blocks are attached to the HealthCenterItemList root block only if at least
 * one failure occurred.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationEntries;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationEntry;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationValue;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.KnowledgeItem;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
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
 * This task is used to validate configuration entries of a knowledge item
 */
public class ValidateConfigurationEntriesTask extends AbstractAppTask {
	
	/**
	 * Root block whose items property receives the list of failed entries.
	 */
	protected static final String BLK_HC_ITEM_LIST = "HealthCenterItemList";
	
	private static final String TASK_DESC = "This task is used to validate action parameter in the RalreRix Health Center system.";
	
	public static final String PARAM_NAME_MACHINE = "machine";
	public static final String PARAM_NAME_PRODUCT = "product";
	public static final String PARAM_NAME_KI = "ki";
	public static final String PARAM_NAME_ENTRY = "entry";
	/**
	 * Entry names and values are read as arrays and paired by index.
	 */
	public static final String PARAM_NAME_ENTRY_VALUE = "value";

	protected TaskParameterMetadata mMachineTaskParam = addParameterMetadata(
			PARAM_NAME_MACHINE, "The machine name.", true, null, "simplestring", null);
	
	protected TaskParameterMetadata mProductTaskParam = addParameterMetadata(
			PARAM_NAME_PRODUCT, "The product name.", true, null, "simplestring",
			null);
	
	protected TaskParameterMetadata mKiTaskParam = addParameterMetadata(
			PARAM_NAME_KI, "The knowledge item name.", true, null, "simplestring", null);
	
	protected TaskParameterMetadata mEntryNameTaskParam = addParameterMetadata(
			PARAM_NAME_ENTRY, "The entry name.", true, null, "simplestring", null);
	
	protected TaskParameterMetadata mEntryValueTaskParam = addParameterMetadata(
			PARAM_NAME_ENTRY_VALUE, "The entry value.", true, null, "simplestring", null);

	public ValidateConfigurationEntriesTask() {
		super(TASK_DESC);
	}

	public void processRequest(TaskRequestContext ctx, TaskOutput output)
			throws TaskException {
		RequestKeys keys = ctx.getRequestKeys();
		checkForRequiredParameters(keys);
		
		//Prepare the task response.
		BlockFactory blockFactory = BlockFactory.getInstance();
		// Created before any lookup so failures from every pair gather into one list.
		BlockList entryList = blockFactory.newBlockList();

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
				try {
					// A knowledge item whose getters throw DiagnosticException is skipped, so one
					// unreadable item does not stop the search.
					if (kiName.equalsIgnoreCase(k.GetGUIName()) && productName.equalsIgnoreCase(k.GetSupportedProductName()) && machineName.equalsIgnoreCase(k.GetMachineName())) {
						ki = k;
						break;
					}
				} catch (DiagnosticException de) {
					continue;
				}
			}
			
			if (ki == null) {
				IPASessionManager   sessionMgr = new IPASessionManager(((AppTaskRequestContext) ctx).getAppContext());
				// Descriptor 8599 is fetched from a fresh session manager as the exception's
				// message.
				throw new TaskRequestMalformedException(sessionMgr.getDescriptor(8599));
			}
			
			// Fetched once and reused for every name and value pair.
			ConfigurationEntries entries = ki.ConfigurationEntriesEx();
			String[] entryNames = (String[]) mEntryNameTaskParam.getArrayValue(keys);
			String[] entryValues = (String[]) mEntryValueTaskParam.getArrayValue(keys);
			// entryNames[j] pairs with entryValues[j]; the length check runs only when assertions
			// are enabled.
			assert (entryNames.length == entryValues.length);
			for (int j = 0; j < entryNames.length; j++) {
				String name = entryNames[j];
				String value = entryValues[j];

				// Strip a leading '.' from the value.
				if (value != null && value.startsWith(".")) {
					value = value.substring(1);
				}

				// Reset for each pair; because it is incremented before the name test, it holds
				// the visited entry's index in GetValues order, e.g. 2 for the third entry.
				int pos = -1;
				// Raw casts view the values as a collection of ConfigurationEntry.
				for (Iterator<ConfigurationEntry> it = ((Collection<ConfigurationEntry>) (Collection) entries.GetValues()).iterator(); it.hasNext();) {
					ConfigurationEntry e = (ConfigurationEntry) it.next();
					try {
						pos++;
						if (!e.GetName().equalsIgnoreCase(name))
							continue;
						ConfigurationValue input = e.GetConfigurationValue();
						// Setting the value by type before validating means the stub checks the
						// proposed value, not the stored one.
						switch (input.GetConfigurationType()) {
						case INTEGER:
							ConfigurationValue.ConfigurationInteger intTmp = (ConfigurationValue.ConfigurationInteger) input;
							try {
								// For example "abc" throws NumberFormatException, which is turned
								// into a DiagnosticException with descriptor 8602, the entry name
								// and the value, then recorded by the catch below.
								intTmp.SetValue(Long.parseLong(value));
							} catch (NumberFormatException ne) {
								IPASessionManager   sessionMgr = new IPASessionManager(
										((AppTaskRequestContext) ctx).getAppContext());
								throw new DiagnosticException(sessionMgr
										.getDescriptor(8602) + " " + e.GetName() + " : " + value);
							}
							break;

						case PASSWORD:
							((ConfigurationValue.ConfigurationPassword) input).SetValue(value);
							break;

						case STRING:
							((ConfigurationValue.ConfigurationString) input).SetValue(value);
							break;

						case ENUM:
							((ConfigurationValue.ConfigurationEnum) input).SetValue(value);
							break;

						case TIME_FILTER:
							try {
								long tmpValue = Long.parseLong(value);
								ConfigurationValue.ConfigurationTimeFilter ctf = (ConfigurationValue.ConfigurationTimeFilter) input;
								ctf.SetValue(tmpValue);
								// A positive number turns the filter on; "0" or "-5" stores the
								// value but turns the filter off.
								ctf.setFilter(tmpValue > 0 ? true : false);
							} catch (NumberFormatException ne) {
								IPASessionManager   sessionMgr = new IPASessionManager(
										((AppTaskRequestContext) ctx).getAppContext());
								throw new DiagnosticException(sessionMgr
										.getDescriptor(8602) + " " + e.GetName() + " : " + value);
							}
							break;

						case LONG_STRING:
							((ConfigurationValue.ConfigurationLongString) input).SetValue(value);
							break;

						default:
							// Unlisted types get no new value, but validation below still runs;
							// the assert fires only when assertions are enabled.
							assert (false);
						}
						sysStub.ValidateConfigurationEntry(e);
						// After a successful validation the scan stops, but after a recorded error
						// it continues, so a later entry with the same name is also tried.
						break;
					} catch (DiagnosticException de) {
						//store the validation error
						Block entryBlock = BlockFactory.getInstance().newBlock();
						// The error block records the entry's position, its name and the localized
						// validation message.
						entryBlock.setOrCreateProperty("id", "String", pos);
						entryBlock.setOrCreateProperty("name", "String", e.GetName());
						entryBlock.setOrCreateProperty("error", "String", de.getLocalizedMessage());
						entryList.add(entryBlock);
					}
				}
				
			}
			
			// With no failures the root block is left untouched and the task produces no output.
			if (entryList.size() > 0) {
				Block mmBlock = ctx.getRootBlock(BLK_HC_ITEM_LIST, output.getPrimaryContent(true));
				mmBlock.getProperty("items").setValue(entryList);
			}

		} catch (DiagnosticException e) {
			// Only DiagnosticExceptions outside the per-entry catch, such as from
			// ConfigurationEntriesEx, reach here and are reported with code 0.
			throw new TaskInternalException(0, e.getLocalizedMessage());
		}
	}
}
