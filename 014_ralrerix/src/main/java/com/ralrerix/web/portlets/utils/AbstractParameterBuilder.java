/*
 * Holds a URI under construction, a base with optional prefix and suffix plus an ordered list of
 * name/value parameters, and parses query text into these parts; subclasses render them as text.
 */
package com.ralrerix.web.portlets.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public abstract class AbstractParameterBuilder
  implements ParameterBuilder
{
  protected String _targetPrefix = null;
  protected String _targetBase = null;
  protected String _targetSuffix = null;
  protected Parameters _parameters = new Parameters();

  /**
   * Starting capacity of the buffer a subclass builds its output in.
   */
  protected int _initialSize = 1024;

  public void init(Object params) {
  }

  public void setInitialSize(int initialSize) {
    this._initialSize = initialSize;
  }

  public void addParameter(String name, String value) {
    this._parameters.addParameter(name, value);
  }

  public String getTargetBase() {
    return this._targetBase; } 
  public String getTargetPrefix() {
    return this._targetPrefix; } 
  public String getTargetSuffix() {
    return this._targetSuffix; } 
  public void setTargetBase(String aTargetBase) {
    this._targetBase = aTargetBase; } 
  public void setTargetPrefix(String aTargetPrefix) {
    this._targetPrefix = aTargetPrefix; } 
  public void setTargetSuffix(String aTargetSuffix) {
    this._targetSuffix = aTargetSuffix;
  }

  public Iterator getParameters() {
    return this._parameters.getIterator(); } 
  /**
   * Splits on & and then on =; a pair that does not give exactly two tokens is kept whole as a
   * name with a null value. For a=1&b&c=x=y this adds (a,1), (b,null) and (c=x=y,null);
   * StringTokenizer skips empty pieces such as &&.
   */
  protected void parseURLParameterFragment(String aFragment) {
    StringTokenizer fragmentTokens = new StringTokenizer(aFragment, "&", false);

    while (fragmentTokens.hasMoreTokens()) {
      String kvPair = fragmentTokens.nextToken();
      StringTokenizer kvPairTokens = new StringTokenizer(kvPair, "=", false);
      if (kvPairTokens.countTokens() != 2)
        addParameter(kvPair, null);
      else
        addParameter(kvPairTokens.nextToken(), kvPairTokens.nextToken());
    }
  }

  /**
   * A ? after the first character splits off the base; with no ? (index -1) the whole string is
   * parsed as parameters. page.jsp?x=1 gives base page.jsp and parameter x=1.
   */
  protected void parseEntireURLStringFragment(String aFragment) {
    int qmPosition = aFragment.indexOf('?');
    if (qmPosition > 0) {
      setTargetBase(aFragment.substring(0, qmPosition));
    }
    parseURLParameterFragment(aFragment.substring(qmPosition + 1));
  }

  /**
   * Keeps parameters in order with duplicates, and counts names that are neither null nor empty; a
   * list holding only nameless entries reports isEmpty true.
   */
  protected static class Parameters
  {
    private ArrayList _parameters = new ArrayList();
    private int _nonEmptyKeys = 0;

    public void addParameter(String name, String value) {
      this._parameters.add(new Parameter(name, value));
      if ((name != null) && (!name.equals("")))
        this._nonEmptyKeys += 1; 
    }

    public boolean isEmpty()
    {
      return this._nonEmptyKeys == 0;
    }

    public Iterator getIterator()
    {
      return this._parameters.iterator();
    }
  }

  protected static class Parameter
  {
    private String _key;
    private String _value;

    Parameter(String key, String value)
    {
      this._key = key;
      this._value = value;
    }

    public String getKey() {
      return this._key; } 
    public String getValue() {
      return this._value;
    }
  }
}
