package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebContentStatement;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.transform.FormalParameter;

/**
 * This transform renders the list of Scheduled DSS Objects from a SubscriptionFolderBean.
 *
 */
@Deprecated
public class SchedulesListTransform extends AbstractScheduleListTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SchedulesListTransform";

    /**
     * Constant used to set the level flag of the transform, specifying all headers should be displayed.
     */
    public static final int LEVEL_HEADERS = 128;

    public static final String FP_IMG_CHECK = "checkImage";
    public FormalParameter checkImage;

    protected String _imgCheck; // personalized schedule image

    private WebEvent _removeEvent = null;
    private SimpleList _schedulesList = null;

    // CSS class attributes for items, headers and the empty list message.
    String cssItem = "", cssHeader = "", cssEmptyList = "";

    public SchedulesListTransform() {
        super();
        checkImage = addFormalParameter(FP_IMG_CHECK, 1, "Check.gif",
                "The name of the image used to indicate if the scheduled object is personalized.");

        setDeprecated(checkImage,
                "This class itself is deprecated. Instead we use the classes from the XHTML package.");
    }

    // //////////////////////Rendering the entire list////////////////////////////////////////////////
    /**
     * Renders the SchedulesListTransform when the list contains no scheduled objects.
     * <P>
     * The transform renders a {@link com.ralrerix.web.objects.WebSchedule WebSchedule} for each of its elements (or one at a time if the list is too long), and a message is rendered if the list contains no elements.
     * </P>
     *
     * @param out The object used to contain the HTML markup for this object and all of its elements.
     */
    @Override
    public void renderEmptyList(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderEmptyList", new Object[]{out});
        }

        String summary = "";
        // Output format 4 adds accessibility text: a table summary here, SCOPE on headers, and alt
        // text on images elsewhere in this class.
        if (getSubscriptionFolderBean().getOutputFormat() == 4) {
            summary = getDescriptor(2829);
        }
        HTMLHelper.generateTABLE(out, indent, "98%", "0", "0", "0", "", "", "", summary);
        indent++;

        if (checkLevel(LEVEL_HEADERS)) {
            renderHeaders(out);
        }

        HTMLHelper.generateIndent(out, indent);
        out.append("<TR>\n");
        indent++;

        HTMLHelper.generateIndent(out, indent);
        // The message cell spans every column, so getFieldCount must count the same columns that
        // the headers draw.
        out.append("<TD COLSPAN=" + getFieldCount());
        out.append(cssEmptyList);
        out.append(">\n");

        // Each indent increment here is matched by a decrement below, so indent is back to its
        // starting value when the table closes.
        indent++;
        HTMLHelper.generateIndent(out, indent);
        out.append("<BR />\n");

        HTMLHelper.generateIndent(out, indent);
        out.append("&nbsp;&nbsp;");
        out.append(getDescriptor(1124));
        out.append("<BR />\n");

        HTMLHelper.generateIndent(out, indent);
        out.append("<BR />\n");

        indent--;
        HTMLHelper.generateIndent(out, indent);
        out.append("</TD>\n");

        indent--;
        HTMLHelper.generateIndent(out, indent);
        out.append("</TR>\n");

        indent--;
        HTMLHelper.generateIndent(out, indent);
        out.append("</TABLE>\n");
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderEmptyList");
        }
    }

    /**
     * Renders the SchedulesListTransform when the list contains Scheduled DSS Objects.
     * <P>
     * The transform renders a {@link com.ralrerix.web.objects.WebSchedule WebSchedule} for each of its elements (or one at a time if the list is too long), and a message is rendered if the list contains no elements.
     * </P>
     *
     * @param out  The object used to contain the HTML markup of this list and all of its elements.
     * @param list The list to be rendered.
     */
    @Override
    public void renderList(MarkupOutput out, SimpleList list) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderList", new Object[]{out, list});
        }

        // Kept in a field because renderSchedules takes only the output; renderSchedules renders
        // nothing until renderList has set this list.
        _schedulesList = list;

        // The form wraps the whole table so that the remove checkboxes in each row and the header
        // submit button post together with the remove event. renderFormEnd must follow to undo the
        // indent increment made here.
        renderFormStart(out);

        String summary = "";
        if (getSubscriptionFolderBean().getOutputFormat() == 4) {
            summary = getDescriptor(2829);
        }

        // Begin Table and set the properties
        TableTag tableTag = getTagsFactory().newTableTag();
        tableTag.setWidth("98%");
        tableTag.setAttribute("summary", summary);

        // When renderLayout draws the table content itself, the default headers and rows are
        // skipped, so the two calls below only run without a layout.
        if (!renderLayout(tableTag.getContent())) {
            renderHeaders(tableTag.getContent()); // Draw the headers of the table.
            renderSchedules(tableTag.getContent()); // Draw the list of schedules.
        }
        tableTag.render(out);

        renderFormEnd(out);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderList");
        }
    }

    /**
     * Renders all valid schedules
     *
     * @param out the stream to draw the contents
     */
    public void renderSchedules(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSchedules", new Object[]{out});
        }
        WebSchedule schedule;
        WebObjectInfo target;

        // if there is no schedule list, then there is nothing to render
        if (_schedulesList != null) {
            int cnt = _schedulesList.size();
            // A negative _maxItemCount means no limit; otherwise only the first _maxItemCount
            // items are scanned. Items that are not WebSchedule or fail isValidSchedule still use
            // up the limit, so fewer rows than the limit may be drawn.
            if (_maxItemCount >= 0 && cnt > _maxItemCount) {
                cnt = _maxItemCount;
            }
            for (int i = 0; i < cnt; i++) {
                if (_schedulesList.item(i) instanceof WebSchedule) {
                    schedule = (WebSchedule) _schedulesList.item(i);

                    // only render schedules relevant to this transform
                    if (isValidSchedule(schedule)) {
                        target = getScheduleTarget(schedule);

                        // Start Row
                        HTMLHelper.generateIndent(out, indent);
                        out.append("<TR>\n");
                        indent++;
                        // draw individual schedules
                        renderSchedule(out, schedule, target);
                        // End row
                        indent--;
                        HTMLHelper.generateIndent(out, indent);
                        out.append("</TR>\n");
                    }
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSchedules");
        }
    }

    /**
     * Renders the list headers; informational descriptions such as "Delete" and "Name".
     *
     * @param out The object used to contain the HTML markup of this transform and all of its elements.
     */
    public void renderHeaders(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderHeaders", new Object[]{out});
        }
        // The column checks below must follow the same order and levels as renderSchedule, or
        // header cells will not line up with row cells.
        if (checkLevel(LEVEL_HEADERS)) {
            // Start header row
            HTMLHelper.generateIndent(out, indent);
            out.append("<TR>\n");
            indent++;
            if (checkLevel(1)) {
                renderHeader(out, 1);
            }
            if (checkLevel(2)) {
                renderHeader(out, 2);
            }
            if (checkLevel(4)) {
                renderHeader(out, 4);
            }
            if (checkLevel(256)) {
                renderHeader(out, 256);
            }
            // Level 128 serves twice: as LEVEL_HEADERS it turns on the header row, and here it
            // also adds the time column. So whenever headers show, this column's header always
            // shows too.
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

            // End header row
            HTMLHelper.generateIndent(out, indent);
            out.append("</TR>\n");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderHeaders");
        }
    }

    /**
     * Renders the header specified by the column.
     *
     * @param out    The object used to contain the HTML markup of this transform and all of its elements.
     * @param column The type of column to render.
     */
    void renderHeader(MarkupOutput out, int column) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderHeader", new Object[]{out, String.valueOf(column)});
        }

        HTMLHelper.generateIndent(out, indent);
        out.append("<TD NOWRAP=\"1\" ");

        if (getSubscriptionFolderBean().getOutputFormat() == 4) {
            out.append(" SCOPE=COL");
        }

        // Header that corresponds to the element
        switch (column) {
            // Levels 1 and 32 have no caption and get a minimal one-unit width.
            case 1:
            case 32:
                out.append(" WIDTH=\"1\"");
                out.append(cssHeader);
                out.append(">");
                out.append(emptyCell());
                break;

            case 2:
                // Schedule Name
                out.append(" WIDTH=\"49%\"");
                out.append(cssHeader);
                out.append(">");
                out.append(getDescriptor(945));

                if (checkLevel(64)) {
                    renderSort(out, 3);
                }
                break;
            case 4:
                // Is Personalized
                out.append(cssHeader);
                out.append(">");
                out.append(getDescriptor(1086));

                if (checkLevel(64)) {
                    renderSort(out, 4);
                }
                break;
            case 256:
                // Trigger
                out.append(" WIDTH=");
                // Without the name column (level 2) the trigger column takes the width the name
                // column would have had: 50% next to the 49% name column, otherwise 99%.
                out.append(
                        checkLevel(2) ?
                                "\"50%\"" :
                                "\"99%\""
                );
                out.append(cssHeader);
                out.append(">");
                out.append(getDescriptor(1085));

                if (checkLevel(64)) {
                    renderSort(out, 2);
                }
                break;
            case 128:
                // Subscription Time
                out.append(" WIDTH=\"1%\"");
                out.append(cssHeader);
                out.append(">");
                out.append(getDescriptor(2546));
                break;
            case 16:
                // Remove Button
                out.append(" WIDTH=\"1\"");
                out.append(cssHeader);
                out.append(">&nbsp;");
                // With no remove event the header cell stays empty, matching the empty cells
                // renderRemoveInfo draws in the rows.
                if (getRemoveEvent() == null) {
                    out.append(emptyCell());
                } else {
                    HTMLHelper.newInputSubmit(String.valueOf(getRemoveEvent().getID()), getDescriptor(1087), newNamespaceEncoder()).render(out);
                }
                out.append("&nbsp;");
                break;
        }
        out.append("</TD>\n");
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderHeader");
        }
    }

    //////////////////////////Rendering Individual Schedules////////////////////////////////////
    /**
     * Renders the the specified schedule.
     *
     * @param out      The object used to contain the HTML markup of the schedule.
     * @param schedule The schedule to be rendered.
     * @param target   The info object associated with the passed in schedule.
     * @see com.ralrerix.web.objects.WebSchedule WebSchedule
     * @see com.ralrerix.web.objects.WebObjectInfo WebObjectInfo
     */
    public void renderSchedule(MarkupOutput out, WebSchedule schedule, WebObjectInfo target) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderSchedule", new Object[]{out, schedule, target});
        }

        // Render the information for the schedule depending on the levels set
        if (checkLevel(1)) {
            renderIconInfo(out, schedule, target);
        }
        if (checkLevel(2)) {
            renderNameInfo(out, schedule, target);
        }
        if (checkLevel(4)) {
            renderPersonalizedInfo(out, schedule, target);
        }
        if (checkLevel(256)) {
            renderTriggerInfo(out, schedule, target);
        }
        if (checkLevel(128)) {
            renderTimeInfo(out, schedule, target);
        }
        if (checkLevel(32)) {
            renderEditInfo(out, schedule, target);
        }
        if (checkLevel(16)) {
            renderRemoveInfo(out, schedule, target);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderSchedule");
        }
    }

    /**
     * Renders the icon associated with the view mode of the schedule (grid, graph, etc).
     *
     * @param out      The object used to contain the HTML markup of the icon and all of its elements.
     * @param schedule The Schedule
     * @param info     The info object associated with the passed in schedule.
     * @see com.ralrerix.web.objects.WebSchedule WebSchedule
     * @see com.ralrerix.web.objects.WebObjectInfo WebObjectInfo
     */
    public void renderIconInfo(MarkupOutput out, WebSchedule schedule, WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderIconInfo", new Object[]{out, schedule, info});
        }

        HTMLHelper.generateIndent(out, indent);
        out.append("<TD");
        out.append(cssItem);
        out.append(">");

        // Render the icon along with an anchor tag.
        WebEvent event = getExecuteEvent(schedule);

        // create an open anchor
        if (event != null && info != null && info.getName() != null && info.getName().length() > 0) {
            getEventManager().generateOpenAnchor(out, event);
        }

        // image to display
        switch (getViewMode(schedule)) {
            case 1:
                if (getSubscriptionFolderBean().getOutputFormat() == 4) {
                    renderImage(out, _imgGraph, getDescriptor(2906));
                } else {
                    renderImage(out, _imgGraph);
                }
                break;
            case 2:
                if (getSubscriptionFolderBean().getOutputFormat() == 4) {
                    renderImage(out, _imgGridGraph, getDescriptor(2907));
                } else {
                    renderImage(out, _imgGridGraph);
                }
                break;
            case 3:
                if (getSubscriptionFolderBean().getOutputFormat() == 4) {
                    renderImage(out, _imgDocument, getDescriptor(2909));
                } else {
                    renderImage(out, _imgDocument);
                }
                break;
            case 4:
                if (getSubscriptionFolderBean().getOutputFormat() == 4) {
                    renderImage(out, _imgRwDocument, getDescriptor(2910));
                } else {
                    renderImage(out, _imgRwDocument);
                }
                break;
            case 5:
                if (getSubscriptionFolderBean().getOutputFormat() == 4) {
                    renderImage(out, _imgDatamart, getDescriptor(2908));
                } else {
                    renderImage(out, _imgDatamart);
                }
                break;
            default:
                if (getSubscriptionFolderBean().getOutputFormat() == 4) {
                    renderImage(out, _imgGrid, getDescriptor(2905));
                } else {
                    renderImage(out, _imgGrid);
                }
        }

        // close the anchor
        if (event != null && info != null && info.getName() != null && info.getName().length() > 0) {
            HTMLHelper.generateCloseAnchor(out);
        }
        out.append("</TD>\n");
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderIconInfo");
        }
    }

    /**
     * Renders the name of the schedule, and an anchor tag that will execute the schedule when clicked.
     *
     * @param out      The object used to contain the HTML markup of the name.
     * @param schedule The Schedule
     * @param info     The info object associated with the passed in schedule.
     * @see com.ralrerix.web.objects.WebSchedule WebSchedule
     * @see com.ralrerix.web.objects.WebObjectInfo WebObjectInfo
     */
    public void renderNameInfo(MarkupOutput out, WebSchedule schedule, WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderNameInfo", new Object[]{out, schedule, info});
        }
        // Render the schedule's name along with an anchor tag.
        WebEvent event = getExecuteEvent(schedule);

        HTMLHelper.generateIndent(out, indent);
        out.append("<TD");
        out.append(cssItem);
        out.append(">");

        // create an open anchor
        if (event != null) {
            getEventManager().generateOpenAnchor(out, event);
        }

        // Unlike the icon and edit cells, this dereferences info with no null check, so the target
        // must be non-null when the name column is on.
        out.appendHtml(info.getDisplayName());

        // close the anchor
        if (event != null) {
            HTMLHelper.generateCloseAnchor(out);
        }

        out.append("</TD>\n");
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderNameInfo");
        }
    }

    /**
     * Renders the scheduled time of the schedule.
     *
     * @param out      The object used to contain the HTML markup of the name.
     * @param schedule The Schedule
     * @param info     The info object associated with the passed in schedule.
     * @see com.ralrerix.web.objects.WebSchedule WebSchedule
     * @see com.ralrerix.web.objects.WebObjectInfo WebObjectInfo
     */
    public void renderTimeInfo(MarkupOutput out, WebSchedule schedule, WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTimeInfo", new Object[]{out, schedule, info});
        }
        // Render the schedule's subscription time.
        String time = getMessageTime(schedule);

        HTMLHelper.generateIndent(out, indent);
        out.append("<TD");
        out.append(cssItem);
        out.append(">");
        if (time != null && time.length() > 0) {
            out.appendHtml(time);
        } else {
            out.append(emptyCell());
        }
        out.append("</TD>\n");
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTimeInfo");
        }
    }

    /**
     * Renders a check image if the schedule has prompt personalization, otherwise an empty cell.
     *
     * @param out      The object used to contain the HTML markup of the name.
     * @param schedule The Schedule
     * @param info     The {@link com.ralrerix.web.objects.WebObjectInfo WebObjectInfo} object associated with the passed in schedule.
     */
    public void renderPersonalizedInfo(MarkupOutput out, WebSchedule schedule, WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderPersonalizedInfo", new Object[]{out, schedule, info});
        }

        // The cast assumes every schedule request holds a WebContentStatement; any other statement
        // type throws ClassCastException here, which the catch below does not handle.
        WebContentStatement content = (WebContentStatement) schedule.getRequest().getStatement();

        HTMLHelper.generateIndent(out, indent);
        out.append("<TD ALIGN=CENTER");
        out.append(cssItem);
        out.append(">");
        try {
            // render the image
            if (content.hasPromptPersonalization()) {
                renderImage(out, _imgCheck);
            } else {
                // Or an empty cell
                out.append(emptyCell());
            }
        } catch (WebObjectsException e) {
            // When the personalization check fails, a warning is logged and the cell is left
            // empty, so one bad schedule does not stop the rest of the list.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderPersonalizedInfo", "Could not check prompt personalization.", e);
            out.append(emptyCell());
        }
        out.append("</TD>\n");
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderPersonalizedInfo");
        }
    }

    /**
     * Renders the name of the trigger of the schedule.
     *
     * @param out      The object used to contain the HTML markup of the name.
     * @param schedule The Schedule
     * @param info     The info object associated with the passed in schedule.
     * @see com.ralrerix.web.objects.WebSchedule WebSchedule
     * @see com.ralrerix.web.objects.WebObjectInfo WebObjectInfo
     */
    public void renderTriggerInfo(MarkupOutput out, WebSchedule schedule, WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTriggerInfo", new Object[]{out, schedule, info});
        }

        HTMLHelper.generateIndent(out, indent);
        out.append("<TD");
        out.append(cssItem);
        out.append(">");

        out.appendHtml(schedule.getTrigger().getDisplayName());

        out.append("</TD>\n");
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTriggerInfo");
        }
    }

    /**
     * Renders an edit link for the schedule.
     * <P>
     * The link is rendered if the WebEvent with id 3033 is available from the subscription folder bean;
     * its object ID, object type, trigger ID and detail level arguments are set from the schedule.
     * Otherwise an empty cell is rendered.
     * </P>
     *
     * @param out      The object used to contain the HTML markup of the edit button and all of its elements.
     * @param schedule WebSchedule to be edited.
     * @param info     The info object associated with the passed in schedule.
     * @see com.ralrerix.web.objects.WebSchedule WebSchedule
     * @see com.ralrerix.web.objects.WebObjectInfo WebObjectInfo
     */
    public void renderEditInfo(MarkupOutput out, WebSchedule schedule, WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderEditInfo", new Object[]{out, schedule, info});
        }

        WebEvent event = getSubscriptionFolderBean().getWebEvent(3033);

        HTMLHelper.generateIndent(out, indent);
        out.append("<TD NOWRAP=\"1\"");
        out.append(cssItem);
        out.append(">");

        // An edit link needs the event and a non-empty target name; otherwise an empty cell keeps
        // the column aligned.
        if (event == null || info == null || info.getName() == null || info.getName().length() == 0) {
            // render an empty cell.
            out.append(emptyCell());
        } else {
            // set the arguments to the event

            event.setArgumentValue(3001, info.getID());
            event.setArgumentValue(3007, String.valueOf(info.getType()));
            event.setArgumentValue(3029, schedule.getTrigger().getID());
            event.setArgumentValue(3035, "1");

            // render the edit button
            getEventManager().generateOpenAnchor(out, event);
            out.append(getDescriptor(1088));
            HTMLHelper.generateCloseAnchor(out);
        }
        out.append("</TD>\n");
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderEditInfo");
        }
    }

    /**
     * Renders a Web Scheduler Check box that is used to delete the schedule.  If the Event is never set, the transform will render an empty cell.
     *
     * @param out      The object used to contain the HTML markup of the checkbox and all of its elements.
     * @param schedule The WebSchedule to draw the checkbox by.
     * @param info     The {@link com.ralrerix.web.objects.WebObjectInfo WebObjectInfo} associated with the passed in schedule.
     */
    public void renderRemoveInfo(MarkupOutput out, WebSchedule schedule, WebObjectInfo info) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderRemoveInfo", new Object[]{out, schedule, info});
        }
        HTMLHelper.generateIndent(out, indent);
        out.append("<TD ALIGN=\"CENTER\"");
        out.append(cssItem);
        out.append(">");

        if (getRemoveEvent() == null) {
            out.append(emptyCell());
        } else {

            // Each checkbox has the same argument name and carries the schedule's saved state as
            // its value, so all checked rows are submitted together as one multi-valued argument.
            HTMLHelper.newInputCheck(
                    getRemoveEvent().getArgumentName(128007),
                    schedule.saveState(0),
                    false,
                    newNamespaceEncoder()
            ).render(out);
        }
        out.append("</TD>\n");
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderRemoveInfo");
        }
    }

    //////Opening and closing of form tags//////////////////////////////////
    /**
     * Renders the form start tag, so that the remove event can be submitted from this transform.
     *
     * @param out The MarkupOutput to write the output to.
     */
    public void renderFormStart(MarkupOutput out) {
        getEventManager().generateOpenFormForEvent(out, indent, getRemoveEvent());
        out.append("\n");
        indent++;
    }

    /**
     * Renders the hidden inputs of the remove event along with the end form tag.
     *
     * @param out The MarkupOutput to write the output to.
     */
    public void renderFormEnd(MarkupOutput out) {
        // Undoes the indent increment from renderFormStart, so the hidden inputs and closing tag
        // line up with the opening form tag.
        indent--;
        HTMLHelper.generateHiddenInputsForEvent(out, newHiddenInputBuilder(), indent, getRemoveEvent(), false, 1);

        // Only done when a remove event exists; with no event there is no source whose state level
        // can be set.
        if (getRemoveEvent() != null) {
            getRemoveEvent().getSource().setDefaultStateLevel(1);
        }

        out.append("</FORM>\n");
    }

    /**
     * Gets the {@link com.ralrerix.web.beans.WebEvent WebEvent} for removing
     * the schedules. It is taken from the subscription folder bean (event id 128003) if not set.
     *
     * @return A WebEvent object that can be used to remove schedules.
     */
    WebEvent getRemoveEvent() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getRemoveEvent");
        }

        // Lazily fetched once and cached; while the bean returns null, every call asks the bean
        // again.
        if (_removeEvent == null) {
            _removeEvent = getSubscriptionFolderBean().getWebEvent(128003);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getRemoveEvent", _removeEvent);
        }
        return _removeEvent;
    }

    @Override
    protected int getFieldCount() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getFieldCount");
        }
        int count = super.getFieldCount();

        // The parent class does not count the trigger column, so it is added here when level 256
        // is on.
        if (checkLevel(256)) {
            count++;
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getFieldCount", String.valueOf(count));
        }
        return count;
    }

    @Override
    public void initializeImages() {
        super.initializeImages();
        // Must run after the super call; renderImage matches the check image by comparing against
        // this full path.
        _imgCheck = getResourcesFolder("Image") + checkImage.getValue();
    }

    @Override
    public void initializeCss() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeCss");
        }
        super.initializeCss();

        // Each value starts with a space so it can be appended straight after a tag name or
        // attribute.
        cssItem = " CLASS=\"" + _cssPrefix + "item\"";
        cssHeader = " CLASS=\"" + _cssPrefix + "header\"";
        cssEmptyList = " CLASS=\"" + _cssPrefix + "empty-list\"";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeCss");
        }
    }

    @Override
    public void renderImage(MarkupOutput output, String src) {
        // The comparison ignores case. Only the check image gets a fixed 16 by 16 size and its own
        // alt text; every other image goes to the parent.
        if (src.equalsIgnoreCase(_imgCheck)) {
            ImageTag image = getTagsFactory().newImageTag();
            image.setSrc(src);
            image.setWidth("16");
            image.setHeight("16");
            if (getSubscriptionFolderBean().getOutputFormat() == 4) {
                image.setAlt(getDescriptor(2900));
            }
            image.render(output);
        } else {
            super.renderImage(output, src);
        }
    }

    public java.lang.String getDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDescription");
        }
        String value = "This transform renders the list of Web Subscriptions from a SubscriptionFolderBean.";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getDescription", value);
        }
        return value;
    }
}
