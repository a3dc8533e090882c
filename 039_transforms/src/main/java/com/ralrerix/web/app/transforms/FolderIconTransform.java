package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * <p>Transform for the Folder Bean. It renders the Folder Bean and
 * shows its content in separate blocks containing icon + content info</p>
 */
public class FolderIconTransform extends AbstractFolderTransform{

	/**
	 * List of items to be displayed for the folder.
	 */
	private WebDisplayUnits _itemsList = null;

	/**
	 * Formal parameter that represents the number of columns that are used
	 * when rendering the content of the folder.
	 */
	public FormalParameter columnsNumber = addFormalParameter(FP_COLUMNS_NUMBER, 2, 2, "Indicates the number of columns with information to be used when displaying the contents of the transform.");
	
	/**
	 * Name of the formal parameter FP_COLUMNS_NUMBER used to change the number of columns that
	 * are displayed when using this transformation.
	 */
	public static final String FP_COLUMNS_NUMBER = "columnsNumber";
	
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderIconTransform";
	
	/**
	 * Basic constructor.
	 */
	public FolderIconTransform() {
		super();
		setAnnotation(columnsNumber, FormalParameterAnnotation.USABLE);
		
		setAnnotation(tableId, FormalParameterAnnotation.USABLE);
	}

	/**
	 * Renders a list of items from a package that are inside a given WebDisplayUnits
	 * object.
	 * <p>This will leverage some of the rendering functionality present on the
	 * Transform class.</p>
	 * @param output the markup in which to render.
	 * @param itemsList the list of items to render.
	 * @deprecated Use <code>renderItems()</code> instead.
	 */
	@Override
	@Deprecated
	public void renderList(MarkupOutput output, WebDisplayUnits itemsList) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderList", new Object[]{output,itemsList});
		}
		
		_itemsList = itemsList;
		renderItems(output);
	
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderList");
		}
	}

	
	
	/**
	 * Renders a list of items from a package.
	 * <p>This will leverage some of the rendering functionality present on the
	 * Transform class.</p>
	 * @param output the markup in which to render.
	 */
	public void renderItems(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderItems", output);
		}
		
		int itemsRenderedSoFar = 0;
		int numColumns = getIntValue(columnsNumber);
		
		//using an empty block to separate different columns in this icon view.
		MarkupOutput emptyBlock = WebBeanFactory.getInstance().newMarkupOutput();
		ImageTag emptyTD = getTagsFactory().newImageTag();
		emptyTD.setSrc(imgBlank);
		emptyTD.setWidth("2");
		emptyTD.setHeight("1");
		
		//rendering an empty block to start the folder with one.
		emptyTD.render(output);
		
		
		if (_itemsList == null) {
			try {
				_itemsList = getSortedChildUnits();
			} catch (WebObjectsException ex) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderItems", "Could not obtain list of children to display for this folder: " + ex.getMessage(), ex);
			} catch (WebBeanException ex) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderItems", "Could not obtain list of children to display for this folder: " + ex.getMessage(), ex);
			}
		}
		
		
		// Now, we can render the content of the package.
		if (_itemsList != null) {
			// First, open the outer table:
			HTMLHelper.generateTABLE(output, indent, "98%", "0", "0", "0", "", _cssGlobal, this.getStringValue(tableId));
			output.append("\n");
			indent++;

			// Rows are filled with one cell group per visible item. If the number of columns is greater than one,
			// a spacer cell spanning all rows is added after the first item.
			HTMLHelper.generateIndent(output, indent);
			output.append("<TR>\n");
			indent++;
			
			for (int i = 0; i < _itemsList.size(); i++) {
				WebObjectInfo obj = (WebObjectInfo) _itemsList.get(i);
				if (!isObjectVisible(obj)) {
        			continue;
        		}
				// Main content of this object:
				renderObject(output, obj);
				
				//If there are multiple columns and multiple items we add a vertical blank spacer in between them.
				if (i == 0 && numColumns > 1) {
					int numRows = _itemsList.size()/numColumns;
					if (_itemsList.size()%numColumns > 0 ) {
						numRows++;
					}
					// adding a final TD for this blank space
					HTMLHelper.generateIndent(output, indent);
					output.append("<TD WIDTH=1% ROWSPAN=");
					output.append(String.valueOf(numRows));
					output.append(">");
					output.append(emptyBlock);
					output.append("</TD>\n");
				}
				
				itemsRenderedSoFar++;
				
				// Close the current row and open a new one:
				if (itemsRenderedSoFar%numColumns == 0) {
					indent--;
					HTMLHelper.generateIndent(output, indent);
					output.append("</TR>\n");
					HTMLHelper.generateIndent(output, indent);
					output.append("<TR>\n");
					indent++;
				}
			}

			// Close what was left open:
			indent--;
			HTMLHelper.generateIndent(output, indent);
			output.append("</TR>\n");
			indent--;
			HTMLHelper.generateIndent(output, indent);
			output.append("</TABLE>\n");
		} else {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderItems", "Could not obtain list of children to display for this folder.");
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderItems");
		}
	}
	
	/**
	 * Renders an object in the package as a two column table, with image information
	 * and other properties.
	 * @param output the markup in which to render.
	 * @param obj the object to render.
	 */
	@Override
	public void renderObject(MarkupOutput output, WebObjectInfo obj) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderObject", new Object[]{output,obj});
		}
		
		// Generate the column for the icon:
		if (this.checkLevel(1)) {
			HTMLHelper.generateIndent(output, indent);

			output.append("<TD WIDTH=1% VALIGN=TOP ");
			output.append(_cssGlobalItemIcon);
			output.append(">\n");
			indent++;
	
			// This method knows about the image and handles it appropriately:
			renderIconInfo(output, obj);
	
			indent--;
			output.append("</TD>\n");
		}
		
		// Next, render the various properties:
		HTMLHelper.generateIndent(output, indent);
		
		//calculate the width of the cell on the fly according to the columns number
		int cellWidth = 48;
		if (columnsNumber != null && getIntValue(columnsNumber) > 0) {
			cellWidth = 96/getIntValue(columnsNumber);
		}
		
		output.append("<TD WIDTH=\"");
		output.append(String.valueOf(cellWidth));
		output.append("%\" VALIGN=TOP ");
		output.append(_cssGlobalItem);
		output.append(">\n");
		indent++;

		HTMLHelper.generateIndent(output, indent);

		// Render the pieces of this row as needed.
		if (this.checkLevel(1)) {
			renderNameInfo(output, obj);
		}


		if (this.checkLevel(2)) {
			renderDescriptionInfo(output, obj);
		}
		
		if (this.checkLevel(4)) {
			renderOwnerInfo(output, obj);
		}
		
		if (this.checkLevel(8)) {
			renderModifiedInfo(output, obj);
		}
		
		if (this.checkLevel(64)) {
			renderEditInfo(output, obj);
		}
		
		if (this.checkLevel(32)) {
			renderSubscriptionInfo(output, obj);
		}
		
		if (this.checkLevel(16)) {
			renderDeleteInfo(output, obj);
		}
		
		if (this.checkLevel(8192)) {
			renderSendNowInfo(output, obj);
		}
		
		if (this.checkLevel(32768)) {
			renderExport(output, obj);
		}
		
		if (this.checkLevel(16384)) {
			renderPDFExport(output, obj);
		}

		// One last line break, just to make sure it looks nice:
		output.append("\n");

		indent--;
		HTMLHelper.generateIndent(output, indent);
		output.append("</TD>\n");
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderObject");
		}
	}
	
	/**
	 * Renders the icon for this object.
	 * @param output the markup in which to render.
	 * @param obj the object for which the icon is to be rendered.
	 */
	@Override
	public void renderIconInfo(MarkupOutput output, WebObjectInfo obj) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderIconInfo", new Object[]{output,obj});
		}
		
		WebEvent event = null;
		boolean availablePrint = isFeatureAvailable("print");

        if ((obj.getSubType() != 14081) || (availablePrint)) {
            event = getEvent(obj);
        }
		
		final String imgSource = getImageName(obj);
		final String imgAltStr = getImageTooltip(obj);

		Tag tag = null;
		MarkupOutput eventTarget = output;
		if (event != null) {
			tag = generateAnchor(event);
			eventTarget = tag.getContent();
		}
		
		ImageTag imageTag = getTagsFactory().newImageTag();
		imageTag.setSrc(imgSource);
		imageTag.setWidth(String.valueOf(_imgWidth));
		imageTag.setHeight(String.valueOf(_imgHeight));
		imageTag.setAlt(imgAltStr);
		imageTag.render(eventTarget);

		if (event != null && tag != null) {
			tag.render(output);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderIconInfo");
		}
	}

	/**
	 * Renders the name for this object.
	 * @param output the markup in which to render.
	 * @param obj the object for which the name is to be rendered.
	 */
	@Override
	public void renderNameInfo(MarkupOutput output, WebObjectInfo obj) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderNameInfo", new Object[]{output,obj});
		}
		
		WebEvent event = null;
		
		boolean availablePrint = isFeatureAvailable("print");

        if ((obj.getSubType() != 14081) || (availablePrint)) {
            // Shortcuts point their event at the target object.
            if (obj.getType() == 18) {
                obj = ((WebShortcut) obj).getTarget();
            }

            event = getEvent(obj);
        }
		String objName = getObjectName(obj);

		// Check for the item being selected.
		String style = (isObjectSelected(obj)) ? _cssSelectedItemName : _cssItemName;

		// Make sure we cover the name with an anchor tag if needed.
		MarkupOutput eventTarget = output;
		Tag tag = null;
		if (event != null) {
			tag = generateAnchor(event);
			eventTarget = tag.getContent();
		}

		// Put the name in a nice Title style:
		renderSpanStart(eventTarget, style);
		// Use appendHtml here because the name may already be HTML-escaped.
		eventTarget.appendHtml(objName);
		renderSpanEnd(eventTarget, style);
		eventTarget.append("<BR />");

		if (event != null && tag != null) {
			tag.render(output);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderNameInfo");
		}
	}

	/**
	 * Renders the description for this object.
	 * @param output the markup in which to render.
	 * @param obj the object for which to render the description.
	 */
	@Override
	public void renderDescriptionInfo(MarkupOutput output, WebObjectInfo obj) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDescriptionInfo", new Object[]{output,obj});
		}
		
		String objDesc = getObjectDescription(obj);
		if (objDesc != null && objDesc.length() > 0) {
			renderSpanStart(output, _cssItemDescription);
			// The description is plain text and is HTML-escaped.
			output.append(escapeHtmlText(objDesc));
			renderSpanEnd(output, _cssItemDescription);
			output.append("<BR />");
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDescriptionInfo");
		}
	}

	/**
	 * Escapes the characters with special meaning in HTML so the text is shown literally.
	 * @param text the plain text.
	 * @return the HTML-escaped text.
	 */
	private static String escapeHtmlText(String text) {
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Renders the owner's information for the given object.
	 * @param output the markup in which to render.
	 * @param obj the object for which to render the description.
	 */
	@Override
	public void renderOwnerInfo(MarkupOutput output, WebObjectInfo obj) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderOwnerInfo", new Object[]{output,obj});
		}
		
		String ownerName = getOwnerName(obj);
		if (ownerName != null) {
			renderSpanStart(output, _cssPropertyTitle);
			output.append(getDescriptor(60));
			output.append(":");
			renderSpanEnd(output, _cssPropertyTitle);
			output.append("&nbsp;");
			renderSpanStart(output, _cssPropertyValue);
			output.append(ownerName);
			renderSpanEnd(output, _cssPropertyValue);
			output.append("<BR />");
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderOwnerInfo");
		}
	}

	/**
	 * Renders the date/time(s) when the object was last modified.
	 * @param output the markup in which to render.
	 * @param obj the object for which to render the description.
	 */
	@Override
	public void renderModifiedInfo(MarkupOutput output, WebObjectInfo obj) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderModifiedInfo", new Object[]{output,obj});
		}
		
		String dateTime = getObjectModificationTime(obj);
		if (dateTime.length() > 0) {
			renderSpanStart(output, _cssPropertyTitle);
			output.append(getDescriptor(61));
			output.append(":");
			renderSpanEnd(output, _cssPropertyTitle);
			output.append("&nbsp;");
			renderSpanStart(output, _cssPropertyValue);
			// The date/time is appended as HTML:
			output.appendHtml(dateTime);
			renderSpanEnd(output, _cssPropertyValue);
			output.append("<BR />");
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderModifiedInfo");
		}
	}
	
	/**
	 * Renders a link to the Subscriptions Manager for an object
	 * @param output the markup in which to render
	 * @param obj the object for which to render the link
	 */
	public void renderSubscriptionInfo(MarkupOutput output, WebObjectInfo obj) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSubscriptionInfo", new Object[]{output,obj});
		}

		if(_bean.isFeatureAvailable("subscriptions")) {
			WebEvent manageEvent = getSubscriptionsEvent(obj);
			if(manageEvent != null) {
				Tag tag = generateAnchor(manageEvent);
				tag.addTextChild(getDescriptor(1089));
				tag.render(output);
				output.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");					
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSubscriptionInfo");
		}

	}
	
	/**
	 * Renders a link to the SendNow feature for an object
	 * @param output the markup in which to render
	 * @param obj the object for which to render the link
	 */	
	public void renderSendNowInfo(MarkupOutput output, WebObjectInfo obj){
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSendNowInfo", new Object[]{output,obj});
		}
		
		if(_bean.isFeatureAvailable("use-immediate-delivery") && isViewableReport(obj)) {
			WebEvent sendnowEvent = getSendNowEvent(obj);
			if(sendnowEvent != null) {
				Tag tag = generateAnchor(sendnowEvent);
				tag.addTextChild(getDescriptor(2331));
				tag.render(output);
				output.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n");					
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSendNowInfo");
		}
	}
	
	/**
	 * Returns the export event for the object, targeted at the export window.
	 * @param obj the object for which to get the event.
	 * @return the export event, or <code>null</code> if there is none.
	 */
	@Override
	public WebEvent getExportEvent(WebObjectInfo obj) {
		WebEvent event = super.getExportEvent(obj);
		if (event != null) {
			event.setTargetWindow(ExportBeanHelper.getExportAnchorTarget(_bean));
		}
		return event;
	}
	
	/**
	 * Renders a link for the export feature.
	 * @param output the markup in which to render.
	 * @param obj the object for which to render the link.
	 */
	public void renderExport(MarkupOutput output, WebObjectInfo obj) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderExport", new Object[]{output,obj});
		}
		
		WebEvent event = null;
		if(this._bean.isFeatureAvailable("export")) {
			event = getExportEvent(obj);
		}
		if(event != null) {
			Tag tag = generateAnchorForExport(event);
			tag.addTextChild(getDescriptor(246));
			tag.render(output);
			output.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n");					
			
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderExport");
		}
	}
	
	/**
	 * Returns the PDF export event for the object, targeted at the export window.
	 * @param obj the object for which to get the event.
	 * @return the PDF export event, or <code>null</code> if there is none.
	 */
	@Override
	public WebEvent getPDFExportEvent(WebObjectInfo obj) {
		WebEvent event = super.getPDFExportEvent(obj);
		if (event != null) {
			event.setTargetWindow(ExportBeanHelper.getExportAnchorTarget(_bean));
		}
		return event;
	}
	
	/**
	 * Renders a link for the PDF export feature.
	 * @param output the markup in which to render.
	 * @param obj the object for which to render the link.
	 */
	public void renderPDFExport(MarkupOutput output, WebObjectInfo obj) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderPDFExport", new Object[]{output,obj});
		}

		WebEvent event = null;
		boolean availablePrint = isFeatureAvailable("print");
		boolean availablePDF = _bean.isFeatureAvailable("pdf");
		
		boolean isPrint = obj.getSubType() == 14081;

	    if ((isPrint && availablePrint) || (!isPrint && availablePDF)) {
	        event = getPDFExportEvent(obj);
	    }

	    if(event != null) {
	        Tag tag = generateAnchor(event);
	        tag.addTextChild(getDescriptor(1877));
	        tag.render(output);
	    	output.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n");					
	    }

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderPDFExport");
		}
	}
	
	/**
	 * Renders a link for the delete feature.
	 * @param output the markup in which to render.
	 * @param obj the object for which to render the link.
	 */
	public void renderDeleteInfo(MarkupOutput output, WebObjectInfo obj) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderDeleteInfo", new Object[]{output,obj});
		}
		
		if(this._bean.isFeatureAvailable("manage_objects") && (obj.getAccessGranted() & 0x10) > 0) {
			WebEvent deleteEvent = getDeleteEvent(obj);
			if(deleteEvent != null) {
				Tag tag = generateAnchor(deleteEvent);
				tag.addTextChild(getDescriptor(629));
				tag.render(output);
				output.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n");					
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderDeleteInfo");
		}
	}
	
	/**
	 * Renders a link for the edit feature of a report.
	 * @param output the markup in which to render.
	 * @param obj the object for which to render the link.
	 */
	public void renderEditInfo(MarkupOutput output, WebObjectInfo obj) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderEditInfo", new Object[]{output,obj});
		}
		
		if(this._bean.isFeatureAvailable("design-mode") && isViewableReport(obj) && 
				(obj.getAccessGranted() & 2) > 0) {
			WebEvent editEvent = getEditEvent(obj);
			if(editEvent != null) {
				Tag tag = generateAnchor(editEvent);
				tag.addTextChild(getDescriptor(1088));
				tag.render(output);
				output.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\n");					
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderEditInfo");
		}
	}
	
	/**
	 * Returns the description of the <code>FolderIconTransform</code>.
	 * @return The description of this <code>FolderIconTransform</code>.
	 */
	public String getDescription() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDescription");
		}
		
		String retVal = "This is the Transform that makes an icon view of Folder Bean.";
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDescription", retVal);
		}
		
		return retVal;
	}

}
