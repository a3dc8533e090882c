package com.ralrerix.web.app.beans;

/**
 * These are parameters of parameterized element {@code [Y1_Axis]}, starting
 * from 0th element. They are valid in case when the axis parameterized
 * element is active in Graph Format editor.
 * 
 */
public interface EnumGraphFormatAxisParameters {
  
  /**
   * {@code [0]} {@code True/False} - "Show X axis/ Y1 axis/ Y2 axis"
   */
  public static final int GraphFormatAxisShowParameter = 0;

  /**
   * {@code [1]} String - "Maximum value of X axis/ Y1 axis/ Y2axis"
   */
  public static final int GraphFormatAxisMaxParameter = 1;

  /**
   * {@code [2]} String - "Minimum value of X axis/ Y1 axis/ Y2 axis"
   */
  public static final int GraphFormatAxisMinParameter = 2;

  /**
   * {@code [3]} String - "Interval of X axis/ Y1 axis/ Y2 axis"
   */
  public static final int GraphFormatAxisIntervalParameter = 3;

  /**
   * {@code [4]} {@code True/False} - "Use maximum value for X axis/ Y1 axis/
   * Y2 axis"
   */
  public static final int GraphFormatAxisUseMaxParameter = 4;

  /**
   * {@code [5]} {@code True/False} - "Use minimum value for X axis/ Y1 axis/
   * Y2 axis"
   */
  public static final int GraphFormatAxisUseMinParameter = 5;

  /**
   * {@code [6]} {@code True/False} - "Use interval value for X axis/ Y1 axis/
   * Y2 axis"
   */
  public static final int GraphFormatAxisUseIntervalParameter = 6;
}
