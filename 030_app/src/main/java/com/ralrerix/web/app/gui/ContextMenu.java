package com.ralrerix.web.app.gui;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.WebBeanProperty;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.tags.Tag;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Builds menus whose entries live in a list shared with the context menu manager; this menu stores
 * only positions into that list, and those positions are written to the markup.
 */
public class ContextMenu {

    public static final String ATT_FOR_CONTEXT_MENU_INDICES = "CX";
    public static final String ATT_FOR_CONTEXT_MENU_MANAGER_ID = "CXID";

    private int _parentID = -1;
    private int _ID; // number of the menu
    private HashList<String, ContextMenuItem> _menuElements; // list of menu items
    private IntList _menuElementsKeys; // indices of the menu items shown in this context menu
    private String _managerName = ""; // name of the context menu manager this menu is associated with
    private String _name = null;

    private boolean _isDynamic = false;

    private static final String CLASS_NAME = "com.ralrerix.web.app.gui.ContextMenu";
    
    public static final int TRIGGER_ITEM = 0x1;
    public static final int TRIGGER_MENU = 0x1 << 1;
    
    // mean should it add a separator
    private boolean needSeparator;
    
    // willNeedSeparator will be transferred to needSeparator by startGroup()
    private boolean willNeedSeparator;
    
    ContextMenu(HashList<String, ContextMenuItem> menuElements, int id) {
        _menuElements = menuElements;
        _ID = id;
    }


    /**
     * Fills the menu from a shortcut list. It does nothing on a null list or when the list's
     * feature is unavailable, and it keeps the list's name.
     */
    void populate(ShortcutList shortcutList, TransformContext context) {
        if(shortcutList == null)return;
        
        if (!isContextMenuAvailable(shortcutList, context)) {
            return;
        }
        
        _name = shortcutList.getName();
        

        for (int i = 0; i < shortcutList.size(); i++) {
            Shortcut curShortcut = (Shortcut) shortcutList.get(i);
            //no key needed for separator
            if ("-".equals(curShortcut.getDescriptor())) {  
                // A separator descriptor is skipped while the menu is still empty, so a menu never
                // starts with a separator.
                if (getMenuSize() > 0)
                	addSeparator();
                continue;
            }

            ContextMenuItemBuilder builder = (ContextMenuItemBuilder)curShortcut.getBuilder();
            if (builder == null)
            	builder = new DefaultContextMenuItemBuilder(curShortcut);
            
            if (!builder.isItemAvailable(context))
                continue;

            String  itemKey      = builder.getItemKey(context);
            // An item already registered under this key in the shared list is reused; the builder
            // is asked to create one only when there is no match.
            int indexOfItem = _menuElements.indexOf(itemKey); 
            ContextMenuItem item = null;
            if(indexOfItem > -1)
            	item = _menuElements.get(indexOfItem); // try to find it in the context menu manager if not add it to the context menu
            if (item == null) {
                item = builder.createItem(context);
            }
            if(item!=null){
            	addItem(item);
            }
        }
        return;
    }
    
    /**
     * Returns true when the list names no feature. Otherwise the feature is checked on the child
     * of the root named by the list's base bean; if there is no base bean or no such child, it is
     * checked on the current component.
     */
    private boolean isContextMenuAvailable(ShortcutList shortcutList, TransformContext context){
    	boolean result = true;
        
        String featureID = shortcutList.getFeatureID();
        String baseBone = shortcutList.getBaseBean();
        if (StringUtils.isNotEmpty(featureID)) {
        	if (StringUtils.isNotEmpty(baseBone)) {
            	WebComponent root = context.getWebComponent().getRoot();
            	WebComponent bean = root.searchChild(baseBone);
            	if (bean != null) {
            		result = bean.isFeatureAvailable(featureID);
            	}
            	else {
            		result = context.getWebComponent().isFeatureAvailable(featureID);
            	}
            }
            else {
            	result = context.getWebComponent().isFeatureAvailable(featureID);
            }
        }
        return result;
    }
    
