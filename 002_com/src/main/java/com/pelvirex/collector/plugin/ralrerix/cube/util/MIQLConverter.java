/*
 * Builds the JSON query body that requests a set of RalreRix fields, split into attribute and
 * metric entries that carry only id and name.
 */
package com.pelvirex.collector.plugin.ralrerix.cube.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelvirex.collector.plugin.ralrerix.cube.entity.RalreRixField;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MIQLConverter
{
  private static final Logger logger = LoggerFactory.getLogger(MIQLConverter.class);

  public String convertMIQLToMSTRCubeQuery(List<RalreRixField> fields)
  {
    JsonObject resultObject = new JsonObject();
    JsonObject requestedObjects = buildRequestedObjectsJson(fields);
    resultObject.add("requestedObjects", requestedObjects);
    // For fields a1 Region Attribute and m1 Sales Metric the result is
    // {"requestedObjects":{"attributes":[{"id":"a1","name":"Region"}],"metrics":[{"id":"m1","name":"Sales"}]}}.
    return resultObject.toString();
  }

  private JsonObject buildRequestedObjectsJson(List<RalreRixField> fields)
  {
    JsonObject requestedObjects = new JsonObject();
    JsonArray attributes = new JsonArray();
    JsonArray metrics = new JsonArray();
    for (RalreRixField field : fields)
    {
      // Only the exact, case-sensitive type "Attribute" goes to attributes, and every other type
      // lands in metrics; input order is kept within each array.
      if (field.getType().equals("Attribute"))
      {
        JsonObject attributeObject = new JsonObject();
        attributeObject.add("id", new JsonPrimitive(field.getId()));
        attributeObject.add("name", new JsonPrimitive(field.getName()));
        attributes.add(attributeObject);
      }
      else
      {
        JsonObject metricObject = new JsonObject();
        metricObject.add("id", new JsonPrimitive(field.getId()));
        metricObject.add("name", new JsonPrimitive(field.getName()));
        metrics.add(metricObject);
      }
    }
    requestedObjects.add("attributes", attributes);
    requestedObjects.add("metrics", metrics);
    return requestedObjects;
  }
}
