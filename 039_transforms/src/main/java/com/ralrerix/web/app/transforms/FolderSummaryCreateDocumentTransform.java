/*
 * Renders folder members offered for document creation on the summary page. getEvent replaces the
 * click event for type 8 items, and getCssName gives the blank object its own icon class.
 * renderObject draws an icon and a name for each item, wrapping them in styled spans in DHTML
 * mode, and both parts take their event and CSS class from those two methods.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.tags.Tag;

/**
 * This Transform renders the folder members offered for document creation on the summary page.
 */
public class FolderSummaryCreateDocumentTransform extends FolderCreateDocumentTransform {

	public FolderSummaryCreateDocumentTransform() {
		super();
	}

	/** the class name **/
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderSummaryCreateDocumentTransform";

	@Override
	public WebEvent getEvent(WebObjectInfo currentObj) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getEvent", currentObj);
		}

		String id = currentObj.getID();
		int type = currentObj.getType();
		WebEvent webEvent = null;
		switch(type) {
			case 8: {
				// Type 8 items get event 3100 from the folder bean's parent, with the item ID as
				// argument 1001. If that event is missing the result stays null. Every other type
				// falls back to the inherited event.
				webEvent = getFolderBean().getParent().getWebEvent(3100);
				if(webEvent != null) {
					webEvent.setArgumentValue(1001,id);
				}
			}
			break;
			default:
				webEvent = super.getEvent(currentObj);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getEvent", webEvent);
		}
		return webEvent;
	}

	public boolean isFolderNotNull(WebObjectInfo webObjectInfo){
		return webObjectInfo != null;
	}

	/**
	 * DHTML mode adds mstrSummaryCreateHideInput alongside the plain mstrLargeIconView class.
	 */
	public String getTableCssClass() {
		return isDhtml() ? "mstrLargeIconView mstrSummaryCreateHideInput" : "mstrLargeIconView" ;
	}

	@Override
	public void renderObject(final MarkupOutput sink, final WebObjectInfo webObjectInfo) {
		if (!isDhtml()) {
			renderIconInfo(sink, webObjectInfo);
			renderNameInfo(sink, webObjectInfo);
		} else {
			Tag container = getTagsFactory().newDivTag();
			container.setCssClass("mstrSummaryCreateItem mstrBandOn");

			MarkupOutput containerContent = container.addChild("span").getContent();
			renderIconInfo(containerContent, webObjectInfo);

			Tag labelContainer = container.addChild("span");
			labelContainer.setCssClass("hideRadio");
			MarkupOutput labelContainerContent = labelContainer.getContent();
			// super binds to the parent's renderNameInfo, so a subclass override of renderNameInfo
			// only takes effect in the non-DHTML branch.
			super.renderNameInfo(labelContainerContent, webObjectInfo);

			container.render(sink);
		}
	}

	/**
	 * Returns the css class of the document icon
	 * @return the css class, or null when info is null
	 */
	@Override
	public String getCssName(WebObjectInfo info){
		String cssName = null;
		if (info != null) {
			// The blank object is recognised by comparing its ID with the blankObjectId parameter.
			// On a match, blank-rw replaces the inherited CSS name, and a null info yields null
			// without any lookup.
			if (isBlankDocument(info)) {
				cssName = "blank-rw";
			} else {
				cssName = super.getCssName(info);
			}
		}
		return cssName;
	}

	private boolean isBlankDocument(WebObjectInfo info){
		return info.getID().equals(getStringValue(blankObjectId));
	}
}
