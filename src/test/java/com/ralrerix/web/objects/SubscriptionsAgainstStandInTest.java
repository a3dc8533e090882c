/*
 * Lists the logged-in user's subscriptions, deletes one by its ID and lists them again, then
 * checks that deleting another user's subscription fails. The names helper shows each subscription
 * as its name followed by its content's target and its owner, so one string checks all three. The
 * session is set up on the factory before the subscriptions source is taken from it.
 */
package com.ralrerix.web.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import com.ralrerix.standin.BackEndServer;
import com.ralrerix.webapi.StandIn;

import org.junit.jupiter.api.Test;

/**
 * The subscriptions of a user through the web objects against the stand-in back-end server
 * (stubs/com/ralrerix/standin/backend-data.xml): listed with their owner and content, one
 * deleted, and another user's not reached.
 */
class SubscriptionsAgainstStandInTest {

    private static WebSubscriptionsSource subscriptions() throws Exception {
        WebObjectsFactory factory = WebObjectsFactory.getInstance();
        factory.getClusterAdmin().connect(StandIn.HOST, StandIn.server().getPort());
        WebIServerSession session = factory.getIServerSession();
        session.setServerName(StandIn.HOST);
        session.setServerPort(StandIn.server().getPort());
        session.setLogin("analyst");
        session.setPassword("analyst1");
        session.setProjectName("Tutorial");
        return factory.getSubscriptionsSource();
    }

    /**
     * Walks the list by index and casts each item to WebSubscription. For example, one entry
     * becomes "Revenue by Region every Monday (Revenue by Region, Ann Analyst)".
     */
    private static List<String> names(SimpleList list) throws Exception {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            WebSubscription subscription = (WebSubscription) list.item(i);
            names.add(subscription.getName() + " (" + subscription.getContent().getTarget().getName() + ", "
                    + subscription.getOwner().getName() + ")");
        }
        return names;
    }

    @Test
    void subscriptionsAreListedAndDeleted() throws Exception {
        WebSubscriptionsSource source = subscriptions();
        // in the source's order: by name, descending
        assertEquals(List.of("Sales Overview to a file (Sales Overview, Ann Analyst)",
                "Revenue by Region every Monday (Revenue by Region, Ann Analyst)",
                "Revenue by Region and Year on the phone (Revenue by Region and Year, Ann Analyst)"),
                names(source.getSubscriptions()));

        // This ID belongs to the second listed subscription, the one the next assertion no longer
        // finds, while the first and third keep their relative order.
        source.removeSubscription("1A2B3C4D5E6F40718293A4B5C6D7E8F9");

        assertEquals(List.of("Sales Overview to a file (Sales Overview, Ann Analyst)",
                "Revenue by Region and Year on the phone (Revenue by Region and Year, Ann Analyst)"),
                names(source.getSubscriptions()));
        // the administrator's subscription
        WebObjectsException e = assertThrows(WebObjectsException.class,
                () -> source.removeSubscription("3C4D5E6F708142939415C6D7E8F9A0B1"));
        // Deleting another user's subscription fails with the not-found error code, the same code
        // the report tests expect for an unknown ID.
        assertEquals(BackEndServer.ERROR_NOT_FOUND, e.getErrorCode());
    }
}
