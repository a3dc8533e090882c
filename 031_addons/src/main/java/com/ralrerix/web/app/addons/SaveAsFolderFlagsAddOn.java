/*
 * Prepares a Save As page before data collection by looking up the SaveAsBean through a configured
 * name. When its target is a report, one result flag bit is cleared, and a second bit is set or
 * cleared depending on the auto-pageby feature. It then limits the object types the SaveAsBean
 * offers, using the bean's numeric save-as object type, or a fallback chosen from the target's
 * features when that value doesn't parse. setSaveAsBean or setSaveAsBeanName must be called first,
 * since they store the name the lookup uses.
 */
package com.ralrerix.web.app.addons;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.beans.SaveAsBean;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;

/**
 * Modifies the flags sent to RalreRix for 'Save As' pages.
 * <p>
 * ReportBeans that support auto page-by get the auto page-by result flag
 * and the first order page tree set (see <i>isFirstOrderPageTree</i>).
 * </p>
 * <p>
 * The type restriction of the SaveAsBean is set according to the type of
 * object being saved.
 * </p>
 */
public class SaveAsFolderFlagsAddOn extends AbstractAppAddOn {

    private static final String CLASS_NAME = "com.ralrerix.web.app.addons.SaveAsFolderFlagsAddOn";
    /**
     * Name of the SaveAsBean searched for from the page root; both setters write it.
     */
    private String _saveAsBeanName = "";

    /**
     * @see com.ralrerix.web.app.addons.AbstractAppAddOn#getAddOnDescription()
     */
    @Override
    public String getAddOnDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getAddOnDescription");
        }
        
        String desc = "This add on works on all the folder beans on the saveas page. "+
        "It sets the object flags to EnumDSSXMLObjectFlags.DssXmlObjectDefn | EnumDSSXMLObjectFlags.DssXmlObjectBrowser | "+
        "EnumDSSXMLObjectFlags.DssXmlObjectDepnBrowser | EnumDSSXMLObjectFlags.DssXmlObjectDepnDates | "+
        "EnumDSSXMLObjectFlags.DssXmlObjectDepnSecurity | EnumDSSXMLObjectFlags.DssXmlObjectAncestors | "+
        "EnumDSSXMLObjectFlags.DssXmlObjectDates | EnumDSSXMLObjectFlags.DssXmlO ";
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getAddOnDescription", desc);
        }
        return desc;
    }
    
    @Override
    public void preCollectData(PageComponent appComponent) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "preCollectData", new Object[]{appComponent});
        }
    
        // The named component is cast to SaveAsBean and its target to ObjectBean, so the name must
        // resolve to a SaveAsBean.
        SaveAsBean saveAsBean = (SaveAsBean) appComponent.getRoot().searchChild(_saveAsBeanName);
        ObjectBean targetBean = (ObjectBean)saveAsBean.getTargetBean();
    
        if (targetBean instanceof ReportBean) {
            ReportBean report = (ReportBean)targetBean;
            int reportFlags = report.getResultFlags();
            // Clears just bit 0x200 and keeps the others; for example, 0x201 becomes 0x1.
            reportFlags = reportFlags & ~0x200;
            report.setResultFlags(reportFlags);
            if (report.isFeatureAvailable("auto-pageby")) {
                // need pageTree
                reportFlags = report.getResultFlags();
                reportFlags = reportFlags | 
                    0x40000000;
                // Both branches write bit 0x40000000 explicitly, so its final state depends only
                // on the feature check and not on the incoming flags.
                report.setResultFlags(reportFlags);
                try {
                    report.getResultSettings().setFirstOrderPageTree(true);
                } catch (WebBeanException e) {
                    Log.logger.logp(Level.WARNING,CLASS_NAME,
                        "preCollectData", e.getMessage(), e);
                }
            } else {
                // do not need pageTree
                reportFlags = report.getResultFlags();
                reportFlags = reportFlags & ~
                    0x40000000;
                report.setResultFlags(reportFlags);
            }
        }
    
        int saveAsObjectType = 0;
    
        try {
            // A null or non-numeric object type throws NumberFormatException and goes to the
            // fallback.
            saveAsObjectType = Integer.parseInt(
                saveAsBean.getSaveAsObjectType());
        } catch (NumberFormatException e) {
            // The fallback is type 3 when the target has either the save-report-privilege or the
            // publish feature, and type 1 otherwise.
            if (targetBean.isFeatureAvailable("save-report-privilege") || targetBean.isFeatureAvailable("publish"))
                saveAsObjectType = 3;
            else
                saveAsObjectType = 1;
        }
    
        // Values other than 1, 2 or 3 leave the SaveAsBean's type restriction as it was.
        if (saveAsObjectType == 3) {
            saveAsBean.setTypeRestriction("8,55,768,769,770,771,772,773,774,775,776,777,779");
        } else if (saveAsObjectType == 1) {
            saveAsBean.setTypeRestriction("8,1");
        } else if (saveAsObjectType == 2) {
            saveAsBean.setTypeRestriction("8,2");
        }
    
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "preCollectData");
        }
    }

    /**
     * Stores the name exactly as setSaveAsBean does.
     */
    @Deprecated
    public void setSaveAsBeanName(String beanName) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setSaveAsBeanName", new Object[]{beanName});
        }
        _saveAsBeanName = beanName;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setSaveAsBeanName");
        }
    }

    public void setSaveAsBean(String saveAsBeanName) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setSaveAsBean", new Object[]{saveAsBeanName});
        }
        _saveAsBeanName = saveAsBeanName;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setSaveAsBean");
        }
    }
}
