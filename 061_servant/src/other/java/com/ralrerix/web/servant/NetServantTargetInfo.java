package com.ralrerix.web.servant;

import java.io.PrintWriter;

import com.ralrerix.web.servant.ServantGenerator.JavaGenerator;

/**
 * .Net Target information
 */
public class NetServantTargetInfo implements ServantTargetInfo
{
    /**
     * return the target name ("net")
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
        JavaGenerator.generateStartOfMethod(writer, lengthOfCurrentIndent, new String[] { "private" }, "void",
                "initialize", null, null);
        JavaGenerator.addBlankLine(writer, lengthOfCurrentIndent);
        JavaGenerator.generateCppStyleComment(writer, lengthOfCurrentIndent,
                "Obtain a new RequestState object to hold per-request data");
        // The body matches the Axis2 target line for line; only the context type set up by init
        // differs, so a change made to one target usually belongs in both.
        JavaGenerator.generateVariable(writer, lengthOfCurrentIndent, false,
                "TaskProcessorRequestState", "reqState",
                "ServantRuntimeSupport" + ".getInstance().getRequestState(globalServantRuntimeContext)");
        JavaGenerator.generateVariable(writer, lengthOfCurrentIndent, false,
                "TaskProcessorRequestState", "reqState1",
                "ServantRuntimeSupport" + ".getInstance().getRequestState(servantRuntimeContext)");
        JavaGenerator.generateCppStyleComment(writer, lengthOfCurrentIndent,
                "Initialize FileLoader for the container associated with the request.");
        // Global objects are set up on reqState's container services before either controller is
        // created, so initializeApp runs against loaded globals.
        JavaGenerator.generateMethodCall(writer, lengthOfCurrentIndent, "reqState.getContainerServices()",
                "initGlobalObjects", null);
        JavaGenerator.generateVariable(writer, lengthOfCurrentIndent, false, "AppController",
                "_controller", "null");
        JavaGenerator.generateVariable(writer, lengthOfCurrentIndent, false, "AppController",
                "_controller1", "null");
        JavaGenerator.generateStartOfTry(writer, lengthOfCurrentIndent);
        // The generated class must declare DEFAULT_CONTROLLER_CLASS and TASK_CONTROLLER_CLASS,
        // since only the names are emitted here.
        JavaGenerator.generateAssignment(writer, lengthOfCurrentIndent + sizeOfIndentUnit, "_controller", "("
                + "AppController" + ")" + "ReflectionHelper"
                + ".newInstance(DEFAULT_CONTROLLER_CLASS)");
        JavaGenerator.generateMethodCall(writer, lengthOfCurrentIndent + sizeOfIndentUnit, "_controller",
                "initializeApp", new String[] { "reqState.getContainerServices()" });

        // Only a blank line in the generated output; it does not end the try block.
        JavaGenerator.addBlankLine(writer, lengthOfCurrentIndent);
        JavaGenerator.generateAssignment(writer, lengthOfCurrentIndent + sizeOfIndentUnit, "_controller1", "("
                + "AppController" + ")" + "ReflectionHelper"
                + ".newInstance(TASK_CONTROLLER_CLASS)");
        JavaGenerator.generateMethodCall(writer, lengthOfCurrentIndent + sizeOfIndentUnit, "_controller1",
                "initializeApp", new String[] { "reqState1.getContainerServices()" });

        // The declaration with its type goes through generateAssignment as the left-hand side, so
        // the output reads "WebClusterAdmin admin = ...".
        JavaGenerator.generateAssignment(writer, lengthOfCurrentIndent + sizeOfIndentUnit,
                "WebClusterAdmin".concat(" admin"), "WebObjectsFactory"
                        .concat(".getInstance().getClusterAdmin()"));
        JavaGenerator.generateMethodCall(writer, lengthOfCurrentIndent + sizeOfIndentUnit, "admin",
                "setAutoConnect", new String[] { "true" });
        
        JavaGenerator.generateEndOfTry(writer, lengthOfCurrentIndent);
        // Only ClassNotFoundException is caught in the generated code, so any other checked
        // exception thrown inside the try makes the output fail to compile.
        JavaGenerator.generateStartOfCatch(writer, lengthOfCurrentIndent, "ClassNotFoundException",
                "e");
        JavaGenerator.generateMethodCall(writer, lengthOfCurrentIndent + sizeOfIndentUnit, "e", "printStackTrace",
                null);
        JavaGenerator.generateEndOfCatch(writer, lengthOfCurrentIndent);
        JavaGenerator.generateEndOfMethod(writer, lengthOfCurrentIndent);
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
        JavaGenerator.generateCppStyleComment(writer, lengthOfCurrentIndent,
                "Collects a reference to the NET web service context...");
        // For this target the generated init takes a plain String named netContext in place of an
        // Axis2 ServiceContext.
        JavaGenerator.generateStartOfMethod(writer, lengthOfCurrentIndent, new String[] { "public" }, "void", "init",
                new String[] { s_fqcnNETServiceContext + " " + s_paramNETServiceContext }, null);
        // Both contexts wrap the same netContext but as two separate objects, so setting the
        // servlet name on the global one leaves servantRuntimeContext untouched.
        JavaGenerator.generateAssignment(writer, lengthOfCurrentIndent + sizeOfIndentUnit, "servantRuntimeContext",
                "new " + s_classNETServantRuntimeContext + "(" + s_paramNETServiceContext + ")");
        JavaGenerator.generateAssignment(writer, lengthOfCurrentIndent + sizeOfIndentUnit,
                "globalServantRuntimeContext",
                "new " + s_classNETServantRuntimeContext + "(" + s_paramNETServiceContext + ")");
        // Written at the base indent, not one unit deeper, so this line comes out less indented
        // than the assignments above it.
        JavaGenerator.generateMethodCall(writer, lengthOfCurrentIndent, "globalServantRuntimeContext", "setServletName",
                new String[] { "\"mstrWeb\"" });
        JavaGenerator.generateEndOfMethod(writer, lengthOfCurrentIndent);
    }

    @Override
    public boolean supportsNullableTypes()
    {
        // The .NET target is generated without nullable types, unlike the Axis2 target.
        return false;
    }

    @Override
    public boolean requiresServicesXML()
    {
        // No services.xml is produced for this target.
        return false;
    }

    // Member Variables

    /*
     * Name of this target, as returned by getTargetName.
     */
    private static final String s_targetName = "net";

