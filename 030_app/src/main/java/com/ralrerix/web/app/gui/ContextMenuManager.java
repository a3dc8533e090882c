package com.ralrerix.web.app.gui;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.ShortcutListSet;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.transform.Transform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ContextMenuManager builds the browser context menus of a page.
 */
public class ContextMenuManager {
	/**
	 * Used as the JavaScript variable name of the item array and as the trigger attribute value.
	 */
	private String _name = "aMenuItems";//the default
	private AppContext _appContext = null;
	private ShortcutListSet _menusDefinition = null;
	
	private ArrayList<ContextMenu> menus = new ArrayList<ContextMenu>();
	
	/**
	 * Shared with every ContextMenu created here; the item order is the index order written to the
	 * page.
	 */
	private HashList<String,ContextMenuItem> _menuElements = new HashList<String,ContextMenuItem>();

	/**
	 * Compared with the current item count to decide whether getScriptOutput writes anything.
	 */
	private int _originalMenuSize = 0; // menu size at the last rendering
	
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.ContextMenuManager";
	
	/**
	 * @param name
	 * @param appContext
	 */
 	public ContextMenuManager(String name, AppContext appContext){
        this(name);
		_appContext = appContext;
    }
 	
 	/**
 	 * Creates and populates menus
 	 * @param name
 	 * @param definition
 	 * @param context
 	 */
 	public ContextMenuManager(String name, ShortcutListSet definition, TransformContext context) {
 		this(name, context.getAppContext());
 		_menusDefinition = definition;
 		buildDynamicMenus(context);
 	}
 	
 	/**
 	 * 
 	 * @param name
 	 */
 	public ContextMenuManager(String name){
        // A null name is rejected because it identifies the manager in the page.
        if(name==null) {
        	Log.logger.logp(Level.SEVERE, CLASS_NAME, "<init>", "Name provided in constructor is null.");
        	throw new IllegalArgumentException("ContextMenuManager name cannot be null, it is used to identify it in a page.");
        }
		//remove the "-" characters from the name 
		if(name.indexOf('-') >= 0) {
			_name = name.replace('-', '_');// JavaScript does not like the characters such as - .. 
										   // and could be considered operations 
										   // (case var1-var2 == var3 ..)
		}else {
			_name = name;
		}
	}
	
	/**
	 * @param appContext
	 * @deprecated Use other constructors.
	 */
	@Deprecated
	public ContextMenuManager(AppContext appContext){
		super();
		_appContext = appContext;
	}
	
	@Deprecated
	public ContextMenuManager() {
		super();
	}
	
	/**
 	 * Creates dynamic menus based on available ShortcutList definitions
 	 * previously specified.
	 * @param context
	 */
	private void buildDynamicMenus(TransformContext context) {
 		if(Log.logger.isLoggable(Level.FINE)) {
 			Log.logger.entering(CLASS_NAME, "buildDynamicMenus", context);
 		}

 		if(_menusDefinition==null) {
 			return;
 		}

 		DynamicMenusContext context2 = new DynamicMenusContext(context);

 		for(int i=0; i<_menusDefinition.size(); i++) {
 			ShortcutList shortcutList = (ShortcutList) _menusDefinition.get(i);
 			String shortcutListName = shortcutList.getName();
 			// Lists that are unnamed or named "default" get no dynamic menu.
 			if(!StringUtils.isEmpty(shortcutListName) && !"default".equals(shortcutListName)) {
 				getMenu(shortcutListName).populate(shortcutList, context2);
 			}
 		}

 		if(Log.logger.isLoggable(Level.FINE)) {
 			Log.logger.exiting(CLASS_NAME, "buildDynamicMenus");
 		}
	}
	
	/**
	 * Retrieves a ContextMenu<code>(name,key)</code> of any type identified by
	 * the <code>"name"</code>.
	 * @param String name
	 * @return ContextMenu
	 */
	public ContextMenu getDynamicMenu(String name) {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDynamicMenu", name);
		}

        if(name==null){
        	Log.logger.logp(Level.SEVERE, CLASS_NAME, "getDynamicMenu", "ContextMenu name parameter cannot be null.");
        	throw new IllegalArgumentException("ContextMenu name cannot be null.");
        }
		
		ContextMenu result = null;
		// Only dynamic menus are matched by name; the first match wins.
		for(ContextMenu menu : menus) {
			if(menu.isDynamic() && name.equals(menu.getName())) {
				result = menu;
				break;
			}
		}
		
