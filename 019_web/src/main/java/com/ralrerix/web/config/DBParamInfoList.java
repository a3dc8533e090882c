/*
 * Represents a "dbParam" element that is both a configuration element with many attributes of its
 * own and a list whose entries are "dbParamVal" children, read as DBParamValInfo. Its name
 * attribute n is the key. Most string getters turn an absent attribute into an empty string. The
 * integer getters fill in fixed defaults in two ways: isgroup and driverMode check for
 * Integer.MIN_VALUE, while scope and selectorOption go through the two-argument getIntAttribute.
 * Setters write values straight back through the base class's typed setters.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * An object for reading dbParam configuration elements
 *
 */
public class DBParamInfoList extends AbstractConfigurationElementList 
{
	public static final String NODE_DBPARAM        = "dbParam";
	/**
	 * n and ids use the same spellings as in DBParamValInfo and DBParamSectionInfoList, while tp
	 * and stp hold the values behind getType and getSubType.
	 */
	protected static final String ATT_NAME           = "n";
	protected static final String ATT_TYPE           = "tp";
	protected static final String ATT_SUBTYPE        = "stp";
	protected static final String ATT_DESCID         = "ids";
	protected static final String ATT_FIELD          = "field";
	protected static final String ATT_DEFAULTVALUE   = "defaultValue";
	protected static final String ATT_REQUIRED      = "required";
	protected static final String ATT_ISGROUP       = "isgroup";
	protected static final String ATT_GROUP         = "group";
	protected static final String ATT_GROUPID       = "groupid";
	protected static final String ATT_DISPLAY       = "display";
	protected static final String ATT_PROPFORMAT    = "propformat";
	protected static final String ATT_PROPSET       = "propset";
	protected static final String ATT_PROP          = "prop";
	protected static final String ATT_PROPFIELD     = "propfield";
	protected static final String ATT_DRIVERMODE     = "driverMode";
	protected static final String ATT_SCOPE         = "scope";
	protected static final String ATT_HELP          ="help";
	protected static final String ATT_SELECTOROPTION = "selectorOption";

	/**
	 * Children registered with registerElementInList under "dbParamVal" become the indexed entries
	 * that getDBParamVal reads.
	 */
	public DBParamInfoList( ) {
		setNodeName(NODE_DBPARAM);

		//subElements
		registerElementInList("dbParamVal", DBParamValInfo.class );
	}

	/**
	 * The index goes straight to the base list's get and the entry is cast to DBParamValInfo.
	 */
	public DBParamValInfo getDBParamVal(int index) { return (DBParamValInfo) get(index); }

	@Override
	protected String getKeyAttribute() { return ATT_NAME; }

	/**
	 * Name, type, subtype, field, default value, group, group id, display, property format,
	 * property set, property, prop field and help all map a null attribute to "", so callers can
	 * compare them without null checks.
	 */
	public String  getName() {
        String name = getStrAttribute(ATT_NAME);
        return name == null ? "" : name;
    }
	public void setName(String name)   {  setStrAttribute(ATT_NAME,name); }
	
	public String getType() {
		String type = getStrAttribute(ATT_TYPE);
        return type == null ? "" : type;
	}
	
	public void setType(String type) { setStrAttribute(ATT_TYPE,type); }
	
	public String getSubType() {
		String subType = getStrAttribute(ATT_SUBTYPE);
		return subType == null ? "" : subType;
	}
	
	public void setSubType(String subType) { setStrAttribute(ATT_SUBTYPE, subType); }

    /**
     * The description id is returned as getIntAttribute yields it, with no default filled in.
     */
    public int     getDescId() { return getIntAttribute( ATT_DESCID );  }
    public void    setDescId(int id) { setIntAttribute( ATT_DESCID , id); }

    public String getField() {
    	String field = getStrAttribute(ATT_FIELD);
        return field == null ? "" : field;
    }
    public void setField(String field) { setStrAttribute(ATT_FIELD,field); }
    
