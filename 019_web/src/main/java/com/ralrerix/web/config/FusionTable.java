/*
 * Models one fusion-table configuration element whose values are stored as string attributes
 * through the base class, with the id attribute serving as its key. It can be built empty or
 * populated from an XML node, and getXMLOutput turns its current state back into XML text.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.xml.DOMSupport;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FusionTable extends AbstractConfigurationElement {

	public static final String NODE_FUSION_TABLE = "fusion-table";
	public static final String ATT_KEY = "id";
	public static final String ATT_GEO = "geometry";
	public static final String ATT_AREACOL = "areacol";
	public static final String ATT_DESC = "desc";
	public static final String ATT_DESC_ID = "desc-id";
	
	public FusionTable()
	{
		setNodeName(NODE_FUSION_TABLE);
	}

	@Override
	protected String getKeyAttribute()
	{
		return ATT_KEY;
	}

	public FusionTable(Node elemNode)
	{
		// Runs the no-argument constructor first so the node name is set before the element is
		// populated from XML.
		this();
		initFromXML(elemNode);
	}

	public void setKey(String value)
	{
		setStrAttribute(ATT_KEY, value);
	}
	
	public String getDescriptorID()
	{
		return getStrAttribute(ATT_DESC_ID);
	}

	public void setDescriptorID(String value)
	{
		setStrAttribute(ATT_DESC_ID, value);
	}
	
	public String getDescriptor()
	{
		return getStrAttribute(ATT_DESC);
	}

	public void setDescriptor(String value)
	{
		setStrAttribute(ATT_DESC, value);
	}
	
	protected boolean useNodeValue()
	{
		return true; // need the nodeValue saved to the configured element as part of the output
	}
	
	public String getXMLOutput() {
		// A new document is created only to own the node that toXML builds, which is then
		// serialized to a string.
		DOMSupport xml = DOMSupport.newInstance();
		Document doc = xml.newDocument();
		Node xmlNode = this.toXML(doc);
		return xml.serialize(xmlNode, true);
	}
}
