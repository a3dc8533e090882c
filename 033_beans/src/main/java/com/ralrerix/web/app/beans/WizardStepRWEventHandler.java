package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.AggregatedEventHandler;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.StringTokenizer;

/*
 * Processes the following wizard step events on the web server by building
 * a batch of report events and submitting it to the target RWBean:
 * 
 * 1. Add multiple data fields to the report - processAddMultipleDataFields
 * 
 * 2. Add multiple groupbys to the report - processAddMultipleGroupBys
 */

class WizardStepRWEventHandler extends AggregatedEventHandler {

    // Trace Info
    private final static String CLASS_NAME = "com.ralrerix.web.app.beans.WizardStepRWEventHandler";

    private WizardStepBean _wizardStepBean = null;

    /**
     * @see com.ralrerix.web.beans.EventHandler#processRequest(RequestKeys)
     */
    public boolean processRequest(RequestKeys keys) throws WebException {

        // Trace Info
        if (Log.logger.isLoggable(Level.FINE)) {
            Object[] traceParams = new Object[] {
            keys
            };
            Log.logger.entering(CLASS_NAME, "processRequest", traceParams);
        }

        boolean bHandled = false;

        // Get the current event from the request
        int iEventID = getEventID(keys);
        // The event is looked up before the -1 check, so an unknown request still reaches
        // getWebEvent; only a valid ID is dispatched.
        WebEvent targetEvent = getWebEvent(iEventID);
        if(iEventID != -1) {
            switch (iEventID) {
                // Wizard Step Events
                case 54501:
                    bHandled = processAddMultipleDataFields(targetEvent, keys);
                    break;
                case 54512:
                    bHandled = processAddMultipleGroupBys(targetEvent, keys);
                    break;
                default:
                    // Process the event with the WebBean; the method will
                    // determine if the event is relevant to the bean's
                    // processRequest()
                    bHandled = handleDefaultRequest(keys);
                    break;
            }
        }

        // Trace Info
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(bHandled));
        }
        return bHandled;
    }


    /**
     * @see com.ralrerix.web.beans.EventHandler#setWebComponent(WebComponent)
     */
    public void setWebComponent(WebComponent component) {
        // Trace Info
        if (Log.logger.isLoggable(Level.FINE)) {
            Object[] traceParams = new Object[] {
            component
            };
            Log.logger.entering(CLASS_NAME, "setWebComponent", traceParams);
        }

        super.setWebComponent(component);
        _wizardStepBean = (WizardStepBean) component;

        // Trace Info
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setWebComponent");
        }
    }


    /**
     * Processes the AddMultipleDataFields event. The existing data fields of the
     * detail section are removed and one event is built for every unit key, placing
     * the units in a grid of at most MaxColumns entries per column.
     * <br>
     * The parameters read from the request are: <li>The String of unit keys to be added,
     * separated by the unit separator character.</li>
     * <li>GroupByKey: The target the units are added to.</li>
     * <li>InitialXOffset: X offset of the first item.
     * <li>InitialYOffset: Y offset of the first item.
     * <li>XOffsetStep: Offset increment on the X axis when a new column is started.
     * <li>YOffsetStep: Offset increment on the Y axis for each item after the first one.
     * <li>MaxColumns: Number of items generated before the placement wraps.
     * 
     * @param event The WebEvent targeted by the incoming request.
     * @param request A RequestKeys object containing the parameters of the event.
     * @return True for success, false otherwise.
     */
    
    private boolean processAddMultipleDataFields(WebEvent event, RequestKeys request) {
        // Trace Info
        if (Log.logger.isLoggable(Level.FINE)) {
            Object[] traceParams = new Object[] { event, request };
            Log.logger.entering(CLASS_NAME, "processAddMultipleDataFields", traceParams);
        }

        boolean bHandled = false;

        // Retrieve event arguments
        String keys = request.getValue(event.getArgumentName(54501));
        String groupByKey = request.getValue(event.getArgumentName(54502));

        // These parses run before the null checks below, so a missing or non-numeric offset or
        // MaxColumns argument throws out of this method instead of being logged and returning
        // false.
        double dInitialOffsetX = Double.parseDouble(request.getValue(event.getArgumentName(54503)));
        double dInitialOffsetY = Double.parseDouble(request.getValue(event.getArgumentName(54504)));
        double dXOffsetStep = Double.parseDouble(request.getValue(event.getArgumentName(54505)));
        double dYOffsetStep = Double.parseDouble(request.getValue(event.getArgumentName(54506)));
        int iMaxColumns = Integer.parseInt(request.getValue(event.getArgumentName(54507)));

        /** Ignore if the target maybe null **/
        if ((keys != null) && (keys.length() > 0) && (groupByKey != null) && (_wizardStepBean != null) && (_wizardStepBean.getTargetBean() != null)) {

            RWBean rwb = (RWBean) _wizardStepBean.getTargetBean();

            /** Split the keys of the units to be added **/
            StringTokenizer rawUnitKeys = new StringTokenizer(keys, "\u001f"); //$NON-NLS-1$

            try {

                RWDefinition rwdef = rwb.getRWInstance().getDefinition();
                WebEvent refreshEvent = rwb.getWebEvent(2048003);

                StringBuffer eventbuffer = new StringBuffer("<Request><events>");
                
                // remove the existing data fields from the detail section of the report
                eventbuffer = removeDataFieldsFromDetailSection(rwb, eventbuffer);
                
                String id = String.valueOf(refreshEvent.getID());
                              
                String keyArgName = refreshEvent.getArgumentName(2048008);
                String targetArgName = refreshEvent.getArgumentName(2048007);
                String diviArgName = refreshEvent.getArgumentName(2048012);
                String yOffsetArgName = refreshEvent.getArgumentName(2048011);
                String xOffsetArgName = refreshEvent.getArgumentName(2048010);
                String lastArgName = refreshEvent.getArgumentName(2048018);

                int iCount = 1;
                // Each new data field gets a div name built from five times the definition's key
                // seed plus its position in the batch; with a seed of 10 the names run div50,
                // div51, div52 and so on.
                int keyseed = 5 * rwdef.getKeySeed();

                /** Loop through the units adding them to the grid. **/
                while (rawUnitKeys.hasMoreElements()) {

                    String unitKey = (String) rawUnitKeys.nextElement();
                    String diviname = String.valueOf(keyseed);

                    eventbuffer.append("<event id='");
                    eventbuffer.append(id);
                    eventbuffer.append("' src='");
                    eventbuffer.append("mstrWeb.rwd.rwframe.rwb.");
                    eventbuffer.append(id);
                    eventbuffer.append("' >");

                    eventbuffer.append("<args>");

                    eventbuffer.append("<arg name='");
                    eventbuffer.append(targetArgName);
                    eventbuffer.append("' v='");
                    eventbuffer.append(escapeAttributeValue(groupByKey));
                    eventbuffer.append("' />");

                    eventbuffer.append("<arg name='");
                    eventbuffer.append(diviArgName);
                    eventbuffer.append("' v='div");
                    eventbuffer.append(String.valueOf(diviname));
                    eventbuffer.append("' />");

                    eventbuffer.append("<arg name='");
                    eventbuffer.append(keyArgName);
                    eventbuffer.append("' v='");
                    eventbuffer.append(escapeAttributeValue(unitKey));
                    eventbuffer.append("' />");

                    eventbuffer.append("<arg name='");
                    eventbuffer.append(yOffsetArgName);
                    eventbuffer.append("' v='");
                    eventbuffer.append(String.valueOf(dInitialOffsetY));
                    eventbuffer.append("' />");

                    eventbuffer.append("<arg name='");
                    eventbuffer.append(xOffsetArgName);
                    eventbuffer.append("' v='");
                    eventbuffer.append(String.valueOf(dInitialOffsetX));
                    eventbuffer.append("' />");

                    eventbuffer.append("<arg name='");
                    eventbuffer.append(lastArgName);

                    // Only the final event in the batch carries 1 as its last flag; every earlier
                    // one carries 0. This is decided by peeking at the tokenizer, so the append
                    // must stay before nextElement is called again.
                    if (rawUnitKeys.hasMoreElements() == true) {
                        eventbuffer.append("' v='0' />");
                    } else {
                        eventbuffer.append("' v='1' />");
                    }

                    eventbuffer.append("</args>");
                    eventbuffer.append("</event>");

                    // Calculate the Y offset
                    dInitialOffsetY += dYOffsetStep;

                    // Check if we reached a new row.
                    if (iCount >= iMaxColumns) {
                        // The counter is reset to 0 and then raised to 1 below, so the next column
                        // again holds MaxColumns entries.
                        iCount = 0;
                        dInitialOffsetX += dXOffsetStep;
                    }
                    iCount++;
                    keyseed++;
                }
                eventbuffer.append("</events></Request>");
                WebEvent submitEvent = rwb.getWebEvent(1024001);

                if (submitEvent != null) {
                    submitEvent.setArgumentValue(1024001, eventbuffer.toString());
                    // The whole batch goes to the target bean as a single argument of one submit
                    // event; when that event is missing, nothing is sent and false is returned.
                    bHandled = rwb.handleRequest(new StringRequestKeys(submitEvent, 352));
                }

            // Log any error and proceed
            } catch (Exception e) {
                // Any failure while building or submitting the batch is logged and reported as not
                // handled; no partial batch is submitted.
                bHandled = false;
                Log.logger.logp(Level.WARNING, CLASS_NAME, "processAddMultipleDataFields", e.getMessage()); //$NON-NLS-1$
            }
        }

        // Trace Info
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "processAddMultipleDataFields", String.valueOf(bHandled));
        }

        return bHandled;
    }
    
    /**
     * Processes the AddMultipleGroupbys event. All content groupbys of the target report
     * are removed and one event is built for every entry of the request.
     * <li>The String of entries to be added, separated by the unit separator character.
     * Each entry has the form key~level.</li>
     * 
     * @param event The WebEvent targeted by the incoming request.
     * @param request A RequestKeys object containing the parameters of the event.
     * @return true for success, false otherwise.
     */
    private boolean processAddMultipleGroupBys(WebEvent event, RequestKeys request) {
        // Trace Info
        if (Log.logger.isLoggable(Level.FINE)) {
            Object[] traceParams = new Object[] { event, request };
            Log.logger.entering(CLASS_NAME, "processAddMultipleGroupBys", traceParams); //$NON-NLS-1$
        }

        boolean bHandled = false;

        // Retrieve event arguments
        String keys = request.getValue(event.getArgumentName(54512));

        /** Ignore if the target maybe null **/

        if ((keys != null) && (_wizardStepBean != null) && (_wizardStepBean.getTargetBean() != null)) {

            RWBean rwb = (RWBean) _wizardStepBean.getTargetBean();

            /** Split the entries of the groupbys to be added **/
            StringTokenizer rawUnitKeys = new StringTokenizer(keys, "\u001f"); //$NON-NLS-1$

            try {
                WebEvent refreshEvent = rwb.getWebEvent(2048002);

                // first ask for every content groupby of the target
                // report to be removed
                StringBuffer eventbuffer = new StringBuffer("<Request><events>"); //$NON-NLS-1$
                // Removals are appended before the additions so existing content groupbys are
                // cleared before the new ones are applied.
                eventbuffer = removeGroupByObjects(rwb, eventbuffer);

                String id = String.valueOf(refreshEvent.getID());
                String keyArgName = refreshEvent.getArgumentName(2048004);
                String targetArgName = refreshEvent.getArgumentName(2048005);
                String lastArgName = refreshEvent.getArgumentName(2048018);
                String tempKeys;
                String level;
                StringTokenizer newgroubybunit;
                int ilevel;

                /** Loop through the units adding them to the grid. **/
                while (rawUnitKeys.hasMoreElements()) {

                    tempKeys = (String) rawUnitKeys.nextElement();
                    // Each entry must hold a key and a level separated by '~'; an entry without
                    // both makes nextElement throw, and a non-integer level makes parseInt throw,
                    // which abandons the whole batch through the catch below.
                    newgroubybunit = new StringTokenizer(tempKeys, "~"); //$NON-NLS-1$
                    tempKeys = (String) newgroubybunit.nextElement();
                    level = (String) newgroubybunit.nextElement();
                    ilevel = Integer.parseInt(level);
                    // <event id='65672'
                    // src='mstrWeb.rwd.rwframe.rwb.65672'><args><arg name='key'
                    // v='R2CY0R2D'/><arg name='level' v='25952'/><arg
                    // name='lastEvent' v='0'/></args></event>
                    eventbuffer.append("<event id='"); //$NON-NLS-1$
                    eventbuffer.append(id);
                    eventbuffer.append("' src='"); //$NON-NLS-1$
                    eventbuffer.append("mstrWeb.rwd.rwframe.rwb.");
                    eventbuffer.append(id);
                    eventbuffer.append("' >"); //$NON-NLS-1$
                    eventbuffer.append("<args>"); //$NON-NLS-1$
                    eventbuffer.append("<arg name='"); //$NON-NLS-1$
                    eventbuffer.append(keyArgName);
                    eventbuffer.append("' v='"); //$NON-NLS-1$
                    eventbuffer.append(escapeAttributeValue(tempKeys));
                    eventbuffer.append("' />"); //$NON-NLS-1$
                    eventbuffer.append("<arg name='"); //$NON-NLS-1$
                    eventbuffer.append(targetArgName);
                    eventbuffer.append("' v='"); //$NON-NLS-1$
                    // The level is written as parsed, so no escaping is needed for it, unlike the
                    // key above.
                    eventbuffer.append(ilevel);
                    eventbuffer.append("' />"); //$NON-NLS-1$
                    eventbuffer.append("<arg name='"); //$NON-NLS-1$
                    eventbuffer.append(lastArgName);
                    if (rawUnitKeys.hasMoreElements() == true) {
                        eventbuffer.append("' v='0' />"); //$NON-NLS-1$
                    } else {
                        eventbuffer.append("' v='1' />"); //$NON-NLS-1$
                    }
                    eventbuffer.append("</args>"); //$NON-NLS-1$
                    eventbuffer.append("</event>"); //$NON-NLS-1$
                }
                eventbuffer.append("</events></Request>"); //$NON-NLS-1$
                WebEvent submitEvent = rwb.getWebEvent(1024001);

                if (submitEvent != null) {
                    submitEvent.setArgumentValue(1024001, eventbuffer.toString());
                    bHandled = rwb.handleRequest(new StringRequestKeys(submitEvent, 352));
                }

                // Log any error and proceed
            } catch (Exception e) {
                bHandled = false;
                Log.logger.logp(Level.WARNING, CLASS_NAME, "processAddMultipleGroupBys", e.getMessage()); //$NON-NLS-1$
            }
        }

        // Trace Info
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "processAddMultipleGroupBys", String.valueOf(bHandled)); //$NON-NLS-1$
        }

        return bHandled;
    }
    
    /**
     * Appends to the buffer one remove event for every content GroupBy object of the
     * dataset definition of the RWBean.
     * 
     * @param _targetBean RWBean target Bean
     * @param eventbuffer buffer the events are appended to
     * @return StringBuffer with the appended events
     */
    private StringBuffer removeGroupByObjects(RWBean _targetBean, StringBuffer eventbuffer) {
        // Trace Info
        if (Log.logger.isLoggable(Level.FINE)) {
            Object[] traceParams = new Object[] { _targetBean };
            Log.logger.entering(CLASS_NAME, "removeGroupByObjects", traceParams); //$NON-NLS-1$
        }
        try {
            RWGroupBys rwgroupbys = _targetBean.getRWInstance().getDefinition().getGroupBys();
            if (rwgroupbys != null) {

                WebEvent refreshEvent = _targetBean.getWebEvent(2048011);

                if (refreshEvent != null) {
                    int unitcount = rwgroupbys.size();
                    if (unitcount > 0) {
                        RWGroupBy rwgroupby;
                        String id = String.valueOf(refreshEvent.getID());
                        String keyArgName = refreshEvent.getArgumentName(2048006);
                        for (int i = 0; i < unitcount; i++) {
                            rwgroupby = rwgroupbys.get(i);
                            // Only groupbys whose unit is of type 2 get a remove event; null
                            // entries and other unit types are skipped.
                            if ((rwgroupby != null) && (rwgroupby.getUnit() != null) && (rwgroupby.getUnit().getType() == 2)) {
                                eventbuffer.append("<event id='");
                                eventbuffer.append(id);
                                eventbuffer.append("' src='");
                                eventbuffer.append("mstrWeb.rwd.rwframe.rwb.");
                                eventbuffer.append(id);
                                eventbuffer.append("' >");
                                eventbuffer.append("<args>");
                                eventbuffer.append("<arg name='");
                                eventbuffer.append(keyArgName);
                                eventbuffer.append("' v='");
                                // The groupby key is written without escaping, unlike the request
                                // values in the callers.
                                eventbuffer.append(rwgroupby.getKey());
                                eventbuffer.append("' />");
                                eventbuffer.append("</args>");
                                eventbuffer.append("</event>");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On failure the buffer is returned with whatever events were appended before the
            // exception.
            Log.logger.log(Level.WARNING, e.toString());

        }
        // Trace Info
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "removeGroupByObjects", eventbuffer); //$NON-NLS-1$
        }
        return eventbuffer;
    }
    
    /**
     * Appends to the buffer one remove event for every data field in the detail section
     * of the Definition associated with a given RWBean.
     * 
     * @param _targetBean RWBean target Bean
     * @param eventbuffer buffer the events are appended to
     * @return StringBuffer with the appended events.
     */
    private StringBuffer removeDataFieldsFromDetailSection(RWBean _targetBean, StringBuffer eventbuffer) {
        // Trace Info
        if (Log.logger.isLoggable(Level.FINE)) {
            Object[] traceParams = new Object[] { _targetBean };
            Log.logger.entering(CLASS_NAME, "removeDataFieldsFromDetailSection", traceParams);
        }

        RWSectionDef detailsSection = getDetailsSection(_targetBean);

        if (detailsSection != null) {

            WebEvent refreshEvent = _targetBean.getWebEvent(2048004);

            if (refreshEvent != null) {
                int n_children = detailsSection.getChildCount();

                if (n_children > 0) {
                    String id = String.valueOf(refreshEvent.getID());
                    String keyArgName = refreshEvent.getArgumentName(2048012);
                    RWUnitDef child = null;
                    for (int childno = 0; childno < n_children; childno++) {
                        child = detailsSection.getChild(childno);
                        // remove a data field
                        if (child != null && child.getType() == 106) {
                            eventbuffer.append("<event id='");
                            eventbuffer.append(id);
                            eventbuffer.append("' src='");
                            eventbuffer.append("mstrWeb.rwd.rwframe.rwb.");
                            eventbuffer.append(id);
                            eventbuffer.append("' >");
                            eventbuffer.append("<args>");
                            eventbuffer.append("<arg name='");
                            eventbuffer.append(keyArgName);
                            eventbuffer.append("' v='");
                            // The child key is written without escaping, unlike the request values
                            // in the callers.
                            eventbuffer.append(child.getKey());
                            eventbuffer.append("' />");
                            eventbuffer.append("</args>");
                            eventbuffer.append("</event>");
                        }
                    }
                }
            }
        }
        
        // Trace Info
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "removeDataFieldsFromDetailSection", eventbuffer); //$NON-NLS-1$
        }

        return eventbuffer;
    }
    
    /**
     * Encodes a value so that it can be placed inside a quoted XML attribute.
     * 
     * @param value the attribute value
     * @return the encoded value
     */
    private static String escapeAttributeValue(String value) {
        // A null value stays null, so the caller's append writes the text "null" into the
        // attribute.
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                // Both quote characters are encoded, so the value is correct inside either single-
                // or double-quoted attributes; the event XML here uses single quotes.
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&apos;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * This method returns the DetailsSection Object in a RWInstance Definition
     * 
     * @param _targetBean RWBean target Bean
     * @return the Section Object
     */

    private RWSectionDef getDetailsSection(RWBean _targetBean) {
        // Trace Info
        if (Log.logger.isLoggable(Level.FINE)) {
            Object[] traceParams = new Object[] { _targetBean };
            Log.logger.entering(CLASS_NAME, "getDetailsSection", traceParams);
        }
        RWSectionDef rwsection = null;
        try {
            if (_targetBean != null) {
                if (_targetBean.getRWInstance() != null) {
                    if (_targetBean.getRWInstance().getDefinition() != null) {
                        RWGroupBys rwgroupbys = _targetBean.getRWInstance().getDefinition().getGroupBys();
                        if (rwgroupbys != null) {
                            RWGroupBy rwgroupby;
                            int unitcount = rwgroupbys.size();
                            for (int i = 0; i < unitcount; i++) {
                                rwgroupby = rwgroupbys.get(i);
                                // Only groupbys at level 100 are searched, and the scan stops at
                                // the first one whose section holds a type 5 child.
                                if (rwgroupby.getLevel() == 100) {
                                    if (rwgroupby.getSection() != null) {
                                        for (int childno = 0; childno < rwgroupby.getSection().getChildCount(); childno++) {
                                            RWUnitDef child = rwgroupby.getSection().getChild(childno);
                                            if (child != null && child.getType() == 5) {
                                                // use the first nested section when there is one
                                                RWSectionDef section = (RWSectionDef) child;

                                                // When the found section has children, its first
                                                // child is taken as the details section; otherwise
                                                // the section itself is used.
                                                if (section.getChildCount() > 0) {
                                                    rwsection = (RWSectionDef) section.getChild(0);
                                                } else {
                                                    rwsection = section;
                                                }

                                                break;
                                            }
                                        }
                                        // Stops the outer loop once a section has been found, so
                                        // later level 100 groupbys are not searched.
                                        if (rwsection != null) {
                                            break;
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        // Trace Info
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getDetailsSection", rwsection); //$NON-NLS-1$
        }
        return rwsection;
    }

}
