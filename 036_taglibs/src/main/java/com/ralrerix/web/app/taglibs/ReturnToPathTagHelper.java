/*
 * Builds the breadcrumb header markup for a page. getContent reads the page's events, its server
 * session and two HTTP session values, then writes three divs in order: a row of two toolbar
 * buttons, a path line (project link, return link, page title) and a spacer. renderSimpleButton
 * and renderSimpleLink each turn a WebEvent into an anchor whose href comes from a URI builder and
 * is adjusted by the page's event manager. When the event is null they fall back to markup without
 * an anchor. When _mstrPage is null nothing is written and an empty MarkupOutput is returned.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.Tag;

import java.io.IOException;

@Deprecated
public class ReturnToPathTagHelper extends AbstractNoBodyTagHelper {

    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ReturnToPathTagHelper";

    @Override
    public MarkupOutput getContent() throws IOException {
        final String METHOD_NAME = "getContent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }

        // The output is created before the page check, so an empty MarkupOutput is returned when
        // there is no page.
        MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
        if (_mstrPage != null) {
			// Events 3001 and 3010 are looked up in every case. Either may be null, and then its
			// button or link is rendered without an anchor.
			WebEvent homeEvent = _mstrPage.getWebEvent(3001);
			WebEvent projsEvent = _mstrPage.getWebEvent(3010);
			
			// retnEvent and retnTitle stay null unless a return title is found in the session
			// below. A null retnEvent renders the tbReturn button disabled and leaves out the
			// return link.
			WebEvent retnEvent = null;
			String retnTitle = null;
			String projText = null;
			String retnText = "";
			String linkText = "";
			
			// The project alias is resolved only when there is a server session. Without one,
			// projText stays null and the project link and its delimiters are left out.
			if (_mstrPage.getWebIServerSession() != null) {
			    // Get project name
			    projText = HTTPHelper.getProjectAlias( _mstrPage.getWebIServerSession().getServerName(), _mstrPage.getWebIServerSession().getServerPort(), _mstrPage.getWebIServerSession().getProjectName(), _mstrPage.getWebIServerSession().getMetadataWebLocale().getLocale() );
			}
			
			// Page title
			linkText = _mstrPage.getTitle();
			
			// Get the RTN label from session
			if ( _mstrPage.getAppContext() != null && _mstrPage.getAppContext().getBrowserSettings() != null ) {
			    BrowserSettings bs = _mstrPage.getAppContext().getBrowserSettings();
				// The descriptor named by the session value rttId is tried first, and the session
				// value rtt is used only when that id or its descriptor is empty. For example, an
				// empty rttId and an rtt of "Sales" give retnTitle "Sales".
				String id = bs.getHttpSessionValue("rttId");
				if (id != null && id.length() > 0) {
					retnTitle = _mstrPage.getDescriptor(id);
				}
				if (retnTitle == null || retnTitle.length() == 0) {
					retnTitle = bs.getHttpSessionValue("rtt");
				}
				if (retnTitle != null && retnTitle.length() > 0) {
					// Event 3025 is fetched only when a title was found, which makes the return
					// button active. Its tooltip is descriptor 633, a space and the title.
					retnEvent = _mstrPage.getWebEvent(3025);
					retnText = _mstrPage.getDescriptor(633) + " " + retnTitle;
				}
			}
            
            // Render buttons
            Tag iconsDiv = this.getTagsFactory().newDivTag();
            iconsDiv.setCssClass("mstrPathIcons");
            // Both buttons go into the same div content, home first. The return button gets
            // retnText, which stays empty when no title was found.
            renderSimpleButton(iconsDiv.getContent(), homeEvent, "tbHome", _mstrPage.getDescriptor(1));
            renderSimpleButton(iconsDiv.getContent(), retnEvent, "tbReturn", retnText);
            // render
            iconsDiv.render(out);
            
            // Counts the links placed before the return link. Only the project branch increments
            // it, so the return link gets mstrPathFirst exactly when no project link comes before
            // it.
            int pathLinkCount = 0;
            Tag pathDiv = this.getTagsFactory().newDivTag();
            pathDiv.setCssClass("mstrPathText");
            String pathText = null;
            
            // project name
            if (projText != null && projText.length() > 0) {
                Tag projNode = pathDiv.addChild("span");
                projNode.setCssClass("mstrPathFirst");
                renderSimpleLink(projNode.getContent(), projsEvent,  projText);
                pathLinkCount++;
                
                // The project link is followed by a delimiter span, a span holding two dots, and a
                // second delimiter span before the next entry.
                pathText = "&gt;";
                projNode = pathDiv.addChild("span");
                projNode.setCssClass("mstrPathDelim");
                projNode.addTextChild(pathText);
                
                pathText = "..";
                projNode = pathDiv.addChild("span");
                projNode.addTextChild(pathText);

				pathText = "&gt;";
                projNode = pathDiv.addChild("span");
                projNode.setCssClass("mstrPathDelim");
                projNode.addTextChild(pathText);
            }
            //retn link
            if (retnTitle != null && retnTitle.length() > 0) {
                Tag retnNode = pathDiv.addChild("span");
                // With no project alias and a retnTitle of "Sales", the count is 0 here, so this
                // span is marked first and the path reads Sales, delimiter, page title.
                if (pathLinkCount == 0) {
                    retnNode.setCssClass("mstrPathFirst");
                }
                
                renderSimpleLink(retnNode.getContent(), retnEvent,  retnTitle);

                pathText = "&gt;";
                retnNode = pathDiv.addChild("span");
                retnNode.setCssClass("mstrPathDelim");
                retnNode.addTextChild(pathText);
            }
            
            // page title
             {
                // The page title is the last span in every case and is added with escaping on. The
                // project and return texts instead go through appendHtml in renderSimpleLink.
                Tag pageNode = pathDiv.addChild("span");
                pageNode.setCssClass("mstrPathLast");
                boolean escapeMessage = true;
                pageNode.addTextChild(linkText, escapeMessage);
            }

            // render
            pathDiv.render(out);
            // An empty spacer div closes the header after the path div.
            Tag spacerDiv = this.getTagsFactory().newDivTag();
            spacerDiv.setCssClass("mstrSpacer");
            spacerDiv.render(out);
        }
	
		if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.exiting(CLASS_NAME, METHOD_NAME, out.toString());
		}
        return out;
    }

    /**
     * Render a simple button.
     */
    private void renderSimpleButton(MarkupOutput out, WebEvent webEvent
            , String id, String title) {
    	final String METHOD_NAME = "renderSimpleButton";
    	if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.entering(CLASS_NAME, METHOD_NAME
		    		, new Object[] {out, webEvent, id
		    		, title
		    		});
		}
    	
    	// anchorMo is where the span is written: out by default, or the anchor's content once a
    	// URI builder is available.
    	MarkupOutput anchorMo = out;
    	Tag aTag = null;
    	// anchor
        if (webEvent != null) {
            aTag = this.getTagsFactory().newTag("a");
	        ParameterBuilder uri = newURIBuilder();
	        // When newURIBuilder returns null, the anchor tag exists but has no href. The span is
	        // written straight to out and the empty anchor is rendered after it.
	        if (uri != null) {
		        // The event info is added with the arguments 880 and 0. The event manager, if
		        // present, then rewrites the URL, and the href is read only after both steps.
		        uri.addEventInfo(webEvent, 880, 0);
		        // let the event manager fix up the URL
		        if (_mstrPage != null && (_mstrPage.getEventManager() != null)) {
		            _mstrPage.getEventManager().fixUrl(uri);
		        }
		        aTag.setAttribute("href", uri.toString());
		        anchorMo = aTag.getContent();
            }
        }
        
        // span
        Tag spanTag = this.getTagsFactory().newSpanTag();
        spanTag.setId(id);		
        spanTag.setAttribute("title", title);
        // A null event adds the disabled class to the icon. The id and title attribute are set in
        // both cases.
        if (webEvent == null) {
        	spanTag.setCssClass("mstrIcon-tb disabled");
        } else {
        	spanTag.setCssClass("mstrIcon-tb");
        }
        spanTag.render(anchorMo);
        
        // end anchor
        if (aTag != null) {
        	// The anchor is rendered only after its content holds the span, so its markup wraps
        	// the icon.
        	aTag.render(out);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
    }

    /**
     * Render a simple link.
     */
    private void renderSimpleLink(MarkupOutput out, WebEvent webEvent
            , String text) {
    	final String METHOD_NAME = "renderSimpleLink";
    	if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.entering(CLASS_NAME, METHOD_NAME
		    		, new Object[] {out, webEvent, text});
		}
    	MarkupOutput anchorMo = out;
    	Tag aTag = null;
        if (webEvent != null) {
	        aTag = this.getTagsFactory().newTag("a");
	        ParameterBuilder uri = newURIBuilder();
	        if (uri != null) {
		        uri.addEventInfo(webEvent, 880, 0);
		        // let the event manager fix up the URL
		        if (_mstrPage != null && (_mstrPage.getEventManager() != null)) {
		            _mstrPage.getEventManager().fixUrl(uri);
		        }
		        aTag.setAttribute("href", uri.toString());
		        anchorMo = aTag.getContent();
            }
        }
        // The text is appended as HTML into the anchor content, or directly into out when there is
        // no event or no builder.
        anchorMo.appendHtml(text);
        if (aTag != null) {
        	aTag.render(out);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
		    Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
    }

}
