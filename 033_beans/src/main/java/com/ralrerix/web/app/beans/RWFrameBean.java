package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RWBean;

/**
 * @bean RWFrameBean
 *
 * The RWFrameBean extends the FrameBean. It manages
 * all the components in a RW frame.
 */
public interface RWFrameBean extends FrameBean {
	/**
	 * Component names used to look up the parts of a document frame.
	 */
	static final String COMPONENT_MENUS = "rw_menus";
	static final String COMPONENT_DATA = "rw_data";
	static final String COMPONENT_OBJECT_BROWSER = "rw_object_browser";
	static final String COMPONENT_MACROS_BROWSER = "rw_macros_browser";
	static final String COMPONENT_GROUP_BY = "rw_group_by";
	static final String COMPONENT_GRAPH_TOOLBAR = "rw_toolbar_graph";
	static final String COMPONENT_ERROR = "rw_error";
	static final String COMPONENT_FILTER = "rw_filter";
	static final String COMPONENT_CURRENT_EDITOR = "rw_current_editor";
	static final String COMPONENT_LAST_UPDATE = "rw_last_update";
	static final String COMPONENT_EDITOR_MESSAGE = "rw_editor_message";
	
    /**
     * Values taken by the deprecated editable view mode accessors.
     */
    static final int EDITABLE_VIEW_MODE_DEFAULT = 0;
    static final int EDITABLE_VIEW_MODE_YES = 1;
    static final int EDITABLE_VIEW_MODE_NO = 2;

	public RWBean getRWBean();
	public RWWorkingSetBrowserTabBean getRWObjectBrowserBean();	    
    /**
     * Works together with getIsDesignMode, which reports the same state as a boolean.
     */
    public int getDesignMode();    
    public boolean getIsDesignMode();          
    public boolean getIsDatasetAdded();
    /**
     * Stores the design mode value that getIsDesignMode reflects.
     */
    public void setDesignMode(int mode);
    public void setIsDatasetAdded(boolean flag);
    /**
     * 
     * @helper false
     * @deprecated
     */
    public int getEditableViewMode();
    /**
     *  
     * @helper false
     * @deprecated
     */
   public void setEditableViewMode(int mode);

   /**
    * Selections and viewer scroll are held as strings.
    */
   public String getSelections();
   public void setSelections(String selections);
    
   public String getViewerScroll();
   public void setViewerScroll(String scroll);

   /**
    * @demarc false
    * @web false
    * flag for rulers
    *        
    */ 
   public boolean isRulersOn();

   /**
    * @demarc false
    * @web false
    * 
    *          
    */ 
    public void setIsRulersOn(boolean flag);
    
   /**
    * @demarc false
    * @web false
    * flag for alignment ruler
    *        
    */ 
   public boolean isAlignmentGridOn();

   /**
    * @demarc false
    * @web false
    * 
    *          
    */ 
    public void setIsAlignmentGridOn(boolean flag); 

   /**
    * @demarc false
    * @web false
    * flag for section dividers
    *        
    */ 
   public boolean isSectionDividersOn();

   /**
    * @demarc false
    * @web false
    * 
    *          
    */ 
    public void setIsSectionDividersOn(boolean flag);
    
    /**
     * Return the bean object for the prompts container.
     * 
     * @helper false
     */
    public PromptsContainerBean getPromptsContainerBean();
    
    /**
     * 
     * @deprecated
     * @helper false
     */
   public int getCurrentViewMode();
   
   /** 
    * @helper false
    */
   public int getCurrentViewMedia();
   
   /**
    * 
    * @deprecated
    * @helper false
    */
   public int getAvailableViewModes();
   
   /** 
    * @helper false
    */
   public int getAvailableViewMedia();
   
   /**
	 * 
	 * @deprecated
	 * @helper false
	 */
   public void setCurrentViewMode(int viewMode);
    
   /** 
    * @helper false
    */
   public void setCurrentViewMedia(int currentViewMedia);
  
   /**
    * Converts the IVE output into a document.
    * @helper false
    */
   public void convertIVEToDocument();

}
