/*
 * A shape field in a document definition whose only extra state is an int shape type, 2 unless set
 * otherwise. The value travels as the flv attribute: it is read in handleTag, written in
 * buildUnitTag and sent as rw_field_value in edit deltas, each time after the superclass handles
 * the common field data.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWShapeDef;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class RWShapeDefImpl extends RWFieldDefImpl implements RWShapeDef {

	private int shapeType = 2;
	
	RWShapeDefImpl(String stringUnitId, RWDefinitionImpl rw)
	{
		super(101, stringUnitId, rw);
	}
	
	public int getShapeType()
	{
		return shapeType;
	}
	
	public void setShapeType(int type)
	{
		this.shapeType = type;
	}
	
	void handleTag(SAXSupport sax, String name, Attributes attrs, WebObjectInfoImpl info) throws SAXException
	{
		super.handleTag(sax, name, attrs, info);
		
		// Overwrites any type set earlier with the value parsed from this tag.
		shapeType = SAXSupport.getIntAttribute(name, attrs, "flv", 2);
	}
	
	void buildUnitTag(WebXMLBuilder xml, WebObjectInfoImpl info, int flags)
	{
		super.buildUnitTag(xml, info, flags);
		
		xml.addAttribute("flv", shapeType);
	}
	
	int getDssFieldType()
	{
		return 1;
	}
	
	void generateEditDeltaBody(RWDelta delta)
	{
		super.generateEditDeltaBody(delta);

		delta.addValueTag("rw_field_value", shapeType);
	}
	
	void onAdd()
	{
		// The width mode is fixed for this field type before the superclass add runs.
		getRwDefImpl().fixDefaultWidthMode(getType());
		super.onAdd();
	}
}
