package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebComponent;

/**
 * The fundamental component within the server object model will use
 * the AppContext class for context field access and event dispatching.
 */
public interface AppComponent extends
    WebComponent,
    Transformable
{
    /**
     * Constant describing an uninitialized component position. 
     */
    static final public int COMPONENT_POSITION_NOT_INITIALIZED = -1;
    /**
     * @return the AppContext instance applicable to the component.
     */
	public AppContext getAppContext();
	
    /**
     * @return the EventManager instance applicable to the component.
     */
	public EventManager getEventManager();
	
    /**
     * Returns a descriptor associated with the component for an integer key.
     * @param descriptorKey the key used to retrieve the descriptor.
     * @return the descriptor associated with the key.
     */
	public String getDescriptor(int descriptorKey);
	
    /**
     * Returns a string descriptor associated with the component.
     * @param descriptorKey the key used to retrieve the descriptor.
     * @return the descriptor associated with the key.
     */
	public String getDescriptor(String descriptorKey);
	
    /**
     * specifies whether/not the component is open or not.
     * 
     * @param value <code>true</code> if component is open; <code>false</code> if not.
     * @return nothing
     */
	public void setIsOpen(boolean value);
	
    /**
     * specifies whether/not the component has recently gone
     * to open mode (used to reset certain flags).
     * 
     * @param value <code>true</code> if comoonent recently went to open mode; 
     * <code>false</code> if not.
     * @return nothing
     */
	public void setHasJustOpened(boolean value);
	
    /**
     * specifies whether/not the component is open or not.
     * @return <code>true</code> if component is open; <code>false</code> if not.
     */
	public boolean isOpen();
	
    /**
     * specifies whether/not the component displays modal or not.
     * 
     * @param value <code>true</code> if component displays modal; <code>false</code> if not.
     * @return nothing.
     */
	public void setIsModal(boolean value);
	
    /**
     * specifes whether/not the modal-content of the component is open
     * ("modal-open" referes to when the content displays in a modal panel).
     * @return <code>true</code> if component displays modal-open; <code>false</code> if not.
     */
	public boolean isModal();
	
    /**
     * specifies whether/not the component displays as dialog or not.
     * 
     * @param value <code>true</code> if component displays dialog; <code>false</code> if not.
     * @return nothing
     */
	public void setIsDialog(boolean value);
	
    /**
     * specifies whether/not the dialog content of the component is open
     * ("dialog-open" referes to when the content displays in a modal panel).
     * @return <code>true</code> if component is dialog-open; <code>false</code> if not.
     */
	public boolean isDialog();
	
    /**
     * Allows setting the top position of the component.
     * 
     * @param value the top position of the component primarily meant
     * 		   for XML definitions display positions.
     * @return nothing
     */
	public void setTop(int value);
	
    /**
     * Allows setting the left position of the component.
     *
     * @param value the left position of the component primarily meant
     * 		   for XML definitions display positions.
     * @return nothing
     */
	public void setLeft(int value);
	
    /**
     * Allows retrieving the top position of the component.
     * 
     * @return value the top position of the component.
     */
	public int getTop();
	
    /**
     * Allows retrieving the left position of the component.
     *
     * @return value the left position of the component.
     */
	public int getLeft();

    /**
     * Allows you to set an (optional) URL representing this component.  This
     * forces the component to supply a non-default URL instead of trying to
     * generate a URL via its component position.
     *
     * @param url url representing this component.
     */
	public void setExtraUrl(String url);
	
    /**
     * Allows you to retrieve an (optional) URL representing this component.
     *
     * @return a component URL.
     */
	public String getExtraUrl();
	
    /**
     * Allows you to set an (optional) input parameter to the URL representing this component.
     * @param input input parameter to the URL representing this component.
     */
	public void setExtraInput(String input);
	
    /**
     * Allows you to retrieve an (optional) input parameter to the URL representing this component.
     * @return the input parameter to the URL representing this component.
     */
	public String getExtraInput();
	
    /**
     * Allows you to specify a value for children component state saving.
     * @param value children component state saving value.
     */
	public void setForcedChildrenStateSaving(boolean value);
	
    /**
     * Allows you to retrieve the value for children component state saving.
     * @return the value for children component state saving.
     */
	public boolean isForcedChildrenStateSaving();
	
    /**
     * Returns the XML result form result filter mode for a component
     * @return Result Filter Mode
     */
    public int getResultFilterMode();
    
    /**
     * If the component is a JSP based object, this will also check all 
     * modal templates to see if one of them is open too.
     */
    public boolean isModalOpen();

}
