/*
 * Generates the source of a servant class for one task, login, whose three parameters are a
 * string, an integer and a boolean, and checks the text for two targets. The axis2 target gets
 * wrapper types; the net target gets primitives and an init method. Matching brace and parenthesis
 * counts serve as a rough check that the generated text is well formed.
 */
package com.ralrerix.web.servant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

import com.ralrerix.web.tasks.config.TaskMetadataImpl;

/**
 * The servant generated for a small task: its method binds the task's parameters by name, and
 * main lists the method with its parameter types for the command processor.
 */
class ServantGeneratorTest {

    /**
     * Writes the whole generated class into a string; target selects the Java types used in the
     * method signature.
     */
    private static String generate(String target) {
        TaskMetadataImpl login = new TaskMetadataImpl("Logs in.");
        login.addParameterMetadata("userName", "The user.", true, null, "string", null);
        login.addParameterMetadata("port", "The server port.", false, null, "integer", null);
        // keep-alive is not a Java identifier, so the generated method names the argument
        // keep_alive, while the binding array keeps the task's name keep-alive.
        login.addParameterMetadata("keep-alive", "Keep the session.", false, null, "boolean", null);
        ServantGenerator generator = new ServantGenerator(target);
        generator.addTask("login", login);
        StringWriter out = new StringWriter();
        generator.generateServant("com.example", "LoginServant", new PrintWriter(out));
        return out.toString();
    }

    /**
     * Counts occurrences of one character, so opening and closing signs of the generated source
     * can be compared.
     */
    private static int count(String text, char c) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            n += (text.charAt(i) == c) ? 1 : 0;
        }
        return n;
    }

    @Test
    void generatesOneMethodPerTaskBindingItsParameters() {
        String source = generate("axis2");

        assertTrue(source.startsWith("package com.example;"));
        assertTrue(source.contains("public class LoginServant {"));
        assertTrue(source.contains("public String login(String userName, Integer port, Boolean keep_alive) throws Exception {"),
                source);
        // Values are bound to the task under the task's own parameter names, in the same order as
        // the method's arguments.
        assertTrue(source.contains("ServantRuntimeSupport.bindMethodToTask(reqState, \"login\", "
                + "new String[] {\"userName\", \"port\", \"keep-alive\"}, new Object[] {userName, port, keep_alive});"), source);
        assertTrue(source.contains("return ServantRuntimeSupport.fulfillResponseUsingMarkup(reqState);"));
        // main's table lists the Java argument names, so it has keep_alive where the binding array
        // has keep-alive.
        assertTrue(source.contains("methods.put(\"login\", new Object[] {new Class[] {String.class, Integer.class, Boolean.class}, "
                + "new String[] {\"userName\", \"port\", \"keep_alive\"}});"), source);
        assertTrue(source.contains("ServantRuntimeSupport.handleMainMethod(new LoginServant(), methods, args);"));
        assertTrue(source.contains("public void setServantRuntimeContext(ServantRuntimeContext context) {"));
        assertEquals(count(source, '{'), count(source, '}'), source);
        assertEquals(count(source, '('), count(source, ')'), source);
    }

    @Test
    void usesPrimitivesWhereTheTargetHasNoNullableTypes() {
        String source = generate("net");

        // Under net the optional integer and boolean become int and boolean instead of Integer and
        // Boolean.
        assertTrue(source.contains("public String login(String userName, int port, boolean keep_alive) throws Exception {"),
                source);
        assertTrue(source.contains("public void init(String netContext) {"));
        assertEquals(count(source, '{'), count(source, '}'), source);
    }
}