    @Deprecated
    void populate(ShortcutList shortcutList, WebComponent wc) {
      populate(shortcutList, new SimpleTransformContext(wc));
    }
    
    
    /**
     * Adds a ContextMenuItem to the menu and returns the item.
     * The opener is responsible for defining and adding the items correctly. 
     */
    public ContextMenuItem addItem(ContextMenuItem item) {
        if (item == null) return null;
        
        // Separators are deferred: startGroup() copies willNeedSeparator into needSeparator, and
        // the first item added after that inserts a single separator ahead of itself.
        if (needSeparator) {
        	// Do not add a separator right before another separator
        	if (item.getSubType() != TRIGGER_MENU)
        		addSeparator();
        	needSeparator = false;
        }
        
        if (_menuElementsKeys == null)
            _menuElementsKeys = new IntList();

        // An item whose key is already in the shared list is not added again; this menu records
        // the existing position instead. Two menus can therefore point to the same entry.
        if (!_menuElements.containsKey(item.getKey())) {
            _menuElements.add(item.getKey(), item);
            // The new item was appended, so its position is the last index. For example, a shared
            // list of size 4 after the add records index 3.
            _menuElementsKeys.add(_menuElements.size() - 1);
        }
        else
            _menuElementsKeys.add(_menuElements.indexOf(item.getKey()));
        
        // Separators don't arm the next group separator, so startGroup() after a separator-only
        // stretch adds no second one.
        if (item.getSubType() != TRIGGER_MENU)
        	willNeedSeparator = true;

        // Links the child menu back to this menu through its ID.
        if (item.getSubMenu() != null)
            item.getSubMenu().setParentID(getID());

        return item;
    }
    
    @Deprecated
    public ContextMenuItem addItem(String name) {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "addItem", name);

