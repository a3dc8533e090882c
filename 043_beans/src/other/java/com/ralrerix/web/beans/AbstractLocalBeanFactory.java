/*
 * Factory that makes beans by name through reflection. It turns a name into a class name built
 * from the subclass's package plus "Impl", loads that class once and caches it per name, then
 * creates an instance with the no-argument constructor. If the class cannot be loaded, newBean
 * throws BeanNotFoundException and canCreateBean returns false. Failures while instantiating are
 * logged and wrapped in MSTRUncheckedException.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.Level;

import java.util.Hashtable;
import java.util.Map;

/**
 * A base class for a local bean factory.
 */
public abstract class AbstractLocalBeanFactory
	implements LocalBeanFactory {

	private static final String CLASSNAME = "com.ralrerix.web.beans.AbstractLocalBeanFactory";

	/**
	 * Constructor
	 */
	protected AbstractLocalBeanFactory() {
	}

	/**
	 * Create a new bean instance.
	 */
	public WebComponent newBean(String beanName)
		throws IllegalArgumentException, BeanNotFoundException, MSTRUncheckedException {

		final String METHODNAME = "newBean";
		WebComponent bean = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "ENTRY", beanName);
			}

			// Null and empty names are rejected before any class lookup.
			if (beanName == null || beanName.length() == 0) {
				throw new IllegalArgumentException("Invalid bean name: " + (beanName == null ? "<null>" : beanName));
			}

			Class beanClass = getBeanClass(beanName);
			if (beanClass == null) {
				throw new BeanNotFoundException(beanName);
			}

			// Any instantiation exception is logged at SEVERE and rethrown unchecked. The two
			// exceptions thrown above are outside this try and pass through unchanged.
			try {
				bean = createBeanInstance(beanClass);
			} catch (Exception ex) {
				Log.logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "EXCEPTION", ex);
				throw new MSTRUncheckedException(ex);
			}

			return bean;
		} finally {
			// This runs on every exit, so a failed call logs RETURN with a null bean.
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "RETURN", bean);
			}
		}
	}

	private Class getBeanClass(String beanName) {
		Class beanClass = (Class) _classMap.get(beanName);
		// Only classes that load are cached, so a missing class is searched for again on each
		// call.
		if (beanClass == null) {
			try {
				beanClass = ReflectionHelper.classForName(getBeanClassName(beanName));
				_classMap.put(beanName, beanClass);
			} catch (ClassNotFoundException ignored) {
			}
		}
		return beanClass;
	}

	/**
	 * For example, package "com.ralrerix.web.beans" and name "ReportBean" give
	 * "com.ralrerix.web.beans.ReportBeanImpl".
	 */
	protected String getBeanClassName(String beanName) {
		return getBeanPackage() + "." + beanName + "Impl";
	}

	protected WebComponent createBeanInstance(Class beanClass)
		throws IllegalAccessException, InstantiationException {
		// Class.newInstance needs an accessible no-argument constructor, and the result must
		// implement WebComponent or the cast fails.
		return (WebComponent)beanClass.newInstance();
	}

	protected abstract String getBeanPackage();

	/**
	 * Check whether the bean <code>beanName</code> could be created.
	 * 
	 */
	public boolean canCreateBean(String beanName) {
		return getBeanClass(beanName) != null;
	}

	/**
	 * Hashtable synchronizes each get and put, so concurrent callers may load the same class twice
	 * but the map stays consistent.
	 */
	private Map _classMap = new Hashtable();
}
