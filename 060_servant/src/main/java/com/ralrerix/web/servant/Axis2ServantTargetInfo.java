/*
 * Tells the servant code generator how to build an Axis2 servant. It supplies a target name, the
 * imports and two feature flags, and prints the source of two methods through JavaGenerator. The
 * emitted init takes the Axis2 ServiceContext and fills the two runtime context fields. The
 * emitted initialize reads those fields, so generated code must call init first.
 */
package com.ralrerix.web.servant;

import java.io.PrintWriter;

import com.ralrerix.web.servant.ServantGenerator.JavaGenerator;

/**
 * @exclude
 */
public class Axis2ServantTargetInfo implements ServantTargetInfo
{

	private static final String targetName = "axis2";
	
	private static final String pkgAxis2Context = "org.apache.axis2.context";
	
	private static final String classServiceContext = "ServiceContext";
	
	/**
	 * Simple Java Class Name of our special ServantRuntimeContext subclass.
	 */
	private static final String classAxisServantRuntimeContext = "AxisServantRuntimeContext";

	/**
	 * Written fully qualified into the generated init signature, which is why the import list has
	 * no entry for ServiceContext.
	 */
	private static final String fqcnServiceContext = pkgAxis2Context + "." + classServiceContext; 
	/**
	 * Listed in the imports so the generated code can construct the context by its simple name.
	 */
	private static final String fqcnAxisServantRuntimeContext = "com.ralrerix.web.servant." + classAxisServantRuntimeContext;

	/**
	 * Name of the generated init parameter. It is also pasted into both constructor calls, so the
	 * two uses must stay identical.
	 */
	private static final String paramServiceContext = "srvcContext";
	
	/**
	 * Java types that the generated code needs to import.
	 */
	private static final String[] predefinedTypesToImport = {
		fqcnAxisServantRuntimeContext, 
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
	 * Prints a public method whose signature reads init(org.apache.axis2.context.ServiceContext
	 * srvcContext). Body statements go at level plus spaces, so level 4 and spaces 4 put them at
	 * 8.
	 */
	@Override
	public void generateInitMethod(PrintWriter destStream, int level, int spaces)
	{
		JavaGenerator.addBlankLine(destStream, level);
		JavaGenerator.generateCppStyleComment(destStream, level, "Collects a reference to the Axis2 ServiceContext...");
		JavaGenerator.generateStartOfMethod(destStream, level, new String[] { "public" }, "void", "init", new String[] {fqcnServiceContext + " " + paramServiceContext}, null);
		JavaGenerator.generateAssignment(destStream, level + spaces, "servantRuntimeContext", "new " + classAxisServantRuntimeContext + "(" + paramServiceContext + ")");		
		JavaGenerator.generateAssignment(destStream, level + spaces, "globalServantRuntimeContext", "new " + classAxisServantRuntimeContext + "(" + paramServiceContext + ")");
		// Only the global context gets a servlet name here; servantRuntimeContext keeps the
		// TaskProcessorServlet default from the ServantRuntimeContext constructor.
		JavaGenerator.generateMethodCall(destStream, level, "globalServantRuntimeContext", "setServletName", new String[] {"\"mstrWeb\""});
		JavaGenerator.generateEndOfMethod(destStream, level);
	}
	
	/**
	 * Prints a private initialize method that uses servantRuntimeContext,
	 * globalServantRuntimeContext, DEFAULT_CONTROLLER_CLASS and TASK_CONTROLLER_CLASS without
	 * declaring them, so the surrounding generated class must supply all four.
	 */
	@Override
	public void generateInitializeMethod(PrintWriter destStream, int level, int spaces)
	{
		JavaGenerator.addBlankLine(destStream, level);
		JavaGenerator.generateStartOfMethod(destStream, level, new String[] { "private" }, "void", "initialize", null, null);
		
		JavaGenerator.addBlankLine(destStream, level);
		JavaGenerator.generateCppStyleComment(destStream, level, "Obtain a new RequestState object to hold per-request data");
		// Two request states: reqState from the global context and reqState1 from the per-servant
		// context, each later feeding one controller.
		JavaGenerator.generateVariable(destStream, level, false, "TaskProcessorRequestState", "reqState", "ServantRuntimeSupport.getInstance().getRequestState(globalServantRuntimeContext)");
		JavaGenerator.generateVariable(destStream, level, false, "TaskProcessorRequestState", "reqState1", "ServantRuntimeSupport.getInstance().getRequestState(servantRuntimeContext)");

			
		JavaGenerator.generateCppStyleComment(destStream, level, "Initialize FileLoader for the container associated with the request.");
		// Global objects are set up through the global request state's container services before
		// either controller starts.
		JavaGenerator.generateMethodCall(destStream, level, "reqState.getContainerServices()", "initGlobalObjects", null);	

		JavaGenerator.generateVariable(destStream, level, false, "AppController", "_controller", "null");
		JavaGenerator.generateVariable(destStream, level, false, "AppController", "_controller1", "null");

		JavaGenerator.generateStartOfTry(destStream, level);
		JavaGenerator.generateAssignment(destStream, level + spaces, "_controller", "(AppController)ReflectionHelper.newInstance(DEFAULT_CONTROLLER_CLASS)");
		JavaGenerator.generateMethodCall(destStream, level + spaces, "_controller", "initializeApp", new String[] {"reqState.getContainerServices()"});
		JavaGenerator.addBlankLine(destStream, level);
		JavaGenerator.generateAssignment(destStream, level + spaces, "_controller1", "(AppController)ReflectionHelper.newInstance(TASK_CONTROLLER_CLASS)");
		JavaGenerator.generateMethodCall(destStream, level + spaces, "_controller1", "initializeApp", new String[] {"reqState1.getContainerServices()"});
		// Passing the type together with the name as the target makes this generated line a local
		// declaration inside the try.
		JavaGenerator.generateAssignment(destStream, level + spaces, "WebClusterAdmin admin", "WebObjectsFactory.getInstance().getClusterAdmin()");
		JavaGenerator.generateMethodCall(destStream, level + spaces, "admin", "setAutoConnect", new String[] {"true"});
		JavaGenerator.generateEndOfTry(destStream, level);
		// Only ClassNotFoundException is caught. The generated code prints the trace and skips the
		// rest of the try, so a failed first load also leaves _controller1 and admin unset.
		JavaGenerator.generateStartOfCatch(destStream, level, "ClassNotFoundException", "e");
		JavaGenerator.generateMethodCall(destStream, level + spaces, "e", "printStackTrace", null);
		JavaGenerator.generateEndOfCatch(destStream, level);
		
		JavaGenerator.generateEndOfMethod(destStream, level);
	}

	/**
	 * Answers true here, while the NET target answers false.
	 */
	@Override
	public boolean supportsNullableTypes()
	{
		return true;
	}

	/**
	 * Answers true here, while the NET target answers false.
	 */
	@Override
	public boolean requiresServicesXML()
	{
		return true;
	}

}
