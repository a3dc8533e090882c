package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebContentStatement;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;

/**
 * List of schedules that renders items of a <code>SubscriptionFolderBean</code> bean as an XHTML table.
 */
@Deprecated
public class SchedulesListXHTMLTransform extends AbstractScheduleListTransform
{

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SchedulesListXHTMLTransform";

    /**
     * SchedulesListXHTMLTransform specific level to show headers row.
     */
    public static final int LEVEL_HEADERS = 0x0080;

	// A prepared event to remove schedules.
    private WebEvent _removeEvent = null;

    /**
     * Returns the text to describe the content of the table.
     * <br><b>PROGRAMMERS:</b> Override to provide localized summary.
     * @return The table summary. In 508 mode a localized summary, otherwise an empty string.
     */
    public String getSummaryText()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getSummaryText");
        }

        // Outside 508 mode the summary attribute is written as an empty string.
        String summary = "";
        if (is508())
        {
            summary = getDescriptor(2829);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getSummaryText", summary);
        }
        return summary;
    } // getSummaryText()

    /**
     * Renders the empty list.
     * <br>Renders a table with an optional headers row and one empty row spanning all fields.
     * @param out An output where to render the list.
     */
    @Override
    public void renderEmptyList(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderEmptyList", out);
        }

        //-- Get Subscriptions folder bean target.
        //-- We need this to detect the "History List".
        WebObjectInfo targetObjInfo = null;

        try
        {
            // A null target, or an exception while reading it, leaves targetObjInfo null, so
            // rendering goes on as a normal list.
            ObjectBean rootTarget = getSubscriptionFolderBean().getTarget();
            if (rootTarget != null)
            {
                targetObjInfo = rootTarget.getObjectInfo();
            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.INFO,
                            CLASS_NAME,
                            "renderEmptyList",
                            "Error retrieving the target object from the subscriptions folder object: " + e.getMessage());
        }

        //Do not show the History List (subtype 775)
        if (targetObjInfo != null && targetObjInfo.getSubType() == 775)
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASS_NAME, "renderEmptyList");
            }
            return;
        }

        // Title
        renderTitle(out);

        // Table start
        String summary = getSummaryText();
        // A subclass override of getSummaryText may return null. This guard keeps the summary
        // attribute set to a string.
        if (summary == null)
        {
            summary = "";
        }

        TableTag table = generateTable();
        table.setAttribute("summary", summary);

        if (checkLevel(LEVEL_HEADERS))
        {
            // Headers row wrapped in header tags.
            table.addChild("thead").addChild(generateHeadersRow(null));
        }

        // Table > Row > Cell
        CellTag cell = table.addRow().addCell();
        // The single cell spans every visible field, so the empty message stretches across the
        // full table width.
        cell.setColSpan(String.valueOf(getFieldCount()));

        // Table > Row > Cell > Div.emptyList
        Tag emptyListDiv = getTagsFactory().newDivTag();
        cell.addChild(emptyListDiv);

        // Div class and content
        emptyListDiv.setCssClass(_cssPrefix + "emptyList");
        emptyListDiv.addTextChild(getEmptyListDescriptor());

        // Screen render.
        table.render(out);

        // Footer
        renderFooter(out);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderEmptyList");
        }
    } // renderEmptyList()

    /**
     * Renders the title. Renders nothing by default.
     * @param out An output where to render the list.
     */
    public void renderTitle(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderTitle", out);
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderTitle");
        }
    } // renderTitle();

    /**
     * Generates the table to render items on screen.
     * @return a table tag without content.
     */
    protected TableTag generateTable()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "generateTable");
        }

        // Border and padding are cleared, and spacing is fixed at 0, so the "mstrListView" CSS
        // controls the layout.
        TableTag table = getTagsFactory().newTableTag();
        table.setBorder(null);
        table.setCellPadding(null);
        table.setCellSpacing("0");
        table.setCssClass("mstrListView");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "generateTable", table);
        }
        return table;
    } // generateTable()

    /**
     * Generates a column group.
     * @return a column group tag.
     */
    protected Tag generateColumnGroup()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "generateColumnGroup");
        }
        Tag group = getTagsFactory().newTag("colgroup");

        Tag col = null;
        // Columns are added in the same order as the header cells and item cells, so the classes
        // line up with the data.
        if (checkLevel(1))
        {
            col = group.addChild("col");
            col.setCssClass(_cssPrefix + "typ");
        }

        if (checkLevel(2))
        {
            col = group.addChild("col");
            col.setCssClass(_cssPrefix + "nam");
        }

        if (checkLevel(256))
        {
            col = group.addChild("col");
            col.setCssClass(_cssPrefix + "trg");
        }

        if (checkLevel(LEVEL_HEADERS))
        {
            col = group.addChild("col");
            col.setCssClass(_cssPrefix + "tim");
        }

        if (checkLevel(4))
        {
            col = group.addChild("col");
            col.setCssClass(_cssPrefix + "per");
        }

        if (checkLevel(32))
        {
            col = group.addChild("col");
            col.setCssClass(_cssPrefix + "edi");
        }

        if (checkLevel(16))
        {
            col = group.addChild("col");
            col.setCssClass(_cssPrefix + "usb");
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "generateColumnGroup", group);
        }
        return group;
    } // generateColumnGroup()

    /**
     * Generates a headers row.
     * @return a table row tag with header cells.
     */
    protected RowTag generateHeadersRow(SimpleList items)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "generateHeadersRow", new Object[] { items });
        }
        RowTag newRow = getTagsFactory().newRowTag();

        CellTag cell = null;

        if (checkLevel(1))
        {
            cell = newRow.addCell();
            cell.setAttribute("scope", "col");
            cell.addTextChild("&nbsp;");
        }

        if (checkLevel(2))
        {
            cell = newRow.addCell();
            cell.setAttribute("scope", "col");
            cell.addTextChild(getDescriptor(945));

            if (checkLevel(64))
            {
                renderSort(cell.getContent(), 3);
            }
        }

        if (checkLevel(256))
        {
            cell = newRow.addCell();
            cell.setAttribute("scope", "col");
            cell.addTextChild(getDescriptor(1085));

            if (checkLevel(64))
            {
                renderSort(cell.getContent(), 2);
            }
        }

        // The time column appears only when level 128 is on.
        if (checkLevel(128))
        {
            cell = newRow.addCell();
            cell.setAttribute("scope", "col");
            cell.addTextChild(getDescriptor(2546));
            //Fixed width of 150 for the time column.
            cell.setAttribute("width", "150");
        }

        if (checkLevel(4))
        {
            cell = newRow.addCell();
            cell.setAttribute("scope", "col");
            cell.addTextChild(getDescriptor(1086));

            if (checkLevel(64))
            {
                renderSort(cell.getContent(), 4);
            }
        }

        if (checkLevel(32))
        {
            cell = newRow.addCell();
            cell.setAttribute("scope", "col");
            cell.addTextChild(emptyCell());
        }

        if (checkLevel(16))
        {
            cell = newRow.addCell();
            cell.setAttribute("scope", "col");

            // The remove button is shown only when there is a remove event and at least one item.
            // The empty list passes null here, so no button appears for it.
            if (getRemoveEvent() == null || items == null || items.size() == 0)
            {
                cell.addTextChild(emptyCell());
            }
            else
            {
                // The submit button's name is the remove event's ID, encoded with the namespace,
                // so pressing it fires that event with the checked rows.
                InputTag removeButton = HTMLHelper.newInputSubmit(String.valueOf(getRemoveEvent().getID()),
                                                                  getDescriptor(1087),
                                                                  newNamespaceEncoder());
                removeButton.setCssClass("mstrButton");
                removeButton.render(cell.getContent());
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "generateHeadersRow", newRow);
        }
        return newRow;
    } // generateHeadersRow()

    /**
     * Returns null rather than an empty array when no row is produced, so callers must check for
     * null. Non-schedule items and schedules that fail isValidSchedule are skipped. The cut-off
     * counts raw items, not rendered rows. For example, with a maximum of 5 and two invalid items
     * among the first five, only 3 rows come out.
     */
    protected RowTag[] generateItems(SimpleList items)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "generateItems");
        }
        RowTag rows[] = null;

        ArrayList rowsList = new ArrayList();

        int itemsCount = items.size();

        //Use a subset of the items if the item count isn't set to a -1.(all).
        if (_maxItemCount >= 0)
        {
            if (itemsCount > _maxItemCount)
            {
                itemsCount = _maxItemCount;
            }
        }

        for (int n = 0; n < itemsCount; n++)
        {
            // The list may hold objects other than schedules, so each item is checked before the
            // cast.
            if (!(items.item(n) instanceof WebSchedule))
            {
                continue;
            }

            WebSchedule webSchedule = (WebSchedule)items.item(n);
            if (isValidSchedule(webSchedule))
            {
                WebObjectInfo objInfo = getScheduleTarget(webSchedule);

                RowTag newRow = generateItem(webSchedule, objInfo);
                rowsList.add(newRow);
            }
        }

        if (rowsList.size() > 0)
        {
            rows = (RowTag[])rowsList.toArray(new RowTag[rowsList.size()]);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "generateItems", rows);
        }
        return rows;
    } // generateItems()

    /*
     * Function isSchedulePersonalized
     *
     * Arguments:
     * webSchedule - The Schedule to check for prompt personalization
     * objInfo - This should be the objInfo of the WebSchedule.
     *
     * Return:
     * True if the schedule's statement has prompt personalization. False otherwise
     *
     */
    public boolean isSchedulePersonalized(WebSchedule webSchedule, WebObjectInfo objInfo)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "isSchedulePersonalized", new Object[] { webSchedule, objInfo });
        }

        boolean bResult = false;

        //Get the statement from the request.
        WebContentStatement s = (WebContentStatement)webSchedule.getRequest().getStatement();

        try
        {
            if (s.hasPromptPersonalization())
            {
                bResult = true;
            }
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING,
                            CLASS_NAME,
                            "isSchedulePersonalized",
                            "Could not check prompt personalization.",
                            e);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "isSchedulePersonalized", String.valueOf(bResult));
        }
        return bResult;
    } // isSchedulePersonalized()

    protected RowTag generateItem(WebSchedule item, WebObjectInfo objInfo)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "generateItem", new Object[] { item, objInfo });
        }
        RowTag newRow = getTagsFactory().newRowTag();

        CellTag cell = null;
        //Can support levels for each column.
        if (checkLevel(1))
        {
            cell = newRow.addCell();
            renderIconInfo(cell.getContent(), item, objInfo); // images column
        }

        if (checkLevel(2))
        {
            cell = newRow.addCell();
            renderNameInfo(cell.getContent(), item, objInfo);//name column
        }

        if (checkLevel(256))
        {
            cell = newRow.addCell();
            renderTriggerInfo(cell.getContent(), item, objInfo);//trigger column.
        }

        if (checkLevel(128))
        {
            cell = newRow.addCell();
            renderTimeInfo(cell.getContent(), item, objInfo); //time column.
        }

        if (checkLevel(4))
        {
            cell = newRow.addCell();
            // Outside 508 mode, personalization is shown only by the "checked" CSS class on the
            // cell. In 508 mode, renderPersonalizedInfo writes a text message instead. The two
            // conditions are opposites, so each row gets only one of them.
            if (!is508() && isSchedulePersonalized(item, objInfo))
            {
                cell.setCssClass(_cssPrefix + "checked");
            }

            renderPersonalizedInfo(cell.getContent(), item, objInfo);//personalized by subscribor column.
        }

        if (checkLevel(32))
        {
            cell = newRow.addCell();
            renderEditInfo(cell.getContent(), item, objInfo);
        }

        if (checkLevel(16))
        {
            cell = newRow.addCell();
            renderRemoveInfo(cell.getContent(), item, objInfo); //checkbox column.
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "generateItem", newRow);
        }
        return newRow;
    } // generateItem()

    /**
     * Renders the list.
     * @param out An output where to render the list.
     * @param items A simple list of items to render. The simple list can either
     * represent items of folder object or search results list object.
     */
    @Override
    public void renderList(MarkupOutput out, SimpleList items)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderList", new Object[] { out, items });
        }

        //-- Get Subscriptions folder bean target.
        //-- We need this to detect the "History List".
        WebObjectInfo targetObjInfo = null;

        try
        {
            ObjectBean rootTarget = getSubscriptionFolderBean().getTarget();
            if (rootTarget != null)
            {
                targetObjInfo = rootTarget.getObjectInfo();
            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.INFO,
                            CLASS_NAME,
                            "renderList",
                            "Error retrieving the target object from the subscriptions folder object: " + e.getMessage());
        }

        //Do not show the History List (subtype 775)
        if (targetObjInfo != null && targetObjInfo.getSubType() == 775)
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASS_NAME, "renderList");
            }
            return;
        }

        // Form start
        renderFormStart(out);

        // If renderLayout writes the whole list, the default table is skipped, but the form is
        // still opened and closed around it.
        if (!renderLayout(out))
        {
            //Get title.
            renderTitle(out);

            // Table start
            String summary = getSummaryText();
            if (summary == null)
            {
                summary = "";
            }

            TableTag table = generateTable();
            table.setAttribute("summary", summary);

            // The column group must come before the header and body rows.
            table.addChild(generateColumnGroup());

            if (checkLevel(LEVEL_HEADERS))
            {
                // Headers row wrapped in header tags.
                table.addChild("thead").addChild(generateHeadersRow(items));
            }

            // Rows are added straight to the table, not to a tbody element.
            RowTag rows[] = generateItems(items);
            if (rows != null)
            {
                for (int n = 0; n < rows.length; n++)
                {
                    table.addChild(rows[n]);
                }
            }

            // Screen render.
            table.render(out);

            // Footer
            renderFooter(out);
        }
        renderFormEnd(out);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderList");
        }
    } // renderList()

    /**
     * Renders the Icon info.
     */
    public void renderIconInfo(MarkupOutput out, WebSchedule webSchedule, WebObjectInfo objInfo)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderIconInfo", new Object[] { out, webSchedule, objInfo });
        }

        try
        {
            // If the target cannot be displayed, the cell gets no icon. The finally block still
            // logs the exit.
            if (!isDisplayInfoAvailable(objInfo))
            {
                return;
            }

            Tag anchor = null;
            MarkupOutput out2 = out;

            WebEvent execEvent = getExecuteEvent(webSchedule);
            if (execEvent != null)
            {
                if (isDisplayInfoAvailable(objInfo))
                { // Link on the object only if it is valid
                    anchor = generateAnchor(execEvent);

                    // HTML documents without the HTML view mode feature open in the export target.
                    if ((getViewMode(webSchedule) == 4)
                        && (isFeatureAvailable("document-html-view-mode") == false))
                    {
                        anchor.setAttribute("target", ExportBeanHelper.getExportAnchorTarget(_bean));
                    }

                    // When a link exists, the image is written inside the anchor, and then the
                    // anchor is rendered to the real output. Without a link, the image goes
                    // straight to the output.
                    out2 = anchor.getContent();
                }
            }

            String css = getCssName(webSchedule);
            ImageTag img = getTagsFactory().newImageTag();
            img.setSrc(_imgBlank);

            // A null or empty CSS name leaves the image with no class, which still shows the blank
            // image.
            if (css != null && css.length() > 0)
            {
                img.setCssClass(_cssPrefix + css);
            }
            if (isDisplayInfoAvailable(objInfo))
            {
                img.setAttribute("alt", getImageTooltip(objInfo));
            }

            img.render(out2);

            if (anchor != null)
            {
                anchor.render(out);
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASS_NAME, "renderIconInfo");
            }
        }
    } // renderIconInfo()

    /**
     * Renders the name info.
     */
    public void renderNameInfo(MarkupOutput out, WebSchedule webSchedule, WebObjectInfo objInfo)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderNameInfo", new Object[] { out, webSchedule, objInfo });
        }

        if (isDisplayInfoAvailable(objInfo))
        {
            Tag anchor = null;
            MarkupOutput out2 = out;

            WebEvent execEvent = getExecuteEvent(webSchedule);
            if (execEvent != null)
            {
                anchor = generateAnchor(execEvent);

                // HTML documents without the HTML view mode feature open in the export window.
                if ((getViewMode(webSchedule) == 4)
                    && (isFeatureAvailable("document-html-view-mode") == false))
                {
                    anchor.setAttribute("target", "mstrExportWindow");
                }

                out2 = anchor.getContent();
            }

            // The name is HTML-encoded because it is appended as raw HTML.
            out2.appendHtml(encodeText(objInfo.getDisplayName())); // the target object's name, not the schedule's

            if (anchor != null)
            {
                anchor.render(out);
            }
        }
        else
        {
            // Targets that cannot be displayed show only a placeholder descriptor, with no link.
            out.append(getDescriptor(639));
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderNameInfo");
        }
    } // renderNameInfo()

    /**
     * Renders the message time.
     */
    public void renderTimeInfo(MarkupOutput out, WebSchedule webSchedule, WebObjectInfo objInfo)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderTimeInfo", new Object[] { out, webSchedule, objInfo });
        }
        String time = getMessageTime(webSchedule);

        // The time is appended as HTML without encoding. A null or empty time becomes the
        // empty-cell markup.
        if (time != null && time.length() > 0)
        {
            out.appendHtml(time);
        }
        else
        {
            out.append(emptyCell());
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderTimeInfo");
        }
    } // renderTimeInfo()

    /**
     * Renders the personalized info.
     * @param out An output where to append result HTML.
     * @param webSchedule An item being rendered.
     * @param objInfo The target object info of the item.
     */
    public void renderPersonalizedInfo(MarkupOutput out, WebSchedule webSchedule, WebObjectInfo objInfo)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderPersonalizedInfo", new Object[] { out, webSchedule, objInfo });
        }

        // The message is written only in 508 mode. Otherwise the cell content stays empty, and
        // generateItem marks it with a CSS class.
        if (is508() && isSchedulePersonalized(webSchedule, objInfo))
        {
            out.append(getDescriptor(219));//append a message if prompt personalized.
        }
        else
        {
            out.append(emptyCell());
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderPersonalizedInfo");
        }
    } // renderPersonalizedInfo()

    /**
     * Renders the trigger info.
     * @param out An output where to append result HTML.
     * @param webSchedule An item being rendered.
     * @param objInfo The target object info of the item.
     */
    public void renderTriggerInfo(MarkupOutput out, WebSchedule webSchedule, WebObjectInfo objInfo)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderTriggerInfo", new Object[] { out, webSchedule, objInfo });
        }

        // The trigger name is encoded before being appended as HTML. A schedule must have a
        // trigger, or this line fails.
        out.appendHtml(encodeText(webSchedule.getTrigger().getDisplayName()));

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderTriggerInfo");
        }
    } // renderTriggerInfo()

    public void renderEditInfo(MarkupOutput out, WebSchedule webSchedule, WebObjectInfo objInfo)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderEditInfo", new Object[] { out, webSchedule, objInfo });
        }

        // Arguments 3001, 3007, 3029 and 3035 are set on the shared event object before each row's
        // anchor is generated. Each anchor must therefore be generated before the next row
        // overwrites these values.
        WebEvent editScheduledEvent = getSubscriptionFolderBean().getWebEvent(3033);

        // With no edit event, or no displayable target, the cell stays empty instead of holding a
        // broken link.
        if (editScheduledEvent == null || !isDisplayInfoAvailable(objInfo))
        {
            out.append(emptyCell());
        }
        else
        {
            editScheduledEvent.setArgumentValue(3001,
                                                objInfo.getID());
            editScheduledEvent.setArgumentValue(3007,
                                                String.valueOf(objInfo.getType()));
            editScheduledEvent.setArgumentValue(3029, webSchedule.getTrigger().getID());
            editScheduledEvent.setArgumentValue(3035, "1");

            Tag anchor = generateAnchor(editScheduledEvent);

            ImageTag img = getTagsFactory().newImageTag();
            anchor.addChild(img);
            img.setCssClass(_cssPrefix + "edi");
            img.setSrc(_imgBlank);
            img.setAttribute("alt", getDescriptor(1088));
            anchor.render(out);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderEditInfo");
        }
    } // renderEditInfo()

    /**
     * Renders the remove link info.
     * @param out An output where to append result HTML.
     * @param webSchedule An item being rendered.
     * @param objInfo The target object info of the item.
     */
    public void renderRemoveInfo(MarkupOutput out, WebSchedule webSchedule, WebObjectInfo objInfo)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderRemoveInfo", new Object[] { out, webSchedule, objInfo });
        }

        if (getRemoveEvent() == null)
        {
            out.append(emptyCell());
        }
        else
        {
            // The checkbox is named after the remove event's argument 128007, and its value is the
            // schedule's saved state. Every checked row posts under that one argument name with
            // the submit button from the header row. The box starts unchecked.
            InputTag cb = HTMLHelper.newInputCheck(getRemoveEvent().getArgumentName(128007),
                                                   webSchedule.saveState(0),
                                                   false,
                                                   newNamespaceEncoder());
            cb.render(out);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderRemoveInfo");
        }
    } // renderRemoveInfo()

    /**
     * Renders the beginning of the &lt;form&gt; element.
     * This method should be called before the list rendering.
     * @param out An output where to render the data.
     * @see #renderFormEnd
     */
    public void renderFormStart(MarkupOutput out)
    {
        // Must run before any table markup, because it opens the form that the remove checkboxes
        // and the header submit button post through. It raises the indent level, and renderFormEnd
        // lowers it again, so the two calls must always come in pairs.
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderFormStart", out);
        }

        getEventManager().generateOpenFormForEvent(out, indent, getRemoveEvent());
        out.append("\n");

        indent++;
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderFormStart");
        }
    } // renderFormStart()

    /**
     * Renders the &lt;/form&gt; closing the form element.
     * This method should be called after the list rendering.
     * @param out An output where to render the data.
     * @see #renderFormStart
     */
    public void renderFormEnd(MarkupOutput out)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderFormEnd", out);
        }

        // Lowers the indent raised by renderFormStart before writing the hidden inputs, so they
        // line up with the form tag rather than its content. The hidden event inputs must be
        // written before the closing tag so they are submitted with the form.
        indent--;
        HTMLHelper.generateHiddenInputsForEvent(out,
                                                newHiddenInputBuilder(),
                                                indent,
                                                getRemoveEvent(),
                                                false,
                                                1);

        // After the hidden inputs are generated, the default state level of the remove event's
        // source bean is set to 1.
        if (getRemoveEvent() != null)
        {
            getRemoveEvent().getSource().setDefaultStateLevel(1);
        }

        out.append("</form>\n");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderFormEnd", out);
        }
    } // renderFormEnd()

    /**
     * Returns a preparing remove event for this renderer.
     * @return A WebEvent.
     */
    protected WebEvent getRemoveEvent()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getRemoveEvent");
        }

        if (_removeEvent == null)
        {
            _removeEvent = getSubscriptionFolderBean().getWebEvent(128003);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getRemoveEvent", _removeEvent);
        }
        return _removeEvent;
    } // getRemoveEvent()

    /**
     * Returns count of the fields this transform displays.
     * @return A the count of fields.
     */
    @Override
    protected int getFieldCount()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getFieldCount");
        }

        // This adds the trigger column to the base count when its level is on, so the colspan of
        // the empty-list cell covers it.
        int fieldCount = super.getFieldCount();

        if (checkLevel(256))
        {
            fieldCount++;
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getFieldCount", String.valueOf(fieldCount));
        }
        return fieldCount;
    } // getFieldCount()

    /**
     * Encodes a plain text value for output as HTML content.
     * @param value The text to encode.
     * @return The encoded text, or <code>null</code> if the value is <code>null</code>.
     */
    private static String encodeText(String value)
    {
        // Null passes through unchanged. The extra 16 characters of capacity allow for a few
        // entities. For example, "a<b" becomes "a&lt;b", which is 6 characters.
        if (value == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    } // encodeText()

    /**
     * Returns the description of the transform.
     * @return A description string.
     */
    public String getDescription()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getDescription");
        }
        String desc = "This transform renders the list of Web Subscriptions from a SubscriptionFolderBean.";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getDescription", desc);
        }
        return desc;
    } // getDescription()

} // SchedulesListXHTMLTransform
