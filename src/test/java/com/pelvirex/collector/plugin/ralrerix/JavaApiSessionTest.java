package com.pelvirex.collector.plugin.ralrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelvirex.collector.plugin.QueryRequest;
import com.pelvirex.collector.plugin.settings.CommandType;
import com.ralrerix.webapi.StandIn;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The plug-in's Java-API path opens its session from the connection settings alone (nothing
 * connects the server first) and reads the version of the stand-in back-end server.
 */
class JavaApiSessionTest {

  @Test
  void javaApiConnectionOpensItsSessionAndReadsTheServerVersion() throws Exception {
    Map<String, String> map = new HashMap<>();
    map.put("endpoint", "http://" + StandIn.HOST + "/servlet/taskProc");
    map.put("server", StandIn.HOST);
    map.put("port", String.valueOf(StandIn.server().getPort()));
    map.put("project", "Tutorial");
    map.put("username", "analyst");
    map.put("password", "analyst1");
    RalreRixPlugin plugin = new RalreRixPlugin(new QueryRequest(CommandType.testConnection, map));

    assertEquals("11.3.0000.0001", plugin.testJavaApiConnection());
  }
}
