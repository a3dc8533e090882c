package com.ralrerix.web.app.gui;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JavaScriptHelper;
import com.ralrerix.web.beans.MarkupOutput;

import java.util.ArrayList;

/**
 * One entry of a browser context menu; getScriptOutput writes it as a JavaScript array that the
 * page scripts read by position.
 */
public class ContextMenuItem {
	private String _name;
	private String _url = "";
	private boolean _evalURL = false;
	private boolean _isIframe = false;
	private boolean _disabled = false;
	private ContextMenu _subMenu = null;
	private ShortcutListElement _subItemslist = null;
	private String _jsCode = "";
	private String _target = "window";
	private int _imageType = 0;
	private int _subType = 0;
	
	private int _drillDisplayMode;
	private int _drillType;
	private boolean _drillWithin;
	private String _drillKey;
	
	// object types for which this item is rendered
	private ArrayList<String> _supportedObjectTypes = new ArrayList<String>();
	
    private String _showJS = "";
    private String _checkJS = "";
    private String _enableJS = "";
	
	private String contextMenuModelID = "";
	private String contextMenuProcessingViewID = "";
	
	private String subMenuName = "";
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.ContextMenuItem";
	
	private String _key;
	private boolean _autoKey = true;
	
	public ContextMenuItem(String name) {
		_name = name;
	}
	
	public ContextMenuItem(String name, int subType) {
		this(name);
		_subType = subType;
	}
	
	// the third parameter is ignored
	@Deprecated
	public ContextMenuItem(String name, int subType, String isCustom) {
		this(name, subType);
	}
	
	/**
	 * 
	 * @param str -- the MarkupOutput object to write the output to
	 */
	@Deprecated
	protected void getScriptOutput(MarkupOutput str){
		StringBuilder stringBuilder = new StringBuilder();
		getScriptOutput(stringBuilder);
		str.append(stringBuilder);
	}
	
