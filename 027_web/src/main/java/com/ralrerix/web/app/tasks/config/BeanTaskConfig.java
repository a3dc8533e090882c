/*
 * Holds the beanTask configuration node. Its attributes give the task class, the registered name,
 * the admin flag, the privileges and a deletion marker. Its children are one basicInfo metadata
 * element, one beanInfo element and a list of eventInfo elements. The constructors register those
 * child types before any parsing, and the Node constructor then fills the object from XML, which
 * is validated against beanTask.dtd.
 */
package com.ralrerix.web.app.tasks.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;
import com.ralrerix.web.tasks.config.TaskMetadataImpl;

import org.w3c.dom.Node;

public class BeanTaskConfig extends AbstractConfigurationElementList {
	public static final String NODE_BEANTASK = "beanTask";

	private static final String ATTR_CLASS = "class";
	private static final String ATTR_REGISTER_AS = "registerAs";
	private static final String ATT_ADMINTASK = "adminTask";
	private static final String ATT_PRIVILEGES = "privileges";
	private static final String DTD_FILE = "beanTask.dtd";

	public BeanTaskConfig() {
		setNodeName(NODE_BEANTASK);
		registerElement("basicInfo", TaskMetadataImpl.class);
		registerElementInList(EventInfo.NODE_EVENTINFO, EventInfo.class);
		registerElement(BeanInfo.NODE_BEAN_INFO, BeanInfo.class);

		setUseValidation(true);
	}

	/**
	 * this() must run first so the child element types are registered before initFromXML reads the
	 * node.
	 */
	public BeanTaskConfig(Node node) {
		this();
		initFromXML(node);
	}

	public String getRegisterAs() {
		return getStrAttribute(ATTR_REGISTER_AS);
	}

	public void setRegisterAs(String register) {
		setStrAttribute(ATTR_REGISTER_AS, register);
	}

	public boolean isAdminTask() {
		return getBoolAttribute(ATT_ADMINTASK);
	}

	public void setAdminTask(boolean isAdminTask) {
		setBoolAttribute(ATT_ADMINTASK, isAdminTask);
	}

	public String getBeanTaskClass() {
		return getStrAttribute(ATTR_CLASS);
	}

	public void setBeanTaskClass(String basicClass) {
		setStrAttribute(ATTR_CLASS, basicClass);
	}

	public String getBeanTaskPrivileges() {
		return getStrAttribute(ATT_PRIVILEGES);
	}

	public void setBeanTaskPrivileges(String privileges) {
		setStrAttribute(ATT_PRIVILEGES, privileges);
	}

	public EventInfo[] getEventInfoArray() {
		// Copies the eventInfo list into a new array of the same size. With no events, the result
		// is an empty array, not null.
		FilteredList fl = getList(EventInfo.NODE_EVENTINFO);
		EventInfo[] array = new EventInfo[fl.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = (EventInfo) fl.get(i);
		}
		return array;
	}

	public BeanInfo getBeanInfo() {
		return (BeanInfo) getElement(BeanInfo.NODE_BEAN_INFO);
	}

	public void setBeanInfo(BeanInfo beanInfo) {
		setElement(BeanInfo.NODE_BEAN_INFO, beanInfo);
	}

	public TaskMetadataImpl getMetadata() {
		return (TaskMetadataImpl) getElement("basicInfo");
	}

	public void setMetadata(TaskMetadataImpl metadata) {
		setElement("basicInfo", metadata);
	}

	/**
	 * Reads by position from getList() and returns null, rather than throwing, when the index is
	 * not below the list size.
	 */
	public EventInfo getEventInfo(int index) {
		if (getList().size() > index)
			return (EventInfo) getList().get(index);
		else
			return null;
	}

	public void addEventInfo(EventInfo ei) {
		put(ei);
	}
	
	public void setInitPath(String initPath) {
		super.setSelfInitPath(initPath);
	}

	/**
	 * Sets the deleted attribute to a value of "1" if the input parameter is true, or remove this attribute if the
	 * parameter is false
	 * 
	 * @param isDeleted
	 *            - if true the deleted attribute will be set to `1` otherwise it'll be removed.
	 */
	public void setDeleted(boolean isDeleted) {
		// Removing the attribute, instead of writing "0", leaves a task that is not deleted with
		// no deleted attribute at all.
		if (isDeleted) {
			setStrAttribute("deleted", "1");
		} else {
			removeAttribute("deleted");
		}
	}

	@Override
	protected String getDTDFileName() {
		return DTD_FILE;
	}
}
