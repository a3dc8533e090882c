/*
 * Maps the RalreRix object subtypes to their numeric codes and converts between names, codes and
 * comma-separated code lists.
 */
package com.pelvirex.collector.plugin.ralrerix.entity;

public enum RalreRixObjectSubTypes
{
  Folder(2048), Document(14081), Report(768), Graph(769),Cube(8210);
  
  private int id; 
  RalreRixObjectSubTypes(int id)
  {
    this.id=id;
  }
  
  public static RalreRixObjectSubTypes parse(String str)
  {
    // Matching ignores case and surrounding spaces, and "dashboard" also maps to Document; null or
    // any other name returns null.
    if(str!=null)
    switch (str.trim().toLowerCase())
    {
      case "document":
      case "dashboard":
      {
        return Document;

      }
      case "report":
      {
        return Report;
      }
      case "graph":
      {
        return Graph;
      }
      case "cube":
      {
        return Cube;
      }
      case "folder":
      {
        return Folder;
      }
    }
    return null;

  }
  
  public static RalreRixObjectSubTypes getTypeById(int id)
  {
    // Checks every constant in turn; an unknown code returns null.
    for (RalreRixObjectSubTypes type : RalreRixObjectSubTypes.values())
    {
      if (type.getId()==id)
        return type;
    }
    return null;
  }
  
  public static String getIdsAsString(RalreRixObjectSubTypes... subTypes)
  {
      // Joins codes with commas: Folder and Cube give "2048,8210", no arguments give an empty
      // string, and a null array gives null.
      if (subTypes != null)
      {
          StringBuilder sb = new StringBuilder();
          for (int i = 0, len = subTypes.length; i < len; i++)
          {
              if (i > 0)
              {
                  sb.append(',');
              }
              sb.append(subTypes[i].getId());
          }
          return sb.toString();
      }
      return null;
  }
  

  public int getId()
  {
    return id;
  }
  
  
}
