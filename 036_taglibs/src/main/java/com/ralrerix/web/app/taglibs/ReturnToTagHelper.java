/*
 * Renders a return-to link. The output is a localized prefix chosen from the session value rtn, a
 * space, then an anchor generated by the event manager for event 3025. The anchor wraps a
 * returnto-name span holding the return title. That title comes from the descriptor named by the
 * session value rttId, falling back to the session value rtt. Output stays empty unless the page,
 * its app context and its browser settings exist, and the event, rtn and the title are all
 * non-empty.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;

import java.io.IOException;

public class ReturnToTagHelper extends AbstractNoBodyTagHelper {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ReturnToTagHelper";
	
	@Override
	public MarkupOutput getContent()  throws IOException {
        final String METHOD_NAME = "getContent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        
        MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();
        if (_mstrPage != null && _mstrPage.getAppContext() != null && _mstrPage.getAppContext().getBrowserSettings() != null) {
            BrowserSettings bs = _mstrPage.getAppContext().getBrowserSettings();
            WebEvent event = _mstrPage.getWebEvent(3025);
            EventManager em = _mstrPage.getEventManager();
            String returnTo = bs.getHttpSessionValue("rtn");
            String id = bs.getHttpSessionValue("rttId");
            String info = "";
            if ( id != null && id.length() > 0 ) {
                info = _mstrPage.getDescriptor(id);
            }
            if (info.length() == 0) {
                info = bs.getHttpSessionValue("rtt");
            }

            // Both session values are passed through appendHtml on a fresh MarkupOutput and read
            // back. The comparisons below and the span text therefore use that form rather than
            // the raw session strings.
            MarkupOutput pane = WebBeanFactory.getInstance().newMarkupOutput();
            pane.appendHtml(returnTo);
            returnTo = pane.getCopyAsString();
            pane = WebBeanFactory.getInstance().newMarkupOutput();
            pane.appendHtml(info);
            info = pane.getCopyAsString();
            if (event != null && returnTo != null && returnTo.length() > 0 
                    && info != null && info.length() > 0) {
            	// report and create use descriptor 410; document, rwd and createdocument use 411;
            	// shared and my use 409; any other value uses 633. For example, rtn rwd with title
            	// Q1 yields descriptor 411, a space and an anchor around Q1.
            	if ( returnTo.equals("report") ) {
                    mo.append(_mstrPage.getDescriptor(410));
                } else if ( returnTo.equals("create") ) {
                    mo.append(_mstrPage.getDescriptor(410));
                } else if ( returnTo.equals("document") ) {
                    mo.append(_mstrPage.getDescriptor(411));
                } else if ( returnTo.equals("rwd") ) {
                	mo.append(_mstrPage.getDescriptor(411));
                } else if ( returnTo.equals("createdocument") ) {
                	mo.append(_mstrPage.getDescriptor(411));
                } else if ( returnTo.equals("shared") ) {
                	mo.append(_mstrPage.getDescriptor(409));
                } else if ( returnTo.equals("my") ) {
                	mo.append(_mstrPage.getDescriptor(409));
                } else {
                    mo.append(_mstrPage.getDescriptor(633));
                }
                mo.append(" ");
                // The anchor is rendered into its own MarkupOutput and then appended, so it
                // follows the prefix and the space in mo.
                MarkupOutput mo2 = WebBeanFactory.getInstance().newMarkupOutput();
                AnchorTag tag = em.generateAnchor(event);
                Tag span = tag.addChild("span");
                span.setCssClass("returnto-name");
                span.addTextChild(info);
                tag.render(mo2);                
                mo.append(mo2);
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, mo.toString());
        }
        return mo;
	}

}
