package com.ralrerix.web.servant;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ralrerix.web.tasks.TaskMetadata;
import com.ralrerix.web.tasks.TaskParameterMetadata;

/**
 * Generates the Java source of a servant: a web-service endpoint class with one public method per
 * task. Each method binds its arguments to the task's parameters, has the task controller process
 * the request and returns the task's markup. The target (axis2 or net) supplies the imports and the
 * init and initialize methods; a main method lets the class be run from the command line through
 * ServantRuntimeSupport.
 */
public class ServantGenerator {

    /** Controller classes the generated initialize method creates reflectively. */
    private static final String DEFAULT_CONTROLLER_CLASS = "com.ralrerix.web.app.MSTRWebController";
    private static final String TASK_CONTROLLER_CLASS = "com.ralrerix.web.controller.TaskProcessorController";

    /** Indentation (in tabs) of members and of the statements in their bodies. */
    private static final int LEVEL_MEMBER = 1;
    private static final int LEVEL_BODY = 1;

    private final ServantTargetInfo target;

    /** Task ID to metadata, in the order the tasks were added. */
    private final Map<String, TaskMetadata> tasks = new LinkedHashMap<String, TaskMetadata>();

    /**
     * @param target the target name ("axis2" or "net"); an unknown or empty name uses the default
     *            target (see ServantTargetInfoFactory).
     */
    public ServantGenerator(final String target) {
	this.target = ServantTargetInfoFactory.getInstance().getServantTarget(target);
    }

    public ServantTargetInfo getTarget() {
	return this.target;
    }

    /**
     * Adds a task; the servant gets a method of the same name taking the task's visible
     * parameters in order.
     */
    public void addTask(final String taskId, final TaskMetadata metadata) {
	if ((taskId == null) || (taskId.trim().equals(""))) {
	    throw new IllegalArgumentException("The task ID must not be null or empty.");
	}
	this.tasks.put(taskId, metadata);
    }

    /**
     * Writes the servant class source.
     */
    public void generateServant(final String packageName, final String className, final PrintWriter pw) {
	if ((packageName != null) && (packageName.length() > 0)) {
	    pw.println("package " + packageName + ";");
	    pw.println();
	}
	final String[] imports = this.target.getImportList();
	for (int i = 0; i < imports.length; i++) {
	    pw.println("import " + imports[i] + ";");
	}
	pw.println("import java.util.HashMap;");
	pw.println("import java.util.Map;");
	pw.println();
	pw.println("/**");
	pw.println(" * Servant generated for the target '" + this.target.getTargetName() + "'.");
	pw.println(" */");
	pw.println("public class " + className + " {");

	JavaGenerator.generateVariable(pw, LEVEL_MEMBER, false, "private static final String", "DEFAULT_CONTROLLER_CLASS",
		JavaGenerator.quote(DEFAULT_CONTROLLER_CLASS));
	JavaGenerator.generateVariable(pw, LEVEL_MEMBER, false, "private static final String", "TASK_CONTROLLER_CLASS",
		JavaGenerator.quote(TASK_CONTROLLER_CLASS));
	JavaGenerator.generateVariable(pw, LEVEL_MEMBER, false, "private " + ServantTargetInfo.classServantRuntimeContext,
		ServantTargetInfo.fieldServantRuntimeContext, null);
	JavaGenerator.generateVariable(pw, LEVEL_MEMBER, false, "private " + ServantTargetInfo.classServantRuntimeContext,
		ServantTargetInfo.fieldGlobalServantRuntimeContext, null);

	this.target.generateInitMethod(pw, LEVEL_MEMBER, LEVEL_BODY);
	this.target.generateInitializeMethod(pw, LEVEL_MEMBER, LEVEL_BODY);
	this.generateSetRuntimeContextMethod(pw);

	for (final Map.Entry<String, TaskMetadata> task : this.tasks.entrySet()) {
	    this.generateTaskMethod(pw, task.getKey(), task.getValue());
	}
	this.generateMainMethod(pw, className);
	pw.println("}");
	pw.flush();
    }

