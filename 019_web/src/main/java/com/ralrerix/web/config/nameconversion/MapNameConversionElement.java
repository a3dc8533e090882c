/*
 * One name-conversion entry. All of its fields are string attributes read and written through the
 * base class accessors, and its node text is used as well. The id attribute is its key.
 * getUniqueName combines four of the attributes into one identifying string.
 */
package com.ralrerix.web.config.nameconversion;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class MapNameConversionElement  extends AbstractConfigurationElementList {
	
	public static final String NODE_NAME_CONVERSION_ELEMENT = "elem";
	public static final String ATT_ID = "id";
	public static final String ATT_NAME = "n";
	public static final String ATT_ROLE = "role";
	public static final String ATT_SECONDARY_FIELD_VALUE = "sfv";
	public static final String ATT_SHAPE_ID = "shapeId";
	public static final String ATT_SCOPE = "scope";
	
	public MapNameConversionElement() {
		super();
		setNodeName(NODE_NAME_CONVERSION_ELEMENT);
	}

	@Override
	protected boolean useNodeValue() {
		return true;
	}

	@Override
	protected String getKeyAttribute() {
		// Makes id the key attribute for each entry.
		return ATT_ID;
	}	
	
	public String getID() {
		return getStrAttribute(ATT_ID);
	}
	
	public void setID(String elementID) {
		setStrAttribute(ATT_ID, elementID);
	}

	public String getName() {
		return getStrAttribute(ATT_NAME);
	}
	
	public void setName(String elementName) {
		setStrAttribute(ATT_NAME, elementName);
	}	

	public String getRole() {
		return getStrAttribute(ATT_ROLE);
	}
	
	public void setRole(String elementRole) {
		setStrAttribute(ATT_ROLE, elementRole);
	}

	public String getSecondaryFieldValue() {
		return getStrAttribute(ATT_SECONDARY_FIELD_VALUE);
	}
	
	public void setSecondaryFieldValue(String secondaryFieldValue) {
		setStrAttribute(ATT_SECONDARY_FIELD_VALUE, secondaryFieldValue);
	}

	public String getShapeId() {
		return getStrAttribute(ATT_SHAPE_ID);
	}
	
	public void setShapeId(String shapeId) {
		setStrAttribute(ATT_SHAPE_ID, shapeId);
	}	

	public String getScope() {
		return getStrAttribute(ATT_SCOPE);
	}
	
	public void setScope(String elementScope) {
		setStrAttribute(ATT_SCOPE, elementScope);
	}
	
	/**
	 * Joins name, secondary field value, role and shape id in that order with no separator, and
	 * leaves out empty or null ones. For example, name "A", role "r" and shape id "7" give "Ar7".
	 * Id and scope are not included. Different splits can give the same text: name "A" with role
	 * "B1" and name "AB" with role "1" both give "AB1".
	 */
	public String getUniqueName() {
		StringBuilder uniqueName = new StringBuilder();// element name + secondary field value + role + shapeId
		uniqueName.append(StringUtils.isNotEmpty(getName())? getName(): "");
		uniqueName.append(StringUtils.isNotEmpty(getSecondaryFieldValue())? getSecondaryFieldValue(): "");
		uniqueName.append(StringUtils.isNotEmpty(getRole())? getRole(): "");
		uniqueName.append(StringUtils.isNotEmpty(getShapeId())? getShapeId(): "");
		return uniqueName.toString();
	}
}
