/*
 * Contract for builders that collect a target base, prefix, suffix and parameters and render them
 * as a string; AbstractParameterBuilder supplies the storage, and DefaultURIBuilderImpl supplies
 * the URI form of toString.
 */
package com.ralrerix.web.portlets.utils;

public abstract interface ParameterBuilder
{
  public abstract void init(Object paramObject);

  public abstract void setInitialSize(int paramInt);

  public abstract String getTargetBase();

  public abstract void setTargetBase(String paramString);

  public abstract String getTargetPrefix();

  public abstract void setTargetPrefix(String paramString);

  public abstract String getTargetSuffix();

  public abstract void setTargetSuffix(String paramString);

  public abstract void addParameter(String paramString1, String paramString2);

  public abstract void addFragment(String paramString);

  public abstract boolean isEmpty();

  public abstract String toString();
}
