/*
 * Builds a LoginTask with no session or output, feeds it request keys through a
 * BaseTaskRequestContext, and checks that processRequest throws TaskRequestMalformedException with
 * the expected message for a missing server, an empty server and a non-integer port.
 */
package com.ralrerix.web.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.ralrerix.web.beans.GenericRequestKeys;

/**
 * The login task refuses a request before any session is made when the server is missing or
 * empty, or a number parameter is not a number.
 */
class LoginTaskTest {

    private static TaskRequestMalformedException refused(GenericRequestKeys keys) {
        LoginTask task = new LoginTask();
        task.setID("login");
        BaseTaskRequestContext context = new BaseTaskRequestContext();
        context.setRequestKeys(keys);
        // The output is null, so a case passes only if the task refuses the request before it
        // writes any output.
        return assertThrows(TaskRequestMalformedException.class, () -> task.processRequest(context, (TaskOutput) null));
    }

    @Test
    void refusesMissingEmptyOrMalformedParameters() {
        GenericRequestKeys keys = new GenericRequestKeys();
        keys.add("userid", "alice");
        TaskRequestMalformedException missing = refused(keys);
        assertTrue(missing.getMessage().contains("'login'") && missing.getMessage().endsWith("server"), missing.getMessage());

        // The same keys, now holding an empty server, move the refusal from a missing parameter to
        // an empty one.
        keys.add("server", "");
        assertEquals("The 'server' parameter is empty.", refused(keys).getMessage());

        // Fresh keys without userid: the port "34952x" fails the integer check, and the message
        // quotes the raw value.
        GenericRequestKeys badPort = new GenericRequestKeys();
        badPort.add("server", "analytics.example");
        badPort.add("port", "34952x");
        assertEquals("The value specified for the parameter 'port' is not an integer: 34952x", refused(badPort).getMessage());
    }
}
