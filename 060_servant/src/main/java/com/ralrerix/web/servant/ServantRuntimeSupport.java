package com.ralrerix.web.servant;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runtime helpers used by generated servant classes to bind and run tasks
 * and to drive an interactive command processor.
 */
public class ServantRuntimeSupport {
    // Constants
    private static final String CMD_LINE_ARG_SERVLET_NAME = "-servlet";
    private static final String CMD_LINE_ARG_DEPLOYMENT_FILE = "-deploymentFile";
    private static final String CMD_LINE_ARG_BASE_PATH = "-basePath";
    /**
     * Matches the reflective name of an object array, e.g. "[Ljava.lang.String;", capturing the
     * element type "java.lang.String".
     */
    private static final Pattern REFLECTION_ARRAY_TYPE_PATTERN = Pattern
	    .compile("\\[L(.*);");

    /** A class used to parse the various commands used to invoke this servant */
    private static class InstructionParser {

	private List<String> tokens;
	private int currentTokenIndex = 0;

	/**
	 * A small state machine. State 1 is between tokens, 2 is inside an unquoted token and 3 is
	 * inside a double-quoted token. Only the space character separates tokens, so tabs stay part
	 * of a token. A quote inside an unquoted token is kept literally. Example: run "a b" c gives
	 * [run, a b, c]. An empty pair of quotes gives an empty-string token.
	 */
	public InstructionParser(final String commandLine) {
	    final char[] buf = commandLine.toCharArray();
	    int state = 1;
	    this.tokens = new ArrayList<String>();
	    StringBuilder builder = null;

	    for (int i = 0; i < buf.length; i++) {
		switch (state) {
		case 1:
		    // Init/empty state...
		    if (buf[i] == '"') {
			state = 3;
			builder = new StringBuilder();
		    } else if (buf[i] != ' ') {
			state = 2;
			builder = new StringBuilder();
			builder.append(buf[i]);
		    } // else...we keep looking for a new token...
		    break;
		case 2:
		    // looking for a complete token...
		    if (buf[i] == ' ') {
			// We have a token...
			this.tokens.add(builder.toString());
			builder = null;
			state = 1;
		    } else {
			builder.append(buf[i]);
		    }
		    break;
		case 3:
		    // we've seen the opening double-quote...
		    if (buf[i] == '"') {
			// We have a completed token...
			this.tokens.add(builder.toString());
			builder = null;
			state = 1;
		    } else {
			builder.append(buf[i]);
		    }
		    break;
		default:
		    throw new IllegalStateException(
			    "Invalid command line state: " + state);
		}
	    }
	    // Reaching the end in state 2 flushes the last unquoted token. Reaching it in state 3
	    // means an opening quote was never closed, so the whole line is rejected.
	    if (state == 2) {
		this.tokens.add(builder.toString());
		builder = null;
	    } else if (state == 3) {
		throw new IllegalArgumentException(
			"Missing closing double quote.");
	    }
	}

	/** Does the parser have more tokens to return? */
	public boolean hasMoreTokens() {
	    return this.currentTokenIndex < this.tokens.size();
	}

	/** Get the next token. If there isn't one IllegalStateException is thrown. */
	public String getNextToken() {
	    // Callers check hasMoreTokens or remgTokens first. Reading past the end is a programming
	    // error, not bad input.
	    if (this.currentTokenIndex >= this.tokens.size()) {
		throw new IllegalStateException(
			"There are no more tokens to retrieve.");
	    }
	    String retVal = this.tokens.get(this.currentTokenIndex);
	    this.currentTokenIndex++;
	    return retVal;
	}

	/** How many tokens remain? */
	public int remgTokens() {
	    return this.tokens.size() - this.currentTokenIndex;
	}

    }

    // / Static Fields ////////////////////////////////////////////////////////////////////////////

    // This is the singleton instance of this helper class.
    private static ServantRuntimeSupport singleton = new ServantRuntimeSupport();

