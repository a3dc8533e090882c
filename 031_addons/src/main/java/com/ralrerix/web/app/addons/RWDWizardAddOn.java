package com.ralrerix.web.app.addons;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppComponent;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.beans.WizardBean;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebComponent;

/**
 * This add on prevents RWDs in Wizards to call collectData each time a user browses a folder.
 */
public class RWDWizardAddOn extends AbstractAppAddOn
{

    /**
     * Null until setBeanName is called; while null, the decision relies only on the wizard child
     * of the page.
     */
    private String _childName = null;
    private static final String CLASS_NAME = "com.ralrerix.web.app.addons.RWDWizardAddOn";
    /**
     * Stored as a field so that postCollectData can use the wizard found by the most recent
     * isCollectDataRequired call; it stays null until an RWBean has gone through the fallback
     * branch.
     */
    WizardBean wizard = null;

    @Override
    public boolean isCollectDataRequired(PageComponent component, WebComponent subComponent)
    {
        //determine what to do when the bean's children were asked for collectData
        //we don't care about collectData of any other bean, so accept collectData
        boolean b = true;
        // Only RWBean children are ever vetoed; every other bean keeps the default answer of true.
        if (subComponent instanceof RWBean)
        {
            boolean done = false;
            //determine the collectData request for the specific bean
            if (_childName != null)
            {
                //get the child bean with the specified name, and if found, set that bean
                //to be the one specifically depended on
                AppComponent specificChild = (AppComponent) findDirectChild(component, _childName);

                if (specificChild != null)
                {
                    // Once a child with the configured name is found, the wizard fallback is
                    // skipped, even if this check leaves b at true.
                    done = true;

                    //reject collectData while this bean stays open and none of the watched events was requested
                     if ( specificChild.isOpen() && !specificChild.hasJustOpened() && component.getAppContext().getRequestKeys().getValue(String.valueOf(17003)) == null && component.getAppContext().getRequestKeys().getValue(String.valueOf(17005)) == null)
                     {
                      b = false;
                     }
                }
            }
            //if no bean was found by name, fall back to the wizard child of the page
            if (!done)
            {
                
            	// Reached when no name is configured or no direct child has that name; the result
            	// overwrites the field used later by postCollectData.
            	wizard = (com.ralrerix.web.app.beans.WizardBean) component.getChildByClass(com.ralrerix.web.app.beans.WizardBean.class);

                if (wizard != null)
                {

                    //reject collectData while the wizard stays open and none of the watched events was requested
                     if ( wizard.isOpen() && !wizard.hasJustOpened() && component.getAppContext().getRequestKeys().getValue(String.valueOf(53004)) == null && component.getAppContext().getRequestKeys().getValue(String.valueOf(53003)) == null)
                     {
                      b = false;
                     }
                }
                
            }

        }

        return b;
    }

    
    @Override
    public void postCollectData(PageComponent component) {
    	
 	     // If no wizard was ever found for this add on, nothing is reset.
 	     if (wizard != null){
 	        	// Flags are cleared only after the wizard has closed; while it is open, the
 	        	// changed state stays as it is.
 	        	if (!wizard.isOpen())
 	            {
 	        		FolderBean folderBean = (com.ralrerix.web.beans.FolderBean) wizard.getChildByClass(com.ralrerix.web.beans.FolderBean.class);
 	        		if (folderBean != null) {
 	        			folderBean.setChanged(false);
 	        		}
 	        		// The folder child is reset before the wizard itself, and only if the wizard
 	        		// has one.
 	        		wizard.setChanged(false);

 	            }
 	        }
     }
    
    /**
     * Set the value of the <code>beanName</code> property with the value provided as
     * a parameter.
     *
     * @param beanName String The name of the child bean.
     */
    public void setBeanName(String beanName)
    {
        _childName = beanName;
    }

    /**
     * Get the value of the <code>beanName</code> property.
     *
     * @return String The value of the beanName property.
     */
    public String getBeanName()
    {

        return _childName;
    }

    /**
     * This method will search the child hierarchy for the first-sublevel child that has the specified name. If the
     * search is not successful, it will return null.
     *
     * @param parent The parent bean to start the search with.
     * @param beanId The name being searched.
     *
     * @return WebComponent The child with the specified name, if it was found. null otherwise.
     */
    private WebComponent findDirectChild(PageComponent parent, String beanId)
    {
        WebComponent rc = null;

        // Only direct children are checked, not deeper levels; the first child whose name matches
        // wins.
        for (int i = 0; i < parent.getChildCount(); ++i)
        {
            WebComponent currComponent = parent.getChild(i);

            // getName() must not be null for any child, since equals is called on it.
            if (currComponent.getName().equals(beanId))
            {
                return currComponent;
            }
        }

        // Always null here; a match returns from inside the loop.
        return rc;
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

        String rc = "This add on is used to prevent the rwd to call collect data when the user is browsing folders in a Wizard";

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getAddOnDescription", rc);
        }

        return rc;
    }
}
