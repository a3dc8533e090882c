/*
 * Describes the NET target to the same servant code generator, filling the ServantTargetInfo
 * contract with NET names. It emits the same initialize body as the Axis2 target: request state
 * from two context fields, global objects, then two reflectively created controllers and cluster
 * auto-connect. Its emitted init builds those two fields as NETServantRuntimeContext objects from
 * a single parameter. So the generated servant must call init before initialize. It reports no
 * nullable-type support and no services.xml.
 */
package com.ralrerix.web.servant;

import java.io.PrintWriter;

/*******************************************************************************************************/
/* Instances of this class implement the ServantTargetInfo interface for the NET web service runtime   */
/*******************************************************************************************************/

public class NetServantTargetInfo implements ServantTargetInfo
{
   /**
    * Key returned by getTargetName to identify this runtime target.
    */
   private static final String targetName = "net";

   private static final String pkgNETContext               = "";
   private static final String classNETServiceContext      = "String";
   private static final String classNETServantRuntimeContext
         = "NETServantRuntimeContext";

   /**
    * The package prefix and class name are joined with no '.' between them, unlike the Axis2
    * target. The result becomes the type of the generated init parameter.
    */
   private static final String fqcnNETServiceContext   = pkgNETContext + classNETServiceContext ;
   /**
    * Fully qualified name of the context class the generated init instantiates. It is placed in
    * the import list so the emitted new expressions can use the short name.
    */
   private static final String fqcnNETServantRuntimeContext  =
         "com.ralrerix.web.servant" + '.' + classNETServantRuntimeContext;

   /**
    * Used both in the parameter declaration and as the constructor argument, so the two places
    * always agree on the name.
    */
   private static final String paramNETServiceContext      = "netContext"; // name of parameter to init method

   /**
    * This list matches the Axis2 list except for its first entry. The emitted initialize refers to
    * these types by short name, so the list must change whenever that text does.
    */
   private static final String[] predefinedTypesToImport =
      {
         fqcnNETServantRuntimeContext,
         "com.ralrerix.web.servant.ServantRuntimeContext",
         "com.ralrerix.web.servant.ServantRuntimeSupport",
         "com.ralrerix.web.controller.TaskProcessorRequestState",
         "com.ralrerix.utils.ReflectionHelper",
         "com.ralrerix.web.controller.AppController",
         "com.ralrerix.web.objects.WebClusterAdmin",
         "com.ralrerix.web.objects.WebObjectsFactory",
         "java.util.Date",
      };

   public String getTargetName()
   {
      return targetName;
   }

   /*------------------------------------------------------------------------------*/
   /* getImportList(): returns the list of fully qualified class names to import   */
   /* for classes required to implement the web service in the selected runtime    */
   /*                                                                              */
   /* returns: array of Strings                                                    */
   /*------------------------------------------------------------------------------*/

   public String[] getImportList()
   {
      // Returns the shared static array itself, so a caller that edits it changes the result of
      // every later call.
      return predefinedTypesToImport;
   }

   /*------------------------------------------------------------------------------*/
   /* generateInitializeMethod(): generates the java source code implementing the  */
   /* "initialize" method for the selected web service runtime                     */
   /*                                                                              */
   /* input: target = PrintWriter on which to print code                           */
   /*        indentLevel = current depth of indentation                            */
   /*        indentIncrement = number of spaces per indent                         */
   /* returns: nothing                                                             */
   /*------------------------------------------------------------------------------*/
   public void generateInitializeMethod(PrintWriter target, int indentLevel, int indentIncrement)
   {
      // The generated initialize is private and parameterless. It reads
      // globalServantRuntimeContext and servantRuntimeContext, which the generated init assigns.
      ServantGenerator.JavaGenerator.addBlankLine(target, indentLevel);
      ServantGenerator.JavaGenerator.generateStartOfMethod(target, indentLevel,
            new String[]{"private"},
            "void", "initialize", null, null);
      
      ServantGenerator.JavaGenerator.addBlankLine(target, indentLevel);
      ServantGenerator.JavaGenerator.generateCppStyleComment(target, indentLevel,
            "Obtain a new RequestState object to hold per-request data");

      // reqState is drawn from the global context and reqState1 from the per-servant context. Only
      // reqState reaches initGlobalObjects and the default controller.
      ServantGenerator.JavaGenerator.generateVariable(target, indentLevel, false, "TaskProcessorRequestState",
            "reqState", "ServantRuntimeSupport.getInstance().getRequestState(globalServantRuntimeContext)");
      ServantGenerator.JavaGenerator.generateVariable(target, indentLevel, false, "TaskProcessorRequestState",
              "reqState1", "ServantRuntimeSupport.getInstance().getRequestState(servantRuntimeContext)");

      ServantGenerator.JavaGenerator.generateCppStyleComment(target, indentLevel,
            "Initialize FileLoader for the container associated with the request.");

      // This call is emitted outside the try, so a failure in initGlobalObjects is not handled by
      // the ClassNotFoundException handler below.
      ServantGenerator.JavaGenerator.generateMethodCall(target, indentLevel, "reqState.getContainerServices()",
              "initGlobalObjects", null);

      // The null declarations sit before the try so that the assignments emitted inside the try
      // can reach these variables.
      ServantGenerator.JavaGenerator.generateVariable(target, indentLevel, false,
              "AppController", "_controller", "null");
      ServantGenerator.JavaGenerator.generateVariable(target, indentLevel, false,
              "AppController", "_controller1", "null");
      
//      Call the MSTR controller initialization code, get the class name at runtime.
      ServantGenerator.JavaGenerator.generateStartOfTry(target, indentLevel);
      // DEFAULT_CONTROLLER_CLASS and TASK_CONTROLLER_CLASS must be declared by the enclosing
      // generated class. Each is passed to ReflectionHelper.newInstance and the result is cast to
      // AppController.
      ServantGenerator.JavaGenerator.generateAssignment(target, indentLevel + indentIncrement, "_controller",
                    "(AppController)ReflectionHelper.newInstance(DEFAULT_CONTROLLER_CLASS)");
      ServantGenerator.JavaGenerator.generateMethodCall(target, indentLevel + indentIncrement, "_controller",
                                           "initializeApp", new String[]{"reqState.getContainerServices()"});
      ServantGenerator.JavaGenerator.addBlankLine(target, indentLevel);
      // The task controller is initialized with reqState1's container services rather than
      // reqState's. It is skipped if the first creation throws.
      ServantGenerator.JavaGenerator.generateAssignment(target, indentLevel + indentIncrement, "_controller1",
                                                           "(AppController)ReflectionHelper.newInstance(TASK_CONTROLLER_CLASS)");
      ServantGenerator.JavaGenerator.generateMethodCall(target, indentLevel + indentIncrement, "_controller1",
                                          "initializeApp", new String[]{"reqState1.getContainerServices()"});
      

      // The type and the name are joined into the target, so the emitted statement declares
      // WebClusterAdmin admin and assigns it from WebObjectsFactory in one line.
      ServantGenerator.JavaGenerator.generateAssignment(target, indentLevel + indentIncrement,
                  "WebClusterAdmin" + " admin",
                  "WebObjectsFactory" + ".getInstance().getClusterAdmin()");
      ServantGenerator.JavaGenerator.generateMethodCall(target, indentLevel + indentIncrement, "admin",
            "setAutoConnect", new String[]{"true"});

      ServantGenerator.JavaGenerator.generateEndOfTry(target, indentLevel);
      // Only ClassNotFoundException is handled, by printing its stack trace, after which the
      // generated initialize returns normally.
      ServantGenerator.JavaGenerator.generateStartOfCatch(target, indentLevel,
            "ClassNotFoundException", "e");
      ServantGenerator.JavaGenerator.generateMethodCall(target, indentLevel + indentIncrement, "e", "printStackTrace", null);
      ServantGenerator.JavaGenerator.generateEndOfCatch(target, indentLevel);

      ServantGenerator.JavaGenerator.generateEndOfMethod(target, indentLevel);
   }

