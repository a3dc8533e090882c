package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.WebObjectInfo;

/**
 * One unit of a mobile axis, as read from a unit element of the mobile state xml. The attributes
 * carry the names the page-by xml sent to the client uses: unit_type, id, tp, ceid and cename.
 * The object is looked up on the report template when the state is restored; until then, and for
 * the metrics unit or an object the template lacks, it is null.
 */
class MobileUnit
{
	MobileUnit(MobileAxis axis)
	{
		_axis = axis;
	}

	// The XML tag <unit unit_type=".." id=".." tp=".." ceid=".." cename=".."/>
	void handleUnit(SAXSupport parser, String localName, AttributesXt attr) throws SAXSupportException
	{
		_unitType = attr.getIntValue("unit_type", 0);
		_objectID = attr.getStrValue("id", null);
		_objectType = attr.getIntValue("tp", 0);
		_elementId = attr.getStrValue("ceid", null);
		_elementName = attr.getStrValue("cename", null);
	}

	MobileAxis getAxis()
	{
		return _axis;
	}

	/**
	 * 1-based position of this unit on its axis.
	 */
	int position()
	{
		return _axis.positionOf(this);
	}

	int getUnitType()
	{
		return _unitType;
	}

	String getObjectID()
	{
		return _objectID;
	}

	int getObjectType()
	{
		return _objectType;
	}

	WebObjectInfo getObject()
	{
		return _object;
	}

	void setObject(WebObjectInfo object)
	{
		_object = object;
	}

	/**
	 * ID of the element the unit showed on the client, if it was a page-by unit.
	 */
	String getElementId()
	{
		return _elementId;
	}

	String getElementName()
	{
		return _elementName;
	}

	private final MobileAxis _axis;
	private int _unitType;
	private String _objectID;
	private int _objectType;
	private String _elementId;
	private String _elementName;
	private WebObjectInfo _object;
}
