/*
 * Describes the Axis2 target to a servant code generator. It names the target, supplies the
 * imports the generated servant needs, reports two capability flags, and writes the Java source of
 * two methods through ServantGenerator.JavaGenerator. The emitted init builds two runtime-context
 * fields from an Axis2 ServiceContext. The emitted initialize reads those same fields to get
 * request state and start two controllers, so the generated servant must run init before
 * initialize. Every value used here is a static constant, so instances hold no state of their own.
 */
package com.ralrerix.web.servant;

import java.io.PrintWriter;

/*******************************************************************************************************/
/* Instances of this class implement the ServantTargetInfo interface for the Axis2 web service runtime */
/*******************************************************************************************************/

public class Axis2ServantTargetInfo implements ServantTargetInfo
{
   /**
    * Key returned by getTargetName to identify this runtime target.
    */
   private static final String targetName = "axis2";

   private static final String pkgAxis2Context             = "org.apache.axis2.context";
   private static final String classServiceContext         = "ServiceContext";
   private static final String classAxisServantRuntimeContext = "AxisServantRuntimeContext";

   /**
    * Built as package + '.' + class, giving org.apache.axis2.context.ServiceContext. It is used as
    * the parameter type of the generated init, so the generated source names the type fully and
    * needs no import for it.
    */
   private static final String fqcnServiceContext          = pkgAxis2Context + '.' + classServiceContext;
   /**
    * Fully qualified name of the context class that the generated init instantiates. It is placed
    * in the import list so the emitted new expressions can use the short name
    * classAxisServantRuntimeContext.
    */
   private static final String fqcnAxisServantRuntimeContext  =
         "com.ralrerix.web.servant" + '.' + classAxisServantRuntimeContext;

   /**
    * Used both in the parameter declaration and as the constructor argument of the generated init,
    * so both places always agree on the name.
    */
   private static final String paramServiceContext         = "srvcContext"; // name of parameter to init method

   /**
    * The emitted code refers to TaskProcessorRequestState, ServantRuntimeSupport,
    * ReflectionHelper, AppController, WebClusterAdmin and WebObjectsFactory by short name, so
    * these entries must stay in step with the text the generate methods write.
    */
   private static final String[] predefinedTypesToImport =
      {
         fqcnAxisServantRuntimeContext,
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
      // Returns the shared static array itself, not a copy, so a caller that changes an element
      // changes what every later call returns.
      return predefinedTypesToImport;
   }

   /*------------------------------------------------------------------------------*/
   /* generateInitMethod(): generates the java source code implementing the "init* */
   /* () method for the selected web service runtime                               */
   /*                                                                              */
   /* input: target = PrintWriter on which to print code                           */
   /*        indentLevel = current depth of indentation                            */
   /*        indentIncrement = number of spaces per indent                         */
   /* returns: nothing                                                             */
   /*------------------------------------------------------------------------------*/