    /**
     * Writes the services.xml an Axis2 deployment needs for the servant; other targets need none
     * and get nothing written.
     */
    public void generateServicesXML(final String serviceName, final String packageName, final String className,
	    final PrintWriter pw) {
	if (!this.target.requiresServicesXML()) {
	    return;
	}
	final String fqcn = ((packageName == null) || (packageName.length() == 0)) ? className : packageName + "."
		+ className;
	pw.println("<service name=\"" + serviceName + "\" scope=\"application\">");
	pw.println("\t<parameter name=\"ServiceClass\">" + fqcn + "</parameter>");
	pw.println("\t<messageReceivers>");
	pw.println("\t\t<messageReceiver mep=\"http://www.w3.org/2004/08/wsdl/in-out\""
		+ " class=\"org.apache.axis2.rpc.receivers.RPCMessageReceiver\"/>");
	pw.println("\t</messageReceivers>");
	pw.println("</service>");
	pw.flush();
    }

    // The servant's visible parameters; hidden ones are left to their defaults.
    private static List<TaskParameterMetadata> visibleParameters(final TaskMetadata metadata) {
	final List<TaskParameterMetadata> result = new ArrayList<TaskParameterMetadata>();
	final int count = (metadata == null) ? 0 : metadata.getParameterCount();
	for (int i = 0; i < count; i++) {
	    final TaskParameterMetadata param = metadata.getParameterMetadata(i);
	    if (!param.isHidden()) {
		result.add(param);
	    }
	}
	return result;
    }

    // Java type of a task parameter: integers and booleans get their own type (a primitive where
    // the target has no nullable types), everything else is passed as a String.
    private String javaType(final TaskParameterMetadata param) {
	final String type = (param.getType() == null) ? "" : param.getType().toLowerCase(java.util.Locale.ENGLISH);
	final boolean nullable = this.target.supportsNullableTypes();
	if (type.equals("int") || type.equals("integer")) {
	    return nullable ? "Integer" : "int";
	}
	if (type.equals("boolean") || type.equals("bool")) {
	    return nullable ? "Boolean" : "boolean";
	}
	return "String";
    }

    private void generateSetRuntimeContextMethod(final PrintWriter pw) {
	final int body = LEVEL_MEMBER + LEVEL_BODY;
	JavaGenerator.addBlankLine(pw, LEVEL_MEMBER);
	JavaGenerator.generateCppStyleComment(pw, LEVEL_MEMBER, "Used when the servant runs from the command line.");
	JavaGenerator.generateStartOfMethod(pw, LEVEL_MEMBER, new String[] { "public" }, "void",
		"setServantRuntimeContext",
		new String[] { ServantTargetInfo.classServantRuntimeContext + " context" }, null);
	JavaGenerator.generateAssignment(pw, body, ServantTargetInfo.fieldServantRuntimeContext, "context");
	JavaGenerator.generateAssignment(pw, body, ServantTargetInfo.fieldGlobalServantRuntimeContext, "context");
	JavaGenerator.generateEndOfMethod(pw, LEVEL_MEMBER);
    }

