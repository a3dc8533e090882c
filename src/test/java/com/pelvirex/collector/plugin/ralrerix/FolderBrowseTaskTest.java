package com.pelvirex.collector.plugin.ralrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelvirex.collector.plugin.QueryRequest;
import com.pelvirex.collector.plugin.pluginterface2.MIPlugin;
import com.pelvirex.collector.plugin.pluginterface2.entity.ExternalReport;
import com.pelvirex.collector.plugin.settings.CommandType;
import com.pelvirex.collector.plugin.settings.SettingsFactory;
import com.pelvirex.collector.plugin.settings.url.URL;
import com.ralrerix.web.servlets.WebAppContainer;
import com.ralrerix.webapi.StandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The client lists folders through the web application's folderBrowse task (WebAppContainer, against
 * the stand-in back-end, whose folders are in backend-data.xml), reading what FolderXMLStyle's layout
 * writes: the folder, its path and its objects; a browse naming no folder answers the root.
 */
class FolderBrowseTaskTest {

  /**
   * The client sends its requests to the endpoint without a port (the web application on the
   * protocol's default one); the test container listens on a free port.
   */
  public static class ContainerSettings extends RalreRixSettings {
    @Override
    public URL getEndpoint() {
      return new URL() {
        @Override
        public String getWith(boolean withProtocol, boolean withPort, boolean withPath) {
          try {
            return WebAppContainer.baseUrl() + "/servlet/taskProc";
          } catch (Exception e) {
            throw new IllegalStateException(e);
          }
        }
      };
    }
  }

  /**
   * The reports getObjects lists (id with subtype, full name), from the starting folder or, with
   * none, from the root folder an empty browse answers.
   */
  private static List<String> objects(String startingFolder) throws Exception {
    Map<String, String> map = new HashMap<>();
    map.put("endpoint", "http://" + StandIn.HOST + "/servlet/taskProc");
    map.put("project", "Tutorial");
    map.put("server", StandIn.HOST);
    map.put("port", String.valueOf(StandIn.server().getPort()));
    map.put("username", "analyst");
    map.put("password", "analyst1");
    map.put("object_types", "Report");
    if (startingFolder != null) {
      map.put("root_folder", startingFolder);
    }
    ContainerSettings settings = SettingsFactory.createSettings(ContainerSettings.class,
        new QueryRequest(CommandType.getObjects, map), MIPlugin.class);
    List<String> read = new ArrayList<>();
    for (ExternalReport report : new RalreRixClient(settings).getObjects(settings, false)) {
      read.add(report.getId() + " " + report.getName());
    }
    return read;
  }

  @Test
  void clientListsTheReportsFromTheRootOrAStartingFolder() throws Exception {
    List<String> reports = Arrays.asList("CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1|768 Revenue by Region (report)",
        "1F0B6E8A4A9C4C1B8E3D2F7A6B5C4D3E|768 Units Sold by Year (report)");
    List<String> prompted = Arrays.asList("8E2A4C6E8B0D4F2A9C1E3B5D7F9A2C4E|768 Revenue of Chosen Regions (report)",
        "5A3C7E9B1D2F4A6C8E0B3D5F7A9C1E4B|768 Revenue over a Minimum (report)");
    List<String> all = new ArrayList<>(prompted);
    all.addAll(reports);
    assertEquals(all, objects(null));
    assertEquals(reports, objects("Tutorial\\Public Objects\\Reports"));
  }
}
