package com.ralrerix.web.app.gui;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JavaScriptHelper;
import com.ralrerix.web.beans.MarkupOutput;

import java.util.ArrayList;

/**
 * THis is the definition of the context menu item.
 * Each context menu item can be an individual item or a container for sub menu items.
 */
public class ContextMenuItem {
	
	/**
	 * the Caption of the menu item
	 */
	private String _name ;
	/**
	 * the URL to be executed when the menu is clicked
	 */
	private String _url = "";
	/**
	 * if the url should be evaluated before building the context menu.
	 */
	private boolean _evalURL = false;
	/**
	 * Link this option to an iframe.  If so, the showJS, enableJS, checkJS will be applied
	 * to the iframe manager object's bind.  Allows for enabling certain iframe options
	 * where necessary
	 */
	private boolean _isIframe = false;
	/**
	 * if this item is disabled
	 */
	private boolean _disabled = false;
	/**
	 * container for the sub menu if the menu item is a container.
	 */
	private ContextMenu _subMenu = null;
	
	/**
	 * container for the shortcuts sub menu if the menu item is a shortcuts container
	 */
	private ShortcutListElement _subItemslist = null;
	
	/**
	 * if this option is a javascript code, which needs to be executed.
	 */
	private String _jsCode = "";
	/**
	 * the frame or window that this URL will open into
	 */
	private String _target = "window";
	/**
	 * the type of the context menu item. Normal, checkedCheckBox, emptyCheckBox or Radio button.
	 */
	private int _imageType = 0;
	
	/**
	 * the sub type of the menu item, normal menu item, container for sub menu items, drilling, transaction, visualization or shortcuts...
	 */
	private int _subType = 0;
	
	/**
	 * Tells what kind of action to perform when selecting this drill option. Used for okToDrillWith only.
	 */
	private int _drillDisplayMode;

	/**
	 * Tells which type of drilling to perform. Used for okToDrillWith only.
	 */
	private int _drillType;
		
	/**
	 * Used for okToDrillWith only.
	 */
	private boolean _drillWithin;
	
	/**
	 * The key of the drill option. Used for okToDrillWith only.
	 */
	private String _drillKey;
	
	/**
	 * A list containing supported object uppercase names of object
	 * types (e.g. ATTRIBUTEELEMENT) for an element to be enabled.
	 */
	private ArrayList<String> _supportedObjectTypes = new ArrayList<String>();
	
	/**
	 * A java script code that is evaluated before the menu is rendered to the client
	 * to decide the show/hide status for this option.
	 */
	private String _showJS = "";

	/**
	 * A java script code that is evaluated before the menu is rendered to the client
	 * to decide the checked/unchecked status for this option.
	 */
	private String _checkJS = "";

	/**
	 * A java script code that is evaluated before the menu is rendered to the client
	 * to decide the enable/disable status for this option.
	 */
	private String _enableJS = "";
	
	/**
	 * This complex property defines model-ID of the context menu which this item calls
	 */
	private String contextMenuModelID = "";
	
	/**
	 * This is a container for complex property id that defines the view ID which a
	 * context menu belongs to
	 */
	private String contextMenuProcessingViewID = "";
	
	/**
	 * Is used to build sub menu name
	 */
	private String subMenuName = "";
	
	/**
	 * Class name for this object.
	 */
	private static final String CLASS_NAME =  "com.ralrerix.web.app.gui.ContextMenuItem";
	
	/**
	 * Cached identity of this item, built lazily by getKey. Null means it is rebuilt on the next
	 * getKey call.
	 */
	private String _key;
	/**
	 * this will tell if the key was auto generated or not
	 */
	private boolean _autoKey = true;
	
