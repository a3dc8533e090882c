/*
 * Turns schedules from a subscription folder into list data: it checks whether a schedule can be
 * shown, derives a view mode from its statement and target, and builds the web event that opens
 * its result. getViewMode is the hub: getExecuteEvent and getCssName both call it, and it calls
 * getScheduleTarget, which may populate the target from metadata as a side effect. getExecuteEvent
 * then branches on whether the schedule has inbox messages. If it does, it reads the newest
 * message and fills event arguments from it; if not, it uses the target and trigger ids.
 * canTransform limits the transform to subscription folder beans whose content type is 1.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.beans.GenericMultipleEvents;
import com.ralrerix.web.beans.SubscriptionFolderBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebContentStatement;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebMessages;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportStatement;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebStatement;

/**
 * @deprecated
 */
@Deprecated
abstract public class AbstractScheduleListTransform extends AbstractSubscriptionFolderBeanTransform{
	
    /**
     * Passed as the source class in every log call below, so log records from this class carry
     * this name.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractScheduleListTransform";

    /**
     * These are instance fields with constant initializers, so they count as constant expressions
     * and can be used as case labels in getExecuteEvent and getCssName. Each value must stay
     * distinct, or those switches will not compile.
     */
    protected final int VIEW_MODE_GRID = 0;
    protected final int VIEW_MODE_GRAPH = 1;
    protected final int VIEW_MODE_GRID_GRAPH = 2;
    protected final int VIEW_MODE_DOCUMENT = 3;
    protected final int VIEW_MODE_RW_DOCUMENT = 4;
    protected final int VIEW_MODE_DATAMART = 5;
    protected final int VIEW_MODE_CUBE = 6;
 
	/**
	 * Returns true only when the trigger, the request and its statement are all non-null and the
	 * statement type is 1 or 2. The schedule itself must not be null. getViewMode and
	 * getExecuteEvent use the request, statement and trigger without null checks, and this test
	 * covers exactly those.
	 */
	protected boolean isValidSchedule(WebSchedule schedule) {
        boolean valid = false;
		if (schedule.getTrigger() != null && 
            schedule.getRequest() != null &&
            schedule.getRequest().getStatement() != null) {
                boolean validType = false;
                // handle only reports and documents
			switch(schedule.getRequest().getStatement().getStatementType()) {
				// getViewMode casts type 1 to WebReportStatement, so type 1 statements must be
				// report statements.
				case 1: 
				case 2:
                    validType = true;
					break;
				default:							
					validType = false;
					break;
			}
            valid = validType;
		}
		return valid;
	}
	