    // This is the singleton instance of the global context
    private static AppGlobalContextImpl appGlobalCtxt = null;

    // Used when logging out error messages.
    private static final String CLASS_NAME = "com.ralrerix.web.servant.ServantRuntimeSupport";

    /**
     * Private constructor to enforce the Singleton design pattern.
     */
    private ServantRuntimeSupport() {
	super();
    }

    /** Get a reference to this singleton object */
    public static ServantRuntimeSupport getInstance() {
	return singleton;
    }

    /**
     * Sets the task ID and the task parameters as request keys on the Task
     * Processor Request State (TPRS) object.
     * 
     * @param tprs
     *            The request state object onto which the parameters will be set.
     * @param taskId
     *            The taskId.
     * @param paramNames
     *            The names of the arguments. Must be the same size as that of
     *            the 'paramValues' values list.
     * @param paramValues
     *            The list of values. Must be the same size as that of the
     *            'paramNames' names list.
     */
    public static void bindMethodToTask(final TaskProcessorRequestState tprs,
	    final String taskId, final String[] paramNames,
	    final Object[] paramValues) {
	// Input validation steps...
	final RequestKeys rkMyParams = tprs.getRequestKeys();
	// The result of this call is discarded and has no effect on the flow below.
	rkMyParams.isEmpty();

	// Without a task ID there is nothing to run.
	if ((taskId == null) || (taskId.trim().equals(""))) {
	    throw new IllegalArgumentException(
		    "The task ID must not be null or empty.");
	}

	// The task ID is added before the arguments are validated. A later IllegalArgumentException
	// therefore leaves taskId already set on the request keys.
	rkMyParams.add("taskId", taskId);

	// Add the parameters...
	if (paramNames == null) {
	    throw new IllegalArgumentException(
		    "The list of task argument names is null.");
	}
	if (paramValues == null) {
	    throw new IllegalArgumentException(
		    "The list of task argument values is null.");
	}
	if (paramNames.length != paramValues.length) {
	    throw new IllegalArgumentException(
		    "The number of items in the task argument names does not match the number of values.");
	}
	// Names and values are paired by index. An empty value adds no key at all, so the task sees
	// the parameter as absent.
	for (int i = 0; i < paramNames.length; i++) {
	    // Empty values are not added as request keys.
	    if (!StringUtils.isEmpty(paramValues[i])) {
		// Need to figure out the type for the request key...
		final Class valueClass = paramValues[i].getClass();
		// An Integer of -1 stands for a null Integer argument and is skipped like an empty value.
		if ((valueClass == Integer.class)
			&& (((Integer) paramValues[i]).intValue() == -1)) {
		    // do nothing, this is a null value for an Integer
		} else if ((valueClass == int.class)
			|| (valueClass == boolean.class)
			|| (valueClass == Boolean.class)
			|| (valueClass == String.class)
			|| (valueClass == Integer.class)) {
		    // For all of these, we'll just use the String ...
		    rkMyParams.add(paramNames[i], paramValues[i].toString());
		} else {
		    // All else will be considered first-class objects...
		    rkMyParams.addObject(paramNames[i], paramValues[i]);
		}
	    }
	}

	String responseFormat;
	// A caller may pass taskContentType as an ordinary parameter. Only a missing or empty value is
	// replaced with "xml", and any other value is kept.
	if ((responseFormat = rkMyParams
		.getValue("taskContentType")) == null) {
	    // Default the content type to XML...
	    rkMyParams.add("taskContentType", "xml");
	} else if (StringUtils.isEmpty(responseFormat)) {
	    // Replace an empty content type with XML...
	    rkMyParams.remove("taskContentType");
	    rkMyParams.add("taskContentType", "xml");
	}
    }

