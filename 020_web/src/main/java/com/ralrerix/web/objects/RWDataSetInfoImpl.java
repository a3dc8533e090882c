/*
 * Holds a data set's summary: its source object, default and join primary flags and cube ID. It is
 * filled through package setters and read through public getters, three of which log the value at
 * FINE. Join primary starts true, default false, and the source object and cube ID null.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

public class RWDataSetInfoImpl implements RWDataSetInfo{
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebRWDataSetInfoImpl";	

	/**
	 * True until setJoinPrimary is called, unlike the default flag, which starts false.
	 */
	private boolean _isJoinPrimary = true;
	private WebObjectInfo _srcObj = null;
	private boolean _isDefault = false;
	private String _cubeID = null;
	
	public RWDataSetInfoImpl(){}
	
	public WebObjectInfo getSourceObject(){
		// A copy taken once so the logged value and the returned value are the same.
		WebObjectInfo srcObj = _srcObj;
		 if ( Log.logger.isLoggable( Level.FINE ) ){
             Log.logger.logp( Level.FINE,
                              CLASSNAME,
                              "getSourceObject", //NON-NLS
                              "Property value", String.valueOf(srcObj));
         }

		 return srcObj;
	}

	void setSourceObject(WebObjectInfo _srcObj) {
		this._srcObj = _srcObj;
	}
	
	public boolean isDefault(){
		 boolean isDefault = this._isDefault;
		 if ( Log.logger.isLoggable( Level.FINE ) ){
             Log.logger.logp( Level.FINE,
                              CLASSNAME,
                              "isDefault", //NON-NLS
                              "Property value", String.valueOf(isDefault));
         }

		 return isDefault;
	}
	
	void setDefault(boolean default1) {		
		this._isDefault = default1;
	}

	public boolean isJoinPrimary(){
		boolean isJoinPrimary = this._isJoinPrimary;
		 if ( Log.logger.isLoggable( Level.FINE ) ){
             Log.logger.logp( Level.FINE,
                              CLASSNAME,
                              "isJoinPrimary", //NON-NLS
                              "Property value", String.valueOf(isJoinPrimary));
         }

		 return isJoinPrimary;
	}
	 
	void setJoinPrimary(boolean isJoinPrimary) {
		this._isJoinPrimary = isJoinPrimary;
	}

	/**
	 * The ID of the cube the data set runs against, or null when it names none.
	 */
	public String getCubeID(){
		return _cubeID;
	}

	void setCubeID(String cubeID) {
		this._cubeID = cubeID;
	}
}
