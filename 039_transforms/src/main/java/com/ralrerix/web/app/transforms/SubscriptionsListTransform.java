/*
 * Renders a subscription folder's subscriptions as an HTML table. renderList opens a form bound to
 * the remove event, writes the table and an optional header row, then one row per WebSubscription
 * item; renderSubscription fills each row by calling a per-column renderer for every column bit
 * that checkLevel reports as set. renderEmptyList writes the same table frame with a single
 * spanning cell and no form. Every writer shares the inherited indent counter, raising it after
 * each opened tag and lowering it before the matching close, so opens and closes must stay paired.
 * Header and row cells are emitted in the same bit order so that columns line up.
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

@Deprecated
public class SubscriptionsListTransform extends AbstractSubscriptionListTransform {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionsListTransform";
	/**
	 * Bit that turns on the header row in both renderList and renderEmptyList; the literal 0x80 is
	 * tested in those methods rather than this constant.
	 */
	public static final int LEVEL_HEADERS = 0x80;
	public static final String FP_IMG_CHECK = "checkImage";
	/**
	 * Holds the check image name. initializeImages reads its value and prefixes it with the image
	 * resources folder to build _imgCheck.
	 */
	public FormalParameter checkImage;
	/**
	 * Full path of the check image. It stays null until initializeImages runs.
	 */
	protected String _imgCheck;
	/**
	 * Cache filled lazily by getRemoveEvent; read that method rather than this field.
	 */
	private WebEvent _removeEvent = null;
	/**
	 * These CSS attribute strings start out empty, so markup written before initializeCss carries
	 * no CLASS attribute.
	 */
	String cssItem = "";
	String cssHeader = "";
	String cssEmptyList = "";

	public SubscriptionsListTransform() {
		// Registers the check image parameter with "Check.gif" as its default value, then flags
		// the parameter as deprecated with a pointer to the replacement classes.
		this.checkImage = addFormalParameter(FP_IMG_CHECK, 1, "Check.gif", "The name of the image used to indicate if the subscription is personalized.");

		setDeprecated(checkImage, "This class itself is deprecated. Instead we use the classes from the XHTML package.");
	}

	public void renderEmptyList(MarkupOutput out) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderEmptyList",new Object[] {out});
		String sCaption = "";
		// A caption is chosen only when output format is 4 and content type is 1 or 4. Any other
		// combination leaves an empty caption.
		if(getSubscriptionFolderBean().getOutputFormat() == 4) {
			switch(getSubscriptionFolderBean().getContentType()) {
				case 1:
					sCaption = getDescriptor(2829);
					break;
				case 4:
					sCaption = getDescriptor(2830);
					break;
			}
		}
		HTMLHelper.generateTABLE(out, indent, "98%", "0", "0", "0", "", "", "", sCaption);
		indent++;
		// The header row sits inside the table, so it must come after indent is raised for the
		// table body.
		if(checkLevel(0x80))
			renderHeaders(out);
		HTMLHelper.generateIndent(out, indent);
		out.append("<TR>\n");
		indent++;
		HTMLHelper.generateIndent(out, indent);
		// getFieldCount sets the span so the empty-list cell covers every enabled column. For
		// example, a base count of 3 with bits 0x100 and 0x200 set gives COLSPAN=5.
		out.append("<TD COLSPAN=" + getFieldCount());
		out.append(cssEmptyList);
		out.append(">\n");
		indent++;
		HTMLHelper.generateIndent(out, indent);
		out.append("<BR />\n");
		HTMLHelper.generateIndent(out, indent);
		out.append("&nbsp;&nbsp;");
		out.append(getEmptyListDescriptor());
		out.append("<BR />\n");
		HTMLHelper.generateIndent(out, indent);
		out.append("<BR />\n");
		// The three decrements below unwind the TD, TR and TABLE increments in reverse order,
		// which leaves indent where it was on entry.
		indent--;
		HTMLHelper.generateIndent(out, indent);
		out.append("</TD>\n");
		indent--;
		HTMLHelper.generateIndent(out, indent);
		out.append("</TR>\n");
		indent--;
		HTMLHelper.generateIndent(out, indent);
		out.append("</TABLE>\n");
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderEmptyList");
	}

	public void renderList(MarkupOutput out, SimpleList listBean) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderList",new Object[] {out, listBean});
		// A negative _maxItemCount means no limit. For example, 10 items with a limit of 5 render
		// 5 rows, and with a limit of -1 render all 10.
		int count = listBean.size();
		if(_maxItemCount >= 0 && count > _maxItemCount)
			count = _maxItemCount;
		// The form must open before the table so that the remove checkboxes and the header submit
		// button sit inside it. renderFormStart raises indent, and renderFormEnd at the end lowers
		// it again.
		renderFormStart(out);
		String sCaption = "";
		if(getSubscriptionFolderBean().getOutputFormat() == 4) {
			switch(getSubscriptionFolderBean().getContentType()) {
				case 1:
					sCaption = getDescriptor(2829);
					break;
				case 4:
					sCaption = getDescriptor(2830);
					break;
			}
		}
		HTMLHelper.generateTABLE(out, indent, "98%", "0", "0", "0", "", "", "", sCaption);
		indent++;
		if(checkLevel(0x80))
			renderHeaders(out);
		// Items that are not WebSubscription are skipped silently but still count toward the cap,
		// so fewer than count rows may appear.
		for(int i = 0; i < count; i++)
			if(listBean.item(i) instanceof WebSubscription) {
				WebSubscription subscription = (WebSubscription) listBean.item(i);
				WebObjectInfo target = getSubscriptionTarget(subscription);
				HTMLHelper.generateIndent(out, indent);
				out.append("<TR>\n");
				indent++;
				renderSubscription(out, subscription, target);
				indent--;
				HTMLHelper.generateIndent(out, indent);
				out.append("</TR>\n");
			}

		// Balances the increment made after the table opened, before the form is closed.
		indent--;
		HTMLHelper.generateIndent(out, indent);
		out.append("</TABLE>\n");
		renderFormEnd(out);
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderList");
	}

	public void renderHeaders(MarkupOutput out) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderHeaders",new Object[] {out});
		HTMLHelper.generateIndent(out, indent);
		out.append("<TR>\n");
		indent++;
		// The order of these checks (1, 2, 4, 0x100, 0x200, 32, 16) must match renderSubscription,
		// or header cells will sit over the wrong data columns.
		if(checkLevel(1))
			renderHeader(out, 1);
		if(checkLevel(2))
			renderHeader(out, 2);
		if(checkLevel(4))
			renderHeader(out, 4);
		if(checkLevel(0x100))
			renderHeader(out, 256);
		if(checkLevel(0x200))
			renderHeader(out, 512);
		if(checkLevel(32)) 
			renderHeader(out, 32);
		if(checkLevel(16)) 
			renderHeader(out, 16);
		indent--;
		HTMLHelper.generateIndent(out, indent);
		out.append("</TR>\n");
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderHeaders");
	}
	void renderHeader(MarkupOutput out, int nLevel) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderHeader",new Object[] {out, String.valueOf(nLevel)});
		HTMLHelper.generateIndent(out, indent);
		out.append("<TD NOWRAP=\"1\" ");
		// The SCOPE attribute is added only for output format 4, the same condition that gates
		// captions and image alt text elsewhere.
		if(getSubscriptionFolderBean().getOutputFormat() == 4)
			out.append(" SCOPE=COL");
		switch(nLevel) 
			{
			// The icon column and the edit column both get a narrow blank header.
			case 1:
			case 32:
				out.append(" WIDTH=\"1\"");
				out.append(cssHeader);
				out.append(">");
				out.append(emptyCell());
				break;
			case 2:
				out.append(" WIDTH=\"49%\"");
				out.append(cssHeader);
				out.append(">");
				out.append(getDescriptor(945));
				// Bit 64 turns on sort controls, and each sortable column passes its own value to
				// renderSort: 16 for name, 32 for personalized, 4 for schedule, 0 for address.
				if(checkLevel(64))
					renderSort(out, 16);
				break;
			case 4:
				out.append(cssHeader);
				out.append(">");
				out.append(getDescriptor(1086));
				if(checkLevel(64))
					renderSort(out, 32);
				break;
			case 16:
				out.append(" WIDTH=\"1\"");
				out.append(cssHeader);
				out.append(">&nbsp;");
				// With a remove event present, the header holds a submit button named by the
				// event's ID, which submits the form opened in renderFormStart. Without one, the
				// cell is blank.
				if(getRemoveEvent() == null)
					out.append(emptyCell());
				else
					HTMLHelper.newInputSubmit(String.valueOf(getRemoveEvent().getID()), getDescriptor(1087), newNamespaceEncoder()).render(out);
				out.append("&nbsp;");
				break;
			case 256:
				out.append(" WIDTH=");
				// The width depends on whether the name column is shown. With bit 2 set the
				// schedule and address columns take 25% each beside the name's 49%; without it
				// they split the row as 49% and 50%.
				out.append(checkLevel(2) ? "\"25%\"" : "\"49%\"");
				out.append(cssHeader);
				out.append(">");
				out.append(getDescriptor(1085));
				if(checkLevel(64))
					renderSort(out, 4);
				break;
			case 512:
				out.append(" WIDTH=");
				out.append(checkLevel(2) ? "\"25%\"" : "\"50%\"");
				out.append(cssHeader);
				out.append(">");
				out.append(getDescriptor(1156));
				if(checkLevel(64))
					renderSort(out, 0);
				break;
			}
		out.append("</TD>\n");
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderHeader");
	}
	public void renderSubscription(MarkupOutput out, WebSubscription subscription,
			WebObjectInfo webObjectInfo) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderSubscription",new Object[] {out, subscription, webObjectInfo});
		// The same column bits as renderHeaders, in the same order, so each data cell lands under
		// its header.
		if(checkLevel(1))
			renderIconInfo(out, subscription, webObjectInfo);
		if(checkLevel(2))
			renderNameInfo(out, subscription, webObjectInfo);
		if(checkLevel(4))
			renderPersonalizedInfo(out, subscription, webObjectInfo);
		if(checkLevel(0x100))
			renderScheduleInfo(out, subscription, webObjectInfo);
		if(checkLevel(0x200))
			renderAddressInfo(out, subscription, webObjectInfo);
		if(checkLevel(0x20))
			renderEditInfo(out, subscription, webObjectInfo);
		if(checkLevel(16))
			renderRemoveInfo(out, subscription, webObjectInfo);
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderSubscription");
	}

	public void renderIconInfo(MarkupOutput out, WebSubscription subscription,
			WebObjectInfo webObjectInfo) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderIconInfo",new Object[] {out, subscription, webObjectInfo});    	
		WebEvent eventExecute = null;
		// When the view mode is 4, the execute link appears only if the folder bean reports the
		// "document-execution" feature. For every other mode the link is always requested.
		int nContentType = getViewMode(subscription);
		if(nContentType == 4) {
			if(_sfb.isFeatureAvailable("document-execution"))
				eventExecute = getExecuteEvent(subscription);
		} else {
			eventExecute = getExecuteEvent(subscription);
		}
		HTMLHelper.generateIndent(out, indent);
		out.append("<TD");
		out.append(cssItem);
		out.append(">");
		// This condition repeats exactly before the close anchor, so an opened anchor is always
		// closed. A target with a null or empty name gets a bare icon without a link.
		if(eventExecute != null && webObjectInfo != null
				&& webObjectInfo.getName() != null
				&& webObjectInfo.getName().length() > 0)
			getEventManager().generateOpenAnchor(out, eventExecute);
		// Each view mode picks its own image, and any mode other than 1 to 4 falls back to the
		// grid image. Alt text is passed only for output format 4.
		switch(nContentType) {
			case 1:
				if(getSubscriptionFolderBean().getOutputFormat() == 4)
					renderImage(out, _imgGraph, getDescriptor(2906));
				else
					renderImage(out, _imgGraph);
				break;
			case 2:
				if(getSubscriptionFolderBean().getOutputFormat() == 4)
					renderImage(out, _imgGridGraph, getDescriptor(2907));
				else
					renderImage(out, _imgGridGraph);
				break;
			case 3:
				if(getSubscriptionFolderBean().getOutputFormat() == 4)
					renderImage(out, _imgDocument, getDescriptor(2909));
				else
					renderImage(out, _imgDocument);
				break;
			case 4:
				if(getSubscriptionFolderBean().getOutputFormat() == 4)
					renderImage(out, _imgRwDocument, getDescriptor(2910));
				else
					renderImage(out, _imgRwDocument);
				break;
			default:
				if(getSubscriptionFolderBean().getOutputFormat() == 4)
					renderImage(out, _imgGrid, getDescriptor(2905));
				else
					renderImage(out, _imgGrid);
				break;
			}
		if(eventExecute != null && webObjectInfo != null
				&& webObjectInfo.getName() != null
				&& webObjectInfo.getName().length() > 0)
			HTMLHelper.generateCloseAnchor(out);
		out.append("</TD>\n");
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderIconInfo");
	}

	public void renderNameInfo(MarkupOutput out, WebSubscription subscription,
			WebObjectInfo webObjectInfo) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderNameInfo",new Object[] {out, subscription, webObjectInfo});
		WebEvent eventExecute = null;
		if(getViewMode(subscription) == 4) {
			if(_sfb.isFeatureAvailable("document-execution"))
				eventExecute = getExecuteEvent(subscription);
		} else
			eventExecute = getExecuteEvent(subscription);
		HTMLHelper.generateIndent(out, indent);
		out.append("<TD");
		out.append(cssItem);
		out.append(">");
		// A null target prints a fixed descriptor instead of a name. Unlike the icon cell, an
		// empty name still gets an anchor here when an event exists.
		if(webObjectInfo != null) {
			if(eventExecute != null)
				getEventManager().generateOpenAnchor(out, eventExecute);
			out.appendHtml(webObjectInfo.getName());
			if(eventExecute != null)
				HTMLHelper.generateCloseAnchor(out);
		} else 
			out.append(getDescriptor(639));
		out.append("</TD>\n");
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderNameInfo");
	}

	public void renderPersonalizedInfo(MarkupOutput out,
			WebSubscription subscription, WebObjectInfo webObjectInfo) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderPersonalizedInfo",new Object[] {out, subscription, webObjectInfo});    	    
		HTMLHelper.generateIndent(out, indent);
		out.append("<TD ALIGN=\"CENTER\"");
		out.append(cssItem);
		out.append(">");
		// A lookup failure is logged and turned into an empty cell, so one bad subscription does
		// not abort the table, and the TD is still closed below.
		try {
			if(subscription.isPersonalized())
				renderImage(out, _imgCheck);
			else
				out.append(emptyCell());
		} catch(WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderPersonalizedInfo", e.getLocalizedMessage(),e);
			out.append(emptyCell());
		}
		out.append("</TD>\n");
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderPersonalizedInfo");
	}

	public void renderScheduleInfo(MarkupOutput out, WebSubscription subscription,
			WebObjectInfo webObjectInfo) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderScheduleInfo",new Object[] {out, subscription, webObjectInfo});
		HTMLHelper.generateIndent(out, indent);
		out.append("<TD");
		out.append(cssItem);
		out.append(">");
		try {
			out.appendHtml(subscription.getTrigger().getName());
		} catch(WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderScheduleInfo", e.getLocalizedMessage(),e);
			out.append(emptyCell());
		}
		out.append("</TD>\n");
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderScheduleInfo");
	}

	public void renderAddressInfo(MarkupOutput out, WebSubscription subscription,
			WebObjectInfo webObjectInfo){
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderAddressInfo",new Object[] {out, subscription, webObjectInfo});
		HTMLHelper.generateIndent(out, indent);
		out.append("<TD");
		out.append(cssItem);
		out.append(">");
		try {
			// The address is fetched twice, once for the null test and once for its name. Both
			// calls sit inside the same try block.
			if(subscription.getAddress() != null)
				out.appendHtml(subscription.getAddress().getName());
			else
				out.append(emptyCell());
		} catch(WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderAddressInfo", e.getLocalizedMessage(),e);
			out.append(emptyCell());
		}
		out.append("</TD>\n");
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderAddressInfo");
	}

	public void renderEditInfo(MarkupOutput out, WebSubscription subscription,
			WebObjectInfo webObjectInfo) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderEditInfo",new Object[] {out, subscription, webObjectInfo});    	    
		WebEvent event = getEditSubscriptionEvent();
		HTMLHelper.generateIndent(out, indent);
		out.append("<TD NOWRAP=\"1\"");
		out.append(cssItem);
		out.append(">");
		// Without an edit event or a named target, the cell is blank rather than holding a dead
		// link.
		if(event == null || (webObjectInfo == null || webObjectInfo.getName() == null || webObjectInfo.getName().length() == 0)) {
			out.append(emptyCell());
		} else {
			// The subscription ID has to be set on the event before the anchor is generated,
			// because the anchor is built from the event's current argument values. Each row
			// overwrites the value left by the previous row.
			event.setArgumentValue(3001, subscription.getID());
			getEventManager().generateOpenAnchor(out, event);
			out.append(getDescriptor(1088));
			HTMLHelper.generateCloseAnchor(out);
		}
		out.append("</TD>\n");
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderEditInfo");
	}

	public void renderRemoveInfo(MarkupOutput out, WebSubscription subscription,
			WebObjectInfo webObjectInfo) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderRemoveInfo",new Object[] {out, subscription, webObjectInfo});
		HTMLHelper.generateIndent(out, indent);
		out.append("<TD ALIGN=\"CENTER\"");
		out.append(cssItem);
		out.append(">");
		if(getRemoveEvent() == null)
			out.append(emptyCell());
		else
			HTMLHelper.newInputCheck(getRemoveEvent().getArgumentName(128001),subscription.getID(), false, newNamespaceEncoder()).render(out);
		out.append("</TD>\n");
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderRemoveInfo");
	}

	public void renderFormStart(MarkupOutput out) {
		// The form is opened for the remove event even when getRemoveEvent returns null; the event
		// manager receives that null as it is.
		getEventManager().generateOpenFormForEvent(out, indent, getRemoveEvent());
		out.append("\n");
		indent++;
	}

	public void renderFormEnd(MarkupOutput out) {
		indent--;
		// Hidden inputs for the remove event are written at the lowered indent, just before the
		// form closes, so they travel with the submission.
		HTMLHelper.generateHiddenInputsForEvent(out, newHiddenInputBuilder(), indent, getRemoveEvent(), false, 1);
		if(getRemoveEvent() != null)
			getRemoveEvent().getSource().setDefaultStateLevel(1);
		out.append("</FORM>\n");
	}

	protected int getFieldCount() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getFieldCount");
		// Adds one column each for the schedule (0x100) and address (0x200) bits on top of the
		// base count. The result sizes the COLSPAN of the empty-list cell.
		int count = super.getFieldCount();
		if(checkLevel(0x100))
			count++;
		if(checkLevel(0x200))
			count++;
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getFieldCount",String.valueOf(count));
		return count;
	}
	WebEvent getRemoveEvent() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getRemoveEvent");
		// looked up once and cached
		if(this._removeEvent == null)
			this._removeEvent = getSubscriptionFolderBean().getWebEvent(128001);
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getRemoveEvent",_removeEvent);
		return _removeEvent;
	}

	public void initializeImages() {
		super.initializeImages();
		// Must run before renderImage can recognise the check image. Until then _imgCheck is null,
		// equalsIgnoreCase(null) returns false, and every image goes to the superclass.
		_imgCheck = getResourcesFolder("Image") + this.checkImage.getValue();

	}

	public void initializeCss() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "initializeCss");
		super.initializeCss();
		// Each attribute carries its own leading space so it can be appended straight after a tag
		// name. For example, a prefix of "sub-" yields ` CLASS="sub-item"`.
		this.cssItem = " CLASS=\"" + this._cssPrefix + "item\"";
		this.cssHeader = " CLASS=\"" + this._cssPrefix + "header\"";
		this.cssEmptyList = " CLASS=\"" + this._cssPrefix + "empty-list\"";
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initializeCss");
	}

	public void renderImage(MarkupOutput out, String src) {
		// Matching ignores case, and only the check image gets a fixed 16x16 size here. Alt text
		// is added only for output format 4; all other images are drawn by the superclass.
		if(src.equalsIgnoreCase(_imgCheck)) {
			ImageTag img = getTagsFactory().newImageTag();
			img.setSrc(src);
			img.setWidth("16");
			img.setHeight("16");
			if(getSubscriptionFolderBean().getOutputFormat() == 4)
				img.setAlt(getDescriptor(2900));
			img.render(out);
		} else
			super.renderImage(out, src);
	}


	public String getDescription() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getDescription");
		String sDescription = "This transform renders the list of Narrowcast Subscriptions from a SubscriptionFolderBean.";
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getDescription",sDescription);
		return sDescription;
	}
}
