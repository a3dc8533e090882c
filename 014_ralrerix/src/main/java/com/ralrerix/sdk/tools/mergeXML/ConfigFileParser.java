package com.ralrerix.sdk.tools.mergeXML;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the upgrade configuration (UpgradeConfig.xml): the file types the tools can merge and, for
 * each file type, the rule that identifies an element among its same-named siblings.
 *
 * <pre>
 * &lt;upgradeConfig&gt;
 *   &lt;fileType name="pageConfig.xml"&gt;
 *     &lt;element name="page" attributeID="name"/&gt;
 *   &lt;/fileType&gt;
 * &lt;/upgradeConfig&gt;
 * </pre>
 *
 * The rule is one of attributeID (one or more attributes, comma separated), childNodeTextID (the
 * child element whose text identifies), nodeTextID (the element's own text identifies; its value
 * is the element name) or childAttributeID (an attribute of the child named by the node
 * attribute). The file is read from the given path, or from the class path when no such file
 * exists.
 */
public class ConfigFileParser
{
	/**
	 * Identification rule of one element name. Without a rule for the element, sNodeID is null and
	 * the element is matched to the first same-named element of the other document.
	 */
	public static class ConfigObject
	{
		public String sNodeID;
		public int iNodeType = XMLMergeUtils.N_ATTRIBUTE_ID;
		public String sNodeName;
	}

	private HashMap rules = new HashMap();

	public ConfigFileParser(String configFileName, String fileTypeName)
	{
		Document doc = load(configFileName);
		if (doc == null) {
			return;
		}
		NodeList fileTypes = doc.getDocumentElement().getElementsByTagName("fileType");
		for (int i = 0; i < fileTypes.getLength(); i++) {
			Element type = (Element) fileTypes.item(i);
			if (type.getAttribute("name").equalsIgnoreCase(fileTypeName)) {
				NodeList elements = type.getElementsByTagName("element");
				for (int j = 0; j < elements.getLength(); j++) {
					Element e = (Element) elements.item(j);
					ConfigObject o = new ConfigObject();
					String[] types = { XMLMergeUtils.ID_TYPE_ATTRIBUTE, XMLMergeUtils.ID_TYPE_CHILDNODETEXT,
							XMLMergeUtils.ID_TYPE_NODETEXT, XMLMergeUtils.ID_TYPE_CHILDATTRIBUTE };
					for (int k = 0; k < types.length; k++) {
						if (e.hasAttribute(types[k])) {
							o.sNodeID = e.getAttribute(types[k]);
							// the constants N_ATTRIBUTE_ID ... N_CHILDATTRIBUTE_ID are 1 to 4
							o.iNodeType = k + 1;
						}
					}
					// a child-text rule selects the child it names
					o.sNodeName = e.hasAttribute("node") ? e.getAttribute("node") : o.sNodeID;
					rules.put(e.getAttribute("name"), o);
				}
			}
		}
	}

	/**
	 * The rule for elements named elementName; never null.
	 */
	public ConfigObject getIDForElement(String elementName)
	{
		ConfigObject o = (ConfigObject) rules.get(elementName);
		return o != null ? o : new ConfigObject();
	}

	/**
	 * The names of the file types in the configuration, or null when it cannot be read.
	 */
	public static String[] getSupportedFileTypes(String configFileName)
	{
		Document doc = load(configFileName);
		if (doc == null) {
			return null;
		}
		NodeList types = doc.getDocumentElement().getElementsByTagName("fileType");
		String[] names = new String[types.getLength()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((Element) types.item(i)).getAttribute("name");
		}
		return names;
	}

	private static Document load(String configFileName)
	{
		DOMSupport domSupport = DOMSupport.newInstance();
		try {
			File file = new File(configFileName);
			if (file.exists()) {
				return domSupport.parse(file);
			}
			InputStream in = ConfigFileParser.class.getResourceAsStream("/" + file.getName());
			if (in == null) {
				return null;
			}
			try {
				return domSupport.parse(in);
			} finally {
				in.close();
			}
		} catch (XMLSupportException e) {
			e.printStackTrace();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
