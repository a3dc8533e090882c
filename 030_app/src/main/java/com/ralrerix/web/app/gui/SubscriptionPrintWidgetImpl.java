package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

/**
 * Renders the print delivery form for a subscription: the general subscription fields, then a
 * table with print range or orientation, copies, collate and optional delivery notification. State
 * is kept in plain fields and read only at render time, so setters may be called in any order
 * before rendering.
 */
public class SubscriptionPrintWidgetImpl extends SubscriptionFileWidgetImpl implements SubscriptionPrintWidget {

	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.SubscriptionPrintWidgetImpl";

	/**
	 * Defaults to one copy; the value is rendered as given, so zero or negative counts are not
	 * rejected here.
	 */
	private int _copies = 1;

	/**
	 * A start and end of zero together are read by the renderer as "print all pages"; any other
	 * pair selects the page range radio button.
	 */
	private int _startRange = 0;

	private int _endRange = 0;

	private boolean _isCollated = false;

	private boolean _isPortrait = true;

	/**
	 * When false, the collate checkbox is replaced by a hidden field that always submits "0".
	 */
	private boolean _showCollate = true; 
	private String _copiesArg;

	private String _startRangeArg;

	private String _endRangeArg;

	private String _collatedArg;

	private String _portraitArg;

	private String _allRangeArg;

