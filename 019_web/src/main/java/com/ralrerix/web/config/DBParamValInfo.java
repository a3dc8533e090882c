/*
 * Holds one "dbParamVal" entry of a dbParam list: a name in n that serves as its key, a string
 * value in v, and an integer description id in ids.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * An object for reading dbParamVal configuration elements
 */
public class DBParamValInfo extends AbstractConfigurationElement 	{
	public static final String NODE_DBPARAMVAL      = "dbParamVal";
	protected static final String ATT_NAME            = "n";
	protected static final String ATT_VALUE           = "v";
	protected static final String ATT_DESCID          = "ids";

	public DBParamValInfo( )
	{
		setNodeName(NODE_DBPARAMVAL);
	}

	@Override
	protected String getKeyAttribute() { return ATT_NAME; }

	public String getName() { 
		String name = getStrAttribute( ATT_NAME );
		return name == null ? "" : name;
	}
	public void setName(String name) { setStrAttribute( ATT_NAME, name); }
	
	/**
	 * Unlike getName, getValue returns null when v is absent, so callers that compare values must
	 * allow for null.
	 */
	public String  getValue() { return getStrAttribute( ATT_VALUE  );   }
	public void    setValue(String value) { setStrAttribute( ATT_VALUE, value  ); }

	public int     getDescId() { return getIntAttribute( ATT_DESCID   );  }
	public void    setDescId(int id) {  setIntAttribute( ATT_DESCID , id); }
}