    private void generateTaskMethod(final PrintWriter pw, final String taskId, final TaskMetadata metadata) {
	final int body = LEVEL_MEMBER + LEVEL_BODY;
	final List<TaskParameterMetadata> params = visibleParameters(metadata);
	final String[] declarations = new String[params.size()];
	final StringBuilder names = new StringBuilder();
	final StringBuilder values = new StringBuilder();
	for (int i = 0; i < params.size(); i++) {
	    final String name = params.get(i).getName();
	    final String identifier = JavaGenerator.toIdentifier(name);
	    declarations[i] = this.javaType(params.get(i)) + " " + identifier;
	    if (i > 0) {
		names.append(", ");
		values.append(", ");
	    }
	    names.append(JavaGenerator.quote(name));
	    values.append(identifier);
	}

	JavaGenerator.addBlankLine(pw, LEVEL_MEMBER);
	if ((metadata != null) && (metadata.getDescription() != null)) {
	    JavaGenerator.generateCppStyleComment(pw, LEVEL_MEMBER, metadata.getDescription());
	}
	JavaGenerator.generateStartOfMethod(pw, LEVEL_MEMBER, new String[] { "public" }, "String",
		JavaGenerator.toIdentifier(taskId), declarations, new String[] { "Exception" });
	JavaGenerator.generateMethodCall(pw, body, null, "initialize", null);
	JavaGenerator.generateVariable(pw, body, true, ServantTargetInfo.classTaskProcessorRequestState, "reqState",
		ServantTargetInfo.classServantRuntimeSupport + ".getInstance().getRequestState("
			+ ServantTargetInfo.fieldServantRuntimeContext + ")");
	JavaGenerator.generateMethodCall(pw, body, ServantTargetInfo.classServantRuntimeSupport, "bindMethodToTask",
		new String[] { "reqState", JavaGenerator.quote(taskId), "new String[] {" + names + "}",
			"new Object[] {" + values + "}" });
	JavaGenerator.generateVariable(pw, body, true, ServantTargetInfo.classAppController, "controller", "("
		+ ServantTargetInfo.classAppController + ")" + ServantTargetInfo.classReflectionHelper
		+ ".newInstance(TASK_CONTROLLER_CLASS)");
	JavaGenerator.generateMethodCall(pw, body, "controller", "initializeApp",
		new String[] { "reqState.getContainerServices()" });
	JavaGenerator.generateMethodCall(pw, body, "controller", "processRequest", new String[] { "reqState" });
	pw.println(JavaGenerator.indent(body) + "return " + ServantTargetInfo.classServantRuntimeSupport
		+ ".fulfillResponseUsingMarkup(reqState);");
	JavaGenerator.generateEndOfMethod(pw, LEVEL_MEMBER);
    }

    // main lists every method with its parameter types and names for the command processor.
    private void generateMainMethod(final PrintWriter pw, final String className) {
	final int body = LEVEL_MEMBER + LEVEL_BODY;
	JavaGenerator.addBlankLine(pw, LEVEL_MEMBER);
	JavaGenerator.generateStartOfMethod(pw, LEVEL_MEMBER, new String[] { "public", "static" }, "void", "main",
		new String[] { "String[] args" }, null);
	JavaGenerator.generateVariable(pw, body, true, "Map<String, Object[]>", "methods",
		"new HashMap<String, Object[]>()");
	for (final Map.Entry<String, TaskMetadata> task : this.tasks.entrySet()) {
	    final List<TaskParameterMetadata> params = visibleParameters(task.getValue());
	    final StringBuilder types = new StringBuilder();
	    final StringBuilder names = new StringBuilder();
	    for (int i = 0; i < params.size(); i++) {
		if (i > 0) {
		    types.append(", ");
		    names.append(", ");
		}
		types.append(this.javaType(params.get(i))).append(".class");
		names.append(JavaGenerator.quote(JavaGenerator.toIdentifier(params.get(i).getName())));
	    }
	    JavaGenerator.generateMethodCall(pw, body, "methods", "put", new String[] {
		    JavaGenerator.quote(JavaGenerator.toIdentifier(task.getKey())),
		    "new Object[] {new Class[] {" + types + "}, new String[] {" + names + "}}" });
	}
	JavaGenerator.generateMethodCall(pw, body, ServantTargetInfo.classServantRuntimeSupport, "handleMainMethod",
		new String[] { "new " + className + "()", "methods", "args" });
	JavaGenerator.generateEndOfMethod(pw, LEVEL_MEMBER);
    }

    /**
     * Writes single Java constructs, one per line, indented by level tabs. Used by the target
     * infos and by the generator itself.
     */
    public static class JavaGenerator {