    public String getDefaultValue() {
    	String defaultValue = getStrAttribute(ATT_DEFAULTVALUE);
        return defaultValue == null ? "" : defaultValue;
    }
    public void setDefaultValue(String defaultValue) { setStrAttribute(ATT_DEFAULTVALUE,defaultValue); }

    /**
     * The required flag is read through getBoolAttribute with no fallback given here, so its value
     * when absent is whatever that base method returns.
     */
    public boolean  required() { return getBoolAttribute( ATT_REQUIRED ); }
    public void    setRequired(boolean f) { setBoolAttribute( ATT_REQUIRED , f);}
    
    public int getIsGroup()
    {
    	// Integer.MIN_VALUE is treated as a missing isgroup, so an element without the attribute
    	// reads as 0; a value actually stored as Integer.MIN_VALUE also reads as 0.
    	int isGroup = getIntAttribute(ATT_ISGROUP);
    	return isGroup == Integer.MIN_VALUE ? 0 : isGroup;
    }
    public void setIsGroup(int isgroup) { setIntAttribute( ATT_ISGROUP , isgroup); }
    
    public String getGroup() {
    	String group = getStrAttribute(ATT_GROUP );
    	return group == null ? "" : group;
    }
    public void setGroup(String group) { setStrAttribute( ATT_GROUP , group); }
    
    public String getGroupID() {
    	String groupID = getStrAttribute( ATT_GROUPID);
    	return groupID == null ? "" : groupID;
    }
    public void setGroupID(String groupID) { setStrAttribute(ATT_GROUPID, groupID); }
    
    public String getDisplay() {
    	String display = getStrAttribute(ATT_DISPLAY );
    	return display == null ? "" : display;
    }
    public void setDisplay(String display) { setStrAttribute( ATT_DISPLAY , display); }
    
    public String getPropertyFormat() {
    	String propFormat = getStrAttribute(ATT_PROPFORMAT );
    	return propFormat == null ? "" : propFormat;
    }
    public void setPropertyFormat(String propFormat) { setStrAttribute(ATT_PROPFORMAT, propFormat); }
    
    public String getPropertySet() {
    	String propSet = getStrAttribute(ATT_PROPSET);
    	return propSet == null ? "" : propSet;
    }
    public void setPropertySet(String propSet) { setStrAttribute(ATT_PROPSET, propSet); }
    
    public String getProperty() {
    	String property = getStrAttribute(ATT_PROP);
    	return property == null ? "" : property;
    }
    public void setProperty(String property) { setStrAttribute(ATT_PROP, property); }
    
    public String getPropField() {
    	String propField = getStrAttribute( ATT_PROPFIELD);
    	return propField == null ? "" : propField;
    }
    public void setPropField(String propField) { setStrAttribute(ATT_PROPFIELD, propField); }
    
    public int getDriverMode() {
    	int driverMode = getIntAttribute(ATT_DRIVERMODE );
    	// A missing driverMode, seen as Integer.MIN_VALUE, becomes 1 rather than 0, so elements
    	// without the attribute read as mode 1.
    	return driverMode == Integer.MIN_VALUE ? 1 : driverMode;
    }
    public void setDriverMode(int mode) { setIntAttribute(  ATT_DRIVERMODE, mode); }
    
    /**
     * Scope uses the two-argument getIntAttribute with 3 as the fallback instead of the MIN_VALUE
     * check used above; setScope stores any int it is given.
     */
    public int getScope() { return getIntAttribute(      ATT_SCOPE, 3);  }
    
	public void setScope(int scope) {	setIntAttribute( ATT_SCOPE, scope); }
	
	public String getHelp() { 
		String help = getStrAttribute(ATT_HELP);
		return help == null ? "" : help;
	}
	
	public void setHelp(String help) { setStrAttribute(ATT_HELP, help); }
	
	public int getSelectorOption() {
		// Selector option falls back to 0 through the same two-argument form.
		return getIntAttribute(ATT_SELECTOROPTION, 0);
	}
	public void setSelectorOption(int option) {
		setIntAttribute(ATT_SELECTOROPTION, option);
	}
}
