/*
 * Builds the lists of sortable units that a sort editor offers for a report view, and reads back
 * the sorts already set on an axis. getReportUnits and getReportColSortUnits read the view
 * instance's grid titles and template and dispatch each row or column title by its template unit
 * type to private add helpers. Those helpers append SortDefinition value and display pairs to the
 * single list the caller passed in, using ViewBeanTransformHelper for IDs and labels.
 * getReportSorts turns each recognised sort on an axis into a serialized key, display text and
 * order code, while the remaining methods read the first active subtotal, two sort flags and a
 * preference value. All methods are static and keep no state between calls; lookup failures are
 * logged and skipped, so callers get partial results or defaults rather than exceptions.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.web.app.transforms.ViewBeanTransformHelper;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebFormSort;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricSort;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebSort;
import com.ralrerix.web.objects.WebSorts;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebSubTitles;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetricSubtotals;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateSubtotal;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.objects.WebWorkingSet;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Sort related convenience methods that can be reused by other controls
 */

public class SortEditorBeanHelper {

    /**
     * The name of this class for logging purposes.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SortEditorBeanHelper";

    /**
     * Separates the fields inside each sort key that getReportSorts builds (type, ID, form fields,
     * element IDs, axis); ITEM_SEPERATOR then divides the whole key from its display text.
     */
    private static final String SORT_KEY_SEPERATOR = "!";

    /**
     * The item_seperator that is used to separate item fields in a category
     */
    public static final String ITEM_SEPERATOR = "\u001e";

    /**
     * Gets a list of the available row units for report.
     *
     * @return An array list of SortDefinition instances for attributes (and forms), and one dimension.
     */
    public static ArrayList<SortDefinition> getReportUnits(ViewBean viewBean, AppContext appContext) 
    {
        // Builds row sort units in two passes: each row title, in grid order, is turned into units
        // according to its unit type, then column header units are appended once at the end if
        // axis 2 or 3 holds metrics. A null viewBean yields an empty list, and failures are logged
        // and skipped, so the caller may receive a partial list rather than an exception.
        final String METHOD_NAME = "getReportUnits"; 
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }

        ArrayList<SortDefinition> units = new ArrayList<SortDefinition>();