    /**
     * This is simply designed to kick start the servant and host the output of
     * handling the command line so that it is processed correctly.
     * 
     * @param servant
     *            The servant that is being invoked.
     * @param webMethodsToParamAndTypeInfo
     *            The map of web service operations to the list of parameters and
     *            types (used for display purposes).
     * @param cmdLineArgs
     *            The command line arguments.
     */
    public static void handleMainMethod(final Object servant,
	    final Map<String, Object[]> webMethodsToParamAndTypeInfo,
	    final String[] cmdLineArgs) {
	// We must parse the command line...
	final ServantRuntimeContext servantCtxt = new ServantRuntimeContext();
	// Every argument is checked before anything is bound. A single error prints the usage text and
	// stops the servant before the prompt.
	final boolean success = ServantRuntimeSupport.parseCommandLineArguments(
		cmdLineArgs, servantCtxt);

	if (!success) {
	    ServantRuntimeSupport.showCommandLineUsage(servant);
	    return;
	}

	// See if we can associate this with the instance of the servant...
	associateRuntimeContext(servant, servantCtxt);

	// Assuming that the error handling was done appropriately, we
	// can present the command prompt to the user...
	processInstructions(webMethodsToParamAndTypeInfo, servant);
    }

    /**
     * Given the task processor request state, get the content and pass it back
     * as a String (e.g. XML, CSV, etc).
     * 
     * @param tprs
     *            The request state
     * @return The content. May be an empty String.
     * @throws Exception
     *             If an error occurs.
     */
    public static String fulfillResponseUsingMarkup(
	    final TaskProcessorRequestState tprs) throws Exception {
	// Any status other than 200 becomes an Exception carrying the request's error message, so
	// callers never see partial content.
	if (tprs.getProcessRequestStatusCode() != 200) {
	    throw new Exception(tprs.getProcessRequestErrorMessage());
	}

	final TaskOutput to = tprs.getGeneratedContent();
	// No generated content is reported as an empty string rather than null.
	if (to == null) {
	    return "";
	}

	return to.getPrimaryContent(true).getCopyAsString();
    }

    /**
     * Given the task processor request state, get the value of the block
     * property at the given path in the first block of the content.
     * 
     * @param tprs
     *            The request state
     * @param blocksPath
     *            The path to the block property.
     * @return The property value. May be null.
     * @throws Exception
     *             If an error occurs.
     */
    public static Object fulfillResponseUsingBlocks(
	    final TaskProcessorRequestState tprs, final String blocksPath)
	    throws Exception {
	if (tprs.getProcessRequestStatusCode() != 200) {
	    throw new Exception(tprs.getProcessRequestErrorMessage());
	}

	final TaskOutput to = tprs.getGeneratedContent();
	if (to == null) {
	    return null;
	}

	final MarkupOutput mo = to.getPrimaryContent(true);
	// Only the first block is examined. Content with no blocks, or a null path, yields null.
	if (mo.getBlockCount() == 0) {
	    return null;
	}

	final Block block = mo.getBlock(0);
	if (blocksPath != null) {
	    try {
		final BlockTarget bt = block.resolvePath(blocksPath);
		// Target type 1 is a block property.
		if (bt.getTargetType() != 1) {
		    throw new Exception(
			    "The path specified to extract a value does not refer to a BlockProperty: "
				    + blocksPath);
		}
		final BlockProperty bp = (BlockProperty) bt;
		return bp.getValue();
	    } catch (final Exception e) {
		throw new Exception(
			"We were unable to retrieve the Block property specified by '"
				+ blocksPath + "': " + e.getMessage());
	    }
	}

	return null;
    }

    /**
     * Given the task processor request state, get the unserialized object and
     * pass it back.
     * 
     * @param tprs
     *            The request state
     * @return The unserialized object. May be null.
     * @throws Exception
     *             If an error occurs.
     */
    public static Object fulfillResponseUsingUnserializedObject(
	    final TaskProcessorRequestState tprs) throws Exception {
	if (tprs.getProcessRequestStatusCode() != 200) {
	    throw new Exception(tprs.getProcessRequestErrorMessage());
	}

	final TaskOutput to = tprs.getGeneratedContent();
	if (to == null) {
	    return null;
	}

	// Here false is passed to getPrimaryContent, unlike the markup and blocks variants which pass
	// true.
	final MarkupOutput mo = to.getPrimaryContent(false);
	if (mo == null) {
	    return null;
	}

	return mo.getUnserializedObject();
    }

