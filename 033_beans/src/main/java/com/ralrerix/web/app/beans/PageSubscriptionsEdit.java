/*
 * Collects data for a subscription-editing page and reports an adjusted XML status for it.
 * collectData runs the pre-collect add-ons and collects every child except the folder child, which
 * it only remembers. It collects that folder child only when the other children did not all reach
 * status 3, and stores the outcome in _smartCollectData. getXMLStatus reads that flag on later
 * calls and turns an inherited status of 1 into 3 when the flag is set. After the post-collect
 * add-ons, the current content format of the last SubscriptionBean child is checked against its
 * available formats, and a page error is set when no display name matches.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.SubscriptionFolderBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscriptionContent;
import com.ralrerix.web.objects.WebSubscriptionContentFormat;

import java.util.Enumeration;

@Deprecated
public class PageSubscriptionsEdit extends PageComponentImpl {

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PageSubscriptionsEdit";

    /**
     * Holds the last SubscriptionFolderBean child met in collectData; with several such children,
     * only the last is kept.
     */
    WebComponent _fb = null;

    /**
     * Set by collectData: true when there is no folder child or all other children reached status
     * 3; read by getXMLStatus.
     */
    boolean _smartCollectData = false;

    public PageSubscriptionsEdit() {
        super();
    }

    /**
     * Collects data for the children of the page. A SubscriptionFolderBean child is only
     * collected when some other child did not end up in XML status 3.
     */
    public void collectData() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "collectData");

        SubscriptionBean subscriptionBeanEdit = null;
        // Goes through the overridden getXMLStatus, so the flag from the previous collectData call
        // may already have raised a status of 1 to 3.
        int xmlStatus = getXMLStatus();
        if (xmlStatus != 5) {
            executePreCollectDataAddons();
            boolean allChildrenCollected = true;
            for (int i = 0; i < getChildCount(); i++) {
                WebComponent child = getChild(i);
                if (child instanceof SubscriptionFolderBean) {
                    _fb = child;
                } else {
                    try {
                        child.collectData();
                        // & binds looser than ==, so this is flag & (status == 3); one child
                        // outside status 3 makes the flag false for the rest of the loop, while a
                        // child whose collectData throws leaves the flag unchanged.
                        allChildrenCollected =
                                allChildrenCollected & child.getXMLStatus() == 3;
                        if (child instanceof SubscriptionBean) {
                            // With several SubscriptionBean children the last one wins, and only
                            // its format is checked.
                            subscriptionBeanEdit = (SubscriptionBean) child;
                        }
                    } catch (WebBeanException wbe) {
                    }
                }
            }

            if (_fb != null) {
                if (!allChildrenCollected) {
                    _smartCollectData = false;
                    try {
                        _fb.collectData();
                    } catch (WebBeanException wbe) {
                        Log.logger
                            .logp(Level.WARNING, CLASS_NAME, "collectData", wbe.getMessage(), wbe);
                    }
                } else {
                    _smartCollectData = true;
                }
            } else {
                _smartCollectData = true;
            }
            executePostCollectDataAddons();

            checkCurrentContentFormat(subscriptionBeanEdit);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "collectData");
    }

    private void checkCurrentContentFormat(SubscriptionBean subscriptionBeanEdit) {
        if (subscriptionBeanEdit != null) {
            try {
                com.ralrerix.web.objects.WebSubscriptionContent content =
                        subscriptionBeanEdit.getContent();
                if (content != null) {
                    boolean found = false;
                    // If getAvailableFormats returns null, elements() throws NullPointerException,
                    // which ends in the generic catch below and is logged.
                    Enumeration availableFormatsEnum = content.getAvailableFormats().elements();
                    com.ralrerix.web.objects.WebSubscriptionContentFormat contentFormat =
                            content.getFormat();
                    if (contentFormat != null) {
                        while (availableFormatsEnum.hasMoreElements()) {
                            // Formats are matched by display name, not by object, so two formats
                            // whose types map to the same descriptor count as equal.
                            if (StringUtils.isEqual(
                                getDisplayName((WebSubscriptionContentFormat) availableFormatsEnum
                                    .nextElement()), getDisplayName(contentFormat))) {
                                found = true;
                                break;
                            }
                        }

                        // An empty format list also ends here. Example: a current format named Fmt
                        // and descriptor 4973 text ABxyz give the message Fmtxyz, because the
                        // first two characters of the descriptor are dropped; a descriptor shorter
                        // than two characters throws, and the generic catch logs it.
                        if (!found) {
                            setErrorInfo(new AppBeanError(
                                4973,
                                getDisplayName(contentFormat)
                                        + getDescriptor(
                                            4973)
                                            .substring(2)));
                        }
                    }
                }
            } catch (WebBeanException wbe) {
            } catch (com.ralrerix.web.objects.WebObjectsException woe) {
            } catch (Exception e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "checkCurrentContentFormat", "EXCEPTION",
                    e);
            }
        }
    }

    public int getXMLStatus() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getXMLStatus");

        int xmlStatus = super.getXMLStatus();
        // Only status 1 is adjusted; every other value passes through unchanged.
        if (xmlStatus == 1 && _smartCollectData) {
            xmlStatus = 3;
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getXMLStatus", String.valueOf(xmlStatus));

        return xmlStatus;
    }

    private String getDisplayName(
            com.ralrerix.web.objects.WebSubscriptionContentFormat contentFormat) {
        // Types 10 and 11 take the text of descriptor 14513 when it is not empty; any other type,
        // or an empty descriptor, falls back to the format's own name.
        switch (contentFormat.getType()) {
        case 10:
        case 11:
            String descriptor = getDescriptor(14513);
            if (StringUtils.isNotEmpty(descriptor)) {
                return descriptor;
            }
            break;
        }
        return contentFormat.getName();
    }

}