	/**
	 * Casts the statement to WebContentStatement and populates the target only if it is not
	 * populated yet. If population fails, the warning is logged and the unpopulated target is
	 * still returned, so its subtype and id may be unset. One getExecuteEvent call reaches this
	 * method twice, directly and through getViewMode; the second call skips populate if the first
	 * succeeded.
	 */
	protected WebObjectInfo getScheduleTarget(WebSchedule schedule) {
        // The isLoggable guard avoids building entering/exiting records when FINE is off.
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "getScheduleTarget", schedule);
        }
		// Throws ClassCastException if the statement is not a WebContentStatement, and fails at
		// isPopulated if the target is null.
		WebObjectInfo target = ((WebContentStatement) schedule.getRequest().getStatement()).getTarget();				
			try {
				if (target.isPopulated() == false)
					target.populate();
			} catch (WebObjectsException e) {
			    Log.logger.logp(Level.WARNING, CLASS_NAME, "getScheduleTarget", "Could not populate schedule target from MD.", e);
			}
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "getScheduleTarget", target);
        }
		return target;
	}

	/**
	 * Get the id of the target message from the schedule 
	 * 
	 * @param schedule The schedule that executes the target  
	 * @return a String id for the target message.
	 */
	protected String getMessageId(WebSchedule schedule) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "getMessageId", schedule);
        }
		// Read from the content statement, not from the inbox messages that getExecuteEvent uses
		// for its message ids.
		String messageID = ((WebContentStatement) schedule.getRequest().getStatement()).getMessageID();
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "getMessageId", messageID);
        }
		return messageID;
	}
	
	/**
	 * Example: a type 1 statement with report view mode 2 gives VIEW_MODE_GRID_GRAPH (2) when the
	 * feature is available, and VIEW_MODE_GRAPH (1) when it is not. A type 2 statement whose
	 * target subtype is 14081 gives VIEW_MODE_RW_DOCUMENT (4).
	 */
	protected int getViewMode(WebSchedule schedule) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "getViewMode", schedule);
        }
	    WebStatement statement = schedule.getRequest().getStatement();
		// Fetched before the switch, so the target is populated even for statement types whose
		// branch does not read it.
		WebObjectInfo scheduleTarget = getScheduleTarget(schedule);
		int viewMode = VIEW_MODE_GRID;
		switch(statement.getStatementType()) {
		case 1:
			WebReportStatement reportStatement = (WebReportStatement) statement;
			// Report view modes 2 and 3 decide the mode before the subtype is looked at. So a
			// target with subtype 772 and report view mode 3 still gets VIEW_MODE_GRID_GRAPH, not
			// VIEW_MODE_DATAMART.
			if (reportStatement.getReportViewMode() == 2) {			    
				if (_sfb.isFeatureAvailable("graph-show-grid-graph"))
					viewMode = VIEW_MODE_GRID_GRAPH;
				else
					viewMode = VIEW_MODE_GRAPH;
			} else if (reportStatement.getReportViewMode() == 3) {
				viewMode = VIEW_MODE_GRID_GRAPH;
			} else {
			    // Only reached when the report view mode is neither 2 nor 3. Subtype 772 maps to
			    // datamart, 776 or 779 to cube, and anything else to grid.
			    if (scheduleTarget.getSubType() == 772) {
			        viewMode = VIEW_MODE_DATAMART;
			    } else if (scheduleTarget.getSubType() == 776 ||
			            scheduleTarget.getSubType() == 779) {
			        viewMode = VIEW_MODE_CUBE;
			    } else {
			        viewMode = VIEW_MODE_GRID;
			    }
			}				
			break;
		case 2:
		    if (scheduleTarget.getSubType() == 14081) {
		        viewMode = VIEW_MODE_RW_DOCUMENT;
            } else {
                viewMode = VIEW_MODE_DOCUMENT;
            }
			break;
		// Other statement types keep VIEW_MODE_GRID, which getCssName maps to "g" and
		// getExecuteEvent treats as a grid report.
		default:

			break;
		}
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "getViewMode", String.valueOf(viewMode));
        }
		return viewMode;
	}
	
	/**
	 * Returns null for a null schedule, and also when the chosen event cannot be obtained from the
	 * bean.
	 */
	protected WebEvent getExecuteEvent(WebSchedule schedule) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "getExecuteEvent", schedule);
        }
		WebEvent event = null;
        boolean hasMessages = false;
		if (schedule != null) {
			WebObjectInfo scheduleTarget = getScheduleTarget(schedule);
			int viewMode = getViewMode(schedule);			
			if (viewMode == VIEW_MODE_GRAPH && _sfb.isFeatureAvailable("graph-show-grid-graph"))
				viewMode = VIEW_MODE_GRID_GRAPH;
            WebMessages messages = null;
            try {
                // On failure the messages stay null, so the method falls through to the no-message
                // path rather than aborting.
                messages = schedule.getInboxMessages();
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getExecuteEvent", "Could not get inbox messages from the schedule.", e);
            } 
            // These defaults never reach an event: every branch that reads them runs only when
            // hasMessages is true, and hasMessages is set only after they are overwritten.
            String messageId = "";
            String objectId = "";
            int stateId = 0;
            if (messages != null && messages.size() > 0) {		
                // sort the messages to get the latest on top
                messages.sort(7, false);
                // All three ids come from entry 0 after the sort, so they always describe the same
                // message.
                messageId = messages.get(0).getID();
                objectId = messages.get(0).getObjectID();
                stateId = messages.get(0).getStateID();
                hasMessages = true;
            }
			// There is no default case, so a view mode outside 0 to 6 leaves the event null.
			switch(viewMode) {
			case VIEW_MODE_GRAPH:

                // All report modes share one pattern. With messages, they use
                // getReportExecuteEvent(true) and the message ids. Without, they use the target
                // and trigger ids. Argument 4115 gets 2 here, 3 for grid graph and 1 for grid,
                // datamart and cube.
                event= getReportExecuteEvent(hasMessages);
                if (event != null && hasMessages) {
                    event.setArgumentValue(1001,objectId);
                    event.setArgumentValue(4117, messageId);
                    event.setArgumentValue(4118, String.valueOf(stateId));
                    event.setArgumentValue(4115, String.valueOf(2));
                } else if (event != null) {   
                    // set the properties        
                    event.setArgumentValue(4162, scheduleTarget.getID());
                    // Assumes a non-null trigger, which isValidSchedule checks.
                    event.setArgumentValue(4127, schedule.getTrigger().getID());
                    event.setArgumentValue(4115, String.valueOf(2));
                }
				break;
			case VIEW_MODE_GRID_GRAPH:

                event = getReportExecuteEvent(hasMessages);
                if (event != null && hasMessages) {
                    event.setArgumentValue(1001,objectId);
                    event.setArgumentValue(4117, messageId);
                    event.setArgumentValue(4118, String.valueOf(stateId));
                    event.setArgumentValue(4115, String.valueOf(3));
                } else if (event != null) {         
                    // set the properties
                    event.setArgumentValue(4162, scheduleTarget.getID());
                    event.setArgumentValue(4127, schedule.getTrigger().getID());
                    event.setArgumentValue(4115, String.valueOf(3));
                }
                
				break;
			case VIEW_MODE_GRID:
            // Datamart and cube build the same event as grid; they differ only in the CSS name
            // from getCssName.
            case VIEW_MODE_DATAMART:
            case VIEW_MODE_CUBE:
                
                event = getReportExecuteEvent(hasMessages);
                if (event != null && hasMessages) {
                    event.setArgumentValue(1001,objectId);
                    event.setArgumentValue(4117, messageId);
                    event.setArgumentValue(4118, String.valueOf(stateId));
                    event.setArgumentValue(4115, String.valueOf(1));
                } else if (event != null) {         
                    // set the properties
                    event.setArgumentValue(4162, scheduleTarget.getID());
                    event.setArgumentValue(4127, schedule.getTrigger().getID());
                    event.setArgumentValue(4115, String.valueOf(1));
                }

				break;
			case VIEW_MODE_DOCUMENT:

			    if (hasMessages) {
			        // Documents take their own event ids, 32001 or 32007, instead of going through
			        // getReportExecuteEvent.
			        event = getSubscriptionFolderBean().getWebEvent(32001);
			    } else {
			        event = getSubscriptionFolderBean().getWebEvent(32007);
			    }
			    if (event != null && hasMessages) {
			        event.setArgumentValue(1001, objectId);
			        event.setArgumentValue(32202, messageId);
			    } else if (event != null) {
			        // set the properties
			        event.setArgumentValue(32315, scheduleTarget.getID());
			        event.setArgumentValue(32203, schedule.getTrigger().getID());
			        // Follows the same inboxMode rule as the no-message branch of
			        // getReportExecuteEvent, with a different argument key.
			        if ("1".equals(getPreferenceValue("inboxMode"))) {
			            // update the status in the UDB subscription table for ES schedules
			            event.setArgumentValue(32317, "1");	
                    }
			            
			    }
                break;
            case VIEW_MODE_RW_DOCUMENT:
                // Trace with messages: execution mode starts at 3 with "pdf". An export schedule
                // with the Excel bit switches to 4 with "export". One with the PDF bit keeps 3
                // with "pdf". One with neither bit logs a warning and keeps the defaults.
                if (hasMessages) {
                    // default to PDF
                    int executionMode = 3;
                    String format = "pdf";
                    if (isRWDExportSchedule((WebContentStatement) schedule.getRequest().getStatement())) {
                        if (isStaticExcelSchedule((WebContentStatement) schedule.getRequest().getStatement())) {
                            executionMode = 4;
                            format = "export";
                        } else if (isStaticPDFSchedule((WebContentStatement) schedule.getRequest().getStatement())) {
                            executionMode = 3;
                            format = "pdf";
                        } else {
                            Log.logger.logp(Level.WARNING, CLASS_NAME, "getExecuteEvent", "Execution Mode could not be computed from the static schedule");
                        }
                        // Can return null when the feature named by the format is unavailable.
                        event = getRWDExportEvent(executionMode, objectId, messageId, format);
                    } else {
                        // compute the execution mode
                        
                        if (isFeatureAvailable("document-html-view-mode")) {
                            // Without the HTML view feature, the non-export path falls back to a
                            // PDF export event.
                            event = getSubscriptionFolderBean().getWebEvent(2048001);
                        } else {
                            executionMode = 3;
                            format = "pdf";
                            event = getRWDExportEvent(executionMode, objectId, messageId, format);
                        }
                    }
                    // Applied to whichever event was chosen, including an export event that
                    // already holds the object and message ids under its own argument keys.
                    if (event != null) {
                        event.setArgumentValue(2048001,objectId);
                        event.setArgumentValue(2048002, messageId);
                    }
                        
                }
                else {
                    // Without messages, an export schedule gets no event here, so the method
                    // returns null for it.
                    if (!isRWDExportSchedule((WebContentStatement) schedule.getRequest().getStatement())) {

                        // Construct the ve event here
                        WebEvent viewEvent = getSubscriptionFolderBean().getWebEvent(2048025);
                        if (viewEvent != null) {
                            viewEvent.setArgumentValue(2048057, scheduleTarget.getID());
                            viewEvent.setArgumentValue(2048048, schedule.getTrigger().getID());
                        }
                        // With the HTML view feature, the view event is returned alone. Otherwise
                        // it is wrapped, together with a format event, in a composite event, with
                        // the view event added first.
                        if (isFeatureAvailable("document-html-view-mode")) {

                            event = viewEvent;
                        } else {

                            // Construct the viewFormat export event here
                            WebEvent viewFormatEvent = getSubscriptionFolderBean().getWebEvent(3103);
                            if (viewFormatEvent != null) {
                                // Sets the same value, 3, that getRWDExportEvent passes as the PDF
                                // execution mode.
                                viewFormatEvent.setArgumentValue(3115, String.valueOf(3));
                            }

                            // Construct the the execute RWD viewFormat
                            event = getSubscriptionFolderBean().getWebEvent(1024001);
                            // If the bean returns an event that is not a GenericMultipleEvents, it
                            // is returned without the view and format events.
                            if (event != null && (event instanceof GenericMultipleEvents)) {
                                if (viewEvent != null) {
                                    ((GenericMultipleEvents)event).addEvent(viewEvent);
                                }
                                if (viewFormatEvent != null) {
                                    ((GenericMultipleEvents)event).addEvent(viewFormatEvent);
                                }
                            }
                        }
                    }
                }
                break;
			}	

		}
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "getExecuteEvent", event);
        }
		return event;
	}
    
    /**
     * The feature check on defaultFormat ("pdf" or "export") gates the whole event: if that
     * feature is unavailable, the result is null and no target window is set.
     */
    private WebEvent getRWDExportEvent(int rwdExportMode, String objectID, String messageID, String defaultFormat) {
        WebEvent event = null;
        if (getSubscriptionFolderBean().isFeatureAvailable(defaultFormat)) {   
            event = getSubscriptionFolderBean().getWebEvent(3069);
            if (event != null) {                
                event.setArgumentValue(3001, objectID); 
                event.setArgumentValue(3010, messageID);   
                event.setArgumentValue(3115, String.valueOf(rwdExportMode));
            } 
        }   
        // set the target attribute
        if (event != null) {
            // The target window comes from ExportBeanHelper for _bean.
            event.setTargetWindow(ExportBeanHelper.getExportAnchorTarget(_bean));
        }
        return event;
    }
    
    private static boolean isRWDExportSchedule(WebContentStatement statement) {
        // Tests a single bit of the execution flags. The two helpers below require this bit plus
        // one of their own.
        return (statement.getExecutionFlags() & 0x800) != 0;
    }
    private static boolean isStaticPDFSchedule(WebContentStatement statement) {
        // Example: flags 0x30000800 satisfy both this and isStaticExcelSchedule. getExecuteEvent
        // tests Excel first, so that schedule gets execution mode 4.
        return isRWDExportSchedule(statement) && (statement.getExecutionFlags() & 0x10000000) != 0;
    }
    private static boolean isStaticExcelSchedule(WebContentStatement statement) {
        return isRWDExportSchedule(statement) && (statement.getExecutionFlags() & 0x20000000) != 0;
    }
    /**
     * Maps content type 1 to descriptor 5035 and 32 to 5045; every other type falls back to 1124.
     */
    protected String getEmptyListDescriptor() {
       switch (getSubscriptionFolderBean().getContentType()) {
        case 1:
            return getDescriptor(5035);
        case 32:
            return getDescriptor(5045);
        default:
            return  getDescriptor(1124);
        }

    }

    public static final int LEVEL_TRIGGER = 256;
    
    @Override
    public boolean canTransform(Transformable transformable) {
        // The superclass must accept the bean first. A bean that is not a SubscriptionFolderBean
        // is rejected through the caught ClassCastException, and any content type other than 1 is
        // rejected too.
        boolean returnValue = super.canTransform(transformable);
        if (returnValue) {
            // by default, look only for the schedules
            int contentType = 1;
            try {
                contentType = ((SubscriptionFolderBean)transformable).getContentType();
                if (contentType == 1) {
                    returnValue = true;
                } else {
                    returnValue = false;
                }
            } catch (ClassCastException cce) {
                returnValue = false;
            }
            
        }
        return returnValue;
    }
    
    /**
     * Uses the same fetch-and-sort as getExecuteEvent. Returns "" for a null schedule, a failed
     * fetch or an empty inbox.
     */
    protected String getMessageTime(WebSchedule schedule) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "getMessageTime", schedule);
        }
        String returnValue = "";
        if (schedule != null) {
            WebMessages messages = null;
            try {
                messages = schedule.getInboxMessages();
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getMessageTime", "Could not get inbox messages from the schedule.", e);
            } 
            if (messages != null && messages.size() > 0) {		
                // sort the messages to get the latest on top
                messages.sort(7, false);
                WebMessage message = messages.get(0);
                returnValue = message.getRequestStartTime();
            }
        }
                
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "getMessageTime", returnValue);
        }
        return returnValue;
    }
    
    /**
     * Returns event 4001 when messages exist and 4057 when they do not. Only the 4057 event gets
     * argument 4172 set to "1", and only when the inboxMode preference is "1". Either event may be
     * null.
     */
    protected WebEvent getReportExecuteEvent(boolean hasMessages) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "getReportExecuteEvent", String.valueOf(hasMessages));
        }
        WebEvent returnValue = null;
        if (hasMessages) {
            returnValue = getSubscriptionFolderBean().getWebEvent(4001);
        } else {
            returnValue = getSubscriptionFolderBean().getWebEvent(4057);
            if (returnValue != null &&
                    "1".equals(getPreferenceValue("inboxMode"))) {
                // update the status in the UDB subscription table for ES schedules
                returnValue.setArgumentValue(4172, "1");	
            }
        }
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "getReportExecuteEvent", returnValue);
        }
        return returnValue;
    }
    
    /**
     * Calls getViewMode, so it also populates the target. Grid shares its case with default, so
     * any unmatched mode gives "g"; the position of default in the switch does not change that.
     */
    protected String getCssName(WebSchedule schedule) {
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.entering(CLASS_NAME, "getCssName", schedule);
        }
        String returnValue = "";
        int viewMode = getViewMode(schedule);
        switch (viewMode) {
        case VIEW_MODE_GRAPH:
            returnValue = "gp";
            break;
        case VIEW_MODE_GRID_GRAPH:
            returnValue = "gpgs";
            break;
        case VIEW_MODE_GRID:
        default:
            returnValue = "g";
            break;
        case VIEW_MODE_DATAMART:
            returnValue = "dm";
            break;
        case VIEW_MODE_DOCUMENT:
            returnValue = "d";
            break;
        case VIEW_MODE_RW_DOCUMENT:
            returnValue = "rw";
            break;
        case VIEW_MODE_CUBE:
            returnValue = "cb";
            break;
        }
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "getCssName", returnValue);
        }
        return returnValue;    
    }

}
