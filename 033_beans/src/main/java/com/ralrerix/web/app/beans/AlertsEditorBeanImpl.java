/*
 * Lets a user edit alert thresholds on template metrics together with a subscription. The target
 * bean is a report bean, a report-writing bean or a subscription bean, and the subscription bean
 * is taken from a child or from the target. During data collection the code checks the report
 * instance status, seeds a subscription that has no content with the target and turns alerting on,
 * then asks the subscriptions source whether the user may subscribe. Template metrics and
 * attributes come from the report itself or from the template in the subscription content. After a
 * save on a report target, postSave clears the alert thresholds and makes the report apply changes
 * on its next data collection.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.PrintBeanHelper;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebDeliveryThresholdsMetricImpl;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionContent;
import com.ralrerix.web.objects.WebSubscriptionContentReport;
import com.ralrerix.web.objects.WebSubscriptionHelper;
import com.ralrerix.web.objects.WebSubscriptionRecipientList;
import com.ralrerix.web.objects.WebSubscriptionsSource;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttributes;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebThresholdTemplateMetric;
import com.ralrerix.web.objects.WebThresholds;
import com.ralrerix.web.objects.WebThresholdsContainer;

class AlertsEditorBeanImpl extends ThresholdEditorBeanImpl implements AlertsEditorBean
{
    private static final String CLASS_NAME = AlertsEditorBeanImpl.class.getName();
    /**
     * Starts as true and is overwritten at the end of each doCollectData only when the
     * subscriptions source answers without an exception; if it throws, the previous value stays.
     */
    protected boolean _isUserAllowedToSubscribe = true;

    public boolean isUserAllowedToSubscribe()
    {
        return _isUserAllowedToSubscribe;
    }

    private void setIsUserAllowedToSubscribe(boolean newUserAllowedToSubscribe)
    {
        _isUserAllowedToSubscribe = newUserAllowedToSubscribe;
    }

    /**
     * Filled lazily by getSubscriptionBean; getSubscriptionContentFormatMode reads this field
     * directly, so it sees null until getSubscriptionBean has run once.
     */
    private SubscriptionBean _sb = null;
    private boolean _isDeliverySettingsOpen = false;
    /**
     * Set by initSubscriptionBean when the subscription had no content; while true, the expand
     * getters read the report's own export properties instead of the subscription format mode.
     */
    private boolean _isFirstTime = false;

    // cached result of isSaveNeedded()
    private Boolean _needsSave;


    // for delivery settings
    private int _deliveryMode = -1;

    AlertsEditorBeanImpl()
    {
    }

    /**
     * Template metrics yield their alert thresholds instead of what the base editor would return;
     * any other container falls back to the superclass.
     */
    WebThresholds getThresholdsFromContainer(WebThresholdsContainer container)
    {
        if (container instanceof WebTemplateMetric)
        {
            return ((WebTemplateMetric) container).getAlerts();
        }

        return super.getThresholdsFromContainer(container);
    }

    /**
     * A SubscriptionBean child wins over a SubscriptionBean target; the result is cached only when
     * one is found, so a null answer is looked up again on each call.
     */
    public SubscriptionBean getSubscriptionBean()
    {
        if (_sb == null)
        {
            final WebComponent sb = this.getChildByClass(SubscriptionBean.class);
            if (sb != null)
            {
                _sb = (SubscriptionBean) sb;
            }
            else if (getTargetBean() instanceof SubscriptionBean)
            {
                _sb = (SubscriptionBean) getTargetBean();
            }
        }
        return _sb;
    }

    public void doCollectData()
    {
        super.doCollectData();

        // isOK turns false only for a report target whose instance status is neither 1 nor 21; if
        // reading the status throws, the error is logged and isOK stays true.
        boolean isOK = true;
        if (getTargetBean() instanceof ReportBean)
        {
            final ReportBean rb = (ReportBean) getTargetBean();
            try
            {
                final int reportStatus = rb.getReportInstance().getStatus();
                if (reportStatus != 1 && reportStatus != 21)
                    isOK = false;
            }
            catch (final WebObjectsException e)
            {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "doCollectData", e.getLocalizedMessage());
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "doCollectData", e.getLocalizedMessage());
            }
        }

        // The subscription is seeded only while the editor is open and enabled and the report
        // status check passed.
        if (isOpen() && isEnabled() && isOK)
        {
            if (getTargetBean() instanceof ObjectBean && (ObjectBean) getTargetBean() instanceof ReportBean)
            {
                try
                {
                    initSubscriptionBean();
                }
                catch (WebBeanException e)
                {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "doCollectData", e.getLocalizedMessage());
                }
                catch (WebObjectsException e)
                {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "doCollectData", e.getLocalizedMessage());
                }
            }
        } // end if

        // The permission check from here on runs on every call, whatever happened above.
        WebObjectsFactory webObjFactory = this.getSubscriptionBean().getSessionInfo().getFactory();
        WebSubscriptionsSource wss = webObjFactory.getSubscriptionsSource();
        int objType = 55; // document by default
        String objID = "";
        //judge the target is report or Document
        WebComponent wb = this.getTargetBean();
        try
        {
            // Example: a ReportBean target sends type 3 with its object ID, an RWBean sends 14081,
            // and any other target, such as a SubscriptionBean, sends 55 with an empty ID.
            if (wb instanceof ReportBean)
            {
                objType = 3; // report definition
                objID = ((ReportBean) wb).getObjectID();
            }
            else if (wb instanceof RWBean)
            {
                objType = 14081; // report writing document
                objID = ((RWBean) wb).getObjectID();
            }
        }
        catch (WebBeanException e)
        {
        }
        try
        {
            // Both caught exception types leave the flag at its previous value.
            _isUserAllowedToSubscribe = wss.isUserAllowedToSubscribe(objID,
                    objType,
                    webObjFactory.getIServerSession().getUserInfo().getID(),
                    webObjFactory.getIServerSession().getProjectID());
        }
        catch (WebObjectsException e)
        {
        }
        catch (IllegalArgumentException e)
        {
        }
    }

    /**
     * Resets _isFirstTime, then acts only when a subscription bean exists and the report does not
     * need saving first. When the subscription is missing or has no content, the target becomes
     * its content, and the subscription is read again from the bean afterwards instead of using
     * sub, which may be null here.
     */
    private void initSubscriptionBean() throws WebBeanException, WebObjectsException
    {
        _isFirstTime = false;
        if (getSubscriptionBean() != null && !isSaveNeedded())
        {
            final WebSubscription sub = _sb.getSubscription();
            if (sub == null || sub.getContent() == null)
            {
                _isFirstTime = true;
                final ObjectBean tb = (ObjectBean) getTargetBean();
                _sb.setContent(tb);
                final WebSubscriptionRecipientList recipients = _sb.getSubscription().getRecipients();
                // add a null recipient when there are none
                if (recipients.size() == 0)
                    recipients.add(null);
                // auto-turn on alerting when alerts editor open
                _sb.getSubscription().setAlertingSubscription(true);
            }
        }
    }

    /**
     * Only an empty delivery threshold collection changes: one threshold keyed by a fresh GUID is
     * added, named from descriptor 4585 and marked as delivery; other empty collections stay
     * empty.
     */
    void createThresholdIfEmpty(WebThresholds currentThresholds)
    {
        // empty delivery thresholds get a named delivery threshold
        if (currentThresholds.size() == 0)
        {
            if (currentThresholds instanceof WebDeliveryThresholdsMetricImpl)
            {
                final WebThresholdTemplateMetric thr = (WebThresholdTemplateMetric) currentThresholds.add(GUID_Generator.getGUID());
                thr.setName(getDescriptor(4585));

                thr.setIsDelivery(true);
            }
        }
    }

    /**
     * After the base class applies, a report target applies its own changes and is set again as
     * the subscription's content, so the subscription carries the updated report; report bean
     * errors are logged, not rethrown.
     */
    public void applyChanges()
    {
        super.applyChanges();
        final WebComponent wc = getTargetBean();
        try
        {
            if (wc != null && wc instanceof ReportBean)
            {
                final ReportBean rb = (ReportBean) wc;
                rb.applyChanges();
                if (getSubscriptionBean() != null)
                {
                    getSubscriptionBean().setContent(rb);
                }
            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "applyChanges", e.getLocalizedMessage());
        }
    }

    /**
     * Expects the subscription content to be a WebSubscriptionContentReport; returns null when
     * there is no subscription.
     */
    private WebTemplate getTemplate() throws WebObjectsException, WebBeanException
    {
        final WebSubscription sub = getSubscriptionBean().getSubscription();
        WebTemplate tmp = null;
        if (sub != null)
        {
            final WebSubscriptionContentReport srCon = (WebSubscriptionContentReport) sub.getContent();
            tmp = srCon.getTemplate();
        }
        return tmp;
    }

    /**
     * Report targets use the base lookup; any other target uses the metrics of the template inside
     * the subscription content, giving null when there is no subscription or template.
     */
    public WebTemplateMetrics getTemplateMetrics() throws WebObjectsException, WebBeanException
    {
        WebTemplateMetrics ret = null;
        if (getTargetBean() instanceof ReportBean)
        {
            ret = super.getTemplateMetrics();
        }
        else
        {
            WebTemplate tmp = getTemplate();
            if (tmp != null)
                ret = tmp.getTemplateMetrics();
        }
        return ret;
    }

    /**
     * Same choice as getTemplateMetrics, returning the template's attribute collection for
     * non-report targets.
     */
    public WebTemplateAttributes getTemplateAttributes() throws WebObjectsException, WebBeanException
    {
        WebTemplateAttributes ret = null;
        if (getTargetBean() instanceof ReportBean)
        {
            ret = super.getTemplateAttributes();
        }
        else
        {
            WebTemplate tmp = getTemplate();
            if (tmp != null)
                ret = tmp.getTemplateAttributesCollection();
        }
        return ret;
    }

    public boolean isDeliverySettingsOpen()
    {
        return _isDeliverySettingsOpen;
    }

    public void setDeliverySettingsOpen(boolean b)
    {
        _isDeliverySettingsOpen = b;
    }

    /**
     * Stores the mode for getDeliveryMode and passes it on to the subscription bean, so a
     * subscription bean must exist when this is called.
     */
    public void setDeliveryMode(int mode)
    {
        _deliveryMode = mode;
        getSubscriptionBean().setDeliveryMode(mode);

    }

    public int getDeliveryMode()
    {
        return _deliveryMode;
    }

    void addAttributes(XMLStateSerializer ss)
    {
        super.addAttributes(ss);
        // Written as -1 for true and 0 for false; handleMainAttrs reads it back with getBoolValue
        // and treats a missing attribute as false.
        ss.addAttribute("isDelSettingOpen", isDeliverySettingsOpen() ? "-1" : "0");
    }

    void handleMainAttrs(AttributesXt attrs) throws SAXSupportException
    {
        super.handleMainAttrs(attrs);
        setDeliverySettingsOpen(attrs.getBoolValue("isDelSettingOpen", false));
    }

    /**
     * The handler calls postSave and setSaveMessage after the save events it intercepts.
     */
    protected WebEventHandler newDefaultEventHandler()
    {
        return new AlertsEditorEventHandler();
    }

    /**
     * Builds the message from descriptor 2301 by replacing ### with a closing anchor and then ##
     * with an opening anchor to event 3031; the longer marker goes first because ## would also
     * match the first two characters of ###. When the frame has no event 3031 both tags are empty
     * and the markers just disappear. Nothing happens without a FrameBean under the root.
     */
    void setSaveMessage()
    {
        FrameBean fb = (FrameBean) getRoot().getChildByClass(FrameBean.class);
        if (fb != null)
        {
            String str = getDescriptor(2301);
            WebEvent subscrEdit = fb.getWebEvent(3031);

            StringBuffer startTag = new StringBuffer();
            StringBuffer endTag = new StringBuffer();
            if (subscrEdit != null)
            {
                getEventManager().generateOpenAnchor(startTag, subscrEdit, 0, "", "");
                HTMLHelper.generateCloseAnchor(endTag);
            }

            String alertMsg = StringUtils.replaceString(str, "###", endTag.toString());
            alertMsg = StringUtils.replaceString(alertMsg, "##", startTag.toString());
            alertMsg = "<P id='message-before-grid' CLASS=\"message-before-grid alert\" ty='alet'>" + alertMsg + "</P>";
            fb.setEditorMessage(alertMsg);
        }
    }

    /**
     * Only a report target is touched: every metric whose alert thresholds exist has them cleared,
     * then the report applies changes on its next data collection. Object and bean exceptions are
     * wrapped in WebException for the event handler.
     */
    void postSave() throws WebException
    {
        final WebComponent wc = getTargetBean();
        try
        {
            if (wc != null && wc instanceof ReportBean)
            {
                // empty the alert thresholds of every metric
                final WebTemplateMetrics mets = getTemplateMetrics();
                if (mets != null)
                    for (int i = 0; i < mets.size(); i++)
                    {
                        final WebTemplateMetric met = mets.get(i);
                        final WebThresholds thresholds = met.getAlerts();
                        if (thresholds != null)
                        {
                            thresholds.clear();
                        }
                    }
                ((ReportBean) wc).setApplyChangesOnCollectData(true);
            }
        }
        catch (WebObjectsException e)
        {
            throw new WebException(e);
        }
        catch (WebBeanException e)
        {
            throw new WebException(e);
        }
    }

    /**
     * On top of the base check, the editor counts as closed when a subscription exists and is not
     * alerting; a missing subscription bean or subscription, or an exception, keeps the base
     * result.
     */
    public boolean isOpen()
    {
        boolean ret = super.isOpen();

        try
        {
            //closed when the subscription is not an alerting one
            if (getSubscriptionBean() != null)
            {
                WebSubscription subscription = getSubscriptionBean().getSubscription();
                if (subscription != null && !subscription.isAlertingSubscription())
                    ret = false;
            }
        }
        catch (WebBeanException e)
        {
        }

        return ret;

    }

    void setShowThresholdsOnContainer(WebThresholdsContainer container)
    {
        // intentionally does nothing
    }

    /**
     * True for a report whose page-by is not empty, or for a subscription target whose content has
     * a page-by; exceptions and any other target give false.
     */
    public boolean isExpandPageByAvailable()
    {
        boolean ret = false;
        WebComponent sc = getTargetBean();
        if (sc instanceof ReportBean)
        {
            ret = !PrintBeanHelper.isReportPageByEmpty((ReportBean) sc);
        }

        else if (sc instanceof SubscriptionBean)
        {
            try
            {
                WebSubscription sub = ((SubscriptionBean) sc).getSubscription();
                if (sub != null)
                {
                    WebSubscriptionContent subcon = sub.getContent();
                    if (subcon != null)
                        ret = subcon.hasPageBy();
                }
            }
            catch (WebBeanException e)
            {
            }
            catch (WebObjectsException e)
            {
            }
        }

        return ret;
    }

    /**
     * Defaults to 1 when page-by is unavailable. On the first open of a report the value comes
     * from the report's ExpandAllPages export property; otherwise it is 0 when the subscription
     * format mode enables page-by expansion and 1 when it does not.
     */
    public int getExpandPageBy()
    {
        int ret = 1;
        if (isExpandPageByAvailable())
        {
            if (getTargetBean() instanceof ReportBean && _isFirstTime)
            {
                ret = SubscriptionEditorBeanType.getReportProperty(this, (ReportBean) getTargetBean(), "ExportProperties", "ExpandAllPages", "printExpandPagebyFields");
            }
            else if (getTargetBean() instanceof SubscriptionBean
                    || (getTargetBean() instanceof ReportBean && !_isFirstTime))
            {
                ret = WebSubscriptionHelper.isExpandPageByEnabled(getSubscriptionContentFormatMode()) ? 0 : 1;
            }
        }
        return ret;
    }

    /**
     * Same choice as getExpandPageBy, using the UseSeparateSheets export property or the
     * separate-sheets check on the format mode.
     */
    public int getExpandUseSeparateSheets()
    {
        int ret = 1;
        if (isExpandPageByAvailable())
        {
            if (getTargetBean() instanceof ReportBean && _isFirstTime)
            {
                ret = SubscriptionEditorBeanType.getReportProperty(this, (ReportBean) getTargetBean(),
                        "ExportAdvancedProperties", "UseSeparateSheets",
                        "exportUseSeparateSheets");
            }

            else if (getTargetBean() instanceof SubscriptionBean
                    || (getTargetBean() instanceof ReportBean && !_isFirstTime))
            {
                ret = WebSubscriptionHelper.isExpandUseSeparateSheetsEnabled(getSubscriptionContentFormatMode()) ? 0 : 1;
            }
        }
        return ret;
    }

    /**
     * Falls back to 1 when there is no cached subscription bean, subscription or content, or when
     * reading them throws.
     */
    private int getSubscriptionContentFormatMode()
    {
        int ret = 1;
        try
        {
            if (_sb != null)
            {
                WebSubscription sub = _sb.getSubscription();
                if (sub != null)
                {
                    WebSubscriptionContent subcon = sub.getContent();
                    if (subcon != null)
                    {
                        ret = subcon.getFormatMode();
                    }
                }
            }
        }
        catch (WebBeanException e)
        {
        }
        catch (WebObjectsException e)
        {
        }
        return ret;
    }

    /**
     * Returns the key of the first metric that has a threshold whose expression has at least one
     * sub-expression, and both loops stop at that hit; otherwise the given key comes back
     * unchanged. Example: for metrics keyed 5 and 7 where only 7 has such a threshold, the result
     * is "7" whatever key was passed.
     */
    protected String adjustCurrentContainerKey(WebTemplateMetrics mets,
                                               String currentMetricKey)
    {
        String key = currentMetricKey;
        boolean hasExpr = false;
        for (int i = 0; i < mets.size() && !hasExpr; i++)
        {
            WebTemplateMetric met = mets.get(i);
            WebThresholds ths = getThresholdsByKey(String.valueOf(met.getKey()));
            for (int j = 0; j < ths.size() && !hasExpr; j++)
            {
                if (ths.get(j).getExpression().getSubExpressionCount() > 0)
                {
                    hasExpr = true;
                    key = String.valueOf(met.getKey());
                }
            }
        }

        return key;
    }

    // a report target that is not subscribable needs to be saved first
    public boolean isSaveNeedded()
    {
        // Computed once and cached in _needsSave for the life of the bean, so a later change of
        // target is not seen; targets that are not reports always give false.
        if (_needsSave == null)
        {
            _needsSave = Boolean.FALSE;
            WebComponent sc = getTargetBean();
            if (sc instanceof ReportBean)
            {
                if (!sc.isFeatureAvailable("is-subscribable-report"))
                    _needsSave = Boolean.TRUE;
            }
        }

        return _needsSave.booleanValue();
    }
}
