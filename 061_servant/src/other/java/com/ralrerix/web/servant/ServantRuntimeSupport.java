package com.ralrerix.web.servant;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.utils.cache.ResourceCacheManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.blocks.BlockTarget;
import com.ralrerix.web.controller.TaskProcessorRequestState;
import com.ralrerix.web.platform.AppGlobalContext;
import com.ralrerix.web.platform.AppGlobalContextImpl;
import com.ralrerix.web.platform.DisconnectedContainerServicesImpl;
import com.ralrerix.web.tasks.TaskOutput;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides support for exercising the features in a Java Servant class that are
 * not actually a part of the web services API.
 */
public class ServantRuntimeSupport {

	/**
	 * Command line argument to specify the name of the Servlet to load the Servant
	 * properties from.
	 */
	private static final String CMD_LINE_ARG_SERVLET_NAME = "-servlet";

	/**
	 * Command line argument to specify the path to the deployment file to read.
	 */
	private static final String CMD_LINE_ARG_DEPLOYMENT_FILE = "-deploymentFile";

	/**
	 * Command line argument to specify the base path to use for finding resources.
	 */
	private static final String CMD_LINE_ARG_BASE_PATH = "-basePath";

	/**
	 * Matches the reflection name of a one-dimensional array of objects and
	 * captures its element type.
	 * 
	 * For example: [Ljava.lang.String; // An array of String
	 */
	private static final Pattern REFLECTION_ARRAY_TYPE_PATTERN = Pattern.compile("\\[L(.*);");

	/**
	 * Fully qualified name of this class for logging purposes.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.servant.ServantRuntimeSupport";

	/**
	 * Cached App Global Context instance shared by all calls.
	 */
	private static AppGlobalContextImpl appGlobalCtxt;

	/**
	 * The singleton instance for this class that this class makes for itself.
	 */
	private static ServantRuntimeSupport singleton = new ServantRuntimeSupport();

	/**
	 * Constructor
	 */
	private ServantRuntimeSupport() {
		super();
	}

	/**
	 * Returns a shared instance for this class.
	 * 
	 * @return A shared instance for this class.
	 */
	public static ServantRuntimeSupport getInstance() {
		return singleton;
	}

	/**
	 * Binds information about the web operation to the TaskProcessorRequestState
	 * object.
	 * 
	 * @param reqState
	 *            Used to store and retrieve information about a web operation.
	 * @param taskID
	 *            Specifies the name of the task to be executed.
	 * @param taskArgumentNames
	 *            The list of names for each of the task parameters to be bound to
	 *            the request state object. The order of the names must match the
	 *            order of the values.
	 * @param taskArgumentValues
	 *            The list of values corresponding to the names in the previous
	 *            argument.
	 */
	public static void bindMethodToTask(TaskProcessorRequestState reqState, String taskID,
			String[] taskArgumentNames, Object[] taskArgumentValues) {

		RequestKeys reqKeys = reqState.getRequestKeys();

		// The return value of isEmpty() is discarded, so this call has no effect on the keys bound
		// below.
		reqKeys.isEmpty();

		// 1. The task ID is mandatory.
		if (taskID == null || taskID.trim().equals("")) {
			throw new IllegalArgumentException("The task ID must not be null or empty.");
		} // if
		else {
			// The task ID is bound before the arguments, so an argument named "taskId" is added
			// after it rather than being the only value.
			reqKeys.add("taskId", taskID);

		}

		// 2. Bind the name-values of the arguments to the task. Both "taskArgumentNames"
		// and "taskArgumentValues" are mandatory and must have the same length.
		if (taskArgumentNames == null) {
			throw new IllegalArgumentException("The list of task argument names is null.");
		} // if

		if (taskArgumentValues == null) {
			throw new IllegalArgumentException("The list of task argument values is null.");
		} // if
		else {
			if (taskArgumentNames.length != taskArgumentValues.length) {
				throw new IllegalArgumentException(
						"The number of items in the task argument names does not match the number of values.");
			}
		} // else

		// Names and values are paired by index, so the two arrays must be in the same order.
		for (int i = 0; i < taskArgumentNames.length; i++) {
			// Null or empty values are skipped and never reach the request keys, so the task sees
			// such an argument as absent.
			if (!StringUtils.isEmpty(taskArgumentValues[i])) {
				Class<? extends Object> argClass = taskArgumentValues[i].getClass();
				// An Integer value of -1 marks a value that was never set, so it is
				// ignored.
				if (argClass == Integer.class && (Integer) taskArgumentValues[i] == -1) {
					continue;
				}
				// Simple types are bound as their string form, for example Boolean.TRUE becomes
				// "true" and Integer 5 becomes "5"; anything else is bound as an object.
				if (argClass == int.class || argClass == boolean.class || argClass == Boolean.class
						|| argClass == String.class || argClass == Integer.class) {
					reqKeys.add(taskArgumentNames[i], taskArgumentValues[i].toString());
				} else {
					reqKeys.addObject(taskArgumentNames[i], taskArgumentValues[i]);
				}
			} // if
		} // for

		// By default, the output should be XML.
		String taskContentTypeValue = null;
		// An explicit non-empty content type from the arguments is kept, and "xml" is supplied
		// only when the type is missing or empty.
		if ((taskContentTypeValue = reqKeys.getValue("taskContentType")) == null) {
			reqKeys.add("taskContentType", "xml");
		} else if (StringUtils.isEmpty(taskContentTypeValue)) {
			// If the content type is empty, accept the default.
			reqKeys.remove("taskContentType");
			reqKeys.add("taskContentType", "xml");
		}

	} // bindMethodToTask

