/*
 * Walks the components under a page before data collection and rewrites the type-restriction list
 * of each matching folder bean. preCollectData visits each direct child of the page and recurses
 * depth-first through getFolderBean. The walk throws a WebAppRuntimeException at the first folder
 * bean that carries error info. A folder bean matches when no bean name is set, or when its name
 * equals the configured one. A match then gets either the configured comma list appended or a list
 * rebuilt from global and per-bean features. _types and _beanName are read on every visit, so the
 * setters must run before preCollectData.
 */
package com.ralrerix.web.app.addons;

import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.preferences.Preferences;

import java.util.StringTokenizer;

public class FolderSetFlagsAddOn extends AbstractAppAddOn
{
    /**
     * Null means every folder bean found under the page is processed.
     */
    private String _beanName;
    /**
     * When non-null, the configured ids are appended instead of the default list being rebuilt.
     */
    private String _types;

    public void preCollectData(PageComponent pc)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,"preCollectData",new Object[]{pc});

        AppContext c = pc.getAppContext();
        for(int i=0; i<pc.getChildCount();i++)
        {
            WebComponent k = pc.getChild(i);
            getFolderBean(k,c);
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME,"preCollectData");
    }

    public String getAddOnDescription()
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,"getAddOnDescription");

        String temp = "This add on works on all the folder beans on the page. " +
                "It sets the clears type restrictions and then sets them to " +
                "DssXmlTypeFolder,DssXmlTypeReportDefinition," +
                "DssXmlTypeDocumentDefinition,DssXmlTypeFilter," +
                "DssXmlTypeTemplate. It also sets the object flags to " +
                "EnumDSSXMLObjectFlags.DssXmlObjectDefn | " +
                "EnumDSSXMLObjectFlags.DssXmlObjectBrowser | " +
                "EnumDSSXMLObjectFlags.DssXmlObjectDepnBrowser | " +
                "EnumDSSXMLObjectFlags.DssXmlObjectDepnDates | " +
                "EnumDSSXMLObjectFlags.DssXmlObjectDepnSecurity | " +
                "EnumDSSXMLObjectFlags.DssXmlObjectAncestors | " +
                "EnumDSSXMLObjectFlags.DssXmlObjectDates | " +
                "EnumDSSXMLObjectFlags.DssXmlO ";

        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME,"getAddOnDescription",temp);

        return temp;
    }

    /**
     * The name of the bean which is to be processed
     * @param s
     */
    public void setBeanName(String s)
    {
        _beanName=s;
    }

    /**
     * Sets up the type restrictions for the folder bean
     * @param s the type restrictions in the form of item1,item2,... items are integer types which are EnumDSSXMLObjectTypes
     */
    public void setTypeRestrictions(String s)
    {
        _types=s;
    }

    /**
     * Checks start first and then recurses into all of its children, even after a match, so nested
     * folder beans are handled too. An error on one bean aborts the whole walk, and beans visited
     * before it stay changed.
     */
    private void getFolderBean(WebComponent start, AppContext c)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,"getFolderBean",new Object[]{start});

        if(start instanceof FolderBean)
        {
            FolderBean f = (FolderBean)start;
            if(f.getErrorInfo()!=null)
            {
                throw new WebAppRuntimeException(f.getErrorInfo().getErrorMessage());
            }
            // If type restrictions are set we need to care about none of the other properties, just set the type restrictions
            if(_types!=null)
            {
                if(_beanName==null || f.getName().equals(_beanName))
                    setConfiguredTypeRestrictions(f);
            }
            else
            {
                if(_beanName==null || f.getName().equals(_beanName))
                    setFolderTypeRestrictions(f,c);
            }
        }
        for(int i=0; i<start.getChildCount();i++)
        {
            WebComponent k = start.getChild(i);
            getFolderBean(k,c);
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME,"getFolderBean");
    }

    /**
     * Unlike the default path, this does not clear the list, so the configured ids land after
     * whatever the bean already holds. Each token goes through Integer.parseInt, so a token like "
     * 768" (with a space) throws NumberFormatException, while empty tokens such as the gap in
     * "8,,768" are skipped by StringTokenizer.
     */
    private void setConfiguredTypeRestrictions(FolderBean f)
    {
        SimpleList l=f.getTypeRestrictions();
        StringTokenizer st = new StringTokenizer(_types,",");
        int i=0;
        while(st.hasMoreTokens())
        {
            String k = st.nextToken();
            l.add(Integer.parseInt(k));
        }
    }

    /**
     * sets the type restrictions for the browser folder. Besides, includes different
     * element according to some features which are turned on.
     * @param f
     * @param ctx app context
     */
    static private void setFolderTypeRestrictions(FolderBean f, AppContext ctx)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,"setFolderTypeRestrictions",new Object[]{f});

        // object type ids
        SimpleList l=f.getTypeRestrictions();
        // The list is cleared first, so repeated walks produce the same list instead of growing
        // it.
        l.clear();
        l.add(8);
        l.add(768);
        l.add(769);
        l.add(774);
        l.add(770);
        l.add(773);

        // Ids added without a condition (the first six, 775, 55 and the last four) appear in every
        // result; the others depend on a global setting or on features of this bean.
        if (WebTools.showHyperCard())
        	l.add(781);

        if(f.isFeatureAvailable("create-metric"))
            l.add(4);
        if(f.isFeatureAvailable("datamart-execution") )
            l.add(772);
        l.add(775);
        l.add(55);
        // With new-report available, 10 and 257 are always added. Without it, 257 is added only
        // when the custom group editor feature is on.
        if(f.isFeatureAvailable("new-report"))
        {
            // && binds tighter than ||, so 256 is added when ad hoc reports are available, or when
            // both editor features are on; with ad hoc off and only use-report-filter-editor on,
            // 256 is skipped.
            if(isAdhocReportsAvailable(ctx) || f.isFeatureAvailable("use-report-filter-editor") && f.isFeatureAvailable("savetemplatefilter"))
                l.add(256);
            if(isAdhocReportsAvailable(ctx)) l.add(2);
            l.add(10);
            l.add(257);
        }
        else if(f.isFeatureAvailable("web-use-custom-group-editor"))
        {
            l.add(257);

        }
        l.add(776);
        l.add(777);
        l.add(779);
        l.add(72);

        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME,"setFolderTypeRestrictions");
    }

    /**
     * Determines whether ad hoc reports are available
     * @param ctx app context
     * @return false if there is no context or preferences, or the executeFilterTemplate preference is "0"
     */
    static private boolean isAdhocReportsAvailable(AppContext ctx)
    {
        if(ctx == null) return false;
        Preferences prefs = ctx.getPreferences();
        if(prefs == null) return false;

        // Any value other than "0", including null, counts as available.
        return !"0".equals(prefs.getValue("executeFilterTemplate"));
    }

    private static final String CLASS_NAME = "com.ralrerix.web.app.addons.FolderSetFlagsAddOn";

}
