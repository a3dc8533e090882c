/*
 * Holds the target of a formatting editor (an axis, a position and a level) for a tab manager
 * bean, and decides whether the editor opens and whether the selection counts as cross-tab or
 * panel stack. The three int getters fill in defaults on first read, chosen by which features are
 * available, unless a setter ran first. Each single-value setter also invalidates child state.
 * Target and selection are written to and read from a flat token stream in one fixed order, and
 * requests go to FormatTabManagerEventHandler.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebEventHandler;

class FormatTabManagerBeanImpl extends TabManagerBeanImpl implements FormatTabManagerBean{
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FormatTabManagerBeanImpl"; //$NON-NLS-1$
	
	/**
	 * Axis, position and level of the formatting target; read them through the getters so
	 * setDefaults can fill them in.
	 */
	private int _targetAxis;
	private int _targetPosition;
	private int _targetLevel;
	/**
	 * True once setDefaults or any single-value setter has run; because a setter sets it too, a
	 * setter called before any getter leaves the other two fields at their current value (0 on a
	 * fresh bean) instead of the feature defaults.
	 */
	private boolean _defSet = false;
	
	/**
	 * @see com.ralrerix.web.beans.WebBeanImpl#isOpen()
	 */
	 @Override
    public boolean isOpen() {
		boolean open = super.isOpen();		
        // A cross-tab target also needs the grid format editor feature; any other target keeps the
        // superclass result.
        if ( open && isCrossTab() ) {
            open = isFeatureAvailable("show-grid-format-editor"); //$NON-NLS-1$
        }

		if(Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "isOpen", String.valueOf(open)); //$NON-NLS-1$
		
		return open;
	}

	/**
	 * @see FormatTabManagerBean#getTargetAxis()
	 */
	 @Override
    public int getTargetAxis() {		
		// The first read on a bean that has had no setter call runs setDefaults.
		if( !_defSet )
			setDefaults();
		
		if(Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "getTargetAxis", "Property value", String.valueOf(_targetAxis)); //$NON-NLS-1$ //$NON-NLS-2$		
		return _targetAxis;
	}

	/**
	 * @see FormatTabManagerBean#setTargetAxis(int)
	 */
	 @Override
    public void setTargetAxis(int targetAxis) {
		if(Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "setTargetAxis", "Property value", String.valueOf(targetAxis)); //$NON-NLS-1$ //$NON-NLS-2$
		
		_defSet = true;
		_targetAxis = targetAxis;		
		invalidateChildrenState();
	}
    
	/**
	 * @see FormatTabManagerBean#getTargetPosition()
	 */
	 @Override
    public int getTargetPosition() {		
		if( !_defSet )
			setDefaults();
		
		if(Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "getTargetPosition", "Property value", String.valueOf(_targetPosition)); //$NON-NLS-1$ //$NON-NLS-2$
		
		return _targetPosition;
	}

	/**
	 * @see FormatTabManagerBean#setTargetPosition(int)
	 */
	 @Override
    public void setTargetPosition(int targetPosition) {
		if(Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "setTargetPosition", "Property value", String.valueOf(targetPosition)); //$NON-NLS-1$ //$NON-NLS-2$
		
		_defSet = true;
		_targetPosition = targetPosition;		
		invalidateChildrenState();
	}
    
	/**
	 * @see FormatTabManagerBean#getTargetLevel()
	 */
	 @Override
    public int getTargetLevel() {
		if( !_defSet )
			setDefaults();
		
		if(Log.logger.isLoggable(Level.FINE))
		Log.logger.logp(Level.FINE, CLASS_NAME, "getTargetLevel", "Property value", String.valueOf(_targetLevel)); //$NON-NLS-1$ //$NON-NLS-2$
		
		return _targetLevel;
	}

	/**
	 * @see FormatTabManagerBean#setTargetLevel(int)
	 */
	 @Override
    public void setTargetLevel(int targetLevel) {
		if(Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "setTargetLevel", "Property value", String.valueOf(targetLevel)); //$NON-NLS-1$ //$NON-NLS-2$
		
		_defSet = true;
		_targetLevel = targetLevel;		
		invalidateChildrenState();
	}	
	
	/**
	 * @see FormatTabManagerBean#setTargetAxisPosition(String)
	 */
	 @Override
    public void setTargetAxisPosition(String targetAxisPosition) {
        if(Log.logger.isLoggable(Level.FINE))
		Log.logger.entering(CLASS_NAME, "setTargetAxisPosition", targetAxisPosition); //$NON-NLS-1$
		
		//parse "axis,position"
		if( targetAxisPosition != null && targetAxisPosition.length() > 0){
			int targetId = targetAxisPosition.indexOf(","); //$NON-NLS-1$
			if(targetId > 0){
				String strAxis = targetAxisPosition.substring( 0, targetId );
				String strPosition = targetAxisPosition.substring( targetId+1 );
				_targetAxis = HTTPHelper.fixInt( strAxis, 1 );
				_targetPosition = HTTPHelper.fixInt( strPosition, 0 );
			}
		}
		
		if(Log.logger.isLoggable(Level.FINE))
		Log.logger.exiting(CLASS_NAME, "setTargetAxisPosition"); //$NON-NLS-1$
	}
	
		
	/**
	 * @see FormatTabManagerBean#isCrossTab()
	 */
	 @Override
    public boolean isCrossTab(){
		 boolean retVal = false;
		 // A report target bean always counts as cross-tab; otherwise the selected types must
		 // equal "obj." plus 52, ignoring case, with no other type listed.
		 if( getTargetBean() instanceof ReportBean ){
			//if selection targets the report, then it`s cross-tab
			retVal = true;
		 }else if( getSelectedTypes().equalsIgnoreCase( "obj." + String.valueOf(52)) ){ //$NON-NLS-1$
			 //if selection targets the grid, then it`s cross-tab
			 retVal = true;
		 }
		 return retVal;
	}
	
	/**
	 * @see FormatTabManagerBean#isPanelStack()
	 */
	 @Override
    public boolean isPanelStack(){
		 // Same test as isCrossTab but against "obj." plus 8, and a report target never counts.
		 if( getTargetBean() instanceof ReportBean ){
				//if selection targets the report, then it`s NOT panel stack
				return false;
		 }
		 return getSelectedTypes().equalsIgnoreCase( "obj." + String.valueOf(8)); //$NON-NLS-1$
	}
	
	 @Override
    public boolean isTabAvailable( TabBean child ){
		boolean retVal = super.isTabAvailable( child );

		if( getTargetBean() instanceof RWBean ){
			//if inner grid is selected
			if(getSelectedTypes().indexOf("obj." + String.valueOf(52)) >= 0){ //$NON-NLS-1$
				retVal = super.isTabAvailable(child);
			}
		}
		
	    return retVal;
	}

	@Override
    protected void doFlatState(FlatStateSerializer serializer, int opType,
			FlatStateTokenizer st) {
		if(Log.logger.isLoggable(Level.FINE))
		Log.logger.entering(CLASS_NAME, "doFlatState", new Object[]{serializer, String.valueOf(opType), st}); //$NON-NLS-1$
		
		// Superclass state is handled first, so its tokens come before these five in the stream.
		super.doFlatState(serializer, opType, st);

        // A null serializer means restore from the tokenizer; the read order (axis, position,
        // level, selected types, active view key) must match the write order below or values land
        // in the wrong fields.
        if (serializer == null) {
        	setTargetAxis( st.nextInt() );
        	setTargetPosition(st.nextInt());
        	setTargetLevel(st.nextInt());
        	setSelectedTypes(st.nextStr());
            setActiveViewKey(st.nextStr());
        } else {
        	// Writing goes through the getters, so a bean that was never given a target writes the
        	// setDefaults values.
        	serializer.addInt( getTargetAxis() );
        	serializer.addInt( getTargetPosition() );
        	serializer.addInt( getTargetLevel() );
            serializer.addStr(getSelectedTypes());
        	serializer.addStr( getActiveViewKey() );
        }
        
		if(Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "doFlatState"); //$NON-NLS-1$
	}	
	
	
	@Override
    protected WebEventHandler newDefaultEventHandler() {
		return new FormatTabManagerEventHandler();
	}
	
	/**
	 * With number formatting available and grid/graph formatting not, the target becomes axis 0,
	 * position -999; in the other three feature combinations it becomes axis 1, position 0. Level
	 * becomes 2 in every case.
	 */
	private void setDefaults(){
		_defSet = true;
        //number formatting without grid/graph formatting defaults to axis 0, position -999
		boolean gridO = isFeatureAvailable("grid-graph-formatting"); //$NON-NLS-1$
		boolean numO = isFeatureAvailable("number-formatting"); //$NON-NLS-1$
		if(!(numO && !gridO)){
			_targetAxis = 1;
			_targetPosition = 0;
		}else{
			_targetAxis = 0;
			_targetPosition = -999;
		}
		_targetLevel = 2;
	}
}
