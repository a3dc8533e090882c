package com.ralrerix.web.transform;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.log.Level;

/**
 * Style instances are usually instantiated implicitly through a parser,
 * but may also be instantiated
 * explicitly then installed into the StyleCatalog.
 * 
 * @see com.ralrerix.web.transform.StyleCatalog
 **/
public class StyleImpl extends AbstractStyleCatalogElement implements Style {
	private static final String CLASSNAME = StyleImpl.class.getName();
	
	//XML attribute names
	protected static final String ATT_NAME = "name";
	protected static final String ATT_DESCRIPTION = "description";
	protected static final String ATT_TRANSFORM = "transform";
	
	//XML mapping constants
	protected static final String NODE_STYLE = "Style"; //node name for elements in the Styles KeyedList
	
	private TransformDefn _cachedTransformDefn = null;
	
	/**
	 * Public Default Constructor
	 */
	public StyleImpl() {
		// Pieces of a New Style
		registerElement("ActualParameters", ActualParametersImpl.class);
		registerElement("Layouts", LayoutsImpl.class);
	}
	
	/**
	 * The collection, lock and catalog arguments are ignored; only the name is kept, without a
	 * uniqueness check.
	 */
	StyleImpl(String name, HashList styles, ReadWriteLock lock, StyleCatalog styleCatalog) {
		this();
		setName(name);
	}
	
	/**
	 * Dropping the cached TransformDefn makes the next getTransformDefn look it up again by name
	 * from the catalog.
	 */
	protected void clearCaches() {
		super.clearCaches();
		_cachedTransformDefn = null;
	}
	
	/** 
	 * Return a string representing the name of the style.
	 * 
	 * @return String name 
	 **/
	public String getName() {
		return getStrAttribute(ATT_NAME);
	}
	
	/** 
	 * Sets the name without checking the style-name uniqueness.
	 * 
	 * @param name The name to set
	 **/
	public void setName(String name) {
		setName(name, true);
	}
	
