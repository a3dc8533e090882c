package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DefaultMessageRouter;
import com.ralrerix.web.app.MSTRWebController;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.WebAppFactory;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockRegistry;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.tasks.TaskFactory;
import com.ralrerix.web.transform.StyleCatalog;

/**
 * A {@linkplain TaskFactory} implementation containing utility methods which can be extended by application specific task factory implementations.
 * 
 * At initialization the AppTaskFactory looks up an already registered MSTRWebController. If none is registered it
 * creates an AppContext, loads the style catalog, configures the BeanFactory to read
 * "/WEB-INF/xml/config/beanFactoryConfig.xml" and loads the block library.
 */
public abstract class AppTaskFactory implements TaskFactory {
    /**
     * Logger source class name passed to logp so failures are attributed to this factory.
     */
    private static final String CLASS_NAME = AppTaskFactory.class.getName();
    private static final String INIT_PARAM_BLOCK_LIBRARY = "blockLibrary";
    private static final String INIT_BEANFACTORY_CONFIG = "/WEB-INF/xml/config/beanFactoryConfig.xml";
    /**
     * Shared by all instances; each init call overwrites it, so the last initialized factory
     * decides which controller every request context sees.
     */
    private static MSTRWebController mstrWebController;
    /**
     * Only set when no controller was registered; otherwise it keeps whatever an earlier init
     * left, possibly null.
     */
    private static StyleCatalog styleCatalog;

    @Override
    public void init(ContainerServices containerServices) {
        // reuse the controller if one has already been registered
        mstrWebController = (MSTRWebController) ObjectRegistry.getInstance().lookup("com.ralrerix.web.controller.AppController.WebUniversal");
        // When a controller exists, none of the style catalog, bean factory or block library setup
        // below runs here.
        if (mstrWebController == null) {
            AppContext appContext = WebAppFactory.getInstance().newAppContext();
            appContext.setContainerServices(containerServices);
            styleCatalog = ControllerHelper.initializeStyleCatalog(appContext, "styleCatalogFile", "styleCatalog.xml");
            // Changes the process-wide BeanFactory singleton, so it affects every user of
            // BeanFactory, not just tasks.
            BeanFactory.getInstance().setConfigurationPath(INIT_BEANFACTORY_CONFIG);
            initializeBlockFactory(containerServices);
        }
    }

    public static MSTRWebController getMSTRWebController() {
        return mstrWebController;
    }

    public static StyleCatalog getStyleCatalog() {
        return styleCatalog;
    }

    protected void initializeBlockFactory(ContainerServices containerServices) {
        // Plain concatenation with no separator, so the location parameter must end with a path
        // separator; a missing parameter yields the text "null" in the name.
        String fullConfigFileName = containerServices.getInitParameter("serverConfigFilesDefaultLocation") + containerServices.getInitParameter(INIT_PARAM_BLOCK_LIBRARY);

        try {
            BlockRegistry blockReg = BlockRegistry.loadConfigurationFile(fullConfigFileName, new DefaultMessageRouter());
            if (blockReg.hasException()) {
                // Rethrown so a registry that loaded with errors is never installed into the
                // BlockFactory.
                throw blockReg.getException();
            }

            BlockFactory.getInstance().setBlockRegistry(blockReg);
        } catch (Exception e) {
            // Failure is only logged; init still completes and the BlockFactory keeps its previous
            // registry.
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "initializeBlockFactory", "Failed to load Block Library.", e);
        }
    }

}
