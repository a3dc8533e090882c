/*
 * Renders a subscription list as nested HTML tables of large icons, with an optional empty-list
 * message when there is nothing to show. The constructor points the inherited image parameters at
 * large variants. renderList lays subscriptions out in rows of columnCount cells and fills each
 * cell through renderSubscription. renderSubscription asks checkLevel which parts to write and
 * hands each part to its own render method. Every render method shares the inherited indent
 * counter, raising it after each opening tag and lowering it before the matching close, so each
 * method leaves indent as it found it. initializeCss fills the CSS attribute strings; until it
 * runs they stay empty and tags carry no CLASS attribute.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.transform.FormalParameter;

/**
 * Renders the list of subscriptions from a subscription folder bean as large icons.
 *
 * <p> Warning: This class is deprecated; the classes from the XHTML package replace it.</p>
 */
@Deprecated
public class SubscriptionsIconTransform extends AbstractSubscriptionListTransform {
	/**
	 * Passed as the source class to every entering, exiting and warning log call below.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionsIconTransform";

	/** CSS class attributes, set by initializeCss() **/
	String cssName = "";
	/**
	 * Each CSS field holds a complete attribute with a leading space, such as ` CLASS="xname"`, so
	 * it can be appended straight into an open tag or passed to renderSpanStart.
	 */
	String cssFieldName = "";
	String cssEmptyList = "";

	/**
	 * The parameter is read in renderList as the number of subscription cells per table row.
	 * Because it is used as a modulo divisor there, a value of zero would throw an
	 * ArithmeticException.
	 */
	public static final String FP_COLUMN_COUNT = "columnCount";
	public FormalParameter columnCount = addFormalParameter(FP_COLUMN_COUNT, 2, 2, "Indicates the number of subscriptions displayed on each row.");

	public SubscriptionsIconTransform() {
		super();
		// Marks the columnCount parameter as deprecated with the given message.
		setDeprecated(columnCount, "This class itself is deprecated. Instead we use the classes from the XHTML package.");
		// Swaps each inherited image parameter to a large variant, so these icons pass the name
		// checks in renderImage and are drawn at 60 by 76 pixels.
		graphImage.setValue("graph_big.gif");
		gridImage.setValue("report_big.gif");
		gridGraphImage.setValue("gridgraph_big.gif");
		documentImage.setValue("document_big.gif");
		rwDocumentImage.setValue("rwdocument_big.gif");
		datamartImage.setValue("datamart_big.gif");
	}

	/**
	 * Writes a one-row, one-cell table spanning two columns that holds the empty-list descriptor
	 * between blank lines. Indent rises three times and falls three times, so it ends where it
	 * began.
	 */
	@Override
	public void renderEmptyList(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderEmptyList", new Object[] { output });

		HTMLHelper.generateIndent(output, indent);
		output.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=98%");
		output.append(" SUMMARY=\"\">" + "\n");
		indent++;
		HTMLHelper.generateIndent(output, indent);
		output.append("<TR>" + "\n");
		indent++;
		HTMLHelper.generateIndent(output, indent);
		output.append("<TD");
		output.append(" COLSPAN=2");
		output.append(cssEmptyList);
		output.append(">\n");
		indent++;
		HTMLHelper.generateIndent(output, indent);
		output.append("<BR />" + "\n");
		HTMLHelper.generateIndent(output, indent);
		output.append("&nbsp;&nbsp;");
		output.append(getEmptyListDescriptor());
		output.append("<BR />" + "\n");
		HTMLHelper.generateIndent(output, indent);
		output.append("<BR />" + "\n");
		indent--;
		HTMLHelper.generateIndent(output, indent);
		output.append("</TD>" + "\n");
		indent--;
		HTMLHelper.generateIndent(output, indent);
		output.append("</TR>" + "\n");
		indent--;
		HTMLHelper.generateIndent(output, indent);
		output.append("</TABLE>" + "\n");

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderEmptyList");
	}

	@Override
	public void renderList(MarkupOutput output, SimpleList subscriptions) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderList", new Object[] { output, subscriptions });

		// iCount is the number of list positions to visit, not the number of cells drawn.
		// iRowCount counts only the cells actually rendered.
		int iCount = subscriptions.size();
		int iRowCount = 0;
		int iColumnCount = getIntValue(columnCount);

		// A negative _maxItemCount means no limit. For example, 10 items with a maximum of 4 gives
		// iCount 4, so only positions 0 to 3 are examined.
		if( (_maxItemCount >= 0) && ( iCount > _maxItemCount ) ){
			iCount = _maxItemCount;
		}

