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
import com.ralrerix.web.transform.FormalParameter;

/**
 * This transform renders the list of Web Subscriptions from a SubscriptionFolderBean as Large Icons.
 * 
 * <table>
 * <caption> <b> Formal Parameter  </b></caption>
 * <tr>
 * <td> <b>Parameter </b>  </td><td> <b> description </b>  </td>
 * </tr>
 * <tr>
 * <td> columnCount </td><td> Indicates the number of scheduled objects displayed on each row. </td>
 * </tr>
 * </table>
 * 
 * This class itself is deprecated. Instead we use the classes from the XHTML package.
 */
@Deprecated
public class SchedulesIconTransform extends AbstractScheduleListTransform
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SchedulesIconTransform";

    /**
     * These hold complete attribute text, not bare class names. They are filled by initializeCss.
     */
    String cssName = "";
    String cssFieldName = "";
    String cssEmptyList = "";

    /**
     * The column count formal parameter.
     */
    public static final String FP_COLUMN_COUNT = "columnCount";
    
    /**
     * Indicates the number of scheduled objects displayed on each row.
     */
    public FormalParameter columnCount = addFormalParameter(FP_COLUMN_COUNT,
            2, 2,
            "Indicates the number of scheduled objects displayed on each row.");
    
    private SimpleList _schedulesList = null;

    /**
     * The default constructor.
     *
     */
    public SchedulesIconTransform()
    {
        super();

        // Setting the paths of images to be used
        setDeprecated(columnCount, "This class itself is deprecated. Instead we use the classes from the XHTML package.");
        // These replace the parent's image names with the large versions. renderImage sizes these
        // large icons specially.
        graphImage.setValue("graph_big.gif");
        gridImage.setValue("report_big.gif");
        gridGraphImage.setValue("gridgraph_big.gif");
        documentImage.setValue("document_big.gif");
        rwDocumentImage.setValue("rwdocument_big.gif");
        datamartImage.setValue("datamart_big.gif");
    }

    /**
     * Renders the message shown when the list is empty.
     * @param output The MarkupOutput used for output.
     * @see com.ralrerix.web.beans.MarkupOutput
     */
    @Override
    public void renderEmptyList(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderEmptyList", new Object[] { output });
        }

        HTMLHelper.generateIndent(output, indent);
        output.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=98%" + " SUMMARY=\"\">\n");
        indent++;

        HTMLHelper.generateIndent(output, indent);
        output.append("<TR>\n");
        indent++;

        HTMLHelper.generateIndent(output, indent);
        // COLSPAN=2 covers the two cells, icon and details, that each schedule table uses.
        output.append("<TD COLSPAN=2");
        output.append(cssEmptyList);
        output.append(">\n");
        indent++;

        HTMLHelper.generateIndent(output, indent);
        output.append("<BR />\n");
        HTMLHelper.generateIndent(output, indent);
        output.append("&nbsp;&nbsp;");
        output.append(getDescriptor(1124));
        output.append("<BR />\n");
        HTMLHelper.generateIndent(output, indent);
        output.append("<BR />\n");

        // The three decrements mirror the three increments above, restoring indent to its value on
        // entry.
        indent--;
        HTMLHelper.generateIndent(output, indent);
        output.append("</TD>\n");

        indent--;
        HTMLHelper.generateIndent(output, indent);
        output.append("</TR>\n");

        indent--;
        HTMLHelper.generateIndent(output, indent);
        output.append("</TABLE>\n");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderEmptyList");
        }

    }

    /**
     * Given an output and a list, the transform writes out the list of schedules to the page.
     * @param output The MarkupOutput used for output.
     * @param list The List we going to work with
     */
    @Override
    public void renderList(MarkupOutput output, SimpleList list)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderList", new Object[] { output, list });
        }

        // The list is kept in a field so that renderSchedules, which takes only the output, can
        // reach it. That call can come from here or from the layout.
        _schedulesList = list;

        // renderSchedules runs directly only when renderLayout returns false. Otherwise the layout
        // is left to produce the markup.
        if (!renderLayout(output))
        {
            renderSchedules(output);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderList");
        }

    }

    /**
     * Render the list of available schedules.
     * @param output The MarkupOutput used for output.
     * @see com.ralrerix.web.beans.MarkupOutput
     */
    public void renderSchedules(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderSchedules", new Object[] { output });
        }

        // With no list stored, nothing is written at all, not even the empty-list message.
        if (_schedulesList != null)
        {
            int listSize = _schedulesList.size();
            int listIndex = 0;

            int columnWidthCounter = 0;
            int columnCountValue = getIntValue(columnCount);

            // A negative _maxItemCount means no limit. The cap limits the list positions scanned,
            // not the cells drawn. If some of the first _maxItemCount items are skipped, fewer
            // cells appear. For example, a cap of 5 with one invalid item among the first five
            // gives four cells.
            if (_maxItemCount >= 0 && listSize > _maxItemCount)
            {
                listSize = _maxItemCount;
            }

            //Create table frame
            HTMLHelper.generateIndent(output, indent);
            // Each schedule gets one cell. A new row starts after every columnCountValue cells, so
            // with the default of 2 the cells go two per row. A column count of 0 would make the
            // modulo below throw ArithmeticException.
            output.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=98%" + " SUMMARY=\"\">\n");
            indent++;

            HTMLHelper.generateIndent(output, indent);
            output.append("<TR>\n");
            indent++;

            while (listIndex < listSize)
            {
                // Items that are not a WebSchedule, or that fail isValidSchedule, are skipped
                // without a cell. They do not advance columnWidthCounter, so skipped items leave
                // no gaps in the grid.
                if (_schedulesList.item(listIndex) instanceof WebSchedule)
                {
                    //Retrieve the schedule.
                    WebSchedule schedule = (WebSchedule) _schedulesList.item(listIndex);

                    //Check if the schedule is valid
                    if (isValidSchedule(schedule))
                    {
                        //Get the target of the schedule
                        WebObjectInfo wei =  getScheduleTarget(schedule);                       
                        
                        HTMLHelper.generateIndent(output, indent);
                        output.append("<TD>\n");
                        indent++;

                        //Render the Schedules Line
                        renderSchedule(output, schedule, wei);
                        
                        indent--;
                        HTMLHelper.generateIndent(output, indent);
                        output.append("</TD>\n");

                        columnWidthCounter++;
                        // The row is closed and reopened as soon as it fills, not when the next
                        // cell arrives. When the number of drawn cells is an exact multiple of the
                        // column count, the closing tags below leave an empty trailing row. With 4
                        // cells and 2 columns, for example, the table ends in an empty TR.
                        if (columnWidthCounter % columnCountValue == 0)
                        {
                            // indent is decremented before the closing tag and incremented after
                            // the opening tag. This keeps the indent level unchanged across the
                            // row break.
                            indent--;
                            HTMLHelper.generateIndent(output, indent);
                            output.append("</TR>\n");

                            HTMLHelper.generateIndent(output, indent);
                            output.append("<TR>\n");
                            indent++;
                        }
                    }
                }

                listIndex++;
            } // end while

            // This closes the last row opened above, whether it holds cells or not. The two
            // decrements undo the two increments made when the table and the first row were
            // opened.
            indent--;
            HTMLHelper.generateIndent(output, indent);
            output.append("</TR>\n");
            indent--;

            HTMLHelper.generateIndent(output, indent);
            output.append("</TABLE>\n");

        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderSchedules");
        }

    }

    /**
     * Creates a cell displaying the schedule information.
     * @param output The MarkupOutput used for output.
     * @param s The schedule object
     * @param wei the target of the schedule
     * @see com.ralrerix.web.beans.MarkupOutput
     */
    public void renderSchedule(MarkupOutput output, WebSchedule s, WebObjectInfo wei)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderSchedule", new Object[] { output, s, wei });
        }

        // Each schedule is its own nested table, with an icon cell and a details cell. The indent
        // changes below are paired, so indent is back to its entry value on return.
        HTMLHelper.generateIndent(output, indent);
        output.append("<TABLE>\n");
        indent++;

        HTMLHelper.generateIndent(output, indent);
        output.append("<TR>\n");
        indent++;

        //Render a cell for the icon information
        HTMLHelper.generateIndent(output, indent);
        output.append("<TD VALIGN=TOP>\n");
        indent++;
        // The icon cell is filled with an empty cell when level 1 is off. This keeps the two-cell
        // layout aligned.
        if (checkLevel(1))
        {
            renderIconInfo(output, s, wei);
        }
        else
        {
            output.append(emptyCell());
        }
        indent--;
        HTMLHelper.generateIndent(output, indent);
        output.append("</TD>\n");

        //Render a cell for the list item information
        HTMLHelper.generateIndent(output, indent);
        output.append("<TD VALIGN=TOP>\n");
        indent++;
        if (checkLevel(2))
        {
            renderNameInfo(output, s, wei);
        }
        if (checkLevel(256))
        {
            renderTriggerInfo(output, s, wei);
        }
        if (checkLevel(4))
        {
            renderPersonalizedInfo(output, s, wei);
        }
        if (checkLevel(128))
        {
            renderTimeInfo(output, s, wei);
        }
        // The edit links are drawn if either level 32 or level 16 is enabled.
        if (checkLevel(32) || checkLevel(16))
        {
            renderEditInfo(output, s, wei);
        }

        indent--;
        HTMLHelper.generateIndent(output, indent);
        output.append("</TD>\n");
        indent--;

        HTMLHelper.generateIndent(output, indent);
        output.append("</TR>\n");
        indent--;
        HTMLHelper.generateIndent(output, indent);
        output.append("</TABLE>\n");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderSchedule");
        }

    }

    /**
     * Creates the icon information box for a schedule.
     * @param output The MarkupOutput used for output.
     * @param s The schedule object
     * @param wei the target of the schedule
     * @see com.ralrerix.web.beans.MarkupOutput
     */
    public void renderIconInfo(MarkupOutput output, WebSchedule s, WebObjectInfo wei)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderIconInfo", new Object[] { output, s, wei });
        }

        HTMLHelper.generateIndent(output, indent);

        WebEvent openSchedule = getExecuteEvent(s);
        // The anchor is opened and closed under the same condition, at this line and at the
        // closing check below. Both checks must stay identical, or the markup ends up with an
        // unclosed or stray anchor. The icon is linked only when there is an execute event and a
        // target with a non-empty name.
        if ((openSchedule != null) && (wei != null) && (wei.getName() != null && wei.getName().length() > 0))
        {
            getEventManager().generateOpenAnchor(output, openSchedule);
        }

        // Pick the icon by the view mode of the schedule
        switch (getViewMode(s))
        {
            case 1:
                renderImage(output, _imgGraph);
                break;
            case 2:
                renderImage(output, _imgGridGraph);
                break;
            case 3:
                renderImage(output, _imgDocument);
                break;
            case 4:
                renderImage(output, _imgRwDocument);
                break;
            case 5:
                renderImage(output, _imgDatamart);
                break;
            default:
                renderImage(output, _imgGrid);
                break;
        }

        if ((openSchedule != null) && (wei != null) && (wei.getName() != null && wei.getName().length() > 0))
        {
            HTMLHelper.generateCloseAnchor(output);
        }
        output.append("\n");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderIconInfo");
        }

    }

    /**
     * Creates the Name information box for a schedule.
     * @param output The MarkupOutput used for output.
     * @param s the schedule object
     * @param wei the target of the schedule
     * @see com.ralrerix.web.beans.MarkupOutput
     */
    public void renderNameInfo(MarkupOutput output, WebSchedule s, WebObjectInfo wei)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderNameInfo", new Object[] { output, s, wei });
        }

        WebEvent openSchedule = getExecuteEvent(s);

        HTMLHelper.generateIndent(output, indent);

        // This uses the same open and close pairing as in renderIconInfo. The two conditions must
        // stay identical.
        if ((openSchedule != null) && (wei != null) && (wei.getName() != null && wei.getName().length() > 0))
        {
            getEventManager().generateOpenAnchor(output, openSchedule);
        }

        // Open Span for css
        renderSpanStart(output, cssName);
        // The emptiness test uses getName, but getDisplayName is what gets printed. A target with
        // no name shows descriptor 639 instead of a link.
        if (wei == null || wei.getName() == null || wei.getName().length() <= 0)
        {
            output.append(getDescriptor(639));

        }
        else
        {
            //Get the name of the schedule target.
            output.appendHtml(wei.getDisplayName());
        }
        // Close span for css
        renderSpanEnd(output, cssName);

        if ((openSchedule != null) && (wei != null) && (wei.getName() != null && wei.getName().length() > 0))
        {
            HTMLHelper.generateCloseAnchor(output);
        }

        output.append("<BR />\n");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderNameInfo");
        }

    }

    /**
     * Creates the Personalized information box for a schedule.
     * @param output The MarkupOutput used for output.
     * @param s the schedule object
     * @param wei the target of the schedule
     * @see com.ralrerix.web.beans.MarkupOutput
     */
    public void renderPersonalizedInfo(MarkupOutput output, WebSchedule s, WebObjectInfo wei)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderPersonalizedInfo", new Object[] { output, s, wei });
        }

        HTMLHelper.generateIndent(output, indent);

        renderSpanStart(output, cssFieldName);
        output.append(getDescriptor(1086));
        output.append(":&nbsp;&nbsp;");
        renderSpanEnd(output, cssFieldName);

        try
        {
            // The statement is cast to WebContentStatement. A request carrying a different
            // statement type would throw ClassCastException, which the catch below does not
            // handle.
            if (((WebContentStatement) s.getRequest().getStatement()).hasPromptPersonalization())
            {
                output.append(getDescriptor(219));
            }
            else
            {
                output.append(getDescriptor(218));
            }
        }
        catch (WebObjectsException e)
        {
           Log.logger.logp(Level.WARNING, CLASS_NAME, "renderPersonalizedInfo", e.getLocalizedMessage(), e);
           output.append(emptyCell());
        }

        output.append("<BR />\n");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderPersonalizedInfo");
        }

    }

    /**
     * Creates the time information box for a schedule.
     * @param output The MarkupOutput used for output.
     * @param s The schedule object.
     * @param wei the target of the schedule
     * @see com.ralrerix.web.beans.MarkupOutput
     */
    public void renderTimeInfo(MarkupOutput output, WebSchedule s, WebObjectInfo wei)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderTimeInfo", new Object[] { output, s, wei });
        }

        String timeInfo = getMessageTime(s);

        HTMLHelper.generateIndent(output, indent);
        renderSpanStart(output, cssFieldName);
        output.append(getDescriptor(2546));
        output.append(":&nbsp;&nbsp;");
        renderSpanEnd(output, cssFieldName);

        // A null or empty time string shows an empty cell, so the label never stands alone.
        if (timeInfo == null || timeInfo.length() <= 0)
        {
            output.append(emptyCell());
        }
        else
        {
            output.appendHtml(timeInfo);
        }
        output.append("<BR />\n");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderTimeInfo");
        }

    }

    /**
     * Creates the trigger information box for a schedule.
     * @param output The MarkupOutput used for output.
     * @param s the schedule object
     * @param wei the target of the schedule
     * @see com.ralrerix.web.beans.MarkupOutput
     */
    public void renderTriggerInfo(MarkupOutput output, WebSchedule s, WebObjectInfo wei)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderTriggerInfo", new Object[] { output, s, wei });
        }

        HTMLHelper.generateIndent(output, indent);
        renderSpanStart(output, cssFieldName);
        output.append(getDescriptor(1085));
        output.append(":&nbsp;&nbsp;");
        renderSpanEnd(output, cssFieldName);

        // The trigger's display name is written without a null check. Callers must pass a schedule
        // that has a trigger.
        output.appendHtml(s.getTrigger().getDisplayName());
        output.append("<BR />\n");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderTriggerInfo");
        }

    }

    /**
     * Creates the Edit Schedule and Edit All information boxes for a schedule.
     * @param output The MarkupOutput used for output.
     * @param s the schedule object
     * @param wei the target of the schedule.
     * @see com.ralrerix.web.beans.MarkupOutput
     */
    public void renderEditInfo(MarkupOutput output, WebSchedule s, WebObjectInfo wei)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderEditInfo", new Object[] { output, s, wei });
        }

        WebEvent editSchedule = getSubscriptionFolderBean().getWebEvent(3033);
        // The single-schedule edit link appears only for a target with a non-empty name. Its
        // arguments carry the target's ID and type, the trigger ID and a flag of "1".
        if (editSchedule != null && wei != null && (wei.getName() != null && wei.getName().length() > 0))
        {
            editSchedule.setArgumentValue(3001, wei.getID());
            editSchedule.setArgumentValue(3007, String.valueOf(wei.getType()));
            editSchedule.setArgumentValue(3029, s.getTrigger().getID());
            editSchedule.setArgumentValue(3035, "1");

            HTMLHelper.generateIndent(output, indent);

            getEventManager().generateOpenAnchor(output, editSchedule);
            output.append(getDescriptor(1088));
            HTMLHelper.generateCloseAnchor(output);
            output.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            output.append("\n");

        }

        // The edit-all link does not depend on the target. It is drawn whenever the bean provides
        // the event, and it carries the schedule's saved state.
        WebEvent editAllSchedules = getSubscriptionFolderBean().getWebEvent(128003);
        if (editAllSchedules != null)
        {
            editAllSchedules.setArgumentValue(128007, s.saveState(0));

            HTMLHelper.generateIndent(output, indent);

            getEventManager().generateOpenAnchor(output, editAllSchedules);
            output.append(getDescriptor(1087));
            HTMLHelper.generateCloseAnchor(output);
            output.append("\n");
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderEditInfo");
        }

    }

    /**
     * Renders a tag using an object implementing MarkupOutput.
     * <p>
     * This is an overridden method. 
     * @param output MarkupOutput
     * @param src_path File location of the image file
     */
    @Override
    public void renderImage(MarkupOutput output, String src_path)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderImage", new Object[] { output, src_path });
        }

        // Only the six large icons set in the constructor get the fixed 60 by 76 size. Any other
        // image goes to the parent's rendering. The comparison ignores case. A null src_path
        // throws here.
        if (src_path.equalsIgnoreCase(_imgGraph) || src_path.equalsIgnoreCase(_imgGrid)
                || src_path.equalsIgnoreCase(_imgGridGraph) || src_path.equalsIgnoreCase(_imgDocument)
                || src_path.equalsIgnoreCase(_imgDatamart) || src_path.equalsIgnoreCase(_imgRwDocument))
        {
            ImageTag imageTag = getTagsFactory().newImageTag();
            imageTag.setSrc(src_path);
            // The width and height are fixed so that all schedule icons take the same space in the
            // grid.
            imageTag.setWidth("60");
            imageTag.setHeight("76");
            imageTag.render(output);
        }
        else
        {
            super.renderImage(output, src_path);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderImage");
        }

    }

    /**
     * Builds the CSS class attributes from the CSS prefix.
     *
     */
    @Override
    public void initializeCss()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "initializeCss");
        }

        // The parent must run first so that _cssPrefix is set before it is used below.
        super.initializeCss();
        //Configure css class names
        cssName = " CLASS=\"" + _cssPrefix + "name\"";
        cssFieldName = " CLASS=\"" + _cssPrefix + "field-name\"";
        cssEmptyList = " CLASS=\"" + _cssPrefix + "empty-list\"";

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "initializeCss");
        }

    }

    /**
     * Returns the description of this transform.
     *
     *  @return  description String description of this transform.
     */
    public String getDescription()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getDescription");
        }

        String description = "This transform renders the list of Web Subscriptions"
                + " from a SubscriptionFolderBean as Large Icons.";

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getDescription", description);
        }

        return description;
    }
}