    /**
     * Create a Task Processor Request State.
     * 
     * @return The request state.
     * @throws IllegalStateException
     *             If the servlet name has not been specified.
     */
    public TaskProcessorRequestState getRequestState(
	    final ServantRuntimeContext servantCtxt) {
	final TaskProcessorRequestState tprs = new TaskProcessorRequestState();

	final DisconnectedContainerServicesImpl dcs = new DisconnectedContainerServicesImpl();
	// The global context is created or reused before the servlet name is checked. A missing name
	// therefore still leaves a cached global context behind.
	dcs.setGlobalContext(this.getAppGlobalContext(servantCtxt));

	// At this point, we presumably have a servlet name...
	final String servantName = servantCtxt.getPropertiesFromNamedServlet();
	if ((servantName == null) || (servantName.trim().equals(""))) {
	    throw new IllegalStateException(
		    "The name of the servlet to read properties for has not been specified.");
	}

	dcs.setControllerName(servantName);
	tprs.setContainerServices(dcs);

	// Initialize the resource cache with a loader for these container services.
	ResourceCacheManager.getInstance().init(new FileLoader(dcs));

	return tprs;
    }

    // / Private/Helper Methods //////////////////////////////////////////////

    // Returns the cached global context, creating it on first use from
    // the base path passed on the command line.
    private AppGlobalContext getAppGlobalContext(
	    final ServantRuntimeContext servantCtxt) {
	// The global context is process-wide and created once. The first caller's base path wins, and
	// later contexts with a different base path get the cached instance. The lock on the class
	// object keeps two threads from creating two instances.
	synchronized (ServantRuntimeSupport.class) {
	    if (appGlobalCtxt != null) {
		return appGlobalCtxt;
	    }

	    final AppGlobalContextImpl agc = new AppGlobalContextImpl();

	    // The deployment file path must be present but is not otherwise used here.
	    if (servantCtxt.getPathToDeploymentFile() == null) {
		throw new IllegalStateException(
			"The relative path to the web deployment file has not been specified.");
	    }
	    final String basePath = servantCtxt.getBasePath();
	    if ((basePath == null) || (basePath.trim().equals(""))) {
		throw new IllegalStateException(
			"The base path to the deployment has not been specified.");
	    }

	    agc.setBasePath(basePath);
	    // The application path is set to the same value as the base path.
	    agc.setApplicationPath(basePath);

	    // Cache the instance
	    appGlobalCtxt = agc;
	    return appGlobalCtxt;
	}
    }

