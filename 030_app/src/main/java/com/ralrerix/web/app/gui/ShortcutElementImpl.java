package com.ralrerix.web.app.gui;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.shortcuts.ShortcutBean;
import com.ralrerix.web.app.gui.shortcuts.ShortcutButton;
import com.ralrerix.web.app.gui.shortcuts.ShortcutButtonLabel;
import com.ralrerix.web.app.gui.shortcuts.ShortcutCaption;
import com.ralrerix.web.app.gui.shortcuts.ShortcutColorPickerPane;
import com.ralrerix.web.app.gui.shortcuts.ShortcutCombo;
import com.ralrerix.web.app.gui.shortcuts.ShortcutDefault;
import com.ralrerix.web.app.gui.shortcuts.ShortcutInput;
import com.ralrerix.web.app.gui.shortcuts.ShortcutLabel;
import com.ralrerix.web.app.gui.shortcuts.ShortcutPickerOption;
import com.ralrerix.web.app.gui.shortcuts.ShortcutPulldown;
import com.ralrerix.web.app.gui.shortcuts.ShortcutTextcombo;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;

/**
 * Main class for rendering a shortcut
 */
class ShortcutElementImpl extends AbstractGuiElement implements ShortcutElement {

	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.ShortcutElementImpl";
	
	/** Config object of the current shortcut element */
	Shortcut _config;
	private boolean _includeSubitems = true;

	
	protected ShortcutElementImpl(){}
	
	/**
	 * This always returns true, even when the shortcut is suppressed by features and nothing is
	 * written. _config must be set beforehand.
	 */
	public boolean renderElement(MarkupOutput output) {
		
        if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.entering(CLASS_NAME, "renderElement", new Object[] {output});		
		
		// First check if it should be suppressed or not.
		if(_config.isShortcutAvailable(this.getFeatures(), getFeaturesRoot())){
			
			ShortcutElement helper = null;
			// The shortcut type picks the concrete renderer. Unlisted types use the configured
			// class name, or ShortcutDefault when there is none.
			switch(_config.getType()) {
				// Render inputbox
				case 4:
				case 5:
				case 6:
					helper = new ShortcutInput();
					break;
		
				// Render Bean
				case 7:
					helper = new ShortcutBean();
					break;
		
				// Render Select list
				case 2:
					helper = new ShortcutCombo();
					break;
	
				// Render Textcombo
				case 11:
					helper = new ShortcutTextcombo();
					break;

				// Render ColorPicker
				case 9:
					helper = new ShortcutColorPickerPane();
					break;

				// Render Pulldown
				case 3:
					helper = new ShortcutPulldown();
					break;
					
				// Render PickerOption
				case 12:
					helper = new ShortcutPickerOption();
					break;
		
				// Render button
				case 1:
					helper = new ShortcutButton();
					break;

				// Render button label
				case 13:
					helper = new ShortcutButtonLabel();
					break;

					// Render caption
				case 8:
					helper = new ShortcutCaption();
					break;
					
					// Render label
				case 14:
					helper = new ShortcutLabel();
					break;
		
				// Use the configured class if there is one, else the default shortcut.
				default:
					if(this._config.getShortCutClassName() != null && this._config.getShortCutClassName().length() > 0){
						try{
							// If the class cannot be found, the error is logged and helper stays
							// null, so nothing is rendered for this shortcut, including its sub
							// items.
							helper = (ShortcutElement) ReflectionHelper.newInstance(this._config.getShortCutClassName());
						} catch(ClassNotFoundException e){
							Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderElement",
									"Unable to create instance of shortcut class with the name:" + this._config.getShortCutClassName(), e);
						}						
					}
					else{
						helper = new ShortcutDefault();
					}
					break;
			}
			if(helper != null){
				// Helpers render straight into the passed in MarkupOutput.
				helper.setWebComponent(this.getWebComponent());
				helper.setShortcut(this._config);
				// The helper renders only its own item. Sub items are rendered once below by this
				// element, which avoids rendering them twice.
				helper.setIncludeSubItems(false);
				helper.renderElement(output);
				
				// Render subitems if requested.
				if(this._includeSubitems) renderSubItems(output);	
			}
		}				
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderElement", Boolean.TRUE);
		
		return true;
	}

	public MarkupOutput renderElement() {

        if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.entering(CLASS_NAME, "renderElement");

        MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
        renderElement(out);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderElement", out);

		return out;
	}

	/***
	 * Renders all subitems.
	 * 
	 * @param mo MarkupOutput
	 */
	protected void renderSubItems(MarkupOutput mo) {
		// Sub items go through a new list element that shares this element's web component.
		if(this._config.hasSubItems()){
			ShortcutListElement listElem = new ShortcutListElementImpl();
			listElem.setShortcutList(this._config.getSubtemList());

			listElem.setWebComponent(this._webComponent);
			listElem.renderElement(mo);
		}
	}

	/***
	 * Returns the correct base WebComponent to check features against.
	 * By default this is the current WebComponent. But when a base-bean is specified
	 * we will use this bean as our baseline. 
	 * @return WebComponent
	 */
	protected WebComponent getFeaturesRoot(){
		// A base bean that names no child of the root logs a warning and falls back to the current
		// component.
		WebComponent root = _webComponent;
		String base = _config.getBaseBean();
		if(base != null && base.length() > 0){
			root = _webComponent.getRoot().searchChild(base);
			if(root == null){
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getFeaturesRoot", "Could not fine base-bean (" + base + ") for shortcut '" + _config.getName() + "'. Will use the current WebComponent as base.");
				root = _webComponent;
			}
		}
		return root;
	}
	
	public void setShortcut(Shortcut shortcut) {
		this._config = shortcut;
		// The shortcut's name is adopted only when no name has been set yet. An earlier explicit
		// name is kept.
		if(this._name == null && shortcut != null){
			this._name = shortcut.getName();
		}
	}

	public Shortcut getShortcut() {
		return this._config;
	}

	public void setIncludeSubItems(boolean include) {
		this._includeSubitems = include;
	}

	public boolean isIncludeSubItems() {
		return this._includeSubitems;
	}

}
