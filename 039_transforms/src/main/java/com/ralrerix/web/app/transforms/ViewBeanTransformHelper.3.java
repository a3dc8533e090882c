package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebSorts;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameters;

public class ViewBeanTransformHelper {

    /**
     * Generate the sort header string for two dimensional grid.
     * 
     * @param bean
     *            ViewBean object.
     * @param header
     *            WebHeader object used for a single row on an axis.
     * 
     * @return String representation for the sort display.
     */
    public static String generateHeaderSortDisplayString(ViewBean bean, WebHeader header, int axisIndex) {
        // Generates the sort label for a header on the given axis (1 row, 2 column), prefixed with
        // the current page-by attribute elements.
        StringBuffer sb = new StringBuffer();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateHeaderSortDisplayString", new Object[] { bean, header });
        }

        try {
            WebGridTitles titles = null;
            int numTitles = 0;
            WebGridHeaders pageByHeaders = null;
            WebGridTitles pageTitles = null;

            try {
                pageByHeaders = bean.getViewInstance().getGridData().getWebReportGrid().getPageHeaders();
                pageTitles = bean.getViewInstance().getGridData().getWebReportGrid().getPageTitles();

                if (axisIndex == 1) // Row Axis
                    titles = bean.getViewInstance().getGridData().getWebReportGrid().getRowTitles();
                else if (axisIndex == 2) // Column Axis
                    titles = bean.getViewInstance().getGridData().getWebReportGrid().getColumnTitles();
            } catch (WebBeanException e) {
                // Grid access failures are not recoverable here and surface as unchecked
                // exceptions to the caller.
                throw new WebAppRuntimeException(e);
            } catch (WebObjectsException e) {
                throw new WebAppRuntimeException(e);
            }

            // Any axisIndex other than 1 or 2 leaves titles null, so no axis path is added and
            // only page-by headers can appear.
            if (titles != null)
                numTitles = titles.size();

            // We only need to add the sort string if the corresponding
            // axis title is available.
            if (numTitles > 0) {
                // Built leaf first and then parents are inserted at the front, so the result reads
                // outermost to innermost, e.g. "Year; Quarter; Month; " for a month header under
                // quarter under year.
                sb.append(header.getDisplayName() + "; ");

                // add parent if exists.
                WebHeader parent = header.getParent();
                while (parent != null) {
                    sb.insert(0, parent.getDisplayName() + "; ");
                    parent = parent.getParent();
                }

            }
            // Add any PageBy headers.

            if (pageTitles != null) {
                for (int i = 0; i < pageTitles.size(); i++) {
                    if (pageTitles.get(i).getType() == 3) {
                        // With the auto-pageby feature the page-by headers form one nested chain,
                        // so index i is reached by walking i levels down from the first header,
                        // not by direct lookup.
                        WebHeaders headers = getPageByHeadersByIndex(bean, pageByHeaders, i);
                        if (headers != null) {
                            // Add only if it is an attribute element
                            WebHeader h = headers.getCurrentElement();
                            if (h.getHeaderType() == 4) {
                                // Page-by names are inserted at the front too, ahead of the axis
                                // path; each later page-by title lands before the earlier ones, so
                                // they end up in reverse title order.
                                sb.insert(0, h.getDisplayName() + "; ");
                            }
                        }
                    }
                }
            }

            // Trim the string done by replacing the last 2 characters.
            String ret = sb.toString();
            // Every part appends "; ", so only the final separator is dropped; if nothing was
            // added the result is the empty string.
            if (ret.endsWith("; "))
                ret = ret.substring(0, ret.length() - 2);

            return ret;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateHeaderSortDisplayString", sb.toString());
            }
        }

    }

    /**
     * Generate the sort header string for two dimensional grid.
     * 
     * @param bean
     *            ViewBean object.
     * @param header
     *            WebHeader object used for a single row on an axis.
     * 
     * @return String representation for the sort display.
     */
    public static String generateColHeaderSortDisplayString(ViewBean bean, WebHeader header) {
        // Unused here; the page-by headers are fetched inside generateHeaderSortDisplayString.
        WebGridHeaders pageByHeaders = null;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateColHeaderSortDisplayString", new Object[] { bean, header });
        }

        // 2: column axis
        String ret = generateHeaderSortDisplayString(bean, header, 2);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateColHeaderSortDisplayString", ret);
        }
        return ret;
    }

    /**
     * Gets the Page By for a particular index.
     * 
     * @param bean
     *            ViewBean object.
     * @param pageByHeaders
     *            Page-By header.
     * @param index
     *            Index of Page-By.
     * 
     * @return Return Page-By header.
     */
    public static WebHeaders getPageByHeadersByIndex(ViewBean bean, WebGridHeaders pageByHeaders, int index) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getPageByHeadersByIndex", new Object[] { bean, pageByHeaders, String.valueOf(index) });
        }

        WebHeaders headers = null;
        // Without the auto-pageby feature, each page-by has its own entry and index selects it
        // directly.
        boolean hasAutoPageByFeature = bean.isFeatureAvailable("auto-pageby");

        // Null or empty page-by headers yield null regardless of index, so callers must check for
        // null.
        if (pageByHeaders != null && pageByHeaders.size() > 0) {
            if (hasAutoPageByFeature) {
                headers = pageByHeaders.get(0);
                // move to next PageBy.
                for (int i = 0; i < index; i++) {
                    // Each step follows the currently selected element's children, so the result
                    // depends on the element chosen at every outer page-by.
                    headers = headers.getCurrentElement().getChildren();
                }
            } else {
                headers = pageByHeaders.get(index);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getPageByHeadersByIndex", headers);
        }
        return headers;
    }

    /**
     * Gets the link based on whether the browser supports javascript.
     * 
     * @param event
     *            WebEvent.
     * @param defaultLink
     *            Default event link.
     * @param avoidJavascript
     *            Avoid javascript check.
     * @param eventManager
     *            event manager
     * 
     * @return the event link, or an empty string if event is null
     */
    private static String getEventLink(WebEvent event, String defaultLink, boolean avoidJavascript, EventManager eventManager) {
        // A null event yields the empty string rather than null, so the result can be written into
        // markup directly.
        String eventLink = "";

        if (event != null) {
            // avoidJavascript maps to 0, otherwise -1 is passed to let the event manager decide.
            eventLink = eventManager.getEventLink(event, defaultLink, avoidJavascript ? 0 : -1);
        }
        return eventLink;
    }

    /**
     * Narrows formal parameters to what the output format and available features allow; parameters
     * that start false are never turned on by the feature checks.
     */
    public static void setFormalParameters(WebComponent bean, boolean designMode, FormalParameters formalParams) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "setFormalParameters", new Object[] { bean, formalParams });
        }

        // Drag and drop and context menus are only kept for output format 2; any other format
        // turns them off.
        boolean isHTML = (bean.getOutputFormat() == 2);

        // check to disable drag and drop
        if (isFPTrue(formalParams, "isDragAndDropEnabled")) {
            setFPValue(formalParams, "isDragAndDropEnabled", isHTML && (bean.isFeatureAvailable("web-pivot") || bean.isFeatureAvailable("object-browser-editor")));
        }

        // check to disable context menu
        if (isFPTrue(formalParams, "isContextMenuEnabled")) {
            setFPValue(formalParams, "isContextMenuEnabled", isHTML);
        }

        // check features
        if (isFPTrue(formalParams, "showPivot")) {
            setFPValue(formalParams, "showPivot", bean.isFeatureAvailable("web-pivot") && bean.isFeatureAvailable("check-show-pivot-buttons"));
        }
        if (isFPTrue(formalParams, "showRemove")) {
            setFPValue(formalParams, "showRemove", bean.isFeatureAvailable("web-remove-from-grid") || bean.isFeatureAvailable("web-remove-from-report"));
        }
        if (isFPTrue(formalParams, "showPivotRMC")) {
            setFPValue(formalParams, "showPivotRMC", bean.isFeatureAvailable("web-pivot"));
        }
        if (isFPTrue(formalParams, "showRemoveRMC")) {
            setFPValue(formalParams, "showRemoveRMC", bean.isFeatureAvailable("web-remove-from-grid") || bean.isFeatureAvailable("web-remove-from-report"));
        }
        if (isFPTrue(formalParams, "showExtraRemoveRMC")) {
            // Unlike showRemoveRMC, this requires both remove features, not either one.
            setFPValue(formalParams, "showExtraRemoveRMC", bean.isFeatureAvailable("web-remove-from-grid") && bean.isFeatureAvailable("web-remove-from-report"));
        }
        if (isFPTrue(formalParams, "showRenameRMC")) {
            setFPValue(formalParams, "showRenameRMC", bean.isFeatureAvailable("rename-edit-object"));
        }

        // setup report design mode
        if (designMode) {
            setFPValue(formalParams, "reportDesignMode", 1);
            setFPValue(formalParams, "showFormattingRMC", false);
            setFPValue(formalParams, "showRenameRMC", false);

            // set up showPivot and showRemove when the output is not HTML.
            if (!isHTML) {
                // Outside HTML in design mode, pivot and remove are forced on even when the
                // feature checks above turned them off.
                setFPValue(formalParams, "showPivot", true);
                setFPValue(formalParams, "showRemove", true);
            }
        } else {
            // Outside design mode formatting in the context menu is always turned on, whatever its
            // incoming value.
            setFPValue(formalParams, "showFormattingRMC", true);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "setFormalParameters");
        }

    }

    /**
     * Determines whether the given formal parameter is set to true
     * 
     * @param formalParams
     *            FormalParameters
     * @param formalParamID
     *            the formal parameter to check
     */
    private static boolean isFPTrue(FormalParameters formalParams, String formalParamID) {
        // A missing parameter or null parameter set counts as false. The value must be a Boolean;
        // any other type throws ClassCastException.
        boolean fpValue = false;
        if (formalParams != null && formalParams.containsFormalParameter(formalParamID)) {
            fpValue = ((Boolean) formalParams.getFormalParameter(formalParamID).getValue()).booleanValue();
        }

        return fpValue;
    }

    /**
     * this function will return the string value of a formal parameter
     * formalParams - FormalParameters formalParamID - the formal paramenter to
     * check
     */
    private static String getFPValue(FormalParameters formalParams, String formalParamID) {
        // Returns null when the parameter or the set is missing.
        String fpValue = null;

        if (formalParams != null && formalParams.containsFormalParameter(formalParamID)) {
            fpValue = formalParams.getFormalParameter(formalParamID).getValue().toString();
        }

        return fpValue;
    }

    /**
     * this function will turn a formal parameter to specified boolean value
     * formalParams - FormalParameters formalParamID - the formal paramenter needs
     * update fpValue - value for the formalparameter
     */
    private static void setFPValue(FormalParameters formalParams, String formalParamID, boolean fpValue) {
        // Missing parameters are silently ignored, so only parameters the transform declares are
        // ever changed.
        if (formalParams != null && formalParams.containsFormalParameter(formalParamID)) {
            FormalParameter fp = formalParams.getFormalParameter(formalParamID);
            if (fpValue)
                fp.setValue(Boolean.TRUE);
            else
                fp.setValue(Boolean.FALSE);
        }

    }

    /**
     * this function will turn a formal parameter to specified int value
     * formalParams - FormalParameters formalParamID - the formal paramenter needs
     * update fpValue - value for the formal parameter
     */
    private static void setFPValue(FormalParameters formalParams, String formalParamID, int fpValue) {
        // Same as the boolean overload: an undeclared parameter is left alone.
        if (formalParams != null && formalParams.containsFormalParameter(formalParamID)) {
            FormalParameter fp = formalParams.getFormalParameter(formalParamID);
            fp.setValue(fpValue);
        }
    }

    /**
     * Returns the position for the By Position drill choice
     * 
     * @param bean
     *            ViewBean
     * 
     * @return int
     */
    public static int getToPageByPosition(ViewBean bean) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getToPageByPosition", (bean));
        }

        // Falls back to 1 if the template cannot be read; a failure is logged, not thrown.
        int pageBy = 1;
        try {
            WebTemplate template = bean.getViewInstance().getTemplate();
            // The new page-by goes after the existing ones, e.g. two current page-bys give
            // position 3.
            pageBy = template.getPages().size() + 1;
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getToPageByPosition", e.getMessage());
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getToPageByPosition", e.getMessage());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getToPageByPosition", String.valueOf(pageBy));
        }
        return pageBy;
    }

    /**
     * Reads report setting from view instance
     * 
     * @param bean
     *            ViewBean
     * @param workPropertySet
     *            WebProperty Set String
     * @param workPropertyData
     *            WebProperty Data String
     * 
     * @return String
     */
    public static String ReadReportSettings(ViewBean bean, String workPropertySet, String workPropertyData) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "ReadReportSettings", new Object[] { bean, workPropertySet, workPropertyData });
        }

        // Stays null when the bean, view instance or property set is missing, or when a lookup
        // fails.
        String tmpdata = null;

        if (bean != null) {
            try {
                if (bean.getViewInstance() != null) {
                    WebPropertySet workPS = bean.getViewInstance().getTemplatePropertySet(workPropertySet);
                    if (workPS != null)
                        tmpdata = workPS.getItemByName(workPropertyData).getValue();
                }
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "ReadReportSettings", "Error while retrieving Property:" + workPropertyData + " from Property Set:" + workPropertySet + ".", e);
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "ReadReportSettings", "Error while retrieving Property:" + workPropertyData + " from Property Set:" + workPropertySet + ".", e);
            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "ReadReportSettings", "Error while retrieving Property:" + workPropertyData + " from Property Set:" + workPropertySet + ".", e);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "ReadReportSettings", tmpdata);
        }
        return tmpdata;
    }

    public static boolean checkReportSettingsDefault(ViewBean bean, String workPropertySet, String workPropertyData) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "checkReportSettingsDefault", new Object[] { bean, workPropertySet, workPropertyData });
        }

        // Defaults to true, so any missing bean, set or failed lookup reports the property as
        // using its default.
        boolean tmpdata = true;

        if (bean != null) {
            try {
                if (bean.getViewInstance() != null) {
                    WebPropertySet workPS = bean.getViewInstance().getTemplatePropertySet(workPropertySet);
                    if (workPS != null) {
                        WebProperty wp = workPS.getItemByName(workPropertyData);
                        tmpdata = wp.getUseDefault();
                    }
                }
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "checkReportSettingsDefault", "Error while retrieving Property:" + workPropertyData + " from Property Set:" + workPropertySet + ".", e);
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "checkReportSettingsDefault", "Error while retrieving Property:" + workPropertyData + " from Property Set:" + workPropertySet + ".", e);
            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "checkReportSettingsDefault", "Error while retrieving Property:" + workPropertyData + " from Property Set:" + workPropertySet + ".", e);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "checkReportSettingsDefault", Boolean.valueOf(tmpdata));
        }
        return tmpdata;
    }

    public static String getTemplatePropertyDefaultValue(ViewBean bean, String workPropertySet, String workPropertyData) {
        String tmpdata = null;
        try {
            // Each missing link in the chain returns null instead of throwing.
            if (bean == null || bean.getViewInstance() == null)
                return tmpdata;

            WebPropertySet ps = bean.getViewInstance().getTemplatePropertySet(workPropertySet);
            if (ps == null)
                return tmpdata;

            WebProperty p = ps.getItemByName(workPropertyData);
            if (p == null)
                return tmpdata;

            tmpdata = p.getDefaultValue();

        } catch (WebBeanException e) {
            // The log names this method getPropertyDefaultValue, so log searches must use that
            // name.
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getPropertyDefaultValue", "Error while retrieving default value for Property:" + workPropertyData + " from Property Set:" + workPropertySet + ".", e);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getPropertyDefaultValue", "Error while retrieving default value for Property:" + workPropertyData + " from Property Set:" + workPropertySet + ".", e);
        } catch (IllegalArgumentException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getPropertyDefaultValue", "Error while retrieving default value for Property:" + workPropertyData + " from Property Set:" + workPropertySet + ".", e);
        }
        return tmpdata;
    }

    /**
     * This method returns the specified project property.
     * 
     * 
     * @param sessionInfo
     * @param workPropertySet
     * @param workPropertyData
     * @return The value of the specified project property. If the property is not
     *         found, then it returns null
     */
    public static String getProjectProperty(WebSessionInfo sessionInfo, String workPropertySet, String workPropertyData) {
        try {
            // Unlike getItemByName, findItemByName returns null for an unknown name, which maps to
            // a null result.
            WebPropertySet propertySet = sessionInfo.getFactory().getProjectSource().getProjectProperties(workPropertySet);

            if (propertySet == null)
                return null;

            WebProperty property = propertySet.findItemByName(workPropertyData);
            if (property == null)
                return null;

            return property.getValue();
        } catch (WebObjectsException objectException) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getProjectProperty", "EXCEPTION", objectException);
            return null;
        }
    }

    public static String getCartesianJoinDisabledTooltip(WebBean bean) {
        String infoToolTip = "";
        try {
            WebSessionInfo sessionInfo = bean.getSessionInfo();

            // Three conditions gate Cartesian joins: the privilege, server and project object
            // versions, and the AE version.
            boolean hasCartesianJoinPrivilege = sessionInfo.getFactory().checkUserPrivilege(45);

            String serverVersion = sessionInfo.getFactory().getIServerSession().getServerVersion();
            String projectObjectsVersion = getProjectProperty(sessionInfo, "System Objects Version", "Version");
            // Both versions must be at or above their thresholds; compareFullServerVersionInOrder
            // returning 0 or more counts as met.
            boolean isValidSystemObjectsVersion = StringUtils.compareFullServerVersionInOrder(serverVersion, "11.2.0200.0000") > -1
                    && StringUtils.compareFullServerVersionInOrder(projectObjectsVersion, "11.02.00.00") > -1;
            boolean isValidVersion = isValidSystemObjectsVersion;

            String AEVersion = getProjectProperty(sessionInfo, "System Objects Version", "AEVersion");
            // A non-numeric AEVersion makes parseInt throw NumberFormatException, which is not
            // caught here.
            boolean isValidAEVersion = !StringUtils.isEmpty(AEVersion) && Integer.parseInt(AEVersion) >= 12;
            boolean statusList[] = new boolean[3];
            statusList[0] = hasCartesianJoinPrivilege;
            statusList[1] = isValidVersion;
            statusList[2] = isValidAEVersion;

            // Counts the conditions that hold; 2 means exactly one failed.
            int normalStatusTotal = 0;
            for (int i = 0; i < statusList.length; i++) {
                normalStatusTotal += statusList[i] ? 1 : 0;
            }

            // exactly one condition fails: show only its reason
            if (normalStatusTotal == 2) {
                if (!hasCartesianJoinPrivilege) {
                    infoToolTip = ReportTransformHelper.getDescriptor(bean, 17611);
                } else if (!isValidVersion) {
                    infoToolTip = ReportTransformHelper.getDescriptor(bean, 17757);
                } else if (!isValidAEVersion) {
                    infoToolTip = ReportTransformHelper.getDescriptor(bean, 17610);
                }
            } else {
                // With zero, two or three failures, a heading is followed by one line per failed
                // condition; if all three hold, only the heading is returned.
                infoToolTip = ReportTransformHelper.getDescriptor(bean, 17752);
                if (!hasCartesianJoinPrivilege)
                    infoToolTip += "\n- " + ReportTransformHelper.getDescriptor(bean, 17611);
                if (!isValidVersion)
                    infoToolTip += "\n- " + ReportTransformHelper.getDescriptor(bean, 17757);
                if (!isValidAEVersion)
                    infoToolTip += "\n- " + ReportTransformHelper.getDescriptor(bean, 17610);
            }


        } catch (WebObjectsException objectException) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getCartesianJoinDisabledTooltip", "EXCEPTION", objectException);
        }

        return infoToolTip;
    }


    /**
     * Returns true if the attribute forms/subtitle should be shown
     * 
     * @param bean
     *            ViewBean
     * 
     * @return boolean
     */
    public static boolean showAttributeForms(ViewBean bean) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "showAttributeForms");
        }

        boolean showforms = false;

        // Only an AppContext carries preferences; any other context leaves the forms hidden.
        if (bean != null && bean.getBeanContext() instanceof AppContext) {
            AppContext appcontext = (AppContext) (bean.getBeanContext());
            if (appcontext.getPreferences() != null) {
                // A missing showSubtitle preference returns null and the comparisons below throw
                // NullPointerException.
                String strSettingShowSubtitle = appcontext.getPreferences().getValue("showSubtitle");

                // 0 hides, 1 shows, 3 defers to the report's LongNames setting; any other value
                // hides.
                if (strSettingShowSubtitle.equalsIgnoreCase("0"))
                    showforms = false;
                else if (strSettingShowSubtitle.equalsIgnoreCase("1"))
                    showforms = true;
                else if (strSettingShowSubtitle.equalsIgnoreCase("3")) {
                    String attriformSetting = ReadReportSettings(bean, "Template Formatting", "LongNames");
                    // Under setting 3, forms show unless LongNames is missing, empty or "0".
                    showforms = (attriformSetting != null && !"".equalsIgnoreCase(attriformSetting) && !"0".equalsIgnoreCase(attriformSetting));
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "showAttributeForms", String.valueOf(showforms));
        }

        return showforms;
    }

    /**
     * Return the attribute subtotal position insert the first available attribute
     * or metric on row axis, if no attribute or metric, return None
     * 
     * @param bean
     *            ViewBean
     * 
     * @return int, 4 means none
     * 
     * @deprecated Please use getSortsubtotalPostion(ViewBean bean, int
     *             axisIndex) instead.
     */
    @Deprecated
    public static int getSortsubtotalPostion(ViewBean bean) {
        // 1: row axis
        return getSortsubtotalPostion(bean, 1);
    }

    /**
     * Return the attribute subtotal position for the axis By default to Row, use
     * first available attribute or metric Axis, if no attribute or metric, return
     * None
     * 
     * @param bean
     *            ViewBean
     * @param axisIndex
     *            axis index
     * 
     * @return int subtotal position, 4 means none
     */
    public static int getSortsubtotalPostion(ViewBean bean, int axisIndex) {
        try {
            // Returns 4, meaning none, when there is no view instance to read.
            if (bean == null || bean.getViewInstance() == null)
                return 4;
            else
                return getSortsubtotalPostion(bean.getViewInstance().getTemplate(), axisIndex);
        } catch (WebBeanException e) {
            throw new WebAppRuntimeException(e);
        } catch (WebObjectsException e) {
            throw new WebAppRuntimeException(e);
        }
    }

    /**
     * Gets the subtotal position based on the sort from the template passed in
     * 
     * @param template
     *            the template to evaluate for sorts
     * @param axisIndex
     *            axis index of the axis to locate the sort for
     * @return the subtotal position
     */
    public static int getSortsubtotalPostion(WebTemplate template, int axisIndex) {
        int iSubtotalsPosition = 4;

        if (template != null) {
            // Only the first sort on the axis sets the position; with no sorts it stays 4.
            WebSorts sorts = template.getAxis(axisIndex).getSorts();
            if (sorts.size() > 0)
                iSubtotalsPosition = sorts.get(0).getSubtotalsPosition();
        }
        return iSubtotalsPosition;
    }

    /**
     * Determine what belongs in the retain parent string of a drill event
     * 
     * @param bean
     *            ViewBean
     * @param drillType
     *            String
     * 
     * @return String
     * 
     * @deprecated
     */
    @Deprecated
    public static String determineDrillRetainParent(ViewBean bean, String drillType) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "determineDrillRetainParent", new Object[] { bean, drillType });
        }

        String retainParent = "";
        // Drill type 3 reads the report's keep-parent setting; type 2 never keeps the parent and
        // every other type, including null, always does.
        if (drillType != null && drillType.equalsIgnoreCase("3")) {
            String keepParentSetting = ReadReportSettings(bean, "WebProperties", "DrillingKeepParentEx");
            // Maps the setting to the drill value: "-1" gives "1", "1" gives "2", anything else
            // including missing gives "0".
            if (keepParentSetting != null && keepParentSetting.equals("-1"))
                retainParent = "1";
            else if (keepParentSetting != null && keepParentSetting.equals("1"))
                retainParent = "2";
            else
                retainParent = "0";
        } else if (drillType != null && drillType.equalsIgnoreCase("2"))
            retainParent = "0";
        else
            retainParent = "1";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "determineDrillRetainParent", retainParent);
        }

        return retainParent;
    }

    /**
     * Determine what belongs in the keep threshold property of drill events
     * 
     * @param bean
     *            ViewBean
     * @param drillType
     *            String
     * 
     * @return String retain threshold.
     * 
     * @deprecated
     */
    @Deprecated
    public static String determineDrillRetainThreshold(ViewBean bean, String drillType) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "determineDrillRetainThreshold", new Object[] { bean, drillType });
        }

        WebPropertySet workPS = null;
        WebProperty workP = null;
        String keepSetting = "";
        String retainThreshold = "0";
        // Drill type 3 reads DrillingThresholds, type 1 always keeps thresholds and every other
        // type, including null, does not.
        if (drillType != null && drillType.equalsIgnoreCase("3")) {
            try {
                if ((workPS = bean.getViewInstance().getTemplatePropertySet("WebProperties")) != null) {
                    workP = workPS.findItemByName("DrillingThresholds");
                    if (workP != null) {
                        keepSetting = workP.getValue();
                        if (keepSetting != null) {
                            if (keepSetting.equalsIgnoreCase("-1"))
                                // always
                                retainThreshold = "1";
                            else if (keepSetting.equalsIgnoreCase("0"))
                                // never
                                retainThreshold = "0";
                            else
                                retainThreshold = "2";
                        }
                    }
                }
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "determineDrillRetainThreshold", "Could not determine drilling threshholds, using NO. " + e.getLocalizedMessage(), e);
                // Lookup failures fall back to not keeping thresholds.
                retainThreshold = "0";
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "determineDrillRetainThreshold", "Could not determine drilling threshholds, using NO. " + e.getLocalizedMessage(), e);
                retainThreshold = "0";
            }
        } else if (drillType != null && drillType.equalsIgnoreCase("1"))
            retainThreshold = "1";
        else
            retainThreshold = "0";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "determineDrillRetainThreshold", retainThreshold);
        }

        return retainThreshold;
    }

}
