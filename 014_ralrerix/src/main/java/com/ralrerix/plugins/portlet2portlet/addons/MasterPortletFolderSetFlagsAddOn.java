/*
 * Before page data is collected, this add-on walks each child component tree of the page and fills
 * the type-restriction list of every folder bean it finds, or only of the bean whose name equals
 * the configured bean name. If a comma-separated list of type codes was given through
 * setTypeRestrictions, those codes are parsed and appended. Otherwise the list is cleared and
 * rebuilt from fixed codes, some added only when the bean reports a feature as available. A folder
 * bean that carries error info stops the whole pass with a runtime exception. Both setters are
 * read on every call, so they must be set before preCollectData runs.
 */
package com.ralrerix.plugins.portlet2portlet.addons;

import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.addons.AbstractAppAddOn;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.preferences.Preferences;

import java.util.StringTokenizer;

public class MasterPortletFolderSetFlagsAddOn extends AbstractAppAddOn {
    private static final String CLASS_NAME = "com.ralrerix.plugins.portlet2portlet.addons.FolderSetFlagsAddOn";
    /**
     * Name of the one folder bean to change; null means every folder bean found is changed.
     */
    private String _beanName;
    /**
     * Comma-separated integer type codes; when non-null they are used instead of the built-in
     * list, e.g. "8,768" appends 8 and then 768.
     */
    private String _types;

    /**
     * Recursion starts at each direct child, so the page bean itself is never tested as a folder
     * bean.
     */
    public void preCollectData(PageComponent pageBean)
    {
        AppContext context = pageBean.getAppContext();
        for (int index = 0; index < pageBean.getChildCount(); index++) {
            WebComponent component = pageBean.getChild(index);
            getFolderBean(component, context);
        }
    }

    public String getAddOnDescription()
    {
        return "This add on works on all the master portlet folder beans on the page. It sets the clears type restrictions and then sets them to DssXmlTypeFolder,DssXmlTypeReportDefinition,DssXmlTypeDocumentDefinition,DssXmlTypeFilter,DssXmlTypeTemplate. It also sets the object flags to EnumDSSXMLObjectFlags.DssXmlObjectDefn | EnumDSSXMLObjectFlags.DssXmlObjectBrowser | EnumDSSXMLObjectFlags.DssXmlObjectDepnBrowser | EnumDSSXMLObjectFlags.DssXmlObjectDepnDates | EnumDSSXMLObjectFlags.DssXmlObjectDepnSecurity | EnumDSSXMLObjectFlags.DssXmlObjectAncestors | EnumDSSXMLObjectFlags.DssXmlObjectDates | EnumDSSXMLObjectFlags.DssXmlO ";
    }

    public void setBeanName(String beanName)
    {
        this._beanName = beanName;
    }

    public void setTypeRestrictions(String types)
    {
        this._types = types;
    }

    /**
     * Depth-first walk: the component is checked first, then all its children are visited whether
     * or not it matched, so folder beans nested at any depth are reached.
     */
    private void getFolderBean(WebComponent component, AppContext context)
    {
        if ((component instanceof FolderBean)) {
            FolderBean bean = (FolderBean)component;

            // The error check comes before the name filter, so an erroring folder bean aborts the
            // pass even when its name does not match _beanName.
            if (bean.getErrorInfo() != null) {
                throw new WebAppRuntimeException(bean.getErrorInfo().getErrorMessage());
            }
            if (this._types != null) {
                if ((this._beanName == null) || (bean.getName().equals(this._beanName)))
                    setConfiguredTypeRestrictions(bean);
            }
            else if ((this._beanName == null) || (bean.getName().equals(this._beanName))) {
                setFolderTypeRestrictions(bean, context);
            }
        }
        for (int index = 0; index < component.getChildCount(); index++) {
            WebComponent child = component.getChild(index);
            getFolderBean(child, context);
        }
    }

    /**
     * Codes are appended without clearing, so entries already in the list stay. A token with
     * spaces, as in "8, 768", makes parseInt throw NumberFormatException out of preCollectData,
     * and an empty string adds nothing.
     */
    private void setConfiguredTypeRestrictions(FolderBean bean)
    {
        SimpleList typeRestrictions = bean.getTypeRestrictions();
        StringTokenizer stringtokenizer = new StringTokenizer(this._types, ",");
        for (int index = 0; stringtokenizer.hasMoreTokens(); index++) {
            String stringtoken = stringtokenizer.nextToken();
            int intToken = Integer.parseInt(stringtoken);
            typeRestrictions.add(new Integer(intToken));
        }
    }

    /**
     * The list is emptied first, then six codes are always added, plus up to three more depending
     * on features, so each bean ends with between seven and ten entries.
     */
    private static void setFolderTypeRestrictions(FolderBean bean, AppContext context) {
        SimpleList typeRestrictions = bean.getTypeRestrictions();
        typeRestrictions.clear();
        typeRestrictions.add(new Integer(8));
        typeRestrictions.add(new Integer(768));
        typeRestrictions.add(new Integer(769));
        typeRestrictions.add(new Integer(774));
        typeRestrictions.add(new Integer(770));
        typeRestrictions.add(new Integer(773));
        // Feature checks are made on each bean, so two folder beans on one page can end up with
        // different lists.
        if (bean.isFeatureAvailable("datamart-execution")) {
            typeRestrictions.add(new Integer(772));
        }
        if (bean.isFeatureAvailable("bulk-export-execution")) {
            typeRestrictions.add(new Integer(775));
        }
        // Code 55 is added unconditionally between the feature-gated codes; list order follows the
        // order of these add calls.
        typeRestrictions.add(new Integer(55));
        if (bean.isFeatureAvailable("web-execute-cube-report"))
            typeRestrictions.add(new Integer(776));
    }

    /**
     * Returns false when there is no context or no preferences; otherwise true unless
     * "executeFilterTemplate" is exactly "0", so a missing value (null) counts as available.
     */
    private static boolean isAdhocReportsAvailable(AppContext context)
    {
        if (context == null) {
            return false;
        }
        Preferences pref = context.getPreferences();
        if (pref == null) {
            return false;
        }
        return !"0".equals(pref.getValue("executeFilterTemplate"));
    }
}
