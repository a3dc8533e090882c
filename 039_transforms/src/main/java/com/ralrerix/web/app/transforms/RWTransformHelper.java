package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebTable;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSetItem;
import com.ralrerix.web.objects.rw.RWDataSetItems;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWUserAttribute;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.objects.rw.RWUserObject;
import com.ralrerix.web.platform.CSRFHelper;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ParameterBuilder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A set of static helper methods useable by other transform classes.
 */
public class RWTransformHelper {

    private static final String CLASS_NAME = RWTransformHelper.class.getName();
    /**
     * TR_METRIC is a flag for the "arrayType" parameter of method
     * "getOrderdRWDataSetItems"
     */
    public static final long TR_METRIC = 1L;
    /**
     * TR_ATTRIBUTE is a flag for the "arrayType" parameter of method
     * "getOrderdRWDataSetItems"
     */
    public static final long TR_ATTRIBUTE = 2L;
    /**
     * TR_NDE is a flag for the "arrayType" parameter of method
     * "getOrderdRWDataSetItems"
     */
    public static final long TR_NDE = 4L;
    /**
     * TR_A_AND_M is a flag for the "arrayType" parameter of method
     * "getOrderdRWDataSetItems"
     */
    public static final long TR_A_AND_M = TR_METRIC | TR_ATTRIBUTE;
    /**
     * TR_A_AND_NDE is a flag for the "arrayType" parameter of method
     * "getOrderdRWDataSetItems"
     */
    public static final long TR_A_AND_NDE = TR_ATTRIBUTE | TR_NDE;

