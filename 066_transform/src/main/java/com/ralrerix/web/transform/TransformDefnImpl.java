package com.ralrerix.web.transform;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.log.Level;

/**
 * TransformDefn instances reside in a collection (TransformDefns) 
 * which manages a set of (TransformDefn) transform definitions.
 * 
 * @see TransformDefns
 * 
 */
public class TransformDefnImpl extends AbstractStyleCatalogElement implements TransformDefn {
	private final static String CLASSNAME = TransformDefnImpl.class.getName();
	
	//XML attribute names
	protected static final String ATT_NAME = "name";
	protected static final String ATT_CLASS = "class";
	protected static final String ATT_PROG_ID = "progID";
	protected static final String ATT_LAYOUT_PARSER = "layout_parser";
	
	//XML mapping constants
	protected static final String NODE_TRANSFORM_DEFN = "TransformDefn";
	
	private Transform _cachedTransform = null;
	private LayoutParserDefn _cachedLayoutParserDefn = null;
	
	/**
	 * Public Default Constructor for JavaBean specification.
	 */
	public TransformDefnImpl() {
		super();
	}
	
	/**
	 * Package private Constructor.
	 * 
	 * @param name
	 * @param transforms
	 * @param lock
	 */
	/*package*/ TransformDefnImpl(String name, HashList transforms, ReadWriteLock lock) {
		// The collection and lock are ignored; only the name is stored.
		setName(name);
	}
	
	protected void clearCaches() {
		super.clearCaches();
		_cachedTransform = null;
		_cachedLayoutParserDefn = null;
	}
	
	/**
	 * Returns the name of this instance.
	 * 
	 * @return the name of this transform definition.
	 */
	public String getName() {
		return getStrAttribute(ATT_NAME);
	}
	
	/** 
	 * Sets the name.
	 * 
	 * @param name The name to set
	 **/
	public void setName(String name) {
		setStrAttribute(ATT_NAME, name);
	}
	
	/** 
	 * Gets the description of the transform 
	 * 
	 * @return description
	 **/
	public String getDescription() throws WebTransformException {
		// Builds the transform to read its description; an unset or unloadable class throws
		// WebTransformException.
		return getTransform(false).getDescription();
	}
	
	/**
	 * This method will return the implementation prog ID string of Transform instances 
	 * that the receiver of this method represents.
	 * 
	 * @return the implementation prog ID
	 */
	public String getImplProgID() {
		return getStrAttribute(ATT_PROG_ID);
	}
	
	/**
	 * Sets the implementation prog ID string of Transform instances that the receiver of this method
	 * represents.
	 * 
	 * @param implProgID
	 */
	public void setImplProgID(String implProgID) {
		setStrAttribute(ATT_PROG_ID, implProgID);
		// A new prog ID invalidates the cached transform instance.
		_cachedTransform = null;
	}
	
	/**
	 * This method will return the implementation class name of Transform instances 
	 * that the receiver of this method represents.
	 * 
	 * @return the implementation class name, e.g. "com.ralrerix.webcodesvr.GridTransform"
	 */
	public String getImplClassName() {
		return getStrAttribute(ATT_CLASS);
	}
	
	/**
	 * Sets the implementation class name of Transform instances that the receiver of this method
	 * represents.  The class name is fully qualified.
	 * 
	 * @param implClassName - e.g. "com.ralrerix.webcodesvr.GridTransform"
	 */
	public void setImplClassName(String implClassName) {
		setStrAttribute(ATT_CLASS, implClassName);
		// The cached instance was built from the old class, so it is dropped and rebuilt on next
		// use.
		_cachedTransform = null;
	}
	
	/**
	 * Returns the name of the LayoutParserDefn associated with this Transform.
	 * 
	 * @return the associated LayoutParserDefn name
	 */
	public String getLayoutParser() {
		return getStrAttribute(ATT_LAYOUT_PARSER);
	}
	
	/**
	 * This method will set the LayoutParserDefn name property for the receiver transform definition.
	 * 
	 * @param layoutParserDefnName
	 */
	public void setLayoutParser(String layoutParserDefnName) {
		setStrAttribute(ATT_LAYOUT_PARSER, layoutParserDefnName);
		_cachedLayoutParserDefn = null;
	}

	/** 
	 * Returns the FormalParameters associated with this TransformDefn.
	 * 
	 * @return the FormalParameters object 
	 **/
	public FormalParameters getFormalParams() throws WebTransformException {
		return getTransform(false).getFormalParams();
	}
	
	/**
	 * Returns true if a Transform instance can be obtained for this definition.
	 * 
	 * @return true if the transform is available
	 */
	public boolean isValid() {
		// Uses the quiet path, so an unset or unloadable class gives false with nothing logged.
		return getTransform() != null;
	}
	
