package com.ralrerix.web.objects;

/**
 * Defines a table object.
 *
 */  

public interface WebTable extends WebObjectInfo {
  
  /**
   * Gets the XDA type of the table.
   * @return the XDA type
   */
public int getXDAType() ;

public int getXDAFlags() ;

public int getConnectorType() ;

public java.util.List<WebAttribute> getAllAttributes() ;

public java.util.List<WebMetric> getMetrics() ;
}
