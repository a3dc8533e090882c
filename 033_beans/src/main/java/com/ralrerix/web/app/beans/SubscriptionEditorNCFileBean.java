/*
 * File subscription type with code 4. doCollectData reads the target bean, the session's
 * subscriptions source and the subscription bean, then fills formats, permission, triggers,
 * schedulability, addresses, devices, locations and the subscription count, each query using
 * delivery type 2. Without a target bean nothing is collected; when the source or the subscription
 * bean is null, only the file name is set. isEnabled accepts either a scheduled export feature or
 * a send-now feature.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.WebSubscriptionsSource;

/**
 * Encapsulates File subscription data collection and validation.
 */
class SubscriptionEditorNCFileBean extends SubscriptionEditorBeanType
{
	private static final String CLASS_NAME ="com.ralrerix.web.app.beans.SubscriptionEditorNCFileBean"; //$NON-NLS-1$
	  int getTypeCode()
	  {
	    return 4;
	  }

	  protected void doCollectData(SubscriptionEditorBean bean) throws WebObjectsException, WebBeanException {
        // ClassCastException if the editor's target is not an ObjectBean.
        ObjectBean targetBean = (ObjectBean)bean.getTargetBean();
	    if (targetBean != null)
	    {
	        WebObjectsFactory wof = targetBean.getSessionInfo().getFactory();
	        WebSubscriptionsSource wss = wof.getSubscriptionsSource();
	        SubscriptionBean subBean = bean.getSubscriptionBean();
           setFileName(targetBean.getObjectName());

           if (wss != null && subBean != null)
	        {
                setIsCustomMessageAvailable(wss.isFeatureAvailable("subscription-cust-msg"));
                setIsDeliveryNotificationAvailable(wss.isFeatureAvailable("subscription-notification"));
                // Notification addresses and devices are read only when the source supports
                // notification and a subscription is present.
                if(getIsDeliveryNotificationAvailable() && subBean.getSubscription() != null){
                    setNotificationAddresses(subBean.getSubscription().getNotification().getAvailableAddresses());
                    setNotificationDevices(subBean.getSubscription().getNotification().getAvailableDevices());
                }
                WebComponent webComponent = bean.getTargetBean();
	        	// Documents and other beans keep type 55 and a null id for every later query.
	        	int objectType = 55;
	        	String objectId = null; 
	        	if(webComponent instanceof ReportBean)
	        	{
	        		objectType = 3;
                    objectId = ((ReportBean)webComponent).getObjectID();
	                setExpandPageByOptions(bean);
	                setExpandUseSeparateSheetsOptions(bean);
	                // Report formats come from the report's result set, after the page-by and
	                // separate-sheets options are set.
	                setAvailableFormats( wss.getAvailableFormats(((ReportBean)webComponent).getResultSetInstance(),
	                		                                        objectType,2));
	        	}
	            else if(webComponent instanceof RWBean){
	                objectType = 14081;
	                objectId = ((RWBean)webComponent).getObjectID();
	                setExpandPageByOptions((RWBean)webComponent);
	                setAvailableFormats( wss.getAvailableFormats(((RWBean)webComponent).getResultSetInstance(),
	                		                                        objectType,2));

	            } 
	            else if(webComponent instanceof DocumentBean){
	                setAvailableFormats( wss.getAvailableFormats(((DocumentBean)webComponent).getResultSetInstance(),
	                                                    objectType,2));
	            }
	        	else {
	                setAvailableFormats(wss.getAvailableFormats((WebResultSetInstance)null,objectType,2));
	            }
	            // For example an RW bean asks formats with 14081, then asks permission, triggers
	            // and schedulability with 55.
	            objectType = 
	            	(objectType == 14081) ? 
	            			55 : objectType;
	            
	            String strProjectID = wof.getIServerSession().getProjectID();
	            setAllowSubscribe(wss.isUserAllowedToSubscribe(objectId,objectType,null,strProjectID));
	            // get subscription triggers which the logged in user has access to.
	            setSubscriptionTriggers(wss.getSubscriptionTriggers(objectId,objectType,strProjectID));
	            // Schedulability is read from the trigger list for the same object and project.
	            setSubscriptionNonSchedulable(wss.getTriggers(objectId,objectType,strProjectID).isNonSchedulable());
	            
	            // available addresses
	            setAddresses(subBean.getAvailableAddresses());
	            
	            // available devices
	            setDevices(subBean.getAvailableDevices());
	            
	            // Set available file locations
	            setAvailableLocations(subBean.getAvailableLocations());
	            // Counts this object's subscriptions for delivery type 2.
	            setSubscriptionsCount(wss.getSubscriptionCount(targetBean.getObjectInfo(), 
                                                               2));
	        }
	    } 
	  }
	  
	    protected boolean isEnabled(SubscriptionEditorBean bean) 
	    {
	        if (Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.entering(CLASS_NAME, "isEnabled"); //$NON-NLS-1$
	        }

	        boolean used = true;
	        super.isEnabled(bean);
	        
	        // The whole right side is evaluated before &=, so the result is true when either
	        // feature is available; for example only "file-send-now" still enables the type.
	        used &= bean.isFeatureAvailable("scheduled-file-export") 
	             || bean.isFeatureAvailable("file-send-now");

	        if (Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.exiting(CLASS_NAME, "isEnabled", String.valueOf(used)); //$NON-NLS-1$
	        }

	        return used;
	    }	
}
