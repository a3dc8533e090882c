/*
 * Checks the JSON body that MIQLConverter writes from a list of fields. Each field goes as an ID
 * and name into either the attributes or the metrics array, keeping input order.
 */
package com.pelvirex.collector.plugin.ralrerix.cube.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelvirex.collector.plugin.ralrerix.cube.entity.RalreRixField;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class MIQLConverterTest {

  private final MIQLConverter converter = new MIQLConverter();

  @Test
  void onlyTypeAttributeGoesToAttributes() {
    // Only the exact type "Attribute" counts as an attribute; the lower-case "attribute" goes to
    // metrics after Revenue, and no type is written out.
    String query = converter.convertMIQLToMSTRCubeQuery(Arrays.asList(
        new RalreRixField("m1", "Revenue", "Metric"),
        new RalreRixField("a1", "Region", "Attribute"),
        new RalreRixField("a2", "City", "attribute")));

    assertEquals("{\"requestedObjects\":{\"attributes\":[{\"id\":\"a1\",\"name\":\"Region\"}],"
        + "\"metrics\":[{\"id\":\"m1\",\"name\":\"Revenue\"},{\"id\":\"a2\",\"name\":\"City\"}]}}", query);
  }

  @Test
  void noFieldsGivesEmptyArrays() {
    // Empty input still writes both arrays, empty.
    assertEquals("{\"requestedObjects\":{\"attributes\":[],\"metrics\":[]}}",
        converter.convertMIQLToMSTRCubeQuery(Collections.emptyList()));
  }
}
