package com.ralrerix.web.beans;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebHyperLinkContainer;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWIncrementalFetchSettings;
import com.ralrerix.web.objects.rw.RWPanelStackDef;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import java.util.StringTokenizer;

class RWEventHandlerImpl extends ObjectEventHandlerImpl implements EnumRWBeanEvents, EnumViewBeanEvents
{
    private boolean partialDisplayEvent = false;

    private boolean handleAddControl(final RWBeanImpl bean, final WebEvent event)
        throws WebObjectsException, WebBeanException, IllegalArgumentException, WebException
    {
        boolean rc = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddControl");

            final String sectionKey = event.getArgumentValue(2048007);
            final String controlKey = event.getArgumentValue(2048012);
            final int controlType = this.getIntValue(event, 2048113);
            final String controlDisplayName = event.getArgumentValue(2048205);

            // A missing section is reported as IllegalArgumentException before any control is
            // created, so a failed lookup changes nothing.
            final RWSectionDef section = (RWSectionDef)this.getDefinition(bean).findUnit(sectionKey);
            if (section == null)
                throw new IllegalArgumentException("Could not find section with key: " + sectionKey);

            final RWControlDef control = section.addControl(controlKey, controlType, controlDisplayName);

            // the source is set before the targets
            this.setControlSource(bean, event, control.getControl());

            this.setControlTargets(event, control.getControl());

            // Optional arguments are applied only when present and non-empty. A style that is not
            // numeric throws NumberFormatException from parseInt.
            String value = event.getArgumentValue(2048119);
            if (StringUtils.isNotEmpty(value))
                control.setStyle(Integer.parseInt(value));

            if (StringUtils.isNotEmpty(event.getArgumentValue(2048121)))
                this.setPropertyValueWithDependencies(event, 2048121, control.getFormat(), "FormattingSelector", "Orientation"); //$NON-NLS-1$ //$NON-NLS-2$

            value = event.getArgumentValue(2048120);
            // Any non-empty value other than "0" counts as true. For example "1", "true" and "2"
            // all enable multi-select.
            if (StringUtils.isNotEmpty(value))
                control.setMultiSelect(!"0".equals(value)); //$NON-NLS-1$

            value = event.getArgumentValue(2048125);
            if (StringUtils.isNotEmpty(value))
                control.setShowAll(!"0".equals(value)); //$NON-NLS-1$

            this.setObjectPosition(event, control.getFormat());

            // rc turns true only when every step has run. The finally block logs false when an
            // exception leaves the method early.
            rc = true;
        }
        finally
        {
        	if (Log.logger.isLoggable(Level.FINE))
        		Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddControl", String.valueOf(rc)); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return rc;
    }

    private boolean handleSetControlStyle(final RWBeanImpl bean, final WebEvent event)
        throws WebException, WebObjectsException, WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlStyle", "ENTRY"); //$NON-NLS-1$  //$NON-NLS-2$

        try
        {
            final String controlKey = event.getArgumentValue(2048130);
            final int style = this.getIntValue(event, 2048119);

            // The cast assumes the key names a control. A key for another unit type fails the
            // cast, and a key that is not found gives null, which fails on the next line.
            final RWControlDef control = (RWControlDef)this.getDefinition(bean).findUnit(controlKey);

            control.setStyle(style);
        }
        finally
        {
        	if (Log.logger.isLoggable(Level.FINE))
        		Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlStyle", "RETURN"); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return true;
    }

    private boolean handleSetControlType(final RWBeanImpl bean, final WebEvent event)
        throws WebException, WebObjectsException, WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlType", "ENTRY"); //$NON-NLS-1$  //$NON-NLS-2$

        try
        {
            final String controlKey = event.getArgumentValue(2048130);
            final int controlType = this.getIntValue(event, 2048113);

            final RWControlDef control = (RWControlDef)this.getDefinition(bean).findUnit(controlKey);

            control.setControlType(controlType);
        }
        finally
        {
        	if (Log.logger.isLoggable(Level.FINE))
        		Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlType", "RETURN"); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return true;
    }

    private boolean handleSetControlMultiSelect(final RWBeanImpl bean, final WebEvent event)
            throws WebException, WebObjectsException, WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlMultiSelect",  "ENTRY"); //$NON-NLS-1$  //$NON-NLS-2$

        try
        {
            final String controlKey = event.getArgumentValue(2048130);
            // A missing multi-select argument defaults to false.
            final boolean multiSelect = this.getBooleanValue(event, 2048120, false);

            final RWControlDef control = (RWControlDef)this.getDefinition(bean).findUnit(controlKey);

            control.setMultiSelect(multiSelect);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlMultiSelect", "RETURN"); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return true;
    }