		HTMLHelper.generateIndent(output, indent);
		output.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=98%");
		output.append(" SUMMARY=\"\">" + "\n");
		indent++;
		HTMLHelper.generateIndent(output, indent);
		output.append("<TR>" + "\n");
		indent++;
		for (int i = 0; i < iCount; i++) {
			// Entries that are not WebSubscription are skipped without a cell. They still use up
			// one of the iCount positions but do not advance iRowCount.
			if (subscriptions.item(i) instanceof WebSubscription) {
				WebSubscription subscription = (WebSubscription) subscriptions.item(i);
				WebObjectInfo wo = getSubscriptionTarget(subscription);

				HTMLHelper.generateIndent(output, indent);
				output.append("<TD>" + "\n");
				indent++;
				renderSubscription(output, subscription, wo);
				indent--;
				HTMLHelper.generateIndent(output, indent);
				output.append("</TD>" + "\n");

				// With columnCount 2 and five subscriptions, rows close after cells 2 and 4, and
				// cell 5 sits alone in the last row. With exactly four, the row opened after cell
				// 4 stays empty and is closed below.
				iRowCount++;
				if (iRowCount % iColumnCount == 0) {
					// Indent drops to the row level so the closing and reopening TR tags line up
					// with the first TR, then rises again for the next cells.
					indent--;
					HTMLHelper.generateIndent(output, indent);
					output.append("</TR>" + "\n");
					HTMLHelper.generateIndent(output, indent);
					output.append("<TR>" + "\n");
					indent++;
				}
			}
		}
		// Closes whatever row is still open, including the empty one left when the cell count is a
		// multiple of columnCount.
		indent--;
		HTMLHelper.generateIndent(output, indent);
		output.append("</TR>" + "\n");
		indent--;
		HTMLHelper.generateIndent(output, indent);
		output.append("</TABLE>" + "\n");

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderList");
	}

	/**
	 * Render a single subscription as an icon cell and an information cell
	 */
	public void renderSubscription(MarkupOutput output, WebSubscription subscription, WebObjectInfo target) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderSubscription", new Object[] { output, subscription, target });

		// Each subscription becomes a two-cell table. The left cell holds the icon and the right
		// cell holds the info lines in a fixed order: name, address, schedule, personalized, edit,
		// remove.
		HTMLHelper.generateIndent(output, indent);
		output.append("<TABLE>" + "\n");
		indent++;
		HTMLHelper.generateIndent(output, indent);
		output.append("<TR>" + "\n");
		indent++;
		HTMLHelper.generateIndent(output, indent);
		output.append("<TD");
		output.append(" VALIGN=TOP");
		output.append(">\n");
		indent++;

		if (checkLevel(1)) {
			renderIconInfo(output, subscription, target);
		} else {
			// Without level 1 the icon cell is still written, but holds emptyCell() so the
			// two-cell layout is kept.
			output.append(emptyCell());
		}

		indent--;
		HTMLHelper.generateIndent(output, indent);
		output.append("</TD>" + "\n");
		HTMLHelper.generateIndent(output, indent);
		output.append("<TD");
		output.append(" VALIGN=TOP");
		output.append(">\n");
		indent++;

		if (checkLevel(2)) {
			renderNameInfo(output, subscription, target);
		}

		if (checkLevel(512)) {
			renderAddressInfo(output, subscription, target);
		}

		if (checkLevel(256)) {
			renderScheduleInfo(output, subscription, target);
		}

		if (checkLevel(4)) {
			renderPersonalizedInfo(output, subscription, target);
		}

		if (checkLevel(32)) {
			renderEditInfo(output, subscription, target);
		}

		if (checkLevel(16)) {
			renderRemoveInfo(output, subscription, target);
		}

		indent--;
		HTMLHelper.generateIndent(output, indent);
		output.append("</TD>" + "\n");
		indent--;
		HTMLHelper.generateIndent(output, indent);
		output.append("</TR>" + "\n");
		indent--;
		HTMLHelper.generateIndent(output, indent);
		output.append("</TABLE>" + "\n");

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderSubscription");
	}

	/**
	 * Render the icon level information for a subscription
	 */
	public void renderIconInfo(MarkupOutput output, WebSubscription subscription, WebObjectInfo target) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderIconInfo", new Object[] { output, subscription, target });

		WebEvent we = null;

		// A view mode of 4 gets an execute event only when the folder bean reports the
		// document-execution feature. Without it, the event stays null and the icon is drawn
		// without a link.
		int iViewMode = getViewMode(subscription);
		if (iViewMode == 4) {
			if (_sfb.isFeatureAvailable("document-execution")) {
				we = getExecuteEvent(subscription);
			}
		} else {
			we = getExecuteEvent(subscription);
		}
		// The anchor opens only when there is an event and a target with a non-empty name. The
		// same test guards the close below, so the open and close tags always pair.
		if (we != null && target != null && target.getName() != null && target.getName().length() > 0) {
			getEventManager().generateOpenAnchor(output, we);
		}

		// Switch on supported view mode types
		switch (iViewMode) {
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
			// Any view mode not matched above, 0 included, falls back to the grid image.
			default:
				renderImage(output, _imgGrid);
				break;
		}

		if (we != null && target != null && target.getName() != null && target.getName().length() > 0) {
			HTMLHelper.generateCloseAnchor(output);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderIconInfo");
	}

	/**
	 * Render the name level information for a subscription
	 */
	public void renderNameInfo(MarkupOutput output, WebSubscription subscription, WebObjectInfo target) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderNameInfo", new Object[] { output, subscription, target });

		WebEvent we = null;
		// Uses the same feature gate as renderIconInfo, so a mode-4 name is linked only when
		// document execution is available.
		if (getViewMode(subscription) == 4) {
			if (_sfb.isFeatureAvailable("document-execution")) {
				we = getExecuteEvent(subscription);
			}
		} else {
			we = getExecuteEvent(subscription);
		}

		HTMLHelper.generateIndent(output, indent);

		//Make the name a link
		if (we != null && target != null && target.getName() != null && target.getName().length() > 0) {
			getEventManager().generateOpenAnchor(output, we);
		}
		// Render the subscription name
		renderSpanStart(output, cssName);
		// When the target or its name is missing or empty, descriptor 639 is shown instead. The
		// link test above fails in that case too, so the fallback text is never linked.
		if (target != null && target.getName() != null && target.getName().length() > 0) {
			output.appendHtml(target.getName());
		} else {
			output.append(getDescriptor(639));
		}
		renderSpanEnd(output, cssName);
		if (we != null && target != null && target.getName() != null && target.getName().length() > 0) {
			HTMLHelper.generateCloseAnchor(output);
		}

		output.append("<BR />" + "\n");

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderNameInfo");
	}

	/**
	 * Render the personalized level information for a subscription
	 */
	public void renderPersonalizedInfo(MarkupOutput output, WebSubscription subscription, WebObjectInfo target) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderPersonalizedInfo", new Object[] { output, subscription, target });

		// Render the subscription personalized status
		HTMLHelper.generateIndent(output, indent);
		// Writes the field label followed by a colon and two spaces inside a span styled with
		// cssFieldName. The same pattern is used by the schedule and address lines.
		renderSpanStart(output, cssFieldName);
		output.append(getDescriptor(1086));
		output.append(":&nbsp;&nbsp;");
		renderSpanEnd(output, cssFieldName);
		try {
			if (subscription.isPersonalized()) {
				output.append(getDescriptor(219));
			} else {
				output.append(getDescriptor(218));
			}
		} catch (WebObjectsException e) {
			// A failed lookup is logged at WARNING and replaced by emptyCell(). The line still
			// ends with a BR, so the lines after it stay aligned.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderPersonalizedInfo", e.getLocalizedMessage(), e);
			output.append(emptyCell());
		}
		output.append("<BR />" + "\n");

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderPersonalizedInfo");
	}

	/**
	 * Render the schedule level information for a subscription
	 */
	public void renderScheduleInfo(MarkupOutput output, WebSubscription subscription, WebObjectInfo target) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderScheduleInfo", new Object[] { output, subscription, target });

		// Render the subscription schedule
		HTMLHelper.generateIndent(output, indent);
		renderSpanStart(output, cssFieldName);
		output.append(getDescriptor(1085));
		output.append(":&nbsp;&nbsp;");
		renderSpanEnd(output, cssFieldName);
		try {
			//Scheduler
			output.appendHtml(subscription.getTrigger().getName());
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderScheduleInfo", e.getLocalizedMessage(), e);
			output.append(emptyCell());
		}

		output.append("<BR />" + "\n");

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderScheduleInfo");
	}

	/**
	 * Render the address level information for a subscription
	 */
	public void renderAddressInfo(MarkupOutput output, WebSubscription subscription, WebObjectInfo target) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderAddressInfo", new Object[] { output, subscription, target });

		// Render the subscription address
		HTMLHelper.generateIndent(output, indent);
		renderSpanStart(output, cssFieldName);
		output.append(getDescriptor(1156));
		output.append(":&nbsp;&nbsp;");
		renderSpanEnd(output, cssFieldName);
		try {
			//Address
			output.appendHtml(subscription.getAddress().getName());
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAddressInfo", e.getLocalizedMessage(), e);
			output.append(emptyCell());
		}
		output.append("<BR />" + "\n");

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderAddressInfo");
	}

	/**
	 * Render the edit level information for a subscription
	 */
	public void renderEditInfo(MarkupOutput output, WebSubscription subscription, WebObjectInfo target) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderEditInfo", new Object[] { output, subscription, target });

		// Render the subscription edit link
		WebEvent we = getEditSubscriptionEvent();
		// The edit link is written only when there is an edit event and the target has a non-empty
		// name. The subscription's ID is set as argument 3001 before the anchor is generated.
		if (we != null && target != null && target.getName() != null && target.getName().length() > 0) {
			we.setArgumentValue(3001, subscription.getID());
			HTMLHelper.generateIndent(output, indent);
			getEventManager().generateOpenAnchor(output, we, 1, "", "");
			// The default state level of the event's source is set to 1 after the anchor markup
			// has been generated.
			we.getSource().setDefaultStateLevel(1);
			output.append(getDescriptor(1088));
			HTMLHelper.generateCloseAnchor(output);
			// Nine non-breaking spaces separate the edit link from the remove link that
			// renderSubscription writes next when level 16 is set.
			output.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			output.append("\n");
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderEditInfo");
	}

	/**
	 * Render the remove level information for a subscription
	 */
	public void renderRemoveInfo(MarkupOutput output, WebSubscription subscription, WebObjectInfo target) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderRemoveInfo", new Object[] { output, subscription, target });

		// Render the subscription remove link
		WebEvent we = getSubscriptionFolderBean().getWebEvent(128001);
		if (we != null) {
			we.setArgumentValue(128001, subscription.getID());
			HTMLHelper.generateIndent(output, indent);
			getEventManager().generateOpenAnchor(output, we, 1, "", "");
			output.append(getDescriptor(1087));
			HTMLHelper.generateCloseAnchor(output);
			output.append("\n");
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderRemoveInfo");
	}

	/**
	 * Renders an image for the current subscription (draw an image icon with specific 
	 * size for the current subscription type.
	 *
	 * @param output the MarkupOutput to append the final HTML
	 * @param imageName the image name to render
	 */
	@Override
	public void renderImage(MarkupOutput output, String imageName) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderImage", new Object[] { output, imageName });

		// Only the six known image names, compared case-insensitively, are drawn at a fixed 60 by
		// 76 size. Any other name goes to the inherited renderImage. A null imageName would throw
		// a NullPointerException at the first comparison.
		if (    imageName.equalsIgnoreCase(_imgGraph) 
				|| imageName.equalsIgnoreCase(_imgGrid)
				|| imageName.equalsIgnoreCase(_imgGridGraph)
				|| imageName.equalsIgnoreCase(_imgDocument) 
				|| imageName.equalsIgnoreCase(_imgDatamart)
				|| imageName.equalsIgnoreCase(_imgRwDocument)) {
			
			ImageTag imgTag = getTagsFactory().newImageTag();
			imgTag.setSrc(imageName);
			imgTag.setWidth("60");
			imgTag.setHeight("76");
			imgTag.render(output);
		} else
			super.renderImage(output, imageName);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderImage");
	}
	
	@Override
	public void initializeCss() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "initializeCss");

		// The inherited CSS setup runs first. The three attributes are then built from _cssPrefix;
		// for example, a prefix of "sub-" gives ` CLASS="sub-field-name"` for cssFieldName.
		super.initializeCss();

		// Initialize the CSS class attributes.
		cssName = " CLASS=\"" + _cssPrefix + "name\"";
		cssFieldName = " CLASS=\"" + _cssPrefix + "field-name\"";
		cssEmptyList = " CLASS=\"" + _cssPrefix + "empty-list\"";

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initializeCss");
	}

	/**
	 * This method returns a string description of what this transform does.
	 */
	public String getDescription() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getDescription");

		// Returns a fixed text. The only work done besides building it is the optional FINE-level
		// logging.
		String strDescription = "This transform renders the list of Narrowcast Subscriptions from a SubscriptionFolderBean as Large Icons.";

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getDescription", strDescription);
		return strDescription;
	}
}
