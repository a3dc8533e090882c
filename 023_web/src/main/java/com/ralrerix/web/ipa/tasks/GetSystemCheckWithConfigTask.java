/*
 * Builds a list of configurable knowledge items across every machine name the diagnostic system
 * stub reports, and hands it to the page template. processRequest gets the stub through the
 * session manager. getSystemCheckWithConfigs walks machines, then products, then knowledge items,
 * filtering products and items by the same two type codes. addEntry turns each item that has
 * configuration entries into a block holding machine, product, name, a configured flag and a
 * nested list of its entries. A DiagnosticException that the walk does not absorb becomes a
 * TaskException with status 500.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationEntry;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationValue;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.KnowledgeItem;
import com.ralrerix.tools.mcdgnstc.pluginapi.Product;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.SystemCheckTypes;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.WARNING_LEVEL;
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
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Collection;
import java.util.Vector;

public class GetSystemCheckWithConfigTask extends AbstractAppTask {
	private static final String TASK_DESC = "This task is used to retrieve the list of system checks in the RalreRix Health Center system with configuration.";

	/**
	 * Template block name; the other constants are the property keys written into each item block
	 * and each nested configuration-entry block.
	 */
	public static final String BLK_HC_KI_LIST = "HealthCenterKIList";
	public static final String BLP_HC_KI_DATA_MACHINE = "m";
	public static final String BLP_HC_KI_DATA_PRODUCT = "p";
	public static final String BLP_HC_KI_DATA_NAME = "n";
	public static final String BLP_HC_KI_DATA_CONFIGURED = "cfgd";
	public static final String BLP_HC_KI_DATA_ENTRIES = "entries";
	public static final String BLP_HC_CONFIG_DATA_ENTRY_NAME = "name";
	public static final String BLP_HC_CONFIG_DATA_ENTRY_HELPTEXT = "help";
	public static final String BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE = "type";
	public static final String BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA = "data";
	public static final String BLP_HC_CONFIG_DATA_ENTRY_ENUM_LIST = "list";
    public static final String BLP_HC_CONFIG_DATA_ENTRY_VALUE_ENABLEFILTERING = "filter";

	
	public GetSystemCheckWithConfigTask() {
		super(TASK_DESC);
	}

	@Override
	public void processRequest(TaskRequestContext ctxt, TaskOutput output)
			throws TaskException {
		
		RequestKeys reqKeys = ctxt.getRequestKeys();
		checkForRequiredParameters(reqKeys);

		try {			
			/* Get the system stub and build the check list */
			SystemStub sysStub = MHAAdmin.getInstance().getSystemStub(
					new IPASessionManager(((AppTaskRequestContext) ctxt).getAppContext()));
			
			// The list is filled completely before the root block is requested, so a failure
			// during the walk throws before getRootBlock is called.
			BlockList kiList = BlockFactory.getInstance().newBlockList();
			getSystemCheckWithConfigs(sysStub, kiList);

			/* Create based off template... */
			Block rootBlock = ctxt.getRootBlock(BLK_HC_KI_LIST, output.getPrimaryContent(true));
			
			/* Apply templat */
			rootBlock.getProperty("ki").setValue(kiList);
		} catch (DiagnosticException e) {
			// Reached, for example, when listing machine names fails; failures for one machine or
			// one product are absorbed inside the walk and never get here.
			TaskException ex = new TaskException(e.getLocalizedMessage());
			ex.setStatusCode(500);
			throw ex;
		}
	}

	private void getSystemCheckWithConfigs(SystemStub sysStub, BlockList kiList)
			throws DiagnosticException {

		@SuppressWarnings("unchecked")
		Collection<String> mlNameList = sysStub.GetAllMachineNames();
		SystemCheckTypes requiredKiTypes = new SystemCheckTypes();
		requiredKiTypes.Add(1);
		requiredKiTypes.Add(6);

		for (String mlName : mlNameList) {
			// A DiagnosticException for one machine skips only that machine, and the loop goes on
			// with the next name.
			try {
				@SuppressWarnings("unchecked")
				Collection<Product> prodList = sysStub.GetMachine(mlName).GetAllProductsOfType(requiredKiTypes);

				for (Product machineProduct : prodList) {
					// A failure here, including one thrown from addEntry, stops the rest of this
					// product's items. The failing item's block is never added, because addEntry
					// adds it to kiList only as its last step.
					try
					{
						@SuppressWarnings("unchecked")
						Collection<KnowledgeItem> kiList1 = machineProduct.GetAllKnowledgeItemsOfTypeEx(requiredKiTypes);
						
						for (KnowledgeItem _kiTest : kiList1) {
							if (_kiTest.ConfigurationEntries().GetValues().size()>0) // only items that have configuration entries
								addEntry( kiList, mlName, machineProduct.GetName(), _kiTest );
						}
					}
					// skip products whose knowledge items cannot be read
					catch (DiagnosticException de) {
					}
				}
			}
			catch (DiagnosticException de) {
			}
		}
	}

	/**
	 * Builds one block per knowledge item. Example: an item with a STRING entry and an ENUM entry
	 * gives an entries list of two blocks, typed 2 and 3, and only the second has a list property.
	 */
	private void addEntry( BlockList kiList, String mlName, String prodName, KnowledgeItem _kiTest )
			throws DiagnosticException {
		
		Block root = BlockFactory.getInstance().newBlock();
		root.setOrCreateProperty( BLP_HC_KI_DATA_MACHINE, "String", mlName );
		root.setOrCreateProperty( BLP_HC_KI_DATA_PRODUCT, "String", prodName );
		root.setOrCreateProperty( BLP_HC_KI_DATA_NAME, "String", _kiTest.GetGUIName() );
		// Configured is true for any warning level other than WARNING_LEVEL_NOT_CONFIGURED.
		root.setOrCreateProperty( BLP_HC_KI_DATA_CONFIGURED, "Boolean", (!(_kiTest.GetWarningLevel() == WARNING_LEVEL.WARNING_LEVEL_NOT_CONFIGURED)) );
		BlockList    ceList = BlockFactory.getInstance().newBlockList();
		root.setOrCreateProperty( BLP_HC_KI_DATA_ENTRIES, "List", ceList );
		
		/* Retrieve the configuration entries */
		@SuppressWarnings("unchecked")
		Collection<ConfigurationEntry> configEntries = _kiTest.ConfigurationEntries().GetValues();
		
		for (ConfigurationEntry confEntry : configEntries) {
			Block ceData = BlockFactory.getInstance().newBlock();
			ceData.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_NAME, "String", confEntry.GetName());
			ceData.setOrCreateProperty(
					BLP_HC_CONFIG_DATA_ENTRY_HELPTEXT, "String", confEntry.GetHelpText());				
			ConfigurationValue cv = confEntry.GetConfigurationValue();
			
			// Type codes written below are INTEGER 0, PASSWORD 1, STRING 2, ENUM 3 and TIME_FILTER
			// 4; the first three all store the value through GetString.
			switch (cv.GetConfigurationType()) {
				case INTEGER: {
					ceData.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE, "Integer", 0);
					ceData.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA, "String", 
							cv.GetString());
				}
				break;
					
				case PASSWORD: {
					ceData.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE, "Integer", 1);
					ceData.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA, "String", 
							cv.GetString());
				}
				break;

				case STRING:{
					ceData.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE, "Integer", 2);
					ceData.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA, "String", 
							cv.GetString());
				}
				break;

				case ENUM: {
					ceData.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE, "Integer", 3);
                    // ENUM values are read through the ConfigurationEnum subtype to reach the
                    // current value and the allowed values, which are copied into a Vector before
                    // iterating.
                    ConfigurationValue.ConfigurationEnum enum1 = (ConfigurationValue.ConfigurationEnum) cv;
					Vector<String> enumList = new Vector<String> (enum1.GetValuesList());
					
					/* Store the value */
					ceData.setOrCreateProperty(
							BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA, "String", (String) enum1.GetValue());

					/* create data */
					BlockList enumListBlk = BlockFactory.getInstance().newBlockList();
					
					// Each allowed value becomes a block whose n and v properties hold the same
					// string.
					for (String val : enumList) {
						Block enumBlk = BlockFactory.getInstance().newBlock();
						
						enumBlk.setOrCreateProperty(
								"n", "String", val);
						enumBlk.setOrCreateProperty(
								"v", "String", (String) val);
						enumListBlk.add(enumBlk);
					}

					ceData.setOrCreateProperty(
							BLP_HC_CONFIG_DATA_ENTRY_ENUM_LIST, "List", enumListBlk);
				}
				break;
					
				case TIME_FILTER: {
                    // TIME_FILTER stores its value as an Integer, and stores the isFilter result
                    // under the filter key, also declared as Integer.
                    ConfigurationValue.ConfigurationTimeFilter tf = (ConfigurationValue.ConfigurationTimeFilter) cv;
					ceData.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE, "Integer", 4);

					/* Store the value */
					ceData.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA, "Integer", tf.GetValue());
					ceData.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_ENABLEFILTERING, "Integer",
							tf.isFilter());
				}
				break;
					
				default : {
					assert( false );
				}
				break;
			}
			
			/* register */
			ceList.add(ceData);
		}
		
		/* register */
		kiList.add(root);
	}
}