        ContextMenuItem cmi = new ContextMenuItem(name);
        addItem(cmi);

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "addItem", cmi);

        return cmi;
    }
      
    /**
     * adds a new item into this context menu
     * @param name  the string that represents this item
     * @param url the valid absolute or relative url
     * @return the ContextMenuItem instance with the new menu item
     */
    public ContextMenuItem addItem(String name, String url) {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "addItem", new Object[] {name, url});

        ContextMenuItem cmi = new ContextMenuItem(name);
        cmi.setURL(url);
        addItem(cmi);

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "addItem", cmi);

        return cmi;
    }

    /**
     * Adds a new item into this context menu, and specify the name of the JavaScript function to be called
     * + optional parameters
     */
    public ContextMenuItem addItem(String name, String function_name, String parameters) {
        ContextMenuItem cmi = new ContextMenuItem(name);
        cmi.setJSCode(function_name + "(" + parameters + ");");
        addItem(cmi);
        return cmi;
    }

    /**
     *  Adds separator into this context menu.
     */
    public void addSeparator() {
        // Reuses the shared "-" entry when it exists, so every separator points to the same index.
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "addSeparator");
        ContextMenuItem separator = null;
        int indexOfItem = _menuElements.indexOf("-"); 
        if(indexOfItem > -1)
        	separator = _menuElements.get(indexOfItem);
        if (separator == null) {
        	separator =new ContextMenuItem("-", TRIGGER_MENU);
        	separator.setKey("-");
        }
        addItem(separator);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "addSeparator");
    }

    /**
     * adds a new item into this context menu
     * this item has a sub context menu attached to it
     * @param name  the string that represents this item.
     * @param menu the instance of the ContextMenu to be applied as a submenu
     * @return the ContextMenuItem instance with the new menu item
     */
    public ContextMenuItem addItem(String name, ContextMenu menu) {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "addItem", new Object[] {name, menu});

        ContextMenuItem cmi = new ContextMenuItem(name);
        cmi.setSubMenu(menu);
        addItem(cmi);

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "addItem", cmi);

        return cmi;
    }

    /**
     * Set a new ID for this context menu
     * @param id  new id for this menu
     */
    @Deprecated
    protected void setID(int id) {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "setID", String.valueOf(id));

        _ID = id;

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "setID");
    }

    @Deprecated
    protected int getID() {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getID");

        int ID = _ID;
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getID", String.valueOf(ID));

        return ID;
    }

    @Deprecated
    protected void setParentID(int id) {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "setParentID", String.valueOf(id));

        _parentID = id;
            
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "setParentID");
    }

    @Deprecated
    protected int getParentID() {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getParentID");

        int ID = _parentID;
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getParentID", String.valueOf(ID));

        return ID;
    }

    /**
     * Returns code to be inserted into the markup that makes the MenuContext be attached to a HTML object
     * and open itself with right mouse click.
     **/
    @Deprecated
    public MarkupOutput getTriggerOutput() {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getTriggerOutput");

        MarkupOutput result = WebBeanFactory.getInstance().newMarkupOutput();
        result.append(getTriggerString());
        
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getTriggerOutput", result);

        return result;
    }

    /**
     * Returns attributes to be inserted into the markup that makes the MenuContext be attached to a HTML tag and open itself with right mouse click.
     **/
    public String getTriggerString() {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getTriggerString");

        String result = getTriggerString(TRIGGER_ITEM | TRIGGER_MENU);
        
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getTriggerString", result);

        return result;
    }
    
    /**
     * Returns attributes to be inserted into the markup that makes the MenuContext be attached to a HTML tag and open itself with right mouse click.
     **/
    public String getTriggerString(int type) {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getTriggerString");

        // Example output: " CX='[0,3,5]' CXID='mgr'" for indices 0, 3, 5 and manager name "mgr".
        // The leading spaces let this string be appended straight into a tag.
        StringBuffer sb = new StringBuffer("");
        
        if ((type & TRIGGER_ITEM) > 0)
        	sb.append(" CX='").append(getKey()).append("'");
        
        if ((type & TRIGGER_MENU) > 0)
        	sb.append(" CXID='").append(getManagerName()).append("'");

        String result = sb.toString();
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getTriggerString", result);

        return result;
    }


    /**
     * Convenient method to attach the context menu to the given tag.
     **/
    public void attachTo(Tag tag) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "attachTo");
       
        attachTo(tag, TRIGGER_MENU | TRIGGER_ITEM);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "attachTo");
    }
    
    /**
     * Convenient method to attach the context menu to the given tag.
     **/
    public void attachTo(Tag tag, int type) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "attachTo");
       
        tag.setAttributes(getTagAttributes(type));
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "attachTo");
    }


    /**
     * Convenient method to get the tagAttributes for this contextMenu .
     */
    public Map<String, String> getTagAttributes() {
    	return getTagAttributes(TRIGGER_MENU | TRIGGER_ITEM);
    }
    
    
    /**
     * Convenient method to get the tagAttributes for this contextMenu .
     */
    public Map<String, String> getTagAttributes(int type) {
        Map<String, String> result = new HashMap<String, String>();
        
        addTagAttributes(result, type);
        
        return result;
    }
    
    
    /**
     * Convenient method to get the tagAttributes for empty contextMenu .
     */
    public static Map<String, String> getEmptyTagAttributes(){
   	 // Values for a menu with no items: an empty index list and an empty manager id.
   	 Map<String, String> emptyResult = new HashMap<String, String>();
   	 emptyResult.put(ATT_FOR_CONTEXT_MENU_INDICES, "[]");
   	 emptyResult.put(ATT_FOR_CONTEXT_MENU_MANAGER_ID, "");
    	return emptyResult;
    }
    
    /**
     * Add the tagAttributes for this contextMenu to external Map.
     */
    public void addTagAttributes(Map<String, String> tagAttributes) {
    	addTagAttributes(tagAttributes, TRIGGER_MENU | TRIGGER_ITEM);
    }
    
    /**
     * Add the tagAttributes for this contextMenu to external Map.
     */
    public void addTagAttributes(Map<String, String> tagAttributes, int type) {
        // Puts nothing into the map for an empty menu. Callers that need the attributes present
        // use getEmptyTagAttributes().
        if (getMenuSize() > 0) {
            if ((type & TRIGGER_ITEM) > 0 )
            	tagAttributes.put(ATT_FOR_CONTEXT_MENU_INDICES, getMenuIndicesAttribute());
	        if ((type & TRIGGER_MENU) > 0 )
	        	tagAttributes.put(ATT_FOR_CONTEXT_MENU_MANAGER_ID, getManagerName());
        }
    }
    
    /**
     * Returns null for an empty menu, unlike getKey(), which returns "[]".
     */
    public String getMenuIndicesAttribute(){
        if (getMenuSize() > 0)
        	return getKey();
        return null;
    }
    
    /**
     * Call this between groups of items; the separator appears only if a non-separator item was
     * added since the last separator.
     */
    public void startGroup() {
        needSeparator = willNeedSeparator;
    }

    
    @Deprecated
    public String getKey() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getKey");
        
        String result;
        // The key is the bracketed, comma-separated list of positions in the shared element list,
        // not an item key.
        if(_menuElementsKeys != null)
        	result = _menuElementsKeys.toString();
        else 
        	result = "[]";
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getKey", result);

        return result;
    }


    
    @Deprecated
    public void setName(String name) {
    	_name = name;
    	// A non-empty name marks the menu as dynamic; a null or empty name clears that flag.
    	_isDynamic = StringUtils.isNotEmpty(name);
    }

    
    public String getName() {
    	return _name;
    }

    
    boolean isDynamic() {
    	return _isDynamic;
    }

   
    void setIsDynamic(boolean isDynamic) {
    	_isDynamic = isDynamic;
    }


    @Deprecated
    public void setManagerName(String terms) {
        _managerName = terms;
    }

    public String getManagerName() {
        return _managerName;
    }
    
    public int getMenuSize(){
        if (_menuElementsKeys == null)
            return 0;
        else
        	return _menuElementsKeys.size();
    }
    
	/**
	 * Minimal context for the deprecated populate overload. It has no transform and no context
	 * menu manager, so builders get null from those getters.
	 */
	private static class SimpleTransformContext implements TransformContext {
		private WebComponent _wc;
		
		SimpleTransformContext(WebComponent wc) {
			// Rejects null here so the failure happens at construction, not later inside a
			// builder.
			if (wc == null)
				throw new IllegalArgumentException();
			_wc = wc;
		}
		
		public AppContext getAppContext() {
			return (AppContext) _wc.getBeanContext();
		}

		public com.ralrerix.web.transform.Transform getTransform() {
			return null;
		}
		
		public WebComponent getWebComponent() {
			return _wc;
		}

		public ContextMenuManager getContextMenuManager() {
			return null;
		}
	}
	
	public static class DefaultContextMenuItemBuilder implements ContextMenuItemBuilder {
		private Shortcut _shortcut;
		private static final String PLACEHOLDER_TRANSFORM_ID = "$transform_id";
		
		
		public DefaultContextMenuItemBuilder(Shortcut shortcut) {
			_shortcut = shortcut; 
		}
		 
		public boolean isItemAvailable(TransformContext context) {
			return _shortcut.isShortcutAvailable(context.getAppContext().getFeatures(), context.getWebComponent());
		}
		
		/**
		 * The default builder gives no key, so populate() never matches an existing shared item
		 * through it.
		 */
		public String getItemKey(TransformContext context) {
			return null;
		}

		public ContextMenuItem createItem(TransformContext context) {
			return createItem(context, null);
		}

		/**
		 * Whether the item's action can run in the context; the item is shown disabled when not.
		 * Builders whose action depends on more than the shortcut override it.
		 */
		protected boolean isActionEnabled(TransformContext context) {
			return _shortcut.isShortcutEnabled(context.getAppContext().getFeatures(), context.getWebComponent());
		}

		public ContextMenuItem createItem(TransformContext context, String label) {
			// An explicit label overrides the shortcut's localized string.
			String name = label != null ? label : _shortcut.getString(context.getAppContext().getMessages());
			ContextMenuItem item = new ContextMenuItem(name);
			
			item.setKey(getItemKey(context));
			
			WebFeatures features = context.getAppContext().getFeatures();
			WebComponent wc = context.getWebComponent();
			
			// An iframe is used only when the shortcut requests one and the component has the
			// "i-frame" feature.
			boolean iframe = _shortcut.isIframe() && wc.isFeatureAvailable("i-frame");
			item.setIsIFrameEnabled(iframe);
			item.setIsDisabled(!isActionEnabled(context));
			
			String bone = _shortcut.getBaseBone();
			// "$transform_id" is replaced with the current transform's ID, so this path needs a
			// context whose getTransform() is not null.
			if (PLACEHOLDER_TRANSFORM_ID.equals(bone))
				bone = context.getTransform().getID();
			
			item.showItem(getScript(bone, _shortcut.getDhtmlShow()));
			item.checkItem(getScript(bone, _shortcut.getDhtmlChecked()));
			item.enableItem(getScript(bone, _shortcut.getDhtmlEnabled()));
			
			// An explicit onclick script takes precedence over the target URL. Without one, the
			// URL is either submitted through submitCM with state appended or set as a plain link.
			if (StringUtils.isEmpty(_shortcut.getOnclick())) {
				String url = _shortcut.getTargetUrl(wc, _shortcut.isSelected() || _shortcut.isShortcutChecked(features, wc), false, features);
				if (StringUtils.isNotEmpty(url)) {
					if (_shortcut.appendState())
						item.setJSCode("submitCM('" + url + "'," + iframe + ");");
					else
						item.setURL(url);
				}
			}
			else 
				item.setJSCode(getScript(bone, _shortcut.getOnclick()));
			
			// Checked shortcuts get image type 1.
			if (_shortcut.isShortcutChecked(features, wc))
				item.setImageType(1);
			
			// restrict the item to the object types listed in the shortcut definition
			WebBeanProperty prop = _shortcut.getExtendedPropertiesList().getWebBeanProperty("supportedTypes");
			if (prop != null) {
               // The "supportedTypes" value is split on commas; each token is added as a supported
               // object type.
               for (StringTokenizer st = new StringTokenizer(prop.getContextValue(context.getAppContext()).toString(), ","); st.hasMoreTokens();) {
                   item.addSupportedObjectType(st.nextToken());
               }
           }
			
			// Submenus are built only when a context menu manager is available. Type 10 gets an
			// empty manager menu with subtype 3 and a picker-style subitem list, while other types
			// fill the new menu from the subitems.
			if ((_shortcut.hasSubItems() || _shortcut.getType() == 10) && context.getContextMenuManager() != null) {
				ContextMenu menu = context.getContextMenuManager().getMenu();
				//if the type is not a context menu (10), then show subItemList under the submenu, 
				// otherwise show subItemList as popovers
				if(_shortcut.getType() != 10){
					menu.populate(_shortcut.getSubitemList(), context);
					item.setSubMenu(menu);
				}
				else{
					item.setSubMenu(menu);
					item.setSubType(3);
					
					ShortcutListElement subItemsList = new ShortcutListElementImpl();
					subItemsList.setShortcutList(_shortcut.getSubitemList());
					subItemsList.setWebComponent(context.getWebComponent());
					subItemsList.setGroupCss("mstrPicker");
					subItemsList.setIncludeSubItems(false);
					item.setSubItemsList(subItemsList);
				}
			}

			return item;
		}
		
		protected Shortcut getDefinition() {
			return _shortcut;
		}
		
		/**
		 * Example: bone "rb" and script "show()" give "ralrerix.bone('rb').show()". Scripts
		 * starting with "(", "!" or "ralrerix", or with no bone, are returned unchanged, and
		 * an empty script gives null.
		 */
		protected String getScript(String bone, String script) {
			if (StringUtils.isEmpty(script))
				return null;
			
			if (script.startsWith("(") || script.startsWith("!") || script.startsWith("ralrerix"))
				return script;
			
			if (StringUtils.isEmpty(bone))
				return script;
			
			return "ralrerix.bone('" + bone + "')." + script;
		}
	}

	

	/**
	 * Growable int array that records this menu's positions in the shared list; it keeps insertion
	 * order and allows duplicates.
	 */
	private static class IntList {
		private int[] _data;
		private int _size = 0;

        public void add(int i) {
        	// The array is allocated on the first add. Capacity then grows to size*3/2+1: 10, then
        	// 16, then 25.
        	if (_size == 0) 
        		_data = new int[10];
        	else if (_size == _data.length) {
        		int[] data = _data;
        		_data = new int[_size * 3 / 2 + 1];
        		System.arraycopy(data, 0, _data, 0, _size);
        	}
        	_data[_size] = i;
        	_size++;
        }
        
        public int size() {
        	return _size;
        }
        
        /**
         * Formats the list as "[a,b,c]" with no spaces; an empty list gives "[]". This string is
         * the CX attribute value.
         */
        public String toString(){
        	StringBuilder sb = new StringBuilder();
        	sb.append("[");
        	for(int i=0; i<_size; i++){
        		if(i > 0)
        			sb.append(",");
        		sb.append(_data[i]);
        	}
        	sb.append("]");
        	return sb.toString();
        }
    }
}