	/**
	 * 
	 * @param name
	 * 		the caption of the Menu option.
	 */
	public ContextMenuItem(String name) {
		// Only the caption is set. The URL and JS code stay empty, the target stays "window", and
		// image type and sub type stay 0.
		_name = name;
	}
	/**
	 * 
	 * @param name
	 * 		the caption of the Menu option.
	 * @param subType 
	 * 		the sub type of the menu item, normal menu item, container for sub menu items, drilling, transaction, visualization or shortcuts...
	 * 
	 */
	public ContextMenuItem(String name, int subType) {
		this(name);
		// Applied after the one-argument constructor, so the caption is already set.
		_subType = subType;
	}
	/**
	 * 
	 * @param name
	 * 		the caption for this menu option
	 * @param subType
	 * 		the sub type of the menu item, normal menu item, container for sub menu items, drilling, transaction, visualization or shortcuts...
	 * @param contextMenuModelID
	 *      not used; set the model id with setContextMenuModelID
	 */
	public ContextMenuItem(String name, int subType, String contextMenuModelID) {
		// contextMenuModelID is ignored here; the model id stays empty until setContextMenuModelID
		// is called.
		this(name, subType);
	}
	/**
	 * get the javascript code for this menu, surrounded by the brackets '[' and ']'.
	 * 
	 * @param markup
	 * 		The markup to add the output to
	 */
	protected void getScriptOutput(MarkupOutput markup) {
		 StringBuilder buff = new StringBuilder();
		 // The item is built into a local buffer and handed to the markup in a single append.
		 getScriptOutput(buff);
		 markup.append(buff);
	}
	
