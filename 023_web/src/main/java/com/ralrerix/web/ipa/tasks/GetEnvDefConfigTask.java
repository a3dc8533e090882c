/*
 * Returns the environment definitions and configuration items changed since an optional timestamp,
 * as one flat element list under the IPAEnvironmentList root block. processRequest reads the
 * timestamp, asks the IPAEnvironmentsDefWrapper singleton for the latest changes and hands the
 * result to buildOutput. buildOutput adds one block per environment, each with nested tab blocks,
 * followed by one block per configuration item. Every element block carries a "type" of env or
 * config, so a reader of the single list can tell them apart. Any exception while building is
 * rethrown as a TaskConfigurationException that carries only its message.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.utils.AbstractIPAConfigurationElementList;
import com.ralrerix.web.ipa.utils.IPAChild;
import com.ralrerix.web.ipa.utils.IPAConfigItem;
import com.ralrerix.web.ipa.utils.IPAEnvironmentDef;
import com.ralrerix.web.ipa.utils.IPAEnvironmentManagerTab;
import com.ralrerix.web.ipa.utils.IPAEnvironmentsDef;
import com.ralrerix.web.ipa.utils.IPAEnvironmentsDefWrapper;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.List;

/**
 * The task used to get IPA environment manager configuration which has 2 parts:
 * first part is the IPA environment definitions with their tab settings, second
 * part is the IPA configuration items list.
 */
public class GetEnvDefConfigTask extends AbstractAppTask {

	private static final String TASK_DESC = "This will get the environment definition configuration values";
	/**
	 * Name of the optional request parameter holding the last-changed timestamp.
	 */
	public static final String PARAM_NAME_TS = "timestamp";

	/**
	 * Logger related parameters one logger/task
	 */
	private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks."+ "GetEnvDefConfigTask";	//$NON-NLS-1$

	private TaskParameterMetadata timestampTaskParam;

	/**
	 * Names of the block types created below: the root, one per environment, one per configuration
	 * item and one per tab.
	 */
	public static final String BLK_ENVIRONMENTS_DEF = "IPAEnvironmentList";
	public static final String BLK_ENVIRONMENT_DEF = "IPAEnvironmentDef";
	public static final String BLK_CONFIG_ITEM = "IPAConfigItem";
	public static final String BLK_TAB = "IPAEnvironmentDefTab";

	private static final String PROP_CONFIG_ITEM_NAME = "name";
	private static final String PROP_CONFIG_ITEM_TYPE = "cfgType";
	private static final String PROP_CONFIG_ITEM_VALUE = "value";
	/**
	 * Shared by environment and configuration item blocks; holds env or config.
	 */
	private static final String PROP_ELEMENT_TYPE = "type";
	private static final String PROP_ENVBASE_ID = "id";
	private static final String PROP_ENVBASE_MAINTENANCE_MODE = "maint";
	/**
	 * Environment timestamp key; the value is written with a trailing " GMT".
	 */
	private static final String PROP_ENVBASE_TS = "ts";

	private static final String PROP_TABBASE_NAME = "name";
	private static final String PROP_TABBASE_ENABLED = "enabled";

	/**
	 * Package-visible key of the root's list property, which holds every element block.
	 */
	final static String PROP_ENVIRONMENTS_ELEMENTLIST = "elementList";
	private static final String PROP_ENVIRONMENT_TABS = "tabs";

	public GetEnvDefConfigTask() {
		super(TASK_DESC);

		// Registered as not required and given a default, so a request without a timestamp still
		// reaches getLatestChanges, with that default.
		timestampTaskParam = addParameterMetadata(PARAM_NAME_TS,
				"last changed time stamp",false, "",
				"simplestring", null);

	}

