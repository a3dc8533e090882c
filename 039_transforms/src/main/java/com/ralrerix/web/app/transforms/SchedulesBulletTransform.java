package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;

/**
 * Renders the list of subscriptions as a bulleted list. It can be applied to
 * any MarkupOuput. It will place the subscriptions in a &lt;ul&gt; element
 * with a &lt;li&gt; element for each subscription.
 */
@Deprecated
public class SchedulesBulletTransform extends AbstractScheduleListTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SchedulesBulletTransform";

    // Selected schedule URL params
    private static final String OBJECT_ID = "objectID";

    private static final String TRIGGER_ID = "triggerID";

    /**
     * Instance Variables
     */
    String cssSelected = "";

    String cssName = "";

    boolean selected = false;

    private HashList _anchorAttributeInformation = null;

    private SimpleList _schedulesList = null;

    /**
     * renderEmptyList renders nothing
     */
    public void renderEmptyList(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                .entering(CLASS_NAME, "renderEmptyList", new Object[] { out });
        }

        // Nothing is rendered for an empty list.

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderEmptyList");
        }
    }

    /**
     * renderList stores the list for this transform, then calls
     * renderLayout, and if this returns false, it calls renderSchedules
     */
    public void renderList(MarkupOutput out, SimpleList schedulesList) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderList", new Object[] { out,
                schedulesList });
        }

        // The list is held in a field because renderLayout and renderSchedules read it from here
        // rather than taking it as a parameter; it stays set after this call returns.
        _schedulesList = schedulesList;

        // When renderLayout returns true it has produced the output itself, so the default bullet
        // list is skipped to avoid rendering the schedules twice.
        if (!renderLayout(out)) {
            renderSchedules(out);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderList");
        }
    }

    /**
     * renderSchedules Loops through list of subscriptions and renders each
     * valid subscription as a list item.
     */
    public void renderSchedules(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSchedules",
                new Object[] { out });
        }

        // A null list produces no output at all, not even an empty UL; an empty list still
        // produces an empty UL pair.
        if (_schedulesList != null) {
            int totalSchedules = _schedulesList.size();

            WebObjectInfo objInfo;

            HTMLHelper.generateIndent(out, indent);
            out.append("<UL>\n");
            // The indent is raised only for the list items and dropped again before the closing
            // tag, so the opening and closing UL tags line up.
            indent++;

            // Check for _maxItemCount to create list with limited length
            if (_maxItemCount >= 0 && totalSchedules > _maxItemCount) {
                totalSchedules = _maxItemCount;
            }

            for (int i = 0; i < totalSchedules; i++) {
                // Entries that are not WebSchedule instances are passed over silently, as are
                // schedules that fail isValidSchedule.
                if (_schedulesList.item(i) instanceof WebSchedule) {

                    WebSchedule schedule = (WebSchedule) _schedulesList.item(i);
                    if (!isValidSchedule(schedule)) {
                        continue;
                    }

                    objInfo = getScheduleTarget(schedule);

                    // Render a list item with subscription information
                    HTMLHelper.generateIndent(out, indent);
                    // No closing LI is written; each item ends with the BR that the name or
                    // trigger renderer appends.
                    out.append("<LI>");

                    renderSchedule(out, schedule, objInfo);
                }
            }

            indent--;

            HTMLHelper.generateIndent(out, indent);
            out.append("</UL>\n");

        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSchedules");
        }
    }

    // Renders one schedule, wrapped in a selected span when it matches the
    // object and trigger IDs of the request
    public void renderSchedule(MarkupOutput out, WebSchedule schedule,
                               WebObjectInfo objInfo) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSchedule", new Object[] {
                out, schedule, objInfo });
        }

        // check if this item is selected
        selected = false;
        String objectID = null;
        String triggerID = null;
        RequestKeys keys = getRequestKeys();
        if (keys != null) {
            if (keys.getValue(OBJECT_ID) != null) {
                objectID = keys.getValue(OBJECT_ID);
            }
            if (keys.getValue(TRIGGER_ID) != null) {
                triggerID = keys.getValue(TRIGGER_ID);
            }
        }

        // A schedule is selected only when both the objectID and triggerID request values are
        // present and match case-insensitively. If either is missing, nothing is selected.
        if (objectID != null && objectID.equalsIgnoreCase(objInfo.getID())
            && triggerID != null
            && triggerID.equalsIgnoreCase(schedule.getTrigger().getID())) {
            selected = true;
            // This span is opened only after selected is set, so renderNameInfo, called below,
            // sees the current item's state.
            renderSpanStart(out, cssSelected);
        }

        if (checkLevel(1)) {
            renderIconInfo(out, schedule, objInfo);
        }
        if (checkLevel(2)) {
            renderNameInfo(out, schedule, objInfo);
        }
        if (checkLevel(256)) {
            renderTriggerInfo(out, schedule, objInfo);
        }

        // The same test is repeated here so the closing span is written exactly when the opening
        // one was; the two conditions must stay identical.
        if (objectID != null && objectID.equalsIgnoreCase(objInfo.getID())
            && triggerID != null
            && triggerID.equalsIgnoreCase(schedule.getTrigger().getID())) {
            renderSpanEnd(out, cssSelected);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSchedule");
        }
    }

    // Override default super renderIconInfo to output just the object's icon
    // for bullet list display
    public void renderIconInfo(MarkupOutput out, WebSchedule schedule,
                               WebObjectInfo objInfo) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderIconInfo", new Object[] {
                out, schedule, objInfo });
        }

        // View mode 1 through 4 each pick a dedicated image, and any other value falls back to the
        // grid image.
        int viewMode = getViewMode(schedule);
        switch (viewMode) {
            case 1:
                renderImage(out, _imgGraph);
                break;

            case 2:
                renderImage(out, _imgGridGraph);
                break;
            case 3:
                renderImage(out, _imgDocument);
                break;
            case 4:
                renderImage(out, _imgRwDocument);
                break;
            default:
                renderImage(out, _imgGrid);
                break;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderIconInfo");
        }
    }

    // Override default super renderNameInfo to output just the object's name
    // for bullet list display, ignoring object type
    public void renderNameInfo(MarkupOutput out, WebSchedule schedule,
                               WebObjectInfo objInfo) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderNameInfo", new Object[] {
                out, schedule, objInfo });
        }

        WebEvent webEvent = getExecuteEvent(schedule);
        MarkupOutput outName;

        // <SPAN CLASS="...name">objName</SPAN>
        // <BR />
        renderSpanStart(out, cssName);

        Tag link = null;

        // Insert a class attribute into the anchor tag if the item is selected
        if (webEvent != null) {

            // generateAnchor reads _anchorAttributeInformation while building the link, so the
            // field must be filled before that call.
            if (selected) {
                // Extra attributes picked up by generateAnchor
                _anchorAttributeInformation = new HashList();
                _anchorAttributeInformation.add("class", _cssPrefix
                                                         + "selected");
            }

            link = generateAnchor(webEvent);

            // The field is cleared right after use so the selected class does not carry over to
            // later anchors built by this transform.
            _anchorAttributeInformation = null;

            // When the view mode is 4 and the document-html-view-mode feature is unavailable, the
            // link opens in the export anchor target instead of the current window.
            if (getViewMode(schedule) == 4
                && !isFeatureAvailable("document-html-view-mode")) {
                link.setAttribute("target", ExportBeanHelper
                    .getExportAnchorTarget(_bean));
            }

            // The display name is written into the anchor's content rather than into out directly;
            // the whole link is rendered into out afterwards.
            outName = link.getContent();
        } else {
            // Without an execute event the name is written as plain text, with no link.
            outName = out;
        }

        outName.appendHtml(objInfo.getDisplayName());

        if (webEvent != null && link != null) {
            link.render(out);
        }

        renderSpanEnd(out, cssName);

        out.append("<BR />\n");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderNameInfo");
        }
    }

    protected AnchorTag generateAnchor(WebEvent webEvent) {
        AnchorTag link = super.generateAnchor(webEvent);

        // Each key and value stored in the list is copied onto the anchor as an attribute. When
        // the field is null, the anchor is returned exactly as the superclass built it.
        if (_anchorAttributeInformation != null) {
            int n = _anchorAttributeInformation.size();
            for (int i = 0; i < n; i++) {
                link.setAttribute(
                    (String) _anchorAttributeInformation.getKey(i),
                    (String) _anchorAttributeInformation.get(i));
            }
        }

        return link;
    }

    // Override default super renderTriggerInfo to output just the trigger's
    // name
    // for bullet list display
    public void renderTriggerInfo(MarkupOutput out, WebSchedule schedule,
                                  WebObjectInfo objInfo) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTriggerInfo", new Object[] {
                out, schedule, objInfo });
        }

        // output with indent
        HTMLHelper.generateIndent(out, indent);

        out.appendHtml(schedule.getTrigger().getDisplayName());

        out.append("<BR />\n");

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTriggerInfo");
        }
    }

    /**
     * initializeCss Overwrites the member variables to use these css classes
     * instead of the default ones
     */
    public void initializeCss() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeCss");
        }

        super.initializeCss();

        // These values are complete attribute fragments with a leading space, for example prefix
        // "sb-" gives ' CLASS="sb-selected"', ready to place inside a tag. They start empty until
        // this method runs.
        cssSelected = " CLASS=\"" + _cssPrefix + "selected\"";

        cssName = " CLASS=\"" + _cssPrefix + "name\"";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeCss");
        }
    }

    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDescription");
        }

        String description = "This transform renders the list of Web "
                             + "Subscriptions from a SubscriptionFolderBean "
                             + "as a bulleted list.";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getDescription", description);
        }

        return description;
    }
}
