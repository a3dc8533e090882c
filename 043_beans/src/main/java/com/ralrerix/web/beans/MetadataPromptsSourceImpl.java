/*
 * Holds the prompts of one report or document, named by object ID, message ID, state ID, type and
 * subtype, and loads them lazily from the server or through an owning bean. Each setter calls
 * clearPrompts, which detaches shared objects from the prompts bean and marks it stale once
 * prompts were loaded, so the next read reloads. getWebPrompts, arePromptsResolved and
 * reopenPrompts all branch on the owner: with no owner or a ResultSetBean owner they work on a
 * result set instance got by initResultInstance and loadResInstance, while subscription and
 * schedule owners are asked to do the work. The session is this object's own, or the prompts
 * bean's when none is set.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebDocumentInstance;
import com.ralrerix.web.objects.WebDocumentSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebPrompts;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebSubscriptionContent;
import com.ralrerix.web.objects.WebSubscriptionContentDocument;
import com.ralrerix.web.objects.WebSubscriptionContentReport;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWSource;

/**
 * <p>
 * MetadataPromptsSourceImpl is default implementation of MetadataPromptsSource interface.
 * </p>
 */
class MetadataPromptsSourceImpl extends PromptsSourceImpl implements
        MetadataPromptsSource {

    /**
     * Sentinel used whenever the object identity is reset; for reports loadResInstance passes it
     * to getInstance when no state ID was copied from an instance.
     */
    private static final int DEFAULT_STATE_ID = -1;

    private String objectID="";
    private String messageID="";
    /**
     * Only 3 and 55 select a branch in loadResInstance; setWebPrompts sets -1, so no server load
     * happens after it.
     */
    private int objectType = 3; // report (3) or document (55) are loaded
    /**
     * For type 55, the value 14081 selects the RW source in loadResInstance; any other value,
     * including the -1 default, selects the plain document source.
     */
    private int objectSubType = -1;
	private int stateID = DEFAULT_STATE_ID;
    /**
     * Cached instance; while it is null, getResultSetInstance and getWebPrompts try again to
     * obtain one.
     */
    private WebResultSetInstance resultInstance = null;
    private WebSessionInfo sessionInfo = null;
    private PromptsBeanImpl promptBean;
    /**
     * Set only through setOwner, which accepts just five bean types; it decides which branch the
     * prompt methods take.
     */
    private WebBean owner; 
    
    private static final String CLASSNAME = MetadataPromptsSourceImpl.class.getName();

    MetadataPromptsSourceImpl(PromptsBean bean) {
        super(1);
        // The cast means the bean passed in must be a PromptsBeanImpl, or construction fails with
        // a ClassCastException.
        promptBean = (PromptsBeanImpl) bean;
    }
    
    void clearPrompts() {
    	clearPrompts(true);
    }

    /**
     * The flag lets reopenPrompts drop the prompts while keeping the instance it has just
     * refreshed; the other callers drop both.
     */
    void clearPrompts(boolean clearInstance) {
        if (loaded) {
            // webPrompts and webReportInstance are shared between this
            // PromptsSource and PromptsBean. Remove them from PromptsBean
            // before setting this to null so all of this is cleaned up.
            promptBean.removePromptObjects(this);
            promptBean.setStale(true);
            loaded = false;
        }

        // Cleared even when nothing was loaded, so the next getWebPrompts always goes back to the
        // instance or owner.
        webPrompts = null;
        if (clearInstance)
        	resultInstance = null;
    }

    public WebSessionInfo getSessionInfo() {
    	WebSessionInfo value = null;
    	// Taken from the prompts bean on first read and kept; a later change of the bean's session
    	// is not seen here until setSessionInfo is called.
    	if (sessionInfo == null)
    	{
    		sessionInfo = promptBean.getSessionInfo();
    	}
    	value = sessionInfo;

        // Log this property only if required
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getSessionInfo",
                    "Property value", value);
        }

        return value;
    }

    public void setSessionInfo(WebSessionInfo sessionInfo) throws UnsupportedOperationException {

        Log.logger.logp(Level.FINE, CLASSNAME, "setSessionInfo",
                "Property value", new Object[]{sessionInfo});

        if (readOnly)
            throw new UnsupportedOperationException(
                    "Cannot set a property in a read-only object");
                
        // Only a change from one session to a different one resets the identity fields; the first
        // assignment or setting an equal session keeps them.
        if (this.sessionInfo != null && !this.sessionInfo.equals(sessionInfo))
        {
        	// clear instance
        	clearPrompts();
			this.objectID = "";
			this.messageID = "";
            this.objectType = 3;
    		this.objectSubType = -1;
			this.stateID = DEFAULT_STATE_ID;        	
        }
        
        this.sessionInfo = sessionInfo;
    }

    public String getObjectID() {
        String value = null;

        value = objectID;

        // Log this property only if required
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getObjectID",
                    "Property value", value);
        }

        return value;
    }

    /**
     * Keeps type and subtype but drops message and state IDs, so loadResInstance makes a new
     * instance from the object ID instead of reopening the old message.
     */
    public void setObjectID(String objectID) throws UnsupportedOperationException {
        Log.logger.logp(Level.FINE, CLASSNAME, "setObjectID",
                "Property value", new Object[]{objectID});

        if (readOnly)
            throw new UnsupportedOperationException(
                    "Cannot set a property in a read-only object");

        clearPrompts();

        // Set the value
        this.messageID = "";
        this.stateID = DEFAULT_STATE_ID;
        this.objectID = objectID;
    }

    public int getObjectType() {
        // Log this property only if required
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getObjectType",
                    "Property value", String.valueOf(objectType));
        }
        return objectType;
    }
    
    public int getObjectSubType() {
        // Log this property only if required
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getObjectSubType",
                    "Property value", String.valueOf(objectSubType));
        }
        return objectSubType;
    }

    public void setObjectType(int objectType) {
        // Log this property only if required
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setObjectType",
                    "Property value", new Object[]{String.valueOf(objectType)});
        }

        if (readOnly)
            throw new UnsupportedOperationException(
                    "Cannot set a property in a read-only object");
        
        clearPrompts();

        // Unlike setObjectID, the IDs are kept, so a later load uses them with the new type.
        this.objectType = objectType;
    }

    public void setObjectSubType(int objectSubType) throws UnsupportedOperationException {
        // Log this property only if required
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setObjectSubType",
                    "Property value", new Object[]{String.valueOf(objectSubType)});
        }

        if (readOnly)
            throw new UnsupportedOperationException(
                    "Cannot set a property in a read-only object");
        
        clearPrompts();
        
        this.objectSubType = objectSubType;
    }

    public String getMessageID() {
        String value = null;

        value = messageID;

        // Log this property only if required
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getMessageID",
                    "Property value", value);
        }

        return value;
    }

    public void setMessageID(String messageID){
        // Log this property only if required
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setMessageID",
                    "Property value", new Object[]{messageID});
        }

        if (readOnly)
            throw new UnsupportedOperationException(
                    "Cannot set a property in a read-only object");
        
        clearPrompts();

        // The state ID is left as it was, so a report reload calls getInstance with this message
        // and the old state ID.
        this.messageID = messageID;
    }

    public int getStateID() {
        int value = 0;

        value = stateID;

        // Log this property only if required
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getStateID",
                    "Property value", String.valueOf(value));
        }

        return value;
    }

    public void setStateID(int stateID) {
        // Log this property only if required
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setStateID",
                    "Property value", new Object[]{String.valueOf(stateID)});
        }

        if (readOnly)
            throw new UnsupportedOperationException(
                    "Cannot set a property in a read-only object");

        clearPrompts();
        
        this.stateID = stateID;
    }

    /**
     * Keeps object ID, type and subtype, but resets message and state IDs so the next load starts
     * a new instance from the object ID.
     */
    void clean() {
    	clearPrompts();

        this.messageID = "";
        this.stateID = DEFAULT_STATE_ID;
    }

    /**
     * Takes the result set instance from the owner bean if it has one,
     * otherwise loads it from the server. Errors are ignored.
     */
    private void initResultInstance() {

        // Failures below leave the instance null without an error, so each later call retries; an
        // IllegalStateException from getFactory is not caught here and reaches the caller.
        if (this.resultInstance == null) {
            try {
                if (owner != null) {
                    if (owner instanceof ResultSetBean) {
                    	// An instance held by the owner is reused, and its message and state IDs
                    	// are copied so a later reload after clearPrompts reopens the same
                    	// message.
                    	resultInstance =
                    		((ResultSetBean) owner).getResultSetInstance();
                    	
                        if (resultInstance != null) {
    						messageID = resultInstance.getMessageID();
    						stateID = resultInstance.getStateID();
                        } else {
                            loadResInstance();
                        }
                    } else {
                        loadResInstance();
                    }
                } else {
                    loadResInstance();
                }
            } catch (WebObjectsException e) {
                // ignored
            } catch (WebBeanException e) {
                // ignored
            }
        }
    }

    /**
     * This method is used to LAZY LOAD the report instance.
     * 
     * @throws WebObjectsException .
     * @throws WebBeanException .
     * 
     */
    private void loadResInstance() throws WebObjectsException, WebBeanException {
		// Throws IllegalStateException when neither this object nor the prompts bean has a
		// session.
		WebObjectsFactory factory = getFactory();

		if (objectType == 3) {
			WebReportSource src = factory.getReportSource();

			// A message ID wins over an object ID; for example with messageID "" and objectID ""
			// no branch runs and resultInstance stays null.
			if (this.messageID.length() > 0) {
				resultInstance = src.getInstance(this.messageID, stateID);
			} else if (this.objectID.length() > 0) {
				resultInstance = src.getNewInstance(this.objectID);
				messageID = resultInstance.getMessageID();
				stateID = resultInstance.getStateID();
			}
		} else if (objectType == 55) {

			// In the RW branch the state ID is neither passed nor copied from a new instance,
			// unlike the report and document branches.
			if ( objectSubType == 14081 ) {
				// For RWDs
				RWSource rwSource = factory.getRWSource();

				if (this.messageID.length() > 0) {
					resultInstance = rwSource.getInstance(
													this.messageID); 
				} else if (this.objectID.length() > 0) {
					resultInstance = rwSource.getNewInstance(objectID); 
					messageID = resultInstance.getMessageID();
				}
			}
			else
			{
				// For other documents
				WebDocumentSource src = factory.getDocumentSource();

				// Documents are reopened by message ID alone; the state ID is only read back when
				// a new instance is made.
				if (this.messageID.length() > 0) {
					resultInstance = src.getInstance(this.messageID);
				} else if (this.objectID.length() > 0) {
					resultInstance = src.getNewInstance(this.objectID);
					messageID = resultInstance.getMessageID();
					stateID = resultInstance.getStateID();
				}
			}			
		}
	}

    void setWebPrompts(WebPrompts prompts) {
        // clearPrompts runs first because it nulls webPrompts; setting type -1 then stops
        // loadResInstance from replacing these prompts with server ones.
        clearPrompts();
        this.webPrompts = prompts;
        this.objectType = -1;
    }

    /**
     * Get webprompts
     * @param promptName prompt name 
     * @return prompt for the specified name. if prompt name is an empty string, return all prompts.
     * @throws WebObjectsException
     */
    WebPrompts getWebPrompts(String promptName) throws WebObjectsException {

        // Loads only when nothing is cached; an empty name fetches every prompt, any other name
        // only that prompt.
        if (this.webPrompts == null) {
            // Lazy loading
            if (owner == null || owner instanceof ResultSetBean) {
                initResultInstance();
                if (resultInstance != null) {
                    // promptName must not be null, since its length is read.
                    if (promptName.length() > 0)
                        this.webPrompts = resultInstance.getPrompts( promptName );
                    else
                        this.webPrompts = resultInstance.getPrompts();
                }
            } else if (owner instanceof SubscriptionBeanImpl) {
                // Subscription and schedule owners load prompts themselves; this method then
                // returns webPrompts as it stands after that call. Owners of other types load
                // nothing.
                SubscriptionBeanImpl subBean = (SubscriptionBeanImpl) owner;
                subBean.loadPrompts();
            } else if (owner instanceof ScheduleBeanImpl) {
                ScheduleBeanImpl schedueBean = (ScheduleBeanImpl) owner;
                schedueBean.loadPrompts();
            }
        }

        return this.webPrompts;
    }

    private WebObjectsFactory getFactory() throws IllegalStateException {
  
		//to avoid NPE of sessionInfo.getFactory(),
		//check if sessionInfo null first and throw exception
		WebSessionInfo info = (sessionInfo != null)? sessionInfo: promptBean.getSessionInfo();
		if (info == null) {
			IllegalStateException ise = new IllegalStateException(
					"There is no session in the MetadataPromptsSource or in the PromptsBean.");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getFactory",
					"EXCEPTION", ise);
			throw ise;
		}

		return info.getFactory();

	}


    @Override
    public WebPrompts getWebPrompts() throws WebObjectsException {
        WebPrompts value = null;
        // The empty name asks getWebPrompts for all prompts rather than a single one.
        value = getWebPrompts("");
        // Log this property only if required
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getWebPrompts",
                    "Property value", value);
        }

        return value;
    }

    void setOwner(WebBean webObjectBean) {
		// report, document, RW, subscription or schedule bean types
		if (!(webObjectBean.getType() == 2 ||
				webObjectBean.getType() == 8 ||
				webObjectBean.getType() == 1024 ||
				webObjectBean.getType() == 128 ||
				webObjectBean.getType() == 256))
        throw new IllegalArgumentException("Only ReportBean, DocumentBean, " +
        		"RWBean, SubscriptionBean or ScheduleBean is acceptable.");
        // Any other bean type is rejected above with IllegalArgumentException, before the owner is
        // replaced.
        this.owner = (WebBean) webObjectBean;
    }

    WebResultSetInstance getResultSetInstance() {
        if (resultInstance == null) {
            initResultInstance();
        }
        return resultInstance;
    }

    boolean arePromptsResolved() {
        boolean toReturn = false;
        // A WebObjectsException from any branch gives false; an owner of another accepted type
        // also gives false.
        if (owner != null)
            try {
                if (owner instanceof ResultSetBean) {
                    // With a result set owner or with no owner, the answer comes from the
                    // instance, which may be loaded here first.
                    toReturn = isResultSetInstanceResolved();
                } else if (owner instanceof SubscriptionBean) {
                    SubscriptionBeanImpl subBean = (SubscriptionBeanImpl) owner;
                    toReturn = subBean.isResolved();
                } else if (owner instanceof ScheduleBeanImpl) {
                    ScheduleBeanImpl schedueBean = (ScheduleBeanImpl) owner;
                    toReturn = schedueBean.isResolved();
                }
            } catch (WebObjectsException e) {
                // do nothing
            }
        else
        	toReturn = isResultSetInstanceResolved();
        return toReturn;
    }

    /**
     * @return true if isResolved() and false if not. WebReportInstance is lazy
     *         load. If webReportInstance is null and there is an error
     *         fetching the WebReportInstance, false is returned.
     */
    private boolean isResultSetInstanceResolved() {
        boolean toReturn = false;
        // May trigger the lazy load; a null instance, whether none could be loaded or no IDs are
        // set, counts as unresolved.
        WebResultSetInstance webReportInstance = getResultSetInstance();
        if (webReportInstance != null) {
            try {
                toReturn = webReportInstance.isResolved();
            } catch (WebObjectsException wobe) {
                // do nothing
                toReturn = false;
            }
        }
        return toReturn;
    }

    /**
     * Returns true only when the owner or the instance was reprompted; failures are logged and
     * give false.
     */
    boolean reopenPrompts() {

        if (owner != null) {
            try {
                if (owner instanceof ResultSetBean) {
                    // Refresh the owner's result set with reprompting
                    ((ResultSetBean) owner).refresh(true);
                } else if (owner instanceof SubscriptionBean) {
                    SubscriptionBean subBean = (SubscriptionBean) owner;
                    WebSubscriptionContent content = subBean.getSubscription().getContent();
                    // Content types other than 3 and 55 match no case, yet the method still clears
                    // prompts and returns true.
                    switch(content.getType()) {
                        case 3: // report
                            WebSubscriptionContentReport contentReport = (WebSubscriptionContentReport)content;
                            contentReport.reprompt();
                            break;
                        case 55: // document
                            WebSubscriptionContentDocument contentDocument = (WebSubscriptionContentDocument)content;
                            contentDocument.reprompt();
                            break;
            
                    }
                } else if (owner instanceof ScheduleBeanImpl ) {
                    ((ScheduleBean)owner).reprompt();
                } else {
                    return false; 
                }
                // Clears the instance as well, so the next access takes the reprompted instance
                // from the owner or loads it again.
                clearPrompts();
                // We successfully reloaded the object.
                return true;
            } catch (MSTRCheckedException mce) {
                Log.logger.logp(Level.WARNING, CLASSNAME, "reopenPrompts",
                        "EXCEPTION", mce);
                // do nothing
            }
        } else {
        	// Without an owner the instance itself is refreshed with reprompting and replaces the
        	// cached one.
        	WebResultSetInstance currentInstance = getResultSetInstance();
            if (currentInstance != null) {
                try {
                    if (currentInstance instanceof WebReportInstance) {
                        resultInstance = 
                        	((WebReportInstance) currentInstance).getReportManipulator().refresh(true);
                        // Clear the prompts but keep the refreshed instance
                        this.clearPrompts(false);
                        return true;
                    } else if ( currentInstance instanceof WebDocumentInstance ){
                        // Documents are refreshed through the document source by message ID
                        // instead of through the instance.
                        resultInstance = 
                            this.getFactory().getDocumentSource().refresh(currentInstance.getMessageID(), true);
                        // Clear the prompts but keep the refreshed instance
                        this.clearPrompts(false);
                        return true;
                    } else if ( currentInstance instanceof RWInstance ){
                        resultInstance = ((RWInstance) currentInstance).getRWManipulator().refresh(true);
                        // Clear the prompts but keep the refreshed instance
                        this.clearPrompts(false);
                        return true;
                    } else {
                        return false; 
                    }
                } catch (WebObjectsException woe) {
                    Log.logger.logp(Level.WARNING, CLASSNAME, "reopenPrompts",
                            "EXCEPTION", woe);
                    // do nothing
                }
            }
        }
        // The prompts could not be reopened.
        return false;
    }

    /**
     * Returns true if the object has been repromped.
     * 
     * @return true if answer updated; false if answer is not updated
     */
    public boolean isReprompted() {
        boolean value = false; // by default

        // May trigger the lazy load; false when no instance can be obtained.
        WebResultSetInstance webReportInstance = getResultSetInstance();
        if (webReportInstance != null)
            value = webReportInstance.isReprompted();

        // Log this property only if required
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isReprompted",
                    "Property value", String.valueOf(value));
        }

        return value;
    }
}