	/**
	 * Parses the command line and associates the resulting runtime context with
	 * the servant object.
	 * 
	 * @param servantObject
	 *            An instance of the class that uses this method.
	 * @param webServiceMethodInfo
	 *            A map of Java Reflection objects representing the name of the
	 *            method, each of the parameter names and each of the parameter
	 *            types.
	 * @param args
	 *            The arguments read from the operating system command line.
	 */
	@Deprecated(since="11.3.6",forRemoval=true)
	public static void handleMainMethod(Object servantObject, Map<String, Object[]> webServiceMethodInfo,
			String args[]) {

		// Convert the command-line arguments to a servant runtime context object. If
		// the method returns false it means that the command-line arguments were
		// malformed and an error message was displayed.
		ServantRuntimeContext servantRC = new ServantRuntimeContext();
		// A malformed command line prints usage and returns without passing any runtime context to
		// the servant.
		if (!parseCommandLineArguments(args, servantRC)) {
			showCommandLineUsage(servantObject);
			return;
		}

		// Pass the runtime context read from the command line to the servant object.
		associateRuntimeContext(servantObject, servantRC);
	}

	/**
	 * Examines the request state object and returns a string representing the
	 * output of the operation.
	 * 
	 * @param reqState
	 *            Used to store and retrieve information about a web operation.
	 * @return The output of the request, or an empty string if no content was
	 *         generated.
	 * @throws Exception
	 *             If the request did not complete successfully.
	 */
	public static String fulfillResponseUsingMarkup(TaskProcessorRequestState reqState) throws Exception {

		// Any status other than 200 is an error, and its message becomes the exception text.
		if (reqState.getProcessRequestStatusCode() != 200) {
			String msg = reqState.getProcessRequestErrorMessage();
			throw new Exception(msg);
		} // if

		else {
			TaskOutput taskOutput = null;

			if ((taskOutput = reqState.getGeneratedContent()) == null) {
				// If nothing was written back to the web client we end up in this
				// branch and just have an empty string returned.
				return "";
			} // if
			else {
				// Passing true asks for the serialized primary content, in contrast to the
				// unserialized object read with false below.
				return taskOutput.getPrimaryContent(true).getCopyAsString();
			}
		}

	}

