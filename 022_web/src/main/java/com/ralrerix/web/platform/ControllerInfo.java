package com.ralrerix.web.platform;

import com.ralrerix.utils.config.AbstractConfigurationElement;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ControllerInfo holds one <controller name="..."> element of the platform.xml file, or one
 * servlet of the web.xml file, with the parameters of that controller.
 */
public class ControllerInfo extends AbstractConfigurationElement {

    protected static final String ATT_NAME = "name";

    public ControllerInfo() {
        setNodeName("controller");
        registerElement(ParameterInfoList.NODE_NAME, ParameterInfoList.class, true);
    }

    @Override
    protected String getKeyAttribute() {
        return ATT_NAME;
    }

    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    /**
     * Returns the parameters of the controller.
     */
    public ParameterInfoList getParameters() {
        return (ParameterInfoList) getElement(ParameterInfoList.NODE_NAME);
    }

    /**
     * Returns the value of a parameter of the controller, null if it has none of that name.
     */
    public String getParameterValue(String name) {
        return getParameters().getParameterValue(name);
    }

    /**
     * Reads a web.xml <servlet>: its servlet-name and its init-param children.
     */
    void initFromWebXML(Node node) {
        setStrAttribute(ATT_NAME, ParameterInfo.getChildText(node, "servlet-name"));

        NodeList children = node.getChildNodes();
        int count = 0;
        for (int i = 0; i < children.getLength(); i++) {
            if ("init-param".equals(children.item(i).getNodeName())) {
                count++;
            }
        }
        NodeList initParams = new ElementList(children, "init-param", count);
        getParameters().initFromWebXML(initParams);
    }

    /**
     * The child elements of one name, as a NodeList.
     */
    private static class ElementList implements NodeList {

        private final Node[] _nodes;

        ElementList(NodeList children, String name, int count) {
            _nodes = new Node[count];
            int j = 0;
            for (int i = 0; i < children.getLength(); i++) {
                if (name.equals(children.item(i).getNodeName())) {
                    _nodes[j++] = children.item(i);
                }
            }
        }

        public Node item(int index) {
            return index < _nodes.length ? _nodes[index] : null;
        }

        public int getLength() {
            return _nodes.length;
        }
    }
}
