/*
 * Handles subscription-editing web events for a SubscriptionBeanImpl. processRequest maps each
 * event ID to a handler that copies request arguments onto the bean's current subscription and,
 * for save events, persists it. Each state handler first sets the delivery mode. It then applies
 * common settings (message, ID, content, addresses, trigger, expiration, notification), then
 * mode-specific delivery, zipping and bursting settings, and answers prompts in advance. The
 * fields _sb, event and keys are set at the start of each request, and every helper reads
 * arguments through them. delegateRequest re-applies and saves state after prompt events 8001 and
 * 8008 by rebuilding event for the subscription's delivery mode.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.objects.WebSubscriptionContent;
import com.ralrerix.web.objects.WebSubscriptionContentDocument;
import com.ralrerix.web.objects.WebSubscriptionContentFormat;
import com.ralrerix.web.objects.WebSubscriptionContentReport;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeCacheProperties;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeEmailProperties;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeFTPProperties;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeFileProperties;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeHistoryListProperties;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeMobileProperties;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModePrintProperties;
import com.ralrerix.web.objects.WebSubscriptionHelper;
import com.ralrerix.web.objects.WebSubscriptionLocation;
import com.ralrerix.web.objects.WebSubscriptionRecipient;
import com.ralrerix.web.objects.WebSubscriptionRecipientEmail;
import com.ralrerix.web.objects.WebSubscriptionRecipientList;
import com.ralrerix.web.objects.WebSubscriptionTrigger;
import com.ralrerix.web.objects.WebSubscriptionsSource;
import com.ralrerix.web.objects.rw.RWExcelExportSettings;
import com.ralrerix.web.objects.rw.RWExportSettings;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * The SUBSCRIPTION_EVENT_ARGUMENT_* constants used in setPushNotificationProperties are not
 * declared in this class, so they are inherited from its supertypes.
 */
class SubscriptionEventHandlerImpl extends SysEventHandler implements EnumSubscriptionBeanEvents {

    /**
     * Passed as the source class name to every logp, entering and exiting call below, so log
     * records from this handler carry one fixed class name.
     */
    private static final String CLASSNAME = "com.ralrerix.web.beans.SubscriptionEventHandlerImpl";

    SubscriptionEventHandlerImpl() {
        setHandlerType(256);
    }

