package com.ralrerix.web.servant;

import java.io.PrintWriter;

/**
 * Describes a code-generation target. The constants are the package, class, field and method names
 * that generated source refers to. The fqcn values must stay equal to the actual locations of
 * those classes.
 */
public interface ServantTargetInfo {

    // Package names...
    final static String pkgServant = "com.ralrerix.web.servant";
    /**
     * Packages used to build the fully-qualified names below.
     */
    final static String pkgWebController = "com.ralrerix.web.controller";
    final static String pkgUtils = "com.ralrerix.utils";
    final static String pkgWebObjects = "com.ralrerix.web.objects";
    final static String pkgJavaUtils = "java.util";

    // Simple class names...
    final static String classServantRuntimeSupport = "ServantRuntimeSupport";
    final static String classServantRuntimeContext = "ServantRuntimeContext";
    final static String classTaskProcessorRequestState = "TaskProcessorRequestState";
    final static String classReflectionHelper = "ReflectionHelper";
    final static String classAppController = "AppController";
    final static String classWebClusterAdmin = "WebClusterAdmin";
    final static String classWebObjectsFactory = "WebObjectsFactory";
    final static String classJavaDate = "Date";

    // These are the fully-qualified class names...
    final static String fqcnServantRuntimeContext = pkgServant + "."
	    + classServantRuntimeContext;
    final static String fqcnServantRuntimeSupport = pkgServant + "."
	    + classServantRuntimeSupport;
    final static String fqcnTaskProcessorRequestState = pkgWebController + "."
	    + classTaskProcessorRequestState;
    final static String fqcnReflectionHelper = pkgUtils + "."
	    + classReflectionHelper;
    final static String fqcnAppController = pkgWebController + "."
	    + classAppController;
    final static String fqcnWebClusterAdmin = pkgWebObjects + "."
	    + classWebClusterAdmin;
    final static String fqcnWebObjectsFactory = pkgWebObjects + "."
	    + classWebObjectsFactory;
    final static String fqcnJavaUtilDate = pkgJavaUtils + "." + classJavaDate;

    // These are the data members...
    final static String fieldServantRuntimeContext = "servantRuntimeContext";
    /**
     * Name of the field the generated code uses for the shared runtime context, alongside the
     * per-instance one.
     */
    final static String fieldGlobalServantRuntimeContext = "globalServantRuntimeContext";

    // These are the methods...
    final static String methodInit = "init";

    // Returns the name of the target...
    public String getTargetName();

    // Whether the target supports nullable types.
    public boolean supportsNullableTypes();

    // This is the list of imports required for this class.
    public String[] getImportList();

    // Generate the 'init' method specific to that implementation...
    public void generateInitMethod(final PrintWriter pw,
	    final int numTabsInMethod, final int numTabsInBody);

    // Generate the 'initialize' method specific to that implementation...
    public void generateInitializeMethod(final PrintWriter pw,
	    final int numTabsInMethod, final int numTabsInBody);

    /**
     * Whether a services.xml file must be provided for this target.
     * 
     * @return true if a services.xml file must be provided, false otherwise
     */
    public boolean requiresServicesXML();

}
