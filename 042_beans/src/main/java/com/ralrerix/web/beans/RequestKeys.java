/*
 * Declares, without implementing, a keyed store that is read by name count and position, where
 * each name may hold several string or object values reached by index, plus prefix lookup,
 * removal, int reads that take a default argument, and a per-name Source lookup.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.platform.Source;

import java.util.Enumeration;

public interface RequestKeys
{
  public abstract boolean isEmpty();
  
  public abstract int getNameCount ();
  public abstract String getName (int index);
  
  public abstract int getValueCount(String name);
  public abstract String getValue(String name);
  public abstract String getValue(String name, int index);
  
  public abstract Enumeration getKeyListByPrefix(String prefix);
  public abstract String add(String paramName, String value);

  public abstract void remove(String name);
  public abstract void setValue(String name, String value, int index);
  
  /**
   * The index-free object form returns an Enumeration, while the single-argument getValue returns
   * one String, so callers of this overload iterate over the values.
   */
  public abstract Enumeration getValueObject(String name);
  public abstract Object getValueObject(String name, int index);
  public abstract Object addObject(String name, Object value);
  public abstract void setValueObject(String name, Object value, int index);
  
  public abstract int getIntValue(String name, int defaultVal);
  public abstract int getIntValue(String name, int offset, int defaultVal);
  public abstract MarkupOutput getDebugOut();
  
  public abstract Source getSource(String name);
}
