/*
 * Builds the HTML links, anchor tags and opening form tags that send web events back to the
 * server, and the URLs inside them. Each instance settles three things at construction: whether to
 * emit DHTML script hooks, whether to route requests through a "frameManager" iframe, and whether
 * to put ";jsessionid=" into URLs because cookies are off. Every generator reads these shared
 * flags. Links are built on a ParameterBuilder from newURIBuilder: event data and flags go in,
 * fixUrl sets the session suffix, and the builder's string becomes the href. The form helpers pass
 * through chains of overloads down to the last generateOpenFormForEvent, which writes the tag text
 * itself, and a static helper turns error codes into messages.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.DefaultURIBuilderImpl;
import com.ralrerix.web.platform.NamespaceEncoder;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

/**
 * State is set by one of the constructors through setEventContraints and can be changed later by
 * the setters. Each generator reads the fields at call time, so a setter changes the output of
 * every later call on the same instance.
 */
public class EventManager {
    /**
     * Passed only as the source class name in the logger's entering, exiting and logp calls.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.EventManager";

    public static final String FORM_METHOD_POST = "post";
    public static final String FORM_METHOD_GET = "get";
    /**
     * Used as the form ID by generateForm, and as both ID and NAME by the default form overloads.
     */
    public static final String DEFAULT_FORM_NAME = "mstrForm";
    public static final String DEFAULT_FORM_METHOD = "post";
    /**
     * The fallback class for string-built anchors when _linkCss is empty. generateAnchor(WebEvent,
     * boolean) always applies this class and never reads _linkCss.
     */
    public static final String GLOBAL_LINK_CSS = "mstrLink";
    
    /**
     * Becomes true only when setEventContraints receives useDhtml true together with an iframe
     * feature, or when setUseIframe is called directly.
     */
    private boolean _useIframe = false;
    /**
     * Has three states: null lets isDhtml work the answer out from the web component, and TRUE or
     * FALSE is returned as stored. Every constructor, through setEventContraints, and setUseDhtml
     * store a non-null value.
     */
    private Boolean _useDhtml;
    /**
     * Starts true. It is cleared only when the container reports URL session support and the
     * "useCookies" feature is not available. While it is false, fixUrl, appendSessionId and
     * generateForm all add ";jsessionid=" + _sessionID.
     */
    private boolean _useCookies = true;
    private boolean _useCss = true;
    /**
     * An empty value makes the string-built anchors use GLOBAL_LINK_CSS instead.
     */
    private String _linkCss = "";
    /**
     * Stays "" unless the container supports URL sessions and hands out an id. setEventContraints
     * never overwrites it with null.
     */
    private String _sessionID = "";
    /**
     * Added to generated links: as a builder fragment in the builder-based methods, or after an
     * "&" in the string-based anchors. _extraInput is written inside the opening form tag instead.
     */
    private String _extraUrl = "";
    private String _extraInput = "";
    
    /**
     * Null for managers built from a BeanContext, an AppContext or the boolean flags. With a null
     * component, generateForm() has no component to read, and the component checks in isDhtml and
     * generateAnchor are skipped.
     */
    private WebComponent _webComponent = null;
    /**
     * Decides where new URI builders and namespace encoders come from. When it is null,
     * newURIBuilder falls back to DefaultURIBuilderImpl and newNamespaceEncoder returns null.
     */
    private ContainerServices _cntrSvcs = null;
    
    /**
     * DHTML here comes only from the component's output format; the "dhtml" feature is not
     * consulted, unlike the context constructors. A null component leaves DHTML and iframe off and
     * cookies on.
     */
    public EventManager(WebComponent webcomponent) {
        boolean useDhtml = false;
        boolean useIframe = false;
        String sessionID = "";
        ParameterBuilder uriBuilder = null;

        _webComponent = webcomponent;
        if (webcomponent != null) {
            BeanContext bc = webcomponent.getBeanContext();
            // Only an AppContext supplies container services and a session id. Any other context
            // leaves _cntrSvcs null and the session id empty.
            if (bc != null && bc instanceof AppContext) {
                AppContext ac = (AppContext) bc;
                _cntrSvcs = ac.getContainerServices();
                useIframe = _webComponent.isFeatureAvailable("i-frame");

                if (ac.getContainerServices() != null
                        && ac.getContainerServices().isJavaURLSessionSupported()) {
                    sessionID = ac.getContainerServices().getSessionID();
                    // The component's "useCookies" feature is read only inside a container that
                    // supports URL sessions. Elsewhere _useCookies keeps its default of true.
                    _useCookies = _webComponent.isFeatureAvailable("useCookies");                 
                }
            }
            // output format 2 is DHTML
            useDhtml = webcomponent.getOutputFormat() == 2;
        }

        // Passes the values through setEventContraints, which turns the iframe flag off again
        // whenever DHTML is off.
        setEventContraints(useDhtml, useIframe, sessionID);
    }

    /**
     * Reads "dhtml" and "i-frame" from the context's features rather than from a component, so
     * _webComponent stays null.
     */
    public EventManager(BeanContext bc) {
        boolean useDhtml = false;
        boolean useIframe = false;
        String sessionID = "";

        if (bc != null && bc instanceof AppContext) {
            AppContext ac = (AppContext) bc;
            _cntrSvcs = ac.getContainerServices();

            if (ac.getContainerServices() != null
                    && ac.getContainerServices().isJavaURLSessionSupported()) {
                sessionID = ac.getContainerServices().getSessionID();
            }

            if (ac.getFeatures() != null) {
                useDhtml = ac.getFeatures().isFeatureAvailable("dhtml");
                useIframe = ac.getFeatures().isFeatureAvailable("i-frame");
                // Cookies can be turned off only when a non-empty session id exists. With an empty
                // id cookies stay on, so no bare ";jsessionid=" suffix is ever produced.
                if (StringUtils.isNotEmpty(sessionID))
                    _useCookies = ac.getFeatures().isFeatureAvailable("useCookies");
            }

        }

        setEventContraints(useDhtml, useIframe, sessionID);
    }

