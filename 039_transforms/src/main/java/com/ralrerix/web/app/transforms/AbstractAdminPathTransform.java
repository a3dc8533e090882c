/*
 * Renders a navigation path for admin pages: an optional home button, an optional parent-up button
 * and the current item. Subclasses supply the current item, the parent event and the parent
 * tooltip through renderCurrentItem, getGoParentPageEvent and getGoParentPageTooltip. Successful,
 * waiting-for-input and error requests all go through transformForRequestSuccessful, which first
 * tries a layout and otherwise wraps renderContent's output in a div followed by a spacer div.
 * Each button or link is wrapped in an anchor only when its event is non-null. The divider string
 * is a formal parameter that initializeTransform copies into _divideCharacters, so
 * initializeTransform must run before renderDelimiter.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

public abstract class AbstractAdminPathTransform extends AbstractAppTransform
        implements LayoutTransform {

    @Override
    public void initializeTransform(Transformable t) {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
                "initializeTransform", new Object[]{t});

        super.initializeTransform(t);

        // parse the formal parameters
        FormalParameter fp = dividerCharacters;
        // Runs after super.initializeTransform. The cast assumes the parameter holds a String, as
        // its default "&gt;" does; until this line runs, _divideCharacters is null.
        _divideCharacters = (String) fp.getValue();

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME,
                "initializeTransform");
    }

    @Override
    public void transformForRequestWaitingForUserInput(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
                "transformForRequestWaitingForUserInput", out);

        // The waiting state shows exactly the same path as the successful state.
        transformForRequestSuccessful(out);

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME,
                "transformForRequestWaitingForUserInput");
    }

    @Override
    public void transformForRequestInError(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
                "transformForRequestInError", out);

        // Errors render the same path too, so nothing in the output marks the error state.
        transformForRequestSuccessful(out);

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME,
                "transformForRequestInError");
    }

    /**
     * Returns a description of the Transform.
     * 
     * @return the description of the transform
     */
    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
                "getDescription");

        String result = "This is the base Transform that makes a yahoo path view of admin Beans.";

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME,
                "getDescription", result);

        return result;
    }

    /**
     * Called when the execution is successful: prints the path of the current
     * element
     * 
     * @param out
     *            The MarkupOutput used to output the HTML data
     */
    @Override
    public void transformForRequestSuccessful(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME,
                "transformForRequestSuccessful", out);

        try{
            // True means a layout produced the output, so the built-in markup is skipped.
            // Otherwise the fallback classes are the prefix plus a fixed suffix, e.g. cssPrefix
            // "adm" gives "admpathx" and "admmstrSpacer".
            if(!renderLayout(out))
            {
                Tag page = getTagsFactory().newDivTag();
                page.setCssClass(_cssPrefix+"pathx");
                // Content is written into the div's own MarkupOutput before page.render, so it
                // ends up inside the div.
                MarkupOutput content = page.getContent();
                renderContent(content);
                page.render(out);

                page=getTagsFactory().newDivTag();
                page.setCssClass(_cssPrefix+"mstrSpacer");
                page.render(out);
            }
        }
        catch(Exception e)
        {
            // Only the message is logged, not the stack trace, and a lone spacer div is written.
            // If the failure comes before page.render, the half-built path div is never output.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", "Could not execute transform properly: "+e.getMessage());
            Tag page = getTagsFactory().newDivTag();
            page.setCssClass(_cssPrefix+"mstrSpacer");
            page.render(out);
        }
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME,
                "transformForRequestSuccessful");
    }

    public void renderContent(MarkupOutput out)
    {
        // Fixed order: home button, parent-up button, current item. The first two write nothing
        // when their preference is off.
        renderGoHome(out);
        renderGoOneUp(out);
        renderCurrentItem(out);
    }

    protected WebEvent getOpenDefaultDesktopEvent()
    {
        // The event is looked up on the bean by numeric id. getGoServerPageEvent uses the same id,
        // so both return the same event unless a subclass overrides one.
        return _bean.getWebEvent(3060);
    }

    protected void renderSimpleButton(MarkupOutput out, WebEvent baseEvent, String aTitle, String spanId){
        Tag anchorTag = null;
        MarkupOutput newOut = out;
        // With a null event, the span gets the class "mstrIcon-tb disabled" and goes straight to
        // out. Otherwise it is placed inside an anchor generated from the event.
        if (baseEvent != null){
            anchorTag = generateAnchor(baseEvent);
            newOut = anchorTag.getContent();
        }
        Tag spanTag = getTagsFactory().newSpanTag();
        if (baseEvent == null)
            spanTag.setCssClass("mstrIcon-tb disabled");
        else
            spanTag.setCssClass("mstrIcon-tb");
        spanTag.setAttribute("title", aTitle);
        spanTag.setId(spanId);

        // The span is rendered into the anchor's content before the anchor itself is rendered to
        // out, so the anchor wraps it.
        spanTag.render(newOut);
        if (anchorTag != null)
            anchorTag.render(out);
    }
    protected void renderLink(MarkupOutput out, WebEvent baseEvent, String descriptor){
        Tag anchorTag = null;
        MarkupOutput newOut = out;
        if (baseEvent != null){
            anchorTag = generateAnchor(baseEvent);
            newOut = anchorTag.getContent();
        }
        // The descriptor is added through appendHtml, unlike renderDelimiter, which uses
        // addTextChild.
        newOut.appendHtml(descriptor);
        if (anchorTag != null)
            anchorTag.render(out);
    }
    /**
     * Event used for the server link in the path.
     * 
     * @return the event
     */
    protected WebEvent getGoServerPageEvent()
    {
        return _bean.getWebEvent(3060);
    }

    public void renderGoServer(MarkupOutput out) {
        // Starts from a descriptor and swaps in the active session's server name only when both
        // the session manager and an active session exist.
        String desc = getDescriptor(5191);
        WebAppSessionManager sessionManager = getAppContext().getAppSessionManager();
        if(sessionManager!=null && sessionManager.getActiveSession()!=null)
        {
            desc = sessionManager.getActiveSession().getServerName();
        }
        // The link, or bare text when the event is null, is wrapped in a span written as raw
        // strings.
        out.append("<span>");
        renderLink(out,getGoServerPageEvent() , desc);
        out.append("</span>");
    }

    protected boolean canRenderHomeButtton(){
        String showHomeButton = getPreferenceValue("showHomeBtnInNavBar");
        // Any value other than "0", or one StringUtils.isEmpty rejects, enables the button; e.g.
        // "1" or "true" shows it.
        if(StringUtils.isEmpty(showHomeButton) || "0".equals(showHomeButton))
            return false;
        else return true;
    }
    protected boolean canRenderParentUpButton(){
        // Same rule as canRenderHomeButtton, read from the folder-up preference.
        String showHomeButton = getPreferenceValue("showFolderUpBtnInNavBar");
        if(StringUtils.isEmpty(showHomeButton) || "0".equals(showHomeButton))
            return false;
        else return true;
    }
    public void renderGoHome(MarkupOutput out){
        if(canRenderHomeButtton()){
            // If getOpenDefaultDesktopEvent returns null, the button renders without an anchor and
            // with the disabled class.
            renderSimpleButton(out,getOpenDefaultDesktopEvent(), getDescriptor(1), "tbHome");
        }
    }
    public void renderGoOneUp(MarkupOutput out){
        if(!canRenderParentUpButton()){
            return;
        }
        String backActionId = "";
        WebEvent anEvent = getGoParentPageEvent();
        // The tooltip is the descriptor, a space, then the subclass tooltip: descriptor "Up" and
        // tooltip "Reports" give "Up Reports".
        String baseDescription = getDescriptor(633) + " ";
        renderSimpleButton(out,anEvent , baseDescription +  getGoParentPageTooltip(), "tbReturn");
    }
    /**
     * Subclass hooks: the parent event, where null gives a disabled button, and the text appended
     * to the parent button's tooltip.
     */
    protected abstract WebEvent getGoParentPageEvent();
    protected abstract String getGoParentPageTooltip();
    /**
     * Renders the delimiter, a tag containing the delimiter strings
     * 
     * @param out
     *            The MarkupOutput used to output the HTML data
     */
    public void renderDelimiter(MarkupOutput out) {
        Tag spanTag = getTagsFactory().newSpanTag();
        spanTag.setCssClass("mstrPathDelim");

        // Added as a text child; the default "&gt;" is already an entity, so how it displays
        // depends on how the tag encodes text.
        spanTag.addTextChild(_divideCharacters);

        spanTag.render(out);
    }

    /**
     * Subclasses render the current element's part of the path; renderContent calls this last.
     */
    public abstract void renderCurrentItem(MarkupOutput out);

    /**
     * A field initializer, so it is set before the constructor body annotates it; the default
     * divider is "&gt;".
     */
    public FormalParameter dividerCharacters = this
            .addFormalParameter(
                    FP_CHARS_FOR_DIVIDER,
                    1,
                    "&gt;",
                    "Indicates the character(s) to be used for separating each one of the different elements when displaying the path.");
    
    /**
     * Assigned in the constructor with default Boolean.TRUE.
     */
    public FormalParameter showLink;
    
    // attributes of this class
    protected String _divideCharacters;

    // constructor
    public AbstractAdminPathTransform() {
        showLink = addFormalParameter(
                FP_SHOW_LINK,
                4,
                Boolean.TRUE,
              "Indicates if the object hyperlink will be rendered with the object path");
        // Marks the divider, the inherited cssPrefix and showLink parameters as USABLE.
        setAnnotation(dividerCharacters, FormalParameterAnnotation.USABLE);
        setAnnotation(cssPrefix, FormalParameterAnnotation.USABLE);
        setAnnotation(showLink, FormalParameterAnnotation.USABLE);
    }

    /**
     * Class name for logging
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractAdminPathTransform";

    /**
     * Parameter names used when registering the formal parameters.
     */
    public static final String FP_SHOW_LINK = "showLink";
    public static final String FP_CHARS_FOR_DIVIDER = "dividerCharacters";
}
