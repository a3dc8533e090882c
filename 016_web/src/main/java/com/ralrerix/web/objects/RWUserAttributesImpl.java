package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWUserAttribute;
import com.ralrerix.web.objects.rw.RWUserAttributes;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Collection of the data set's user derived attributes, kept sorted by name and then ID through
 * the inherited keyed list; read from and written to a "rwdsdas" element.
 */
class RWUserAttributesImpl extends RWUserObjectsImpl implements RWUserAttributes
{
	RWUserAttributesImpl(RWDataSetImpl parent)
	{
		super(parent);
	}

	public RWUserAttribute get(int i)
	{
		return (RWUserAttribute)objects.get(i);
	}

	RWUserAttributeImpl getImpl(int i)
	{
		return (RWUserAttributeImpl)objects.get(i);
	}

	public RWUserAttribute get(String key)
	{
		return (RWUserAttribute)objects.get(key);
	}

	void handle(SAXSupport parser, String name, Attributes attributes, WebObjectInfoImpl oiMap)
	{
		// The handler takes over the following child elements.
		new UserAttributesHandler(parser, oiMap);
	}

	// //////////////////////////
	//  State Methods
	// //////////////////////////

	void buildStateOis(WebXMLBuilder b, WebObjectInfoImpl oiMap)
	{
		for (int i = 0, cnt = size(); i < cnt; i++)
		{
			getImpl(i).buildStateOis(b, oiMap);
		}
	}

	void buildStateBody(WebXMLBuilder b, WebObjectInfoImpl oiMap, int flags)
	{
		// An empty collection writes no "rwdsdas" element.
		if (size() > 0)
		{
			b.addChild("rwdsdas");
			b.addAttribute("cn", size());
			for (int i = 0, cnt = size(); i < cnt; i++)
			{
				getImpl(i).buildStateBody(b, oiMap, flags);
			}

			b.closeElement();
		}
	}

	private class UserAttributesHandler extends WebAbstractHandler
	{
		private RWUserAttributeImpl userAttribute;

		public UserAttributesHandler(SAXSupport p, WebObjectInfoImpl oiMap)
		{
			super(p, oiMap);
		}

		protected void doStartElement(String uri, String localName, String qName,
				AttributesXt attributes) throws SAXException
		{
			if (depth == 1 && "rwdsda".equals(localName))
			{
				userAttribute = new RWUserAttributeImpl(parent);
				userAttribute.handle(parser, localName, attributes, _oiMap);
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws SAXException
		{
			if (depth == 1 && "rwdsda".equals(localName))
			{
				// Added once its handler has set the attribute, which the list key needs.
				objects.add(userAttribute);
			}
		}
	}

}
