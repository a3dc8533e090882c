/*
 * Stores string settings by key in a Hashtable, turning a null value into "" on set and a missing
 * key into "" on get, so get never returns null.
 */
package com.ralrerix.web.portlets;

import java.util.Enumeration;
import java.util.Hashtable;

public class SettingBean
{
  private Hashtable __table = new Hashtable();

  public void set(String key, String value)
  {
    if (value == null)
      this.__table.put(key, "");
    else
      this.__table.put(key, value);
  }

  public String get(String key)
  {
    String value = (String)this.__table.get(key);
    if (value == null)
      return ""; else
      return value;
  }

  /**
   * Output is key:value; pairs in Hashtable enumeration order, with no escaping.
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    Enumeration keys = this.__table.keys();

    while (keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();

      String value = (String)this.__table.get(key);
      buffer.append(key + ":" + value + ";");
    }
    return buffer.toString();
  }
}
