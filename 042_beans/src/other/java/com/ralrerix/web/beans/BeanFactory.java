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

/**
 * The BeanFactory class provides a mechanism for instantiating
 * bean objects.<p>
 * <p>
 * Bean names are resolved either through explicit bean-to-class mappings
 * or through bean packages, as described by the factory's
 * configuration file.
 */
public class BeanFactory implements Observer {
    private static final String CLASSNAME =
            "com.ralrerix.web.beans.BeanFactory";

    private static final String CONFIG_FILENAME = "beanFactoryConfig.xml";

    private static final BeanFactory _instance = new BeanFactory();

    private String _configPath = "";
    private BeanFactoryInfo _configElt = null;
    private Map _beanMap = new Hashtable();
    private Map _factoryMap = new Hashtable();

    // Configuration file element and attribute names...
    private static final String BEANFACTORY_CONFIG_ELT = "beanfactory-config";
    private static final String BEAN_MAPPINGS_ELT = "bean-mappings";
    private static final String BEAN_PACKAGES_ELT = "bean-packages";
    private static final String BEAN_MAPPING_ELT = "bean-mapping";
    private static final String BEAN_PACKAGE_ELT = "bean-package";
    private static final String BEAN_NAME_ATTR = "bean-name";
    private static final String BEAN_CLASS_ATTR = "bean-class";
    private static final String BEAN_PACKAGE_NAME_ATTR = "package-name";
    private static final String LOCAL_FACTORY_ATTR = "local-factory";

    /**
     * Returns an instance of the <code>BeanFactory</code> class.
     *
     * @return The instance of the class.
     */
    public static BeanFactory getInstance() {
        return _instance;
    }

    //
    // Constructors
    //

    /**
     * Constructs a new BeanFactory instance.
     */
    private BeanFactory() {
        // The singleton registers itself for Customizations changes, so any change there flushes
        // all cached creators and configuration.
        Customizations.getInstance().addObserver(this);
    }

    //
    // java.util.Observer implementation
    //

    /**
     * Called by the {@link Customizations Customizations} class
     * when it changes, so that this instance
     * re-initializes internal state held in object caches.
     */
    public void update(Observable observable, Object arg) {
        reset();
    }

    /**
     * Replacing the maps rather than clearing them means a lookup already holding the old map
     * finishes against it and does not see a half-cleared state.
     */
    private synchronized void reset() {
        _beanMap = new Hashtable();
        _factoryMap = new Hashtable();
        // A null element makes getConfigurationElement reload the configuration on the next
        // request.
        _configElt = null;
    }

    //
    // Properties
    //

