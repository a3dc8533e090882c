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
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;

/**
 * This transform renders a list of <code>WebSubcription</code> as Large icons.<br>
 * Formal parameter added by this transform:
 * 			SchedulesIconXHTMLTransform:	columnCount 
 *
 * @see com.ralrerix.web.objects.WebSchedule
 */
@Deprecated
public class SchedulesIconXHTMLTransform extends AbstractScheduleListTransform
	{
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SchedulesIconXHTMLTransform";

	/**
	 * The schedules list. Set when renderList is called and used on completion of Item rendering.
	 */
	private SimpleList _schedulesList = null;
	
	/**
	 * Indicates the number of scheduled objects displayed on each row.
	 */
	public FormalParameter columnCount; 
	/**
	 * Name for <code>columnCount</code> form parameter.
	 * @see #columnCount
	 */
	public static final String FP_COLUMN_COUNT = "columnCount"; 

	/**
	 * Instantiates an object of <code>SchedulesIconXHTMLTransform</code>.
	 */
	public SchedulesIconXHTMLTransform()
		{
		//Add Formal Parameters
		columnCount = addFormalParameter(FP_COLUMN_COUNT, 2, 2, "Indicates the number of scheduled objects displayed on each row.");
		setAnnotation(columnCount, FormalParameterAnnotation.USABLE);
		}
	
	
	/**
	 * Renders the empty list.
	 * @param out - markup output
	 */
	@Override
	public void renderEmptyList(MarkupOutput out)
		{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderEmptyList", out);
		
		Tag display = getTagsFactory().newDivTag();
		display.setCssClass(_cssPrefix + "emptyList");
		display.addTextChild(getEmptyListDescriptor());
		display.render(out);
		
		// The footer is still emitted for an empty list so the page keeps its usual structure.
		renderFooter(out);
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderEmptyList");
		}

	@Override
	public void renderList(MarkupOutput out, SimpleList schedules)
		{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderList", new Object[] { out, schedules });

		WebObjectInfo targetInfo = null;
		ObjectBean target = null;
		try
			{
			target = getSubscriptionFolderBean().getTarget();
			
			if (target != null)
				{
				targetInfo = target.getObjectInfo();
				}
			}
		catch (WebBeanException wbe)
			{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderList", "Couldn't retrieve target from SubscriptionFolderBean.", wbe);
			}
		
		// Schedules are not rendered for targets of subtype 775
		if (targetInfo == null || targetInfo.getSubType() != 775)
			{
			// Kept in a field because renderLayout may call renderSchedules later, which reads the
			// list from here rather than from a parameter.
			_schedulesList = schedules;
			
			// When a layout handles the output, renderSchedules is expected to be reached through
			// it; otherwise the table is rendered directly here.
			if (renderLayout(out) == false)
				{
				// Render schedule 
				renderSchedules(out);
				}
			
			}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderList");
		}

	/**
	 * Generates the table tag.
	 * @return An HTML table tag.
	 * @see com.ralrerix.web.tags.TableTag
	 */
	protected TableTag generateTable()
		{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "generateTable");
		
		TableTag t = getTagsFactory().newTableTag();
		t.setBorder(null);
		t.setCellPadding(null);
		t.setCellSpacing(null);
		t.setCssClass("mstrLargeIconView");
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "generateTable", t);
		
		return t;
		}
	
	/**
	 * Generates user defined number of columns.
	 * @return An HTML Tag.
	 */
	protected Tag generateColumnGroup()
		{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "generateColumnGroup");

		Tag colgroupTag = getTagsFactory().newTag("colgroup");
		Tag colTag = null;
		
		// check how many columns user wants each row to have
		int numColumns = getIntValue(columnCount);
		if (numColumns <= 0)
			numColumns = 2;
		
		// add columns to column group
		colTag = colgroupTag.addChild("col");
		colTag.setCssClass(_cssPrefix + "largeIconViewCol");
		// The same col tag instance is added numColumns times, so every column shares one CSS
		// class; a columnCount of 3 yields three col children.
		for (int i=1; i<numColumns; i++)
			{
			colgroupTag.addChild(colTag);
			}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "generateColumnGroup", colgroupTag);
	
		return colgroupTag;
		}


	protected RowTag[] generateItems(SimpleList schedules)
		{		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "generateItems", schedules);

		RowTag[] rows = null;
		ArrayList<RowTag> listOfRows = new ArrayList<RowTag>();
		RowTag currentRow = null;
		WebSchedule schedule = null;
		WebObjectInfo info = null;
		boolean rowCompleted = false;
		CellTag tempTag = null;
		int numOfSchedordered = 0; 
		
		// Check user input --> if its 0 or negative then set it to default value 2
		int numOfCol = getIntValue(columnCount);
		// Same fallback as generateColumnGroup; both must agree so the colgroup width matches the
		// cells per row.
		if (numOfCol <= 0)
			numOfCol = 2;
		
		// Create first row
		currentRow = getTagsFactory().newRowTag();
		// Starts as true so an empty or fully skipped list adds no empty row; generateItems then
		// returns null rather than an empty array.
		rowCompleted = true;
		
		// Use user defined max items in list to trim the schedule list  
		int numOfScheds = schedules.size();
		// A negative _maxItemCount means no limit; with 10 schedules and a limit of 4, only the
		// first 4 positions are considered, and skipped or invalid entries among them still use up
		// that budget.
		if (_maxItemCount >= 0 && numOfScheds > _maxItemCount)
			numOfScheds = _maxItemCount;
		
		// This loop will keep looping until there's no schedule left
		for (int i = 0; i < numOfScheds; i++)
			{
			// Items that are not WebSchedule, or that fail isValidSchedule, take no cell and do
			// not advance the column count, so rows stay full even when entries are skipped.
			if (schedules.item(i) instanceof WebSchedule)
				{
				schedule = (WebSchedule) schedules.item(i);
				if (!isValidSchedule(schedule)) 
					continue;
				info = getScheduleTarget(schedule);
				tempTag = currentRow.addCell();
				rowCompleted = false;
				renderSchedule(tempTag.getContent(), schedule, info);
				numOfSchedordered++;
				// Once the number of schedules render is divisible to number of schedules allowed per row, add a new row to array...
				if (numOfSchedordered % numOfCol == 0)
					{
					listOfRows.add(currentRow);
					
					// ...And create a new row
					currentRow = getTagsFactory().newRowTag();
					rowCompleted = true;
					continue;
					}
				}	
			}
			
		// Add the last row if it's incomplete
		if (!rowCompleted)
			{
			listOfRows.add(currentRow);
			}
		
		// Callers must handle a null result when no schedule produced a cell.
		if (listOfRows.size() > 0)
			rows = listOfRows.toArray(new RowTag[listOfRows.size()]);
				
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "generateItems", rows);
		
		return rows;		
		}
	
	/**
	 * Renders a list of schedules as Large Icons.
	 * @param out the markup output.
	 */
	public void renderSchedules(MarkupOutput out)
		{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderSchedules", out);

		if (_schedulesList != null)
			{
			TableTag table = generateTable();
			table.addChild(generateColumnGroup());
			RowTag[] rows = generateItems(_schedulesList);
			if (rows != null)
				{
				for (int i = 0; i < rows.length; i++)
					{
					table.addChild(rows[i]);
					}
				}
			table.render(out);
			}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderSchedules");
		
		}
	
	
	/**
	 * Render a single <code>WebSchedule</code> as Large icon.
	 * @param out - MarkupOutput to which schedule info is rendered
	 * @param s - WebSchedule to be rendered
	 * @param info - WebObjectInfo associated with this schedule.
	 */
	public void renderSchedule(MarkupOutput out, WebSchedule s, WebObjectInfo info)
		{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderSchedule", new Object[] { out, s, info });

		TableTag table = getTagsFactory().newTableTag();
		table.setCellPadding("0");
		
		String cssClass = getCssName(s);
		
		if (cssClass != null && cssClass.length() > 0)
			{
			table.setCssClass(_cssPrefix + cssClass);
			}
		
		Tag cell = null;
		
		RowTag row = table.addRow();
		
		CellTag cellTag = row.addCell();
		
		// Icon
		if (checkLevel(1)==true)
			{
			cellTag.setCssClass(_cssPrefix + "largeIconImage");
			renderIconInfo(cellTag.getContent(), s, info);
			cellTag = row.addCell();
			}
		// Applied to whichever cell is current, so the text cell gets this class in both layouts.
		cellTag.setCssClass(_cssPrefix + "largeIconText");
		
		// Name
		if (checkLevel(2) == true)
			{
			cell = cellTag.addChild("div");
			cell.setCssClass(_cssPrefix + "name");
			renderNameInfo(cell.getContent(), s, info);
			}
	
		// Trigger info
		if (checkLevel(256) == true)
			{
			cell = cellTag.addChild("div");
			cell.setCssClass(_cssPrefix + "trigger");
			renderTriggerInfo(cell.getContent(), s, info);
			}
		// Personalized
		if (checkLevel(4) == true)
			{
			cell = cellTag.addChild("div");
			cell.setCssClass(_cssPrefix + "personalized");
			renderPersonalizedInfo(cell.getContent(), s, info);
			}

		// Time
		if (checkLevel(128) == true)
			{
			cell = cellTag.addChild("div");
			cell.setCssClass(_cssPrefix + "time");			
			renderTimeInfo(cell.getContent(), s, info);
			}
		
		// Action Icons/Links
		cell = cellTag.addChild("div");
		cell.setCssClass(_cssPrefix + "actions");	
		renderActionInformation(cell.getContent(), s, info);		
				
		//finally render the whole table
		table.render(out);
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderSchedule");
		}

	/**
	 * Prints action columns for a single schedule.
	 * @param out markupoutput.
	 * @param s schedule to be rendered.
	 * @param schedTarget the target object of <code>s</code>
	 */
	public void renderActionInformation(MarkupOutput out, WebSchedule s, WebObjectInfo schedTarget)
		{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderActionInformation", new Object[] { out, s, schedTarget });
		
		Tag cell = null;
		
		//Edit option.
		if (checkLevel(32) == true && isDisplayInfoAvailable(schedTarget) == true)
			{
			cell = getTagsFactory().newSpanTag();
			renderEditInfo(cell.getContent(), s, schedTarget);
			cell.render(out);
			}
		
		//Remove option.
		if (checkLevel(16) == true)
			{
			cell = getTagsFactory().newSpanTag();
			renderRemoveInfo(cell.getContent(), s, schedTarget);
			cell.render(out);
			}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderActionInformation");
		}
	
	/**
	 * Renders icon of <code>sched</code>.
	 * @param out a markup output.
	 * @param sched a schedule.
	 * @param schedTarget the target object of <code>sched</code>
	 */
	public void renderIconInfo(MarkupOutput out, WebSchedule sched, WebObjectInfo schedTarget)
		{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderIconInfo", new Object[] { out, sched, schedTarget });
		
		try
			{
			// Only when target object of the schedule is available and non-empty that
			// we attempt to generate appropriate icon.
			if (!isDisplayInfoAvailable(schedTarget))
				{
				return;
				}
			
			HTMLHelper.generateIndent(out, indent);
			
			WebEvent event = getExecuteEvent(sched);

			Tag linkTag = null;
			// Without an execute event the image is written straight to out; with one, it is
			// written inside the anchor's content.
			MarkupOutput imgOutput = out;
			
			if (event != null)
				{
				linkTag = generateAnchor(event);
				// For view mode 4 without the HTML view mode feature, the link opens in the export
				// frame instead of the current one.
				if (getViewMode(sched) == 4)
					{
					if (!isFeatureAvailable("document-html-view-mode"))
						{
						String frameName = ExportBeanHelper.getExportAnchorTarget(_bean);
						linkTag.setAttribute("target", frameName);
						}
					}
				imgOutput = linkTag.getContent();
				}
			
			ImageTag img = getTagsFactory().newImageTag();
			img.setSrc(_imgBlank);
	
			if (isDisplayInfoAvailable(schedTarget))
				img.setAttribute("title", schedTarget.getDisplayName());
	
			img.render(imgOutput);
			
			// Rendering an anchor only when one was created avoids writing the image twice, since
			// imgOutput is out itself when there is no link.
			if (linkTag != null)
				{
				//only render HTML tag if we have created the tag, otherwise the tag's content 
				//is the same object as master's content.
				linkTag.render(out);
				}
			}
		finally
			{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "renderIconInfo");
			}
		}
	
	/**
	 * Renders name of <code>sched</code>.
	 * @param out a markup output.
	 * @param sched a schedule.
	 * @param info the target object of <code>sched</code>
	 */
	public void renderNameInfo(MarkupOutput out, WebSchedule sched, WebObjectInfo info)
		{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderNameInfo", new Object[] { out, sched, info });
		
		if (isDisplayInfoAvailable(info) == true)
			{
			WebEvent event = getExecuteEvent(sched);
			Tag linkTag = null;

			if (event != null)
				{
				linkTag = generateAnchor(event);
				}
			else
				{
				linkTag = getTagsFactory().newSpanTag();
				}

			linkTag.addTextChild(info.getDisplayName(), true);
			linkTag.render(out);
			}
		else
			{
			// Placeholder text is shown when the target cannot be displayed, so the name row is
			// never blank.
			out.append(getDescriptor(639));
			}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderNameInfo");
		
		}

	/**
	 * Prints personalized information for a schedule.
	 */
	public void renderPersonalizedInfo(MarkupOutput out, WebSchedule sched, WebObjectInfo schedTarget)
		{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderPersonalizedInfo", new Object[] { out, sched, schedTarget });

		Tag label = getTagsFactory().newTag("label");
		label.addTextChild(getDescriptor(1086));
		label.render(out);

		Tag value = getTagsFactory().newSpanTag();
		try
			{
			// Assumes the request statement is a WebContentStatement; any other type would throw
			// ClassCastException, which the catch below does not handle.
			WebContentStatement stmt = (WebContentStatement) sched.getRequest().getStatement();

			if (stmt.hasPromptPersonalization())
				{
				value.addTextChild(getDescriptor(219));
				}
			else
				{
				value.addTextChild(getDescriptor(218));
				}
			}
		catch (WebObjectsException e)
			{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderPersonalizedInfo", e.getLocalizedMessage(), e);
			value.addTextChild(emptyCell());
			}

		value.render(out);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderPersonalizedInfo");
		}

	/**
	 * Prints time information for a schedule.
	 */
	public void renderTimeInfo(MarkupOutput out, WebSchedule sched, WebObjectInfo schedTarget)
		{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderTimeInfo", new Object[] { out, sched, schedTarget });

		String msgTime = getMessageTime(sched);

		Tag label = getTagsFactory().newTag("label");
		label.addTextChild(getDescriptor(2546));
		label.render(out);

		Tag value = getTagsFactory().newSpanTag();
		// Null or empty message times fall back to an empty cell instead of an empty span.
		if (msgTime != null && msgTime.length() > 0)
			{
			value.addTextChild(msgTime, true);
			}
		else
			{
			value.addTextChild(emptyCell());
			}

		value.render(out);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderTimeInfo");
		}

	/**
	 * Prints trigger information for a schedule.
	 */
	public void renderTriggerInfo(MarkupOutput out, WebSchedule sched, WebObjectInfo schedTarget)
		{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderTriggerInfo", new Object[] { out, sched, schedTarget });

		Tag label = getTagsFactory().newTag("label");
		label.addTextChild(getDescriptor(1085));
		label.render(out);

		Tag value = getTagsFactory().newSpanTag();
		value.addTextChild(sched.getTrigger().getDisplayName(), true);
		value.render(out);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderTriggerInfo");
		}

	/**
	 * Prints Edit information (link) for a single schedule.
	 * @param out - markupoutput
	 * @param sched - schedule to be rendered.
	 * @param schedTarget - WebObjectInfo of target of schedule.
	 */
	public void renderEditInfo(MarkupOutput out, WebSchedule sched, WebObjectInfo schedTarget)
		{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderEditInfo", new Object[] { out, sched, schedTarget });

		WebEvent event = getSubscriptionFolderBean().getWebEvent(3033);

		if (event != null && isDisplayInfoAvailable(schedTarget) == true)
			{
			// The event carries the target's ID and type together with the trigger ID so the edit
			// page can locate the subscription.
			event.setArgumentValue(3001, schedTarget.getID());
			event.setArgumentValue(3007, String.valueOf(schedTarget.getType()));

			event.setArgumentValue(3029, sched.getTrigger().getID());
			event.setArgumentValue(3035, "1");
			Tag aTag = generateAnchor(event);
			
			aTag.addTextChild(getDescriptor(1088));
			aTag.render(out);
			}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderEditInfo");
		
		}

	/**
	 * Prints "Remove" link for a single schedule
	 * @param out - markupoutput
	 * @param sched - schedule to be rendered.
	 * @param schedTarget - WebObjectInfo of target of schedule.
	 */
	public void renderRemoveInfo(MarkupOutput out, WebSchedule sched, WebObjectInfo schedTarget)
		{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderRemoveInfo", new Object[] { out, sched, schedTarget });

		WebEvent event = getSubscriptionFolderBean().getWebEvent(128003);

		if (event != null)
			{
			// The schedule's saved state identifies which subscription the remove event deletes.
			event.setArgumentValue(128007, sched.saveState(0));

			Tag aTag = generateAnchor(event);
			
			aTag.addTextChild(getDescriptor(1087));
			aTag.render(out);
			}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderRemoveInfo");
		
		}

	/**
	 * Returns the description of the transform
	 * @return a string description for the transform.
	 */
	public String getDescription()
		{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getDescription");
		
		String desc = "This transform renders the list of Web Subscriptions from a SubscriptionFolderBean as Large Icons.";
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getDescription", desc);
		
		return desc;
		}
	}
