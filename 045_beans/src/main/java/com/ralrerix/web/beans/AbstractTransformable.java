package com.ralrerix.web.beans;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.AbstractPersistable;
import com.ralrerix.web.transform.DefaultStyleRequestContext;
import com.ralrerix.web.transform.KeyAlreadyExistsException;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.StyleCatalog;
import com.ralrerix.web.transform.StyleRequestContext;
import com.ralrerix.web.transform.Transform;
import com.ralrerix.web.transform.TransformDoesNotExistException;
import com.ralrerix.web.transform.WebTransformException;

import java.util.Enumeration;

/**
 * <code>AbstractTransformable</code> implements shared functionality found in
 * the <code>Transformable</code> interface. This is the base class for any
 * <code>WebComponent</code> class that can be displayed as HTML. It is, in
 * fact, standard for <code>WebComponent</code> classes to be implemented with
 * <code>Transformable</code> functionality, so that they can be displayed as
 * HTML when calling the <code>transform()</code> method on the
 * <code>WebComponent</code> class.
 * <p>
 * 
 * In method descriptions, the terms <i>transform</i> and <i>transform
 * object</i> are used interchangeably to refer to a
 * <code>Transform</code> stored within a <code>TransformInstance</code>
 * inside of a <code>Transformable</code> bean.
 *
 */

