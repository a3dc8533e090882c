package com.ralrerix.web.portlets;

/**
 * Holds one user parameter's name, display label and default value, parsed from a template entry.
 * The constructor sets these values, and the class exposes only getters.
 */
public class UserParameterTemplate
{
  private String name;
  private String displayName;
  private String defaultValue;

  public UserParameterTemplate(String name, String displayName, String defaultValue)
  {
    this.name = name;
    this.defaultValue = defaultValue;
    this.displayName = displayName;
  }

  public String getDefaultValue() {
    return this.defaultValue;
  }

  public String getDisplayName() {
    return this.displayName;
  }

  public String getName() {
    return this.name;
  }
}
