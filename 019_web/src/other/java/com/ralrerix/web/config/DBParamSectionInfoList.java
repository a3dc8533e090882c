/*
 * Represents a "dbParamSection" element that is keyed by its name n and is also a list of
 * "dbParam" children, each read as DBParamInfoList, which in turn lists its own dbParamVal
 * entries. It also carries a description id and a default-section flag.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * An object for reading dbParamSection configuration elements
 *
 */
public class DBParamSectionInfoList extends AbstractConfigurationElementList 
{
	public static final String NODE_DBPARAMSECTION = "dbParamSection";
	protected static final String ATT_NAME           = "n";
	protected static final String ATT_DESCID         = "ids";
	protected static final String ATT_DEFAULTSECTION = "defaultSection";

	public DBParamSectionInfoList( )
	{
		setNodeName(NODE_DBPARAMSECTION);

		//subElements
		registerElementInList("dbParam", DBParamInfoList.class );
	}

	/**
	 * Returns the parameter at the given position in this section, cast to DBParamInfoList.
	 */
	public DBParamInfoList getDBParam(int index) { return (DBParamInfoList) get(index); }

	@Override
	protected String getKeyAttribute() { return ATT_NAME; }

	public String   getName() { 
		String name = getStrAttribute(ATT_NAME);
		return name  == null ? "" : name;
	}
	public void setName(String name)   {  setStrAttribute(ATT_NAME,name); }

	public int     getDescId() { return getIntAttribute(   ATT_DESCID  );  }
	public void    setDescId(int id) {  setIntAttribute(   ATT_DESCID , id); }

	/**
	 * The default-section flag is read with getBoolAttribute and no explicit fallback, and the
	 * setter writes it back as a boolean attribute.
	 */
	public boolean getDefSection() { return getBoolAttribute(  ATT_DEFAULTSECTION ); }
	public void    setDefSection(boolean f) {  setBoolAttribute( ATT_DEFAULTSECTION , f); }
}