        // attributes on the row axis
        if (viewBean != null)
        {
            // These defaults matter when the lookup below fails: rowTitles stays null and no title
            // units are made, and the metric flags stay false and no column units are made. An
            // exception thrown after rowTitles is set but before the flags are read still lets the
            // titles be processed, just without column units.
            WebGridTitles rowTitles = null;
            boolean axis2HasMetrics = false;
            boolean axis3HasMetrics = false;
            try
            {
                WebViewInstance view = viewBean.getViewInstance();
                // Row titles drive the title units; the template axes 2 and 3 are read only to
                // decide whether the trailing column units are added.
                rowTitles = view.getGridData().getWebReportGrid().getRowTitles();

                // Add 'Columns' as sortable unit only when metric exists on axis 2 or 3
                axis2HasMetrics = view.getTemplate().getAxis(2).containsMetrics();
                axis3HasMetrics = view.getTemplate().getAxis(3).containsMetrics();
            } catch (WebBeanException wbe)
            {
                // problem while getting report units
                Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "EXCEPTION", wbe);
            } catch (WebObjectsException woe)
            {
                // problem while getting report units
                Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "EXCEPTION", woe);
            }

            // For each title, generate the list of sortable units
            if (rowTitles != null)
            {
                int size = rowTitles.size();

                // Each title has its own try, so a WebObjectsException on one title is logged and
                // the loop goes on with the next title.
                for (int i = 0; i < size; i++)
                {
                    try
                    {
                        WebTitle title = rowTitles.get(i);
                        int unitType = title.getWebTemplateUnit().getUnitType();

                        // This branch casts the unit target to WebTemplateAttribute and emits one
                        // unit per attribute form, passing axis 1 through to the ID generator.
                        if (unitType == 1)
                        {
                            try
                            {
                                WebTemplateAttribute templAttr = (WebTemplateAttribute) title.getWebTemplateUnit().getTarget();
                                WebAttribute attr = (WebAttribute)templAttr.getAttributeInfo();
                                WebWorkingSet viewWorkingSet = viewBean.getViewInstance().getWorkingSet();

                                WebAttributeForms forms;
                                // Form source: a derived template attribute uses the attribute's
                                // own forms; otherwise the enableWSFormsSorting preference chooses
                                // between working set forms and view forms. Example: a preference
                                // of "1" on a non-derived attribute reads getWorkingSetForms.
                                if(templAttr.isDerived())
                                {
                                    forms = attr.getForms();
                                }
                                else
                                {
                                    if(isWSFormsEnabled(appContext))
                                    {
                                        forms = viewWorkingSet.getWorkingSetForms(attr);
                                    }
                                    else
                                    {
                                        forms = viewWorkingSet.getViewForms(attr);
                                    }
                                }

                                addAttributeFormsUnits(
                                                    units,
                                                    title,
                                                    forms,
                                                    1,
                                                    viewBean);
                            } catch (WebBeanException we)
                            {
                                // problem while adding this attribute's forms to the units list.
                                Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "EXCEPTION", we);
                                // On a WebBeanException the failure is logged and the attribute
                                // still gets units, built from its grid sub titles instead of its
                                // forms.
                                addAttributeUnits(units, title, viewBean);
                            } catch(IllegalArgumentException iae)
                            {
                                // IllegalArgumentException and UnsupportedOperationException take
                                // the same sub title fallback, but neither is logged.
                                addAttributeUnits(units, title, viewBean);
                            } catch (UnsupportedOperationException uoe)
                            {
                                addAttributeUnits(units, title, viewBean);
                            }
                        }
                        else if(unitType == 5)
                        {
                            // For unit type 5, only titles whose target sub type equals 12033 are
                            // handled; any other type-5 title adds nothing.
                            if(title.getTarget().getSubType() == 12033)
                            {
                                WebSubTitles unitTitles = title.getGridSubTitles();
                                if (unitTitles != null)
                                {
                                    // titleNum counts every sub title, including ones whose target
                                    // is not a WebAttributeForm, and is passed as the form count,
                                    // so it alone decides whether form names appear in the labels.
                                    // Example: three sub titles of which two are forms give two
                                    // units, both labelled with their form name.
                                    int titleNum = unitTitles.size();
                                    for (int iTitle = 0; iTitle < titleNum; iTitle++)
                                    {
                                        WebSubTitle subTitle = unitTitles.get(iTitle);
                                        WebObjectInfo objInfo = subTitle.getTarget();
                                        if(objInfo instanceof WebAttributeForm)
                                        {
                                            addAttributeFormUnit(units, title, 1,
                                                    viewBean, titleNum, (WebAttributeForm)objInfo);
                                        }
                                    }
                                }
                            }
                        }
                        else if (unitType == 2)
                        {
                            // Each group and inner sub title pair of the dimension title becomes a
                            // unit; axis 1 makes addDimensionUnits use row-style sort IDs.
                            addDimensionUnits(units, title, 1, viewBean);
                        }
                    } catch (WebObjectsException woe)
                    {
                        // problem while adding unit
                        Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "EXCEPTION", woe);
                    }
                }
            }

            // Add column units only when axis 2 or 3 has metrics
            if (axis2HasMetrics || axis3HasMetrics)
            {
                // Column units are appended after all row title units, so they always come last in
                // the returned list.
                addColumnUnits(units, viewBean);
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, units);
        }

        return units;
    }

    /**
     * Generates the list of column sortable units for this report.
     *
     * @return An array list of SortDefinition instances for attributes (and forms), and one dimension.
     */
    public static ArrayList<SortDefinition> getReportColSortUnits(ViewBean viewBean, AppContext appContext) 
    {
        // Mirrors getReportUnits for the column titles, passing axis 2 to the helpers, and appends
        // row header units at the end instead of column header units. A null viewBean yields an
        // empty list.
        final String METHOD_NAME = "getReportColSortUnits"; 
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, METHOD_NAME);

        ArrayList<SortDefinition> units = new ArrayList<SortDefinition>();

        // attributes on the col axis
        if (viewBean != null)
        {
            WebGridTitles colTitles = null;
            WebGridTitles rowTitles = null;
            // metrics serves only as a flag: it is set only when the grid has exactly one row
            // title and axis 1 contains metrics, and row metric units are added only when it ends
            // up non-null. It stays null if the lookup below throws before reaching it, or if
            // getTemplateMetrics returns null.
            WebTemplateMetrics metrics = null;

            try
            {
                WebViewInstance viewInstance = viewBean.getViewInstance();
                colTitles = viewInstance.getGridData().getWebReportGrid().getColumnTitles();
                rowTitles = viewInstance.getGridData().getWebReportGrid().getRowTitles();

                boolean axis1HasMetrics = viewInstance.getTemplate().getAxis(1).containsMetrics();

                // metrics units only when there is a single row title and axis 1 has metrics
                if (rowTitles != null && rowTitles.size() == 1 && axis1HasMetrics)
                {
                    metrics = viewInstance.getTemplate().getTemplateMetrics();
                }

            } catch (WebBeanException wbe)
            {
                // problem while getting report units
                Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "EXCEPTION", wbe);
            } catch (WebObjectsException woe)
            {
                // problem while getting report units
                Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "EXCEPTION", woe);
            }

            // For each title, generate the list of sortable units
            if (colTitles != null)
            {
                int size = colTitles.size();
                // As on the row side, each title has its own try, so one failing title is logged
                // and skipped without stopping the loop.
                for (int i = 0; i < size; i++)
                {
                    try
                    {
                        WebTitle title = colTitles.get(i);

                        int unitType = title.getWebTemplateUnit().getUnitType();
                        if (unitType == 1)
                        {
                            try
                            {
                                WebTemplateAttribute templAttr = (WebTemplateAttribute) title.getWebTemplateUnit().getTarget();
                                WebAttribute attr = (WebAttribute)templAttr.getAttributeInfo();
                                WebWorkingSet viewWorkingSet = viewBean.getViewInstance().getWorkingSet();
                                WebAttributeForms forms;
                                // Same form source rule as getReportUnits: derived attributes use
                                // their own forms, others use working set or view forms depending
                                // on the preference.
                                if(templAttr.isDerived())
                                {
                                    forms = attr.getForms();
                                }
                                else
                                {
                                    if(isWSFormsEnabled(appContext))
                                    {
                                        forms = viewWorkingSet.getWorkingSetForms(attr);
                                    }
                                    else
                                    {
                                        forms = viewWorkingSet.getViewForms(attr);
                                    }
                                }

                                // Same helper as the row path, but called with axis 2 for every
                                // form of this column attribute.
                                addAttributeFormsUnits(units, title, forms, 2, viewBean);
                            } catch (WebBeanException we)
                            {
                                // problem while adding this attribute's forms to the units list.
                                Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "EXCEPTION", we);
                                // The fallback uses addAttributeUnits, which takes no axis id and
                                // builds its IDs with generateRowTitleSortID, exactly as on the
                                // row side.
                                addAttributeUnits(units, title, viewBean);
                            } catch(IllegalArgumentException iae)
                            {
                                addAttributeUnits(units, title, viewBean);
                            } catch (UnsupportedOperationException uoe)
                            {
                                addAttributeUnits(units, title, viewBean);
                            }
                        }
                        else if(unitType == 5)
                        {
                            // Only type-5 titles whose target sub type equals 12033 produce units,
                            // and only from sub titles whose target is a WebAttributeForm.
                            if(title.getTarget().getSubType() == 12033)
                            {
                                WebSubTitles unitTitles = title.getGridSubTitles();
                                if (unitTitles != null)
                                {
                                    int titleNum = unitTitles.size();
                                    for (int iTitle = 0; iTitle < titleNum; iTitle++)
                                    {
                                        WebSubTitle subTitle = unitTitles.get(iTitle);
                                        WebObjectInfo objInfo = subTitle.getTarget();
                                        if(objInfo instanceof WebAttributeForm)
                                        {
                                            addAttributeFormUnit(units, title, 2,
                                                    viewBean, titleNum, (WebAttributeForm)objInfo);
                                       }
                                    }
                                }
                            }
                        }
                        else if (unitType == 2)
                        {
                            // xtab report with dimension on col, col sort should be enabled
                            addDimensionUnits(units, title, 2, viewBean);
                        }
                    } catch (WebObjectsException woe)
                    {
                        // problem while adding unit
                        Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "EXCEPTION", woe);
                    }
                }
            }
            // Row header units go after all column title units in the list.
            if (metrics != null)
            {
                addRowMetricsUnits(units, viewBean);
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, units);
        }

        return units;
    }

    /**
     * Only an exact preference value of "1" turns working set forms on; a missing context or
     * preference gives null from getPreferences, and "1".equals(null) is false, so the default is
     * view forms.
     */
    private static boolean isWSFormsEnabled(AppContext appContext)
    {
       return "1".equals(SortEditorBeanHelper.getPreferences(appContext,
                "enableWSFormsSorting"));
    }

    /**
     * Adds all the forms for the specified attribute to the specified ArrayList of SortDefinition instances.
     * We check to see if there are 2 or more forms for the attribute to see if we need to display the form name
     * in the SortDefinition instance.
     *
     * @param units An ArrayList of SortDefinition instances
     * @param title The (attribute) WebTitle from which all the attribute forms of this attribute will be added to the units list.
     */
    private static void addAttributeFormsUnits(ArrayList<SortDefinition> units, WebTitle title, WebAttributeForms forms, int axisId, ViewBean viewBean)
    {
        // Adds one unit per form in the given order; formNum, the total form count, is passed to
        // each so every unit of this attribute uses the same label style. A failure reading one
        // form is logged and the remaining forms are still added. forms must be non-null, since
        // size() is called on it directly.
        final String METHOD_NAME = "addAttributeFormsUnits";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{units, title, forms});
        }

        int formNum = forms.size();
        for (int k = 0; k < formNum; k++)
        {
            try
            {
                WebAttributeForm form = forms.get(k);
                addAttributeFormUnit(units, title, axisId, viewBean, formNum, form);
            } catch (WebObjectsException woe)
            {
                // problem while getting report units
                Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "EXCEPTION", woe);
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    private static void addAttributeFormUnit(ArrayList<SortDefinition> units,
            WebTitle title, int axisId, ViewBean viewBean, int formNum,
            WebAttributeForm form) throws WebObjectsException
    {
        // Label rule: with more than one form, the form display name is added to the template unit
        // alias, in parentheses when showAttributeForms is false and after a space when it is
        // true; with one form the alias stands alone. Example: alias Region with forms ID and DESC
        // while forms are hidden gives "Region (ID)" and "Region (DESC)".
        SortDefinition unit = new SortDefinition();
        unit.setValue(ViewBeanTransformHelper.generateTitleSortID(title, form, axisId));
        if ((formNum > 1) && (!ViewBeanTransformHelper.showAttributeForms(viewBean)))
        {
            unit.setDisplay(title.getWebTemplateUnit().getAlias() + " (" + form.getDisplayName() + ")");
        }
        else if (formNum > 1)
        {
            unit.setDisplay(title.getWebTemplateUnit().getAlias() + " " + form.getDisplayName());
        }
        else
        {
            unit.setDisplay(title.getWebTemplateUnit().getAlias());
        }
        // add unit to units list
        units.add(unit);
    }

    /**
     * Adds all the forms for the specified attribute to the specified ArrayList of SortDefinition instances.
     * We check to see if there are 2 or more forms for the attribute to see if we need to display the form name
     * in the SortDefinition instance.
     *
     * @param units An ArrayList of SortDefinition instances
     * @param title The (attribute) WebTitle from which all the attribute forms of this attribute will be added to the units list.
     */
    private static void addAttributeUnits(ArrayList<SortDefinition> units, WebTitle title, ViewBean viewBean)
    {
        // Fallback when an attribute's forms cannot be read: each grid sub title of the title is
        // treated as a form and labelled by its name with the same rule as addAttributeFormUnit.
        // Sort IDs come from generateRowTitleSortID whichever axis the caller is building, and a
        // failing sub title is logged and skipped.
        final String METHOD_NAME = "addAttributeUnits";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{units, title});
        }

        WebSubTitles subTitles = title.getGridSubTitles();
        int formNum = subTitles.size();
        for (int k = 0; k < formNum; k++)
        {
            try
            {
                WebSubTitle form = subTitles.get(k);
                SortDefinition unit = new SortDefinition();
                unit.setValue(ViewBeanTransformHelper.generateRowTitleSortID(title, form));
                if ((formNum > 1) && (!ViewBeanTransformHelper.showAttributeForms(viewBean)))
                {
                    unit.setDisplay(title.getWebTemplateUnit().getAlias() + " (" + form.getName() + ")");
                }
                else if (formNum > 1)
                {
                    unit.setDisplay(title.getWebTemplateUnit().getAlias() + " " + form.getName());
                }
                else
                {
                    unit.setDisplay(title.getWebTemplateUnit().getAlias());
                }
                units.add(unit);
            } catch (WebObjectsException woe)
            {
                // problem while getting report units
                Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "EXCEPTION", woe);
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * This adds a sort unit for every sub title of the specified dimension title to the sortDefinition list.
     *
     * @param units A sort definition ArrayList.
     * @param title Dimension we are trying to sort
     */
    private static void addDimensionUnits(ArrayList<SortDefinition> units, WebTitle title, int axisId, ViewBean viewBean)
    {
        // Walks two levels, each group sub title of the dimension title and then each sub title
        // under it, adding one unit per inner entry, so groups holding 2 and 3 entries yield 5
        // units. Axis 2 builds IDs with generateColTitleSortID; any other axis uses
        // generateRowTitleSortID.
        final String METHOD_NAME = "addDimensionUnits";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{units, title});
        }

        WebSubTitles groupTitles = title.getGridSubTitles();
        int groupTitleNum = groupTitles.size();

        for (int i = 0; i < groupTitleNum; i++)
        {
            WebSubTitle groupHeader = groupTitles.get(i);
            WebSubTitles subtotals = groupHeader.getSubTitles();
            int subtotalCount = subtotals.size();
            for (int j = 0; j < subtotalCount; j++)
            {
                WebSubTitle subtotalHeader = subtotals.get(j);
                SortDefinition unit = new SortDefinition();
                if (axisId == 2)
                {
                    unit.setValue(ViewBeanTransformHelper.generateColTitleSortID(groupHeader, subtotalHeader));
                }
                else
                {
                    unit.setValue(ViewBeanTransformHelper.generateRowTitleSortID(groupHeader, subtotalHeader));
                }

                // The label style depends on the entry count within the current group, not across
                // all groups; a group with a single entry shows only the group name.
                if ((subtotalCount > 1) && (!ViewBeanTransformHelper.showAttributeForms(viewBean)))
                {
                    unit.setDisplay(groupHeader.getName() + " (" + subtotalHeader.getName() + ")");
                }
                else if (subtotalCount > 1)
                {
                    unit.setDisplay(groupHeader.getName() + " " + subtotalHeader.getName());
                }
                else
                {
                    unit.setDisplay(groupHeader.getName());
                }
                units.add(unit);
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Adds display names for the last row of column headers (or all column headers when there are no column titles)
     * to the sortDefinition list.
     *
     * @param units A sort definitions ArrayList.
     */
    private static void addColumnUnits(ArrayList<SortDefinition> units, ViewBean viewBean)
    {
        // Reads the column headers row by row and adds a unit for each header on the last header
        // row; the sort ID and label both come from ViewBeanTransformHelper. On an exception,
        // units added before it stay in the list and the remaining headers are skipped.
        final String METHOD_NAME = "addColumnUnits"; 
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{units});
        }

        try
        {
            WebViewInstance viewInstance = viewBean.getViewInstance();
            WebReportGrid reportGrid = viewInstance.getGridData().getWebReportGrid();

            // get columns titles and headers
            WebGridHeaders colHeaders = reportGrid.getColumnHeaders();
            WebGridTitles colTitles = reportGrid.getColumnTitles();

            // lets loop over the col headers
            for (int i = 0; i < colHeaders.size(); i++)
            {
                WebHeaders colRow = colHeaders.get(i);

                for (int j = 0; j < colRow.size(); j++)
                {
                    WebHeader header = colRow.get(j);
                    // When the grid has no column titles the last-row filter is dropped, so two
                    // header rows with no titles add every header from both rows.
                    if (header.isLastRow() || colTitles.size() == 0)
                    {
                        SortDefinition unit = new SortDefinition();
                        unit.setValue(ViewBeanTransformHelper.generateColHeaderSortID(viewBean, header));
                        unit.setDisplay(ViewBeanTransformHelper.generateColHeaderSortDisplayString(viewBean, header));
                        units.add(unit);
                    }
                }
            }
        } catch (WebBeanException wbe)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Couldn't get units for report.", wbe);
        } catch (WebObjectsException woe)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Couldn't get units for report.", woe);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Adds display names for all the row headers to the sortDefinition list.
     *
     * @param units A sort definitions ArrayList.
     */
    private static void addRowMetricsUnits(ArrayList<SortDefinition> units, ViewBean viewBean)
    {
        // Adds one unit for every header in every row header row, with no last-row filter as in
        // addColumnUnits; the label is built by passing 1 to generateHeaderSortDisplayString. An
        // exception leaves already added units in place and skips the rest.
        final String METHOD_NAME = "addRowMetricsUnits"; 
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{units});
        }

        try
        {
            WebViewInstance viewInstance = viewBean.getViewInstance();
            WebReportGrid reportGrid = viewInstance.getGridData().getWebReportGrid();

            // get Row headers
            WebGridHeaders rowHeaders = reportGrid.getRowHeaders();

            // lets loop over the Row headers
            for (int i = 0; i < rowHeaders.size(); i++)
            {
                WebHeaders rowRows = rowHeaders.get(i);
                for (int j = 0; j < rowRows.size(); j++)
                {

                    WebHeader header = rowRows.get(j);
                    SortDefinition unit = new SortDefinition();
                    unit.setValue(ViewBeanTransformHelper.generateRowHeaderSortID(viewBean, header));
                    unit.setDisplay(ViewBeanTransformHelper.generateHeaderSortDisplayString(viewBean, header,
                            1));
                    units.add(unit);
                }
            }
        } catch (WebBeanException wbe)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Couldn't get units for report.", wbe);
        } catch (WebObjectsException woe)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Couldn't get units for report.", woe);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Generates a list of the current sort elements on the given report.
     *
     * @return     An ArrayList of Strings where each string is the serialized state of a sort element:
     *             its '!' separated sort key and display name, followed by its sort order.
     * @param axisId The report axis whose sorts are read.
     */
    public static ArrayList getReportSorts(int axisId, ViewBean viewBean)
    {
        // Returns one serialized string per sort on the given axis whose type falls in a
        // recognised group; other sort types are skipped. Each entry is a FlatStateSerializer
        // state holding two strings: the sort key plus ITEM_SEPERATOR plus display text, then an
        // order code. A null viewBean gives an empty list, and an exception gives the entries
        // built so far.
        final String METHOD_NAME = "getReportSorts"; 
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }

        int i = 0;
        int j = 0;
        ArrayList a = new ArrayList();

        // Get the sort elements
        if (viewBean != null)
        {
            try
            {

                WebSorts sorts = viewBean.getViewInstance().getTemplate().getAxis(axisId).getSorts();
                // One buffer is reused for every sort and cleared at the top of each pass, so text
                // from the previous sort never leaks into the next key.
                StringBuffer b = new StringBuffer();

                for (i = 0; i < sorts.size(); i++)
                {
                    boolean processSort = false;

                    b.delete(0, b.length());
                    WebSort s = sorts.get(i);
                    int sortType = s.getSortType();
                    // Check for sorts derived from element of attribute.
                    boolean attributeSort = sortType == 2052 || sortType == 2053;
                    // Check for sorts based on attribute forms.
                    boolean attributeForm = sortType == 2 || sortType == 24;

                    // The key layout here is type!ID!formID!formType, with both form fields empty
                    // for the element-derived case, giving four fields either way; axis 2 appends
                    // an empty field and the axis. Example: with target type t and ID i, an
                    // element-derived sort on axis 2 gives t!i!!!!2, and a form sort with form f
                    // of type ft on axis 1 gives t!i!f!ft.
                    if (attributeSort || attributeForm)
                    {
                        WebFormSort formSort = (WebFormSort) s;
                        WebObjectInfo target = formSort.getTarget();
                        b.append(String.valueOf(target.getType()));
                        b.append(SORT_KEY_SEPERATOR);
                        b.append(target.getID());
                        b.append(SORT_KEY_SEPERATOR);
                        WebObjectInfo form = null;
                        if (attributeSort)
                        {
                            b.append(SORT_KEY_SEPERATOR);
                        }
                        else
                        {
                            form = formSort.getForm();
                            b.append(form.getID());
                            b.append(SORT_KEY_SEPERATOR);
                            b.append(String.valueOf(form.getType()));
                        }
                        if (axisId == 2)
                        {
                            // append the axis id to the sort key
                            b.append(SORT_KEY_SEPERATOR);
                            b.append("");
                            b.append(SORT_KEY_SEPERATOR);
                            b.append(axisId);
                        }
                        b.append(ITEM_SEPERATOR);
                        // The element-derived sort shows the target name alone; a form sort shows
                        // the target name followed by the form name in parentheses.
                        if (attributeSort)
                        {
                            b.append(target.getDisplayName());
                        }
                        else
                        {
                            b.append(target.getDisplayName() + " (" + form.getDisplayName() + ")");
                        }
                        processSort = true;
                    }

                    // Metric keys always have six fields: type, ID, two empty fields, the element
                    // IDs joined by ";", and the axis id, which is appended on every axis here,
                    // not only on axis 2.
                    if (sortType == 4 || sortType == 5)
                    {
                        // sorting based on metric(s)
                        WebMetricSort hs = (WebMetricSort) s;
                        WebMetric metric = hs.getMetric();
                        b.append(String.valueOf(metric.getType()));
                        b.append(SORT_KEY_SEPERATOR);
                        b.append(metric.getID());
                        b.append(SORT_KEY_SEPERATOR);
                        b.append("");
                        b.append(SORT_KEY_SEPERATOR);
                        b.append("");
                        b.append(SORT_KEY_SEPERATOR);
                        WebElements elements = hs.getElements();
                        for (j = 0; j < elements.size(); j++)
                        {
                            b.append(WebElementHelper.getElementIDForSortID(elements.get(j)));
                            b.append(";"); // element seperator
                        }
                        // j equals the element count after the loop, so the trailing ";" is
                        // removed only when at least one element was written; with no elements the
                        // field stays empty. Example: elements a and b give "a;b".
                        if (j > 0)
                        {
                            // there is an extra ; which needs to be removed.
                            b.delete(b.length() - 1, b.length());
                        }
                        b.append(SORT_KEY_SEPERATOR);
                        b.append(axisId);
                        b.append(ITEM_SEPERATOR);
                        // The display lists the elements in reverse order, each followed by "; ",
                        // then the metric name: elements A then B on metric M read "B; A; M".
                        for (j = elements.size() - 1; j >= 0; j--)
                        {
                            b.append(elements.get(j).getDisplayName());
                            b.append("; ");
                        }
                        b.append(metric.getDisplayName());
                        processSort = true;
                    }
                    if (processSort)
                    {
                        FlatStateSerializer fss = new FlatStateSerializer();
                        fss.addStr(b.toString());

                        // Order code: "2" for the element-derived attribute sort regardless of
                        // direction, otherwise "1" for ascending and "0" for descending.
                        if (attributeSort)
                        {
                            fss.addStr("2");
                        }
                        else if (s.isAscending())
                        {
                            fss.addStr("1");
                        }
                        else
                        {
                            fss.addStr("0");
                        }
                        // Each processed sort adds exactly one entry, so list positions follow the
                        // axis sort order with the unrecognised types left out.
                        a.add(fss.getState());
                        j++;
                    }
                }
            } catch (WebBeanException wbe)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "EXCEPTION", wbe);
            } catch (WebObjectsException woe)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "EXCEPTION", woe);
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, a);
        }

        return a;
    }

    /**
     * Given a major metric, get it's first active subtotal.
     *
     * @return    int     The WebSubtotal type
     */
    public static int getFirstActiveSubtotal(ViewBean viewBean)
    {
        // Returns -1 when there are no template metrics, no subtotal qualifies, or a lookup
        // throws; only the first template metric is examined. If it has a template subtotal
        // enumeration, the type of the first active entry is returned, or -1 if none is active;
        // only a null enumeration falls back to the first entry of getSubtotals. viewBean must be
        // non-null, as it is dereferenced without a check.
        int subtotal = -1; // no subtotal

        try
        {
            WebTemplateMetrics templateMetrics = viewBean.getViewInstance().getTemplate().getTemplateMetrics();
            WebTemplateMetric metric;

            if (templateMetrics.size() > 0)
            {
                metric = templateMetrics.get(0);
            }
            else
            {
                metric = null;
            }

            if (metric != null)
            {
                // subtotals is read before the branch but is used only when the template subtotal
                // enumeration is null.
                WebTemplateMetricSubtotals subtotals = metric.getSubtotals();
                Enumeration enumSubtotals = metric.getTemplateSubtotals();

                if (enumSubtotals != null)
                {
                    WebTemplateSubtotal tempSubtotal = null;
                    // Null entries are skipped and the loop stops at the first active one.
                    // Example: an inactive entry, then a null, then an active entry of type 3
                    // returns 3.
                    while (enumSubtotals.hasMoreElements())
                    {
                        tempSubtotal = (WebTemplateSubtotal) enumSubtotals.nextElement();

                        if (tempSubtotal != null)
                        {
                            if (tempSubtotal.isActive() == true)
                            {
                                subtotal = tempSubtotal.getType();
                                // break from while loop
                                break;
                            }
                        }

                    } // end of while
                }
                else
                {
                    // get the first subtotal since there are no template subtotals for this metric
                    if (subtotals.size() > 0)
                    {
                        subtotal = subtotals.get(0).getType();
                    }
                }
            } // end of if
        } catch (WebObjectsException woe)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getFirstActiveSubtotal", "EXCEPTION", woe);
        } catch (WebBeanException wbe)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getFirstActiveSubtotal", "EXCEPTION", wbe);
        }
        return subtotal;
    }

    /**
     * Determine if there exists a hierarchical sort on this report.
     *
     * @param    axisId   axis where to check the sorts.
     */
    public static boolean getReporHierarchicalSort(int axisId, ViewBean viewBean)
    {
        // Scans the sorts on axisId and returns true at the first one whose sort type is 5, the
        // same code getReportSorts treats as a metric sort; false when none match or a lookup
        // throws. The size is read once before the loop, and viewBean must be non-null.
        boolean retVal = false;

        try
        {
            WebSorts sorts = viewBean.getViewInstance().getTemplate().getAxis(axisId).getSorts();
            for (int i = 0, s = sorts.size(); i < s; i++)
            {
                if (sorts.get(i).getSortType() == 5)
                {
                    retVal = true;
                    break;
                }
            }
        } catch (WebObjectsException woe)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getReporHierarchicalSort", "EXCEPTION", woe);
        } catch (WebBeanException wbe)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getReporHierarchicalSort", "EXCEPTION", wbe);
        }
        return retVal;
    }

    /**
     * Determine if the sorts on the given axis respect the parent.
     *
     * @param    axisId   axis where to check the sorts.
     */
    public static boolean getRespectParent(int axisId, ViewBean viewBean)
    {
        // Returns the respect-parent flag of the sorts collection on axisId, or false when a
        // lookup throws; viewBean must be non-null.
        boolean retVal = false;

        try
        {
            WebSorts sorts = viewBean.getViewInstance().getTemplate().getAxis(axisId).getSorts();
            retVal = sorts.getRespectParent();
        } catch (WebObjectsException woe)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getRespectParent", "EXCEPTION", woe);
        } catch (WebBeanException wbe)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getRespectParent", "EXCEPTION", wbe);
        }
        return retVal;
    }

    /**
     * Get a preference value given an id.
     * 
     * @param appContext
     * @param id
     * @return the preference value, or null when there are no preferences
     */
    public static String getPreferences(AppContext appContext, String id)
    {
        // Both the context and its preferences are checked for null, so callers such as
        // isWSFormsEnabled can pass a null context and get null back instead of an exception.
        if (appContext != null && appContext.getPreferences() != null)
        {
            return appContext.getPreferences().getValue(id);
        }
        return null;
    }
}
