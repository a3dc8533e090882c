/*
 * Turns a grid formatting toolbar request into format events for a report. Value arguments, toggle
 * buttons, alignment buttons and number-format buttons are read from the request and written as
 * arguments onto WebEvent objects obtained from the toolbar's target bean. Each event is then sent
 * to that ReportBean as its own request. processRequest first records the formatted unit's axis
 * position and level on the toolbar, then processFormattingRequest fills events through the save,
 * toggle and numeric helpers and dispatches them with applyEvent. Current values come from
 * template WebFormat objects located by the getGridFormatObject overloads, and the event fields
 * plus buttonApplied are state shared between these steps.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebFormatContainer;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateMetrics;

import java.util.ArrayList;

/**
 * Event handler for a GridFormatToolbarBean component. Every private method reads the toolbar's
 * current target axis, position and level, so processRequest must update that target before
 * formatting starts.
 */
class GridFormatToolbarEventHandlerImpl extends AbstractAppComponentEventHandler
        implements EnumGridFormatToolbarEvents {
    
    /**
     * Selector passed to applyNumericFormatting to pick the branch of its switch that builds the
     * numeric format event. Increment (4) and decrement (5) share one branch that delegates to
     * processIndividualMetricNumberFormat.
     */
    private static final int ACTION_APPLY_CURRENCY_FORMAT = 1;
    private static final int ACTION_APPLY_PERCENT_FORMAT  = 2;
    private static final int ACTION_APPLY_THOUSAND_SEPARATOR = 3;
    private static final int ACTION_INCREMENT_DECIMAL_SPACES = 4;
    private static final int ACTION_DECREMENT_DECIMAL_SPACES = 5;
    
    /**
     * Source class name passed to every entering, exiting and logp call so log records from this
     * handler carry one consistent name.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.GridFormatToolbarEventHandlerImpl";

    /**
     * Event 4018 that collects font arguments. It is created lazily by savePropertyForFormatBar or
     * toggleFontPropertyFormatBar. It is not cleared at the start of processFormattingRequest, so
     * an event obtained in an earlier request on this handler is reused with the arguments already
     * on it.
     */
    private WebEvent eventFont;
    /**
     * Event 4023 filled from the 29012 color argument. When it is non-null it takes top priority
     * in the apply-flag selection of processFormattingRequest.
     */
    private WebEvent eventPattern;
    /**
     * Event 4021 whose argument 4056 holds the alignment value. It is only filled when the request
     * has no 29039 key.
     */
    private WebEvent eventAlign;
    /**
     * Reset to false at the start of processFormattingRequest and set to true by the first toggle
     * or numeric button that finds its key, so later buttons in the fixed order are skipped. The
     * alignment calls neither read nor set it.
     */
    private boolean buttonApplied;

    /**
     * Constructor
     */
    GridFormatToolbarEventHandlerImpl() {
        super();
        // The handler type is set right after the base constructor, before any request can reach
        // this instance.
        setHandlerType(33);
    }

    /**
     * Returns false without acting when requestKeys, the toolbar or its target bean is missing,
     * and also when no event can be read from the request. Event 33001 runs the formatting path;
     * any other event goes to the base class. After the switch the flag is set to true for every
     * non-null event, so the base class result is replaced.
     */
    public boolean processRequest(RequestKeys requestKeys)
            throws WebException {
        
        boolean eventHandled = false;
        // Entry and exit tracing is guarded by a FINE check so argument arrays and strings are
        // only built when tracing is on.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "processRequest", requestKeys);
        }
        
        try {
            // This cast relies on getSupportedWebComponentType declaring GridFormatToolbarBean as
            // the component type.
            GridFormatToolbarBean toolbar = (GridFormatToolbarBean) getWebComponent();
            WebEvent event;
    
            // These early returns sit inside the try, so the finally block still logs the exit
            // with false.
            if (requestKeys == null) {
                return eventHandled;
            }
            if (toolbar == null || toolbar.getTargetBean() == null) {
                return eventHandled;
            }
            
            // applyEvent later casts the same target bean to ReportBean again when it dispatches
            // each event.
            ReportBean reportBean = (ReportBean) toolbar.getTargetBean();
            event = getWebEvent(requestKeys);
    
            if (event != null) {
                switch (event.getID()) {
                case 33001:
                    
                    // Axis position and level of the unit just formatted; a missing key gives an
                    // empty string. The level string goes through HTTPHelper.fixInt with 2 as its
                    // second argument, and level 2 falls to the default branch of
                    // getGridFormatObject, which selects the container's grid format.
                    String axis = 
                        HTTPHelper.fixString(requestKeys, event.getArgumentName(29002), "");
                    String level =
                        HTTPHelper.fixString(requestKeys, event.getArgumentName(29003), "");
                    
                    //update the format bar with the most recently formatted unit
                    toolbar.setTargetAxisPosition(axis);
                    toolbar.setTargetLevel(HTTPHelper.fixInt(level, 2));
                    // The editor receives the same target as the toolbar so both beans point at
                    // the same unit; the editor is skipped when it is null.
                    GridFormatEditorBean editor = toolbar.getReportFrameBean().getGridFormatEditorBean();
                    if(editor != null) {
                        editor.setTargetAxisPosition(axis);
                        editor.setTargetLevel(HTTPHelper.fixInt(level, 2));
                    }
                    // Must run after the target is updated, because setBasicEventArguments and
                    // getGridFormatObject read the toolbar's axis, position and level, so the
                    // events and current values then refer to the newly set unit.
                    processFormattingRequest(toolbar, event, reportBean, requestKeys);
                    
                    break;
    
                default:
                    // Other event IDs are handled by the base class; its return value is replaced
                    // once the switch ends.
                    eventHandled = super.processRequest(requestKeys);
                }
                
                eventHandled = true;
            }
            else {
                eventHandled = false;
            }
        }
        finally {
            // Logging the exit in finally means early returns and exceptions are traced as well.
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME,
                                   "processRequest",
                                   String.valueOf(eventHandled));
            }
        }
        
        return eventHandled;
    }

    /**
     * Runs in four stages. First the 29004, 29005, 29010 and 29012 value arguments are copied onto
     * the font and pattern events. If the request lacks key 29039, the bold, italic, underline,
     * alignment and numeric buttons follow, and buttonApplied lets only the first toggle or
     * numeric button that applies through. One apply flag and one target value are then chosen,
     * and the events are sent to the report bean in font, alignment, numeric, pattern order.
     */
    private void processFormattingRequest(GridFormatToolbarBean formatBar,
                                          WebEvent formatToolbarEvent,
                                          ReportBean reportBean,
                                          RequestKeys requestKeys)
        throws WebException 
    {
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "processFormattingRequest",
                                new Object[] { formatBar,
                                               formatToolbarEvent,
                                               reportBean,
                                               requestKeys });
        }
        
        try {
            // Cleared for each request so the button chain starts open; the event fields are
            // deliberately left as they are.
            buttonApplied = false;
            WebFormat gridFormat;
                
            //Font related events are merged into a single eventFont
            String argName = formatToolbarEvent.getArgumentName(29004);
            // A missing key yields "-2", which savePropertyForFormatBar treats as not set and
            // skips.
            String strValue = HTTPHelper.fixString(requestKeys,
                                                   argName,
                                                   String.valueOf(-2));
            // The result is assigned back to eventFont so that the event created here is reused by
            // the 29005 and 29010 calls and by the toggles. Arguments 4042, 4045 and 4048
            // therefore accumulate on one event 4018.
            eventFont = savePropertyForFormatBar(formatBar,
                                          argName,
                                          requestKeys,
                                          eventFont,
                                          4018,
                                          4042,
                                          strValue);

            // Same pattern for 29005: its value goes into argument 4045 of the font event, which
            // is created only if the previous call left eventFont null.
            argName = formatToolbarEvent.getArgumentName(29005);
            strValue = HTTPHelper.fixString(requestKeys,
                                            argName,
                                            String.valueOf(-2));
            eventFont = savePropertyForFormatBar(formatBar,
                                          argName,
                                          requestKeys,
                                          eventFont,
                                          4018,
                                          4045,
                                          strValue);

            argName = formatToolbarEvent.getArgumentName(29012);
            strValue = HTTPHelper.fixString(requestKeys,
                                            argName,
                                            String.valueOf(-2));
            // Colors are converted before saving; the "-2" default passes through conversion
            // unchanged, so the skip rule in savePropertyForFormatBar still applies.
            strValue = convertColorHexToDecimal(strValue);
            // The pattern color uses its own event 4023 rather than eventFont.
            eventPattern = savePropertyForFormatBar(formatBar,
                                             argName,
                                             requestKeys,
                                             eventPattern,
                                             4023,
                                             4071,
                                             strValue);

            // Argument 29010 is also a color, but it is stored on the font event as 4048, unlike
            // 29012, which goes to the pattern event.
            argName = formatToolbarEvent.getArgumentName(29010);
            strValue = HTTPHelper.fixString(requestKeys,
                                            argName,
                                            String.valueOf(-2));
            strValue = convertColorHexToDecimal(strValue);
            eventFont = savePropertyForFormatBar(formatBar,
                                          argName,
                                          requestKeys,
                                          eventFont,
                                          4018,
                                          4048,
                                          strValue);
            
            // Starts empty so the apply-flag selection below sees no numeric events when the
            // button block is skipped or no numeric key is present.
            ArrayList numberEvents = new ArrayList();
            
            if (!HTTPHelper.isKeyExisting(requestKeys,
                                          formatToolbarEvent,
                                          29039)) {
                
                //toolbar buttons are only processed when this key is absent from the request
                
                gridFormat = getGridFormatObject();
                // The current format of the target unit is fetched once and shared by every toggle
                // and numeric button to derive the new value. It may be null, in which case a
                // toggle writes "1" uninverted.
                toggleFontPropertyFormatBar(formatBar,
                                            formatToolbarEvent.getArgumentName(29006),
                                            gridFormat,
                                            requestKeys,
                                            "Bold",
                                            4043);

                // Each later button runs only if no earlier one set buttonApplied. For example,
                // with both bold and italic keys in the request, only bold is toggled.
                if (!buttonApplied) {
                    toggleFontPropertyFormatBar(formatBar,
                                                formatToolbarEvent.getArgumentName(29007),
                                                gridFormat,
                                                requestKeys,
                                                "Italic",
                                                4044);
                }

                if (!buttonApplied) {
                    toggleFontPropertyFormatBar(formatBar,
                                                formatToolbarEvent.getArgumentName(29009),
                                                gridFormat,
                                                requestKeys,
                                                "Underline",
                                                4047);
                }
                
                // Each alignment button stores a fixed value (2, 3 or 4) in argument 4056 of event
                // 4021 when its key is present. These calls ignore buttonApplied. When several
                // keys are present the later call overwrites 4056, so 33003 wins with "4".
                eventAlign = savePropertyForFormatBar(formatBar,
                        formatToolbarEvent.getArgumentName(33001),
                        requestKeys,
                        eventAlign,
                        4021,
                        4056,
                        String.valueOf(2));
                eventAlign = savePropertyForFormatBar(formatBar,
                            formatToolbarEvent.getArgumentName(33002),
                            requestKeys,
                            eventAlign,
                            4021,
                            4056,
                            String.valueOf(3));
                eventAlign = savePropertyForFormatBar(formatBar,
                        formatToolbarEvent.getArgumentName(33003),
                        requestKeys,
                        eventAlign,
                        4021,
                        4056,
                        String.valueOf(4));
                
                if (!buttonApplied) {
                    // Currency button: category "1", thousand separator "1", negative display "1"
                    // and currency position "0" are fixed; decimals and symbol are left for
                    // applyNumericFormatting to resolve. Each call replaces numberEvents, and only
                    // one numeric call can get past the buttonApplied gate.
                    numberEvents = applyNumericFormatting(formatBar,
                                                          formatToolbarEvent.getArgumentName(29035),
                                                          gridFormat,
                                                          requestKeys,
                                                          ACTION_APPLY_CURRENCY_FORMAT,
                                                          String.valueOf(1),
                                                          String.valueOf(1),
                                                          null,
                                                          0,
                                                          null,
                                                          String.valueOf(0),
                                                          String.valueOf(1));
                }
                
                if (!buttonApplied) {
                    // Percent button: category "4", no thousand separator and decimals forced to
                    // "0"; symbol and position come from the current format.
                    numberEvents = applyNumericFormatting(formatBar,
                                                          formatToolbarEvent.getArgumentName(33004),
                                                          gridFormat,
                                                          requestKeys,
                                                          ACTION_APPLY_PERCENT_FORMAT,
                                                          String.valueOf(4),
                                                          String.valueOf(0),
                                                          "0",
                                                          0,
                                                          null,
                                                          null,
                                                          String.valueOf(1));
                }
                
                if (!buttonApplied) {
                    // Thousand separator button: category "0", separator "1" and decimals "0";
                    // symbol and position come from the current format.
                    numberEvents = applyNumericFormatting(formatBar,
                                                          formatToolbarEvent.getArgumentName(29038),
                                                          gridFormat,
                                                          requestKeys,
                                                          ACTION_APPLY_THOUSAND_SEPARATOR,
                                                          String.valueOf(0),
                                                          String.valueOf(1),
                                                          "0",
                                                          0,
                                                          null,
                                                          null,
                                                          String.valueOf(1));
                }
                
                if (!buttonApplied) {
                    // Increment passes no fixed values, only a delta of +1, so every setting is
                    // read from the current format before the per-metric path runs.
                    numberEvents = applyNumericFormatting(formatBar,
                                                          formatToolbarEvent.getArgumentName(33005),
                                                          gridFormat,
                                                          requestKeys,
                                                          ACTION_INCREMENT_DECIMAL_SPACES,
                                                          null,
                                                          null,
                                                          null,
                                                          1,
                                                          null,
                                                          null,
                                                          null);
                }
                
                if (!buttonApplied) {
                    // Decrement mirrors increment with a delta of -1.
                    numberEvents = applyNumericFormatting(formatBar,
                                                          formatToolbarEvent.getArgumentName(33006),
                                                          gridFormat,
                                                          requestKeys,
                                                          ACTION_DECREMENT_DECIMAL_SPACES,
                                                          null,
                                                          null,
                                                          null,
                                                          -1,
                                                          null,
                                                          null,
                                                          null);
                }
            }
            
            // At most one of these flags becomes true, in the priority pattern, numeric,
            // alignment, font. Every non-null event is still dispatched, carrying its flag as
            // argument 4110.
            boolean applyFont = false;
            boolean applyAlign = false;
            boolean applyNF = false;
            boolean applyPattern = false;
            
            // Target value from argument 29043, empty if missing. It is attached to exactly one
            // event, chosen in the reverse priority: font, alignment, numeric, pattern.
            String strTarget = HTTPHelper.fixString(requestKeys,
                    formatToolbarEvent.getArgumentName(29043),       
                    "");

            String fontValue = null;
            String nfValue = null;
            String alignValue = null;
            String patternValue = null;
            
            // Example: a request with both a font value and a pattern color gives applyPattern
            // true and applyFont false, while the target string goes to the font event. The font
            // event is sent with 4110 "false" and 4126 set, and the pattern event with 4110 "true"
            // and no 4126.
            if(eventPattern != null) {
                applyPattern = true;                    
            }

            else if(numberEvents.size() > 0) {
                applyNF = true;
            }
            
            else if(eventAlign !=null) {
                applyAlign = true;
            }

            else if (eventFont != null) {
                applyFont = true;
            }

            // Since eventFont may hold an event from an earlier request, this chain can pick the
            // font event even when the current request set no font value.
            if (eventFont != null) {
                fontValue = strTarget;
            }
            else if(eventAlign != null) {
                alignValue = strTarget;
            }
            
            else if(numberEvents.size() > 0) {
                nfValue = strTarget; 
            }
            else if(eventPattern != null) {
                patternValue = strTarget;
            }

            // Events are dispatched one at a time as separate requests, and applyEvent ignores
            // null events. Font and alignment get their unit arguments added here.
            applyEvent(eventFont, applyFont, fontValue, true);
            applyEvent(eventAlign, applyAlign, alignValue, true);
            for (int i=0; i<numberEvents.size(); i++) {
                // includedUnitInfo is false because the numeric paths already set arguments 4006,
                // 4007, 4108 and 4109 on each numeric event, per metric where needed.
                applyEvent((WebEvent)numberEvents.get(i), applyNF, nfValue, false);
                nfValue = null; //Just Apply the nfValue once ( and not for every event)
            }
            
            // The pattern event is sent last, after all numeric events.
            applyEvent(eventPattern, applyPattern, patternValue, true);
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME,
                                   "processFormattingRequest");
            }
        }
    }

    /**
     * Sets argument 4110 to "true" or "false", optionally adds the unit arguments and the target
     * value, then wraps the event in StringRequestKeys with 352 and passes it to the target
     * ReportBean's handleRequest. A null event is ignored, and exceptions from handleRequest
     * propagate after the exit is logged.
     */
    private void applyEvent(WebEvent event, boolean isApply, String strValue, boolean includedUnitInfo) throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "applyEvent",
                                new Object[] { event,
                String.valueOf(isApply),
                String.valueOf(includedUnitInfo)});
        }
        
        try {
            if (event != null) {
                if(includedUnitInfo) {
                    setBasicEventArguments(event);
                }
                event.setArgumentValue(4110, String.valueOf(isApply));
                
                // Null or empty values are not written, so an event object reused from an earlier
                // request keeps any 4126 value already set on it.
                if (strValue != null && strValue.length() > 0) {
                    event.setArgumentValue(4126, strValue);
                }
                        
                //pass the format request on to the report bean
                StringRequestKeys sKeys = new StringRequestKeys(event, 352);
                ((ReportBean)((GridFormatToolbarBean) getWebComponent()).getTargetBean()).handleRequest(sKeys);
            }
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME,
                                   "applyEvent");
            }
        }
    }

    /**
     * Builds the numeric format event for one button when its key is in the request. A null string
     * parameter means the value is read from the current grid format, while a non-null one is
     * forced. intDecimalPrecisionDelta is added to the decimals and the result is clamped to
     * 0..10. Returns an empty list when the key is absent or event 4020 is unavailable; otherwise
     * it returns one event, or for increment and decrement the list from
     * processIndividualMetricNumberFormat.
     */
    private ArrayList applyNumericFormatting(GridFormatToolbarBean formatBar,
                                             String eventArgName,
                                             WebFormat gridFormat,
                                             RequestKeys requestKeys,
                                             int formatAction,
                                             String strFormatCategory,
                                             String strUseThousandSeparator,
                                             String strDecimalPrecision,
                                             int intDecimalPrecisionDelta,
                                             String strCurrencySymbol,
                                             String strCurrencyDisplaySite,
                                             String strNegativeNumberDisplay)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "applyNumericFormatting",
                                new Object[] { formatBar,
                                               eventArgName,
                                               gridFormat,
                                               requestKeys,
                                               String.valueOf(formatAction),
                                               strFormatCategory,
                                               strUseThousandSeparator,
                                               strDecimalPrecision,
                                               String.valueOf(intDecimalPrecisionDelta),
                                               strCurrencySymbol,
                                               strCurrencyDisplaySite,
                                               strNegativeNumberDisplay });
        }
        
        ArrayList arrayList = new ArrayList();
        WebEvent numericFormatEvent = null;
        String szVal = null;
        // Property group in the WebFormat from which every numeric setting is read.
        String groupName = "FormattingNumber";
    
        if (HTTPHelper.isKeyExisting(requestKeys,
                                     eventArgName)) 
        {
    
            // Setup up the webevents - possibly a few depending on the unittype
            numericFormatEvent = formatBar.getTargetBean().getWebEvent(4020);
            // buttonApplied is set as soon as event 4020 exists, so the remaining buttons are
            // skipped even if the per-metric path later returns an empty list.
            if (numericFormatEvent != null) {
                
                // once a numeric button is applied, no further buttons are processed
                buttonApplied = true;
                
                // Each null parameter is filled from the current format's FormattingNumber group,
                // falling back to a fixed or locale default when the format has no value.
                if (strFormatCategory == null) {
                    szVal = GridFormatHelper.getPropertyValue(gridFormat,
                                                              groupName,
                                                              "Category",
                                                              String.valueOf(0));
                    strFormatCategory = szVal;
                }
                
                if (strUseThousandSeparator == null) {
                    szVal = GridFormatHelper.getPropertyValue(gridFormat,
                                                              groupName,
                                                              "ThousandSeparator",
                                                              String.valueOf(0));
                    // A stored separator of "-1" is normalised to "1" by dropping the sign; any
                    // other value, including "0", is kept as is.
                    if ( szVal.length() > 1 && "-1".equals(szVal)) {
                        szVal= szVal.substring(1);
                    }
                    strUseThousandSeparator = szVal;
                }
                
                AppContext appContext = formatBar.getAppContext();
                // Locale-specific defaults: the first is the fallback for CurrencySymbol and the
                // second for DecimalPlaces. The currency branch also uses both in place of the
                // current values.
                String strLocale = GridFormatHelper.getNumberDateLocale(appContext);
                String strDefaultCurrencySymbol = GridFormatHelper.getDefaultNumberDateDescriptor(appContext,
                                                                                                  strLocale,
                                                                                                  "mstrWeb.2369");
                String strDefaultDecimalPrecision = GridFormatHelper.getDefaultNumberDateDescriptor(appContext,
                                                                                                    strLocale,
                                                                                                    "mstrWeb.2472");
                
                if (strDecimalPrecision == null) {
                    szVal = GridFormatHelper.getPropertyValue(gridFormat,
                                                              groupName,
                                                              "DecimalPlaces",
                                                              strDefaultDecimalPrecision);
                    strDecimalPrecision = szVal;
                }
                
                // Worked example: stored "2" with delta +1 gives 3; stored "10" with +1 gives 11,
                // clamped to 10; stored "0" with -1 gives -1, clamped to 0. The string is parsed
                // by HTTPHelper.fixInt with 0 as its second argument.
                int intDecimalPrecision = HTTPHelper.fixInt(strDecimalPrecision, 0) + intDecimalPrecisionDelta;
                if (intDecimalPrecision < 0) 
                    intDecimalPrecision = 0; 
                else if (intDecimalPrecision > 10)
                    intDecimalPrecision = 10;
                
                String strFixedDecimalPrecision = String.valueOf(intDecimalPrecision);
                
                if (strCurrencySymbol == null) {
                    szVal = GridFormatHelper.getPropertyValue(gridFormat,
                                                              groupName,
                                                              "CurrencySymbol",
                                                              strDefaultCurrencySymbol);
                    strCurrencySymbol = szVal;
                }
                
                if (strCurrencyDisplaySite == null) {
                    szVal = GridFormatHelper.getPropertyValue(gridFormat,
                                                              groupName,
                                                              "CurrencyPosition",
                                                              String.valueOf(0));
                    strCurrencyDisplaySite = szVal;
                }
                
                if (strNegativeNumberDisplay == null) {
                    szVal = GridFormatHelper.getPropertyValue(gridFormat,
                                                              groupName,
                                                              "NegativeNumbers",
                                                              String.valueOf(1));
                    strNegativeNumberDisplay = szVal;
                }
                
                //construct the full format
                String strFormat = GridFormatHelper.constructNumberFormat(strFormatCategory,
                                                                          strUseThousandSeparator,
                                                                          strFixedDecimalPrecision,
                                                                          strCurrencySymbol,
                                                                          strCurrencyDisplaySite,
                                                                          strNegativeNumberDisplay,
                                                                          "");
                
                //set the important parameters in the event
                numericFormatEvent.setArgumentValue(4050,
                                                    strFormatCategory);
                
                // The category argument is set for every action before branching. The generic
                // strFormat built above reaches the event only through the increment and decrement
                // branch.
                switch (formatAction)
                {
                case ACTION_APPLY_CURRENCY_FORMAT:
                    // The currency format is rebuilt with the locale default decimals and symbol
                    // rather than the values read from the current format, so applying currency
                    // resets both. This branch writes every number setting onto the event.
                    strFormat = GridFormatHelper.constructNumberFormat(strFormatCategory,
                                                                       strUseThousandSeparator,
                                                                       strDefaultDecimalPrecision,
                                                                       strDefaultCurrencySymbol,
                                                                       strCurrencyDisplaySite,
                                                                       strNegativeNumberDisplay,
                                                                       "");
                    
                    numericFormatEvent.setArgumentValue(4054,
                    		strCurrencyDisplaySite );
                    numericFormatEvent.setArgumentValue(4053,
                                                        strDefaultCurrencySymbol);
                    numericFormatEvent.setArgumentValue(4051,
                                                        strDefaultDecimalPrecision);
                    numericFormatEvent.setArgumentValue(4055,
                    		strFormat);
                    numericFormatEvent.setArgumentValue(4111,
                                                        strNegativeNumberDisplay);
                    numericFormatEvent.setArgumentValue(4052,
                                                        strUseThousandSeparator);
                    setBasicEventArguments(numericFormatEvent);
                    arrayList.add(numericFormatEvent);                  
                    break;
                case ACTION_APPLY_PERCENT_FORMAT:
                    // The percent format uses the clamped precision, which is always 0 here
                    // because the caller forces "0" with a delta of 0.
                    strFormat = GridFormatHelper.constructNumberFormat(strFormatCategory,
                                                                       strUseThousandSeparator,
                                                                       strFixedDecimalPrecision,
                                                                       strCurrencySymbol,
                                                                       strCurrencyDisplaySite,
                                                                       strNegativeNumberDisplay,
                                                                       "");
                    
                    numericFormatEvent.setArgumentValue(4051,
                                                        strFixedDecimalPrecision);
                    numericFormatEvent.setArgumentValue(4055,
                                                        strFormat);
                    numericFormatEvent.setArgumentValue(4111,
                                                        strNegativeNumberDisplay);
                    setBasicEventArguments(numericFormatEvent);
                    arrayList.add(numericFormatEvent);
                    break;
                    
                case ACTION_APPLY_THOUSAND_SEPARATOR:
                    // Besides the category, the thousand separator branch sets only the format
                    // string and the separator flag.
                    numericFormatEvent.setArgumentValue(4055,
                                                        GridFormatHelper.constructNumberFormat(strFormatCategory,
                                                                                               strUseThousandSeparator,
                                                                                               strFixedDecimalPrecision,
                                                                                               strCurrencySymbol,
                                                                                               strCurrencyDisplaySite,
                                                                                               strNegativeNumberDisplay,
                                                                                               ""));
                    numericFormatEvent.setArgumentValue(4052,
                                                        strUseThousandSeparator);
                    setBasicEventArguments(numericFormatEvent);
                    arrayList.add(numericFormatEvent);
                    break;
                    
                case ACTION_INCREMENT_DECIMAL_SPACES:
                case ACTION_DECREMENT_DECIMAL_SPACES:
                    // Decimal changes go through the per-metric path, whose list replaces the
                    // empty arrayList. That list may hold several events, or after an internal
                    // error an empty or partial list.
                    arrayList = processIndividualMetricNumberFormat(formatBar,
                                                                    strUseThousandSeparator,
                                                                    strFixedDecimalPrecision,
                                                                    intDecimalPrecisionDelta,
                                                                    strDefaultDecimalPrecision,
                                                                    strDefaultCurrencySymbol,
                                                                    strCurrencyDisplaySite,
                                                                    strFormat);
                    break;
                    
                // An unknown action returns an empty list, even though buttonApplied is already
                // true.
                default:
                    break;
                }
            }
        }
    
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                               "applyNumericFormatting",
                               arrayList);
        }
        
        return arrayList;
    }

    /**
     * Builds decimal-change events for the toolbar's current target. When the target's unit type
     * is 6 or 7, one event per template metric is built from that metric's own stored settings
     * plus the delta, so each metric keeps its own category, symbol and position. Any other unit
     * type gets a single event with the caller's clamped precision and prebuilt format. Exceptions
     * are logged at WARNING and the list built so far is returned.
     */
    private ArrayList processIndividualMetricNumberFormat(GridFormatToolbarBean targetBean,
                                                          String strUseThousandSeparator,
                                                          String strFixedDecimalPrecision,
                                                          int intDecimalPrecisionDelta,
                                                          String strDefaultDecimalPrecision,
                                                          String strDefaultCurrencySymbol,
                                                          String strDefaultCurrencyDisplaySite,
                                                          String strFormat) 
    {
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "processIndividualMetricNumberFormat",
                                new Object[] { targetBean,
                                               strUseThousandSeparator,
                                               strFixedDecimalPrecision,
                                               String.valueOf(intDecimalPrecisionDelta),
                                               strDefaultDecimalPrecision,
                                               strDefaultCurrencySymbol,
                                               strDefaultCurrencyDisplaySite,
                                               strFormat });
        }
        
        String groupName = "FormattingNumber";
        
        int intTargetAxis = targetBean.getTargetAxis();
        int intTargetPosition = targetBean.getTargetPosition();
        int intTargetLevel = targetBean.getTargetLevel();
        // The unit type is derived from the target axis and position and chooses between the
        // per-metric branch and the single-event branch.
        int intUnitType = GridFormatHelper.getUnitType(intTargetAxis, intTargetPosition);
        
        ArrayList arrayList = null; 
        
        try {
            arrayList = new ArrayList();
            switch (intUnitType) {
            case 7:
            case 6:
                // The template is taken from the report bean behind the toolbar. A null template
                // throws on the next line and ends in the catch below, returning an empty list.
                WebTemplate webTemplate = GridFormatHelper.getGridTemplate((ReportBean)targetBean.getTargetBean());
                if (webTemplate.hasMetrics()) {
                    WebTemplateMetrics metrics = webTemplate.getTemplateMetrics(); 
                    for (int i = 0; i < metrics.size(); i++) {
                        int intAxis = -1;
                        int intUnitIndex = i;
                        // Format of metric i: axis i with position -1 reaches the final else of
                        // getGridFormatObject, which calls GridFormatHelper.getMetric(template,
                        // i). The toolbar's level then picks the header, subtotal or grid format.
                        WebFormat subgridFormat = getGridFormatObject(intUnitIndex,
                                                                      intAxis,
                                                                      targetBean.getTargetLevel());
                        // Each metric requests event 4020 from the target bean and fills it from
                        // that metric's own values.
                        WebEvent numericEvent = targetBean.getTargetBean().getWebEvent(4020);
                        
                        String strFormatCat = GridFormatHelper.getPropertyValue(subgridFormat,
                                                                                groupName,
                                                                                "Category",
                                                                                String.valueOf(0));
                        numericEvent.setArgumentValue(4050,
                                                      strFormatCat);
                        // The separator falls back to the caller's value, and "-1" is then
                        // normalised to "1" as in applyNumericFormatting.
                        String strThousandSep = GridFormatHelper.getPropertyValue(subgridFormat,
                                                                                  groupName,
                                                                                  "ThousandSeparator",
                                                                                  strUseThousandSeparator);
                        if (strThousandSep.length()>1 && "-1".equals(strThousandSep)){
                            strThousandSep = strThousandSep.substring(1);
                        }
                        
                        int intDecimals = HTTPHelper.fixInt(GridFormatHelper.getPropertyValue(subgridFormat,
                                                                                              groupName,
                                                                                              "DecimalPlaces",
                                                                                              "0"),
                                                            0);
                        // The delta is added to this metric's own stored decimal places (default
                        // "0"), not to the caller's precision; a metric stored at 4 becomes "5" on
                        // increment.
                        intDecimals += intDecimalPrecisionDelta;
                        String strDecimals = String.valueOf(intDecimals);
                        numericEvent.setArgumentValue(4051,
                                                      strDecimals);
    
                        String strCurrencySym = GridFormatHelper.getPropertyValue(subgridFormat,
                                                                                  groupName,
                                                                                  "CurrencySymbol",
                                                                                  strDefaultCurrencySymbol);
                        String strCurrencySite = GridFormatHelper.getPropertyValue(subgridFormat,
                                                                                   groupName,
                                                                                   "CurrencyPosition",
                                                                                   strDefaultCurrencyDisplaySite);
                        String strCurrencyNegNum = GridFormatHelper.getPropertyValue(subgridFormat,
                                                                                     groupName,
                                                                                     "NegativeNumbers",
                                                                                     String.valueOf(1));
                        
                        String szFormatString = GridFormatHelper.constructNumberFormat(strFormatCat,
                                                                                       strThousandSep,
                                                                                       strDecimals,
                                                                                       strCurrencySym,
                                                                                       strCurrencySite,
                                                                                       strCurrencyNegNum,
                                                                                       "");
                        
                        // Unit arguments are written directly instead of through
                        // setBasicEventArguments because they describe metric i rather than the
                        // toolbar's target: 4006 "0", 4007 i, and 4108 the type from
                        // getUnitType(i, -1). Only the level comes from the toolbar.
                        int intType = GridFormatHelper.getUnitType(intUnitIndex,
                                                                   intAxis);
                        numericEvent.setArgumentValue(4006, "0");
                        numericEvent.setArgumentValue(4007, String.valueOf(intUnitIndex));
                        numericEvent.setArgumentValue(4108, String.valueOf(intType));
                        numericEvent.setArgumentValue(4109,
                                                      String.valueOf(intTargetLevel));
                        numericEvent.setArgumentValue(4051,
                                                      strDecimals);
                        numericEvent.setArgumentValue(4055,
                                                      szFormatString);
                        arrayList.add(numericEvent);
                    }
                }
                
                break;
            default:
                // For non-metric targets a single event is built with the caller's clamped
                // precision, the generic format and the unit arguments of the toolbar's target.
                WebEvent numericEvent = targetBean.getTargetBean().getWebEvent(4020);
                numericEvent.setArgumentValue(4051,
                                              strFixedDecimalPrecision);
                numericEvent.setArgumentValue(4055,
                                              strFormat);
                setBasicEventArguments(numericEvent);
                arrayList.add(numericEvent);
                break;
            }
        }
        catch (Exception e) {
            // Errors are not rethrown; the caller dispatches whatever events were added before the
            // failure.
            Log.logger.logp(Level.WARNING,
                            CLASS_NAME,
                            "processIndividualMetricNumberFormat",
                            "Error while processing metric format: " + e.getMessage());
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                               "processIndividualMetricNumberFormat",
                               arrayList);
        }
        
        return arrayList;
    }

    /**
     * When eventArgName is in the request, writes the inverted value of a font property into
     * argument formatToolbarArg of eventFont and sets buttonApplied. The current value comes from
     * gridFormat. If gridFormat uses the default for that property and the target position is 0 or
     * -9999, the axis-level format found with bypassTmplUnit true is read instead. Without a
     * gridFormat, "1" is written uninverted.
     */
    private void toggleFontPropertyFormatBar(GridFormatToolbarBean formatBar,
                                             String eventArgName,
                                             WebFormat gridFormat,
                                             RequestKeys requestKeys,
                                             String property,
                                             int formatToolbarArg)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "toggleFontPropertyFormatBar",
                                new Object[] { formatBar,
                                               eventArgName,
                                               gridFormat,
                                               requestKeys,
                                               property,
                                               String.valueOf(formatToolbarArg) });
        }
        
        if (HTTPHelper.isKeyExisting(requestKeys, eventArgName)) {
            String szVal = String.valueOf(1);
            if (gridFormat != null) {
                // Example: gridFormat uses the default for Bold, the target position is 0, and the
                // axis format stores Bold "1", so szVal becomes "1" and is written as "0". If the
                // axis format also uses the default, szVal stays at its initial "1" and is
                // likewise written as "0".
                if (GridFormatHelper.getPropertyUseDefault(gridFormat,
                                                           "FormattingFont",
                                                           property) && 
                        (formatBar.getTargetPosition() == 0 ||  formatBar.getTargetPosition() == -9999) ) 
                {
                    
                    //grab the value from the grid object (grid, column, row depending on level)
                    int intAxisUse = formatBar.getTargetAxis();
                    // Position -9999 always reads axis 1, just as getGridFormatObject maps that
                    // position to axis 1.
                    if (formatBar.getTargetPosition() == -9999) {
                        intAxisUse = 1;
                    }
                    // bypassTmplUnit true skips the template unit, so with position 0 the lookup
                    // returns the axis container itself.
                    WebFormat altFormat = getGridFormatObject(intAxisUse,
                                                              0,
                                                              formatBar.getTargetLevel(),
                                                              true);
                    if (!GridFormatHelper.getPropertyUseDefault(altFormat,
                                                                "FormattingFont",
                                                                property)) {
                        
                        //formatgrid does not use default so obtain the actual value
                        szVal = GridFormatHelper.getPropertyValue(altFormat,
                                                                  "FormattingFont",
                                                                  property);
                    }
                }
                else {
                    
                    //get the current value and invert the value
                    szVal = GridFormatHelper.getPropertyValue(gridFormat,
                                                              "FormattingFont",
                                                              property);
                }
                
                // Inversion maps "0" and "-2" to "1", and "1" to "0"; see
                // invertBooleanPropertyValue.
                szVal = invertBooleanPropertyValue(szVal);
            }
            
            // The eventFont should have been extracted earlier
            // if not then go get it!
            if (eventFont == null) {
                // Event 4018 is requested here only when no value argument created it earlier; the
                // result stays in eventFont for the dispatch stage.
                eventFont = formatBar.getTargetBean().getWebEvent(4018);
            } 
            if (eventFont != null) {
                // buttonApplied is set only when an event exists, so a missing 4018 lets the next
                // button run.
                buttonApplied = true;
                eventFont.setArgumentValue(formatToolbarArg, szVal);
            } 
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                               "toggleFontPropertyFormatBar");
        }
    }
    
    
    /**
     * Writes strValue into argument formatToolbarArg of the given event when eventArgName is in
     * the request and strValue is neither null nor "-2", creating event eventID from the target
     * bean on first use. Returns the event passed in, the newly created one, or null. Example:
     * keys 29004 and 29005 both present give one event 4018 with 4042 and 4045 set.
     */
    private WebEvent savePropertyForFormatBar(GridFormatToolbarBean formatBar,
                                             String eventArgName,
                                             RequestKeys requestKeys,
                                             WebEvent event,
                                             int eventID,
                                             int formatToolbarArg,
                                             String strValue)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "savePropertyForFormatBar",
                                new Object[] { formatBar,
                                               eventArgName,
                                               requestKeys,
                                               event, 
                                               String.valueOf(eventID),
                                               String.valueOf(formatToolbarArg), 
                                               strValue});
        }
        
        if (HTTPHelper.isKeyExisting(requestKeys, eventArgName)) {
            // "-2" is the not-set default used in processFormattingRequest, so a key present with
            // that value neither creates nor changes an event.
            if(strValue!= null && (!strValue.equals(String.valueOf(-2)))) {
                    if(event == null)
                        event = formatBar.getTargetBean().getWebEvent(eventID);
                    if (event != null) {
                        event.setArgumentValue(formatToolbarArg, strValue);
                    }
            }
            }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                               "savePropertyForFormatBar",
                               event);
        }
        return event;
    }
    
    /**
     * Parses szVal with -2 as the second argument to fixInt and returns "1" for 0 or -2, "0" for
     * 1, and "0" for any other number.
     */
    private String invertBooleanPropertyValue(String szVal) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "invertBooleanPropertyValue",
                                szVal);
        }
    
        int intVal = HTTPHelper.fixInt(szVal,
                                       -2);
        
        int newVal = 0;
        switch (intVal) {
        case 0:
        case -2:
            newVal = 1;
            break;
        case 1:
            newVal = 0;
            break;
        default:
            break;
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                               "invertBooleanPropertyValue",
                               String.valueOf(newVal));
        }
        
        return String.valueOf(newVal);
    }
    
    /**
     * Find the corresponding grid format object for the given axis, position
     * and level.
     */
    private WebFormat getGridFormatObject(int axis, int position, int level) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "getGridFormatObject",
                                new Object[] { String.valueOf(axis),
                                               String.valueOf(position),
                                               String.valueOf(level) });
        }
        
        // Delegates with bypassTmplUnit false, so a template unit is preferred over its axis.
        WebFormat format = getGridFormatObject(axis, position, level, false);
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                               "getGridFormatObject",
                               format);
        }
        
        return format;
    }
    
    /**
     * Finds the container for axis and position in the template of the toolbar's target and
     * returns its format for level: 1 header, 3 subtotal header, 4 subtotal grid, anything else
     * the grid format. Returns null when there is no template, axis is negative, or no container
     * is found.
     */
    private WebFormat getGridFormatObject(int axis, int position, int level, boolean bypassTmplUnit)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "getGridFormatObject",
                                new Object[] { String.valueOf(axis),
                                               String.valueOf(position),
                                               String.valueOf(level),
                                               String.valueOf(bypassTmplUnit) });
        }
    
        /*
         * Lookup the appropriate axis and unit in the template.
         */
        WebFormat gridFormat = null;
        WebFormatContainer container = null;
        WebTemplate webTemplate;
        
        // The template is looked up again on every call through the toolbar's target bean; the
        // shorter overloads all end here.
        webTemplate = GridFormatHelper.getGridTemplate(((GridFormatToolbarBean)getWebComponent()).getTargetBean());
        if (webTemplate != null) {
            if (axis >= 0) {
                if (position == 0) {
                    // With bypassTmplUnit false, unit 1 of the axis is tried first; the axis
                    // fallback runs when that lookup returns null or was skipped.
                    if(!bypassTmplUnit)
                        container = GridFormatHelper.getTemplateUnit(webTemplate, axis, 1);
                    if (container == null) {
                        // fall back to the axis
                        container = GridFormatHelper.getAxis(webTemplate, axis);
                    }
                }
                else if (position == -9999) {
                    // Position -9999 ignores the axis argument and always uses axis 1.
                    if(!bypassTmplUnit)
                        container = GridFormatHelper.getTemplateUnit(webTemplate, 1, 1);
                    if (container == null) {
                        // fall back to the axis
                        container = GridFormatHelper.getAxis(webTemplate, 1);
                    }
                }
                else if (position == -999) {
                    // Position -999 reads metric 0 regardless of axis.
                    container = GridFormatHelper.getMetric(webTemplate, 0);
                }
                else if (position > 0) {
                    container = GridFormatHelper.getTemplateUnit(webTemplate, axis, position);
                }
                else {
                    // Any remaining negative position, such as -1 from
                    // processIndividualMetricNumberFormat, treats axis as a metric index.
                    container = GridFormatHelper.getMetric(webTemplate, axis);
                }
            }
            
            if (container != null) {
                switch (level) {
                case 1:
                    gridFormat = container.getHeaderFormat();
                    break;
                    
                case 3:
                    gridFormat = container.getSubtotalHeaderFormat();
                    break;
                    
                case 4:
                    gridFormat = container.getSubtotalGridFormat();
                    break;
                    
                default:
                    gridFormat = container.getGridFormat();
                    break;
                }
            }
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                               "getGridFormatObject",
                               gridFormat);
        }
        
        return gridFormat;
    }

    /**
     * Format of the toolbar's current target, the starting value for every toggle and numeric
     * button; the template unit is not bypassed.
     */
    private WebFormat getGridFormatObject()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "getGridFormatObject");
        }    
        
        WebFormat gridFormat;
    
        GridFormatToolbarBean fBar = ((GridFormatToolbarBean)getWebComponent());
        gridFormat = getGridFormatObject(fBar.getTargetAxis(),
                                         fBar.getTargetPosition(),
                                         fBar.getTargetLevel());
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                               "getGridFormatObject",
                               gridFormat);
        }
        
        return gridFormat;
    }

    /**
     * Converts a hex color from the request to its decimal color code;
     * the not-set marker is passed through unchanged.
     */
    private String convertColorHexToDecimal(String szColorHex) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "convertColorHexToDecimal",
                                szColorHex);
        }
        
        String szColorDecimal = null;
        String szColorConverted = null;
        
        // See if this is the 'notset' setting for colors
        if (szColorHex.equals(String.valueOf(-2))) {
            szColorDecimal = String.valueOf(-2);
        }
        else {
            // Drops the first character, passes the rest through HTMLHelper.convertColorBGRtoRGB,
            // and adds "#" back before the decimal conversion.
            szColorConverted = HTMLHelper.convertColorBGRtoRGB(szColorHex.substring(1));
            szColorDecimal = HTMLHelper.convertColorHexToDecimal("#" + szColorConverted);
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                               "convertColorHexToDecimal",
                               szColorDecimal);
        }
        
        return szColorDecimal;
    }

    /**
     * Writes the unit arguments 4006, 4007, 4108 and 4109 from the toolbar's current target. For
     * unit type 2, 4006 is "0" and 4007 carries the axis; for every other type 4006 is the axis
     * and 4007 the position. Example: axis 1, position 3, level 1 with a type other than 2 gives
     * 4006 "1", 4007 "3" and 4109 "1".
     */
    private void setBasicEventArguments(WebEvent event) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "setBasicEventArguments",
                                event);
        }   
        
        GridFormatToolbarBean formatBar = ((GridFormatToolbarBean)getWebComponent());
        int intTargetAxis = formatBar.getTargetAxis();
        int intTargetPosition = formatBar.getTargetPosition();
        int intTargetLevel = formatBar.getTargetLevel();
        // The unit type is recomputed on each call from the current target, so it follows any
        // change processRequest made to the toolbar.
        int intUnitType = GridFormatHelper.getUnitType(intTargetAxis, intTargetPosition);
        
        switch (intUnitType) {
        case 2:
            event.setArgumentValue(4006, "0");
            event.setArgumentValue(4007, String.valueOf(intTargetAxis));
            break;
        default:
            event.setArgumentValue(4006, String.valueOf(intTargetAxis));
            event.setArgumentValue(4007, String.valueOf(intTargetPosition));
            break;
        }
        event.setArgumentValue(4108, String.valueOf(intUnitType));
        event.setArgumentValue(4109, String.valueOf(intTargetLevel));
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                               "setBasicEventArguments");
        }    
    }

    /**
     * Declares the component type; every cast of getWebComponent to GridFormatToolbarBean in this
     * class depends on it.
     */
    public Class getSupportedWebComponentType() {
        return GridFormatToolbarBean.class;
    }
}
