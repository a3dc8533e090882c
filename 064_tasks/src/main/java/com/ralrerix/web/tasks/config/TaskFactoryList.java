/*
 * Keyed list of factory entries, filled from the factories node and searched by each entry's name
 * attribute.
 */
package com.ralrerix.web.tasks.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class TaskFactoryList extends AbstractConfigurationElementList {

	public static final String NODE_FACTORIES = "factories";
	
	
	public TaskFactoryList() {
		setNodeName(NODE_FACTORIES);
		registerElementInList(TaskFactoryInfo.NODE_FACTORY, TaskFactoryInfo.class);
	}
	
	
	/**
	 * The key is the factory's name attribute.
	 */
	public TaskFactoryInfo getTaskFactory (String taskKey) {
		return (TaskFactoryInfo) get(taskKey);
	}
	
	
	/**
	 * Stored under the entry's own key, with no separate key argument.
	 */
	public void addTaskFactory (TaskFactoryInfo taskFactory) {
		put(taskFactory);
	}
	
	
	public void deleteTaskFactory (String taskKey) {
		remove(taskKey);
	}
	
	
	public void deleteAllTaskFactories () {
		clear();
	}
}
