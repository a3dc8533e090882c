package com.ralrerix.web.app.gui;

import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebFeatures;

/**
 * The interface implemented by all elements that can be rendered
 * on an MSTRWebPage
 */
public interface GuiElement{
	/**
	 * Render this element onto the page
	 */
	
	public MarkupOutput renderElement();
	/**
	 * Render this element onto the page
	 * 
	 *
	 * @return boolean whether the element rendered successfully
	 */
	
	public boolean renderElement(MarkupOutput output);


    /**
     * Returns the Features instance from the current project
     *
     * @return Features the project features instance
     */
    public WebFeatures getFeatures();
    
    /**
     * @return returns the Messages bean for localization
     * 
     */
    public Messages getMessages();        
    /**
     * Set the string by which we can uniquely identify this
     * GuiElement
     *
     * @param name
     */
    public void setName(String name);
    /**
     * Get the string by which we can uniquely identify this
     * GuiElement
     *
     * @return the name
     */
    public String getName();
    
    
     /**
     * 
     * @param appContext which has information about user and project info
     */
    public void setAppContext(AppContext appContext);


    /**
     * 
     * @return AppContext which has information about user and project info
     */
    public AppContext getAppContext();

    
    /**
     * Supplies the component to render directly, bypassing any lookup an implementation may
     * otherwise perform.
     */
    public void setWebComponent(WebComponent component);
    
    public WebComponent getWebComponent();
    
    /**
     * Looks up a localized string by numeric descriptor id, used for error titles and messages.
     */
    public String getDescriptor(int key);        
    
    public String getDescriptor(String key);
    
    /**
     * Controls whether this element is rendered inside an iframe.
     */
    void setUseIFrame(boolean b);
    
    boolean getUseIFrame();
    
    public EventManager getEventManager(); 
    
    /**
     * Extra URL text and extra input markup that implementations may add when building links and
     * forms.
     */
    public void setExtraUrl(String url);
    
    public String getExtraUrl();
    
    public void setExtraInput(String extra);
    
    public String getExtraInput();  
}
