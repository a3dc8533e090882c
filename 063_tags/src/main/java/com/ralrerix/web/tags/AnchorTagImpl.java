/*
 * An anchor tag that fills in its own href and target just before rendering, then leaves the
 * markup to TagImpl. An empty href is built from the parameter builder, which is first given the
 * web event, eventElements and howMuchChildState. An empty target is taken from the web event's
 * target window. The hash is appended to whatever href results. The remaining fields are plain
 * state kept for callers.
 */
package com.ralrerix.web.tags;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.platform.ParameterBuilder;

public class AnchorTagImpl extends TagImpl implements AnchorTag {
    private WebEvent event;
    private ParameterBuilder paramBuilder;
    /**
     * Default handed to addEventInfo as the event-elements value until setEventElements replaces
     * it.
     */
    private int eventElements = 880;
    private int howMuchChildState = 0;
    private boolean useIFrame;
    private String hash;

    public ParameterBuilder getParameterBuilder() {
        return paramBuilder;
    }

    public void setParameterBuilder(ParameterBuilder paramBuilder) {
        this.paramBuilder = paramBuilder;
    }

    public WebEvent getWebEvent() {
        return event;
    }

    public void setWebEvent(WebEvent event) {
        this.event = event;
    }
  
    /**
     * An explicit href always wins, and the builder is consulted only when href is empty and a
     * builder is set. The hash is appended verbatim, with no separator, and only when both it and
     * the final href are non-empty.
     */
    private void addHRefInfoIfRequired() {
        String href = getAttribute("href");
        if (StringUtils.isEmpty(href) && paramBuilder != null) {
            paramBuilder.addEventInfo(event, eventElements, howMuchChildState);
            // The builder's string form, after the event info is added, is taken as the URL. If it
            // is empty, no href is set.
            href = paramBuilder.toString();
            if (!StringUtils.isEmpty(href))
                setAttribute("href", href);
        }

        if (!StringUtils.isEmpty(hash) && !StringUtils.isEmpty(href))
            setAttribute("href", href + hash);
    }
  
    /**
     * An explicit target is kept. Without one and without an event, no target is written.
     */
    private void addTargetIfRequired() {
        String target = getAttribute("target");
        if (StringUtils.isEmpty(target)) {
            if (event != null) {
                target = event.getTargetWindow();
                if (!StringUtils.isEmpty(target))
                    setAttribute("target", target);
            }
        }
    }

    protected void renderAllAttributes(MarkupOutput out, LayoutContext context) throws MalformedMethodException {
        // Both attributes must be set before the superclass writes the attribute list, or they
        // would be missing from this render.
        addHRefInfoIfRequired();
        addTargetIfRequired();
        super.renderAllAttributes(out, context);
    }

    public int getEventElements() {
        return eventElements;
    }

    public void setEventElements(int eventElements) {
        this.eventElements = eventElements;
     }

    public int getChildStateToInclude() {
        return howMuchChildState;
    }

    public void setChildStateToInclude(int howMuchChildState) {
        this.howMuchChildState = howMuchChildState;
    }

    public boolean isIFrameEvent() {
        return useIFrame;
    }

    public void setUseIFrame(boolean useIFrame) {
        this.useIFrame = useIFrame;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
      }
}
