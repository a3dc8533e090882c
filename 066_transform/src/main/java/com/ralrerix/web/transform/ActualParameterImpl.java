/*
 * Catalog element for one actual parameter, storing its name, catalog value, order and source as
 * attributes. It finds its formal parameter by walking up the parents to the enclosing Style and
 * looking up its own name in that style's transform. The value then comes either from the catalog
 * string converted to the formal parameter's type, when the source is "constant", or from the
 * style catalog's SourceLookup registered for the source. The formal parameter and constant value
 * are cached in fields that clearCaches empties.
 */
package com.ralrerix.web.transform;

import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.log.Level;

/**
 * The implementation of the {@link ActualParameter} interface.
 */
public class ActualParameterImpl extends AbstractStyleCatalogElement
	implements ActualParameter
{
	private static final String CLASSNAME = ActualParameterImpl.class.getName();
	protected static final String NODE_ACTUAL_PARAMETER = "ActualParameter";
	protected static final String ATT_NAME = "name";
	protected static final String ATT_TYPE = "type";
	protected static final String ATT_VALUE = "value";
	protected static final String ATT_ORDER = "order";
	protected static final String ATT_SOURCE = "source";
	
	/**
	 * Cached formal parameter; reset on rename and by clearCaches because the lookup depends on
	 * the name.
	 */
	private FormalParameter _formalParameter = null;
	/**
	 * Holds a value set through setValue or a converted constant; values fetched through a
	 * SourceLookup are never stored here.
	 */
	private Object _value = null;

	/**
	 * Constructor.
	 */
	public ActualParameterImpl()
	{   
	    super();
	}
    
	ActualParameterImpl(String name, ActualParametersImpl.ActualParamHashList actualParams, 
            StyleCatalog catalog, ReadWriteLock readWriteLock) {
		// Only the name is kept; the other constructor arguments are not used by this class.
		this.setName(name);
	}

	protected void clearCaches() {
		super.clearCaches();
		_value = null;
		_formalParameter = null;
	}

	public String getName()
	{
		return getStrAttribute(ATT_NAME);
	}
    
    public void setName(String name)
    {
        setStrAttribute(ATT_NAME, name);
        // The cached formal parameter belonged to the old name, so it is dropped and looked up
        // again on next use.
        _formalParameter = null;
    }
	
    private FormalParameter getFormalParameter(Transform transform) {
		if (transform == null)
			return null;

		FormalParameters formalParams = transform.getFormalParams();
		if (formalParams == null)
			return null;

		FormalParameter formalParameter = null;
		try {
			// A name the transform does not declare ends up as null instead of an exception.
			formalParameter = formalParams.getFormalParameter(getName());
		} catch (IllegalArgumentException e) {
			// There is no formal parameter associated with this actual parameter
		}
		
		return formalParameter;
	}

	/**
	 * @see com.ralrerix.web.transform.ActualParameter#getFormalParam(com.ralrerix.web.transform.Transform)
	 */
	public FormalParameter getFormalParam(Transform transform) {
	    return getFormalParameter(transform);
	}
	
    public FormalParameter getFormalParam()
    {
		// Only a found parameter is cached; a null result is looked up again on every call.
		if (_formalParameter == null) {
			TransformDefn transformDefn = getTransformDefn();
			if (transformDefn == null) {
				return null;
			} else {
			    _formalParameter = getFormalParameter(transformDefn.getTransform());
			}
		}

		return _formalParameter;
    }
    
    public void setFormalParam(FormalParameter formalParam) throws IllegalArgumentException
    {
        if (formalParam == null)
        {
            IllegalArgumentException ex = new IllegalArgumentException("Cannot set a null formal parameter.");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "setFormalParam", "EXCEPTION", ex);
            throw ex;
        }
        else if (formalParam.getName().equals(getName()))
            _formalParameter = formalParam;
        else
        {
            setName( formalParam.getName() );
            _formalParameter = formalParam;
        }
    }

	/**
	 * @see ActualParameter#isMatched()
	 */
	public boolean isMatched() {
	    // Without a context a non-constant parameter is checked against its catalog string
	    // converted as a constant.
	    return isMatched(null);
	}

    /**
     * @see ActualParameter#isMatched()
     */
    public boolean isMatched(StyleRequestContext context) {
        FormalParameter formalParameter = getFormalParam();
		// Without a formal parameter there is no type to check against, so the parameter counts as
		// unmatched.
		if (formalParameter == null) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "isMatched", "Cannot match actual parameter: " 
			        + "there is no formal parameter associated with this name " + getName());
			return false;
		}
        
		try {
			Object value = getValue(context);
			if (value == null)
				return false;
			// checkValue signals a bad value with IllegalArgumentException, which becomes false
			// below.
			formalParameter.checkValue(value);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
    }
	
	public String getCatalogValue()
	{
		return getStrAttribute(ATT_VALUE);
	}
	
    public void setCatalogValue(String value)
    {
        setStrAttribute(ATT_VALUE, value);
    }

    /**
     * @see com.ralrerix.web.transform.ActualParameter#getValue()
     */
    public Object getValue() {
        return getValue(null);
    }
    
    /**
     * @see com.ralrerix.web.transform.ActualParameter#getValue()
     */
    public Object getValue(StyleRequestContext context) {
    	// Only constant sources fill the cache. For example, source "request", no context, catalog
    	// value "5" and type 2 returns Integer 5 without storing it.
    	if (_value == null) {
	    	if (isStatic()) {
	    		_value = getConstantValue();
	    	} else if (context == null) {
	    	    return getConstantValue();
	    	} else {
	    		SourceLookup sourceLookup = getSourceLookup();
	    		if (sourceLookup == null) {
	    			Log.logger.logp(Level.WARNING, CLASSNAME, "getValue", "Cannot get actual parameter '" + getName() 
	    			        + "' value: there is no source associated with this name " + getSource());
	    			return null;
	    		}
	    		
	    		try {
	    			// Dynamic values are fetched on each call; a WebTransformException gives null.
	    			return sourceLookup.getValue(getSource(), getCatalogValue(), getType(), context);
	    		} catch (WebTransformException e) {
	    			return null;
	    		}
	    	} 
    	}
    		
    	return _value;
    }

    /**
     * @see com.ralrerix.web.transform.ActualParameter#hasValue()
     */
    public boolean hasValue() {
        return hasValue(null);
    }
    
    /**
     * @see com.ralrerix.web.transform.ActualParameter#hasValue()
     */
    public boolean hasValue(StyleRequestContext context) {
	    // For constant sources only the presence of the catalog string is checked, so a string
	    // that later fails conversion still counts as a value.
	    if (_value != null) {
	        return true;
	    } else if (isStatic()) {
	        return getCatalogValue() != null;
	    } else {
	        SourceLookup sourceLookup = getSourceLookup();
	        if (sourceLookup == null) {
	            return false;
	        }
	        
	        return sourceLookup.hasValue(getSource(), getCatalogValue(), getType(), context);
	    }            
	}
    
    /**
     * @see ActualParameter#setValue(java.lang.Object)
     */
    public void setValue(Object value) throws IllegalArgumentException {
        _value = value;
        // The string form is kept in the catalog so the value persists as an attribute; null is
        // stored as the empty string.
        setCatalogValue(value == null ? "" : value.toString());
    }
        
    private SourceLookup getSourceLookup() {
    	StyleCatalog styleCatalog = getStyleCatalog();
    	if (styleCatalog == null) {
			Log.logger.logp(Level.WARNING, CLASSNAME, "getSourceLookup", "Cannot get source lookup for actual parameter '" 
			        + getName() + "': there is no style catalog associated with actual paramterer ");
			return null;
		}
    	
    	// Lookups are registered in the style catalog under the source name.
    	return styleCatalog.getSourceLookup(getSource());
    }
    
    private boolean isStatic() {
    	// A missing source attribute counts as constant, because getSource returns "constant" for
    	// null.
    	return "constant".equals(getSource());
    }
    
	public int getOrder()
	{
		return getIntAttribute(ATT_ORDER);
	}

	public void setOrder(int order)
	{
		setIntAttribute(ATT_ORDER, order);
	}

	/**
	 * @see ActualParameter#getSource()
	 */
	public String getSource() {
		String source = getStrAttribute(ATT_SOURCE);
		return source == null ? "constant" : source;
	}

	/**
	 * @see ActualParameter#setSource(java.lang.String)
	 */
	public void setSource(String source) {
		setStrAttribute(ATT_SOURCE, source);
	}

	private Object getConstantValue() {
		String value = getCatalogValue();
		// The type comes from the formal parameter; with none it is 0 and the raw string is
		// returned.
		switch (getType()) {
		case 2: // integer
			try {
				// Integer.decode also accepts hex and octal forms, so "0x1F" gives 31 and "010"
				// gives 8.
				return Integer.decode(value);
			} catch (NumberFormatException e) {
				Log.logger.logp(Level.WARNING, CLASSNAME, "getConstantValue", "Value " + value + " is not an Integer", e);
				return null;
			}
		case 3: // float
			try {
				return Float.valueOf(value);
			} catch (NumberFormatException e) {
				Log.logger.logp(Level.WARNING, CLASSNAME, "getConstantValue", "Value " + value + " is not a float", e);
				return null;
			}
		case 4: // boolean
			// Any string other than "true" in any letter case, including null, becomes false.
			return Boolean.valueOf(value);
		default:
			return value;
		}
	}

	public int getType()
	{
	    FormalParameter formalParameter = getFormalParam();
		if (formalParameter == null)
		    return 0;
			
		return formalParameter.getType();
	}

	protected TransformDefn getTransformDefn() {
	    return getTransformDefn(getParent());
	}
	
	/**
	 * Climbs parents recursively until a Style is found or the root is passed, and returns null
	 * when no Style encloses this element.
	 */
	private TransformDefn getTransformDefn(AbstractConfigurationElement node) {
		if (node instanceof Style) {
			return ((Style)node).getTransformDefn();
		}
		
		if (node == null) {
			return null;
		}
		
		return getTransformDefn(node.getParent());
	}
	
	protected String getKeyAttribute() {
        // The name attribute is this element's key attribute.
        return ATT_NAME;
    }
}
