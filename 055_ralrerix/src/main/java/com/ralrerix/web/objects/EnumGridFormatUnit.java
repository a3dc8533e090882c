package com.ralrerix.web.objects;

/**
 * The EnumGridFormatUnit interface enumerates the units of representation that additional
 * formatting properties may be set against. These are. Template: the row headers,
 * column header and grid properties. Row: all the grid properties along a set of row headers.
 * Column: all the grid properties along a set of column headers.
 *
 */
public interface EnumGridFormatUnit
{
  /**
   * Designates the options which are represented against the grid formatting values of
   * the template.
   */
  public static final int GridFormatTemplateUnit = 1;
  /**
   * Designates the options which are constrained against the metric for display.
   * The values set to override the defaults for the Template or Objects within the Grid
   */
  public static final int GridFormatTemplateMetric = 2;
  /**
   * Designates the options which are represented against the set of row headers of a
   * given template.
   */
  public static final int GridFormatRows = 3;
  /**
   * Designates the options which would be represented against the set of column headers
   * of a given template.
   */
  public static final int GridFormatColumns = 4;
}
