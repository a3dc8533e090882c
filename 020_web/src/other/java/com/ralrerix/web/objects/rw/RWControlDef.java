package com.ralrerix.web.objects.rw;

/*
 * RWControlDef
 */
public interface RWControlDef extends RWUnitDef {
    /** Returns the control object for this wrapper
     */
    public RWControl getControl();

    /** Sets the type of control */
    public void setControlType( int controlType );
    
    /** Sets the Style of control, as seen in EnumRWControlStyle */
    public void setStyle(int style);
    
    /** Gets the Style of control, as seen in EnumRWControlStyle */
    public int getStyle();

    /** Sets the orientation of this control
     * @param orientation
     */
    public void setOrientation( int orientation );

    /** Gets the orientation of this control
     * @return
     */
    public int getOrientation();
    
    /** Sets the mouse over action of this control */
    public void setMouseOverAction(int mouseAction);
    /** Gets the mouse over action of this control */
    public int getMouseOverAction();

    /**
     * Return the state of the multiselect property.
     */
    public boolean isMultiSelect();
    /**
     * Toggle state of the multiselect property.
     */
    public void setMultiSelect(boolean multiSelect);


    /* SHOW ALL */
    
    /**
     * Return the state of the showall  property.
     */
    public boolean isShowAll();
    /**
     * Toggle state of the showall property.
     */
    public void setShowAll(boolean showAll);
    
    /**
     * Can multiselect be on?    
     */
    public boolean canMultiSelect();
    
    /**
     * Can singleselect be on?
     */
    public boolean canSingleSelect();

    /** Gets the value describing the item width mode. */ 
    public int getItemWidthMode();
    /** Sets the value for the item width mode.
     * @value The item width mode to set.
     */
    public void setItemWidthMode(int value);
     
    /* ALL */
    /** return alias assigned to 'All' in 'Show all' case */
	public String getAllAlias();
    /** Sets the alias assigned to 'All' in 'Show all' case */
	public void setAllAlias(String allAlias);
    
	/**
	 * Return the auto sync mode of the control.
	 */
		
	public int getAutoSyncMode();
	
	/**
	 * Set the auto sync mode of the control.
	 */
	public void setAutoSyncMode (int autoSyncMode);
	
	/**
	 * Show-all and multi-select appear both here and on the RWControl from getControl(). This
	 * interface does not say the two share state, so read and write each property through the same
	 * one.
	 */
	public boolean getInclude();
	
	public String getControlNodeKey();
	
} // RWControlDef class
