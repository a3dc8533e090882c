/*
 * Wraps a subscription content whose target is a document and picks one of two paths from the
 * target's subtype. Subtype 14081 goes through the factory's RW source, RWInstance and
 * RWManipulationImpl; any other subtype goes through the factory's document source. Creating,
 * looking up and reprompting all store their result as this content's result-set instance, which
 * the later Flash, layout and page-by queries read. Export parameters are both written and parsed
 * through one RWExportSettingsImpl that getExportSettings creates lazily and rebuilds when
 * _clearExportSettings is set.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWSource;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.List;

import org.xml.sax.SAXException;

class WebIServerSubscriptionContentDocumentImpl extends
		WebIServerSubscriptionContentResultSetImpl implements WebSubscriptionContentDocument {
    /**
     * Passed as the source class name in every log call below.
     */
    private static final String CLASS_NAME = WebIServerSubscriptionContentDocumentImpl.class.getName();
    
    /** Holds the export settings of this content document. Used in RWDocument scenario only */
    private RWExportSettingsImpl exportSettings = null;
    
	WebIServerSubscriptionContentDocumentImpl(WebObjectsFactory factory,
			String objID, WebSubscription subscription) {
		super(factory, objID, subscription);
	}

	WebIServerSubscriptionContentDocumentImpl(WebObjectsFactory factory,
			WebObjectInfo info, WebSubscription subscription) {
		super(factory, info, subscription);
	}

	/**
	 * A content of a subscription with several contents. The document source finds the instance
	 * through the content object itself, so the position is not kept.
	 */
	WebIServerSubscriptionContentDocumentImpl(WebObjectsFactory factory,
			WebObjectInfo info, WebSubscription subscription, int contentIndex) {
		this(factory, info, subscription);
	}

	/**
	 * Re prompts the Object
	 * @throws WebObjectsException 
	 */
	public void reprompt() throws WebObjectsException {
	   
		// For RW contents, the top bit 0x80000000 is ORed into the manipulator's execution flags,
		// keeping its other bits, before refresh(true); the refreshed instance then replaces the
		// held one.
		if(isRWD()) {
			RWInstance instance = (RWInstance) this.getResultSetInstance();
			// With no instance held yet, reprompting does nothing and raises no error.
			if(instance != null) {
				RWManipulationImpl manipulator = (RWManipulationImpl) instance.getRWManipulator();
				manipulator.setExecutionFlags(manipulator.getExecutionFlags() | 0x80000000);
				this.setResultSetInstance((WebResultSetInstanceImpl) manipulator.refresh(true));
			}
		} else {			
			// The document path does not use a manipulator: it refreshes through the factory's
			// document source by the instance's message ID.
			WebDocumentInstanceImpl documentInstance = (WebDocumentInstanceImpl) this.getResultSetInstance();
			if(documentInstance != null) {
				WebResultSetInstanceImpl newInstance = 
					(WebResultSetInstanceImpl) _factory.getDocumentSource().refresh(documentInstance.getMessageID(),true);
				this.setResultSetInstance(newInstance);
			}			
		}
		
	}

	protected int getTargetType() {
			// Same value that getContentType returns for any target whose subtype is not 14081.
			return 55;
	}
	
	/**
	 * Get the resultSet or document Instance when creating a new subscription for this content from a subscription message.
	 * @throws WebObjectsException 
	 */
	WebResultSetInstanceImpl getInstanceFromMessage(boolean isRePrompting) throws WebObjectsException {
		// Looks up an existing instance by msgID in the source that matches isRWD. Only the
		// document path uses isRePrompting to set result flag 33554432; the RW path ignores it.
		WebResultSetInstanceImpl instance = null;
		if(!isRWD()) {
			instance = (CommonDocumentInstanceImpl) _factory.getDocumentSource().getInstance(msgID);
			if(isRePrompting) {
				((CommonDocumentInstanceImpl) instance).setResultFlags(33554432);
			}
		}
		else {
				instance = (RWInstanceImpl) _factory.getRWSource().getInstance(msgID);
		}
		return instance;
	}

    void setResultFlagsOnInstanceFromMessage() throws WebObjectsException {
        // Calls setResultFlags on getResultSetInstance() directly, so an instance must already be
        // set; RW contents are left untouched.
        if (!isRWD()) {
            getResultSetInstance().setResultFlags(33554432);
        }
        
    }

    private boolean isRWD() {
        boolean isRWD = false;
        // If getTarget throws, the warning is logged and false is returned, so the content takes
        // the document path. Unlike getContentType, this neither checks for a null target nor
        // populates it first.
        try {
            isRWD = (getTarget().getSubType() == 14081);
        } catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isRWD", "Error getting content's object subtype");
		} 
        return isRWD;
    }

	/**
	 * Gets a new resultSet instance. 
	 * @throws WebObjectsException 
	 */
	WebResultSetInstanceImpl getNewResultSetInstance() throws WebObjectsException {

	    // The fixed prompt answer is passed to the source only when it is non-empty and the server
	    // version check succeeds.
	    String fixedPromptAnswer = getFixedPromptAnswer();
	      
	    WebResultSetInstanceImpl instance = null;
	    if (isRWD()) {
	        RWSource rwSource = _factory.getRWSource();
	        if(!StringUtils.isEmpty(fixedPromptAnswer) && subPromptHelper.is751ServerVersion(_factory.getIServerSession())) {
	            rwSource.setPromptAnswer(fixedPromptAnswer);
	        }
	        // The RW instance is created from the target's ID with flag 16. The document path
	        // below uses this content's own ID instead.
	        instance = (RWInstanceImpl) rwSource.getNewInstance(getTarget().getID(), 16);
	    }
	    else {
	        WebDocumentSource documentSource = _factory.getDocumentSource();
	        // The previous flags are saved so the finally block can put them back. Together with
	        // clearing the prompt answer, this keeps later users of the factory's document source
	        // from inheriting the values set here, even when getNewInstance throws.
	        int oldFlags = documentSource.getExecutionFlags();
	        try {
	            if(!StringUtils.isEmpty(fixedPromptAnswer) && subPromptHelper.is751ServerVersion(_factory.getIServerSession())) {
	                documentSource.setPromptAnswer(fixedPromptAnswer);
	            }
	            documentSource.setExecutionFlags(131073);
	            CommonDocumentInstanceImpl instanceImpl = (CommonDocumentInstanceImpl) documentSource.getNewInstance(this.getID());
	            instanceImpl.setResultFlags(33554432);
	    	    instance = instanceImpl;
	           
	        } finally {
	            // restore the source's previous state
            	documentSource.setExecutionFlags(oldFlags);
            	documentSource.setPromptAnswer("");
	           }
	    }
	    return instance;
	}

   /**
    * Returns the content type of this content.
    * @return A constant that indicates the content type
    */
   public int getContentType()
   {
       
       int contentType = 0;
       try {
              // A null target fails fast with an unchecked exception. Otherwise the target is
              // populated on demand, so the subtype read below is loaded.
              if (getTarget() == null)
               {
                   // this is an error case which we should fail
                   throw new MSTRUncheckedException("Content does not refer to a WebObjectInfo - cannot determine whether RW document or ordinary document");
               }
               
               if (!getTarget().isPopulated())
                   {
                       getTarget().populate();
                   }
                  
               // The result is only ever 14081 or 55. Any WebObjectsException is rethrown wrapped,
               // so callers see no checked exception.
               contentType = (getTarget().getSubType() == 14081) ? 14081 : 55;
       
       } catch (WebObjectsException e) {
              throw new MSTRUncheckedException(e);
       }
       // The guard keeps String.valueOf from running when FINE logging is off.
       if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.logp(Level.FINE, CLASS_NAME, "getContentType", "Property value", String.valueOf(contentType));
       }
       return contentType;
   }

	
	
   int getDefaultFormatFromPreference() {
       // get default format from user preference
       int defaultFormatType = 3;
       Preferences userPref = null;
       WebIServerSession session = _factory.getIServerSession();
       
       if (session != null) {
           PreferencesMgr prefMgr = PreferencesMgr.getInstance();
           try {
               if (prefMgr.isConfigured()) {
                   userPref = prefMgr.getUserPreferences(session);
               }
           } catch (PreferencesException e) {
        	   Log.logger.logp(Level.WARNING, CLASS_NAME, "getDefaultFormatFromPreference", "Error while obtaining the preference value for default format for documents in history list subscriptions :" + e.getLocalizedMessage());
           }
       }
       if (userPref != null) {
           String preferenceValue = userPref.getValue("scheduledRWDFormat");
           defaultFormatType = mapPreferenceToFormatType(preferenceValue);
       }
       return defaultFormatType;
   }
   
   boolean isDefaultFormatSpecifiedInPreference() {
       // Delivery mode 16 always counts as having the default format specified; all other modes
       // defer to the superclass.
       if (_subscription.getDeliveryMode().getMode() == 16) {
           return true;
       }
       return super.isDefaultFormatSpecifiedInPreference();
   }

   private int mapPreferenceToFormatType(String preferenceValue) {
       int formatType;
    // "1" maps to 4, "2" maps to 8, and anything else maps to 3, including null, because
    // equalsIgnoreCase is called on the literal.
    if ("1".equalsIgnoreCase(preferenceValue)) {
           formatType = 4;
       } else if ("2".equalsIgnoreCase(preferenceValue)) {
           formatType = 8;
       } else {
           formatType = 3;
       }
       return formatType;
   }

    /**
     * Add extendable parameters for RWD export. This method does nothing if this content is not RWD export, or the export
     * format is not known
     * @param xmlBuilder the XML builder to use to build the parameters
     */
    void addExtParameter(WebXMLBuilder xmlBuilder) {
        try {
            // Writes nothing unless the subtype is 14081 and a format is set. The cached settings
            // receive the mode and range derived from the format mode, then RWExportHelperImpl
            // writes them inside one extendable_parameter element.
            if (getTarget().getSubType() == 14081 && getFormat() != null) {
                RWExportSettingsImpl settings = getExportSettings();
                if(settings != null) {
                    settings.setMode(getExportMode());
                    settings.setRange(getRange());
                    xmlBuilder.addChild("extendable_parameter");
                    // The content format type is translated to the server's export format before
                    // the parameters are built.
                    int dssSessionExportFormat = WebIServerSubscriptionContentFormatsFactory.mapToIServerFormat(getFormat().getType());      
                    RWExportHelperImpl.buildExportExtParam(settings, _factory, dssSessionExportFormat, xmlBuilder);
                    xmlBuilder.closeElements("extendable_parameter",true);
                }

            }
        } catch (WebObjectsException e) {
         // On WebObjectException swallow error and do not create extParamaters
        }
    
    }

    private int getExportMode() {
        int exportMode = -1;
        // Format modes 2 and 5 give export mode 1, and 3, 4 and 6 give 0. Any other mode leaves
        // -1.
        switch (getFormatMode()) {
            case 2 :
            case 5 :
                exportMode = 1;
                break;
            case 3 :
            case 4 :
            case 6 : 
                exportMode = 0;
                break;
            default:
                break;
        }
        
        return exportMode;
    }

    private int getRange() {
        int range = -1;

        // Format modes 2 and 6 give range 1, and 3, 4 and 5 give 0. For example, mode 5 yields
        // export mode 1 with range 0.
        switch (getFormatMode()) {
            case 2 :
            case 6 :
                range = 1;
                break;
            case 3 :
            case 4 :
            case 5 :
                 range = 0;
                 break;
            default:
                break;
        }

        return range;
    }

    public RWExportSettingsImpl getExportSettings() {
        // Settings are built for iServerFormatType on first use or after _clearExportSettings is
        // set. Resetting the flag lets later calls reuse the same object, while a rebuild drops
        // any mode and range set on the previous one.
        if (exportSettings == null || _clearExportSettings) {
            exportSettings = RWExportSettingsFactory.getInstance().createNewExportSettingsByExportFormat(iServerFormatType, _factory.getIServerSession(), null);
            _clearExportSettings = false;
        }
        return exportSettings;
    }
    
    /**
     * The node keys are the export target keys held by the document's export settings; null when
     * no targets were selected.
     */
    public List<String> getNodeKeys() {
        // Goes through getExportSettings, so the settings are created first if needed.
        return getExportSettings().getNodeKeys();
    }

    void handleExportSettings(SAXSupport handler) {
        // The handler is constructed only for its effect on the parser; no reference to it is
        // kept.
        new ExportSettingsExtParameterHandler(handler);
	}

	protected int getFormatModeFromExportSettings() {
		// Maps settings modes back to format modes: 0 to 3, 1 to 2, 2 to 5 and 3 to 6. Any other
		// mode keeps 1.
		int exportMode = 1;
        RWExportSettingsImpl settings = getExportSettings();
        switch (settings.getMode())
		{
		    case 0:
		    	exportMode = 3;
                break;
			case 1:
				exportMode = 2;
				break;
			case 2:
				exportMode = 5;
				break;
			case 3:
				exportMode = 6;
                break;
		}
		return exportMode;
	}
	
    private class ExportSettingsExtParameterHandler extends AbstractHandler {

        ExportSettingsExtParameterHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
                throws SAXException {
            // Only extendable_parameter elements are handled, and the export settings read their
            // content from the parser themselves.
            if (localName.equals("extendable_parameter")) {
                getExportSettings().handleExtendableParameters(parser, attributes);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws SAXException {
            //nothing to do
        }
	}

   /**
    * does nothing on a WebIServerSubscriptionContentDocumentImpl object.
    */
   void setDelimiterOnContentFormat() {
       // do nothing
       
   }

   /**
    * When the subscription is READY, Flash is available if the document is in Flash visualization mode
    * or has Flash view or export mode enabled; otherwise it depends on whether the target supports Flash.
    * @see com.ralrerix.web.objects.WebIServerSubscriptionContentResultSetImpl#isFlashAvailable()
    */
   protected boolean isFlashAvailable() throws WebObjectsException {
   	// The held instance is cast to RWInstance. A missing instance gives false before the status is
   	// checked.
   	RWInstance resultsetInstance = (RWInstance)getResultSetInstance();
       if (resultsetInstance == null) return false;
       if (isStatusReady()) {
           if(WebIServerSubscriptionContentHelper.isObjectInFlashVisualizationMode(resultsetInstance.getVisualizationSettings())) {
               return true;                
           }
           else {
           	WebPropertyGroup documentProperties = resultsetInstance.getDocumentProperties();
           	return WebIServerSubscriptionContentHelper.isRWFlashViewModeEnabled(documentProperties) ||
           		WebIServerSubscriptionContentHelper.isRWFlashExportModeEnabled(documentProperties);
           }
       }
       else {
           // Before the subscription is ready, the answer comes from the target alone, with no
           // instance consulted.
           return WebIServerSubscriptionContentHelper.isFlashSupported(null, this.getTarget());
       }      
   }
   
   void handleWindowSetting(AttributesXt attributes)
   throws SAXException {
	   	// Documents carry no window setting, so the attributes are ignored.
	   	return;
   }

   /**
    * @return returns true if the content is multi layout false otherwise.
    */
   public boolean isMultiLayout() throws WebObjectsException{
       // A content that is not ready is assumed to be multi-layout. Otherwise, both the
       // definition's multi-layout flag and more than one layout are needed, so a multi-layout
       // definition with one layout gives false.
       if (!isStatusReady()) return true;
       if (!isRWD()) {
           return false;
       }

       boolean isMultilayout = false;

       RWDefinition definition = ((RWInstance)getResultSetInstance()).getDefinition();
       if (definition != null) {
           isMultilayout = definition.isMultiLayout() && (definition.getLayoutCount() > 1); 
       }
       return isMultilayout;
   }
   public boolean hasPageBy() throws WebObjectsException {
       // Uses the same early returns as isMultiLayout: not ready gives true and a non-RW content
       // gives false.
       if (!isStatusReady()) {
           return true;
       }
       if (!isRWD()) {
           return false;
       }
       
       boolean isPagedBy = false;

       RWInstance rwInstance = (RWInstance) getResultSetInstance();
       RWDefinition definition = rwInstance.getDefinition();

       if (definition == null) {
           return isPagedBy;
       }

       RWGroupBys groupbys = definition.getGroupBys();

       if (groupbys == null) {
           return isPagedBy;
       }

       // Each level-1 group sets the result to true. The loop stops at the first such group whose
       // current element is null or not type 14; a type-14 current element resets the result to
       // false and scanning goes on. For example, groups [level 1 with type 14, level 1 with
       // another type] give true at the second group.
       for (int i = 0; i < groupbys.size(); i++) {
           RWGroupBy group = groupbys.get(i);
           if (group.getLevel() == 1) {
               isPagedBy = true;
               RWGroupByElement element = group.getUnit().getElements().getCurrentElement();
               if (element != null && element.getType() == 14) {
               	isPagedBy = false;
               }
               else {
               	break;
               }
           }
       }                  
       return isPagedBy;
   }        
}
