package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RWBeanVisitor2;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.RWIterateSettings;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Comparator;

public abstract class AbstractSimplifiedRWXMLTransform extends AbstractRWTransform implements RWBeanVisitor2 {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractSimplifiedRWXMLTransform";
    
    /**
	 * Int to represent Grouping error
	 */
	static final int GROUP_BY_ERROR = -1 << 9;
    
	/**
	 * Comparator to use if option use fieldposition as order is true
	 */
	private Comparator<?> _fieldPositionComparator = null;

    
    /**
     * Declared before the name constant, but reading a static final String here is fine because it
     * is a compile-time constant.
     */
    protected FormalParameter useFieldPositionAsOrder = addFormalParameter(FP_USE_FIELDPOSITION_AS_ORDER, 4, Boolean.FALSE, "Whether to order the fields in a subsection by position, from top, left to bottom, right while generating the data");
    /**
     * Formal parameter name used to specify whether to order the fields in a subsection by position, from top, left to bottom, right while generating the data
     */
    public final static String FP_USE_FIELDPOSITION_AS_ORDER = "useFieldPositionAsOrder";  // NOT_I18N
    
    @Override
    public void initializeTransform(Transformable b) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "initializeTransform", new Object[] {b});
        }
        super.initializeTransform(b);
        // Built per initialization with the session locale; onStartSubsection uses it only when
        // useFieldPositionAsOrder is true.
        _fieldPositionComparator = new RWFieldPositionComparator(getRWBean().getSessionInfo().getLocale());

        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "initializeTransform");
        }
    }

 
    /**
     * Writes the message modification time as epoch milliseconds to "crt"; an unparseable time
     * writes 0, and a missing session or checked failure leaves the attribute off.
     */
    void addCreatingTimeAtribute (Tag root){
        if ( getRWBean() != null ){
            try {
                
                WebSessionInfo sessionInfo = getRWBean().getSessionInfo();              
                if ( sessionInfo != null ) {
                    long ctime = Long.MIN_VALUE;
                   
                    DateFormat displayFormat = FormatUtils.getDateTimeDisplayFormat(sessionInfo.getLocale());
                    // Cloned because DateFormat is not thread safe and the shared format must not
                    // be changed by parsing here.
                    displayFormat = (DateFormat)displayFormat.clone();
                    
                    try{                    
                        ctime = displayFormat.parse(getRWBean().getRWInstance().getMessage().getModificationTime()).getTime();
                    } catch (ParseException pe){ 
                        ctime = 0;                    
                    }
                    
                    root.setAttribute("crt", String.valueOf(ctime));
                    
                }
            } catch (MSTRCheckedException me){

                // the creation time attribute is left unset
            }
    
        }
    }
  
  
    
	/**
	 * Helper method to iterate through the components.
	 */
	public void startIteration(MarkupOutput output,
                               boolean designMode) 
	{
        // A null layout key visits every layout.
        startIteration(output, null, designMode);
    }
    
    /**
     * Helper method to iterate through only the specified layout.
     * <p>
     * Provide a layoutKey if you only want to visit a specific layout.  If no layoutKey is passed, all components will be rendered.
     * </p>
     * 
     * @param layoutKey LayoutKey of the layout that you want to extract data from; 
     */
    public void startIteration(MarkupOutput output, String layoutKey, boolean designMode) 
    {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "startIteration", new Object[] {output, layoutKey, String.valueOf(designMode)});
        }
        try {
            RWIterateSettings set = getIterateSetting(getRWBean());  
            set.setDesignMode(designMode);
            set.setLayoutKey(layoutKey);           
            // Design mode visits header, footer and detail sections and keeps empty ones; normal
            // mode visits all visible parts and hides empty sections.
            if (designMode) {
                set.setVisitVisibleOnly(RWIterateSettings.VISIBLE_ONLY_HEADER_FOOTER_DETAIL);
                set.setSuppressEmptySections(false);
            } else {
                set.setVisitVisibleOnly(RWIterateSettings.VISIBLE_ONLY_ALL);
                set.setSuppressEmptySections(true);
            }
            getRWBean().iterate(this, set, output);

        } catch (WebBeanException wbe) {
            // Iteration errors are rendered into the output rather than thrown.
            this.displayError(output, CLASS_NAME, "startIteration", wbe);
        }
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "startIteration");
        }

    }

    /** Returns the RWIterateSetting for the specified RWBean.*/
    private static RWIterateSettings getIterateSetting(RWBean bean){
    	return bean.getSessionInfo().getFactory().getRWSource().createIterateSettings();
    }

	public void onObject(ViewBean gridView, RWObject parent, MarkupOutput output) {	
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "onObject", new Object[] {gridView, output});
        }
        
		// get the unit definition for the viewBean currently being touched
		RWUnitDef unitDef = parent.getDefinition();
        boolean isVisible = true;
		try {
		    // A failed visibility lookup is logged and the grid is still rendered.
		    isVisible = unitDef.isVisible();
		} catch (WebObjectsException we) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "onObject", "Cannot retrieve if view bean '"+unitDef.getKey()+"' is visible, assuming true", we);
		}

		if ( isVisible ) {
		    renderGrid(output, parent, gridView);
		}
		if (Log.logger.isLoggable(Level.FINE)){
		    Log.logger.exiting(CLASS_NAME, "onObject");
		}
	}

    public abstract void renderGrid(MarkupOutput output, RWObject parent, ViewBean gridView);
    
	public void onStartSection(RWSection container, MarkupOutput output) {
		// stub method
	}
	
	public void onEndSection(RWSection container, MarkupOutput output) {
		// stub method
	}

    public void onObject(RWObject obj, MarkupOutput output) {
        // stub method
    }
    
    /**
     * Override this method to customize RWBean. Default only checks the status.
     */
    @Override
    public void renderShell(MarkupOutput output) {
        checkStatus(output);
    }

	public void onStart(RWDefinition definition, MarkupOutput output) {
		// stub method
	}
	
	public void onEnd(MarkupOutput output) {
		// stub method
	}    
    
    public void onObject(RWBean rwBean, RWObject parent, MarkupOutput output) {
        // stub method
    }
    
    /**
     * Reorders the section's children in place, so the field order changes for the rest of this
     * iteration.
     */
    public void onStartSubsection(RWSection container, MarkupOutput output) {	    
        if (isTrue(this.useFieldPositionAsOrder)) {            
            // order the field bean by their position
    		container.sortChildren(_fieldPositionComparator);
	    }
	}
    
    public void onEndSubsection(RWSection container, MarkupOutput output, boolean isLayout) {
        // stub method
    }

    boolean isGroupBySupported(){
    	return VisualizationsHelper.isGroupBySupported(getRWBean());
    }
    
}
