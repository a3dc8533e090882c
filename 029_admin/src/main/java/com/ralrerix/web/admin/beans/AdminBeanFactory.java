/*
 * Builds the admin module's beans from an integer component type: 60 yields the admin bean and 62
 * the diagnostics bean. getBeanInterface answers which interface each of those types maps to.
 * Callers reach the builder methods through the single shared factory that getInstance returns.
 * Every method logs entry and exit at FINE through the package logger, checking the level once so
 * that entering and exiting are logged together or not at all.
 */
package com.ralrerix.web.admin.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppComponent;
import com.ralrerix.web.beans.AbstractLocalBeanFactory;
import com.ralrerix.web.beans.WebComponent;

public final class AdminBeanFactory extends AbstractLocalBeanFactory
{
    /**
     * Created lazily by getInstance and never reset, so once it is set every caller shares the
     * same factory.
     */
    private static AdminBeanFactory _instance = null;
    private static final String CLASS_NAME = "com.ralrerix.web.admin.beans.AdminBeanFactory";

    private AdminBeanFactory()
    {
    }

    /**
     * Any type other than 60 or 62 falls through to default and returns null, so callers must
     * check the result.
     */
    public AppComponent newAppAdminBean(int beanType)
    {
        boolean bLogger = Log.logger.isLoggable(Level.FINE);
        if (bLogger)
            Log.logger.entering("com.ralrerix.web.admin.beans.AdminBeanFactory", "newAppAdminBean", "" + beanType);
        AppComponent bean = null;
        switch (beanType)
        {
        case 60:
            bean = newAdminBean();
            break;
            
        case 62:
            bean = newDiagnosticsBean();
            break;
                
        default:
            break;
        }
        if (bLogger)
            Log.logger.exiting("com.ralrerix.web.admin.beans.AdminBeanFactory", "newAppAdminBean", bean);
        return bean;
    }

    public static AdminBeanFactory getInstance()
    {
        boolean bLogger = Log.logger.isLoggable(Level.FINE);
        if (bLogger)
            Log.logger.entering("com.ralrerix.web.admin.beans.AdminBeanFactory", "getInstance");
        // Locking on the class object means two threads making the first call cannot both see null
        // and build two factories.
        synchronized (AdminBeanFactory.class)
        {
            if (_instance == null)
            {
                _instance = new AdminBeanFactory();
            }
        }
        if (bLogger)
            Log.logger.exiting("com.ralrerix.web.admin.beans.AdminBeanFactory", "getInstance", _instance);
        return _instance;
    }

    public AdminBean newAdminBean()
    {
        boolean bLogger = Log.logger.isLoggable(Level.FINE);
        if (bLogger)
            Log.logger.entering("com.ralrerix.web.admin.beans.AdminBeanFactory", "newAdminBean");
        // A new bean is made on each call; nothing here caches it.
        AdminBeanImpl bean = new AdminBeanImpl(false);
        if (bLogger)
            Log.logger.exiting("com.ralrerix.web.admin.beans.AdminBeanFactory", "newAdminBean", bean);
        return bean;
    }
    
    public DiagnosticsBean newDiagnosticsBean()
    {
        boolean bLogger = Log.logger.isLoggable(Level.FINE);
        if (bLogger)
            Log.logger.entering("com.ralrerix.web.admin.beans.AdminBeanFactory", "newDiagnosticsBean");
        DiagnosticsBeanImpl bean = new DiagnosticsBeanImpl(false);
        if (bLogger)
            Log.logger.exiting("com.ralrerix.web.admin.beans.AdminBeanFactory", "newDiagnosticsBean", bean);
        return bean;
    }



    /**
     * Static, and mirrors the switch in newAppAdminBean: keep the two case lists in step when
     * adding a type, or a type could map to an interface but produce no bean.
     */
    public static Class getBeanInterface(int componentType)
    {
        boolean bLogger = Log.logger.isLoggable(Level.FINE);
        if (bLogger)
            Log.logger.entering("com.ralrerix.web.admin.beans.AdminBeanFactory", "getBeanInterface", "" + componentType);
        Class theClass = null;
        switch (componentType)
        {
        case 60:
            theClass = AdminBean.class;
            break;
            
        case 62:
            theClass = DiagnosticsBean.class;
            break;

        default:
            break;
        }
        if (bLogger)
            Log.logger.exiting("com.ralrerix.web.admin.beans.AdminBeanFactory", "getBeanInterface", theClass);
        return theClass;
    }

    @Override
    protected String getBeanPackage()
    {
        return "com.ralrerix.web.admin.beans";
    }

    @Override
    protected WebComponent createBeanInstance(Class webBeanImplClass) throws IllegalAccessException, InstantiationException
    {
        return (WebComponent) webBeanImplClass.newInstance();
    }
}
