/*
 * Holds the data set's user DE objects in a name-sorted keyed list and manages their removal,
 * state output and parsing. Removing an object first drops it from the list, then walks the report
 * instance so every grid/graph template loses the matching attribute, then emits a remove delta
 * and tells the parent data set. State output writes each object's dependencies, then an
 * "rwdscons" element with a count and one child per object. The parser handler builds one object
 * per depth-1 "rwdscon" element and adds it to the list when that element closes.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserDEObject;
import com.ralrerix.web.objects.rw.RWUserDEObjects;
import com.ralrerix.web.objects.rw.RWVisitor;

import java.util.Comparator;
import java.util.Enumeration;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class RWUserDEObjectsImpl extends RWUserObjectsImpl implements RWUserDEObjects
{
	RWUserDEObjectsImpl(RWDataSetImpl parent)
	{
		super(parent);
	}

	public RWUserDEObject get(int i)
	{
		// The cast assumes every list entry is an RWUserDEObject, which holds for entries added by
		// the parse handler below.
		return (RWUserDEObject)objects.get(i);
	}

	RWUserDEObjectImpl getImpl(int i)
	{
		return (RWUserDEObjectImpl)objects.get(i);
	}

	public RWUserDEObject get(String key)
	{
		return (RWUserDEObject)objects.get(key);
	}

	public Enumeration elements()
	{
		return objects.elements();
	}

	public RWUserDEObject remove(String id) throws WebObjectsException
	{
		// Order matters: the object leaves the list first, then the instance walk strips its
		// attribute from templates, then the remove delta is generated, and only then is the
		// parent notified of the removed unit.
		RWUserDEObjectImpl ret = (RWUserDEObjectImpl)objects.removeByKey(id);
		((RWDataSetImpl)parent).getRwInstanceImpl().iterate(new RemoveDEObjectVisitor(ret), true);
		ret.generateRemoveDelta();
		parent.onRemoveUnit(id);
		return ret;
	}

	void handle(SAXSupport parser, String name, Attributes attributes, WebObjectInfoImpl oiMap)
	{
		final UserAttributesHandler handler = new UserAttributesHandler(parser, oiMap);
	}

	private class RemoveDEObjectVisitor implements RWVisitor
	{
		/**
		 * The removed object; its object info ID is the attribute ID searched for in each
		 * template.
		 */
		private RWUserDEObjectImpl deObject;

		RemoveDEObjectVisitor(RWUserDEObjectImpl deObject)
		{
			this.deObject = deObject;
		}

		public void onObject(RWObject o)
		{
			RWUnitDef unitDef = o.getDefinition();
			// Only grid/graph definitions carry a template with attributes, so every other unit is
			// skipped.
			if (!(unitDef instanceof RWGridGraphDefImpl))
				return;

			RWGridGraphDefImpl gg = (RWGridGraphDefImpl)unitDef;

			SimpleList attrs = gg.getViewInstanceImpl().getTemplateImpl().getTemplateAttributes();
			for (int i = 0, cnt = attrs.size(); i < cnt; i++)
			{
				// Matches by attribute ID rather than by object identity, and the break removes
				// only the first match in each template.
				if (((WebTemplateAttributeImpl)attrs.item(i)).getAttributeID().equals(deObject.getOiImpl().getID()))
				{
					attrs.remove(i);
					break;
				}
			}

			// Runs for every grid/graph visited, even when no attribute matched and nothing was
			// removed.
			gg.addDeltas(true);
		}

		public void onStartSection(RWSection rwSection)
		{
		}

		public void onEndSection(RWSection rwSection)
		{
		}
	}

	private static class NameComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			// Orders by name ignoring case, then by ID on a tie; for example, "Sales" and "sales"
			// compare equal on name, so their IDs decide the order.
			int res = ((RWUserDEObject)o1).getName().compareToIgnoreCase(((RWUserDEObject)o2).getName());
			if (res == 0)
				res = ((RWUserDEObject)o1).getID().compareToIgnoreCase(((RWUserDEObject)o2).getID());
			return res;
		}
	}

	// //////////////////////////
	//  State Methods
	// //////////////////////////

	void buildStateOis(WebXMLBuilder b, WebObjectInfoImpl oiMap)
	{
		// An empty collection contributes no dependencies.
		if (size() > 0)
		{
			for (int i = 0, cnt = size(); i < cnt; i++)
			{
				getImpl(i).buildStateOis(b, oiMap);
			}
		}
	}

	void buildStateBody(WebXMLBuilder b, WebObjectInfoImpl oiMap, int flags)
	{
		if (size() > 0)
		{
			// Nothing is written for an empty collection; otherwise the wrapper's "cn" attribute
			// carries the object count, so three objects give cn="3" followed by three child
			// bodies.
			b.addChild("rwdscons");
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
		private RWUserDEObjectImpl deObject;
		
		public UserAttributesHandler(SAXSupport p, WebObjectInfoImpl oiMap)
		{
			super(p, oiMap);
		}

		protected void doStartElement(String uri, String localName, String qName,
				AttributesXt attributes) throws SAXException
		{
			// Depth 1 means a direct child of the collection element; deeper elements are left to
			// the child object's own handler.
			if (depth == 1)
			{
				if ("rwdscon".equals(localName))
				{
					// The object starts with no object info, and its own handle call fills it in
					// from the element's contents.
					deObject = new RWUserDEObjectImpl(parent, null);
					deObject.handle(parser, localName, attributes, _oiMap);
				}
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws SAXException
		{
			if (depth == 1)
			{
				if ("rwdscon".equals(localName))
				{
					// Adding at the end tag places the object in the list only after its whole
					// element has been parsed.
					objects.add(deObject);
				}
			}
		}
	}

}