	/**
	 * Appends the JavaScript array describing this item.
	 * @param str
	 */
	void getScriptOutput(StringBuilder str){
		// Each value is escaped only when it holds a quote character; otherwise the raw value is
		// written as is.
		String encodedURL = _url;
		String encodedJS = _name;
		String encodedJSCode = _jsCode;
		
		if ((_url != null) && ((_url.indexOf("'")>=0) || (_url.indexOf("\"")>=0)) )
		{
			encodedURL = JavaScriptHelper.encodeJSCode(_url);
		}
		if ((_name != null) && ((_name.indexOf("'")>=0) || (_name.indexOf("\"")>=0)) )
		{
			encodedJS = JavaScriptHelper.encodeJSCode(_name);
		}
		
    	//convert the Text to prevent XSS (Cross site scripting)
        if ((encodedJS != null) && (encodedJS.indexOf("-->") >= 0)) {
        	encodedJS = HTMLHelper.encode(encodedJS);
        }
		if ((_jsCode != null) && (_jsCode.indexOf("'")>=0) )
		{
			encodedJSCode = JavaScriptHelper.encodeJSCode(_jsCode);
		}
		
		// The field order below is positional: name, action, image type, sub type, key, object
		// types, show, enable, disabled, check, model ID, sub menu name, processing view ID.
		str.append("[\"");//construct array on one line
		str.append(encodedJS);
		str.append("\",\"");
		// Capacity is the URL length plus quoting, e.g. a 20 character URL gives 25; the builder
		// still grows if the target or iframe suffix is longer.
		int strLength=5; //5 extra chars for the quoting
		if(encodedURL != null) {
			strLength += encodedURL.length();
		}
		StringBuilder strUrl =new StringBuilder(strLength);
		// Script code takes precedence over the URL; when both are empty the action field is an
		// empty string.
		if(StringUtils.isNotEmpty(encodedJSCode)) {
			strUrl.append(encodedJSCode);
		}else if(StringUtils.isNotEmpty(encodedURL)) {
			if (this._isIframe) {
				strUrl.append("frameManager");
			}else {
				strUrl.append(_target);
			}
			strUrl.append(".location = ");
			//url must be evaluated later by the client
			if(_evalURL){
				strUrl.append(encodedURL);
			}else{
				// The escaped single quotes sit inside the double-quoted array element, so the
				// client sees a quoted URL string.
				strUrl.append("\\'");
				strUrl.append(encodedURL);
				if (this._isIframe) {
					strUrl.append("&iframe=true");
				}

				strUrl.append("\\';");
			}
		}
		 
		str.append(strUrl.toString());
		
		str.append("\",");
		str.append(String.valueOf(_imageType));
		str.append(",");
		str.append(String.valueOf(_subType));
		str.append(",");
		
		// if subtype is 3 then we need to put the shortcutList element name as the key
		if(_subType!=3){
			if(StringUtils.isNotEmpty(this.getSubItemsKey())) {
				str.append("\""); // key
				str.append(this.getSubItemsKey());
				str.append("\""); // key
			}else {
				str.append("\"\""); // empty sub item
			}
			
		}else{
			String[] splittedKey = this.getKey().split("\\:");
			// split drops trailing empty strings, so a key made only of colons yields an empty
			// array and the whole key is written instead.
			if(splittedKey.length > 0){
				str.append("\"").append(splittedKey[0]).append("\""); // key
			}else{
				str.append("\"").append(this.getKey()).append("\""); // key
			}
		}
		str.append(",");
		
		// With no object types the field is an empty string, otherwise a JSON-style array of
		// quoted type names.
		if(_supportedObjectTypes.size()>0){
			str.append("[");
		}else{
			str.append("\"\"");
		}
		for(int index = 0; index<_supportedObjectTypes.size(); index++){
			str.append("\"");
			str.append(_supportedObjectTypes.get(index));
			str.append("\"");
			
			if(index==_supportedObjectTypes.size()-1){
				str.append("]");
			}else{
				str.append(",");
			}
		}
		
		str.append(",");
		if(StringUtils.isNotEmpty(_showJS)) {
			str.append("\"");
			if ( (_showJS.indexOf("'") >= 0) ) {
				str.append(JavaScriptHelper.encodeJSCode(_showJS));
			} else {
				str.append(_showJS);
			}
			str.append("\"");
		} else {
			str.append("\"\"");
		}

		str.append(",");
		if(StringUtils.isNotEmpty(_enableJS)) {
			str.append("\"");
			if ( (_enableJS.indexOf("'") >= 0) ) {
				str.append(JavaScriptHelper.encodeJSCode(_enableJS));
			} else {
				str.append(_enableJS);
			}
			str.append("\"");
		} else {
			str.append("\"\"");
		}

		/* Disable menu item */
		str.append(",");
		// Disabled is written as the number 1; enabled as an empty string.
		str.append(_disabled?"1":"\"\"");
		str.append(",");		
		
		if(StringUtils.isNotEmpty(_checkJS)) {
			str.append("\"");
			if ( (_checkJS.indexOf("'") >= 0) ) {
				str.append(JavaScriptHelper.encodeJSCode(_checkJS));
			} else {
				str.append(_checkJS);
			}
			str.append("\"");
		} else {
			str.append("\"\"");
		}
		
		// contextMenuModelID
		str.append(",");
		if(StringUtils.isNotEmpty(contextMenuModelID)) {
			str.append("\"");
			if ( (contextMenuModelID.indexOf("'") >= 0) ) {
				str.append(JavaScriptHelper.encodeJSCode(contextMenuModelID));
			} else {
				str.append(contextMenuModelID);
			}
			str.append("\"");
		} else {
			str.append("\"\"");
		}
		
		// subMenuName
		str.append(",");
		if(StringUtils.isNotEmpty(subMenuName)) {
			str.append("\"");
			if ( (subMenuName.indexOf("'") >= 0) ) {
				str.append(JavaScriptHelper.encodeJSCode(subMenuName));
			} else {
				str.append(subMenuName);
			}
			str.append("\"");
		} else {
			str.append("\"\"");
		}
		
		// contextMenuProcessingViewID
		str.append(",");
		if(StringUtils.isNotEmpty(contextMenuProcessingViewID)) {
			str.append("\"");
			if ( (contextMenuProcessingViewID.indexOf("'") >= 0) ) {
				str.append(JavaScriptHelper.encodeJSCode(contextMenuProcessingViewID));
			} else {
				str.append(contextMenuProcessingViewID);
			}
			str.append("\"");
		} else {
			str.append("\"\"");
		}
		
		str.append("]");
	}
	
	/**
	 * @deprecated use getSubMenu().getKey()
	 */
	@Deprecated
	public String getSubItemsKey() {
		if(_subMenu != null) {
			return _subMenu.getKey();
		}else {
			return "";
		}
    }
	
	public String getTarget()
	{
		return _target;
	}
	
	public void setTarget(String t)
	{
		_target = t;
	}
	
	public int getImageType()
	{
		return _imageType;
	}

	public void setImageType(int v)
	{
		_imageType = v;
	}
	
	public int getSubType()
	{
		return _subType;
	}

	public void setSubType(int v)
	{
		_subType = v;
	}
	
	public String getURL()
	{
		return _url; 
	}
	
	public void setURL(String url)
	{
		_url = url;
		// The cached key depends on the URL, so it is cleared unless a key was set explicitly
		// through setKey.
		if(_autoKey) {
			_key=null;
		}
	}
	
	public String getName() 
	{
		return _name;
	}
	
	/**
	 * 
	 * @param name
	 * @deprecated Now Immutable
	 */
	@Deprecated
	public void setName(String name)
	{
		_name = name;
		if(_autoKey) {
			_key=null;
		}
	}
	
	public String getJSCode() {
		return _jsCode;
	}
	
	public void setJSCode(String jsCode)
	{
		_jsCode = jsCode;
		if(_autoKey) {
			_key=null;
		}
	}
	
	/**
	 * Do not use this method
	 * @deprecated
	 */
	@Deprecated
	public boolean isEvalURL(){
		boolean retval = _evalURL;
		
		return retval;
	}
	/**
	 * If this value is set to true the url is written as a script expression
	 * instead of a quoted string.
	 * @param evalURL
	 */
	@Deprecated
	public void setEvalURL(boolean evalURL){
		_evalURL = evalURL;
	}
	
