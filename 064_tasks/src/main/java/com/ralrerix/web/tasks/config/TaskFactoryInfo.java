/*
 * Configuration element for one factory entry, holding its class, its name and a nested params
 * list. The name attribute is its key, so TaskFactoryList looks entries up by it.
 */
package com.ralrerix.web.tasks.config;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.config.AbstractConfigurationElement;

public class TaskFactoryInfo extends AbstractConfigurationElement {
	public static final String NODE_FACTORY = "factory";
	
	private static final String ATT_CLASS = "class";
	private static final String ATT_NAME = "name";

	
	public TaskFactoryInfo() {
		setNodeName(NODE_FACTORY);
		registerElement(TaskFactoryParamList.NODE_PARAMS, TaskFactoryParamList.class);
	}
	
	/**
	 * Besides reading the attribute, this getter adds the class name to ReflectionHelper's allowed
	 * names on every call. A factory class therefore becomes loadable by reflection only after
	 * this getter has been called for it.
	 */
	public String getFactoryClass() {
		String name = getStrAttribute(ATT_CLASS);
		// Allow the configured class to be loaded by reflection
		ReflectionHelper.addAllowedClassName(name);
		return name;
	}
	
	public void setFactoryClass(String className) {
		setStrAttribute(ATT_CLASS, className);
	}
	
	public String getFactoryName() {
		return getStrAttribute(ATT_NAME);
	}
	
	public void setFactoryName(String name) {
		setStrAttribute(ATT_NAME, name);
	}
	
	/**
	 * Returns the nested params element, which may be null if the node had none.
	 */
	public TaskFactoryParamList getParams() {
		return (TaskFactoryParamList)getElement(TaskFactoryParamList.NODE_PARAMS);
	}

	protected String getKeyAttribute() {
		return ATT_NAME;
	}
}
