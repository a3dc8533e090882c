/*
 * Maps each RalreRix response body to a result without keeping anything between calls, so methods
 * can be called in any order. parseCubeDefinition goes down to result.definition.availableObjects
 * and passes its attributes and metrics arrays to parseJsonArray. parseJsonArray builds one field
 * per element from its id, name and type strings.
 */
package com.pelvirex.collector.plugin.ralrerix.cube.parser;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvirex.collector.plugin.ralrerix.cube.entity.RalreRixField;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the JSON returned by the RalreRix REST calls into tokens and field lists with Gson.
 */
public class JsonCubeParser implements RalreRixCubeParser
{
  private static final Logger logger = LoggerFactory.getLogger(JsonCubeParser.class);
  private final Gson gson;

  public JsonCubeParser()
  {
    this.gson = new Gson();
  }

  @Override
  public String parseAuthToken(String authorizationResponseJson)
  {
    // The body must have a top-level authToken key; if it is absent, get returns null and the
    // resulting exception reaches the caller.
    JsonObject jsonObject = (new Gson()).fromJson(authorizationResponseJson, JsonObject.class);
    return jsonObject.get("authToken").getAsString();
  }

  @Override
  public List<RalreRixField> parseCubeDefinition(String cubeDefinitionJson)
  {
    List<RalreRixField> fields = new ArrayList<>();
    // Malformed JSON fails here, outside the try block, so that error reaches the caller instead
    // of being logged.
    JsonObject jsonObject = gson.fromJson(cubeDefinitionJson, JsonObject.class);
    try
    {
      JsonObject object = jsonObject
        .get("result")
        .getAsJsonObject()
        .get("definition")
        .getAsJsonObject()
        .get("availableObjects")
        .getAsJsonObject();

      JsonArray attributes = object.getAsJsonArray("attributes");
      JsonArray metrics = object.getAsJsonArray("metrics");

      // Attributes are added before metrics are parsed, so a missing key or wrong type inside
      // metrics still returns the attribute fields already collected.
      fields.addAll(parseJsonArray(attributes));
      fields.addAll(parseJsonArray(metrics));
    }
    catch (RuntimeException e)
    {
      logger.error("Could not parse cube definition. Broken json. Message - {}", e.getMessage());
    }
    return fields;
  }

  private List<RalreRixField> parseJsonArray(JsonArray array)
  {
    List<RalreRixField> fields = new ArrayList<>();
    // A null or empty array gives an empty list, but each element needs id, name and type, or the
    // caller's catch ends the parse.
    if (array != null && array.size() > 0)
    {
      for (JsonElement element : array)
      {
        JsonObject object = element.getAsJsonObject();
        RalreRixField field = new RalreRixField(
          object.get("id").getAsString(),
          object.get("name").getAsString(),
          object.get("type").getAsString()
        );
        fields.add(field);
      }
    }
    return fields;
  }
}
