package com.ralrerix.web.platform;

import com.ralrerix.utils.config.AbstractElementList;
import com.ralrerix.utils.log.Level;

import org.w3c.dom.NodeList;

/**
 * ParameterInfoList holds a list of ParameterInfo objects corresponding to the
 * <parameter> elements in the platform.xml file.
 * 
 */

public class ParameterInfoList extends AbstractElementList {
    /**
     * Constructor, sets the nodeName to the platform parameters node name.
     */
    public ParameterInfoList() {
        super();
        setNodeName(NODE_NAME);
    }

    /**
     * getListClass() is called by the superclass to get the correct element
     * class.
     */
    protected Class getListClass() {
        return ParameterInfo.class;
    }

    /**
     * getListNodeName is called by the superclass to get the correct node name
     * for the list items.
     */
    protected String getListNodeName() {
        return "parameter";
    }

    /* getParameterInfo() returns the ParameterInfo for the specified name. */
    public ParameterInfo getParameterInfo(String paramName) {
        return (ParameterInfo) get(paramName);
    }

    /* getParameterValue() returns the ParameterInfo value for the specified name. */
    public String getParameterValue(String paramName) {
        ParameterInfo param = getParameterInfo(paramName);
        if (param == null) {
            return null;
        }
        return param.getValue();
    }

    /**
     * Each web.xml parameter is put straight into the list. Unlike ControllerInfoList, an entry
     * with the same name overwrites the existing one instead of merging into it.
     */
    void initFromWebXML(NodeList nodeList) {
        getSource("/WEB-INF/web.xml");

        int length = nodeList.getLength();
        // Only the first 1000 nodes are read, and a warning is logged when the rest are dropped.
        if (length > 1000) {
            length = 1000;
            Log.logger.logp(Level.WARNING, "ParameterInfoList", "initFromWebXML", // $NON-NLS-1$
                    "Parameters for node exceeds 1000, truncating."); // $NON-NLS-1$
        }
        for (int i = 0; i < length; i++) {
            ParameterInfo newInfo = (ParameterInfo) newChildInstance(getListNodeName(), getListClass());
            newInfo.initFromWebXML(nodeList.item(i));
            put(newInfo);
        }
    }

    /* NODE_NAME is the name of the parameters tag in the platform.xml file. */
    public static final String NODE_NAME = "parameters";

}
