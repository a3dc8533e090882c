/*
 * Renders a wait-page tag in one of two ways. When the type is "buttons" and the page holds a
 * report, report services or document bean, it builds a span of button forms (OK, save to history,
 * cancel), choosing buttons by bits of the flags. Otherwise it builds a redirect URL carrying a
 * fixed event plus any pending events, and emits it as JSON fields, a timed JavaScript redirect or
 * a meta refresh. The bean lookup is cached in _webBean, and the event, inbox and message ID
 * helpers all reach the bean through getWebBean. The setters are expected before getContent, and
 * cleanState restores every field to its initial value.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ServletEvent;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.GenericEventHandler;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebInboxSource;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.Tag;

import java.io.IOException;
import java.util.Date;

/**
 * Tag helper without a body; its state is the cached bean plus the three tag properties set
 * through the setters below.
 */
public class WaitTagHelper extends AbstractNoBodyTagHelper {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.WaitTagHelper"; //$NON-NLS-1$

	/**
	 * Filled lazily by getWebBean; null until the first successful lookup and again after
	 * cleanState.
	 */
	private ResultSetBean _webBean;

  private String _type = null;

  /**
   * The default of -1 has every bit set, so without setFlags all three buttons are requested: -1 &
   * 1, -1 & 2 and -1 & 4 are all nonzero.
   */
  private int _flags = -1;

  /**
   * The value "json" switches both branches of getContent to JSON-style output; any other value
   * gives HTML.
   */
  private String _displayMode = "html"; //$NON-NLS-1$

