/*
 * Serves the Google map configuration in one of two forms: the raw XML read from googleConfig.xml
 * under the ConnectorForGoogleMap plugin, or a JSON-like object converted from that XML. Both
 * forms load the file into the inherited configXMLString only while that string is empty. The JSON
 * form then parses that string again on every request and stores the result in the inherited
 * configJsonString. The conversion walks the DOM recursively, and each call reports whether it
 * wrote an entry so the caller knows to put a comma before the next sibling.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskRequestContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * 
 * Get the Google configuration
 * 
 */
public class GetGoogleConfigurationTask extends AbstractGetMapConfigurationTask
{
    public GetGoogleConfigurationTask()
    {
        super("Returns Google Configuration xml/json.");
    }

    /**
     * Called only when configXMLString is empty, and the fetched contents overwrite it.
     */
    protected void loadConfigFromXML()
    {
        configXMLString = FileLoader.getInstance().getFileContents("plugins/ConnectorForGoogleMap/WEB-INF/xml/config/google/googleConfig.xml");
    }

    @Override
    protected void generateXMLConfiguration(TaskRequestContext reqCtx, MarkupOutput output) throws TaskException
    {
        String xmlConfiguration = getXMLConfiguration();
        output.append(xmlConfiguration);
    }

    @Override
    protected void generateJSonConfiguration(TaskRequestContext reqCtx, MarkupOutput output) throws TaskException
    {
        String xmlConfiguration = getJSonConfiguration();
        output.append(xmlConfiguration);
    }

    protected String getXMLConfiguration()
    {
        // An empty cached string triggers a reload, so an empty result is fetched again on the
        // next call rather than kept.
        if (StringUtils.isEmpty(configXMLString))
        {
            loadConfigFromXML();
        }

        return configXMLString;
    }

    protected String getJSonConfiguration()
    {
        // Parsing runs on every call; if it fails, configJsonString keeps whatever value it held
        // before, possibly from an earlier successful parse.
        parseXMLToJson();

        return configJsonString;
    }

    /**
     * Parse the XML in {@link #configXMLString} and generates the JSON for
     * {@link #configJsonString}
     */
    protected void parseXMLToJson()
    {
        if (StringUtils.isEmpty(configXMLString))
        {
            loadConfigFromXML();
        }

        // If loading still produced nothing, configJsonString is left untouched.
        if (StringUtils.isNotEmpty(configXMLString))
        {
            DOMSupport domSupport = DOMSupport.newInstance();
            try
            {
                Document xmlDocument = domSupport.parse(configXMLString.trim());
                Element root = xmlDocument.getDocumentElement();

                StringBuilder builder = new StringBuilder();
                // The outer braces wrap the root's single entry, e.g.
                // <config><zoom>5</zoom></config> becomes {'config':{'zoom':'5'}}.
                builder.append("{");

                generateJsonFromXML(root, builder, false);

                builder.append("}");

                configJsonString = builder.toString();
            }
            catch (Exception e)
            {
                // Any parse or conversion error is only logged, and callers still receive the
                // previous configJsonString.
                Log.logger.logp(Level.WARNING, "GetGoogleConfigurationTask", "parseXMLToJson", "Error while reading the Visualization Properties: " + e.getMessage());
            }

        }
    }

