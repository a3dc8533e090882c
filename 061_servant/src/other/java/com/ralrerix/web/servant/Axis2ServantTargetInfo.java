package com.ralrerix.web.servant;

import java.io.PrintWriter;

import com.ralrerix.web.servant.ServantGenerator.JavaGenerator;

/**
 * Axis2 Target information
 */
public class Axis2ServantTargetInfo implements ServantTargetInfo
{
    /**
     * return the target name ("axis2")
     *
     * @return the target name
     */
    @Override
    public String getTargetName()
    {
        return s_targetName;
    }

    /**
     * return the fully-qualified names of the types to import into the generated source code
     *
     * @return the fully-qualified names of the types to import
     */
    @Override
    public String[] getImportList()
    {
        // Returns the shared static array itself, so a caller that writes into it changes the
        // imports for every later generation.
        return s_predefinedTypesToImport;
    }

    /**
     * Generate the "init" method for the "ServantRuntime" class
     *
     * @param writer
     *            Java writer used to generate the Java class
     * @param lengthOfCurrentIndent
     *            indention serving as base for the generated line(s)
     * @param sizeOfIndentUnit
     *            size of an indentation level in terms of spaces
     */
    @Override
    public void generateInitMethod(PrintWriter writer, int lengthOfCurrentIndent, int sizeOfIndentUnit)
    {
        JavaGenerator.addBlankLine(writer, lengthOfCurrentIndent);
        JavaGenerator.generateCppStyleComment(writer, lengthOfCurrentIndent, "Collects a reference to the Axis2 ServiceContext...");
        // The generated init takes the Axis2 ServiceContext by fully-qualified name, so the
        // generated file compiles even though that type is not in the import list.
        JavaGenerator.generateStartOfMethod(writer, lengthOfCurrentIndent, new String[] { "public" }, "void", "init", new String[] { s_fqcnServiceContext + " " + s_paramServiceContext }, null);
        // Both contexts are built from the same srvcContext but as two separate objects, so
        // setting the servlet name on the global one leaves servantRuntimeContext untouched.
        JavaGenerator.generateAssignment(writer, lengthOfCurrentIndent + sizeOfIndentUnit, "servantRuntimeContext", "new " + s_classAxisServantRuntimeContext + "(" + s_paramServiceContext + ")");
        JavaGenerator.generateAssignment(writer, lengthOfCurrentIndent + sizeOfIndentUnit, "globalServantRuntimeContext", "new " + s_classAxisServantRuntimeContext + "(" + s_paramServiceContext + ")");
        // This call is written at the method's base indent, not one unit deeper, so it comes out
        // less indented than the two assignments above it in the generated body.
        JavaGenerator.generateMethodCall(writer, lengthOfCurrentIndent, "globalServantRuntimeContext", "setServletName", new String[] { "\"mstrWeb\"" });
        JavaGenerator.generateEndOfMethod(writer, lengthOfCurrentIndent);
    }

