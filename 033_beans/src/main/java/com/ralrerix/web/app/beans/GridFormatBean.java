package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RequestPersistable;

/**
 * Common targeting properties for grid format beans: the axis, position and level of the formatted
 * element.
 */
public interface GridFormatBean extends ReportFrameElement, RequestPersistable
{
  /**
   * gets the axis of the element formatted in the Format Editor
   * @return int
   */
  public int getTargetAxis();
  
  /**
   * sets the axis of the element formatted in the Format Editor
   * @param v
   */
  public void setTargetAxis(int v);
  
  /**
   * gets the position within the axis of the element formatted in the Format Editor
   * @return int
   */
  public int getTargetPosition();

  /**
   * sets the position within the axis of the element formatted in the Format Editor
   * @param v
   */
  public void setTargetPosition(int v);

  /**
   * gets the level of the element formatted in the Format Editor
   * @return int
   */
  public int getTargetLevel();

  /**
   * sets the level of the element formatted in the Format Editor
   * @param v
   */
  public void setTargetLevel(int v);
  
  /**
   * internal setter of targetAxisPosition.
   * @param axisPosition
   */
  public void setTargetAxisPosition(String axisPosition);
}
