/*
 * Routes request events aimed at a DocumentBean to private handlers that execute, refresh, cancel,
 * schedule, subscribe or save the bean's document. processRequest fetches the attached bean,
 * stores it with the request keys and the decoded event in fields, then switches on the event ID
 * and returns whether a handler took the event. Every handler reads those fields instead of taking
 * parameters, so it works only inside a processRequest call. The subscription handlers build inner
 * config objects whose getters read event arguments on demand and pass them to a
 * SubscriptionEventHelper. WebObjectsException and WebBeanException thrown by any handler reach
 * the caller wrapped in a WebException.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebDocumentInstance;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.objects.WebScheduleSource;
import com.ralrerix.web.objects.WebScheduleTrigger;
import com.ralrerix.web.objects.WebSubscription;

import java.util.Iterator;

/**
 * DocumentEventHandlerImpl handles the events targeted at a DocumentBean,
 * such as executing a document (id 32001), etc.
 *
 */
class DocumentEventHandlerImpl extends ObjectEventHandlerImpl
    implements EnumDocumentBeanEvents
{

    /**
     * Bean this handler drives, cast from the attached web component on each processRequest call
     * and also handed to the superclass through setObjectBean.
     */
    private DocumentBean    _db;
    /**
     * Request keys of the current call; getArgVal looks raw values up in them by argument name.
     */
    private RequestKeys     _keys;

    /**
     * Event decoded from the current request keys; its ID selects the handler, and
     * getArgumentValue reads arguments from it.
     */
    private WebEvent        _event;

    /**
     * Source class name passed to every entering, exiting and logp call in this class.
     */
    private static final String CLASSNAME = "com.ralrerix.web.beans.DocumentEventHandlerImpl";

    DocumentEventHandlerImpl ()
    {
        super ();

        // Handler type 32 is passed to the superclass; it is the same leading value shared by
        // every event ID dispatched in processRequest.
        setHandlerType (32);
    }

    /**
     * Returns true only when a handler below reports success; for unknown event IDs the superclass
     * is called but its result is not stored, so this method then returns false.
     */
    public boolean processRequest (RequestKeys keys) throws WebException
    {
        boolean didHandle = false;
        try
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.entering(CLASSNAME, "processRequest", new Object[]{keys});
            }

            // A null keys object is logged at SEVERE and thrown before any field is touched.
            if (keys == null)
            {
                // This should not ever be the case but just in case ...
                WebException e = new WebException ("Null RequestKeys object.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", e);

                throw e;
            }

            // The cast assumes the attached component is a DocumentBean, matching
            // getSupportedWebComponentType; any other type fails here with a ClassCastException.
            _db = (DocumentBean) getWebComponent ();
            if (_db == null)
            {
                WebException e = new WebException ("Null DocumentBean this event handler attached");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", e);

                throw e;
            }
            // Handing the same bean to the superclass lets the default branch's inherited
            // processing operate on it.
            setObjectBean(_db);
            _keys = keys;

            // A request with no event is not an error: the method returns false, and the finally
            // block still logs the exit.
            _event = getWebEvent (_keys);
            if (_event == null)
            {
                // There is no event packaged in the request. Just return false
                return false;
            }

            // Each case hands control to one private handler whose boolean becomes the result;
            // handlers report failure by throwing, not by returning false, except the cancel,
            // reprompt-cancel and execute paths.
            switch (_event.getID ())
            {

            case 32006:
                didHandle = handleCancelRepromptRequest ();
                break;

            case 32003:
                didHandle = handleCancelRequest ();
                break;

            case 32001:

                didHandle = handleExecuteDocument ();
                break;

            case 32310:

                didHandle = handleRefreshEvent ();
                break;

            case 32002:

                didHandle = handleSaveToInbox ();
                break;

            case 32004:

                didHandle = handleSaveScheduleRequest ();
                break;

            case 32005:

                didHandle = handleSaveEmailSubscription ();
                break;

            case 32021:

                didHandle = handleSavePrintSubscription ();
                break;

            case 32020:

                didHandle = handleSaveFileSubscription ();
                break;

            case 32007:

                didHandle = handleInitializeFromSchedule ();
                break;

            case 32008:

                didHandle = handleInitializeFromSubscription ();
                break;

            default:

                super.processRequest (keys);
            }
        }
        catch ( WebObjectsException e )
        {
            // Object-layer failures are rethrown as WebException so callers only deal with the one
            // declared exception type.
            throw new WebException( e );
        }
        catch ( WebBeanException e )
        {
        	// Bean-layer failures are wrapped the same way.
        	throw new WebException( e );
        }
        finally
        {
            // Runs on normal return, early return and exception alike, so the logged result is
            // false whenever a handler threw.
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.exiting(CLASSNAME, "processRequest", String.valueOf(didHandle));
            }
        }

        return didHandle;
    }

    /**
     * Maps the argument ID to its name through the event, then reads the value from the request
     * keys; getArgumentValue instead asks the event for the value.
     */
    private String getArgVal (int id)
    {
        String p = _keys.getValue (_event.getArgumentName (id));

        return p;
    }

    /**
     * Creates a helper on the objects factory and points it at the bean's document instance with
     * the given delivery type; callers pass 1 for email, 2 for file and 4 for print.
     */
    private SubscriptionEventHelper getSubscriptionHelper (int deliveryType) throws WebObjectsException, WebBeanException, WebException {
    	SubscriptionEventHelper helper = new SubscriptionEventHelper (getObjectsFactory());
    	helper.setSubscriptionContent( getDocumentInstance(), deliveryType);
    	return helper;
    }

    /**
     * The config object reads no values when created; the helper pulls each field from the event
     * as it calls the getters, and its return value is this handler's result.
     */
    private boolean handleSaveFileSubscription () throws WebObjectsException, WebException, WebBeanException
    {
     	boolean didHandle = false;
        try
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.entering( CLASSNAME, "handleSaveFileSubscription" );
            }

            // create holder for current form control values
            FileSubscriptionConfig fileSubConfig = new DocumentFileSubscriptionConfig();

            // create an instance of the SubscriptionEventHelper for file delivery
            SubscriptionEventHelper helper = getSubscriptionHelper (2);

            // save the subscription
            didHandle = helper.saveSubscription (fileSubConfig);
        }
        finally
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.exiting( CLASSNAME, "handleSaveFileSubscription", String.valueOf( didHandle ) );
            }
        }

        return didHandle;
    }

    /**
     * Same flow as the file handler, with print settings and delivery type 4.
     */
    private boolean handleSavePrintSubscription () throws WebObjectsException, WebException, WebBeanException
    {
     	boolean didHandle = false;
        try
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.entering( CLASSNAME, "handleSavePrintSubscription" );
            }

            // create holder for current form control values
            PrintSubscriptionConfig printSubConfig = new DocumentPrintSubscriptionConfig();

            // create an instance of the SubscriptionEventHelper for printer delivery
            SubscriptionEventHelper helper = getSubscriptionHelper (4);

            // save the subscription
            didHandle = helper.saveSubscription (printSubConfig);
        }
        finally
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.exiting( CLASSNAME, "handleSavePrintSubscription", String.valueOf( didHandle ) );
            }
        }

        return didHandle;
    }

    /**
     * Same flow as the file handler, with email settings and delivery type 1.
     */
    private boolean handleSaveEmailSubscription () throws WebObjectsException, WebException, WebBeanException
    {
      	boolean didHandle = false;
        try
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.entering( CLASSNAME, "handleSaveEmailSubscription" );
            }

            // create holder for current form control values
            EmailSubscriptionConfig emailSubConfig = new DocumentEmailSubscriptionConfig();

            // create an instance of the SubscriptionEventHelper for email delivery
            SubscriptionEventHelper helper = getSubscriptionHelper (1);

            // save the subscription
            didHandle = helper.saveSubscription (emailSubConfig);
        }
        finally
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.exiting( CLASSNAME, "handleSaveEmailSubscription", String.valueOf( didHandle ) );
            }
        }

        return didHandle;
    }

    /**
     * Thin delegate so the subscription helper code reads the instance from the bean currently
     * being handled.
     */
    private WebDocumentInstance getDocumentInstance() throws WebBeanException
    {
        return _db.getDocumentInstance();
    }

    /**
     * Schedules the bean's document instance with a trigger named in the request; true is returned
     * only after schedule completes without throwing.
     */
    private boolean handleSaveScheduleRequest () throws WebException, WebObjectsException, WebBeanException
    {
    	boolean didHandle = false;
        try
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.entering( CLASSNAME, "handleSaveScheduleRequest" );
            }

            // All three values come from the event, not the request keys; a missing argument
            // yields null.
            String triggerID = getArgumentValue(32203);
            String emailFlag = getArgumentValue(32304);
            String saveToInboxFlag = getArgumentValue(32313);
            boolean boolEmailFlag = false;
            boolean boolSaveToInboxFlag = false;

            // The trigger is the one required input; both flags may be absent.
            if (triggerID == null || triggerID.length () == 0)
            {
                WebException e = new WebException ("A valid trigger needs to be specified before the schedule can be saved");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "handleSaveScheduleRequest", "EXCEPTION", e);

                throw e;
            }

            // Only the exact text "1" turns a flag on; null, "0" or "true" all leave it false, and
            // putting the literal first keeps a null argument from raising a NullPointerException.
            if("1".equals(emailFlag)) boolEmailFlag = true;
            if("1".equals(saveToInboxFlag)) boolSaveToInboxFlag = true;

            // Look up the trigger and schedule the document instance with it.
            WebScheduleTrigger trigger = (WebScheduleTrigger) getObjectsFactory().
            	getObjectSource().getObject(triggerID, 51, false);

            (_db.getDocumentInstance()).schedule(trigger, boolEmailFlag, boolSaveToInboxFlag);

            didHandle = true;
        }
        finally
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.exiting( CLASSNAME, "handleSaveScheduleRequest", String.valueOf( didHandle ) );
            }
        }

        return didHandle;
    }

    /**
     * Delegates directly; its result is the bean's own cancel result, and no checked exception is
     * declared.
     */
    private boolean handleCancelRequest ()
    {
        boolean didHandle = false;
        try
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.entering( CLASSNAME, "handleCancelRequest" );
            }

            didHandle = _db.cancelRequest();
        }
        finally
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.exiting( CLASSNAME, "handleCancelRequest", String.valueOf( didHandle ) );
            }
        }

        return didHandle;
    }

    /**
     * Behaviour depends on the document instance's status: statuses 1 and 21 count as handled with
     * no action, status 2 cancels reprompting on each metadata prompt source, and any other status
     * returns false so processRequest reports the event as unhandled.
     */
    private boolean handleCancelRepromptRequest () throws WebObjectsException, WebBeanException
    {
        boolean didHandle = false;
        try
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.entering( CLASSNAME, "handleCancelRepromptRequest" );
            }

            WebDocumentInstance documentInstance = _db.getDocumentInstance();
            Iterator promptsSourceIter = null;
            PromptsBean prBean = null;

            // Status is read once; the switch below does not re-read it after cancelling.
            int status = documentInstance.getStatus();

            switch (status)
            {
                case 1:
                case 21:
                    didHandle = true;
                    break;

                case 2:
                    prBean = _db.getPromptsBean();
                    promptsSourceIter = prBean.getPromptsSources();

                    while (promptsSourceIter.hasNext())
                    {
                        // if it is the metadata prompt source, call CancelReprompt method on the
                        // result set.

                        PromptsSource ps = (PromptsSource) promptsSourceIter.next();

                        // Only sources of type 1 are cast to MetadataPromptsSourceImpl; other
                        // source types are skipped.
                        if (ps.getType() == 1)
                        {
                            MetadataPromptsSourceImpl mps = (MetadataPromptsSourceImpl) ps;
                            WebResultSetInstance rsi = mps.getResultSetInstance();

                            // A metadata source without a result set aborts the loop with a
                            // WARNING-logged WebBeanException, which processRequest wraps in a
                            // WebException; sources later in the iteration are not processed.
                            if (rsi != null)
                            {
                                rsi.CancelReprompt();
                            }
                            else
                            {
                                WebBeanException wbe = new WebBeanException("No WebResultSetInstance in the MetadataPromptsSource.");
                                Log.logger.logp(Level.WARNING, CLASSNAME, "handleCancelRepromptRequest", "EXCEPTION", wbe);

                                throw wbe;
                            }

                            // After a cancel, the prompts are marked stale, the source is marked
                            // unloaded and the bean's XML status becomes 5, so later reads rebuild
                            // prompt data; these steps repeat for each matching source.
                            prBean.setStale(true); // mark the prompts stale
                            mps.setLoaded(false);
                            ((AbstractWebBean) _db).setXMLStatus (5);
                        }
                    }
                    // Reached even when no type 1 source exists, so status 2 always reports
                    // handled unless an exception was thrown.
                    didHandle = true;
                    break;

                default:
                    didHandle = false;
                    break;
            }
        }
        finally
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.exiting( CLASSNAME, "handleCancelRepromptRequest", String.valueOf( didHandle ) );
            }
        }

        return didHandle;
    }

    /**
     * Identifies the document to run, applies optional execution flags, then answers prompts in
     * advance; the handler's result is whatever AnswerPromptsInAdvance returns.
     */
    private boolean handleExecuteDocument () throws WebException, WebBeanException
    {
        boolean didHandle = false;
        try
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.entering( CLASSNAME, "handleExecuteDocument" );
            }

            // These reads use getArgVal, so values come from the request keys by argument name
            // rather than from the event itself.
            String msgID = getArgVal (32202);
            String docID = getArgVal (1001);
            String docName = getArgVal (1004);

            // Precedence is message ID, then document ID, then document name; only the first
            // non-empty one is applied, e.g. msgID empty, docID "A1", docName "Sales" sets only
            // the object ID "A1".
            if (!StringUtils.isEmpty(msgID))
            {

                // If there is a msgID argument, use this to set the MessageID of the document model.
                // It is used to execute saved document instance
                _db.setMessageID (msgID);
            }
            else if (!StringUtils.isEmpty(docID))
            {
                // Otherwise, we need a doc id, if it exists. It is used to execute a new instance
                // of the specified document
                _db.setObjectID (docID);
            }
            else if (!StringUtils.isEmpty(docName))
            {
                // Or else, we need a doc name, if it exists. It is used to execute a new instance
                // of the specified document
                _db.setObjectName (docName);
            }
            else
            {
                WebException e = new WebException ("Please specify a valid document ID, documentName or a message ID.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "handleExecuteDocument", "EXCEPTION", e);

                throw e;
            }

            // set the execution flag
            String ef = getArgVal (32201);
            // An absent or empty flag leaves the bean's execution flags unchanged; "3" sets them
            // to 3, while "x3" raises NumberFormatException, which is wrapped with the original as
            // cause.
            if (ef != null && ef.length () > 0)
            {
                try
                {
                    _db.setExecutionFlags (Integer.parseInt (ef));
                }
                catch (NumberFormatException e)
                {
                    WebException wbe = new WebException ("Illegal execution flags " + ef, e);
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "handleExecuteDocument", "EXCEPTION", wbe);

                    throw wbe;
                }
            }

            // Static helper from the report handler sets the bean's save-to-inbox state for
            // pre-answered prompts; it runs before prompts are answered below.
            ReportEventHandlerImpl.setSaveToInboxFlagForPreAnswerPrompts(_db);

            // Prompt answers are taken from the same keys and event that started this call, so the
            // bean must already have its document identified by the branch above.
            didHandle = WebBeanUtils.AnswerPromptsInAdvance(
                    _db.getPromptsBean(), _keys, _event);

        }
        finally
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.exiting( CLASSNAME, "handleExecuteDocument", String.valueOf( didHandle ) );
            }
        }

        return didHandle;
    }

    /**
     * Copies the bean's current message to the user's inbox; the message ID comes from the bean's
     * state, not from the request, so a bean without one fails here.
     */
    private boolean handleSaveToInbox () throws WebException, WebBeanException
    {
        boolean didHandle = false;
        try
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.entering( CLASSNAME, "handleSaveToInbox" );
            }

            String msgID = _db.getMessageID();

            if (msgID == null || msgID.length () == 0)
            {
                WebException e = new WebException ("No document message id from the document bean");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "handleSaveToInbox", "EXCEPTION", e);

                throw e;
            }

            // Create an InboxBean and save the message to the Inbox
            InboxBean inboxBean = (InboxBean)BeanFactory.getInstance ().newBean ("InboxBean");

            // Important: in order for the Inbox bean to function properly, the session information
            // of the requesting page is propagated to the Inbox bean
            inboxBean.setSessionInfo (_db.getSessionInfo());
            // Throws on failure, so reaching the next line means the save completed.
            inboxBean.saveToInbox (msgID);

            didHandle = true;
        }
        finally
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.exiting( CLASSNAME, "handleSaveToInbox", String.valueOf( didHandle ) );
            }
        }

        return didHandle;
    }

    /**
     * Reads two optional true/false arguments, one requesting a fresh run and one requesting
     * reprompting, then always refreshes the bean.
     */
    private boolean handleRefreshEvent () throws WebBeanException
    {
        boolean didHandle = false;
        try
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.entering( CLASSNAME, "handleRefreshEvent" );
            }
            boolean rePromptBoolean = false;
            String rePromptStr = getArgumentValue (32311);

            String freshStr = getArgumentValue (32312);
            if(freshStr != null && freshStr.length() > 0 )
            {
                boolean freshBoolean;
                try
                {
                    // Boolean.valueOf yields true only for "true" in any letter case, e.g. "TRUE"
                    // gives true while "1" or "yes" give false, unlike the "1" convention used by
                    // the schedule and subscription handlers.
                    freshBoolean = Boolean.valueOf(freshStr);
                }
                catch (Exception e)
                {
                    Log.logger.logp(Level.WARNING, CLASSNAME, "handleRefreshEvent", "The fresh Argument could not be parsed");
                    freshBoolean = false;
                }
                // A fresh run sets execution flags to 3; a false or absent value leaves the bean's
                // existing flags as they are.
                if(freshBoolean)
                {
                    // fresh execution requested
                    _db.setExecutionFlags(3);
                }
            }

            if(rePromptStr != null &&  rePromptStr.length() > 0)
            {
                try
                {
                    rePromptBoolean= Boolean.valueOf(rePromptStr);
                }
                catch (Exception e)
                {
                    Log.logger.logp(Level.WARNING, CLASSNAME, "handleRefreshEvent", "The rePrompt Argument could not be parsed");
                    rePromptBoolean = false;
                }
                
            }

            // Refresh runs even when neither argument was supplied, with reprompt defaulting to
            // false.
            _db.refresh(rePromptBoolean);

            didHandle= true;
        }
        finally
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.exiting( CLASSNAME, "handleRefreshEvent", String.valueOf( didHandle ) );
            }
        }

        return didHandle;
    }

    public Class getSupportedWebComponentType ()
    {
        // Declares the component type this handler accepts, matching the cast in processRequest.
        return DocumentBean.class;
    }

    /**
     * Loads a stored subscription by the ID in the request and initializes the bean from it.
     */
    private boolean handleInitializeFromSubscription () throws WebObjectsException, WebBeanException, WebException
    {
        boolean didHandle = false;
        try
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.entering( CLASSNAME, "handleInitializeFromSubscription" );
            }

            // find subscription ID
        	String subscriptionID = getArgumentValue(32316);
        	// An absent or empty subscription ID is logged at SEVERE and thrown before any lookup.
        	if(subscriptionID == null||subscriptionID.length() ==0){

        		WebException e = new WebException ("Target ID missing");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "handleInitializeFromSubscription", "EXCEPTION", e);
        		throw e;
        	};

        	// should we add to inbox?
            String saveToInboxFlag = getArgumentValue(32317);
            // The flag is only ever set to true here; a value other than "1" leaves any earlier
            // save-to-inbox setting on the bean in place.
            if("1".equals(saveToInboxFlag))
            {
                _db.setSaveToInbox(true);
            }

        	// execute subscription
        	WebSubscription webSubscription = (WebSubscription) _db.getSessionInfo().getFactory().getSubscriptionsSource()
        		.getObject(subscriptionID, 1018, true);

            // The lookup uses the session's subscriptions source with type 1018; the object
            // returned is cast to WebSubscription.
            _db.initializeFromSubscription(webSubscription);

        	didHandle = true;
        }
        finally
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.exiting( CLASSNAME, "handleInitializeFromSubscription", String.valueOf( didHandle ) );
            }
        }
        return didHandle;
    }

    /**
     * Finds the user's schedule for a target object and trigger and initializes the bean from it;
     * the target ID falls back to the bean's own object ID when the request omits it.
     */
    private boolean handleInitializeFromSchedule () throws WebObjectsException, WebBeanException, WebException
    {
        boolean didHandle = false;
        try
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.entering( CLASSNAME, "handleInitializeFromSchedule" );
            }

            // get object id
        	String targetID = getArgumentValue(32315);
        	if(targetID == null || targetID.length() == 0) {
        		// Any exception from getObjectID is treated the same as an absent ID, so the
        		// request then fails with the "Target ID missing" error instead of that exception.
        		try {
                    targetID = _db.getObjectID();
                } catch (Exception e) {
                    targetID = null;
                }

                // if the object ID is not available, then we throw an exception
                if(targetID == null || targetID.length() == 0)
                {
                    WebException e = new WebException ("Target ID missing");
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "handleInitializeFromSchedule", "EXCEPTION", e);

                    throw e;
                }
        	}
        	// get trigger id
        	String triggerID = getArgumentValue(32203);
        	// Unlike the target, the trigger has no fallback and must come from the request.
        	if(triggerID == null || triggerID.length() == 0){
        		WebException e = new WebException ("Trigger ID missing");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "handleInitializeFromSchedule", "EXCEPTION", e);
        		throw e;
           	};

           	// should we add to inbox?
        	String saveToInboxFlag = getArgumentValue(32317);
           	if("1".equals(saveToInboxFlag)) {
                _db.setSaveToInbox(true);
            }

            // get user schedule
        	WebScheduleSource scheduleSource
        		= _db.getSessionInfo().getFactory().getScheduleSource();
            // Both the target (type 55) and the trigger (type 51) are fetched from the session's
            // object source before the schedule lookup.
            WebObjectSource os = _db.getSessionInfo().getFactory().getObjectSource();

            WebSchedule schedule = scheduleSource.getUserSchedule(os.getObject(targetID, 55),
                    (WebScheduleTrigger) os.getObject(triggerID, 51), true);
            // The schedule returned by getUserSchedule is passed on as is; this handler does not
            // check it for null.
            _db.initializeFromSchedule(schedule);

        	didHandle = true;
        }
        finally
        {
            if ( Log.logger.isLoggable(Level.FINE) )
            {
                Log.logger.exiting( CLASSNAME, "handleInitializeFromSchedule", String.valueOf( didHandle ) );
            }
        }
        return didHandle;
    }

    private String getArgumentValue (int id)
    {
        // Reads the value straight from the current event, so it depends on _event having been set
        // by processRequest; the inner config classes call this too.
        return _event.getArgumentValue (id);
    }

    ////////////////////////////////////////////////////////////////////
    //////////////// Start of implementation of private classes ////////////////
    ////////////////////////////////////////////////////////////////////

    /**
     * Wrapper class to retrieve subscription configuration data from the request key object
     */
    private class DocumentSubscriptionConfig implements SubscriptionConfig {
    	/**
    	 * Base config for all three deliveries; as a non-static inner class it reads arguments
    	 * from the enclosing handler's current event each time a getter runs, so an instance is
    	 * only meaningful during the processRequest call that created it.
    	 */
    	public String getAddressID() {
    		// overridden by the email subscription config
    		return null;
    	}
    	/**
    	 * Location key is read from argument 32330; the file and print subclasses return the same
    	 * argument.
    	 */
    	public String getLocationKey() {
    		return getArgumentValue(32330);
    	}
    	public String getAddressValues() {
    		return getArgumentValue(32306);
    	}
    	public String getSendNow() {
    		return getArgumentValue(32309);
    	}
    	public String getCustomMessage() {
    		return getArgumentValue(32314);
    	}
    	/**
    	 * Format modes return empty strings and format state returns null, so no format settings
    	 * come from the request for documents.
    	 */
    	public String getFormatModeAllPages() {
    		return "";
    	}
    	public String getFormatModeSeparatedPages() {
    		return "";
    	}
    	public String getFormatState() {
    		return null;
    	}
    	/**
    	 * The trigger ID reuses the same argument that handleSaveScheduleRequest and
    	 * handleInitializeFromSchedule read.
    	 */
    	public String getTriggerID() {
    		return getArgumentValue(32203);
    	}

    }

    /**
     * Wrapper class to retrieve email subscription configuration data from the request key object
     */
    private class DocumentEmailSubscriptionConfig extends DocumentSubscriptionConfig
			implements EmailSubscriptionConfig {

    	/**
    	 * Replaces the base null so email subscriptions carry the address chosen in the form.
    	 */
    	public String getAddressID() {
    		return getArgumentValue(32305);
    	}
    	public String getDeviceID() {
    		return getArgumentValue(32307);
    	}
    	public String getSubject() {
    		return getArgumentValue(32308);
    	}
    	/**
    	 * The same argument supplies the zip setting for both email and file deliveries.
    	 */
    	public String getZip() {
    		return getArgumentValue(32341);
    	}
    }

    /**
     * Wrapper class to retrieve file subscription configuration data from the request key object
     */
    private class DocumentFileSubscriptionConfig extends DocumentSubscriptionConfig
    		implements FileSubscriptionConfig {

    	public String getLocationKey() {
    		return getArgumentValue(32330);
    	}
    	/**
    	 * The file name is read as raw text from the event; no checks are applied here.
    	 */
    	public String getFileName() {
    		return getArgumentValue(32331);
     	}
    	/**
    	 * These three notification getters are shared argument IDs with the print config, so both
    	 * deliveries read the same form fields.
    	 */
    	public String getNotificationAddressID() {
    		return getArgumentValue(32345);
    	}
    	public String getNotificationAddressValue() {
    		return getArgumentValue(32346);
    	}
    	public String getNotificationDeviceID() {
    		return getArgumentValue(32347);
    	}
    	public String getZip() {
    		return getArgumentValue(32341);
    	}
    }

    /**
     * Wrapper class to retrieve print subscription configuration data from the request key object
     */
    private class DocumentPrintSubscriptionConfig extends DocumentSubscriptionConfig
 			implements PrintSubscriptionConfig {

     	public String getLocationKey() {
    		return getArgumentValue(32330);
     	}
     	/**
     	 * Copies, collation, orientation and page range are all returned as strings; any parsing
     	 * happens in the code that consumes the config.
     	 */
     	public String getCopies() {
       		return getArgumentValue(32332);
     	}
    	public String getIsCollated() {
    		return getArgumentValue(32334);
       	}
     	public String getIsPortrait() {
     		return getArgumentValue(32333);
     	}
    	/**
    	 * The print-all value and the range start and end are separate arguments, and this class
    	 * applies no rule between them.
    	 */
    	public String getPrintAll() {
    		return getArgumentValue(32348);
    	}
    	public String getRangeStart() {
    		return getArgumentValue(32335);
     	}
    	public String getRangeEnd() {
    		return getArgumentValue(32336);
    	}
    	public String getNotificationAddressID() {
    		return getArgumentValue(32345);
     	}
    	public String getNotificationAddressValue() {
    		return getArgumentValue(32346);
     	}
    	public String getNotificationDeviceID() {
    		return getArgumentValue(32347);
     	}

    }

    ////////////////////////////////////////////////////////////////////
    //////////////// End of implementation of private classes ////////////////
    ////////////////////////////////////////////////////////////////////
}
