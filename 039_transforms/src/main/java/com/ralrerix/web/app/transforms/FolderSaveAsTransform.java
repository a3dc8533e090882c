package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ImageTag;

/**
 * Save-as folder view that links only folders and adds the save handler in DHTML mode.
 */
@Deprecated
public class FolderSaveAsTransform extends FolderIconTransform {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderSaveAsTransform";
	/**
	 * Overridden to add the save onclick handler in DHTML mode.
	 * 
	 * @param event
	 * @return
	 */
	@Override
	protected AnchorTag generateAnchor(WebEvent event) {
		// Outside DHTML the onclick is set to an empty string rather than left out, so any value
		// from the superclass is replaced.
		String onclickHandler =
			isDHTML ? "generateSaveURL(this);return false;" : "";
		AnchorTag anchor = super.generateAnchor(event);
		anchor.setAttribute("onclick", onclickHandler);
		return anchor;
	}

	/**
	 * Overridden to render the icon image, wrapped in an anchor when the
	 * object has an event.
	 * 
	 * @param output
	 * 
	 * @param item
	 */
	@Override
	public void renderIconInfo(MarkupOutput output, WebObjectInfo item) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderIconInfo", new Object[]{ output , item});
		}
		String imageName = getImageName(item);
		String imageTooltip = getImageTooltip(item);
		WebEvent evt = getEvent(item);
		AnchorTag anchor = null;
		// Without an event the image goes straight to output; with one it is written into the
		// anchor's content and the anchor renders it.
		MarkupOutput bufferOutput = output;
		if (evt != null) {
			anchor = generateAnchor(evt);
			bufferOutput = anchor.getContent();
		}
		ImageTag image = getTagsFactory().newImageTag();
		image.setSrc(imageName);
		image.setWidth( String.valueOf(_imgWidth));
		image.setHeight(String.valueOf(_imgHeight));
		image.setAlt(imageTooltip);
		image.render(bufferOutput);
		// The anchor check is redundant with evt, as anchor is set whenever evt is not null.
		if (evt != null && anchor != null)
			anchor.render(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderIconInfo");
		}
	}

	/**
	 * Overridden to render the effective name inside spans.
	 * 
	 * @param output
	 * @param item
	 */
	@Override
	public void renderNameInfo(MarkupOutput output, WebObjectInfo item) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderNameInfo", new Object[]{output,item});
		}
		WebEvent evt = getEvent(item);
		String cssClassName =
			isObjectSelected(item) ? _cssSelectedItemName : _cssItemName;
		MarkupOutput bufferOutput = output;
		AnchorTag anchor = null;
		if (evt != null) {
			anchor = generateAnchor(evt);
			bufferOutput = anchor.getContent();
		}
		renderSpanStart(bufferOutput, cssClassName);

		/**
		 * BEGIN SHORTCUT CODE
		 */
		bufferOutput.appendHtml(encodeText(ShortcutHelper.getEffectiveName(getAppContext(), item)));
		/**
		 * END SHORTCUT CODE
		 */
		renderSpanEnd(bufferOutput, cssClassName);
		// The line break is written inside the anchor when there is one, so it is part of the
		// link.
		bufferOutput.append("<BR />");
		if (evt != null && anchor != null)
			anchor.render(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderNameInfo");
		}
	}

	/**
	 * Escapes the five HTML-special characters; e.g. a name of a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;. Null is returned as null.
	 */
	private static String encodeText(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Overrides WebFolderListTransform.
	 * 
	 * @param item
	 * @return
	 */
	@Override
	public WebEvent getEvent(WebObjectInfo item) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getEvent", item);
		}
		WebEvent event = null;
		// Only folders (type 8) get an event, so only they render as links; every other type is
		// plain text.
		switch (item.getType()) {
		case 8: // folder
			event = super.getEvent(item);
			break;
		default :
			event = null;
			break;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getEvent", event);
		}
		return event;
	}
}