   public void generateInitMethod(PrintWriter target, int indentLevel, int indentIncrement)
   {
      // The method header is written at indentLevel and the body assignments at indentLevel +
      // indentIncrement; with 4 and 2, for example, the assignments land at depth 6.
      ServantGenerator.JavaGenerator.addBlankLine(target, indentLevel);
      ServantGenerator.JavaGenerator.generateCppStyleComment(target, indentLevel,
               "Collects a reference to the Axis2 ServiceContext...");

      // Emits a public void init taking a single parameter, which here reads
      // org.apache.axis2.context.ServiceContext srvcContext.
      ServantGenerator.JavaGenerator.generateStartOfMethod(target, indentLevel,
            new String[]{"public"},
            "void","init", new String[]
            { fqcnServiceContext + ' ' + paramServiceContext }, null);

      // The emitted assignments target servantRuntimeContext and globalServantRuntimeContext,
      // which the enclosing generated class must declare. Each field gets its own
      // AxisServantRuntimeContext, and both are built from the same srvcContext.
      ServantGenerator.JavaGenerator.generateAssignment(target, indentLevel + indentIncrement, "servantRuntimeContext","new " +
                  classAxisServantRuntimeContext + "(" + paramServiceContext + ")");

      ServantGenerator.JavaGenerator.generateAssignment(target, indentLevel + indentIncrement, "globalServantRuntimeContext",
            "new " + classAxisServantRuntimeContext + "(" + paramServiceContext + ")");

      // Only the global context receives the servlet name "mstrWeb"; the per-servant context is
      // not given one here.
      ServantGenerator.JavaGenerator.generateMethodCall(target, indentLevel, "globalServantRuntimeContext", "setServletName",
              new String[]{"\"mstrWeb\""});


      ServantGenerator.JavaGenerator.generateEndOfMethod(target, indentLevel);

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
      // The generated initialize is private and takes no parameters. It reads the two context
      // fields, so it relies on the generated init having assigned them first.
      ServantGenerator.JavaGenerator.addBlankLine(target, indentLevel);
      ServantGenerator.JavaGenerator.generateStartOfMethod(target, indentLevel,
            new String[]{"private"},
            "void", "initialize", null, null);

      ServantGenerator.JavaGenerator.addBlankLine(target, indentLevel);
      ServantGenerator.JavaGenerator.generateCppStyleComment(target, indentLevel,
            "Obtain a new RequestState object to hold per-request data");

      // reqState comes from the global context and reqState1 from the per-servant context. Below,
      // reqState feeds initGlobalObjects and the default controller, while reqState1 feeds only
      // the task controller.
      ServantGenerator.JavaGenerator.generateVariable(target, indentLevel, false, "TaskProcessorRequestState",
            "reqState", "ServantRuntimeSupport.getInstance().getRequestState(globalServantRuntimeContext)");
      ServantGenerator.JavaGenerator.generateVariable(target, indentLevel, false, "TaskProcessorRequestState",
              "reqState1", "ServantRuntimeSupport.getInstance().getRequestState(servantRuntimeContext)");

      ServantGenerator.JavaGenerator.generateCppStyleComment(target, indentLevel,
            "Initialize FileLoader for the container associated with the request.");

      // initGlobalObjects is emitted for reqState alone and sits before the try, so an exception
      // from it is not handled by the ClassNotFoundException handler.
      ServantGenerator.JavaGenerator.generateMethodCall(target, indentLevel, "reqState.getContainerServices()",
              "initGlobalObjects", null);

      // Both controller variables are declared as null before the try so that the assignments
      // emitted inside the try block can reach them.
      ServantGenerator.JavaGenerator.generateVariable(target, indentLevel, false,
              "AppController", "_controller", "null");
      ServantGenerator.JavaGenerator.generateVariable(target, indentLevel, false,
                                                         "AppController", "_controller1", "null");
//      Call the MSTR controller initialization code, get the class name at runtime.
      ServantGenerator.JavaGenerator.generateStartOfTry(target, indentLevel);
        // DEFAULT_CONTROLLER_CLASS and TASK_CONTROLLER_CLASS must be provided by the enclosing
        // generated class. The emitted code passes each to ReflectionHelper.newInstance and casts
        // the result to AppController.
        ServantGenerator.JavaGenerator.generateAssignment(target, indentLevel + indentIncrement, "_controller",
                      "(AppController)ReflectionHelper.newInstance(DEFAULT_CONTROLLER_CLASS)");
        ServantGenerator.JavaGenerator.generateMethodCall(target, indentLevel + indentIncrement, "_controller",
                                             "initializeApp", new String[]{"reqState.getContainerServices()"});
        ServantGenerator.JavaGenerator.addBlankLine(target, indentLevel);
        // The second controller is built the same way, but it is initialized with reqState1's
        // container services. If creating the first controller throws, the second is never built.
        ServantGenerator.JavaGenerator.generateAssignment(target, indentLevel + indentIncrement, "_controller1",
                                                             "(AppController)ReflectionHelper.newInstance(TASK_CONTROLLER_CLASS)");
        ServantGenerator.JavaGenerator.generateMethodCall(target, indentLevel + indentIncrement, "_controller1",
                                            "initializeApp", new String[]{"reqState1.getContainerServices()"});
        
        // The type and the variable name are joined into one assignment target, so the emitted
        // statement declares WebClusterAdmin admin and assigns it in one line;
        // setAutoConnect(true) is then called on it.
        ServantGenerator.JavaGenerator.generateAssignment(target, indentLevel + indentIncrement,
                         "WebClusterAdmin" + " admin",
                         "WebObjectsFactory" + ".getInstance().getClusterAdmin()");
        ServantGenerator.JavaGenerator.generateMethodCall(target, indentLevel + indentIncrement, "admin",
               "setAutoConnect", new String[]{"true"});

      ServantGenerator.JavaGenerator.generateEndOfTry(target, indentLevel);
      // Only ClassNotFoundException is handled, and only by printing its stack trace. The
      // generated initialize then returns normally, with whatever controllers were set before the
      // failure.
      ServantGenerator.JavaGenerator.generateStartOfCatch(target, indentLevel,
            "ClassNotFoundException", "e");
      ServantGenerator.JavaGenerator.generateMethodCall(target, indentLevel + indentIncrement, "e", "printStackTrace", null);
      ServantGenerator.JavaGenerator.generateEndOfCatch(target, indentLevel);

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
      // The Axis2 target reports nullable types as supported, while the NET target returns false.
      return true;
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
      // Asks the generator to produce a services.xml for this target.
      return true;
   }
}
/*******************************************************************************************************/
/* End of class Axis2ServantTargetInfo                                                                 */
/*******************************************************************************************************/
