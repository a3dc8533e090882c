package com.ralrerix.web.platform;

import com.ralrerix.utils.config.AbstractElementList;

import org.w3c.dom.NodeList;

/**
 * ParameterInfoList is a list of ParameterInfos.  ParameterInfoList has
 * the ability to initialize itself from the parameter information
 * specified in web.xml.
 *
 *
 */
public class ParameterInfoList extends AbstractElementList
{
	public static final String NODE_NAME = "parameters";
	/**
	 * No-argument constructor
	 */
	public ParameterInfoList () {
		this.setNodeName(NODE_NAME);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.utils.config.AbstractElementList#getListClass()
	 */
	@Override
	protected Class getListClass() {
		return com.ralrerix.web.platform.ParameterInfo.class;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.utils.config.AbstractElementList#getListNodeName()
	 */
	@Override
	protected String getListNodeName() {
		return "parameter";
	}
	
	/**
	 * Returns the ParameterInfo associated with a particular name.
	 *
	 * @param name the name of the parameter
	 * @return the ParameterInfo associated with the name
	 */
	public ParameterInfo getParameterInfo (String name) {
		return (ParameterInfo)this.get(name);
	}

	/**
	 * Returns the value of the parameter.  Returns <code>null</code>
	 * if there is no parameter with that name.
	 *
	 * @param name the name of the parameter
	 * @return the value of the parameter
	 */
	public String getParameterValue (String name) {
		ParameterInfo pi = this.getParameterInfo(name);
		// A missing name yields null here instead of an exception from the dereference below.
		if (pi == null) {
			return null;
		} else {
			return pi.getValue();
		}
	}
	
	/**
	 * This method initializes this object from the parameter
	 * information specified in web.xml.
	 *
	 * @param nodes a list of parameter nodes from web.xml
	 */
	void initFromWebXML (NodeList nodes) {
		// The result is discarded; only the call is made before the nodes are read, and it runs
		// even when the node list is empty.
		this.getSource("/WEB-INF/web.xml");
		for (int i=0; i<nodes.getLength(); i++) {
			// Each entry is created with the "parameter" node name and ParameterInfo class that
			// this list declares, so the cast always matches getListClass.
			ParameterInfo info = (ParameterInfo)this.newChildInstance(getListNodeName(), getListClass());
			info.initFromWebXML(nodes.item(i));
			// Entries are stored by the name each ParameterInfo reads from its node, which is what
			// getParameterInfo looks up.
			this.put(info);
		}
	}
}
