package com.ralrerix.web.beans;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectsException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Applies format changes posted by the format editors to a format object. The changes come as
 * property sets: <code>&lt;prs n="set name"&gt;&lt;pr n="property name" v="value"/&gt;...&lt;/prs&gt;</code>,
 * under any root element.
 */
public class FormatBeanHelper {

    private FormatBeanHelper() {
    }

    /**
     * Sets every property listed in the format XML on the format. A null or empty XML changes
     * nothing.
     */
    public static void updateFormat(WebFormat format, String formatXML) throws WebObjectsException {
        if (format == null || formatXML == null || formatXML.trim().length() == 0) {
            return;
        }
        Document document = DOMSupport.newInstance().safeParse(formatXML);
        NodeList propertySets = document.getElementsByTagName("prs");
        for (int i = 0; i < propertySets.getLength(); i++) {
            Element propertySet = (Element) propertySets.item(i);
            String setName = propertySet.getAttribute("n");
            NodeList properties = propertySet.getChildNodes();
            for (int j = 0; j < properties.getLength(); j++) {
                Node node = properties.item(j);
                if (node.getNodeType() == Node.ELEMENT_NODE && "pr".equals(node.getNodeName())) {
                    Element property = (Element) node;
                    format.setValue(setName, property.getAttribute("n"), property.getAttribute("v"));
                }
            }
        }
    }
}
