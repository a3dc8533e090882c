/*
 * Most public methods make one call on the subscription server from WebUtils, passing the session
 * ID of the factory's iServer session, then hand the returned XML to a parser and rethrow
 * MSTRWebAPIException as WebObjectsException. removeSubscription makes two calls, a lookup and
 * then the removal. The package-level utilities decide whether Flash or visualization display is
 * available for an object, using either a live result set instance or its object info. They read
 * the "AvailableViewModes" bit mask from the "FormattingPage" property set and check the selected
 * visualization against the registry's "visualizations" list for view mode 50.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.config.Visualizations;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.webapi.IDSSXMLSubscriptionServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Locale;

class WebIServerSubscriptionContentHelper {
	/**
	 * Passed as the source class name to the logger's entering and exiting calls in getAddresses.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebIServerSubscriptionContentHelper";
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private WebIServerSubscriptionContentHelper() {
		
	}
	
	public static void removeSubscription(WebObjectsFactory webObjectsFactory, String subscriptionID) throws WebObjectsException
	{
	      try {
	          IDSSXMLSubscriptionServer subscriptionServer = WebUtils.getSubscriptionServer();
	          //	make sure we call getSubscription() first to verify the Id is a real subscription
	          String sessionID = webObjectsFactory.getIServerSession().getSessionID();
	          // The XML returned here is discarded, and RemoveSubscription is reached only if this
	          // lookup returns without throwing MSTRWebAPIException.
	          subscriptionServer.GetSubscription(sessionID, subscriptionID);
              subscriptionServer.RemoveSubscription(sessionID, subscriptionID);
	      } 
	      catch (MSTRWebAPIException e) {
	          throw new WebObjectsException(e);
	      }
	}

///////////////////////////////////////////////////////////////////////////////////////////////////////
//	
//			      				     GET ADDRESSES
//	
///////////////////////////////////////////////////////////////////////////////////////////////////////

	public static SimpleList getAddresses(WebObjectsFactory webObjectsFactory, int contactType) throws WebObjectsException {
		// A null user ID is passed through unchanged to the server's GetContact call.
		return getAddresses(webObjectsFactory, null, contactType);
	}	
	public static SimpleList getAddresses(WebObjectsFactory webObjectsFactory, String userID, int contactType)  throws WebObjectsException {
		// Defaults forSelected to true.
		return getAddresses(webObjectsFactory, userID, contactType, true);
	
	}		
	/**
	 * Sends the server's contact XML for the given user and contact type to an AddressesParser
	 * built for that same contact type.
	 */
	public static SimpleList getAddresses(WebObjectsFactory webObjectsFactory, String userID, int contactType, boolean forSelected)  throws WebObjectsException {
		SimpleList addresses = null;
		try {
			// The entry and exit logs are written only when FINE is loggable, which avoids
			// building the argument array otherwise.
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getAddresses", 
									new Object[] { webObjectsFactory, String.valueOf(contactType) });
			}
			
			
			String addressesXML = WebUtils.getSubscriptionServer().GetContact(webObjectsFactory.getIServerSession().getSessionID(), 
					userID, contactType, forSelected);
			AddressesParser addressesParser = new AddressesParser(webObjectsFactory, contactType);
			addresses = addressesParser.getAddresses(addressesXML);
		} catch(MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		} finally {
			// Runs on failure too, in which case it logs addresses as null because the assignment
			// was never reached.
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "getAddresses", addresses);
		}
		return addresses;
	}

