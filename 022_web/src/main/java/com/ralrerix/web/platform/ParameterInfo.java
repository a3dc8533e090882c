package com.ralrerix.web.platform;

import com.ralrerix.utils.config.AbstractConfigurationElement;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ParameterInfo holds one <parameter name="..." value="..."/> element of the platform.xml file,
 * or one context-param or init-param of the web.xml file.
 */
public class ParameterInfo extends AbstractConfigurationElement {

    protected static final String ATT_NAME = "name";

    protected static final String ATT_VALUE = "value";

    public ParameterInfo() {
        setNodeName("parameter");
    }

    @Override
    protected String getKeyAttribute() {
        return ATT_NAME;
    }

    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    public String getValue() {
        return getStrAttribute(ATT_VALUE);
    }

    /**
     * Reads a web.xml <context-param> or <init-param>: its param-name and param-value children.
     */
    void initFromWebXML(Node node) {
        setStrAttribute(ATT_NAME, getChildText(node, "param-name"));
        setStrAttribute(ATT_VALUE, getChildText(node, "param-value"));
    }

    /**
     * Returns the trimmed text of the first child element of the given name, null if there is
     * none.
     */
    static String getChildText(Node node, String childName) {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && childName.equals(child.getNodeName())) {
                return child.getTextContent() == null ? null : child.getTextContent().trim();
            }
        }
        return null;
    }
}
