package com.ralrerix.web.objects.rw;

/**
 * An RWControl specialized for group-by type controls. <p>
 *
 * RWSelectorControls are RWControls that expose what elements are currently 
 * selected, unsetStatus, and what the target type of control is. RWElementSelector
 * provides a StringBox interface to control the selected elements. <p>
 *
 * @exclude
 */ 

public interface RWSelectorControl extends RWControl
{
  /**
   * Auto-sync mode values for getAutoSyncMode and setAutoSyncMode; the numbering starts at 2, so 0
   * and 1 are not valid modes here.
   */
  static final int NO_AUTO_SYNC = 2;
  static final int AUTO_SYNC = 3;
  
  RWGroupByElements getCurrentElements();
  
  RWGroupByElements createElements();
  
  int getAutoSyncMode();
  
  void setAutoSyncMode(int newAutoSyncMode);
  
  /**
   * Status and count are set together so getUnsetStatus and getUnsetCount stay consistent.
   */
  void setUnsetStatus(int newUnsetStatus, int newUnsetCount);
  
  int getUnsetStatus();

  int getUnsetCount();
  
  void setTargetType(int newTargetType);
  
  int getTargetType();
}
