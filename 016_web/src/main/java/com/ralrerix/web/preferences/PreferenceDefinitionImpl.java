package com.ralrerix.web.preferences;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;

import org.xml.sax.Attributes;

/**
 * PreferenceDefinitionImpl represents an old style PrefMan 
 * preference.
 * This class extends {@link PreferenceDefinitionBase}, and provides some
 * functionality over the base class, in particular the API for xml load/save 
 * using {@link XMLBuilder}.
 */
public class PreferenceDefinitionImpl extends PreferenceDefinitionBase
{
    /**
     * The class name for logging
     */
    private static final String CLASSNAME = PreferenceDefinitionImpl.class.getName();

    /**
     * The attribute name for the scope
     */
    public static final String Att_Scope = "scp";

    /**
     * This is for a special attribute in the xml. The class, if present,
     * gives the class that should be used to handle the preference, which
     * is derived from the {@link PreferenceDefinitionImpl} class.
     */
    public static final String Att_Class = "class";

    /**
     * Indicates whether this preference should be propagated to the cluster peer machines.
     * The allowable values are "true" and "false".  The default is "true"
     */
    public static final String Att_ClusterPropagate = "clusterPropagate";

    /**
     * Element names used when the allowable values are written out as child elements of the
     * preference node.
     */
    public static final String Tag_AllowableValues = "allowableValues";
    public static final String Tag_AllowableValue  = "allowableValue";

    /**
     * This is for a special attribute in the xml. The des-id gives the ID that 
     * should be used to localize the description.
     */
    public static final String Att_DescriptionID = "des-id";

    /**
     * Create a new instance of preference definition class using the
     * given node name, and node levels
     * 
     * @param name the name for the new preference
     * @param levels specifies how this preference propagates
     */
    protected PreferenceDefinitionImpl(String name, PreferenceLevels levels) throws MSTRUncheckedException
    {
        // The levels must be set before the scope is read from them, since the scope is taken from
        // the same levels object.
        _name = name;
        setEnumPreferenceLevels(levels);
        // this is necessary so that #getScope works correctly
        _scope = levels.getLast();
    }

    /**
     * Creates an unnamed definition; the name and other fields are set afterwards.
     */
    protected PreferenceDefinitionImpl()
    {
        
    }
    
    /**
     * Runs the allowable values check, the data type check and the
     * value transformation, in that order.
     * @return the transformed value.
     */
    final String validateAll(String value, Preferences prefs, Object context) 
    	throws PreferencesException
    {
        // Order matters: allowable values and data type are checked on the raw value, and only
        // then may a subclass rewrite it in validateTransmute.
        validateAllowableValues(value, prefs, context);
        if (!validateDataType(value)) {
            throw new PreferencesException("Not allowed: " + value);
        }
        return validateTransmute(value, prefs, context);
    }
    
    /**
     * Validates the value by delegating to {@link #validateAll(String, Preferences, Object)}.
     * @param value
     * @param context
     * @throws PreferencesException
     */
    @Override
    @Deprecated
    protected void validate(String value, Preferences prefs, Object context) 
	    throws PreferencesException
    {
        // The transformed value is discarded here; callers that need it must call validateAll
        // directly.
        validateAll(value, prefs, context);
    }

    /**
     * Checks if the given value is in the list of allowable
     * values for this preference.
     * @param value the value to check
     * @throws PreferencesException if the given value is not in the list of allowable values.
     */
    protected void validateAllowableValues(String value, Preferences prefs, Object context) throws PreferencesException {
        // A null value, or an empty list of allowable values, means there is no restriction and
        // every value passes.
        if (value == null || getAllowableValues().size() == 0) {
            return;
        }

        // look for the value in list of allowable values
        boolean found = false;
        for (int i = 0; i < getAllowableValues().size(); i++) {
            String allowed = ((PreferenceAllowableValue)getAllowableValues().get(i)).getValue();
            // The comparison is exact and case sensitive; surrounding whitespace is not trimmed.
            if (value.equals(allowed)) {
                found = true;
                break;
            }
        }

        if (!found) {
            throw new PreferencesException("Not allowed: " + value);
        }
    }

    /**
     * This method is called after validation to transform the value if needed.
     * It is sub-classed by specific preference sub-classes
     * @param value the value to transform
     * @return returns the transformed value.
     */
    protected String validateTransmute(String value, Preferences prefs, Object context) throws PreferencesException {
        // The base class returns the value unchanged; subclasses override this to normalize or
        // reject it.
        return value;
    }

    
    /**
     * A full load: every attribute is read, and a missing one resets its field to null or to its
     * default.
     */
    @Override
    protected void setAttributes(Attributes attr, PreferenceLevels levels)
        throws PreferencesException
    {
        this.setAttributes(attr, levels, false);
    }
    
