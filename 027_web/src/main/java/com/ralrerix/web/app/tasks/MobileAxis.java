/*
 * Holds one numbered axis of parsed units, adding a MobileUnit for each unit element in the order
 * a SAX handler meets them. A sorts element goes to a single, lazily created MobileSorts that
 * keeps this axis as its owner.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

class MobileAxis
{
	MobileAxis(int axisIndex)
	{
		init(axisIndex);
	}

	private void init(int axisIndex)
	{
		_axisIndex = axisIndex;
		_units = new ArrayList();
	}

	int getIndex()
	{
		return _axisIndex;
	}

	MobileUnit getMobileUnit(int i)
	{
		return (MobileUnit) _units.get(i);
	}

	int size()
	{
		return _units.size();
	}

	MobileSorts getSorts()
	{
		if (_sorts == null)
			_sorts = new MobileSorts(this);
		return _sorts;
	}

	/**
	 * Positions are one-based, so the first unit gives 1; a unit this axis does not hold gives 0,
	 * because indexOf returns -1.
	 */
	int positionOf(MobileUnit mobileunit)
	{
		return _units.indexOf(mobileunit) + 1;
	}

	void handleAxis(SAXSupport parser, String localName, AttributesXt attributesXt)
	{

		AxisHandler axisHandler = new AxisHandler(parser);
	}

	/**
	 * Each call appends a new unit, so the units stay in the order their elements were read.
	 */
	MobileUnit getNewUnit()
	{
		MobileUnit mobileUnit = new MobileUnit(this);
		_units.add(mobileUnit);
		return mobileUnit;
	}

	private List _units;
	private MobileSorts _sorts;
	private int _axisIndex;

	private class AxisHandler extends AbstractHandler
	{

		AxisHandler(SAXSupport p)
		{
			super(p);
		}

		protected void doStartElement(String uri, String localName, String name, AttributesXt attr) throws SAXException
		{

			// Tag names match ignoring case, and other child elements are ignored. Each unit
			// element adds a new unit that parses its own content; sorts go to the one shared
			// MobileSorts.
			if ("unit".equalsIgnoreCase(localName))
				MobileAxis.this.getNewUnit().handleUnit(parser, localName, attr);
			else if ("sorts".equalsIgnoreCase(localName))
				MobileAxis.this.getSorts().handleSorts(parser, localName);
		}

		protected void doEndElement(String uri, String localName, String name) throws Exception
		{}
	}
}