    /**
     * Entry point for events whose IDs appear in the switch below. The return value is whatever
     * the chosen handler reports, and an event ID outside the switch raises a WebException rather
     * than returning false.
     */
    @Override
    public boolean processRequest(RequestKeys requestkeys) throws WebException {

    	boolean handledResult = false;
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "processRequest", new Object[] { requestkeys });
        }
        
        try {
        	
	        // Stored before any check so every helper reached later reads the same keys. Because
	        // the bean check runs first, a request with no bean and null keys is reported as a
	        // missing bean.
	        this.keys = requestkeys;
	        
	        try {
	            _sb = (SubscriptionBeanImpl)getWebComponent();
	            if(_sb == null) {
	                WebException e = new WebException("There is no SubscriptionBean associated with this event handler");
	                Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", e);
	                throw e;
	            }
	        
	            if(keys == null) {
	                WebException e = new WebException("Illegal Argument: null RequestKeys object.");
	                Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", e);
	                throw e;
	            }    
	        
	            // A null event means the keys name no event this handler defines. The method then
	            // returns false, and the finally block still logs the exit with that false value.
	            event = getWebEvent(requestkeys);	        
	            if(event == null) {
	                return false;
	            }
	                        
	            int id = event.getID();
	            // Each case either sets state only or sets state and saves it. The mode-agnostic
	            // cases pass a delivery mode (16, 4096 or 64) into a shared helper instead of
	            // having their own method.
	            switch(id) {
	            case 256001:
	                handledResult = handleSaveEmailSubscription();
	                break;
	            case 256002:
	                handledResult = handleDeleteSubscription();
	                break;
	            case 256003:
	                handledResult = handleSetSubscriptionEmailState();
	                break;
	            case 256004:
	                handledResult = handleCancelEvent();
	                break;
	            case 256010:
	                handledResult = handleSaveFileSubscription();
	                break;
	            case 256011:
	                handledResult = handleSavePrintSubscription();
	                break;
	            case 256012:
	                handledResult = handleSetSubscriptionFileState();
	                break;
	            case 256013:
	                handledResult = handleSetSubscriptionPrintState();
	                break;
	            case 256014:
	                handledResult = handleIncludePersonalizationEditing();
	                break;
	            case 256015:
	            	handledResult = handleRemoveRecipient();
	            	break;
	            case 256016:
	                // 256016 and 256022 go through the same handleSetSubscriptionState, and 256017
	                // and 256021 through the same handleSaveSubscription. Each pair differs only
	                // in the delivery mode passed.
	                handledResult = handleSetSubscriptionState(16);
	                break;
	            case 256017:
	                handledResult = handleSaveSubscription(16);
	                break;
	            case 256018:
	            	handledResult = handleSetAlertingContent();
	            	break;
	            case 256019:
	                handledResult = handleSaveMobileSubscription();
	                break;
	            case 256020:
	                handledResult = handleSetMobileSubscriptionState();
	                break;
	            case 256021:
	                handledResult = handleSaveSubscription(4096);
	                break;
	            case 256022:
	                handledResult = handleSetSubscriptionState(4096);
	                break;
	            case 256023:
	                handledResult = handleSetSubscriptionFTPState();
	                break;
	            case 256024:
	                handledResult = handleSaveFTPSubscription();
	                break;
	            case 256091:
	                handledResult = handleSetSubscriptionCacheState(64);
	                break;
	            case 256092:
	                handledResult = handleSaveCacheSubscription(64);
	                break;
	            // Unknown IDs are logged at SEVERE and then thrown, so callers see an exception
	            // rather than an unhandled-event false.
	            default:
	                WebException e = new WebException("The event with id " + id + " is currently not supported");
	                Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", e);
	                throw e;
	            }
	        } catch(WebObjectsException e) {
	            throw new WebException(e);
	        } catch(WebBeanException e) {
	            throw new WebException(e);
	        }
        } finally {
        	// Runs on every exit, including the early return and thrown exceptions. The logged
        	// value is therefore the last assigned result, or false.
        	if(Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.exiting(CLASSNAME, "processRequest", String.valueOf(handledResult));
	        }
        }
        
        return handledResult;
    }


	/**
	 * Mobile variant of handleSetSubscriptionState. It adds mobile push/badge and alert settings,
	 * which are applied whether or not the prompts were answered.
	 */
	private boolean handleSetMobileSubscriptionState() throws WebException, WebObjectsException, WebBeanException {
	    _sb.setDeliveryMode(128);
	    
	    // Common properties must run after setDeliveryMode, because the location lookup and
	    // delivery-mode casts inside them read the mode just set.
	    final boolean ok = handleSetSubscriptionCommonProperties();

	    // gather up to date settings
	    setMobileAlertSpecificProperties();
	    setAlertSpecificProperties();
	    setDefaultRecipient();

	    // Delivery properties and the personalization reprompt need answered prompts. When ok is
	    // false, only the settings gathered above are kept on the subscription.
	    if (ok) {
	    	setDeliveryProperties();
	    	// Personalization process
	    	repromptIfInPersonalizationMode();
	    }
	    
	    return ok;
	}
	
    /**
     * Replaces the alert content with the object named by the content ID and type arguments. It
     * returns true only when the object was found and applied, and false when the ID argument is
     * empty or an object-layer error occurs.
     */
    private boolean handleSetAlertingContent() {
        boolean result = false;
        final String contentID = getArgumentValue(256064);
        final String contentType = getArgumentValue(256065);
        try {
            // With no content ID nothing is looked up and false is returned. A present ID with a
            // missing or non-numeric type reaches parseInt and becomes the
            // IllegalArgumentException below.
            if (StringUtils.isNotEmpty(contentID)) {
            	int objectType = Integer.parseInt(contentType);
            	WebObjectInfo content = getObjectSource().getObject(contentID, objectType, true);
            	_sb.getSubscription().setContentForAlert(content);
            	// For email mode this renames the attachment and zip file to the new content's
            	// name. For other modes sychronizeName does nothing.
            	sychronizeName(_sb.getSubscription(), content.getName());
            	result = true;
            }
        } catch (NumberFormatException nfe) {
            // Reports the argument by its registered name instead of its numeric ID.
            throw new IllegalArgumentException("The following argument is not a number: " + event.getArgumentName(256065));
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "handleSetAlertingContent", e.getLocalizedMessage());
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "handleSetAlertingContent", e.getLocalizedMessage());
        }
        
        return result;
    }
    
    /**
     * Object source obtained through the session's factory, used to look up arbitrary objects by
     * ID and type.
     */
    private WebObjectSource getObjectSource() {
        return _sb.getSessionInfo().getFactory().getObjectSource();
    }

	/**
	 * Forces a reprompt and switches the bean to edit mode 3. It always reports the event as
	 * handled.
	 */
	private boolean handleIncludePersonalizationEditing() throws WebBeanException {
        _sb.reprompt();
        _sb.setEditMode(3);
	    return true;
	}
	
    /**
     * Lets the superclass handle the request first. For event IDs 8001 and 8008 it then rebuilds
     * the subscription state from the prompt answers and saves it; a failed rebuild returns false
     * without saving.
     */
    @Override
    public boolean delegateRequest(RequestKeys requestkeys) throws WebException {
        boolean result = false;
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "delegateRequest", "ENTRY", requestkeys);
        }
        
        try {
	        
	        try {
	            // The event ID is read from the keys before the bean and keys fields are set, so
	            // getEventID does not depend on them.
	            int id = getEventID(requestkeys);
	            _sb = (SubscriptionBeanImpl)getWebComponent();
	    
	            this.keys = requestkeys;
	            
	            // The superclass result is kept only for IDs other than 8001 and 8008. For those
	            // two it is replaced by the outcome of saveStateFromPrompts.
	            result = super.delegateRequest(requestkeys);
	            if(8001 == id || 8008 == id) {
	                result = saveStateFromPrompts();
	                if(result)
	                    saveSubscription();
	                else
	                    return false;
	            }
	            
	            return result;
	        } catch(Exception e) {
	            throw new WebException(e);
	        }
        } finally {
        	if(Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.logp(Level.FINE, CLASSNAME, "delegateRequest", "RETURN", String.valueOf(result));
	        }
        }
    }

    /**
     * Picks the save event matching the subscription's current delivery mode and reassigns the
     * event field to it. This makes every getArgumentValue call in the chosen state handler read
     * argument names defined for that event.
     */
    private boolean saveStateFromPrompts() throws WebBeanException, WebObjectsException, WebException {
        // Without a subscription the mode is -1, which matches no case and falls through to the
        // SEVERE log and a false return.
        int mode = _sb.getSubscription() != null ? _sb.getSubscription().getDeliveryMode().getMode() : -1;
        switch(mode) {
        case 64:
            // The event is swapped before the handler runs because all helpers read arguments
            // through the event field rather than through a parameter.
            event = getWebEvent(256092, keys);
            return handleSetSubscriptionCacheState(mode);
        case 16:
            event = getWebEvent(256017, keys);
            return handleSetSubscriptionState(mode);            
        case 8192:
            event = getWebEvent(256024, keys);
            return handleSetSubscriptionFTPState();            
        case 1:
            event = getWebEvent(256001, keys);
            return handleSetSubscriptionEmailState();
        case 2:
            event = getWebEvent(256010, keys);
            return handleSetSubscriptionFileState();
        // Mode 128 is rebuilt through the generic handleSetSubscriptionState with the 256019
        // event, not through handleSetMobileSubscriptionState.
        case 128:
            event = getWebEvent(256019, keys);
            return handleSetSubscriptionState(mode);            
        case 4096:
            event = getWebEvent(256021, keys);
            return handleSetSubscriptionState(mode);
        case 4:
            event = getWebEvent(256011, keys);
            return handleSetSubscriptionPrintState();            
        }
        
        // Reached for -1 and for any mode not listed above. The caller then skips saving.
        Log.logger.logp(Level.SEVERE, CLASSNAME, "saveStateFromPrompts", "Unknown delivery mode: " + mode);
        return false;
    }
    
    /**
     * Delegates to the bean's cancel and always reports the event as handled.
     */
    private boolean handleCancelEvent() {
        _sb.cancel();
        return true;
    }

    /**
     * The result of the state handler is ignored, so a save is attempted even when the prompts
     * were not answered. Whether it happens depends only on the content check in saveSubscription.
     */
    private boolean handleSaveEmailSubscription() throws WebObjectsException, WebBeanException, WebException {
        handleSetSubscriptionEmailState();
        saveSubscription();
        return true;
    }

    private boolean handleSaveFileSubscription() throws WebObjectsException, WebBeanException, WebException {
        handleSetSubscriptionFileState();

        // Captured before saving because saving can change whether the subscription counts as new,
        // and the delete rule below needs the value from before the save.
        boolean wasSchedule = _sb.getSubscription().isNew();
        saveSubscription();

		// a 'Send Now' subscription without a trigger is not kept
		if (_sb.isSendNowSet() && _sb.getSubscription().getSubscriptionTrigger() == null && !wasSchedule) {
            _sb.delete();
        }
        
        return true;
    }

    private boolean handleSavePrintSubscription() throws WebObjectsException, WebBeanException, WebException {
        handleSetSubscriptionPrintState();

        boolean wasSchedule = _sb.getSubscription().isNew();
        saveSubscription();

		// a 'Send Now' subscription without a trigger is not kept
		if (_sb.isSendNowSet() && _sb.getSubscription().getSubscriptionTrigger() == null && !wasSchedule) {
            _sb.delete();
        }
        
        return true;
    }

    private boolean handleSaveFTPSubscription() throws WebObjectsException, WebBeanException, WebException {
        handleSetSubscriptionFTPState();

        boolean wasSchedule = _sb.getSubscription().isNew();
        saveSubscription();

		// a 'Send Now' subscription without a trigger is not kept
		if (_sb.isSendNowSet() && _sb.getSubscription().getSubscriptionTrigger() == null && !wasSchedule) {
            _sb.delete();
        }
        
        return true;
    }

    /**
     * Shared save path for the modes passed in from processRequest. It sets state, attempts a save
     * and always returns true.
     */
    private boolean handleSaveSubscription(int mode) throws WebObjectsException, WebBeanException, WebException {
        handleSetSubscriptionState(mode);
        saveSubscription();
        return true;
    }    
    
    /**
     * Cache counterpart of handleSaveSubscription. The mode passed from processRequest is 64.
     */
    private boolean handleSaveCacheSubscription(int mode) throws WebObjectsException, WebBeanException, WebException {
        handleSetSubscriptionCacheState(mode);
        saveSubscription();
        return true;
    }       
    
    /**
     * Same set-then-save pattern for the mobile state handler. The prompt result from the state
     * step is not used here.
     */
    private boolean handleSaveMobileSubscription() throws WebObjectsException, WebBeanException, WebException {
        handleSetMobileSubscriptionState();
        saveSubscription();
        return true;
    }
    
    /**
     * Generic state handler for modes without mode-specific settings. It applies common
     * properties, ensures a recipient entry, and, when prompts are answered, applies delivery
     * properties and the personalization reprompt.
     */
    private boolean handleSetSubscriptionState(int delivery) throws WebException, WebObjectsException, WebBeanException{
        _sb.setDeliveryMode(delivery);
        
        final boolean ok = 	handleSetSubscriptionCommonProperties();
        
        // gather up to date settings
        setDefaultRecipient();
        
        // setDefaultRecipient above runs regardless of ok, so an empty recipient list is filled
        // even when prompts are still unanswered.
        if (ok) {
            setDeliveryProperties();
            
            // Personalization process
            repromptIfInPersonalizationMode();
        }

        return ok;
    }    
    
    /**
     * Same flow as handleSetSubscriptionState, but it uses the cache delivery settings and then
     * reads the reuse-dataset-cache flag.
     */
    private boolean handleSetSubscriptionCacheState(int delivery) throws WebException, WebObjectsException, WebBeanException{
        _sb.setDeliveryMode(delivery);
        
        final boolean ok = 	handleSetSubscriptionCommonProperties();
        
        setDefaultRecipient();
        
        if (ok) {
            setCacheDeliveryProperties();

            // Personalization process
            repromptIfInPersonalizationMode();
            
            // Applied last and only when prompts were answered, so an unanswered prompt leaves the
            // reuse flag unchanged.
            setUseDatasetCache();
        }

        return ok;
    }  
    
    /**
     * An absent or empty argument leaves the reuse flag as it is. Any other value is turned into a
     * boolean by SubscriptionEventHelper.isChecked.
     */
    private void setUseDatasetCache() throws WebBeanException {
        final String useDatasetCache = getArgumentValue(256095);
        if (!StringUtils.isEmpty(useDatasetCache) && _sb.getSubscription() != null) {
        	boolean value = SubscriptionEventHelper.isChecked(useDatasetCache);
        	_sb.getSubscription().setReuseDataSetCache(value);
        }			            
    }

    
	/**
	 * Reads the same argument that setSubscriptionID parses as the subscription state. Only bit 1
	 * of it matters here.
	 */
	private void repromptIfInPersonalizationMode() throws WebBeanException {
	    final String mode = getArgumentValue(256012);
	    // For example, 3 & 1 = 1 triggers a reprompt, while 2 & 1 = 0 does not. A non-numeric
	    // value is swallowed and causes no reprompt.
	    if (!StringUtils.isEmpty(mode)) {
	        try {
	            // bit 1 marks personalization editing
	            if ((Integer.parseInt(mode) & 1) == 1) {
		            _sb.reprompt();
	            }
            } catch (NumberFormatException e) {
            }
	    }
	}

	
	/**
	 * create a default recipient if there are no addresses
	 * @throws WebBeanException 
	 */
	private void setDefaultRecipient() throws WebBeanException {
	    WebSubscription sub = _sb.getSubscription();
	    
	    if (sub != null) {
		    WebSubscriptionRecipientList recps = sub.getRecipients();
		    // The list is filled only when it has no entries; the entry added is whatever
		    // add(null) creates, and a list that already has entries is left untouched.
		    if (recps.size() == 0) {
		        recps.add(null);
		    }
	    }
    }

	
	/**
	 * All three bursting settings depend on the bursting flag argument being present. When the
	 * flag argument is absent, the bounds are not read at all.
	 */
	private void setBurstingInfo() throws WebBeanException {
	    final String isBursting = getArgumentValue(256077);
	    if (StringUtils.isNotEmpty(isBursting)) {

	        WebSubscription sub = _sb.getSubscription();
	        sub.setIsBursting(SubscriptionEventHelper.isChecked(isBursting));
	        // getIntValue falls back to 0 for missing or non-numeric bounds. For example, "abc"
	        // becomes lower bound 0.
	        sub.setBurstingLowerBound(getIntValue(256078, 0));
	        sub.setBurstingUpperBound(getIntValue(256079, 0));
	    }
	}
	
	/**
	 * The return value is named for what it records: whether prompts were answered in advance.
	 * File delivery settings and the reprompt depend on it, while bursting and delimiter settings
	 * are applied either way.
	 */
	private boolean handleSetSubscriptionFileState() throws WebException, WebObjectsException, WebBeanException {
        _sb.setDeliveryMode(2);
        
        boolean advancedPromptsAnswered = handleSetSubscriptionCommonProperties();
        
        if (advancedPromptsAnswered) {
	        setFileDeliveryProperties();
	    
	        // Personalization process
	        repromptIfInPersonalizationMode();
        }
        
        // Bursting info, delimiter and burst list are applied even when prompts are unanswered, so
        // these values reach the subscription on every call.
        setBurstingInfo();

        // The value "Other" means the delimiter comes from a second free-text argument. For
        // example, "Other" plus "|" stores "|". A null delimiter leaves the format unchanged.
        String delimiter = event.getArgumentValue(256059);
        if(delimiter != null && delimiter.equals("Other")) {
            delimiter = event.getArgumentValue(256072);
        }
        if (delimiter != null) {
            _sb.getSubscription().getContent().getFormat().setDelimiter(delimiter);
        }
        
        // Runs after setBurstingInfo, so an empty burst list argument can turn bursting off again
        // after the flag above turned it on.
        setSubscriptonFileBurstProperties();

        return advancedPromptsAnswered;
    }
    
	/**
	 * Print handler. Print settings and the reprompt need answered prompts. Unlike the file
	 * handler, there is no delimiter or bursting step.
	 */
	private boolean handleSetSubscriptionPrintState() throws WebException, WebObjectsException, WebBeanException {
        _sb.setDeliveryMode(4);
        
        final boolean  ok = handleSetSubscriptionCommonProperties();
        
        if (ok) {
	        setPrintDeliveryProperties();
	    
	        // Personalization process
	        repromptIfInPersonalizationMode();
        }
	    return ok;
	}
    
	/**
	 * FTP handler. FTP delivery settings and the reprompt need answered prompts, while the
	 * delimiter below is applied either way.
	 */
	private boolean handleSetSubscriptionFTPState() throws WebException, WebObjectsException, WebBeanException {
        _sb.setDeliveryMode(8192);
        
        final boolean  ok = handleSetSubscriptionCommonProperties();
        
        if (ok) {
        	setFTPDeliveryProperties();
    
        	// Personalization process
        	repromptIfInPersonalizationMode();
        }

        // Same "Other" rule as the file and email handlers: the custom delimiter argument replaces
        // the choice when "Other" is selected.
        String delimiter = event.getArgumentValue(256059);
        if (delimiter != null && delimiter.equals("Other")) {
            delimiter = event.getArgumentValue(256072);
        }
        if (delimiter != null) {
            _sb.getSubscription().getContent().getFormat().setDelimiter(delimiter);
        }
    
	    return ok;
	    
	}
	
	/**
	 * Removes one recipient identified by contact plus either location ID or address. It returns
	 * whatever the list's remove call reports, or false when no email recipient matched.
	 */
	private boolean handleRemoveRecipient() throws WebException, WebObjectsException, WebBeanException {
		boolean result = false;
		String addr = getArgumentValue(256003);
		String nid = getArgumentValue(256020);
		String contact = getArgumentValue(256060);
		
		WebSubscriptionRecipientList recipientList = _sb.getSubscription().getRecipients();
		
		// Email recipients carry an include type, so the match must also compare it. Other modes
		// remove directly by location or address.
		if (_sb.getSubscription().getDeliveryMode().getMode() == 1) {
    		// email subscription
    		int emailBehavior = 1;
    		// The include type defaults to 1 and stays 1 when the argument is missing or not a
    		// number.
    		String intBehaviorStr = getArgumentValue(256061);
    		if (StringUtils.isNotEmpty(intBehaviorStr)) {
    		    try {
    		        emailBehavior = Integer.parseInt(intBehaviorStr);
    		    } catch (NumberFormatException e) {
    		        // ignore.  fall back to default
    		    }
    		}
    		
    		// remove only if the internaltype matches
    		WebSubscriptionRecipientEmail recp = null;
    		SimpleList sl = null;
    		// select the list
    		if (StringUtils.isNotEmpty(nid)) {
    			// A non-empty location ID takes priority over the address argument when selecting
    			// candidates.
    			sl = recipientList.filterByLocation(contact, nid);
    		} else {
    			// select from recipient list with contact and address
    			sl = recipientList.filterByAddress(contact, addr);
    		}
    		// find the one with correct internal mode
    		int n = sl.size();
    		// Takes the first candidate whose include type matches. For example, with types [2, 1]
    		// and emailBehavior 1, the second entry is removed.
    		for (int iEmailRecp = 0; iEmailRecp < n; iEmailRecp++) {
                WebSubscriptionRecipientEmail tmpRecp = (WebSubscriptionRecipientEmail) sl.item(iEmailRecp);
                if (tmpRecp.getIncludeType() == emailBehavior) {
                    recp = tmpRecp;
                    break;
                }
            }
    		// remove the recipient
    		if (recp != null) {
    		    // When nothing matched, result stays false and the list is not changed.
    		    result = recipientList.remove(recp);
    		}
    	} else {
    		// other delivery modes: remove by location or by address
    		if (StringUtils.isNotEmpty(nid)) {
    			// As with email, a non-empty location ID takes priority over the address.
    			result = recipientList.removeLocation(contact, nid);
    		} else {
    			result = recipientList.removeAddress(contact, addr);
    		}
    	}
		
		return result;
	}
	
    /**
     * Email state handler with its own full sequence instead of
     * handleSetSubscriptionCommonProperties. It returns whether prompts were answered, but the
     * delimiter and burst settings are applied either way.
     */
    private boolean handleSetSubscriptionEmailState() throws WebException, WebObjectsException, WebBeanException {
    	try{
	    	if(Log.logger.isLoggable(Level.FINER)) {
	            Log.logger.logp(Level.FINER, CLASSNAME, "handleSetSubscriptionEmailState", "ENTRY");
	        }
	    	
	    	final String notificationAddress = getArgumentValue(256003);
	    	final String notificationName = getArgumentValue(256009);
	        final String emailTo = getArgumentValue(256008);
	        final String emailToIsChecked = getArgumentValue(256013);
	        
	        boolean ok = false;
	        
	        // Set first, because setEmailDeliveryProperties and sychronizeName cast the delivery
	        // mode to the email properties type.
	        _sb.setDeliveryMode(1);
	        
	        // Read before configureContent so the restored format can be applied to existing
	        // content. A null format leaves the content's format unchanged.
	        final WebSubscriptionContentFormat format = getFormat();
	        
	        setCustomMessage();
	        setSubscriptionID();
	        setSubscriptionName();
	        setEmailDeliveryProperties();
	        setSubscriptionExpiration();
	        setContactSecurity();
	        setSendNow();
	        configureContent(format);
	        setSubscriptionViewMode();
	        // Clears the bean's addresses and then sets the direct recipient from the notification
	        // or email-to arguments.
	        setAddresses(notificationAddress, notificationName, emailTo, SubscriptionEventHelper.isChecked(emailToIsChecked));
	        // Runs after setAddresses. Each non-empty multi-recipient argument clears the bean's
	        // addresses again before adding its own include type.
	        setAddressesMultiRecipient();
	        setChangeAbleMask();
	        setAlertSpecificProperties();
	        setTriggerID();
	        
	        // Prompts are answered after all other settings, so everything above is applied even
	        // when this returns false.
	        ok = WebBeanUtils.AnswerPromptsInAdvance(_sb.getPromptsBean(), keys, event);
	        if(ok) {
	            repromptIfInPersonalizationMode();
	        }

	        String delimiter = event.getArgumentValue(256059);
	        if(delimiter != null && delimiter.equals("Other")) {
	            delimiter = event.getArgumentValue(256072);
	        }
	        if (delimiter != null) {
	            _sb.getSubscription().getContent().getFormat().setDelimiter(delimiter);
	        }
	        
	        // Burst properties are applied after the prompt step whatever its result.
	        setSubscriptonEmailBurstProperties();

	        return ok;
    	}finally{
	    	if(Log.logger.isLoggable(Level.FINER)) {
	            Log.logger.logp(Level.FINER, CLASSNAME, "handleSetSubscriptionEmailState", "RETURN");
	        }
    	}
    }

	/**
	 * Sets the subscription name.
	 * 
	 * @throws WebBeanException
	 */
	private void setSubscriptionName() throws WebBeanException {
		if (_sb.getSubscription() == null) {
			return;
		}
        final String name = getArgumentValue(256070);
        
        // A missing or empty name argument keeps the current subscription name.
        if (StringUtils.isNotEmpty(name)) {
        	_sb.getSubscription().setName(name);
        }
	}



	/**
	 * Applies expiration only when the checkbox argument is present. Checked requires a parseable
	 * date, and unchecked stores an empty expiration; a missing checkbox leaves the current value.
	 */
	private void setSubscriptionExpiration() throws WebBeanException, WebException {
	    if (_sb.getSubscription() == null) {
	        return;
	    }
	    
	    final String expDate = getArgumentValue(256048);
	    final String expDateIsChecked = getArgumentValue(256073);
	    
	    if (expDateIsChecked != null) {
    	    if (SubscriptionEventHelper.isChecked(expDateIsChecked)) {

				// An unparseable date throws a WebException with a localized message and code
				// instead of storing the text.
				if (!isDate(expDate)) {
					throw new WebException(
					    ErrorMsgLib
							.getAndFormatString(
							    _sb.getSessionInfo().getDisplayLocale(),
							    -2147204999), 
							    -2147204999);

				}

	            _sb.getSubscription().getDeliveryMode().setExpiration(expDate);
    	        
	        } else {
	            // An empty string is what this method writes to mark "no expiration".
	            _sb.getSubscription().getDeliveryMode().setExpiration("");
	        }
        }
	}

	private void setContactSecurity() throws WebBeanException {
	    if (_sb.getSubscription() == null) {
            return;
        }
	    
	    final String recipientSecurity = getArgumentValue(256080);
	    // An absent or empty security argument keeps the current contact security setting.
	    if (StringUtils.isNotEmpty(recipientSecurity)) {
            _sb.getSubscription().getDeliveryMode().setContactSecurity(recipientSecurity);
        }
	}	
	

	/**
	 * Accepts any format FormatUtils.parseAnyDate can read in the session locale. The parsed value
	 * is discarded; only the success of parsing matters.
	 */
	private boolean isDate(String s){
		try{
			FormatUtils.parseAnyDate(s, _sb.getSessionInfo().getLocale());
			return true;
		}
		catch(ParseException ex){
			return false;
		}	
	}	
	
	/**
	 * Reads push and badge flags as the exact strings "0" or "1"; any other value, or a missing
	 * argument, leaves the flag as it is.
	 */
	private void setMobileAlertSpecificProperties() throws WebBeanException {
        if (_sb == null) {
            return;
        }
        
        String isPush = getArgumentValue(256084);
        if (isPush != null) {
            // Turning push off also clears the message title and custom message. This path casts
            // the delivery mode to the mobile properties type.
            if (isPush.equalsIgnoreCase("0")) {
                // Disable push notification
                _sb.getSubscription().setIsPushNotify(false);

                ((WebSubscriptionDeliveryModeMobileProperties) _sb.getSubscription().getDeliveryMode()).setMessageTitle("");
                _sb.getSubscription().setCustomMessage("");

            } else if (isPush.equalsIgnoreCase("1")) {
                // Enable push notification
                _sb.getSubscription().setIsPushNotify(true);
            }
        }
        
        String isUpdateBadge = getArgumentValue(256085);
        if (isUpdateBadge != null) {
            if (isUpdateBadge.equalsIgnoreCase("0")) {
                // Disable update badge
                _sb.getSubscription().setIsUpdateBadge(false);

            } else if (isUpdateBadge.equalsIgnoreCase("1")) {
                // Enable update badge
                _sb.getSubscription().setIsUpdateBadge(true);
            }
        }
        
        // Any non-null value, even an empty string, replaces the badge metric ID.
        String selectedBadgeMetricID = getArgumentValue(256083);
        if (selectedBadgeMetricID != null) {
        	_sb.getSubscription().setBadgeMetricId(selectedBadgeMetricID);
        }
	}
	
	/**
	 * Only runs for alerting subscriptions. The argument chooses between alerting on the
	 * subscription's own content ("0") and marking that a different content is selected ("1").
	 */
	private void setAlertSpecificProperties() throws WebBeanException, WebObjectsException {
	    if (_sb.getSubscription() == null) {
	        return;
	    }
	    
	    if (!_sb.getSubscription().isAlertingSubscription()) {
	        return;
	    }
	    
	    final String value = getArgumentValue(256066);
	    if (value != null) {
	        final WebSubscription subscription = _sb.getSubscription();
	        if (value.equalsIgnoreCase("0")) {
	            // subscription content is used for alerting.
	            _sb.setIsDiffContentForAlertSelected(false);
	            WebSubscriptionContent content = subscription.getContent();
				// When the alert content previously differed, the email file names are reset to
				// the subscription content's name.
				if (content.isAlertContentDifferentFromSubscriptionContent()) {
					sychronizeName(subscription, content.getName());
				}
                // Report and document contents supply their target. For any other content type,
                // subContent stays null and null is set as alert content.
                WebObjectInfo subContent = null;
                if (content instanceof WebSubscriptionContentReport) {
                    subContent = ((WebSubscriptionContentReport) content).getTarget();
                } else if (content instanceof WebSubscriptionContentDocument) {
                    subContent = ((WebSubscriptionContentDocument) content).getTarget();
                }
                // For "1" only the bean flag is set; the different content itself is supplied
                // later by handleSetAlertingContent.
                subscription.setContentForAlert(subContent);
	        } else if (value.equalsIgnoreCase("1")) {
	            // need to set a different content
	            _sb.setIsDiffContentForAlertSelected(true);
	        }
	    }
	}

    // keeps the email file and zip file names in line with the given name
    private void sychronizeName(WebSubscription subscription, String name) {
    	// Only email mode has file and zip names to align; for every other mode this method
    	// changes nothing.
    	if (subscription.getDeliveryMode().getMode() == 1) {
            WebSubscriptionDeliveryModeEmailProperties deliveryMode = (WebSubscriptionDeliveryModeEmailProperties) subscription.getDeliveryMode();
            deliveryMode.setFileName(name);
            deliveryMode.setZipFileName(name);
    	}
    }
	
	private void setChangeAbleMask() throws WebBeanException {
	    if (_sb.getSubscription() == null) {
	        return;
	    }
	    
	    // The other two checkboxes are read only when the first argument is present. For example,
	    // first unchecked and second checked gives mask 2; all three checked give 1|2|4 = 7.
	    final String canAddRecipients = getArgumentValue(256050);
	    if (StringUtils.isNotEmpty(canAddRecipients)) {
	        int changeableMask = 0;
	        if (SubscriptionEventHelper.isChecked(canAddRecipients)) {
	            changeableMask |= 1;
	        }
	        if (SubscriptionEventHelper.isChecked(getArgumentValue(256051))) {
	            changeableMask |= 2;
	        }
	        if (SubscriptionEventHelper.isChecked(getArgumentValue(256052))) {
	            changeableMask |= 4;
	        }
	        _sb.getSubscription().getRecipients().setChangeableMask(changeableMask);
	    }
	}
	
	/**
	 * Zip settings for email delivery. A missing compression argument changes nothing. Checked
	 * compression turns it on and optionally sets the zip name and protection, while unchecked
	 * turns compression and protection off.
	 */
	private void setZippingPropertiesForEmail() throws WebBeanException {
	    if (_sb.getSubscription() == null) {
	        return;
	    }
	    
	    WebSubscriptionDeliveryModeEmailProperties deliveryMode = (WebSubscriptionDeliveryModeEmailProperties) _sb.getSubscription().getDeliveryMode();
	    
	    if (deliveryMode != null) {
	        final String isCompressed = getArgumentValue(256017);
	        // A non-empty compression argument decides the branch; a missing one leaves all zip
	        // settings as they were.
	        if (StringUtils.isNotEmpty(isCompressed)) {			            
	            if (SubscriptionEventHelper.isChecked(isCompressed)) {
	                deliveryMode.setCompression(true);
	                String zippedFileName = getArgumentValue(256069);
	                if(!StringUtils.isEmpty(zippedFileName))
	                    deliveryMode.setZipFileName(zippedFileName);
	                
	                // A missing protection argument keeps the current protection and password.
	                // Checked copies the password argument, even if it is null.
	                final String isZipFileProtected = getArgumentValue(256049);
	                if (StringUtils.isNotEmpty(isZipFileProtected)) {
	                    if(SubscriptionEventHelper.isChecked(isZipFileProtected)) {
	                        deliveryMode.setProtectZipFile(true);
	                        deliveryMode.setZipFilePassword(getArgumentValue(256047));
	                    } else {
	                        // Unprotecting here stores a null password, while turning compression
	                        // off below stores an empty string.
	                        deliveryMode.setProtectZipFile(false);
	                        deliveryMode.setZipFilePassword(null);
	                    }
	                }
	            } else {
	                deliveryMode.setCompression(false);
	                deliveryMode.setProtectZipFile(false);
	                deliveryMode.setZipFilePassword("");
	            }
			}
	    }
	}
	
	/**
	 * Same rules as setZippingPropertiesForEmail, applied to the FTP delivery properties type.
	 */
	private void setZippingPropertiesForFTP() throws WebBeanException {
	    if (_sb.getSubscription() == null) {
	        return;
	    }
	    
	    WebSubscriptionDeliveryModeFTPProperties deliveryMode = (WebSubscriptionDeliveryModeFTPProperties) _sb.getSubscription().getDeliveryMode();
	    
	    if (deliveryMode != null) {
	        final String isCompressed = getArgumentValue(256017);
	        if (StringUtils.isNotEmpty(isCompressed)) {
		        if (SubscriptionEventHelper.isChecked(isCompressed)) {
		            deliveryMode.setCompression(true);
		            final String zippedFileName = getArgumentValue(256069);
		            if (!StringUtils.isEmpty(zippedFileName)) {
		                deliveryMode.setZipFileName(zippedFileName);
		            }
		            final String isZipFileProtected = getArgumentValue(256049);
		            if (StringUtils.isNotEmpty(isZipFileProtected)) {
		                if (SubscriptionEventHelper.isChecked(isZipFileProtected)) {
		                    deliveryMode.setProtectZipFile(true);
		                    deliveryMode.setZipFilePassword(getArgumentValue(256047));
		                } else {
		                    deliveryMode.setProtectZipFile(false);
		                    deliveryMode.setZipFilePassword(null);
		                }
		            }
		        } else {
		            deliveryMode.setCompression(false);
		            deliveryMode.setProtectZipFile(false);
		            deliveryMode.setZipFilePassword("");
		        }
	        }
	    }
	}
	
	/**
	 * Same rules as setZippingPropertiesForEmail, applied to the file delivery properties type.
	 */
	private void setZippingPropertiesForFile() throws WebBeanException {
	    if (_sb.getSubscription() == null) {
	        return;
	    }
	    
	    WebSubscriptionDeliveryModeFileProperties deliveryMode = (WebSubscriptionDeliveryModeFileProperties) _sb.getSubscription().getDeliveryMode();
	    
	    if (deliveryMode != null) {
	        final String isCompressed = getArgumentValue(256017);
	        if (StringUtils.isNotEmpty(isCompressed)) {
		        if (SubscriptionEventHelper.isChecked(isCompressed)) {
		            deliveryMode.setCompression(true);
		            final String zippedFileName = getArgumentValue(256069);
		            if (!StringUtils.isEmpty(zippedFileName)) {
		                deliveryMode.setZipFileName(zippedFileName);
		            }
		            final String isZipFileProtected = getArgumentValue(256049);
		            if (StringUtils.isNotEmpty(isZipFileProtected)) {
		                if (SubscriptionEventHelper.isChecked(isZipFileProtected)) {
		                    deliveryMode.setProtectZipFile(true);
		                    deliveryMode.setZipFilePassword(getArgumentValue(256047));
		                } else {
		                    deliveryMode.setProtectZipFile(false);
		                    deliveryMode.setZipFilePassword(null);
		                }
		            }
		        } else {
		            deliveryMode.setCompression(false);
		            deliveryMode.setProtectZipFile(false);
		            deliveryMode.setZipFilePassword("");
		        }
	        }
	    }
	}
	
	/**
	 * Copies email subject, file name, inbox, data, link, delimiter and zip settings onto the
	 * email delivery mode. Each value changes only when its argument is non-empty.
	 */
	private void setEmailDeliveryProperties() throws WebBeanException, WebObjectsException {
	    if (_sb.getSubscription() == null) {
	        return;
	    }

	    WebSubscriptionDeliveryModeEmailProperties deliveryMode = (WebSubscriptionDeliveryModeEmailProperties) _sb.getSubscription().getDeliveryMode();
	    
	    if (deliveryMode != null) {
	        final String emailSubject = event.getArgumentValue(256010);
	        final String fileName = event.getArgumentValue(256021);
	        String sendToInbox = event.getArgumentValue(256045);
	        String includeData = event.getArgumentValue(256046);
	        String includeDocumentLink = event.getArgumentValue(256068);
	        final String dataLinkHistoryList = getArgumentValue(256062);
	        final String attributesWithDelimiter = event.getArgumentValue(256081);
	        
	        //string of 3 booleans delimited by commas: document link, send to inbox, include data
	        if (StringUtils.isNotEmpty(dataLinkHistoryList)){
	        	String[] tokens = StringUtils.split(dataLinkHistoryList, ",");
	        	// Any count other than three tokens, such as "1,0", is rejected with an
	        	// IllegalArgumentException.
	        	if (tokens.length != 3) {
	        	    throw new IllegalArgumentException("The data_link_history_list argument should be of the form 0,1,1");
	        	}
	        	
	        	includeDocumentLink = tokens[0];
	        	sendToInbox = tokens[1];
	        	includeData = tokens[2];
	        }
	        
	        if(!StringUtils.isEmpty(emailSubject))
	            deliveryMode.setEmailSubject(emailSubject);

	        if(!StringUtils.isEmpty(fileName))
	            deliveryMode.setFileName(fileName);

	        if(!StringUtils.isEmpty(sendToInbox)){
	        	boolean sendToInboxValue = SubscriptionEventHelper.isChecked(sendToInbox);
	            deliveryMode.setSendToInbox(sendToInboxValue);
	            try{
	            	// Older versions are overwritten only when inbox delivery is on and the user
	            	// preference inboxReuseMessage is exactly "1". A preferences error leaves the
	            	// overwrite setting unchanged.
	            	boolean reuseMessageOn = "1".equals(PreferencesMgr.getInstance().getUserPreferences((WebIServerSession) _sb.getSessionInfo()).getValue("inboxReuseMessage"));
		            deliveryMode.setOverwriteOlderVersion(sendToInboxValue && reuseMessageOn);
	            }
	            catch(PreferencesException e){
	            	//ignore
	            }
	        }

	        if(!StringUtils.isEmpty(includeData))
	            deliveryMode.setIncludeData(SubscriptionEventHelper.isChecked(includeData));

	        // Turning the link on builds the link template and web server path; turning it off
	        // clears both to null.
	        if(!StringUtils.isEmpty(includeDocumentLink)){
	        	boolean includeDocumentLinkValue = SubscriptionEventHelper.isChecked(includeDocumentLink);
	            deliveryMode.setIncludeLink(includeDocumentLinkValue);
	            if(includeDocumentLinkValue) {
	            	// document link
	            	deliveryMode.setHistoryLinkURL(getIncludeLinkURL());
	            	// The web server value is the servlet path followed by the bean root's name.
	            	deliveryMode.setHistoryLinkWebServer(_sb.getBeanContext().getServletPath() + _sb.getRoot().getName());
	            }
	            else {
	            	// not document link
	            	deliveryMode.setHistoryLinkURL(null);
	            	deliveryMode.setHistoryLinkWebServer(null);
	            }
	        }
	        
	        if(!StringUtils.isEmpty(attributesWithDelimiter)){
	        	deliveryMode.setSpaceDelimiter(attributesWithDelimiter);
		    }

	        // Zip settings are applied last and read their own compression arguments.
	        setZippingPropertiesForEmail();
    	}
	}
	
	/**
	 * Applies title, cache type, shortcut format and consumer settings for cache delivery. It also
	 * handles the personal view mode flag for mode 4096.
	 */
	private void setCacheDeliveryProperties() throws WebBeanException, WebObjectsException {
	    if (_sb.getSubscription() == null) {
	        return;
	    }

	    WebSubscriptionDeliveryModeCacheProperties deliveryMode = (WebSubscriptionDeliveryModeCacheProperties) _sb.getSubscription().getDeliveryMode();
	    
	    if (deliveryMode != null) {
            final String cacheTitle = event.getArgumentValue(256010);
            
            if (StringUtils.isNotEmpty(cacheTitle)) {
                deliveryMode.setMessageTitle(cacheTitle);
            }
            
            try {
                // A missing or non-numeric sharing or ownership value throws inside the try; it is
                // logged and the cache type is not changed by this call.
                int cacheSharing = Integer.parseInt(getArgumentValue(256096));
                int cacheOwnership = Integer.parseInt(getArgumentValue(256111));
                if (cacheSharing == WebSubscriptionDeliveryModeCacheProperties.CacheType.RESERVED.ordinal()) {
                    deliveryMode.setCacheType(cacheSharing);
                } else if (cacheSharing == WebSubscriptionDeliveryModeCacheProperties.CacheType.SHORTCUT.ordinal()) {
                    // For shortcut sharing the stored type is the sharing ordinal plus the
                    // ownership value. For example, with ownership 1 the stored type is the
                    // shortcut ordinal plus 1. A sharing value matching neither ordinal sets
                    // nothing.
                    deliveryMode.setCacheType(cacheSharing + cacheOwnership);
                }
            } catch(Exception e){
                Log.logger.logp(Level.WARNING, CLASSNAME, "setCacheDeliveryProperties", "Invalid cache type. Default value 0 will be used.");
            }
            
            // Checked after the cache type update above, so a type changed in this call already
            // decides the branch.
            if(deliveryMode.isShortcutCacheType()) {
            	try {
                    
                    // JSON is selected when its argument is 2 and CSV when its argument is 1.
                    // valueFromServer is both the JSON format value and the bit position used in
                    // the flag below.
                    boolean isJSonFormat = Integer.parseInt(getArgumentValue(256098)) == 2;
                    boolean isCSVFormat = Integer.parseInt(getArgumentValue(256097)) == 1;
                    int valueFromServer = Integer.parseInt(getArgumentValue(256112));
                    int cacheFormat = WebSubscriptionDeliveryModeCacheProperties.ShortcutCacheFormat.JSON.ordinal();
                    if(isJSonFormat) {
                        cacheFormat = valueFromServer;
                        // When both are chosen and the server value is 2, the format becomes BOTH;
                        // otherwise JSON uses the server value directly.
                        if(isCSVFormat && valueFromServer == 2) {
                            cacheFormat = WebSubscriptionDeliveryModeCacheProperties.ShortcutCacheFormat.BOTH.ordinal();
                        }
                    }
                    deliveryMode.setShortcutCacheFormat(cacheFormat);
            		// Bit 0 marks CSV and bit valueFromServer marks JSON. For example, CSV plus
            		// JSON with valueFromServer 2 gives 1 + 4 = 5.
            		int shortcutCacheFormatJsonFlag = isCSVFormat ? 1 : 0;
            		shortcutCacheFormatJsonFlag += isJSonFormat ? Math.pow(2, valueFromServer) : 0;
            		deliveryMode.setShortcutCacheFormatJsonSelectedFlag(shortcutCacheFormatJsonFlag);

                    // A parse failure at any step of this block skips the rest of it. For example,
                    // a bad consumers argument leaves the format already set but the consumer
                    // setting unchanged.
                    int isAllConsumers = Integer.parseInt(getArgumentValue(256109));
                    _sb.getSubscription().getRecipients().setIsAllConsumers(isAllConsumers);
                    deliveryMode.setIsAllConsumers(isAllConsumers);
            	} catch(Exception e){
                    Log.logger.logp(Level.WARNING, CLASSNAME, "setCacheDeliveryProperties", "Invalid cache format. Default value 0 will be used.");
            	}
            }else {
                // A non-shortcut cache resets consumers to 0 on both the recipient list and the
                // delivery mode, and resets the format to the JSON ordinal.
                _sb.getSubscription().getRecipients().setIsAllConsumers(0);
                deliveryMode.setIsAllConsumers(0);
                deliveryMode.setShortcutCacheFormat(WebSubscriptionDeliveryModeCacheProperties.ShortcutCacheFormat.JSON.ordinal());
            }
	    }
	    
    	// Personal view mode is set to 1 only when the argument is exactly "true"; any other value
    	// leaves it unchanged.
    	if (deliveryMode.getMode() == 4096) {
	    	final String newPersonalViewMode = getArgumentValue(256086);
	    	if ("true".equals(newPersonalViewMode)) {
	    		((WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl) _sb.getSubscription().getDeliveryMode()).setPersonalViewMode(1);
	    	}
    	}	    
	}
	    
	    
	/**
	 * Builds a link template of placeholders for the delivery layer, such as
	 * {&WEBSERVER}?server={&SERVERNAME}&project={&PROJECT}, then event-specific parameters, then
	 * messageID. It returns null without a subscription.
	 */
	private String getIncludeLinkURL() throws WebBeanException, WebObjectsException {
	    if(_sb.getSubscription() == null)
	        return null;

	    StringBuffer buf = new StringBuffer("{&WEBSERVER}");
	    buf.append("?");
	    buf.append("server=").append("{&SERVERNAME}");
	    buf.append("&project=").append("{&PROJECT}");

	    WebSubscriptionContent content = _sb.getSubscription().getContent();

	    if (content != null) {
	    	// Alerting subscriptions link to their alert content; other subscriptions link to
	    	// their own content.
	    	if (_sb.getSubscription().isAlertingSubscription()) {
	    		buildAlertSpecificURL(_sb.getSubscription(), buf);
	    	} else {
    			buildContentSpecificURL(content, buf);
    		}
	    	// When the content is null, neither the event part nor this messageID part is
	    	// appended.
	    	buf.append("&messageID={&MESSAGEID}");
	    }
	    
	    return buf.toString();
	}
	
	/**
	 * Appends the view mode (reports only), the execute event ID and the target's ID to buf. The
	 * event chosen depends on the alert target's type and subtype.
	 */
	private void buildAlertSpecificURL(WebSubscription subscription, StringBuffer buf) throws WebObjectsException {
	    WebEvent reportEvent = null;
	    WebEvent docEvent = null;
	    String argName = null;
	    
	    WebObjectInfo target = subscription.getContentForAlert();
	    	
	    // Type 3 targets use the report execute event and also get the {&REPORTVIEWMODE}
	    // placeholder.
	    if (target.getType() == 3) {
	    	reportEvent = getReportExecuteEvent();
	    	docEvent = null;
	    	argName = reportEvent.getArgumentName(4115);
			buf.append("&").append(argName).append("={&REPORTVIEWMODE}");
	    	argName = reportEvent.getArgumentName(1001);
	    } else {
			// Subtype 14080 uses the document execute event; any other non-report target uses the
			// RW execute event with its own argument name.
			if (target.getSubType() == 14080) {
				reportEvent = null;
				docEvent = getDocumentExecuteEvent();
				argName = docEvent.getArgumentName(1001);
			} else {
				reportEvent = null;
				docEvent = getRWExecuteEvent();
				argName = docEvent.getArgumentName(2048001);
			}
	    }
	    
	    // Exactly one of the two events is non-null at this point, and its ID is written as the
	    // evt parameter.
	    if (reportEvent != null) {
	    	buf.append("&evt=").append(reportEvent.getID());
	    } else {
	    	buf.append("&evt=").append(docEvent.getID());
	    }
		buf.append("&").append(argName).append("=").append(target.getID());
	}

	
    /**
     * Creates a fresh RW handler only to read its event definition, so the argument names come
     * from that handler.
     */
    private WebEvent getRWExecuteEvent() {
        return new RWEventHandlerImpl().getWebEvent(2048001);
    }


	/**
	 * Fresh document handler used only for its event definition and argument names.
	 */
	private WebEvent getDocumentExecuteEvent() {
		return new DocumentEventHandlerImpl().getWebEvent(32001);
	}

	/**
	 * Fresh report handler used only for its event definition and argument names.
	 */
	private WebEvent getReportExecuteEvent() {
		return new ReportEventHandlerImpl().getWebEvent(4001);
	} 
	    
	/**
	 * Same URL parameters as buildAlertSpecificURL, but the target comes from the subscription
	 * content itself.
	 */
	private void buildContentSpecificURL(WebSubscriptionContent content, StringBuffer buf) throws WebObjectsException {
        WebEvent docEvent = null;
	    WebEvent reportEvent = null;
	    String argName = null;
		WebObjectInfo target = null;
		// Report content gets the view mode placeholder. Every other content is cast to document
		// content.
		if (content instanceof WebSubscriptionContentReport) {
			target = ((WebSubscriptionContentReport) content).getTarget();
			reportEvent = getReportExecuteEvent();
			argName = reportEvent.getArgumentName(4115);
			buf.append("&").append(argName).append("={&REPORTVIEWMODE}");
			argName = reportEvent.getArgumentName(1001);
		} else {
			target = ((WebSubscriptionContentDocument) content).getTarget();
			// The subtype test matches the one in buildAlertSpecificURL, so the same target type
			// gives the same event in both builders.
			if (target.getSubType() == 14080) {
				docEvent = getDocumentExecuteEvent();			
				argName = docEvent.getArgumentName(1001);
			} else {
				docEvent = getRWExecuteEvent();
				argName = docEvent.getArgumentName(2048001);
			}
		}
		if (reportEvent != null) {
		    buf.append("&evt=").append(reportEvent.getID());
		} else { 
		    buf.append("&evt=").append(docEvent.getID());
	 	}
		buf.append("&").append(argName).append("=").append(target.getID());
	}
	

	/**
	 * Reads the push notification and badge settings of a mobile alert; an argument that is not
	 * sent leaves its setting as it is.
	 */
	private void setPushNotificationProperties(WebSubscription subscription) {
		final String pushNotify = event.getArgumentValue(SUBSCRIPTION_EVENT_ARGUMENT_IS_PUSH_NOTIFY);
		final String updateBadge = event.getArgumentValue(SUBSCRIPTION_EVENT_ARGUMENT_IS_UPDATE_BADGE);
		final String badgeMetricId = event.getArgumentValue(SUBSCRIPTION_EVENT_ARGUMENT_BADGE_METRIC_ID);

		if (StringUtils.isNotEmpty(pushNotify)) {
			subscription.setIsPushNotify(SubscriptionEventHelper.isChecked(pushNotify));
		}
		if (StringUtils.isNotEmpty(updateBadge)) {
			subscription.setIsUpdateBadge(SubscriptionEventHelper.isChecked(updateBadge));
		}
		// A non-null but empty badge metric ID is still stored, while the two flags need a
		// non-empty value to change.
		if (badgeMetricId != null) {
			subscription.setBadgeMetricId(badgeMetricId);
		}
	}

	/**
	 * Sets delivery properties for the generic and mobile paths through the mobile properties
	 * type. History-list notification applies only to mode 16, and the personal view mode only to
	 * mode 4096.
	 */
	private void setDeliveryProperties() throws WebBeanException, WebObjectsException {
	    if (_sb.getSubscription() == null) {
	        return;
	    }
	    
	    // Push and badge settings are applied before the delivery-mode cast, straight onto the
	    // subscription.
	    setPushNotificationProperties(_sb.getSubscription());

	    WebSubscriptionDeliveryModeMobileProperties deliveryMode = (WebSubscriptionDeliveryModeMobileProperties) _sb.getSubscription().getDeliveryMode();			    
	    
		if (deliveryMode != null) {
		    final String overwriteVersion = event.getArgumentValue(256063);
		    final String mobileClientType = event.getArgumentValue(256076);
	        final String emailSubject = event.getArgumentValue(256010);
	        final String mobileAppDeviceId = event.getArgumentValue(256087);
	        
	        // An overwrite argument that is present but unchecked explicitly turns overwriting
	        // off; an absent one leaves it unchanged.
	        if(StringUtils.isNotEmpty(overwriteVersion))
	            if (SubscriptionEventHelper.isChecked(overwriteVersion)){
	            	deliveryMode.setOverwriteOlderVersion(true);
	            }
	            else{
	            	deliveryMode.setOverwriteOlderVersion(false);
	            }
 
	        // A non-numeric client type throws NumberFormatException out of this method.
	        if(StringUtils.isNotEmpty(mobileClientType))
            	deliveryMode.setMobileClientType(Integer.parseInt(mobileClientType));

	        // Any non-null device ID, including an empty string, replaces the stored one.
	        if(mobileAppDeviceId != null)
	        	deliveryMode.setMobileAppDeviceId(mobileAppDeviceId);

	        // set notification properties only for history list
	        if (deliveryMode.getMode() == 16) {
	            setNotificationForHistoryList((WebSubscriptionDeliveryModeHistoryListProperties) deliveryMode);
	        }

	        // The message title uses the same argument that email delivery uses for the subject
	        // and cache delivery uses for the title.
	        if(StringUtils.isNotEmpty(emailSubject)) {
	            deliveryMode.setMessageTitle(emailSubject);
            }
	    }
		
		// Personal view mode 1 is set only when the argument is exactly "true".
		if (deliveryMode.getMode() == 4096) {
	    	final String newPersonalViewMode = getArgumentValue(256086);
	    	if ("true".equals(newPersonalViewMode)) {
	    		((WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl) _sb.getSubscription().getDeliveryMode()).setPersonalViewMode(1);
	    	}
		}
	}
	
	/**
	 * Reads the same argument that handleSetSubscriptionCommonProperties uses to toggle
	 * notifications. When checked it fills the link URL and web server only where they are empty;
	 * when unchecked it clears both.
	 */
	private void setNotificationForHistoryList(WebSubscriptionDeliveryModeHistoryListProperties deliveryMode) throws WebBeanException, WebObjectsException {
	    final String includeLink = event.getArgumentValue(256039);

	    if (!StringUtils.isEmpty(includeLink)) {
	    	if (SubscriptionEventHelper.isChecked(includeLink)) {
	    		// Existing non-empty values are kept, so a link set earlier is not rebuilt on
	    		// later edits.
	    		if (StringUtils.isEmpty(deliveryMode.getHistoryLinkURL())) {
	    			deliveryMode.setHistoryLinkURL(getIncludeLinkURL());
	    		}
	    		if (StringUtils.isEmpty(deliveryMode.getHistoryLinkWebServer())) {
	    			deliveryMode.setHistoryLinkWebServer(_sb.getBeanContext().getServletPath() + _sb.getRoot().getName());
	    		}
	    	} else{
	    		deliveryMode.setHistoryLinkURL(null);
	    		deliveryMode.setHistoryLinkWebServer(null);
	    	}
	    }
	}
	
	
	/**
	 * FTP file name, zip name and delimiter change only when their arguments are non-empty; the
	 * zip rules then run.
	 */
	private void setFTPDeliveryProperties() throws WebBeanException {
	    if (_sb.getSubscription() == null) {
	        return;
	    }
	    
	    WebSubscriptionDeliveryModeFTPProperties deliveryMode = (WebSubscriptionDeliveryModeFTPProperties) _sb.getSubscription().getDeliveryMode();			    
	    
		if (deliveryMode != null) {
	        final String zippedFileName = getArgumentValue(256069);
	        final String fileName = getArgumentValue(256021);
	        final String delimiter = getArgumentValue(256081);
	
	        if(!StringUtils.isEmpty(fileName)) {
	            deliveryMode.setFileName(fileName);
            }
	
	        if(!StringUtils.isEmpty(zippedFileName)) {
	            deliveryMode.setZipFileName(zippedFileName);
            }
	
	        if(!StringUtils.isEmpty(delimiter)) {
	        	deliveryMode.setSpaceDelimiter(delimiter);
            }
	
	        setZippingPropertiesForFTP();
	    }
	}
	
    /**
     * Same as the FTP version, plus a burst subfolder that is set only when both the subfolder and
     * burst list arguments are non-empty.
     */
    private void setFileDeliveryProperties() throws WebBeanException {
	    if (_sb.getSubscription() == null) {
	        return;
	    }
	    
	    WebSubscriptionDeliveryModeFileProperties deliveryMode = (WebSubscriptionDeliveryModeFileProperties) _sb.getSubscription().getDeliveryMode();			    
	    
		if (deliveryMode != null) {
	        final String zippedFileName = getArgumentValue(256069);
	        final String fileName = getArgumentValue(256021);
	        final String delimiter = getArgumentValue(256081);
	        final String bursting = getArgumentValue(256082);
	        final String burstingSubfolder = getArgumentValue(256090);
	        
	        if(!StringUtils.isEmpty(fileName)) {
	            deliveryMode.setFileName(fileName);
            }
	
	        if(!StringUtils.isEmpty(zippedFileName)) {
	            deliveryMode.setZipFileName(zippedFileName);
            }
	
	        if(!StringUtils.isEmpty(delimiter)) {
	        	deliveryMode.setSpaceDelimiter(delimiter);
            }
	        
	        if(StringUtils.isNotEmpty(burstingSubfolder) && StringUtils.isNotEmpty(bursting)){
	        	deliveryMode.setBurstSubFolder(burstingSubfolder);
	        }

	        setZippingPropertiesForFile();
	    }
	}
	    
    /**
     * Same burst handling as the email path; both delegate to setSubscriptionBurstProperties.
     */
    private void setSubscriptonFileBurstProperties() throws WebBeanException {
    	setSubscriptionBurstProperties();
    }
    
    private void setSubscriptonEmailBurstProperties() throws WebBeanException {
    	setSubscriptionBurstProperties();
    }
    
    /**
     * Reads burst list, address attribute, device and layout arguments. Each is applied only when
     * present, and exceptions from the object layer or bad arguments are rethrown as
     * WebBeanException.
     */
    private void setSubscriptionBurstProperties() throws WebBeanException {
    	if (_sb.getSubscription() == null) {
    		return;
    	}
    	
    	WebSubscription subscription = _sb.getSubscription();
    	
    	final String burstList = getArgumentValue(256082);
        final String burstingAddressAttribute = getArgumentValue(256088);
        final String burstingDeviceAttribute = getArgumentValue(256089);
        final String burstingLayout = getArgumentValue(256113);
        
        try {
	        // There are three cases: a non-empty list is split and stored, an empty string is
	        // handled by the branch below, and null leaves the burst list untouched.
	        if (StringUtils.isNotEmpty(burstList)) {
	        	ArrayList<String> strList  = setList(burstList);
	        	subscription.setBurstList(strList);
	        	// an empty burst list turns bursting off
	        } else if (burstList != null && burstList.length() == 0) {
	        	ArrayList<String> arr24 = new ArrayList<String>();
	        	subscription.setBurstList(arr24);
	        	subscription.setIsBursting(false);
	        }
	        if (!StringUtils.isEmpty(burstingAddressAttribute)) {
	        	// The value must hold a "~" separating the attribute ID from the form ID. For
	        	// example, "a~b" gives attribute "a" and form "b".
	        	subscription.setBurstAddressAttributeId(burstingAddressAttribute.substring(0, burstingAddressAttribute.indexOf("~")));
	        	subscription.setBurstFormId(burstingAddressAttribute.substring(burstingAddressAttribute.indexOf("~") + 1));
	        	subscription.getRecipients().setIsBursting();
	        }
	
	        if (!StringUtils.isEmpty(burstingDeviceAttribute)) {
	        	subscription.setBurstDeviceId(burstingDeviceAttribute);
	        }
	        
	        if (!StringUtils.isEmpty(burstingLayout)) {
	        	subscription.setBurstLayoutKey(burstingLayout);
	        }
	        
        } catch (WebObjectsException e) {
	        	// Both caught exception types are wrapped the same way so callers only handle
	        	// WebBeanException.
	        	throw new WebBeanException(e);
		} catch (IllegalArgumentException e) {
			throw new WebBeanException(e);
	    }
    }
    
    /**
     * Splits a burst list joined with the character whose code is 31. For example, "A", that
     * character, then "B" gives [A, B]. It returns null for null or empty input.
     */
    private ArrayList<String> setList(String strList) throws WebObjectsException,
    		IllegalArgumentException {
	    if (strList != null && strList.length() > 0) {
	    		String[] astrList = StringUtils.split(strList, String.valueOf((char)31));
	    		ArrayList<String> arrList = new ArrayList<String>(astrList.length);
	    		for (int i=0;i<astrList.length;i++) {
	    			arrList.add(astrList[i]);
	    		}
	        return arrList;
	    }
	    return null;
    }
    
	/**
	 * Print settings. Copies and page bounds are parsed as integers, so non-numeric values throw
	 * NumberFormatException. Missing arguments keep current values.
	 */
	private void setPrintDeliveryProperties() throws WebBeanException {
        if (_sb.getSubscription() == null) {
            return;
        }

        WebSubscriptionDeliveryModePrintProperties deliveryMode = (WebSubscriptionDeliveryModePrintProperties) _sb.getSubscription().getDeliveryMode();
        
	    if (deliveryMode != null) {
            final String copies = getArgumentValue(256022);
            final String collate = getArgumentValue(256024);
            final String startPage = getArgumentValue(256025);
            final String endPage = getArgumentValue(256026);
            final String range = event.getArgumentValue(256040);
            final String printPortrait = event.getArgumentValue(256023);

            if (!StringUtils.isEmpty(copies)) {
                deliveryMode.setCopies(Integer.parseInt(copies));
            }

            if (!StringUtils.isEmpty(range)) {
                // Any range value other than "1" turns the print range on and applies whichever
                // bounds are given; "1" turns it off.
                if (!"1".equals(range)) {
                    deliveryMode.setUsePrintRange(true);

                    if (!StringUtils.isEmpty(startPage)) {
                        deliveryMode.setRangeStart(Integer.parseInt(startPage));
                    }
                    if (!StringUtils.isEmpty(endPage)) {
                        deliveryMode.setRangeEnd(Integer.parseInt(endPage));
                    }
                }
	            else {
                    deliveryMode.setUsePrintRange(false);
	            }
            }

            if(!StringUtils.isEmpty(collate))
                deliveryMode.setCollate(SubscriptionEventHelper.isChecked(collate));
	        
	        if(!StringUtils.isEmpty(printPortrait))
	            deliveryMode.setPortrait(SubscriptionEventHelper.isChecked(printPortrait));
	    }
	}
	
	/**
	 * Applies the three multi-recipient arguments with include types 1, 2 and 4, in that order.
	 */
	private void setAddressesMultiRecipient() throws WebObjectsException, WebBeanException{
		setAddressesByIncludeType(256056, 1);
		setAddressesByIncludeType(256057, 2);
		setAddressesByIncludeType(256058, 4);
	}
	private void setAddressesByIncludeType(int address, int include) throws WebObjectsException, WebBeanException{
		String arg = getArgumentValue(address);
		final String customMsg = getArgumentValue(256009);
        if (StringUtils.isNotEmpty(arg)) {
        	// The bean's address list is cleared before each non-empty argument is applied, so
        	// only the last non-empty include type's cleared state remains before its own values
        	// are set.
        	_sb.getAddresses().clear();
        	_sb.setAddressValuesByIncludeType(arg, include, customMsg);
        }
	}

	/**
	 * Rebuilds the direct recipient. The parameters receive values as passed by each caller:
	 * handleSetSubscriptionCommonProperties passes address ID, device ID, the 256008 value and
	 * requiresAddress into them in that order.
	 */
	private void setAddresses(String notificationAddressID, String notificationName, String emailToAddressID,
	        boolean isEmailToIsChecked) throws WebObjectsException, WebBeanException {
	    // Both the address list and the bean's address values are reset before either branch, so a
	    // call with no usable arguments leaves no address set.
	    _sb.getAddresses().clear();
	    _sb.setAddressValues(null, null);
		
	    // The checked path sets values only when both the ID and the name are present; the
	    // subscription's recipient list is not touched here.
	    if (isEmailToIsChecked) {

	        if (emailToAddressID != null && StringUtils.isNotEmpty(notificationName)) {
	            _sb.setAddressValues(emailToAddressID, notificationName);
	        }
	        
		} else if (StringUtils.isNotEmpty(notificationAddressID)) {
			
		    WebSubscription sub = _sb.getSubscription();
            WebSubscriptionRecipientList recipients = sub.getRecipients();
			// existing recipients
            WebSubscriptionRecipient recp = null;

			// For subscription type 3 the first existing recipient is kept and replaced only when
			// its address ID differs, reusing that recipient's contact ID.
			if (sub.getSubscriptionType() == 3) {
				if (recipients.size() > 0) {
					recp = (WebSubscriptionRecipient) recipients.get(0);

					WebSubscriptionAddress address = recp.getLocation().getAddress();

					// remove the old and create a new one if the selected address is different from the existing one
					if (address != null && !address.getID().equals(notificationAddressID)) {
						// Replacement clears every recipient, not just the first, before adding
						// the new address.
						recipients.clear();
						recp = recipients.addAddress(recp.getContact().getID(), notificationAddressID);
					}
				}
			} else {
				// Other types always drop all recipients and add one recipient for the address
				// looked up by ID as object type 1006.
				recipients.clear();
				recp = recipients.addAddress((WebSubscriptionAddress) getSubscriptionsSource()
				.getObject(notificationAddressID, 1006, true));
			}
			
	        // Email recipients also get an include type, 1 by default; a non-numeric argument
	        // throws NumberFormatException.
	        if (_sb.getDeliveryMode().getMode() == 1) {
	            String incInternal = getArgumentValue(256071);
	            // default include type
	            int iType = 1;
	            if (StringUtils.isNotEmpty(incInternal)) {
	                iType = Integer.parseInt(incInternal);
	            }
	            ((WebSubscriptionRecipientEmail) recp).setIncludeType(iType);
	        }
		}
	}
		
	/**
	 * Subscription-layer source from the session factory, used for address, trigger, location and
	 * format lookups.
	 */
	private WebSubscriptionsSource getSubscriptionsSource() {
		return _sb.getSessionInfo().getFactory().getSubscriptionsSource();
	}
	
	/**
	 * Applies a numeric view mode only to report content (type 3); other content ignores it. A
	 * non-numeric value raises a logged WebException.
	 */
	private void setSubscriptionViewMode() throws WebBeanException, WebException, WebObjectsException {
	    final String viewMode = getArgumentValue(256014);
	    if (!StringUtils.isEmpty(viewMode)) {
	        try {
	            int iViewMode = Integer.parseInt(viewMode);
	            WebSubscriptionContent content = _sb.getSubscription() != null ? _sb.getSubscription().getContent() : null;
	            if (content != null && content.getContentType() == 3)
	                ((WebSubscriptionContentReport) content).setViewMode(iViewMode);
	        } catch (NumberFormatException e) {
	            WebException wex = new WebException("Illegal View Mode", e);
	            Log.logger.logp(Level.SEVERE, CLASSNAME, "setSubscriptionViewMode", "EXCEPTION", wex);
	            throw wex;
	        }
	        
	    }
	}
	
	/**
	 * Creates content when the subscription has none, otherwise updates the format and format mode
	 * of existing content. It then rejects type 55 bean content when the "disable-html-doc"
	 * feature is available.
	 */
	private void configureContent(WebSubscriptionContentFormat format) throws WebBeanException, WebException, WebObjectsException {
		final String objectID = getArgumentValue(256004);
		final String mduid = getArgumentValue(256006);
	    final String objectType = getArgumentValue(256005);
	    String formatMode = getArgumentValue(256041);
	    final String destinationFormatMode = getArgumentValue(256042);
	    final String documentName = getArgumentValue(256074);
	    final String subType = getArgumentValue(256075);
	    
	    WebSubscriptionContent content = _sb.getSubscription() != null ? _sb.getSubscription().getContent() : null;
	    // New content: a message ID builds a result-set bean from that message, otherwise content
	    // is set from the object ID and type.
	    if (content == null) {
	        try {
	            int type = Integer.parseInt(objectType);
                if(StringUtils.isNotEmpty(mduid)){
                    String beanType = null;
                    switch (type) {
                        case 55:
                            int nSubType = 0;
                            try {
                                nSubType = Integer.parseInt(subType);
                            } catch (NumberFormatException nfe) {
                                WebException wex = new WebException("The subType argument that was specified is not a valid number");
                                Log.logger.logp(Level.SEVERE, CLASSNAME, "configureContent", "EXCEPTION", wex);
                                throw wex;
                            }
                            // Type 55 chooses RWBean for subtype 14081 and DocumentBean for any
                            // other subtype; a non-numeric subtype raises a logged WebException.
                            if (14081 == nSubType) {
                                beanType = "RWBean";
                            } else {
                                beanType = "DocumentBean";
                            }
                            break;
                        case 3:
                            beanType = "ReportBean";
                            break;
                        // Types other than 55 and 3 cannot be built from a message and are
                        // rejected here.
                        default:
                            String msg = "Content type " + type + " is not a recognized subscription content type";
                            throw new WebException(msg);
                    }

                    // The new bean is tied to the session and message, and the bean is told not to
                    // remove the message, before it becomes the content.
                    ResultSetBean result = (ResultSetBean) BeanFactory.getInstance().newBean(beanType);
                    result.setSessionInfo(_sb.getSessionInfo());
                    result.setMessageID(mduid);
                    if(StringUtils.isNotEmpty(mduid)){
						_sb.setRemoveMessage(false);
					}
                    _sb.setContent(result);
                }else{
                	// Without a message ID the content is set from the object ID and type; no
                	// check is made here that objectID is non-empty.
                	_sb.setContent(objectID, type);
                }
	        } catch (NumberFormatException e) {
	            WebException e1 = new WebException("The objectType argument that was specified is invalid");
	            Log.logger.logp(Level.SEVERE, CLASSNAME, "configureContent", "EXCEPTION", e1);
	            throw e1;
	        }

	    } else {
	        // Existing content: a null format keeps the current format and skips the PDF settings.
	        if (format != null) {
				content.setFormat(format);
				// For content type 14081 with format type 16, 11 or 10, the requested format mode
				// is overridden with "1".
				if ((format.getType() == 16 || 
						format.getType() == 11 || 
						format.getType() == 10) && 
				    content.getContentType() == 14081) {
				    formatMode = "1";
				}
				// Format type 8 also reads the PDF export arguments.
				if (format.getType() == 8) {
					configurePDFExportSettings();
				}
			}
			// When alert content exists, its type chooses the format-mode call instead of the
			// content's type. Report types use the three-argument form and others add the document
			// name.
			WebObjectInfo alertingContent = _sb.getSubscription().getContentForAlert();
			if (alertingContent != null) {
				if(alertingContent.getType() == 3) {
					SubscriptionEventHelper.setFormatMode(content, formatMode, destinationFormatMode);
				} else {
					SubscriptionEventHelper.setFormatMode(content, formatMode, destinationFormatMode, documentName);
				}
			} else {
				if(content.getContentType() == 3) {
					SubscriptionEventHelper.setFormatMode(content, formatMode, destinationFormatMode);
				} else {
					SubscriptionEventHelper.setFormatMode(content, formatMode, destinationFormatMode, documentName);
				}
			}
	    }
	    
    	// Raised with an empty message and code -49. The check uses the bean's content, not the
    	// subscription's.
    	if (_sb.getContent() != null && _sb.getContent().getContentType() == 55 && _sb.isFeatureAvailable("disable-html-doc")) {
            throw new WebException("", -49);
    		
    	}
	}
	
	/**
	 * Only content type 14081 is handled. Each export setting is parsed on its own, and any parse
	 * or cast failure is swallowed, leaving that setting unchanged.
	 */
	private void configurePDFExportSettings() throws WebBeanException, WebObjectsException {
		WebSubscriptionContent content = _sb.getSubscription().getContent();
		if (content.getContentType() == 14081) {
			final String exportMode = event.getArgumentValue(256099);
			final String range = event.getArgumentValue(256100);
			final String orientation = event.getArgumentValue(256103);
			String height = event.getArgumentValue(256101);
			String width = event.getArgumentValue(256102);
			final String header = event.getArgumentValue(256104);
			final String footer = event.getArgumentValue(256105);
			final String overviewViz = event.getArgumentValue(256106);

			final String password = event.getArgumentValue(256108);

			boolean flag = true;
			RWExportSettings exportSettings = ((WebSubscriptionContentDocument) content).getExportSettings();
			// The flag pattern just skips parsing when the argument is empty; a present but
			// invalid value is ignored by the empty catch.
			if (!StringUtils.isNotEmpty(exportMode)) {
				flag = false;
			}
			if(flag) {
				try {
					exportSettings.setMode(Integer.parseInt(exportMode));
				}
				catch(Exception e) {
				}
			}
			flag = true;
			if (!StringUtils.isNotEmpty(range)) {
				flag = false;
			}
			if(flag) {
				try {
					int rangeVal = Integer.parseInt(range);
					((RWExcelExportSettings)exportSettings).setRange(rangeVal);
					// Range 0 sets format mode 3 and range 1 sets format mode 6; other range
					// values set only the range.
					if (rangeVal == 0) {
						content.setFormatMode(3);
					}
					else if (rangeVal == 1) {
						content.setFormatMode(6);
					}
				} catch (Exception e){
				}
			}
			flag = true;
			// -1 marks an orientation that was missing or unparsed, so the paper-size swap below
			// does not apply.
			int orientationValue = -1;
			if (!StringUtils.isNotEmpty(orientation)) {
				flag = false;
			}
			if(flag) {
				try {
					orientationValue = Integer.parseInt(orientation);
					exportSettings.setExportOrientation(orientationValue);
				}
				catch(Exception e) {
				}
			}
			if (StringUtils.isNotEmpty(height) && StringUtils.isNotEmpty(width)) {
				try {
					// Swaps sizes so that orientation 0 has height at least width and orientation
					// 1 has width at least height. For example, orientation 0 with height 8.5 and
					// width 11 stores height 11 and width 8.5.
					if ((orientationValue == 0 && Double.parseDouble(height) < Double.parseDouble(width)) ||
						(orientationValue == 1 && Double.parseDouble(width) < Double.parseDouble(height))) {
						String temp = height;
						height = width;
						width = temp;
					}				
					exportSettings.setExportPaperHeight(height);
					exportSettings.setExportPaperWidth(width);
				
				} catch (Exception e){
				}
			}
			if (StringUtils.isNotEmpty(header)) {
				try {
					exportSettings.setExportPDFHeader(Integer.parseInt(header));
				} catch (Exception e){
				}
			}
			if (StringUtils.isNotEmpty(footer)) {
				try {
					exportSettings.setExportPDFFooter(Integer.parseInt(footer));
				} catch (Exception e){
				}
			}
			if (StringUtils.isNotEmpty(overviewViz)) {
				try {
					int overview;
					int viz;
					// 1 means overview only (1,0), 2 means visualization only (0,1), and 3 or any
					// other number means both (1,1).
					switch (Integer.parseInt(overviewViz)) {
					case 1:
						overview = 1;
						viz = 0;
						break;
					case 2:
						overview = 0;
						viz = 1;
						break;
					case 3:
						overview = 1;
						viz = 1;
						break;
					default:
						overview = 1;
						viz = 1;
					}
					exportSettings.setExportOverview(overview);
					exportSettings.setExportViz(viz);
				} catch (Exception e){
				}
			}
			
			// Any non-null password is stored, including an empty string.
			if (password != null) {
				exportSettings.setPassword(password);
			}
		}
	}
	
	/**
	 * Send-now changes only when the argument is non-empty and a subscription exists.
	 */
	private void setSendNow() throws WebBeanException {
	    final String sendNow = getArgumentValue(256011);
	    if (!StringUtils.isEmpty(sendNow) && _sb.getSubscription() != null) {
	    	_sb.getSubscription().setSendNow(SubscriptionEventHelper.isChecked(sendNow));
	    }			            
	}	
	
	
	
	/**
	 * Loads the subscription by ID with a state parsed from the same argument that
	 * repromptIfInPersonalizationMode tests. An empty ID does nothing.
	 */
	private void setSubscriptionID() throws WebBeanException {
		final String subid = getArgumentValue(256001);
		// The default state is 3, and it stays 3 when the state argument is empty or non-numeric.
		int state = 3; 

		final String stateStr = getArgumentValue(256012);
			
		if (!StringUtils.isEmpty(subid)) {
		    
		    if (!StringUtils.isEmpty(stateStr)) {
	            // parse state string
	            try {
	                state = Integer.parseInt(stateStr);
	            } catch (NumberFormatException e) {
	                // if state is invalid. don't do anything.
	            }
		    }

		    _sb.setSubscriptionID(subid, state);
		}
	}

	
	/**
	 * Restores a format from its serialized state argument. Returns null when the argument is
	 * empty or restoring throws, and a null format makes configureContent keep the current format.
	 */
	private WebSubscriptionContentFormat getFormat() {
		WebSubscriptionsSource source = getSubscriptionsSource();
		final String formatString = getArgumentValue(256016);
		WebSubscriptionContentFormat format = null;
		try {
			if (!StringUtils.isEmpty(formatString)) {
				format = source.restoreFormatFromState(formatString);
			}
		} catch (Exception e) {
			// just return a null format if any exception occurs
		}
		return format;
	}
	
	/**
	 * Three cases: a missing argument leaves the trigger, an empty one clears it, and a non-empty
	 * ID looks up the trigger as object type 18.
	 */
	private void setTriggerID() throws WebBeanException, WebObjectsException, IllegalArgumentException {
	    String id = getArgumentValue(256002);
	    if (id == null) { // argument not set
	        return;
	    }
	    if (StringUtils.isNotEmpty(id)) {
    	    final WebSubscriptionsSource source = getSubscriptionsSource();
    	    _sb.getSubscription().setTrigger((WebSubscriptionTrigger) (Object) source.getObject(id, 18));
	    } else {
	        _sb.getSubscription().setTrigger(null);
	    }
	}
	
	/**
	 * Normalizes the message and writes it only when it differs from the bean's current custom
	 * message. A missing argument therefore clears an existing message to null.
	 */
	private void setCustomMessage() throws WebBeanException {
	    final String msg = getArgumentValue(256015);
        String message = msg;
        if (!StringUtils.isEmpty(msg)) {
	        // normalize Windows line breaks
	        message = msg.replace("\r\n", "\n");
        }
	    // For example, "a\r\nb" becomes "a\nb"; if the bean already holds "a\nb", the subscription
	    // is not touched.
	    if (!StringUtils.isEqual(_sb.getCustomMessage(), message)) {
	        _sb.getSubscription().setCustomMessage(message);
	    }
	}
	
	/**
	 * Common settings shared by the non-email state handlers. Callers must set the delivery mode
	 * first, because the location lookup reads it. The method returns whether prompts were
	 * answered in advance, which is done last.
	 */
	private boolean handleSetSubscriptionCommonProperties() throws WebException, WebObjectsException, WebBeanException {
	    boolean ok = false;
	    if(Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.entering(CLASSNAME, "handleSetSubscriptionCommonProperties");
	    }
	    
	    try {
	        final String notifications = getArgumentValue(256039);
	        final String notificationAddress = getArgumentValue(256035);
	        final String notificationName = getArgumentValue(256036);
	        final String newNotificationAddress = getArgumentValue(256037);
	        final String isNew = getArgumentValue(256038);
			final String _supportForSPC = getArgumentValue(256110);
			final String locationKey = getArgumentValue(256020);
			
	        WebSubscriptionLocation location = null;
	        
	        // Message and subscription ID come first, so later steps act on the subscription that
	        // setSubscriptionID loads.
	        setCustomMessage();
	        setSubscriptionID();
	        
	    	WebSubscriptionsSource source = getSubscriptionsSource();
		    // Addresses and location key are reset every time, so a request without a location key
		    // leaves neither set.
		    _sb.getAddresses().clear();
		    _sb.setLocationKey(null);
		
	        if (!StringUtils.isEmpty(locationKey)) {
	            _sb.setLocationKey(locationKey);
	            // The lookup reads the subscription's content type, so content must already exist
	            // when a location key is given; configureContent runs only afterwards.
	            location = source.getLocation(locationKey, _sb.getSubscription().getContent().getContentType(),
	                                          _sb.getSubscription().getDeliveryMode().getMode());
	        }
	
		    setSendNow();
		    configureContent(getFormat());
	
	        if (location != null) {
	            String customMsg = getArgumentValue(256008);
	            // Recipients are rebuilt from the location only when the location resolved;
	            // requiresAddress decides which branch of setAddresses runs.
	            setAddresses(WebSubscriptionHelper.getAddressID(locationKey),
	                         WebSubscriptionHelper.getDeviceID(locationKey), customMsg,
	                         location.requiresAddress());
	        }
	
	        setChangeAbleMask();
	        setTriggerID();
	        
	        setSubscriptionViewMode();
	        
	        setSubscriptionName();
	        
	        setSubscriptionExpiration();	
	        
	        setContactSecurity();
	
	        // An empty notifications argument leaves the notification settings unchanged.
	        if (!StringUtils.isEmpty(notifications)) {
	            if (SubscriptionEventHelper.isChecked(notifications)) {
	                _sb.getSubscription().getNotification().setEnable(true);
		
	                // With neither address nor name given, the notification address is cleared
	                // before the new/existing choice.
	                if (StringUtils.isEmpty(notificationAddress) && StringUtils.isEmpty(notificationName)) {
	                    _sb.getSubscription().getNotification().setAddress(null);
	                }
	
	                // The new-address path needs both name and address and otherwise throws; the
	                // existing path looks the address up by ID.
	                if (!StringUtils.isEmpty(isNew)) {
	                    if (SubscriptionEventHelper.isChecked(isNew)) {
	                        newAddressNotification(notificationName, newNotificationAddress);
	                    }
	                    else {
	                        existingAddressNotification(notificationAddress);
	                    }
	                }
	            }
	            else {
	                // When notifications are unchecked but the 256110 argument is checked,
	                // notification stays enabled with no address instead of being disabled.
	                if (!StringUtils.isEmpty(_supportForSPC) && SubscriptionEventHelper.isChecked(_supportForSPC)) {
	                    _sb.getSubscription().getNotification().setEnable(true);
	                    
	                    _sb.getSubscription().getNotification().setAddress(null);
                    }
	                else {
	                    _sb.getSubscription().getNotification().setEnable(false);
	                }
	            }
	        }
	        // Answered last, so all settings above are applied even when this returns false.
	        ok = WebBeanUtils.AnswerPromptsInAdvance(_sb.getPromptsBean(), keys, event);
    	} finally {
	    	if(Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.exiting(CLASSNAME, "handleSetSubscriptionCommonProperties", String.valueOf(ok));
	        }
    	}
    	
        return ok;
	}

	/**
	 * @param notificationAddress
	 * @throws WebObjectsException
	 * @throws WebBeanException
	 */
	private void existingAddressNotification(String notificationAddress) throws WebObjectsException, WebBeanException {
		// Looks up the address by ID as object type 1006, passing false where setAddresses passes
		// true.
		WebSubscriptionAddress address = (WebSubscriptionAddress) getSubscriptionsSource().getObject(notificationAddress, 1006, false);
		_sb.getSubscription().getNotification().setAddress(address);
	}
	
	/**
	 * @param notificationName
	 * @param notificationAddress
	 * @throws WebObjectsException
	 * @throws WebBeanException
	 */
	private void newAddressNotification(String notificationName, String notificationAddress) throws WebObjectsException, WebBeanException {
		// Both values are required; if either is empty, an IllegalArgumentException is thrown and
		// nothing is set.
		if (!StringUtils.isEmpty(notificationName) && !StringUtils.isEmpty(notificationAddress)) {
			SubscriptionEventHelper helper = new SubscriptionEventHelper(_sb.getSessionInfo().getFactory());
			WebSubscriptionAddress[] addresses = helper.createAddresses(notificationName, notificationAddress);
			if (addresses != null && (addresses.length > 0)) {
				// Only the first created address is used, and it is set on the bean's notification
				// rather than through the subscription.
				_sb.getNotification().setAddress(addresses[0]);
			}
		} else {
			throw new IllegalArgumentException("Notification address or device is empty: ");
		}
	}

	/**
	 * Deletes the subscription named by the ID argument and returns true only when delete returns
	 * without throwing.
	 */
	private boolean handleDeleteSubscription() throws WebException, WebBeanException {
	    boolean ok = false;
	    try {
		    if(Log.logger.isLoggable(Level.FINE)) {
		        Log.logger.entering(CLASSNAME, "handleDeleteSubscription");
		    }
		    final String name = event.getArgumentName(256001);
		    final String id = getArgumentValue(256001);
		    
		    // the ID argument is required only when no saved subscription is loaded
		    if (_sb.getSubscription() == null || _sb.getSubscription().getID() == null) {
    		    validateRequiredArgument(name, id);
		    }
		    // The ID is set even when it is empty and a subscription is already loaded.
		    _sb.setSubscriptionID(id);
		    _sb.delete();
		    ok = true;
		    
	    }  finally {
	    	if(Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.exiting(CLASSNAME, "handleDeleteSubscription", String.valueOf(ok));
	        }
	    }
		
	    return ok;
	}

	/**
	 * When the content is not resolved nothing is saved, and the calling save handlers still
	 * return true.
	 */
	private void saveSubscription() throws WebObjectsException, WebBeanException {
	    // save only once the content is resolved
	    if (SubscriptionBeanImpl.isResolved(_sb.getSubscription().getContent())) {
	        _sb.save();
	    }
	}
	
	/**
	 * Reads from the current event field, so a reassigned event, as in saveStateFromPrompts,
	 * changes every lookup.
	 */
	private String getArgumentValue(int id) {
	    return event.getArgumentValue(id);
	}
	
	/**
	 * Missing or non-numeric values give defValue. For example, null or "x" returns defValue,
	 * while "12" returns 12.
	 */
	private int getIntValue(int id, int defValue) {
	    try {
	        return Integer.parseInt(getArgumentValue(id));
	    } catch (NumberFormatException e) {
	        return defValue;
	    }
	}

    /**
     * Bean being edited; set at the start of processRequest and delegateRequest, and read by every
     * helper.
     */
    private SubscriptionBeanImpl _sb;
    /**
     * Current event whose argument names every getArgumentValue call resolves against.
     */
    private WebEvent event;
    /**
     * Request keys of the current call, passed on when answering prompts in advance.
     */
    private RequestKeys keys;

    /**
     * Declares SubscriptionBean as the component type this handler accepts; getWebComponent is
     * cast to SubscriptionBeanImpl above.
     */
    @Override
    public Class getSupportedWebComponentType() {
        return com.ralrerix.web.beans.SubscriptionBean.class;
    }
}
