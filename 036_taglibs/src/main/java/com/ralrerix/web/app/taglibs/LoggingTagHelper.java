/*
 * Renders per-page logging output chosen by the action attribute: a client timer script, the
 * server statistics panel, a reload script, a table of component rendering times, or a message
 * after switching the statistics mode. The tag class forwards its attributes to the setters here,
 * which only store them; getContent then reads that state and builds one MarkupOutput, the encoded
 * kind when the display mode is "json". cleanState puts every field back to its default so the
 * helper can serve the next tag. Nothing is rendered until a page component has been set.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StatsHandler;
import com.ralrerix.web.app.StatsHandlerSupport;
import com.ralrerix.web.app.utils.ClientLog;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.EncodedMarkupOutput;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Custom tag is used to process the supported logging sub-actions.  The logging tag pipeline
 * affords a logging sequence to output statistical information for the application.
 */
public class LoggingTagHelper extends AbstractNoBodyTagHelper {

	/** The name of this class. */
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.LoggingTagHelper";

	/**
	 * Attribute values stored by the setters and read only in getContent; each starts null, so an
	 * unset attribute skips the branch that needs it.
	 */
	private String _action  = null;
    private String _url     = null;
    private String _urlObjId = null;
    private String _names   = null;
    private String _times   = null;
    /**
     * Only the exact value "json" changes the output; any other value is handled like the html
     * default.
     */
    private String _displayMode    = "html";

