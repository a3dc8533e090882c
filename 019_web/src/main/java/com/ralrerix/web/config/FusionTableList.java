package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FusionTableList extends AbstractConfigurationElementList {

	public static final String NODE_FUSION_TABLES = "fusion-tables";

	public FusionTableList()
	{
		// Registering the child class lets list parsing build a FusionTable for each
		// "fusion-table" child node.
		setNodeName(NODE_FUSION_TABLES);
		registerElementInList(FusionTable.NODE_FUSION_TABLE, FusionTable.class);
	}

	/**
	 * Constructor taking an input configuration node
	 * 
	 * @param node Input configuration node
	 */
	public FusionTableList(Node node)
	{
		this();
		initFromXML(node);
	}

	/**
	 * Constructor taking an input configuration document
	 * 
	 * @param doc Input configuration document
	 */
	public FusionTableList(Document doc)
	{
		this();
		// A null document leaves an empty list instead of failing.
		if(doc != null){
			initFromXML(doc.getDocumentElement());
		}
	}
}
