package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.AbstractWebFeatures;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebThresholdsContainer;

/**
 * Decides the threshold editor's feature flags; any feature not handled here resolves to true.
 */
public class ThresholdEditorBeanFeaturesImpl extends AbstractWebFeatures {
   private final static String CLASS_NAME = "com.ralrerix.web.app.beans.ThresholdEditorBeanFeaturesImpl";

   public ThresholdEditorBeanFeaturesImpl(){
      super();
   }

   public ThresholdEditorBeanFeaturesImpl(WebComponent wc) throws MSTRUncheckedException {
      super(wc);
   }


   /**
    * Answers one feature query for the target WebComponent of a WebFeatures
    * object. Override this method to implement your feature set.
    * By default, all features are resolved to "true" (available).
    * <pre>
    * The following features are defined for this class:
    *      'is-conditional-formatting'
    *          - determines whether the ThresholdEditorBean is editing
    *          thresholds of container type -1 or conditional
    *          formatting rules.  Returns true if the thresholds being
    *          edited are conditional formatting.
    *      'show-alerts-button'
    *          - determines whether the ThresholdEditorBean should show the
    *          "Alerts" button.  Depends on the related alerting features of
    *          the ReportBean.
    *      'show-alerts-editor'
    *          - determines whether the ThresholdEditorBean should render
    *          the alerts editor.
    * All other features return true.
    * </pre>
    *
    * @param feature The feature to resolve.
    *
    * @return <code>true</code> if feature is available for the target WebComponent;
    *         <code>false</code> otherwise.
    */
   protected boolean resolveFeature(String feature) {
      if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "resolveFeature", feature);

      boolean ok = true;

      try {
         // The result is true when the container type is not -1, the reverse of what the feature
         // name suggests; -1 gives false.
         if ( feature.equals("is-conditional-formatting") ) {
            if (_wc instanceof ThresholdEditorBean){
               WebThresholdsContainer thresholdContainer = ((ThresholdEditorBean)_wc).getContainer();
               // A null container throws NullPointerException; the catch below logs it and the
               // feature stays true.
               ok = (thresholdContainer.getType() != -1);
            }
            else {
               // Thrown only to reach the catch below, which logs a warning; the result is then
               // the default, true.
               throw new ClassCastException("WebComponent not an instance of ThresholdEditorBean");
            }
         }
         else if ( feature.equals("show-alerts-button")) {
            // The button is never shown for RWBean targets, and needs alert subscription plus at
            // least one delivery feature, email or mobile.
            ok = (! (_wc.getTargetBean() instanceof RWBean)) && _wc.isFeatureAvailable("subscribe-to-alert") && (_wc.isFeatureAvailable("scheduled-email") || _wc.isFeatureAvailable("use-mobile"));
            // A ReportBean target must also be subscribable; other target types skip this check.
            if ( ok && ((_wc.getTargetBean()) instanceof ReportBean)) ok = ((ReportBean) _wc.getTargetBean()).isFeatureAvailable("is-subscribable-report");
         }
         else if (feature.equals("show-alerts-editor")) {
            ok = showAlertsEditor();
         }
      }
      catch( Exception e ) {
            // Every failure is logged and the feature keeps its default of true, unless ok was
            // already changed before the exception.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveFeature", "Unable to validate feature \"" + feature + "\" (" + e.getLocalizedMessage() + ")");
      }

      if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "resolveFeature", String.valueOf(ok));
      return ok;
   }

   private boolean showAlertsEditor() throws WebBeanException{

      boolean ok = false;

      // Any target that is not a SubscriptionBean gets false, which is not the default of true.
      if (_wc.getTargetBean() instanceof SubscriptionBean) {
          SubscriptionBean subscriptionBean = (SubscriptionBean) _wc.getTargetBean();

          WebSubscription subscription = subscriptionBean.getSubscription();

          // Alerting is disabled if the bean status is 6, 
          // if it's not an alerting subscription, 
          // or if the subscription type is 3.
          ok = (!(subscriptionBean.getXMLStatus() == 6)) && subscription.isAlertingSubscription() && !(subscription.getSubscriptionType() == 3);
      }
      return ok;
   }


}
