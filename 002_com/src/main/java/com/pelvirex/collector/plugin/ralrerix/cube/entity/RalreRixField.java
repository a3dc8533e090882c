package com.pelvirex.collector.plugin.ralrerix.cube.entity;

/**
 * An attribute or metric of a cube as its definition names it: id, name and type ("Attribute" or a metric type).
 */
public class RalreRixField
{
  private final String id;
  private final String name;
  private final String type;

  public RalreRixField(String id, String name, String type)
  {
    this.id = id;
    this.name = name;
    this.type = type;
  }

  public String getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public String getType()
  {
    return type;
  }

  @Override
  public String toString()
  {
    return String.format("%s (%s) - %s", name, type, id);
  }
}