    /**
     * Recursively generates the json configuration from xml
     * 
     * @param node
     * @param jsonBuffer
     * @param isSameAsPreviousNodeTypeAnElement
     * 
     * @return whether an entry has been written, so that the next sibling must be preceded by a comma
     */
    private boolean generateJsonFromXML(Node node, StringBuilder jsonBuffer, boolean isSameAsPreviousNodeTypeAnElement)
    {
        // The return value doubles as the comma flag for the next sibling: it is true once this
        // node, or an earlier sibling passed through, has written an entry.
        boolean isElement = false;

        if (node.getNodeType() == Node.TEXT_NODE)
        {
            // Text beside other children becomes a 'value' entry, e.g. <p>a<b>x</b></p> gives
            // 'p':{value:'a','b':'x'}.
            if (StringUtils.isNotEmpty(node.getTextContent()))
            {
                if (isSameAsPreviousNodeTypeAnElement)
                {
                    jsonBuffer.append(",");
                }
                jsonBuffer.append("value:'" + node.getTextContent().trim() + "'");
                isElement = true;
            }
            else
            {
                // Text with no content writes nothing and passes the incoming flag through, so a
                // later sibling still gets its comma.
                isElement = isSameAsPreviousNodeTypeAnElement;
            }
        }
        else
        {
            if (isSameAsPreviousNodeTypeAnElement)
            {
                jsonBuffer.append(",");
            }

            NamedNodeMap attributes = node.getAttributes();
            NodeList childNodes = node.getChildNodes();

            // An element with no attributes and exactly one text child collapses to a scalar entry
            // instead of a nested object.
            if (attributes.getLength() == 0 && childNodes.getLength() == 1 && childNodes.item(0).getNodeType() == Node.TEXT_NODE)
            {
                Node textNode = childNodes.item(0);

                String textValue = textNode.getTextContent().trim();
                // Text that is already bracketed is written unquoted as an array literal, e.g.
                // <levels>[1,2]</levels> gives 'levels':[1,2]; any other text is quoted.
                if (textValue.startsWith("[") && textValue.endsWith("]"))
                {
                    jsonBuffer.append("'" + node.getNodeName() + "':" + textNode.getTextContent().trim());
                }
                else
                {
                    jsonBuffer.append("'" + node.getNodeName() + "':'" + textNode.getTextContent().trim() + "'");
                }
            }
            else if (attributes.getLength() == 1)
            {
                // With exactly one attribute, that attribute's value rather than the element name
                // becomes the key, e.g. <item id="zoom">5</item> gives 'zoom':'5'.
                String key = attributes.item(0).getTextContent().trim();
                if (childNodes.getLength() == 1 && childNodes.item(0).getNodeType() == Node.TEXT_NODE)
                {
                    jsonBuffer.append("'" + key + "':'" + childNodes.item(0).getTextContent().trim() + "'");
                }
                else
                {
                    jsonBuffer.append("'" + key + "':{");

                    // Reset so the first entry inside the new object gets no leading comma.
                    isSameAsPreviousNodeTypeAnElement = false;
                    for (int index = 0; index < childNodes.getLength(); index++)
                    {
                        isSameAsPreviousNodeTypeAnElement = generateJsonFromXML(childNodes.item(index), jsonBuffer, isSameAsPreviousNodeTypeAnElement);
                    }
                    jsonBuffer.append("}");
                }
            }
            else
            {
                // Elements with two or more attributes, or with none and not a single text child,
                // become an object that holds the attributes as quoted strings first and then the
                // converted children.
                jsonBuffer.append("'" + node.getNodeName() + "':{");

                isSameAsPreviousNodeTypeAnElement = false;
                for (int index = 0; index < attributes.getLength(); index++)
                {
                    if (isSameAsPreviousNodeTypeAnElement)
                    {
                        jsonBuffer.append(",");
                    }

                    Node attrNode = attributes.item(index);
                    jsonBuffer.append("'" + attrNode.getNodeName() + "':'" + attrNode.getTextContent().trim() + "'");
                    // Set after each attribute so the next attribute or the first child is
                    // separated by a comma.
                    isSameAsPreviousNodeTypeAnElement = true;
                }

                for (int index = 0; index < childNodes.getLength(); index++)
                {
                    isSameAsPreviousNodeTypeAnElement = generateJsonFromXML(childNodes.item(index), jsonBuffer, isSameAsPreviousNodeTypeAnElement);
                }
                jsonBuffer.append("}");
            }

            // An element always reports a written entry, even when its object is empty.
            isElement = true;
        }
        return isElement;
    }

}
