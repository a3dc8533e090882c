/*
 * FTP subscription type with code 8. doCollectData reads the editor's target bean, its session's
 * subscriptions source and the subscription bean, then fills this type's state: formats,
 * permission, triggers, schedulability, addresses, devices, locations and the subscription count,
 * each query using delivery type 8192. Without a target bean nothing is collected; when the source
 * or the subscription bean is null, only the file name is set. isEnabled answers from the
 * "scheduled-ftp" feature.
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
 * Encapsulates FTP subscription data collection and validation.
 */
class SubscriptionEditorNCFTPBean extends SubscriptionEditorBeanType
{
	private static final String CLASS_NAME ="com.ralrerix.web.app.beans.SubscriptionEditorNCFTPBean"; //$NON-NLS-1$
    int getTypeCode() {
        return 8;
    }

    protected void doCollectData(SubscriptionEditorBean bean) throws WebObjectsException, WebBeanException {
        // The target is cast to ObjectBean, so a target of any other type throws
        // ClassCastException.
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
                // Notification lists are filled only when the source supports notification and a
                // subscription exists.
                if(getIsDeliveryNotificationAvailable() && subBean.getSubscription() != null)
                {
                	setNotificationAddresses(subBean.getSubscription().getNotification().getAvailableAddresses());
                	setNotificationDevices(subBean.getSubscription().getNotification().getAvailableDevices());
                }
                WebComponent webComponent = bean.getTargetBean();
                // Type 55 and a null id remain for document and other beans, so later queries run
                // with those values.
                int objectType = 55;
                String objectId = null; 
                if(webComponent instanceof ReportBean)
                {
                    objectType = 3;
                    objectId = ((ReportBean)webComponent).getObjectID();
                    // Only reports get the separate-sheets option; both reports and RW beans get
                    // page-by options.
                    setExpandPageByOptions(bean);
                    setExpandUseSeparateSheetsOptions(bean);
                    setAvailableFormats( wss.getAvailableFormats(((ReportBean)webComponent).getResultSetInstance(),
                                                   objectType,8192));
               }
                else if(webComponent instanceof RWBean){
                    objectType = 14081;
                    objectId = ((RWBean)webComponent).getObjectID();
                    setExpandPageByOptions((RWBean)webComponent);
                    setAvailableFormats( wss.getAvailableFormats(((RWBean)webComponent).getResultSetInstance(),
                            objectType,8192));

                } 
                else if(webComponent instanceof DocumentBean){
                    setAvailableFormats( wss.getAvailableFormats(((DocumentBean)webComponent).getResultSetInstance(),
                                                    objectType,8192));
                }
                else {
                    setAvailableFormats(wss.getAvailableFormats((WebResultSetInstance)null,objectType,8192));
                }
                // RW beans use 14081 only for the format query; for example an RW bean asks
                // formats with 14081 but permission and triggers with 55.
                objectType = 
                    (objectType == 14081) ? 
                            55 : objectType;
                
                String strProjectID = wof.getIServerSession().getProjectID();
                // Permission and trigger queries are scoped to the session's current project.
                setAllowSubscribe(wss.isUserAllowedToSubscribe(objectId,objectType,null,strProjectID));
                // get subscription triggers which the logged in user has access to.
                setSubscriptionTriggers(wss.getSubscriptionTriggers(objectId,objectType,strProjectID));
                setSubscriptionNonSchedulable(wss.getTriggers(objectId,objectType,strProjectID).isNonSchedulable());
                
                // available FTP addresses
                setAddresses(subBean.getAvailableAddresses());
                
                // available FTP devices
                setDevices(subBean.getAvailableDevices());

                // Set available file locations
                setAvailableLocations(subBean.getAvailableLocations());

                // The count is of this object's subscriptions for delivery type 8192.
                setSubscriptionsCount(wss.getSubscriptionCount(targetBean.getObjectInfo(), 
                                                               8192));
            }
        } 
     
    }
    
    /**
     * Returns whether the editor has the "scheduled-ftp" feature; entry and exit are logged at
     * FINE level.
     */
    protected boolean isEnabled(SubscriptionEditorBean bean) 
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isEnabled"); //$NON-NLS-1$
        }

        boolean used = true;
        super.isEnabled(bean);
        
        used &= bean.isFeatureAvailable("scheduled-ftp");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isEnabled", String.valueOf(used)); //$NON-NLS-1$
        }

        return used;
    }	
}
