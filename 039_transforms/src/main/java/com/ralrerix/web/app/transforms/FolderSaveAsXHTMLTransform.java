/*
 * Renders the save-as folder list in the small-icon view, where only folders and shortcuts whose
 * target resolves to a folder become links. getEvent decides which items get an event, and
 * renderNameInfo wraps the escaped name in an anchor from generateAnchor, which adds DHTML save
 * and context-menu handlers. The field _anchorAttributeInformation is state shared by those two
 * methods: renderNameInfo fills it just before calling generateAnchor and clears it right after,
 * so the extra attributes reach that one anchor only.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public class FolderSaveAsXHTMLTransform extends FolderSmallIconTransform {

	private static final String CLASS_NAME =
		"com.ralrerix.web.app.transforms.FolderSaveAsXHTMLTransform";

	/**
	 * Holds attributes for the next anchor; it is non-null only during the generateAnchor call
	 * that renderNameInfo makes in output format 4.
	 */
	private HashList _anchorAttributeInformation = null;

	public FolderSaveAsXHTMLTransform() {
		super();
		// Marks the inherited levelFlag parameter usable for this transform.
		setAnnotation(levelFlag, FormalParameterAnnotation.USABLE);
	}

	/**
	 * Renders a message for an empty folder.
	 * 
	 * @param output
	 * @param folder -
	 *            The folder that is empty.
	 */
	@Override
	@Deprecated
	public void renderEmptyList(MarkupOutput output, WebFolder folder) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderEmptyList", new Object[] {
				output,
				folder });
		}
		Tag div = getTagsFactory().newDivTag();
		div.setCssClass(_cssPrefix + "mstrSmallIconView");
		div.addTextChild(getDescriptor(70));
		div.render(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderEmptyList");
		}
	}

	/**
	 * Overridden to add the save and context menu handlers in DHTML mode,
	 * plus any pending extra anchor attributes.
	 * 
	 * @param event
	 * @return
	 */
	@Override
	protected AnchorTag generateAnchor(WebEvent event) {
		// Outside DHTML mode both handlers are set to the empty string rather than left off.
		String onclickHandler = 
			isDHTML ? "generateSaveURL(this);return false;" : "";
		String oncontextmenuHandler = isDHTML ? "return RMCFolder()" : "";
		AnchorTag anchor = super.generateAnchor(event);
		anchor.setAttribute("onclick", onclickHandler);
		anchor.setAttribute("oncontextmenu", oncontextmenuHandler);
		// The extra attributes are applied after the handlers, so a pending onclick or
		// oncontextmenu entry would replace them; the key at each index is paired with the value
		// at the same index.
		if (_anchorAttributeInformation != null) {
			int count = _anchorAttributeInformation.size();
			for (int i = 0; i < count; ++i) {
				anchor.setAttribute(
					(String) _anchorAttributeInformation.getKey(i),
					(String) _anchorAttributeInformation.get(i));
			}
		}
		return anchor;
	}

	/**
	 * Renders the "name" of an object.
	 * 
	 * @param output
	 * @param item
	 */
	@Override
	public void renderNameInfo(MarkupOutput output, WebObjectInfo item) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderNameInfo", new Object[] {
				output,
				item });
		}
		WebEvent event = getEvent(item);
		String objName = getObjectName(item);
		AnchorTag anchor = null;
		MarkupOutput bufferOutput = output;
		if (event != null) {
			// output format 4: add the name as the anchor title
			if (_bean.getOutputFormat() == 4) {
				_anchorAttributeInformation = new HashList();
				_anchorAttributeInformation.put("title", objName);
			}
			anchor = generateAnchor(event);
			// Cleared at once so that a later generateAnchor call, for another item or from
			// another method, carries no stale title.
			if (_bean.getOutputFormat() == 4)
				_anchorAttributeInformation = null;
			bufferOutput = anchor.getContent();
		}
		// With an event, the name goes into the anchor's content and the finished anchor is
		// written to output; without one, it goes straight to output, so a name a<b appears as
		// a&lt;b.
		bufferOutput.appendHtml(encodeText(objName));
		if (anchor != null)
			anchor.render(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderNameInfo");
		}
	}

	/**
	 * Each of < > & " ' becomes its entity and every other character is copied, so Tom's becomes
	 * Tom&#39;s; null stays null.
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
	 * Overrides WebFolderListTransform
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
		switch (item.getType()) {
			case 8: // folder
				event = super.getEvent(item);
				break;
			case 18: // shortcut: use the target's event
				// Recurses on the target, so a shortcut to a folder yields the folder's event and
				// a shortcut to any other type yields null.
				event = getEvent(((WebShortcut) item).getTarget());
				break;
			// Any other type returns null, which leaves the item's name without an anchor in
			// renderNameInfo.
			default:
				event = null;
				break;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getEvent", event);
		}
		return event;
	}
	
}
