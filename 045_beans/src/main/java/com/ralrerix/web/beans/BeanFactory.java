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
 * {@code BeanFactory} is the factory class for all <b><i>bean</i></b> objects.
 * It is implemented as a singleton and is retrieved by using
 * {@link #getInstance()}.
 * <p>
 * 
 * A <b><i>bean</i></b> is any class implementing the {@code WebComponent}
 * interface.
 * <p>
 * 
 * {@code BeanFactory} is responsible for finding bean classes or factories for
 * bean packages based on a bean name. The bean name is simply a string. There
 * can be two types of mapping between the bean name and the bean class. The
 * first one can be a simple one to one mapping. The second one is through a
 * local factory. The {@code BeanFactory} needs to know directions to get to the
 * specific classes or factories. They are declared in an XML file. The default
 * file name is "beanFactoryConfig.xml".
 * <p>
 * 
 * The bean factory configuration file (default: "beanFactoryConfig.xml") has
 * two parts. The first part is the "bean-mapping list". It includes zero or
 * more "bean-mapping" instances. Each "bean-mapping" instance has two
 * attributes, "bean-name" and "bean-class". The value of "bean-name" should be
 * the bean name string; the value of "bean-class" should be the class name of
 * the bean class. The second part is the "bean-package list". It includes zero
 * or more "bean-package" instances. Each "bean-package" instance has two
 * attributes, "package-name" and "local-factory". The value of "package-name"
 * is the package name and the package name will be used as part of the fully
 * qualified class name of the local factory class. The value of
 * "local-factory" is the simple local factory class name. The
 * "local-factory" attribute is optional. If "local-factory" is not defined,
 * a default local factory for the package will be used.
 * <p>
 * 
 * The fully qualified name of a local factory is "package name" + "." +
 * "local factory name". Here is an example.
 * <p>
 * 
 * Suppose the application-defined package name is "myapp.web.widget" and the
 * application-defined local factory name is "MyBeanFactory". Then the fully
 * qualified name of the local factory is "myapp.web.widget.MyBeanFactory".
 * 
 * 
 * @see com.ralrerix.web.beans.LocalBeanFactory
 * @see com.ralrerix.web.beans.WebComponent
 */
public class BeanFactory implements Observer {

    // ----------- Constants -----------
    private static final String CLASSNAME = "com.ralrerix.web.beans.BeanFactory";
    private static final String CONFIG_FILENAME = "beanFactoryConfig.xml"; //$NON-NLS-1$
    // ----------- Static Fields -----------
    /**
     * The singleton instance of the bean factory.
     */
    private static final BeanFactory _instance = new BeanFactory();
    // ----------- Member Fields -----------
    private String _configPath = ""; //$NON-NLS-1$
    private BeanFactoryInfo _configElt = null;
    private Map _beanMap = new Hashtable();
    private Map _factoryMap = new Hashtable();

    // ----------- Configuration File Constants -----------
    private static final String BEANFACTORY_CONFIG_ELT = "beanfactory-config"; //$NON-NLS-1$
    private static final String BEAN_MAPPINGS_ELT = "bean-mappings"; //$NON-NLS-1$
    private static final String BEAN_PACKAGES_ELT = "bean-packages"; //$NON-NLS-1$
    private static final String BEAN_MAPPING_ELT = "bean-mapping"; //$NON-NLS-1$
    private static final String BEAN_PACKAGE_ELT = "bean-package"; //$NON-NLS-1$
    private static final String BEAN_NAME_ATTR = "bean-name"; //$NON-NLS-1$
    private static final String BEAN_CLASS_ATTR = "bean-class"; //$NON-NLS-1$
    private static final String BEAN_PACKAGE_NAME_ATTR = "package-name"; //$NON-NLS-1$
    private static final String LOCAL_FACTORY_ATTR = "local-factory"; //$NON-NLS-1$

    // ----------- Static Methods -----------
    /**
     * @return The singleton bean factory instance.
     */
    public static BeanFactory getInstance() {
        return _instance;
    }

    // ----------- Private Contructors -----------
    private BeanFactory() {
        // Listen to customization changes.
        Customizations.getInstance().addObserver(this);
    }

    // ----------- Observer Methods -----------
    /**
     * Reset the bean factory when there is a customization change.
     */
    @Override
    public void update(final Observable o, final Object arg) {

        // Every Customizations change drops all cached creators, local factories and the parsed
        // configuration, whatever the argument.
        reset();
    }

    // ----------- Instance Methods -----------
    /**
     * Reset the bean factory to its initial state so that it will reload its
     * configuration file.
     */
    private synchronized void reset() {

        // Fresh maps are assigned rather than cleared, so a thread already holding a reference to
        // the old map keeps using it without seeing it emptied under it.
        _beanMap = new Hashtable();
        _factoryMap = new Hashtable();
        // Clearing the element makes the next getConfigurationElement() call read the
        // configuration again from the current _configPath.
        _configElt = null;
    }

    /**
     * Prepares the factory to be discarded.
     */
    public void destroy() {
        _beanMap = null;
        _factoryMap = null;
        _configElt = null;
    }

    /**
     * Sets the path of the bean factory configuration file. This causes the bean
     * factory to be reset, so any cached local bean factories are discarded and
     * the configuration file will be reloaded the next time a bean is asked
     * for.
     * 
     * @param configPath
     *                The path of the configuration file.
     */
    public void setConfigurationPath(final String configPath) {

        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "setConfigurationPath", //$NON-NLS-1$
                                "ENTRY", //$NON-NLS-1$
                                configPath);
            }
            // An empty string is accepted here; only null is rejected.
            if (configPath == null) {
                throw new IllegalArgumentException("Null configuration path"); //$NON-NLS-1$
            }

            // The path is stored before reset() so that the reload triggered by the next bean
            // request reads the new file.
            _configPath = configPath;

            reset();

        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "setConfigurationPath", //$NON-NLS-1$
                                "RETURN"); //$NON-NLS-1$
            }
        }
    }

    /**
     * @return The path of the bean factory configuration file.
     */
    public String getConfigurationPath() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getConfigurationPath", //$NON-NLS-1$
                            "Property value", this._configPath); //$NON-NLS-1$
        }
        return _configPath;
    }

    /**
     * Gets the bean factory configuration element. This method is synchronized
     * in order to prevent multiple threads from trying to initialize the
     * configuration element simultaneously.
     * 
     * @return The {@code BeanFactoryInfo} instance.
     * @throws com.ralrerix.utils.MSTRUncheckedException
     *                 If the element cannot be initialized from the configured
     *                 file.
     */
    private synchronized BeanFactoryInfo getConfigurationElement()
        throws MSTRUncheckedException {

        // Lazy load under the instance lock: only the first caller after a reset parses the file,
        // and later callers get the same element.
        if (_configElt == null) {
            try {
                // Without a configured path (outside the web application) the element keeps what
                // its constructor read from the CONFIG_FILENAME resource on the class path.
                _configElt = (_configPath.length() == 0) ? new BeanFactoryInfo()
                    : (BeanFactoryInfo) (Object) ConfigurationFilesCache
                        .getConfiguration(_configPath, BeanFactoryInfo.class);

            } catch (final CacheException ce) {
                // The checked cache failure is wrapped so callers such as newBean() do not have to
                // declare it.
                throw new MSTRUncheckedException(ce);

            }
        }
        return _configElt;
    }

    // ----------- Public Bean Methods -----------
    /**
     * Gets a generated bean by name. The bean factory can use different
     * strategies to find the appropriate bean class to instantiate.
     * 
     * @param name
     *                The name of the bean being requested.
     * @return The generated bean.
     * @throws java.lang.IllegalArgumentException
     *                 If name is null or an empty string.
     * @throws com.ralrerix.web.beans.BeanNotFoundException
     *                 if the name cannot be mapped to a bean class.
     * @throws com.ralrerix.utils.MSTRUncheckedException
     *                 if the mapped class cannot be instantiated.
     */
    public WebComponent newBean(final String name)
        throws IllegalArgumentException, BeanNotFoundException,
        MSTRUncheckedException {

        WebComponent bean = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "newBean", "ENTRY", name); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Empty names are rejected as well as null; the message shows "<null>" rather than
            // relying on string concatenation of null.
            if (name == null || name.length() == 0) {
                throw new IllegalArgumentException("Invalid bean name: " //$NON-NLS-1$
                    + ((name == null) ? "<null>" : name)); //$NON-NLS-1$
            }

            // A cached creator skips the configuration lookup entirely, so a name resolved once
            // keeps resolving the same way until reset() replaces the maps. The check and the
            // later put are not done under one lock, so two threads may both resolve the same name
            // and the last put wins.
            final BeanCreator creator = (BeanCreator) _beanMap.get(name);
            if (creator != null) {
                bean = creator.newBean();
            } else {
                // Only names not yet cached reach the configuration; a successful lookup there
                // caches a creator for the next call.
                bean = createBeanFromConfigInfo(name);
            }
            return bean;

        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "newBean", "RETURN", bean); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Despite its name, the argument is a class name, not a bean name. A missing class is reported
     * as MSTRUncheckedException, not BeanNotFoundException, and is logged as SEVERE before being
     * thrown.
     */
    private Class getBeanClass(final String name) throws MSTRUncheckedException {

        try {
            return ReflectionHelper.classForName(name);

        } catch (final ClassNotFoundException cnfe) {
            final MSTRUncheckedException mue =
                new MSTRUncheckedException("Unable to instantiate mapped bean class \"" //$NON-NLS-1$
                    + name + "\"."); //$NON-NLS-1$
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getBeanClass", "EXCEPTION", mue); //$NON-NLS-1$ //$NON-NLS-2$
            throw mue;
        }
    }

    private WebComponent createBeanFromConfigInfo(final String name)
        throws BeanNotFoundException {

        WebComponent bean = null;
        // This may trigger the configuration load and can throw MSTRUncheckedException if the file
        // cannot be read.
        final BeanFactoryInfo bfi = getConfigurationElement();

        final BeanMappingInfo bmi =
            bfi.getBeanMappingList().getBeanMapping(name);
        if (bmi != null) {
            final String className = bmi.getBeanClass();
            // A mapping with an empty "bean-class" is treated as no mapping, so the lookup falls
            // through to the package list.
            if (className.length() > 0) {
                // The class name is passed to ReflectionHelper.addAllowedClassName before
                // ReflectionHelper.classForName is called on it.
                ReflectionHelper.addAllowedClassName(className);
                final ClassObjectBeanCreator creator =
                    new ClassObjectBeanCreator(getBeanClass(className));
                // The bean is created before the creator is cached, so a class that cannot be
                // instantiated is never stored in _beanMap.
                bean = creator.newBean();
                _beanMap.put(name, creator);
            }
        }

        // Direct mappings win over packages. Packages are tried in file order, and the first local
        // factory whose canCreateBean() accepts the name is used.
        if (bean == null) {
            final BeanPackageInfoList list = bfi.getBeanPackageList();
            for (int i = 0; i < list.size(); i++) {
                bean =
                    createBeanFromPackageInfo(name, list.getBeanPackage(i));
                if (bean != null) {
                    break;
                }
            }
            // BeanNotFoundException is thrown only when neither a mapping nor any package can
            // supply the name.
            if (bean == null) {
                throw new BeanNotFoundException(name);
            }
        }

        return bean;
    }

    private WebComponent createBeanFromPackageInfo(final String name,
                                                   final BeanPackageInfo bpi) {

        // Getting a factory here may load and instantiate it even if it then declines the name.
        final LocalBeanFactory factory = getFactoryFromCache(bpi);
        WebComponent bean = null;

        // If the factory can't create a bean for this name
        // then the method returns null.

        if (factory.canCreateBean(name)) {
            final LocalFactoryBeanCreator creator =
                new LocalFactoryBeanCreator(name, factory);
            bean = creator.newBean();
            // The creator is cached only after a bean was produced, so a failing newBean() leaves
            // no entry behind.
            _beanMap.put(name, creator);
        }

        return bean;
    }

    private LocalBeanFactory getFactoryFromCache(final BeanPackageInfo bpi)
        throws MSTRUncheckedException {

        // The cache is keyed by package name alone; two package entries with the same name share
        // whichever factory was built first.
        final String packageName = bpi.getPackageName();
        LocalBeanFactory factory =
            (LocalBeanFactory) _factoryMap.get(packageName);

        if (factory == null) {
            factory = getFactoryForPackage(bpi);
            _factoryMap.put(packageName, factory);
        }

        return factory;
    }

    private LocalBeanFactory getFactoryForPackage(final BeanPackageInfo bpi)
        throws MSTRUncheckedException {

        LocalBeanFactory factory;
        final String localFactory = bpi.getLocalFactory();
        // A null or empty "local-factory" selects DefaultLocalBeanFactory. Otherwise the class is
        // loaded as package + "." + name, for example "myapp.web.widget" + "MyBeanFactory" gives
        // "myapp.web.widget.MyBeanFactory".
        if (localFactory != null && localFactory.length() > 0) {

            try {
                final String className =
                    bpi.getPackageName() + "." + localFactory; //$NON-NLS-1$
                ReflectionHelper.addAllowedClassName(className);

                final Class factoryClass =
                    ReflectionHelper.classForName(className);

                // The local factory class must expose a public static no-argument getInstance(). A
                // null receiver is passed to invoke because the method is static.
                final Method m = factoryClass.getMethod("getInstance", //$NON-NLS-1$
                                                       (Class[]) null);

                factory =
                    (LocalBeanFactory) m
                        .invoke((Object) null, (Object[]) null);

            } catch (final Exception e) {
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getFactoryForPackage", //$NON-NLS-1$
                                "EXCEPTION", e); //$NON-NLS-1$
                throw new MSTRUncheckedException(e);
            }

        } else {
            factory = new DefaultLocalBeanFactory(bpi.getPackageName());
        }

        return factory;
    }

    // ----------- Local Interfaces and Classes -----------
    private interface BeanCreator {

        /**
         * Creates a bean for the given name.
         * 
         * @return The new bean object.
         * @throws com.ralrerix.utils.MSTRUncheckedException
         *                 if the bean cannot be created.
         */
        public WebComponent newBean();
    }

    /**
     * This creator holds a Class object and makes a new instance on each call, so the mapped class
     * needs an accessible no-argument constructor.
     */
    private static class ClassObjectBeanCreator implements BeanCreator {

        // ----------- Constants -----------
        private static final String CLASSNAME =
            "com.ralrerix.web.beans.BeanFactory$ClassObjectBeanCreator"; //$NON-NLS-1$
        // ----------- Member Fields -----------
        private Class _beanClass;

        // ----------- Constructors -----------
        ClassObjectBeanCreator(final Class beanClass) {
            _beanClass = beanClass;
        }

        // ----------- Implementing BeanCreator -----------
        @Override
        public WebComponent newBean() {
            try {
                // The cast fails with ClassCastException if the mapped class does not implement
                // WebComponent; that exception is wrapped like other instantiation failures.
                return (WebComponent) _beanClass.newInstance();

            } catch (final Exception e) {
                Log
                    .logger
                    .logp(Level.SEVERE, CLASSNAME, "newBean", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
                throw new MSTRUncheckedException(e);
            }
        }
    }

    /**
     * This creator delegates every call to the cached local factory with the stored bean name. It
     * keeps a reference to that factory object even after reset() replaces _factoryMap.
     */
    private static class LocalFactoryBeanCreator implements BeanCreator {

        // ----------- Member Fields -----------
        private String _beanName;
        private LocalBeanFactory _factory;

        // ----------- Constructors -----------
        LocalFactoryBeanCreator(final String beanName,
                                final LocalBeanFactory factory) {
            _beanName = beanName;
            _factory = factory;
        }

        // ----------- Implementing BeanCreator -----------
        @Override
        public WebComponent newBean() {
            try {
                return _factory.newBean(_beanName);

            } catch (final MSTRUncheckedException mue) {
                // Rethrown unchanged so that existing unchecked exceptions are not wrapped twice.
                throw mue;

            } catch (final Exception ex) {
                throw new MSTRUncheckedException(ex);
            }
        }
    }

    /**
     * This is used when a package gives no "local-factory"; AbstractLocalBeanFactory works from
     * the package name returned by getBeanPackage().
     */
    private static class DefaultLocalBeanFactory extends
        AbstractLocalBeanFactory {

        // ----------- Member Fields -----------
        private String _packageName;

        // ----------- Contructors -----------
        DefaultLocalBeanFactory(final String packageName) {

            _packageName = packageName;
        }

        // ----------- Overriding Abstract Methods -----------
        @Override
        protected String getBeanPackage() {
            return _packageName;
        }
    }

    // ----------- Configuration Elements -----------
    /**
     * Element for the entire bean factory configuration file.
     */
    public static class BeanFactoryInfo extends AbstractConfigurationElement {

        // ----------- Constants -----------
        public static final String DTD_FILE = "beanFactoryConfig.dtd"; //$NON-NLS-1$

        // ----------- Contructors -----------
        public BeanFactoryInfo() {
            // Child element names must match the XML so that getElement() in the accessors below
            // can find the lists.
            registerElement(BEAN_MAPPINGS_ELT, BeanMappingInfoList.class);
            registerElement(BEAN_PACKAGES_ELT, BeanPackageInfoList.class);

            setUseValidation(true);
            try {
                // The constructor loads CONFIG_FILENAME with validation against DTD_FILE. A
                // configuration error surfaces as MSTRUncheckedException from the constructor.
                initFromResource(CONFIG_FILENAME);
            } catch (final ConfigException ce) {
                throw new MSTRUncheckedException(ce);
            }
        }

        // ----------- Implementing Abstract Methods -----------
        protected String getDTDFileName() {
            return DTD_FILE;
        }

        protected String getKeyAttribute() {
            return null;
        }

        // ----------- Accessing Child Elements -----------
        BeanMappingInfoList getBeanMappingList() {
            return (BeanMappingInfoList) (Object) getElement(BEAN_MAPPINGS_ELT);
        }

        BeanPackageInfoList getBeanPackageList() {
            return (BeanPackageInfoList) (Object) getElement(BEAN_PACKAGES_ELT);
        }
    }

    public static class BeanMappingInfoList extends AbstractElementList {

        // ----------- Implementing Abstract Methods -----------
        protected Class getListClass() {
            return BeanMappingInfo.class;
        }

        protected String getListNodeName() {
            return BEAN_MAPPING_ELT;
        }

        // ----------- Accessing child elements -----------
        BeanMappingInfo getBeanMapping(final String name) {
            // Lookup is by key, and the key attribute is "bean-name" as set in BeanMappingInfo. A
            // missing name yields null, which createBeanFromConfigInfo checks.
            return (BeanMappingInfo) get(name);
        }
    }

    public static class BeanPackageInfoList extends AbstractElementList {

        // ----------- Implementing Abstract Methods -----------
        protected Class getListClass() {
            return BeanPackageInfo.class;
        }

        protected String getListNodeName() {
            return BEAN_PACKAGE_ELT;
        }

        // ----------- Accessing child elements -----------
        BeanPackageInfo getBeanPackage(final int i) {
            return (BeanPackageInfo) get(i);
        }
    }

    public static class BeanMappingInfo extends AbstractConfigurationElement {

        // ----------- Implementing Abstract Methods -----------
        protected String getKeyAttribute() {
            // Mappings are keyed by "bean-name", which makes get(name) in BeanMappingInfoList
            // possible.
            return BEAN_NAME_ATTR;
        }

        // ----------- Accessing attributes -----------
        String getBeanName() {
            return getStrAttribute(BEAN_NAME_ATTR);
        }

        String getBeanClass() {
            return getStrAttribute(BEAN_CLASS_ATTR);
        }
    }

    public static class BeanPackageInfo extends AbstractConfigurationElement {

        // ----------- Implementing Abstract Methods -----------
        protected String getKeyAttribute() {
            // Packages are keyed by "package-name".
            return BEAN_PACKAGE_NAME_ATTR;
        }

        // ----------- Accessing attributes -----------
        String getPackageName() {
            return getStrAttribute(BEAN_PACKAGE_NAME_ATTR);
        }

        String getLocalFactory() {
            return getStrAttribute(LOCAL_FACTORY_ATTR);
        }
    }

    // ----------- Configuration Accessors -----------
    int getMappingCount() {
        // Each of these accessors goes through getConfigurationElement(), so calling one can load
        // the file.
        final BeanFactoryInfo bfi = getConfigurationElement();
        return bfi.getBeanMappingList().size();
    }

    String getMappedClass(final String beanName) {
        final BeanFactoryInfo bfi = getConfigurationElement();
        return bfi.getBeanMappingList().getBeanMapping(beanName)
            .getBeanClass();
    }

    int getPackageCount() {
        final BeanFactoryInfo bfi = getConfigurationElement();
        return bfi.getBeanPackageList().size();
    }

    String getPackage(final int i) {
        final BeanFactoryInfo bfi = getConfigurationElement();
        return bfi.getBeanPackageList().getBeanPackage(i).getPackageName();
    }

    String getLocalFactory(final int i) {
        final BeanFactoryInfo bfi = getConfigurationElement();
        return bfi.getBeanPackageList().getBeanPackage(i).getLocalFactory();
    }
}
