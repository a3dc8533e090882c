/*
 * Writes a one-task registration file to a temporary directory and hands its path to a
 * TaskProcessor through container services made as a dynamic proxy. It then sends three requests
 * through run: a good one, one without the required name, and one for an unregistered task. Each
 * request gets its own request state, which the test reads for content, failure, status codes and
 * message.
 */
package com.ralrerix.web.app.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralrerix.web.beans.GenericRequestKeys;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.controller.TaskProcessor;
import com.ralrerix.web.controller.TaskProcessorRequestState;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.AggregatingTaskFactory;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * The task processor finds the task named by the "taskId" request parameter in the aggregating
 * factory's registration file and runs it on the request parameters; a request without a required
 * parameter ends in the task error (400, naming the task and the parameter).
 */
class TaskProcessorTest {

    /** A registered task with one required parameter, writing it back to the primary content. */
    public static class GreetTask extends AbstractBaseTask {
        /**
         * Registered as the instance is built, right after the superclass constructor; the
         * parameter is required and has no default.
         */
        private final TaskParameterMetadata nameParam = addParameterMetadata("name", "Who to greet", true, null);

        public GreetTask() {
            super("Greets the given name.");
        }

        @Override
        public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException {
            // Checked before anything is appended, so a missing name ends the task with nothing
            // written.
            checkForRequiredParameters(context.getRequestKeys());
            output.append("Hello, " + nameParam.getValue(context.getRequestKeys()));
        }
    }

    /**
     * JUnit gives each test a new directory and deletes it afterwards.
     */
    @TempDir
    Path dir;

    /**
     * keyValues alternate name and value, and an odd count throws at keyValues[i + 1]. Processing
     * fills the returned state instead of throwing, so callers read the outcome from it.
     */
    private TaskProcessorRequestState run(TaskProcessor processor, ContainerServices services, String... keyValues) {
        GenericRequestKeys keys = new GenericRequestKeys();
        for (int i = 0; i < keyValues.length; i += 2) {
            keys.add(keyValues[i], keyValues[i + 1]);
        }
        TaskProcessorRequestState state = new TaskProcessorRequestState();
        state.setContainerServices(services);
        state.setRequestKeys(keys);
        state.setTaskInvoker(TaskProcessor.TaskInvoker.USER);
        processor.processRequest(state);
        return state;
    }

    @Test
    void runsRegisteredTaskAndReportsMissingRequiredParameter() throws Exception {
        Path config = dir.resolve("aggregatingTaskFactory.xml");
        // registerAs is the taskId that requests name; the class is given by the nested class's
        // binary name, with its $.
        Files.writeString(config, "<aggregatingTaskFactory><tasks>"
                + "<task registerAs=\"greet\" class=\"" + GreetTask.class.getName() + "\"/>"
                + "</tasks></aggregatingTaskFactory>");
        // taskFactoryClass picks the factory; its config parameter is the temporary file's full
        // path after an ABSOLUTE: prefix.
        Map<String, String> initParameters = Map.of(
                "taskFactoryClass", AggregatingTaskFactory.class.getName(),
                AggregatingTaskFactory.INIT_PARAM_TASK_FACTORY_CONFIG, "ABSOLUTE:" + config);
        // Init parameters come from the map. Boolean methods return false, since a null from the
        // handler cannot be unboxed for a primitive return type; every other method returns null.
        ContainerServices services = (ContainerServices) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ContainerServices.class },
                (proxy, method, args) -> method.getName().equals("getInitParameter") ? initParameters.get((String) args[0])
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        TaskProcessor processor = new TaskProcessor();
        // Runs once, before any request, with the proxy whose init parameters name the factory and
        // its file.
        processor.initializeApp(services);

        TaskProcessorRequestState done = run(processor, services, "taskId", "greet", "name", "Ada");
        // The error message is the assertion text, so a failing run shows why.
        assertFalse(done.failure(), done.getProcessRequestErrorMessage());
        assertEquals("Hello, Ada", done.getGeneratedContent().getPrimaryContent(false).getCopyAsString());

        TaskProcessorRequestState missing = run(processor, services, "taskId", "greet");
        assertTrue(missing.failure());
        // The request status and the task's own error code are both 400.
        assertEquals(400, missing.getProcessRequestStatusCode());
        assertEquals(Integer.valueOf(400), missing.getProcessRequestTaskErrorCode());
        assertEquals("The following required parameters are missing from task 'greet': name",
                missing.getProcessRequestErrorMessage());

        TaskProcessorRequestState unknown = run(processor, services, "taskId", "wave", "name", "Ada");
        assertTrue(unknown.failure());
        assertEquals("Task is not registered", unknown.getProcessRequestErrorMessage());
    }
}