	/**
	 * Examines the request state object and returns the value of the Block
	 * property specified by the path.
	 * 
	 * @param reqState
	 *            Used to store and retrieve information about a web operation.
	 * @param blockPathSpec
	 *            The dots-delimited path to the Block property to extract the value
	 *            from in the DOM tree returned by the server as the result of the
	 *            task.
	 * @return The value of the Block property, or NULL if there is no content or
	 *         no path was given.
	 * @throws Exception
	 *             If the request did not complete successfully or the Block property
	 *             could not be retrieved.
	 */
	public static Object fulfillResponseUsingBlocks(TaskProcessorRequestState reqState, String blockPathSpec)
			throws Exception {

		if (reqState.getProcessRequestStatusCode() != 200) {
			String msg = reqState.getProcessRequestErrorMessage();
			throw new Exception(msg);
		} // if

		else {
			TaskOutput taskOutput = null;

			if ((taskOutput = reqState.getGeneratedContent()) == null) {
				// If nothing was written back to the web client we end up in this
				// branch and just have NULL returned.

				return null;
			} // if
			else {
				MarkupOutput markupOutput = taskOutput.getPrimaryContent(true);
				// Determine if there's a DOM body to extract.
				int blockCount = markupOutput.getBlockCount();
				// With no blocks the result is null even when a path was given, so null can mean
				// either no content or no path.
				if (blockCount == 0) {
					// There's nothing in the DOM. There's either no data or there's another kind of
					// content.
					return null;
				} // if

				// Get a pointer to the first Block and, if a block property spec has been
				// passed in, try
				// to resolve the full block property path.
				Block block = markupOutput.getBlock(0);
				if (blockPathSpec != null) {
					try {
						// A path that fails to resolve and a target of the wrong type are both
						// reported through the catch below with the path in the message.
						BlockTarget target = block.resolvePath(blockPathSpec);
						// Type 1 denotes a Block property.
						if (target.getTargetType() != 1) {
							throw new Exception(
									"The path specified to extract a value does not refer to a BlockProperty: "
											+ blockPathSpec);
						} // if
						// The cast relies on the type check above, since only type 1 is accepted
						// as a BlockProperty.
						return ((BlockProperty) target).getValue();
					} // try
					catch (Exception e) {
						// Report a helpful error message.
						throw new Exception("We were unable to retrieve the Block property specified by '"
								+ blockPathSpec + "': " + e.getMessage());
					} // catch (Exception)
				} // if
				return null;
			} // else
		} // if

	}

	/**
	 * Examines the request state object and returns an unserialized object
	 * representing the result of the task.
	 * 
	 * @param reqState
	 *            Used to store and retrieve information about a web operation.
	 * @return The system object representing the result of the task, or NULL if
	 *         there isn't one.
	 * @throws Exception
	 *             If the request did not complete successfully.
	 */
	public static Object fulfillResponseUsingUnserializedObject(TaskProcessorRequestState reqState) throws Exception {

		if (reqState.getProcessRequestStatusCode() != 200) {
			String msg = reqState.getProcessRequestErrorMessage();
			throw new Exception(msg);
		} // if

		else {
			TaskOutput taskOutput = null;

			if ((taskOutput = reqState.getGeneratedContent()) == null) {
				// If nothing was written back to the web client we end up in this
				// branch and just have NULL returned.

				return null;
			} // if
			else {
				// False selects the unserialized form of the primary content, which may be null
				// when the task produced none.
				MarkupOutput markupOutput = taskOutput.getPrimaryContent(false);
				if (markupOutput == null) {
					// No unserialized object was returned by the task.
					return null;
				} // if
				else {
					return markupOutput.getUnserializedObject();
				} // else
			} // else
		} // else

	}

	// ---------------------------------------------------------------------------------------------
	// Non-Static Methods
	// ---------------------------------------------------------------------------------------------

	/**
	 * Creates and initializes a TaskProcessorRequestState object.
	 * 
	 * @param servantRC
	 *            The runtime context settings that describe the deployment and
	 *            the servlet to read properties from.
	 * @return A populated TaskProcessorRequestState object.
	 */
	public TaskProcessorRequestState getRequestState(ServantRuntimeContext servantRC) {

		TaskProcessorRequestState reqState = new TaskProcessorRequestState();

		// Bind the new TaskProcessorRequestState to a DisconnectedContainerServicesImpl
		// object that uses the shared global context.
		DisconnectedContainerServicesImpl dcs = new DisconnectedContainerServicesImpl();
		// The global context is fetched before the servlet name is checked, so a missing
		// deployment file or base path fails first.
		dcs.setGlobalContext(getAppGlobalContext(servantRC));

		String servletName = servantRC.getPropertiesFromNamedServlet();
		// A blank servlet name is rejected here with IllegalStateException, and the request state
		// is never returned without container services.
		if (servletName == null || servletName.trim().equals("")) {
			throw new IllegalStateException("The name of the servlet to read properties for has not been specified.");
		} // if
		else {
			dcs.setControllerName(servletName);
			reqState.setContainerServices(dcs);

			// The shared resource cache is initialized again on every call, using a loader bound
			// to this request's container services.
			ResourceCacheManager.getInstance().init(new FileLoader(dcs));
		} // else

		return reqState;
	}