	/**
	 * get the javascript code for this menu, surrounded by the brackets '[' and ']'.
	 * 
	 * @param buff
	 * 		the string builder to add the javascript code to
	 */
	void getScriptOutput(StringBuilder buff) {
		// Local copies so the encoding below never changes the fields; getKey keeps seeing the raw
		// values.
		String url		= _url;
		String name	= _name;
		String jsCode	= _jsCode;
	 	 
		// Do encoding for all the strings that will be sent to the context menu
		// condition to encode quotes in the varibles
	 	if ((url != null) && (url.indexOf("'") >= 0) )
	 		url = JavaScriptHelper.encodeJSCode(url);
	 	// A caption is encoded only when it holds a single quote; other captions go out unchanged.
	 	if ((name != null) && (name.indexOf("'") >= 0))
	 		name = JavaScriptHelper.encodeJSCode(name);
	 	
	 	// This runs after the quote encoding, so the HTML encoding applies to the already
	 	// quote-encoded caption.
	 	if ((name != null) && (name.indexOf("-->") >= 0) )
	 		name = HTMLHelper.encode(name);

	 	if ((jsCode != null) && (jsCode.indexOf("'") >= 0) )
	 		jsCode = JavaScriptHelper.encodeJSCode(jsCode);
		 
	 	 // Writes a 13-element array: caption, action, image type, sub type, sub-items key, object
	 	 // types, showJS, enableJS, disabled, checkJS, model id, sub menu name, view id. For
	 	 // caption "Open" and url "a.htm" with nothing else set: ["Open","window.location =
	 	 // \'a.htm\';",0,0,"","","","","","","","",""].
	 	 buff.append("[\"");
		 buff.append(name);
		 buff.append("\",\"");
		 // The 5 extra characters are only initial headroom; the builder grows as needed.
		 StringBuilder action = new StringBuilder(url != null ? url.length() + 5 :5);
		 // JS code takes precedence over the URL. With both empty the action is an empty string.
		 if (StringUtils.isNotEmpty(jsCode))
		 {
			 action.append(jsCode);
		 }
		 else if(StringUtils.isNotEmpty(url))
		 {
			 // The iframe case always targets frameManager and ignores _target.
			 if (_isIframe)
				{
					action.append("frameManager");
				}
				else
				{
					action.append(_target);
				}
				action.append(".location = ");
				// The URL is inserted as a raw expression, with no quotes, no trailing semicolon
				// and no iframe flag.
				if(_evalURL)
				{
					action.append(url);
				}
				else
				{
					// Written as \' so the single quotes survive inside the double-quoted array
					// element.
					action.append("\\'");
					action.append(url);
					if (_isIframe)
					{
						action.append("&iframe=true");
					}
					action.append("\\';");
				}
		 }
		 buff.append(action.toString());
		 buff.append("\",");
		 buff.append(String.valueOf(_imageType));
		 buff.append(",");
		 buff.append(String.valueOf(_subType));
		 buff.append(",");
		 // Sub type 3 is the shortcuts container, whose key is taken from the shortcut list.
		 if (_subType != 3)
		 {
			 if (StringUtils.isNotEmpty(getSubItemsKey()))
			 {
		    	 buff.append("\"");
		    	 buff.append(getSubItemsKey());
		    	 buff.append("\"");
			 }
			 else
			 {
				 buff.append("\"\"");				 
			 }
		 }
		 else
		 {
			 // For sub type 3, getKey starts with the shortcut list name, so the first segment is
			 // that name. This needs _subItemslist to be set unless setKey was called. The array
			 // is empty only when the key is all colons, e.g. ":::".
			 String[] sep = getKey().split(":");
			 if (sep.length > 0)
			 {
				 buff.append("\"").append(sep[0]).append("\"");
			 }
			 else
			 {
				 buff.append("\"").append(getKey()).append("\"");				 
			 }
		 }
		 buff.append(",");
		 // An empty list is written as "" and a non-empty one as a bracketed list, e.g.
		 // ["ATTRIBUTEELEMENT","METRIC"], in insertion order.
		 if (_supportedObjectTypes.size() > 0)
		 {
			buff.append("[");
		 }
		 else
		 {
			buff.append("\"\"");
		 }
		 
		 for(int i = 0; i < _supportedObjectTypes.size(); i ++)
		 {
	    	 buff.append("\"");
	    	 buff.append(_supportedObjectTypes.get(i));
	    	 buff.append("\"");
	    	 if (i == _supportedObjectTypes.size() - 1)
	    	 {
	    		 // The closing bracket is written only after the last entry.
	    		 buff.append("]");
	    	 }
	    	 else
	    	 {
	    		 buff.append(",");
	    	 }
		 }
		 buff.append(",");
		 // This pattern repeats for enableJS, checkJS, model id, sub menu name and view id. A
		 // value is encoded only when it holds a single quote. An empty value still writes "" so
		 // the later positions stay fixed.
		 if (StringUtils.isNotEmpty(_showJS))
		 {
	    	 buff.append("\"");
	    	 if (_showJS.indexOf("'") >= 0)
	    	 {
	    		 buff.append(JavaScriptHelper.encodeJSCode(_showJS));
	    	 }
	    	 else
	    	 {
	    		 buff.append(_showJS);
	    	 }
	    	 buff.append("\"");
		 }
		 else
		 {
			 buff.append("\"\"");
		 }
		 buff.append(",");
		 if (StringUtils.isNotEmpty(_enableJS))
		 {
	    	 buff.append("\"");
	    	 if (_enableJS.indexOf("'") >= 0)
	    	 {
	    		 buff.append(JavaScriptHelper.encodeJSCode(_enableJS));
	    	 }
	    	 else
	    	 {
	    		 buff.append(_enableJS);
	    	 }
	    	 buff.append("\"");
		 }
		 else
		 {
			 buff.append("\"\"");
		 }
		 buff.append(",");
		 // A disabled item is written as the number 1, an enabled one as "".
		 buff.append(_disabled ? "1" : "\"\"");
		 buff.append(",");
		 if (StringUtils.isNotEmpty(_checkJS))
		 {
			 buff.append("\"");
			 if (_checkJS.indexOf("'") >= 0)
			 {
				 buff.append(JavaScriptHelper.encodeJSCode(_checkJS));
			 }
			 else
			 {
				 buff.append(_checkJS);
			 }
			 buff.append("\"");
			 
		 }
		 else
		 {
			 buff.append("\"\"");
		 }
		 buff.append(",");
		 
		 if (StringUtils.isNotEmpty(contextMenuModelID))
		 {
			 buff.append("\"");
			 if (contextMenuModelID.indexOf("'") >= 0)
			 {
				 buff.append(JavaScriptHelper.encodeJSCode(contextMenuModelID));
			 }
			 else
			 {
				 buff.append(contextMenuModelID);
			 }
			 buff.append("\"");
		 }
		 else
		 {
			 buff.append("\"\"");
		 }
		 
		 buff.append(",");
		 if (StringUtils.isNotEmpty(subMenuName))
		 {
			 buff.append("\"");
			 if (subMenuName.indexOf("'") >= 0)
			 {
				 buff.append(JavaScriptHelper.encodeJSCode(subMenuName));
			 }
			 else
			 {
				 buff.append(subMenuName);
			 }
			 buff.append("\"");
		 }
		 else
		 {
			 buff.append("\"\"");
		 }
		 
		 buff.append(",");
		 if (StringUtils.isNotEmpty(contextMenuProcessingViewID))
		 {
			 buff.append("\"");
			 if (contextMenuProcessingViewID.indexOf("'") >= 0)
			 {
				 buff.append(JavaScriptHelper.encodeJSCode(contextMenuProcessingViewID));
			 }
			 else
			 {
				 buff.append(contextMenuProcessingViewID);
			 }
			 buff.append("\"");
		 }
		 else
		 {
			 buff.append("\"\"");
		 }
		 
		 buff.append("]");
		 
	}

