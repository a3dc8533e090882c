package com.ralrerix.web.app.gui;

import com.ralrerix.web.app.WebGuiComponent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.preferences.Preferences;

/**
 * Extends a GUI element with the state a page-level component carries: its descriptor, root web
 * component, preferences, request keys and render flags.
 */
public interface GuiComponent extends GuiElement {
	/**
	 * set web gui component
	 * 
	 * @param guiComponent
	 */
	public void setGuiComponentInfo(WebGuiComponent guiComponent);
	
	/**
	 * get web gui component object
	 */ 
	public WebGuiComponent getGuiComponentInfo();
	
	/**
	 * set the style of the gui
	 * 
	 * @param htmlTagId
	 */
	public void setStyle(String htmlTagId);
	
	/**
	 * set the root web component of the gui
	 * 
	 * @param rootComponent
	 */
	public void setRootWebComponent(WebComponent rootComponent);
	
	/**
	 * get a root web component
	 */
	public WebComponent getRootWebComponent();
	
	/**
	 * set the user website preferences
	 * @param pref
	 */
	public void setPreferences(com.ralrerix.web.preferences.Preferences pref);
	
	/**
	 * get the user website preferences
	 * @return Preferences 
	 */
	public com.ralrerix.web.preferences.Preferences getPreferences();
	
	/**
	 * set request keys for gui
	 * @param requestKeys
	 */
	public void setRequestKeys(RequestKeys requestKeys);
	
	/**
	 * get request keys for gui
	 * @return RequestKeys
	 */
	public RequestKeys getRequestKeys();
	
	/**
	 * define whether the gui is a web container (i.e. has sub guis in it)
	 * 
	 * @param isContainer
	 */
	public void setIsContainer(boolean isContainer);
	
	/**
	 * check whether gui is a container (i.e. has sub guis in it)
	 */
	public boolean IsContainer();
	
	/**
	 * define display mode for gui
	 * 
	 * @param s
	 */
	public void setDisplayMode(String s);
		
	/**
	 * return display mode
	 */
	public String getDisplayMode();
	
	/**
	 * define whether to render the gui or not
	 * 
	 * @param renderBlock
	 */
	public void setRenderBlock(boolean renderBlock);
	
	/**
	 * check whether to render gui or not
	 */
	public boolean renderBlock();
	
	/**
	 * define whether gui is in iFrame or not
	 * 
	 * @param flag
	 */
	public void setIsIframeRequest(boolean flag);
	
	/**
	 * check whether gui is in iframe
	 */
	public boolean getIsIframeRequest();	
	
	/**
	 * Adds a formal parameter with its value
	 * @param key
	 * @param val
	 */
	public void setFormalParameter(String key, Object val);
	
	/**
	 * check whether gui is in iframe
	 */
	@Deprecated
	public boolean IsIframeRequest();
	
	/**
	 * Reports whether a new line should be appended to the output.
	 */
	public boolean isAppendNewLine();
	
	public void setAppendNewLine(boolean b);
	
}
