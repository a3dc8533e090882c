/*
 * Shortcut elements render a link, image or text from a Shortcut configuration held in _config.
 * The no-argument renderElement creates a fresh MarkupOutput and hands it to the subclass's
 * renderElement(MarkupOutput). getLinkTag decides, from the configuration and the features of the
 * component chosen by getFeaturesRoot, whether an anchor is built and what its target, href and
 * onclick are. getImgTag and addAttributesToTag build the image or its text fallback. setShortcut
 * must run before any rendering helper, because each one dereferences _config.
 */
package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.WebAttribute;
import com.ralrerix.web.app.WebAttributeList;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.AbstractGuiElement;
import com.ralrerix.web.app.gui.ShortcutElement;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.Tag;

public abstract class AbstractShortcut extends AbstractGuiElement implements ShortcutElement {

    /**
     * Passed as the source class in every entering, exiting and warning log record of this class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.gui.shortcuts.AbstractShortcut";

    /**
     * Package-private and set only through setShortcut; getLinkTag, getImgTag, getFeaturesRoot and
     * addAttributesToTag all dereference it without a null check.
     */
    Shortcut _config;

    /**
     * Defaults to true; this class only stores and returns it.
     */
    private boolean _includeSubitems = true;

    /**
     * Lazily built path to the transparent image; null means get1ptrans has not computed it yet.
     */
    private String _1ptrans = null;

