package com.ralrerix.web.platform;

import com.ralrerix.utils.config.AbstractElementList;
import com.ralrerix.utils.log.Level;

import org.w3c.dom.NodeList;

/**
 * ControllerInfoList holds a list of ControllerInfo objects corresponding to
 * the <controller> elements in the platform.xml file.
 * 
 */

public class ControllerInfoList extends AbstractElementList
{

    /* getListClass() is called by the superclass to get the correct element class. */
    protected Class getListClass()
    {
        return ControllerInfo.class;
    }

    /* getListNodeName is called by the superclass to get the correct node name for the list items. */
    protected String getListNodeName()
    {
        return "controller";
    }

    /* getControllerInfo() returns the ControllerInfo for the specified name. */
    public ControllerInfo getControllerInfo(String jspName)
    {
        return (ControllerInfo) get(jspName);
    }

    /**
     * Construct a ControllerInfoList.
     */
    public ControllerInfoList()
    {
        super();
        setNodeName(NODE_NAME);
    }

    /**
     * Init the controllerInfoList from the web.xml file. Entries whose name is
     * already in the list are merged into the existing ControllerInfo.
     */
    void initFromWebXML(NodeList nodeList)
    {
        // Records web.xml as the source of these entries before any child is created, so that
        // children made below report where they came from.
        getSource("/WEB-INF/web.xml");

        int length = nodeList.getLength();
        // At most 1000 nodes are read. Anything past that is dropped with a warning instead of
        // being processed, which caps the work a very large descriptor can cause.
        if (length > 1000)
        {
            length = 1000;
            Log.logger.logp(Level.WARNING, "ControllerInfoList", "initFromWebXML", // $NON-NLS-1$
                    "Parameters for node exceeds 1000, truncating."); // $NON-NLS-1$
        }
        for (int i = 0; i < length; i++)
        {
            ControllerInfo newInfo = (ControllerInfo) newChildInstance(getListNodeName(), getListClass());
            newInfo.initFromWebXML(nodeList.item(i));
            // A controller that appears twice, or that is already defined in platform.xml, is
            // merged into the existing entry through populate instead of replacing it. The first
            // instance stays the one held in the list.
            if (this.containsKey(newInfo.getName()))
            {
                ControllerInfo old = (ControllerInfo) get(newInfo.getName());
                old.populate(newInfo);
            }
            else
            {
                // This is a first occurrence of the name, so the new ControllerInfo is added as
                // is.
                this.put(newInfo);
            }
        }
    }

    /* NODE_NAME is the name of the controllers tag in the platform.xml file. */
    public static final String NODE_NAME = "controllers";

}