    public void cleanState()
    {
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "cleanState");
        // Parent state is cleared first, then the fields get the same defaults as their
        // initializers, so a reused helper behaves like a new one.
        super.cleanState();
        _action  = null;
        _url     = null;
        _urlObjId = null;
        _names   = null;
        _times   = null;
        _displayMode = "html";
        if (Log.logger.isLoggable(Level.FINE))
        	Log.logger.exiting(CLASS_NAME, "cleanState");
    }

    public MarkupOutput getContent() throws IOException
    {
        if (Log.logger.isLoggable(Level.FINE))
	    	Log.logger.entering(CLASS_NAME, "getContent");

    	// True selects the JSON output kind, which the statistics branches later cast to
    	// EncodedMarkupOutput for its two-argument append.
    	MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput(StringUtils.isEqual("json", _displayMode));

        // Without a page component the empty output is returned at once, and the exit log entry is
        // skipped on this path.
        if (_mstrPage == null)
        	return output;

        // Action names are matched exactly and case-sensitively; a null, empty or unknown action
        // gives empty output.
        if (_action != null && _action.length() > 0) {
        	if (_action.equals("logTimes")) {
        		// Script is written only while client tracing is on; for example a monitor level
        		// of 3 has bit 1 set, so the stop-timer flag and the page name come before the
        		// logClient flag.
        		if (ClientLog.getTraceIsOn()) {
        			if ((ClientLog.getMonitorLevel() & 1) != 0) {
        				output.append("logClientStopTimer = true;\n");
		 		  		output.append("var logClientName = \"");
		 		  		// appendHtml escapes the page name before it goes inside the JavaScript
		 		  		// string literal.
		 		  		output.appendHtml(_mstrPage.getName());
		 		  		output.append("\";\n");
        			}
		 		  	output.append("logClient = true;\n");
        		}
        	} else if (_action.equals("statistics")) {
        		StatsHandlerSupport statsHandler = StatsHandler.getInstance();
        		if (!statsHandler.isDisabled()) {
        			try {
        				StringWriter writer = new StringWriter(700);
        				// endRequest writes the formatted report into the writer and returns the
        				// timing data used afterwards by outputStatisticsSilk; 700 only sizes the
        				// initial buffer.
        				StatsHandlerSupport.Data data = statsHandler.endRequest(null, writer );
        				String statsStr = writer.getBuffer().toString();
        				// The visible panel is built only when the report text is non-empty, while
        				// the hidden timing div below is rendered in both cases.
        				if (statsStr != null && statsStr.length() > 0) {
    						// In JSON mode the panel is wrapped as an object literal with an id
    						// and a content member, written through the encoded output's append
    						// with false rather than the normal append.
    						if (StringUtils.isEqual("json", _displayMode)) {
    							((EncodedMarkupOutput)output).append("{id:'dhtml_statistics', content:'", false);
    						}
    				    	// The div holds the report table plus curtain, drag, minimize,
    				    	// maximize and close child divs; their ids and CSS classes are what
    				    	// client script and styles look for.
    				    	Tag divTag = TagsFactory.getInstance().newDivTag();
    				    	divTag.setId("dhtml_statistics"); 
    				    	divTag.setCssClass("mstr-stats");
    				    	divTag.setAttribute("iframe", "true");
    				    	
        					TableTag table = TagsFactory.getInstance().newTableTag();
        					// The whole report text goes into a single table row as it was
        					// written.
        					table.addRow().getContent().append(statsStr);
        					divTag.addChild(table);
        					
    			    	  	Tag curtainDivTag = divTag.addChild("div");
    				    	curtainDivTag.setId("stats_curtain"); 
    				    	curtainDivTag.setCssClass("mstr-stats-curtain");
    				    	// The handler first checks that mstrStats exists before calling its
    				    	// init with the curtain element.
    				    	curtainDivTag.setAttribute("onmouseover", "mstrStats && mstrStats.init(this)");
    				    	Tag dragDivTag = divTag.addChild("div");
    				    	dragDivTag.setId("stats_drag"); 
    				    	dragDivTag.setCssClass("mstr-stats-icon-drag");
    				    	Tag minDivTag = divTag.addChild("div");
    				    	minDivTag.setId("stats_min"); 
    				    	minDivTag.setCssClass("mstr-stats-icon-min");
    				    	Tag maxDivTag = divTag.addChild("div");
    				    	maxDivTag.setId("stats_max"); 
    				    	maxDivTag.setCssClass("mstr-stats-icon-max");
    				    	Tag closeDivTag = divTag.addChild("div");
    				    	closeDivTag.setId("stats_close"); 
    				    	closeDivTag.setCssClass("mstr-stats-icon-close");
    				    	closeDivTag.addTextChild("X");
    						
    						divTag.render(output);		    				    	
    						
    						if (StringUtils.isEqual("json", _displayMode)) {
    							((EncodedMarkupOutput)output).append("'},", false);
    						}
        				}
        				// Called after the panel so, in JSON mode, the two wrapped objects follow
        				// each other; the panel's closing text supplies the comma between them.
        				outputStatisticsSilk(output, data);
        			} catch (Throwable t) {
        			} finally {
        				// The handler is cleared whether rendering finished or threw; a throwable
        				// is caught and the output built so far is returned.
        				statsHandler.clear();
        			}
        		}
			} else if (_action.equals("reset")) {
		 		// The reload script is written only when bit 2 of the view mode is clear;
		 		// assigning an empty string to window.location navigates to the current page's
		 		// address.
		 		if ((ClientLog.getViewMode() & 2) == 0) {
		 			output.append("<SCRIPT LANGUAGE=\"JavaScript\">");
		 			output.append("window.location=\"\";");
		 			output.append("</SCRIPT>");
		 		}
        	} else if (_action.equals("results")) {
        		output.append("<TABLE CELLSPACING=\"0\" CELLPADDING=\"5\" BORDER=\"1\" ALIGN=\"CENTER\">");
        		output.append("<TR>");
        		output.append("<TD><SPAN CLASS=\"highlighted\">Component Id</SPAN></TD>");
        		output.append("<TD><SPAN CLASS=\"highlighted\">Rendering Time</SPAN></TD>");
        		output.append("</TR>");
        		// The URL is decoded as UTF-8 and stored back in the field; a missing or empty URL
        		// becomes an empty string before it is passed to processPerformance.
        		if (_url != null && _url.length() > 0) {
    	 			_url = URLDecoder.decode(_url, "UTF-8");
        		}
        		else
        		{
        			_url = "";
        		}
        		int l = _names == null? 0: _names.length();
        		ArrayList list = null;
        		ArrayList list1 = null;
        		String totalTime = "";
        		// Both lists are built only when names and times are both non-empty; for example
        		// names "a,b" and times "12,30" give [a, b] and [12, 30].
        		if (l > 0 && _times != null && _times.length() > 0) {
            		list = new ArrayList();
                	list1 = new ArrayList();
                	StringTokenizer tkn = new StringTokenizer(_names, ",");
                	while (tkn.hasMoreTokens()) {
                		String val = tkn.nextToken();
                		if (val.length() > 0) {
                			list.add(val);
                		}
                	}
                	tkn = new StringTokenizer(_times, ",");
                	while (tkn.hasMoreTokens()) {
                		String val = tkn.nextToken();
                		if (val.length() > 0) {
                			list1.add(val);
                		}
                	}
        		}

        		if (list1 != null && list != null) {
        			// The parsed lists, the decoded URL and the object id go to ClientLog before
        			// any rows are written.
        			ClientLog.processPerformance(list, list1, _url, _urlObjId);
        			int i = 0;
        			// Rows pair names and times by index, each value escaped; the loop count comes
        			// from the names list.
        			for (; i < list.size(); i++) {
                		output.append("<TR><TD>");
                		output.appendHtml((String) list.get(i));
                		output.append("</TD><TD>");
                		output.appendHtml((String) list1.get(i));
                		output.append("</TR>");
        			}
        			// the total page time is the last reported time
        			totalTime = (String) list1.get(i - 1);
        		} else {
                	// Reached when names or times was missing or empty, leaving the total time
                	// empty.
                	output.append("<TR><TD COLSPAN=\"2\">No components were analyzed</TD></TR>");
        		}
        		output.append("</TABLE>");

        		// The total page time field appears only when bit 1 of the monitor level is set.
        		if ((ClientLog.getMonitorLevel() & 1) != 0) {
	        		output.append("<P />");
	        		output.append("<CENTER>");
	        		output.append("Total Page Time: ");
	        		HTMLHelper.newInputText("totalTime", totalTime, "5", "", null).render(output);
	        		output.append("</CENTER>");
        		}
        	} else if (_action.equals("init")) {
        		try {
            		StatsHandlerSupport statsHandler = StatsHandler.getInstance();
            		// The mode comes from the request's "mode" key: "1", "2" and "3" set that mode
            		// and its message, while any other or missing value sets mode 8 and keeps the
            		// turned-off message.
            		String mode = _mstrPage.getAppContext().getRequestKeys().getValue("mode");
            		String statsAction = "Stats logging is now turned off";
            		if (mode != null && mode.length() > 0) {
            			if ("1".equals(mode)) {
            				statsAction = "Stats will be logged to the browser";
            				statsHandler.setMode(1);
            			} else if ("2".equals(mode)) {
            				statsAction = "Stats will be logged to a file";
            				statsHandler.setMode(2);
            			} else if ("3".equals(mode)) {
            				statsAction = "Stats will be logged to the browser and the file";
            				statsHandler.setMode(3);
            			} else {
            				statsHandler.setMode(8);
            			}
            		} else {
            			statsHandler.setMode(8);
            		}
    				// The chosen message is the only output; a throwable from the lookup or
    				// setMode is caught and the output stays empty.
    				output.append(statsAction);
        		} catch (Throwable t) {
        		}
        	}
        }

        if (Log.logger.isLoggable(Level.FINE)) {
	    	Log.logger.exiting(CLASS_NAME, "getContent");
        }
        return output;
    }

    /**
     * Renders a hidden div with two spans, ids stats.we and stats.is, holding the web server time
     * and IServer time from the data as text; in JSON mode it is wrapped as an object with id
     * silk_statistics and no trailing comma.
     */
    void outputStatisticsSilk(MarkupOutput output, StatsHandlerSupport.Data data) {
		if (StringUtils.isEqual("json", _displayMode)) {
			((EncodedMarkupOutput)output).append("{id:'silk_statistics', content:'", false);
		}
    	Tag divTag;
    	Tag spanTag;
    	divTag = TagsFactory.getInstance().newDivTag();
    	divTag.setId("silk_statistics");
    	// The inline display style keeps these timing values out of view on the page.
    	divTag.setStyle( "display: none;");  
    	divTag.setAttribute("iframe", "true");
    	spanTag = TagsFactory.getInstance().newSpanTag();
    	spanTag.setId("stats.we");
    	spanTag.addTextChild(String.valueOf(data.getWebServerTime()));
    	divTag.addChild(spanTag);
    	spanTag = TagsFactory.getInstance().newSpanTag();
    	spanTag.setId("stats.is");
    	spanTag.addTextChild(String.valueOf(data.getIServerTime()));
    	divTag.addChild(spanTag);
		divTag.render(output);
		
		if (StringUtils.isEqual("json", _displayMode)) {
			((EncodedMarkupOutput)output).append("'}", false);
		}
    }

    /**
     * Specifies the logging action that is to be performed by the logging infrastructure.
     *
     * @param action
     *            the logging infrastructure action
     */
    public void setAction(String action) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setAction", "Property value", action);
        }
        // Stored as given; getContent compares it with the action names and ignores anything else.
        _action = action;
    }
    
    /**
     * The URL of the documented page.
     *
     * @param url
     *            the URL of the page
     */
    public void setUrl(String url) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setUrl", "Property value", url);
        }
        _url = url;
    }

    /**
     * The unique URL Object ID of the documented page.
     *
     * @param urlObjId
     *            the object id of the URL
     */
    public void setUrlObjId(String urlObjId) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setUrlObjId", "Property value", urlObjId);
        }
        _urlObjId = urlObjId;
    }
    
    /**
     * The comma-separated list of component names.
     *
     * @param names
     *            the comma-separated names
     */
    public void setNames(String names) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setNames", "Property value", names);
        }
        _names = names;
    }
    
    /**
     * The comma-separated list of component times.
     *
     * @param times
     *            the comma-separated times
     */
    public void setTimes(String times) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setTimes", "Property value", times);
        }
        _times = times;
    }
    
    /**
     * The content type of the rendered output.
     *
     * @param displayMode
     *            the content type
     * @default html
     */
    public void setDisplayMode(String displayMode) {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASS_NAME, "setDisplayMode", "Property value", displayMode);
    	}
		// Stored as given, including null; getContent and outputStatisticsSilk compare it with
		// "json".
		_displayMode = displayMode;
    }
}
