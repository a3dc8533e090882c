/*
 * Renders the schedule list for one target object held in the inherited subscription folder bean
 * `_sfb`. The title and subtitle are chosen from the bean's content type and the target's object
 * type. The footer holds only an "add schedule" link. Each trigger name becomes a link to its
 * execute event, or plain text when there is none. The class overrides the list transform's
 * footer, title, trigger and description hooks and reuses its tag factory, CSS prefix and
 * descriptor lookup. The constructor adjusts the inherited `levelFlag` before any rendering.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebSchedule;
import com.ralrerix.web.tags.Tag;

/**
 * Renders the list of subscriptions of a SubscriptionFolderBean for a single object.
 * 
 *	@deprecated This class has been deprecated
 */
@Deprecated
public class SchedulesFilteredListXHTMLTransform extends SchedulesListXHTMLTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SchedulesFilteredListXHTMLTransform";

	public SchedulesFilteredListXHTMLTransform() {
		
            // Clear bit 2 of the level flag
            levelFlag.setValue(getIntValue(levelFlag) & ~2);
	}
	
    @Override
	public void renderFooter(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderFooter", output);
        }

        // Render the footer
        Tag footer = getTagsFactory().newDivTag();
        // The link is written into the div's own content before the div is rendered, so it appears
        // inside the footer element.
        footer.setCssClass(_cssPrefix + "mstrListViewFooter");

        // Render the 'Add schedule' link
        renderAddScheduleLink(footer.getContent());
        footer.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFooter");
        }
	}

    @Override
	public void renderTitle(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTitle", output);
        }

        // Render the Title
        Tag title = getTagsFactory().newDivTag();
        title.setCssClass(_cssPrefix + "folderHeader");

        int contentType;
        // Content type 32 selects descriptor 5006 for the title; any other value selects 5001.
        contentType = _sfb.getContentType();
        
        // Render the content title
        if(contentType == 32) {
            title.addTextChild(getDescriptor(5006));
        } else {
            title.addTextChild(getDescriptor(5001));
        }
        
        // The title is written before the subtitle lookup, so it still appears when that lookup
        // fails.
        title.render(output);

        // Render the SubTitle
        String subTitle = "";
        try {
            // Subtitle choice, traced: object type 55 with content type 32 gives 5049, and type 55
            // with any other content gives 5050. Any other object type gives 5044 for content 32,
            // else 5034.
            if (_sfb.getTarget().getObjectType() == 55) {
                if(_sfb.getContentType() == 32) {
                    subTitle = getDescriptor(5049);
                } else {
                    subTitle = getDescriptor(5050);
                }
            }
            else {
                if(_sfb.getContentType() == 32) {
                    subTitle = getDescriptor(5044);
                } else {
                    subTitle = getDescriptor(5034);
                }
            }
        } catch (WebBeanException cannotHappen) {
            // If the target cannot be fetched, the subtitle falls back to descriptor 1084 and a
            // div is still rendered.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderTitle", "Could not retrieve object bean for subscriptions list. Using reports");
            subTitle = getDescriptor(1084);
        }
        
        Tag subTitleTag = getTagsFactory().newDivTag();
        subTitleTag.setCssClass(_cssPrefix + "mstrSubTitle");
        subTitleTag.addTextChild(subTitle);
        subTitleTag.render(output);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTitle");
        }
	}

	public void renderAddScheduleLink(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderAddScheduleLink", output);
        }

        // Render Add Schedule Link... add a new subscription to the current report/folder
        WebEvent wm = getSubscriptionFolderBean().getWebEvent(3034);
        if (wm != null) {
            WebObjectInfo wbi = null;
            try {
                // A null object info also renders nothing.
                wbi = getSubscriptionFolderBean().getTarget().getObjectInfo();
                if (wbi != null) {
                    wm.setArgumentValue(3001, wbi.getID());

                    wm.setArgumentValue(3007, String.valueOf(wbi.getType()));
                
                    // Default the GUI mode by object subtype
                    switch(wbi.getSubType()) {
                        case 769 :
                            if (_sfb.isFeatureAvailable("graph-show-grid-graph")) {
                                wm.setArgumentValue(3005, String.valueOf(3));
                            } else {
                                wm.setArgumentValue(3005, String.valueOf(2));
                            }
                            break;
                        case 774 :
	                        wm.setArgumentValue(3005, String.valueOf(3));
                            break;
                        default :
                            wm.setArgumentValue(3005, String.valueOf(1));
                            break;
                    }

                    int contentType = _sfb.getContentType();
                    if ( contentType == 32 ) {
                        // Argument 5120016 is set only for content type 32 and is left untouched
                        // for every other type.
                        wm.setArgumentValue(5120016, "on");
                    }
                    Tag anchor = generateAnchor(wm);

                    // For content type 32 with a non-empty list, the anchor is rendered with no
                    // text child.
                    if (_sfb.getContentType() != 32 || isEmpty()) {

                        // link text only in scheduled report list or for scheduled documents list with no available content
                        anchor.addTextChild( getDescriptor( 1083 ) );
                    }

                    anchor.render(output);
                }
            }
            catch (WebBeanException e) {
                // Ignore
            }
            
        }
		
		
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderAddScheduleLink");
        }
	}

    @Override
    public void renderTriggerInfo(MarkupOutput mo, WebSchedule sch, WebObjectInfo obj) {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderTriggerInfo", new Object[] { mo, sch, obj });
        }

        WebEvent we = getExecuteEvent(sch);
        Tag anchor = null;
        if (we != null) {
            anchor = generateAnchor(we);
            // check content mode
            int contentMode = getViewMode(sch);
            // enable the open in new window option for export pdf/xls if user dosen't have View As Report feature privilage
            if (contentMode == 4 && !isFeatureAvailable("document-html-view-mode")) {
                anchor.setAttribute("target", ExportBeanHelper.getExportAnchorTarget(_bean));
            }
        } else {
            // Without an execute event, the trigger name is written in a span, so it still shows
            // but cannot be clicked.
            anchor = getTagsFactory().newTag("span");
        }
        // The schedule's trigger must be non-null here, since its display name is read in both
        // branches.
        anchor.addTextChild(sch.getTrigger().getDisplayName());
        anchor.render(mo);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderTriggerInfo");
        }
    }

    @Override
	public String getDescription() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDescription");
        }

        // A fixed text; only the entry and exit trace depends on the log level.
        String description = "This transform renders the list of Narrowcast Subscriptions from a SubscriptionFolderBean for a particular Object.";

		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getDescription", description);
        }

        return description;
	}

}