	/**
	 * get the key of the sub items.
	 * 
	 * @return
	 * 		get the key for the sub items menu
	 */
	public String getSubItemsKey() {
		// Returns "" rather than null so getKey and the script output never contain "null".
		if (_subMenu != null)
		{
			return _subMenu.getKey();
		}
		return "";
	}
	/**
	 * Get the target were to open the URL associated to this context menu.
	 * 
	 * @return
	 * 		the name of the window to open the URL associated to this context menu.
	 */
	public String getTarget() {
		return _target;
	}
	/**
	 * Set the target were to open the URL associated to this context menu.
	 * 
	 * @param target
	 * 		the name of the target to be opened to open the URL 
	 */
	public void setTarget(String target) {
		// The target is used only for a non-empty URL with no JS code and no iframe. It is not
		// part of the key.
		this._target = target;
	}
	/**
	 * get the image type of this menu.
	 * The image type indicates the image will be used for this type of context menu.
	 * The menu maybe normal, checked or unchecked.
	 * 
	 * @return
	 * 		the image type of this menu, one of
	 * 		<ul>
	 * 		<li> ContextMenuUtils.contextMenuNormalElem
	 * 		<li> ContextMenuUtils.contextMenuCheckedCheckBox
	 * 		<li> ContextMenuUtils.contextMenuEmptyCheckBox
	 * 		<li> ContextMenuUtils.contextMenuCheckedRadio
	 * 		<li> ContextMenuUtils.contextMenuEmptyRadio
	 *	</ul>
	 */
	public int getImageType() {
		return _imageType;
	}
	/**
	 * Set the image type of this menu.
	 * The image type indicates the image will be used for this type of context menu.
	 * The menu maybe normal, checked or unchecked.
	 * @param imageType
	 * 		The image type for this menu, one of
	 * 		<ul>
	 * 		<li> ContextMenuUtils.contextMenuNormalElem
	 * 		<li> ContextMenuUtils.contextMenuCheckedCheckBox
	 * 		<li> ContextMenuUtils.contextMenuEmptyCheckBox
	 * 		<li> ContextMenuUtils.contextMenuCheckedRadio
	 * 		<li> ContextMenuUtils.contextMenuEmptyRadio
	 *	</ul>     
	 */
	public void setImageType(int imageType) {
		_imageType = imageType;
	}
	/**
	 * Get the sub-menu type of this item.
	 * Menu items may have sub menus, or contain the definition of a drill, transaction or visualization item.
	 * 
	 * @return
	 *      the sub menu type
	 */
	public int getSubType() {
		return _subType;
	}
	/**
	 * Set the sub-menu type of this item.
	 * Menu items may have sub menus, or contain the definition of a drill, transaction or visualization item.
	 * Set this value to:
	 * <ul>
	 * <li> SUBTYPE_NORMAL
	 * <li> SUBTYPE_DRILL
	 * <li> SUBTYPE_TRANSACTION
	 * <li> SUBTYPE_VISUALIZE
	 * </ul>
	 * @param subType 
	 * 		the sub menu type 
	 */
	public void setSubType(int subType) {
		// This does not clear a cached key, so a key built under the old sub type is kept.
		this._subType = subType;
	}
	/**
	 * Get the url associated with this item menu.
	 * Once selected this option should cause the url to be executed.
	 * @return
	 * 		the url associated with this menu item
	 */
	public String getURL() {
		return _url;
	}
	/**
	 * Set the url associated with this item menu.
	 * Once selected this option should cause the url to be executed.
	 * 
	 * @param url
	 * 		the url to be set for this menu.
	 */
	public void setURL(String url) {
		_url = url;
		// The URL is part of the auto key, so the cached key is dropped. An explicit key from
		// setKey is kept.
		if(_autoKey) {
			_key = null;
		}
	}
	
