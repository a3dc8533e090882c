/*
 * Checks how RalreRixCubeJsonReader flattens a cube result tree into rows. The header is the
 * definition's attribute names followed by its metric names. Each leaf gives one row of its
 * ancestors' element names, its own name, then the "rv" value of each metric as a string. nextRow
 * returns null once the rows are used up.
 */
package com.pelvirex.collector.plugin.ralrerix.cube.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class RalreRixCubeJsonReaderTest {

  /**
   * Builds a depth-1 node for one city whose Revenue and Cost values sit under "rv".
   */
  private static String leaf(String city, int revenue, int cost) {
    return "{\"depth\":1,\"element\":{\"name\":\"" + city + "\"},\"metrics\":{\"Revenue\":{\"rv\":" + revenue
        + "},\"Cost\":{\"rv\":" + cost + "}}}";
  }

  @Test
  void readsTreeIntoHeaderAndRows() {
    String json = "{\"result\":{\"definition\":{\"attributes\":[{\"name\":\"Region\"},{\"name\":\"City\"}],"
        + "\"metrics\":[{\"name\":\"Revenue\"},{\"name\":\"Cost\"}]},\"data\":{\"root\":{\"children\":["
        + "{\"depth\":0,\"element\":{\"name\":\"East\"},\"children\":[" + leaf("Boston", 10, 4) + "," + leaf("NYC", 20, 5) + "]},"
        + "{\"depth\":0,\"element\":{\"name\":\"West\"},\"children\":[" + leaf("LA", 7, 1) + "]}]}}}}";

    RalreRixCubeJsonReader reader = new RalreRixCubeJsonReader(json);

    List<String> names = new ArrayList<>();
    for (QueryResponse.HeaderEntry entry : reader.parseHeader()) {
      names.add(entry.getName());
    }
    assertEquals(Arrays.asList("Region", "City", "Revenue", "Cost"), names);
    // East's name is repeated on the row of each of its leaves, and the numbers come back as "10",
    // not "10.0".
    assertEquals(Arrays.asList("East", "Boston", "10", "4"), reader.nextRow());
    assertEquals(Arrays.asList("East", "NYC", "20", "5"), reader.nextRow());
    assertEquals(Arrays.asList("West", "LA", "7", "1"), reader.nextRow());
    assertNull(reader.nextRow());
  }

  @Test
  void cubeWithMetricsOnlyGivesOneRow() {
    // With no attributes the root node itself holds the metrics, so the whole cube is the single
    // row ["37"].
    String json = "{\"result\":{\"definition\":{\"metrics\":[{\"name\":\"Revenue\"}]},"
        + "\"data\":{\"root\":{\"metrics\":{\"Revenue\":{\"rv\":37}}}}}}";

    RalreRixCubeJsonReader reader = new RalreRixCubeJsonReader(json);

    assertEquals(Arrays.asList("37"), reader.nextRow());
    assertNull(reader.nextRow());
  }
}
