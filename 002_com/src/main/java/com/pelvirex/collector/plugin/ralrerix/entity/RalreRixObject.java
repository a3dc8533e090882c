/*
 * Holds one RalreRix catalog item, identified by id, with its title, subtype, path and parent id,
 * and builds display strings and a combined key from them.
 */
package com.pelvirex.collector.plugin.ralrerix.entity;

public class RalreRixObject
{
  private final String title;
  private final String id;
  private final RalreRixObjectSubTypes subType;
  private final String path;
  private final String parentId;

  public RalreRixObject(String title, String id, RalreRixObjectSubTypes subType, String path, String parentId)
  {
    this.title = title;
    this.id = id;
    this.subType = subType;
    this.path = path;
    this.parentId = parentId;
  }

  public String getTitle()
  {
    return title;
  }

  public String getId()
  {
    return id;
  }

  public RalreRixObjectSubTypes getSubType()
  {
    return subType;
  }

  public String getFullName()
  {
    if (subType.equals(RalreRixObjectSubTypes.Folder))
    {
      // Folders show their location: path Shared and title Sales give "Shared \Sales", while other
      // items give, for example, "Sales (report)".
      return String.format("%s \\%s", path, title);
    }
    else
    {
      return String.format("%s (%s)", title, subType.toString().toLowerCase());
    }
  }

  public String getParentId()
  {
    return parentId;
  }
  
  public String getIdWithSubType()
  {
    // Joins the id and the numeric subtype code, for example "abc|768" for a Report.
    return String.format("%s|%d", id, subType.getId());
  }

  @Override
  public String toString()
  {
    return String.format("%s (%s) - %s", title, subType.toString(), id);
  }
}
