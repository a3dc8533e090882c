/*
 * Handles requests for a format tab manager bean: it keeps the attached component cast to
 * FormatTabManagerBean, handles event 72001 itself and passes every other event to the generic tab
 * manager handler. That event reads up to three request arguments and applies them in turn: first
 * the axis and position pair, then the axis, then the level. Two special cases override the result
 * with fixed values.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

import java.util.StringTokenizer;

class FormatTabManagerEventHandler extends TabManagerBeanGenericEventHandler implements EnumFormatTabManagerEvents {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FormatTabManagerEventHandler"; //$NON-NLS-1$
	private FormatTabManagerBean _ftb;

	FormatTabManagerEventHandler() {
		setHandlerType(72);
	}

	/**
	 * @see com.ralrerix.web.beans.WebEventHandler#setWebComponent(com.ralrerix.web.beans.WebComponent)
	 */
	@Override
    public void setWebComponent(WebComponent component) {
		if(Log.logger.isLoggable(Level.FINE))
		Log.logger.entering(CLASS_NAME, "setWebComponent", component);  //$NON-NLS-1$

		super.setWebComponent(component);
		// The cast throws ClassCastException for a component that does not implement
		// FormatTabManagerBean; handleChangeFormattingTarget needs _ftb to have been set here
		// first.
		_ftb = (FormatTabManagerBean)component;
		
		if(Log.logger.isLoggable(Level.FINE))
		Log.logger.exiting(CLASS_NAME, "setWebComponent"); //$NON-NLS-1$
	}

	/**
	 * @see com.ralrerix.web.beans.WebEventHandler#processRequest(com.ralrerix.web.beans.RequestKeys)
	 */
	@Override
    public boolean processRequest(RequestKeys keys) throws WebException {
		if(Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "processRequest", keys); //$NON-NLS-1$
		boolean retVal = false;
		
        try {
            if (keys == null) {
            	Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest", "Null keys"); //$NON-NLS-1$ //$NON-NLS-2$
                return retVal;
            }
            
    	    // Returns true whenever an event is found, including when the superclass handled it,
    	    // and false for null keys or when no event is found; the finally block logs the result
    	    // on every path.
    	    WebEvent event = getWebEvent(keys);
    	    if(event != null){
    		    switch(event.getID()){
		    		case 72001:
		    			handleChangeFormattingTarget(keys, event);
		    			break;
		    		default:
		    			super.processRequest(keys);
		    			break;
    		    }
    	    	retVal = true;
    	    }

        	return retVal;
		}finally{
			if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(retVal)); //$NON-NLS-1$
		}
	}
	
	private void handleChangeFormattingTarget( RequestKeys keys, WebEvent event ){
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "handleChangeFormattingTarget", new Object[]{keys, event}); //$NON-NLS-1$
		// The three values come from request keys that the event names for argument IDs 72001 to
		// 72003; any of them may be null.
		String axisPosition = keys.getValue( event.getArgumentName( 72001 ) );
		String strLevel = keys.getValue( event.getArgumentName( 72002 ) );
        String strAxis = keys.getValue( event.getArgumentName( 72003 ) );
		String aliasPosArg = null;//last token of the axis/position arg
		StringTokenizer st;
		// Example: "0,-99" sets axis 0 and position -99 on the bean and leaves aliasPosArg as
		// "-99".
		if( axisPosition != null && axisPosition.length() > 0){
			_ftb.setTargetAxisPosition( axisPosition );
			//keep the last comma-separated token
			st = new StringTokenizer( axisPosition, "," ); //$NON-NLS-1$
			while ( st.hasMoreElements() ) {
				aliasPosArg = st.nextToken();
			}
		}
		// Runs after setTargetAxisPosition, so a non-empty axis argument replaces the axis parsed
		// from the pair.
		if ( strAxis != null && strAxis.length() > 0 ) {
		        _ftb.setTargetAxis(HTTPHelper.fixInt(strAxis, 0));
		}
		
		if(aliasPosArg != null && aliasPosArg.equals(String.valueOf(-99)) ){
			//collapsed metrics position: use level 6 and switch to the color and lines tab
			strLevel = String.valueOf( 6 );
			// Each visible FormatColorLinesTabBean is made current in turn, so the last one in
			// list order wins.
			HashList list = _ftb.getVisibleChildren(false);	
			if(list != null){
				for(int i=0; i<list.size(); i++){
					TabBean tb = (TabBean)list.get(i);
					if(tb != null && tb  instanceof FormatColorLinesTabBean){
						_ftb.setCurrentTab(tb.getTabRepresented());
					}
				}
			}
		}else if(strLevel == null){//default
			strLevel = String.valueOf( 2 );
		}
		
		//now strLevel should not be null
		_ftb.setTargetLevel( HTTPHelper.fixInt(strLevel, 2) );
		
		//levels 8 and 9 on axis 0 use position -9
		if(_ftb.getTargetAxis() == 0 && 
			 (_ftb.getTargetLevel() == 9 ||
			  _ftb.getTargetLevel() == 8)
		){
			// This check runs after the level is set, so it sees the new level; for example, axis
			// 0 with level 8 ends at position -9 whatever the pair argument gave.
			_ftb.setTargetPosition(-9); 
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "handleChangeFormattingTarget"); //$NON-NLS-1$
	}	
	
	@Override
    public Class getSupportedWebComponentType() {
		return FormatTabManagerBean.class;
	}

}
