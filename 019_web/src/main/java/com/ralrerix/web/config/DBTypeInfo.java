/*
 * Describes a "dbType" element with a name (n, the key) and three integer attributes: a value in
 * v, a display code in disp, and catSQL. Only the name gets an empty-string default; the integers
 * come back as getIntAttribute returns them.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * An object for reading dbType configuration elements
 *
 */
public class DBTypeInfo extends AbstractConfigurationElement 
{
	public static final String NODE_DBTYPE     = "dbType";
	protected static final String ATT_NAME       = "n";
	protected static final String ATT_VALUE      = "v";
	protected static final String ATT_DISPLAY      = "disp";
	protected static final String ATT_CATSQL     = "catSQL";

	public DBTypeInfo( )
	{
		setNodeName(NODE_DBTYPE);
	}

	@Override
	protected String getKeyAttribute() { return ATT_NAME; }
	
	public String  getName() { 
        String name = getStrAttribute(ATT_NAME);
        return name == null ? "" : name;
    }
    public void setName(String name)   {  setStrAttribute(ATT_NAME,name); }

    /**
     * Value, display and catSQL follow one pattern: each setter writes an int attribute that its
     * getter reads back.
     */
    public int     getValue() { return getIntAttribute(  ATT_VALUE ); }
    public void    setValue(int value) {  setIntAttribute(  ATT_VALUE, value); }
    
    public int    getDisplay() { return getIntAttribute(  ATT_DISPLAY ); }
    public void    setDisplay(int value) {  setIntAttribute(  ATT_DISPLAY, value); }

    public int     getCatSQL() { return getIntAttribute( ATT_CATSQL   );  }
    public void    setCatSQL(int catSQL) {
		setIntAttribute( ATT_CATSQL  , catSQL);
	}
}
