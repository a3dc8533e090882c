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

/**
 * This class implements a task to obtain the google.xml configuration. 
 */
public class GetGoogleConfigurationTask extends AbstractGetMapConfigurationTask { 

	// TASK DEFINITION
	public GetGoogleConfigurationTask() {		
		super("Returns Google Configuration xml/json."); 
	}	

	
	protected void loadConfigFromXML() {
		String vfPath = "plugins/ConnectorForGoogleMap/WEB-INF/xml/config/google/googleConfig.xml";
		configXMLString = FileLoader.getInstance().getFileContents(vfPath);
	}
	
	
	/**
	 *  Output the configuration as an XML file to be parsed by the client application. 
	 **/
	protected void generateXMLConfiguration(TaskRequestContext context, MarkupOutput output) throws TaskException {
		
		output.append(getXMLConfiguration());
	}

	
	/**
	 *  Output the configuration as a JSON string to be parsed by the client application. 
	 *  
	 **/
	protected void generateJSonConfiguration(TaskRequestContext context, MarkupOutput output) throws TaskException {
		
		output.append(getJSonConfiguration());
	}
	
	
	protected String getXMLConfiguration() {
		
		if(StringUtils.isEmpty(configXMLString)) {
			loadConfigFromXML();
		}
		
		return configXMLString;
	}

	protected String getJSonConfiguration() {
		
		parseXMLToJson();
		
		return configJsonString;
	}

	
	
	protected void parseXMLToJson() {
		
		if(StringUtils.isEmpty(configXMLString)) {
			loadConfigFromXML();
		}

		if(StringUtils.isNotEmpty(configXMLString)) {

			DOMSupport f = DOMSupport.newInstance();
			try {

				Document xmlDoc = f.parse(configXMLString.trim());

				StringBuilder jsonBuilder = new StringBuilder();

				jsonBuilder.append("{");

				generateJsonFromXML(xmlDoc.getDocumentElement(), jsonBuilder, false);
				jsonBuilder.append("}");
				configJsonString = ""+jsonBuilder.toString();

			} catch (Exception e) {
				// can't do anything here
				e.printStackTrace();

				Log.logger.logp(Level.WARNING, "", "getVisProps", "Error while reading the Visualization Properties: " + e.getMessage());

			}
		}
	}
	

	private boolean generateJsonFromXML(Node node, StringBuilder jsonBuilder, boolean previousSibling) {

		if (node.getNodeType() == Node.TEXT_NODE) {

			// only print out the text if it has some content
			String name = node.getTextContent();
			if (StringUtils.isNotEmpty(name)) {
				if(previousSibling) {
					jsonBuilder.append(",");
				}
				jsonBuilder.append("value:'"+node.getTextContent()+"'");
			} else {
				//it's spacing
				return previousSibling;
			}

		} else {

			if(previousSibling) {
				jsonBuilder.append(",");
			}

			NamedNodeMap attributes = node.getAttributes();
			NodeList childNodes = node.getChildNodes();

			// first check if this is a single node
			if ((attributes.getLength() == 0)
					&& (childNodes.getLength() == 1)
					&& (childNodes.item(0).getNodeType() == Node.TEXT_NODE)) {

				// single node - no attributes
				Node textNode = childNodes.item(0);
				String text = textNode.getTextContent();
				if (text.startsWith("[") && text.endsWith("]")) { 
					// this is an array
					jsonBuilder.append("'"+node.getNodeName()+"':"+ textNode.getTextContent()+"");

				} else {
					// single text value
					jsonBuilder.append("'"+node.getNodeName()+"':'"+ textNode.getTextContent()+"'");
				}

			} else if (attributes.getLength() == 1) {
				// single node - 1 attribute
				String attributeValue = attributes.item(0).getTextContent();

				// check if the child is a single node
				if ((childNodes.getLength() == 1)
						&& (childNodes.item(0).getNodeType() == Node.TEXT_NODE)) {
					// single attribute, single child
					jsonBuilder.append("'"+attributeValue+"':'" + childNodes.item(0).getTextContent()+"'");
				} else {
					// single attribute
					jsonBuilder.append("'"+attributeValue+"':{");
					boolean childSibling = false;
					for (int i = 0; i < childNodes.getLength(); i++) {
						childSibling = generateJsonFromXML(childNodes.item(i), jsonBuilder, childSibling);
					}
					jsonBuilder.append("}"); // end of children
				}
			} else {
				// multiple attributes

				jsonBuilder.append("'"+node.getNodeName()+"':{");

				// output all the attributes as values
				boolean attributeSibling = false;

				// display all the attributes of the Element
				for (int i = 0; i < attributes.getLength(); i++) {
					if(attributeSibling) {
						jsonBuilder.append(",");
					}
					Node attribute = attributes.item(i);
					jsonBuilder.append("'"+attribute.getNodeName()+"':'"+attribute.getTextContent()+"'");
					attributeSibling = true;
				}

				// now do all the children
				boolean childSibling = attributeSibling;
				for (int i = 0; i < childNodes.getLength(); i++) {
					childSibling = generateJsonFromXML(childNodes.item(i), jsonBuilder, childSibling);
				}

				jsonBuilder.append("}"); // end of children
			}
		}

		return true; 
	}
	
	
}//GetGoogleConfigurationTask