    /*
     * Class names of .NET types that we will use in the Servant Runtime source code.
     */
    private static final String s_classNETServiceContext = "String";
    /**
     * The generated code uses this short name, which resolves through the NETServantRuntimeContext
     * entry in the import list.
     */
    private static final String s_classNETServantRuntimeContext = "NETServantRuntimeContext";

    /*
     * These will be used in the pseudo-code where we need the fully-qualified class name of a class
     */
    private static final String s_fqcnNETServiceContext = "String";
    /**
     * Not read anywhere in this class; generateInitMethod uses the short class name instead.
     */
    private static final String s_fqcnNETServantRuntimeContext = "com.ralrerix.web.servant" + "."
            + s_classNETServantRuntimeContext;

    /*
     * Parameter name of the generated "init" method
     */
    private static final String s_paramNETServiceContext = "netContext";

    /*
     * Types imported by the generated Servant Runtime source code.
     */
    private static final String[] s_predefinedTypesToImport =
            { "com.ralrerix.web.servant.NETServantRuntimeContext", "com.ralrerix.web.servant.ServantRuntimeContext",
             "com.ralrerix.web.servant.ServantRuntimeSupport", "com.ralrerix.web.controller.TaskProcessorRequestState",
             "com.ralrerix.utils.ReflectionHelper", "com.ralrerix.web.controller.AppController",
             "com.ralrerix.web.objects.WebClusterAdmin", "com.ralrerix.web.objects.WebObjectsFactory",
             "java.util.Date" };
}
