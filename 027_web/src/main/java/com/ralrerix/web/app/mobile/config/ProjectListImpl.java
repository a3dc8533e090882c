/*
 * Holds the projects of a mobile configuration in document order, reads them from prj child
 * elements, and writes them out as a list of blocks in that same order. Unlike the configuration
 * list, it keeps no index and makes no duplicate checks, so two identical prj elements both stay.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockList;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

class ProjectListImpl
{
	private final List<ProjectConfigurationImpl> _projects = new ArrayList<>();

	ProjectListImpl()
	{
	}

	private ProjectListImpl(ProjectListImpl original)
	{
		// Each project is copied through getCopy, so the copy shares no project objects with the
		// original.
		for (int i = 0; i < original._projects.size(); i++)
		{
			_projects.add(((ProjectConfigurationImpl) original._projects.get(i)).getCopy());
		}
	}

	ProjectListImpl getCopy()
	{
		return new ProjectListImpl(this);
	}

	void loadFromXML(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException
	{
		parser.pushContentHandler(new ProjectListHandler());
	}

	BlockList getBlockRepresentation(BlockGenerationContext context)
	{
		BlockList goups = context.getBlockFactory().newBlockList();
		for (int i = 0; i < _projects.size(); i++)
		{
			Block settings = ((ProjectConfigurationImpl) _projects.get(i)).getBlockRepresentation(context);
			goups.add(settings);
		}

		return goups;
	}

	private class ProjectListHandler extends AbstractHandler
	{
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception
		{
			// Only prj elements at depth 1 are read; each project is appended once its attributes
			// are loaded, and its children go to the handler that its own loadFromXML pushes.
			if ((depth == 1) && (localName.equals("prj")))
			{
				ProjectConfigurationImpl config = new ProjectConfigurationImpl();
				config.loadFromXML(parser, localName, attrs);
				_projects.add(config);
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception
		{
		}
	}
}
