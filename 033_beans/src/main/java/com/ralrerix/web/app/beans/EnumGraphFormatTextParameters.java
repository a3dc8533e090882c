package com.ralrerix.web.app.beans;

/**
 * These are parameters of parameterized element {@code [Title]}/ {@code [Subtitle]}/ {@code [Footnote]},
 * starting from 0th element. They are valid in case when the Title/ Subtitle/ Footnote parameterized
 * element is active in Graph Format editor.
 * 
 */
public interface EnumGraphFormatTextParameters {
  
  /**
   * {@code [0]} {@code True/False} - "Show Title/ Subtitle/ Footnote"
   */
  public static final int GraphFormatTextShowParameter = 0;

  /**
   * {@code [1]} String - Text of a Title/ Subtitle/ Footnote
   */
  public static final int GraphFormatTextContentParameter = 1;

  /**
   * {@code [2]} String - "Font name of a Title/ Subtitle/ Footnote."
   */
  public static final int GraphFormatTextFontNameParameter = 2;

  /**
   * {@code [3]} String - "Font size of a Title/ Subtitle/ Footnote"
   */
  public static final int GraphFormatTextFontSizeParameter = 3;

  /**
   * {@code [4]} Color - "Font color of a Title/ Subtitle/ Footnote".
   */
  public static final int GraphFormatTextFontColorParameter = 4;

  /**
   * {@code [5]} Font Style - "Font style of a Title/ Subtitle/ Footnote".
   */
  public static final int GraphFormatTextFontStyleParameter = 5;

  /**
   * {@code [6]} Int - "Position of a Title/ Subtitle/ Footnote".
   */
  public static final int GraphFormatTextPositionParameter = 6;
}