    /**
     * Generate the "initialize" method for the "ServantRuntime" class
     *
     * @param writer
     *            Java writer used to generate the Java class
     * @param lengthOfCurrentIndent
     *            indention serving as base for the generated line(s)
     * @param sizeOfIndentUnit
     *            size of an indentation level in terms of spaces
     */
    @Override
    public void generateInitializeMethod(PrintWriter writer, int lengthOfCurrentIndent, int sizeOfIndentUnit)
    {
        JavaGenerator.addBlankLine(writer, lengthOfCurrentIndent);
        JavaGenerator.generateStartOfMethod(writer, lengthOfCurrentIndent, new String[] { "private" }, "void", "initialize", null, null);
        JavaGenerator.addBlankLine(writer, lengthOfCurrentIndent);
        JavaGenerator.generateCppStyleComment(writer, lengthOfCurrentIndent, "Obtain a new RequestState object to hold per-request data");
        // Two request states are generated: reqState from the global context feeds the default
        // controller, reqState1 from the per-call context feeds the task controller.
        JavaGenerator.generateVariable(writer, lengthOfCurrentIndent, false, "TaskProcessorRequestState", "reqState",
                "ServantRuntimeSupport" + ".getInstance().getRequestState(globalServantRuntimeContext)");
        JavaGenerator.generateVariable(writer, lengthOfCurrentIndent, false, "TaskProcessorRequestState", "reqState1",
                "ServantRuntimeSupport" + ".getInstance().getRequestState(servantRuntimeContext)");
        JavaGenerator.generateCppStyleComment(writer, lengthOfCurrentIndent, "Initialize FileLoader for the container associated with the request.");
        // Global objects are initialized on reqState's container services before either controller
        // is created, so initializeApp runs against loaded globals.
        JavaGenerator.generateMethodCall(writer, lengthOfCurrentIndent, "reqState.getContainerServices()", "initGlobalObjects", null);
        JavaGenerator.generateVariable(writer, lengthOfCurrentIndent, false, "AppController", "_controller", "null");
        JavaGenerator.generateVariable(writer, lengthOfCurrentIndent, false, "AppController", "_controller1", "null");
        JavaGenerator.generateStartOfTry(writer, lengthOfCurrentIndent);
        // The generated ServantRuntime must declare DEFAULT_CONTROLLER_CLASS and
        // TASK_CONTROLLER_CLASS, since only the names are emitted here.
        JavaGenerator.generateAssignment(writer, lengthOfCurrentIndent + sizeOfIndentUnit, "_controller", "(" + "AppController" + ")" + "ReflectionHelper" + ".newInstance(DEFAULT_CONTROLLER_CLASS)");
        JavaGenerator.generateMethodCall(writer, lengthOfCurrentIndent + sizeOfIndentUnit, "_controller", "initializeApp", new String[] { "reqState.getContainerServices()" });

        // Only a blank line in the generated output; it does not end the try block.
        JavaGenerator.addBlankLine(writer, lengthOfCurrentIndent);
        JavaGenerator.generateAssignment(writer, lengthOfCurrentIndent + sizeOfIndentUnit, "_controller1", "(" + "AppController" + ")" + "ReflectionHelper" + ".newInstance(TASK_CONTROLLER_CLASS)");
        JavaGenerator.generateMethodCall(writer, lengthOfCurrentIndent + sizeOfIndentUnit, "_controller1", "initializeApp", new String[] { "reqState1.getContainerServices()" });

        // The declaration with its type goes through generateAssignment as the left-hand side, so
        // the output reads "WebClusterAdmin admin = ...".
        JavaGenerator.generateAssignment(writer, lengthOfCurrentIndent + sizeOfIndentUnit, "WebClusterAdmin".concat(
                " admin"), "WebObjectsFactory".concat(".getInstance().getClusterAdmin()"));
        JavaGenerator.generateMethodCall(writer, lengthOfCurrentIndent + sizeOfIndentUnit, "admin", "setAutoConnect", new String[] { "true" });
        
        JavaGenerator.generateEndOfTry(writer, lengthOfCurrentIndent);
        // The generated catch names only ClassNotFoundException, so any other checked exception
        // from ReflectionHelper.newInstance or initializeApp makes the generated code fail to
        // compile.
        JavaGenerator.generateStartOfCatch(writer, lengthOfCurrentIndent, "ClassNotFoundException", "e");
        JavaGenerator.generateMethodCall(writer, lengthOfCurrentIndent + sizeOfIndentUnit, "e", "printStackTrace", null);
        JavaGenerator.generateEndOfCatch(writer, lengthOfCurrentIndent);
        JavaGenerator.generateEndOfMethod(writer, lengthOfCurrentIndent);
    }

    @Override
    public boolean supportsNullableTypes()
    {
        // Axis2 output may use nullable types; the .NET target returns false here.
        return true;
    }

    @Override
    public boolean requiresServicesXML()
    {
        // Axis2 needs a services.xml; the .NET target returns false here.
        return true;
    }

    // Member Variables

    /*
     * Name of this target, as returned by getTargetName.
     */
    private static final String s_targetName = "axis2";

    /*
     * Package of the Axis2 types used in the generated Servant Runtime source code.
     */
    private static final String s_pkgAxis2Context = "org.apache.axis2.context";

    /*
     * Simple class names used in the code generated by the "init" method below.
     */
    private static final String s_classServiceContext = "ServiceContext";
    /**
     * The generated code uses this short name, which resolves through the
     * AxisServantRuntimeContext entry in the import list.
     */
    private static final String s_classAxisServantRuntimeContext = "AxisServantRuntimeContext";

    /*
     * These will be used in the pseudo-code where we need the fully-qualified class name of a class
     */
    private static final String s_fqcnServiceContext = s_pkgAxis2Context + "." + s_classServiceContext;
    /**
     * Not read anywhere in this class; generateInitMethod uses the short class name instead.
     */
    private static final String s_fqcnAxisServantRuntimeContext = "com.ralrerix.web.servant" + "." + s_classAxisServantRuntimeContext;

    /*
     * Parameter name of the generated "init" method
     */
    private static final String s_paramServiceContext = "srvcContext";
    
    /*
     * Types imported by the generated Servant Runtime source code.
     */
    private static final String[] s_predefinedTypesToImport = 
    {
        "com.ralrerix.web.servant.AxisServantRuntimeContext",
        "com.ralrerix.web.servant.ServantRuntimeContext",
        "com.ralrerix.web.servant.ServantRuntimeSupport",
        "com.ralrerix.web.controller.TaskProcessorRequestState",
        "com.ralrerix.utils.ReflectionHelper",
        "com.ralrerix.web.controller.AppController",
        "com.ralrerix.web.objects.WebClusterAdmin",
        "com.ralrerix.web.objects.WebObjectsFactory",
        "java.util.Date"
    };
}