	/**
	 * This method sets the name of the Style with option of checking the style-name uniqueness.
	 * 
	 * @param name
	 * @param skipUniquenessCheck (false: check whether the style-name is unique; true: skip uniqueness checking)
	 * @exception IllegalArgumentException - if skipUniquenessCheck == false; invoked with name that is already used in the collection.
	 */
	public void setName(String name, boolean skipUniquenessCheck) throws IllegalArgumentException {
		// The check applies only when the style already has a parent with elements; a detached
		// style accepts any name, duplicates included.
		if (!skipUniquenessCheck && getParent() != null && getParent().getElements() != null && getParent().getElements().containsKey(name)) {
			IllegalArgumentException ex = new IllegalArgumentException("The Style name is already used in the collection.");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "setName", "EXCEPTION", ex);
			throw ex;
		}
		else {
			setStrAttribute(ATT_NAME, name);
		}
	}
	
	/** 
	 * Returns a string representing style description.
	 * 
	 * @return String description 
	 **/
	public String getDescription() {
		return getStrAttribute(ATT_DESCRIPTION);
	}
	
	/** 
	 * Sets the description of the style.
	 * 
	 * @param description The description to set
	 **/
	public void setDescription(String description) {
		setStrAttribute(ATT_DESCRIPTION, description);
	}
	
	/** 
	 * Return a string representing the name of a transformation.
	 * 
	 * @return String name 
	 **/
	public String getTransformName() {
		return getStrAttribute(ATT_TRANSFORM);
	}
	
	/** 
	 * Sets the transform name.
	 * 
	 * This is a reference to a TransformDefn and __NOT__ a 
	 * TransformDefn.
	 * 
	 * @param name The name to set
	 **/
	public void setTransformName(String name) {
		setStrAttribute(ATT_TRANSFORM, name);
		// The cached definition belonged to the old name, so it is dropped and resolved again on
		// the next getTransformDefn.
		_cachedTransformDefn = null;
	}

	/** 
     * Returns a transformdefn 
     * 
     * @return a TransformDefn 
     **/
	public TransformDefn getTransformDefn() {
		// A null result is never cached, so every call retries the catalog lookup until a
		// definition is found or set.
		if (_cachedTransformDefn == null && getTransformName() != null) {
			StyleCatalog styleCatalog = getStyleCatalog();
			if (styleCatalog != null) {
				_cachedTransformDefn = styleCatalog.getTransformDefns().getTransformDefn(getTransformName());
			}
		}
        return _cachedTransformDefn;
    }
	
	/**
	 * Sets the [[TransformDefn]] for this style instance to be
	 * associated with.
	 * 
	 * A [[TransformDefn]] is needed in order determine
	 * its [[FormalParameters]], which in turn are needed to 
	 * resolve().
	 * 
	 * @param transformDefn
	 * @throws IllegalArgumentException If transformDefn is null
	 */
	public void setTransformDefn(TransformDefn transformDefn) throws IllegalArgumentException {
		if (transformDefn == null) {
			IllegalArgumentException ex =
				new IllegalArgumentException("Cannot set a null TransformDefn to the style.");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "setTransformDefn", "EXCEPTION", ex);
			throw ex;
		}
		
		// setTransformName clears the cache, so the given definition must be stored after it, not
		// before.
		setTransformName(transformDefn.getName());
				
		_cachedTransformDefn = transformDefn;
	}
	
	/**
	 * Returns an ActualParameters object that contains all associated
	 * parameters.
	 * 
	 * @return ActualParameters ActualParameters object 
	 **/
	public ActualParameters getActualParams() {
		return (ActualParameters)getElement("ActualParameters");
	}
	
	/**
	 * Returns a layouts object that contains all associated
	 * layouts.
	 * 
	 * @return Layouts Layouts object 
	 **/
	public Layouts getLayouts() {
		return (Layouts)getElement("Layouts");
	}
	
   /**
    * Returns true if a Style is deemed resolved.  Otherwise false.
    * 
    * A Style is resolved if:
    *  
    * 1) it has a transform definition
    * 2) every required formal parameter has a matching actual parameter.
    * 
    * @return true if the style is resolved
    **/
	public boolean isResolved() {
		return isResolved(null);
	}
	
   /**
    * Returns true if a Style is deemed resolved.  Otherwise false.
    * 
    * A Style is resolved if:
    *  
    * 1) it has a transform definition
    * 2) every required formal parameter has an actual parameter matched in the given context.
    * 
    * @param context
    * @return true if the style is resolved
    **/
	public boolean isResolved(StyleRequestContext context) {
		try {
			// The definition is looked up by name in the catalog; a missing definition or an unset
			// catalog both leave the style unresolved.
			if (getTransformDefn() == null) {
				Log.logger.logp(Level.SEVERE, CLASSNAME, "isResolved",
						"Style '" + getName() + " is not resolved because it doesn't have a transform definition. "
							+ "Make sure there exists a transform definition named " + getTransformName()
							+ " and that the corresponding class is on the class-path.");
					return false;
			}
			FormalParameters formalParams = getTransformDefn().getFormalParams();
			ActualParameters actualParams = getActualParams();
			
			// Match Actual Parameters to the Formal Parameters
			if (formalParams == null) {
				return true;
			}
			
			for (int i = 0; i < formalParams.getCount(); i++) {
				FormalParameter param = formalParams.getFormalParameter(i);
				if (actualParams.hasActualParameter(param)) {
					ActualParameter actualParam = actualParams.getActualParameter(param);
					// An unmatched optional parameter is only logged as a warning; only a required
					// one fails resolution.
					if (!actualParam.isMatched(context)) {
						Log.logger.logp(Level.WARNING, CLASSNAME, "isResolved", "Cannot resolve the value for formal parameter: " + param.getName());
						if (param.isRequired()) {
							Log.logger.logp(Level.SEVERE, CLASSNAME, "isResolved", "Style '" + getName() + " is not resolved because the required formal parameter '" + param + "' has no valid values in the style-catalog. "
			 							+ "Please make sure at least one actual parameter for this formal-parameter has a valid value.");
							return false;
						}
					}
				} else if (param.isRequired()) {
					Log.logger.logp(Level.SEVERE, CLASSNAME, "isResolved", "Style '" + getName() + " is not resolved because the required formal parameter '" + param + "' has no entries in the style-catalog. "
							+ "Please make sure at least one actual parameter for this formal-parameter is defined with a valid value.");
					return false;
				}
			}
		} catch (WebTransformException e) {
			Log.logger.logp(Level.SEVERE, CLASSNAME, "isResolved", "Style '" + getName() + " is not resolved because the underlying formal parameters are not available. Please check other messages in the log.", e);
			return false;
		}
		return true;
	}
   
	/**
	 * Clears the cached transform definition so that it is looked up again.
	 */
	void resetTransformDefn() {
		clearCaches();
	}
	
	/**
	 * Finds out whether the transform is layout aware (LayoutTransform type).
	 * 
	 * @return true if the corresponding transform-defn implements the LayoutTransform interface.
	 */
	public boolean isLayoutAware() {
		boolean isLayoutTransform = false;
		try {
			if (getTransformDefn() != null) {
				// Only the class is loaded, not instantiated; a class that cannot be found counts
				// as not layout aware.
				Class transformClass = ReflectionHelper.classForName(getTransformDefn().getImplClassName());	
				isLayoutTransform = LayoutTransform.class.isAssignableFrom(transformClass);
			}
		} catch (ClassNotFoundException ex) {
			// swallow exception, isLayoutTransform is false at this point
		}
		return isLayoutTransform;
	}	
	
	protected String getKeyAttribute() {
		return ATT_NAME;
	}
}
