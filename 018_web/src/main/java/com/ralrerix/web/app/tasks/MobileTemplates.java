package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * The mobile states of the grids of a document: one MobileTemplate per template element of the
 * document state xml, kept under the template's id (the key of the grid it belongs to).
 */
class MobileTemplates
{
	private final Map _templates = new LinkedHashMap();

	void loadXML(String xml) throws SAXException
	{
		SAXSupport.getInstance().parse(xml, new StateHandler());
	}

	boolean contains(String key)
	{
		return _templates.containsKey(key);
	}

	MobileTemplate getTemplate(String key)
	{
		return (MobileTemplate) _templates.get(key);
	}

	int size()
	{
		return _templates.size();
	}

	private class StateHandler extends AbstractHandler
	{
		protected void doStartElement(String ns, String lName, String qName, AttributesXt attr) throws SAXException
		{
			// <template id=".."> .. </template>
			if ("template".equalsIgnoreCase(lName))
			{
				MobileTemplate template = new MobileTemplate();
				template.handleTemplate(parser, lName, attr);
				// A later template with the same id replaces the earlier one.
				_templates.put(template.getTemplateKey(), template);
			}
		}

		protected void doEndElement(String ns, String lName, String qName) throws Exception
		{
		}
	}
}