///////////////////////////////////////////////////////////////////////////////////////////////////////
//	
//			      					GET SUBSCRIPTIONS
//	
///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static SimpleList getSubscriptions(WebObjectsFactory webObjectsFactory, WebSubscriptionsFilter filter) throws WebObjectsException {
		// Requests offset 0 and limit 0 and passes both to the server unchanged.
		return getSubscriptions(webObjectsFactory, filter, 0, 0);
	}
	
	public static SimpleList getSubscriptions(WebObjectsFactory webObjectsFactory, WebSubscriptionsFilter filter, int offset, int limit) throws WebObjectsException {
		// Uses get mode 2, whereas the count query uses mode 6.
		return getSubscriptions(webObjectsFactory, filter, offset, limit, 2);
	}
	
	public static SimpleList getSubscriptions(WebObjectsFactory webObjectsFactory, WebSubscriptionsFilter filter, int offset, int limit, int getMode) throws WebObjectsException {
		String subscriptionsXML = null;
		
		// A null filter is replaced by a new default WebSubscriptionsFilterImpl. Any other
		// non-null filter must be a WebSubscriptionsFilterImpl, or the cast below throws
		// ClassCastException.
		filter = (filter == null) ? new WebSubscriptionsFilterImpl() : filter;
		WebSubscriptionsFilterImpl realFilter = (WebSubscriptionsFilterImpl)filter;
		try {
			IDSSXMLSubscriptionServer subscriptionServer = WebUtils.getSubscriptionServer();
			 subscriptionsXML = subscriptionServer.GetSubscriptions(	webObjectsFactory.getIServerSession().getSessionID(), 
					 													realFilter.getFilterXML(), 
					 													offset, 
					 													limit, 
					 													getMode);
		} catch(MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
		// The parser also receives the filter's delivery type, so the same filter drives both the
		// server query and how its XML is read.
		return SubscriptionsListParser.parseSubscriptions(webObjectsFactory, realFilter.getDeliveryType(), subscriptionsXML);
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////////////
//	
//					      				GET SUBSCRIPTIONS COUNT
//	
///////////////////////////////////////////////////////////////////////////////////////////////////////

	public static int getSubscriptionsCount(WebObjectsFactory webObjectsFactory, WebSubscriptionsFilter filter) throws WebObjectsException {
		// Defaults getCountIncludeUserRecipient to false.
		return getSubscriptionsCount(webObjectsFactory, filter, false);
	}
	
	public static int getSubscriptionsCount(WebObjectsFactory webObjectsFactory, WebSubscriptionsFilter filter, boolean getCountIncludeUserRecipient) throws WebObjectsException {
		int subscriptionsCount = 0;
		// The filter is null-defaulted and cast here exactly as in getSubscriptions.
		filter = (filter == null) ? new WebSubscriptionsFilterImpl() : filter;
		WebSubscriptionsFilterImpl realFilter = (WebSubscriptionsFilterImpl)filter; 
		try {
			IDSSXMLSubscriptionServer subscriptionServer = WebUtils.getSubscriptionServer();
			// Calls the six-argument GetSubscriptions overload with offset 0, limit 0, mode 6 and
			// the recipient flag. The count is then parsed from the returned XML rather than from
			// a subscription list.
			String subscriptionsCountXML = subscriptionServer.GetSubscriptions(	webObjectsFactory.getIServerSession().getSessionID(), 
					realFilter.getFilterXML(), 
					0, 
					0, 
					6,
					getCountIncludeUserRecipient);
			// An empty response keeps the initial 0, so SubscriptionsCountParser runs only on
			// non-empty XML.
			subscriptionsCount = StringUtils.isNotEmpty(subscriptionsCountXML) ? 
					SubscriptionsCountParser.getSubscriptionCount(subscriptionsCountXML) : 
						subscriptionsCount;
		} catch(MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
		return subscriptionsCount;
	}	
	
///////////////////////////////////////////////////////////////////////////////////////////////////////
//	
//					      				GET SUBSCRIPTIONS ACCESS
//	
///////////////////////////////////////////////////////////////////////////////////////////////////////

	public static boolean isUserAllowedToSubscribe(WebObjectsFactory webObjectsFactory, String objectID, int objectType, String deviceID, String scope) throws WebObjectsException 
	{
		// Starts as true, so an empty ACL response lets the user subscribe; only parsed XML can
		// turn this to false.
		boolean canUserSubscribe = true;
		try {
			IDSSXMLSubscriptionServer subscriptionServer = WebUtils.getSubscriptionServer();
			String subscriptionAccessXML = subscriptionServer.checkSubscriptionACL(webObjectsFactory.getIServerSession().getSessionID(), 
																					objectID, 
																					objectType, 
																					deviceID, 
																					scope);
			
			canUserSubscribe = StringUtils.isNotEmpty(subscriptionAccessXML) ? 
								SubscriptionAccessParser.getSubscriptionAccess(subscriptionAccessXML) : 
								canUserSubscribe;
		}
		catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
		return canUserSubscribe;
	}

///////////////////////////////////////////////////////////////////////////////////////////////////////
//	
//						      				POPULATE SUBSCRIPTIONS
//	
///////////////////////////////////////////////////////////////////////////////////////////////////////

	public static void populateSubscription(WebObjectsFactory webObjectsFactory, WebIServerSubscriptionImpl subscription) throws WebObjectsException
	{
	      try {
	          IDSSXMLSubscriptionServer subscriptionServer = WebUtils.getSubscriptionServer();
	          String sessionID = webObjectsFactory.getIServerSession().getSessionID();
	          // Fetches the subscription whose ID is already set on the passed-in object.
	          String subscriptionXML = subscriptionServer.GetSubscription(sessionID, subscription.getID());
	          // An empty response is reported as WebObjectsException code -39, not passed to the
	          // parser. The message is looked up under key "mstrWeb.16217" for the session's
	          // display locale, with English text given as the second argument.
	          if (StringUtils.isEmpty(subscriptionXML)) {
	        	  Locale displayLocale = webObjectsFactory.getIServerSession().getDisplayLocale();
	        	  Messages messages = MessagesManager.getInstance().getMessages(displayLocale);
	        	  final String msgKey = "mstrWeb.16217";
	        	  throw new WebObjectsException(
						messages.getString(msgKey,"The subscription GUID is not valid"),
							-39);
	          }
	          // Fills the given subscription object in place from the XML rather than returning a
	          // new one.
	          SubscriptionInstanceParser.parseSubscription(webObjectsFactory, subscription, subscriptionXML);
	      } 
	      catch (MSTRWebAPIException e) {
	          throw new WebObjectsException(e);
	      }
	}	
//////////////////////////////////////////////////////////////////////////////////////////////////////////
//		
//		     					Utilities
//
//////////////////////////////////////////////////////////////////////////////////////////////////////////  

	private static int getAvailableViewModes(WebPropertyGroup propertySets) {
        // check to see whether the document is flash-enabled
        int enabledAvailableViewModes = -1;
        // Returns -1 when "FormattingPage" or its "AvailableViewModes" property is missing, or
        // when the value is not an integer. Because -1 has every bit set, the two callers must
        // exclude it before testing bits.
        if (propertySets.hasItemByName("FormattingPage")) {
            WebPropertySet formatPageProps = (WebPropertySet) propertySets.getItemByName("FormattingPage");
            if (formatPageProps.hasItemByName("AvailableViewModes")) {
                try {
                    enabledAvailableViewModes = Integer.parseInt(formatPageProps.getItemByName("AvailableViewModes").getValue());
                }
                catch (NumberFormatException e) {
                    // unparsable value: keep -1
                }
                    
            }
        }
        return enabledAvailableViewModes;
    }

    /**
     * Tests bit 8 of the mask. For example, 136 (0x88) gives true here and also in the export
     * check, while 128 gives false here.
     */
    static boolean isRWFlashViewModeEnabled(WebPropertyGroup propertySets) {
        int enabledAvailableViewModes = getAvailableViewModes(propertySets);
        // check if the layout view mode bit is set
        return (enabledAvailableViewModes != -1 && (enabledAvailableViewModes&8) != 0x0);
    }
    
    /**
     * Tests bit 0x80. For example, 0x80 gives true, and 8 alone gives false.
     */
    static boolean isRWFlashExportModeEnabled(WebPropertyGroup propertySets) {
        int enabledAvailableViewModes = getAvailableViewModes(propertySets);
        // check if the flash export mode bit is set
        return (enabledAvailableViewModes != -1 && (enabledAvailableViewModes&0x80) != 0x0);
    }
    
    /**
     * Returns true only if all of these hold: a "Visualization" set exists and
     * WebVisualizationSettingsImpl reports it enabled, the registry holds "visualizations", and
     * the "SelectedVisualization" value is found in the list for view mode 50.
     */
    private static boolean isVisualizationFrameworkEnabled(WebPropertyGroup propertySets) {
        if (propertySets.hasItemByName("Visualization")) {
            WebPropertySet v = (WebPropertySet)propertySets.getItemByName("Visualization");
            if (WebVisualizationSettingsImpl.isEnabled(v)) {
                Visualizations viz = (Visualizations)ObjectRegistry.getInstance().lookup("visualizations");
                if(v.hasItemByName("SelectedVisualization")) {
                    WebProperty prop = v.getItemByName("SelectedVisualization");
                    if (viz != null && prop != null && viz.getVisualizationListForViewMode(50).getVisualization(prop.getValue()) != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Returns false for a null object info and for any type other than 3 or 55.
     */
    private static boolean isFlashAvailable(WebObjectInfo objInfo) throws WebObjectsException {
        if (objInfo == null) {
            return false;
        }
        
        // make sure the needed property sets are loaded
        SimpleList prpFilter = objInfo.getPropertySetFilter();
        switch (objInfo.getType()) {
            case 3:
                // The needed property set names are added to the filter before getPropertySets is
                // called so that those sets are loaded. The contains check keeps each name in the
                // filter only once.
                if (!prpFilter.contains("Visualization")) {
                    prpFilter.add("Visualization");
                }
                return isVisualizationFrameworkEnabled(objInfo.getPropertySets());
            // For type 55, both "Visualization" and "FormattingPage" are requested, because the
            // bit-mask checks below read "FormattingPage".
            case 55:
                if (!prpFilter.contains("Visualization")) {
                    prpFilter.add("Visualization");
                }
                if (!prpFilter.contains("FormattingPage")) {
                    prpFilter.add("FormattingPage");
                }   
                WebPropertyGroup propGroup = objInfo.getPropertySets();
                if (isVisualizationFrameworkEnabled(propGroup)) {
                    return true;
                }
                // Reached only when the visualization check fails; either the view-mode bit or the
                // export-mode bit is enough.
                return isRWFlashViewModeEnabled(propGroup) || isRWFlashExportModeEnabled(propGroup);
        }
        return false;
    }
    
    /**
     * Mirrors the object-info version using live instances. A report instance checks only the
     * visualization framework on getPropertySets(1). An RWInstance checks its visualization
     * settings and then its document properties' mode bits. Any other instance type gives false.
     */
    private static boolean isFlashAvailable(WebResultSetInstance instance) throws WebObjectsException {
        if (instance == null) {
            return false;
        }
        if (instance instanceof WebReportInstance) {
            return isVisualizationFrameworkEnabled(((WebReportInstance)instance).getPropertySets(1));
        }
        else if (instance instanceof RWInstance) { 
            if (isObjectInFlashVisualizationMode(((RWInstance)instance).getVisualizationSettings())) {
                return true;
            }
            WebPropertyGroup propGroup = ((RWInstance)instance).getDocumentProperties();
            return isRWFlashViewModeEnabled(propGroup)|| isRWFlashExportModeEnabled(propGroup);
        }
        return false;
    }

    static boolean isFlashSupported(WebResultSetInstance instance, WebObjectInfo objInfo) throws WebObjectsException {
                
        // A non-null instance takes precedence, and the object info is consulted only when the
        // instance is null. Both null gives false.
        return (instance != null) ? isFlashAvailable(instance) : isFlashAvailable(objInfo);
    }
    
    static boolean isObjectInFlashVisualizationMode(WebVisualizationSettings webSettings) {
        // Null or disabled settings give false without consulting the registry. Otherwise the
        // selected visualization must appear in the view-mode-50 list.
        if (webSettings != null && webSettings.isEnabled()) {
            Visualizations viz = (Visualizations)ObjectRegistry.getInstance().lookup("visualizations");
            if (viz != null && viz.getVisualizationListForViewMode(50).getVisualization(webSettings.getSelectedVisualization()) != null) {
                return true;
            }
        }
        return false;
    
    }
}
