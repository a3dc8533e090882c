/*
 * Carries a report execution mode, a report ID and an optional source, and adjusts execution flags
 * according to the mode. The no-argument constructor uses mode 1, the only mode that leaves flags
 * untouched.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

class WebReportExecutionSettingsImpl implements WebReportExecutionSettings {

	private int _mode;
	private String _reportID;
	private String _sourceID;
	private int _sourceType;
	
	
	WebReportExecutionSettingsImpl() {
	  this._mode = 1;
	}
	
	WebReportExecutionSettingsImpl(int mode) {
	  
	  this._mode = mode;  
	}
	
	WebReportExecutionSettingsImpl(String reportID, int mode) {
      
      this._reportID = reportID;
      this._mode = mode;  
    }
	
	int getExecutionFlags() {
	  return 0;
	}

	int getResultFlags() {
	  return 0;
	}

    public int getAdjustedExecutionFlags(int flags) {
      // Any mode other than 1 sets bit 0x40000: flags 0x1 with mode 3 become 0x40001, and bits
      // already set stay set.
      if (_mode != 1) {
        flags |= 0x40000;
      }
      return flags;
    }

    public int getAdjustedResultFlags(int flags) {
      return flags;
    }

    public void setReportID(String reportID) {
      this._reportID = reportID;
    }

    public String getReportID() {
      return this._reportID;
    }
    
    /**
     * Both checks run before any field changes, so a rejected call leaves state intact; a valid
     * call also replaces the report ID with a fixed ID per type, so a later setReportID overrides
     * it and an earlier one is lost.
     */
    public void setSource(String ownerID, int type) throws IllegalArgumentException {

      if (StringUtils.isEmpty(ownerID))
        throw new IllegalArgumentException("Empty source ID");

      if (type != 1 && type != 2)
        throw new IllegalArgumentException("Invalid source type:" + type);

      this._sourceID = ownerID;
      this._sourceType = type;
      
      switch(type) {
        case 1:
          _reportID = "1ADEAA2C4754E2DE5DFEC08022DAFDC6";
          break;
        case 2:
          _reportID = "DB8D5B064BBE3C24F541DAA81A507FDC";
          break;
      }
    }
    
    public String getSourceID() {
      return this._sourceID;
    }
    
    public int getSourceType() {
      return this._sourceType;
    }
    
    public void setExecutionMode(int mode) {
      this._mode = mode;
    }
	  
    public int getExecutionMode() {
      return this._mode;
    }
}