	@Override
	public void cleanState() {
		final String METHOD_NAME = "cleanState"; //$NON-NLS-1$

      if ( Log.logger.isLoggable(Level.FINE) ) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME);
      }

		super.cleanState();

		// These values match the field initializers, so afterwards the helper behaves as if newly
		// built.
		this._webBean = null;
      _type = null;
      _flags = -1;
      _displayMode = "html"; //$NON-NLS-1$

      if ( Log.logger.isLoggable(Level.FINE) ) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }
	}

	protected ResultSetBean getWebBean() {
		final String METHOD_NAME = "getWebBean"; //$NON-NLS-1$

      if ( Log.logger.isLoggable(Level.FINE) ) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME) ;
      }

		// Without a page there is nothing to search, and the cached bean is left as it is.
		if (this._mstrPage == null) {
			return null;
		}

		// The first non-null child wins, searched by type 2, then 1024, then 8; if none is found
		// the cache stays null and the search runs again on the next call.
		if (this._webBean == null) {
			// look for a report, then a report services document, then a document
			ReportBean reportBean = (ReportBean) this._mstrPage
					.getChildByType(2);
			if (reportBean != null) {
				this._webBean = reportBean;
			} else {
				RWBean rwBean = (RWBean) this._mstrPage
						.getChildByType(1024);
				if (rwBean != null) {
					this._webBean = rwBean;
				} else {
					DocumentBean docBean = (DocumentBean) this._mstrPage
							.getChildByType(8);
					if (docBean != null) {
						this._webBean = docBean;
					}
				}
			}
		}

      if ( Log.logger.isLoggable(Level.FINE) ) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, this._webBean) ;
      }

		return this._webBean;
	}

	protected WebEvent getInboxEvent() {
		final String METHOD_NAME = "getInboxEvent"; //$NON-NLS-1$

      if ( Log.logger.isLoggable(Level.FINE) ) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME) ;
      }

		WebEvent inboxEvent = null;

		ResultSetBean webBean = getWebBean();

		// Set when the bean supports add-to-history-list; it then limits the page-level fallback
		// below to messages already saved in the inbox.
		boolean bCheckMsgBased = false;

		if (webBean != null) {

			if (webBean instanceof ReportBean) {
				ReportBean reportBean = (ReportBean) webBean;

				if (reportBean.isFeatureAvailable("add-to-history-list")) { //$NON-NLS-1$
					bCheckMsgBased = true;
					inboxEvent = reportBean
							.getWebEvent(4030);
				}
			}

			else if (webBean instanceof DocumentBean) {
				DocumentBean docBean = (DocumentBean) webBean;

				if (docBean.isFeatureAvailable("add-to-history-list")) { //$NON-NLS-1$
					bCheckMsgBased = true;
					inboxEvent = docBean
							.getWebEvent(32002);
				}
			}

			else if (webBean instanceof RWBean) {
				RWBean rwBean = (RWBean) webBean;

				if (rwBean.isFeatureAvailable("add-to-history-list")) { //$NON-NLS-1$
					bCheckMsgBased = true;
					inboxEvent = rwBean
							.getWebEvent(2048038);
				}
			}

			// Fallback to page event 3018, used only when the bean gave no event and the page
			// supports history-list.
			if ((inboxEvent == null) && (_mstrPage != null)) {

				if (_mstrPage.isFeatureAvailable("history-list")) { //$NON-NLS-1$
					WebInboxSource inbox = getInboxSource();

					// Any exception from reading the message ID or querying the inbox is
					// discarded, leaving inboxEvent null, so no history button is drawn.
					try {
						if (bCheckMsgBased) {
							// For a DocumentBean both getInboxSource and getWebBeanMssgId return
							// null, so in the message-based case this branch yields no event.
							if ((inbox != null) && (inbox.isSavedInInbox(getWebBeanMssgId()))) {
								inboxEvent = _mstrPage.getWebEvent(
										3018, true);
							}
						} else {
							inboxEvent = _mstrPage
									.getWebEvent(3018, true);
						}
					} catch (Exception e) {
					}
				}
			}
		}

      if ( Log.logger.isLoggable(Level.FINE) ) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, inboxEvent) ;
      }

		return inboxEvent;
	}

	protected WebEvent getCancelEvent() {
		final String METHOD_NAME = "getCancelEvent"; //$NON-NLS-1$

      if ( Log.logger.isLoggable(Level.FINE) ) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME) ;
      }

		WebEvent cancelEvent = null;

		ResultSetBean webBean = getWebBean();

		// Only report and report services beans get a cancel event; a DocumentBean returns null,
		// which suppresses the cancel button.
		if (webBean != null && _mstrPage != null) {
			if (webBean instanceof ReportBean) {
				cancelEvent = _mstrPage.getWebEvent(
						4042, true);
			} else if (webBean instanceof RWBean) {
				cancelEvent = _mstrPage.getWebEvent(
						2048027, true);
			}
		}

      if ( Log.logger.isLoggable(Level.FINE) ) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, cancelEvent) ;
      }

		return cancelEvent;
	}

	protected WebInboxSource getInboxSource() {
		final String METHOD_NAME = "getInboxSource"; //$NON-NLS-1$

      if ( Log.logger.isLoggable(Level.FINE) ) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME) ;
      }

		WebInboxSource inboxSource = null;

		ResultSetBean webBean = getWebBean();

		// Returns null for a DocumentBean or when no bean is found.
		if (webBean != null) {
			if (webBean instanceof ReportBean) {
				inboxSource = ((ReportBean) webBean).getSessionInfo().getFactory().getInboxSource();
			} else if (webBean instanceof RWBean) {
				inboxSource = ((RWBean) webBean).getSessionInfo().getFactory().getInboxSource();
			}
		}

      if ( Log.logger.isLoggable(Level.FINE) ) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, inboxSource) ;
      }


		return inboxSource;
	}

	protected String getWebBeanMssgId() throws Exception {
		final String METHOD_NAME = "getWebBeanMssgId"; //$NON-NLS-1$

      if ( Log.logger.isLoggable(Level.FINE) ) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME) ;
      }

		String mssgId = null;

		ResultSetBean webBean = getWebBean();

		// Null for a DocumentBean or when no bean is found; isSavedInInbox then receives null.
		if (webBean != null) {
			if (webBean instanceof ReportBean) {
				ReportBean reportBean = (ReportBean) webBean;
				mssgId = reportBean.getMessageID();
			} else if (webBean instanceof RWBean) {
				RWBean rwBean = (RWBean) webBean;
				mssgId = rwBean.getMessageID();
			}
		}

      if ( Log.logger.isLoggable(Level.FINE) ) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME, mssgId) ;
      }

		return mssgId;
	}

	@Override
	public MarkupOutput getContent() throws IOException {
		final String METHOD_NAME = "getContent"; //$NON-NLS-1$
      if ( Log.logger.isLoggable(Level.FINE) ) {
         Log.logger.entering(CLASS_NAME, METHOD_NAME) ;
      }

      // Default output, replaced by a JSON-capable output only in the button branch with display
      // mode "json".
      MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();

      // Without a page an empty output is returned, skipping the exit log.
      if (this._mstrPage == null) {
         return mo;
      }
		// Type "buttons" without any bean falls through to the redirect branch below.
		if ( _type!=null && "buttons".equals(_type) && getWebBean()!=null) { //$NON-NLS-1$
         if(StringUtils.isEqual("json", _displayMode)){ //$NON-NLS-1$
            mo = WebBeanFactory.getInstance().newMarkupOutput(true);
         }

			// Event 5005 tagged "fromWait" drives the OK button and, for a saved message, is also
			// submitted alongside the inbox event.
			WebEvent webEvent = this._mstrPage.getWebEvent(
					5005, true);
			webEvent.setArgumentValue(5030, "fromWait"); //$NON-NLS-1$

			WebEvent inboxEvent = getInboxEvent();
			Tag spanTag = getTagsFactory().newSpanTag();
			spanTag.setCssClass("mstrDialogButtonBar"); //$NON-NLS-1$
			// Buttons are appended into the span's content; the span is rendered into mo only
			// after all buttons are added.
			MarkupOutput output = spanTag.getContent();

         // Determine which buttons to generate
         boolean bIsOK = false;
         boolean bIsCancel = false;
         boolean bIsHistory = false;
         // Bit 1 is OK, bit 2 cancel, bit 4 history; for example flags 5 gives OK and history but
         // no cancel.
         if ((_flags & 1) != 0) {
            bIsOK = true;
         }
         if ((_flags & 2) != 0) {
            bIsCancel = true;
         }
         if ((_flags & 4) != 0) {
            bIsHistory = true;
         }

         // Each button is its own form, closed by an explicit "</form>" after its submit input.
         if (bIsOK && (webEvent != null)) {
            this._mstrPage.getEventManager().generateIframeOpenFormForEvent(output, 0, webEvent);

            HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, webEvent);

            Tag inputTag = HTMLHelper.newInputSubmit(String.valueOf(webEvent.getID()), this._mstrPage.getDescriptor(3838), this._mstrPage.getAppContext().getContainerServices().newNamespaceEncoder());
   
            inputTag.setCssClass("mstrButton"); //$NON-NLS-1$
            inputTag.render(output);

            output.append("</form>"); //$NON-NLS-1$
         }

         // Generate save in inbox button
         if (bIsHistory && (inboxEvent != null)) {
            String historyButton = _mstrPage.getDescriptor(508);

            // For one of the bean save-message events the form is opened iframe-style and also
            // carries event 5005, with an order parameter listing the inbox event first, such as
            // "4030,5005"; the label then switches from descriptor 508 to 25.
            if(isSaveMessageEvent(inboxEvent)){
               this._mstrPage.getEventManager().generateIframeOpenFormForEvent(output, 0, inboxEvent);
               if(webEvent != null){
                  HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, webEvent, true);
                  
                  Tag hidden = (Tag) HTMLHelper.newInputHidden(String.valueOf(webEvent.getID()), "1", this._mstrPage.getAppContext().getContainerServices().newNamespaceEncoder()); //$NON-NLS-1$
                  hidden.render(output);
                  
                  hidden = (Tag) HTMLHelper.newInputHidden(String.valueOf(ServletEvent.URL_EVENT_ORDER_NAME),
                                                     inboxEvent.getID() + "," + webEvent.getID(), //$NON-NLS-1$
                                                     this._mstrPage.getAppContext().getContainerServices().newNamespaceEncoder()
                                                     );
                  hidden.render(output);
                  
                  historyButton = _mstrPage.getDescriptor(25);
               }
            } else {
               this._mstrPage.getEventManager().generateOpenFormForEvent(output, 0, inboxEvent);
            }

            // The inbox event's own hidden inputs are added in both cases.
            HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, inboxEvent);

            Tag inputTag = HTMLHelper.newInputSubmit(String.valueOf(inboxEvent.getID()), historyButton, this._mstrPage.getAppContext().getContainerServices().newNamespaceEncoder());

            inputTag.setCssClass("mstrButton"); //$NON-NLS-1$
            inputTag.render(output);

            output.append("</form>"); //$NON-NLS-1$
         }

         // Generates cancel button
         if (bIsCancel) {
            // A cancel button needs both flag bit 2 and the template allowing cancel.
            if (this._mstrPage.getTemplateInfo().getAllowCancel()) {
               WebEvent cancelEvent = getCancelEvent();

               if (cancelEvent != null) {
                  this._mstrPage.getEventManager().generateOpenFormForEvent(output, 0, cancelEvent);

                  HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, cancelEvent);

                  Tag inputTag = HTMLHelper.newInputSubmit(String.valueOf(cancelEvent
                        .getID()), this._mstrPage.getDescriptor(221), this._mstrPage.getAppContext().getContainerServices().newNamespaceEncoder());

                  inputTag.setCssClass("mstrButton"); //$NON-NLS-1$
                  inputTag.render(output);

                  output.append("</form>"); //$NON-NLS-1$
               }
            }
         }

         spanTag.render(mo);
      } else {
         // A missing or empty preference falls back to a wait of 3 seconds.
         String maxWaitTime = _mstrPage.getAppContext().getPreferences().getValue("maxWaitTime"); //$NON-NLS-1$
         if (maxWaitTime == null || maxWaitTime.length() == 0){
            maxWaitTime = "3";//$NON-NLS-1$
         }
         
         // The root must be a ServletWebComponent, or the cast throws ClassCastException.
         SimpleList pendingEvents = ((ServletWebComponent) this._mstrPage.getRoot()).getPendingEvents();
         
         // Adds events named in the request keys to the pending list, with 3132 passed as an extra
         // event ID.
         addPendingEvent(pendingEvents);
         
         ParameterBuilder urlBuilder = newURIBuilder();
         // 880 is 0x370; after the mask below it becomes 0x160, which is 352.
         int eventFlags = 880;
         int eventOldDeviceType = 0;
         
         WebEvent webEvent = _mstrPage.getWebEvent(5005);
         webEvent.setArgumentValue(5030, "fromWait"); //$NON-NLS-1$
         urlBuilder.addEventInfo(webEvent, eventFlags, eventOldDeviceType);
         // Each event in the URL is marked by a parameter named by its ID with value "1".
         urlBuilder.addParameter(String.valueOf(webEvent.getID()), "1");           //$NON-NLS-1$
         
         // the pending events use the same flags without bits 0x200 and 0x010
         eventFlags &= ~0x210;
         eventOldDeviceType = 0;
         
         WebEvent item;
         for (int i=0; i<pendingEvents.size(); i++){
            item = (WebEvent)pendingEvents.item(i);
            urlBuilder.addEventInfo(item, eventFlags, eventOldDeviceType);
            urlBuilder.addParameter(String.valueOf(item.getID()), "1");          //$NON-NLS-1$
         }
         // The pending list is emptied once its events are written into the URL.
         pendingEvents.clear();
         
         _mstrPage.getEventManager().fixUrl(urlBuilder);
         
         // set iFrame Mode ...
         if (isIFrameRequest()){
            urlBuilder.addParameter("iframe", "true");  //$NON-NLS-1$//$NON-NLS-2$
         }
         
         // The flags below are appended to the finished string as raw query text, after the
         // builder's own output.
         String url = urlBuilder.toString();
         if (((ServletWebComponent)_mstrPage.getRoot()).isEventWait()){
            url += "&evtwait=true"; //$NON-NLS-1$
         }

         RequestKeys rk = this._mstrPage.getAppContext().getRequestKeys();
         // Sharing is passed on only when the request key is "1", compared ignoring case.
         if ("1".equalsIgnoreCase(rk //$NON-NLS-1$
               .getValue("share"))) { //$NON-NLS-1$
            url += "&share=1"; //$NON-NLS-1$
         }
         
         if ("true".equalsIgnoreCase(rk.getValue("resolveOnly"))) { //$NON-NLS-1$ //$NON-NLS-2$
            url += "&resolveOnly=true"; //$NON-NLS-1$
         }

         // Output format 2 gets JSON fields or a script; any other format gets a meta refresh.
         if (_mstrPage.getOutputFormat() == 2) {
            if(StringUtils.isEqual("json", _displayMode)){ //$NON-NLS-1$
               // Emits bare fields without braces, for example redirectURL:"...",waitSeconds:"3".
               mo.append("redirectURL:\"" + url + "\""); //$NON-NLS-1$//$NON-NLS-2$
               mo.append(",waitSeconds:\""); //$NON-NLS-1$
               mo.appendHtml(maxWaitTime);
               mo.append("\"");//$NON-NLS-1$
            }
            else{              
               // Browser type 256 gets an _xts timestamp, so each emitted URL differs from the
               // last.
               if (this._mstrPage.getAppContext().getBrowserSettings().getBrowserType() == 256) {
                  url += "&_xts=" + (new Date()).getTime();
               }
  
               // The script only defines doRedirect, which starts a timer of maxWaitTime*1000 ms
               // (3 gives 3000), and timedRedirect, which submits only after the timer has set
               // bExecute.
               mo.append("<script language=\"JavaScript\">\n"); //$NON-NLS-1$
               mo.append("var bExecute = false;\n"); //$NON-NLS-1$
               mo.append("var sTimeOutID;\n"); //$NON-NLS-1$
               mo.append("function doRedirect() {\n"); //$NON-NLS-1$
               mo.append("    sTimeOutID = window.setTimeout(\"bExecute = true; timedRedirect()\", " + maxWaitTime + "*1000 );\n"); //$NON-NLS-1$//$NON-NLS-2$
               mo.append("}\n"); //$NON-NLS-1$
               mo.append("function timedRedirect() {\n"); //$NON-NLS-1$
               mo.append("    window.clearTimeout(sTimeOutID);\n"); //$NON-NLS-1$
               mo.append("    var hasSubmitLink = (typeof(submitLinkAsForm) != \"undefined\");\n"); //$NON-NLS-1$
               mo.append("    if (bExecute) {\n"); //$NON-NLS-1$
               mo.append("        if (hasSubmitLink) {\n"); //$NON-NLS-1$
               // POST by default; GET when the URL's source is one of the two pdfDisplay pages.
               String method = "post"; //$NON-NLS-1$
               if (url.contains("&src=mstrWeb.pdfDisplay") || url.contains("&src=Main.aspx.pdfDisplay")) {  //$NON-NLS-1$//$NON-NLS-2$
                   method = "get"; //$NON-NLS-1$
               }
               mo.append("            submitLinkAsForm({href:'" + url + "', method: '" + method + "' });\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
               mo.append("        } else {\n"); //$NON-NLS-1$
               // Without a local submitLinkAsForm, the parent window's is used with target
               // frameManager.
               mo.append("            window.parent.submitLinkAsForm({href:'" + url + "', target:'frameManager', method: '" + method + "'});\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
               mo.append("        }\n"); //$NON-NLS-1$
               mo.append("    }\n"); //$NON-NLS-1$
               mo.append("}\n"); //$NON-NLS-1$
               mo.append("</script>\n"); //$NON-NLS-1$               
             }
         }
         else{
            // Yields, for example, CONTENT="3;URL=..."; the wait time is HTML-escaped while the
            // URL is appended as is.
            mo.append("<META HTTP-EQUIV=\"REFRESH\" CONTENT=\""); //$NON-NLS-1$
            mo.appendHtml(maxWaitTime);
            mo.append(";URL="); //$NON-NLS-1$
            mo.append(url);
            mo.append("\"></META>"); //$NON-NLS-1$
         }
		}
      if ( Log.logger.isLoggable(Level.FINE) ) {
         Log.logger.exiting(CLASS_NAME, METHOD_NAME);
      }

      return mo;
	}

	/**
	 * True for the three bean save-message IDs produced in getInboxEvent; the page-level event
	 * 3018 gives false.
	 */
	private boolean isSaveMessageEvent(WebEvent e){
      boolean isSaveMessageEvent=false;
      switch(e.getID()){
	      case 4030:
	      case 32002:
           case 2048038:
              isSaveMessageEvent=true;
	           break;
	      default:
	           isSaveMessageEvent=false;
	           break;
	       }
	       return isSaveMessageEvent;
	 }
	
	/**
	 * getWebBean may return null here when the page holds none of the three bean types.
	 */
	private void addPendingEvent(SimpleList pendingEvents) {
		RequestKeys rk = this._mstrPage.getAppContext().getRequestKeys();
		
	      SimpleList extraEventIds = new SimpleListObj();      	      
	      extraEventIds.add(3132);
	      
	      GenericEventHandler.addEventsFromRequestKeys(pendingEvents.toArrayList(), rk, getWebBean() , extraEventIds);	      
	}
	

    // Member accessors.
    public void setType(final String type) {
    	if ( Log.logger.isLoggable(Level.FINE) ) {
    		Log.logger.logp(Level.FINE,CLASS_NAME, "setType", "Property value", type); //$NON-NLS-1$ //$NON-NLS-2$
    	}
    	// Only "buttons" selects the button branch; any other value, including null, selects the
    	// redirect branch.
    	this._type = type;
    }

    public void setFlags(final int flags) {
    	if ( Log.logger.isLoggable(Level.FINE) ) {
    		Log.logger.logp(Level.FINE, CLASS_NAME, "setFlags", "Property value", String.valueOf(flags));//$NON-NLS-1$ //$NON-NLS-2$
    	}
    	// Read as a bit set in getContent: 1 for OK, 2 for cancel, 4 for history.
    	this._flags = flags;
    }
    
   /**
    * True only when the request key "iframe" equals "true" ignoring case; a missing page, context
    * or keys gives false.
    */
   private boolean isIFrameRequest()
   {
      final String METHOD_NAME = "isIFrameRequest";//$NON-NLS-1$
      if (Log.logger.isLoggable(Level.FINE))
      {
         Log.logger.entering( CLASS_NAME,METHOD_NAME );
      }

      boolean isIFrame = false;

      if ( _mstrPage != null
		   		&& _mstrPage.getAppContext() != null
					&& _mstrPage.getAppContext().getRequestKeys() != null )
      {
      String param = this._mstrPage.getAppContext().getRequestKeys().getValue ("iframe"); //$NON-NLS-1$

      if ( ( param != null ) && ( param.equalsIgnoreCase( "true" ) ) ) //$NON-NLS-1$
          {
          isIFrame = true;
      }
    }

      if ( Log.logger.isLoggable(Level.FINE) )
      {
         Log.logger.exiting( CLASS_NAME,METHOD_NAME,String.valueOf( isIFrame ) );
      }

      return isIFrame;
  }
    
    public void setDisplayMode (final String mode) 
     {
      if ( Log.logger.isLoggable ( Level.FINE ) ) {
         Log.logger.logp( Level.FINE, CLASS_NAME, "setDisplayMode", "Property value", mode); //$NON-NLS-1$ //$NON-NLS-2$
      }
      // Compared against "json" in getContent; null or any other value renders HTML.
      this._displayMode = mode;
     }
}
