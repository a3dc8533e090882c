package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebReportPropertiesHelper;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebInboxSource;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.util.Iterator;
import java.util.Locale;

/**
 * The base class for the result set bean classes
 * 
 * <p>
 * This class contains the common behavior in result set beans.
 */
abstract class AbstractResultSetBean extends AbstractObjectBean implements
        ResultSetBean {

	private static final String CLASSNAME = "com.ralrerix.web.beans.AbstractResultSetBean";
    /* Serialization Tags */
    // =====================
    /* XML tags for the ReportBean */
    static final String
            TAG_BEAN = "bean",
            TAG_INSTANCE = "it",
            TAG_PROMPTS_BEAN = "pb";

    /* XML attributes for the ReportBean */
    static final String
            ATT_EXPIRATION_TIME = "et",
            ATT_EXECUTION_FLAGS = "ef",
            ATT_VIEW_MODE = "vm",
            ATT_EXEC_MODE = "em",
            ATT_EXEC_CHANGED = "ec",
            ATT_MESSAGE_ID = "mid",
            ATT_SAVE_TO_INBOX = "sti",
            ATT_MAX_WAIT = "mw",
            ATT_POLLING_FREQUENCY = "pf";
    
    static final String 
    		ATT_LAST_PROMPT_MSG_ID = "lpmid",
    		ATT_LAST_PROMPT_MSG_IN_INBOX = "lpmidin",
    		ATT_LAST_PROMPT_MSG_CHILD = "lpmidc";
    
    // =======================

    /* Some constant values for specific data members */
    // =======================
    static final int DEFAULT_MAX_WAIT = 180 * 1000;
    static final int DEFAULT_POLLING_FREQUENCY = 250;
    static final int DEFAULT_EXPIRATION_TIME = -1;
    static final String NO_KEY = "";
    private static final String CORPORATE_STYLE_ID = "67F311314A1004D1B63946AE25E2B111";

    // =======================

    /* Data members */
    // =====================
    int _executionFlags;

    // Default polling frequency and the total time for XML generation.
    int _pollingFrequency = DEFAULT_POLLING_FREQUENCY;
    int _maxWait = DEFAULT_MAX_WAIT;
    int _expirationTime = DEFAULT_EXPIRATION_TIME;
    long _cacheInitTime;

    String _msgID;

    int _stateID = -1;

    // Keep a reference to our metadata prompts source instance so we can
    // remove its prompt objects during clean up operations.
    MetadataPromptsSourceImpl _mpsi;
    
    // The prompts bean, named after this bean plus "_ep".
    // When there is no promptBean created this variable is kept as null.
    PromptsBeanImpl _promptsBean; //{name}_ep
    
    WebEventHandler _promptsEventHandler;
    
    // Keep the prompt message ID.
    String _lastPromptMsgID;
    boolean _lastPromptMsgInInbox = true; // default is true (keep it in the inbox)
    boolean _isLastPromptMsgChild = false;
    
    // The last known display name of the current result set, used when the
    // message has no display name.
    String _displayName;
    
    /**
     * Constructor
     */
    AbstractResultSetBean() {
        super();
    }

    /**
     * Constructor
     * @param enabled 
     */
    AbstractResultSetBean(boolean enabled) {
        super(enabled);
    }

    void init() {
        _mpsi = null;
        
        _cacheInitTime = System.currentTimeMillis();
        _promptsBean = (PromptsBeanImpl) this.getPromptsBean();
    }

    /* Result Set Bean's functions */
    // ===========================
    /**
     * Duplicates the current message in the inbox when inbox duplication is
     * feasible and either a prompt reset is requested or the user preferences
     * ask for a new history list message upon reprompt.
     * 
     * @param bResetPrompt
     *            If <code>true</code>, the current message ID is kept as the
     *            last prompt message ID.
     * 
     * @throws WebBeanException
     *             if the underlying objects fail
     */
    public void refresh(boolean bResetPrompt) throws WebBeanException {
        try {
            if (isInboxDuplicationFeasible() && StringUtils.isNotEmpty(getMessageID())) {
                WebInboxSource objInbox = getSessionInfo().getFactory().getInboxSource();
                WebMessage message = getMessage();
                if (message != null && !message.isPopulated()) {                	
                	message.populate();
                }
                // if the old message is a seeding (child) request, it needs to dup into the inbox
                boolean isChild = ( message != null && message.getRequestType() == 5);
                boolean dupMsg = duplicateMessage();
                
                // _lastPromptMsgInInbox keeps its previous value when there is no message, so the
                // default of true can carry over.
                if ( bResetPrompt ) {
                	// saves the current message id.
                    _lastPromptMsgID = this.getMessageID();
                    // Store whether this prompt message is in inbox.
                    if (message != null) {
                    	_lastPromptMsgInInbox = message.isSavedInInbox();
                    }
                    // seeding or not
                    _isLastPromptMsgChild = isChild;
                }
                // Duplication happens on a prompt reset or when the user asks for a new history
                // list message; otherwise the current message ID is left alone.
                if ( bResetPrompt || dupMsg ) {
                	// msgDesc is 0 for a plain reset, -1 for a child request and 1 when a new
                	// history list message is wanted; a child request takes -1 even when dupMsg is
                	// true.
                	int msgDesc = 0;
                	if (isChild) {
                		msgDesc = -1;
                		/* new request is reprompt a seeding so no dup in inbox */
                		if (!dupMsg && _lastPromptMsgInInbox) {
                			// original seeding in inbox, clear the seeding and dup it later
                			objInbox.removeInboxMessage(this.getMessageID());
                		}
                	} else if ( dupMsg) {
                		msgDesc = 1;
                	}
                	// The old message ID must be read here, before setMessageID replaces it with
                	// the ID of the copy.
                	String inboxMsgID = objInbox.duplicateMessage(this
                            .getMessageID(), getDisplayName(), msgDesc);
                	// need to reset messageID here, otherwise the ResultSetInstance
                	// will use the old message id and returns error
                	this.setMessageID(inboxMsgID);
                	
                	// Same condition as the removal above; together they replace the removed child
                	// message with the saved copy. message is not null here because isChild
                	// implies it.
                	if (isChild && !dupMsg && _lastPromptMsgInInbox) {
                		// reprompt a seeding needs to redo the saving in the inbox
                		message.saveToInbox();
                	}
                }
            }
        } catch (com.ralrerix.web.objects.WebObjectsException webObjsEx) {
            /* for now, just pass the exception */
            throw new WebBeanException(webObjsEx);
        }

    }

    boolean isInboxDuplicationFeasible() throws WebBeanException, WebObjectsException {
    	// Duplication needs more than one slot in the regular working set, a message whose type is
    	// not 3, and a result set instance that reports a result.
    	return ((WebIServerSession)getSessionInfo()).getRegularWorkingSetSize()>1 
    		/* a result set without message cannot be duped. */
    		&& getMessage() != null
    		&& getMessage().getType() != 3
    		&& getResultSetInstance().isResultStatus();
    }

    /**
     * Polls the status of the result set instance and checks whether the
     * result set is ready.
     * 
     * <p>
     * This method can be called repeatedly. <br>
     * The returned value changes according to the status of the Result Set
     * instance.
     * 
     * @return <code>true</code> if the result set is ready.
     * 
     * @throws WebBeanException
     * @throws WebObjectsException
     */
    public boolean isReady() throws WebBeanException, WebObjectsException {
        getResultSetInstance().pollStatusOnly();
        return getResultSetInstance().isResultStatus();
    }

    /* JSP accessor functions */
    // ======================

    /**
     * Gets the message ID saved as the last prompt message.
     * 
     * @return The last prompt message ID
     */
    public String getLastPromptMessageID() {
        return _lastPromptMsgID;
    }

    private boolean duplicateMessage() {
        // Without configured preferences, or on a preferences error, no new history list message
        // is created.
        if (PreferencesMgr.getInstance().isConfigured()) {
            try {
                return "1"
                        .equals(PreferencesMgr.getInstance().getUserPreferences(
                                (WebIServerSession) getSessionInfo()).getValue(
                                "newHistoryListMessageUponReprompt"));

            } catch (PreferencesException e) {
                return false;
            }
        }
        return false;
    }

    void onRepromptSuccessAdjustHistoryList() {

            try {
                if (getMessage() != null) {
	                // The old prompt message is replaced only when it exists, was in the inbox,
	                // was not a child request, and the user does not want a separate history list
	                // message.
	                boolean replaceOldMessage = StringUtils.isNotEmpty(_lastPromptMsgID) &&
	                								_lastPromptMsgInInbox && !_isLastPromptMsgChild
	                								&& !duplicateMessage();
	                if( replaceOldMessage ) {
	                	// The current message is saved before the old one is removed, so the inbox
	                	// is never left without either one.
	                	getMessage().saveToInbox();
	                	
                        getSessionInfo().getFactory().getInboxSource().removeInboxMessage(getLastPromptMessageID());
                        // Clearing the ID keeps a later call from removing the same message twice.
                        _lastPromptMsgID = null;
	                }
                }
            } catch (MSTRCheckedException me) {
                // the exception is ignored.
            }
    }
    
    protected void clean ()
    {
        super.clean ();

        // Prompt objects are removed only when both the prompts bean and its metadata source were
        // created.
        if (_promptsBean != null && _mpsi != null) {
            _promptsBean.removePromptObjects(_mpsi);
        }

    }

    protected void updateIfStale(WebResultSetInstance instance) 
    throws WebBeanException {
        // Check for a stale state ...
        if (isStale()) {
            // A stale bean is fully updated; otherwise an expired cache only refreshes the session
            // and, when a result is ready, the bean.
            update();
        } else {
            // Only refresh when the cache has expired
            if (isCacheExpired () && instance != null) {
                try {
                    WebSessionInfo sessionInfo = getSessionInfo ();
                    if (sessionInfo != null) {
                        sessionInfo.refresh ();
                    }
                    
                    if(instance.isResultStatus()) {
                        refresh();
                    }
                    
                    
                } catch (WebObjectsException e) {
                    throw new WebBeanException (e);
                }
            }
        }
    }
    
    /**
     * Gets the reference to this result set bean's prompts bean.
     * 
     * <p>
     * Returns the same value as in {@link #initPromptsBean()}.
     * <p>
     * Use the returned object to configure the prompts bean prior to
     * question-and-answer step.
     * <p>
     * 
     * @return the prompts bean
     */
    public PromptsBean getPromptsBean() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "getPromptsBean");
        }
        PromptsBean pb = null;
        try {
            pb = initPromptsBean();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getPromptsBean",pb);
            }
        }
        return pb;
    }
    
    /**
     * set the prompts Event Handler 
     * @param Event Handler
     * use {@link com.ralrerix.web.beans.WebEventHandler}
     * for Event Handler description
     */
    public void setPromptsEventHandler(WebEventHandler pEventHandler) 
        {
        if (Log.logger.isLoggable(Level.FINE))
            {
            Log.logger.logp(Level.FINE, CLASSNAME, "setPromptsEventHandler", "Property value", new Object[]{pEventHandler});
            }
        _promptsEventHandler = pEventHandler;
        // Without a prompts bean the handler is kept for initPromptsBean, and its web component is
        // cleared until then.
        if( _promptsBean!=null )
            _promptsBean.setWebEventHandler(_promptsEventHandler);
        else
        if( _promptsEventHandler!=null )
            {
            _promptsEventHandler.setWebComponent(null);
            }
        }
        
    /**
     * get a prompts prompts Event Handler 
     * 
     * @return Event Handler
     * use {@link com.ralrerix.web.beans.WebEventHandler}
     * for Event Handler description
     */
    public WebEventHandler getPromptsEventHandler() 
        {
        WebEventHandler promptsEventHandler = null;
        // This creates the prompts bean if it does not exist yet.
        promptsEventHandler = this.getPromptsBean().getWebEventHandler();
        if (Log.logger.isLoggable(Level.FINE))
            {
            Log.logger.logp(Level.FINE, CLASSNAME, "getPromptsEventHandler", "Property value", promptsEventHandler);
            }
        return promptsEventHandler;
        }
    
    public void setStale(boolean stale) {
        super.setStale(stale);
        
        // Marking the bean stale discards prompt answers held by the metadata prompts source;
        // clearing the stale flag leaves them.
        if (stale && _mpsi != null) {
            // Invalidate any prompt answers
            _mpsi.clean();
        }
    }

    /**
     * Gets the reference to this result set bean's promptsBean, creating it
     * the first time it is needed.
     * 
     * <p>
     * A newly created prompts bean is named after this bean plus "_ep" and
     * gets a read-only metadata prompts source owned by this bean.
     * <p>
     * 
     * @return the prompts bean
     */
    PromptsBean initPromptsBean() {
        // The prompts bean is created lazily once and reused; later calls return the same
        // instance.
        if (_promptsBean == null) {
            // Prompts created on the fly when we need it.
            _promptsBean = (PromptsBeanImpl) BeanFactory.getInstance().newBean("PromptsBean");
            _promptsBean.init(this);
            
            /* set session info in the promptsbean and initialize it with that session, otherwise
               The session info may be disconnected while the reference still exists */
            _promptsBean.setSessionInfo( this.getSessionInfo() );
            
            _promptsBean.setName(this.getName() + "_ep");
                 
            // An event handler set earlier through setPromptsEventHandler takes priority over the
            // new bean's own handler.
            if(_promptsEventHandler==null)
                {
                _promptsEventHandler = _promptsBean.getWebEventHandler();
                }
            _promptsBean.setWebEventHandler(_promptsEventHandler);
            _promptsBean.setParent(this);
            // Only one metadata prompts source (type 1) is added per bean, and it is owned by this
            // bean so clean can remove its prompt objects later.
            if(_mpsi == null) {           
                // adds in metadata prompts source by default. 
                _mpsi = (MetadataPromptsSourceImpl) _promptsBean
                        .addPromptsSource(1);
                // set up object type for metadata prompts source
                _mpsi.setObjectType(this.getObjectType());
                // Subclasses set the object sub type here, after the object type and before the
                // owner is assigned.
                setSubTypeOnPromptSource();
                _mpsi.setOwner(this);
                // prevent sub Classes from adding ,removing, and editing additional prompt sources
                _promptsBean.setReadOnlySourceList(true);
            }
        }
        
        return _promptsBean;
    }
    
    /**
     * Sub classes can set object sub type of metadata prompts sources.
     */
    void setSubTypeOnPromptSource () {        
    }
    
    public void setName(String name) {
        super.setName(name);
        
        if (_promptsBean != null) {
            // The child is registered under the prompts bean name, so it is removed under the old
            // name and added again under the new name plus "_ep".
            removeChild(_promptsBean.getName());
            _promptsBean.setName(name + "_ep");
            addChild(_promptsBean.getName(), _promptsBean);
        }
    }

    /**
     * Indicates whether or the result set instance has expired.
     * 
     * @return The cache has expired
     */
    boolean isCacheExpired() {
        // A value of -1, the default, means the cache never expires and no refresh is triggered by
        // age.
        if (_expirationTime == -1) {  // never expires
            return false;
        }
        // _expirationTime is in hours; the long cast keeps the product from overflowing int.
        // Example: 2 hours gives 2 * 3600 * 1000 = 7,200,000 ms after _cacheInitTime.
        return ( System.currentTimeMillis() >  _cacheInitTime + (long)_expirationTime * 3600l * 1000 );
    }

    /**
     * Sets the save to inbox flag. <p> The Save to Inbox flag specifies whether
     * the result set and request should be saved in the inbox or not.
     * 
     * @param b
     *            true if the result set instance should be saved in the inbox.
     * @see #getSaveToInbox
     */
    public void setSaveToInbox( boolean b ) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setSaveToInbox", "Property value", new Object[]{String.valueOf(b)});
        }
        if ( b ) {
            // Bit 0x40 holds the save to inbox flag; getSaveToInbox and saveToInbox read the same
            // bit, so all three must agree on it.
            _executionFlags = _executionFlags | 0x40;
        } else {
            _executionFlags = _executionFlags & ~0x40;
        }
    }

    /**
     * Gets the save to inbox flag for the result set.  
     * @see #setSaveToInbox
     * See also: Save to Inbox flag specifies whether the result set 
     * and request should be saved in the inbox or not. 
     */
    public boolean getSaveToInbox() {
        boolean saveToInbox = ( _executionFlags & 0x40 ) != 0; 
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getSaveToInbox", "Property value", String.valueOf(saveToInbox));
        }
        return saveToInbox;
    }

    /**
     * Is save to inbox flag set on.
     *
     * @return True if the saveToInbox flag is turned on
     */
    boolean saveToInbox() {
        return ( _executionFlags & 0x40 ) != 0;
    }
    
    /**
     * Gets the use caches flag for the report.
     * 
     * @return boolean <code>true</code> if both cache related execution flags
     * are set.
     * @see #setUseCaches
     */
    public boolean getUseCaches() {
        boolean useCache = ((_executionFlags & 0x80) != 0)
                && ((_executionFlags & 0x1000000) != 0);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getUseCaches", "Property value", String.valueOf(useCache));
        }
        return useCache;
    }

    /**
     * Sets the cache related execution flags and clears the state cache.
     * 
     * @param b
     *            true if caches should be used.
     */
    public void setUseCaches( boolean b ) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setUseCaches", "Property value", new Object[]{String.valueOf(b)});
        }
        // The state cache is cleared even when the flags end up unchanged, unlike
        // setExecutionFlags, which clears it only on a real change.
        clearStateCache(0);
        if ( b ) {
            // Turning caches on clears bit 0x1 and sets 0x80, 0x100 and 0x1000000 together;
            // getUseCaches checks only 0x80 and 0x1000000.
            _executionFlags = (_executionFlags &0xfffffffe) | 0x1000180;
        } else {
            // Turning caches off clears exactly the bits set above (mask 0xfefffe7f removes
            // 0x1000000, 0x100 and 0x80) and sets bit 0x1 again, so the two branches undo each
            // other.
            _executionFlags = (_executionFlags &0xfefffe7f) | 0x1;
        }
    }

    /**
     * Gets the Execution flags for the report.
     * 
     * @return The excecution flags for the report.
     * @see #setExecutionFlags
     */
    public int getExecutionFlags() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getExecutionFlags", "Property value", String.valueOf(_executionFlags));
        }
        return _executionFlags;
    }

    /**
     * Sets a value for execution flags for the report.
     * 
     * <p>
     * The state cache is cleared when the value changes.
     * 
     * @param i
     *            The excecution flags for the report.
     */
    public void setExecutionFlags(int i) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setExecutionFlags", "Property value", String.valueOf(i));
        }
        if (i != _executionFlags) {
            _executionFlags = i;
            clearStateCache(0);
        }
    }

    /**
     * Takes the component and puts it through the selected function or filter,
     * transforming it into <b>output</b>.
     * It completely rebuilds the body of the component.
     * 
     * @return the transformed results
     */

    public com.ralrerix.web.beans.MarkupOutput transform() 
    throws com.ralrerix.web.transform.TransformDoesNotExistException {
    	com.ralrerix.web.beans.MarkupOutput result = null;
        try {		
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "transform");
            }
        	result = doTransform(NO_KEY);
        }
    	finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "transform", result);		
            }
    	}
        return result;
    }

    /**
     * 
     * Takes the component and puts it through the selected function or filter, 
     * transforming it into <b>output</b>.
     * <p>
     * Transforms a report in a result set bean
     * if the report can not be transformed, then the
     * associated prompts are transformed instead.
     * 
     * @param pTarget the requested display            used to select the transform
     * 
     * @return the markup
     */
    public com.ralrerix.web.beans.MarkupOutput transform(String pTarget) 
    throws com.ralrerix.web.transform.KeyDoesNotExistException, com.ralrerix.web.transform.TransformDoesNotExistException {
    	com.ralrerix.web.beans.MarkupOutput result = null;
    	try {
	        if (Log.logger.isLoggable(Level.FINE)) {
	        	Log.logger.entering(CLASSNAME, "transform", new Object[]{pTarget});
	        }
	    	result = doTransform(pTarget);
    	} finally {
	        if (Log.logger.isLoggable(Level.FINE)) {
	        	Log.logger.exiting(CLASSNAME, "transform", result);		
	        }
    	}
    	return result;
    }
    
    private com.ralrerix.web.beans.MarkupOutput doTransform 
    (String pTarget) 
    throws com.ralrerix.web.transform.TransformDoesNotExistException {
        
        //try to collect Data, but don't throw exception (part of public method calls)
        try {
        	// Collection errors are logged and not thrown, so transform still falls back to the
        	// prompts output.
        	internalCollectData(false);
        } catch (WebBeanException e) {
        	Log.logger.logp(Level.SEVERE, CLASSNAME, "doTransform", "EXCEPTION", e);
        }
        

        TransformInstance transform = getTransformInstanceInternal(pTarget);
        
            // When the result set cannot be transformed, the prompts are transformed instead, and
            // null comes back outside the prompted state.
            if (canTransform(transform)) {
                // If the caller has specified a target try to use it,
                // otherwise use the normal transform
                return transform(transform);

            } else {
                // The ResultSetBean seems not to be ready yet on the serverside.
                // This could happen for example if the user pressed the cancel
                // button or there was an error.
                // The behaviour here is that you get the transform for the
                // Prompts if they are present, otherwise null.
                return transformPrompts(
                        pTarget);
            }
    }
    
    private TransformInstance getTransformInstanceInternal(String pTarget) {
    	TransformInstance transform = null;
    	// An empty target picks the default transform; a target with no transform, or an unknown
    	// key, gives null.
    	if (StringUtils.isEqual(pTarget,NO_KEY)) {
    		transform = getTransformInstance();
    	} else {
			if (hasTransform(pTarget)) {
				try {
					transform = getTransformInstance(pTarget);
				} catch (KeyDoesNotExistException e) {}
			}
    	}
    	return transform;
    }

    /**
     * Check if instance of transform is present and the can be transfomred,
     *
     * @param transform Transform instance
     * 
     * @return Result flag
     */
    protected boolean canTransform(TransformInstance transform) {
        return (transform != null) && transform.getTransform().canTransform(this);
    }

    /**
     * Transforms the Prompts associated with the result set when the result
     * set is in the prompted state.
     *
     * @param pTarget the target display
     * 
     * @return the markup output, or null if there are no prompts to transform
     * 
     */
    private MarkupOutput transformPrompts(
        String pTarget) {

        // test if prompt information is available
        WebResultSetInstance resultSetInstance;
        try {
            resultSetInstance = getResultSetInstance();
        } catch (WebBeanException e) {
        	Log.logger.logp(Level.SEVERE, CLASSNAME, "transformPrompts", "EXCEPTION", e);
            resultSetInstance = null;
        }

        try {
            // Status 2 is the prompted state; only then are the prompts transformed.
            if( resultSetInstance != null &&
                resultSetInstance.getStatus() == 2
        	  ) 
            {
        		PromptsBeanImpl pb = (PromptsBeanImpl) getPromptsBean();
                // A named target is used only when the prompts bean has it; otherwise its default
                // transform is used.
                if (!StringUtils.isEqual(pTarget,NO_KEY) && pb.hasTransform(pTarget))
                    return pb.transform(pTarget);
                else
                    return pb.transform();  
            } else {
                // we are not in the prompted state
                return null;
            }
        } catch (WebObjectsException e) {
        	// no prompts to transform
        	return null;
        } catch (KeyDoesNotExistException e) {
        	// no prompts to transform
        	return null;
        } catch (TransformDoesNotExistException e) {
        	// no prompts to transform
        	return null;
        }
    }

    /**
     * Is the result set prompted.
     * @return True if prompted
     */
    public boolean isPrompted() throws WebBeanException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isPrompted", "ENTRY");
        }
        boolean prompted = false;
        try {
        	// Without a result set instance the bean counts as not prompted.
        	if( getResultSetInstance()!=null){
        	    prompted = getResultSetInstance().isPrompted();
        		}
            return prompted;            
        } catch (WebObjectsException e) {
            throw new WebBeanException(e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "isPrompted", "RETURN", String.valueOf(prompted));
            }
        }
    }

    /**
     * Gets the current messageID.
     * 
     * <p>
     * The {@link #setMessageID(String) setMessageID()} method sets this
     * property and invalidates the current state of the results being held by
     * this object.
     * <p>
     * 
     * @see #setMessageID
     * @return The current messageID
     */
    String getMessageIDImpl() {
        return _msgID;
    }


    /**
     * Checks whether the style ID is present in the given styles folder.
     * Any non-empty style ID is valid when there is no folder.
     *
     * @param objectSourceStyles folder containing the styles
     * @param styleID String containing the style id
     * 
     * @return True if the style is valid
     */
    boolean isStyleValid(WebFolder objectSourceStyles, String styleID) {
        boolean found = false;

        // An empty or null style ID is always invalid; with no styles folder any non-empty ID
        // counts as valid.
        if(StringUtils.isEmpty(styleID)) {
            return found;
        }
        
        if (objectSourceStyles != null) {
            for (int i = 0; i < objectSourceStyles.size(); i++) {
                WebObjectInfo obj = objectSourceStyles.get(i);
                if (obj != null && styleID.equals(obj.getID())) {
                    found = true;
                    break;
                }
            }
        } else {
            found = true;
        }

        return found;
    }


    /**
     * This methods attempts to read user's preferences. If there is a
     * user preference, it read it and try to use it if found on the
     * objectSourceStyle
     *
     * @param objectSourceStyles folder containing the styles
     * 
     * @return The style ID that may be stored into the preferences
     */
    String getStyleIDFromPreferences(WebFolder objectSourceStyles) {
        String styleID = null;

        // Without a styles folder no preference is read and null is returned.
        if (objectSourceStyles == null) {
            return styleID;
        }

        if (PreferencesMgr.getInstance().isConfigured()) {
            try {
                Preferences prefs = PreferencesMgr.getInstance()
                        .getUserPreferences((WebIServerSession) getSessionInfo());

                styleID = prefs.getValue("defGridStyleID");

                // The style ID preference wins; the style name preference is a fallback, matched
                // by its localized name against the folder entries.
                if (StringUtils.isEmpty(styleID)) {
                    String styleName = prefs.getValue("defGridStyle");
                    if (styleName != null) {
                        String locStyleName = WebReportPropertiesHelper
                                .getLocalizedStyleName(getSessionInfo().getLocaleID(), styleName);
                        if (locStyleName != null) {
                            for (int i = 0; i < objectSourceStyles.size(); i++) {
                                WebObjectInfo obj = objectSourceStyles.get(i);
                                if (obj != null && locStyleName.equals(obj.getName())) {
                                    styleID = obj.getID();
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (PreferencesException e) {
            	Log.logger.logp(Level.WARNING, CLASSNAME, "getStyleIDFromPreferences", "EXCEPTION", e);
            }
        }
        return styleID;
    }


    /**
     * This methods attempts to automatically obtain a styleID that can be used
     * on the report. The algorithm used is:<br>
     * 1.- Read the preferences<br>
     * 2.- if there is a preferences, call getStyleIDFromPreferences<br>
     * 3.- If at this time we have no valid styleID, use the corporate style
     * from the system styles, or the first system style<br>
     * If the user has selected the built-in flag, we
     * return null to skip the application of autostyle.<br>
     *
     * @param skipBuiltInFlags Flag to skip the built-in flag
     * 
     * @return String containing the style id to be applied
     */
    String getStyleID(boolean skipBuiltInFlags) 
    throws WebObjectsException, WebBeanException {
        String styleID = null;

        WebFolder objectSourceStyles = null; 
        
        // Unless skipped, a missing preference set or a "1" value for useBuiltInFormat means no
        // autostyle, and null is returned.
        if( !skipBuiltInFlags ){
            Preferences prefs = null;
            try {
    			prefs = PreferencesMgr.getInstance().getUserPreferences((WebIServerSession) getSessionInfo());
            }catch (PreferencesException pe){
                Log.logger.logp(Level.WARNING, CLASSNAME, "getStyleID", "EXCEPTION", pe);
                return styleID;
            }
    		if(prefs == null || prefs.getValue("useBuiltInFormat").equals("1")) {
    			return styleID;
    		}
        }        

        // getAllStyles errors are not thrown to the user, the styles are null instead.
			try {
				objectSourceStyles = getSessionInfo().getFactory().getObjectSource().getAllStyles();
			} catch (WebObjectsException me) {
			    objectSourceStyles = null;
			}
                
        // styleID is always empty at this point, so preferences are always consulted.
        if (StringUtils.isEmpty(styleID)) {
            styleID = getStyleIDFromPreferences(objectSourceStyles);
        }

        // check the styleID if it is valid, if not, get the
        // corporate style ID as default
        if (!isStyleValid(objectSourceStyles, styleID)) {
            // Falls back to the system styles: the corporate style when present, otherwise the
            // first system style. An empty or null folder leaves the invalid ID in place.
            objectSourceStyles = getSessionInfo().getFactory().getObjectSource().getSystemStyles();            
            if ( objectSourceStyles != null && objectSourceStyles.size() > 0 ) {
                styleID = objectSourceStyles.get(0).getID();
                WebObjectInfo objectInfo = null;
                for (int i = 0; i < objectSourceStyles.size(); i++) {
                    objectInfo = objectSourceStyles.get(i);
                    if (objectInfo != null && CORPORATE_STYLE_ID.equals(objectInfo.getID())) {
                        styleID = CORPORATE_STYLE_ID;
                        break;
                    }
                }
            }
        }

        return styleID;
    }


    /**
     * This method needs a name for the application of autostyle. If it
     * is null, the default styleName will be used
     *
     * @param elementName Name of the element where we are going to apply style
     * @param styleID String containing the style ID to be applied
     * @param overwriteExisting True if we can overwrite an existing style
     *  @throws WebBeanException 
     */
    abstract void setAutoStyle(String elementName, String styleID, boolean overwriteExisting) throws WebObjectsException, WebBeanException, WebReportValidationException;

    /**
     * This auxiliary method will apply and autostyle to the result-set
     * without providing a name for a single element
     *
     * @param overwriteExisting True if the old style on the instance template
     *                          must be overwritten
     * @throws WebException 
     * @throws WebObjectsException 
     * @param skipBuiltInFlags Flag to skip the built-in flag
     * 
     * @return True if the style has been applied
     */
    boolean applyAutoStyle(boolean overwriteExisting, boolean skipBuiltInFlags) throws WebException, WebObjectsException, WebBeanException {
        return applyAutoStyle(null, overwriteExisting, skipBuiltInFlags);
    }


    /**
     * This auxiliary method will apply and autostyle to the result-set
     * giving the name where the style is going to be applied.
     *
     * @param elementName Name of the element where we are going to apply style
     * @param overwriteExisting Overwrite the existing template style if any
     * @throws WebException 
     * @throws WebObjectsException 
     * @param skipBuiltInFlags Flag to skip the built-in flag
     * 
     * @return True if the style has been applied
     */
    boolean applyAutoStyle(String elementName, boolean overwriteExisting, boolean skipBuiltInFlags) 
    throws WebException, WebObjectsException, WebBeanException{
        try {
            String styleID = getStyleID(skipBuiltInFlags);
            // An empty style ID means no autostyle, reported as false rather than as an error.
            if (StringUtils.isEmpty(styleID)) {
                return false;
            }
            setAutoStyle(elementName, styleID, overwriteExisting);
            return true;
        } catch (WebReportValidationException err) {
            throw new WebBeanException(err);
        }
    }
    
    abstract WebResultSetInstance getResultsetInstanceImpl();
    
    abstract WebMessage getMessage() throws WebBeanException;
    
    /**
     * Returns the display name of the result set.
     * 
     * <p>
     * The display name of the message is used when available, otherwise the
     * last known display name, otherwise the default one.
     * 
     * @return The report's display name
     * @see com.ralrerix.web.beans.ResultSetBean#getDisplayName()
     */
    public String getDisplayName() throws WebBeanException 
    {
    	// The message's display name is cached so it survives reprompts whose message has no
    	// display name.
    	if( getMessage() != null ){
    		if( StringUtils.isNotEmpty(getMessage().getDisplayName(false)) ){
    		    _displayName = getMessage().getDisplayName(false);
	    		return _displayName;
    		} else if( StringUtils.isNotEmpty(_displayName) ) {
    			// keep a local copy of display name just in case across multiple reprompts.
    			return _displayName;
    		}
    	} 
    	return super.getDisplayName();
    }
    
    
    public void setDisplayName(String dname) throws WebBeanException {
    	// Without a message the name is not stored anywhere.
    	if( getMessage() != null ){
    		getMessage().setDisplayName(dname);
    		_displayName = dname;
    	}
    }


    /**
     * Sets the current messageID.
     * 
     * <p>
     * This invalidates the current state of the results being held by this
     * object. <br>
     * The {@link #getMessageID() getMessageID()} method returns this property.
     * 
     * @param msgID
     *            The messageID
     */
    public void setMessageID(String msgID) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setMessageID", "Property value", new Object[]{msgID});
        }
        // Stale and clean happen before the new ID is stored, so old results are never kept with
        // the new message.
        setStaleAndClean(8);
        _msgID = msgID;
    }


    /**
     * Abort the current execution of the ResultSetBean. 
     *
     * @return True if the request was cancelled or there was nothing to cancel
     * 
     */
    public boolean cancelRequest() {
    	boolean ret = true;
    	// Without an instance there is nothing to cancel, so true is returned.
    	WebResultSetInstance instance = this.getResultsetInstanceImpl();
    	if( instance != null ){
	    	if( instance.isReprompted())
	    		ret = cancelRepromptRequest();
	    	else
	    		ret = cancelOtherRequest();
    	}
	    	
        return ret;
    }


    /**
     * Abort the current reprompt execution of the ResultSetBean.
     *
     *
     * @return Flag indicating the execution status
     */
    private boolean cancelRepromptRequest() {
    	int status = -1;
    	/*
    	 * In case of prompted report we need to do the following:
    	 * 1.- If this is a new execution just cancel the instance and return
    	 * 2.- If the execution has prompts, cancel the prompt request.
    	 */
    	boolean ret = true;
    	try {
	    	status = this.getResultsetInstanceImpl().getStatus();
	    	
	    	// Statuses 1 and 21 need no action and count as cancelled; status 2 is the prompted
	    	// state; any other status reports failure.
	    	switch(status)  {
	    	case 1:
	    	case 21:
	    		ret = true;
	    		break;
	    	
	    	case 2:	//PROMPTS
	    	{
	    		// With a last prompt message ID, cancelling goes back to that message; otherwise
	    		// every metadata prompt source cancels its own reprompt.
	    		String oldMsgID = this.getLastPromptMessageID();
	    		if( StringUtils.isNotEmpty(oldMsgID))  {
	    			if( this.getMessage() != null ){
						this.getMessage().removeFromInbox();
	    			}
	    			// setMessageID marks the bean stale, which also cleans the prompt answers held
	    			// by _mpsi.
	    			this.setMessageID(oldMsgID);// at the same time clear the prompt instances
	    			this._lastPromptMsgID = null;
	    		} else {
	    			Iterator iterator = this.getPromptsBean().getPromptsSources();
	    			while(iterator.hasNext()) {
	    			    PromptsSource source = (PromptsSource) iterator.next();
	    				if ( source.getType() == 1 ) {
						    MetadataPromptsSourceImpl mps = (MetadataPromptsSourceImpl)source;
						    WebResultSetInstance instance = mps.getResultSetInstance();
						    if(instance != null ){
							    instance.CancelReprompt();
						        // clear prompts to ensure prompts are reloaded after cancel request
						        mps.clearPrompts();						    							    
						    }
	    				}
	    			}
	    		}
	    		ret = true;
	    		break;
	    	}
	    	default:
	    		ret = false;
	    	}
    	} catch (MSTRCheckedException me) {
    		// This error code is treated as a cancelled request, so true is returned instead of
    		// failure.
    		if( me.getErrorCode() == -2147468986 ) {
    	    	// the operation is considered cancelled for this error code.
    			return true;
    		}
    		ret = false;
    	}
    	return ret;
    }
    
    private boolean cancelOtherRequest()
    {
    	boolean ret = true;
        try {
        	/*
        	 * This is a normal message
        	 */
        	if( this.getMessage() != null ){
        		this.getMessage().removeFromInbox();
        	}
        } catch (WebBeanException e) {
        } catch (WebObjectsException me) {
	    	// Same error code as in cancelRepromptRequest, treated as a successful cancel; a
	    	// WebBeanException is ignored and still returns true.
	    	if( me.getErrorCode() == -2147468986 ) {
	    		// the operation is considered cancelled for this error code.
	    		return true;
	    	}
	    	ret = false;
        }
        return ret;        
    }
    

	protected void doCollectMinimalData() throws WebBeanException {
        try {
            WebResultSetInstance instance = getResultSetInstance();
            /* poll for the loading status */
            int resultStatus = instance.pollStatusOnly();
            // Statuses 1 and 21 map to XML status 3, status 2 (prompted) to 6, and status 3 to an
            // error with XML status 4; other statuses leave the XML status unchanged.
            switch (resultStatus) {
                case 1 :
                case 21:
                    setXMLStatus(3);
                    break;
                case 2 :
                	    setXMLStatus(6);
                    break;
                case 3 :
                    
                    Locale language = getSessionInfo().getDisplayLocale();
                    String tokens[] = {ErrorMsgLib.getAndFormatString(language, -2147481506)};
                    String message = ErrorMsgLib.getAndFormatString(language, -2147205008, tokens); 		
                    setErrorInfo(new WebBeanErrorImpl(-2147205008, message ));
                    setXMLStatus(4);
                    break;
                 default:
                 	//nothing to do at this point.
            }
        } catch (WebObjectsException e) {
            // The error and XML status are recorded before the exception is rethrown, so callers
            // that catch it still see the failed state.
            setErrorInfo(new WebBeanErrorImpl(e));
            setXMLStatus(4);
            throw new WebBeanException(e);
        }
    }
}
