/*
 * Holds one toolbar's name, its default and initial open states and a string map of toolbar
 * properties, and decides whether the toolbar is shown open. getToolbarInfo looks up the toolbar's
 * shortcut list by name on first use and caches it. isOpen combines the parent's state, feature
 * availability and stored browser settings. doFlatState writes or reads the property map right
 * after the superclass state, so both directions must keep that order.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.ShortcutListSet;
import com.ralrerix.web.beans.WebEventHandler;

import java.util.HashMap;
import java.util.Map;

class ToolbarBeanImpl extends AbstractPersistableFrameElement implements
        ToolbarBean {

    /** Class name for trace */
    final private static String CLASS_NAME = "com.ralrerix.web.app.beans.ToolbarBeanImpl";

    private String _toolbarName;

    private String _defaultState = "open";

    private String _initialState = "open";

    private ShortcutListSet _toolbarShortListSet;
    
    private HashMap<String, String> _toolbarProps = new HashMap<String, String>();

    /**
     * The lookup runs only while the cached value is null, so a value set through setToolbarInfo
     * takes priority, and a lookup that returns null is simply repeated on the next call.
     */
    public ShortcutListSet getToolbarInfo() {
        if (this._toolbarShortListSet == null) {
            this._toolbarShortListSet = getAppContext()
                    .getPageManager().getToolbarInfoList()
                    .getToolbar(_toolbarName);
        }
        return _toolbarShortListSet;
    }

    public void setToolbarInfo(ShortcutListSet toolbarInfo) {
        _toolbarShortListSet = toolbarInfo;
    }

    public void setToolbarName(String toolbarName) {
        this._toolbarName = toolbarName;
    }

    public String getToolbarName() {
        return this._toolbarName;
    }

    public void setDefaultState(String defState) {
        this._defaultState = defState;
    }

    public String getDefaultState() {
        return this._defaultState;
    }

    public void setInitialState(String initialState) {
        this._initialState = initialState;
    }

    public String getInitialState() {
        return this._initialState;
    }

    /**
     * Precedence: a closed parent always closes the toolbar; without the "menu-toolbar" feature
     * the default state decides; with no browser setting stored under this bean's name the initial
     * state decides; otherwise the superclass answers. For example, with an open parent, the
     * feature present, no stored setting and an initial state of "closed", the result is false.
     */
    public boolean isOpen() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isOpen");
        }

        boolean bIsOpen = true;
        // A parent that is not an AppComponent, including a null parent, leaves the toolbar
        // treated as open.
        if (getParent() instanceof AppComponent) {
            AppComponent parentElement = (AppComponent) this.getParent();
            bIsOpen = parentElement.isOpen();
        }

        if (bIsOpen) {
            if (!isFeatureAvailable("menu-toolbar")) {
                // The comparison ignores case, so "OPEN" counts as open and any other value,
                // including null, counts as closed.
                bIsOpen = "open".equalsIgnoreCase(_defaultState);
            } else if ((getAppContext() != null)
                    && (getAppContext().getBrowserSettings() != null)
                    && (getAppContext().getBrowserSettings().getValue(
                            this.getName()) == null)) {
                bIsOpen = "open".equalsIgnoreCase(_initialState);
            } else {
                bIsOpen = super.isOpen();
            }
        }

        return bIsOpen;
    }

    /**
     * A non-null serializer means state is being written; otherwise it is read from the tokenizer,
     * which must then be non-null.
     */
    protected void doFlatState(FlatStateSerializer flatStateSerializer,
                               int uiContext, FlatStateTokenizer flatStateTokenizer) {
        super.doFlatState(flatStateSerializer, uiContext,
                flatStateTokenizer);

        boolean serialized = (flatStateSerializer != null);
        
        if (serialized) {
        	// Each entry becomes its own two-string state, and these are nested into one map state
        	// that is added as a single string, so the reader takes exactly one token and splits
        	// it again.
        	FlatStateSerializer mapSerializer = new FlatStateSerializer();
	        for (Map.Entry<String, String> entry : _toolbarProps.entrySet()) {
	        	FlatStateSerializer iSerializer = new FlatStateSerializer();
	        	iSerializer.addStr(entry.getKey());
	        	iSerializer.addStr(entry.getValue());
	        	mapSerializer.addStr(iSerializer.getState());
	        }
	        
	        flatStateSerializer.addStr(mapSerializer.getState());
        }
        else
        {
        	// see if we have props to deserialize
        	String propsMap = flatStateTokenizer.nextStr();
        	
        	// An empty or missing map string adds nothing and leaves the current properties as
        	// they are.
        	if (StringUtils.isNotEmpty(propsMap)) {
        		FlatStateTokenizer mapTokenizer = new FlatStateTokenizer(propsMap);
        		
        		while (mapTokenizer.hasMoreTokens()) {
        			FlatStateTokenizer iTokenizer = new FlatStateTokenizer(mapTokenizer.nextStr());
        			String key = iTokenizer.nextStr();
        			String val = iTokenizer.nextStr();
        			// Read values are merged into the existing map without clearing it, so a
        			// restored key overwrites the same key already present.
        			_toolbarProps.put(key, val);
        		}
        	}
        }
    }

    /**
     * Returns the live map, so callers' changes are what the next serialization writes.
     */
    public HashMap<String, String> getToolbarProps()  {
		return _toolbarProps;
    }
    
    protected WebEventHandler newDefaultEventHandler() {
        return new ToolbarBeanEventHandler();
    }
}
