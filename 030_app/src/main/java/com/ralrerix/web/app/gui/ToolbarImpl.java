package com.ralrerix.web.app.gui;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.ShortcutListSet;
import com.ralrerix.web.app.WebAttribute;
import com.ralrerix.web.app.WebAttributeList;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.tags.TagsFactory;

/**
 * Draws a set of links together with the group of links and draws them in a Toolbar	
 */
class ToolbarImpl extends AbstractGuiElement implements Toolbar {
	

	/**
	 * Default CSS classes; the setters below replace them before rendering.
	 */
	private String _toolbarCss = "mstrToolbar";
	private String _bodyCss = "mstrToolbarBody";
	private String _pickersCss = "mstrPickers";
	
	private ShortcutListSet	_links;
	private ClientSideHelper clientSideHelper = null;
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.ToolbarImpl"; //$NON-NLS-1$

	/**
	 * Creates a new instance of <code>ToolbarImpl</code>.
	 */
	public ToolbarImpl() {
	}

	/**
	 * Provides utility methods for building client side information
	 * 
	 * @return a {@link com.ralrerix.web.app.utils.ClientSideHelper}
	 */
	protected ClientSideHelper getClientSideHelper() {
		// Created once and kept, so properties set on its bone generator, including through
		// getBoneProps, reach the script rendered later.
		if (clientSideHelper == null)
			clientSideHelper = new ClientSideHelper(getAppContext());
		return clientSideHelper;
	}
	
	/**
	 * Render the toolbar.
	 * @return buffer containing the generated HTML code.
	 */
	public MarkupOutput renderElement() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderElement"); //$NON-NLS-1$
		
        // Returned empty when there are no links or the feature is unavailable.
        MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();
		