    /**
     * Handle the command line that we anticipate getting from the command line.
     * 
     * @return false if there was an error, true otherwise
     */
    private static boolean parseCommandLineArguments(final String[] cmdLineArgs,
	    final ServantRuntimeContext servantCtxt) {
	int errors = 0;
	// Errors are counted instead of returning early, so every bad argument is reported in one run.
	// Each ++i consumes the switch's value so it is not parsed as an argument.
	for (int i = 0; i < cmdLineArgs.length; i++) {
	    if (cmdLineArgs[i].equals(CMD_LINE_ARG_BASE_PATH)) {
		if (i == cmdLineArgs.length - 1) {
		    System.err.println("Missing argument for the "
			    + cmdLineArgs[i] + " switch.");
		    errors++;
		} else if (servantCtxt.getBasePath() != null) {
		    System.err.println("The argument for the " + cmdLineArgs[i]
			    + " switch has already been specified: "
			    + servantCtxt.getBasePath());
		    errors++;
		} else {
		    final File temp = new File(cmdLineArgs[i + 1]);
		    // The value must be an existing directory at parse time. Otherwise it is reported and
		    // left unset.
		    if (!temp.isDirectory()) {
			System.err
				.println("The argument for the "
					+ cmdLineArgs[i]
					+ " switch is not a valid directory: "
					+ cmdLineArgs[i + 1]);
			errors++;
		    } else {
			servantCtxt.setBasePath(cmdLineArgs[++i]);
		    }
		}
	    } else if (cmdLineArgs[i].equals(CMD_LINE_ARG_DEPLOYMENT_FILE)) {
		if (i == cmdLineArgs.length - 1) {
		    System.err.println("Missing argument for the "
			    + cmdLineArgs[i] + " switch.");
		    errors++;
		} else {
		    servantCtxt.setPathToDeploymentFile(cmdLineArgs[++i]);
		}
	    } else if (cmdLineArgs[i].equals(CMD_LINE_ARG_SERVLET_NAME)) {
		if (i == cmdLineArgs.length - 1) {
		    System.err.println("Missing argument for the "
			    + cmdLineArgs[i] + " switch.");
		    errors++;
		} else {
		    servantCtxt.setServletName(cmdLineArgs[++i]);
		}
	    } else {
		if (cmdLineArgs[i].startsWith("-")) {
		    System.err.println("The command line switch is not recognized: "
			    + cmdLineArgs[i]);
		    errors++;
		} else {
		    System.err.println("The command line argument is not expected: "
			    + cmdLineArgs[i]);
		    errors++;
		}
	    }
	}

	return errors == 0;
    }

    // Associate the service endpoint with its runtime context
    // (via reflection). This assumes that the service endpoint
    // defines a setServantRuntimeContext method.
    private static void associateRuntimeContext(final Object servant,
	    final ServantRuntimeContext servantCtxt) {
	// Each failure, including a missing setServantRuntimeContext method, is only logged. The
	// prompt still starts, and the servant then runs without a context.
	try {
	    final Class cls = servant.getClass();
	    final Method m = cls.getMethod("setServantRuntimeContext",
		    new Class[] { ServantRuntimeContext.class });
	    m.invoke(servant, new Object[] { servantCtxt });
	} catch (final SecurityException e) {
	    Log.logger.logp(Level.SEVERE,
		    ServantRuntimeSupport.CLASS_NAME,
		    "associateRuntimeContext", e.getMessage(), e);
	} catch (final NoSuchMethodException e) {
	    Log.logger.logp(Level.SEVERE,
		    ServantRuntimeSupport.CLASS_NAME,
		    "associateRuntimeContext", e.getMessage(), e);
	} catch (final IllegalArgumentException e) {
	    Log.logger.logp(Level.SEVERE,
		    ServantRuntimeSupport.CLASS_NAME,
		    "associateRuntimeContext", e.getMessage(), e);
	} catch (final IllegalAccessException e) {
	    Log.logger.logp(Level.SEVERE,
		    ServantRuntimeSupport.CLASS_NAME,
		    "associateRuntimeContext", e.getMessage(), e);
	} catch (final InvocationTargetException e) {
	    Log.logger.logp(Level.SEVERE,
		    ServantRuntimeSupport.CLASS_NAME,
		    "associateRuntimeContext", e.getMessage(), e);
	}
    }

    // Reads and runs commands from standard input until quit, exit or end of input.
    private static void processInstructions(
	    final Map<String, Object[]> webMethodsToParamAndTypeInfo,
	    final Object servant) {
	BufferedReader br = null;
	try {
	    boolean running = true;
	    // now read instructions

	    System.out
		    .println("Welcome to the auto generated Servant Command Processor.");
	    System.out.println("Type 'help' for information.");
	    System.out.println();

	    br = new BufferedReader(new InputStreamReader(System.in));
	    while (running) {
		System.out.print("> ");
		final String instr = br.readLine();
		// A null line means end of input, such as a closed pipe or Ctrl-D. It ends the loop just
		// like quit or exit.
		if (instr == null) {
		    running = false;
		} else if (instr.equals("quit") || instr.equals("exit")) {
		    running = false;
		} else if (instr.equals("help")) {
		    showCommandProcessorUsage();
		} else if (instr.equals("list")) {
		    showListOfWebServiceMethods(webMethodsToParamAndTypeInfo);
		} else {
		    processMethodInvocation(instr, webMethodsToParamAndTypeInfo,
			    servant);
		}

		System.out.println();
	    }
	} catch (final IOException e) {
	    e.printStackTrace();
	} finally {
	    if (br != null) {
		try {
		    br.close();
		} catch (final IOException e) {
		}
	    }
	}
    }

