/*
 * Configuration element for an export-plaintext-delimiter node. Its value is the node's text
 * content, its key is the key attribute, and its display label comes from a message bundle through
 * desc-id or else from the literal desc attribute.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.web.beans.Messages;

import org.w3c.dom.Node;

public class ExportPlaintextDelimiter extends AbstractConfigurationElement
{

    public static final String NODE_EXPORT_PLAINTEXT_DELIMITER = "export-plaintext-delimiter";

    public static final String ATT_KEY = "key";
    public static final String ATT_DESC = "desc";
    public static final String ATT_DESC_ID = "desc-id";

    public ExportPlaintextDelimiter()
    {
        setNodeName(NODE_EXPORT_PLAINTEXT_DELIMITER);
    }

    protected String getKeyAttribute()
    {
        return ATT_KEY;
    }

    /**
     * Chains to the no-arg constructor, so the node name is set before initFromXML fills the
     * attributes from elementNode.
     */
    public ExportPlaintextDelimiter(Node elementNode)
    {
        this();
        initFromXML(elementNode);
    }

    public String getMessage(Messages messageBundle)
    {
        // A non-empty desc-id wins: desc-id="x" looks up key x in messageBundle. A null or empty
        // desc-id falls back to the raw desc attribute, which is returned unchanged.
        if (getDescriptorID() != null && getDescriptorID().length() > 0)
        {
            return messageBundle.getString(getDescriptorID());
        }
        else
        {
            return getDescription();
        }
    }

    public void setKey(String key)
    {
        setStrAttribute(ATT_KEY, key);
    }

    public String getDescriptorID()
    {
        return getStrAttribute(ATT_DESC_ID);
    }

    public void setDescriptorID(String descriptorID)
    {
        setStrAttribute(ATT_DESC_ID, descriptorID);
    }

    public String getDescription()
    {
        return getStrAttribute(ATT_DESC);
    }

    public void setDescription(String description)
    {
        setStrAttribute(ATT_DESC, description);
    }

    public String getValue()
    {
        return getNodeValue();
    }

    public void setValue(String value)
    {
        setNodeValue(value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.utils.config.AbstractConfigurationElement#useNodeValue()
     */
    protected boolean useNodeValue()
    {
        // Returning true marks the node text as this element's value, which getValue and setValue
        // read and write through getNodeValue and setNodeValue.
        return true;
    }

}
