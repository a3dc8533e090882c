/*
 * Renders subscriptions as an HTML table: one row per subscription, and one extra row per
 * recipient for subscriptions that qualify. renderList opens a form bound to the remove event,
 * builds the table through generateTable, generateColumnGroup, generateHeadersRow and
 * generateItems (which calls generateItem and generateRecipientRows), then writes the footer and
 * closes the form with its hidden inputs; renderEmptyList builds the same table without a form and
 * with a single spanning message cell. Which columns appear depends on checkLevel bits plus the
 * personal-view, address-mode and summary-page checks, and those conditions are repeated in the
 * column group, header row, item rows and getFieldCount, so all four must change together. In
 * DHTML mode the cells carry spans and "cmd" attributes for client script; otherwise they carry
 * anchors and checkboxes wired to web events.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeCacheProperties;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeProperties;
import com.ralrerix.web.objects.WebSubscriptionRecipient;
import com.ralrerix.web.objects.WebSubscriptionRecipientList;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;

/**
 * Generates the list of narrowcast subscriptions in the client application.
 * It uses a SubscriptionFolderBean object for the data and renders edit,
 * personalize and remove actions for each subscription.
 */
public class SubscriptionsListXHTMLTransform extends AbstractSubscriptionListTransform
												implements LayoutTransform {
	
	/**
	 * Fully qualified name passed as the source class to every entering, exiting and logp call in
	 * this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionsListXHTMLTransform";

	/**
	 * Level bit (0x0080, i.e. 128) that, when set, makes renderList and renderEmptyList add a
	 * thead holding the header row.
	 */
	public static final int LEVEL_HEADERS          = 0x0080;
	
	/**
	 * Cached remove event, filled lazily by getRemoveEvent; while the bean returns null, the
	 * lookup is repeated on each call.
	 */
	private WebEvent _removeEvent = null;
	
	/**
	 * Returns a non-empty summary only in 508 mode: content type 1 maps to one descriptor, and
	 * content type 4 picks a descriptor by delivery mode. For example, with 508 on, content type 4
	 * and _deliveryMode 64, the result is descriptor 14364; any other combination returns the
	 * empty string.
	 */
	public String getSummaryText() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getSummaryText");
		}
		
		// Stays empty when 508 mode is off or no case below matches, so callers always get a
		// non-null string from this implementation.
		String summary = "";
		
		if (is508()) {
			switch (getSubscriptionFolderBean().getContentType()) {
				case 1 :
					summary = getDescriptor(2829);
					
					break;
					
				case 4 :
				
					// Delivery modes not listed here, such as the personal view mode 4096, leave
					// the summary empty.
					switch (_deliveryMode) {
						
						case 1 :
							
							summary = getDescriptor(2830);
							
							break;
							
						case 2 :
							
							summary = getDescriptor(6005);
							
							break;
							
						case 4 :
							
							summary = getDescriptor(6007);
							
							break;
							
						case 16 :
							
							summary = getDescriptor(6008);
							
							break;
							
						case 64 :
							
							summary = getDescriptor(14364);
							
							break;
							
						case 128 :
							
							summary = getDescriptor(6006);
							
							break;
							
						case 8192 :
							
							summary = getDescriptor(11734);
							
							break;
							
						default:
							break;
					}
					
					break;
					
				default:
					break;
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getSummaryText", summary);
		}
		
		return summary;		
	}
	
	/**
	 * Builds the same table scaffolding as renderList but skips renderFormStart and renderFormEnd,
	 * and replaces the item rows with one cell that spans every column and holds the empty-list
	 * text.
	 */
	@Override
	public void renderEmptyList(MarkupOutput output){
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderEmptyList", output);
		}		
		
		renderTitle(output);
		
		String summary = getSummaryText();

		// Guards against subclasses whose getSummaryText returns null, so the summary attribute is
		// always set to a string.
		if (summary == null) {
			summary = "";
		}
		
		TableTag table = generateTable();
		table.setAttribute("summary", summary);
		table.addChild(generateColumnGroup());		
		
		if (checkLevel(LEVEL_HEADERS)) {
			// Passing a null collection makes generateHeadersRow put an empty cell in the remove
			// column instead of the remove button.
			table.addChild("thead").addChild(generateHeadersRow(null));
		}
		
		
		CellTag cell = table.addRow().addCell();
		
		// The span is the field count plus one; for example, a getFieldCount of 6 gives colspan
		// "7".
		cell.setColSpan(String.valueOf(getFieldCount()+1));
		
		Tag div = getTagsFactory().newDivTag();
		cell.addChild(div);
		div.addTextChild(getEmptyListDescriptor());
		
		table.render(output);
		
		renderFooter(output);
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderEmptyList");
		}				
	}
	
	/**
	 * Creates the outer table; the id includes the delivery mode, so mode 2 yields "ncsList2" and
	 * lists for different modes on one page get different ids. Border and padding are set to null,
	 * cell spacing to "0", and the CSS class is fixed.
	 */
	protected TableTag generateTable() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "generateTable");
		}		

		TableTag table = getTagsFactory().newTableTag();
			
		table.setId("ncsList" + _deliveryMode);
		table.setBorder(null);
		table.setCellPadding(null);
		table.setCellSpacing("0");
		table.setCssClass("mstrListView");
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "generateTable", table);
		}	
		
		return table;	
	}

	/**
	 * Emits one col per visible column, in the same order and under the same conditions as
	 * generateHeadersRow and generateItem. Bit 256 yields the owner column and, outside personal
	 * view, the schedule column; bit 512 yields the recipient column outside personal view and the
	 * address column when the delivery mode has no address. If the order here drifts from the row
	 * builders, the CSS classes land on the wrong columns.
	 */
	protected Tag generateColumnGroup() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "generateColumnGroup");
		}				
		

		Tag cg = getTagsFactory().newTag("colgroup");
		Tag col = null;
		
		if (checkLevel(1)) {
			col = cg.addChild("col");
			col.setCssClass(_cssPrefix+"typ");			
		}
		
		if (checkLevel(1024)) {
			col = cg.addChild("col");
			col.setCssClass(_cssPrefix+"nam");						
		}
		
		if (checkLevel(2)) {
			col = cg.addChild("col");
			col.setCssClass(_cssPrefix+"nam");						
		}
		
		if (checkLevel(256)) {
			col = cg.addChild("col");
			col.setCssClass(_cssPrefix+"own");						
		}
				
		if (checkLevel(256) && !isPersonalView()) {
			col = cg.addChild("col");
			col.setCssClass(_cssPrefix+"sch");									
		}
		
		if (checkLevel(512) && !isPersonalView()) {
			col = cg.addChild("col");
			col.setCssClass(_cssPrefix+"own");									
		}
		
		if (checkLevel(512) && !isDeliveryModeWithAddress()) {
			col = cg.addChild("col");
			col.setCssClass(_cssPrefix+"mra");									
		}
		
		if (checkLevel(4) && !isSummaryPage()) {						
			col = cg.addChild("col");
			col.setCssClass(_cssPrefix+"per");	
		}
		
		if (checkLevel(32)) {
			col = cg.addChild("col");
			col.setCssClass(_cssPrefix+"act");									
		}
		
		if (checkLevel(16)) {
			col = cg.addChild("col");
			col.setCssClass(_cssPrefix+"usb");						
		}
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "generateColumnGroup", cg);
		}		
		
		return cg;	
	}
	
	/**
	 * Delivery mode 4096 is treated as personal view, which drops the schedule and recipient
	 * columns everywhere.
	 */
	private boolean isPersonalView() {
		return _deliveryMode == 4096;
	}
	
	/**
	 * Adds a col-scoped header cell only when the given level bit is set, and otherwise returns
	 * null without touching the row. A desc of -1 leaves the span without text, and the sort flag
	 * decides whether renderSort writes its controls into the span for sortKey.
	 */
	private CellTag generateHeaderCell(RowTag row, int level, int desc, boolean sortOnToolit, int sortKey) {
		CellTag headerCell = null;
		if (checkLevel(level)) {
			headerCell = row.addCell();
			headerCell.setAttribute("scope", "col");
			Tag span = headerCell.addChild("SPAN");
			if(desc != -1) span.addTextChild(getDescriptor(desc));
			if(sortOnToolit) renderSort(span.getContent(), sortKey);
		}
		
		return headerCell;
	}

	/**
	 * Builds the header row cell by cell in the same order as generateColumnGroup and
	 * generateItem. The remove column's header becomes a submit button only when there is
	 * something to remove.
	 */
	protected RowTag generateHeadersRow(SimpleList collection) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "generateHeadersRow", new Object[]{collection});
		}				
			

		RowTag headersRow = getTagsFactory().newRowTag();		
		CellTag headerCell = null;
		// Bit 64 turns sort controls on or off for every sortable header at once.
		boolean showJumpList = checkLevel(64);

		// The icon column header holds only a non-breaking space and cannot be sorted.
		if (checkLevel(1)) {
			headerCell = headersRow.addCell();
			headerCell.setAttribute("scope", "col");
			headerCell.addTextChild("&nbsp;");
		}

		generateHeaderCell(headersRow, 1024, 5091, showJumpList, 256);
		generateHeaderCell(headersRow, 2, 5092, showJumpList, 16);
		generateHeaderCell(headersRow, 256, 60, showJumpList, 64);

		if (!isPersonalView()) {
			generateHeaderCell(headersRow, 256, 1085, showJumpList, 4);
			generateHeaderCell(headersRow, 512, 4361, showJumpList, 128);
		}

		if (!isDeliveryModeWithAddress()) {
			generateHeaderCell(headersRow, 512, 1156, showJumpList, 0);
		}

		if (!isSummaryPage()) {
			generateHeaderCell(headersRow, 4, 1086, showJumpList, 32);
		}
		
		// The actions column header never gets sort controls, whatever showJumpList is.
		generateHeaderCell(headersRow, 32, 762, false, -1);
		
		if (checkLevel(16)) {
			headerCell = headersRow.addCell();
			headerCell.setAttribute("scope", "col");
			headerCell.setCssClass("mstrTitle-button");

			// The button is shown only when the remove event exists and the collection holds at
			// least one item; a null collection, as passed by renderEmptyList, always gives the
			// empty cell.
			if (getRemoveEvent() ==  null || collection == null || collection.size() == 0) {
				// render empty cell when there is nothing to remove
				headerCell.addTextChild(emptyCell());
			} else {
				InputTag inputTag = null;	
				// The submit input is named after the remove event's ID, so pressing it submits
				// the surrounding form opened by renderFormStart for that event.
				inputTag = HTMLHelper.newInputSubmit(String.valueOf(getRemoveEvent().getID()), getDescriptor(1087), newNamespaceEncoder());
				inputTag.setCssClass("mstrButton");
				inputTag.render(headerCell.getContent());				
			}
		}

		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "generateHeadersRow", headersRow);
		}		
				
		return headersRow;	

	}

	/**
	 * Turns the collection into row tags and returns null, not an empty array, when no row was
	 * produced; renderList checks for null before adding rows. Entries that are not
	 * WebSubscription count toward the item limit but produce no row and do not advance the index.
	 */
	protected RowTag[] generateItems(SimpleList collection){
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "generateItems", collection);
		}				
		
		RowTag[] items = null;
		ArrayList itemsArray = new ArrayList();
		RowTag item = null;
		
		int index = 0;
		WebSubscription curSubscription = null;
		WebObjectInfo curObjectInfo = null;
		
		int size = 0;
		
		
		int collectionSize = collection.size();
		// A negative _maxItemCount means no limit. For example, 30 items with a limit of 20 give
		// size 20, and 30 items with a limit of -1 give size 30.
		size = (_maxItemCount < 0 || collectionSize <= _maxItemCount ? collectionSize : _maxItemCount);
				
		for (int i=0; i<size; i++) {			
			if (collection.item(i) instanceof WebSubscription) {
				curSubscription = (WebSubscription)collection.item(i);
				curObjectInfo = getSubscriptionTarget(curSubscription);
										
				// The running index, not the loop counter i, goes to generateItem; it drives the
				// "band" class and the idx attribute.
				item = generateItem(index, curSubscription, curObjectInfo);
				
				if ( item != null ) {
					itemsArray.add(item);

					// The idx value is "mode_index", with "_personalViewMode" appended for mode
					// 4096; for example, mode 2 at index 3 gives "2_3". For mode 4096 the delivery
					// mode object is cast to the personal-view implementation to read that extra
					// part.
					if (isDhtml()) {
						//the attribute "idx" tells the client script which subscription the row belongs to
						WebSubscriptionDeliveryModeProperties deliveryMode = curSubscription.getDeliveryMode();
						int mode = deliveryMode.getMode();
						if (mode == 4096) {
							int personalViewMode = ((WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl)deliveryMode).getPersonalViewMode();
							item.setAttribute("idx", String.valueOf(mode) + "_" + String.valueOf(index) + "_" + personalViewMode);
						} else {
							item.setAttribute("idx", String.valueOf(mode) + "_" + String.valueOf(index));
						}
					}
					// Recipient rows also use up index values, so a subscription at index 3 with
					// two recipient rows leaves index at 6 for the next subscription, which
					// changes its banding parity.
					index++;
					//add one row per recipient of a multiple recipient subscription
					if ( isMultipleRecipientAndEditable(curSubscription) ) {
						index = generateRecipientRows(itemsArray,  index, curSubscription, curObjectInfo);
					}
				}
			}
		}
		
		if (itemsArray.size() > 0) {
			items = (RowTag[])itemsArray.toArray(new RowTag[itemsArray.size()]);
		}
			
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "generateItems", items);
		}		
		
		return items;
				
	}
	
	/**
	 * Position of the cell that holds the recipient icon and name in a recipient row; with 5,
	 * cells 0 through 5 are created and cell 5 gets the content. Subclasses can override it to
	 * line up with their own columns.
	 */
	protected int getRecipientCellIndex() {
		return 5;
	}
	
	/**
	 * In DHTML mode, writes a span whose CSS class is chosen by contact type; otherwise it
	 * delegates to the address component helper, which renders an image with a localized title.
	 */
	private void renderRecipientImages(Tag cell, WebSubscriptionRecipient recipient) {
		if (isDhtml()) {
			Tag span = cell.addChild(TagsFactory.getInstance().newSpanTag());
			try {
				switch(recipient.getContact().getContactType()){
				case 2:
				case 8: 
				case 32: 
					span.setCssClass("mstrNCSContactGroup");
					break;
				case 1:
					span.setCssClass("mstrNCSContact");
					break;
				// Contact type 4 gets the address class only when showAddress allows it; otherwise
				// it falls through to the default user class.
				case 4:
					if(SubscriptionWidgetAddressComponentTypes.showAddress(recipient)) {
						span.setCssClass("mstrNCSAddress");
						break;
					}
				default:
					span.setCssClass("mstrNCSUser");
					break;
				}

			} catch (WebObjectsException e) {
				// If the contact type cannot be read, the warning is logged and the span is left
				// without a class.
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"renderRecipientImages", e.getLocalizedMessage());
			}
		} else {
			String imageName = SubscriptionWidgetAddressComponentTypes
					.getRecipientImageName(recipient);
			int recipientTitle = SubscriptionWidgetAddressComponentTypes
					.getRecipientTitleDescriptor(recipient);
			SubscriptionWidgetAddressComponentTypes.renderRecipientImage(cell,
					imageName, getAppContext().getResourcesFolder("Image"),
					getDescriptor(recipientTitle));
		}
	}
	
	/**
	 * True only when the list's delivery mode is 64 and the subscription's cache properties report
	 * a shortcut cache type. Callers use it to suppress the personalized mark and the
	 * personalization action.
	 */
	private boolean isLibraryCache(WebSubscription curSubscription) {
		if (_deliveryMode == 64) {
			WebSubscriptionDeliveryModeCacheProperties deliveryMode = (WebSubscriptionDeliveryModeCacheProperties) curSubscription.getDeliveryMode();
			return deliveryMode.isShortcutCacheType();
		}
		return false;
	}
		
	/**
	 * Appends one row per non-null recipient to itemsArray and returns the advanced index. Each
	 * row's idx is the delivery mode plus the current running index; for example, after a main row
	 * at index 3, the first recipient gets "mode_4". In DHTML mode the rows start hidden.
	 */
	protected int generateRecipientRows(ArrayList itemsArray, int index, WebSubscription curSubscription, WebObjectInfo curObjectInfo) {
		WebSubscriptionRecipientList recipients = curSubscription.getRecipients();
		
		if (recipients != null) {
			WebSubscriptionRecipient curRecipient = null;
			int recipientSize = recipients.size();
			
			for (int j=0; j< recipientSize; j++) {				
				curRecipient = recipients.get(j);
				
				if (curRecipient != null) {					
					RowTag recipientRow = getTagsFactory().newRowTag();
					//the attribute "idx" tells the client script which subscription the row belongs to
					recipientRow.setAttribute("idx", String.valueOf(curSubscription.getDeliveryMode().getMode()) + "_" + String.valueOf(index));
					
					CellTag contactCell = null;

					// Creates getRecipientCellIndex()+1 cells and keeps only the last one, so the
					// leading cells stay empty under the main row's earlier columns.
					for (int k = 0; k <= getRecipientCellIndex(); k++) {
						contactCell = recipientRow.addCell();
					}
					renderRecipientImages(contactCell, curRecipient);
					contactCell.getContent().append("&nbsp;&nbsp;");
					contactCell.getContent().appendHtml(curRecipient.getContact().getName());
					
					
					// The address, personalize, edit and remove cells use the same conditions as
					// generateItem, so the recipient row keeps the same column count as its parent
					// row.
					if (checkLevel(512) && !isDeliveryModeWithAddress()) {
						addRecipientAddress(curRecipient, recipientRow);
					}
					
					// personalize cell
					if (checkLevel(4) && !isSummaryPage()) {
						CellTag ppCell = recipientRow.addCell();
						if (!isLibraryCache(curSubscription) && isSubscriptionPersonalized(curSubscription, curObjectInfo)) {
							ppCell.setCssClass(_cssPrefix+"checked");
						}
						renderPersonalizedInfo(ppCell.getContent(), curSubscription, curObjectInfo);
					}
					
					// edit cell
					if (checkLevel(32)) {
						CellTag actionCell = recipientRow.addCell();
						// Actions on a recipient row use the recipient's own subscription ID
						// rather than the parent subscription's ID.
						renderEditInfo(actionCell.getContent(), curRecipient.getSubscriptionID(), curObjectInfo);
						
						try {
							// If reading the personalized flag fails, the warning is logged and
							// the cell keeps only the edit control.
							if (!isLibraryCache(curSubscription) && curSubscription.isPersonalized()) {
								renderEditPersonalizationInfo(actionCell.getContent(), curRecipient.getSubscriptionID(), curObjectInfo);
							}
						} catch (WebObjectsException e) {
							Log.logger.logp(Level.WARNING, CLASS_NAME, "generateRecipientRows", e.getLocalizedMessage());
						}
					}
					
					// remove cell
					if (checkLevel(16)) {
						CellTag removeCell = recipientRow.addCell();
						renderRemoveInfo(removeCell.getContent(), curRecipient.getSubscriptionID(), curObjectInfo);
					}					
					if(isDhtml()){
						// The inline style hides the row only for DHTML output; non-DHTML pages
						// show recipient rows directly.
						recipientRow.setStyle("display:none");
					}
					itemsArray.add(recipientRow);
					index++;
				}
			}
		}
		
		return index;
	}

	/**
	 * Always adds the address cell, even when there is no location or address or reading it
	 * throws, so the row's column count does not change.
	 */
	private void addRecipientAddress(WebSubscriptionRecipient curRecipient, RowTag recipientRow) {
		CellTag addressCell = recipientRow.addCell();
	
		try {
			if (curRecipient.getLocation() != null && curRecipient.getLocation().getAddress() != null) {
				addressCell.addTextChild(curRecipient.getLocation().getAddress().getName(), true);
			}
		} catch(WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "addRecipientAddress", e.getLocalizedMessage());
		}
	}

	/**
	 * Builds one subscription row with cells in column-group order. Action cells are added
	 * whenever their level bit is set, even if they end up empty, so columns stay aligned.
	 */
	protected RowTag generateItem(int index, WebSubscription curSubscription, WebObjectInfo curObjectInfo){
		RowTag item = getTagsFactory().newRowTag();		

			if (checkLevel(1)) {
				renderIconInfo(item.addCell().getContent(), curSubscription, curObjectInfo);
			}
			
			if (checkLevel(1024)) {
				CellTag nameCell = item.addCell();
				// In DHTML mode the name is plain text, and it becomes a client-script link
				// ("cmd"="tgt") only when the view mode is not 5 and execute permission is
				// present.
				if (isDhtml()) {
					nameCell.addTextChild(curSubscription.getName(), true);
					if (getViewMode(curSubscription) != 5 && hasExecutePermission(curObjectInfo)) {
						nameCell.setCssClass("mstrLink");
						//Pass the command to client script.
						nameCell.setAttribute("cmd", "tgt");
					}
				} else {
					renderSubscriptionName(nameCell.getContent(), curSubscription);
				}
			}
			
			if (checkLevel(2)) {
				renderNameInfo(item.addCell().getContent(), curSubscription, curObjectInfo);
			}
			
			if (checkLevel(256)) {
				renderOwnerInfo(item.addCell().getContent(), curSubscription);
			}
			
			if (checkLevel(256) && !isPersonalView()) {
				renderScheduleInfo(item.addCell().getContent(), curSubscription, curObjectInfo);
			}		
			
			if (checkLevel(512) && !isPersonalView()) {
				renderRecipientInfo(item.addCell().getContent(), index, curSubscription);
			}		
			
			if (checkLevel(512) && !isDeliveryModeWithAddress()) {
				renderAddressInfo(item.addCell().getContent(), curSubscription, curObjectInfo);
			}
			
			if (checkLevel(4) && !isSummaryPage()) {				
				CellTag ppCell = item.addCell();
				if (!isLibraryCache(curSubscription) && isSubscriptionPersonalized(curSubscription, curObjectInfo)) {
					ppCell.setCssClass(_cssPrefix+"checked");
				}
				renderPersonalizedInfo(ppCell.getContent(), curSubscription, curObjectInfo);
			}
			
			if (checkLevel(32)) {
				CellTag actionCell = item.addCell();

				boolean isAlertingSubscription = curSubscription.isAlertingSubscription();
				// The edit and personalize controls appear only when subscribing is allowed for
				// this mode and edit is supported; otherwise the actions cell is added but left
				// empty.
				if (canSubscribe(_deliveryMode, isAlertingSubscription) && isEditSupported(curSubscription)) {
					
					if (shouldRenderAction(curSubscription, 1)) {
						renderEditInfo(actionCell.getContent(), curSubscription, curObjectInfo);
					}

					try {
						 if (!isLibraryCache(curSubscription) && curSubscription.isPersonalized()
								 	&& shouldRenderAction(curSubscription, 2)) {
							renderEditPersonalizationInfo(actionCell.getContent(), curSubscription,
									curObjectInfo);
						}
					} catch (WebObjectsException e) {
						Log.logger.logp(Level.WARNING, CLASS_NAME, "generateItem", e.getLocalizedMessage());
					}
				}
			}
			
			if (checkLevel(16)) {
				CellTag removeCell = item.addCell();
				// The remove cell is always added when bit 16 is set, but the checkbox is written
				// only when the remove action is allowed for this subscription.
				if (shouldRenderAction(curSubscription, 4)) {
					renderRemoveInfo(removeCell.getContent(), curSubscription, curObjectInfo);
				}
			}			

			// Odd indexes, such as 1 and 3, get the "band" class, which gives alternate rows their
			// striping.
			if (index%2 != 0) {
				item.setCssClass("band"); 
			}
	
		return item;	
	}
	/**
	 * @deprecated
	 */
	@Deprecated
	protected RowTag generateItem(WebSubscription curSubscription, WebObjectInfo curObjectInfo){
		// Unlike the indexed overload, this variant has no name column and no banding, always
		// shows schedule and recipient columns, skips the edit-permission checks, and in 508 mode
		// never sets the checked class.
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "generateItem", new Object[]{curSubscription, curObjectInfo});
		}				
			
		RowTag item = getTagsFactory().newRowTag();		
		CellTag contentCell = null;
		
			if (checkLevel(1)) {
				renderIconInfo(item.addCell().getContent(), curSubscription, curObjectInfo);
			}
						
			if (checkLevel(2)) {
				renderNameInfo(item.addCell().getContent(), curSubscription, curObjectInfo);
			}
			
			if (checkLevel(256)) {
				renderOwnerInfo(item.addCell().getContent(), curSubscription);
			}
			
			if (checkLevel(256)) {
				renderScheduleInfo(item.addCell().getContent(), curSubscription, curObjectInfo);
			}		
			
			if (checkLevel(512)) {
				renderRecipientInfo(item.addCell().getContent(), curSubscription);
			}		
			
			if (checkLevel(4) && !isSummaryPage()) {				
				CellTag ppCell = item.addCell();
				if (!isLibraryCache(curSubscription) && !is508() && isSubscriptionPersonalized(curSubscription, curObjectInfo)) {
					ppCell.setCssClass(_cssPrefix+"checked");
				}
				renderPersonalizedInfo(ppCell.getContent(), curSubscription, curObjectInfo);
			}
			
			if (checkLevel(32)) {
				CellTag actionCell = item.addCell();
				renderEditInfo(actionCell.getContent(), curSubscription, curObjectInfo);
				
				try {
					 if (!isLibraryCache(curSubscription) && curSubscription.isPersonalized()) {
						renderEditPersonalizationInfo(actionCell.getContent(), curSubscription,
								curObjectInfo);
					}
				} catch (WebObjectsException e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "generateItem", e.getLocalizedMessage());
				}
			}
			
			if (checkLevel(16)) {
				contentCell = item.addCell();
				renderRemoveInfo(contentCell.getContent(), curSubscription, curObjectInfo);
			}			

		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "generateItem", item);
		}		
	
		return item;	
	}

	/**
	 * Writes no markup apart from logging; renderList and renderEmptyList still call it, so a
	 * subclass can place a title above the table.
	 */
	public void renderTitle(MarkupOutput output){
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderTitle", output);
		}					
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderTitle");
		}
	}
	
	/**
	 * The order matters: the form is opened before the table so the remove checkboxes and the
	 * header submit button fall inside it, and renderFormEnd runs last to add the hidden event
	 * inputs and the closing tag.
	 */
	@Override
	public void renderList(MarkupOutput output, SimpleList collection){
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderList", new Object[]{output, collection});
		}				
			
		
		renderFormStart(output);

		renderTitle(output);
		
		
		String summary = getSummaryText();

		if (summary == null) {
			summary = "";
		}
		
		TableTag table = generateTable();
		table.setAttribute("summary", summary);
		table.addChild(generateColumnGroup());		
		
		if (checkLevel(LEVEL_HEADERS)) {
			table.addChild("thead").addChild(generateHeadersRow(collection));
		}
		
		
		// When generateItems returns null, the table holds only the column group and, if enabled,
		// the header row.
		RowTag[] items = generateItems(collection);
			
		if ( items != null ) {
			for (int i=0; i < items.length; i++) {
				table.addChild(items[i]);
			}	
		}
		
		table.render(output);
		
		renderFooter(output);
		
		renderFormEnd(output);
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderList");
		}		
	}
	
	/**
	 * Writes nothing when display info for the target is unavailable. For output format 4 it
	 * renders a blank image with the icon class and a tooltip as alt text; otherwise it renders a
	 * span with the icon class and, when a visualization class resolves, a nested overlay span.
	 * The finally block logs the exit on the early return too.
	 */
	public void renderIconInfo(MarkupOutput output, WebSubscription curSubscription, WebObjectInfo curObjectInfo){
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderIconInfo", new Object[]{output, curSubscription, curObjectInfo}); 
		}				
		
		try {
			if (!isDisplayInfoAvailable(curObjectInfo)) {
				 
			    return;
			}
			
			String cssName = getCssName(curSubscription);
			
			if ( getAppContext().getCurrentPage().getOutputFormat() == 4 ) {
	            ImageTag imageTag = getTagsFactory().newImageTag();
	            imageTag.setSrc(_imgBlank);
				if (cssName != null && cssName.length() > 0) {
					imageTag.setCssClass("mstrIcon-lv mstrIcon-lv-" + cssName);
				}	
				imageTag.setAttribute("alt", getImageTooltip(curObjectInfo));
				imageTag.setAttribute("title", "");
				imageTag.render(output);
	        } else {
	        	String visualizationCSS = resolveCSSByVisualization(curObjectInfo);
				Tag iconTag = getTagsFactory().newSpanTag();
				iconTag.setCssClass("mstrIcon-lv mstrIcon-lv-" + cssName);
				if (!StringUtils.isEmpty(visualizationCSS)) {
					Tag overlayIconTag = iconTag.addChild("span");
					overlayIconTag.setCssClass(visualizationCSS);
				}
				iconTag.render(output);
	        }
		} finally {
			if(Log.logger.isLoggable(Level.FINE)){
				Log.logger.exiting(CLASS_NAME, "renderIconInfo");
			}					
		}
	}
	
	/**
	 * Returns the visualization list name for the object's visualization view mode when the
	 * "visualizations-supported" feature is on, and an empty string otherwise.
	 */
	private String resolveCSSByVisualization(WebObjectInfo curObjectInfo){
		String cssStr = "";
		if (isFeatureAvailable("visualizations-supported")) {
			cssStr = getAppContext().getPageManager().getVisualizations().getVisualizationListName(curObjectInfo.getVisualizationViewMode());
		} 
		return cssStr;
	}
	
	/**
	 * Returns "avm" when the object's default view media mode is 2048 or 8192, and an empty string
	 * for any other mode.
	 */
	private String resolveCSSbyRunMode(WebObjectInfo curObjectInfo) {
		String cssStr = "";
		switch(curObjectInfo.getViewMediaSettings().getDefaultMode()){
		case 2048:
		case 8192:
			cssStr = "avm";
			break;
        default:
			break;
		}
		return cssStr;
	}

	/**
	 * Writes the display name as HTML when display info is available, and a localized
	 * "Unavailable" text otherwise.
	 */
	public void renderNameInfo(MarkupOutput output, WebSubscription curSubscription, WebObjectInfo curObjectInfo){
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderNameInfo", new Object[]{output, curSubscription, curObjectInfo}); 
		}				

		if (isDisplayInfoAvailable(curObjectInfo)) {
			output.appendHtml(getDisplayNameInfo(curObjectInfo, curSubscription));
		} else {
			output.append(getDescriptor(639)); // Unavailable
		}
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderNameInfo");
		}								
	}
	
    /**
     * For alerting subscriptions whose alert content has a different ID from the target (compared
     * ignoring case), it fills the descriptor 4710 template instead of returning the plain name.
     * "###" is replaced before "##"; the other order would consume two of the three hashes. For
     * example, "A ### B ##" with section "S" and object "O" becomes "A S B O".
     */
    private String getDisplayNameInfo(WebObjectInfo curObjectInfo, WebSubscription curSubscription) {
        String name = curObjectInfo.getName();
        
        if (curSubscription.isAlertingSubscription()) {
            //Get the section document.
            WebObjectInfo sectionDoc = curSubscription.getContentForAlert();
            if (sectionDoc.getID().equalsIgnoreCase(curObjectInfo.getID()) ) {
               return name; 
            }
            
            String tooltip = getDescriptor(4710);

            //replace the section name  
            name = StringUtils.replaceString(tooltip, "###", sectionDoc.getName());
            
            //replace the objectInfo name
            name = StringUtils.replaceString(name, "##", curObjectInfo.getName());
        }
        return name;
    }

	/**
	 * Writes the owner's display name, "--" when there is no owner, or an empty cell when reading
	 * the owner throws.
	 */
	public void renderOwnerInfo(MarkupOutput output, WebSubscription curSubscription){
		
		try {
			if (curSubscription.getOwner() != null ) {
				output.appendHtml(curSubscription.getOwner().getDisplayName());
			} else {
				output.appendHtml("--");
			}
		} catch (WebObjectsException e) {
			output.append(emptyCell());
		}
	}

	/**
	 * Checks the first recipient and the subscription in this order: a contact type of 16777216
	 * shows the all-users descriptor, with its default text as fallback; subscription type 1 shows
	 * the current session user's display name; when the current user owns the subscription, it
	 * shows a DHTML expand span (cmd "mult") before a descriptor; otherwise it shows the first
	 * recipient's contact name. Any WebObjectsException gives an empty cell.
	 */
	public void renderRecipientInfo(MarkupOutput output, int index, WebSubscription curSubscription) {
		try
        {
			WebSubscriptionRecipientList recipients = curSubscription.getRecipients();
			if (recipients.get(0).getContact().getContactType() == 16777216){
			    output.appendHtml(getDescriptor(16131, "All Library users"));
			} else if (curSubscription.getSubscriptionType() == 1) { 
				output.appendHtml(getSubscriptionFolderBean().getSessionInfo().getFactory().getIServerSession().getUserInfo().getDisplayName());
			} else if (isCurrentUserSubscriptionOwner(curSubscription)) {
				if (isDhtml()){
					Tag collapseExpandTag = TagsFactory.getInstance().newSpanTag();
					// expand symbol for the recipient rows
					collapseExpandTag.setCssClass("ncsExpand");
					collapseExpandTag.setAttribute("cmd", "mult");
					collapseExpandTag.render(output);
				}
				output.appendHtml("  "+getDescriptor(3574));
			} else {
				output.appendHtml(curSubscription.getRecipients().get(0).getContact().getName());
			}
		} catch (WebObjectsException e) {
			output.append(emptyCell());
		} 
	}
	
	/**
	 * @deprecated
	 */
	@Deprecated
	public void renderRecipientInfo(MarkupOutput output, WebSubscription curSubscription) {
		try
        {
			// Same cascade as the indexed overload, but without the all-users check or the expand
			// span.
			if (curSubscription.getSubscriptionType() == 1) { 
				output.appendHtml(getSubscriptionFolderBean().getSessionInfo().getFactory().getIServerSession().getUserInfo().getDisplayName());
			} else if (isCurrentUserSubscriptionOwner(curSubscription)) {
				output.appendHtml(getDescriptor(3574));
			} else {
				output.appendHtml(curSubscription.getRecipients().get(0).getContact().getName());
			}
		} catch (WebObjectsException e) {
			output.append(emptyCell());
		} 
	}	
	
	/**
	 * Writes the personalized text only in 508 mode; otherwise it writes an empty cell and relies
	 * on the "checked" class that callers set on the cell.
	 */
	public void renderPersonalizedInfo(MarkupOutput output, WebSubscription curSubscription, WebObjectInfo curObjectInfo){
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderPersonalizedInfo", new Object[]{output, curSubscription, curObjectInfo}); 
		}				
			
		if (is508() && isSubscriptionPersonalized(curSubscription, curObjectInfo)) {
			output.append(getDescriptor(219));
		}
		else {
			output.append(emptyCell());	
		}
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderPersonalizedInfo");			
		}						
	}
	
	/**
	 * The result depends only on the subscription's isPersonalized flag; a WebObjectsException is
	 * logged with its stack trace and yields false.
	 */
	public boolean isSubscriptionPersonalized(WebSubscription curSubscription, WebObjectInfo curObjectInfo){
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "isSubscriptionPersonalized", new Object[]{curSubscription, curObjectInfo}); 
		}								

		boolean valid = false;
		
		try {
			if (curSubscription.isPersonalized()) {
				valid = true;
			}
		} catch(WebObjectsException e){
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isSubscriptionPersonalized", e.getLocalizedMessage(), e);
		}

		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "isSubscriptionPersonalized", String.valueOf(valid));
		}								

		return valid;
	}

	/**
	 * Writes the trigger name, wrapped in the descriptor 6002 template for alerting subscriptions,
	 * then a warning icon if the schedule is invalid; on exception it logs and writes an empty
	 * cell.
	 */
	public void renderScheduleInfo(MarkupOutput output, WebSubscription curSubscription, WebObjectInfo curObjectInfo){
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderScheduleInfo", new Object[]{output, curSubscription, curObjectInfo}); 
		}				
			
		try {
            String text = curSubscription.getSubscriptionTrigger().getName();
            
			if (curSubscription.isAlertingSubscription()) {                
			    text = StringUtils.replaceString(getDescriptor(6002), "##" , text);
			}
			output.appendHtml(text);
			renderScheduleWarning(output, curSubscription);
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderScheduleInfo", e.getLocalizedMessage(), e);
			output.append(emptyCell());
		}
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderScheduleInfo");
		}								
	}
	
	/**
	 * For an invalid schedule, renders an error-styled span whose title is descriptor 9026 with
	 * every "#" replaced by the schedule name. Exceptions are swallowed, so the warning is simply
	 * left out.
	 */
	private void renderScheduleWarning(MarkupOutput output, WebSubscription curSubscription) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderScheduleWarning", new Object[]{output, curSubscription}); 
		}								
		try {
			if (curSubscription.isInvalidSchedule()) {
				String scheduleName = curSubscription.getSubscriptionTrigger().getName();
				Tag span = getTagsFactory().newSpanTag();
	            span.setCssClass("mstrIconPromptError prompt-error-description");
	            span.setStyle("padding-left: 20px;");
	            span.setAttribute("title", getDescriptor(9026).replace("#", scheduleName));
	            span.render(output);
			}
		} catch (WebObjectsException e) { 
            //nothing to do here
		}		
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderScheduleWarning");
		}								

	}
	
	/**
	 * Shows the subscription address only for subscription type 1 or when the current user is not
	 * the owner; owners of other subscriptions, a missing address, or an exception all give an
	 * empty cell.
	 */
	public void renderAddressInfo(MarkupOutput output, WebSubscription curSubscription, WebObjectInfo curObjectInfo){
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderAddressInfo", new Object[]{output, curSubscription, curObjectInfo}); 
		}				
		
		try {
			if (curSubscription.getSubscriptionType() == 1 || !isCurrentUserSubscriptionOwner(curSubscription)) {
				if (curSubscription.getAddress() != null) {
					output.appendHtml(curSubscription.getAddress().getName());
				}
				else {
					output.append(emptyCell());
				}
			}
			else {
				output.append(emptyCell());
			}
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAddressInfo", e.getLocalizedMessage(), e);
			output.append(emptyCell());
		}

		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderAddressInfo");
		}										
	}

	/**
	 * Delegates to the ID-based overload using the subscription's ID.
	 */
	public void renderEditInfo(MarkupOutput output, WebSubscription curSubscription, WebObjectInfo curObjectInfo){
		renderEditInfo(output, curSubscription.getID(), curObjectInfo);
	}
	
	/**
	 * In DHTML mode, writes a span with cmd "edit" for client script. Otherwise it needs an edit
	 * event and available display info: it stores the subscription ID (argument 3001) and "2"
	 * (argument 256012) on the event, then builds the anchor from it. The arguments must be set
	 * before generateAnchor, because the event is reused for every row and its values are
	 * overwritten each time.
	 */
	public void renderEditInfo(MarkupOutput output, String subscriptionID, WebObjectInfo curObjectInfo){

		if (isDhtml()) {
			Tag editTag = TagsFactory.getInstance().newSpanTag();
			editTag.setCssClass(_cssPrefix+"mstrIcon-tb" + " " + "ncsEdit");
			editTag.setAttribute("cmd", "edit");
			editTag.render(output);
			
		} else {		
			WebEvent editEvent = getEditSubscriptionEvent();
			if (editEvent != null && isDisplayInfoAvailable(curObjectInfo)) {
				editEvent.setArgumentValue(3001, subscriptionID);
	
				try{
					// A failure to set this argument is only logged; the anchor is still generated
					// from the remaining arguments.
					editEvent.setArgumentValue(256012, String.valueOf(2));
				} catch (Exception e){
					Log.logger.logp(Level.WARNING, CLASS_NAME, "renderEditInfo", "Could not get the address for subscription", e);
				}
	
				Tag anchorTag = generateAnchor(editEvent);
				Tag wizlessIconTag =  null;
				
				// Output format 4 gets an image icon with alt text; other formats get a span with
				// a title.
				if ( getAppContext().getCurrentPage().getOutputFormat() == 4 ) {
					wizlessIconTag = getTagsFactory().newImageTag();
					((ImageTag)wizlessIconTag).setAlt(getDescriptor(1088));
					((ImageTag)wizlessIconTag).setSrc(getResourcesFolder("Image") + "tbDesignAcc.gif");
				} else {
					wizlessIconTag = getTagsFactory().newSpanTag();
			        ((Tag)wizlessIconTag).setAttribute("title", getDescriptor(1088));
				}
	
				anchorTag.addChild(wizlessIconTag);		
				
				anchorTag.setAttribute("title", getDescriptor(1088));
				wizlessIconTag.setCssClass(_cssPrefix+"mstrIcon-tb");
				wizlessIconTag.setId("tbEdit");
	
				anchorTag.render(output);
				
			} else {			
				output.append(emptyCell());
			}
		}
	}

	public void renderEditPersonalizationInfo(MarkupOutput output, WebSubscription curSubscription, WebObjectInfo curObjectInfo){	
		renderEditPersonalizationInfo(output, curSubscription.getID(), curObjectInfo);
	}

	/**
	 * In DHTML mode, writes a span with cmd "psn". Otherwise it wraps an icon span in the anchor
	 * from generateEditPersonalizationInfoAnchor, and writes an empty cell when that returns null.
	 */
	public void renderEditPersonalizationInfo(MarkupOutput output, String subscriptionID, WebObjectInfo curObjectInfo){	
		if (isDhtml()) {
			Tag personalizeTag = getTagsFactory().newSpanTag();
			personalizeTag.setCssClass("mstrIcon-tb" + " " + "ncsPsn");
			personalizeTag.setAttribute("cmd", "psn");
			personalizeTag.render(output);
			
		} else {
			Tag anchorTag = generateEditPersonalizationInfoAnchor(subscriptionID, curObjectInfo);
			Tag wizlessIconTag =  null;
			
			if (anchorTag != null) {
	            anchorTag.setAttribute("title", getDescriptor(6073));
				wizlessIconTag = getTagsFactory().newSpanTag();
				wizlessIconTag.setId("tbPersonalization");
				anchorTag.addChild(wizlessIconTag);		
				wizlessIconTag.setCssClass("mstrIcon-tb");
				wizlessIconTag.setAttribute("title", getDescriptor(6073));
	            anchorTag.render(output);
			} else {			
				output.append(emptyCell());
			}
		}
	}
		
	public void renderRemoveInfo(MarkupOutput output, WebSubscription curSubscription, WebObjectInfo curObjectInfo){
		renderRemoveInfo(output, curSubscription.getID(), curObjectInfo);
	}

	/**
	 * With no remove event it writes an empty cell. In DHTML mode it writes a bare checkbox tagged
	 * cmd "chk"; otherwise the checkbox is named after the event's 128001 argument and carries the
	 * subscription ID, unchecked, so the form submits only the IDs the user has checked.
	 */
	public void renderRemoveInfo(MarkupOutput output, String subscriptionID, WebObjectInfo curObjectInfo){	
		if (getRemoveEvent() == null) {
			// render empty cell when there is no remove event
			output.append(emptyCell());
		} else {
			InputTag removeInput = null;
			if (isDhtml()) {
				removeInput = TagsFactory.getInstance().newInputCheckTag();
				//Pass the command to client script.
				removeInput.setAttribute("cmd", "chk");
			} else {			
				removeInput = HTMLHelper.newInputCheck(getRemoveEvent().getArgumentName(128001), subscriptionID, false, newNamespaceEncoder());
	            removeInput.setAttribute("title", getDescriptor(1087));
			}
			
			if (removeInput != null)
				removeInput.render(output);
		}
	}
	
	/**
	 * Opens a form for the remove event; renderFormEnd must follow to write that event's hidden
	 * inputs and the closing tag.
	 */
	public void renderFormStart(MarkupOutput output) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderFormStart", output);
		}				
		
		getEventManager().generateOpenFormForEvent(output, indent, getRemoveEvent());
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderFormStart");
		}						
	}
	
	public void renderFormEnd(MarkupOutput output) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderFormEnd", output);
		}				
		
		HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), indent, getRemoveEvent(), false, 1);

		//reset the default state level of the event source
		if (getRemoveEvent() != null) {
			// After the hidden inputs are written, the event source's default state level is set
			// back to 1.
			getRemoveEvent().getSource().setDefaultStateLevel(1);
		}
		
		output.append("</form>\n");
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderFormEnd");
		}				
	}
	
	/*
	 * The value returned by this method is used to set the Column Span values.
	 */
	@Override
    protected int getFieldCount () {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getFieldCount");
		}				

    	// Adds one field for bit 256 and one for bit 512 when the delivery mode has no address.
    	// For example, a base of 4 with both conditions true gives 6, and renderEmptyList then
    	// spans 7 columns.
    	int fieldCount = super.getFieldCount();
    	
		if (checkLevel(256)) {
			fieldCount++;
		}

		if (checkLevel(512) && !isDeliveryModeWithAddress()) {
			fieldCount++;
		}

    	
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getFieldCount", String.valueOf(fieldCount));
		}						
		
    	return fieldCount;
    }
    
	protected WebEvent getRemoveEvent() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getRemoveEvent");
		}				
	
		// The event is looked up in the bean once and reused by the header button, remove
		// checkboxes and form helpers.
		if (_removeEvent == null) {
			_removeEvent = getSubscriptionFolderBean().getWebEvent(128001);	
		}
	
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getRemoveEvent", _removeEvent);
		}				
	
		return _removeEvent;
	}
	
	public String getDescription() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getDescription");
		}				
	
		String description = "This transform renders the list of Narrowcast Subscriptions from a SubscriptionFolderBean.";
	
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getDescription", description);
		}				

		return description;
	}
	
	/**
	 * True only when the current page's name is exactly "summary" (case-sensitive); on that page
	 * the personalize column is hidden.
	 */
	private boolean isSummaryPage() {
    	return getAppContext().getCurrentPage().getName().equals("summary");
	}
	
}
