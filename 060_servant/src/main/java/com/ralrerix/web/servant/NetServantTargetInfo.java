/*
 * Tells the servant code generator how to build a NET servant. It supplies a target name, the
 * imports and two feature flags, and prints the source of two methods through JavaGenerator. The
 * emitted init takes a String and turns it into the two runtime context fields. The emitted
 * initialize then reads those fields, so generated code must call init before initialize.
 */
package com.ralrerix.web.servant;

import java.io.PrintWriter;

import com.ralrerix.web.servant.ServantGenerator.JavaGenerator;

/**
 * @exclude
 */
public class NetServantTargetInfo implements ServantTargetInfo
{

	private static final String targetName = "net";
	
	/**
	 * The generated init therefore takes a plain String, which goes straight into the
	 * NETServantRuntimeContext constructor as its base path.
	 */
	private static final String classNETServiceContext = "String";
	
	/**
	 * Simple Java Class Name of our special ServantRuntimeContext subclass for NET.
	 */
	private static final String classNETServantRuntimeContext = "NETServantRuntimeContext";

	/**
	 * Same as the simple name, because String lives in java.lang and needs no import.
	 */
	private static final String fqcnNETServiceContext = classNETServiceContext; 
	private static final String fqcnNETServantRuntimeContext = "com.ralrerix.web.servant." + classNETServantRuntimeContext;

	/**
	 * Shared by the init parameter and both constructor calls, so a change here changes all three
	 * together.
	 */
	private static final String paramNETServiceContext = "netContext";
	
	/**
	 * Java types that the generated code needs to import.
	 */
	private static final String[] predefinedTypesToImport = {
		fqcnNETServantRuntimeContext, 
		"com.ralrerix.web.servant.ServantRuntimeContext",
		"com.ralrerix.web.servant.ServantRuntimeSupport",
		"com.ralrerix.web.controller.TaskProcessorRequestState",
		"com.ralrerix.utils.ReflectionHelper", 
		"com.ralrerix.web.controller.AppController", 
		"com.ralrerix.web.objects.WebClusterAdmin", 
		"com.ralrerix.web.objects.WebObjectsFactory",
		"java.util.Date"
		};
		

	@Override
	public String getTargetName()
	{
		return targetName;
	}
	
	@Override
	public String[] getImportList()
	{
		return predefinedTypesToImport;
	}
	
	/**
	 * Prints a private initialize method whose body uses fields and constants it does not declare:
	 * servantRuntimeContext, globalServantRuntimeContext, DEFAULT_CONTROLLER_CLASS and
	 * TASK_CONTROLLER_CLASS. The surrounding generated class must supply them.
	 */
	@Override
	public void generateInitializeMethod(PrintWriter destStream, int level, int spaces)
	{
		JavaGenerator.addBlankLine(destStream, level);
		JavaGenerator.generateStartOfMethod(destStream, level, new String[] { "private" }, "void", "initialize", null, null);
		
		JavaGenerator.addBlankLine(destStream, level);
		JavaGenerator.generateCppStyleComment(destStream, level, "Obtain a new RequestState object to hold per-request data");
		// reqState comes from the global context and drives the first controller; reqState1 comes
		// from the per-servant context and drives the second.
		JavaGenerator.generateVariable(destStream, level, false, "TaskProcessorRequestState", "reqState", "ServantRuntimeSupport.getInstance().getRequestState(globalServantRuntimeContext)");
		JavaGenerator.generateVariable(destStream, level, false, "TaskProcessorRequestState", "reqState1", "ServantRuntimeSupport.getInstance().getRequestState(servantRuntimeContext)");

			
		JavaGenerator.generateCppStyleComment(destStream, level, "Initialize FileLoader for the container associated with the request.");
		// Runs before the try, so global objects are prepared even if a controller class cannot be
		// loaded.
		JavaGenerator.generateMethodCall(destStream, level, "reqState.getContainerServices()", "initGlobalObjects", null);	

		JavaGenerator.generateVariable(destStream, level, false, "AppController", "_controller", "null");
		JavaGenerator.generateVariable(destStream, level, false, "AppController", "_controller1", "null");

		JavaGenerator.generateStartOfTry(destStream, level);
		JavaGenerator.generateAssignment(destStream, level + spaces, "_controller", "(AppController)ReflectionHelper.newInstance(DEFAULT_CONTROLLER_CLASS)");
		JavaGenerator.generateMethodCall(destStream, level + spaces, "_controller", "initializeApp", new String[] {"reqState.getContainerServices()"});
		JavaGenerator.addBlankLine(destStream, level);
		JavaGenerator.generateAssignment(destStream, level + spaces, "_controller1", "(AppController)ReflectionHelper.newInstance(TASK_CONTROLLER_CLASS)");
		JavaGenerator.generateMethodCall(destStream, level + spaces, "_controller1", "initializeApp", new String[] {"reqState1.getContainerServices()"});
		// Writing the type with the name makes this a local declaration scoped to the try.
		JavaGenerator.generateAssignment(destStream, level + spaces, "WebClusterAdmin admin", "WebObjectsFactory.getInstance().getClusterAdmin()");
		JavaGenerator.generateMethodCall(destStream, level + spaces, "admin", "setAutoConnect", new String[] {"true"});
		JavaGenerator.generateEndOfTry(destStream, level);
		// Only ClassNotFoundException from ReflectionHelper is caught. After printing the trace,
		// the generated method skips whatever followed the failing load in the try.
		JavaGenerator.generateStartOfCatch(destStream, level, "ClassNotFoundException", "e");
		JavaGenerator.generateMethodCall(destStream, level + spaces, "e", "printStackTrace", null);
		JavaGenerator.generateEndOfCatch(destStream, level);
		
		JavaGenerator.generateEndOfMethod(destStream, level);
	}
	
	/**
	 * Prints a public method whose signature reads init(String netContext). Body statements go at
	 * level plus spaces, so level 2 and spaces 4 put them at 6.
	 */
	@Override
	public void generateInitMethod(PrintWriter destStream, int level, int spaces)
	{
		JavaGenerator.addBlankLine(destStream, level);
		JavaGenerator.generateCppStyleComment(destStream, level, "Collects a reference to the NET web service context...");
		JavaGenerator.generateStartOfMethod(destStream, level, new String[] { "public" }, "void", "init", new String[] {fqcnNETServiceContext + " " + paramNETServiceContext}, null);
		JavaGenerator.generateAssignment(destStream, level + spaces, "servantRuntimeContext", "new " + classNETServantRuntimeContext + "(" + paramNETServiceContext + ")");		
		JavaGenerator.generateAssignment(destStream, level + spaces, "globalServantRuntimeContext", "new " + classNETServantRuntimeContext + "(" + paramNETServiceContext + ")");
		// Only the global context is renamed; servantRuntimeContext keeps the TaskProcessorServlet
		// default from the ServantRuntimeContext constructor.
		JavaGenerator.generateMethodCall(destStream, level, "globalServantRuntimeContext", "setServletName", new String[] {"\"mstrWeb\""});
		JavaGenerator.generateEndOfMethod(destStream, level);
	}

	/**
	 * Answers false here, while the Axis2 target answers true.
	 */
	@Override
	public boolean supportsNullableTypes()
	{
		return false;
	}

	/**
	 * Answers false here, while the Axis2 target answers true.
	 */
	@Override
	public boolean requiresServicesXML()
	{
		return false;
	}

}