    /**
     * Validates one input line against the method table and runs it. A bad line prints a message
     * and returns, so the loop keeps going.
     */
    private static void processMethodInvocation(final String instr,
	    final Map<String, Object[]> webMethodsToParamAndTypeInfo,
	    final Object servant) {
	try {
	    final InstructionParser parser = new InstructionParser(instr);
	    if (!parser.hasMoreTokens()) {
		// We have an empty command...just continue...
		return;
	    }

	    final String method = parser.getNextToken();
	    if (!webMethodsToParamAndTypeInfo.containsKey(method)) {
		System.out.println("Unrecognized web service method name: '"
			+ method + "'");
		System.out
			.println("Please choose one of: "
				+ getCommaSepListOfWebServiceMethodNames(webMethodsToParamAndTypeInfo));
		return;
	    }

	    // Validate number of arguments...
	    final int numExpectedArgs = ((Class[]) webMethodsToParamAndTypeInfo
		    .get(method)[0]).length;
	    if (numExpectedArgs != parser.remgTokens()) {
		System.out
			.println("Incorrect number of arguments specified: Expecting "
				+ numExpectedArgs
				+ ", found "
				+ parser.remgTokens() + ".");
		return;
	    }

	    // At this point, the command seems correct, so let's process it.
	    invokeWebServiceMethod(method, parser, servant,
		    (Class[]) webMethodsToParamAndTypeInfo.get(method)[0]);
	} catch (final IllegalArgumentException e) {
	    // Raised by InstructionParser for an unclosed quote.
	    System.out.println("Malformed command line: " + e.getMessage());
	}
    }

    /**
     * Returns the keys in the map's own iteration order, joined by ", ". An empty map gives an
     * empty string.
     */
    private static String getCommaSepListOfWebServiceMethodNames(
	    final Map<String, Object[]> webMethodsToParamAndTypeInfo) {
	final StringBuilder builder = new StringBuilder();
	boolean skipSeparator = true;
	final Iterator<String> iter = webMethodsToParamAndTypeInfo.keySet()
		.iterator();
	while ((iter != null) && iter.hasNext()) {
	    if (skipSeparator) {
		skipSeparator = skipSeparator ? false : true;
	    } else {
		builder.append(", ");
	    }

	    builder.append(iter.next());
	}

	return builder.toString();
    }

