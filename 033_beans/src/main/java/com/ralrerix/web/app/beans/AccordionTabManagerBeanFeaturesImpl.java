/*
 * Decides whether the object browser or the related reports show in an accordion, using the state
 * of a tab manager bean, and passes all other feature names to the superclass. Each of the two
 * features is true only when the manager is open and the current tab has a matching name.
 * getCurrentTabName finds that name by scanning the visible children for the first available, open
 * tab that represents the manager's current tab. Any exception is logged as a warning, and the
 * feature then resolves to true.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;

public class AccordionTabManagerBeanFeaturesImpl extends AbstractAppWebFeatures
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AccordionTabManagerBeanFeaturesImpl";

    /**
     * Kept as a TabManagerBean so the tab queries below need no cast.
     */
    TabManagerBean tmb = null;

    AccordionTabManagerBeanFeaturesImpl(TabManagerBean bean)
            throws MSTRUncheckedException
    {
        super(bean);
        this.tmb = bean;
    }

    protected boolean resolveFeature(String feature)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "resolveFeature", feature);
        }

        // Starts true so that a feature whose check throws still resolves to true.
        boolean flag = true;
        try
        {
            if (feature.equals("object-browser-visible-in-accordion"))
            {
                // Either the working set tab or the object browser tab counts; each call to
                // getCurrentTabName scans the tabs again.
                flag = tmb.isOpen()
                        && ("workingSet".equals(getCurrentTabName()) || "objectBrowser"
                                .equals(getCurrentTabName()));
            }
            else if (feature.equals("related-reports-visible-in-accordion"))
            {
                flag = tmb.isOpen()
                        && "relatedReports".equals(getCurrentTabName());
            }
            else
            {
                flag = super.resolveFeature(feature);
            }
        }
        catch (Exception e)
        {
            Log.logger
                    .logp(Level.WARNING, CLASS_NAME, "resolveFeature",
                            "Unable to validate feature \"" + feature + "\" ("
                                    + e.getLocalizedMessage() + ")");
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "resolveFeature", String
                    .valueOf(flag));
        }

        return flag;
    }

    private String getCurrentTabName()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getCurrentTabName");
        }

        String tabName = null;
        HashList tabs = tmb.getVisibleChildren(false);

        for (int i = 0; i < tabs.size(); i++)
        {
            TabBean tab = (TabBean) tabs.get(i);
            // Matches the represented tab by reference; with no match the name stays null, and the
            // equals checks in resolveFeature then give false.
            if (tmb.isTabAvailable(tab) && tab.isOpen()
                    && tmb.getCurrentTab() == tab.getTabRepresented())
            {
                tabName = tab.getTabName();
                break;
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getCurrentTabName", tabName);
        }

        return tabName;
    }
}
