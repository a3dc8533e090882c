package com.ralrerix.web.config;

import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.config.AbstractConfigurationElementList;

import org.w3c.dom.Node;

/**
 * The "export-plaintext-delimiters" list of the page configuration: the delimiters plain text
 * exports can use, keyed by delimiter id. Once read, the list is registered in the
 * ObjectRegistry under its node name, where the subscription content looks it up.
 */
public class ExportPlaintextDelimiterList extends AbstractConfigurationElementList
{
	public static final String NODE_NAME = "export-plaintext-delimiters";

	public ExportPlaintextDelimiterList()
	{
		setNodeName(NODE_NAME);
		registerElementInList(ExportPlaintextDelimiter.NODE_EXPORT_PLAINTEXT_DELIMITER, ExportPlaintextDelimiter.class);
	}

	@Override
	public void initFromXML(Node node)
	{
		super.initFromXML(node);
		ObjectRegistry.getInstance().bind(NODE_NAME, this);
	}
}