    /**
     * Follows the same rules as the BeanContext constructor without the type check. A null context
     * gives DHTML and iframe off, cookies on and an empty session id.
     */
    public EventManager(AppContext ac) {
        String sessionID = "";
        boolean useDhtml = false;
        boolean useIframe = false;
        
        if (ac != null) {
            _cntrSvcs = ac.getContainerServices();

            if (ac.getContainerServices() != null
            		&& ac.getContainerServices().isJavaURLSessionSupported()) {
            	sessionID = ac.getContainerServices().getSessionID();
            }
            
            if (ac.getFeatures() != null) {
            	useDhtml = ac.getFeatures().isFeatureAvailable("dhtml");
                useIframe = ac.getFeatures().isFeatureAvailable("i-frame");
                if (StringUtils.isNotEmpty(sessionID)) 
                	_useCookies = ac.getFeatures().isFeatureAvailable("useCookies");
            }
        }

        setEventContraints(useDhtml, useIframe, sessionID);
    }
    
    /**
     * No container services are held, so builders come from DefaultURIBuilderImpl, the session id
     * is "" and cookies stay on. The iframe flag survives only if useDhtml is true.
     */
    public EventManager(boolean useDhtml, boolean useIframe) {
        setEventContraints(useDhtml, useIframe, "");
    }

    /**
     * Each extra is stored only when it is non-empty. A null or "" argument leaves the field at
     * its default of "".
     */
    public EventManager(WebComponent webcomponent, String extraUrl,
            String extraInput) {
        this(webcomponent);
        if (extraUrl != null && extraUrl.length() > 0) {
            _extraUrl = extraUrl;
        }
        if (extraInput != null && extraInput.length() > 0) {
            _extraInput = extraInput;
        }
    }