	private JavaGenerator() {
	}

	public static String indent(final int level) {
	    final StringBuilder builder = new StringBuilder();
	    for (int i = 0; i < level; i++) {
		builder.append('\t');
	    }
	    return builder.toString();
	}

	/** A Java string literal for the text. */
	public static String quote(final String text) {
	    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** The text with every character not allowed in a Java identifier replaced by '_'. */
	public static String toIdentifier(final String text) {
	    final StringBuilder builder = new StringBuilder();
	    for (int i = 0; i < text.length(); i++) {
		final char c = text.charAt(i);
		final boolean ok = (i == 0) ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c);
		builder.append(ok ? c : '_');
	    }
	    return (builder.length() == 0) ? "_" : builder.toString();
	}

	private static String join(final String[] items) {
	    final StringBuilder builder = new StringBuilder();
	    if (items != null) {
		for (int i = 0; i < items.length; i++) {
		    if (i > 0) {
			builder.append(", ");
		    }
		    builder.append(items[i]);
		}
	    }
	    return builder.toString();
	}

	public static void addBlankLine(final PrintWriter pw, final int level) {
	    pw.println();
	}

	public static void generateCppStyleComment(final PrintWriter pw, final int level, final String comment) {
	    pw.println(indent(level) + "// " + comment);
	}

	/**
	 * modifiers, parameters (each "Type name") and exceptions may be null.
	 */
	public static void generateStartOfMethod(final PrintWriter pw, final int level, final String[] modifiers,
		final String returnType, final String name, final String[] parameters, final String[] exceptions) {
	    final StringBuilder builder = new StringBuilder(indent(level));
	    if (modifiers != null) {
		for (int i = 0; i < modifiers.length; i++) {
		    builder.append(modifiers[i]).append(' ');
		}
	    }
	    builder.append(returnType).append(' ').append(name).append('(').append(join(parameters)).append(')');
	    if ((exceptions != null) && (exceptions.length > 0)) {
		builder.append(" throws ").append(join(exceptions));
	    }
	    builder.append(" {");
	    pw.println(builder.toString());
	}

	public static void generateEndOfMethod(final PrintWriter pw, final int level) {
	    pw.println(indent(level) + "}");
	}

	/**
	 * Declares a variable, or a field when the type starts with its modifiers; a null initial value
	 * leaves it without initializer.
	 */
	public static void generateVariable(final PrintWriter pw, final int level, final boolean isFinal,
		final String type, final String name, final String initialValue) {
	    final StringBuilder builder = new StringBuilder(indent(level));
	    if (isFinal) {
		builder.append("final ");
	    }
	    builder.append(type).append(' ').append(name);
	    if (initialValue != null) {
		builder.append(" = ").append(initialValue);
	    }
	    pw.println(builder.append(';').toString());
	}

	public static void generateAssignment(final PrintWriter pw, final int level, final String target,
		final String value) {
	    pw.println(indent(level) + target + " = " + value + ";");
	}

	/**
	 * A call on target, or an unqualified call when target is null; arguments may be null.
	 */
	public static void generateMethodCall(final PrintWriter pw, final int level, final String target,
		final String method, final String[] arguments) {
	    final String qualifier = (target == null) ? "" : target + ".";
	    pw.println(indent(level) + qualifier + method + "(" + join(arguments) + ");");
	}

	public static void generateStartOfTry(final PrintWriter pw, final int level) {
	    pw.println(indent(level) + "try {");
	}

	public static void generateEndOfTry(final PrintWriter pw, final int level) {
	    pw.println(indent(level) + "}");
	}

	public static void generateStartOfCatch(final PrintWriter pw, final int level, final String exceptionType,
		final String name) {
	    pw.println(indent(level) + "catch (" + exceptionType + " " + name + ") {");
	}

	public static void generateEndOfCatch(final PrintWriter pw, final int level) {
	    pw.println(indent(level) + "}");
	}
    }
}
