package com.ralrerix.web.app.addons;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.rw.RWInstance;

/**
 * This add on sets specific flags that are required for the export functionality of the
 * RW export method.
 */
public class RWExportAddOn extends AbstractAppAddOn
{

    private static final String CLASS_NAME = "com.ralrerix.web.app.addons.RWExportAddOn";

    // bean name of the rw bean that will be used for pre collect data functionality
    private String _beanName = "";

    // the grid key indentifier associated with an export action
    private String _gridKey = "";
    
    // slice to export; only values above 0 are applied
    private int  sliceId = 0;
    /**
     * This method sets the grid key and slice id on the export settings of the RW instance.
     *
     */
    @Override
    public void preCollectData(PageComponent root)
    {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "preCollectData", new Object[] {root});
        }

        // Unlike RWDetailsSetFlagsAddOn, there is no null check here; a missing bean fails on the
        // next call instead of being logged.
        RWBean rwBean = (RWBean) root.getRoot().searchChild(_beanName);
        String reportName = null;

        RWInstance rwInstance = null;

        try
        {
            rwInstance = rwBean.getRWInstance();
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "preCollectData", "Error getting the RW Instance: " + e.getLocalizedMessage());

            // Returning early skips the FINE exit trace, so entering and exiting logs do not pair
            // up on this path.
            return;
        }
        if (rwInstance == null)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "preCollectData", "Error getting the RW Instance. Instance is null");
            return;

        }

        // An empty or unset key leaves whatever grid key the export settings already hold.
        if (! StringUtils.isEmpty(_gridKey))
        {
            // set the export settings.
            rwInstance.getExportSettings().setGridKey(_gridKey);

          
        }
     	// Zero, the default, and negative values keep the existing slice id.
     	if (sliceId>0)
     	{
     		rwInstance.getExportSettings().setSliceId(sliceId);
     		
     	}

         if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "preCollectData");
        }
    }

    /**
     * Set the name of the RWBean whose export settings are set.
     *
     * @param beanName String The name of the RWBean to perform the functionality on.
     */
    public void setBeanName(String beanName)
    {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setBeanName", new Object[] {beanName});
        }

        _beanName = beanName;

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "setBeanName");
        }
    }

    /**
     * Describe the add on.
     *
     * @return String The description of the add on.
     */
    @Override
    public String getAddOnDescription()
    {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getAddOnDescription");
        }

        String rc = "This add on takes care of setting the export mode on the RW bean.";

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getAddOnDescription", rc);
        }

        return rc;
    }

    /**
     * The key is stored as given; null and empty both mean no grid key is applied in
     * preCollectData.
     */
    public void setGridKey(String gridKey)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setGridKey", new Object[] {String.valueOf(gridKey)});
        }

        this._gridKey = gridKey;

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "setGridKey");
        }
    }
    
	/**
	 * Any int is accepted here; the positive check is only made when the value is applied.
	 */
	public void setSliceId(int sliceId)
	{
		this.sliceId = sliceId;
	}

}