   /*------------------------------------------------------------------------------*/
   /* generateInitMethod(): generates the java source code implementing the        */
   /* "init*()" method for the selected runtime                                    */
   /*                                                                              */
   /* input: target = PrintWriter on which to print code                           */
   /*        indentLevel = current depth of indentation                            */
   /*        indentIncrement = number of spaces per indent                         */
   /* returns: nothing                                                             */
   /*------------------------------------------------------------------------------*/

   public void generateInitMethod(PrintWriter target, int indentLevel, int indentIncrement)
   {

      // The header is written at indentLevel and the assignments at indentLevel + indentIncrement;
      // with 4 and 2, for example, the body sits at depth 6.
      ServantGenerator.JavaGenerator.addBlankLine(target, indentLevel);
      ServantGenerator.JavaGenerator.generateCppStyleComment(target, indentLevel,
               "Collects a reference to the NET web service context...");
      
      // Emits public void init with one parameter, declared from fqcnNETServiceContext and
      // netContext.
      ServantGenerator.JavaGenerator.generateStartOfMethod(target, indentLevel,
            new String[]{"public"},
            "void","init", new String[]
            { fqcnNETServiceContext + ' ' + paramNETServiceContext }, null);

      // Each field gets a separate NETServantRuntimeContext built from the same netContext. The
      // enclosing generated class must declare both fields.
      ServantGenerator.JavaGenerator.generateAssignment(target, indentLevel + indentIncrement, "servantRuntimeContext",
            "new " + classNETServantRuntimeContext + "(" + paramNETServiceContext + ")");
      
      ServantGenerator.JavaGenerator.generateAssignment(target, indentLevel + indentIncrement, "globalServantRuntimeContext",
            "new " + classNETServantRuntimeContext + "(" + paramNETServiceContext + ")");
      
      // Only the global context is given the servlet name "mstrWeb".
      ServantGenerator.JavaGenerator.generateMethodCall(target, indentLevel, "globalServantRuntimeContext", "setServletName",
                          new String[]{"\"mstrWeb\""});

      ServantGenerator.JavaGenerator.generateEndOfMethod(target, indentLevel);

   }

   /*------------------------------------------------------------------------------*/
   /* supportsNullableTypes(): returns a boolean indicating whether or not the     */
   /* runtime supports nullable types                                              */
   /*                                                                              */
   /* input: none                                                                  */
   /* output: boolean value                                                        */
   /*------------------------------------------------------------------------------*/
   public boolean supportsNullableTypes()
   {
      // The NET target reports nullable types as unsupported, unlike the Axis2 target.
      return false;
   }

   /*------------------------------------------------------------------------------*/
   /* requiresServicesXML(): returns a boolean indicating whether or not the       */
   /* runtime requires generation of the services.xml file                         */
   /*                                                                              */
   /* input: none                                                                  */
   /* output: boolean value                                                        */
   /*------------------------------------------------------------------------------*/

   public boolean requiresServicesXML()
   {
      // No services.xml is requested for this target, while the Axis2 target requests one.
      return false;
   }
}
/*******************************************************************************************************/
/* End of class NetServantTargetInfo                                                                 */
/*******************************************************************************************************/
