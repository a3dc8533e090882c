package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.DataExplorerBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTable;

/**
 * The ProjectBrowserBeanImpl displays a project browser that allows the user to
 * explore information sources in a project.
 *
 */

public class ProjectBrowserBeanImpl extends AbstractViewBeanParserBean implements ProjectBrowser {

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ProjectBrowserBeanImpl";

    private boolean isDataExplorerOpen = false;
    
	private int status ;

    /**
     * With these defaults (mode -1), isTargetingFilter and isTargetingTemplate both return false
     * until setReportDesignMode is called.
     */
    private int _designModeStage = 2;

    private int _reportDesignMode = -1;
    
    /**
     * Reassigned on every getWebComponent call; collectData and hasChanged use it right after that
     * call.
     */
    WebComponent wc;

    /**
     * Returns whether this ProjectBrowserBean is enabled.
     * 
     * @return <b>true</b> (default) - if the ProjectBrowserBean is enabled
     *         (user interface features are enabled) <br>
     *         <b>false</b> - the ProjectBrowserBean is disabled
     */
    public boolean isEnabled()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isEnabled");
        }
        boolean ret = true;
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isEnabled", String.valueOf(ret));
        }
        return ret;
    }

    /**
     * Specify whether the report behind the project browser is created from
     * different entry point.<br>
     * <p>
     * The possible values are: DESIGN_MODE_INVALID -1<br>
     * DESIGN_MODE_FREEFORM_FROM_TEMPLATE 1<br>
     * DESIGN_MODE_TEMPLATE_EDITIING 0<br>
     * <p>
     * 
     * @param mode 1-- created from data explorer, 0-- from template
     *        editor
     */
    public void setReportDesignMode(int mode)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setReportDesignMode", String.valueOf(mode));
        }
        
        _reportDesignMode = mode;
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setReportDesignMode");
        }
    }

    /**
     * Set the designModeStage of the report behind. The mode can be: <br>
     * DESIGN_MODE_INVALID -1<br>
     * DESIGN_MODE_CREATION 0<br>
     * DESIGN_MODE_BASIC 1<br>
     * DESIGN_MODE_FREEFORM 2<br>
     * DESIGN_MODE_EXPRESS 3<br>
     * DESIGN_MODE_END 4<br>
     * <p>
     * 
     * @param Mode The DesignMode
     */
    public void setDesignModeStage(int Mode)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setDesignModeStage", String.valueOf(Mode));
        }
        
        _designModeStage = Mode;
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setDesignModeStage");
        }
    }

    /**
     * Retrieves whether this project browser is targeting the filters for
     * editing or not
     * 
     * @return a value indicating whether this project browser is targeting the
     *         filters for editing or not
     */
    public boolean isTargetingFilter()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isTargetingFilter");
        }
        
        boolean ret = false;
        
        // A filter is targeted only in mode 1 at stage 3 or -1. For example, mode 1 at stage 2
        // gives false here but true in isTargetingTemplate.
        if (_reportDesignMode == 1 && (_designModeStage == 3 || _designModeStage == -1)) {
            ret = true;
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isTargetingFilter", String.valueOf(ret));
        }
        
        return ret;
    }

    /**
     * Retrieves whether this project browser is targeting the template for
     * editing or not
     * 
     * @return a value indicating whether this project browser is targeting the
     *         template for editing or not
     */
    public boolean isTargetingTemplate()
    {     
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isTargetingTemplate");
        }

        int i = 0;
        // Mode 0 always targets the template; mode 1 does so only at stage -1 or 2. Mode 1 at
        // stage -1 makes both targeting checks true.
        boolean ret = _reportDesignMode == 0 ? true : (_reportDesignMode == 1
                && (_designModeStage == -1 || _designModeStage == 2));
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isTargetingTemplate", String.valueOf(ret));
        }
        
        return ret;
    }
    /*
     * This method is overridden so that when the ProjectBrowser is opened, it
     * is not opened to the maximum state, unless the design mode is for
     * Freeform (Express Grid or Graph), in which case the ProjectBrowser needs
     * to be in the maximum state so that the template is not shown.  We also don't
     * show the template when we are in Document Authoring.
     */
    public int getMaximumStateLevel()
    {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getMaximumStateLevel");
    	}
    	
    	// If no ReportFrameBean is found, the level stays 1 and the superclass is not consulted.
    	int maxStateLevel = 1;
    	ReportFrameBean reportFrameBean = (ReportFrameBean) getRoot().getChildByClass(ReportFrameBean.class);
    	if (reportFrameBean != null)
    	{
    		int designMode = reportFrameBean.getDesignMode();
    		// Design modes 1 and 4 force level 2; every other mode uses the superclass level.
    		if (designMode == 1 || designMode == 4)
    			maxStateLevel = 2;
    		else
    			maxStateLevel = super.getMaximumStateLevel();
    	}
    	
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getMaximumStateLevel", String.valueOf(maxStateLevel));
    	}        	
        
        return maxStateLevel;
    }
    
    /***************************************************************************
     * {@inheritDoc}
     */
	public boolean isDataExplorerOpen()
	{
		return isDataExplorerOpen;
	}

	/***************************************************************************
     * {@inheritDoc}
     */
	public void setDataExplorerStatus(boolean isDataExplorerOpen)
	{
		this.isDataExplorerOpen = isDataExplorerOpen;
	}
	
	public int getXMLStatus() {
		return status;
	}
	
	public void collectData() throws WebBeanException {
	
		// Data is collected only while the browser is open; when it is closed, status keeps its
		// previous value.
		if (isOpen()) {
			doCollectData();
			_hasCollectedData = true;
			// The child is picked again at this point because the choice depends on
			// isDataExplorerOpen, which can change between requests.
			getWebComponent();
			wc.collectData();
			// status mirrors the chosen child's XML status and is what getXMLStatus returns.
			status = wc.getXMLStatus();
		}					
	}

	private WebComponent getWebComponent(){
		
		// A single child is used whatever the data explorer flag or the XDA check says. With
		// several children, the data explorer flag takes precedence over XDA, and the folder
		// explorer is the fallback.
		if (getChildCount() == 1) {
			wc=getChild(0);
		} else {
			if (isDataExplorerOpen) {
				wc=getChildByClass(DataExplorerBean.class);
			} else if (isXDA()) {
				wc=getChildByClass(XDADataExplorerBean.class);
			} else {
				wc=getChildByClass(FolderObjectExplorerBean.class);
			}
		}
		return wc;
	}

    protected WebEventHandler newDefaultEventHandler()
    {
        return new ProjectBrowserEventHandler();
    }
    
    protected void doFlatState(FlatStateSerializer serializer, int level, FlatStateTokenizer tokenizer)
    {
        super.doFlatState(serializer, level, tokenizer);
        // A non-null serializer means write; otherwise the flag is read back from the tokenizer.
        // It follows the superclass state, so the write and read order must stay the same.
        if (serializer != null) {
            serializer.addBoolean(isDataExplorerOpen);
        } else {
            isDataExplorerOpen = tokenizer.nextBoolean();
        }
    }
    
    public boolean hasChanged()
    {
        // Delegates to whichever child getWebComponent selects at the moment of the call.
        return (getWebComponent()).hasChanged();
    }
    
    private boolean isXDA()
    {
        boolean isXDA = false;

        if (getTargetBean() instanceof ReportBean)
        {
            ReportBean repBean = (ReportBean) getTargetBean();
            // The source table is examined only when the report's XML status is 3.
            if (repBean.getXMLStatus() == 3)
            {
                // If reading the source table fails, isXDA stays false; the child check below can
                // still set it.
                try
                {
                    WebTable table = repBean.getReportInstance().getSourceTable();
                    if ((table != null) && (table.getXDAType() == 2))
                    {
                        isXDA = true;
                    }
                }
                catch (WebObjectsException e)
                {
                }
                catch (WebBeanException e)
                {
                }
            }
        }

        // Whatever the report check found, a browser that has an XDADataExplorerBean child but no
        // FolderObjectExplorerBean child counts as XDA.
        if ((getChildByClass(FolderObjectExplorerBean.class) == null) &&
            (getChildByClass(XDADataExplorerBean.class) != null))
        {
            isXDA = true;
        }

        return isXDA;
    }
}
/* File ProjectBrowserBeanImpl.java */
