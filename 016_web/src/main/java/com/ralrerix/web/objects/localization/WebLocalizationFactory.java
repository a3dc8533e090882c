package com.ralrerix.web.objects.localization;

import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.objects.WebIServerSession;

/**
 * Creates the localization objects: locale managers bound to a session, and locales.
 */
public class WebLocalizationFactory {

    private static final WebLocalizationFactory INSTANCE = new WebLocalizationFactory();

    /**
     * The application's global bean context, set once the application starts.
     */
    private static volatile BeanContext beanContext;

    protected WebLocalizationFactory() {
    }

    public static WebLocalizationFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the application's global bean context.
     */
    public static void setBeanContext(BeanContext context) {
        beanContext = context;
    }

    /**
     * A locale manager for the given session. Without a session it gives only the locales that do
     * not depend on a project.
     */
    public WebLocalizationManager createManager(WebIServerSession session) {
        return new WebLocalizationManagerImpl(session);
    }

    /**
     * A new locale that follows its defaults until a locale is set.
     */
    public WebLocale createWebLocale() {
        return new WebLocaleImpl();
    }
}