    private boolean handleSetControlShowAll(final RWBeanImpl bean, final WebEvent event)
            throws WebException, WebObjectsException, WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlShowAll", "ENTRY"); //$NON-NLS-1$  //$NON-NLS-2$

        try
        {
            final String controlKey = event.getArgumentValue(2048130);
            final boolean showAll = this.getBooleanValue(event, 2048125, false);

            final RWControlDef control = (RWControlDef)this.getDefinition(bean).findUnit(controlKey);

            control.setShowAll(showAll);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlShowAll", "RETURN"); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return true;
    }

    private boolean handleSetControlAutoSync(final RWBeanImpl bean, final WebEvent event)
            throws WebException, WebObjectsException, WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlAutoSync", "ENTRY"); //$NON-NLS-1$  //$NON-NLS-2$

        try
        {
            final String controlKey = event.getArgumentValue(2048130);
            final boolean autoSync = this.getBooleanValue(event, 2048139, false);

            final RWControlDef control = (RWControlDef)this.getDefinition(bean).findUnit(controlKey);

            // The flag is mapped to a mode value: 3 when auto sync is on and 2 when it is off.
            control.setAutoSyncMode(autoSync ? 3 : 2);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlAutoSync", "RETURN"); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return true;
    }

    private boolean handleSetControlAllAlias(final RWBeanImpl bean, final WebEvent event)
            throws WebException, WebObjectsException, WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlAllAlias", "ENTRY"); //$NON-NLS-1$  //$NON-NLS-2$

        try
        {
            final String controlKey = event.getArgumentValue(2048130);
            final String allAlias = event.getArgumentValue(2048134);

            final RWControlDef control = (RWControlDef)this.getDefinition(bean).findUnit(controlKey);

            // An empty or missing alias is passed as null rather than as an empty string.
            if (StringUtils.isNotEmpty(allAlias))
                control.setAllAlias(allAlias);
            else
                control.setAllAlias(null);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlAllAlias", "RETURN"); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return true;
    }

    private boolean handleSetControlMouseOverAction(final RWBeanImpl bean, final WebEvent event)
            throws WebException, WebObjectsException, WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlMouseOverAction", "ENTRY"); //$NON-NLS-1$  //$NON-NLS-2$

        try
        {
            final String controlKey = event.getArgumentValue(2048130);
            // A missing mouse-over action defaults to 0.
            final int mouseOverAction = this.getIntValue(event, 2048136, 0);

            final RWControlDef control = (RWControlDef)this.getDefinition(bean).findUnit(controlKey);

            control.setMouseOverAction(mouseOverAction);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlMouseOverAction", "RETURN"); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return true;
    }

