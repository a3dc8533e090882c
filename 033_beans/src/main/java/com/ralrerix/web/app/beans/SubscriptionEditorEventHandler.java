/*
 * Handles the apply request of a subscription editor. It picks a save path from the editor's
 * subscription type, fills the save event from the request and hands it to the subscription bean.
 * On success it writes an HTML message into the editor target's parent frame bean, turning
 * "##"/"###" markers in descriptor text into anchor tags or removing them. setWebComponent must
 * run before handleApply, because every path reads the editor through _bean. When the save fails
 * with one particular error code, the handler stores overwrite data on the editor so the apply can
 * be run again.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebSubscriptionTrigger;

import java.util.HashSet;
import java.util.Set;

/*
 * SubscriptionEditorEventHandler is the handler of SubscriptionEditor
 *
 */
class SubscriptionEditorEventHandler extends AbstractEditorEventHandler
    implements EnumSubscriptionEditorEvents {

    /**
     * Source class name passed to the logger when trigger lookup fails.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SubscriptionEditorEventHandler";

    /**
     * The editor cast to its implementation type, set by setWebComponent; it stays null until
     * then.
     */
    private SubscriptionEditorBeanImpl _bean = null;

    SubscriptionEditorEventHandler() {
        setHandlerType(39);
    }

    public void setWebComponent(WebComponent bean) {
        super.setWebComponent(bean);
        // The base class receives the component first; the cast throws ClassCastException for any
        // other editor type.
        _bean = (SubscriptionEditorBeanImpl) bean;
    }

    public boolean handleApply(RequestKeys keys) throws WebException {
        boolean bResult = false;

        // The editor is marked open before saving; handleSubscribe sets it back to false on one
        // error code.
        _bean.setIsOpen(true);

        try {
            // Types 2 and 3 save with save event 1, types 4 to 9 map to the trigger subtype handed
            // to getSubscriptionSaveEvent and getTriggers, and any other type falls back to 16;
            // for example type 7 saves with subtype 4096.
            switch (_bean.getSubscriptionType())
            {
                case 2:
                    bResult = handleNCEmailSubscribe(keys);
                    break;
                case 3:
                    bResult = handleSendNow(keys);
                    break;
                case 4:
                    bResult = handleTriggerSubscription(keys, 2);
                    break;
                case 5:
                    bResult = handleTriggerSubscription(keys, 4);
                    break;
                case 6:
                    bResult = handleTriggerSubscription(keys, 128);
                    break;
                case 7:
                    bResult = handleTriggerSubscription(keys, 4096);
                    break;
                case 8:
                    bResult = handleTriggerSubscription(keys, 8192);
                    break;
                case 9:
                    bResult = handleTriggerSubscription(keys, 64);
                    break;
                default:
                    bResult = handleTriggerSubscription(keys, 16);
                    break;
            }

            // Reached only when the save path did not throw, including when it returned false.
            FrameBean bean = getFrameBeanFromEditor();

            // After a subscription is saved, adjust what the report or document frame renders.
            if (bean != null) {
                if (bean instanceof ReportFrameBean) {
                    Set filterMode = new HashSet();
                    filterMode.add("frame_message_before_data");
                    bean.setRenderingFilter(filterMode);
                } else if (bean instanceof RWFrameBean) {
                    // Assumes an RW frame's target is an RWBean; the WebBeanException is wrapped
                    // so the catch below treats it like a save error.
                    RWBean rwBean = (RWBean) _bean.getTargetBean();
                    try {
                        rwBean.getRWInstance().setResultFilterMode(5);
                    } catch (WebBeanException e) {
                        throw new WebException(e);
                    }
                }
            }
        } catch (WebException we) {
            // Keeps what is needed to repeat this apply as an overwrite: the event id parsed from
            // the request (NumberFormatException if it is missing or not numeric), the trigger id
            // and the reuse message arguments.
            if (we.getErrorCode() == -2147074340) {
                _bean.setIsOverwriteNeeded(true);
                _bean.setApplyEventId(Integer.parseInt(keys.getValue(GenericWebEvent.URL_EVENT_NAME)));

                WebEvent event = _bean.getWebEvent(39001);
                _bean.setTriggerId(keys.getValue(event.getArgumentName(39001)));
                _bean.setReuseMsg(keys.getValue(event.getArgumentName(39008)));
            }

            // For documents only this error code is passed on; other errors are swallowed.
            if (_bean.getTargetBean() instanceof RWBean) {
                if (we.getErrorCode() == -2147072504) {
                    throw we;
                }
            } else {
                throw we;
            }
        }

        // False when the save threw and a document error was kept back; true stays true when only
        // the frame adjustment threw.
        return bResult;
    }

    /**
     * Returns false without any call when there is no save event for the type; otherwise sends the
     * event, filled from the request, to the subscription bean as new request keys.
     */
    private boolean handleSubscribe(WebEvent webEvent, RequestKeys keys) throws WebException {
        boolean bResult = false;

        if (webEvent != null) {
            webEvent.initFromKeys(keys);
            WebComponent bean = _bean.getSubscriptionBean();

            try {
                bResult = bean.handleRequest(new StringRequestKeys(webEvent, 352));
            } catch (WebException e) {
                if (-2147071857 == e.getErrorCode()) {
                    _bean.setIsOpen(false);
                }
                throw e;
            }
        }

        return bResult;
    }

    /*
     * Check whether Send Now is set
     */
    private boolean isSendNowSet(WebEvent event, RequestKeys keys) {
        // Set when the argument is present and not "0"; for example "1" counts as set, while a
        // missing value or "0" does not.
        return ((keys.getValue(event.getArgumentName(256011)) != null)
                && !"0".equals(keys.getValue(event.getArgumentName(256011))));
    }

    /**
     * The email path saves with save event 1 and, on success, uses descriptor 3211 as the text
     * added when send now is set.
     */
    private boolean handleNCEmailSubscribe(RequestKeys keys) throws WebException {
        WebEvent webEvent = _bean.getSubscriptionSaveEvent(1);
        boolean bResult = handleSubscribe(webEvent, keys);

        if (bResult) {
            setEditorMessage(keys, webEvent, _bean.getDescriptor(3211));
        }

        return bResult;
    }

    /**
     * Saves a trigger-based subscription, then picks the message: if the trigger named by argument
     * 256002 is a send-now trigger, the frame gets a send-now message at once; otherwise
     * setEditorMessage decides. Only subtypes 2 and 4 supply text; the other subtypes leave both
     * strings empty.
     */
    private boolean handleTriggerSubscription(RequestKeys keys,
                                              int subType) throws WebException {
        boolean bResult = false;
        int type = 0;
        SubscriptionBean bean = _bean.getSubscriptionBean();

        WebEvent event = _bean.getSubscriptionSaveEvent(subType);
        bResult = handleSubscribe(event, keys);

        if (bResult) {
            boolean isSendNowChosen =
                isSendNowTriggerChosen(bean, keys.getValue(event.getArgumentName(256002)),
                                       subType);

            String message = "";
            String strMessage = "";
            if (subType == 2) {
                message = _bean.getDescriptor(3212);
                strMessage = _bean.getDescriptor(3213);
            } else if (subType == 4) {
                message = _bean.getDescriptor(3214);
                strMessage = _bean.getDescriptor(3215);
            }

            if (isSendNowChosen) {
                // Here the markers are removed, not turned into links. "###" must be replaced
                // before "##", since "##" also matches the start of each "###".
                setEditorMessageOnFrame(getFrameBeanFromEditor(),
                      "<P id='message-before-grid' CLASS=\"message-before-grid tsub\" ty='tsub'>" +
                      StringUtils.replaceString(StringUtils.replaceString(_bean.getDescriptor(2301),"###", ""),
                                                "##", "") +
                      " " + message + "</P>");
            } else {
                setEditorMessage(keys, event, strMessage);
            }
        }

        return bResult;
    }

    /**
     * Null when there is no editor, no target bean, or the target's parent is not a FrameBean.
     */
    private FrameBean getFrameBeanFromEditor() {
        WebComponent parent = null;
        FrameBean bean = null;

        if (getEditor() != null && getEditor().getTargetBean() != null) {
            parent = getEditor().getTargetBean().getParent();

            if (parent instanceof FrameBean) {
                bean = (FrameBean) parent;
            }
        }

        return bean;
    }

    private void setEditorMessageOnFrame(FrameBean frameBean, String strMessage){
        // A null frame is ignored, so no message is shown outside a frame.
        if(frameBean!=null){
            frameBean.setEditorMessage(strMessage);
            frameBean.setChanged(true,false);
        }
    }

    /*
     * Set the message that shows in the runtime subscription editor.
     * This method must be called after subscription is saved.
     */
    private void setEditorMessage(RequestKeys keys, WebEvent event, String strMessage) {

        // The base text is chosen in this order: send now set gives descriptor 2301 plus the
        // type's text; otherwise subscription type 7 gives 14123 alone; any other case gives 2301
        // alone.
        String message = null;

        if (isSendNowSet(event, keys)) {
            message
                = _bean.getDescriptor(2301) + " " + strMessage;
        } else if (_bean.getSubscriptionType() == 7) {
            message
                = _bean.getDescriptor(14123);
        } else {
            message
                = _bean.getDescriptor(2301);
        }

        // When the request's own event has this id, the editor is closed before the message is
        // placed.
        if (getWebEvent(keys).getID() == 17004) {
            handleClose(keys);
        }
        FrameBean frameBean = getFrameBeanFromEditor();          //Get Frame bean

        if (frameBean != null) {

            // If the frame offers this event, its anchor wraps the marked text; if not, both tags
            // stay empty and the markers just disappear.
            WebEvent goToViewEvent = frameBean.getWebEvent(3031);
            StringBuffer sbBeginTag = new StringBuffer();
            StringBuffer sbEndTag = new StringBuffer();

            if (goToViewEvent != null) {
                _bean.getEventManager().generateOpenAnchor(sbBeginTag,
                                                           goToViewEvent,
                                                           0,
                                                           "",
                                                           "");
                HTMLHelper.generateCloseAnchor(sbEndTag);
            }

            // "###" marks the closing anchor, "##" the opening one
            strMessage =
                    "<P id='message-before-grid' CLASS=\"message-before-grid sub\" ty='sub'>" +
                    StringUtils.replaceString(StringUtils.replaceString(message,
                                                                        "###",
                                                                        sbEndTag.toString()),
                                              "##",
                                              sbBeginTag.toString()) +
                     "</P>";

            setEditorMessageOnFrame(frameBean,strMessage);
        }
    }

    /*
     * Set the send now message that shows in the runtime subscription editor.
     * This method must be called after subscription is saved.
     */
    private void setSendNowEditorMessage(WebEvent event, RequestKeys keys) {
        // The "sendnow" class and ty value tell this message apart from the "sub" and "tsub" ones
        // built elsewhere in this handler.
        String message = "<P id='message-before-grid' CLASS=\"message-before-grid sendnow\" ty='sendnow'>" +
                         _bean.getDescriptor(3209) +
                         " " + _bean.getDescriptor(3210) + "</P>";
        setEditorMessageOnFrame(getFrameBeanFromEditor(),message);
    }

    private boolean handleSendNow(RequestKeys keys) throws WebException {
        WebEvent event = getWebEvent(39001);
        // Send now saves through the same save event 1 as email; only the message differs.
        WebEvent webEvent = _bean.getSubscriptionSaveEvent(1);
        boolean bResult = handleSubscribe(webEvent, keys);
        if (bResult) {
            setSendNowEditorMessage(event, keys);
        }

        return bResult;
    }

    /*
     * Check whether send now trigger is selected or not
     */
    private boolean isSendNowTriggerChosen(WebComponent subscriptionBean,
                                           String strDevId,
                                           int subType) throws WebException {
        boolean bResult = false;
        int objectType = 55;
        SubscriptionBean bean = (SubscriptionBean) subscriptionBean;

        try {
            // Looks up the triggers for the content's type and this subtype through the bean's
            // session factory.
            SimpleList triggers = bean.getSessionInfo().getFactory().
                                   getSubscriptionsSource().getTriggers( bean.getContent().getContentType(),
                                                                         subType );

            WebSubscriptionTrigger subscriptionTrigger = null;
            // Check whether send now trigger is selected or not.
            if(triggers != null && strDevId != null){
                for (int i = 0; i < triggers.size(); i++) {
                    subscriptionTrigger = (WebSubscriptionTrigger)triggers.item(i);
                    if (strDevId.equalsIgnoreCase(subscriptionTrigger.getID())) {
                        if (subscriptionTrigger.isSendNow()) {
                            bResult = true;
                            break;
                        }
                    } else {
                        continue;
                    }
                }
            }
        } catch (MSTRCheckedException e) {
            Log.logger.logp(Level.WARNING,
                     CLASS_NAME,
                     "isSendNowTriggerChosen",
                     "Unable to getSendNow trigger information.",
                     e);
        }

        return bResult;
    }

    /**
     * The editor bean type this handler accepts.
     */
    public Class getSupportedWebComponentType() {
        return SubscriptionEditorBean.class;
    }
}
