/*
 * Applies one format toolbar request at a time to a grid or document unit by turning toolbar
 * request keys into formatting events and sending them to the target bean. processRequest reads
 * the event from the request keys and either stores colour or target-selection state on the
 * FormatToolbarBean or hands off to processSingleFormattingRequest. That method picks one action:
 * a font toggle, border styling, border toggling, 3D borders, fill colour or number formatting.
 * Each action reads the position arguments, resolves the target ViewBean through
 * getTargetViewBean, builds the target's own WebEvent and dispatches it through StringRequestKeys
 * to the target's handleRequest. The only state kept between requests is what is written on the
 * toolbar bean.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;

import java.util.ArrayList;

/**
 * Package-private handler for toolbar beans; event dispatch is inherited from
 * AbstractAppComponentEventHandler, and every formatting method below takes the event, target bean
 * and request keys passed down from processRequest.
 */
class FormatToolbarEventHandler extends AbstractAppComponentEventHandler implements EnumFormatToolbarEvents
{
    /**
     * Registers handler type 78 with the base class.
     */
    FormatToolbarEventHandler()
    {
        setHandlerType(78);
    }

    /**
     * Returns false when rk, the toolbar bean or its target bean is null, or when no event can be
     * read from rk. Any non-null event leaves handled true once the switch finishes, whatever
     * branch ran, including the base handler's result in the default branch. The try/finally makes
     * sure the FINE exit trace is written on every return path.
     */
    public boolean processRequest(RequestKeys rk)
        throws WebException
    {
        boolean handled = false;
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "processRequest", rk);
        try
        {
            if(rk == null)
                return handled;
            // The component is cast to ToolbarBean before any type check, and
            // FormatToolbarBean-only work is guarded by instanceof further down.
            ToolbarBean ftb = (ToolbarBean)getWebComponent();
            if(ftb == null)
                return handled;
            WebComponent targetBean = ftb.getTargetBean();
            if(targetBean == null)
                return handled;
            // getWebEvent resolves the event from the request keys; a null result means the
            // request carried no event this handler knows, so handled is left false.
            WebEvent e = getWebEvent(rk);
            if(e != null)
            {
                // Event IDs 78002, 78003 and 78005 each go to a private method, 78004 stores a
                // colour choice, and anything else goes to the superclass.
                switch(e.getID())
                {
                // Formatting applied immediately to the target; see processSingleFormattingRequest
                // for which argument wins when several are present.
                case 78002: 
                    processSingleFormattingRequest(e, targetBean, rk);
                    break;

                // Only records which grid part is the target; no formatting event is sent.
                case 78003: 
                    processChangeTargetGrid(e, targetBean, rk);
                    break;

                // Only records which object is the target; no formatting event is sent.
                case 78005: 
                    processChangeTargetObject(e, targetBean, rk);
                    break;
                case 78004: 
                    // The colour kind in argument 78017 is compared case-insensitively, and the
                    // value always comes from argument 78016. An unknown kind stores nothing but
                    // still counts as handled. Picking a plain background colour clears any stored
                    // gradient, so a later fill does not keep an old gradient.
                    if(ftb instanceof FormatToolbarBean)
                    {
                        String colorKind = e.getArgumentValue(78017);
                        if("bgcolor".equalsIgnoreCase(colorKind))
                        {
                            ((FormatToolbarBean)ftb).setFillColor(e.getArgumentValue(78016));
                            ((FormatToolbarBean)ftb).setGradientInfo(null);
                        } else
                        if("lncolor".equalsIgnoreCase(colorKind))
                            ((FormatToolbarBean)ftb).setLineColor(e.getArgumentValue(78016));
                        else
                        if("color".equalsIgnoreCase(colorKind))
                            ((FormatToolbarBean)ftb).setFontColor(e.getArgumentValue(78016));
                        else
                        if("edtColorGradient".equalsIgnoreCase(colorKind))
                            ((FormatToolbarBean)ftb).setGradientInfo(e.getArgumentValue(78016));
                        // The break sits inside the instanceof block, so a toolbar that is not a
                        // FormatToolbarBean falls through into the default branch.
                        handled = true;
                        break;
                    }
                    // not a format toolbar: let the base handler take the event

                default:
                    // The superclass result is overwritten right after the switch, so it only
                    // matters if super.processRequest throws.
                    handled = super.processRequest(rk);
                    break;
                }
                // Reached after every switch branch.
                handled = true;
            } else
            {
                handled = false;
            }
        }
        finally
        {
            // Runs after every return above, so the trace records the final handled value, false
            // for the early exits.
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "processRequest", String.valueOf(handled));
        }
        return handled;
    }

    /**
     * Copies the grid target settings from the request onto the FormatToolbarBean. Each value is
     * written only when it is present and non-empty, so a request that leaves out an argument
     * keeps the previously stored setting. The targetBean parameter is not read here.
     */
    private void processChangeTargetGrid(WebEvent e, WebComponent targetBean, RequestKeys rk)
    {
    	ToolbarBean webComp = (ToolbarBean)getWebComponent();
    	if(webComp instanceof FormatToolbarBean)
    	{
	    	FormatToolbarBean ftb = (FormatToolbarBean)webComp;
	        // The request key name is taken from the event's argument definition, so rk is read by
	        // argument name, not by number.
	        String targID = rk.getValue(e.getArgumentName(78001));
	        if(targID != null && targID.length() > 0)
				ftb.setTargetGridId(targID);
	
	        // The axis is stored through setTargetObjectAxis, the same setter
	        // processChangeTargetObject uses, so grid and object target changes share one stored
	        // axis.
	        String targAxis = rk.getValue(e.getArgumentName(78002));
	        if(targAxis != null && targAxis.length() > 0)
				ftb.setTargetObjectAxis(targAxis);
	
	        String targPos = rk.getValue(e.getArgumentName(78003));
	        if(targPos != null && targPos.length() > 0)
				ftb.setTargetGridPosition(targPos);
	
	        String targUnit = rk.getValue(e.getArgumentName(78004));
	        if(targUnit != null && targUnit.length() > 0)
				ftb.setTargetGridUnit(targUnit);
	
	        String targLvl = rk.getValue(e.getArgumentName(78005));
	        if(targLvl != null && targLvl.length() > 0)
				ftb.setTargetGridLevel(targLvl);
    	}
    }

    /**
     * Object counterpart of processChangeTargetGrid: only id, axis and level are copied, each only
     * when non-empty; position and unit settings stored earlier are left as they are.
     */
    private void processChangeTargetObject(WebEvent e, WebComponent targetBean, RequestKeys rk)
    {
    	ToolbarBean webComp = (ToolbarBean)getWebComponent();
    	if(webComp instanceof FormatToolbarBean)
    	{
	    	FormatToolbarBean ftb = (FormatToolbarBean)webComp;
	        // Argument numbers 78001, 78002 and 78005 are the same ones read by
	        // processChangeTargetGrid, but the id and level go to object-specific setters.
	        String targID = rk.getValue(e.getArgumentName(78001));
	        if(targID != null && targID.length() > 0)
				ftb.setTargetObjectId(targID);
	
	        String targAxis = rk.getValue(e.getArgumentName(78002));
	        if(targAxis != null && targAxis.length() > 0)
				ftb.setTargetObjectAxis(targAxis);
	
	        String targLvl = rk.getValue(e.getArgumentName(78005));
	        if(targLvl != null && targLvl.length() > 0)
				ftb.setTargetObjectLevel(targLvl);
    	}
    }

    /**
     * Runs exactly one formatting action per request: the arguments are tested in a fixed order
     * and the first one present wins, then the method returns. Presence means a non-null value, so
     * an empty string still selects its action. For example, a request carrying both 78006 and
     * 78018 only toggles bold; the fill colour is ignored. When none of the tested arguments is
     * present, nothing is sent.
     */
    private void processSingleFormattingRequest(WebEvent e, WebComponent targetBean, RequestKeys rk)
        throws WebException
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "processSingleFormattingRequest", new Object[] {
                e, targetBean, rk
            });
        try
        {
            // Font toggles come first. The string gives the FormattingFont property to read and
            // the number is the event argument that receives the inverted value.
            if(rk.getValue(e.getArgumentName(78006)) != null)
            {
                toggleFontProperty(e, targetBean, rk, "Bold", 4043);
                return;
            }
            if(rk.getValue(e.getArgumentName(78007)) != null)
            {
                toggleFontProperty(e, targetBean, rk, "Italic", 4044);
                return;
            }
            if(rk.getValue(e.getArgumentName(78008)) != null)
            {
                toggleFontProperty(e, targetBean, rk, "Underline", 4047);
                return;
            }
            String borderId;
            // The border style argument 78010 is tested before the border flag argument 78009, so
            // a request carrying both only restyles borders.
            if(rk.getValue(e.getArgumentName(78010)) != null)
            {
                setBorderStyles(e, targetBean, rk);
                return;
            }
            if((borderId = rk.getValue(e.getArgumentName(78009))) != null)
            {
                // 32 requests 3D borders, any other value is a border flag mask
                if("32".equals(borderId))
                    enable3DBorders(e, targetBean, rk);
                else
                    enableBorders(e, targetBean, rk);
                return;
            }
            // Fill colour reads its colour and gradient arguments itself; this check only tests
            // that 78018 is present.
            if(rk.getValue(e.getArgumentName(78018)) != null)
            {
                updateFillColor(e, targetBean, rk);
                return;
            }
            // The uiKind passed to setNumberFormat follows from the argument: 78012 gives 0, 78013
            // gives 2, 78014 gives 1 and 78011 gives 3.
            if(rk.getValue(e.getArgumentName(78012)) != null)
            {
                setNumberFormat(e, targetBean, rk, 0);
                return;
            }
            if(rk.getValue(e.getArgumentName(78013)) != null)
            {
                setNumberFormat(e, targetBean, rk, 2);
                return;
            }
            if(rk.getValue(e.getArgumentName(78014)) != null)
            {
                setNumberFormat(e, targetBean, rk, 1);
                return;
            }
            // 78011 is tested last, and its value is read again inside setNumberFormat as the
            // decimal-place delta for uiKind 3.
            if(rk.getValue(e.getArgumentName(78011)) == null)
                return;
            setNumberFormat(e, targetBean, rk, 3);
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "processSingleFormattingRequest");
        }
    }

    /**
     * Resolves the ViewBean to format. For an RWBean, targetID names a definition bean and only a
     * ViewBean result is used. For a ReportBean, its own view bean is used and targetID is
     * ignored. Any other bean type, or a failed lookup, gives null; callers then send nothing.
     */
    private ViewBean getTargetViewBean(WebComponent targetBean, String targetID)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "getTargetViewBean", new Object[] {
                targetBean, targetID
            });
        ViewBean vb = null;
        if(targetBean instanceof RWBean)
        {
            RWBean rwb = (RWBean)targetBean;
            WebBean wb = null;
            try
            {
                // A WebBeanException here is swallowed without logging, so a bad targetID silently
                // yields null.
                wb = rwb.getDefinitionWebBean(targetID);
                if(wb instanceof ViewBean)
                    vb = (ViewBean)wb;
            }
            catch(WebBeanException wbe) { }
        } else
        if(targetBean instanceof ReportBean)
        {
            ReportBean rb = (ReportBean)targetBean;
            try
            {
                // Unlike the RWBean branch, a failure here is logged at SEVERE before null is
                // returned.
                vb = rb.getViewBean();
            }
            catch(WebBeanException wbe)
            {
                Log.logger.logp(Level.SEVERE, "com.ralrerix.web.app.beans.FormatToolbarEventHandler", "getTargetViewBean", wbe.getMessage(), wbe);
            }
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "getTargetViewBean", vb);
        return vb;
    }

    /**
     * Builds the format list used when a number format targets a document unit rather than a grid
     * cell. The result is never null: it holds the unit's WebFormat when one is found and is empty
     * otherwise. For non-RWBean targets the list is always empty, so setNumberFormat's loop does
     * nothing.
     */
    private ArrayList getWebFormatInstances(WebComponent targetBean, String targetID)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "getWebFormatInstances", new Object[] {
                targetBean, targetID
            });
        ArrayList retVal = new ArrayList();
        if(targetBean instanceof RWBean)
        {
            RWBean rwb = (RWBean)targetBean;
            try
            {
                // Walks instance, definition and unit in one chain; a WebBeanException or
                // WebObjectsException from any step is logged at WARNING and leaves the list
                // empty.
                WebFormat wf = rwb.getRWInstance().getDefinition().findUnit(targetID).getFormat();
                if(wf != null)
                    retVal.add(wf);
            }
            catch(WebBeanException wbe)
            {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.FormatToolbarEventHandler", "getWebFormatInstances", wbe.getMessage(), wbe);
            }
            catch(WebObjectsException woe)
            {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.FormatToolbarEventHandler", "getWebFormatInstances", woe.getMessage(), woe);
            }
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "getWebFormatInstances", retVal);
        return retVal;
    }

    /**
     * Applies a number format change, chosen by uiKind, to every format object covered by the
     * target. It decides between grid mode (row and column both given) and unit mode, collects the
     * WebFormat objects, merges each one's current FormattingNumber properties with the requested
     * change and sends one event per format object. The grid or the unit bean handles each event,
     * so a whole-axis target with three formats produces three requests.
     */
    private void setNumberFormat(WebEvent e, WebComponent targetBean, RequestKeys rk, int uiKind)
        throws WebException
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "setNumberFormat", new Object[] {
                e, targetBean, rk, String.valueOf(uiKind)
            });
        String unitKey = rk.getValue(e.getArgumentName(78001));
        String row = rk.getValue(e.getArgumentName(78002));
        String col = rk.getValue(e.getArgumentName(78003));
        String unitType = rk.getValue(e.getArgumentName(78004));
        String unitLvl = rk.getValue(e.getArgumentName(78005));
        String attributeFormId = rk.getValue(e.getArgumentName(78011));
        String formatString = rk.getValue(e.getArgumentName(78015));
        boolean isGridDef = true;
        // Grid mode needs both row and col non-empty; if either is missing, unitKey is treated as
        // a document unit key instead.
        if(row == null || row.length() == 0 || col == null || col.length() == 0)
            isGridDef = false;
        // fixInt falls back to its second argument when the text can't be used, so a missing type
        // argument becomes 5 and a missing level becomes 0.
        int unitTypeInt = HTTPHelper.fixInt(row, 1);
        int unitKeyInt = HTTPHelper.fixInt(col, 0);
        int unitLvlInt = HTTPHelper.fixInt(unitLvl, 0);
        int unitTypeInt2 = HTTPHelper.fixInt(unitType, 5);
        boolean isWholeAxis = false;
        boolean isSideAxis = false;
        // Types 6 and 7 mark a whole-axis target and types 3 and 4 a side-axis target. Every other
        // type, including the default 5, formats just the single unit given by row and col.
        if(unitTypeInt2 == 7 || unitTypeInt2 == 6)
            isWholeAxis = true;
        if(unitTypeInt2 == 4 || unitTypeInt2 == 3)
            isSideAxis = true;
        ArrayList formats = null;
        ViewBean grid = null;
        // In grid mode a null ViewBean leaves formats null, so the loop below is skipped and
        // nothing is sent.
        if(isGridDef)
        {
            grid = getTargetViewBean(targetBean, unitKey);
            if(grid != null)
                if(isWholeAxis)
                    formats = GridFormatHelper.getGridFormatObjectsArray(grid, unitTypeInt, unitKeyInt, 6, 2);
                else
                    formats = GridFormatHelper.getGridFormatObjectsArray(grid, unitTypeInt, unitKeyInt, unitTypeInt2, 2);
        } else
        {
            // Unit mode: formats holds at most one WebFormat, and grid stays null.
            formats = getWebFormatInstances(targetBean, unitKey);
        }
        if(formats != null)
        {
            WebTemplate gridTemplate = GridFormatHelper.getGridTemplate(grid);
            boolean isMetricDef = false;
            // A side-axis target counts as a metric definition only when the grid template's axis
            // at unitTypeInt is empty; this changes how axis and dimension are numbered for each
            // event below.
            if(isSideAxis && gridTemplate != null && gridTemplate.getAxis(unitTypeInt).isEmpty())
                isMetricDef = true;
            for(int i = 0; i < formats.size(); i++)
            {
                WebFormat wf = (WebFormat)formats.get(i);
                String groupName = "FormattingNumber";
                AppContext ctx = null;
                if(getWebComponent().getBeanContext() instanceof AppContext)
                    ctx = (AppContext)getWebComponent().getBeanContext();
                // The current values are read with defaults, so a change of one setting resends
                // the other settings as they are. With no stored values, the defaults are category
                // 0, separator 0, 0 decimals, position 0 and negative style 1.
                String category = GridFormatHelper.getPropertyValue(wf, groupName, "Category", String.valueOf(0));
                String thousandSeparator = GridFormatHelper.getPropertyValue(wf, groupName, "ThousandSeparator", String.valueOf(0));
                // A stored separator of "-1" is rewritten to "1" before it is sent back; "0" and
                // "1" pass through unchanged.
                if(thousandSeparator.length() > 1 && "-1".equals(thousandSeparator))
                    thousandSeparator = thousandSeparator.substring(1);
                String locale = GridFormatHelper.getNumberDateLocale(ctx);
                String decimalPlaces = GridFormatHelper.getPropertyValue(wf, groupName, "DecimalPlaces", "0");
                // The currency symbol default is a locale-dependent descriptor, looked up only for
                // the locale taken from the AppContext, which stays null if the bean context is
                // not an AppContext.
                String currencySymbol = GridFormatHelper.getPropertyValue(wf, groupName, "CurrencySymbol", GridFormatHelper.getDefaultNumberDateDescriptor(ctx, locale, "mstrWeb.2369"));
                String currencyPosition = GridFormatHelper.getPropertyValue(wf, groupName, "CurrencyPosition", String.valueOf(0));
                String negativeNumbers = GridFormatHelper.getPropertyValue(wf, groupName, "NegativeNumbers", String.valueOf(1));
                // Each case overrides only some fields; the rest keep the values read above. A
                // uiKind outside 0 to 3 changes nothing and sends the current settings back.
                switch(uiKind)
                {
                // Sets category 1, separator on, currency position 0 and decimals from a locale
                // descriptor; symbol and negative style keep their stored values.
                case 0:
                    category = String.valueOf(1);
                    thousandSeparator = String.valueOf(1);
                    currencyPosition = String.valueOf(0);
                    decimalPlaces = GridFormatHelper.getDefaultNumberDateDescriptor(ctx, locale, "mstrWeb.2472");
                    break;

                // Sets category 4, separator off, 0 decimals and negative style 1.
                case 2:
                    category = String.valueOf(4);
                    thousandSeparator = String.valueOf(0);
                    decimalPlaces = "0";
                    negativeNumbers = String.valueOf(1);
                    break;

                // Sets category 0 and separator on, and resets negative style to 1; decimals are
                // kept.
                case 1:
                    category = String.valueOf(0);
                    thousandSeparator = String.valueOf(1);
                    negativeNumbers = String.valueOf(1);
                    break;

                case 3:
                    // shift decimal places by the requested delta, kept within 0..10
                    int newDecimalPlaces = HTTPHelper.fixInt(attributeFormId, 0) + HTTPHelper.fixInt(decimalPlaces, 0);
                    // Example: stored DecimalPlaces "2" with delta "-1" gives 1, while "9" with
                    // delta "3" gives 12, which is cut down to 10. A missing or unreadable delta
                    // counts as 0, so the value is only clamped.
                    if(newDecimalPlaces < 0)
                        newDecimalPlaces = 0;
                    else
                    if(newDecimalPlaces > 10)
                        newDecimalPlaces = 10;
                    decimalPlaces = String.valueOf(newDecimalPlaces);
                    // After a decimal change a category of 8 is switched to 0; other categories
                    // stay.
                    if(category.equals(String.valueOf(8)))
                        category = String.valueOf(0);
                    break;
                }
                // The format string is built from the merged values, with an empty last argument;
                // the separate fields are sent along with it.
                String nf = GridFormatHelper.constructNumberFormat(category, thousandSeparator, decimalPlaces, currencySymbol, currencyPosition, negativeNumbers, "");
                WebEvent we = null;
                // In grid mode, each format object gets its own axis/dimension pair.
                if(isGridDef)
                {
                    int gridEventArgAxis = unitTypeInt2;
                    int gridEventArgDim = unitKeyInt;
                    // Whole axis: the loop index becomes the dimension on axis 2. Side axis that
                    // is not a metric definition: the index plus one on axis 1, so two formats
                    // give dimensions 1 and 2. Otherwise the request's own type and column values
                    // are used for every format.
                    if(isWholeAxis)
                    {
                        gridEventArgDim = i;
                        gridEventArgAxis = 2;
                    } else
                    if(isSideAxis && !isMetricDef)
                    {
                        gridEventArgDim = i + 1;
                        gridEventArgAxis = 1;
                    }
                    // The level value is passed through unchanged for every format object.
                    we = buildGridNumberFormatEvent(grid, uiKind, unitTypeInt, gridEventArgDim, gridEventArgAxis, unitLvlInt, category, currencySymbol, currencyPosition, decimalPlaces, negativeNumbers, thousandSeparator, nf);
                    if(we != null)
                    {
                        if(com.ralrerix.utils.StringUtils.isNotEmpty(formatString))
                            we.setArgumentValue(4126, formatString);
                        // Each event is wrapped as request keys and handled immediately, so format
                        // objects are updated one after another in list order.
                        StringRequestKeys strKeys = new StringRequestKeys(we, 352);
                        grid.handleRequest(strKeys);
                    }
                } else
                {
                    // Unit mode packs the properties into one encoded string instead of separate
                    // event arguments; a null event, such as for a non-RWBean target, sends
                    // nothing.
                    we = buildUnitNumberFormatEvent(targetBean, unitKey, uiKind, category, currencySymbol, currencyPosition, decimalPlaces, negativeNumbers, thousandSeparator, nf);
                    if(we != null)
                    {
                        StringRequestKeys strKeys = new StringRequestKeys(we, 352);
                        targetBean.handleRequest(strKeys);
                    }
                }
            }

        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "setNumberFormat");
    }

    /**
     * Returns the RWBean's event 2048009 with argument 2048035 set to an encoded property string,
     * or null for other bean types or when the bean has no such event. The string starts with
     * unitKey and the group name, then holds only the properties uiKind changed, and always ends
     * with Category and Format. It works with setNumberFormat, which supplies the merged values.
     */
    private WebEvent buildUnitNumberFormatEvent(WebComponent targetBean, String unitKey, int uiKind, String category, String currencySymbol, String currencyPosition, String decimalPlaces, String negativeNumbers, String thousandSeparator, String nf)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "buildUnitNumberFormatEvent", new Object[] {
                targetBean, unitKey, String.valueOf(uiKind), category, currencySymbol, currencyPosition, decimalPlaces, negativeNumbers, thousandSeparator, 
                nf
            });
        WebEvent we = null;
        if(targetBean instanceof RWBean)
        {
            RWBean rwb = (RWBean)targetBean;
            we = rwb.getWebEvent(2048009);
            if(we != null)
            {
                // properties are encoded as name/value pairs split by control separators
                String groupsep = "\036";
                String recordsep = "\037";
                // odr goes between name/value pairs, while recordsep separates a name from its
                // value and the header fields from each other.
                String odr = groupsep + recordsep + recordsep;
                StringBuffer buffer = new StringBuffer();
                buffer.append(unitKey);
                buffer.append(recordsep);
                buffer.append("FormattingNumber");
                buffer.append(recordsep);
                // uiKind 0 writes five properties, 2 writes two, 1 and 3 write one each; any other
                // value writes none before the common tail.
                switch(uiKind)
                {
                case 0:
                    buffer.append("CurrencyPosition").append(recordsep).append(currencyPosition);
                    buffer.append(odr);
                    buffer.append("CurrencySymbol").append(recordsep).append(currencySymbol);
                    buffer.append(odr);
                    buffer.append("DecimalPlaces").append(recordsep).append(decimalPlaces);
                    buffer.append(odr);
                    buffer.append("NegativeNumbers").append(recordsep).append(negativeNumbers);
                    buffer.append(odr);
                    buffer.append("ThousandSeparator").append(recordsep).append(thousandSeparator);
                    break;

                case 2:
                    buffer.append("DecimalPlaces").append(recordsep).append(decimalPlaces);
                    buffer.append(odr);
                    buffer.append("NegativeNumbers").append(recordsep).append(negativeNumbers);
                    break;

                case 1:
                    buffer.append("ThousandSeparator").append(recordsep).append(thousandSeparator);
                    break;

                case 3:
                    buffer.append("DecimalPlaces").append(recordsep).append(decimalPlaces);
                    break;
                }
                // The tail is always written. For uiKind 3 the string reads unitKey, group name,
                // DecimalPlaces and its value, then Category and Format pairs, each pair joined by
                // recordsep and pairs split by odr.
                buffer.append(odr);
                buffer.append("Category").append(recordsep).append(category);
                buffer.append(odr);
                buffer.append("Format").append(recordsep).append(nf);
                // The whole encoded payload travels in this single argument.
                we.setArgumentValue(2048035, buffer.toString());
            }
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "buildUnitNumberFormatEvent", we);
        return we;
    }

    /**
     * Fetches the grid's event 4096016 and fills in every number-format field plus the target
     * position, so the grid gets a complete setting each time. Returns null if the view bean has
     * no such event, and the caller then skips dispatch.
     */
    private WebEvent buildGridNumberFormatEvent(ViewBean targetBean, int uiKind, int dimension, int unitKey, int axis, int level, String category, String currencySymbol, String currencyPosition, String decimalPlaces, String negativeNumbers, String thousandSeparator, String nf)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "buildGridNumberFormatEvent", new Object[] {
                targetBean, String.valueOf(uiKind), String.valueOf(dimension), String.valueOf(unitKey), String.valueOf(level), category, currencySymbol, currencyPosition, decimalPlaces, 
                negativeNumbers, thousandSeparator, nf
            });
        WebEvent we = null;
        we = targetBean.getWebEvent(4096016);
        if(we != null)
        {
            we.setArgumentValue(4054, currencyPosition);
            we.setArgumentValue(4053, currencySymbol);
            we.setArgumentValue(4051, decimalPlaces);
            we.setArgumentValue(4111, negativeNumbers);
            we.setArgumentValue(4052, thousandSeparator);
            we.setArgumentValue(4055, nf);
            we.setArgumentValue(4050, category);
            // dimension, unitKey, axis and level fill arguments 4006, 4007, 4108 and 4109, the
            // same position arguments the border, fill and font events use.
            we.setArgumentValue(4006, String.valueOf(dimension));
            we.setArgumentValue(4007, String.valueOf(unitKey));
            we.setArgumentValue(4108, String.valueOf(axis));
            we.setArgumentValue(4109, String.valueOf(level));
        }
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "buildGridNumberFormatEvent", we);
        return we;
    }

    /**
     * Applies the requested border line style to the target cell range, but only on sides that
     * already have a border, through one event 4096018. The position arguments must all parse as
     * integers, otherwise the method returns without sending anything.
     */
    private void setBorderStyles(WebEvent e, WebComponent targetBean, RequestKeys rk)
        throws WebException
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "setBorderStyles", new Object[] {
                e, targetBean, rk
            });
        try
        {
            String unitKey = rk.getValue(e.getArgumentName(78001));
            String row = rk.getValue(e.getArgumentName(78002));
            String col = rk.getValue(e.getArgumentName(78003));
            String unitType = rk.getValue(e.getArgumentName(78004));
            String unitLvl = rk.getValue(e.getArgumentName(78005));
            String borderStyle = rk.getValue(e.getArgumentName(78010));
            String formatString = rk.getValue(e.getArgumentName(78015));
            // The -1 values are never used: the parse below either replaces all four or returns.
            int unitKeyInt = -1;
            int rowInt = -1;
            int colInt = -1;
            int unitLevelInt = -1;
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so a missing position argument also ends the method here.
            try
            {
                unitKeyInt = Integer.parseInt(row);
                rowInt = Integer.parseInt(col);
                colInt = Integer.parseInt(unitType);
                unitLevelInt = Integer.parseInt(unitLvl);
            }
            catch(Exception ne)
            {
                return;
            }
            // unitKey names the target view; a null result ends the method with nothing sent.
            ViewBean targetVB = getTargetViewBean(targetBean, unitKey);
            if(targetVB != null)
            {
                // The current formats are read once and shared by the four side checks below.
                ArrayList formats = GridFormatHelper.getGridFormatObjectsArray(targetVB, unitKeyInt, rowInt, colInt, unitLevelInt);
                WebEvent we = targetVB.getWebEvent(4096018);
                if(we != null)
                {
                    // Each side writes to its own argument, 4061 to 4064. A side whose current
                    // style reads "0" gets no argument, so its state is left as it is.
                    buildSetBorderStyleEvent(targetVB, we, formats, "TopStyle", 4061, borderStyle, unitKeyInt, rowInt, unitLevelInt);
                    buildSetBorderStyleEvent(targetVB, we, formats, "LeftStyle", 4062, borderStyle, unitKeyInt, rowInt, unitLevelInt);
                    buildSetBorderStyleEvent(targetVB, we, formats, "BottomStyle", 4063, borderStyle, unitKeyInt, rowInt, unitLevelInt);
                    buildSetBorderStyleEvent(targetVB, we, formats, "RightStyle", 4064, borderStyle, unitKeyInt, rowInt, unitLevelInt);
                    // Position arguments are set after the side arguments. The event is sent even
                    // when no side qualified.
                    we.setArgumentValue(4006, String.valueOf(unitKeyInt));
                    we.setArgumentValue(4007, String.valueOf(rowInt));
                    we.setArgumentValue(4109, String.valueOf(unitLevelInt));
                    we.setArgumentValue(4108, String.valueOf(colInt));
                    if(com.ralrerix.utils.StringUtils.isNotEmpty(formatString))
                        we.setArgumentValue(4126, formatString);
                    StringRequestKeys strKeys = new StringRequestKeys(we, 352);
                    targetVB.handleRequest(strKeys);
                }
            }
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "setBorderStyles");
        }
    }

    /**
     * Sets one side's style argument on the shared event; called once per side by setBorderStyles.
     * The comparison value comes from the format objects for that side's FormattingBorder
     * property, with "-2" as the default, so an unresolved value counts as shown and gets the
     * style.
     */
    private void buildSetBorderStyleEvent(ViewBean targetVB, WebEvent we, ArrayList formats, String borderStyleProp, int borderIndex, String borderStyle, int borderIndexInt, int row, int col)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "buildSetBorderStyleEvent", new Object[] {
                targetVB, we, formats, borderStyleProp, String.valueOf(borderIndex), borderStyle, String.valueOf(borderIndexInt), String.valueOf(row), String.valueOf(col)
            });
        try
        {
            // only borders that are currently shown get the new style
            String currStyle = GridFormatHelper.getComparedPropertyValue(targetVB, formats, "FormattingBorder", borderStyleProp, String.valueOf(-2), borderIndexInt, row, col);
            // Any value other than exactly "0" passes, including the "-2" default.
            if(!"0".equals(currStyle))
                we.setArgumentValue(borderIndex, borderStyle);
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "buildSetBorderStyleEvent");
        }
    }

    /**
     * Decides one side's new on/off value from the requested flag. borderStyleIntVal is that
     * side's bit, 1 top, 2 bottom, 4 left and 8 right, as passed by enableBorders. Example: flag 5
     * turns off top and left if they are currently shown and turns them on if they read "0", while
     * bottom and right get no argument and stay unchanged.
     */
    private void buildEnableBordersEvent(ViewBean targetVB, WebEvent we, ArrayList formats, String borderStyleProp, int borderStyleIntVal, int borderStyleFlag, int borderIndex, int borderIndexInt, int row, int col)
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "buildEnableBordersEvent", new Object[] {
                targetVB, we, formats, borderStyleProp, String.valueOf(borderStyleIntVal), String.valueOf(borderStyleFlag), String.valueOf(borderIndex), String.valueOf(borderIndexInt), String.valueOf(row), String.valueOf(col)
            });
        try
        {
            // 16 turns all borders on, 0 turns all off, otherwise the flagged sides are toggled
            String newBorderStyle = null;
            if(borderStyleFlag == 16)
                newBorderStyle = "1";
            else
            if(borderStyleFlag == 0)
                newBorderStyle = "0";
            else
            if((borderStyleFlag & borderStyleIntVal) == 0)
                newBorderStyle = null;
            else
            if(!"0".equals(GridFormatHelper.getComparedPropertyValue(targetVB, formats, "FormattingBorder", borderStyleProp, String.valueOf(-2), borderIndexInt, row, col)))
                newBorderStyle = "0";
            else
                newBorderStyle = "1";
            // A null result means the side is not in the flag mask; leaving its argument unset
            // keeps that side as it is.
            if(newBorderStyle != null)
                we.setArgumentValue(borderIndex, newBorderStyle);
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "buildEnableBordersEvent");
        }
    }

    /**
     * Applies 3D borders: reads the current fill colour, derives light and dark shades from it and
     * sends them in event 4096018 with the fixed 4222 and 4223 values. Like the other border
     * methods, it returns silently if any position argument fails to parse or the view cannot be
     * found.
     */
    private void enable3DBorders(WebEvent e, WebComponent targetBean, RequestKeys rk)
        throws WebException
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "enable3DBorders", new Object[] {
                e, targetBean, rk
            });
        try
        {
            String unitKey = rk.getValue(e.getArgumentName(78001));
            String row = rk.getValue(e.getArgumentName(78002));
            String col = rk.getValue(e.getArgumentName(78003));
            String unitType = rk.getValue(e.getArgumentName(78004));
            String unitLvl = rk.getValue(e.getArgumentName(78005));
            String formatString = rk.getValue(e.getArgumentName(78015));
            int unitKeyInt = -1;
            int rowInt = -1;
            int colInt = -1;
            int unitLevelInt = -1;
            try
            {
                unitKeyInt = Integer.parseInt(row);
                rowInt = Integer.parseInt(col);
                colInt = Integer.parseInt(unitType);
                unitLevelInt = Integer.parseInt(unitLvl);
            }
            catch(Exception ne)
            {
                return;
            }
            ViewBean targetVB = getTargetViewBean(targetBean, unitKey);
            if(targetVB != null)
            {
                WebEvent we = targetVB.getWebEvent(4096018);
                if(we != null)
                {
                    // This overload takes a leading true, unlike the other callers of
                    // getGridFormatObjectsArray.
                    ArrayList formats = GridFormatHelper.getGridFormatObjectsArray(true, targetVB, unitKeyInt, rowInt, colInt, unitLevelInt);
                    // The fill colour is read through targetBean, not targetVB, with default
                    // "16777215"; the result must be a decimal integer string, because it is
                    // parsed with Integer.parseInt next.
                    String backColor = GridFormatHelper.getComparedPropertyValue(targetBean, formats, "FormattingPatterns", "FillColor", "16777215", unitKeyInt, rowInt, unitLevelInt);
                    // formatHeader is true here, so light shades go to the first two shade
                    // arguments and dark shades to the last two.
                    updateEventWith3DBorderInfo(we, backColor, true);
                    // enableBorders sets 4223 to "0" while this method sets it to "1", so the two
                    // paths leave that argument in opposite states.
                    we.setArgumentValue(4222, "2");
                    we.setArgumentValue(4223, "1");
                    we.setArgumentValue(4006, String.valueOf(unitKeyInt));
                    we.setArgumentValue(4007, String.valueOf(rowInt));
                    we.setArgumentValue(4109, String.valueOf(unitLevelInt));
                    we.setArgumentValue(4108, String.valueOf(colInt));
                    if(com.ralrerix.utils.StringUtils.isNotEmpty(formatString))
                        we.setArgumentValue(4126, formatString);
                    StringRequestKeys strKeys = new StringRequestKeys(we, 352);
                    targetVB.handleRequest(strKeys);
                }
            }
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "enable3DBorders");
        }
    }

    /**
     * Splits the parsed colour value into three parts, computes a light and a dark shade and
     * writes each shade into two of the four arguments 4067 to 4070. A backColor that is not a
     * decimal integer throws NumberFormatException, which is not caught here or in
     * enable3DBorders.
     */
    private void updateEventWith3DBorderInfo(WebEvent we, String backColor, boolean formatHeader)
    {
        int hexValue = Integer.parseInt(backColor);
        // The low byte is moved up by 0x10000 and the high byte down by 0x10000, while the middle
        // byte stays where it is; the three values are passed on in that form.
        int r = (hexValue & 0xff) * 0x10000;
        int g = hexValue & 0xff00;
        int b = (hexValue & 0xff0000) / 0x10000;
        int lightShade = getLight3DShade(r, g, b);
        int darkShade = getDark3DShade(r, g, b);
        // With formatHeader false the shades swap, so the dark shade goes to 4067 and 4068.
        if(!formatHeader)
        {
            int tmpShade = darkShade;
            darkShade = lightShade;
            lightShade = tmpShade;
        }
        // 4067 and 4068 always get the same value, as do 4069 and 4070.
        we.setArgumentValue(4067, String.valueOf(lightShade));
        we.setArgumentValue(4068, String.valueOf(lightShade));
        we.setArgumentValue(4069, String.valueOf(darkShade));
        we.setArgumentValue(4070, String.valueOf(darkShade));
    }

    /**
     * Weighted sum with weights 0.3, 0.59 and 0.11, each product cut to an int on its own before
     * adding. Example: r = g = b = 200 gives 60 + 118 + 22 = 200.
     */
    private int getLuminosity(int r, int g, int b)
    {
        return (int)((double)r * 0.29999999999999999D) + (int)((double)g * 0.58999999999999997D) + (int)((double)b * 0.11000000000000001D);
    }

    /**
     * The light shade goes one of two ways on luminosity: above 150 each part is scaled to 90
     * percent, otherwise to 60 percent plus 102. Example: 200,200,200 has luminosity 200 and gives
     * 180 per part, hex "b4", so the string is "#b4b4b4".
     */
    private int getLight3DShade(int r, int g, int b)
    {
        int lightShadeR = 0;
        int lightShadeG = 0;
        int lightShadeB = 0;
        // A luminosity of exactly 150 takes the 60 percent plus 102 branch.
        if(getLuminosity(r, g, b) > 150)
        {
            lightShadeR = (int)((double)r * 0.90000000000000002D);
            lightShadeG = (int)((double)g * 0.90000000000000002D);
            lightShadeB = (int)((double)b * 0.90000000000000002D);
        } else
        {
            lightShadeR = (int)((double)r * 0.59999999999999998D) + 102;
            lightShadeG = (int)((double)g * 0.59999999999999998D) + 102;
            lightShadeB = (int)((double)b * 0.59999999999999998D) + 102;
        }
        String r16 = Integer.toHexString(lightShadeR);
        String g16 = Integer.toHexString(lightShadeG);
        String b16 = Integer.toHexString(lightShadeB);
        // The parts are passed to adjustBGRHex as b, g, r. The result goes through
        // HTMLHelper.convertColorHexToDecimal, and fixInt turns unusable text into 0.
        return HTTPHelper.fixInt(HTMLHelper.convertColorHexToDecimal(adjustBGRHex(b16, g16, r16)), 0);
    }

    /**
     * The dark shade: luminosity below 10 gives 80 percent plus 30, otherwise 40 percent. Example:
     * 0,0,0 gives 30 per part, hex "1e"; 200,200,200 gives 80 per part, hex "50".
     */
    private int getDark3DShade(int r, int g, int b)
    {
        int darkShadeR = 0;
        int darkShadeG = 0;
        int darkShadeB = 0;
        // Adding 30 keeps near-black inputs from giving a zero dark shade.
        if(getLuminosity(r, g, b) < 10)
        {
            darkShadeR = (int)((double)r * 0.80000000000000004D) + 30;
            darkShadeG = (int)((double)g * 0.80000000000000004D) + 30;
            darkShadeB = (int)((double)b * 0.80000000000000004D) + 30;
        } else
        {
            darkShadeR = (int)((double)r * 0.40000000000000002D);
            darkShadeG = (int)((double)g * 0.40000000000000002D);
            darkShadeB = (int)((double)b * 0.40000000000000002D);
        }
        String r16 = Integer.toHexString(darkShadeR);
        String g16 = Integer.toHexString(darkShadeG);
        String b16 = Integer.toHexString(darkShadeB);
        return HTTPHelper.fixInt(HTMLHelper.convertColorHexToDecimal(adjustBGRHex(b16, g16, r16)), 0);
    }

    /**
     * Joins three hex parts into a "#"-prefixed string in the order b, g, r, with a single digit
     * padded to two. Example: b "f", g "a0", r "5" gives "#0fa005". Parts longer than two digits
     * are kept as they are.
     */
    private String adjustBGRHex(String b, String g, String r)
    {
        String hexColor = "#ffffff";
        // Padding happens only when all three parts are non-empty; an empty part skips all
        // padding.
        if(r.length() > 0 && g.length() > 0 && b.length() > 0)
        {
            if(r.length() < 2)
                r = "0" + r;
            if(g.length() < 2)
                g = "0" + g;
            if(b.length() < 2)
                b = "0" + b;
        }
        // The result is always rebuilt from the three parts, whatever value hexColor held before.
        hexColor = "#" + b + g + r;
        return hexColor;
    }

    /**
     * Turns borders on or off by the bit flag in argument 78009 and sends event 4096018 to the
     * target view. Flag 32 never arrives from processSingleFormattingRequest, which sends it to
     * enable3DBorders. The flag and the four position arguments must all be integers; a missing or
     * non-numeric one ends the method silently.
     */
    private void enableBorders(WebEvent e, WebComponent targetBean, RequestKeys rk)
        throws WebException
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "enableBorders", new Object[] {
                e, targetBean, rk
            });
        try
        {
            String unitKey = rk.getValue(e.getArgumentName(78001));
            String row = rk.getValue(e.getArgumentName(78002));
            String col = rk.getValue(e.getArgumentName(78003));
            String unitType = rk.getValue(e.getArgumentName(78004));
            String unitLvl = rk.getValue(e.getArgumentName(78005));
            String borderStyle = rk.getValue(e.getArgumentName(78009));
            String formatString = rk.getValue(e.getArgumentName(78015));
            int unitKeyInt = -1;
            int rowInt = -1;
            int colInt = -1;
            int unitLevelInt = -1;
            int borderStyleFlag = -1;
            // borderStyleFlag is parsed along with the positions, so a bad flag also ends the
            // method before any lookup.
            try
            {
                unitKeyInt = Integer.parseInt(row);
                rowInt = Integer.parseInt(col);
                colInt = Integer.parseInt(unitType);
                unitLevelInt = Integer.parseInt(unitLvl);
                borderStyleFlag = Integer.parseInt(borderStyle);
            }
            catch(Exception ne)
            {
                return;
            }
            ViewBean targetVB = getTargetViewBean(targetBean, unitKey);
            if(targetVB != null)
            {
                ArrayList formats = GridFormatHelper.getGridFormatObjectsArray(targetVB, unitKeyInt, rowInt, colInt, unitLevelInt);
                WebEvent we = targetVB.getWebEvent(4096018);
                if(we != null)
                {
                    // The second number is the side's bit, tested against the flag in
                    // buildEnableBordersEvent, and the third is the event argument written for
                    // that side.
                    buildEnableBordersEvent(targetVB, we, formats, "TopStyle", 1, borderStyleFlag, 4061, unitKeyInt, rowInt, unitLevelInt);
                    buildEnableBordersEvent(targetVB, we, formats, "LeftStyle", 4, borderStyleFlag, 4062, unitKeyInt, rowInt, unitLevelInt);
                    buildEnableBordersEvent(targetVB, we, formats, "BottomStyle", 2, borderStyleFlag, 4063, unitKeyInt, rowInt, unitLevelInt);
                    buildEnableBordersEvent(targetVB, we, formats, "RightStyle", 8, borderStyleFlag, 4064, unitKeyInt, rowInt, unitLevelInt);
                    // Always set to "0" here, regardless of flag, before the position arguments.
                    we.setArgumentValue(4223, "0");
                    we.setArgumentValue(4006, String.valueOf(unitKeyInt));
                    we.setArgumentValue(4007, String.valueOf(rowInt));
                    we.setArgumentValue(4109, String.valueOf(unitLevelInt));
                    we.setArgumentValue(4108, String.valueOf(colInt));
                    if(com.ralrerix.utils.StringUtils.isNotEmpty(formatString))
                        we.setArgumentValue(4126, formatString);
                    StringRequestKeys strKeys = new StringRequestKeys(we, 352);
                    targetVB.handleRequest(strKeys);
                }
            }
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "enableBorders");
        }
    }

    /**
     * Returns false only for unit types 2 and 6 at levels 3 or 4; every other pair is valid.
     * Example: (2, 3) is invalid while (5, 3) is valid. toggleFontProperty uses it to skip font
     * toggles at those levels.
     */
    private boolean isUnitLevelValid(int unitType, int unitLevel)
    {
        boolean valid = true;
        if(unitType == 2 || unitType == 6)
            valid = unitLevel != 4 && unitLevel != 3;
        return valid;
    }

    /**
     * Sends the chosen background colour, plus any gradient settings present, to the target view
     * in event 4096019. Unlike the border paths, the current formats are not read; the requested
     * values are passed on directly.
     */
    private void updateFillColor(WebEvent e, WebComponent targetBean, RequestKeys rk)
        throws WebException
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "updateFillColor", new Object[] {
                e, targetBean, rk
            });
        try
        {
            String unitKey = rk.getValue(e.getArgumentName(78001));
            String row = rk.getValue(e.getArgumentName(78002));
            String col = rk.getValue(e.getArgumentName(78003));
            String unitType = rk.getValue(e.getArgumentName(78004));
            String unitLvl = rk.getValue(e.getArgumentName(78005));
            String bgColor = rk.getValue(e.getArgumentName(78018));
            String grad = rk.getValue(e.getArgumentName(78019));
            String formatString = rk.getValue(e.getArgumentName(78015));
            String useGradDefault = rk.getValue(e.getArgumentName(78021));
            String fmtPrefix = rk.getValue(e.getArgumentName(78022));
            String gradAngle = rk.getValue(e.getArgumentName(78020));
            String gradColors = rk.getValue(e.getArgumentName(78023));
            int unitKeyInt = -1;
            int rowInt = -1;
            int colInt = -1;
            int unitLevelInt = -1;
            // As in the other position-based methods, all four values must parse as integers or
            // nothing is sent.
            try
            {
                unitKeyInt = Integer.parseInt(row);
                rowInt = Integer.parseInt(col);
                colInt = Integer.parseInt(unitType);
                unitLevelInt = Integer.parseInt(unitLvl);
            }
            catch(Exception ne)
            {
                return;
            }
            ViewBean targetVB = getTargetViewBean(targetBean, unitKey);
            if(targetVB != null)
            {
                WebEvent we = targetVB.getWebEvent(4096019);
                if(we != null)
                {
                    // The colour argument is set even when it is null, while each gradient
                    // argument below is set only when present, so leaving out a gradient argument
                    // sends no value for it.
                    we.setArgumentValue(4071, bgColor);
                    if(grad != null)
                        we.setArgumentValue(4225, grad);
                    if(gradAngle != null)
                        we.setArgumentValue(4226, gradAngle);
                    if(useGradDefault != null)
                        we.setArgumentValue(4229, useGradDefault);
                    if(fmtPrefix != null)
                        we.setArgumentValue(4230, fmtPrefix);
                    if(gradColors != null)
                        we.setArgumentValue(4224, gradColors);
                    we.setArgumentValue(4006, String.valueOf(unitKeyInt));
                    we.setArgumentValue(4007, String.valueOf(rowInt));
                    we.setArgumentValue(4109, String.valueOf(unitLevelInt));
                    we.setArgumentValue(4108, String.valueOf(colInt));
                    if(com.ralrerix.utils.StringUtils.isNotEmpty(formatString))
                        we.setArgumentValue(4126, formatString);
                    StringRequestKeys strKeys = new StringRequestKeys(we, 352);
                    targetVB.handleRequest(strKeys);
                }
            }
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "updateFillColor");
        }
    }

    /**
     * Flips one font property, bold, italic or underline by the caller's choice, at the target
     * position. It reads the current value from the format objects, inverts it and sends event
     * 4096015 with the inverted value in eventArgIndex. Parse failure, an invalid unit level or a
     * missing view each end the method with nothing sent.
     */
    private void toggleFontProperty(WebEvent e, WebComponent targetBean, RequestKeys rk, String propertyName, int eventArgIndex)
        throws WebException
    {
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "toggleFontProperty", new Object[] {
                e, targetBean, rk, propertyName, String.valueOf(eventArgIndex)
            });
        try
        {
            String unitKey = rk.getValue(e.getArgumentName(78001));
            String row = rk.getValue(e.getArgumentName(78002));
            String col = rk.getValue(e.getArgumentName(78003));
            String unitType = rk.getValue(e.getArgumentName(78004));
            String unitLvl = rk.getValue(e.getArgumentName(78005));
            String formatString = rk.getValue(e.getArgumentName(78015));
            int unitKeyInt = -1;
            int rowInt = -1;
            int colInt = -1;
            int unitLevelInt = -1;
            try
            {
                unitKeyInt = Integer.parseInt(row);
                rowInt = Integer.parseInt(col);
                colInt = Integer.parseInt(unitType);
                unitLevelInt = Integer.parseInt(unitLvl);
            }
            catch(Exception ne)
            {
                return;
            }
            // colInt holds the parsed unit type here, which is what isUnitLevelValid tests;
            // positions it rejects are skipped silently.
            if(!isUnitLevelValid(colInt, unitLevelInt))
                return;
            ViewBean targetVB = getTargetViewBean(targetBean, unitKey);
            if(targetVB != null)
            {
                // "-2" is the default when no value can be resolved, and
                // invertBooleanPropertyValue turns it into 1, so an unset property is switched on.
                String defaultValue = String.valueOf(-2);
                ArrayList formats = GridFormatHelper.getGridFormatObjectsArray(targetVB, unitKeyInt, rowInt, colInt, unitLevelInt);
                // The comparison uses the same FormattingFont property name that the caller
                // passed, so each of the three toggles reads its own current state.
                String currentPropertyValue = GridFormatHelper.getComparedPropertyValue(targetVB, formats, "FormattingFont", propertyName, defaultValue, unitKeyInt, rowInt, unitLevelInt);
                String invertedPropertyValue = invertBooleanPropertyValue(currentPropertyValue);
                WebEvent we = targetVB.getWebEvent(4096015);
                if(we != null)
                {
                    we.setArgumentValue(4006, String.valueOf(unitKeyInt));
                    we.setArgumentValue(4007, String.valueOf(rowInt));
                    we.setArgumentValue(4109, String.valueOf(unitLevelInt));
                    we.setArgumentValue(4108, String.valueOf(colInt));
                    if(com.ralrerix.utils.StringUtils.isNotEmpty(formatString))
                        we.setArgumentValue(4126, formatString);
                    // The toggled value is written last, into the argument chosen by the caller,
                    // such as 4043 for Bold.
                    we.setArgumentValue(eventArgIndex, invertedPropertyValue);
                    StringRequestKeys strKeys = new StringRequestKeys(we, 352);
                    targetVB.handleRequest(strKeys);
                }
            }
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "toggleFontProperty");
        }
    }

    /**
     * Maps the current value to its opposite as a string: -2 or 0 gives "1", 1 gives "0", and any
     * other number gives "0". Unparseable text goes through fixInt's -2 default and so also gives
     * "1".
     */
    private String invertBooleanPropertyValue(String boolVal)
    {
        int retVal = 0;
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "invertBooleanPropertyValue", boolVal);
        try
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.entering("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "invertBooleanPropertyValue", boolVal);
            // fixInt with default -2 makes null and bad text behave like the unresolved default.
            int currentValue = HTTPHelper.fixInt(boolVal, -2);
            // No default case: a value other than -2, 0 or 1 leaves retVal at its initial 0.
            switch(currentValue)
            {
            case -2: 
            case 0:
                retVal = 1;
                break;

            case 1:
                retVal = 0;
                break;
            }
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting("com.ralrerix.web.app.beans.FormatToolbarEventHandler", "invertBooleanPropertyValue", String.valueOf(retVal));
        }
        return String.valueOf(retVal);
    }

    /**
     * The same class name appears as a literal in each log call above.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FormatToolbarEventHandler";
    /**
     * The uiKind values handled by setNumberFormat and buildUnitNumberFormatEvent: 0 sets category
     * 1 with locale decimals, 1 turns the separator on, 2 sets category 4 with 0 decimals and 3
     * shifts decimal places.
     */
    private static final int NUMBER_FORMAT_CURRENCY_REQUESTED = 0;
    private static final int NUMBER_FORMAT_THOUSAND_SEPARATOR_REQUESTED = 1;
    private static final int NUMBER_FORMAT_PERCENTAGE_REQUESTED = 2;
    private static final int NUMBER_FORMAT_DECIMAL_PLACES_REQUESTED = 3;

    /**
     * Reports FormatToolbarBean as the component type this handler works with; the
     * FormatToolbarBean-only branches in processRequest also check with instanceof before casting.
     */
    public Class getSupportedWebComponentType()
    {
        return FormatToolbarBean.class;
    }
}
