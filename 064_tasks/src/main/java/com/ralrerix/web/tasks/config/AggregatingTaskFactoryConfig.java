/*
 * Root configuration element for the aggregating task factory. It is read from an XML node that
 * holds a tasks list and a factories list, and it is validated against a DTD. Callers reach the
 * two child lists through the typed getters.
 */
package com.ralrerix.web.tasks.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class AggregatingTaskFactoryConfig extends AbstractConfigurationElement {

	public static final String NODE_AGGREGATING_TASK_FACTORY = "aggregatingTaskFactory";
	
	private static final String DTD_FILE = "aggregatingTaskFactory.dtd";
	
	/**
	 * Registers the child node names so that parsing builds TasksList and TaskFactoryList objects
	 * for them.
	 */
	public AggregatingTaskFactoryConfig() {
		setNodeName(NODE_AGGREGATING_TASK_FACTORY);
		registerElement(TasksList.NODE_TASKS, TasksList.class);
		registerElement(TaskFactoryList.NODE_FACTORIES, TaskFactoryList.class);
		// Turns on validation, which uses the DTD named by getDTDFileName.
		setUseValidation(true);
	}
	
	public TasksList getTasksList() {
		return (TasksList) getElement(TasksList.NODE_TASKS);
	}

	public TaskFactoryList getTaskFactories() {
		return (TaskFactoryList) getElement(TaskFactoryList.NODE_FACTORIES);
	}
	
	/**
	 * The root element has no key attribute, because it is not an item in a keyed list.
	 */
	protected String getKeyAttribute() {
		return null;
	}

	protected String getDTDFileName() {
		return DTD_FILE;
	}
}
