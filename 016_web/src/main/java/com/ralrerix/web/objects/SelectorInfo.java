package com.ralrerix.web.objects;

/**
 * specifies selector-related info needed to execute a report
 */
public class SelectorInfo {
	/**
	 * constructor
	 */
	public SelectorInfo(String prevMsgID, String selMode) {
		setPreviousMessageID(prevMsgID);
		setSelectorMode(selMode);
	}

	/**
	 * Leaves every field as the empty string, never null.
	 */
	public SelectorInfo() {
		/* do not do anything */
	}

	/**
	 * sets the previous message id
	 */
	public void setPreviousMessageID(String msgID) {
		_prevMsgID = msgID;
	}

	/**
	 * retrieves the previous message id
	 * 
	 * @return previous message id
	 */
	public String getPreviousMessageID() {
		return _prevMsgID;
	}

	/**
	 * sets the selector mode
	 */
	public void setSelectorMode(String selMode) {
		_selectorMode = selMode;
	}

	/**
	 * retrieves the selector mode
	 * 
	 * @return selector mode
	 */
	public String getSelectorMode() {
		return _selectorMode;
	}

	/**
	 * returns the target page key
	 */
	public String getTargetPageKey() {
		return _targetPageKey;
	}

	/**
	 * sets the target page key
	 */
	public void setTargetPageKey(String targetPageKey) {
		_targetPageKey = targetPageKey;
	}

	/**
	 * returns the passed viz selection
	 */
	public String getVizSelection() {
		return _vizSelection;
	}

	/**
	 * sets the passed viz selection
	 */
	public void setVizSelection(String vizSelection) {
		_vizSelection = vizSelection;
	}

	/**
	 * returns the passed filter
	 */
	public String getPassFilter() {
		return _passFilter;
	}

	/**
	 * sets the passed filter
	 */
	public void setPassFilter(String passFilter) {
		this._passFilter = passFilter;
	}

	/**
	 * get the passed in-canvas selection info
	 */
	public String getPassInCanvasSelection() {
		return _passICS;
	}

	/**
	 * sets the passed in-canvas selection info
	 */
	public void setPassInCanvasSelection(String icsStr) {
		_passICS = icsStr;
	}

	// /////////////////////////////////////////////////////////
	// data members
	private String _prevMsgID = "";
	/**
	 * All fields start as empty strings, so getters return "" rather than null until they are set;
	 * the setters accept null.
	 */
	private String _selectorMode = "";
	private String _targetPageKey = "";
	private String _vizSelection = "";
	private String _passFilter = "";
	private String _passICS = "";

}  // end of class