	/**
	 * get the caption of this menu item
	 * @return
	 * 		the display name for this menu.
	 */
	public String getName() {
		return _name;
	}
	
	/**
	 * Set the caption for this menu item
	 * @param name
	 * 		the display name to be set for this menu.
	 */
	public void setName(String name) {
		_name = name;
		if(_autoKey) {
			_key = null;
		}
	}

	/**
	 * GetJSCode
	 * Get the JS code associated with this item menu.
	 * Once selected this option should execute this JS code.
	 * @return
	 * 		the JS code associated with this menu item
	 */
	public String getJSCode() {
		return _jsCode;
	}
	
	/**
	 * Set the JS code associated with this item menu.
	 * Once selected this option should execute this JS code.
	 * 
	 * @param jsCode
	 * 		the JS code to be set for this menu.
	 */
	public void setJSCode(String jsCode) {
		_jsCode = jsCode;
		if (_autoKey)
		{
			_key = null;
		}
	}
	
	/**
	 * This function returns if the menu item URL will be treated as a JavaScript statement
	 * @return true if the menu item url is JavaScript, false if the menu item url is just an url
	 */
	public boolean isEvalURL() {
		return _evalURL;
	}

	/**
	 * This function sets if the menu item URL will be treated as a JavaScript statement
	 * @param evalURL true if the menu item url is JavaScript, false if the menu item url is just an url
	 */
	public void setEvalURL(boolean evalURL) {
		// Not part of the key, so the cached key is left alone.
		_evalURL = evalURL;
	}
	
	/**
	 * Returns if this menu item is linked into an iframe
	 * @return true if iframe is enabled, false if not
	 */
	public boolean isIFrameEnabled()
	{
		return _isIframe;
	}
	
	/**
	 * Set is this menu item is linked into an iframe
	 * @param state
	 * 		state if the iframe is enabled true or not false
	 */
	public void setIsIFrameEnabled(boolean state)
	{
		_isIframe = state;
	}
	
	/**
	 * Add a supported object type, when checking the items status.
	 * 
	 * @param supportedObjectType
	 * 		the supported object type to be added to the item
	 */
	public void addSupportedObjectType(String supportedObjectType)
	{
		// Duplicates are kept, and the entries are written in the order added.
		_supportedObjectTypes.add(supportedObjectType);
	}
	
	/**
	 * Set the show JS on the item to decide if it is shown or not.
	 * 
	 * @param showJS
	 * 		the show JS to be set for the item.
	 */
	public void showItem(String showJS)
	{
		// showJS is part of the auto key, so the cached key is dropped.
		_showJS = showJS;		
		if(_autoKey) {
			_key = null;
		}
	}
	/**
	 * Set if this menu is checked or not.
	 * 
	 */
	public void checkItem(String checkJS)
	{
		_checkJS = checkJS;		
		
		// A non-empty checkJS forces image type 1 so the checkbox image is always shown; null or
		// "" leaves the image type unchanged.
		if (checkJS != null && checkJS.length() > 0) {
			// Check the box icon will appear even if it is not selcted
			this.setImageType(1);
		}
	}
	/**
	 * Set if this menu is enabled or not.
	 * Enabled meaning it can be selected.
	 */
	public void enableItem(String enableJS)
	{
		// enableJS is not part of the key.
		_enableJS = enableJS;
	}

	/**
	 * Set the boolean for a disabled menu item.
	 * 
	 */
	public void setIsDisabled(boolean isDisabled)
	{
		_disabled = isDisabled;
	}

	/**
	 * Set the boolean for a checked item.
	 * 
	 */
	public void setIsChecked(boolean isChecked)
	{
		// Unchecking resets to 0 only when the type is 1, so other image types such as radio stay
		// as they are.
		if (isChecked)
		{
			this.setImageType(1);
		}
		else
		{
			if (_imageType == 1)
			{
				this.setImageType(0);
			}
		}
	}

