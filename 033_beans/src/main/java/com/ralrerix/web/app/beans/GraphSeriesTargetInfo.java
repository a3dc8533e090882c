package com.ralrerix.web.app.beans;

/* keeps embedded graph target related info 
 * currently collected for maxseries.
 */ 
public class GraphSeriesTargetInfo
{
  /**
   * Holds the target's maximum series count, which is 0 until it is set.
   */
  private int _maxSeries;
  private boolean _isRWD;

  public GraphSeriesTargetInfo()
  {
  }

  public void setMaxSeries(int maxSeries)
  {
    _maxSeries = maxSeries;
  }

  public int getMaxSeries()
  {
    return _maxSeries;
  }

  public void setIsRWD(boolean isRWD)
  {
    _isRWD = isRWD;
  }
  
  public boolean getIsRWD()
  {
    return _isRWD;
  }

}
