package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.objects.WebVisualizationSettings;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWFieldDef;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWManipulation;
import com.ralrerix.web.objects.rw.RWSelectorControl;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.transform.ActualParameter;
import com.ralrerix.web.transform.Style;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

class RWEventHandlerImpl extends ObjectEventHandlerImpl
    implements EnumRWBeanEvents, EnumViewBeanEvents
{

    /**
     * Applies the view-media modes from the event. Each mode is written both to the instance's
     * settings and to the bean, so the two stay in step. An absent or empty argument leaves that
     * mode unchanged.
     */
    private boolean handleSetViewMediaSettings(RWBeanImpl rwbeanimpl, WebEvent webevent)
        throws WebObjectsException, WebBeanException, WebException
    {
        // This stays false if an exception escapes, so the FINE log in the finally block records a
        // failed call as "false".
        boolean result = false;
        try
        {
            try
            {
                String availableModes = webevent.getArgumentValue(2048162);
                String defaultMode = webevent.getArgumentValue(2048163);
                WebViewMediaSettings webviewmediasettings = rwbeanimpl.getRWInstance().getViewMediaSettings();

                if(StringUtils.isNotEmpty(availableModes))
                {
                    // A non-numeric value is rethrown below as a WebException. The available modes
                    // may already be applied by then if only the default mode is bad.
                    int mode = Integer.parseInt(availableModes);
                    webviewmediasettings.setAvailableModes(mode);
                    rwbeanimpl.setAvailableViewModes(mode);
                }
               if (StringUtils.isNotEmpty(defaultMode)) {
            	   int mode = Integer.parseInt(defaultMode);
            	   webviewmediasettings.setDefaultMode(mode);
            	   rwbeanimpl.setDefaultViewMode(mode);
            	}
            } catch(NumberFormatException numberformatexception) {
                WebException webexception = new WebException("Illegal argument", numberformatexception);
                Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetViewMediaSettings", "EXCEPTION", webexception);
                throw webexception;
            }
            result = true;
            return true;
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetViewMediaSettings", "RETURN", String.valueOf(result));
        }
    }


    /**
     * Adds a grid to the layout from a dataset. When auto layout or the dw style is requested, the
     * manipulator builds the grid. Otherwise the grid is created here and filled object by object
     * from the dataset's working set.
     */
    private boolean handleAddDataSetTemplate(RWBeanImpl rwbeanimpl, WebEvent webevent)
        throws WebObjectsException, WebBeanException, WebException
    {
        try
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddDataSetTemplate");
            RWGridGraphDef rwgridgraphdef;

            String top = webevent.getArgumentValue(2048010);
            String left = webevent.getArgumentValue(2048011);
            String height = webevent.getArgumentValue(2048042);
            String width = webevent.getArgumentValue(2048043);
            String zIndex = webevent.getArgumentValue(2048100);
            String styleKey = webevent.getArgumentValue(2048012);
            // Auto layout is on unless the event says otherwise. The dw style is off unless the
            // event says otherwise.
            boolean autoLayout = getBooleanValue(webevent, 2048098, true);
            boolean dwStyle = getBooleanValue(webevent, 2048158, false);
            if(autoLayout || dwStyle)
            {
                String sectionKey = webevent.getArgumentValue(2048007);
                String dataSetKey = webevent.getArgumentValue(2048031);
                String gridName = getGridName(rwbeanimpl,dataSetKey);
                int gridDomain = getIntValue(webevent, 2048025, -1);
                // Get the style id only when auto layout is on and the dw style is off
                boolean getStyleID = autoLayout && !dwStyle;
        		String styleId =  getStyleID ?  rwbeanimpl.getStyleID(false) : null;
        		getRWManipulator(rwbeanimpl).addTemplateFromDataSet(dataSetKey, styleKey, sectionKey, gridName, left, top, width, height, zIndex, gridDomain, dwStyle, styleId);
            } else {
                rwgridgraphdef = addTemplate(rwbeanimpl, webevent);
                WebTemplate webtemplate = rwgridgraphdef.getViewInstance().getTemplate();
                Enumeration enumeration = rwgridgraphdef.getDataSet().getWorkingSet().getWorkingSetObjects().elements();
                Enumeration elements = rwgridgraphdef.getDataSet().getUserMetrics().elements();
                // Non-metric objects are placed on axis 1 at positions 1, 2, 3 and so on, in
                // working-set order. Metrics do not use up a position.
                int position = 1;
                while (enumeration.hasMoreElements()) {
                    WebObjectInfo webobjectinfo1 = (WebObjectInfo)enumeration.nextElement();
                    switch(webobjectinfo1.getType())
                    {
                        // Objects of type 4 go into the template's metrics collection instead of
                        // onto an axis.
                        case 4:
                            webtemplate.getTemplateMetrics().add(webobjectinfo1);
                            break;

                        default:
                            webtemplate.add(webobjectinfo1, 1, position++);
                            break;
                    }
                }
                 while(elements.hasMoreElements())
                    rwgridgraphdef.addUserMetric((RWUserMetric)elements.nextElement());

                // The auto style is applied only after all objects and user metrics are in place.
                rwbeanimpl.applyAutoStyle(styleKey, false, true);
            }

            return true;
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddDataSetTemplate");
        }
    }


    /**
     * Returns the dataset's source name, made unique among the units of type 52. For example, if
     * "Sales" and "Sales (2)" exist, the result is "Sales (3)".
     */
    private String getGridName(RWBeanImpl rwbeanimpl, String dataSetKey)
        throws WebBeanException, WebObjectsException
    {
        RWDefinition rwdefinition = getDefinition(rwbeanimpl);
        RWUnitDef testGraphName = null;
        String baseName = rwdefinition.getDataSets().getByKey(dataSetKey).getSourceObject().getName();
        String gridName = baseName;
        int i = 2;
        RWUnitDef[] units = rwdefinition.findUnitsByType(52);
        // Append an increasing counter until the name differs from every existing grid name
        for(int j = 0; j < units.length;)
        {
            testGraphName = units[j];
            if(StringUtils.isEqual(testGraphName.getName(), gridName))
            {
                gridName = baseName + " (" + i + ")";
                ++i;
                // The scan restarts from the first unit, because the new candidate may clash with
                // a unit that was already passed. This ends because each candidate is new and the
                // unit count is finite.
                j = 0;
            }
            else
            {
                ++j;
            }
        }
        return gridName;
    }


    /**
     * A NumberFormatException reports false instead of throwing.
     */
    private boolean handleSetVisualizationMode(RWBeanImpl rwbeanimpl, WebEvent webevent)
        throws WebBeanException, WebObjectsException
    {
        try {
            WebVisualizationSettings webvisualizationsettings = getVisualizationSettings(rwbeanimpl, webevent);
            if(webvisualizationsettings != null)
                setVisualizationMode(rwbeanimpl, webevent, webvisualizationsettings);
            return true;
        } catch(NumberFormatException numberformatexception) {
            return false;
        }
    }

    private boolean handleSetVisualizationProperties(RWBeanImpl rwbeanimpl, WebEvent webevent)
        throws WebBeanException, WebObjectsException
    {
        boolean result = false;
        try
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetVisualizationProperties");
            WebVisualizationSettings webvisualizationsettings = getVisualizationSettings(rwbeanimpl, webevent);
            if(webvisualizationsettings != null)
            {
                setVisualizationMode(rwbeanimpl, webevent, webvisualizationsettings);
                if(webevent.getArgumentValueCount(2048110) > 0)
                    webvisualizationsettings.setSelectedVisualization(webevent.getArgumentValue(2048110));
                if(webevent.getArgumentValueCount(2048112) > 0)
                    webvisualizationsettings.setEnabled("1".equals(webevent.getArgumentValue(2048112)) || "-1".equals(webevent.getArgumentValue(2048112)));
                if(webevent.getArgumentValueCount(2048111) > 0)
                {
                    String availableVisualizations = webevent.getArgumentValue(2048111);
                    // When the argument is present, the list is replaced, not merged. An empty
                    // value leaves the list empty.
                    webvisualizationsettings.clearList();
                    if(!StringUtils.isEmpty(availableVisualizations))
                    {
                        // Entries are comma-separated, and empty entries between commas are
                        // skipped.
                        for(StringTokenizer st = new StringTokenizer(availableVisualizations, ","); st.hasMoreElements(); webvisualizationsettings.addToList((String)st.nextElement()));
                    }
                }
                // The file name is taken from the selected visualization's style "flashFile"
                // parameter, when that style exists in the catalog.
                if(rwbeanimpl.getBeanContext() != null && StringUtils.isNotEmpty(webvisualizationsettings.getSelectedVisualization()))
                {
                    Style style = rwbeanimpl.getBeanContext().getStyleCatalog().getStyles().getStyle(webvisualizationsettings.getSelectedVisualization());
                    if(style != null)
                        try
                        {
                            ActualParameter actualparameter = style.getActualParams().getActualParameter("flashFile");
                            if(actualparameter != null)
                            {
                                String fileName = actualparameter.getValue().toString();
                                // Keeps only the part after the last "/". For example, "a/b/c.swf"
                                // becomes "c.swf". A slash at index 0 is left as it is.
                                if(fileName.lastIndexOf("/") > 0)
                                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                                if(StringUtils.isNotEmpty(fileName))
                                    webvisualizationsettings.setFileName(fileName);
                            }
                        }
                        catch(IllegalArgumentException _ex) { }
                }
                if(webevent.getArgumentValueCount(2048177) > 0)
                    webvisualizationsettings.setIncludeMDProps(webevent.getArgumentValue(2048177));
                if(webevent.getArgumentValueCount(2048211) > 0)
                    webvisualizationsettings.setImage(webevent.getArgumentValue(2048211));
                if(webevent.getArgumentValueCount(2048213) > 0)
                    webvisualizationsettings.setProps(webevent.getArgumentValue(2048213));
            }
                result = true;
                return true;
        } finally {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetVisualizationProperties", String.valueOf(result));
        }
    }


    /**
     * Returns the layout's own settings when a layout id is given. Otherwise it returns the
     * instance-wide settings. The id "-1" means the current layout.
     */
    private WebVisualizationSettings getVisualizationSettings(RWBean bean, WebEvent event)
        throws WebBeanException, WebObjectsException
    {
        WebVisualizationSettings webvisualizationsettings = bean.getRWInstance().getVisualizationSettings();
        String layoutId = event.getArgumentValue(2048212);
        if(StringUtils.isNotEmpty(layoutId))
        {
            RWLayoutSectionDef rwlayoutsectiondef = null;
            try
            {
                if("-1".equals(layoutId))
                    rwlayoutsectiondef = bean.getRWInstance().getDefinition().getCurrentLayout();
                else
                    rwlayoutsectiondef = bean.getRWInstance().getDefinition().getLayout(Integer.parseInt(layoutId));
                // An unknown layout or a non-numeric id falls back to the instance-wide settings.
                if(rwlayoutsectiondef != null)
                    webvisualizationsettings = rwlayoutsectiondef.getVisualizationSettings();
            }
                catch(NumberFormatException numberformatexception)
                {
                    Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "getVisualizationSettings", "Incorrect layout ID: " + layoutId, numberformatexception);
                }
        }
        return webvisualizationsettings;
    }


    /**
     * An unparsable mode becomes 0. With a layout id, the mode goes to that layout's settings.
     * Without one, it goes to the bean's view mode.
     */
    private void setVisualizationMode(RWBeanImpl rwbeanimpl, WebEvent webevent,
        WebVisualizationSettings webvisualizationsettings)
        throws WebBeanException
    {
        if(webevent.getArgumentValueCount(2048109) > 0)
        {
            String modeValue = webevent.getArgumentValue(2048109);
            int mode = 0;
            try { mode = Integer.parseInt(modeValue); } catch (NumberFormatException numberformatexception) {}
            if(StringUtils.isNotEmpty(webevent.getArgumentValue(2048212)))
                webvisualizationsettings.setMode(mode);
            else
                rwbeanimpl.setVisualizationViewMode(mode);
        }
    }


    private void setObjectFieldProperties(WebEvent webevent, RWFieldDef rwfielddef)
    {
        String name = webevent.getArgumentValue(2048020);
        if(!StringUtils.isEmpty(name) && rwfielddef != null)
            rwfielddef.setName(name);
    }

    private void setObjectPosition(WebEvent webevent, WebFormat webformat)
        throws WebObjectsException
    {
        setPropertyValueWithDependencies(webevent, 2048020,
             webformat,"FormattingAppearance", "Name");
        setPropertyValueWithDependencies(webevent, 2048010,
             webformat,"FormattingPosition", "Top");
        setPropertyValueWithDependencies(webevent, 2048011,
             webformat,"FormattingPosition", "Left");
        setPropertyValueWithDependencies(webevent, 2048042,
             webformat,"FormattingSize", "Height");
        setPropertyValueWithDependencies(webevent, 2048043,
             webformat,"FormattingSize", "Width");
        setPropertyValueWithDependencies(webevent, 2048100,
             webformat,"FormattingOrder", "ZIndex");
    }

    private void setHtmlContainerProperties(WebEvent webevent, WebFormat webformat)
        throws WebObjectsException
    {
        setPropertyValueWithDependencies(webevent, 2048161, webformat, "FormattingHTML", "HTMLType");
        setPropertyValueWithDependencies(webevent, 2048141, webformat, "FormattingHTML", "URL");
        setPropertyValueWithDependencies(webevent, 2048142, webformat, "FormattingHTML", "HTMLText");
        setPropertyValueWithDependencies(webevent, 2048099, webformat, "FormattingAlignment", "Horizontal");
    }

    private void setPropertyValueWithDependencies(WebEvent webevent, int i, WebFormat webformat,
        String propertySet, String property)
        throws WebObjectsException
    {
        String value = webevent.getArgumentValue(i);
        if(StringUtils.isNotEmpty(value))
            setPropertyValueWithDependencies(webformat, propertySet, property, value);
    }

    /**
     * Sets one format property and keeps the properties that depend on it consistent.
     */
    private void setPropertyValueWithDependencies(WebFormat webformat, String propertySet, String property, String value)
        throws IllegalArgumentException, WebObjectsException,
            UnsupportedOperationException
    {
        webformat.setValue(propertySet, property, value);
        // Setting a fill color also resets FillStyle to "0", where that property exists.
        if("FillColor".equals(property) && webformat.hasProperty(propertySet, "FillStyle"))
            webformat.setValue(propertySet, "FillStyle", "0");
        // A widget counts as enabled ("-1") once RSLPath or ClassName has a value. It is disabled
        // ("0") only when both are empty.
        if("FormattingWidget".equals(propertySet) && ("RSLPath".equals(property) || "ClassName".equals(property)))
            if(StringUtils.isEmpty(value))
            {
                if(StringUtils.isEmpty(webformat.getValue(propertySet, "RSLPath".equals(property) ? "ClassName" : "RSLPath")))
                    webformat.setValue(propertySet, "Enable", "0");
            } else
            {
                webformat.setValue(propertySet, "Enable", "-1");
            }
    }

    /**
     * For required arguments. A missing or non-numeric value throws a WebException that names the
     * argument.
     */
    private int getIntValue(WebEvent webevent, int i)
        throws WebException
    {
        String argumentValue = webevent.getArgumentValue(i);
        try
        {
            return Integer.parseInt(argumentValue);
        }
        catch(NumberFormatException numberformatexception)
        {
            String argumentName = webevent.getArgumentName(i);
            throw new WebException("Required integer argument value for " + argumentName + " was empty");
        }
    }

    /**
     * For optional arguments. A missing or non-numeric value returns defaultValue.
     */
    private int getIntValue(WebEvent webevent, int i, int defaultValue)
    {
        try
        {
            return Integer.parseInt(webevent.getArgumentValue(i));
        }
        catch(NumberFormatException numberformatexception)
        {
            return defaultValue;
        }
    }

    /**
     * Null returns defaultValue. "true" in any case or "1" is true. Any other value, including
     * empty, is false.
     */
    private boolean getBooleanValue(WebEvent webevent, int i, boolean defaultValue)
    {
        String value = webevent.getArgumentValue(i);
        return value != null ? Boolean.valueOf(value).booleanValue() || "1".equals(value) : defaultValue;
    }

    private RWDefinition getDefinition(RWBeanImpl rwbeanimpl)
        throws WebBeanException, WebObjectsException
    {
        RWInstance rwinstance = rwbeanimpl.getRWInstance();
        if(rwinstance == null)
            throw new IllegalStateException("No RWInstance available - please ensure RWBean is configured properly: " + rwbeanimpl.getName());
        if(rwinstance.getDefinition() == null)
            throw new IllegalStateException("Could not obtain definition from RWInstance");
        else
            return rwinstance.getDefinition();
    }

    private RWManipulation getRWManipulator(RWBeanImpl rwbeanimpl)
        throws WebBeanException, WebObjectsException
    {
        if(rwbeanimpl.getRWInstance() == null)
            throw new IllegalStateException("No RWInstance available - please ensure RWBean is configured properly");
        else
            return rwbeanimpl.getRWInstance().getRWManipulator();
    }

    public Class getSupportedWebComponentType()
    {
        return com.ralrerix.web.beans.RWBean.class;
    }

    /**
     * Finds the selector control for an object in a grid unit. When create is true and no control
     * exists, a new one is added. The object index is read only when an object id is given,
     * otherwise it is 0.
     */
    private RWSelectorControl getRWSelectorControl(RWBeanImpl rwbeanimpl, WebEvent webevent, boolean create)
        throws WebException, WebBeanException, WebObjectsException
    {
        String unitKey = webevent.getArgumentValue(2048007);
        String controlKey = webevent.getArgumentValue(2048012);
        String objectId = webevent.getArgumentValue(2048001);
        int i = 0;
        if(StringUtils.isNotEmpty(objectId))
            i = getIntValue(webevent, 2048009);
        RWGridGraphDef rwgridgraphdef = (RWGridGraphDef)getDefinition(rwbeanimpl).findUnit(unitKey);
        if(rwgridgraphdef == null)
            throw new IllegalArgumentException("Could not find section with key: " + unitKey);
        RWSelectorControl rwselectorcontrol = (RWSelectorControl)rwgridgraphdef.getControl(objectId, i);
        if(rwselectorcontrol == null && create)
            rwselectorcontrol = (RWSelectorControl)rwgridgraphdef.addControl(controlKey, objectId, i);
        return rwselectorcontrol;
    }

    private boolean handleAddControlToGrid(RWBeanImpl rwbeanimpl, WebEvent webevent)
        throws WebException, WebObjectsException, WebBeanException
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddControlToGrid", "ENTRY");
        
        RWSelectorControl rwselectorcontrol;

        try {
            rwselectorcontrol = getRWSelectorControl(rwbeanimpl, webevent, true);
            String showAll = webevent.getArgumentValue(2048125);
            if(StringUtils.isNotEmpty(showAll))
                rwselectorcontrol.setShowAll("1".equals(showAll));
            String subtotal = webevent.getArgumentValue(2048169);
            if(StringUtils.isNotEmpty(subtotal) && rwselectorcontrol.canUseSubtotals())
                rwselectorcontrol.getSubtotals().setShowTotal("1".equals(subtotal));
            // Auto sync is mode 3 when requested and mode 2 otherwise.
            rwselectorcontrol.setAutoSyncMode(getBooleanValue(webevent, 2048139, false) ? 3 : 2);

            setControlTargets(webevent, rwselectorcontrol);
            setControlDataFilterMode(webevent,rwselectorcontrol);
            return true;
        } finally {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddControlToGrid", "RETURN");

        }

    }

    private boolean handleRemoveControlFromGrid(RWBeanImpl rwbeanimpl, WebEvent webevent)
        throws WebException, WebObjectsException, WebBeanException
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveControlFromGrid", "ENTRY");
        try {
            RWSelectorControl rwselectorcontrol = getRWSelectorControl(rwbeanimpl, webevent, false);
            // Returns false when there is nothing to remove.
            if(rwselectorcontrol == null) {
                return false;
            } else {
                String unitKey = webevent.getArgumentValue(2048007);
                RWGridGraphDef rwgridgraphdef = (RWGridGraphDef)getDefinition(rwbeanimpl).findUnit(unitKey);
                rwgridgraphdef.removeControl(rwselectorcontrol.getKey());
                return true;
            }
        }  finally {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveControlFromGrid", "RETURN");

        }
    }

    private boolean handleSetControlTargets(RWBeanImpl rwbeanimpl, WebEvent webevent)
        throws WebException, WebObjectsException, WebBeanException
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlTargets", "ENTRY");
        try
        {
            String controlKey = webevent.getArgumentValue(2048130);
            RWControl rwcontrol = getDefinition(rwbeanimpl).findControl(controlKey);
            setControlTargets(webevent, rwcontrol);
            return true;
        } finally {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlTargets", "RETURN");

        }
    }

    /**
     * Makes the control's targets match the event. Targets no longer listed are removed. Listed
     * ones that already exist are kept as they are. The rest are added.
     */
    private void setControlTargets(WebEvent webevent, RWControl rwcontrol) throws WebObjectsException
    {
         //Determine which targets to add
         Map targetsToAdd = new HashMap();
         String newTargetKeys = webevent.getArgumentValue(2048116);

         if(StringUtils.isNotEmpty(newTargetKeys))
         {
             StringTokenizer keysTok = new StringTokenizer(newTargetKeys, "\u001e");
             String targetValues = webevent.getArgumentValue(2048206);
             StringTokenizer valuesTok = null;
             String defaultValue = "";
             if(StringUtils.isNotEmpty(targetValues))
                 valuesTok = new StringTokenizer(targetValues, "\u001e");
             for(; keysTok.hasMoreTokens(); targetsToAdd.put(keysTok.nextToken(), defaultValue))
             {
                 if(valuesTok != null)
                     defaultValue = valuesTok.nextToken();
             }

         } else
         {
             // Fallback form: one target key per argument value. Empty keys are skipped.
             int numTargetKeys = webevent.getArgumentValueCount(2048129);
             for(int i = 0; i < numTargetKeys; i++)
             {
                 String key = webevent.getArgumentValue(2048129, i);
                 if(StringUtils.isNotEmpty(key))
                     targetsToAdd.put(key, "");
             }

        }
         // Look for existing targets and remove from map - ones left in map will be added to control
         for(int j = rwcontrol.getTargetCount() - 1; j >= 0; j--)
         {
             String targetKey = rwcontrol.getTarget(j).getKey();
              if(targetsToAdd.containsKey(targetKey))
                 targetsToAdd.remove(targetKey);
             else
                 rwcontrol.removeTarget(targetKey);
        }
        // Set the data filter mode
        setControlDataFilterMode(webevent, rwcontrol);
        // Add new targets
         for(Iterator iter = targetsToAdd.entrySet().iterator(); iter.hasNext();)
         {
             Map.Entry next = (Map.Entry)iter.next();
             rwcontrol.addTarget((String)next.getKey(), (String)next.getValue());
        }
    }
 }
