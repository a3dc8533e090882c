/*
 * Holds the optional object reference for a project's root folder, loaded from an oi child element
 * and written back as a block. loadFromXML only pushes InnerHandler, which fills _object when it
 * meets an oi element at depth 1; until then _object stays null.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;

import org.xml.sax.SAXException;

class ProjectConfigurationRootFolderSettingsImpl
{
	private ObjectInfoImpl _object;

	ProjectConfigurationRootFolderSettingsImpl()
	{
	}

	private ProjectConfigurationRootFolderSettingsImpl(ProjectConfigurationRootFolderSettingsImpl original)
	{
		// The object reference is copied through getCopy, not shared, and a null reference stays
		// null.
		_object = (original._object != null ? original._object.getCopy() : null);
	}

	ProjectConfigurationRootFolderSettingsImpl getCopy()
	{
		return new ProjectConfigurationRootFolderSettingsImpl(this);
	}

	void loadFromXML(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException
	{
		parser.pushContentHandler(new InnerHandler());
	}

	Block getBlockRepresentation(BlockGenerationContext context)
	{
		Block block = context.getBlockFactory().newBlock();

		// If no oi element was loaded, the block is returned with no properties.
		if (_object != null)
		{
			block.setOrCreateProperty("oi", "Block", _object.getBlockRepresentation(context));
		}
		return block;
	}

	private class InnerHandler extends AbstractHandler
	{
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception
		{
			if ((depth == 1) && (localName.equals("oi")))
			{
				// A repeated oi element replaces the earlier one, so the last one wins.
				_object = new ObjectInfoImpl();
				_object.loadFromXML(parser, localName, attrs);
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception
		{
		}
	}
}
