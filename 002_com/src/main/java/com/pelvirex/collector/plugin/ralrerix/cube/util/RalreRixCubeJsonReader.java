/*
 * Turns a RalreRix cube query result into a header of column names and a queue of rows served
 * through MIReader. The constructor does all parsing up front: it keeps the result object, builds
 * the header from the definition's attributes then metrics, and walks the tree under data.root
 * into rows.
 */
package com.pelvirex.collector.plugin.ralrerix.cube.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvirex.collector.plugin.pluginterface2.reader.MIReader;
import com.pelvirex.collector.plugin.pluginterface2.response.QueryResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RalreRixCubeJsonReader extends MIReader
{
  private static final Logger logger = LoggerFactory.getLogger(RalreRixCubeJsonReader.class);

  private JsonObject rootObject;
  
  private List<QueryResponse.HeaderEntry> header;
  private Queue<List<Object>> queueOfRows;

  public RalreRixCubeJsonReader(String json)
  {
    this(new InputStreamReader(new ByteArrayInputStream(json.getBytes())));
  }
  
  public RalreRixCubeJsonReader(Reader reader)
  {
    JsonParser parser=new JsonParser();
    rootObject=parser.parse(reader).getAsJsonObject().get("result").getAsJsonObject();
    // header must be set before parseData, which sizes its row buffer from it and looks up metric
    // names in it.
    header=new ArrayList<QueryResponse.HeaderEntry>(parseHeader());
    queueOfRows=parseData();
  }

  public List<QueryResponse.HeaderEntry> parseHeader()
  {
    List<QueryResponse.HeaderEntry> header = new ArrayList<QueryResponse.HeaderEntry>();
    JsonObject cubeDefinition = rootObject.get("definition").getAsJsonObject();
    JsonArray attributes = cubeDefinition.getAsJsonArray("attributes");
    JsonArray metrics = cubeDefinition.getAsJsonArray("metrics");
    if (attributes != null && attributes.size() > 0)
    {
      for (JsonElement attribute : attributes)
      {
        JsonObject attributeObject = attribute.getAsJsonObject();
        // Attributes come first, so an attribute's depth in the data tree serves as its column
        // index.
        header.add(new QueryResponse.HeaderEntry(attributeObject.get("name").getAsString(), null));
      }
    }
    if (metrics != null && metrics.size() > 0)
    {
      for (JsonElement metric : metrics)
      {
        JsonObject metricObject = metric.getAsJsonObject();
        header.add(new QueryResponse.HeaderEntry(metricObject.get("name").getAsString(), null));
      }
    }
    return header;
  }

  public List<List<Object>> readAll()
  {
    List<List<Object>> data = new ArrayList<>();
    // Copies without removing, so rows already taken by nextRow are left out and later nextRow
    // calls still return the rest.
    data.addAll(queueOfRows);
    return data;
  }
  
  public List<Object> nextRow()
  {
      // Removes the next row, returning null once the queue is empty.
      return queueOfRows.poll();
  }
  
  public void close() throws Exception
  {
  }
  
  private Queue<List<Object>> parseData()
  {
    Queue<List<Object>> data = new LinkedList<>();
    JsonObject dataRootObject = rootObject.get("data").getAsJsonObject().get("root").getAsJsonObject();
    Object[] row = new Object[header.size()];
    fillUpData(dataRootObject, data, row);
    return data;
  }

  /**
   * Depth-first walk: a node with depth writes its element name into that column. A node without
   * children fills the columns after its depth from metrics[column name].rv and emits a copy of
   * the buffer. For header [Region, Year, Sales], root to East (depth 0) to 2020 (depth 1) with
   * metrics {Sales:{rv:"10"}} yields [East, 2020, 10].
   */
  private void fillUpData(JsonObject baseObject, Queue<List<Object>> data, Object[] row)
  {
    Integer depth = null;
    if(baseObject.get("depth") != null)
    {
        depth = baseObject.get("depth").getAsInt();
        row[depth] = baseObject.get("element").getAsJsonObject().get("name").getAsString();
    }
    if (baseObject.get("children") == null)
    {
        if(baseObject.has("metrics"))
        {
            JsonObject metrics = baseObject.get("metrics").getAsJsonObject();
            if(depth != null)
            {
                for (int i = depth + 1; i < header.size(); i++)
                {
                    row[i] = metrics.get(header.get(i).getName()).getAsJsonObject().get("rv").getAsString();
                }
            }
            else
            {
                // A leaf without depth looks up every header name in metrics, starting at column
                // 0.
                for (int i = 0; i < header.size(); i++)
                {
                    row[i] = metrics.get(header.get(i).getName()).getAsJsonObject().get("rv").getAsString();
                } 
            }
        }
      // The buffer is shared across the whole walk, so without the clone every queued row would
      // show the last leaf's values.
      data.add(Arrays.asList((Object[])row.clone()));
      return;
    }
    JsonArray array = baseObject.get("children").getAsJsonArray();
    for (JsonElement element : array)
    {
        fillUpData(element.getAsJsonObject(), data, row);
    }
  }

}
