package com.ralrerix.web.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import com.ralrerix.webapi.StandIn;

import org.junit.jupiter.api.Test;

/**
 * The folders and objects the connector's log-on builds its catalog from, found through the web
 * object searches it sends (com.norrirex.jdbc.ralrerix.RalreRixClient) against the stand-in
 * back-end server: the user by login, the root folder named after the project, Schema Objects &gt; Attributes and
 * Public Objects &gt; Metrics, each searched by name under its parent, and their attributes and
 * metrics.
 */
class ConnectorCatalogAgainstStandInTest {

    private static WebObjectSource objects() throws Exception {
        WebObjectsFactory factory = WebObjectsFactory.getInstance();
        factory.getClusterAdmin().connect(StandIn.HOST, StandIn.server().getPort());
        WebIServerSession session = factory.getIServerSession();
        session.setServerName(StandIn.HOST);
        session.setServerPort(StandIn.server().getPort());
        session.setLogin("analyst");
        session.setPassword("analyst1");
        session.setProjectName("Tutorial");
        return factory.getObjectSource();
    }

    /** The names of what a search of the given types under a folder finds, as the connector asks. */
    private static List<String> search(WebObjectSource source, String root, String name, int flags, int... types)
            throws Exception {
        WebSearch search = source.getNewSearchObject();
        for (int type : types) {
            search.types().add(Integer.valueOf(type));
        }
        if (root != null) {
            search.setSearchRoot(root);
        }
        if (name != null) {
            search.setNamePattern(name);
        }
        search.setSearchFlags(flags);
        search.setAsync(false);
        search.submit();
        WebFolder found = search.getResults();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < found.getChildCount(); i++) {
            names.add(found.get(i).getName() + "|" + found.get(i).getID() + "|" + found.get(i).getAncestors().size());
        }
        return names;
    }

    private static String id(List<String> found) {
        assertEquals(1, found.size());
        return found.get(0).split("\\|")[1];
    }

    @Test
    void folderSearchesByNameUnderTheirParentReachTheAttributesAndMetrics() throws Exception {
        WebObjectSource source = objects();
        // the log-on looks up the user by login, then the user object
        WebSearch users = source.getNewSearchObject();
        users.setSearchFlags(257);
        users.types().add(Integer.valueOf(34));
        users.setAbbreviationPattern("analyst");
        users.setAsync(false);
        users.submit();
        assertEquals(1, users.getResults().getChildCount());
        WebObjectInfo user = source.getObject(users.getResults().get(0).getID(), 34, true);
        assertEquals("Ann Analyst", user.getName());

        String root = id(search(source, null, "Tutorial", 0, 8));
        assertEquals(List.of("Tutorial|" + root + "|0"), search(source, null, "Tutorial", 0, 8));

        String schema = id(search(source, root, "Schema Objects", 1024, 8));
        String attributes = id(search(source, schema, "Attributes", 1024, 8));
        String publicObjects = id(search(source, root, "Public Objects", 1024, 8));
        String metrics = id(search(source, publicObjects, "Metrics", 1024, 8));
        // not under the root, so not found there
        assertEquals(List.of(), search(source, root, "Attributes", 1024, 8));

        List<String> attributeNames = new ArrayList<String>();
        for (String found : search(source, attributes, null, 1032, 8, 12)) {
            attributeNames.add(found.split("\\|")[0]);
        }
        assertEquals(List.of("Region", "Year"), attributeNames);
        List<String> metricNames = new ArrayList<String>();
        for (String found : search(source, metrics, null, 1032, 8, 4)) {
            metricNames.add(found.split("\\|")[0]);
        }
        assertEquals(List.of("Revenue", "Units Sold"), metricNames);
    }
}