    @Override
    protected void setAttributes(Attributes attr, PreferenceLevels levels, boolean partial)
	    throws PreferencesException
	{
        // The levels are set first because the scope parsing below relies on them.
        setEnumPreferenceLevels(levels);
		if(!partial) {
			// The name is only taken on a full load, so a partial load can never rename an
			// existing definition.
			setName(attr.getValue("n"));
		}
		// On a partial load, an attribute that is absent leaves the current field untouched
		// instead of clearing it.
		if(!partial || attr.getValue("dt")!=null) {
			setType(attr.getValue("dt"));
		}
		if(!partial || attr.getValue("v")!=null) {
			setValue(attr.getValue("v"));
		}
		
		if(!partial || attr.getValue("des")!=null) {
			setDescription(attr.getValue("des"));
		}
		
        String scope = attr.getValue(Att_Scope);
		// On a full load, a missing or empty scope falls back to the last level, matching the
		// constructor.
		if(!partial) {
		    setScope(StringUtils.isNotEmpty(scope) 
			        ? levels.parse(scope) : levels.getLast());
		}else if(StringUtils.isNotEmpty(scope)) {
		    setScope(levels.parse(scope));
		}

		// Cluster propagation defaults to true when the attribute is absent or unreadable.
		if(!partial || attr.getValue(Att_ClusterPropagate)!=null) {
			setClusterPropagate(getBoolValue(attr, Att_ClusterPropagate, true));
		}
	}
	
	@Override
	protected void buildXmlAttributes(XMLBuilder xmlBuilder)
	{
        // Name, value and description are always written, even when empty, so a full reload
        // restores them exactly.
        xmlBuilder.addAttribute("n", XMLUtils.escapeString(getName()));
        xmlBuilder.addAttribute("v", XMLUtils.escapeString(getValue()));
        // The type is only written when it is set, so a full reload sets it back to null.
        if (getType() != null && getType().length() > 0) {
            xmlBuilder.addAttribute("dt", XMLUtils.escapeString(getType()));
        }
        
        xmlBuilder.addAttribute("des", XMLUtils.escapeString(getDescription()));
        xmlBuilder.addAttribute(Att_Scope, getScope().getLabel());

        // The class attribute is only written for subclasses, so the definition can be rebuilt
        // with the same type on load.
        if(getClass()!=PreferenceDefinitionImpl.class) {
        	xmlBuilder.addAttribute(Att_Class, getClass().getName());
        }

        // Only the non default value is written, because a missing attribute reads back as true.
        if(!clusterPropagate()) {
            xmlBuilder.addAttribute(Att_ClusterPropagate, "false");
        }
        
        // Each allowable value becomes its own child element inside a single wrapper element;
        // nothing is written when the list is empty.
        if(!getAllowableValues().isEmpty()) {
            // add subelements, if any?
            xmlBuilder.addChild(Tag_AllowableValues);
            for(int i=0; i<getAllowableValues().size(); i++) {
            	PreferenceAllowableValue value = (PreferenceAllowableValue)getAllowableValues().get(i); 
            	xmlBuilder.addChild(Tag_AllowableValue);
            	value.buildXmlAttributes(xmlBuilder);
            	xmlBuilder.closeElement();
            }
            xmlBuilder.closeElement();
        }
	}

    /**
     * Accepts "true", "1", "false" or "0" after trimming, and is case sensitive. For example " 1 "
     * gives true, while "TRUE" logs an error and returns the default.
     */
    private static boolean getBoolValue(Attributes attr, String varName, 
    									boolean defaultValue) 
    {
        String value = attr.getValue(varName);
    	if(value!=null) {
    		value = value.trim();
    		if(value.equals("true") || value.equals("1")) {
    			return true;
    		}else if(value.equals("false") || value.equals("0")) {
    			return false;
    		}
    		Log.logger.logp(Level.SEVERE, CLASSNAME, "getBoolValue", 
    				"Using default of '" + defaultValue + "' for attribute '"
    				+ varName + "', which must be 0, false, 1, or true"
    				+ " - instead encountered: " + value);
    	}
    	return defaultValue;
    }
	
    /**
	 * The toString method of {@link PreferenceDefinition} is overridden
	 * by this class to output the preference node in a nice xml format. 
	 * @return this definition as an xml fragment string.
	 */
	@Override
	public String toString()
	{
		// The output is the same XML that buildXml produces when saving.
		XMLBuilder xmlBuilder = new XMLBuilder();
		buildXml(xmlBuilder);
		return xmlBuilder.getBuffer().toString();
	}
}
