package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.Level;

import java.util.Hashtable;
import java.util.Map;

/**
 * This class is the abstract implementation of LocalBeanFactory, implementing the
 * newBean() method by using the getBeanClass() and getBeanClassName() methods.
 * 'getBeanClassName()' returns a string describing the fully qualified path to
 * the LocalBean object, where these class objects are specified by the
 * implementation of 'getBeanPackage()'.
 * Implementation of LocalBeanFactory should extend this class to abstract
 * away bean object creation. 
 * 
 */
public abstract class AbstractLocalBeanFactory implements LocalBeanFactory {

	private static final String CLASSNAME = "com.ralrerix.web.beans.AbstractLocalBeanFactory";
	
	/**
	 * Caches only classes that were found. Misses are not cached, so each lookup of an unknown
	 * name retries class loading.
	 */
	private Map _classMap = new Hashtable();

	/** 
	 * Null constructor.
	 */
	protected AbstractLocalBeanFactory() {}
	
	/**
	 * Creates a new WebComponent instance of the class specified by 'beanName'.
	 */
	@Override
	public WebComponent newBean(String beanName) throws IllegalArgumentException, BeanNotFoundException, MSTRUncheckedException {
		Class beanClass;
		WebComponent beanObject=null;

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "newBean", 
					"ENTRY", beanName);
			}
		    // Rejected before any lookup, so an empty name never reaches getBeanClassName and
		    // never becomes a ".Impl" style class name.
		    if ((beanName == null) || (beanName.length() == 0)) {
				throw new IllegalArgumentException("Invalid bean name: " + ((beanName == null)? "<null>" : beanName));
			}
			
			beanClass = getBeanClass(beanName);
			if (beanClass == null) {
				throw new BeanNotFoundException(beanName); 
			}
			
			// Any instantiation failure, including a ClassCastException when the class is not a
			// WebComponent, surfaces unchecked after logging.
			try {
				beanObject = createBeanInstance(beanClass);
			} catch (Exception ex) {
				Log.logger.logp(Level.SEVERE, CLASSNAME, "newBean", 
					"EXCEPTION", ex);
				throw new MSTRUncheckedException(ex);
			}
		} 
		finally {
			// Runs on every exit, so the RETURN trace logs null when an exception was thrown.
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "newBean", 
					"RETURN", beanObject);
			}
		}
		return beanObject;
	}

	/**
	 * This method returns the class for the given 'beanName', caching it
	 * once it has been found.
	 * @param beanName the name of the bean
	 * @return a class for the given name, or 'null' if the class does not exist
	 * based on the given name
	 */
	private Class getBeanClass(String beanName) {
		Class beanClass = (Class)_classMap.get(beanName);
		if (beanClass == null) {
			try {
				beanClass = ReflectionHelper.classForName(getBeanClassName(beanName));
				// Hashtable keeps the cache thread-safe per call. Two threads missing together may
				// both load the class, but they store the same result.
				_classMap.put(beanName, beanClass);
			} catch (ClassNotFoundException ex) {
				beanClass = null;
			}
		}
		return beanClass;
	}

	/**
	 * Constructs a class path using the package name returned by 'getBeanPackage()' 
	 * and the given 'beanName', and registers it as an allowed class name.
	 * The post-fix string "Impl" is always appended to the returned string.
	 * @param beanName the base class name of the class path
	 * @return a class path prepended by the package name returned by 
	 * 'getBeanPackage()' and appended by "Impl" 
	 */
	protected String getBeanClassName(String beanName) {
		// Example: package "a.b" with bean "Foo" gives "a.b.FooImpl".
		String name = getBeanPackage() + "." + beanName + "Impl";
		// The name is registered as allowed before ReflectionHelper.classForName loads it, so this
		// step must stay ahead of the load in getBeanClass.
		ReflectionHelper.addAllowedClassName(name);
		return name;
	}

	/**
	 * Returns a new instance of the given 'beanClass' that is cast to a 
	 * WebComponent object.
	 * @param beanClass the Class type to be instantiated
	 * @return a new instance of the given 'beanClass' cast as a WebComponent object
	 */
	protected WebComponent createBeanInstance(Class beanClass) throws IllegalAccessException, InstantiationException {
		return (WebComponent)beanClass.newInstance();
	}

	/**
	 * Implementation of LocalBeanFactory must implement this method to determine the
	 * package name for the factory class type.
	 * @return name of the package for the factory class type.
	 */
	abstract protected String getBeanPackage();

	/** 
	 * Returns true if a bean class can be found for the given name.
	 */
	@Override
	public boolean canCreateBean(String beanName) {
		// A true result also caches the class, so a following newBean for the same name skips
		// class loading.
		return (getBeanClass(beanName) != null);
	}

}
