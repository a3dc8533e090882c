/*
 * Models the beanInfo configuration node: the bean name and bean-type attributes, plus a style
 * child through which the style name and actual parameters are resolved. It also keeps in-memory
 * settings, such as the output format and whether the bean is a WebBean. usesWebBean works out
 * that last value on first use by creating an instance of the configured bean type. It keeps the
 * answer until setBeanTypeStr changes the type.
 */
package com.ralrerix.web.app.tasks.config;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.BeanNotFoundException;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class corresponds to the 'beanInfo' node in the configuration XML for the bean task.
 */
public class BeanInfo extends AbstractConfigurationElement {

	public static final String NODE_BEAN_INFO = "beanInfo";

	private static final String ATT_NAME = "name";
	private static final String ATT_BEAN_TYPE = "bean-type";

	/**
	 * factoryType is fixed when the object is created and has no setter here.
	 */
	private String factoryType = "md";
	private int outputFormat;
	private boolean usesWebBean;
	private boolean isUsesWebBeanSet = false;

	public BeanInfo() {
		setNodeName(NODE_BEAN_INFO);
		registerElement("style", StyleInfo.class, true);
	}

	public String getBeanName() {
		return getStrAttribute(ATT_NAME);
	}

	public void setBeanName(String name) {
		setStrAttribute(ATT_NAME, name);
	}

	public String getFactoryType() {
		return factoryType;
	}

	public String getBeanTypeStr() {
		return getStrAttribute(ATT_BEAN_TYPE);
	}

	public void setBeanTypeStr(String beanType) {
		setStrAttribute(ATT_BEAN_TYPE, beanType);
		// Clearing the flag makes the next usesWebBean call create a component for the new type
		// instead of returning the stored answer.
		isUsesWebBeanSet = false;
	}

	public int getBeanType() {
		return 0;
	}

	public void setBeanType(int outputFormat) {

	}

	public int getOutputFormat() {
		return outputFormat;
	}

	/**
	 * outputFormat lives only in this field and is not written as an attribute of the node.
	 */
	public void setOutputFormat(int outputFormat) {
		this.outputFormat = outputFormat;
	}

	/**
	 * Returns a new list of the style's actual parameters, so adding or removing entries in it
	 * does not change the style. A style child must be present.
	 */
	public List getActualParameterInfos() {
		StyleInfo si = (StyleInfo) getElement("style");
		ArrayList result = new ArrayList();
		result.addAll(si.getActualParameters().values());
		return result;
	}

	public void addActualParameterInfo(ActualParameterInfo api) {
		StyleInfo si = (StyleInfo) getElement("style");
		si.addActualParameter(api);
	}

	public String resolveStyleName(RequestKeys keys) throws TaskRequestMalformedException {
		StyleInfo si = (StyleInfo) getElement("style");
		if (si == null)
			return null;

		String theStyleName = null;

		int st = si.getStyleSource();
		String name = si.getName();

		// style source 1: constant name; 2: name of a request parameter holding the style name
		if (st == 1)
			theStyleName = name;
		else if (st == 2)
			theStyleName = keys.getValue(name);

		// Any style source other than 1 or 2 leaves the result null.
		return theStyleName;
	}

	public int getStyleSource() {
		StyleInfo si = (StyleInfo) getElement("style");
		return si.getStyleSource();
	}

	public boolean usesWebBean() {
		if (!isUsesWebBeanSet) {
			// if not set explicitly, obtain it from bean type
			WebComponent target = createWebComponent(getStrAttribute(ATT_BEAN_TYPE));
			if (target == null)
				throw new IllegalArgumentException(
						"Unable to create a WebComponent/WebBean of type: " + getStrAttribute(ATT_BEAN_TYPE));

			// Going through setUsesWebBean stores the answer, so the factory is consulted only
			// once for each bean-type setting.
			setUsesWebBean(target instanceof WebBean);
		}

		return usesWebBean;
	}

	public void setUsesWebBean(boolean value) {
		usesWebBean = value;
		isUsesWebBeanSet = true;
	}

	public void setStyleInfo(StyleInfo si) {
		setElement("style", si);
	}

	public StyleInfo getStyleInfo() {
		return (StyleInfo) getElement("style");
	}

	protected String getKeyAttribute() {
		return ATT_NAME;
	}

	/**
	 * Returns null instead of propagating when the factory does not know the type or throws its
	 * unchecked exception.
	 */
	private WebComponent createWebComponent(String strBeanType) {
		try {
			return BeanFactory.getInstance().newBean(strBeanType);
		} catch (BeanNotFoundException e) {
			return null;
		} catch (MSTRUncheckedException e2) {
			return null;
		}
	}

}
