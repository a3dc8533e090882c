package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWManipulation;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWTextDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import java.util.ArrayList;
import java.util.StringTokenizer;

class RWEventHandlerImpl extends ObjectEventHandlerImpl implements EnumRWBeanEvents, EnumViewBeanEvents
{
    /**
     * Column titles for the records in the set-unit-properties argument. The handler reads each
     * record by these positions, so their order must not change.
     */
    private static final String[] KEYED_PROPERTY_TITLES = new String[] { "nodeKey", "parameterSet",
            "parameterName", "parameterValue" };
    /**
     * Set to true by the display-mode event and never reset in this class.
     */
    private boolean partialDisplayEvent = false;
    /**
     * Matches KEYED_PROPERTY_TITLES column for column: key, set and name are true and so may be
     * inherited, while the value is false and must be given in each record.
     */
    private static final boolean[] INHERIT_PARAMETERS = new boolean[] { true, true, true, false };

    private boolean handleAddText(RWBeanImpl bean, WebEvent event) throws WebObjectsException,
            WebBeanException
    {
        int entryCount = 0;
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
                    "handleAddText", "ENTRY");
        }

        try
        {
            String sectionKey = event.getArgumentValue(2048007);

            String richTextKey = event.getArgumentValue(2048012);
            String characteristics = event.getArgumentValue(2048008);

            RWSectionDef section = (RWSectionDef) getDefinition(bean).findUnit(sectionKey);
            if (section == null)
                throw new IllegalArgumentException("Could not find section with key: " + sectionKey);

            // Adds a text unit, type 106, under the section with the key the client supplied.
            RWTextDef text = (RWTextDef) section.addChild(106, richTextKey);
            // A missing text argument produces an empty text field, so the field is still created.
            if (characteristics == null)
                characteristics = "";
            text.setText(characteristics);

            setObjectFieldProperties(event, text);
            setObjectPosition(event, text.getFormat());

            setPropertyValueWithDependencies(event, 2048099,
                    text.getFormat(), "FormattingAlignment", "Horizontal");

        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleAddText", "RETURN");
        }

        return true;
    }

    private boolean handleEditText(RWBeanImpl bean, WebEvent event)
            throws WebObjectsException, WebBeanException
    {
        int entryCount = 0;
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
                    "handleEditText", "ENTRY");
        }

        try
        {
            String richTextKey = event.getArgumentValue(2048012);

            String characteristics = event.getArgumentValue(2048008);
            String name = event.getArgumentValue(2048020);

            RWUnitDef unit = getDefinition(bean).findUnit(richTextKey);
            if (unit == null)
                throw new IllegalArgumentException("Could not find any unit definition with key: " + richTextKey);
            // 106 is the text unit type that the add-text handler creates. Any other unit under
            // this key is rejected before the cast.
            if (unit.getType() != 106)
                throw new IllegalArgumentException("Given key '" + richTextKey+ "' is not type '"+106+ "', but instead '"+unit.getType()+"'");
            RWTextDef text = (RWTextDef) unit;
            // The text is set even when the argument is absent, unlike the name, which is only
            // changed when it is non-empty.
            text.setText(characteristics);
            if (!StringUtils.isEmpty(name))
                text.setName(name);

        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleEditText", "RETURN");
        }

        return true;
    }

    private boolean handleAddTemplate(RWBeanImpl bean, WebEvent event) throws WebException,
            WebBeanException, WebObjectsException
    {
        boolean success = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleAddTemplate");
            }

            String newSectionKey = event.getArgumentValue(2048012);

            addTemplate(bean, event);
            // Auto style is applied to the key of the new template just added, which is read from
            // the same argument addTemplate uses.
            bean.applyAutoStyle(newSectionKey, false, true);

            success = true;
            return success;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleAddTemplate", String.valueOf(success));
            }
        }
    }

    private void setSpecificGraphProperties(RWGridGraphDef grid) throws WebObjectsException
    {
        WebViewInstance grvi = ((RWGridGraphDef) grid).getViewInstance();
        WebGraphProperties graphProperties = grvi.getGraphObject().getGraphProperties();

        graphProperties.add(9999, 10053, "true");
        graphProperties.add(9999, 10123, "1");
    }

    private RWGridGraphDef addTemplate(RWBeanImpl rwInstanceBean, WebEvent event)
            throws WebBeanException, WebObjectsException, WebException
    {
        String sectionKey = event.getArgumentValue(2048007);
        String newTemplateKey = event.getArgumentValue(2048012);
        String dataSetId = event.getArgumentValue(2048031);
        // Defaults to 1 when the argument is absent. A value of 0 or below leaves the display mode
        // of the new grid unchanged.
        int templateType = getIntValue(event, 2048025, 1);

        RWSectionDef section = (RWSectionDef) getDefinition(rwInstanceBean).findUnit(sectionKey);
        // 52 is the child type used for grid/graph units. Unlike the add-text handler, a null
        // section is not checked here.
        RWGridGraphDef grid = (RWGridGraphDef) section.addChild(52,
                newTemplateKey);
        if (dataSetId != null)
        {
            grid.setDataSet(dataSetId);
        }
        if (templateType > 0)
        {
            grid.setDisplayMode(templateType);
        }
        setObjectPosition(event, grid.getFormat());

        // Name the template after its data set.
        if (StringUtils.isNotEmpty(dataSetId))
        {
            grid.setName(getGridName(rwInstanceBean, dataSetId));
        }
        // These graph properties are set on every new template, whatever its display mode.
        setSpecificGraphProperties(grid);

        WebViewInstance grvi = ((RWGridGraphDef) grid).getViewInstance();
        // Sets drilling to -1, meaning on, with option 2 on every template added through this
        // path.
        grvi.setTemplateProperty("GeneralTemplateProperties",
                                 "DrillingEnableRWDDrilling",
                                 "-1");
        grvi.setTemplateProperty("GeneralTemplateProperties",
                                 "DrillingOptions", "2");

        return grid;
    }

    private boolean handleMoveObject(RWBeanImpl bean, WebEvent event) throws WebObjectsException,
            WebBeanException
    {
        boolean success = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleMoveObject");
            }

            String srcKey = event.getArgumentValue(2048012);
            String destKey = event.getArgumentValue(2048007);
            String newLeft = event.getArgumentValue(2048011);
            String newTop = event.getArgumentValue(2048010);

            // The unit is moved under destKey first. Only then is its new top and left position
            // written, taken from the event arguments.
            RWUnitDef changedUnit = getRWManipulator(bean).moveUnit(srcKey, destKey, null);

            // Only the top and left positions are updated on a move.
            setPropertyValueWithDependencies(event, 2048010, changedUnit.getFormat(),
                            "FormattingPosition", "Top");

            setPropertyValueWithDependencies(event, 2048011, changedUnit.getFormat(),
                            "FormattingPosition", "Left");

            success = true;
            return success;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleMoveObject", String.valueOf(success));
            }
        }
    }

    private boolean handleRemoveObject(RWBeanImpl bean, WebEvent event)
            throws WebObjectsException, WebBeanException
    {
        boolean success = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleRemoveObject");
            }

            String unitKey = event.getArgumentValue(2048012);
            RWUnitDef removeUnit = getDefinition(bean).findUnit(unitKey);
            if (removeUnit == null)
                throw new IllegalArgumentException("No unit found for key '" + unitKey + "'");

            // Type 1 units are group-by units. They are rejected here so that they are only
            // removed through the remove-group event.
            switch (removeUnit.getType())
            {
            // Group-by unit type.
            case 1:
                throw new IllegalArgumentException(
                    "Group-by units can only be deleted by the removeGroup event");
            default:
                getRWManipulator(bean).removeUnit(unitKey);
                success = true;
                return success;
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleRemoveObject", String.valueOf(success));
            }
        }
    }

    private boolean handleSaveAs(RWBeanImpl rwInstanceBean, WebEvent event)
            throws WebBeanException, WebException, WebObjectsException
    {
        boolean success = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveAs");
            }

            // The folder argument is resolved as an object of type 8 and cast to WebFolder.
            WebFolder folder = (WebFolder) getObject(event.getArgumentValue(2048013), 8);

            String name = event.getArgumentValue(2048014);
            // A missing name or description is sent to saveAs as an empty string.
            if (name == null)
                name = "";
            String desc = event.getArgumentValue(2048015);
            if (desc == null)
                desc = "";

            RWInstance rwInstance = rwInstanceBean.getRWInstance();

            // Set the save-as flags and display mode when given
            if (event.getArgumentValue(2048016) != null)
            {
                int flags = getIntValue(event, 2048016);
                rwInstance.setSaveAsFlags(flags);
            }

            if (event.getArgumentValue(2048017) != null)
            {
                int displayMode = getIntValue(event, 2048017);
                rwInstance.setSaveAsDisplayMode(displayMode);
            }

            // After the save, the bean points to the new object's ID, so later events act on the
            // saved copy.
            rwInstanceBean.setObjectID(rwInstance.saveAs(folder, name, desc).getID());

            success = true;
            return success;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveAs",
                        String.valueOf(success));
            }
        }
    }

    private boolean handleAddDataSet(RWBeanImpl bean, WebEvent event)
        throws WebBeanException, WebException, WebObjectsException
    {
        boolean success = false;

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE,
                            "com.ralrerix.web.beans.RWEventHandlerImpl",
                            "handleAddDataSet",
                            "ENTRY");
        }

        try
        {
            String dataSetIds = event.getArgumentValue(2048032);
            int position = getIntValue(event, 2048033);
            boolean replace = getBooleanValue(event,
                                              2048024, false);
            // The ID argument is an ordered list of data set IDs separated
            // by the record separator (0x1E).
            StringTokenizer tokenizer = new StringTokenizer(dataSetIds, "\u001e");
            final ArrayList<String> list = new ArrayList<String>();
            while(tokenizer.hasMoreTokens())
            {
                String id = tokenizer.nextToken();
                if(list.contains(id))
                {
                    throw new IllegalArgumentException(
                    "You must specify unique dataset IDs in " +
                    event.getArgumentValue(2048032));
                }
                list.add(id);
            }

            String[] ids = (String[]) list.toArray(new String[list.size()]);
            getRWManipulator(bean).addDataSet(ids, position, replace);
            success = true;
            return success;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE,
                                "com.ralrerix.web.beans.RWEventHandlerImpl",
                                "handleAddDataSet",
                                "RETURN",
                                String.valueOf(success));
            }
        }
    }

    private boolean handleAddDataSetAndTemplate(RWBeanImpl bean, WebEvent event)
        throws WebBeanException, WebException, WebObjectsException
    {
        boolean success = false;
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE,
                            "com.ralrerix.web.beans.RWEventHandlerImpl",
                            "handleAddDataSetAndTemplate",
                            "ENTRY");
        }

        try
        {
            String dataSetIds = event.getArgumentValue(2048032);
            int position = getIntValue(event, 2048033);
            String destinationKey = event.getArgumentValue(2048012);

            int templateType =
                getIntValue(event, 2048135);

            // Apply pending changes before adding
            RWManipulation man = getRWManipulator(bean);
            // Pending changes are applied and the instance status is polled before the data set is
            // added. The new template is then built against the current document state rather than
            // one that is still changing.
            man.applyChanges();
            bean.getRWInstance().pollStatus();

            man.addDataSetAndTemplate(dataSetIds, position, destinationKey, templateType);
            success = true;
            return success;
        }
        catch (WebObjectsException e)
        {
            WebBeanError error = new WebBeanErrorImpl(e);
            bean.setErrorInfo(error);
            // A failure from the manipulator is stored on the bean as error info and the event
            // still returns true, so the caller does not see it as an unhandled event. The success
            // flag stays false, so the exit log shows the failure.
            return true;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE,
                                "com.ralrerix.web.beans.RWEventHandlerImpl",
                                "handleAddDataSetAndTemplate",
                                "RETURN",
                                String.valueOf(success));
            }
        }
    }

    private boolean handlePopulateTemplateFromDataset(
        RWBeanImpl bean,
        WebEvent event)
        throws WebBeanException, WebException, WebObjectsException
    {
        boolean success = false;
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE,
                            "com.ralrerix.web.beans.RWEventHandlerImpl",
                            "handlePopulateTemplateFromDataset",
                            "ENTRY");
        }

        try
        {
            String dataSetIds = event.getArgumentValue(2048032);
            int position = getIntValue(event, 2048033);
            String destinationKey = event.getArgumentValue(2048012);

            int dataProviderIndex =
                getIntValue(event, 2048135);

            // Apply pending changes before populating
            RWManipulation man = getRWManipulator(bean);
            // The same apply-then-poll order as in the add-data-set-and-template handler. The
            // populate step depends on the applied state.
            man.applyChanges();
            bean.getRWInstance().pollStatus();

            man.populateTemplateFromDataSet(dataSetIds, position,
                                            destinationKey, dataProviderIndex);
            success = true;
            return success;
        }
        catch (Exception e)
        {
            WebBeanError error = new WebBeanErrorImpl(e);
            bean.setErrorInfo(error);
            return true;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE,
                                "com.ralrerix.web.beans.RWEventHandlerImpl",
                                "handlePopulateTemplateFromDataset",
                                "RETURN",
                                String.valueOf(success));
            }
        }
    }

    private boolean handleRemoveDataSet(RWBeanImpl bean, WebEvent event)
    throws WebBeanException, WebObjectsException
    {
        boolean success = false;

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE,
                            "com.ralrerix.web.beans.RWEventHandlerImpl",
                            "handleRemoveDataSet",
                            "ENTRY");
        }

        try
        {
            String dataSetId = event.getArgumentValue(2048032);
            boolean forceRemove = getBooleanValue(event,
                                                  2048034,
                                                  false);

            // The data set is removed from the definition first, and the change is then applied
            // through the manipulator.
            getDefinition(bean).getDataSets().remove(dataSetId, forceRemove);

            getRWManipulator(bean).applyChanges();
            success = true;
            return success;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE,
                                "com.ralrerix.web.beans.RWEventHandlerImpl",
                                "handleRemoveDataSet",
                                "RETURN",
                                String.valueOf(success));
            }
        }
    }

    private boolean handleSetGridGraphDisplayMode(RWBeanImpl bean, WebEvent event)
            throws WebBeanException, WebObjectsException
    {
        boolean success = false;

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE,
                            "com.ralrerix.web.beans.RWEventHandlerImpl",
                            "handleSetGridGraphDisplayMode",
                            "ENTRY");
        }

        try
        {
            String gridKey = event.getArgumentValue(2048137);
            int displayMode = getIntValue(event, 2048025,
                                          1);

            partialDisplayEvent = true;
            getRWManipulator(bean).setDisplayMode(gridKey, displayMode);

            success = true;
            return success;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE,
                                "com.ralrerix.web.beans.RWEventHandlerImpl",
                                "handleSetGridGraphDisplayMode",
                                "RETURN",
                                String.valueOf(success));
            }
        }
    }

    private boolean handleDatasetJoinMode(RWBeanImpl bean, WebEvent event)
        throws WebBeanException, WebObjectsException {
        boolean success = false;
        if (Log.logger.isLoggable(Level.FINE)) {
           Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
                    "handleDatasetJoinMode", "ENTRY");
        }
        try {
            String dataSetId = event.getArgumentValue(2048032);
            boolean joinPrimary =
                getBooleanValue(event, 2048155,
                false);
            // getByKey is dereferenced directly, so an unknown data set ID fails here.
            getDefinition(bean).getDataSets().getByKey(dataSetId).setJoinPrimary(joinPrimary);
            success = true;
            return success;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                 Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleDatasetJoinMode", "RETURN", String.valueOf(success));
            }
        }
    }

    private boolean handleSetUnitProps(RWBeanImpl bean, WebEvent event)
            throws WebBeanException, WebObjectsException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
                    "handleSetUnitProps", "ENTRY");
        }

        boolean success = false;
        try
        {
            String properties = event.getArgumentValue(2048035);
            // Each record in the argument is split on 0x1E and its fields on 0x1F, giving the
            // columns nodeKey, parameterSet, parameterName and parameterValue. INHERIT_PARAMETERS
            // marks the first three columns as inheritable and the value as not, so a record may
            // leave out its key, set or name and still pass the empty checks below.
            String[][] values = WebEventUtils.parseArgumentValue(properties,
                    KEYED_PROPERTY_TITLES,
                    "\u001e", "\u001f", INHERIT_PARAMETERS);
            for (int i = 0; i < values.length; i++)
            {
                String[] property = values[i];

                if (StringUtils.isEmpty(property[0]))
                    throw new IllegalArgumentException(
                            "Key must be defined for property in "
                            + event.getArgumentValue(2048035));
                if (StringUtils.isEmpty(property[1]))
                    throw new IllegalArgumentException(
                            "Property set name must be defined for property in "
                            + event.getArgumentValue(2048035));
                if (StringUtils.isEmpty(property[2]))
                    throw new IllegalArgumentException(
                            "Property name must be defined for property in "
                            + event.getArgumentValue(2048035));

                RWDefinition definition = getDefinition(bean);
                RWUnitDef unitDef = definition.findUnit(property[0]);
                if (unitDef == null)
                    throw new IllegalArgumentException(
                            "Could not find unit definition with key: " + property[0]);

                // The layout argument is read again for every record. When it is absent, layout 1
                // is used. A non-numeric value throws NumberFormatException out of the handler.
                String layoutIndex = event.getArgumentValue(2048131);
				int layoutID = 1;				
				if(StringUtils.isNotEmpty(layoutIndex))
					layoutID = Integer.parseInt(layoutIndex);

                    WebFormat format = unitDef.getFormat(layoutID);

                // The set and the name are compared case-sensitively here, while FormattingWidget
                // and FormattingTransitions are compared ignoring case. The order of the branches
                // matters, because the orientation and subsection checks match on the property
                // name alone.
                if ("FormattingAppearance".equals(property[1])
                        && "Name".equals(property[2]))
                {
                    unitDef.setName(property[3]);
                }
                else if (property[1]
                        .equalsIgnoreCase("FormattingWidget")
                        && "ClassName".equals(property[2]))
                {
                    String value = "";
                    // An empty value or "none", compared without regard to case, both clear the
                    // widget class name, which is stored as "".
                    if (StringUtils.isNotEmpty(property[3]) &&
                            !property[3].equalsIgnoreCase("none"))
                        value = property[3];

                    setPropertyValueWithDependencies(format,"FormattingWidget","ClassName",value);
                }
                else if (property[1]
                        .equalsIgnoreCase("FormattingWidget")
                        && "RSLPath".equals(property[2]))
                {
                    String value = "";
                    // The same rule as for ClassName: empty or "none" clears the RSL path.
                    if (StringUtils.isNotEmpty(property[3]) &&
                            !property[3].equalsIgnoreCase("none"))
                        value = property[3];

                    setPropertyValueWithDependencies(format,"FormattingWidget","RSLPath",value);
                }
                else if (property[1]
                        .equalsIgnoreCase("FormattingTransitions")
                        && "Transition".equals(property[2]))
                {
                    // Unlike the branches above, property[3] is dereferenced without a null check.
                    // "none" turns transitions off by setting Enable to 0. Any other value sets
                    // Enable to -1, meaning on, and then stores the transition itself.
                    if (property[3].equalsIgnoreCase("none"))
                    {
                        setPropertyValueWithDependencies(format,"FormattingTransitions","Enable","0");
                    }
                    else
                    {
                        setPropertyValueWithDependencies(format,"FormattingTransitions","Enable","-1");
                        setPropertyValueWithDependencies(format, property[1], property[2], property[3]);
                    }
                }
                else if ("FormattingWidget".equals(property[1]) && "IsApp".equals(property[2]))
                {
                    // Store IsApp as -1 (true) or 0 (false).
                    if (property[3] != null && !"false".equalsIgnoreCase(property[3]))
                    {
                        property[3] = "-1";
                    }
                    else
                    {
                        property[3] = "0";
                    }
                    setPropertyValueWithDependencies(format,property[1], property[2], property[3]);
                }
                else if ("FormattingWidget".equals(property[1]) && "SecondaryDataProviders".equals(property[2]))
                {
                    String dsIds = property[3];
                    final RWInstance ri = bean.getRWInstance();
                    ri.getSecondaryDataProviderHelper().setProviders(unitDef, dsIds);
                }
                else if (property[2].equals("IsDataHorizontal") || property[2].equals("IsChildrenHorizontal"))
                {
                    setSectionOrientationProps(unitDef, property[1], property[2], property[3]);
                }
                else if (isSubsectionHeightProperty(property[1], property[2], unitDef))
                {
                    setSubsectionHeightProperty(unitDef, property[1], property[2], property[3]);
                }
                else if ("FormattingWidget".equals(property[1]) && "WidgetProps".equals(property[2])) {
                	if (property[3] == null)
                    	property[3] = "";
                    setPropertyValueWithDependencies(format,property[1], property[2], property[3]);
                    RWDefinition definition1 = bean.getRWInstance().getDefinition();
                    // Multi-layout documents also keep the widget props in the current layout's settings
                    if (definition1.isMultiLayout()){
						definition1.getCurrentLayout().getVisualizationSettings().setProps(property[3]);
						} 
				} else
                {
                    // A null value is stored as an empty string so that the format call always
                    // receives a string.
                    if (property[3] == null)
                        property[3] = "";
                    setPropertyValueWithDependencies(format, property[1], property[2], property[3]);
                }

            }

            success = true;
            return success;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
                        "handleSetUnitProps", "RETURN", String.valueOf(success));
            }
        }
    }

}
