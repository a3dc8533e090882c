/*
 * Renders a table of subscriptions for the subscription folder bean's target object. Around the
 * list that the superclass draws, it adds a title, a heading chosen from the target's object type
 * and an add-subscription link. Both renderList and renderEmptyList first look up the target's
 * object info. They write nothing when that lookup fails or the target has subtype 775. The
 * constructor clears level flag 2, and renderHeaders and renderSchedule test the remaining flags
 * in one shared order, so header cells and row cells come out in the same column order.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebSchedule;

/**
 * SchedulesFilteredList transform renders the list of subscriptions for the
 * target object of the subscription folder bean. It is applied to a
 * MarkupOuput. It will place the subscriptions in an &lt;table&gt; element
 * with a &lt;tr&gt; element for each subscription.
 */
@Deprecated
public class SchedulesFilteredListTransform extends SchedulesListTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SchedulesFilteredListTransform";

    /**
     * Removes the name level (flag 2) from the levels set by the superclass.
     */
    public SchedulesFilteredListTransform() {
        // Runs after the superclass constructor, so levelFlag already holds the inherited flags;
        // for example 259 (1|2|256) becomes 257, which keeps the icon and trigger columns and
        // drops flag 2.
        int levelFlagsVal = getIntValue(levelFlag);
        levelFlagsVal = levelFlagsVal & ~2;
        levelFlag.setValue(levelFlagsVal);
    }

    /**
     * Writes descriptor 1089 inside a span with a fixed subscription-title class rather than one
     * built from the CSS prefix, then a line break. Both list methods call this before their own
     * content.
     */
    public void renderTitle(MarkupOutput out) {
        // non case specific title
        out.append("<SPAN CLASS=\"subscription-title\">");
        out.append(getDescriptor(1089));
        out.append("</SPAN>");
        out.append("<BR/>");
    }

    public void renderEmptyList(MarkupOutput out) {
        // Nothing is shown when the target object has subtype 775
        WebObjectInfo webObjInfo = null;
        // A WebBeanException leaves webObjInfo null, which the check below treats like subtype
        // 775: nothing at all is written, not even the title.
        try {
            webObjInfo = getSubscriptionFolderBean().getTarget().getObjectInfo();
        } catch (WebBeanException swallowed) {
            // use null;
        }
        if (webObjInfo != null && webObjInfo.getSubType() != 775) {
            // render heading
            renderTitle(out);
            
        	// Title first, then whatever the superclass writes for an empty list, then the add
        	// link, matching the layout renderList produces for a non-empty list.
        	super.renderEmptyList(out);
            renderAddScheduleLink(out);
        }
    }

    /**
     * renderList renders the title and a heading based on the target object's
     * type, then the list through super, then the add subscription link.
     */
    public void renderList(MarkupOutput out, SimpleList schedulesList) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderList", new Object[] { out });
        }

        // Nothing is shown when the target object has subtype 775
        WebObjectInfo webObjInfo = null;
        // Same guard as renderEmptyList; when it fails, only the FINE exit log runs and no markup
        // is produced.
        try {
            webObjInfo = getSubscriptionFolderBean().getTarget().getObjectInfo();
        } catch (WebBeanException swallowed) {
            // use null;
        }
        if (webObjInfo != null && webObjInfo.getSubType() != 775) {
            // render heading
            renderTitle(out);
            
            // get object type of current object
            String title = "";
			try {
				// Object type 55 picks heading descriptor 2782. Any other type, or a failed lookup
				// (logged as a warning), falls back to descriptor 1084.
				if (_sfb.getTarget().getObjectType() == 55) {
					title = getDescriptor(2782);
				} else {
					title = getDescriptor(1084);
				}
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderList", "Could not retrieve object bean for subscriptions list. Using reports");
				title = getDescriptor(1084);
			}
            out.append(title);
            out.append("<BR />\n");
            
            // The superclass draws the table of subscriptions between the heading and the add
            // link.
            super.renderList(out, schedulesList);

            renderAddScheduleLink(out);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderList");
        }
    }

    /**
     * renderAddScheduleLink renders the add schedule link if the event is
     * available
     */
    public void renderAddScheduleLink(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderAddScheduleLink",
                    new Object[] { out });
        }

        // Event 3034 is looked up on every call. When the bean has no such event, the target info
        // is null, or the lookup throws WebBeanException, no link is written.
        WebEvent webEvent = getSubscriptionFolderBean().getWebEvent(3034);
        if (webEvent != null) {
            try {
                WebObjectInfo webObjInfo = getSubscriptionFolderBean().getTarget()
                        .getObjectInfo();

                if (webObjInfo != null) {
                    webEvent.setArgumentValue(3001, webObjInfo.getID());
                    webEvent.setArgumentValue(3007, String
                                    .valueOf(webObjInfo.getType()));
                    // Argument 3005 follows the subtype: 769 gives 3 when graph-show-grid-graph is
                    // available and 2 otherwise, 774 gives 3, and any other subtype gives 1. For
                    // example, subtype 774 gets 3 whatever the feature setting is.
                    int objSubType = webObjInfo.getSubType();
                    if (objSubType == 769) {
                        if (_sfb.isFeatureAvailable("graph-show-grid-graph")) {
                            webEvent.setArgumentValue(3005, String.valueOf(3));
                        }else{
                            webEvent.setArgumentValue(3005, String.valueOf(2));
                        }
                    } else {
                        if (objSubType == 774) {
                            webEvent.setArgumentValue(3005, String.valueOf(3));
                        } else {
                            webEvent.setArgumentValue(3005, String.valueOf(1));
                        }
                    }
                    
                    // The link is indented to the current depth and led by a non-breaking space;
                    // its anchor text is descriptor 1083.
                    HTMLHelper.generateIndent(out, indent);
                    out.append("&nbsp;");
                    getEventManager().generateOpenAnchor(out, webEvent);
                    out.append(getDescriptor(1083));
                    HTMLHelper.generateCloseAnchor(out);
                    out.append("\n");
                }
            } catch (WebBeanException swallowed) {
                // ignore
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderAddScheduleLink");
        }
    }

    /**
     * renderHeaders Renders the table headers
     */
    public void renderHeaders(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderHeaders", new Object[] { out });
        }

        // <TR>
        HTMLHelper.generateIndent(out, indent);
        out.append("<TR>\n");

        // indent is raised for the header cells and lowered again before the closing row tag, so
        // the caller's indent level is restored on return.
        indent++;

        // The flag order 1, 2, 256, 4, 128, 32, 16 must match renderSchedule, or headers and cells
        // fall out of column alignment. Flag 2 is still tested, so its column appears if the flag
        // is set again after construction.
        if (checkLevel(1)) {
            renderHeader(out, 1);
        }
        if (checkLevel(2)) {
            renderHeader(out, 2);
        }
        if (checkLevel(256)) {
            renderHeader(out, 256);
        }

        if (checkLevel(4)) {
            renderHeader(out, 4);
        }

        if (checkLevel(128)) {
            renderHeader(out, 128);
        }

        if (checkLevel(32)) {
            renderHeader(out, 32);
        }
        if (checkLevel(16)) {
            renderHeader(out, 16);
        }

        indent--;

        HTMLHelper.generateIndent(out, indent);
        out.append("</TR>\n");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderHeaders");
        }
    }

    /**
     * renderSchedule renders the currently set schedule.
     */
    public void renderSchedule(MarkupOutput out, WebSchedule schedule,
                               WebObjectInfo objInfo) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSchedule", new Object[] {
                    out, schedule, objInfo });
        }

        // Same flag order as renderHeaders; a flag that is off drops both its header and every
        // cell in its column.
        if (checkLevel(1)) {
            renderIconInfo(out, schedule, objInfo);
        }
        if (checkLevel(2)) {
            renderNameInfo(out, schedule, objInfo);
        }
        if (checkLevel(256)) {
            renderTriggerInfo(out, schedule, objInfo);
        }

        if (checkLevel(4)) {
            renderPersonalizedInfo(out, schedule, objInfo);
        }

        if (checkLevel(128)) {
            renderTimeInfo(out, schedule, objInfo);
        }

        if (checkLevel(32)) {
            renderEditInfo(out, schedule, objInfo);
        }
        if (checkLevel(16)) {
            renderRemoveInfo(out, schedule, objInfo);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSchedule");
        }
    }

    /**
     * renderTriggerInfo renders the trigger name in a table cell, linked to the
     * schedule's execute event when there is one
     */
    public void renderTriggerInfo(MarkupOutput out, WebSchedule schedule,
                                  WebObjectInfo objInfo) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTriggerInfo", new Object[] {
                    out, schedule, objInfo });
        }

        // A null execute event leaves the trigger name as plain text. The open and close anchor
        // calls share the same null test, so the tags stay balanced.
        WebEvent webEvent = getExecuteEvent(schedule);

        // <TD>
        // <A>
        // trigger.name
        // </A>
        // </TD>
        HTMLHelper.generateIndent(out, indent);
        out.append("<TD");
        // cssItem is appended straight after the tag name and before the closing bracket, so it
        // must be empty or attribute text that starts with a space.
        out.append(cssItem);
        out.append(">");

        if (webEvent != null) {
        	getEventManager().generateOpenAnchor(out, webEvent);
        }
        // The trigger's name is written with appendHtml, unlike the literal tags written with
        // append, and the bullet transform shows the display name instead.
        out.appendHtml(schedule.getTrigger().getName());
        if (webEvent != null) {
            HTMLHelper.generateCloseAnchor(out);
        }

        out.append("</TD>\n");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTriggerInfo");
        }
    }

    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDescription");
        }

        String description = "This transform renders the list of Narrowcast "
                + "Subscriptions from a SubscriptionFolderBean for a particular Object.";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getDescription", description);
        }

        return description;
    }
}
