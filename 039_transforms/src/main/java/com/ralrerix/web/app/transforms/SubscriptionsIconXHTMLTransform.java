package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeProperties;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;

/**
 * SubscriptionsIconXHTMLTransform renders the list of subscriptions from a
 * SubscriptionFolderBean as large icons, laid out in a table with a
 * configurable number of columns.
 * 
 */
public class SubscriptionsIconXHTMLTransform extends
		AbstractSubscriptionListTransform implements LayoutTransform {

	// ===== FIELDS =======================================================
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionsIconXHTMLTransform";
	/** column count formal parameter */
	public FormalParameter columnCount;

	public static final String FP_COLUMN_COUNT = "columnCount";

	// ===== CONSTRUCTOR ==================================================
	/**
	 * Initializes a new SubscriptionsIconXHTMLTransform object.
	 */
	public SubscriptionsIconXHTMLTransform() {
		// Registered with 2 for both numeric arguments. Callers also treat non-positive values as
		// 2.
		this.columnCount = addFormalParameter(FP_COLUMN_COUNT, 2, 2,
				"Indicates the number of subscriptions displayed on each row.");

		setAnnotation(this.columnCount, FormalParameterAnnotation.USABLE);
	}

	// ===== PUBLIC API ===================================================

	@Override
	public void renderEmptyList(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderEmptyList", output);
		}
		Tag outerDiv = getTagsFactory().newDivTag();
		outerDiv.setCssClass(this._cssPrefix + "emptyList");
		outerDiv.addTextChild(getEmptyListDescriptor());
		// The empty-list message is rendered before the footer.
		outerDiv.render(output);

		// render the footer
		renderFooter(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderEmptyList");
		}
	}

	protected TableTag generateTable() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateTable");
		}
		TableTag table = getTagsFactory().newTableTag();
		// The id depends only on the delivery mode, so two lists of the same mode rendered
		// together would share it.
		table.setId("ncsList" + _deliveryMode);
		table.setBorder(null);
		table.setCellPadding(null);
		table.setCellSpacing(null);
		table.setCssClass(this._cssPrefix + "mstrLargeIconView");
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateTable", table);
		}
		return table;
	}

	protected Tag generateColumnGroup() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateColumnGroup");
		}
		Tag result = getTagsFactory().newTag("colgroup");
		Tag col = null;

		// Non-positive values fall back to 2, the same value the constructor registers.
		int columnCount = getIntValue(this.columnCount);
		// If columnCount is not set, use 2 as default
		if (columnCount <= 0) {
			columnCount = 2;
		}
		col = result.addChild("col");
		col.setCssClass(this._cssPrefix + "mstrLargeIconViewCol");

		// Starts at 1 because one col is already added, so the colgroup ends up with columnCount
		// children. The same col tag is appended again each time, so every column carries the same
		// CSS class.
		for (int i = 1; i < columnCount; i++) {
			result.addChild(col);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateColumnGroup", result);
		}
		return result;
	}

	/**
	 * Lays out subscriptions as rows of columnCount cells. Entries that are not WebSubscription
	 * are skipped and do not count toward filling a row. For example, 5 subscriptions with
	 * columnCount 2 give rows of 2, 2 and 1 cells. Returns null, not an empty array, when no
	 * subscription was rendered.
	 */
	protected RowTag[] generateItems(SimpleList choices) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "generateItems");
		}
		RowTag[] itemTags = null;

		ArrayList itemsList = new ArrayList();

		// Current item position
		int idx = 0;

		// This fallback must match the one in generateColumnGroup, or the colgroup width would
		// differ from the number of cells per row.
		int columnCount = getIntValue(this.columnCount);
		// If columnCount is not set, use 2 as default
		if (columnCount <= 0) {
			columnCount = 2;
		}

		// Generate the row, column and cell tags we will use
		RowTag row = getTagsFactory().newRowTag();

		// Item not added to a row yet. Flag used for adding partial rows
		// at the end.
		boolean notAddedYet = true;

		// determine how many items will be rendered
		int itemsSize = choices.size();
		// A negative _maxItemCount means no cap. The cap counts list positions, not rendered
		// subscriptions: with a cap of 3, only entries 0 to 2 are examined, even if some of them
		// are skipped.
		if (_maxItemCount >= 0 && itemsSize > _maxItemCount) {
			itemsSize = _maxItemCount;
		}

		// loop through all subscriptions
		for (int index = 0; index < itemsSize; ++index) {
			if (choices.item(index) instanceof WebSubscription) {
				WebSubscription subscription = (WebSubscription) choices
						.item(index);

				// retrieve the target object for the current subscription
				WebObjectInfo target = getSubscriptionTarget(subscription);

				CellTag cell = row.addCell();
				cell.setCssClass("subsTableCell");
				notAddedYet = false;

				// generate the output for the cell
				renderSubscription(cell.getContent(), subscription, target,
						index);
				idx += 1;

				// Check for whether or not to place the row within the table
				if ((idx % columnCount) == 0) {
					itemsList.add(row);
					row = getTagsFactory().newRowTag();
					notAddedYet = true;
				}
			}
		}

		// Adding any partial row to the table
		if (false == notAddedYet) {
			itemsList.add(row);
		}

		if (itemsList.size() > 0) {
			itemTags = (RowTag[]) itemsList.toArray(new RowTag[itemsList.size()]);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateItems", itemTags);
		}
		return itemTags;
	}

	@Override
	public void renderList(MarkupOutput output, SimpleList choices) {
		// The isLoggable guard avoids building the argument array when FINE logging is off.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderList", new Object[] { output,
					choices });
		}
		// Create the table that will contain all of the items
		TableTag table = generateTable();

		// The colgroup is added before any row so it precedes them in the table markup.
		table.addChild(generateColumnGroup());

		RowTag[] items = generateItems(choices);
		if (null != items) {
			for (int i = 0; i < items.length; i++) {
				table.addChild(items[i]);
			}
		}
		table.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderList");
		}
	}

	private TableTag getSubscriptionItemTable(WebSubscription subscription) {
		// create the table that will contain the current subscription
		TableTag itemTable = this.getTagsFactory().newTableTag();

		itemTable.setCellPadding("0");
		final String sCSS = "ncsLIVItem";
		if (sCSS != null && sCSS.length() > 0) {
			itemTable.setCssClass(this._cssPrefix + sCSS);
		}

		return itemTable;
	}

	private void generateSubscriptionItem(RowTag row,
			WebSubscription subscription, WebObjectInfo target) {
		CellTag td = row.addCell();
		TableTag itemTable = null;

		// show the large mstr icon about the subscription
		if (this.checkLevel(1)) {
			if (this.isDhtml()) {
				// In DHTML mode, create a span node
				String icon = "mstrIcon-lg" + " mstrIcon-lg-"
						+ this.getCssName(subscription);

				if (getViewMode(subscription) != 5) {
					icon += " mstrLink";
				}

				Tag span = td.addChild("SPAN");
				span.setCssClass(icon);
				// The icon cell carries the command "tgti" and the text cell carries "tgt", so the
				// two can be told apart.
				td.setAttribute("cmd", "tgti");
			} else {
				// Otherwise, create an image node
				renderIconInfo(td.getContent(), subscription, target);
			}

			td = row.addCell();
		}

		// Prepare a cell for the text
		td.setCssClass(this._cssPrefix + "ncsLIVText");

		td.setAttribute("cmd", "tgt");

		if (this.checkLevel(1024)) {
			Tag div = td.addChild("div");

			String titleCSS = this._cssPrefix + "ncsLIVName";

			if (this.isDhtml()) {
				// The name gets link styling and a "tgt" command only when the view mode is not 5
				// and the user has execute permission. The icon's link class checks only the view
				// mode.
				if (getViewMode(subscription) != 5
						&& this.hasExecutePermission(target)) {
					titleCSS += " ncsLIVNameLink";

					div.setAttribute("cmd", "tgt");
				}
				div.addTextChild(subscription.getName(), true);
			} else {
				renderSubscriptionName(div.getContent(), subscription);
			}

			div.setCssClass(titleCSS);
		}

		// Add address info unless the delivery mode has its own address
		if (checkLevel(512)
				&& !isDeliveryModeWithAddress()) {
			Tag descriptionDiv = td.addChild("div");
			renderAddressInfo(descriptionDiv.getContent(), subscription, target);
		}

		// Add timer info
		if (this.checkLevel(256)) {
			Tag scheduleDiv = td.addChild("div");
			renderScheduleInfo(scheduleDiv.getContent(), subscription, target);
		}

		if (checkLevel(4)) {
			// Add personalization info
			Tag personalizedDiv = td.addChild("div");
			renderPersonalizedInfo(personalizedDiv.getContent(), subscription,
					target);
		}

		// Add available actions
		Tag div = td.addChild("div");
		div.setCssClass(this._cssPrefix + "ncsLIVActions");
		renderActionInformation(div.getContent(), subscription, target);
	}

	public void renderSubscription(MarkupOutput output,
			WebSubscription subscription, WebObjectInfo target) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSubscription", new Object[] {
					output, subscription, target });
		}

		// create the table that will contain the current subscription
		TableTag itemTable = getSubscriptionItemTable(subscription);
		RowTag row = itemTable.addRow();

		generateSubscriptionItem(row, subscription, target);

		itemTable.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSubscription");
		}
	}

	public void renderSubscription(MarkupOutput output,
			WebSubscription subscription, WebObjectInfo target, int rowIndex) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSubscription", new Object[] {
					output, subscription, target });
		}

		// create the table that will contain the current subscription
		TableTag itemTable = getSubscriptionItemTable(subscription);

		// Add current row
		RowTag row = itemTable.addRow();

		WebSubscriptionDeliveryModeProperties properties = subscription
				.getDeliveryMode();
		int mode = properties.getMode();

		// personal view subscriptions also carry their personal view mode
		if (mode == 4096) {
			WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl personalViewProperties = (WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl) properties;
			// The idx value is "mode_rowIndex_personalViewMode". For example, rowIndex 3 gives
			// "4096_3_" followed by the personal view mode.
			row.setAttribute("idx", mode + "_" + rowIndex + "_"
					+ personalViewProperties.getPersonalViewMode());
		} else {
			// The idx value here is "mode_rowIndex", e.g. "8_0" for mode 8 at position 0.
			row.setAttribute("idx", mode + "_" + rowIndex);
		}

		generateSubscriptionItem(row, subscription, target);

		itemTable.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSubscription");
		}
	}

	public void renderActionInformation(MarkupOutput output,
			WebSubscription subscription, WebObjectInfo info) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderActionInformation",
					new Object[] { output, subscription, info });
		}

		// if editing is allowed, then show the link.
		if (this.checkLevel(32)
				&& isDisplayInfoAvailable(info) && canSubscribe(_deliveryMode)
				&& isEditSupported(subscription)) {
			if (shouldRenderAction(subscription, 1)) {
				renderEditInfo(output, subscription, info);
			}

			// A failure to read the personalized flag is logged and only suppresses the
			// personalization link. The edit link above has already been rendered.
			try {
				// edit personalization only for personalized subscriptions
				if (subscription.isPersonalized()
						&& shouldRenderAction(subscription, 2)) {
					renderEditPersonalizationInfo(output, subscription, info);
				}
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"renderActionInformation", e.getLocalizedMessage());
			}
		}

		// if remove is allowed, then show the link.
		if (this.checkLevel(16)
				&& shouldRenderAction(subscription, 4)) {
			renderRemoveInfo(output, subscription, info);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderActionInformation");
		}
	}

	public void renderIconInfo(MarkupOutput output,
			WebSubscription subscription, WebObjectInfo info) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderIconInfo", new Object[] {
					output, subscription, info });
		}
		// The early return below still runs the finally block, so the exit log is always written.
		try {
			// if display information was inaccessible, then quit
			if (!isDisplayInfoAvailable(info)) {
				return;
			}

			// get the execute event
			WebEvent event = null;

			// For HTML view-mode, we need specific feature to generate the
			// event, otherwise return null.
			int viewMode = getViewMode(subscription);
			// View mode 4 gets an execute link only when "document-execution" is available.
			// Otherwise the icon renders without an anchor.
			if (viewMode == 4) {
				if (this._sfb
						.isFeatureAvailable("document-execution")) {
					event = getExecuteEvent(subscription);
				}
			} else {
				event = getExecuteEvent(subscription);
			}

			Tag anchor = null;
			MarkupOutput contents = output;

			// if the execute event is available, then first render
			// the event
			if (null != event) {
				anchor = this.generateAnchor(event);

				// If HTML viewmode is not available, we use the export
				// function, the window to open is different; otherwise,
				// we follow the default
				if (viewMode == 4
						&& !isFeatureAvailable("document-html-view-mode")) {
					anchor.setAttribute("target", ExportBeanHelper
							.getExportAnchorTarget(this._bean));
				}
				contents = anchor.getContent();
			}

			// Render the img tag
			ImageTag img = this.getTagsFactory().newImageTag();
			img.setSrc(_imgBlank);
			img.setCssClass("mstrIcon-lg mstrIcon-lg-"
					+ this.getCssName(subscription));

			if (this.isDisplayInfoAvailable(info)) {
				img.setAttribute("title", info.getName());
			}

			// The image is written into the anchor's content before the anchor is rendered, so it
			// ends up inside the link.
			img.render(contents);

			if (null != anchor) {
				anchor.render(output);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "renderIconInfo");
			}
		}
	}

	public void renderNameInfo(MarkupOutput output,
			WebSubscription subscription, WebObjectInfo info) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderNameInfo",
					new Object[] { output, subscription, info });
		}

		// get the execute event
		WebEvent event = null;
		if (this.isDisplayInfoAvailable(info)) {
			if (this.getViewMode(subscription) == 4) {
				if (this._sfb
						.isFeatureAvailable("document-execution")) {
					event = getExecuteEvent(subscription);
				}
			} else {
				event = getExecuteEvent(subscription);
			}

			Tag anchor = null;

			MarkupOutput contents = output;

			// if the execute event is available, then first render
			// the event
			if (null != event) {
				anchor = this.generateAnchor(event);

				// If HTML viewmode is not available, we use the export
				// function, the window to open is different; otherwise,
				// we follow the default
				if (getViewMode(subscription) == 4
						&& !isFeatureAvailable("document-html-view-mode")) {
					anchor.setAttribute("target", "mstrExportWindow");
				}

				contents = anchor.getContent();
			}

			// set the contents of the td to the name of
			// the subscription
			Tag nameSpan = getTagsFactory().newSpanTag();
			nameSpan.addTextChild(info.getName(), true);
			nameSpan.render(contents);

			if (null != anchor) {
				anchor.render(output);
			}
		} // show a warning for missing objects.
		else {
			// Shown instead of the name when display info is unavailable.
			output.append(getDescriptor(639));
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderNameInfo");
		}
	}

	public void renderPersonalizedInfo(MarkupOutput output,
			WebSubscription subscription, WebObjectInfo info) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderPersonalizedInfo",
					new Object[] { output, subscription, info });
		}
		Tag label = getTagsFactory().newTag("label");

		// get the localized descriptor for the label
		String personalizedLabel = getDescriptor(1086);
		label.addTextChild(personalizedLabel);

		// render the label
		label.render(output);

		// If the flag cannot be read, an empty cell is written, so the label is never left without
		// a value span.
		Tag span = getTagsFactory().newSpanTag();
		try {
			if (subscription.isPersonalized()) {
				span.addTextChild(getDescriptor(219));
			} else {
				span.addTextChild(getDescriptor(218));
			}
		} catch (WebObjectsException webobjectsexception) {
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"renderPersonalizedInfo", webobjectsexception
							.getLocalizedMessage(), webobjectsexception);
			span.addTextChild(this.emptyCell());
		}

		span.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderPersonalizedInfo");
		}
	}

	public void renderScheduleInfo(MarkupOutput output,
			WebSubscription subscription, WebObjectInfo info) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderScheduleInfo", new Object[] {
					output, subscription, info });
		}

		Tag label = getTagsFactory().newTag("label");
		String scheduleLabel = getDescriptor(1085);
		label.addTextChild(scheduleLabel);
		label.render(output);

		Tag span = getTagsFactory().newSpanTag();
		// If the trigger cannot be read, the label is still followed by an empty value span.
		try {
			span.addTextChild(subscription.getTrigger().getName(), true);
		} catch (WebObjectsException webobjectsexception) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderScheduleInfo",
					webobjectsexception.getLocalizedMessage(),
					webobjectsexception);
			span.addTextChild(this.emptyCell());
		}
		span.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderScheduleInfo");
		}
	}

	public void renderAddressInfo(MarkupOutput output,
			WebSubscription subscription, WebObjectInfo info) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAddressInfo", new Object[] {
					output, subscription, info });
		}

		Tag label = getTagsFactory().newTag("label");
		// get the localized descriptor for the label
		String addressLabel = getDescriptor(1156);
		label.addTextChild(addressLabel);

		// render the label
		label.render(output);

		Tag span = getTagsFactory().newSpanTag();

		// Both a null address and a read failure produce an empty value span after the label.
		try {
			if (subscription.getAddress() != null) {
				span.addTextChild(subscription.getAddress().getName(),
						true);
			} else {
				span.addTextChild(this.emptyCell());
			}

		} catch (WebObjectsException webobjectsexception) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAddressInfo",
					webobjectsexception.getLocalizedMessage(),
					webobjectsexception);
			span.addTextChild(this.emptyCell());
		}
		span.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderAddressInfo");
		}
	}

	public void renderEditInfo(MarkupOutput output,
			WebSubscription subscription, WebObjectInfo info) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderEditInfo", new Object[] {
					output, subscription, info });
		}

		// Get the edit subscription event
		Tag anchor = null;

		// In DHTML mode only a span with a command attribute is emitted. Outside DHTML, a link
		// needs both an edit event and display info, and otherwise nothing is rendered.
		if (this.isDhtml()) {
			anchor = TagsFactory.getInstance().newSpanTag();
			anchor.setAttribute("cmd", "edit");
		} else {
			WebEvent event = getEditSubscriptionEvent();
			if ((event != null) && (isDisplayInfoAvailable(info))) {
				// Set the the id of the sub, and an action arg
				event.setArgumentValue(3001,
						subscription.getID());
				// Set the folder action arg to the edit mode
				event.setArgumentValue(
						256012,
						String.valueOf(2));

				// Set the anchor tag
				anchor = this.generateAnchor(event);
				// Save view state in client
				event.getSource().setDefaultStateLevel(1);
			}
		}

		// If anchor is not null, render the edit link
		if (anchor != null) {

			String editLabel = getDescriptor(1088);
			anchor.addTextChild(editLabel);
			anchor.render(output);

		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderEditInfo");
		}
	}

	public void renderEditPersonalizationInfo(MarkupOutput output,
			WebSubscription subscription, WebObjectInfo info) {
		Tag anchor = null;
		// Unlike the edit and remove links, a missing anchor here writes an empty cell instead of
		// nothing.
		if (isDhtml()) {
			anchor = TagsFactory.getInstance().newSpanTag();
			anchor.setAttribute("cmd", "psn");
		} else {
			anchor = this.generateEditPersonalizationInfoAnchor(
					subscription.getID(), info);
		}

		if (null != anchor) {
			String editPersonalizationLabel = getDescriptor(6073);
			anchor.addTextChild(editPersonalizationLabel);
			anchor.render(output);
		} else {
			output.append(this.emptyCell());
		}
	}

	public void renderRemoveInfo(MarkupOutput output,
			WebSubscription subscription, WebObjectInfo info) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderRemoveInfo", new Object[] {
					output, subscription, info });
		}
		Tag anchor = null;
		// Outside DHTML, the link is rendered only when the folder bean supplies the remove event.
		if (this.isDhtml()) {
			anchor = TagsFactory.getInstance().newSpanTag();
			anchor.setAttribute("cmd", "rmv");
		} else {
			WebEvent event = null;

			// Get the remove event
			event = this.getSubscriptionFolderBean().getWebEvent(128001);

			if (event != null) {
				// Set the the id of the sub
				event.setArgumentValue(128001,
						subscription.getID());

				// Set the anchor tag
				anchor = this.generateAnchor(event);
			}
		}

		// If anchor is not null, render the remove link
		if (null != anchor) {
			String removeLabel = getDescriptor(1087);
			anchor.addTextChild(removeLabel);
			anchor.render(output);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderRemoveInfo");
		}
	}

	public String getDescription() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDescription");
		}
		String description = "This transform renders the list of Narrowcast Subscriptions from a SubscriptionFolderBean as Large Icons.";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDescription", description);
		}
		return description;
	}

	@Override
	protected boolean isMultipleRecipientAndEditable(WebSubscription sub) {
		// This layout never treats a subscription as multi-recipient and editable.
		return false;
	}

	@Override
	protected void generateTargetNameProps(JsonGenerator generator,
			WebObjectInfo target) {
		// With a null target, no "tl" property is written.
		if (target != null) {
			generator.setProperty("tl", target.getName());
		}
	}
}
