package com.ralrerix.sdk.samples.usermanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.sdk.samples.Samples;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.webapi.StandIn;

import org.junit.jupiter.api.Test;

/**
 * The sample lists the privilege categories of PrivilegeCategories.xml and grants New User (made
 * by CreateUser, with no privileges) all their privileges: once saved, the user logs in holding
 * them.
 */
class GrantAllPrivlegesToUserTest {

    @Test
    void theUserHoldsThePrivilegesOfEveryCategory() throws Exception {
        assertEquals("", Samples.run(CreateUser::main));
        assertFalse(newUserSession().checkUserPrivilege(1));

        assertEquals("Privilege Category: Project privileges\nPrivilege Category: Server privileges\n",
                Samples.run(GrantAllPrivlegesToUser::main));

        WebIServerSession session = newUserSession();
        assertTrue(session.checkUserPrivilege(1));
        assertTrue(session.checkUserPrivilege(2));
        assertTrue(session.checkUserPrivilege(105));
    }

    private static WebIServerSession newUserSession() throws Exception {
        System.setProperty("samples.port", String.valueOf(StandIn.server().getPort()));
        try {
            return CreateUser.getServerSession(StandIn.HOST, "", CreateUser.loginName, CreateUser.password);
        } finally {
            System.clearProperty("samples.port");
        }
    }
}
