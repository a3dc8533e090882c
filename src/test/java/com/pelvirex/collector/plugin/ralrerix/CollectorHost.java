package com.pelvirex.collector.plugin.ralrerix;

import com.pelvirex.collector.plugin.QueryRequest;
import com.pelvirex.collector.plugin.pluginterface2.MIPlugin;
import com.pelvirex.collector.plugin.pluginterface2.response.DataCollectorResponse;
import com.pelvirex.collector.plugin.ralrerix.cube.MSTRCubePlugin;
import com.pelvirex.collector.plugin.reflection.Plugin;
import com.pelvirex.collector.plugin.settings.CommandType;
import com.ralrerix.web.servlets.WebAppContainer;
import com.ralrerix.webapi.StandIn;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The collector's part, as the README's "Collector plug-ins" example does it: the plug-in found by
 * its @Plugin key, made with the request and asked for the request's command. The endpoint is the
 * task URL of the web application (WebAppContainer) on the protocol's default port, the server
 * and port those of the tests' stand-in back-end.
 */
public final class CollectorHost {

    private CollectorHost() {
    }

    /** The command run by the plug-in of the key, with the user analyst and the given properties. */
    public static DataCollectorResponse run(String key, CommandType command, String... nameValues) throws Exception {
        Map<String, String> properties = new HashMap<>();
        properties.put("endpoint", WebAppContainer.defaultPortUrl() + "/servlet/taskProc");
        properties.put("project", "Tutorial");
        properties.put("port", String.valueOf(StandIn.server().getPort()));
        properties.put("username", "analyst");
        properties.put("password", "analyst1");
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            properties.put(nameValues[i], nameValues[i + 1]);
        }
        QueryRequest request = new QueryRequest(command, properties);

        Class<?> type = Stream.of(RalreRixPlugin.class, MSTRCubePlugin.class)
                .filter(c -> c.getAnnotation(Plugin.class).value().equals(key)).findFirst().get();
        MIPlugin plugin = (MIPlugin) type.getConstructor(QueryRequest.class).newInstance(request);
        switch (command) {
        case getObjects:
            return plugin.getObjectHierarchy();
        case getSchema:
            return plugin.getSchema();
        case query:
            return plugin.getDataFromSource();
        case getPDF:
            return ((RalreRixPlugin) plugin).getPDF();
        default:
            return plugin.testConnection();
        }
    }
}
