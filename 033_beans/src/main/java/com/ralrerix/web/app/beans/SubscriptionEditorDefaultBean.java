/*
 * Supplies the fallback subscription type that the factory returns for any code it does not map.
 * It reports code 1, decides enablement from the archived-message state of document and RW
 * instances plus the scheduling feature, and fills the base-class state straight from the
 * session's subscriptions source: subscribe permission, triggers, the non-schedulable flag, the
 * subscription count and delivery notification.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebContentStatement;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSubscriptionsSource;

/**
 * SubscriptionEditorDefaultBean bean provides a default implementation for the assigning of the type to the SubscriptionEditorBean.
 *
 */
class SubscriptionEditorDefaultBean extends SubscriptionEditorBeanType {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SubscriptionEditorDefaultBean";

	/**
     * Type code
     * @return Subscription type code
     */
    int getTypeCode() {
        return 1;
    }

    /**
     * Override the isEnabled, so we could deal with stuff like report execution errors and messages.
     * 
     * 
     * @param bean The source SubscriptionEditorBean
     * @return boolean Value if the subscription is enabled.
     */
    protected boolean   isEnabled(SubscriptionEditorBean bean){
    	
    	if(Log.logger.isLoggable(Level.FINE))
    	Log.logger.entering(CLASS_NAME, "isEnabled");

        WebComponent target = bean.getTargetBean();
        // The base result is kept only for targets that are neither DocumentBean nor RWBean; for
        // those two it is replaced below, while any error message the base call recorded stays
        // set.
        boolean returnValue = super.isEnabled(bean);
        
        try{
	        if (target instanceof DocumentBean)
	            returnValue = !((DocumentBean) target).getDocumentInstance().getMessage().isArchivedMessage();
	        if (target instanceof RWBean)
	            returnValue = !((RWBean) target).getRWInstance().getMessage().isArchivedMessage();

	        // The scheduling feature is required on top of the message check; any exception from
	        // the instance lookups makes the result false.
	        returnValue = returnValue && isCreationPriviliegeGranted(bean);
        }catch(Exception ex){
        	Log.logger.logp(Level.WARNING, CLASS_NAME, "isEnabled",ex.getMessage(),ex);
           	returnValue = false;
        }
        
    	if(Log.logger.isLoggable(Level.FINE))
       	Log.logger.exiting(CLASS_NAME, "isEnabled",String.valueOf(returnValue));
		
        return returnValue;

    }

    protected boolean isCreationPriviliegeGranted(SubscriptionEditorBean bean) {
        return (bean.isFeatureAvailable("scheduling"));
    }
    
    protected void doCollectData(SubscriptionEditorBean bean) throws WebObjectsException, WebBeanException {
    	
        ObjectBean obj = (ObjectBean) bean.getTargetBean();
        WebObjectsFactory factory = obj.getSessionInfo().getFactory();
        WebSubscriptionsSource subSrc = factory.getSubscriptionsSource();
        // Without a subscriptions source the base fields keep their defaults, so subscribing stays
        // allowed and the count stays 0.
        if (subSrc == null) 
        	return;
            String objectID = obj.getObjectID();
            // Unlike the base class, the object's own type is passed unchanged, with no
            // 14081-to-55 mapping.
            int objectType = obj.getObjectType();
            String projectID = factory.getIServerSession().getProjectID();
            setAllowSubscribe(subSrc.isUserAllowedToSubscribe(objectID, objectType, null, projectID));
            setSubscriptionTriggers(subSrc.getTriggers(objectID,
                objectType,
                1,
                projectID));

        	setSubscriptionNonSchedulable(subSrc.getTriggers(objectID,
                	        objectType,
                	        projectID).isNonSchedulable());

        // The count is fetched on every collection, not only when the editor has just opened.
        setSubscriptionsCount(subSrc.getSubscriptionCount(obj.getObjectInfo(), 28671));
        setIsDeliveryNotificationAvailable(subSrc.isFeatureAvailable("subscription-notification"));
    }

    boolean isStatementValid(WebContentStatement inStatement) {
        // Statements enabled for mobile are not valid for this type.
        return (!inStatement.isMobileEnabled());
    }
}