    private boolean handleSetControlSource(final RWBeanImpl bean, final WebEvent event)
    	throws WebException, WebObjectsException, WebBeanException
	{
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlSource", "ENTRY"); //$NON-NLS-1$  //$NON-NLS-2$

        try
        {
            final String controlKey = event.getArgumentValue(2048130);
            final RWControl control = this.getDefinition(bean).findControl(controlKey);
            this.setControlSource(bean, event, control);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetControlSource", "RETURN"); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return true;
	}

    private void setControlSource(final RWBeanImpl bean, final WebEvent event, RWControl control)
    	throws WebObjectsException, WebException, WebBeanException
	{
        // Only element selectors carry a source. Any other control type, or a null control, leaves
        // the event with no effect here.
        if (!(control instanceof RWElementSelector))
            // ignore non selectors
            return;

        final String sourceKey = event.getArgumentValue(2048114);
        // An empty source key leaves the current source untouched; it does not clear it.
        if (StringUtils.isEmpty(sourceKey))
            // nothing to set
            return;

        final int type = this.getIntValue(event, 2048115);

        WebObjectInfo source = null;

        final RWDataSets sets = this.getDefinition(bean).getDataSets();
        // Data sets are tried in order and the first one whose working set resolves the key wins.
        // If none resolves it, source stays null and the selector's source is set to null.
        for (int i = 0, size = sets.size(); i < size; i++)
        {
        	WebWorkingSet ws = sets.get(i).getWorkingSet();
        	try
        	{
        		// A data set that does not hold the object signals this with
        		// IllegalArgumentException, which is caught below so the loop goes on to the next
        		// data set.
        		source = ws.getObject(sourceKey, type);
        		break;
        	}
        	catch (IllegalArgumentException e)
        	{
        		// not in this data set, try the next one
        	}
        }

        ((RWElementSelector)control).setSource(source);
	}

	private boolean handleAddPanelStack(final RWBeanImpl bean, final WebEvent event)
        throws WebObjectsException, WebBeanException
    {
        boolean rc = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddPanelStack"); //$NON-NLS-1$  //$NON-NLS-2$

            final String sectionKey = event.getArgumentValue(2048007);
            final String panelStackKey = event.getArgumentValue(2048012);
            final String panelKey = event.getArgumentValue(2048117);

            final RWSectionDef section = (RWSectionDef)this.getDefinition(bean).findUnit(sectionKey);
            if (section == null)
                throw new IllegalArgumentException("Could not find section with key: " + sectionKey);

            // 8: panel stack, 9: panel
            final RWPanelStackDef panelStack = (RWPanelStackDef)section.addChild(8, panelStackKey);
            final RWUnitDef panel = panelStack.addChild(9, panelKey);

            this.setDefaultUnitName(bean, panel);

            panelStack.setCurrentPanel(panelKey);

            this.setObjectPosition(event, panelStack.getFormat());

            rc = true;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddPanelStack", String.valueOf(rc)); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return rc;
    }

    private boolean handleAddPanel(final RWBeanImpl bean, final WebEvent event)
        throws WebObjectsException, WebBeanException
    {
        boolean rc = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddPanel"); //$NON-NLS-1$  //$NON-NLS-2$

            final String panelStackKey = event.getArgumentValue(2048007);
            final String panelKey = event.getArgumentValue(2048117);

            final RWPanelStackDef panelStack = (RWPanelStackDef)this.getDefinition(bean).findUnit(panelStackKey);
            if (panelStack == null)
                throw new IllegalArgumentException("Could not find panel stack with key: " + panelStackKey);

            // A new panel goes right after the current panel: when the current panel has a next
            // sibling it is inserted before that sibling, otherwise it is appended at the end.
            // Either way the new panel then becomes the current one.
            RWUnitDef panel = !panelStack.getCurrentPanel().isLast() ?
                    panelStack.addChild(9, panelKey, panelStack.getCurrentPanel().nextSibling().getKey()) :
                    panelStack.addChild(9, panelKey);

            this.setDefaultUnitName(bean, panel);

            panelStack.setCurrentPanel(panelKey);

            rc = true;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddPanel", String.valueOf(rc)); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return rc;
    }

    private boolean handleSetCurrentPanel(final RWBeanImpl bean, final WebEvent event)
        throws WebObjectsException, WebBeanException
    {
        boolean rc = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetCurrentPanel"); //$NON-NLS-1$  //$NON-NLS-2$

            // The flag is set before any lookup, so it stays true even when this event later
            // fails, for example on a missing panel stack.
            partialDisplayEvent = true;

            final String panelStackKey = event.getArgumentValue(2048007);
            final String panelKey = event.getArgumentValue(2048117);

            final String panelToTrack = event.getArgumentValue(2048137);

            final String coposite = event.getArgumentValue(2048178);

            // When a panel to track is given, the change goes through the manipulator and the
            // panel stack key is not used. Otherwise the stack is looked up by key directly.
            if (StringUtils.isNotEmpty(panelToTrack))
                this.getRWManipulator(bean).setCurrentPanel(panelToTrack, panelKey);
            else
            {
                final RWPanelStackDef panelStack = (RWPanelStackDef)this.getDefinition(bean).findUnit(panelStackKey);
                if (panelStack == null)
                    throw new IllegalArgumentException("Could not find panel stack with key: " + panelStackKey);

                panelStack.setCurrentPanel(panelKey);
            }

            // The composite argument is a comma-separated list of unit keys, each one added as a
            // partial display unit. For example "K1,K2" adds K1 and then K2. StringTokenizer skips
            // empty entries, so "K1,,K2" adds the same two.
            if (StringUtils.isNotEmpty(coposite))
            {
                final StringTokenizer tokenizer = new StringTokenizer(coposite, ",");
                while (tokenizer.hasMoreTokens())
                    bean.addPartialDisplayUnit(tokenizer.nextToken());
            }

            rc = true;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetCurrentPanel", String.valueOf(rc)); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return rc;
    }

    private boolean handleMovePanel(final RWBeanImpl bean, final WebEvent event)
            throws WebObjectsException, WebBeanException
    {
        boolean rc = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleMovePanel"); //$NON-NLS-1$  //$NON-NLS-2$

            final String panelStackKey = event.getArgumentValue(2048007);
            final String panelKey = event.getArgumentValue(2048117);
            final String direction = event.getArgumentValue(2048118);

            final RWPanelStackDef panelStack = (RWPanelStackDef)getDefinition(bean).findUnit(panelStackKey);
            // Both lookups run before either null check, so both keys are resolved even when the
            // stack is missing.
            final RWUnitDef panel = getDefinition(bean).findUnit(panelKey);
            if (panelStack == null)
                throw new IllegalArgumentException("Could not find panel stack with key: " + panelStackKey);
            if (panel == null)
                throw new IllegalArgumentException("Could not find panel with key: " + panelKey);

            // Only "0" means move left. Any other value, including an empty or missing direction,
            // moves right. Both branches assume the panel has a sibling on that side, since the
            // sibling's key is read with no null check.
            if ("0".equals(direction)) //$NON-NLS-1$
            { // move left
                final String target = panel.prevSibling().getKey();
                this.getRWManipulator(bean).moveUnit(panelKey, panelStackKey, target);
            }
            else
            { // move right
                // Moving right is done by moving the right-hand neighbour in front of this panel,
                // so both branches reuse the same "move before target" call with the arguments
                // swapped.
                String target = panel.nextSibling().getKey();
                this.getRWManipulator(bean).moveUnit(target, panelStackKey, panelKey);
            }

            panelStack.setCurrentPanel(panelKey);

            rc = true;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleMovePanel",  String.valueOf(rc)); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return rc;
    }

    private boolean handleIncrementalFetch(final RWBeanImpl bean, final WebEvent event)
            throws WebException, WebBeanException
    {
        boolean rc = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleIncrementalFetch"); //$NON-NLS-1$  //$NON-NLS-2$

            final String inputY = event.getArgumentValue(2048165);
            final RWIncrementalFetchSettings ifSettings;
            // An empty Y position leaves the fetch settings untouched and still counts as handled.
            if (StringUtils.isNotEmpty(inputY))
            {
                ifSettings = bean.getRWInstance().getIncrementalFetchSettings();
                try
                {
                    // A non-numeric Y is logged at SEVERE and rethrown as WebException, with the
                    // NumberFormatException kept as its cause.
                    ifSettings.setBlockBegin(Integer.parseInt(inputY));
                }
                catch(NumberFormatException e)
                {
                    final WebException e2 = new WebException("Illegal value for Y position " + inputY, e);
                    Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleIncrementalFetch", "EXCEPTION", e2); //$NON-NLS-1$  //$NON-NLS-2$
                    throw e2;
                }
            }

            rc = true;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleIncrementalFetch", String.valueOf(rc)); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return rc;
    }

    private boolean handleIncrementalFetchSettings(final RWBeanImpl bean, final WebEvent event)
            throws WebException, WebBeanException, WebObjectsException
    {
        boolean rc = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleIncrementalFetchSettings"); //$NON-NLS-1$  //$NON-NLS-2$

            final RWIncrementalFetchSettings ifSettings = bean.getRWInstance().getIncrementalFetchSettings();

            String value = event.getArgumentValue(2048167);
            if (StringUtils.isNotEmpty(value))
                ifSettings.setGBKey(value);

            value = event.getArgumentValue(2048166);
            // Any non-empty value other than "0" enables incremental fetch.
            if (StringUtils.isNotEmpty(value))
                ifSettings.setEnabled(!"0".equals(value)); //$NON-NLS-1$

            value = event.getArgumentValue(2048168);
            // Unlike the Y position, a non-numeric block count is not caught here, so
            // NumberFormatException leaves the method directly.
            if (StringUtils.isNotEmpty(value))
                ifSettings.setBlockCount(Integer.parseInt(value));

            rc = true;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleIncrementalFetchSettings", String.valueOf(rc)); //$NON-NLS-1$  //$NON-NLS-2$
        }

        return rc;
    }

