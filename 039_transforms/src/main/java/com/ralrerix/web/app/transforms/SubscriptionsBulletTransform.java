/*
 * Renders a folder's subscriptions as an HTML bulleted list. renderList writes the UL, trims the
 * list to _maxItemCount and passes each WebSubscription item to renderSubscription. That method
 * calls the icon, name and schedule renderers, each gated by checkLevel. Fields carry state
 * between these calls: selected is set in renderSubscription and read by renderNameInfo, and
 * _anchorAttributeInformation is filled just before generateAnchor and cleared right after.
 * cssSelected and cssName stay empty until initializeCss has run.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;

public class SubscriptionsBulletTransform extends AbstractSubscriptionListTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionsBulletTransform";

    /**
     * Full attribute text such as ` CLASS="xselected"`, built by initializeCss and passed to
     * renderSpanStart and renderSpanEnd.
     */
    String cssSelected = "";

    String cssName = "";

    /**
     * Whether the subscription being rendered matches the request's subscription ID;
     * renderNameInfo reads it to style the link.
     */
    boolean selected = false;

    private static final String SUBSCRIPTION_ID = "_subscriptionID";

    /**
     * Attributes that generateAnchor copies onto the next anchor; null whenever no anchor is being
     * built.
     */
    private HashList _anchorAttributeInformation = null;

    /**
     * Override renderEmptyList(). This method will be called when there are no
     * persistent subscriptions. We don't render anything here. This method
     * could be overridden by the derived classes.
     * 
     * @param markup
     */
    public void renderEmptyList(MarkupOutput markup) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderEmptyList", new Object[] {markup});
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderEmptyList");
        }

    }

    /**
     * The UL open and close tags share one indent level, and the items sit one level deeper;
     * indent is restored before the close tag.
     */
    public void renderList(MarkupOutput markup, SimpleList list) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderList", new Object[] {markup, list});
        }

        int lSize = list.size();
        HTMLHelper.generateIndent(markup, indent);
        markup.append("<UL>\n");
        indent++;

        // A negative _maxItemCount means no cap; with 10 items and a cap of 4, only indexes 0 to 3
        // are visited.
        if ((_maxItemCount >= 0) && (lSize > _maxItemCount)) {
            lSize = _maxItemCount;
        }

        // Items that are not WebSubscription are skipped but still count toward the cap, so fewer
        // than the cap may render.
        for (int i = 0; i < lSize; i++) {
            if (list.item(i) instanceof WebSubscription) {

                WebSubscription subscription = (WebSubscription) list.item(i);
                WebObjectInfo target = getSubscriptionTarget(subscription);

                HTMLHelper.generateIndent(markup, indent);
                markup.append("<LI>");
                renderSubscription(markup, subscription, target);
            }
        }

        indent--;
        HTMLHelper.generateIndent(markup, indent);
        markup.append("</UL>\n");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderList");
        }
    }

    public void renderSubscription(MarkupOutput markup, WebSubscription subscription,
            WebObjectInfo target) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSubscription", new Object[] {
                    markup, subscription, target
            });
        }

        // Reset on every call so a match on an earlier item cannot mark later items as selected.
        selected = false;

        String subscriptionID = null;
        RequestKeys rk = getRequestKeys();

        // The request key is optional; with no keys or no value, no item is marked selected.
        if (rk != null && rk.getValue(SUBSCRIPTION_ID) != null) {
            subscriptionID = rk.getValue(SUBSCRIPTION_ID);
        }

        // Case-insensitive match, so "AB12" and "ab12" select the same subscription.
        if (subscriptionID != null && subscriptionID.equalsIgnoreCase(subscription.getID())) {
            selected = true;
            renderSpanStart(markup, cssSelected);
        }

        // checkLevel acts as a filter on which parts are drawn; each of the three sections is
        // tested on its own.
        if (checkLevel(1)) {
            renderIconInfo(markup, subscription, target);
        }

        if (checkLevel(2)) {
            renderNameInfo(markup, subscription, target);
        }

        if (checkLevel(256)) {
            renderScheduleInfo(markup, subscription, target);
        }

        // Repeats the opening test so the selected span is closed only when it was opened.
        if (subscriptionID != null && subscriptionID.equalsIgnoreCase(subscription.getID())) {
            renderSpanEnd(markup, cssSelected);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSubscription");
        }

    }

    public void renderIconInfo(MarkupOutput markup, WebSubscription subscription,
            WebObjectInfo target) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderIconInfo", new Object[] {
                    markup, subscription, target
            });
        }
        // The view mode picks the icon; modes 1 to 4 have their own images, and any other value
        // falls back to _imgGrid.
        int mode = getViewMode(subscription);

        switch (mode) {
            case 1:
                renderImage(markup, _imgGraph);
                break;
            case 2:
                renderImage(markup, _imgGridGraph);
                break;
            case 3:
                renderImage(markup, _imgDocument);
                break;
            case 4:
                renderImage(markup, _imgRwDocument);
                break;
            default:
                renderImage(markup, _imgGrid);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderIconInfo");
        }
    }

    public void renderNameInfo(MarkupOutput markup, WebSubscription subscription,
            WebObjectInfo target) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderNameInfo", new Object[] {
                    markup, subscription, target
            });
        }

        WebEvent execEvent = null;
        // Mode 4 links to execution only when the "document-execution" feature is available;
        // otherwise the name is shown as plain text with no link.
        int mode = getViewMode(subscription);

        if (mode == 4) {
            if (_sfb.isFeatureAvailable("document-execution")) {
                execEvent = getExecuteEvent(subscription);
            }
        } else {
            execEvent = getExecuteEvent(subscription);
        }

        renderSpanStart(markup, cssName);

        if (target != null) {
            Tag anchorTag = null;

            // The name goes into the anchor's content when there is a link, and straight into
            // markup when there is not.
            MarkupOutput markupOutput = markup;

            if (execEvent != null) {
                // A selected row gets an extra class attribute on its link, built from _cssPrefix
                // and "selected".
                if (selected) {
                    _anchorAttributeInformation = new HashList();
                    _anchorAttributeInformation.add("class", _cssPrefix + "selected");
                }

                anchorTag = generateAnchor(execEvent);

                // Cleared right away so the next generateAnchor call does not reuse this row's
                // class.
                _anchorAttributeInformation = null;

                markupOutput = anchorTag.getContent();
            }

            markupOutput.appendHtml(target.getName());

            if ((execEvent != null) && (anchorTag != null)) {
                // Writing the anchor into markup also emits the name that was appended to its
                // content.
                anchorTag.render(markup);
            }

        } else {
            // With no target, descriptor text 639 is shown in place of the name and no link is
            // made.
            markup.append(getDescriptor(639));
        }

        renderSpanEnd(markup, cssName);
        markup.append("<BR />\n");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderNameInfo");
        }
    }

    /**
     * Override this method to add the custom properties.
     * 
     * @return the anchor tag with informations loaded in _anchorAttributeInformation
     */

    protected AnchorTag generateAnchor(WebEvent event) {
        // Applies each stored key/value pair as an attribute on the anchor built by the
        // superclass, in list order.
        AnchorTag tag = super.generateAnchor(event);
        if (_anchorAttributeInformation != null) {
            int num = _anchorAttributeInformation.size();
            for (int i = 0; i < num; i++) {
                tag.setAttribute((String) _anchorAttributeInformation.getKey(i),
                        (String) _anchorAttributeInformation.get(i));
            }
        }
        return tag;
    }

    public void renderScheduleInfo(MarkupOutput markup, WebSubscription subscription,
            WebObjectInfo target) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderScheduleInfo", new Object[] {
                    markup, subscription, target
            });
        }

        // If the trigger cannot be read, the exception is logged as a warning and the schedule
        // line is left out, so the rest of the item still renders.
        try {
            String triggerName = subscription.getTrigger().getName();
            HTMLHelper.generateIndent(markup, indent);
            markup.appendHtml(triggerName);
            markup.append("<BR />\n");
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderScheduleInfo", e
                    .getLocalizedMessage(), e);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderScheduleInfo");
        }

    }

    public void initializeCss() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeCss");
        }

        // The superclass runs first because _cssPrefix is used below; a prefix of "ab" gives `
        // CLASS="abselected"` and ` CLASS="abname"`.
        super.initializeCss();
        cssSelected = " CLASS=\"" + _cssPrefix + "selected\"";
        cssName = " CLASS=\"" + _cssPrefix + "name\"";
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeCss");
        }
    }

    /**
     * Returns transform description.
     */
    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDescription");
        }

        String lReturn = "This transform renders the list of "
                + "Narrowcast Subscriptions from a SubscriptionFolderBean "
                + "as a bulleted list.";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getDescription", lReturn);
        }
        return lReturn;
    }

}