		// not found: create a new menu with this name
		if(result == null){
			// A name not found yet gets a new menu appended to this manager.
			result = getMenu();
			result.setName(name);
		}
		
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDynamicMenu", result);
		}
		return result;
	}
	
	/**
	 * Retrieves a ContextMenu<code>(name,key)</code> of any type identified by
	 * the <code>"name"</code>.  If a menu exists for this unique name, then pull it
	 * out of the internal structure.  If a new name, new menu is created and added to
	 * the list of menus.
	 * @param String name
	 * @return ContextMenu
	 * @deprecated use getDynamicMenu(String)
	 */
	@Deprecated
	public ContextMenu getMenu(String name) {
		return getDynamicMenu(name);
	}
	
	/**
	 * Creates a new ContextMenu and adds it to this manager.
	 * @return ContextMenu
	 */
	public ContextMenu getMenu()
	{
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getMenu");
		}

		// The new menu is given its position in the list, which equals the current size.
		int index = menus.size();
		menus.add(new ContextMenu(_menuElements, index));
		ContextMenu result = menus.get(index);
		result.setManagerName(_name);
		
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getMenu", result);
		}
		return result;
	}

	/**
	 * Retrieves a ContextMenu of a specific type identified by
	 * the <code>"menuName"</code>. The menu is filled with predefined
	 * items specified by the ShortcutListSet created previously.
	 */
	public ContextMenu getMenu(String menuName, TransformContext context) {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getMenu", new Object[]{menuName, context});
		}

		ContextMenu result = getMenu();
		if(_menusDefinition != null) {
			ShortcutList contextList = _menusDefinition.getShortcutList(menuName);		
			// An unknown menu name falls back to the first shortcut list; with no lists the menu
			// stays empty.
			if(contextList == null && _menusDefinition.size() > 0){ //load some menu, default one
				contextList = (ShortcutList) _menusDefinition.get(0);
			}
			
			//now populate the menu
			result.populate(contextList, context);
		}
		
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getMenu", result);
		}
		return result;
	}
	
	/**
	 * Retrieves a new ContextMenu filled with predefined
	 * items specified by the ShortcutList.
	 * @param ShortcutList list
	 * @param WebComponent component - the components that defines this shortcutList at the moment of invocation
	 * @deprecated should not be used from the outside.
	 */
	@Deprecated
	public ContextMenu getMenu(ShortcutList list, WebComponent component) {		

		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getMenu");
		}

		ContextMenu result = getMenu();
	
    	result.populate(list, component);
		
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getMenu", result);
		}
		return result;
	}

	/**
	 * @param str
	 */
	public void getMenuItems(StringBuilder str) {
		str.append("[");
		
		ContextMenuItem cmi = null;
		// Items are written in insertion order, comma separated, without a trailing comma.
		for(int i=0; i<_menuElements.size(); i++){
			cmi = (ContextMenuItem) _menuElements.get(i);
			cmi.getScriptOutput(str);
			if(i<_menuElements.size()-1) {
				str.append(",");
			}
		}
		str.append("];\n");
	}

	public BlockList getDrillMenuItems(){	
		BlockFactory factory = BlockFactory.getInstance();
		BlockList list = factory.newBlockList();
		for(int i=0; i<_menuElements.size(); i++){
			ContextMenuItem item = (ContextMenuItem) _menuElements.get(i);
			String name = item.getName(); 
			String indices = item.getSubItemsKey();
			String key = item.getDrillKey();
			int type = item.getDrillType();
			int displayMode = item.getDrillDisplayMode();
			boolean withinEnabled = item.getDrillWithin();

			Block itemBlock = factory.newBlock();
			itemBlock.getOrCreateProperty("n", "String").setValue(name);
			if(StringUtils.isEmpty(indices)){
				itemBlock.getOrCreateProperty("k", "String").setValue(key);
				itemBlock.getOrCreateProperty("dt", "Integer").setValue(type);
				itemBlock.getOrCreateProperty("within", "Boolean").setValue(withinEnabled);
				itemBlock.getOrCreateProperty("displayMode", "Integer").setValue(displayMode);
			}else{
				itemBlock.getOrCreateProperty("subMenuIndices", "String").setValue(indices);
			}		
			list.add(itemBlock);
		}
		return list;
	}
	
	public BlockList getDrillDynamicMenus() {
		BlockFactory factory = BlockFactory.getInstance();
		BlockList list = factory.newBlockList();
		for(int i=0; i<menus.size(); i++) {
			ContextMenu menu = menus.get(i);
			if(menu.isDynamic()) {
				Block itemBlock = factory.newBlock();
				itemBlock.getOrCreateProperty("n", "String").setValue(menu.getName());
				itemBlock.getOrCreateProperty("k", "String").setValue(menu.getKey());
				try{
					BlockList menuItems = factory.newBlockList();
					// The menu key is parsed as a JSON array of item indices; if parsing fails a
					// warning is logged and the block is still added, without "items".
					JSONArray array = new JSONArray(menu.getKey());
					for(int j=0; j<array.length(); j++) {
						Block itemBlock1 = factory.newBlock();
						itemBlock1.getOrCreateProperty("idx", "Integer").setValue(array.getInt(j));
						menuItems.add(itemBlock1);
					}
					itemBlock.getOrCreateProperty("items", "List").setValue(menuItems);
				}catch(JSONException jse) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "getDrillDynamicMenus", jse.getMessage());
				}
				list.add(itemBlock);
			}
		}
		return list;
	}

	public void getDynamicMenus(StringBuilder str) {
		// Set once the first dynamic menu is written, so commas go only between entries.
		boolean firstItem = false;
		str.append(_name+ "_dyn");
		str.append(" = [");
		for(int i=0; i<menus.size(); i++) {
			ContextMenu menu = menus.get(i);
			if(menu.isDynamic()) {
				if(firstItem) {
					str.append(",");
				}				
				str.append("[\"");
				str.append(menu.getName());
				str.append("\",");
				str.append(menu.getKey());
				str.append("]");
				firstItem = true;
			}
		}
		str.append("];\n");
	}

	/**
	 * Gets the String that has to be put in the active element of the menu.
	 */
	public String getTriggerString() {
	    if(Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.logp(Level.FINE, CLASS_NAME, "getTriggerString", "Property value");
	    }
	    
	    StringBuilder str = new StringBuilder();
        str.append(" CXID");
        str.append("=");
        str.append("'");
        str.append(_name);
        str.append("'");
        return str.toString(); 
	}
	
	/**
	 * Gets the Map<String, String> that has to be put in the active element of the menu.
	 */
	public Map<String, String> getTriggerAttributes() {
	    if(Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.logp(Level.FINE, CLASS_NAME, "getTriggerAttributes", "Property value");
	    }
	    Map<String, String> triggerAttributesMap = new HashMap<String, String>();
	    triggerAttributesMap.put("cxid", _name);
	    return triggerAttributesMap;
	    
	}
	
	/**
	 * Produce the output string that will produce all the context menus currently defined. 
	 * @return the String with the contextmenu definitions
	 */
	public MarkupOutput getScriptOutput(){
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getScriptOutput");
		}

		MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
		
		// Output is produced only when the item count differs from the last render; a second call
		// with no new items returns empty markup.
		if(_menuElements.size()!=_originalMenuSize){// only if something was changed with the menu we will render again
            _originalMenuSize = _menuElements.size();
			HTMLHelper.generateDynamicScript(out, _appContext, "Menu.js", "menuScript");
			HTMLHelper.generateDynamicScript(out, _appContext, "contextMenuManager.js", "contextMenuManagerScript");
			HTMLHelper.generateDynamicScript(out, _appContext, "contextMenu.js", "contextMenuScript");
			StringBuilder scriptOutput = new StringBuilder();
			scriptOutput.append(_name + " = ");
			getMenuItems(scriptOutput);
			getDynamicMenus(scriptOutput);
			//we need to check if it is defined!
			scriptOutput.append("if(typeof(ralrerix) != 'undefined' && ralrerix.unloadContextMenuManager) { ralrerix.unloadContextMenuManager(\"");
			scriptOutput.append(_name);
			scriptOutput.append("\"); }\n");
			ClientSideHelper.addInlineScript(out,
									   	     _appContext,
									   	     scriptOutput);
			
			// One shortcut list element is kept per list name, the first item found, so each list
			// renders once.
			HashMap<String,ShortcutListElement> menuSLTs = new HashMap<String,ShortcutListElement>();
			//collect one shortcut list element per shortcut list name
			ContextMenuItem item = null;
			for (int i = 0; i < _menuElements.size(); i++) {
				item = (ContextMenuItem) _menuElements.get(i);
				if(item.getSubType() == 3){
					String shortcutListName = item.getSubItemsList().getShortcutList().getName();
					if(!menuSLTs.containsKey(shortcutListName)){
						menuSLTs.put(shortcutListName, item.getSubItemsList());
					}
				}
			} 
			
			for(ShortcutListElement element : menuSLTs.values()){
				element.renderElement(out);
			}
			
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getScriptOutput",out);
		}
		return out;
	}
	
	/**
	 * Returns the elements that are written to the page to configure the menu
	 * @return the menuElements
	 * @deprecated
	 */
	@Deprecated
	public HashList<String,ContextMenuItem> getMenuElements() {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getMenuElements");
		}

		HashList<String, ContextMenuItem> retval = _menuElements;
		
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getMenuElements", retval);
		}
		return retval;
	}

	/**
	 * Delegates to the wrapped context but reports this manager, so dynamic menus are populated
	 * against it.
	 */
	private class DynamicMenusContext implements TransformContext {
		private TransformContext _context;

		DynamicMenusContext(TransformContext context) {
			super();
			_context = context;
		}

		@Override
		public AppContext getAppContext() {
			return _context.getAppContext();
		}

		@Override
		public Transform getTransform() {
			return _context.getTransform();
		}

		@Override
		public WebComponent getWebComponent() {
			return _context.getWebComponent();
		}

		@Override
		public ContextMenuManager getContextMenuManager() {
			return ContextMenuManager.this;
		}
		
	}
	
}