    private boolean handleClearHyperLinks(final RWBeanImpl bean, final WebEvent event)
            throws WebBeanException, WebObjectsException, WebException
    {
        final WebHyperLinkContainer hlc = this.getHyperLinkContainer(bean, event);
        // Returns false without changing anything when the event resolves to no hyperlink
        // container.
        if (hlc != null)
        {
            new HyperLinksEventHandlerHelper(hlc, event).clear();
            this.checkAndApply(bean, event);
            return true;
        }

        return false;
    }

    private boolean handleEditHyperLinks(final RWBeanImpl bean, final WebEvent event)
            throws WebBeanException, WebObjectsException, WebException
    {
        final WebHyperLinkContainer hlc = this.getHyperLinkContainer(bean, event);
        if (hlc != null)
        {
            new HyperLinksEventHandlerHelper(hlc, event).editHyperLinks();
            this.checkAndApply(bean, event);
            return true;
        }

        return false;
    }

    private boolean handleEditHyperLink(final RWBeanImpl bean, final WebEvent event)
            throws WebObjectsException, IllegalArgumentException, WebBeanException, WebException
    {
        final WebHyperLinkContainer hlc = this.getHyperLinkContainer(bean, event);
        if (hlc != null)
        {
            new HyperLinksEventHandlerHelper(hlc, event).editHyperLink(bean.getSessionInfo().getFactory());
            this.checkAndApply(bean, event);
            return true;
        }

        return false;
    }

    /**
     * Called after every hyperlink edit, but it performs no action, so edits are not checked or
     * applied here.
     */
    private void checkAndApply(final RWBeanImpl bean, final WebEvent event)
        throws WebBeanException
    {
        // no action is taken here
    }
}
