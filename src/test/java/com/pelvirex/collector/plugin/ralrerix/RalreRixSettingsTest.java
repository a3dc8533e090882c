/*
 * Builds RalreRixSettings through SettingsFactory from a request that always has an endpoint and a
 * project. It checks how the report ID, the object types and the server are read, and which inputs
 * are refused. An empty value for endpoint or project replaces the helper's default, so a blank
 * value counts as missing.
 */
package com.pelvirex.collector.plugin.ralrerix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelvirex.collector.plugin.QueryRequest;
import com.pelvirex.collector.plugin.pluginterface2.MIPlugin;
import com.pelvirex.collector.plugin.ralrerix.entity.RalreRixObjectSubTypes;
import com.pelvirex.collector.plugin.settings.CommandType;
import com.pelvirex.collector.plugin.settings.SettingsFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RalreRixSettingsTest {

  private static final String REPORT_ID = "0123456789ABCDEF0123456789ABCDEF|768";

  /**
   * Properties must come in name-value pairs; later pairs replace the defaults put in first.
   */
  private static RalreRixSettings settings(CommandType command, String... properties) throws Exception {
    Map<String, String> map = new HashMap<>();
    map.put("endpoint", "http://bi.example:8080/app/servlet/taskProc");
    map.put("project", "Tutorial");
    for (int i = 0; i < properties.length; i += 2) {
      map.put(properties[i], properties[i + 1]);
    }
    return SettingsFactory.createSettings(RalreRixSettings.class, new QueryRequest(command, map), MIPlugin.class);
  }

  @Test
  void readsReportIdObjectTypesAndServerFromRequest() throws Exception {
    // The object types are read case-insensitively with the spaces after commas trimmed, and
    // Folder is appended after the listed types; the server is the host alone, without the
    // endpoint's port or path.
    RalreRixSettings settings = settings(CommandType.query, "external_report_id", REPORT_ID, "object_types", "report, graph");

    // The UUID is the part before the bar, and the type number 768 after it selects the Report
    // subtype.
    assertEquals("0123456789ABCDEF0123456789ABCDEF", settings.getObjectUUID());
    assertEquals(RalreRixObjectSubTypes.Report, settings.getObjectSubtype());
    assertEquals(Arrays.asList(RalreRixObjectSubTypes.Report, RalreRixObjectSubTypes.Graph, RalreRixObjectSubTypes.Folder),
        settings.getObjectTypes());
    assertEquals("bi.example", settings.getServer());
  }

  @Test
  void missingEndpointFails() {
    Exception e = assertThrows(Exception.class, () -> settings(CommandType.getObjects, "endpoint", ""));
    assertEquals("Missing required parameter: endpoint", e.getMessage());
  }

  @Test
  void missingProjectFails() {
    Exception e = assertThrows(Exception.class, () -> settings(CommandType.getObjects, "project", ""));
    assertEquals("Missing required parameter: project", e.getMessage());
  }

  @Test
  void dataCommandWithoutReportIdFails() {
    // A query needs external_report_id, and its absence is refused while the settings are built.
    assertThrows(IllegalArgumentException.class, () -> settings(CommandType.query));
  }

  @Test
  void malformedReportIdFails() {
    // "abc" is far shorter than the 32 hex digits of an object ID.
    assertThrows(IllegalArgumentException.class, () -> settings(CommandType.query, "external_report_id", "abc|768"));
  }

  @Test
  void unknownObjectTypeFails() {
    // The message names the first token not known, while the known "report" before it is accepted.
    Exception e = assertThrows(Exception.class, () -> settings(CommandType.getObjects, "object_types", "report,chart"));
    assertEquals("Unknown object type: chart", e.getMessage());
  }

  @Test
  void schemaOfFolderIsUnsupported() {
    // Type 2048 is a folder, and asking for its schema is refused while the settings are built,
    // before anything connects.
    assertThrows(UnsupportedOperationException.class,
        () -> settings(CommandType.getSchema, "external_report_id", "0123456789ABCDEF0123456789ABCDEF|2048"));
  }
}
