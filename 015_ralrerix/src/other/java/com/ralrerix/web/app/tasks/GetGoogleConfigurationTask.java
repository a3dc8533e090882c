/*
 * Serves the map connector's XML config file either as raw XML or converted to a JavaScript object
 * literal. The file is read into the inherited configXMLString only when that string is empty, so
 * both output paths share one cached copy. The JSON form is rebuilt from that XML on every call by
 * walking the DOM recursively from the root element and wrapping the result in braces. Within each
 * element, a flag returned by the recursion decides where commas go between sibling entries.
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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetGoogleConfigurationTask extends AbstractGetMapConfigurationTask {

	public GetGoogleConfigurationTask() {
		super("Returns Google Configuration xml/json.");
	}
	
	/**
	 * The getters call this only while configXMLString is empty, so the file is read once per
	 * instance unless it came back empty.
	 */
	protected void loadConfigFromXML() {
		String configFilePath = "plugins/ConnectorForGoogleMap/WEB-INF/xml/config/google/googleConfig.xml";
		configXMLString = FileLoader.getInstance().getFileContents(configFilePath);
	}

	@Override
	protected void generateXMLConfiguration(TaskRequestContext context,
			MarkupOutput output) throws TaskException {
		String xmlRes = this.getXMLConfiguration();
		output.append(xmlRes);
	}

	@Override
	protected void generateJSonConfiguration(TaskRequestContext context,
			MarkupOutput output) throws TaskException {
		String jsonRes = this.getJSonConfiguration();
		output.append(jsonRes);
	}

	protected String getXMLConfiguration() {
		if(StringUtils.isEmpty(configXMLString)){
			loadConfigFromXML();
		}
		return configXMLString;
	}

	protected String getJSonConfiguration() {
		// The JSON is regenerated from the cached XML on each call rather than reused.
		this.parseXMLToJson();
		return configJsonString;
	}

	protected void parseXMLToJson() {
		if(StringUtils.isEmpty(configXMLString)){
			loadConfigFromXML();
		}
		
		// If the file could not be read, parsing is skipped and configJsonString keeps whatever it
		// held.
		if(StringUtils.isNotEmpty(configXMLString)){
            DOMSupport domSupport = DOMSupport.newInstance();
            try {
                Document doc = domSupport.parse(configXMLString.trim());
                StringBuilder builder = new StringBuilder();
                builder.append("{");
                // start with documentElement
                generateJsonFromXML(doc.getDocumentElement(), builder, false);
                builder.append("}");
                configJsonString = builder.toString();
            } catch (Exception e) {
            	e.printStackTrace();
                Log.logger.logp(Level.WARNING, "", "getVisProps", "Error while reading the Visualization Properties: " + e.getMessage());
            }
        }
	}	
	
	/**
     * Export a XML node and its children into Json format
     */
    private boolean generateJsonFromXML (Node node, StringBuilder jsonBuilder, boolean needComma) {
        // The return value tells the caller whether an entry has been written among siblings so
        // far; it is passed back in as needComma for the next sibling so commas fall only between
        // entries.
        boolean added = true;
        if (node.getNodeType() == Node.TEXT_NODE) {
            if (StringUtils.isNotEmpty(node.getTextContent())) {
                if (needComma) {
                    jsonBuilder.append(",");
                }
                jsonBuilder.append("value:'" + node.getTextContent().trim() + "'") ;
            } else {
                // An empty text node writes nothing and passes on the incoming flag unchanged.
                added = needComma;
            }
        } else {
            if (needComma) {
                jsonBuilder.append(",");
            }

            NamedNodeMap attributeNodes = node.getAttributes();
            NodeList childNodes = node.getChildNodes();
            // if this node does not contain attributes and only has 1 text child node
            if  (attributeNodes.getLength() == 0 && childNodes.getLength() == 1 && childNodes.item(0).getNodeType() == Node.TEXT_NODE) {
                Node child = childNodes.item(0);
                String childText = child.getTextContent().trim();
                if(childText.startsWith("[") && childText.endsWith("]")){
                	jsonBuilder.append("'" + node.getNodeName() + "':" + child.getTextContent().trim());
                }else{
                	jsonBuilder.append("'" + node.getNodeName() + "':'" + child.getTextContent().trim() + "'");
                }
            } else  if (attributeNodes.getLength() == 1) {
                // if only one attribute, export its value as name
                String attr = attributeNodes.item(0).getTextContent().trim();

                // if one attr and only 1 text
                if (childNodes.getLength() == 1 && childNodes.item(0).getNodeType() == Node.TEXT_NODE) {
                    jsonBuilder.append("'" + attr + "':'" + childNodes.item(0).getTextContent().trim() + "'");
                } else {
                    jsonBuilder.append("'" + attr + "':{");
                    boolean hasChild = false;
                    for (int i = 0; i < childNodes.getLength(); i++) {
                        // generate child nodes
                        hasChild = generateJsonFromXML(childNodes.item(i), jsonBuilder, hasChild);
                    }

                    jsonBuilder.append("}");
                }
            } else {
                // export XML in json format
                jsonBuilder.append("'" + node.getNodeName() + "':{");

                boolean hasChild = false;
                for (int i = 0; i < attributeNodes.getLength(); i++) {
                    // generate attributes
                    if (hasChild) {
                        jsonBuilder.append(",");
                    }
                    Node att = attributeNodes.item(i);
                    jsonBuilder.append("'" + att.getNodeName() + "':'" + att.getTextContent().trim() + "'");
                    hasChild = true;
                }
                
              
                for (int i = 0; i < childNodes.getLength(); i++) {
                    // generate child nodes
                    hasChild = generateJsonFromXML(childNodes.item(i), jsonBuilder, hasChild);
                }

                jsonBuilder.append("}");
            }

        }

        return added;
    }

}