    /**
     * Specifies the path to the bean factory's configuration file.<p>
     * <p>
     * Calling this method flushes the factory's internal caches, so the
     * configuration is reloaded on the next bean request.
     *
     * @param configPath A string indicating the bean factory configuration file's path.
     */
    public void setConfigurationPath(String configPath) {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "setConfigurationPath", "ENTRY", configPath);
            }
            if (configPath != null) {
                _configPath = configPath;
                // Discard any prior configuration info and cached creators.
                reset();
            } else {
                throw new IllegalArgumentException("Null configuration path");
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "setConfigurationPath", "RETURN");
            }
        }
    }

    /**
     * Retrieves the path to the bean factory's configuration file.
     *
     * @return A string indicating the bean factory configuration file's path.
     */
    public String getConfigurationPath() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getConfigurationPath", "Property value", _configPath);
        }
        return _configPath;
    }

    //
    // Helper methods
    //
    private synchronized BeanFactoryInfo getConfigurationElement()
            throws MSTRUncheckedException {
        // Loaded lazily under the instance lock, so concurrent first requests load the
        // configuration only once per reset.
        if (_configElt == null) {
            try {
                _configElt = (BeanFactoryInfo) ConfigurationFilesCache.getConfiguration(_configPath,
                        BeanFactoryInfo.class);
            } catch (CacheException e) {
                // Cache failures are rethrown unchecked, so they reach newBean callers as
                // MSTRUncheckedException.
                throw new MSTRUncheckedException(e);
            }
        }
        return _configElt;
    }

    /**
     * Retrieves an instance of the specified bean.<p>
     * <p>
     * If the bean creation fails due to a missing class or
     * other reflection problem, an unchecked <code>MSTRUncheckedException</code>
     * exception is thrown.
     *
     * @param beanName A string identifying the bean type.
     * @return A {@link WebComponent WebComponent} class instance.
     * @throws IllegalArgumentException If the supplied name is null or empty.
     * @throws BeanNotFoundException    If the supplied name is neither mapped
     *                                  to a class nor creatable by any configured
     *                                  bean package.
     * @throws MSTRUncheckedException   If another bean creation error occurs.
     */
    public WebComponent newBean(String beanName)
            throws IllegalArgumentException, BeanNotFoundException,
            MSTRUncheckedException {

        WebComponent bean = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "newBean", "ENTRY", beanName);
            }

            // Null and empty names are both rejected before any map lookup.
            if ((beanName != null) && (beanName.length() != 0)) {
                BeanCreator beanCreator =
                        (BeanCreator) _beanMap.get(beanName);

                // A cached creator bypasses the configuration entirely, so configuration changes
                // are seen only after reset.
                if (beanCreator != null) {
                    bean = beanCreator.newBean();
                } else {
                    bean = createBeanFromConfigInfo(beanName);
                }
            } else {
                throw new IllegalArgumentException("Invalid bean name: " +
                        ((beanName == null) ? "<null>" : beanName));
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "newBean", "RETURN", bean);
            }
        }
        return bean;
    }

    private Class getBeanClass(String className)
            throws MSTRUncheckedException {
        try {
            Class beanClass = ReflectionHelper.classForName(className);

            return beanClass;
        } catch (ClassNotFoundException e) {
            // The ClassNotFoundException is not attached as a cause; only the class name reaches
            // the message.
            MSTRUncheckedException tempExc =
                    new MSTRUncheckedException("Unable to instantiate mapped bean class \"" + className + "\".");

            Log.logger.logp(Level.SEVERE, CLASSNAME, "getBeanClass", "EXCEPTION", tempExc);
            throw tempExc;
        }
    }

    private WebComponent createBeanFromConfigInfo(
            String beanName)
            throws BeanNotFoundException {
        WebComponent bean = null;
        BeanFactoryInfo factoryInfo = getConfigurationElement();

        BeanMappingInfoList mappingList = factoryInfo.getBeanMappingList();
        BeanMappingInfo mappingInfo = mappingList.getBeanMapping(beanName);

        if (mappingInfo != null) {
            String beanClassName = mappingInfo.getBeanClass();
            // A mapping with an empty bean-class attribute is treated as absent, and the lookup
            // falls through to the bean packages.
            if (beanClassName.length() > 0) {
                ClassObjectBeanCreator beanCreator =
                        new ClassObjectBeanCreator(getBeanClass(beanClassName));

                bean = beanCreator.newBean();
                // Cache the creator only after newBean succeeds, so a class that fails to
                // instantiate is retried from the configuration on the next request instead of
                // being served from the cache.
                _beanMap.put(beanName, beanCreator);
            }
        }

        // If the mapping didn't exist (or was poorly configured),
        // get the package info.
        if (bean == null) {
            // Packages are tried in configuration order and the first one whose local factory can
            // create the name wins, so reordering packages changes which class a shared bean name
            // resolves to.
            BeanPackageInfoList packageList = factoryInfo.getBeanPackageList();
            int packageCount = packageList.size();

            for (int i = 0; i < packageCount; i++) {
                BeanPackageInfo packageInfo = packageList.getBeanPackage(i);
                bean = createBeanFromPackageInfo(beanName, packageInfo);

                if (bean != null) {
                    break;
                }
            }

            // Reached when no mapping produced a bean and every package declined the name,
            // including when the package list is empty.
            if (bean == null) {
                throw new BeanNotFoundException(beanName);
            }
        }

        return bean;
    }

    private WebComponent createBeanFromPackageInfo(
            String beanName,
            BeanPackageInfo packageInfo) {

        WebComponent bean = null;
        // The local factory is built even for packages that cannot create this bean, so the first
        // lookup of any name loads every package factory tried before a match.
        LocalBeanFactory localFactory = getFactoryFromCache(packageInfo);

        if (localFactory.canCreateBean(beanName)) {
            LocalFactoryBeanCreator beanCreator =
                    new LocalFactoryBeanCreator(beanName, localFactory);

            bean = beanCreator.newBean();
            // The creator is cached under the bean name, so later requests for this name skip the
            // mapping and package search until the next reset.
            _beanMap.put(beanName, beanCreator);
        }

        return bean;
    }

    private LocalBeanFactory getFactoryFromCache(BeanPackageInfo packageInfo)
            throws MSTRUncheckedException {

        String packageName = packageInfo.getPackageName();
        LocalBeanFactory localFactory = (LocalBeanFactory)_factoryMap.get(packageName);

        if (localFactory == null) {
            localFactory = getFactoryForPackage(packageInfo);
            // A factory is cached per package name, so two package entries with the same name
            // share one factory even if their local-factory attributes differ.
            _factoryMap.put(packageName, localFactory);
        }

        return localFactory;
    }

    private LocalBeanFactory getFactoryForPackage(
            BeanPackageInfo packageInfo)
            throws MSTRUncheckedException {

        LocalBeanFactory localFactory = null;

        String localFactoryName = packageInfo.getLocalFactory();

        // An empty or absent local-factory attribute falls back to DefaultLocalBeanFactory for the
        // package.
        if ((localFactoryName != null) && (localFactoryName.length() > 0)) {
            try {
            // The factory class name is the package name, a dot, then the local-factory attribute,
            // e.g. package "a.b" with local-factory "F" loads "a.b.F".
            Class factoryClass = ReflectionHelper.classForName(packageInfo.getPackageName() + "." + localFactoryName);

            // The factory class must expose a public static no-argument getInstance method; a null
            // argument array stands for no parameters in both getMethod and invoke.
            Method getInstanceMethod =
                    factoryClass.getMethod("getInstance", (Class[])null);

                // invoke is given a null target because getInstance is static.
                localFactory =
                    (LocalBeanFactory)getInstanceMethod.invoke((Object)null,
                                                               (Object[])null);
            } catch (Exception e) {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getFactoryForPackage", "EXCEPTION", e);
                throw new MSTRUncheckedException(e);
            }
        } else {
            localFactory =
                    new DefaultLocalBeanFactory(packageInfo.getPackageName());
        }

        return localFactory;
    }

    //
    // package-level accessors
    //
    int getMappingCount() {
        BeanFactoryInfo factoryInfo = getConfigurationElement();
        return factoryInfo.getBeanMappingList().size();
    }

    String getMappedClass(String beanName) {
        BeanFactoryInfo factoryInfo = getConfigurationElement();
        // Throws NullPointerException if no mapping exists for the name.
        return factoryInfo.getBeanMappingList().getBeanMapping(beanName).getBeanClass();
    }

    int getPackageCount() {
        BeanFactoryInfo factoryInfo = getConfigurationElement();
        return factoryInfo.getBeanPackageList().size();
    }

    String getPackage(int index) {
        BeanFactoryInfo factoryInfo = getConfigurationElement();
        // The index must be within the package list size reported by getPackageCount.
        return factoryInfo.getBeanPackageList().getBeanPackage(index).getPackageName();
    }

    String getLocalFactory(int index) {
        BeanFactoryInfo factoryInfo = getConfigurationElement();
        return factoryInfo.getBeanPackageList().getBeanPackage(index).getLocalFactory();
    }


    //
    // Inner classes
    //

    /**
     * The BeanCreator interface abstracts the definition of objects that can
     * create bean objects.
     */
    private interface BeanCreator {
        /**
         * Creates and returns a new bean instance.
         *
         * @return The new bean instance.
         */
        WebComponent newBean();
    }

    /**
     * The ClassObjectBeanCreator class is a BeanCreator implementation that uses
     * a preloaded Class object.
     */
    private static class ClassObjectBeanCreator implements BeanCreator {
        private static final String CLASSNAME =
                "com.ralrerix.web.beans.BeanFactory$ClassObjectBeanCreator";

        private Class _beanClass = null;

        /**
         * Initializes a new instance of the ClassObjectBeanCreator class.
         *
         * @param beanClass The class object that is instantiated to create
         *                  new bean instances.
         */
        ClassObjectBeanCreator(Class beanClass) {
            _beanClass = beanClass;
        }

        /**
         * BeanCreator.newBean() implementation.
         */
        public WebComponent newBean() {
            try {
                // Requires a public no-argument constructor, and the class must implement
                // WebComponent or the cast fails and is wrapped.
                return (WebComponent)_beanClass.newInstance();
            } catch (Exception e) {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "newBean", "EXCEPTION", e);
                throw new MSTRUncheckedException(e);
            }
        }
    }

    /**
     * The LocalFactoryBeanCreator class is a BeanCreator implementation that
     * uses a LocalBeanFactory instance to allocate bean instances.
     */
    private static class LocalFactoryBeanCreator implements BeanCreator {
        private String _beanName = null;
        private LocalBeanFactory _factory = null;

        /**
         * Initializes a new instance of the LocalFactoryBeanCreator class.
         *
         * @param beanName     The name of the bean to create.
         * @param localFactory The local factory instance used for bean
         *                     creation.
         */
        LocalFactoryBeanCreator(String beanName,
                                LocalBeanFactory localFactory) {
            _beanName = beanName;
            _factory = localFactory;
        }

        /**
         * BeanCreator.newBean() implementation.
         */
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
     * The DefaultLocalBeanFactory class is a LocalBeanFactory implementation that the
     * BeanFactory class uses when a bean package names no local factory class.
     */
    private static class DefaultLocalBeanFactory extends AbstractLocalBeanFactory {
        private String _packageName = null;

        /**
         * Initializes a new instance of the DefaultLocalBeanFactory class.
         */
        DefaultLocalBeanFactory(String packageName) {
            super();
            _packageName = packageName;
        }

        /**
         * AbstractLocalBeanFactory.getBeanPackage() implementation.
         */
        protected String getBeanPackage() {
            return _packageName;
        }
    }

    //  XML tag handler classes...
    /**
     * The BeanFactoryInfo class supplies data storage and management functionality
     * for bean factory configuration information read from
     * an xml file.
     */
    public static class BeanFactoryInfo extends AbstractConfigurationElement {
		public static final String DTD_FILE = "beanFactoryConfig.dtd";

        /**
         * Initializes a new instance of the BeanFactoryInfo class.
         */
        public BeanFactoryInfo() {
            registerElement(BEAN_MAPPINGS_ELT, BeanFactory.BeanMappingInfoList.class);
            registerElement(BEAN_PACKAGES_ELT, BeanFactory.BeanPackageInfoList.class);

            setUseValidation(true);
            
            try {
				// Every new instance reads the fixed bundled file, and validation is enabled first
				// so that read is checked against the DTD.
				initFromResource(CONFIG_FILENAME);
			} catch (ConfigException e) {
				throw new MSTRUncheckedException(e);
			}
        }

        /**
         * AbstractConfigurationElement.getDTDFileName() implementation.
         */
        protected String getDTDFileName() {
            return DTD_FILE;
        }

        /**
         * AbstractConfigurationElement.getKeyAttribute() implementation.
         */
        protected String getKeyAttribute()
        {
        	// The root configuration element has no key attribute, unlike the mapping and package
        	// entries.
        	return null;
        }
        
        /**
         * Retrieves the bean mapping list.
         *
         * @return A BeanMappingInfoList instance.
         */
        BeanMappingInfoList getBeanMappingList() {
            return (BeanMappingInfoList)getElement(BEAN_MAPPINGS_ELT);
        }

        /**
         * Retrieves the bean package mapping list.
         *
         * @return A BeanPackageInfoList instance.
         */
        BeanPackageInfoList getBeanPackageList() {
            return (BeanPackageInfoList)getElement(BEAN_PACKAGES_ELT);
        }
    }

    /**
     * The BeanMappingInfoList class supplies storage for a list of bean mappings.
     */
    public static class BeanMappingInfoList extends AbstractElementList {
        /**
         * AbstractElementList.getListClass() implementation.
         */
        protected Class getListClass() {
            return BeanFactory.BeanMappingInfo.class;
        }

        /**
         * AbstractElementList.getListNodeName() implementation.
         */
        protected String getListNodeName() {

            return BEAN_MAPPING_ELT;
        }

        /**
         * Retrieves the bean mapping with the given name.
         *
         * @param beanName A string identifying the mapping's bean name.
         * @return A <code>BeanMappingInfo</code> instance or null.
         */
        BeanMappingInfo getBeanMapping(String beanName) {
            // Returns null when no mapping has this bean name.
            return (BeanMappingInfo)get(beanName);
        }
    }

    /**
     * The BeanMappingInfo class supplies data storage and management functionality
     * for bean mapping configuration information read from an xml file.
     */
    public static class BeanMappingInfo extends AbstractConfigurationElement {
        /**
         * AbstractConfigurationElement.getKeyAttribute() implementation.
         */
        protected String getKeyAttribute() {
            // Mappings are keyed by bean name, which lets getBeanMapping look them up by name.
            return BEAN_NAME_ATTR;
        }

        /**
         * Retrieves the bean name.
         *
         * @return A string identifying the mapping.
         */
        String getBeanName() {
            return getStrAttribute(BEAN_NAME_ATTR);
        }

        /**
         * Retrieves the bean class name.
         *
         * @return A string identifying the mapped class.
         */
        String getBeanClass() {
            return getStrAttribute(BEAN_CLASS_ATTR);
        }
    }

    /**
     * The BeanPackageInfoList class supplies storage for a list of bean package mappings.
     */
    public static class BeanPackageInfoList extends AbstractElementList {
        /**
         * AbstractElementList.getListClass() implementation.
         */
        protected Class getListClass() {
            return BeanFactory.BeanPackageInfo.class;
        }

        /**
         * AbstractElementList.getListNodeName() implementation.
         */
        protected String getListNodeName() {
            return BEAN_PACKAGE_ELT;
        }

        /**
         * Retrieves the bean package mapping at the given index.
         *
         * @param index The index of the package mapping within the list.
         * @return A <code>BeanPackageInfo</code> instance.
         */
        BeanPackageInfo getBeanPackage(int index) {
            return (BeanPackageInfo)get(index);
        }
    }

    /**
     * The BeanPackageInfo class supplies data storage and management functionality
     * for bean package configuration information read from an xml file.
     */
    public static class BeanPackageInfo extends AbstractConfigurationElement {
        /**
         * AbstractConfigurationElement.getKeyAttribute() implementation.
         */
        protected String getKeyAttribute() {
            // Package entries are keyed by package name but are read by position, which keeps
            // their configuration order.
            return BEAN_PACKAGE_NAME_ATTR;
        }

        /**
         * Retrieves the bean package name.
         *
         * @return A string identifying the mapping package name.
         */
        String getPackageName() {
            return getStrAttribute(BEAN_PACKAGE_NAME_ATTR);
        }

        /**
         * Retrieves the local bean factory implementation class name.
         *
         * @return A string identifying the class name.
         */
        String getLocalFactory() {
            return getStrAttribute(LOCAL_FACTORY_ATTR);
        }
    }
}