    /**
     * Looks up the method by its exact parameter types and converts each token to the declared
     * type. Only Integer, Boolean and String (and int and boolean, the types of the generated NET
     * methods) are converted, and an argument of any other type is passed as null.
     */
    private static void invokeWebServiceMethod(final String method,
	    final InstructionParser parser, final Object servant,
	    final Class<?>[] parameterTypes) {
	try {
	    final Class<?> servantCls = servant.getClass();
	    final Method m = servantCls.getMethod(method, parameterTypes);

	    final Object[] methodArgs = new Object[parser.remgTokens()];
	    final StringBuilder builder = new StringBuilder();
	    builder.append(method).append("(");
	    boolean skipSeparator = true;

	    for (int i = 0; i < methodArgs.length; i++) {
		final String arg = parser.getNextToken();

		if (skipSeparator) {
		    skipSeparator = skipSeparator ? false : true;
		} else {
		    builder.append(", ");
		}

		// An empty token, as given by "", becomes a null Integer. Other text must parse as an
		// Integer, or the call is abandoned.
		if ((parameterTypes[i] == Integer.class) || (parameterTypes[i] == int.class)) {
		    if ((arg == null) || (arg.equals(""))) {
			methodArgs[i] = null;
			builder.append("null");
		    } else {
			try {
			    methodArgs[i] = new Integer(arg);
			    builder.append(methodArgs[i].toString());
			} catch (final NumberFormatException e) {
			    System.out
				    .println("Cannot convert argument #"
					    + (i + 1)
					    + " from a String to an Integer: "
					    + arg);
			    return;
			}
		    }
		} else if ((parameterTypes[i] == Boolean.class) || (parameterTypes[i] == boolean.class)) {
		    if ((arg == null) || (arg.equals(""))) {
			methodArgs[i] = null;
			builder.append("null");
		    } else {
			try {
			    // Boolean.valueOf never throws. Any text other than "true" in any case becomes
			    // false, so this catch never runs and the call always proceeds.
			    methodArgs[i] = Boolean.valueOf(arg);
			    builder.append(methodArgs[i].toString());
			} catch (final NumberFormatException e) {
			    System.out
				    .println("Cannot convert argument #" + (i + 1)
					    + " from a String to a Boolean: "
					    + arg);
			}
		    }
		} else if (parameterTypes[i] == String.class) {
		    methodArgs[i] = arg;
		    builder.append("\"" + arg + "\"");
		}
	    }
	    builder.append(")");

	    System.out.println("Invoking: " + builder.toString());
	    // Exceptions thrown by the web method arrive as InvocationTargetException and are only
	    // logged.
	    final Object retVal = m.invoke(servant, methodArgs);
	    if (retVal != null) {
		System.out.println("Result: " + retVal.toString());
	    }
	} catch (final SecurityException e) {
	    Log.logger.logp(Level.SEVERE,
		    ServantRuntimeSupport.CLASS_NAME,
		    "invokeWebServiceMethod", e.getMessage(), e);
	} catch (final NoSuchMethodException e) {
	    e.printStackTrace();
	} catch (final IllegalArgumentException e) {
	    Log.logger.logp(Level.SEVERE,
		    ServantRuntimeSupport.CLASS_NAME,
		    "invokeWebServiceMethod", e.getMessage(), e);
	} catch (final IllegalAccessException e) {
	    Log.logger.logp(Level.SEVERE,
		    ServantRuntimeSupport.CLASS_NAME,
		    "invokeWebServiceMethod", e.getMessage(), e);
	} catch (final InvocationTargetException e) {
	    Log.logger.logp(Level.SEVERE,
		    ServantRuntimeSupport.CLASS_NAME,
		    "invokeWebServiceMethod", e.getMessage(), e);
	}
    }

    /**
     * Prints the methods sorted by name, with each parameter on its own line. The parameters are
     * indented to line up under the first one.
     */
    private static void showListOfWebServiceMethods(
	    final Map<String, Object[]> webMethodsToParamAndTypeInfo) {
	final List<String> tmp = Collections.list(Collections
		.enumeration(webMethodsToParamAndTypeInfo.keySet()));
	System.out.println("There are " + tmp.size()
		+ " method(s) defined for this servant class.");

	Collections.sort(tmp);
	for (final String method : tmp) {
	    System.out.println();
	    final String methodPrefix = "o " + method + "(";
	    System.out.print(methodPrefix);
	    // The indent equals the prefix length, e.g. "o run(" gives 6 spaces.
	    final char[] c = new char[methodPrefix.length()];
	    Arrays.fill(c, ' ');
	    final String spaces = new String(c);

	    final Object[] infos = webMethodsToParamAndTypeInfo.get(method);
	    final Class<?>[] parameterTypes = (Class[]) infos[0];
	    final String[] parameterNames = (String[]) infos[1];
	    for (int i = 0; i < parameterTypes.length; i++) {
		if (i != 0) {
		    System.out.print(spaces);
		}
		System.out.print(simplyTypeName(parameterTypes[i]) + " "
			+ parameterNames[i]);
		if (i != parameterTypes.length - 1) {
		    System.out.println(",");
		}
	    }
	    System.out.println(")");
	}
    }