	/**
	 * Renders the SubscriptionPrintWidget element
	 * 
	 * @return The rendered element as a MarkupOutput object
	 */
	public MarkupOutput renderElement() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderElement");
		}

		// A fresh output is built on every call, so rendering twice produces two independent
		// results.
		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();

		// Output format 2 is DHTML
		if (getWebComponent() != null) {
			// The DHTML flag is recomputed here on every render because inline styles, the
			// notification onclick handler and the notification list behavior all depend on it.
			isDHTML = getWebComponent().getOutputFormat() == 2;
		} else {
			isDHTML = false;
		}

		// If there are no triggers, we cant create a subscription
		if (getTriggers() != null && getTriggers().size() != 0) {

			Tag fsSubscription = getTagsFactory().newTag("fieldSet");
			fsSubscription.setId("fsSubscription");

			Tag subLegend = getTagsFactory().newTag("legend");
			subLegend.addTextChild(getDescriptor(3462));

			fsSubscription.addChild(subLegend);

			// Object Name
			renderObjectName(fsSubscription.getContent(), getObjectName());

			// Triggers	
			renderTriggerList(fsSubscription.getContent(), getTriggers(), getTriggerId(), getTriggerArg());

			// Subscription Addresses
			renderAvailableLocations(fsSubscription.getContent(), getAvailableLocations(), getLocationID(),
					getLocationArg());

			Tag addNewAddyDiv = getTagsFactory().newDivTag();
			addNewAddyDiv.setId("DIV_" + getNewAddressArg());
			if (isDHTML)
				addNewAddyDiv.setStyle(getAddressDivStyle());
			Tag addNewAdddressLabel = getTagsFactory().newTag("label");
			addNewAdddressLabel.setAttribute("for", getNewAddressArg());
			addNewAdddressLabel.addTextChild(getDescriptor(3616));
			addNewAddyDiv.addChild(addNewAdddressLabel);

			// The new address text box is always emitted, with an empty initial value; only its
			// wrapper style differs in DHTML mode.
			HTMLHelper.newInputText(getNewAddressArg(), "", "25",
					"250", newNamespaceEncoder()).render(addNewAddyDiv.getContent());
			
			fsSubscription.addChild(addNewAddyDiv);

			// Expand page by
			if (getIsExpandPageByAvailable()) {

				Tag expandPageByDiv = getTagsFactory().newDivTag();
				expandPageByDiv.setId("DIV_" + getExpandPageByArg());
				expandPageByDiv.setCssClass("chk");

				// The checkbox is checked when the expand page-by value is 0, so the checked state
				// is the reverse of the stored value.
				HTMLHelper.newInputCheck(getExpandPageByArg(), "1",
						getExpandPageBy() == 0, newNamespaceEncoder()).render(expandPageByDiv.getContent());

				// The hidden field with the same name follows the checkbox so that a value is
				// still submitted when the box is unchecked; keep it after the checkbox.
				HTMLHelper
						.newInputHidden(getExpandPageByArg(), "0", newNamespaceEncoder())
						.render(expandPageByDiv.getContent());

				Tag expandPageByLabel = getTagsFactory().newTag("label");
				expandPageByLabel.setAttribute("for", getExpandPageByArg());
				expandPageByLabel.addTextChild(getDescriptor(3452));

				expandPageByDiv.addChild(expandPageByLabel);

				fsSubscription.addChild(expandPageByDiv);
			}

			// Send Now
			if (getIsSendNowAvailable()) {

				Tag sendNowDiv = getTagsFactory().newDivTag();
				if (isDHTML)
					sendNowDiv.setStyle(getSendNowDivStyle());
				sendNowDiv.setId("DIV_" + getSendNowArg());
				sendNowDiv.setCssClass("chk");

				sendNowDiv.addChild(HTMLHelper.newInputCheck(getSendNowArg(), "1",
						isSendNowSet(), newNamespaceEncoder()));
				// Same checkbox-plus-hidden pairing as above, so an unchecked "Send Now" still
				// posts "0".
				sendNowDiv.addChild(HTMLHelper.newInputHidden(getSendNowArg(),
						"0", newNamespaceEncoder()));

				Tag sendNowLabel = getTagsFactory().newTag("label");
				sendNowLabel.setAttribute("for", getSendNowArg());
				sendNowLabel.addTextChild(getDescriptor(2502));

				sendNowDiv.addChild(sendNowLabel);

				fsSubscription.addChild(sendNowDiv);
			}

			// Table
			TableTag table = getTagsFactory().newTableTag();
			table.setCellSpacing("0");

			RowTag r1 = table.addRow();
			Tag c1 = getTagsFactory().newTag("th");

			// Print Range and Copies fieldsets

			Tag fsPrintRange = getTagsFactory().newTag("fieldSet");
			fsPrintRange.setId("fsPrintRange");

			Tag printRangeLegend = getTagsFactory().newTag("legend");
			printRangeLegend.addTextChild(getDescriptor(3470));

			fsPrintRange.addChild(printRangeLegend);

			// Object type 55 gets an orientation choice instead of a page range
			if (getSubscriptionObjectType() == 55) {
				// Each row is a value and a label for the combo box: "1" maps to portrait and "0"
				// to landscape, matching the selected value computed from getIsPortrait below.
				String orientationRanges[][] = new String[2][2];
				orientationRanges[0][0] = "1";
				orientationRanges[0][1] = getDescriptor(6);
				orientationRanges[1][0] = "0";
				orientationRanges[1][1] = getDescriptor(7);

				Tag orientationDiv = getTagsFactory().newDivTag();
				orientationDiv.setId("DIV_Orientation");
				orientationDiv.setCssClass("chk");

				Tag newAddressLabel = getTagsFactory().newTag("label");
				newAddressLabel.setAttribute("for", getPortraitArg());
				newAddressLabel.addTextChild(getDescriptor(2879));

				orientationDiv.addChild(newAddressLabel);

				HTMLHelper.generateComboBox(orientationDiv.getContent(), 0, getPortraitArg(),
						orientationRanges, (getIsPortrait() ? "1" : "0"));
				fsPrintRange.addChild(orientationDiv);
			} else // When choosing page range, if all not selected then selected
			// pages
			{
				// print all
				Tag allDiv = getTagsFactory().newDivTag();

				// Example: start 0 and end 0 selects "all"; start 0 and end 5 selects the range
				// option even though the start is zero.
				boolean allPages = getRangeStart() == 0
						&& getRangeEnd() == 0;

				allDiv.setId("DIV_pagesAll");
				allDiv.setCssClass("chk");

				// Both radio buttons share the "all" argument name, so the submitted value is "1"
				// for all pages or "0" for the entered range.
				HTMLHelper.newInputRadio(getRangeAllArg(), "1", allPages,
						newNamespaceEncoder()).render(allDiv.getContent());

				Tag allLabel = getTagsFactory().newTag("label");
				allLabel.setAttribute("for", getRangeAllArg());
				allLabel.addTextChild(getDescriptor(2461));
				allDiv.addChild(allLabel);

				// print
				Tag divRangeCtrl = getTagsFactory().newDivTag();
				divRangeCtrl.setId("DIV_pages");
				divRangeCtrl.setCssClass("chk");

				HTMLHelper.newInputRadio(getRangeAllArg(), "0",
						!allPages, newNamespaceEncoder()).render(divRangeCtrl.getContent());

				Tag pagesLabel = getTagsFactory().newTag("label");
				pagesLabel.setAttribute("for", "rdoPages");
				pagesLabel.addTextChild(getDescriptor(3467));
				divRangeCtrl.addChild(pagesLabel);

				Tag pagesSpan = getTagsFactory().newSpanTag();
				pagesSpan.setCssClass("chkOptions");

				Tag startLabel = getTagsFactory().newTag("label");
				startLabel.setAttribute("for", "rangeStart");
				startLabel.addTextChild(getDescriptor(146));
				pagesSpan.addChild(startLabel);

				// The start and end boxes are always filled from the stored values, so "0" appears
				// in them when all pages are selected.
				HTMLHelper.newInputText(getRangeStartArg(), String.valueOf(getRangeStart()),
						"3", "5", newNamespaceEncoder()).render(pagesSpan.getContent());

				Tag endLabel = getTagsFactory().newTag("label");
				endLabel.setAttribute("for", "rangeEnd");
				endLabel.addTextChild(getDescriptor(5745));
				pagesSpan.addChild(endLabel);
				
				HTMLHelper.newInputText(getRangeEndArg(), String.valueOf(getRangeEnd()),
						"3", "5", newNamespaceEncoder()).render(pagesSpan.getContent());
				divRangeCtrl.addChild(pagesSpan);

				fsPrintRange.addChild(allDiv);
				fsPrintRange.addChild(divRangeCtrl);
			}

			// Copies
			Tag divCopies = getTagsFactory().newTag("fieldSet");
			divCopies.setId("fsCopies");

			Tag copiesLabel = getTagsFactory().newTag("legend");
			copiesLabel.addTextChild(getDescriptor(3468));

			divCopies.addChild(copiesLabel);

			Tag divCopiesCtrl = getTagsFactory().newDivTag();
			divCopiesCtrl.setId("DIV_copies");

			Tag copiesCountLabel = getTagsFactory().newTag("label");
			copiesCountLabel.setAttribute("for", "copies");
			copiesCountLabel.addTextChild(getDescriptor(3469));
			divCopiesCtrl.addChild(copiesCountLabel);

			// The copies box shows the stored count as text; the values of the size and max length
			// arguments are passed through unchanged.
			HTMLHelper.newInputText(getCopiesArg(), String.valueOf(getPrintCopies()),
					"2", "4", newNamespaceEncoder()).render(divCopiesCtrl.getContent());
			divCopies.addChild(divCopiesCtrl);

			if (_showCollate) {
				// Collate
				Tag divCollate = getTagsFactory().newDivTag();
				divCollate.setId("DIV_collate");
				divCollate.setCssClass("chk");

				divCollate.addChild(HTMLHelper.newInputCheck(getCollatedArg(), "1",
						getIsCollated(), newNamespaceEncoder()));
				divCollate.addChild(HTMLHelper.newInputHidden(getCollatedArg(), "0",
						newNamespaceEncoder()));

				Tag collateLabel = getTagsFactory().newTag("label");
				collateLabel.setAttribute("for", getCollatedArg());
				collateLabel.addTextChild(getDescriptor(3122));

				divCollate.addChild(collateLabel);
				divCopies.addChild(divCollate);
			} else {
				// Not displaying the collated option in the GUI 
				// Rendering the hidden field anyway to have the property set to false
                HTMLHelper.newInputHidden(getCollatedArg(), "0", newNamespaceEncoder()).render(divCopiesCtrl.getContent());
			}

			c1.addChild(fsPrintRange);
			c1.addChild(divCopies);

			r1.addChild(c1);

			// The notification fieldset goes into a second cell of the same row as the print
			// options; without it the row has only one cell.
			if (getIsDeliveryNotificationAvailable()) {
				CellTag notificationCell = r1.addCell();

				Tag fsDeliveryNotification = getTagsFactory().newTag("fieldSet");
				fsDeliveryNotification.setId("fsDeliveryNotification");

				Tag deliveryNotificationLegend = getTagsFactory().newTag("legend");
				deliveryNotificationLegend.addTextChild(getDescriptor(3465));

				fsDeliveryNotification.addChild(deliveryNotificationLegend);

				Tag divDeliveryNotification = getTagsFactory().newDivTag();
				divDeliveryNotification.setCssClass("chk");

				// Deliver Notification checkbox
				InputTag chk = HTMLHelper.newInputCheck(getUseDeliveryNotificationArg(),
						"1", getUseDeliveryNotification(),
						newNamespaceEncoder());
				// The client-side handler is attached only in DHTML mode, because it relies on
				// script that other output formats do not run.
				if (isDHTML)
					chk.setAttribute("onclick", "return updateAddressListsForNotification(this,'"
							+ EXISTING_ADDRESSES_PANE + "','" + NEW_ADDRESSES_PANE + "');");

				divDeliveryNotification.addChild(chk);
				divDeliveryNotification.addChild(HTMLHelper.newInputHidden(getUseDeliveryNotificationArg(),
						"0", newNamespaceEncoder()));

				Tag notificationLabel = getTagsFactory().newTag("label");
				notificationLabel.setAttribute("for", getUseDeliveryNotificationArg());
				notificationLabel.addTextChild(getDescriptor(3466));

				divDeliveryNotification.addChild(notificationLabel);

				// In DHTML mode the address list follows the current notification setting; in
				// other formats the last argument is always true.
				if (isDHTML) {
					renderNotificationAddressList(divDeliveryNotification.getContent(), getNotificationAddresses(),
							getNotificationAddressId(), getNotificationAddressArg(), getNotificationAddressTypeArg(),
							getNotificationNewAddressValue(), getNotificationNewAddressArg(), getNotificationDevices(),
							getNotificationDeviceId(), getNotificationDeviceArg(), getUseDeliveryNotification());
				} else {
					renderNotificationAddressList(divDeliveryNotification.getContent(), getNotificationAddresses(),
							getNotificationAddressId(), getNotificationAddressArg(), getNotificationAddressTypeArg(),
							getNotificationNewAddressValue(), getNotificationNewAddressArg(), getNotificationDevices(),
							getNotificationDeviceId(), getNotificationDeviceArg(), true);
				}

				fsDeliveryNotification.addChild(divDeliveryNotification);

				notificationCell.addChild(fsDeliveryNotification);
			}

			// The subscription fieldset is written before the table, so the general fields appear
			// above the print options in the output.
			fsSubscription.render(output);

			table.render(output);
		} else {
			HTMLHelper.generateIndent(output, indent);
			output.append("<NOBR>");
			output.append(getDescriptor(1237));
			output.append("</NOBR>");
			output.append(getDescriptor(456));
			output.append("\n");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderElement", output);
		}
		return output;
	}

	/**
	 * Sets the print copies number
	 * 
	 * @param copies
	 *            Copies number
	 */
	public void setPrintCopies(int copies) {
		_copies = copies;
	}

	/**
	 * Gets the print copies number
	 * 
	 * @return Number of copies
	 */
	public int getPrintCopies() {
		return _copies;
	}

	/**
	 * Sets the copies argument
	 * 
	 * @param copiesArg
	 *            Name of copies argument
	 */
	public void setCopiesArg(String copiesArg) {
		_copiesArg = copiesArg;
	}

	/**
	 * Gets the copies argument
	 * 
	 * @return Name of copies argument
	 */
	public String getCopiesArg() {
		return _copiesArg;
	}

	/**
	 * Sets the print range start (i.e., start page)
	 * 
	 * @param start
	 *            Start page
	 */
	public void setRangeStart(int start) {
		_startRange = start;
	}

	/**
	 * Gets the print range start (i.e., start page)
	 * 
	 * @return Start page
	 */
	public int getRangeStart() {
		return _startRange;
	}

	/**
	 * Sets the range start argument
	 * 
	 * @param rangeStartArg
	 *            Name of the range start argument
	 */
	public void setRangeStartArg(String rangeStartArg) {
		_startRangeArg = rangeStartArg;
	}

	/**
	 * Gets the range start argument
	 * 
	 * @return Name of the range start argument
	 */
	public String getRangeStartArg() {
		return _startRangeArg;
	}

	/**
	 * Sets the print range end (i.e., end page)
	 * 
	 * @param end
	 *            The end page
	 */
	public void setRangeEnd(int end) {
		_endRange = end;
	}

	/**
	 * Gets the print range end (i.e., the end page)
	 * 
	 * @return The end page
	 */
	public int getRangeEnd() {
		return _endRange;
	}

	/**
	 * Sets the range end argument
	 * 
	 * @param rangeEndArg
	 *            The Name of the range end argument
	 */
	public void setRangeEndArg(String rangeEndArg) {
		_endRangeArg = rangeEndArg;
	}

	/**
	 * Gets the range end argument
	 * 
	 * @return The name of the range end argument
	 */
	public String getRangeEndArg() {
		return _endRangeArg;
	}

	/**
	 * Sets the print all range argument
	 * 
	 * @param rangeAllArg
	 *            The name of the print all range argument
	 */
	public void setRangeAllArg(String rangeAllArg) {
		_allRangeArg = rangeAllArg;
	}

	/**
	 * Gets the print all range argument
	 * 
	 * @return The name of the print all range argument
	 */
	public String getRangeAllArg() {
		return _allRangeArg;
	}

	/**
	 * Sets whether the print options in the subscription page are for portrait or landscape
	 * 
	 * @param isPortrait
	 *            Whether the orientation is portrait (<code>true</code>) or landscape (<code>false</code>)
	 */
	public void setIsPortrait(boolean isPortrait) {
		_isPortrait = isPortrait;
	}

	/**
	 * Gets whether the print options in the subscription page are for portrait or landscape
	 * 
	 * @return Whether the orientation is portrait (<code>true</code>) or landscape (<code>false</code>)
	 */
	public boolean getIsPortrait() {
		return _isPortrait;
	}

	/**
	 * Sets the orientation argument (i.e., portrait or landscape)
	 * 
	 * @param portraitArg
	 *            The name of the orientation argument
	 */
	public void setPortraitArg(String portraitArg) {
		_portraitArg = portraitArg;
	}

	/**
	 * Gets the orientation argument (i.e., portrait or landscape)
	 * 
	 * @return The name of the orientation argument
	 */
	public String getPortraitArg() {
		return _portraitArg;
	}

	/**
	 * Sets whether printing is collated
	 * 
	 * @param isCollated
	 *            <code>true</code> if printing is collated, otherwise <code>false</code>
	 */
	public void setIsCollated(boolean isCollated) {
		_isCollated = isCollated;
	}
	
	/**
	 * Gets whether printing is collated
	 * 
	 * @return <code>true</code> if printing is collated, otherwise <code>false</code>
	 */
	public boolean getIsCollated() {
		return _isCollated;
	}

	/**
	 * Sets the collated argument
	 * 
	 * @param collatedArg
	 *            The collated argument
	 */
	public void setCollatedArg(String collatedArg) {
		_collatedArg = collatedArg;
	}

	/**
	 * Shows or hides the collate option
	 *  
	 * @param show <code>true</code> Shows the collate option
	 * 			   <code>false</code> Hides the collate option
	 */
	public void showCollateOption(boolean show){
		_showCollate = show;
	}
	/**
	 * Gets the name of the collated argument
	 * 
	 * @return The name of the collated argument
	 */
	public String getCollatedArg() {
		return _collatedArg;
	}
}