    /** 
	 * checkParamValue just delegates and throws an IllegalArgumentException if fails.
	 * 	 
	 **/
    public void checkParamValue(FormalParameter formalParam, Object value) throws IllegalArgumentException {
		formalParam.checkValue(value);
	}
    
	/**
	 * Return the name of the BeanType that this transform is 
	 * designed to operate on or transform.
	 * 
	 * @return String name
	 **/
	public String getSupportedBeanType() {
		Transform t = getTransform();
		if (t == null) {
			// An empty string, not null, when no transform can be created.
			return "";
		}
		return t.getSupportedBeanType().getName();
		
	}
	
	/**
	 * Returns whether this transform can operate on the given BeanType.
	 * 
	 * @param beanType that the transform is testing against
	 * @return true if the transform can operate on the corresponding beantype, false otherwise 
	 **/
	public boolean supports(Class beanType) {
		Transform t = getTransform();
		if (t == null) {
			return false;
		}
		return t.supports(beanType);
	}
	
	/**
	 * Returns whether the BeanType supported by this transform has the given name.
	 * 
	 * @param beanTypeName
	 * @return true if the supported bean type has the given name
	 */
	public boolean supports(String beanTypeName) {
		if (beanTypeName == null) {
			return false;
		}
		Transform t = getTransform();
		if (t == null) {
			return false;
		}
		// A transform that reports no bean type supports no name.
		if (t.getSupportedBeanType() == null) {
			return false;
		}
		return beanTypeName.equals(t.getSupportedBeanType().getName()); 
	}
	
	/**
	 * Return a Transform instance that this definition is referring to.
	 *
	 * @return a Transform instance, or null if it cannot be created
	 **/
	public Transform getTransform() {
		try {
			return getTransform(true);
		} catch (WebTransformException e) {
			// Quiet mode returns null for an unset class name; only a class-load failure reaches
			// this catch.
			return null;
		}
	}
	
	/**
	 * Return a Transform instance that this definition is referring to.
	 *
	 * @param isQuiet if false, failures are logged and thrown
	 * @return a Transform instance 
	 * @throws WebTransformException
	 **/
	private Transform getTransform(boolean isQuiet) throws WebTransformException {
		// Only a created instance is cached; failures are retried on every call.
		if (_cachedTransform == null) {
			if (StringUtils.isNotEmpty(getImplClassName())) {
				try {
					// Only ClassNotFoundException is handled here; other creation failures from
					// ReflectionHelper are not caught.
					_cachedTransform = (Transform)ReflectionHelper.newInstance(getImplClassName());
				} catch (ClassNotFoundException ex) {
					// Quiet mode returns null on an unloadable class and logs nothing.
					if (!isQuiet) {
						WebTransformException wex = new WebTransformException("Cannot create transform for defn " + getName() + " with class " + getImplClassName() + ".", ex); 
	
						Log.logger.logp(Level.WARNING, CLASSNAME, "getTransform", "EXCEPTION", wex);
						throw wex;
					}
				}
			} else if (!isQuiet) {
				WebTransformException ex = new WebTransformException("Cannot create transform for defn " + getName() + ". Implementation class has not been specified."); 
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getTransform", "EXCEPTION", ex);
				throw ex;
			}
		}
		return _cachedTransform;
	}	
	
	/**
	 * Get the layout parser defn for this transform defn.
	 * 
	 * @return the layoutParserDefn object specified for this transform defn.
	 */
	public LayoutParserDefn getLayoutParserDefn() {
		if (_cachedLayoutParserDefn == null) {
			String layoutParser = getLayoutParser();			
			// An empty name returns null without caching, so each call looks again.
			if (StringUtils.isEmpty(layoutParser)) {
				return null;
			}
			StyleCatalog styleCatalog = getStyleCatalog();
			if (styleCatalog == null) {
				return null;
			}
			_cachedLayoutParserDefn =  styleCatalog.getLayoutParserDefns().getLayoutParserDefn(layoutParser);	
		}
		return _cachedLayoutParserDefn;
	}
	
	/**
	 * Sets the LayoutParserDefn for this TransformDefn to be
	 * associated with.
	 * 
	 * @param layoutParserDefn
	 * @throws IllegalArgumentException If layoutParserDefn is null
	 */
	public void setLayoutParserDefn(LayoutParserDefn layoutParserDefn) {
		if (layoutParserDefn == null) {
			IllegalArgumentException ex =
				new IllegalArgumentException("Cannot set a null LayoutParserDefn.");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "setLayoutParserDefn", "EXCEPTION", ex);
			throw ex;
		}
		// setLayoutParser clears the cache, so the given definition must be stored after it.
		setLayoutParser(layoutParserDefn.getName());		
		_cachedLayoutParserDefn = layoutParserDefn;
	}
	
	protected String getKeyAttribute() {
		return ATT_NAME;
	}
}