	/**
	 * The task gets the environments and configuration items changed since
	 * the given timestamp parameter and writes them to the output.
	 */
	public void processRequest(TaskRequestContext context, TaskOutput output)
			throws TaskException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
		}
		
		AppContext appContext = ((AppTaskRequestContext) context).getAppContext();
		RequestKeys requestKeys = context.getRequestKeys();

		String ts = timestampTaskParam.getValue(requestKeys);
		// The declared return type is abstract; buildOutput needs the value to be an
		// IPAEnvironmentsDef.
		AbstractIPAConfigurationElementList envAndCfgDef = IPAEnvironmentsDefWrapper.getInstance().getLatestChanges(ts);
		
		buildOutput(context, output, envAndCfgDef);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
		}
	}

	/**
	 * Generates the output XML with the info from environments cache and
	 * configuration table.
	 * 
	 * @throws TaskConfigurationException
	 */
	public void buildOutput(TaskRequestContext context, TaskOutput output,
			AbstractIPAConfigurationElementList IPAEnvansCfgDef)
			throws TaskConfigurationException {
		
		try {
			Block root = context.getRootBlock(BLK_ENVIRONMENTS_DEF,
					output.getPrimaryContent(true));

			BlockList elementList = BlockFactory.getInstance().newBlockList();
			// The empty list is attached to the root first and is filled afterwards by the two
			// loops.
			root.getProperty(PROP_ENVIRONMENTS_ELEMENTLIST)
					.setValue(elementList);

			// environment definitions first, then the configuration items
			IPAEnvironmentsDef envelement = (IPAEnvironmentsDef) IPAEnvansCfgDef;
			
			// The cast of the element list above throws ClassCastException for any other subtype,
			// and the catch below turns that into a TaskConfigurationException.
			for (IPAEnvironmentDef childElement : (List<IPAEnvironmentDef>) envelement.getEnvironmentDefList()) {
				elementList.add(createEnvDefBlk(childElement));
			}
			
			for (IPAConfigItem configItem : (List<IPAConfigItem>) envelement.getConfigItemsList()) {
				elementList.add(createConfigItemBlk(configItem));
			}
		} catch (Exception e) {
			// Only the message text is kept; the original exception is not passed on as a cause.
			throw new TaskConfigurationException("Unable to retrive block: "
					+ e.getMessage());
		}
	}

	/**
	 * create a block for a configuration item.
	 * 
	 * @throws Exception
	 */
	private Block createConfigItemBlk(IPAConfigItem configItem)
			throws Exception {
		Block block = BlockFactory.getInstance().newBlock(BLK_CONFIG_ITEM);
		block.getProperty(PROP_CONFIG_ITEM_NAME).setValue(
				configItem.getName());
		block.getProperty(PROP_CONFIG_ITEM_TYPE).setValue(
				configItem.getType());
		block.getProperty(PROP_CONFIG_ITEM_VALUE).setValue(
				configItem.getValue());
		// Marks this element as a configuration item in the shared element list.
		block.getProperty(PROP_ELEMENT_TYPE).setValue("config");

		return block;
	}

	/**
	 * create a block for an environment
	 * 
	 * @throws Exception
	 */
	private Block createEnvDefBlk(IPAEnvironmentDef envDef) throws Exception{
		
		Block block = BlockFactory.getInstance().newBlock(BLK_ENVIRONMENT_DEF);
		block.getProperty(PROP_ENVBASE_ID).setValue(envDef.getId());
		block.getProperty(PROP_ENVBASE_MAINTENANCE_MODE).setValue(envDef.getMaintenanceMode());
		// The stored timestamp is suffixed with " GMT", so a value T is written as "T GMT".
		block.getProperty(PROP_ENVBASE_TS).setValue(envDef.getTimeStamp() + " GMT");
		block.getProperty(PROP_ELEMENT_TYPE).setValue("env");
		// one block per tab
		BlockList tabblockList = BlockFactory.getInstance().newBlockList();
		for (IPAChild childChildElement : (List<IPAChild>) envDef.getChildren()) {
			// Every child is cast to a tab; a child of another type throws ClassCastException,
			// which buildOutput rethrows as TaskConfigurationException.
			IPAEnvironmentManagerTab tab = (IPAEnvironmentManagerTab) childChildElement;
			tabblockList.add(createTabBlk(tab));
		}
		// An environment with no children still gets an empty tabs list.
		block.getProperty(PROP_ENVIRONMENT_TABS).setValue(tabblockList);
		return block;

	}

	/**
	 * create a block for a specific tab in an environment
	 * 
	 * @throws Exception
	 */
	private Block createTabBlk(IPAEnvironmentManagerTab tab) throws Exception{
		
		Block block = BlockFactory.getInstance().newBlock(BLK_TAB);
		block.getProperty(PROP_TABBASE_NAME).setValue(tab.getName());
		// Each tab block records only the tab's name and its enabled flag.
		block.getProperty(PROP_TABBASE_ENABLED).setValue(tab.getEnabled());
		return block;

	}
}
