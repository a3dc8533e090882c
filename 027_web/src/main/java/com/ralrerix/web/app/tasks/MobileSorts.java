package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * The sorts of one mobile axis, in the order of the sort elements of its sorts element. Each sort
 * names the unit it sorts by its 1-based position on the axis (pos) and its direction (asc, 1 for
 * ascending, the default).
 */
class MobileSorts
{
	MobileSorts(MobileAxis axis)
	{
		_axis = axis;
		_sorts = new ArrayList();
	}

	int size()
	{
		return _sorts.size();
	}

	/**
	 * The unit the i-th sort is on, or null when its position is not on the axis.
	 */
	MobileUnit getUnit(int i)
	{
		int position = ((int[]) _sorts.get(i))[0];
		if (position < 1 || position > _axis.size())
			return null;
		return _axis.getMobileUnit(position - 1);
	}

	boolean isAscending(int i)
	{
		return ((int[]) _sorts.get(i))[1] == 1;
	}

	// The XML tag <sorts> .. </sorts>
	void handleSorts(SAXSupport parser, String localName)
	{
		// The handler pushes itself on the parser and receives the sort elements of this element.
		new SortsHandler(parser);
	}

	private final MobileAxis _axis;
	private final List _sorts;

	private class SortsHandler extends AbstractHandler
	{
		SortsHandler(SAXSupport p)
		{
			super(p);
		}

		protected void doStartElement(String uri, String localName, String name, AttributesXt attr) throws SAXException
		{
			// <sort pos="1" asc="1"/>
			if ("sort".equalsIgnoreCase(localName))
				_sorts.add(new int[] { attr.getIntValue("pos", 0), attr.getIntValue("asc", 1) });
		}

		protected void doEndElement(String uri, String localName, String name) throws Exception
		{}
	}
}