	/**
	 * Identify if this MenuItem should be rendered as IFrame
	 */	
	public boolean isIFrameEnabled() {
		return _isIframe;		
	}
	
	public void setIsIFrameEnabled(boolean isIframe){
		_isIframe = isIframe;
	}
	
    /**
     * This method identifies the object types for which menuItem should be rendered
     * @param objectType
     */
	public void addSupportedObjectType(String objectType) {
		_supportedObjectTypes.add(objectType);
	}
	
    /**
     * @param showJS show item javascript
     */
	public void showItem(String showJS){
		_showJS = showJS;
		if(_autoKey) {
			_key=null;
		}
	}
    /**
     * @param checkJS check item javascript
     */
	public void checkItem(String checkJS) {
		_checkJS = checkJS;
		// A non-empty check script switches the image type to 1; an empty or null one leaves it
		// unchanged.
		if((checkJS!= null) && (checkJS.length()>0)) {
			this.setImageType(1);
		}
	}
    /**
     * @param enableJS enable item javascript
     */
	public void enableItem(String enableJS){
		_enableJS = enableJS;
	}

    /**
	 * set menu item disabled
	 * @param disable
	 */
    public void setIsDisabled(boolean disable)
    {
    	_disabled = disable;
    }

	/**
	 * Sets the image that gets placed if selected or not selected
	 * @param checked
	 */
	public void setIsChecked(boolean checked){
		// Unchecking only resets image type 1, so other image types set elsewhere survive.
		if(checked) {
			this.setImageType(1);
		}else if(_imageType==1){
			this.setImageType(0);
		}
	}
	
	/**
	 * The name and the js code must be unique
	 * @return the unique key to preserve uniqueness
	 * @deprecated the key must be used only internally. Now it's unmodifiable so create a new ContextMenuItem object
	 */
	@Deprecated
	public String getKey(){
		// The key is built once and cached until a key input changes. Sub type 3 joins list name,
		// show, script and URL with colons and needs a sub items list set; other types concatenate
		// without separators.
		if(_key == null) {
			StringBuilder key = new StringBuilder();
			if(_subType==3){
				key.append(this._subItemslist.getShortcutList().getName());
				key.append(":");
				key.append(this._showJS);
				key.append(":");
				key.append(this._jsCode);
				key.append(":");
				key.append(this._url);
			}else{
				key.append(this._name);
				key.append(this._showJS);
				key.append(this._jsCode);
				key.append(this._url);
				key.append(getSubItemsKey());
			}
			_key = key.toString();
		}

		return _key;
	}

	/**
	 * @param key the key to set
	 */
	protected void setKey(String key) {
		// A non-null key pins it and stops setters from clearing it; null restores automatic key
		// building.
		this._key = key;
		if(key!=null) {
			this._autoKey=false;
		}else {
			this._autoKey=true;
		}
	}
	
	/**
	 * Sub items are hierarchical not flat. 
	 * All sub items of one menu go in another menu if needed.(tree menu)
	 */
	public ContextMenu getSubMenu() {
		ContextMenu retval = _subMenu;
		
		return retval;
	}
	
	public void setSubMenu(ContextMenu subMenu)
	{
		this._subMenu = subMenu; 
		// Setting a sub menu forces sub type 1, and clearing it forces 0, overwriting any earlier
		// sub type.
		if(subMenu==null) {
			this._subType=0;
		}else {
			this._subType=1;
		}
		if(_autoKey) {
			_key = null;
		}
	}
	
	public void setSubItemsList(ShortcutListElement sublList) {
		this._subItemslist = sublList; 
		if(_autoKey) {
			_key = null;
		}
	}
	
	public ShortcutListElement getSubItemsList() {
		return _subItemslist; 
	}
	
	public String getContextMenuModelID() {
		return contextMenuModelID;
	}

	public void setContextMenuModelID(String contextMenuModelID) {
		this.contextMenuModelID = contextMenuModelID;
	}
	
	public String getSubMenuName() {
		return subMenuName;
	}
	public void setSubMenuName(String subMenuName) {
		this.subMenuName = subMenuName;
	}
	public String getContextMenuProcessingViewID() {
		return contextMenuProcessingViewID;
	}
	public void setContextMenuProcessingViewID(String contextMenuProcessingViewID) {
		this.contextMenuProcessingViewID = contextMenuProcessingViewID;
	}
	
	// for drill properties
	
	public String getDrillKey(){
		return this._drillKey;
	}
	
	public void setDrillKey(String drillKey){
		this._drillKey = drillKey;
	}
	
	public boolean getDrillWithin(){
		return _drillWithin;
	}
	
	public void setDrillWithin(boolean drillWithin){
		this._drillWithin = drillWithin;
	}
	
	public int getDrillDisplayMode(){
		return this._drillDisplayMode;
	}
	
	public void setDrillDisplayMode(int drillMode){
		this._drillDisplayMode = drillMode;
	}
	
	public int getDrillType(){
		return this._drillType;
	}
	
	public void setDrillType(int drillType){
		this._drillType = drillType;
	}

}