    /**
     * Class.toString gives "class X" or "interface X", which is two tokens. A primitive gives a
     * single token, such as "int", and is returned unchanged.
     */
    private static String simplyTypeName(final Class<?> cls) {
	final StringTokenizer st = new StringTokenizer(cls.toString(), " ");
	if (st.countTokens() != 2) {
	    return cls.toString();
	}

	st.nextToken(); // this is going to be the 'class' token...
	String name = st.nextToken();

	// Want to show arrays differently...
	final Matcher matcher = REFLECTION_ARRAY_TYPE_PATTERN.matcher(name);
	if (matcher.matches()) {
	    // Example: "class [Ljava.lang.String;" becomes "String[]". Primitive arrays such as "[I"
	    // do not match and keep their raw name.
	    name = matcher.group(1) + "[]";
	}
	if (name.startsWith("java.lang.")) {
	    // 10 is the length of "java.lang.", so "java.lang.Integer" becomes "Integer".
	    name = name.substring(10);
	}

	return name;
    }

    // Show Java command line usage
    private static void showCommandLineUsage(final Object servant) {
	// ############# Show Usage ###################
	System.out
		.println("Invoke this Servant/Service Endpoint Class.");
	System.out.println("java " + servant.getClass().getName() + " [args]");
	// computes the max number of characters so that we can line up the
	// descriptions...
	final String[] args = { ServantRuntimeSupport.CMD_LINE_ARG_BASE_PATH,
		ServantRuntimeSupport.CMD_LINE_ARG_DEPLOYMENT_FILE,
		ServantRuntimeSupport.CMD_LINE_ARG_SERVLET_NAME };
	// The widest switch sets the column, here -deploymentFile at 15 characters. Each switch is
	// padded up to that width.
	int maxNumOfCharactersBeforeDescription = Integer.MIN_VALUE;

	for (int i = 0; i < args.length; i++) {
	    if (args[i].length() > maxNumOfCharactersBeforeDescription) {
		maxNumOfCharactersBeforeDescription = args[i].length();
	    }
	}

	System.out
		.print(ServantRuntimeSupport.CMD_LINE_ARG_BASE_PATH
			+ ServantRuntimeSupport.spaces(maxNumOfCharactersBeforeDescription
				- ServantRuntimeSupport.CMD_LINE_ARG_BASE_PATH
					.length()));
	System.out
		.println(" - Specify the base path to use for resolving resources.");
	System.out
		.print(ServantRuntimeSupport.CMD_LINE_ARG_DEPLOYMENT_FILE
			+ ServantRuntimeSupport.spaces(maxNumOfCharactersBeforeDescription
				- ServantRuntimeSupport.CMD_LINE_ARG_DEPLOYMENT_FILE
					.length()));
	System.out
		.println(" - Specify the path to the Web deployment file that is read.");
	System.out
		.print(ServantRuntimeSupport.CMD_LINE_ARG_SERVLET_NAME
			+ ServantRuntimeSupport.spaces(maxNumOfCharactersBeforeDescription
				- ServantRuntimeSupport.CMD_LINE_ARG_SERVLET_NAME
					.length()));
	System.out
		.println(" - Specify the name of the Servlet to read properties from.");
    }

    // Simple way to simulate '%*s'
    private static String spaces(final int num) {
	// A negative count throws NegativeArraySizeException. Callers pass a width minus a length that
	// is never larger than it.
	final char[] c = new char[num];
	Arrays.fill(c, ' ');

	return new String(c);
    }

    private static void showCommandProcessorUsage() {
	System.out
		.println("list                           - Displays the list of all methods.");
	System.out
		.println("[methodName] <arg1> <arg2> ... - Runs the specified web service method.");
	System.out
		.println("quit, exit                     - Leaves the command processor loop.");
	System.out
		.println("help                           - Shows this help page.");
    }
}
