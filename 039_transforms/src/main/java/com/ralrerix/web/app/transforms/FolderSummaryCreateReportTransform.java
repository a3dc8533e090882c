/*
 * Renders folder members offered for report creation on the summary page. Type 8 items open event
 * 3011 with their ID. Each item is drawn as an icon plus a name, wrapped in styled spans in DHTML
 * mode. renderLayout first writes the inherited layout and then appends a script that passes the
 * blank object's argument strings to initCreateReport.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.tags.Tag;

/**
 * This Transform renders the folder members offered for report creation on the summary page.
 */
public class FolderSummaryCreateReportTransform extends FolderCreateReportXHTMLTransform {

	public FolderSummaryCreateReportTransform() {
		super();
	}

	/** the class name **/
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderSummaryCreateReportTransform";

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
				// For type 8, argument 1001 of event 3011 from the folder bean's parent is set to
				// the item ID. A missing event leaves the result null, and other types use the
				// inherited event.
				webEvent = getFolderBean().getParent().getWebEvent(3011);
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
			// Calling the parent's renderNameInfo directly means a subclass override of
			// renderNameInfo only affects the non-DHTML branch.
			super.renderNameInfo(labelContainerContent, webObjectInfo);

			container.render(sink);
		}
	}

    /**
     * Renders the layout and, in DHTML mode, a script calling initCreateReport for the blank object.
     */
    @Override
    protected boolean renderLayout(MarkupOutput sink) {
    	//render the table containing the report list
    	boolean rendered = super.renderLayout(sink);

    	// The open-object event supplies the argument names used in the script. When it is null,
    	// both names stay empty.
    	WebEvent event = getOpenObjectEvent();

    	//render javascript for "Create Report"
    	if (this.isDHTML && (_blankObject != null) && hasCreateBlankObjectPrivileges()) {
		    Tag scriptTag = getTagsFactory().newScriptTag();
			String argname = "";
			String blankargname = "";
			if(event != null) {
				argname =  getArgumentName(event, 1001);
				blankargname =  getArgumentName(event, 3017);
			}
			// The first script argument is argument 1001's name followed directly by the blank
			// object's ID, and the second is argument 3017's name. With no event, the call is
			// initCreateReport('ID', ''), where ID is the blank object's ID.
			scriptTag.addTextChild("initCreateReport('" + argname + _blankObject.getID() + "', '" + blankargname + "');");

		    scriptTag.render(sink);
    	}
    	// The inherited result is returned unchanged, whether or not the script was written.
    	return rendered;
    }

	public String getTableCssClass(){
    	return isDhtml() ? "mstrLargeIconView mstrSummaryCreateHideInput" : "mstrLargeIconView";
    }

}