	public String getKey() {
		// Built once and cached until a key-affecting setter clears it in auto mode.
		if(_key == null) {
			if( _subType == 3)
			{
				// Sub type 3 requires a shortcuts list, or this dereferences null. With list name
				// "Recent", jsCode "f()" and the rest empty, the key is "Recent::f():".
				_key = this._subItemslist.getShortcutList().getName() + ":" + this._showJS + ":" + this._jsCode + ":" + this._url;
			}
			else
			{
				// The parts are joined with no separator. Caption "Open" and url "a.htm" give
				// "Opena.htm".
				_key = _name + _showJS + _jsCode + _url + getSubItemsKey();
			}
		}
		return _key;
	}
		
	protected void setKey(String key) {
		_key = key;
		// A non-null key freezes the key, and the setters stop clearing it. Null returns to auto
		// mode with the key rebuilt on demand.
		if(key != null) {
			_autoKey = false;
		}
		else {
			_autoKey = true;
		}
	}
	/**
	 * get the sub-menu definition for this item.
	 * Some menu items have the sub-menu for them and others not
	 *
	 * @return
	 *  the container for the sub menu defined for this menu item, or null ifthis menu item does not have a sub menu.
	 * 
	 */
	public ContextMenu getSubMenu() {
		return _subMenu;
	}
	/**
	 * set the sub-menu definition for this item.
	 * Some menu items have the sub-menu for them and others not
	 * @param menu
	 * 		set the sub-menu for this menu item, or null to clear this menu item's sub menu definition.
	 */
	public void setSubMenu(ContextMenu menu) {
		_subMenu = menu;
		// This overwrites any sub type set earlier, e.g. 3 becomes 0 or 1.
		if(menu == null) {
			_subType = 0; // not type
		}
		else {
			_subType = 1; // child menu;
		}
		if (_autoKey)
		{
			_key = null;
		}
	}
	/**
	 * Set the sub-items list for this item.
	 * Some menu items have the sub-items list for them and others not
	 * @param List
	 * 		set the sub-items list for this menu item, or null to clear this menu item's sub items list definition.
	 */
	public void setSubItemsList(ShortcutListElement List) {
		_subItemslist = List;
		// The shortcuts list name is part of the sub type 3 key, so the cached key is dropped.
		if (_autoKey)
		{
			_key = null;
		}
	}
	
	/**
	 * Get the sub-items list for this item.
	 * @return
	 * 		the sub-items list for this menu item, or null if it has none.
	 */
	public ShortcutListElement getSubItemsList() {
		return _subItemslist;
	}
	
	public String getContextMenuModelID() {
		return contextMenuModelID;
	}
	
	public void setContextMenuModelID(String modelID) {
		contextMenuModelID = modelID;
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
	
	public void setContextMenuProcessingViewID(String processingViewID) {
		contextMenuProcessingViewID = processingViewID;
	}
	/**
	 * get the key associated with the drill definition for this item.
	 * @return
	 *      the drill key
	 */
	
	public String getDrillKey() {	
		return this._drillKey;
	}
	
	/**
	 * Set the key associated with the drill definition for this item.
	 * 
	 * @param drillKey
	 * 		the drill key
	 */
	
	public void setDrillKey(String drillKey) {
		this._drillKey = drillKey;
	}
	
	/**
	 * get whether drill within is on or off.
	 * @return
	 *      true if drill within is on
	 */
	
	public boolean getDrillWithin() {	
		return this._drillWithin;
	}
	
	/**
	 * Set whether drill within is on or off.
	 * 
	 * @param drillWithin
	 * 		true to turn drill within on
	 */
	
	public void setDrillWithin(boolean drillWithin) {
		this._drillWithin = drillWithin;
	}
	
	/**
	 * get the drill display mode.
	 * @return
	 *      the drill display mode
	 */
	
	public int getDrillDisplayMode() {	
		return this._drillDisplayMode;
	}
	
	/**
	 * Set the drill display mode
	 * 
	 * @param drillDisplayMode
	 * 		the drill display mode
	 */
	
	public void setDrillDisplayMode(int drillDisplayMode) {
		this._drillDisplayMode = drillDisplayMode;
	}
	
	/**
	 * get the drill type.
	 * @return
	 *      the drill type
	 */
	
	public int getDrillType() {	
		return this._drillType;
	}
	
	/**
	 * Set the drill type
	 * 
	 * @param drillType
	 * 		the drill type
	 */
	
	public void setDrillType(int drillType) {
		this._drillType = drillType;
	}
}
