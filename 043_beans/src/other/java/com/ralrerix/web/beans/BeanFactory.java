/*
 * Creates web beans by name as a process-wide singleton. A name is looked up first in a cache of
 * creators. On a miss, the configuration is loaded lazily from the configuration path through
 * ConfigurationFilesCache and checked for an explicit name-to-class mapping, then for each listed
 * bean package in order, whose local factory is asked whether it can build the bean. The creator
 * that succeeds is cached for that name, and local factories are cached per package. A
 * Customizations notification or a new configuration path drops both caches and the loaded
 * configuration.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.Customizations;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.AbstractElementList;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.log.Level;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class BeanFactory implements Observer {

    private static final String CONFIG_FILENAME	= "beanFactoryConfig.xml";

    private static final String BEANFACTORY_CONFIG_ELT = "beanfactory-config";
    private static final String BEAN_MAPPINGS_ELT      = "bean-mappings";
    private static final String BEAN_PACKAGES_ELT	   = "bean-packages";
    
    /**
     * Built eagerly at class load, so the observer registration in the constructor happens once.
     */
    private static final BeanFactory _instance = new BeanFactory();
    
    private String _configPath = "";
    private BeanFactoryInfo _configElt = null;

    /**
     * Maps a bean name to the BeanCreator that built it; an entry is added only after a bean is
     * actually created.
     */
    private Map _beanMap = new Hashtable();
    /**
     * Maps a package name to its LocalBeanFactory; the entry is kept even when that factory could
     * not build the requested bean.
     */
    private Map _factoryMap = new Hashtable();
    
    
    public static BeanFactory getInstance() {
        return _instance;
    }
    
    
    private BeanFactory() {
        Customizations.getInstance().addObserver(this);
    }
    
    
    /**
     * Called when Customizations notifies its observers; every such notification discards the
     * cached creators, factories and configuration.
     */
    public void update(Observable o, Object arg) {
        reset();
    }
    
    
    /**
     * Synchronized on the same lock as getConfigurationElement, so the configuration is not
     * cleared while it is being loaded. The next lookup reloads it, and the caches refill as beans
     * are requested.
     */
    private synchronized void reset() {
        _beanMap = new Hashtable();
        _factoryMap = new Hashtable();
        _configElt = null;
    }
    
    
    /**
     * A null path is rejected before any state changes. A valid path resets the caches, so the
     * next newBean reads configuration from the new path.
     */
    public void setConfigurationPath(String path) {

        try {
			if ( Log.logger.isLoggable( Level.FINE ) )
				Log.logger.logp( Level.FINE,
								 CLASSNAME,
								 "setConfigurationPath",
								 "ENTRY",
								 path );
            if (path == null)
                throw new IllegalArgumentException("Null configuration path");
            
            this._configPath = path;
            reset();
        } finally {
			if ( Log.logger.isLoggable( Level.FINE ) )
				Log.logger.logp( Level.FINE,
								 CLASSNAME,
								 "setConfigurationPath",
								 "RETURN" );
        }
    }
    
    
    public String getConfigurationPath() {
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.logp( Level.FINE,
							 CLASSNAME,
							 "getConfigurationPath",
							 "Property value",
							 _configPath );
        return _configPath;
    }
    
    
    /**
     * One bean package entry, keyed by its package-name attribute, with an optional local-factory
     * class name.
     */
    public static class BeanPackageInfo
        extends	AbstractConfigurationElement {
        
        protected String getKeyAttribute() {
            return BEAN_PACKAGE_NAME_ATTR;
        }
        
        String getPackageName() {
            return getStrAttribute(BEAN_PACKAGE_NAME_ATTR);
        }
        String getLocalFactory() {
            return getStrAttribute(LOCAL_FACTORY_ATTR);
        }
    }
    
    
    /**
     * One explicit mapping, keyed by bean-name, that gives the class to instantiate in bean-class.
     */
    public static class BeanMappingInfo
        extends AbstractConfigurationElement {
        
        
        protected String getKeyAttribute() {
            return BEAN_NAME_ATTR;
        }
        
        String getBeanName() {
            return getStrAttribute(BEAN_NAME_ATTR);
        }
        
        String getBeanClass() {
            return getStrAttribute(BEAN_CLASS_ATTR);
        }
    }
    
    
    /**
     * Ordered list of bean-package elements; the order decides which package is tried first.
     */
    public static class BeanPackageInfoList
        extends AbstractElementList {
        
        protected Class getListClass() {
            return BeanPackageInfo.class;
        }
        
        protected String getListNodeName() {
            return BEAN_PACKAGE_ELT;
        }
        
        BeanPackageInfo getBeanPackage(int index) {
            return (BeanPackageInfo) get(index);
        }
    }
    
    
    /**
     * List of bean-mapping elements, looked up by bean name through their key attribute.
     */
    public static class	BeanMappingInfoList
        extends AbstractElementList {
        
        
        protected Class getListClass() {
            return BeanMappingInfo.class;
        }
        
        protected String getListNodeName() {
            return BEAN_MAPPING_ELT;
        }
        
        
        BeanMappingInfo getBeanMapping(String beanName) {
            return (BeanMappingInfo) get(beanName);
        }
    }
    
    
    /**
     * Root of the configuration. It registers the two child lists before reading, turns on
     * validation against beanFactoryConfig.dtd and then reads beanFactoryConfig.xml as a resource.
     * A ConfigException becomes an unchecked exception, so a bad file fails construction.
     */
    public static class	BeanFactoryInfo
        extends AbstractConfigurationElement {
        
        public static final String DTD_FILE = "beanFactoryConfig.dtd";
        
        public BeanFactoryInfo() {
            super();
            registerElement(BEAN_MAPPINGS_ELT, BeanMappingInfoList.class);
            registerElement(BEAN_PACKAGES_ELT, BeanPackageInfoList.class);
            setUseValidation(true);
            try {
                initFromResource(CONFIG_FILENAME);
            } catch (ConfigException e) {
                throw new MSTRUncheckedException(e);
            }
        }
        
        
        protected String getDTDFileName() {
            return DTD_FILE;
        }
        
        
        protected String getKeyAttribute() {
            return null;
        }
        
        
        BeanMappingInfoList getBeanMappingList() {
            return (BeanMappingInfoList) getElement(BEAN_MAPPINGS_ELT);
        }
        
        BeanPackageInfoList getBeanPackageList() {
            return (BeanPackageInfoList) getElement(BEAN_PACKAGES_ELT);
        }
    }
    
    
    /**
     * Loads once and keeps the result. A CacheException is rethrown unchecked and leaves the field
     * null, so the next call tries again. Being synchronized keeps concurrent first calls and
     * reset from interleaving.
     */
    private synchronized BeanFactoryInfo getConfigurationElement()
        throws MSTRUncheckedException {
        
        if (_configElt == null) {
            try {
                _configElt = (BeanFactoryInfo) ConfigurationFilesCache.getConfiguration(_configPath, 
                    BeanFactoryInfo.class);
            } catch ( CacheException e ) {
                throw new MSTRUncheckedException(e);
            }
        }
        
        return _configElt;
    }
    
    
    /**
     * Rejects null and empty names with IllegalArgumentException. For example, the first
     * newBean("grid") finds no creator, resolves the name through the configuration and caches the
     * creator; a second call goes straight to that creator, which builds a fresh instance each
     * time.
     */
    public WebComponent newBean(String beanName)
        throws IllegalArgumentException, BeanNotFoundException,	MSTRUncheckedException {
        
        WebComponent newBean = null;
        
        try {
			if ( Log.logger.isLoggable( Level.FINE ) )
				Log.logger.logp( Level.FINE,
								 CLASSNAME,
								 "newBean",
								 "ENTRY",
								 beanName );

            if (beanName == null || beanName.length() == 0)
                throw new IllegalArgumentException("Invalid bean name: " + (beanName == null ? "<null>" : beanName));
            
            BeanCreator bc = (BeanCreator) _beanMap.get(beanName);
            
            if (bc != null)
                newBean = bc.newBean();
            else
                newBean = createBeanFromConfigInfo(beanName);
            
            return newBean;
        } finally {
			if ( Log.logger.isLoggable( Level.FINE ) )
				Log.logger.logp( Level.FINE,
								 CLASSNAME,
								 "newBean",
								 "RETURN",
								 newBean );
        }
    }
    
    
    /**
     * Builds a bean by calling the no-argument constructor of a resolved class. Every failure,
     * whether a checked exception or a cast error, is logged as SEVERE and rethrown as
     * MSTRUncheckedException.
     */
    private static class ClassObjectBeanCreator
        implements BeanCreator {
        private static final String CLASSNAME = "com.ralrerix.web.beans.BeanFactory$ClassObjectBeanCreator";
        
        private Class _beanClass;
        
        
        ClassObjectBeanCreator(final Class beanClass) {
            this._beanClass = beanClass;
        }
        
        public WebComponent newBean() {
            try {
                return (WebComponent) _beanClass.newInstance();
            } catch (Exception e) {
					Log.logger.logp( Level.SEVERE,
									 CLASSNAME,
									 "newBean",
									 "EXCEPTION",
									 e );
                throw new MSTRUncheckedException(e);
            }
        }
    }
    
    
    /**
     * Passes each creation to a local factory with the stored name. MSTRUncheckedException passes
     * through as is, while other exceptions are wrapped, so callers see a single unchecked type.
     */
    private static class LocalFactoryBeanCreator
        implements BeanCreator {
        
        private String _beanName;
        private LocalBeanFactory _factory;
        
        LocalFactoryBeanCreator(final String beanName, final LocalBeanFactory	factory) {
            _beanName = beanName;
            _factory = factory;
        }
        
        public WebComponent newBean() {
            try {
                return _factory.newBean(_beanName);
            } catch (MSTRUncheckedException e) {
                throw e;
            } catch (Exception e) {
                throw new MSTRUncheckedException(e);
            }
        }
    }
    
    
    /**
     * Resolves the class through ReflectionHelper and turns ClassNotFoundException into a logged
     * MSTRUncheckedException that names the class.
     */
    private Class getBeanClass(final String	className)
        throws MSTRUncheckedException {
        try {
            return ReflectionHelper.classForName(className);
        } catch (ClassNotFoundException e) {
            final MSTRUncheckedException ex = new MSTRUncheckedException("Unable to instantiate mapped bean class \"" +
                className + "\".");
				Log.logger.logp( Level.SEVERE,
								 CLASSNAME,
								 "getBeanClass",
								 "EXCEPTION",
								 ex );
            throw ex;
        }
    }
    
    
    /**
     * An explicit mapping wins over packages only when its bean-class is non-empty; an empty class
     * falls through to the package search. Packages are tried in list order, and the first to
     * return a bean stops the loop. The creator is cached only after newBean succeeds, so a
     * failing class is retried on the next request. If no route yields a bean,
     * BeanNotFoundException is thrown.
     */
    private WebComponent createBeanFromConfigInfo(final String	beanName)
        throws BeanNotFoundException {
        WebComponent newBean = null;
        
        final BeanFactoryInfo info = getConfigurationElement();
        
        BeanMappingInfo beanInfo = (BeanMappingInfo)
            info.getBeanMappingList().getBeanMapping(beanName);
        String beanClassName = null;
        
        if (beanInfo != null) {
            beanClassName = beanInfo.getBeanClass();
            
            if (beanClassName.length() > 0) {
                ClassObjectBeanCreator bc = new ClassObjectBeanCreator(getBeanClass(beanClassName));
                newBean = bc.newBean();
                _beanMap.put(beanName, bc);
            }
        }
        
        if (newBean == null) {
            BeanPackageInfoList packageList = info.getBeanPackageList();
            
            for (int k = 0; k < packageList.size(); k++) {
                newBean = createBeanFromPackageInfo(beanName, packageList.getBeanPackage(k));
                if (newBean != null)
                    break;
            }
            
            if (newBean == null)
                throw new BeanNotFoundException(beanName);
        }
        
        return newBean;
    }
    
    
    /**
     * Returns null without caching anything when the package's factory cannot create the name,
     * which lets the caller move on to the next package.
     */
    private WebComponent createBeanFromPackageInfo(final String	beanName, final BeanPackageInfo info) {
        LocalBeanFactory factory = getFactoryFromCache(info);
        WebComponent newBean = null;
        
        if (factory.canCreateBean(beanName)) {
            LocalFactoryBeanCreator bc = new LocalFactoryBeanCreator(beanName, factory);
            newBean = bc.newBean();
            _beanMap.put(beanName, bc);
        }
        
        return newBean;
    }
    
    
    /**
     * Creates the factory for a package at most once between resets, keyed by package name, so two
     * package entries with the same name share the first one's factory.
     */
    private LocalBeanFactory getFactoryFromCache(final BeanPackageInfo info) 
    throws MSTRUncheckedException {
        String packageName = info.getPackageName();
        LocalBeanFactory factory = (LocalBeanFactory) _factoryMap.get(packageName);
        
        if (factory == null) {
            factory = getFactoryForPackage(info);
            _factoryMap.put(packageName, factory);
        }
        
        return factory;
    }
    
    
    /**
     * With a local-factory value, the class name is the package, a dot, then that value:
     * package-name a.b and local-factory F load a.b.F, whose static no-argument getInstance is
     * called reflectively. Any failure is logged and wrapped. Without a local-factory value, a
     * default factory for the package is used.
     */
    private LocalBeanFactory getFactoryForPackage(final BeanPackageInfo info) 
    throws MSTRUncheckedException {
        
        String localFactoryName = info.getLocalFactory();
        
        if (localFactoryName != null && localFactoryName.length() > 0) {
            
            try {
                Class c = ReflectionHelper.classForName(info.getPackageName() + "." + localFactoryName);
                Method m = c.getMethod("getInstance", (Class[]) null);
                return (LocalBeanFactory) m.invoke(null, (Object[]) null);
            } catch (Exception e) {
					Log.logger.logp( Level.SEVERE,
									 CLASSNAME,
									 "getFactoryForPackage",
									 "EXCEPTION",
									 e );
                throw new MSTRUncheckedException(e);
            }
            
        } else {
            return new DefaultLocalBeanFactory(info.getPackageName());
        }
    }
    
    
    /**
     * Default factory that only supplies the package name to AbstractLocalBeanFactory.
     */
    private static class DefaultLocalBeanFactory
        extends AbstractLocalBeanFactory {
        
        private String _packageName;
        
        
        DefaultLocalBeanFactory(final String packageName) {
            _packageName = packageName;
        }
        
        protected String getBeanPackage() {
            return _packageName;
        }
    }
    
    
    /**
     * These package-private readers go through getConfigurationElement, so each can trigger the
     * lazy configuration load and its unchecked failure.
     */
    int getMappingCount() {
        return getConfigurationElement().getBeanMappingList().size();
    }
    
    
    String getMappedClass(final String beanName) {
        return getConfigurationElement().getBeanMappingList().getBeanMapping(beanName).getBeanClass();
    }
    
    
    int getPackageCount() {
        return getConfigurationElement().getBeanPackageList().size();
    }
    
    
    /**
     * The index follows the order of bean-package entries in the configuration.
     */
    String getPackage(final int idx) {
        return getConfigurationElement().getBeanPackageList().getBeanPackage(idx).getPackageName();
    }
    
    
    String getLocalFactory(final int idx) {
        return getConfigurationElement().getBeanPackageList().getBeanPackage(idx).getLocalFactory();
    }
    
    private static final String CLASSNAME = "com.ralrerix.web.beans.BeanFactory";
    
    private static final String BEAN_PACKAGE_ELT       = "bean-package";
    private static final String BEAN_PACKAGE_NAME_ATTR = "package-name";
    private static final String LOCAL_FACTORY_ATTR     = "local-factory";
    private static final String BEAN_MAPPING_ELT 	   = "bean-mapping";
    private static final String BEAN_NAME_ATTR  	   = "bean-name";
    private static final String BEAN_CLASS_ATTR 	   = "bean-class";
    
    /**
     * Common shape of the cached creators, which lets newBean build a bean again without repeating
     * the configuration lookup.
     */
    private static interface BeanCreator {
        public WebComponent newBean();
    }

}