		if (_links != null) {
			// Check if we have a featureId to check whether or not to build this
			// component.  The featureID may be an empty string.
			WebComponent featuresRoot = getFeaturesRoot();
			// A null or empty feature id always renders. Only a non-empty id is checked, against
			// the base bean when one is found and otherwise against this component.
			if(_links.getFeatureId() == null || _links.getFeatureId().length() == 0 || featuresRoot.isFeatureAvailable(_links.getFeatureId()))
				this.renderToolbarFrame(mo);	
		} else {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderElement", "Cannot render toolbar: there are no links associated."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderElement", mo); //$NON-NLS-1$
		return mo;
	}

	/**
	 * Set the toolbar.
	 * @param c holds the links to display on the toolbar.
	 */
	public void setToolbar(ShortcutListSet c) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setToolbar", new Object[]{c}); //$NON-NLS-1$
		_links = c;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setToolbar"); //$NON-NLS-1$
	}

	/**
	 * Get the toolbar.
	 * @return a collection containing toolbar's links.
	 */
	public ShortcutListSet getToolbar() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getToolbar"); //$NON-NLS-1$
		// Returns the stored set itself, so changes made to it affect later renders.
		ShortcutListSet c = _links;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getToolbar", c); //$NON-NLS-1$
		return c;
	}

	/**
	 * Populate a collection with the subgroups.
	 * @return a collection containing the subgroups.
	 */
	protected ShortcutListSet getPickers() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getPickers"); //$NON-NLS-1$
		// Stays null, not an empty set, when no links are set, so callers that read its size must
		// first make sure _links is set.
		ShortcutListSet picker = null;
		if (_links != null) {
			picker = new ShortcutListSet();
			for ( int i=0;i<_links.size();i++ ) {
				addPickers((ShortcutList)_links.get(i), picker);
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getPickers", picker); //$NON-NLS-1$
		return picker;
	}

	/**
	 * Method is recursively called to populate a specified picker collection given a shortcut list.
	 * @param shortcutList list of shortcuts
	 * @param picker picker list (collection of shortcuts).
	 */
	private void addPickers(ShortcutList shortcutList, ShortcutListSet picker) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "addPickers", new Object[]{shortcutList, picker}); //$NON-NLS-1$
		if (shortcutList != null) {
			for (int i=0; i<shortcutList.size(); i++) {
				Shortcut s = (Shortcut)shortcutList.get(i);
				if (s.hasSubItems()) {
					ShortcutList subItemList = s.getSubitemList();
					picker.put(subItemList.getName(), subItemList);
					// Recursion stops only at lists whose shortcuts have no sub items, so a
					// sub-item list must not lead back to an ancestor. Each list is put before its
					// own descendants are visited.
					addPickers(subItemList, picker);
				}
			}
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "addPickers"); //$NON-NLS-1$
	}

	/**
	 * Returns the features root for the feature check
	 * @return the features root
	 */
	protected WebComponent getFeaturesRoot() {
		WebComponent featuresRoot = null;
		// Use the base bean as root if it is set
		if(_links != null){
			String baseBean = _links.getBaseBean();
			if(baseBean != null && baseBean.length() > 0)
				featuresRoot = _webComponent.getRoot().searchChild(baseBean);
			if(featuresRoot == null)
				featuresRoot = _webComponent;
		}
		return featuresRoot;
	}

	/**
	 * Render the necessary client side information about the component
	 * @param mo Buffer to update with rendered content
	 */
	private void renderJavascript(final MarkupOutput mo){
		if (isDhtml() && StringUtils.isNotEmpty(getToolbar().getScriptClass())) {
			// If it is not already in, then make sure scripts are included
			String scriptSrc = getToolbar().getJavascriptFile();
			String scriptObj = getToolbar().getScriptClass();
			if (StringUtils.isNotEmpty(scriptSrc) && StringUtils.isNotEmpty(scriptObj)) {
				// The object name gets a "Script" suffix, so a script class "X" is registered as
				// "XScript". Nothing is added unless both the file and the class are non-empty.
				getClientSideHelper().addScriptDependency(scriptSrc, scriptObj + "Script") ;
			}

			// Tell the client side where our bean is
			getClientSideHelper().getBonePropertiesGenerator().setProperty("beanPath", getWebComponent().getPath());
			this.renderRegisterBone(mo);
		}
	}

	/**
	 * Render the code that will be executed when document is loaded to register the bone
	 * @param mo Buffer to update with rendered content
	 */
	private void renderRegisterBone(final MarkupOutput mo) {
		// The bone is registered under the toolbar name, the same value used as the div id, so the
		// client side can find its element.
		getClientSideHelper().generateRegisterBoneJS(mo, getToolbar().getName());		
	}

	
	/**
	 * Main rendering method that generates the content of the div tag for the Toolbar
	 * @param mo Buffer to update with rendered content
	 */
	protected void renderToolbarFrame(MarkupOutput mo) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderToolbarFrame", new Object[]{mo}); //$NON-NLS-1$
		
		// create a div tag for the toolbar
		// id = toolbar name
		com.ralrerix.web.tags.Tag tl = TagsFactory.getInstance().newDivTag();
		tl.setId(getToolbar().getName());
		tl.setCssClass(getToolbarCss());
        // Same condition as in renderJavascript, so the attribute appears exactly when the bone is
        // registered.
        if (isDhtml() && StringUtils.isNotEmpty(getToolbar().getScriptClass())) {
			tl.setAttribute("scriptclass", getToolbar().getScriptClass());
        }		
		// add any additional attributes to the tag
		addAttributesToTag(tl, getToolbar().getAttributeList());
		
		// make the body for the toolbar
		renderToolbarBody(tl);
		
		// make the subgroups list
		renderToolbarPickers(tl);
		
		// The div goes into the buffer before the script, so the element's markup precedes its
		// registration.
		tl.render(mo);

		renderJavascript(mo);
		
		
		// done
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderToolbarFrame"); //$NON-NLS-1$
	}


	/**
	 * Render the body of the toolbar
	 * @param tl Tag to attach the render to
	 */
	protected void renderToolbarBody(com.ralrerix.web.tags.Tag tl) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderToolbarBody", new Object[]{tl}); //$NON-NLS-1$

		// add a body to the toolbar
		com.ralrerix.web.tags.Tag body = tl.addChild("div"); //$NON-NLS-1$
		body.setAttribute("sty", "body"); //$NON-NLS-1$
		// Reads the field directly, so an override of getBodyCss has no effect here.
		body.setCssClass(_bodyCss);
		
		// render the toolbar body
		for (int i=0; i<getToolbar().size(); i++) {
			renderGroup(body, (ShortcutList)getToolbar().get(i), "mstrToolbarGroup");	 //$NON-NLS-1$
		}
		WebFeatures f = getAppContext().getFeatures();
		// The spacer div is added only when the "netscape" feature is reported. The features
		// object may be null.
		if (f != null && f.isFeatureAvailable("netscape")){	//$NON-NLS-1$
		com.ralrerix.web.tags.Tag c = body.addChild("div"); //$NON-NLS-1$
		c.setCssClass("mstrSpacer"); //$NON-NLS-1$
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderToolbarBody"); //$NON-NLS-1$
	}

	/**
	 * Draws the subgroups' list tag
	 * @param tl Tag to attach the render to
	 */
	protected void renderToolbarPickers(com.ralrerix.web.tags.Tag tl) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderToolbarPickers", new Object[]{tl}); //$NON-NLS-1$
		
		ShortcutListSet pickerList = this.getPickers();
		// The pickers div is left out entirely when no shortcut has sub items.
		if (pickerList.size()>0) {
			// make a picker tag
			com.ralrerix.web.tags.Tag picker = tl.addChild("div"); //$NON-NLS-1$
			picker.setCssClass(this.getPickersCss());

			// loop through the list of pickers and display them
			Object lastAnchor = null;
			for (int i=0; i<pickerList.size(); i++) {
				String featureID = ((ShortcutList)pickerList.get(i)).getFeatureID();
				// Unlike the toolbar check, only null skips the test here. An empty id is still
				// passed on, and the check uses this component rather than the base bean.
				if ((featureID == null) || (getWebComponent().isFeatureAvailable(featureID))) {
					renderGroup(picker, (ShortcutList)pickerList.get(i), "mstrPicker"); //$NON-NLS-1$
				}
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderToolbarPickers"); //$NON-NLS-1$
	}

	
	/**
	 * Renders a ShortcutListElement given a ShortCutList object.
	 * @param tl Tag to attach the render to
	 * @param shortcutList ShortcutList object representing this list of shortcuts
	 * @param css css to provide for each Shortcut list generated.
	 */
	protected void renderGroup(com.ralrerix.web.tags.Tag tl, ShortcutList shortcutList, String css) {
		ShortcutListElement toolbarGroup = new ShortcutListElementImpl();
		toolbarGroup.setShortcutList(shortcutList);
		toolbarGroup.setWebComponent(this._webComponent);
		toolbarGroup.setGroupCss(css);
		// Sub items are left out of the group because they are drawn separately in the pickers
		// bar.
		toolbarGroup.setIncludeSubItems(false);
		// Each group renders into the content of the given tag, in list order.
		toolbarGroup.renderElement(tl.getContent());
	}

	/**
	 * Add any attributes to this tag
	 * @param tl Tag to attach the render to
	 * @param attrList List of attributes to include in the tag
	 */
	protected void addAttributesToTag(com.ralrerix.web.tags.Tag tl, WebAttributeList attrList) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "addAttributesToTag", new Object[]{tl}); //$NON-NLS-1$

		for (int i=0; i<attrList.size(); i++) {
			WebAttribute attr = (WebAttribute)attrList.get(i);
			tl.setAttribute(attr.getName(), attr.getValue());
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "addAttributesToTag"); //$NON-NLS-1$
	}

	/** 
	 * set the css for the main toolbar. 
	 * @param css CSS class to set
	 */
	public void setToolbarCss(String css) {
		_toolbarCss = css;
	}

	/** 
	 * Get the css for the main toolbar.
	 * @return CSS class 
	 */
	public String getToolbarCss() {
		return _toolbarCss;
	}

	/** 
	 * Set the css for the body bar that holds the toolbar groups.
	 * @param css CSS class to set 
	 */
	public void setBodyCss(String css) {
		_bodyCss = css;
	}

	/** 
	 * Get the css for the body bar that holds the toolbar groups.
	 * @return CSS class
	 */
	public String getBodyCss() {
		return _bodyCss;
	}

	/** 
	 * Set the css for the subgroups bar.
	 * @param css CSS class
	 */
	public void setPickersCss(String css) {
		_pickersCss = css;
	}

	/** 
	 * Get the css for the subgroups bar.
	 * @return CSS class
	 */
	public String getPickersCss() {
		return _pickersCss;
	}
	
	/**
	 * Property generator for DHTML bone component
	 * @return generator that can generate properties for javascript constructor
	 */
	public JsonGenerator getBoneProps() {
		return getClientSideHelper().getBonePropertiesGenerator();
	}
	
}
