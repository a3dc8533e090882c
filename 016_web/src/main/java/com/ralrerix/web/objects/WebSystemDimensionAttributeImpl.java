/*
 * Acts as a WebDimensionAttribute for the system dimension, and its only real state is an ID and
 * lock settings. Structural, drilling, filter-setting, highlighting and display operations throw
 * UnsupportedOperationException, while the query methods return fixed values such as null, false
 * or an empty string. handleAttributes replaces the ID and lock fields with values from XML
 * attributes. Until then they keep their defaults: lock type 1, limit 0, an empty reason and a
 * fixed default ID.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupportException;

/**
 * The implementation of WebDimensionAttribute for the system dimension
 *
 */
class WebSystemDimensionAttributeImpl
	implements WebDimensionAttribute {
    
    /**
     * One shared message is used by every method that rejects the call.
     */
    private static final String unsupportedExceptionString= "This operation is not supported by this object.";
    private String id = "00000000000000000000000000000000";
    private int lockLimit = 0;
    private int lockType = 1;
    private String lockReason = "";
    /**
     * Starts empty and is made read-only in the constructor, and nothing in this class adds to it,
     * so getFilters always returns this same empty list.
     */
    private SimpleListObj filters = new SimpleListObj();

    /**
     * constructor
     */
    public WebSystemDimensionAttributeImpl() {
        super();
        // nothing to do with base object
        filters.setReadOnly(true);
    }

    /**
     * Throws rather than answering, so callers that walk dimension attributes must not call this
     * on the system dimension.
     */
    public boolean isEntryPoint() {
        throw new UnsupportedOperationException(unsupportedExceptionString);
    }

    public SimpleList getParents() {
        throw new UnsupportedOperationException(unsupportedExceptionString);
    }

    public SimpleList getChildren() {
        throw new UnsupportedOperationException(unsupportedExceptionString);
    }

    public WebDimension getDimension() {
        throw new UnsupportedOperationException(unsupportedExceptionString);
    }

    public WebDisplayUnits getDrillableUnits() {
        throw new UnsupportedOperationException(unsupportedExceptionString);
    }

    /**
     * Setting a filter is rejected, which matches getFilter always returning null.
     */
    public void setFilter(WebFilter filter) throws WebObjectsException {
        throw new UnsupportedOperationException(unsupportedExceptionString);
    }

    public WebFilter getFilter() {
        // no sub filters currently for system dimension, so returns null
        return null;
    }

    /**
     * The read-only list is returned directly rather than a copy.
     */
    public SimpleList getFilters() {
        return filters;
    }

    /**
     * Always null, because the system dimension offers no display-unit filters here.
     */
    public WebDisplayUnits getDiplayUnitFilters() {
        return null;
    }

    public WebAttribute getAttribute() {
        return null;
    }
    
    /**
     * Returns 0 until handleAttributes reads "ll".
     */
    public int getLockLimit() {
        return lockLimit;
    }

    public String getLockReason() {
        return lockReason;
    }

    /**
     * Returns 1 until handleAttributes reads "lt".
     */
    public int getLockType() {
        return lockType;
    }
    
    public void addDetails(boolean recursive)
			throws WebObjectsException {
        throw new UnsupportedOperationException(unsupportedExceptionString);
	}
        
	/**
     * @unsupported
	 */
	public void applyVisitor(DisplayUnitsVisitor visitor, boolean recursive)
			throws WebObjectsException {
        throw new UnsupportedOperationException(unsupportedExceptionString);
	}
        
        /**
         * @unsupported
         */
        public void highlightUnit()
        {
        	throw new UnsupportedOperationException(unsupportedExceptionString);
        }

        
    /**
     * @unsupported
     */
	public void highlightUnit(boolean recursive) throws WebObjectsException{
		throw new UnsupportedOperationException(unsupportedExceptionString);
	}
        
    /**
     * @unsupported
     */
	public void setSelected(boolean isSelected) {
		throw new UnsupportedOperationException(unsupportedExceptionString);
	}

	/**
     * @unsupported
	 */
	public boolean canHighlight() {
		// Returns false, which matches both highlightUnit methods throwing.
		return false;
	}
        
        /**
         * @return WebDisplayUnits
         * @throws WebObjectsException
         */
        public WebDisplayUnits getChildUnits() throws WebObjectsException{
            // Always null, because this attribute has no child units.
            return null;
        }
	
        /**
         * @return String, "" currently
         */
	public String getDisplayName() {
		return "";
	}
	
        /**
         * @return int, the dimension attribute display unit type
         */
	public int getDisplayUnitType() {
		// A fixed constant that does not depend on any field.
		return 1048591;
	}
	
	/**
	 * Returns the default ID until handleAttributes has read "atid".
	 */
	public String getID() {
		return id;
	}

    /**
     * @unsupported
     */
	public void setDisplayName(String name) {
		throw new UnsupportedOperationException(unsupportedExceptionString);
	}

	/**
	 * @return boolean
	 */
	public boolean hasDetails() {
		return false;
	}
	
	/**
	 * @return boolean
	 */
	public boolean isHighlighted() {
		return false;
	}
	
    /**
     * @unsupported
     */
	public String getDisplayXML() throws WebObjectsException {
		throw new UnsupportedOperationException(unsupportedExceptionString);
	}

	/**
	 * @return boolean
	 */
	public boolean isObjectInfo() {
		return false;
	}
	
	/**
     * @unsupported
     */
	public boolean isSelected() {
		return false;
	}
    
	/**
	 * The lookup key is the ID, so it changes once handleAttributes has run.
	 */
	public Object _getObKey() {
		return getID();
	}
    
    /**
     * Reads the attribute ID and the lock settings from the XML attributes.
     * @param attributes
     * @throws SAXSupportException
     * @throws WebObjectsException
     */
    void handleAttributes(AttributesXt attributes) throws SAXSupportException, WebObjectsException {
        // All four fields are overwritten together from "atid", "lt", "ll" and "lr", replacing the
        // defaults set in the field declarations.
        this.id = attributes.getValue("atid");
        this.lockType = attributes.getIntValue("lt");
        this.lockLimit = attributes.getIntValue("ll");
        this.lockReason = attributes.getValue("lr");
    }
}
