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
 * The AbstractTransformable class implements methods to manage a
 * transformList and a defaultTransform. It has functions to add styles, get
 * transform instances, and get results of transformation.
 * <p>
 * AbstractTransformable is the base class for Bean that has text representation
 * in HTML, which can have transforms to manifest the text representation into
 * designated draw generator.
 */
public abstract class AbstractTransformable extends AbstractPersistable implements Transformable {
    private TransformInstanceList _transformList = new TransformInstanceList();
    private static final String CLASSNAME = "com.ralrerix.web.beans.AbstractTransformable";
    protected BeanContext _beanContext = null;

    @Override
    public TransformInstance addTransform(Transform transform) throws IllegalArgumentException {
        // Set entering and exiting info
        TransformInstance returnedObj = null;
		// The finally block logs the exit even when the add throws, with a null result in that
		// case.
		try {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.entering(CLASSNAME, "addTransform", new Object[] { transform });
			}
			returnedObj = addTransform(transform, null);
		} finally {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.exiting(CLASSNAME, "addTransform", returnedObj);
			}
		}
        return returnedObj;
    }

    /**
     * creates a new TransformInstance object and returns it
     * 
     * @param transform 
     *            the transform to add to the bean
     * @param lookupKeys 
     *            the key mapper associated with the transform
     * @return returns a newly created transform instance
     */
    protected TransformInstance createTransformInstance(Transform transform, TransformKeyMapper lookupKeys) {
        return new TransformInstanceImpl(this, transform, lookupKeys);
    }

    /**
     * creates a new TransformInstance object without a key mapper and returns it
     * 
     * @param transform 
     *            the transform to associate with this transform
     * @return returns a newly created transform instance
     */
    protected TransformInstance createTransformInstance(Transform transform) {
        return new TransformInstanceImpl(this, transform);
    }

    /**
     * adds a transform to the object
     * <p>
     * handles adding the lookup key to the list of keys if necessary.
     * 
     * @param transform 
     *            the transform to associate with this transform
     * @param lookupKey 
     *            this key associated with the transform
     * @return returns the existing transform instance for the key, or a newly created one
     * @see TransformInstance
     */
    protected TransformInstance addTransform(Transform transform, String lookupKey) throws IllegalArgumentException {
        TransformInstance returnedObj = null;
        // If the key is already present, the existing instance is reused and the passed transform
        // is not added; a null key goes through containsKey like any other key.
        if (_transformList.containsKey(lookupKey)) {
			try {
				returnedObj = _transformList.get(lookupKey);
			} catch (KeyDoesNotExistException e) {
				// Ignore exception since the lookupKey exists
			}
        } else {
            TransformInstance transformInstance = null;

            transformInstance = createTransformInstance(transform);

            _transformList.add(transformInstance);
            // The first instance added to an empty list becomes the default, so transform()
            // without a key works after a single add.
            if (_transformList.size() == 1) {
                transformInstance.setDefault(true);
            }

            returnedObj = transformInstance;
			try {
				// A null key leaves the instance reachable only as the default or by enumeration,
				// not by lookup.
				if (lookupKey != null) {
					returnedObj.setKey(lookupKey);
				}
			} catch (KeyAlreadyExistsException e) {
				// Ignore exception since the lookupKey exists
			}
        }

        // check whether the added transform is suitable for the bean
        if (!isTransformSuitable(transform)) {
            IllegalArgumentException e = new IllegalArgumentException("Inappropriate transform " + transform.getClass().getName() + " for the current bean "
                    + this.getClass().getName());
            Log.logger.logp(Level.SEVERE, CLASSNAME, "addTransform", "EXCEPTION", e);
            throw e;
        }
        return returnedObj;
    }

    /**
     * creates a transform from its class name and adds it to the object
     * 
     * @param className 
     *            the classname of the transform
     * @return returns the transform instance that was added
     */
    public TransformInstance addTransformByClass(String className) throws WebTransformException, IllegalArgumentException {
        TransformInstance returnedObj = null;
		try {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.entering(CLASSNAME, "addTransformByClass", new Object[] { className });
			}
			try {
				// The class must have a no-argument constructor and implement Transform, or the
				// cast fails with ClassCastException rather than WebTransformException.
				Transform newTransform = (Transform) ReflectionHelper.newInstance(className);
				// Added without a key, so this instance can only be reached as the default or
				// through enumeration.
				returnedObj = addTransform(newTransform);
			} catch (ClassNotFoundException e) {
				WebTransformException newe = new WebTransformException("The class name associated with the transform (" + className
						+ ") was not found. ", e);
				Log.logger.logp(Level.SEVERE, CLASSNAME, "addTransformByClass", "EXCEPTION", newe);
				throw newe;
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.exiting(CLASSNAME, "addTransformByClass", returnedObj);
			}
		}

        return returnedObj;
    }

    /**
     * a shortcut to add a transformation called by using a style name.
     * <p>
     * The style name is used to lookup the transformation in the StyleCatalog
     * of the bean context.
     * 
     * @param styleName
     * @return new transform instance
     * @see TransformInstance
     * @see com.ralrerix.web.transform.StyleCatalog
     * @throws WebTransformException
     */
    public TransformInstance addTransformByStyle(String styleName) throws WebTransformException, IllegalArgumentException {
        return addTransformByStyle(styleName, newStyleRequestContext());
    }

    protected StyleRequestContext newStyleRequestContext() {
        return new DefaultStyleRequestContext();
    }

    public TransformInstance addTransformByStyle(String styleName, StyleRequestContext styleRequestContext) throws WebTransformException, IllegalArgumentException {
        TransformInstance returnedObj = null;
		try {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.entering(CLASSNAME, "addTransformByStyle", new Object[] { styleName });
			}
			// A style already added under this name is returned as is, without asking the catalog
			// again, so a different request context has no effect on it.
			if (_transformList.containsKey(styleName)) {
				try {
					returnedObj = _transformList.get(styleName);
				} catch (KeyDoesNotExistException e) {
					// Ignore since the styleName does exist in the list of transformList
				}
			} else {
				StyleCatalog styleCatalog = null;
				Transform resultTransform = null;

				if ((getBeanContext() != null)) {
					styleCatalog = getBeanContext().getStyleCatalog();
				}

				// Without a catalog no transform can be resolved by style, so this fails rather
				// than adding nothing.
				if (styleCatalog == null) {
					WebTransformException e = new WebTransformException("StyleCatalog has not been set in the BeanContext.");
					Log.logger.logp(Level.SEVERE, CLASSNAME, "addTransformByStyle", "EXCEPTION", e);
					throw e;
				}
				resultTransform = styleCatalog.getTransformByStyle(styleName, styleRequestContext);
				// The style name doubles as the lookup key, which is what lets transform(String)
				// and hasTransform(String) find it later.
				returnedObj = addTransform(resultTransform, styleName);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.exiting(CLASSNAME, "addTransformByStyle", returnedObj);
			}
		}

        return returnedObj;
    }

    public boolean hasTransform() {
        // A bean has a transform exactly when a default exists; keyed instances added after the
        // first do not change this.
        return _transformList.getDefault() != null;
    }

    public boolean hasTransform(String lookupKey) {
        return _transformList.containsKey(lookupKey);
    }

    public TransformInstance getTransformInstance() {
    	return _transformList.getDefault();
    }

    public TransformInstance getTransformInstance(String lookupKey) throws KeyDoesNotExistException {
        return _transformList.get(lookupKey);
    }

    public MarkupOutput transform() throws TransformDoesNotExistException {
        MarkupOutput returnedObj = null;
		try {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.entering(CLASSNAME, "transform");
			}
			TransformInstance transformInstance = getTransformInstance();
			if (transformInstance == null) {
				TransformDoesNotExistException e = new TransformDoesNotExistException("No default transform existing in the bean.");
				Log.logger.logp(Level.SEVERE, CLASSNAME, "transform", "EXCEPTION", e);
				throw e;
			} else {
				returnedObj = transform(transformInstance);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.exiting(CLASSNAME, "transform", returnedObj);
			}
		}

        return returnedObj;
    }

    public MarkupOutput transform(String lookupKey) throws KeyDoesNotExistException, TransformDoesNotExistException {
        MarkupOutput returnedObj = null;
		try {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.entering(CLASSNAME, "transform", new Object[] { lookupKey });
			}

			// An unknown key is tried as a style name from the StyleCatalog; if that fails, the
			// get below raises KeyDoesNotExistException for the caller.
			if (_transformList.containsKey(lookupKey)) {
				// nothing to do.
			} else {
				// lookup via the stylename, if doesnt exist, continue
				// processing for the next steps.
				try {
					// This adds the transform under the key as a side effect, so later calls with
					// the same key hit the list directly.
					addTransformByStyle(lookupKey);
				} catch (WebTransformException e1) {
					// Ignore exception since the lookupKey would not be used as style name
				}
			}

			TransformInstance transformInstance = _transformList.get(lookupKey);
			if (transformInstance == null) {
				TransformDoesNotExistException e = new TransformDoesNotExistException("Null transform object.");
				Log.logger.logp(Level.SEVERE, CLASSNAME, "transform", "EXCEPTION", e);
				throw e;
			} else {
				returnedObj = transform(transformInstance);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINER)) {
				Log.logger.exiting(CLASSNAME, "transform", returnedObj);
			}
		}

        return returnedObj;

    }

    public java.util.Enumeration getTransformInstances() {
        Enumeration returnedObj = null;
        returnedObj = _transformList.elements();
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "getTransformInstances", "Property value", returnedObj);
        }
        return returnedObj;
    }

    public Enumeration getMyTransformInstances() {
        Enumeration returnedObj = null;
        returnedObj = _transformList.elements();
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "getMyTransformInstances", "Property value", returnedObj);
        }
        return returnedObj;
    }

    protected MarkupOutput transform(TransformInstance transformInstance) throws TransformDoesNotExistException {
        TransformInstanceImpl ti = (TransformInstanceImpl) transformInstance;
        // Locking on the instance keeps two threads from rendering into it at once and from
        // storing two different cached outputs.
        synchronized (transformInstance) {
            // Output is cached per instance; invalidateTransformCache() must be called after the
            // bean changes, or the old markup is returned.
            if (!ti.isCacheValid()) {
                try {
                    // Data is collected in non-design mode before rendering; a WebBeanException is
                    // swallowed, so the transform runs on whatever data the bean already holds.
                    internalCollectData(false);
                } catch (WebBeanException e) {
                	//Ignore WebBeanException
                }

                MarkupOutput markupOutput = WebBeanFactory.getInstance().newMarkupOutput();
                Transform transform = ti.getTransform();
                transform(transform, markupOutput);

                // The cache is marked valid only after the output is stored, so a transform that
                // throws leaves the cache invalid and the next call retries.
                ti.setMarkupOutput(markupOutput);
                ti.setCacheValid(true);

                return markupOutput;
            } else {
                return ti.getMarkupOutput();
            }
        }
    }

    public void invalidateTransformCache() {
        // Walks by index and skips null entries; instances stay in the list, only their cached
        // output is dropped.
        for (int i = 0; i < _transformList.size(); i++) {
            TransformInstanceImpl transformInstance = (TransformInstanceImpl) _transformList.get(i);
            if (transformInstance != null) {
                transformInstance.setCacheValid(false);
            }
        }
    }

    protected void transform(Transform transform, MarkupOutput markupOutput) throws TransformDoesNotExistException, IllegalArgumentException {
        transform.transform(this, markupOutput);
    }

    protected void internalCollectData() throws WebBeanException {
    }

    protected void internalCollectData(boolean inDesignMode) throws WebBeanException {
    }

    protected TransformInstance getDefaultTransform() {
        return _transformList.getDefault();
    }

    /**
     * isAdapter is passed through to the list unchanged.
     */
    void setDefaultTransform(TransformInstance defaultTransformInstance, boolean isAdapter) throws IllegalArgumentException {
        _transformList.setDefault(defaultTransformInstance, isAdapter);
    }

    void bindKeyWithTransform(String lookupKey, TransformInstance transformInstance) throws KeyAlreadyExistsException, IllegalArgumentException {
        _transformList.bindKey(lookupKey, transformInstance);
    }

    /**
     * check whether a specific transform is suitable for the current bean
     * 
     * @param transform
     * @return true if the transform supports this bean
     */
    protected boolean isTransformSuitable(Transform transform) {
        return transform.supports(this);
    }

    /**
     * returns the beanContext for the current bean.
     * 
     * @return the beanContext.
     */
    public BeanContext getBeanContext() {
        BeanContext returnedObj = null;
        // The context is created lazily on first use, so this never returns null unless
        // newDefaultBeanContext() does.
        if (_beanContext == null) {
            _beanContext = newDefaultBeanContext();
        }
        return _beanContext;
    }

    /**
     * Creates a default beanContext as a BeanContextImpl.
     */
    BeanContextImpl createDefaultBeanContext() {
        return (BeanContextImpl) newDefaultBeanContext();
    }

    protected BeanContext newDefaultBeanContext() {
        return new BeanContextImpl();
    }

    public void setBeanContext(BeanContext beanContext) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "setBeanContext", "Property value", new Object[] { beanContext });
        }
		_beanContext = beanContext;
    }

    /**
     * Returns the string related with the message key in the properties file of corresponding language
     * 
     * @param messageKey a key of a message property
     * @return the message string, or "ERROR" if no messages are available
     */
    public String getMessageString(String messageKey) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "getMessageString", new Object[] { messageKey });
        }
        // "ERROR" is returned only when no Messages object is available; a missing key is left to
        // Messages.getString.
        String messageValue = "ERROR";

        BeanContext beanContext = getBeanContext();

        if (beanContext != null) {
            com.ralrerix.web.beans.Messages messageObj = beanContext.getMessages();
            if (messageObj != null) {
                messageValue = messageObj.getString(messageKey);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "getMessageString", messageValue);
        }
        return messageValue;
    }

    public void clearTransforms() {
        // After clearing, the next added transform becomes the default again.
        _transformList.clear();
    }
}