	/**
	 * Examines each of the command-line arguments and returns an object that
	 * describes their combined meaning.
	 * 
	 * @param args
	 *            The command-line arguments. This may be a zero-length array, or
	 *            may describe an invalid set of arguments.
	 * @param servantRC
	 *            The runtime context settings encoded on the command line.
	 * @return TRUE if the command line arguments were successfully parsed. FALSE if
	 *         the command line was mal-formed.
	 */
	private static boolean parseCommandLineArguments(String[] args, ServantRuntimeContext servantRC) {
		int problems = 0;
		// Every argument is examined even after a problem is found, so all errors are printed in
		// one pass.
		for (int i = 0; i < args.length; i++) {
			// ------------------------------------------------------------------------------------------------------

			if (args[i].equals(CMD_LINE_ARG_BASE_PATH)) {

				// You need to make sure this is only specified once.

				if (i == args.length - 1) {
					System.err.println("Missing argument for the " + args[i] + " switch.");
					problems++;
				} // if
				else if (servantRC.getBasePath() != null) {
					System.err.println(
							"The argument for the " + args[i] + " switch has already been specified: " + servantRC.getBasePath());
					problems++;
				} // else if
				else if (!(new File(args[i + 1])).isDirectory()) {
					System.err
							.println("The argument for the " + args[i] + " switch is not a valid directory: " + args[i + 1]);
					problems++;
				} // else if
				else {
					// The index is advanced so that the switch's value is not examined again as an
					// argument of its own.
					i++;
					servantRC.setBasePath(args[i]);
				} // else
			} // if

			// ------------------------------------------------------------------------------------------------------

			else if (args[i].equals(CMD_LINE_ARG_DEPLOYMENT_FILE)) {
				if (i == args.length - 1) {
					System.err.println("Missing argument for the " + args[i] + " switch.");
					problems++;
				} // if
				else {
					i++;
					servantRC.setPathToDeploymentFile(args[i]);
				} // else
			} // if

			// ------------------------------------------------------------------------------------------------------

			else if (args[i].equals(CMD_LINE_ARG_SERVLET_NAME)) {
				if (i == args.length - 1) {
					System.err.println("Missing argument for the " + args[i] + " switch.");
					problems++;
				} // if
				else {
					i++;
					servantRC.setServletName(args[i]);
				} // else
			} // if

			// ------------------------------------------------------------------------------------------------------

			else if (args[i].startsWith("-")) {
				System.err.println("The command line switch is not recognized: " + args[i]);
				problems++;
			} // else if
			else {
				System.err.println("The command line argument is not expected: " + args[i]);
				problems++;
			} // else
		} // for

		if (problems == 0) {
			return true;
		} // if
		else {
			return false;
		} // else
	}

