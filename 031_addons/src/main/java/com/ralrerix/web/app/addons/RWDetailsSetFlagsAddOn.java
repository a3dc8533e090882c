package com.ralrerix.web.app.addons;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.rw.RWInstance;

/**
 * This add on sets the flags on an RWBean that are needed to retrieve the document details.
 */
public class RWDetailsSetFlagsAddOn extends AbstractAppAddOn
{

    private static final String CLASS_NAME = "com.ralrerix.web.app.addons.RWDetailsSetFlagsAddOn";

    // bean name of the rw bean that will be used for pre collect data functionality
    private String _beanName = "";

    /**
     * This method sets the details execution mode and the details formatting flags on the RW bean.
     *
     */
    @Override
    public void preCollectData(PageComponent root)
    {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "preCollectData", root);
        }

        // A null result is reported as a missing name, though it also happens when the name is set
        // but no bean matches.
        RWBean rwBean = (RWBean) root.getRoot().searchChild(_beanName);

        if (rwBean == null)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "preCollectData", "RWBean name has not been specified in property 'beanName' ");
        }
        else
        {
            try
            {
                // Set before the instance is read, so this still happens when getRWInstance
                // returns null.
                rwBean.setExecutionMode(6);

            	// When the instance is null, only the execution mode is set and no details flags
            	// are applied; nothing is logged.
            	RWInstance rwInstance = rwBean.getRWInstance();
            	
            	if (rwInstance!=null)
            	{
                  rwInstance.getDetailsFormatter().setIncludeDocumentDetails(true);
                  rwInstance.getDetailsFormatter().setIncludeBasicDetailsForDataSets(true);
                  rwInstance.getDetailsFormatter().setIncludeSQLsforDataSets(true);

                  // The three format strings are passed exactly as written; each one is a
                  // comma-separated list of KEY=value pairs.
                  rwInstance.getDetailsFormatter().setReportDetailsFormat("RDRD=1,RDPD=1,RDFD=1,RDTD=1,FDRF=1,FDFN=2,FDFD=1,FDVF=1,IMQVF=1,FDRL=1,FDLS=1,TDTN=2,TDTD=1,TDNM=1,TDTM=1,MDFM=1,MDCD=1");
                  rwInstance.getDetailsFormatter().setPromptDetailsFormat("RDRD=0,RDFD=0,RDPD=1,RDTD=0");
                  rwInstance.getDetailsFormatter().setTemplateDetailsFormat("RDRD=0,RDFD=0,RDPD=0,RDTD=1");
            	}
            }
            catch (WebBeanException e)
            {
                // The message names GridGraphSettings, but the exception comes from the RW bean
                // calls above.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "preCollectData", "Error while setting result flags on GridGraphSettings", e);
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "preCollectData");
        }
    }

    /**
     * Set the name of the RWBean to set the details flags on.
     *
     * @param beanName String The name of the RWBean to perform the functionality on.
     */
    public void setBeanName(String beanName)
    {

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setBeanName", beanName);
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

        return "This add on takes care of setting the necessary flags on the RW bean for detail retrieval";
    }
}
