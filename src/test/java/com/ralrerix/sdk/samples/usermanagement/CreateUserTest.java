package com.ralrerix.sdk.samples.usermanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrerix.sdk.samples.Samples;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.webapi.StandIn;

import org.junit.jupiter.api.Test;

/**
 * Runs the sample against the stand-in back-end server, whose data does not hold the user it
 * makes: the new user can then log in, and the session finds its user object under its full
 * name (the id the server's user info answers); the user has no property sets, so
 * ReadUserPropertySets prints none.
 */
class CreateUserTest {

    @Test
    void theCreatedUserLogsInAndHasNoPropertySets() throws Exception {
        assertEquals("", Samples.run(CreateUser::main));
        assertEquals("", Samples.run(ReadUserPropertySets::main));

        System.setProperty("samples.port", String.valueOf(StandIn.server().getPort()));
        try {
            WebIServerSession session = CreateUser.getServerSession(StandIn.HOST, "", CreateUser.loginName, CreateUser.password);
            assertEquals(CreateUser.fullName, session.getUserInfo().getName());
        } finally {
            System.clearProperty("samples.port");
        }
    }
}