	/**
	 * Passes the runtime context to the servant object through its
	 * setServantRuntimeContext method.
	 * 
	 * @param servantObject
	 *            A reference to the class that uses this support class.
	 * @param servantRC
	 *            Properties initially read from the command line that describe the
	 *            runtime context this class is running in.
	 */
	private static void associateRuntimeContext(Object servantObject, ServantRuntimeContext servantRC) {

		String _methodName = "associateRuntimeContext";

		try {
			// The servant class must expose a public
			// setServantRuntimeContext(ServantRuntimeContext) method, because getMethod finds only
			// public members.
			Method method = servantObject.getClass().getMethod("setServantRuntimeContext",
					new Class[] { ServantRuntimeContext.class });
			method.invoke(servantObject, new Object[] { servantRC });
		} catch (SecurityException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, _methodName, e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, _methodName, e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, _methodName, e.getMessage(), e);
		} catch (IllegalAccessException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, _methodName, e.getMessage(), e);
		} catch (InvocationTargetException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, _methodName, e.getMessage(), e);
		}
	}

	/**
	 * Takes a command line that should have at least one token - the name of the
	 * web service method to invoke - and invokes the method.
	 * 
	 * @param line
	 *            A possibly malformed command line. A well-formed command line will
	 *            have at least one token that is the name of a web service method
	 *            to run.
	 * @param webServiceMethodInfo
	 *            Information about the web service methods in this object obtained
	 *            from reflection.
	 * @param servantObject
	 *            An instance of the class that uses this methods.
	 */
	private static void processMethodInvocation(String line, Map<String, Object[]> webServiceMethodInfo,
			Object servantObject) {

		try {
			InstructionParser instructionParser = new InstructionParser(line);

			// A blank or all-space line produces no tokens and is ignored.
			if (!instructionParser.hasMoreTokens()) {
				return;
			} // if

			String webServiceMethodName = instructionParser.getNextToken();

			// Ensure that the method name is valid.

			if (!webServiceMethodInfo.containsKey(webServiceMethodName)) {
				System.out.println("Unrecognized web service method name: '" + webServiceMethodName + "'");
				System.out.println(
						"Please choose one of: " + getCommaSepListOfWebServiceMethodNames(webServiceMethodInfo));
			} // if

			// Ensure that the method has the correct number of parameters.

			else {
				// Element 0 of each method's info array holds its parameter types, and element 1
				// holds its parameter names.
				int numParams = ((Class[]) webServiceMethodInfo.get(webServiceMethodName)[0]).length;
				// The tokens left after the method name must match the parameter count exactly, so
				// "getX 1 2" for a one-parameter method prints an error.
				if (numParams != instructionParser.remgTokens()) {
					System.out.println("Incorrect number of arguments specified: Expecting " + numParams + ", found "
							+ instructionParser.remgTokens() + ".");
				} // if

				else {
					invokeWebServiceMethod(webServiceMethodName, instructionParser, servantObject,
							(Class[]) webServiceMethodInfo.get(webServiceMethodName)[0]);
				} // else
			} // else
		} // try

		catch (IllegalArgumentException e) {
			System.out.println("Malformed command line: " + e.getMessage());
		} // catch

	}

	/**
	 * Returns a comma separated list of method names that can be invoked on this
	 * object.
	 * 
	 * @param webServiceMethodInfo
	 *            Information about the web service methods in this object obtained
	 *            from reflection.
	 * @return A comma separated list of method names.
	 */
	private static String getCommaSepListOfWebServiceMethodNames(Map<String, Object[]> webServiceMethodInfo) {
		StringBuilder buffer = new StringBuilder();
		Iterator<String> iterator = webServiceMethodInfo.keySet().iterator();
		boolean first = true;
		// The first name is written without a separator, so the keys {a, b} give "a, b".
		while (iterator != null && iterator.hasNext()) {
			if (first) {
				first = !first;
			} // if

			else {
				buffer.append(", ");
			} // else

			buffer.append(iterator.next());
		} // while

		return buffer.toString();
	}

	/**
	 * Invokes the web service method specified here. Each of the arguments are made
	 * from the string representations of the invocation method. The result of the
	 * method, if any, is written to the console.
	 * 
	 * @param webServiceMethodName
	 *            The name of the web service method to invoke.
	 * @param instructionParser
	 *            The parser object with information about the command line.
	 * @param servantObject
	 *            A reference to the class that uses this support class.
	 * @param paramTypes
	 *            The Java classes representing each of the expected parameter types
	 *            to pass to the method when it is invoked.
	 */
	private static void invokeWebServiceMethod(String webServiceMethodName, InstructionParser instructionParser,
			Object servantObject, Class<?>[] paramTypes) {

		String _methodName = "invokeWebServiceMethod";
		try {

			Method method = servantObject.getClass().getMethod(webServiceMethodName, paramTypes);
			// The argument count comes from the tokens that remain, which the caller has already
			// checked against paramTypes.length.
			Object[] args = new Object[instructionParser.remgTokens()];
			StringBuilder signature = new StringBuilder();
			signature.append(webServiceMethodName).append("(");
			boolean first = true;
			for (int i = 0; i < args.length; i++) {
				String arg = instructionParser.getNextToken();
				if (first) {
					first = !first;
				} // if
				else {
					signature.append(", ");
				} // else
				// Types are compared by exact class, so a parameter that is not Integer, Boolean
				// or String leaves its argument null.
				if (paramTypes[i] == Integer.class) {
					// An empty quoted token ("") passes null for an Integer parameter.
					if (arg == null || arg.equals("")) {
						args[i] = null;
						signature.append("null");
					} // if
					else {
						try {
							args[i] = new Integer(arg);
							signature.append(args[i].toString());
						} // try
						catch (NumberFormatException nfe) {
							System.out
									.println("Cannot convert argument #" + (i + 1) + " from a String to an Integer: " + arg);
							// A bad integer stops the invocation entirely, and the method is not
							// called.
							return;
						} // catch
					} // else
				} // if

				else if (paramTypes[i] == Boolean.class) {
					if (arg == null || arg.equals("")) {
						args[i] = null;
						signature.append("null");
					} // if
					else {
						try {
							// Boolean.valueOf never throws, so any text other than "true" in any
							// letter case becomes false.
							args[i] = Boolean.valueOf(arg);
							signature.append(args[i].toString());
						} // try
						catch (NumberFormatException nfe) {
							System.out.println(
									"Cannot convert argument #" + (i + 1) + " from a String to a Boolean: " + arg);
						} // catch
					} // else
				} // else if

				else if (paramTypes[i] == String.class) {
					args[i] = arg;
					signature.append("\"" + arg + "\"");
				} // else if
			} // for

			signature.append(")");
			System.out.println("Invoking: " + signature.toString());
			// Exceptions thrown by the servant method arrive as InvocationTargetException and are
			// only logged.
			Object result = method.invoke(servantObject, args);
			if (result != null) {
				System.out.println("Result: " + result.toString());
			} // if
		} // try
		catch (SecurityException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, _methodName, e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, _methodName, e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, _methodName, e.getMessage(), e);
		} catch (IllegalAccessException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, _methodName, e.getMessage(), e);
		} catch (InvocationTargetException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, _methodName, e.getMessage(), e);
		} // catch

	}

	/**
	 * Displays a list of exposed web service API methods to standard out.
	 * 
	 * @param webServiceMethodInfo
	 *            Information about the web service methods in this object obtained
	 *            from reflection.
	 */
	private static void showListOfWebServiceMethods(Map<String, Object[]> webServiceMethodInfo) {

		Set<String> set = webServiceMethodInfo.keySet();
		// The keys are copied into a list so that they can be sorted without changing the map.
		List<String> list = Collections.list(Collections.enumeration(set));

		System.out.println("There are " + list.size() + " method(s) defined for this servant class.");

		Collections.sort(list);
		for (String methodName : list) {

			System.out.println();
			String prefix = "o " + methodName + "(";
			System.out.print(prefix);

			// Each parameter after the first is indented to the width of "o name(" so that the
			// parameters line up beneath it.
			char[] carray = new char[prefix.length()];
			Arrays.fill(carray, ' ');
			String spaces = new String(carray);

			Object[] info = webServiceMethodInfo.get(methodName);
			Class<?>[] paramTypes = (Class<?>[]) info[0];
			String[] paramNames = (String[]) info[1];
			for (int i = 0; i < paramTypes.length; i++) {
				if (i != 0) {
					System.out.print(spaces);
				} // if

				System.out.print(simplyTypeName(paramTypes[i]) + " " + paramNames[i]);

				if (i != paramTypes.length - 1) {
					System.out.println(",");
				} // if
			} // for

			System.out.println(")");
		} // for
	}

	/**
	 * Converts a class, whose toString() method normally returns it fully qualified
	 * name, into its simple name - a name that does not include its package.
	 * 
	 * @param clazz
	 *            The parameter type.
	 * @return The simple name that the class represents.
	 */
	private static String simplyTypeName(Class<?> clazz) {
		// Class.toString gives, for example, "class java.lang.String" with two tokens; a primitive
		// such as "int" has one token and is returned as it is.
		StringTokenizer tokens = new StringTokenizer(clazz.toString(), " ");
		if (tokens.countTokens() != 2) {
			return clazz.toString();
		} // if

		tokens.nextToken();
		String typeName = tokens.nextToken();

		Matcher matcher = REFLECTION_ARRAY_TYPE_PATTERN.matcher(typeName);
		if (matcher.matches()) {
			// For example "[Ljava.lang.String;" becomes "java.lang.String[]" and then "String[]"
			// below.
			typeName = matcher.group(1) + "[]";
		} // if

		if (typeName.startsWith("java.lang.")) {
			// Ten is the length of "java.lang.", which removes that package prefix.
			typeName = typeName.substring(10);
		} // if

		return typeName;
	}

	/**
	 * Shows information about each of the command-line arguments to standard out.
	 * 
	 * @param servantObject
	 *            A reference to the class that uses this support class.
	 */
	private static void showCommandLineUsage(Object servantObject) {
		System.out.println("Invoke this Servant/Service Endpoint Class.");
		System.out.println("java " + servantObject.getClass().getName() + " [args]");

		String[] args = new String[3];
		args[0] = CMD_LINE_ARG_BASE_PATH;
		args[1] = CMD_LINE_ARG_DEPLOYMENT_FILE;
		args[2] = CMD_LINE_ARG_SERVLET_NAME;

		// The longest switch name sets the padding width, so the descriptions line up in one
		// column.
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < args.length; i++) {
			if (args[i].length() > max) {
				max = args[i].length();
			} // if
		} // for

		System.out.print(CMD_LINE_ARG_BASE_PATH + spaces(max - CMD_LINE_ARG_BASE_PATH.length()));
		System.out.println(" - Specify the base path to use for resolving resources.");

		System.out.print(CMD_LINE_ARG_DEPLOYMENT_FILE + spaces(max - CMD_LINE_ARG_DEPLOYMENT_FILE.length()));
		System.out.println(" - Specify the path to the Web deployment file that is read.");

		System.out.print(CMD_LINE_ARG_SERVLET_NAME + spaces(max - CMD_LINE_ARG_SERVLET_NAME.length()));
		System.out.println(" - Specify the name of the Servlet to read properties from.");
	}

	/**
	 * Returns a string of spaces of length i.
	 * 
	 * @param i
	 *            The length of the string to return.
	 * @return The constructed string.
	 */
	private static String spaces(int i) {
		char[] chars = new char[i];
		Arrays.fill(chars, ' ');
		return new String(chars);
	}

	/**
	 * Displays usage information for the command processor section of this support
	 * class.
	 */
	private static void showCommandProcessorUsage() {

		System.out.println("list                           - Displays the list of all methods.");
		System.out.println("[methodName] <arg1> <arg2> ... - Runs the specified web service method.");
		System.out.println("quit, exit                     - Leaves the command processor loop.");
		System.out.println("help                           - Shows this help page.");
	}

	/**
	 * Returns a handle to the AppGlobalContext object.
	 * 
	 * @param servantRC
	 *            The runtime context settings encoded on the command line.
	 * @return The application specific AppGlobalContext object.
	 */
	private AppGlobalContext getAppGlobalContext(ServantRuntimeContext servantRC) {

		// The context is built once under the class lock and then shared, so the settings passed
		// on later calls are ignored after the first success.
		synchronized (ServantRuntimeSupport.class) {
			if (appGlobalCtxt != null) {
				return appGlobalCtxt;
			} // if

			AppGlobalContextImpl tempGlobalCtxt = new AppGlobalContextImpl();
			String pathToDeploymentFile = servantRC.getPathToDeploymentFile();

			// A null deployment path is rejected, but it is never stored on the context built
			// here.
			if (pathToDeploymentFile == null) {
				throw new IllegalStateException(
						"The relative path to the web deployment file has not been specified.");
			} // if

			String basePath = servantRC.getBasePath();

			if (basePath == null || basePath.trim().equals("")) {
				throw new IllegalStateException("The base path to the deployment has not been specified.");

			} // if

			tempGlobalCtxt.setBasePath(basePath);
			tempGlobalCtxt.setApplicationPath(basePath);

			// The cache is assigned only after validation succeeds, so a failed call leaves it
			// null and a later call tries again.
			appGlobalCtxt = tempGlobalCtxt;
			
			return appGlobalCtxt;
		}
	} // getAppGlobalContext

	/**
	 * Uses a finite automata with three states to process a command line by
	 * returning arguments one at a time.
	 */
	private static class InstructionParser {
		/**
		 * The individual tokens found in the String object passed into the constructor.
		 */
		private List<String> tokens;

		/**
		 * Index of what token is about to be read next.
		 */
		private int currentTokenIndex;

		/**
		 * Constructor
		 * 
		 * @param line
		 *            The command line to parse.
		 */
		public InstructionParser(String line) {

			currentTokenIndex = 0;
			char[] chars = line.toCharArray();

			int state = 1;
			tokens = new ArrayList<String>();
			StringBuilder buffer = null;

			for (int i = 0; i < chars.length; i++) {
				switch (state) {

				// When the state is 1, the machine is looking for either some character that
				// isn't
				// a space and is also not a double quote, or a double quote.

				case 1:
					// A quote opens a token only at a token boundary; in state 2 a quote character
					// is kept as an ordinary character.
					if (chars[i] == '"') {
						state = 3;
						buffer = new StringBuilder();
					} // if
					else if (chars[i] == ' ') {

						// Stay in this same state you're in now and, burn the space. The beauty of a
						// finite
						// automata.
					} // else if
					else {
						state = 2;
						buffer = new StringBuilder();
						buffer.append(chars[i]);
					} // else
					break;

				// When the state is 2, a token has already started and the parser is looking
				// for the space that should delimit it. If another character arrives, buffer
				// it and don't leave this state.

				case 2:
					if (chars[i] == ' ') {
						if (buffer != null) {
							tokens.add(buffer.toString());
							buffer = null;
						} // if

						state = 1;
					} // if
					else {
						if (buffer != null) {
							buffer.append(chars[i]);
						} // if
					} // else
					break;

				// If a character arrives while in this state, keep buffering it.

				case 3:
					// The closing quote ends the token even without a space after it, so "a"b
					// gives the tokens a and b.
					if (chars[i] == '"') {
						if (buffer != null) {
							tokens.add(buffer.toString());
							buffer = null;
						} // if

						state = 1;
					} // if
					else {
						if (buffer != null) {
							buffer.append(chars[i]);
						} // if
					} // else
					break;

				// Never get here.

				default:
					throw new IllegalStateException("Invalid command line state: " + state);
				} // switch
			} // for

			// An unquoted token that runs to the end of the line is flushed here, because there is
			// no trailing space to end it.
			if (state == 2 && buffer != null) {
				tokens.add(buffer.toString());
				buffer = null;
			} // if
			else if (state == 3) {
				// Missing final double quote character.
				throw new IllegalArgumentException("Missing closing double quote.");
			} // else

		}

		/**
		 * Returns a flag indicating if look-ahead buffer is empty.
		 * 
		 * @return TRUE if there are tokens read for the next method, FALSE if not.
		 */
		public boolean hasMoreTokens() {
			return currentTokenIndex < tokens.size();
		}

		/**
		 * Returns the next token in the buffer.
		 * 
		 * @return The next token in the buffer. For an unquoted string, it is a series
		 *         of non-space characters delimited before or after by a space or the
		 *         end of the string. For a quoted string, it is whatever was found
		 *         enclosed between the outer double quotes. If the token consists of
		 *         an empty string, what is actually returned is an empty string. So
		 *         NULL is never returned.
		 */
		public String getNextToken() {

			if (currentTokenIndex >= tokens.size()) {
				throw new IllegalStateException("There are no more tokens to retrieve.");
			} // if
			return tokens.get(currentTokenIndex++);
		}

		/**
		 * This method returns an integer that describes how many tokens remain to be
		 * read.
		 * 
		 * @return An integer that describes how many tokens remain to be read.
		 */
		public int remgTokens() {
			return tokens.size() - currentTokenIndex;
		}
	} // class InstructionParser

} // class ServantRuntimeSupport