    /**
     * Render this element to a new MarkupOutput. Calls renderElement(MarkupOutput)
     * @return
     * Markup representing this element.
     */
    public MarkupOutput renderElement() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderElement");
        }
        // The factory supplies an empty output that the subclass's renderElement(MarkupOutput)
        // appends to, so each call returns new markup.
        MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();
        renderElement(mo);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderElement", mo);
        }
        return mo;
    }

    /**
     * Get the <code>Tag</code> that represents a link, using the Shortcut object as a configuration base
     * @return The link, or null if the Shortcut shouldn't be displayed.
     */
    protected Tag getLinkTag() {
        final String METHOD_NAME = "getLinkTag";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        Tag aTag = null;

        // The same root is used for both feature checks and the target checks below, so they all
        // judge the shortcut against one component.
        WebComponent rootWebComponent = getFeaturesRoot();

        // Failing either check returns null, so a shortcut that is active but disabled yields no
        // link at all.
        if (!_config.isShortcutActive(getFeatures(), rootWebComponent) ||
                !_config.isShortcutEnabled(getFeatures(), rootWebComponent)) {

            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, METHOD_NAME, aTag);
            }

            return aTag; // the shortcut shouldn't be positioned
        }

        // output format 2 is HTML
        boolean isHTML = _webComponent.getOutputFormat() == 2;
        String target = null;
        // frameManager is only the default target; it needs HTML output, iframes enabled on this
        // element and the shortcut marked as iframe.
        if (isHTML && isIFrameEnabled() && _config.isIframe()) {
            target = "frameManager";
        }
        // A non-empty resolved target replaces the default; an empty one keeps frameManager or
        // null.
        if (_config.isShortcutTargetAvailable(getFeatures(), rootWebComponent)) {
            String resolvedTarget = _config.resolveTarget(rootWebComponent);
            if (StringUtils.isNotEmpty(resolvedTarget)) {
                target = resolvedTarget;
            }
        }

        // The second argument is true when the shortcut is selected or checked; the third is true
        // for every output format except HTML.
        String url =_config.getTargetUrl(_webComponent.getRoot(), _config.isSelected() || _config.isShortcutChecked(getFeatures(), getFeaturesRoot()) ,!isHTML, getFeatures());
        // A null or empty URL counts as no URL, which skips fixUrl and the iframe flag and can
        // prevent the anchor from being built.
        boolean hasUrl = (url != null && url.length() > 0);

        if (hasUrl) {
            url = getEventManager().fixUrl(url);
        }

        String onclick = null;

        // With window.open the whole call moves into href as a javascript: URL; with appendState
        // the script adds pageState at click time, e.g. url "p?a=1" and target "t" give
        // "javascript:iframe.hideWaitPage();window.open('p?a=1&' + pageState, 't');void(0);".
        if (_config.useWindowOpen()) {
            StringBuffer sb = new StringBuffer("javascript:");
            sb.append("iframe.hideWaitPage();");
            if (_config.appendState()) {
                sb.append("window.open('").append(url).append("&' + pageState");
            } else {
                sb.append("window.open('").append(url).append("'");
            }
            if (target != null) {
                sb.append(", ").append("'").append(target).append("'");
            }
            sb.append(");void(0);");
            url = sb.toString();
        } else if (hasUrl && isHTML && isIFrameEnabled() && _config.isIframe()) {
        	//append iframe flag to shortcut url
            url = url + "&iframe=true";
        }

        // A configured onclick wins; otherwise HTML links that append state are submitted through submitLink

        if (_config.getOnclick() != null && _config.getOnclick().length() > 0) {
            onclick = _config.getOnclick();
        } else {
            // With window.open the script already sits in href, so no onclick is set unless one is
            // configured.
            if (_config.useWindowOpen()) {
                onclick = null;
            } else if (isHTML && hasUrl) {
                if (_config.appendState()) {
                    onclick = "return submitLink(this, event);";
                } else {
                    onclick = null;
                }
            }
        }

        // An active shortcut still returns null when it has neither a URL nor an onclick.
        if (hasUrl || onclick != null) {
            aTag = getTagsFactory().newTag("a");
            aTag.setCssClass("mstrLink");
            aTag.setAttribute("target", target);
            aTag.setAttribute("href", url);

            // onclick is written only for HTML output; other formats get the shortcut text as a
            // title instead.
            if (isHTML) {
                aTag.setAttribute("onclick", onclick);
            } else {
                aTag.setAttribute("title", _config.getString(getMessages())); // for accessibility
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, aTag);
        }
        return aTag;
    }

    /**
     * Returns a Tag to represent the shortcut image
     * @param includeGenericAttributes whether the shortcut's attribute list is added to the tag
     * @param includeId whether the shortcut name is used as the tag id
     * @param includeAlt whether a text-only tag is created when there is no image
     */
    protected Tag getImgTag(boolean includeGenericAttributes, boolean includeId, boolean includeAlt) {

        // Three outcomes: an ImageTag when an image source is configured, an alt-only ImageTag or
        // span when there is no image and includeAlt is set, otherwise null.
        Tag imgTag = null;
        String imgSrc = _config.getImgSrc();
        String tooltip = _config.getString(getMessages());

        // The image takes its size from the configuration and its alt text from the shortcut's
        // localized string.
        if (StringUtils.isNotEmpty(imgSrc)) {
            imgTag = getTagsFactory().newImageTag();

            ((ImageTag)imgTag).setSrc(imgSrc);
            ((ImageTag)imgTag).setWidth(_config.getImgWidth());
            ((ImageTag)imgTag).setHeight(_config.getImgHeight());
            ((ImageTag)imgTag).setAlt(tooltip);
        } else {
            if (includeAlt) {
                // No image, and want AltText; output format 4 is WML
                if (getFeaturesRoot().getOutputFormat() == 4) {
                    // WML output gets an image tag with only alt text, while every other format
                    // gets a span carrying the text as its title.
                    imgTag = getTagsFactory().newImageTag();
                    ((ImageTag)imgTag).setAlt(tooltip);
                } else {
                    imgTag = getTagsFactory().newSpanTag();
                    imgTag.setAttribute("title", tooltip); // for accessibility
                }
            }
        }

        // Id and generic attributes go on whichever tag was built; a null result skips them.
        if (imgTag != null) {
            if (includeId) {
                imgTag.setId(_config.getName());
            }
            if (includeGenericAttributes) {
                addAttributesToTag(imgTag, _config.getAttributeList());
            }
        }

        return imgTag;
    }

    /**
     * Returns the component named by the shortcut's base bean, or the current component
     * if no base bean is set or it cannot be found.
     */
    protected WebComponent getFeaturesRoot() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getFeaturesRoot");
        }

        // The current component is the answer when no base bean path is configured.
        WebComponent rootWebComponent = _webComponent;

        String baseBeanPath = _config.getBaseBean();
        if (baseBeanPath != null && baseBeanPath.length() > 0) {
            // The path is searched from the root of the component tree, not from the current
            // component.
            rootWebComponent = _webComponent.getRoot().searchChild(baseBeanPath);
            if (rootWebComponent == null) {
                // Falling back keeps callers from getting null, and the warning is logged again on
                // each call that misses.
                rootWebComponent = _webComponent;
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getFeaturesRoot", "Could not fine base-bean (" + baseBeanPath + ") for shortcut '" + _config.getName() + "'. Will use the current WebComponent as base.");
            }
        }


        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getFeaturesRoot", rootWebComponent);
        }

        return rootWebComponent;
    }

    /**
     * @param tag
     * Tag to add the attributes to
     */
    protected void addAttributesToTag(Tag tag, WebAttributeList attr) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "addAttributesToTag", new Object[] {tag, attr});
        }

        // showItem uses the dhtml show value as is without a base bone; with one it is prefixed,
        // e.g. bone "b" and show "f()" give "ralrerix.bone('b').f()".
        if (StringUtils.isEmpty(_config.getBaseBone())) {
            if (!StringUtils.isEmpty(_config.getDhtmlShow())) {
                tag.setAttribute("showItem", _config.getDhtmlShow());
            }
        } else {
            if (!StringUtils.isEmpty(_config.getDhtmlShow())) {
                tag.setAttribute("showItem", "ralrerix.bone('" + _config.getBaseBone() + "')." + _config.getDhtmlShow());
            }
        }

        WebComponent webComp = getFeaturesRoot();

        for (int i=0; i<attr.size(); i++) {
            WebAttribute webAttr = (WebAttribute)attr.get(i);
            String key = webAttr.getName();
            String value = webAttr.getValue();
            String featureId = webAttr.getFeatureId();

            // An attribute tied to a feature is written only when that feature is available, and a
            // src value gets the image resources folder prefixed; an attribute without a feature
            // id is written verbatim.
            if (webComp != null && !StringUtils.isEmpty(featureId)) {
                if (webComp.isFeatureAvailable(featureId)) {
                    tag.setAttribute(key, key.equals("src") ? getAppContext().getResourcesFolder("Image") + value : value);
                }
            } else {
                tag.setAttribute(key, value);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "addAttributesToTag");
        }
    }

    protected String get1ptrans() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "get1ptrans");
        }

        // Computed once and cached; when the bean context is not an AppContext the folder stays
        // empty and the path is just "1ptrans.gif".
        if (_1ptrans == null) {
            String imgFolder = "";
            if (_webComponent.getBeanContext() instanceof AppContext) {
                imgFolder = ((AppContext)_webComponent.getBeanContext()).getResourcesFolder("Image");
            }
            _1ptrans = imgFolder + "1ptrans.gif";
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "get1ptrans", _1ptrans);
        }

        return _1ptrans;
    }

    public void setShortcut(Shortcut config) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setShortcut", config);
        }

        _config = config;
        // The configuration's name is used only when no name is set yet, so an earlier name
        // survives; a null config leaves the name unchanged.
        if (_name == null && config != null) {
            _name = config.getName();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setShortcut");
        }
    }

    public Shortcut getShortcut() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getShortcut", "Property value", _config);
        }
        return _config;
    }

    public void setIncludeSubItems(boolean flag) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setIncludeSubItems", "Property value", String.valueOf(flag));
        }
        this._includeSubitems = flag;
    }

    public boolean isIncludeSubItems() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isIncludeSubItems", "Property value", String.valueOf(this._includeSubitems));
        }
        return this._includeSubitems;
    }


}