public abstract class AbstractTransformable extends AbstractPersistable
	implements Transformable {

	/** 
	 * List that stores a set of <code>TransformInstance</code>s. Transforms are 
	 * added to this list when they are added to the bean through <code>addTransform()</code>. 
	 */
	private TransformInstanceList _transformList = new TransformInstanceList();
	private static final String CLASSNAME = "com.ralrerix.web.beans.AbstractTransformable";
	/** 
	 * A BeanContext object that references the message catalog. The default 
	 * bean context is created on first use, but can be replaced using 
	 * <code>setBeanContext()</code> call.
	 */
	protected BeanContext _beanContext = null;

	/**
	 * Adds a <code>Transform</code> to this bean. Used to change the look and
	 * feel of this bean. Adding multiple <code>Transforms</code> is allowed in
	 * order to generate different <code>MarkupOutput</code>. Because the
	 * transform corresponds to a key, multiple <code>Transforms</code> can
	 * be added without overriding one another. This method is especially
	 * useful for dynamically switching among transforms.
	 * 
	 * @param transform
	 *            The <code>Transform</code> object you want added.
	 * @return This returns the <code>TransformInstance</code> that was created
	 *   for the added <code>Transform</code>. 
	 * @throws IllegalArgumentException
	 *             This exception occurs when the <code>Transform</code> does
	 *             not work with this object.
	 * 
	 */
	@Override
	public TransformInstance addTransform(Transform transform)
		throws IllegalArgumentException {
		TransformInstance ti = null;

		try {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.entering( 
					CLASSNAME, 
					"addTransform", 
					new Object[]{transform});
			}
			// A null key means the instance is stored unkeyed, so repeated calls add a new
			// instance each time.
			ti = addTransform(transform, null);
			
		} finally {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.exiting( 
					CLASSNAME, 
					"addTransform", 
					ti);
			}
		}
		return ti;
	}
	
	/**
	 * Creates an instance of <code>TransformInstanceImpl</code>. This method
	 * is not meant to be called by developers, this is for internal use only. 
	 * @param t	The <code>Transform</code> object that will be added
	 *   to the <code>TransformInstance</code>.
	 * @param mapper	A <code>TransformKeyMapper</code> object that manages
	 *   keys to DOM elements. 
	 * @return The new <code>TransformInstance</code>. 
	 * @see TransformInstanceImpl
	 */
	protected TransformInstance createTransformInstance(Transform t, TransformKeyMapper mapper) {
		return new TransformInstanceImpl(this, t, mapper);
	}

	/**
	 * This is the same method as above except without the TransformKeyMapper. Creates
	 * an instance of <code>TransformInstanceImpl</code>. This 
	 * method is not meant to be called by developers, this is for internal use only. 
	 * @param t	The <code>Transform</code> object that will be added to the 
	 *   <code>TransformInstance</code>.
	 * @return The new <code>TransformInstance</code>. 
	 * @see TransformInstanceImpl
	 */
	protected TransformInstance createTransformInstance(Transform t) {
		return new TransformInstanceImpl(this, t);
	}
	
	
	/**
	 * Adds a <code>Transform</code> to this bean. Used to change the look and
	 * feel of this bean. Adding multiple <code>Transforms</code> is allowed in
	 * order to generate different <code>MarkupOutput</code>. This method is 
	 * especially useful for dynamically switching among transforms.
	 * 
	 * @param transform
	 *            The <code>Transform</code> object you want added.
	 * @param key
	 *            The unique identifier for this transform.
	 * @return This returns the <code>TransformInstance</code> that was created
	 *   for the added <code>Transform</code>.
	 * @see #addTransform(Transform)
	 */
	protected TransformInstance addTransform(Transform transform, String key)
			throws IllegalArgumentException {
		TransformInstance ti = null;

		// If there's already a transform with the same key, return it
		if (_transformList.containsKey(key)) {
			try {
				ti = _transformList.get(key);
			} catch (KeyDoesNotExistException kdne) {
				// The key passed in already exist therefore, this
				// should not be considered a bad exception
			}
		} else {
			// First create a transform instance by the specified transform
			ti = createTransformInstance(transform);
			// Add it to the list
			_transformList.add(ti);
			
			// If this is the first transform instance added,
			// set it as the default instance. 
			if (_transformList.size() == 1) {
				ti.setDefault(true);
			}
			
			// Bind the key value with the new transform instance
			try {
				// An unkeyed instance is reachable only as the default or through the enumeration.
				if (key != null) {
					ti.setKey(key);
				}
			} catch (KeyAlreadyExistsException kaee) {
				// A new transform instance have already been
				// successfully created at this point. Adding
				// duplicate keys should not be an error 
			}
		}

		// Check to see if the transform is suitable for this type of beans
		if (!isTransformSuitable(transform)) {
			IllegalArgumentException iae = 
				new IllegalArgumentException( 
					"Inappropriate transform " 
					+ transform.getClass().getName() 
					+ " for the current bean " 
					+ this.getClass().getName());
			Log.logger.logp( 
				Level.SEVERE, 
				CLASSNAME, 
				"addTransform", 
				"EXCEPTION", 
				iae);
			throw iae;
		}
		
		return ti;
	}
	

	/**
	 * @see Transformable#addTransformByClass(String)
	 */
	@Override
	public TransformInstance addTransformByClass(String className)
			throws WebTransformException, IllegalArgumentException {
		TransformInstance ti = null;
		try {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.entering( 
					CLASSNAME, 
					"addTransformByClass", 
					new Object[]{className});
			}
			
			// The cast is unchecked; a class that is not a Transform throws ClassCastException
			// rather than WebTransformException.
			Transform t = (Transform) ReflectionHelper.newInstance(className);
			ti = addTransform(t);
		} catch (ClassNotFoundException cnfe) {
			WebTransformException wte = 
				new WebTransformException( 
					"The class name associated with the transform (" 
					+ className + ") was not found. ", 
					cnfe);
			Log.logger.logp( 
				Level.SEVERE, 
				CLASSNAME, 
				"addTransformByClass", 
				"EXCEPTION", 
				wte);
			throw wte;
		} finally {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.exiting( 
					CLASSNAME, 
					"addTransformByClass", 
					ti);
			}
		}
		return ti;
	}

	/**
	 * @see Transformable#addTransformByStyle(String)
	 */
	@Override
	public TransformInstance addTransformByStyle(String styleName)
			throws WebTransformException, IllegalArgumentException {
		return addTransformByStyle(styleName, newStyleRequestContext());
	}

	/**
	 * Constructs a <code>StyleRequestContext</code> object that is 
	 * <code>DefaultStyleRequestContext</code> based.
	 * @return a new <code>DefaultStyleRequestContext</code> object
	 * @see DefaultStyleRequestContext
	 */
	protected StyleRequestContext newStyleRequestContext() {
		return new DefaultStyleRequestContext();
	}
	
	/**
	 * See description of the method <code>addTransformByStyle(String)</code>.
	 * This method uses a `request context' object of type
	 * <code>StyleRequestContext</code> to create a style based on a subset of
	 * all available styles. For more information see the documentation for
	 * <code>StyleRequestContext</code>.
	 * 
	 * @param styleName
	 *            The style name identifying the style that you want to use for
	 *            this transform.
	 * @param request
	 *            Context of the current file requesting the object
	 * @return The <code>TransformInstance</code> that was created for the
	 *         picked <code>Transform</code>.
	 * @see StyleRequestContext
	 */
	@Override
	public TransformInstance addTransformByStyle( 
		String styleName, 
		StyleRequestContext request) throws WebTransformException, IllegalArgumentException {
		
		TransformInstance ti = null;		
		try {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.entering( 
					CLASSNAME, 
					"addTransformByStyle", 
					new Object[]{styleName});
			}
			// If the key exists
			if (_transformList.containsKey(styleName)) {
				// try to get the instance
				try {
					ti = _transformList.get(styleName);
				} catch (KeyDoesNotExistException kdne) {
					// The key passed in already exist therefore, this
					// should not be considered a bad exception
				}
			} else {
				StyleCatalog sc = null;
				// getBeanContext creates a default context when none is set, so this check fails
				// only if an override returns null.
				if (getBeanContext() != null) {
					sc = getBeanContext().getStyleCatalog();
				}
				// A missing catalog is reported as WebTransformException, which transform(String)
				// swallows during its best-effort lookup.
				if (sc == null) {
					WebTransformException wte = new WebTransformException( 
						"StyleCatalog has not been set in the BeanContext.");
					Log.logger.logp( 
						Level.SEVERE, 
						CLASSNAME, 
						"addTransformByStyle", 
						"EXCEPTION", 
						wte);
					throw wte;
				}
				
				Transform t = sc.getTransformByStyle(styleName, request);
				// and add it to the list
				ti = addTransform(t, styleName);
			}
		} finally {
			// is Log FINER or better
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.exiting( 
					CLASSNAME, 
					"addTransformByStyle", 
					ti);
			}

		}
		return ti;
	}
	

	/**
	 * @see Transformable#hasTransform()
	 */
	@Override
	public boolean hasTransform() {
		// True only when a default exists. Keyed instances without a default still give false
		// here.
		return (_transformList.getDefault() != null);
	}
	

	/**
	 * @see Transformable#hasTransform(String)
	 */
	@Override
	public boolean hasTransform(String key) {
		return _transformList.containsKey(key);
	}
	

	/**
	 * @see Transformable#getTransformInstance()
	 */
	@Override
	public TransformInstance getTransformInstance() {
		return _transformList.getDefault();
	}
	

	/**
	 * @see Transformable#getTransformInstance(String)
	 */
	@Override
	public TransformInstance getTransformInstance(String key)
			throws KeyDoesNotExistException {
		return _transformList.get(key);
	}

	/**
	 * @see Transformable#transform()
	 */
	@Override
	public MarkupOutput transform()
			throws TransformDoesNotExistException {
		MarkupOutput mo = null;
		
		try {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.entering( 
					CLASSNAME, 
					"transform");
			}
			
			TransformInstance instance = getTransformInstance();
			// Reached only when no instance was ever added or the list was cleared, because the
			// first add always sets the default.
			if (instance == null) {
				TransformDoesNotExistException transformDNE = 
					new TransformDoesNotExistException( 
						"No default transform existing in the bean.");
				Log.logger.logp( 
					Level.SEVERE, 
					CLASSNAME, 
					"transform", 
					"EXCEPTION", 
					transformDNE);
				throw transformDNE;
			}
			mo = transform(instance);
		} finally {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.exiting(
					CLASSNAME,
					"transform",
					mo);
			}
		}
		
		return mo;
		
	}

	/**
	 * @see Transformable#transform(String)
	 */
	@Override
	public MarkupOutput transform(String key) throws KeyDoesNotExistException,
			TransformDoesNotExistException {
		MarkupOutput mo = null;
		
		try {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.entering( 
					CLASSNAME, 
					"transform",
					new Object[]{key});
			}
			
			// An unknown key is first tried as a style name. Failures are ignored, and get below
			// then throws KeyDoesNotExistException.
			if (!_transformList.containsKey(key)) {
				try {
					addTransformByStyle(key);
				} catch (WebTransformException wte) {
					// Just swallow the exception. This is only "best
					// effort" to find the style requested by the key
				}
			}
			
			TransformInstance instance = _transformList.get(key);
			
			// If get returns null instead of throwing, it is reported as a missing transform.
			if (instance == null) {
				TransformDoesNotExistException transformDNE = 
					new TransformDoesNotExistException("Null transform object.");
				Log.logger.logp( 
					Level.SEVERE, 
					CLASSNAME, 
					"transform", 
					"EXCEPTION", 
					transformDNE);
				throw transformDNE;
			}
			mo = transform(instance);
		} finally {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.exiting(
					CLASSNAME,
					"transform",
					mo);
			}
		}
		
		return mo;
	}

	/**
	 * @see Transformable#getTransformInstances()
	 */
	@Override
	public Enumeration getTransformInstances() {
		// getTransformInstances and getMyTransformInstances return the same enumeration here;
		// subclasses may override one of them only.
		Enumeration tmpEnum = _transformList.elements();
		
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.logp( 
				Level.FINER, 
				CLASSNAME, 
				"getTransformInstances", 
				"Property value", 
				tmpEnum);
		}

		return tmpEnum;
	}

	/**
	 * Returns the <code>TransformInstance</code> objects of this object.
	 * 
	 * @return An <code>Enumeration</code> of <code>TransformInstance</code>
	 *         objects.
	 * @see Transformable#getMyTransformInstances()
	 */
	@Override
	public Enumeration getMyTransformInstances() {
		Enumeration tmpEnum = _transformList.elements();

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.logp( 
				Level.FINER, 
				CLASSNAME, 
				"getMyTransformInstances", 
				"Property value", 
				tmpEnum);
		}

		return tmpEnum;
	}
	

	/**
	 * This method checks the cache of the <code>TransformInstance</code>
	 * passed in to see if it has been pre-rendered. If it has not, it
	 * renders it into a new <code>MarkupOutput</code> instance and stores
	 * it in the cache. Then, regardless of whether it needed to be rendered
	 * or not, this method returns it.
	 * @param ti The <code>TransformInstance</code> that has the 
	 *   <code>Transform</code> that is used to transform this object.
	 * @return <code>MarkupOutput</code> the markup rendered by this bean, 
	 *   using the <code>Transform</code> in the specified 
	 *   <code>TransformInstance</code>.
	 * @exception TransformDoesNotExistException Thrown when there is no
	 *   default transform to use.
	 */
	protected MarkupOutput transform(TransformInstance ti)
			throws TransformDoesNotExistException {
		// Assumes every instance came from createTransformInstance; any other TransformInstance
		// implementation throws ClassCastException.
		TransformInstanceImpl tii = (TransformInstanceImpl) ti;
		
		// Locking on the instance means concurrent renders of the same transform run once and
		// share the cached output; different instances still render in parallel.
		synchronized (tii) {
			if (!tii.isCacheValid()) {
				// Collect data if needed for the transform.
				try {
					// Both flags are false, so nothing is forced or disposed. Collection errors
					// are ignored so rendering still proceeds with whatever data is present.
					internalCollectData(false, false);
				} catch (com.ralrerix.web.beans.WebBeanException e) {
					// Data collection failures are ignored
				}
				
				// Generate the new markup output
				MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();
				Transform t = tii.getTransform();
				
				// If the transform throws, the cache stays invalid and the next call renders
				// again.
				transform(t, mo);
				// Output is stored before the cache is marked valid, so a valid flag never points
				// at stale output.
				tii.setMarkupOutput(mo);
				tii.setCacheValid(true);
				return mo;
			} else {
				return tii.getMarkupOutput();
			}
		}
	}
	

	/**
	 * This method invalidates the cache in all transform instances associated
	 * with this bean
	 */
	@Override
	public void invalidateTransformCache() {
		TransformInstanceImpl tii = null;
		// The cache is only marked stale, not cleared. Each instance re-renders lazily on its next
		// transform call.
		for (int tCount = 0; tCount < _transformList.size(); tCount++) {
			tii = (TransformInstanceImpl) _transformList.get(tCount);
			if (tii != null) {
				tii.setCacheValid(false);
			}
		}
	}
	

	/**
	 * @param transform
	 *            The <code>Transform</code> to use to transform this bean.
	 * @param output
	 *            The output that represents the target environment.
	 * @throws TransformDoesNotExistException
	 *             This exception occurs when the default transform is not
	 *             valid or does not exist. This is use for transform(). It
	 *             will call any of the Transform.transform() methods. It is up
	 *             to the Transform.transform() methods to decide how to react to
	 *             this transform.
	 * @throws IllegalArgumentException
	 *             This exception occures when the transform is not designed to
	 *             work with the current WebBeans that is calling the transform
	 *             method. For instance, the Transform is designed to transform
	 *             a WebButton and the current bean is a WebText. An exception
	 *             is thrown since the transforms do not match.
	 */
	protected void transform(Transform transform, MarkupOutput output)
			throws TransformDoesNotExistException, IllegalArgumentException {
		transform.transform(this, output);
	}
	
	/**
	 * Collects any data needed in order to properly transform this object
	 * into HTML.<br>
	 * <I>Note: This is methods intended for internal use only, so do
	 * not call it directly from code.</I>
	 * 
	 * <p>
	 * Depending on the class, this method may do nothing, or may call one or
	 * more methods to collect data. It is also possible that this method may
	 * create and attach new AbstractWebComponent objects to the component in
	 * order to collect the data, as well.
	 * 
	 * @exception WebBeanException
	 *                This exception occurs if there is a problem collecting the
	 *                data needed.
	 */
	protected void internalCollectData() throws WebBeanException {

	}
	
	
	/**
	 * Collects data for the current bean to use for rendering its visual 
	 * representation as a web page component. Interface methods will NOT be called.
	 * @param order	Set to <code>true</code> to indicate that this is being called based
	 *   on a call from the XML parser. In this case <code>dispose</code> will be forced to
	 *   false. If set to <code>false</code>, <code>dispose</code> will remain in the
	 *   same state that it was in originally. 
	 * @exception WebBeanException	This exception occurs if the data
	 *   collection fails. 
	 * @see #internalCollectData(boolean, boolean)
	 */
	protected void internalCollectData(boolean order) throws WebBeanException {

	}
	

	/**
	 * Collects data for the current bean to use for rendering its visual 
	 * representation as a web page component. Interface methods will NOT be called.
	 * @param order	Set to <code>true</code> to indicate that this is being called based
	 *   on a call from the XML parser. In this case <code>dispose</code> will be forced to
	 *   false. If set to <code>false</code>, <code>dispose</code> will remain in the
	 *   same state that it was in originally.
	 * @param dispose	Set to <code>true</code> if any resources and memory that can be 
	 *   released should be. If <code>order</code> is set to true, <code>dispose</code>
	 *   will be forced to false and given this parameter will be ignored. 
	 * @exception WebBeanException	This exception occurs if the data collection fails. 
	 * @see #internalCollectData()
	 */
	protected void internalCollectData(boolean order, boolean dispose) 
		throws WebBeanException {

	}
	
	/**
	 * Returns the <code>TransformInstance</code> for the default 
	 * transform of the current bean. Returns <code>null</code>
	 * if no default transform instance amongst the current bean's 
	 * transform instances in its transform list.
	 * @return The default <code>TransformInstance</code> of this 
	 *   object. 
	 */
	protected TransformInstance getDefaultTransform() {
		return _transformList.getDefault();
	}

	/**
	 * Sets a new default transform for the current bean. If the 
	 * passed in transform instance is not in the current transform
	 * instances list, an <code>IllegalArgumentException</code> is thrown.
	 * Default boolean flag will be set to reflect the actual default value
	 * for this instance in the current list. However, a value of 
	 * <code>false</code> for the <code>isDefault</code> parameter
	 * can never be accepted by this method. If the <code>isDefault</code> 
	 * parameter is false, then it will only be accepted when the current 
	 * list is not empty and the parameter has the same value as the current 
	 * value of the actual default instance in the list. Otherwise, there must 
	 * always be one and only one instance the default instance in the list 
	 * every time this method is called. In the cases that none or more than 
	 * one default transform instances are found in the list, a 
	 * <code>RuntimeException</code> will be thrown indicating the mistake.
	 * @param ti	The <code>TransformInstance</code> that will be given as 
	 *   the default transform for this bean. The <code>isDefault</code> flag
	 *   of this <code>TransformInstance</code> will be flipped to be true.
	 * @param isDefault	The <code>boolean</code> flag used to set whether or 
	 *   not the passed in <code>TransformInstance</code> is a default instance.
	 * @exception IllegalArgumentException Thrown when an instance not in the
	 *   current instances list is passed in, or a <code>TransformInstance</code> 
	 *   is given a <code>false</code> for the <code>isDefault</code> value.
	 */
	void setDefaultTransform(TransformInstance ti, boolean isDefault) 
		throws IllegalArgumentException {
		_transformList.setDefault(ti, isDefault);
	}
	

	/**
	 * Binds a key with a <code>TransformInstance</code> that  
	 * belongs to the current bean.
	 * 
	 * @param key		  Key to be bound with an <code>TransformInstance</code> instance. 
	 * @param ti		  <code>TransformInstance</code> instance to be bound with a key.
	 * @exception IllegalArgumentException Thrown when the passed in
	 *   <code>TransformInstance</code> does not belong to the current
	 *   list of <code>TransformInstance</code> objects.
	 * @exception KeyAlreadyExistsException Thrown when the key which is 
	 *   not a unique key. Re-binding a key to the same instance is acceptable.
	 */
	void bindKeyWithTransform(String key, TransformInstance ti) 
		throws KeyAlreadyExistsException, IllegalArgumentException {
		
		_transformList.bindKey(key, ti);
	}
	

	/**
	 * Indicates whether or not the <code>Transform</code> passed in can be
	 * properly applied to the current bean. This is up to whoever implements
	 * the method to determine the suitability.
	 * 
	 * @param transform
	 *            Transform to be transformed.
	 * @return True if the transform is suitable, returns false if the
	 *         transform is not.
	 */
	protected boolean isTransformSuitable(Transform transform) {
		return transform.supports(this);
	}
	

	/**
	 * This method returns the current active <code>BeanContext</code> object.
	 * This <code>BeanContext</code> can either be the default, newly created
	 * by this <code>AbstractTransformable</code> object, or a different one
	 * that is passed in by the user.
	 * 
	 * @return BeanContext
	 */
	@Override
	public BeanContext getBeanContext() {
		BeanContext tmpContext = null;
		
		if (_beanContext == null) {
			// Created once on first access and kept. Later calls return the same context until
			// setBeanContext replaces it.
			tmpContext = newDefaultBeanContext();
			_beanContext = tmpContext;
		}
		return _beanContext;
	}
	
	/**
	 * Creates a default bean context by calling <code>newDefaultBeanContext()</code>.
	 * @return A default <code>BeanContextImpl</code> object. 
	 */
	@Deprecated
	BeanContextImpl createDefaultBeanContext() {
		return (BeanContextImpl) newDefaultBeanContext();
	}
	
	/**
	 * Sets up the default personal bean context. This is called when 
	 * <code>getBeanContext()</code> is called and the current personal
	 * bean context value is <code>null</code>.
	 * @return Default bean context. 
	 * @see BeanContextImpl
	 */
	protected BeanContext newDefaultBeanContext() {
		return new BeanContextImpl();
	}

	/**
	 * The <code>BeanContext</code> object passed in can have a custom 
	 * style catalog and a custom message catalog. Then, this
	 * bean will use these items to display itself.
	 * @param newBC	The <code>BeanContext</code> object to be used 
	 *   to display this bean. 
	 */
	@Override
	public void setBeanContext(BeanContext newBC) {
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.logp( 
				Level.FINER, 
				CLASSNAME, 
				"setBeanContext", 
				"Property value", 
				new Object[]{newBC});
		}
		// Accepts null, which makes the next getBeanContext create a fresh default context.
		_beanContext = newBC;
	}
	

	/**
	 * This method returns the value of the <code>String</code> message
	 * associated with the message id passed in as a parameter. If there is a
	 * MessageCatalog, stored in the BeanContext associated with the
	 * <code>AbstractTransformable</code> object, this method calls the
	 * method <code>getString()</code> with the passed in message id. If the
	 * method is not able to get the message ID, or if there is not
	 * MessageCatolog, the method returns the <code>String</code> "ERROR".
	 * 
	 * <p>
	 * Basically, this gives extending objects an easy way to use messages.
	 * 
	 * @param key
	 *            The message IDs used to identify a particular message string.
	 * @return The message associated with the key passed in or "ERROR" if
	 *         anything unexpected happens.
	 */
	@Override
	public String getMessageString(String key) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering( 
				CLASSNAME, 
				"getMessageString", 
				new Object[]{key});
		}
		// "ERROR" is returned only when there is no context or no Messages; otherwise whatever
		// getString returns, null included, is passed through.
		String message="ERROR";
		BeanContext bc = getBeanContext();
		if (bc != null) {
			Messages messageSource = bc.getMessages();
			if(messageSource != null)
			{
				message = messageSource.getString(key);
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(
				CLASSNAME, 
				"getMessageString", 
				message);
		}
		return message;
	}

	/**
	 * @see Transformable#clearTransforms()
	 */
	@Override
	public void clearTransforms() {
		// After clearing, no default exists, so transform() throws until a transform is added
		// again, and that one becomes the new default.
		_transformList.clear();
	}
}