    /**
     * @deprecated replaced by {@link #getEventLink(WebEvent)}
     */
    @Deprecated
    public String generateDynamicEventLink(WebEvent event) {
        final String METHOD_NAME = "generateDynamicEventLink";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, event);
        }

        // Behaves exactly like getEventLink(WebEvent), including its logging.
        String res = getEventLink(event);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, res);
        }

        return res;
    }

    /**
     * Builds the link URL for the given event using a ParameterBuilder.
     */
    public String getEventLink(WebEvent event) {
        final String METHOD_NAME = "getEventLink";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, event);
        }

        // Passes no extra inputs and event id 0. Because 0 is not -1, bit 0x200 is kept unless
        // DHTML is on.
        String res = getEventLink(event, "", 0);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, res);
        }

        return res;
    }

    /**
     * Builds the link URL for the given event using a ParameterBuilder.
     */
    public String getEventLink(WebEvent event, int eventId) {
        final String METHOD_NAME = "getEventLink";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { event,
                    String.valueOf(eventId) });
        }

        String res = getEventLink(event, "", eventId);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, res);
        }

        return res;
    }

    public String getEventLink(WebEvent event, String extraInputs, int eventId) {
        final String METHOD_NAME = "getEventLink";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { event,
                    extraInputs, String.valueOf(eventId) });
        }

        // 880 is 0x370. Clearing bit 0x200 gives 368 (0x170). The bit is cleared when eventId is
        // -1 or when DHTML is on; in every other case 880 goes to addEventInfo unchanged.
        int flags = 880;

        if (eventId == -1) {
            flags &= ~0x200;
        } else if (isDhtml()) {
            flags &= ~0x200;
        }

        ParameterBuilder uriBuilder = newURIBuilder();

        // fixUrl sets the target suffix; do it before the other parts are added.
        fixUrl(uriBuilder);

        // The fragment is added only when it is non-empty. _extraUrl is not added here, unlike in
        // generateAnchor.
        if (StringUtils.isNotEmpty(extraInputs)) {
            uriBuilder.addFragment(extraInputs);
        }

        // The same eventId that chose the flags is handed to the builder together with the event.
        uriBuilder.addEventInfo(event, flags, eventId);

        // generate output
        String res = uriBuilder.toString();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, res);
        }
        return res;
    }

    public void generateIframeOpenAnchor(MarkupOutput out, WebEvent event) {
        final String METHOD_NAME = "generateIframeOpenAnchor";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME,
                    new Object[] { out, event });
        }

        // A submit link is the default, so in DHTML mode the onclick becomes the generic
        // submitLink call.
        generateIframeOpenAnchor(out, event, true);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public void generateIframeOpenAnchor(MarkupOutput out, WebEvent event,
            boolean isSubmitLink) {
        final String METHOD_NAME = "generateIframeOpenAnchor";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
                    event, String.valueOf(isSubmitLink) });
        }

        // The anchor comes back from generateAnchor already carrying the flags, a DHTML onclick,
        // _extraUrl and the session suffix.
        AnchorTag at = generateAnchor(event);

        if (_useIframe)
            at.setUseIFrame(true);

        // This overwrites whatever onclick generateAnchor chose, for example submitLinkAsForm for
        // event 3062, with the generic submitLink call. When isSubmitLink is false,
        // generateAnchor's onclick and flags stay as they were.
        if (isDhtml() && isSubmitLink) {
            at.setEventElements(at.getEventElements()
                    & ~0x200);
            at.setAttribute("onclick", "return submitLink(this, event);");
        }

        at.renderOpenTag(out);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * 
     * @deprecated replaced by
     *             {@link #generateIframeOpenAnchor(MarkupOutput, WebEvent)}
     */
    @Deprecated
    public void generateIframeOpenAnchor(MarkupOutput out, String url,
                                         String params, String attributes) {
        // Example: params "a=1" becomes "a=1&iframe=true", and empty params become "iframe=true".
        // The delegate then puts "&" in front, so the href ends in "&a=1&iframe=true". With
        // iframes off, the arguments pass through unchanged.
        if (_useIframe) {
            if (params != null && params.length() > 0) {
                params += "&";
            }
            attributes += " target=frameManager ";
            params += "iframe=true";
        }

        generateOpenAnchor(out, url, params, attributes);
    }

    public void generateOpenAnchor(MarkupOutput out, WebEvent event) {
        final String METHOD_NAME = "generateOpenAnchor";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME,
                                new Object[] { out, event });
        }

        AnchorTag at = generateAnchor(event);
        // Renders the anchor with generateAnchor's settings only. No iframe use or CSS class is
        // set on this path.
        at.renderOpenTag(out);
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "generateOpenAnchor");
    }

    /**
     * 
     * @deprecated replaced by
     *             {@link #generateOpenAnchor(MarkupOutput, WebEvent)}
     */
    @Deprecated
    public void generateOpenAnchor(MarkupOutput out, WebEvent event,
            String extraInputs, String attributes) {
        // Uses event offset 0, so bit 0x200 is cleared only when DHTML is on.
        generateOpenAnchor(out, event, 0, extraInputs, attributes);
    }
    
    
    /**
     * 
     * @deprecated replaced by
     *             {@link #generateOpenAnchor(MarkupOutput, WebEvent)}
     */
    @Deprecated
    public void generateOpenAnchor(MarkupOutput out, WebEvent event,
            int eventOffset, String extraInputs, String attributes) {

        // Constant true, so the DHTML branch below depends only on isDhtml.
        boolean submitLink = true;

        int flags = 880;

        ParameterBuilder targUri = newURIBuilder();

        if (eventOffset == -1) {
            flags &= ~0x200;
        } else if (isDhtml() && submitLink) {
            flags &= ~0x200;
            // The onclick is added only when the caller's attributes don't already contain one. In
            // this branch attributes must be non-null, because indexOf is called on it.
            if(attributes.indexOf("onclick=") == -1) {
                attributes += " onclick=\"return submitLink(this, event)\" ";
            }
        }

        out.append("<a href=\"");

        // Add event specific settings to the URI
        targUri.addEventInfo(event, flags, eventOffset);

        fixUrl(targUri);

        // insert extraInputs into the string
        targUri.addFragment(extraInputs);
        // Both fragments go to the builder without an emptiness check, unlike getEventLink, which
        // skips an empty extraInputs.
        targUri.addFragment(_extraUrl);
        
        out.append(targUri.toString());
        out.append("\" ");

        // A target attribute is written only for a non-empty target window. Here it goes through
        // appendHtml, whereas the StringBuffer overload appends it as is.
        if (event.getTargetWindow() != null
                && event.getTargetWindow().length() > 0) {
            out.append("target=\"");
            out.appendHtml(event.getTargetWindow());
            out.append("\"");
        }
        out.append(attributes);
        // When CSS is on, the class is _linkCss if it is non-empty, otherwise GLOBAL_LINK_CSS.
        // setUseCss(false) leaves out the class attribute completely.
        if (_useCss) {
            out.append(" class=\"");
            out.append(getLinkCss().length() > 0 ? getLinkCss() : GLOBAL_LINK_CSS);
            out.append("\"");
        }
        out.append(">");
    }

    /**
     * 
     * @deprecated use {@link #generateOpenAnchor(MarkupOutput, WebEvent)}
     */
    @Deprecated
    public void generateOpenAnchor(MarkupOutput out, String targetUrl) {
        // Delegates with no queries and no extra attributes, and so as a submit link.
        generateOpenAnchor(out, targetUrl, "", "");
    }

    /**
     * 
     * @deprecated use {@link #generateOpenAnchor(MarkupOutput, WebEvent)}
     */
    @Deprecated
    public void generateOpenAnchor(MarkupOutput out, String targetUrl,
            String queries, String targets) {
        generateOpenAnchor(out, targetUrl, true, queries, targets);
    }

    /**
     * 
     * @deprecated use {@link #generateOpenAnchor(MarkupOutput, WebEvent)}
     */
    @Deprecated
    public void generateOpenAnchor(MarkupOutput out, String targetUrl,
            boolean isSubmitLInk, String queries, String targets) {
        // In DHTML mode the onclick is appended to targets without checking for one already there.
        if (isDhtml() && isSubmitLInk) {
            targets += " onclick=\"return submitLink(this, event)\" ";
        }
        // Example: "x=1" becomes "&x=1" and is joined onto the query that targetUrl already
        // carries.
        if (queries != null && queries.length() > 0) {
            queries = "&" + queries;
        }
        out.append("<a href=\"");
        // Goes through the deprecated string fixUrl, which puts the session id in front of "?"
        // only when the URL doesn't already hold ";jsessionid=".
        out.append(fixUrl(targetUrl));
        out.append(queries);

        // _extraUrl is joined to the link with its own "&" separator.
        if (_extraUrl != null && _extraUrl.length() > 0) {
            out.append("&");
            out.append(_extraUrl);
        }
        out.append("\" ");
        out.append(targets);
        if (_useCss) {
            out.append(" class=\"");
            out.append(getLinkCss().length() > 0 ? getLinkCss() : GLOBAL_LINK_CSS);
            out.append("\"");
        }
        out.append(">");
    }

    /**
     * 
     * @deprecated replaced by
     *             {@link #generateOpenAnchor(MarkupOutput, WebEvent)}
     */
    @Deprecated
    public void generateOpenAnchor(StringBuffer out, WebEvent event,
            int eventOffset, String extraInputs, String attributes) {

        // Unlike the MarkupOutput overload, the DHTML onclick here calls submitLinkAsForm and is
        // appended without checking for an existing one.
        int flags = 880;

        if (eventOffset == -1) {
            flags &= ~0x200;
        } else if (isDhtml()) {
            flags &= ~0x200;
            attributes += " onclick=\"return submitLinkAsForm(this, event);\" ";
        }

        ParameterBuilder targUri = newURIBuilder();

        if (extraInputs != null && extraInputs.length() > 0) {
            // The "&" separator is put in front here, before the value reaches addFragment. The
            // MarkupOutput overload passes extraInputs as given.
            extraInputs = "&" + extraInputs;
        }

        out.append("<a href=\"");

        // Add event specific settings to the URI
        targUri.addEventInfo(event, flags, eventOffset);
        fixUrl(targUri);

        targUri.addFragment(extraInputs);
        targUri.addFragment(_extraUrl);

        out.append(targUri.toString());

        out.append("\" ");

        if (event.getTargetWindow() != null
                && event.getTargetWindow().length() > 0) {
            out.append("target=\"");
            // The target window is written as is, without appendHtml.
            out.append(event.getTargetWindow());
            out.append("\"");
        }
        out.append(attributes);
        if (_useCss) {
            out.append(" class=\"");
            out.append(getLinkCss().length() > 0 ? getLinkCss() : GLOBAL_LINK_CSS);
            out.append("\"");
        }
        out.append(">");
    }

    /**
     * Builds a form tag posting to the root of this manager's web component.
     */
    public Tag generateForm() {
        final String METHOD_NAME = "generateForm";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }

        // Uses the component given at construction. That component must be non-null, because the
        // three-argument overload reads its root. Managers built from a context have none.
        Tag tag = generateForm(_webComponent, false);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, tag);
        }

        return tag;
    }
    
    /**
     * Builds a form tag posting to the root of the given web component.
     */
    public Tag generateForm(WebComponent webComponent) {
        final String METHOD_NAME = "generateForm";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, webComponent);
        }

        Tag tag = generateForm(webComponent, false);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, tag);
        }

        return tag;
    }

    public Tag generateForm(WebComponent webComponent, boolean setIFrameTarget) {
        final String METHOD_NAME = "generateForm";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{webComponent, String.valueOf(setIFrameTarget)});
        }
        Tag form = TagsFactory.getInstance().newTag("form");
        // The form posts to the name of the component tree's root, with no query string.
        String targetUrl = webComponent.getRoot().getName();

        // Example: root "Main", cookies off and session "ABC" give the action
        // "Main;jsessionid=ABC". No "?" handling is needed because the action has no query.
        if (!_useCookies) {
            targetUrl += ";jsessionid=" + _sessionID;
        }
        form.setAttribute("method", FORM_METHOD_POST);
        form.setAttribute("action", targetUrl);        
        // Both the manager's iframe flag and the argument must be set. The hidden "iframe"="true"
        // input is added as a child of the form, and its namespace encoder may be null.
        if(_useIframe && setIFrameTarget){
        	form.setAttribute("target", "frameManager");
        	form.addChild(HTMLHelper.newInputHidden("iframe", "true", newNamespaceEncoder()));
        }
        // The page-state hook depends only on DHTML and is added whatever setIFrameTarget is.
        if (isDhtml()) {
            form.setAttribute("onsubmit", "appendPageState(this);");
        }
        // Only the ID is set; this form gets no NAME attribute.
        form.setId(DEFAULT_FORM_NAME);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, form);
        }
        return form;

    }

    /**
     * Append the open HTML anchor tag for a particular event tag.
     * 
     * @return a <a href=..>
     */
    public AnchorTag generateAnchor(WebEvent event) {
        final String METHOD_NAME = "generateAnchor";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, event);
        }

        AnchorTag at = TagsFactory.getInstance().newAnchorTag();

        ParameterBuilder uriBuilder = newURIBuilder();
        
        // The builder is given to the anchor before _extraUrl and the session suffix are added to
        // it. Those later additions are made on the same object the anchor holds.
        at.setParameterBuilder(uriBuilder);
        
        at.setWebEvent(event);
        
        // Starts at 880 and clears bit 0x200, giving 368, only in DHTML mode, since this method
        // has no event id to test.
        int flags = 880;

        if (isDhtml()) {
            flags &= ~0x200;
            // With both an event and a component, the onclick depends on the event. The source's
            // bean context is cast to AppContext, so it must be one whenever the "IE" feature is
            // missing. Because of ||, the browser settings are read only when "IE" is absent.
            // Without an event or a component the generic submitLink is used, and without DHTML no
            // onclick is set at all.
            if(event != null && _webComponent != null) {
                // the "IE" feature or browser type 432 / 416 allows submitting the link as a form
                boolean supportOnClick = _webComponent.isFeatureAvailable("IE")
                        || ((AppContext) event.getSource().getBeanContext()).getBrowserSettings()
                                .getBrowserTypeAndVersion() == 432
                        || ((AppContext) event.getSource().getBeanContext()).getBrowserSettings()
                                .getBrowserTypeAndVersion() == 416;
                                                
                // some events get a link with a static JS call depending on the event ID
                if(supportOnClick && (event.getID() == 3062 ||
                   event.getID() == 3069)) {
                	// Reached only for IDs 3062 and 3069 when on-click submission is supported.
                	// The link is submitted as a GET form.
                	at.setAttribute("onclick", "return submitLinkAsForm({href:this.href,target:this.target,method:'get'});");
                }
                else if(event.getID() == 3040) {
                	// Event 3040 gets this POST call whether or not on-click submission is
                	// supported, because this test doesn't check supportOnClick.
                	at.setAttribute("onclick", "return submitLinkAsFormWithoutState({href:this.href,target:this.target,method:'post'});");                	
                }    
                else {
                	at.setAttribute("onclick", "return submitLink(this, event);");                  
                }                                    
            }
            else{
            	at.setAttribute("onclick", "return submitLink(this, event);");
            }
        }
        at.setEventElements(flags);
        at.setChildStateToInclude(0);

        // _extraUrl is added only when non-empty, and before fixUrl sets the session suffix.
        if (StringUtils.isNotEmpty(_extraUrl))
            uriBuilder.addFragment(_extraUrl);

        this.fixUrl(uriBuilder);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, at);
        }

        return at;
    }

    /**
     * Convenience method - same as other generateAnchor() but turns on the
     * iframe use of the anchor when iframes are enabled, and sets the link CSS
     * class.
     * 
     * @param we
     * @return AnchorTag
     */
    public Tag generateAnchor(WebEvent we, boolean bIframeEnabled) {
        final String METHOD_NAME = "generateAnchor";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{we, String.valueOf(bIframeEnabled)});
        }
        AnchorTag at = this.generateAnchor(we);
    	// The iframe is turned on only when both the manager flag and the argument allow it.
    	if(_useIframe && bIframeEnabled)
    	{
    		at.setUseIFrame(true);
    	}
    	// Always GLOBAL_LINK_CSS, even when setLinkCss holds another class.
    	if(_useCss) 
    		at.setCssClass(GLOBAL_LINK_CSS);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, at);
        }
    	
        return at;
    }


    /**
     * 
     * @deprecated replaced by
     *             {@link #generateAnchor(WebEvent)}
     */
    @Deprecated
    public void generateOpenAnchor(StringBuffer out, String targetUrl,
            String queries, String targets) {

        // This overload's onclick passes no event argument and is added whenever DHTML is on.
        if (isDhtml()) {
            targets += " onclick=\"return submitLink(this)\" ";
        }

        out.append("<a href=\"");
        out.append(fixUrl(targetUrl));

        if (queries != null && queries.length() > 0) {
            queries = "&" + queries;
        }
        out.append(queries);
        if (_extraUrl != null && _extraUrl.length() > 0) {
            out.append("&");
            out.append(_extraUrl);
        }
        out.append("\" ");
        out.append(targets);
        if (_useCss) {
            out.append(" class=\"");
            out.append(getLinkCss().length() > 0 ? getLinkCss() : GLOBAL_LINK_CSS);
            out.append("\"");
        }
        out.append(">");
    }

    public void generateIframeOpenFormForEvent(MarkupOutput out, int indent,
                                               WebEvent event) {
        final String METHOD_NAME = "generateIframeOpenFormForEvent";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
                    String.valueOf(indent), event });
        }

        // Defaults to DEFAULT_FORM_NAME and POST. The next overload adds empty params and
        // attributes and bSubmit true.
        generateIframeOpenFormForEvent(out, indent, event, DEFAULT_FORM_NAME,
                                       FORM_METHOD_POST);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "generateIframeOpenFormForEvent");
        }
    }

    public void generateIframeOpenFormForEvent(MarkupOutput out, int indent,
            WebEvent event, String formName, String methodType) {

        final String METHOD_NAME = "generateIframeOpenFormForEvent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
                    String.valueOf(indent), event, formName, methodType });
        }
        // The iframe form variants default bSubmit to true, while the plain
        // generateOpenFormForEvent variants default it to false.
        generateIframeOpenFormForEvent(out, indent, event, formName, methodType,
                "", "", true);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }
    
    public void generateIframeOpenFormForEvent(MarkupOutput out, int indent,
            WebEvent event, String formName, String methodType, boolean bSubmit) {

        final String METHOD_NAME = "generateIframeOpenFormForEvent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
            		String.valueOf(indent), event, formName, methodType, String.valueOf(bSubmit) });
        }
        generateIframeOpenFormForEvent(out, indent, event, formName, methodType,
                "", "", bSubmit);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public void generateIframeOpenFormForEvent(MarkupOutput out, int indent,
            WebEvent event, String formName, String methodType, String params,
            String formAttributes, boolean bSubmit) {

        final String METHOD_NAME = "generateIframeOpenFormForEvent";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
                    String.valueOf(indent), event, formName, methodType,
                    params, formAttributes, String.valueOf(bSubmit) });

        }
        
        // The event's target window is added to the caller's attributes when set. A null event
        // gives an empty target URL, so no ACTION is written.
        String targetInfo = formAttributes;
        if (event != null && event.getTargetWindow() != null
                && event.getTargetWindow().length() > 0) {
            targetInfo = formAttributes + " target=\"" + event.getTargetWindow()
                    + "\"";
        }
        // Resolves the event to a URL with getTargetURL and continues in the String-URL iframe
        // overload.
        generateIframeOpenFormForEvent(out, indent,
                getTargetURL(event), formName, methodType, params,
                targetInfo, bSubmit);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }    

    public void generateIframeOpenFormForEvent(MarkupOutput out, int indent,
            String methodUrl) {
        final String METHOD_NAME = "generateIframeOpenFormForEvent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME,
                                new Object[] { out, String.valueOf(indent), methodUrl });
        }

        // Uses DEFAULT_FORM_NAME and POST, then empty params and attributes and bSubmit true.
        generateIframeOpenFormForEvent(out, indent, methodUrl, DEFAULT_FORM_NAME, FORM_METHOD_POST);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public void generateIframeOpenFormForEvent(MarkupOutput out, int indent,
            String methodUrl, String formName, String methodType) {

        final String METHOD_NAME = "generateIframeOpenFormForEvent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
                    String.valueOf(indent), methodUrl, formName, methodType });
        }
        generateIframeOpenFormForEvent(out, indent, methodUrl, formName,
                methodType, "", "", true);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }
    
    public void generateIframeOpenFormForEvent(MarkupOutput out, int indent,
            String methodUrl, String formName, String methodType, boolean bSubmit){
        final String METHOD_NAME = "generateIframeOpenFormForEvent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
                    String.valueOf(indent), methodUrl, formName, methodType, String.valueOf(bSubmit) });
        }
        generateIframeOpenFormForEvent(out, indent, methodUrl, formName,
                methodType, "", "", bSubmit);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }    	
    }    

    public void generateIframeOpenFormForEvent(MarkupOutput out, int indent,
            String methodUrl, String formName, String methodType, String params,
            String formAttributes) {
        // Same as the overload below with bSubmit true.
        generateIframeOpenFormForEvent(out, indent, methodUrl, formName,
                methodType, params, formAttributes, true);    	
    }
    public void generateIframeOpenFormForEvent(MarkupOutput out, int indent,
            String methodUrl, String formName, String methodType, String params,
            String formAttributes, boolean bSubmit) {

        final String METHOD_NAME = "generateIframeOpenFormForEvent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
                    String.valueOf(indent), methodUrl, formName, methodType,
                    params, formAttributes, String.valueOf(bSubmit) });
        }
        // Routes the form to the "frameManager" window when iframes are on.
        if (_useIframe) {
            formAttributes += " target=frameManager ";
        }
        generateOpenFormForEvent(out, indent, methodUrl, formName, methodType,
                                 params, formAttributes, bSubmit);

        // The hidden input is rendered after the opening tag has been written, so it sits inside
        // the form.
        if (_useIframe) {
            HTMLHelper.newInputHidden("iframe", "true", newNamespaceEncoder()).render(out);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public void generateOpenFormForEvent(MarkupOutput out, int indent,
            WebEvent event) {
        final String METHOD_NAME = "generateOpenFormForEvent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
                    String.valueOf(indent), event });
        }
        // Defaults to DEFAULT_FORM_NAME and POST. The overloads below end with bSubmit false, so
        // no page-state hook is added.
        generateOpenFormForEvent(out, indent, event, DEFAULT_FORM_NAME,
                                 FORM_METHOD_POST);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public void generateGetOpenFormForEvent(MarkupOutput out, int indent,
            WebEvent event) {
        final String METHOD_NAME = "generateGetOpenFormForEvent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
                    String.valueOf(indent), event });
        }
        // The same as the default form but with GET.
        generateOpenFormForEvent(out, indent, event, DEFAULT_FORM_NAME,
                FORM_METHOD_GET);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public void generateOpenFormForEvent(MarkupOutput out, int indent,
            WebEvent event, String formName, String methodType) {

        final String METHOD_NAME = "generateOpenFormForEvent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
                            String.valueOf(indent), event, formName, methodType });
        }
        generateOpenFormForEvent(out, indent, event, formName, methodType, "",
                "", false);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public void generateOpenFormForEvent(MarkupOutput out, int indent,
            WebEvent event, String formName, String methodType, boolean bSubmit) {

        final String METHOD_NAME = "generateOpenFormForEvent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
                    String.valueOf(indent), event, formName, methodType,
                    String.valueOf(bSubmit) });
        }
        generateOpenFormForEvent(out, indent, event, formName, methodType, "",
                "", bSubmit);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public void generateOpenFormForEvent(MarkupOutput out, int indent,
            WebEvent event, String formName, String methodType,
            String queries, String formAttributes) {

        final String METHOD_NAME = "generateOpenFormForEvent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
                    String.valueOf(indent), event, formName, methodType,
                    queries, formAttributes });
        }
        generateOpenFormForEvent(out, indent, event, formName, methodType,
                queries, formAttributes, false);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Generate an open form tag whose action is the target URL of the given
     * event.
     * 
     * @param out
     * @param indent
     *            indentation before the tag
     * @param event
     * @param formName
     *            ID and NAME for the form
     * @param methodType
     *            either "post" or "get"
     * @param queries
     *            URL to add to the action, after the "?"
     * @param formAttributes
     *            additional attributes to specify in the &lt;form tag
     * @param bSubmit
     *            true to append the page state on submit when DHTML is used
     */
    public void generateOpenFormForEvent(MarkupOutput out, int indent,
            WebEvent event, String formName, String methodType,
            String queries, String formAttributes, boolean bSubmit) {

        final String METHOD_NAME = "generateOpenFormForEvent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
                    String.valueOf(indent), event, formName, methodType,
                    queries, formAttributes, String.valueOf(bSubmit) });
        }

        // getTargetURL supplies prefix, base and suffix. The session id is added later by
        // appendSessionId.
        generateOpenFormForEvent(out, indent, getTargetURL(event), formName,
                methodType, queries, formAttributes, bSubmit);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Generate an open form tag, with a URL targeted at the given URL, with the
     * default form ID, and a default method type.
     */
    public void generateOpenFormForEvent(MarkupOutput out, int indent,
            String targetUrl) {
        final String METHOD_NAME = "generateOpenFormForEvent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
                    String.valueOf(indent), targetUrl });
        }
        // Uses DEFAULT_FORM_NAME, POST, empty queries and attributes, and bSubmit false.
        generateOpenFormForEvent(out, indent, targetUrl, DEFAULT_FORM_NAME,
                                 FORM_METHOD_POST);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public void generateOpenFormForEvent(MarkupOutput out, int indent,
            String targetUrl, String formName, String methodType) {
        final String METHOD_NAME = "generateOpenFormForEvent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
                    String.valueOf(indent), targetUrl, formName, methodType });
        }

        generateOpenFormForEvent(out, indent, targetUrl, formName, methodType,
                                 "", "", false);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public void generateOpenFormForEvent(MarkupOutput out, int indent,
            String targetUrl, String formName, String methodType,
            boolean bSubmit) {
        final String METHOD_NAME = "generateOpenFormForEvent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
                    String.valueOf(indent), targetUrl, formName, methodType,
                    String.valueOf(bSubmit) });
        }

        generateOpenFormForEvent(out, indent, targetUrl, formName, methodType,
                                 "", "", bSubmit);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public void generateOpenFormForEvent(MarkupOutput out, int indent,
            String targetUrl, String formName, String methodType,
            String queries, String formAttributes) {
        final String METHOD_NAME = "generateOpenFormForEvent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
                    String.valueOf(indent), targetUrl, formName, methodType,
                    queries, formAttributes });
        }
        generateOpenFormForEvent(out, indent, targetUrl, formName, methodType,
                queries, formAttributes, false);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    public void generateOpenFormForEvent(MarkupOutput out, int indent,
            String targetUrl, String formName, String methodType,
            String queries, String formAttributes, boolean bSubmit) {

        final String METHOD_NAME = "generateOpenFormForEvent";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { out,
                    String.valueOf(indent), targetUrl, formName, methodType,
                    queries, formAttributes, String.valueOf(bSubmit) });
        }

        HTMLHelper.generateIndent(out, indent);

        out.append("<FORM ");
        // With an empty or null targetUrl, ACTION is left out completely, and queries are dropped
        // with it.
        if (targetUrl != null && targetUrl.length() > 0) {
            // add the jsessionid for url-rewriting for non-cookie enabled
            // users.
            targetUrl = appendSessionId(targetUrl);
            out.append("ACTION=\"");
            out.appendHtml(targetUrl);

            // Example: "Main" with cookies off, session "ABC" and queries "a=1" gives
            // ACTION="Main;jsessionid=ABC?a=1".
            if (queries != null && queries.length() > 0) {
                out.append("?");
                out.appendHtml(queries);
            }
            out.append("\" ");
        }
        // The same name becomes both ID and NAME. An empty name leaves out both.
        if (formName != null && formName.length() > 0) {
            out.append("ID=\"");
            out.appendHtml(formName);
            out.append("\" NAME=\"");
            out.appendHtml(formName);
            out.append("\" ");
        }
        if (methodType != null && methodType.length() > 0) {
            out.append("METHOD=\"");
            out.appendHtml(methodType);
            out.append("\" ");
        }
        // The attributes are written with append, not appendHtml as the other values are, and a
        // space follows them.
        if (formAttributes != null && formAttributes.length() > 0) {
            out.append(formAttributes);
            out.append(" ");
        }
        // Requires both the caller's flag and DHTML mode.
        if (bSubmit && isDhtml()) {
            out.append("ONSUBMIT=\"appendPageState(this);\" ");
        }
        out.append(">");

        // Written after ">" so the extra inputs sit inside the form.
        if (_extraInput != null && _extraInput.length() > 0) {
            out.appendHtml(_extraInput);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * With cookies off, the session id goes in front of the first "?", so the query stays last.
     * Example: "Main?x=1" becomes "Main;jsessionid=ABC?x=1", and "Main" becomes
     * "Main;jsessionid=ABC". With cookies on the URL is returned unchanged. There is no check for
     * an existing id here.
     */
    private String appendSessionId(String url) {
    	int q = url.indexOf("?");
    	if (!_useCookies) {
    				if (q > -1)
    					url = url.substring(0, q) + ";jsessionid=" + _sessionID + url.substring(q);
    				else
    					url = url + ";jsessionid=" + _sessionID;
    	}
    	
    	return url;
    }


    /**
     * Changes only the builder's target suffix, and only when cookies are off. Otherwise the
     * builder is left untouched. getEventLink, generateAnchor and the deprecated anchor builders
     * rely on it.
     */
    public void fixUrl(ParameterBuilder uriBuilder) {
        final String METHOD_NAME = "fixUrl";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, uriBuilder);
        }

        if (!_useCookies) {
            uriBuilder.setTargetSuffix(";jsessionid=" + _sessionID);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * The fixURL method should be used in caution, it is based on a string replace
     * instead of actual values so use the ParameterBuilder.setSuffix or 
     * ParameterBuild.setPrefix methods instead.
     * 
     * @param baseUrl base URL to be fixed
     * 
     * @return URL with sesion id info, return null only if BaseURL passed in was null
     * 
     * @deprecated use {@link #fixUrl(ParameterBuilder)}
     */
    @Deprecated
    public String fixUrl(String baseUrl) {
    	
        String res = baseUrl;

        // Skipped when cookies are on, when the URL is null, or when it already contains
        // ";jsessionid=", so calling it again doesn't add a second id.
        if(!_useCookies && baseUrl!=null && baseUrl.indexOf(";jsessionid=")==-1)
           res = StringUtils.replaceString(res, "?", ";jsessionid=" + _sessionID+"?");

        return res;
    }

    /**
     * Sets the extraUrl.
     * 
     * @param extraUrl
     *            The extraUrl to set
     */
    public void setExtraUrl(String extraUrl) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setExtraUrl",
                    "Property value", extraUrl);
        }
        _extraUrl = extraUrl;
    }

    /**
     * Returns the extraUrl.
     * 
     * @return The extraUrl
     */
    public String getExtraUrl() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getExtraUrl",
                    "Property value", _extraUrl);
        }
        return _extraUrl;
    }

    /**
     * Sets the extraInput.
     * 
     * @param extraInput
     *            The extraInput to set
     */
    public void setExtraInput(String extraInput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setExtraInput",
                    "Property value", extraInput);
        }
        _extraInput = extraInput;
    }

    /**
     * Returns the extraInput.
     * 
     * @return The extraInput
     */
    public String getExtraInput() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getExtraInput",
                    "Property value", _extraInput);
        }
        return _extraInput;
    }

    /**
     * Sets the useIframe.
     * 
     * @param useIframe
     *            The useIframe to set
     */
    public void setUseIframe(boolean useIframe) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setUseIframe",
                    "Property value", String.valueOf(useIframe));
        }
        // Sets the flag directly, outside the rule in setEventContraints that ties the iframe flag
        // to DHTML.
        _useIframe = useIframe;
    }

    /**
     * Returns the useIframe.
     * 
     * @return The useIframe
     */
    public boolean isUseIframe() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isUseIframe",
                    "Property value", String.valueOf(_useIframe));
        }
        return _useIframe;
    }

    /**
     * Sets the useDhtml.
     * 
     * @param useDhtml
     *            The useDhtml to set
     */
    public void setUseDhtml(boolean useDhtml) {
        // Stores a non-null value, so later isDhtml calls return it instead of reading the
        // component's output format and features.
        this._useDhtml = useDhtml ? Boolean.TRUE : Boolean.FALSE;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setUseDhtml",
                    "Property value", String.valueOf(useDhtml));
        }
    }

    /**
     * Sets the useCss.
     * 
     * @param useCss
     * 
     * @deprecated It should not be used.
     */
    @Deprecated
    public void setUseCss(boolean useCss) {
        // Controls the class attribute of the string-built anchors and of generateAnchor(WebEvent,
        // boolean).
        _useCss = useCss;
    }

    /**
     * Returns the useCss.
     * 
     * @deprecated It should not be used.
     */
    @Deprecated
    public boolean isUseCss() {
        return _useCss;
    }

    /**
     * Sets the linkCss.
     * 
     * @param linkCss
     * 
     * @deprecated It should not be used.
     */
    @Deprecated
    public void setLinkCss(String linkCss) {
        _linkCss = linkCss;
    }

    /**
     * Returns the linkCss.
     * 
     * @deprecated It should not be used.
     */
    @Deprecated
    public String getLinkCss() {
        return _linkCss;
    }

    /**
     * 
     * @return new ParameterBuilder
     */
    protected ParameterBuilder newURIBuilder() {
        final String METHOD_NAME = "newURIBuilder";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }

        ParameterBuilder returnVal = null;

        // Without container services the default builder implementation is used; otherwise the
        // container makes the builder.
        if (_cntrSvcs == null)
            returnVal = new DefaultURIBuilderImpl();
        else
            returnVal = _cntrSvcs.newURIParameterBuilder();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, returnVal);
        }
        return returnVal;
    }

    /**
     * Get a new instance of a NamespaceEncoder class from the ContainerServices
     * object, or null when there are no container services.
     */
    protected NamespaceEncoder newNamespaceEncoder() {
        final String METHOD_NAME = "newNamespaceEncoder";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        NamespaceEncoder nsEncoder = null;
        // The result stays null when there are no container services. Callers pass it on to
        // HTMLHelper.newInputHidden.
        if (_cntrSvcs != null) {
            nsEncoder = _cntrSvcs.newNamespaceEncoder();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, nsEncoder);
        }
        return nsEncoder;
    }

    /**
     * 
     * @deprecated It should not be used.
     */
    @Deprecated
    public boolean getUseCookie() {
        return _useCookies;

    }

    /**
     * Checks a list of various settings to determine if the client should
     * output DHTML or not. The settings it will check are:
     * <ul>
     * <li> the dhtml flag was already set
     * <li> the webcomponent's output format is DHTML
     * <li> the webcomponent does not have the dhtml feature turned off
     * based on the client's settings
     * </ul>
     * 
     * @return
     */
    private boolean isDhtml() {
        final String METHOD_NAME = "isDhtml";

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }

        boolean bIsDhtml = false;

        // check to see if the dhtml value has already been set. This value
        // was either set through the EventManager ctor or by a call to
        // setUseDhtml();
        if (this._useDhtml == null) {
            // check to see if the DHTML output is turned on for the webcompoent.
            if (_webComponent != null) {
                // dhtml output is on. Now check to see if the webcomponent's
                // client features have dhtml turned off.
                bIsDhtml = _webComponent.getOutputFormat() == 2;
                // The "dhtml" feature is consulted only when the output format is 2 and the
                // context is an AppContext. Otherwise the output format alone decides.
                if (bIsDhtml
                        && (_webComponent.getBeanContext() instanceof AppContext)) {
                    bIsDhtml = ((AppContext) _webComponent.getBeanContext())
                            .getFeatures().isFeatureAvailable("dhtml");
                }
            }
        }
        // dhtml value was set early. Simply return the current setting
        else {
            bIsDhtml = this._useDhtml.booleanValue();
        }

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, String
                    .valueOf(bIsDhtml));
        }

        return bIsDhtml;
    }

    /**
     * This method sets all of the variables that will direct the eventManager
     * to generate the correct event URLs. This includes whether to use the DHTML
     * JS API, the IFrame API, and the JSession IDs. This method is called
     * from the EventManager constructors.
     * 
     * @param useDhtml
     *            should DHTML be used?
     */
    private void setEventContraints(boolean useDhtml, boolean useIFrame,
            String sessionID) {
        final String METHOD_NAME = "setEventContraints";

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {
                    String.valueOf(useDhtml), String.valueOf(useIFrame),
                    sessionID });
        }

        // Always non-null afterwards, so isDhtml returns this value until setUseDhtml changes it.
        _useDhtml = useDhtml ? Boolean.TRUE : Boolean.FALSE;

        // The iframe flag is tied to DHTML: useDhtml false with useIFrame true leaves _useIframe
        // false.
        if (useDhtml)
            _useIframe = useIFrame;
        else
            _useIframe = false;

        // A null session id keeps the current value, which is "" unless set before.
        if (sessionID != null)
            _sessionID = sessionID;

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Builds prefix + base + suffix from a fresh builder whose base is the root name of the event
     * source's component tree. fixUrl is not called here, so no session suffix is set by this
     * method. An event that is not null must have a source. A null event, or a null base, gives
     * "".
     */
    private String getTargetURL(WebEvent we) {
        if (we == null) {
            return "";
        }

        ParameterBuilder uriBuilder = newURIBuilder();
        uriBuilder.setTargetBase(we.getSource().getRoot().getName());

        StringBuffer result = new StringBuffer();
        if (uriBuilder.getTargetBase() != null) {
            if (uriBuilder.getTargetPrefix() != null) {
                result.append(uriBuilder.getTargetPrefix());
            }
            result.append(uriBuilder.getTargetBase());
            if (uriBuilder.getTargetSuffix() != null) {
                result.append(uriBuilder.getTargetSuffix());
            }
        }
        return result.toString();
    }

    /**
     * Returns the error message for the given error code, built from the
     * descriptors supplied by the helper.
     * 
     * @param code
     *            The integer error code.
     * @param helper
     *            Supplies the descriptors the message is made of, so a caller
     *            can customize them.
     */
    public static String getMessageByErrorCode(int code,
            EventDescriptorHelper helper) {
        String message;

        // Unknown codes fall to the default descriptor. Example: code -2147210366 gives
        // getDescriptor(1167) + " " + getDescriptor(15204). helper must be non-null for every
        // code.
        switch (code) {
        case -2147467259:
            message = helper.getDescriptor(1167) + " "
                    + helper.getDescriptor(15000) + " "
                    + helper.getDescriptor(15001);
            break;

        case -2147211976:
            message = helper.getDescriptor(11225);
            break;

        case -2147210366:
            message = helper.getDescriptor(1167) + " "
                    + helper.getDescriptor(15204);
            break;

        case -2147210365:
            message = helper.getDescriptor(1167) + " "
                    + helper.getDescriptor(15536);
            break;

        case -2147206497:
            message = helper.getDescriptor(1167) + " "
                    + helper.getDescriptor(15030);
            break;

        default:
            message = helper.getDescriptor(6276);
            break;
        }
        return message;
    }

    /**
     * Callers supply this lookup from integer ids to text. getMessageByErrorCode asks it for each
     * part of the message it builds.
     */
    public static interface EventDescriptorHelper {
        public String getDescriptor(int id);
    }
}