    /**
     * Retrieves a property value from the dossier/document.
     *
     * @param theObj        the RWBean object from which to get the property value
     * @param propertyGroup the property group from which to get the property value (eg.
     *                      "GridDisplayPreferences")
     * @param propertyName  the property name to get the value from
     * @return The extracted property value. If the value is missing or the report property instance cannot be obtained,
     * 		   it returns an empty string.
     */
    public static String getRWPropertyValue(RWBean theObj, String propertyGroup, String propertyName) {
        final String methodName = "getRWPropertyValue";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName, new Object[]{theObj, propertyGroup, propertyName});
        }

        String val = "";
        try {
            // An exception anywhere in this chain, including a null bean, is logged and the
            // empty-string result stays.
            WebPropertyGroup pgImplPropGroup = theObj.getRWInstance().getDocumentProperties();
            if (pgImplPropGroup != null) {
                WebPropertySet custom = null;
                // Checking hasItemByName first avoids a lookup of a missing group. A missing group
                // or property leaves the empty string.
                if (pgImplPropGroup.hasItemByName(propertyGroup)) {
                    custom = (WebPropertySet) pgImplPropGroup.findItemByName(propertyGroup);
                }

                if (custom != null && custom.hasItemByName(propertyName)) {
                    val = custom.getItemByName(propertyName).getValue();
                }
            }
        } catch (Exception ex) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "Property not found (" + propertyName + ") or RWBean object not provided: " + ex.getMessage());
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, methodName, val);
        }
        return val;
    }

    /**
     * Retrieves a property value from the required WebFormat object.
     *
     * @param theObj        the RWBean object from which to get the property value
     * @param propertyGroup the property group from which to get the property value (eg.
     *                      "GridDisplayPreferences")
     * @param propertyName  the property name to get the value from
     * @param defaultVal    the default value to return if the property has not been set
     * @return The extracted property value. If the value is not set, it returns the default value.
     * 		   The default value is also returned if any exception occurs.
     */
    public static String getRWPropertyValue(RWBean theObj, String propertyGroup, String propertyName, String defaultVal) {
        final String methodName = "getRWPropertyValue";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName, new Object[]{theObj, propertyGroup, propertyName, defaultVal});
        }

        String val = defaultVal;
        try {
            // Unlike the overload above, a missing group or a null document property group throws
            // here and falls into the catch, which returns defaultVal.
            WebPropertySet custom = theObj.getRWInstance().getDocumentProperties().getItemByName(propertyGroup);
            if (custom.hasItemByName(propertyName)) {
                WebProperty prop = custom.getItemByName(propertyName);
                // When the property is set to use its default, the property's own default value
                // wins over the caller's defaultVal.
                if (prop.getUseDefault()) {
                    val = prop.getDefaultValue();
                } else {
                    val = prop.getValue();
                }
            }
        } catch (Exception ex) {
            val = defaultVal;
            Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, "Property not found (" + propertyName + ") or WebFormat object not provided: " + ex.getMessage());
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, methodName, val);
        }
        return val;
    }

    /**
     * Get the section title based on mstrWeb.messages.
     */
    public static String getSectionTitle(RWBean rwBean, AbstractAppTransform transform, RWSectionDef sectionDef) {
        // Without an app context there are no messages, so the placeholder "[na]" is returned
        // instead of an empty title.
        if (transform != null && transform.getAppContext() != null) {
            Messages m = transform.getAppContext().getMessages();
            return getSectionTitle(rwBean, m, sectionDef);
        } else {
            return "[na]";
        }
    }

    private static boolean isMultiLayout(RWBean rwBean) {
        try {
            return rwBean.getRWInstance().getDefinition().isMultiLayout();
        } catch (WebObjectsException wObjs) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isMultiLayout", "Cannot retrieve RWDefinition from RWBeanInstance", wObjs);
        } catch (WebBeanException wbEx) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isMultiLayout", "Cannot retrieve RWBeanInstance from RWBean", wbEx);
        }
        return false;
    }

    /**
     * Get the section title based on mstrWeb.messages.
     * 
     * @param rwBean The rwBean object. Used to check whether the document has multiple layouts.
     * @param messages Messages to use to get labels for section titles.
     * @param sectionDef The specified RW section definition.
     * @return Section title
     */
    public static String getSectionTitle(RWBean rwBean, Messages messages, RWSectionDef sectionDef) {
        String title = ""; 
        // With no messages every section gets an empty title.
        if (messages == null) return title; 
        switch (sectionDef.getType()) {
            case 2 :
                // Group-by levels -2, -1, 100, 1 to 99 and 0 each map to a different label. Any
                // other level uses the grouped label with "##" replaced by an empty string.
                if (sectionDef.getGroupBy().getLevel() == -2) {
                    title = messages.getString("mstrWeb.2932");
                } else if (sectionDef.getGroupBy().getLevel() == -1) {
                    title = messages.getString("mstrWeb.2933");
                } else if (sectionDef.getGroupBy().getLevel() == 100) {
                    title = messages.getString("mstrWeb.2934");
                } else if (sectionDef.getGroupBy().getLevel() >= 1 && (sectionDef.getGroupBy().getLevel() <= 99)) {
                    // "##" is replaced with the group-by unit alias
                    title = StringUtils.replaceString(
                        messages.getString("mstrWeb.2935"),
                        "##", getUnitAlias(rwBean, sectionDef.getGroupBy().getUnit().getTarget()));
                } else if (sectionDef.getGroupBy().getLevel() == 0) {
                    // Level 0 gets its own label only when the definition has more than one
                    // layout.
                    if(sectionDef.getRwDefinition().getLayoutCount() > 1){
                        title = messages.getString("mstrWeb.4355");
                    } else {
                        title = messages.getString("mstrWeb.2933");
                    }
                } else {
                    title = StringUtils.replaceString(
                        messages.getString("mstrWeb.2935"), "##", "");
                }
                break;
            case 3 :
                if (sectionDef.getGroupBy().getLevel() == -2) {
                    title = messages.getString("mstrWeb.2936");
                } else if (sectionDef.getGroupBy().getLevel() == -1) {
                    title = messages.getString("mstrWeb.2937");
                } else if (sectionDef.getGroupBy().getLevel() == 100) {
                    title = messages.getString("mstrWeb.2938");
                } else if (sectionDef.getGroupBy().getLevel() >= 1 && (sectionDef.getGroupBy().getLevel() <= 99)) {
                    // "##" is replaced with the group-by unit alias
                    title = StringUtils.replaceString(
                        messages.getString("mstrWeb.2939"), "##",
                        getUnitAlias(rwBean, sectionDef.getGroupBy().getUnit().getTarget()));

                } else if (sectionDef.getGroupBy().getLevel() == 0) {
                    if(sectionDef.getRwDefinition().getLayoutCount() > 1){
                        title = messages.getString("mstrWeb.5802");
                    } else {
                        title = messages.getString("mstrWeb.2937");
                    }
                } else {
                    title = StringUtils.replaceString(
                        messages.getString("mstrWeb.2939"), "##", "");
                }
                break;
            case 5 :
                title = messages.getString("mstrWeb.2940");
                break;
            case 6 :
                // Shared header and footer sections get the multi-layout label only when the
                // document is multi-layout, its layout uses the master page header and footer, and
                // there is more than one layout.
                if (showSharedSection(rwBean, sectionDef) && sectionDef.getRwDefinition().getLayoutCount() > 1) {
                    title = messages.getString("mstrWeb.5801");
                } else {
                    title = messages.getString("mstrWeb.2932");
                }
                break;
            case 7 :
                if (showSharedSection(rwBean, sectionDef) && sectionDef.getRwDefinition().getLayoutCount() > 1) {
                    title = messages.getString("mstrWeb.5800");
                } else {
                    title = messages.getString("mstrWeb.2936");
                }
                break;
            default :
                break;
        }
        return title;
    }

    private static boolean showSharedSection(RWBean rwBean, RWSectionDef sharedSectionDef) {
        try {
            // Any failure reading the layout format counts as not shared, so callers fall back to
            // the single-layout title.
            return isMultiLayout(rwBean)
                && sharedSectionDef.getParent().getFormat().getBoolValue("FormattingLayout", "UseMasterPageHeaderFooter", true);
        } catch (WebObjectsException wObjs) {
            Log.logger.logp(
            Level.WARNING, CLASS_NAME, "showSharedSection",
            "Cannot get boolean value of getBoolValue(\"FormattingLayout\", \"UseMasterPageHeaderFooter\")",
            wObjs);
        }
        return false;
    }

    /*
     * Method: this method returns the the alias of the name of an object from the RW definition
     * @param obj - the object
     * @return the alias for the object if it exists in the RW definition, the object's name otherwise
     */
    private static String getUnitAlias(RWBean rwBean, WebObjectInfo obj) {
        final String methodName = "getUnitAlias";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, methodName, new Object[]{obj});
        }

        // The object's name is the fallback whenever no alias is found or any lookup below fails.
        String alias = obj.getName();

        // type 21: attribute form
        if (obj.getType() == 21) {
            if (obj instanceof WebAttributeForm) {
                WebAttributeForm attrForm = (WebAttributeForm) obj;
                alias = attrForm.getUseName();
            }
        } else {
            try {
                RWDataSet defaultDataSet = rwBean.getRWInstance().getDefinition().getDataSets().getDefault();
                if (defaultDataSet != null) {
                    WebWorkingSet dataSetWorkingSet = defaultDataSet.getWorkingSet();
                    WebObjectInfo datasourceObj = defaultDataSet.getSourceObject();
                    // When the object is the dataset's own source object, its name is kept rather
                    // than a working-set alias.
                    if (!datasourceObj.getID().equals(obj.getID())) {
                        if (dataSetWorkingSet != null) {
                            alias = dataSetWorkingSet.getAlias(obj);
                        }
                        // If the working set has no alias, a user attribute with the same ID
                        // supplies the name.
                        if (StringUtils.isEmpty(alias)) {
                            if (defaultDataSet.getUserAttributes().get(obj.getID()) != null) {
                                alias = ((RWUserAttribute) defaultDataSet.getUserAttributes().get(obj.getID())).getName();
                            }
                        }
                    }
                }
            } catch (WebBeanException e1) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "Cannot retrieve RWInstance to read the unit alias. Will use object's name.", e1);
            } catch (WebObjectsException e2) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "Cannot retrieve datasets from rwd-definition to read the unit alias. Will use object's name.", e2);
            } catch (IllegalArgumentException e3) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "Didn't find object '" + alias + "' within the dataset. It might have been removed. Will use object's name.", e3);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, methodName, alias);
        }

        return alias;
    }

    /**
     * Get the layout title, or the given default name when no title is set.
     */
    public static String getLayoutName(RWLayoutSectionDef layoutDef, String defaultName) {
        // A title that comes back null or empty also falls back to defaultName.
        String layoutName = layoutDef.getFormat().getValue("FormattingView", "Title", defaultName);
        if (layoutName == null || layoutName.length() == 0) {
            // default value used.
            layoutName = defaultName;
        }
        return layoutName;
    }

    /**
     * Check in a visible section list, is only details and header section there. Front-end will call this to decide the grid chaning mode
     */
    public static boolean isOnlyDetailsHeaderVisible(List theSections) {
        boolean hasDetailsHeader = false;
        boolean hasOtherSections = false;
        for (int i = 0; i < theSections.size(); i++) {
            RWSection section = (RWSection) theSections.get(i);
            RWSectionDef sectionDef = (RWSectionDef) section.getDefinition();
            // Returns true only if a type 2, level 100 section is visible and no type 3, level 100
            // section or type 5 section is. Other section types do not affect the result. An empty
            // list gives false.
            if (sectionDef.getType() == 2 && sectionDef.getGroupBy().getLevel() == 100) {
                hasDetailsHeader = true;
            } else if (sectionDef.getType() == 3 && sectionDef.getGroupBy().getLevel() == 100) {
                hasOtherSections = true;
            } else if (sectionDef.getType() == 5) {
                hasOtherSections = true;
            }
        }
        return hasDetailsHeader && (!hasOtherSections);
    }

    /**
     * Use to get the available media mode from RWBeanInstance
     */
    public static int getAvailableViewMedia(RWBean rwBean) {
        int availableVM = 0;
        try {
            WebViewMediaSettings viewMediaSettings = rwBean.getRWInstance().getViewMediaSettings();
            if (!viewMediaSettings.isDefault()) {
                availableVM = viewMediaSettings.getAvailableModes();
                // filter adobe flash
                if (!rwBean.isFeatureAvailable("rw-support-flash-mode")) {
                    // Clears only bit 0x08 and keeps every other bit of the configured modes when
                    // the flash feature is off. For example, 0x3F becomes 0x37.
                    availableVM = availableVM & 0xFFFFFFF7;
                }
                return availableVM;
            }
            // Without explicit view media settings, modes 0x10 and 0x20 are always offered. Bits
            // 0x01, 0x02, 0x04 and 0x08 are copied from the bean's own view modes, and 0x08 only
            // when the flash feature is available.
            availableVM = 0x30;
            int rwAvailableViewModes = rwBean.getAvailableViewModes();
            if ((rwAvailableViewModes & 0x04) > 0) {
                availableVM |= 0x04;
            }
            if ((rwAvailableViewModes & 0x08) > 0 && 
                 rwBean.isFeatureAvailable("rw-support-flash-mode")) {
                availableVM |= 0x08;
            }
            if ((rwAvailableViewModes & 0x02) > 0) {
                availableVM |= 0x02;
            }
            if ((rwAvailableViewModes & 0x01) > 0) {
                availableVM |= 0x01;
            }
        } catch (WebObjectsException wbe) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAvailableViewMedia", "Could not obtain ViewMedia property: (" + wbe.getErrorCode() + ")" + wbe.getMessage());
            // Any failure reports no available modes rather than a partial mask.
            availableVM = 0;
        } catch (WebBeanException wbe) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAvailableViewMedia", "Could not obtain ViewMedia property: (" + wbe.getErrorCode() + ")" + wbe.getMessage());
            availableVM = 0;
        }
        return availableVM;
    }

    /**
     * Use to get the default media mode from RWBeanInstance
     */
    public static int getDefaultViewMediaMode(RWBean rwBean) {
        int defaultVM = 0;
        try {
            WebViewMediaSettings viewMediaSettings = rwBean.getRWInstance().getViewMediaSettings();
            if (!viewMediaSettings.isDefault()) {
                // Explicit view media settings take precedence, and their default mode is returned
                // as is.
                defaultVM = viewMediaSettings.getDefaultMode();
                return defaultVM;
            }
            // Only the single-bit values 1, 2, 4 and 8 pass through. Any other default view mode
            // leaves 0.
            switch (rwBean.getDefaultViewMode()) {
                case 1 :
                    defaultVM = 1;
                    break;
                case 2 :
                    defaultVM = 2;
                    break;
                case 4 :
                    defaultVM = 4;
                    break;
                case 8 :
                    defaultVM = 8;
                    break;
                default :
            }
        } catch (WebObjectsException wbe) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getDefaultViewMediaMode", "Could not obtain ViewMedia property: (" + wbe.getErrorCode() + ")" + wbe.getMessage());
            defaultVM = 0;
        } catch (WebBeanException wbe) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getDefaultViewMediaMode", "Could not obtain ViewMedia property: (" + wbe.getErrorCode() + ")" + wbe.getMessage());
            defaultVM = 0;
        }
        return defaultVM;
    }

    /**
     * Add CSRF (cross site request forgery) protection token into URL, if csrf is enabled
     * @param currentURL current URL string
     * @param checkPattern  the URL pattern to check, if matches rules tag will be put into URL
     * @param pb ParameterBuilder instance that used to build the new URL
     * @return URL with CSRF token
     * @deprecated use {@link #addCSRFIntoURL(String, AppContext)}
     */
    @Deprecated
    public static String addCSRFIntoURL(String currentURL, String checkPattern, ParameterBuilder pb) {
        Boolean isCSRFEnabled = CSRFHelper.isCSRFEnabled();
        // The pattern is matched against the lower-cased URL, so checkPattern must be given in
        // lower case to match at all.
        if (isCSRFEnabled && currentURL.toLowerCase().indexOf(checkPattern) != -1) {
            // Splits at the first "?". The part before it becomes the builder's target base and
            // the query after it is re-added as a fragment. For example, "a/b?x=1" gives "a/b" and
            // "x=1".
            String url1 = currentURL.indexOf('?') == -1 ? currentURL : currentURL.substring(0, currentURL.indexOf('?'));
            String url2 = currentURL.indexOf('?') == -1 ? "" : currentURL.substring(currentURL.indexOf('?') + 1);
            pb.setTargetBase(url1);
            pb.addFragment(url2);
            currentURL = pb.toString();
        }
        return currentURL;
    }

    /**
     * Add CSRF (cross site request forgery) protection token into URL, if csrf is enabled
     * @param currentURL current URL string
     * @param context AppContext
     * @return URL with CSRF token
     */
    public static String addCSRFIntoURL(String currentURL, AppContext context) {
        Boolean isCSRFEnabled = CSRFHelper.isCSRFEnabled();
        String constCSRF = "validateRandNum";
        // Skips URLs that already carry the token, so calling this twice does not append a second
        // validateRandNum parameter.
        if (isCSRFEnabled && currentURL.indexOf(constCSRF) == -1) {
            String servletPath = context.getServletPath();
            String rootName = context.getRootName();
            boolean startWithRootName = currentURL.indexOf(rootName) == 0;
            boolean startWithRootServletPath = currentURL.indexOf("./" + rootName) == 0;
            boolean startWithServletPath = currentURL.indexOf(servletPath) == 0;
            // Only URLs that begin with the root name, "./" plus the root name, or the servlet
            // path get the token. Other URLs are returned unchanged.
            boolean inRootName = startWithRootName || startWithRootServletPath || startWithServletPath;
            if (inRootName) {
                // Uses "&" only when "?" appears after position 0. A URL that starts with "?" gets
                // a second "?".
                String str = (currentURL.indexOf('?') > 0) ? currentURL + "&" : currentURL + "?";
                Object o = context.getContainerServices().getSessionAttribute(constCSRF);
                str = str + constCSRF + "=" + (String) o;
                return str;
            }
        }
        return currentURL;
    }

    /**
     * Get the ordered reportDataSetItems for the given rwDataSets, including metrics/attributes/NDEs
     *
     * @param rwDataSets
     *            the rwDataSets
     * @param locale
     *            The user locale
     * @param arrayType
     *            allowed array type, it can be &quot;TR_METRIC&quot; or &quot;TR_ATTRIBUTE&quot; or &quot;TR_NDE&quot;. If returning both is expected, just
     *            use bit-or operation for example: &quot;TR_METRIC | TR_ATTRIBUTE&quot;
     * @return An array of passed-in dataset items based on the allowed type.
     */
    public static ArrayList<RWDataSetItem> getOrderdRWDataSetItems(RWDataSets rwDataSets, final Locale locale, final long arrayType) {
        // A null dataset collection gives an empty, modifiable list rather than null.
        if (rwDataSets == null) {
            return new ArrayList<RWDataSetItem>();
        }

        ArrayList<RWDataSetItem> reportDataSetItems = new ArrayList<RWDataSetItem>();

        try {
            // Items come from all datasets, so the same object can appear once per dataset. The
            // sort below orders such duplicates by dataset name.
            RWDataSetItems list = rwDataSets.getAllItems();
            final int itemSize = list.size();

            if (itemSize == 0) {
                return reportDataSetItems;
            }

            boolean added = false;
            WebObjectInfo objInfo = null;
            for (int i = 0; i < itemSize; i++) {
                RWDataSetItem dsi = (RWDataSetItem) list.get(i);
                objInfo = dsi.getObject();
                added = false;
                switch (objInfo.getType()) {
                    case 4 :
                        // Each object type is kept only when its flag bit is set in arrayType.
                        // Type 47 counts only with subtype 12033, under TR_NDE.
                        added = (arrayType & TR_METRIC) != 0;
                        break;
                    case 12 :
                        added = (arrayType & TR_ATTRIBUTE) != 0;
                        break;
                    case 47 :
                        if (objInfo.getSubType() == 12033) {
                            added = (arrayType & TR_NDE) != 0;
                        }
                        break;
                    default :
                }
                if (added) {
                    reportDataSetItems.add((RWDataSetItem) list.get(i));
                }
            }
        } catch (WebObjectsException wbe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getOrderdRWDataSetItems", "Error getting orderd RW data set items: " + wbe.getMessage());
        }

        // Sorts after filtering, so on a WebObjectsException the items gathered so far are still
        // sorted and returned. The collator is built once per call from the caller's locale, so
        // alias order follows that locale's rules rather than raw char codes.
        Collections.sort(reportDataSetItems, new Comparator<RWDataSetItem>() {

            private Collator collator = Collator.getInstance(locale);

            /**
             * Compare objects by their type weight. Within objects of the same weight compare by
             * name, if name is the same then compare by data set name
             */
            @Override
            public int compare(RWDataSetItem arg0, RWDataSetItem arg1) {
                // Subtracting weights cannot overflow here: every weight is 1, 2, 10, 11 or
                // Integer.MAX_VALUE, so the widest gap is MAX_VALUE - 1, which stays positive. Any
                // new weight must keep that property, for example a negative weight would make
                // MAX_VALUE - (-1) wrap to a negative result.
                int typeWeight = getTypeSorValue(arg0) - getTypeSorValue(arg1);
                if (typeWeight == 0) {
                    int order = collator.compare(arg0.getAlias(), arg1.getAlias());
                    if (order == 0) {
                        // Items with equal alias and weight are told apart by dataset name, so
                        // same-named objects from different datasets keep a stable, readable
                        // order.
                        return collator.compare(arg0.getDataSetName(), arg1.getDataSetName());
                    }
                    return order;
                } else {
                    return typeWeight;
                }
            }

            /**
             * Subtype 3072 = 1. Subtype 3077 = 2. Metric = 10. UserMetric = 11.
             */
            private int getTypeSorValue(RWDataSetItem item) {
                int type = item.getObject().getSubType();

                if (type == 3072) {
                    return 1;
                } else if (type == 3077) {
                    return 2;
                } else if (type == 1024) {
                    // A user metric sorts directly after regular metrics (11 after 10), so metrics
                    // with equal aliases appear regular first, user-defined second.
                    return (item instanceof RWUserMetric) ? 11 : 10;
                } else {
                    // for other types, use a large number
                    return Integer.MAX_VALUE;
                }
            }
        });

        return reportDataSetItems;
    }

    /**
     * Maps each alias in the list to whether it is shared by more than one item. An empty list
     * gives an empty map.
     */
    public static HashMap<String, Boolean> getConflictedNameMap(ArrayList<RWDataSetItem> reportDataSetItems) {
        HashMap<String, Boolean> conflictedNameMap = new HashMap<String, Boolean>();

        for (int i = 0, size = reportDataSetItems.size(); i < size; i++) {

            String alias = reportDataSetItems.get(i).getAlias();

            // The first occurrence of an alias maps to FALSE and any later occurrence flips it to
            // TRUE, so TRUE means the alias appears at least twice in the list. A null alias is a
            // valid key and is counted like any other.
            if (conflictedNameMap.containsKey(alias)) {
                conflictedNameMap.put(alias, Boolean.TRUE);
            } else {
                conflictedNameMap.put(alias, Boolean.FALSE);
            }
        }
        return conflictedNameMap;
    }

    /** 
     * Checks if the single source grid feature is available.
     *
     * @param rwBean
     *            the rw bean object
     * @return Returns true if the single source grid feature is available. Otherwise false
     */
    public static boolean isSingleSourceGrid(RWBean rwBean) {
        return rwBean.isFeatureAvailable("single-source-grid");
    }

    /**
     * Get datasets infos
     * 
     * @param rwBean
     *            the rw bean object
     * @return data set infos
     */
    @SuppressWarnings("unchecked")
    public static JsonGenerator getDatasetsInfos(RWBean rwBean) throws WebObjectsException, WebBeanException {
        JsonGenerator rwdInfo = new JsonGenerator();

        RWDataSets rwDataSets = rwBean.getRWInstance().getDefinition().getDataSets();

        for (int i = 0; i < rwDataSets.size(); i++) {
            RWDataSet rwDataSet = rwDataSets.get(i);
            KeyedList items = rwDataSet.getAllUnits();

            ArrayList<JsonGenerator> att = new ArrayList<JsonGenerator>();
            ArrayList<JsonGenerator> mx = new ArrayList<JsonGenerator>();
            for (int j = 0, size = items.size(); j < size; j++) {
                RWDataSetItem dataSetItem = (RWDataSetItem) items.get(j);
                WebObjectInfo info = dataSetItem.getObject();
                // User-defined items are told apart from dataset items here. For metrics the
                // formula is exported only for user items, while any non-empty formula sets "rdm".
                boolean userItem = dataSetItem instanceof RWUserObject;

                JsonGenerator objInfo = new JsonGenerator();
                objInfo.setProperty("did", info.getID());
                objInfo.setProperty("t", info.getType());
                objInfo.setProperty("st", info.getSubType());
                objInfo.setProperty("n", dataSetItem.getAlias());

                // type 4: metric
                if (info.getType() == 4) {
                    objInfo.setProperty("um", userItem);
                    String formula = ((WebMetric) info).getFormula();
                    if (userItem) {
                        objInfo.setProperty("f", formula);
                    }
                    if (!StringUtils.isEmpty(formula)) {
                        objInfo.setProperty("rdm", true);
                    }
                    mx.add(objInfo);
                } else {
                    // type 12: attribute
                    if (dataSetItem.getType() == 12) {
                        objInfo.setProperty("da", userItem);
                        WebAttribute attribute = (WebAttribute) info;
                        WebWorkingSet workingSet = rwDataSet.getWorkingSet();
                        if (userItem) {
                            objInfo.setProperty("fs", getAttributeFormsInfo(attribute.getForms(), null));
                        } else {
                            // A single template form exports its base form type, and none or
                            // several export 3. The same rule is used in getWorkingSetInfos.
                            WebAttributeForms templateAttributeForms = workingSet.getTemplateForms(attribute);
                            objInfo.setProperty("formType", templateAttributeForms.size() == 1 ? templateAttributeForms.get(0).getBaseAttributeFormType() : 3);
                            objInfo.setProperty("fs", getAttributeFormsInfo(workingSet.getAllForms(attribute), workingSet.getForms(attribute)));
                        }
                        // Derived elements are only queried for attributes the working set holds.
                        if (workingSet.optObject(info.getID()) != null && workingSet.hasDerivedElements(info)) {
                            objInfo.setProperty("de", true);
                        }
                    }
                    att.add(objInfo);
                }
            }
            JsonGenerator datasetInfo = new JsonGenerator();
            datasetInfo.setProperty("att", att.toArray(new JsonGenerator[att.size()]));
            datasetInfo.setProperty("mx", mx.toArray(new JsonGenerator[mx.size()]));
            datasetInfo.setProperty("isDefault", rwDataSet.isDefault());
            datasetInfo.setProperty("auct", rwDataSet.isAvaliableUCTarget());
            // Only the first table's extended type decides "isMDX". Datasets with no tables never
            // get the flag.
            if (null != rwDataSet.getTables() && rwDataSet.getTables().size() > 0 && ((WebTable) rwDataSet.getTables().get(0)).getExtendedType() == 2)
            {
            	datasetInfo.setProperty("isMDX", true);
            }
            if (rwDataSet.getDatasetMode() == 2) {
                datasetInfo.setProperty("isDDA", true);
            }
            datasetInfo.setProperty("name", rwDataSet.getSourceObject().getName());
            datasetInfo.setProperty("order", i);

            // Keyed by source object ID, so two datasets sharing a source overwrite each other.
            // "order" keeps the dataset index for clients.
            rwdInfo.setProperty(rwDataSet.getSourceObject().getID(), datasetInfo);
        }
        return rwdInfo;
    }

    /**
     * Get working set infos
     * 
     * @param workingSet
     *            the working set
     * @param messages
     *            messages used for the working set name
     * @return working set infos
     */
    @SuppressWarnings("unchecked")
    public static JsonGenerator getWorkingSetInfos(WebWorkingSet workingSet, Messages messages) throws WebObjectsException, WebBeanException {
        JsonGenerator workingSetJSON = new JsonGenerator();

        WebFolder workingSetItems = workingSet.getWorkingSetObjects();

        ArrayList<JsonGenerator> att = new ArrayList<JsonGenerator>();
        ArrayList<JsonGenerator> mx = new ArrayList<JsonGenerator>();

        workingSetJSON.setProperty("name", messages.getString("mstrWeb.1951"));
        for (int i = 0; i < workingSetItems.getChildCount(); i++) {
            WebObjectInfo info = workingSetItems.get(i);

            JsonGenerator objInfo = new JsonGenerator();
            objInfo.setProperty("did", info.getID());
            objInfo.setProperty("n", workingSet.getAlias(info));
            objInfo.setProperty("t", info.getDisplayUnitType());
            objInfo.setProperty("st", info.getSubType());

            // display unit type 4: metric
            if (info.getDisplayUnitType() == 4) {
                if (workingSet.isDerivedMetric((WebMetric) info)) {
                    objInfo.setProperty("um", true);
                } else {
                    objInfo.setProperty("um", false);
                }
                mx.add(objInfo);
            } else {
                // Non-metric objects that are not attributes are still listed under "att", only
                // without form details.
                if (info instanceof WebAttribute) {
                    WebAttributeForms templateAttributeForms = workingSet.getTemplateForms((WebAttribute) info);
                    objInfo.setProperty("formType", templateAttributeForms.size() == 1 ? templateAttributeForms.get(0).getBaseAttributeFormType() : 3);
                    objInfo.setProperty("fs", getAttributeFormsInfo(workingSet.getAllForms((WebAttribute) info), workingSet.getForms(info)));
                    if (workingSet.hasDerivedElements(info)) {
                        objInfo.setProperty("de", true);
                    }
                }
                att.add(objInfo);
            }
        }

        workingSetJSON.setProperty("att", att.toArray(new JsonGenerator[att.size()]));
        workingSetJSON.setProperty("mx", mx.toArray(new JsonGenerator[mx.size()]));
        return workingSetJSON;
    }

    /**
     * This method returns true if the user is the dossier owner.
     * 
     * @param rwBean the rw bean object
     * @return true if the user is owner of this report. Otherwise, return false.
     */
    public static boolean isUserDocumentOwner(RWBean rwBean) {
        boolean isOwner = false;
        try {
            // Any failure while reading the owner or the session user, including a null along the
            // chain, is swallowed and leaves the result false.
            if (rwBean.getObjectInfo().getOwner().getID().equals(rwBean.getSessionInfo().getUserInfo().getID())) {
                isOwner = true;
            }
        } catch (Exception e) {
            // nothing needs to be done here...
        }
        return isOwner;
    }

    /**
     * This method returns true if the AllowHtmlExecution config is set to true.
     *
     * @param rwBean the rw bean object
     * @return true if the AllowHtmlExecution config is set to true. Otherwise, return false.
     */
    public static boolean getAllowHtmlExecution(RWBean rwBean) {
        // With no bean or no property, HTML execution counts as allowed. Only the exact value "1"
        // means true.
        String val = "1"; //default value = true
        if (rwBean != null) {
            WebProperty prop = (WebProperty) rwBean.getRWProperty("GeneralReportProperties", "AllowHtmlExecution");
            if (prop != null) {
                val = prop.getValue();
            }
        }
        return "1".equals(val);
    }

    /**
     * Method to check if javascript in url is allowed or not. When the server can restrict html content,
     * javascript is only allowed if html content is not encoded and the user owns the document or html
     * execution is allowed.
     *
     * @param url url of the hyperlink unit in the grid
     * @param rwBean the rw bean object
     * @return true if javascript in the url is allowed. Otherwise, false.
     */

    public static boolean isJavascriptInUrlAllowed(final String url, final RWBean rwBean) {
        boolean isJavascriptInUrlAllowed = isJavascriptInUrlAllowed(url);
        // The stricter server check applies only to non-empty URLs that passed the basic check and
        // do not start with "javascript:ralrerix". Those built-in links are never restricted
        // here.
        if (isJavascriptInUrlAllowed && StringUtils.isNotEmpty(url) && !url.startsWith("javascript:ralrerix") && rwBean != null
                && rwBean.isFeatureAvailable("server-can-restrict-html-content")) {
            // When the server can restrict HTML, encoding HTML content always blocks the URL.
            // Otherwise ownership of the document or AllowHtmlExecution permits it.
            isJavascriptInUrlAllowed = !rwBean.isFeatureAvailable("encode-html-content")
                    && (isUserDocumentOwner(rwBean) || getAllowHtmlExecution(rwBean));
        }
        return isJavascriptInUrlAllowed;
    }

    /**
     * Method to check if javascript in url is allowed or not.
     *
     * @param url url of the hyperlink unit in the grid
     * @return true if the url is empty, is not a javascript url, starts with "javascript:ralrerix", or the
     *         allowRSDHyperlinkJavaScript setting is set to value 1. Otherwise, false.
     */

    public static boolean isJavascriptInUrlAllowed(final String url) {
        // True for empty URLs, built-in "javascript:ralrerix" links, when the
        // allowRSDHyperlinkJavaScript preference is "1", or for any URL whose trimmed, lower-cased
        // form does not start with "javascript:". The empty check comes first so the later calls
        // on url never see null.
        return !StringUtils.isNotEmpty(url) || url.startsWith("javascript:ralrerix")
                || HTMLHelper.isDefaultPreferenceValue("allowRSDHyperlinkJavaScript", "1") || !url.trim().toLowerCase(Locale.getDefault()).startsWith("javascript:");
    }
    /**
     * Builds the JSON infos of the given attribute forms.
     * @param rwAttForms the attribute forms to describe
     * @param wsAttformsForThisAtt forms to mark with "obf", may be null
     * @return JSON infos of the attribute forms
     */
    private static JsonGenerator[] getAttributeFormsInfo(WebAttributeForms rwAttForms, WebAttributeForms wsAttformsForThisAtt) {
        ArrayList<JsonGenerator> attrForms = new ArrayList<JsonGenerator>();
        for (int j = 0; j < rwAttForms.size(); j++)
        {
            JsonGenerator attrForm = new JsonGenerator();
            WebAttributeForm attrForm1 = rwAttForms.get(j);
            // The use-name is preferred, and the display name is used only when it is empty.
            String af = StringUtils.isNotEmpty(attrForm1.getUseName()) ? attrForm1.getUseName() : attrForm1.getDisplayName(); 
            attrForm.setProperty("fid", attrForm1.getID());
            attrForm.setProperty("fnm", af);
            attrForm.setProperty("t", attrForm1.getType());
            attrForm.setProperty("idf", attrForm1.isIDForm());

            // "obf" marks forms that are also in the second list. A null list, used for user
            // attributes, marks none.
            if (wsAttformsForThisAtt != null && wsAttformsForThisAtt.contains(attrForm1))
            {
                attrForm.setProperty("obf", true);
            }

            if (attrForm1.hasBaseAttributeForm()) {
                attrForm.setProperty("bfid",attrForm1.getBaseAttributeFormID());
                attrForm.setProperty("bftp", attrForm1.getBaseAttributeFormType());
            }
            
            if(StringUtils.isNotEmpty(attrForm1.getBaseFormFormula()))
                attrForm.setProperty("f", attrForm1.getBaseFormFormula()); 
            
            attrForms.add(attrForm);

        }
        return attrForms.toArray(new JsonGenerator[attrForms.size()]);

    }
    
    /**
     * Redirects the user to the error page to display the specified error.
     * The errorMessage parameter should already be fully localized and formatted.
     * 
     * @param out MarkupOutput
     * @param theBean the current bean being displayed that the error occurred with.
     * @param cntServices    This is used to set the contenttype.
     * @param eventManager    This is used to generate the form targeting the error page.
     * @param errorMessage    This is passed to the error page to display to the user.
     * 
     * @deprecated As of release 11.3.8 replaced by {@link #redirectToDisplayError(MarkupOutput, RWBean, AppContext, EventManager, int)}
     */
    @Deprecated(since = "11.3.8", forRemoval = true)
    protected static void redirectToDisplayError(MarkupOutput out, RWBean theBean, AppContext cntServices, EventManager eventManager, String errorMessage)
    {
        ContainerServices cs = cntServices.getContainerServices();
        
        cs.setContentType("text/html; charset=UTF-8");
        // Both overloads build the same auto-submitting POST form to the error page. This one
        // passes a ready message in argument 3184, while the other passes an error code in
        // argument 3186.
        WebEvent rwDisplayErr = theBean.getWebEvent(3193);
        rwDisplayErr.setArgumentValue(3184, errorMessage);
        String errPageName = "displayError";
        // Open the displayError form
        eventManager.generateOpenFormForEvent(out, 0, rwDisplayErr, errPageName, "POST");
        // Add the hidden inputs of the event
        HTMLHelper.generateHiddenInputsForEvent(out, cs.newHiddenInputParameterBuilder(), 1, rwDisplayErr);
        // The form is closed before the script is added, so the element exists by the time the
        // deferred submit runs.
        out.append("</FORM>\n");

        // Submit the form by script
        StringBuilder script = new StringBuilder();
        // The zero-delay timeout submits after the current markup has been processed. The form ID
        // must match errPageName.
        script.append("window.setTimeout(\"document.getElementById('").append(errPageName).append("').submit();\", 0);");
        ClientSideHelper.addInlineScript(out, cntServices, script);
    }

    /**
     * Generate the logic to error page based on the error code.
     * 
     * @param out MarkupOutput
     * @param theBean the current bean being displayed that the error occurred with
     * @param cntServices    This is used to set the contenttype
     * @param eventManager    This is used to generate the form targeting the error page
     * @param errorCode    This is passed to the error page to display to the user
     */
    protected static void redirectToDisplayError(MarkupOutput out, RWBean theBean, AppContext cntServices, EventManager eventManager, int errorCode)
    {
        ContainerServices cs = cntServices.getContainerServices();

        cs.setContentType("text/html; charset=UTF-8");
        WebEvent rwDisplayErr = theBean.getWebEvent(3193);
        // Passes the error code as text so the error page can pick the message.
        rwDisplayErr.setArgumentValue(3186, String.valueOf(errorCode));
        String errPageName = "displayError";
        // Open the displayError form
        eventManager.generateOpenFormForEvent(out, 0, rwDisplayErr, errPageName, "POST");
        // Add the hidden inputs of the event
        HTMLHelper.generateHiddenInputsForEvent(out, cs.newHiddenInputParameterBuilder(), 1, rwDisplayErr);
        out.append("</FORM>\n");

        // Submit the form by script
        StringBuilder script = new StringBuilder();
        script.append("window.setTimeout(\"document.getElementById('").append(errPageName).append("').submit();\", 0);");
        ClientSideHelper.addInlineScript(out, cntServices, script);

    }

}
