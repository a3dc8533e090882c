/*
 * Checks JsonCubeParser on small JSON strings. It reads the auth token, and it turns a cube
 * definition's available objects into RalreRixField entries with ID, name and type. A definition
 * without availableObjects gives an empty list, and truncated JSON raises Gson's
 * JsonSyntaxException.
 */
package com.pelvirex.collector.plugin.ralrerix.cube.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonSyntaxException;
import com.pelvirex.collector.plugin.ralrerix.cube.entity.RalreRixField;

import java.util.List;

import org.junit.jupiter.api.Test;

class JsonCubeParserTest {

  private final JsonCubeParser parser = new JsonCubeParser();

  @Test
  void readsAuthToken() {
    assertEquals("tok-1", parser.parseAuthToken("{\"authToken\":\"tok-1\"}"));
  }

  @Test
  void listsAttributesBeforeMetrics() {
    // Metrics come first in the JSON, yet attributes lead the result, so the parser sets the
    // order, not the input.
    String json = "{\"result\":{\"definition\":{\"availableObjects\":{"
        + "\"metrics\":[{\"id\":\"m1\",\"name\":\"Revenue\",\"type\":\"Metric\"}],"
        + "\"attributes\":[{\"id\":\"a1\",\"name\":\"Region\",\"type\":\"Attribute\"}]}}}}";

    List<RalreRixField> fields = parser.parseCubeDefinition(json);

    assertEquals(2, fields.size());
    assertEquals("a1", fields.get(0).getId());
    assertEquals("Region", fields.get(0).getName());
    assertEquals("Attribute", fields.get(0).getType());
    assertEquals("Revenue", fields.get(1).getName());
  }

  @Test
  void definitionWithoutAvailableObjectsGivesNoFields() {
    // No availableObjects gives an empty list rather than null or an exception.
    assertTrue(parser.parseCubeDefinition("{\"result\":{\"definition\":{}}}").isEmpty());
  }

  @Test
  void malformedJsonFails() {
    // The input breaks off after "result":, and Gson's exception reaches the caller unwrapped.
    assertThrows(JsonSyntaxException.class, () -> parser.parseCubeDefinition("{\"result\":"));
  }
}
