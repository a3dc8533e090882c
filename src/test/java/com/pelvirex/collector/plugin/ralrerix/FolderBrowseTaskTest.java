package com.pelvirex.collector.plugin.ralrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelvirex.collector.plugin.QueryRequest;
import com.pelvirex.collector.plugin.pluginterface2.MIPlugin;
import com.pelvirex.collector.plugin.ralrerix.entity.RalreRixObject;
import com.pelvirex.collector.plugin.ralrerix.entity.RalreRixObjectSubTypes;
import com.pelvirex.collector.plugin.settings.CommandType;
import com.pelvirex.collector.plugin.settings.SettingsFactory;
import com.pelvirex.collector.plugin.settings.url.URL;
import com.ralrerix.web.servlets.WebAppContainer;
import com.ralrerix.webapi.StandIn;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The client lists folders through the web application's folderBrowse task (WebAppContainer, against
 * the stand-in back-end, whose folders are in backend-data.xml), reading what FolderXMLStyle's layout
 * writes: the folder, its path and its objects.
 */
class FolderBrowseTaskTest {

  private static final String PUBLIC_OBJECTS = "98FE182C2A10427EACE0CD30B6768258";

  private static final String REPORTS = "D3C7D461F69C4610AA6BAA5EF51F4125";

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

  /** The objects of the folder as browseFolder reads them: name, id with subtype, full name. */
  @SuppressWarnings("unchecked")
  private static List<String> browse(RalreRixClient client, String folderId) throws Exception {
    Method browse = RalreRixClient.class.getDeclaredMethod("browseFolder", String.class, String.class);
    browse.setAccessible(true);
    List<String> read = new ArrayList<>();
    for (RalreRixObject object : (List<RalreRixObject>) browse.invoke(client,
        RalreRixObjectSubTypes.getIdsAsString(RalreRixObjectSubTypes.Report, RalreRixObjectSubTypes.Folder), folderId)) {
      read.add(object.getIdWithSubType() + " " + object.getFullName());
    }
    return read;
  }

  @Test
  void clientReadsTheFoldersTheTaskLists() throws Exception {
    Map<String, String> map = new HashMap<>();
    map.put("endpoint", "http://" + StandIn.HOST + "/servlet/taskProc");
    map.put("project", "Tutorial");
    map.put("server", StandIn.HOST);
    map.put("port", String.valueOf(StandIn.server().getPort()));
    map.put("username", "analyst");
    map.put("password", "analyst1");
    RalreRixClient client = new RalreRixClient(SettingsFactory.createSettings(ContainerSettings.class,
        new QueryRequest(CommandType.getObjects, map), MIPlugin.class));
    client.login();

    assertEquals(Arrays.asList("CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1|768 Revenue by Region (report)",
        "1F0B6E8A4A9C4C1B8E3D2F7A6B5C4D3E|768 Units Sold by Year (report)"), browse(client, REPORTS));
    assertEquals(Arrays.asList("7C2E1D0F3B4A4E5F8A9B0C1D2E3F4A5B|2048 Public Objects \\Documents",
        REPORTS + "|2048 Public Objects \\Reports"), browse(client, PUBLIC_OBJECTS));
  }
}
