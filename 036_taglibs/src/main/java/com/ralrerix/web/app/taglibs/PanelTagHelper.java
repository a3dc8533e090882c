/*
 * Renders a collapsible panel as an HTML table whose title cell toggles a content cell, acting as
 * the helper behind a body tag. The setters store the panel's properties, and parseAttributes
 * turns attribute strings into maps for the toggle image. getContent then fills in defaults and
 * prefixes the image paths. It reads the panel's stored open or closed state from the browser
 * settings, keyed by the panel name, and builds the markup. In HTML mode the toggle is a server
 * event anchor and a closed panel omits its content; in DHTML mode a client-side panelHandler call
 * toggles content that is always rendered but may be hidden. getContent changes several fields in
 * place, so cleanState must run before the helper is used again.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Holds one panel's properties between cleanState calls; getContent returns an empty string while
 * _mstrPage is null.
 */
public class PanelTagHelper extends com.ralrerix.web.app.taglibs
        .AbstractBodyTagHelper {

    private final static String CLASS_NAME =
            "com.ralrerix.web.app.taglibs.PanelTagHelper";

    /**
     * Values of the browser setting stored under the panel name: "0" marks a closed panel and any
     * other non-empty value counts as open. The same constants are sent as the target state of the
     * toggle event.
     */
    private final static String PANEL_OPENED = "1";
    private final static String PANEL_CLOSED = "0";
    /**
     * Values of the language field; setLanguage accepts any int, and for any other value
     * getContent renders neither an event anchor nor an onclick handler.
     */
    private final static int LANGUAGE_HTML = 0;
    private final static int LANGUAGE_DHTML = 1;
    /**
     * Compared ignoring case against position, halign and valign in getContent; setDefaultValues
     * supplies vertical, left and top when those are null.
     */
    private final static String HORIZONTAL_POSITION = "horizontal";
    private final static String VERTICAL_POSITION = "vertical";
    private final static String RIGHT_ALIGN = "right";
    private final static String LEFT_ALIGN = "left";
    private final static String TOP_ALIGN = "top";
    private final static String BOTTOM_ALIGN = "bottom";

    // Property: Width
    private String width = null;
    // Property: Name
    private String name = null;
    // Property: Language
    private int language = LANGUAGE_HTML;
    // Property: Position
    private String position = null;
    // Property: Horizontal alignment
    private String halign = null;
    // Property: Vertical alignment
    private String valign = null;
    // Property: Title class
    private String titleClass = null;
    // Property: Body class
    private String bodyClass = null;
    // Property: Title text
    private String titleText = null;
    // Property: Open tool tip
    private String openToolTip = null;
    // Property: Close tool tip
    private String closeToolTip = null;
    // Property: Open image
    private String openImg = null;
    // Property: Close image
    private String closeImg = null;
    // Property: Blank image
    private String blankImg = null;
    // Property: Image attributes for open image
    private Map<String, String> openAttributes = null;
    // Property: Image attributes for close image
    private Map<String, String> closeAttributes = null;
    // Property: Panel content
    private String content = null;
    // Property: Column width
    private String colWidth = null;
    // Property: Use close/open images
    private boolean _useImage = false;

    /**
     * Returns every property to its initial value so the helper can serve another tag; colWidth
     * goes back to "15", the same value setDefaultValues would supply, rather than null.
     */
    @Override
    public void cleanState() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "cleanState");
        }

        super.cleanState();
        width = null;
        name = null;
        language = LANGUAGE_HTML;
        position = null;
        halign = null;
        valign = null;
        titleClass = null;
        bodyClass = null;
        titleText = null;
        openToolTip = null;
        closeToolTip = null;
        openAttributes = null;
        openImg = null;
        closeImg = null;
        blankImg = null;
        closeAttributes = null;
        content = null;
        colWidth = "15";
        _useImage = false;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "cleanState");
        }
    }

    /**
     * Builds the panel table and returns it as a string; it must run after the setters, because it
     * first fills missing properties with defaults.
     */
    public String getContent() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getContent");
        }

        // Defaults must come first because later steps call equalsIgnoreCase on position, valign
        // and halign, which would throw on null.
        setDefaultValues();
        // The prefix is added to the fields themselves, so each further call before cleanState
        // adds the image folder URL again.
        if (_useImage) {
            adjustImageSources();
        }

        // Without a page there is no browser setting or event manager to use, so nothing is
        // rendered.
        if (_mstrPage == null) {
            return "";
        }

        // The close tool tip, passed through appendHtml, is the default alt text for the toggle
        // image; closeImage and closeAtts also start as the close variants and are swapped below
        // for a closed panel.
        final MarkupOutput closeTT =
                WebBeanFactory.getInstance().newMarkupOutput();
        closeTT.appendHtml(closeToolTip);
        String closeTTS = closeTT.getCopyAsString();
        String closeImage = closeImg;
        Map closeAtts = closeAttributes;
        String display = "";
        String onClickHandler = "";
        String prefix = "";
        String suffix = "";
        String cellSuffix = "";
        String rowSpan = "";
        // Starting values describe a vertical panel with the content under the title; opened stays
        // true unless the stored state says otherwise.
        String vAlign = TOP_ALIGN;
        String hAlign = LEFT_ALIGN;
        String state = PANEL_CLOSED;
        boolean opened = true;
        boolean vertical = true;
        boolean isTop = true;
        int widthInt = 0;
        boolean useCursor = false;
        Tag imageAnchor = null;
        Tag textAnchor = null;

        // Get browser settings and available features
        final BrowserSettings bs = _mstrPage.getAppContext().
                getBrowserSettings();
        final boolean isDHTML = _mstrPage.isFeatureAvailable("dhtml");
        final boolean isAccessibility =
                _mstrPage.isFeatureAvailable("accessibility");

        // DHTML toggling needs dhtml support, no accessibility mode and the cookie preference.
        // Failing any one of them switches the language field to HTML, overriding setLanguage.
        if (isAccessibility || !isDHTML || !isCookieSupported()) {
            language = LANGUAGE_HTML;
        }

        // The stored state is read by panel name: "0" gives opened false, "1" or any other
        // non-empty text gives true, and a missing or empty value keeps the panel open.
        final String panelState = bs.getValue(name);
        if (panelState != null && panelState.length() > 0) {
            opened = !panelState.equals(PANEL_CLOSED);
        }

        // state holds the state a click should switch to: an open panel sends PANEL_CLOSED and a
        // closed one sends PANEL_OPENED. For a closed panel the image and its alt text also switch
        // to the open variants.
        if (!opened) {
            state = PANEL_OPENED;
            // If the panel was closed in HTML mode, then we need to provide
            // a link to OPEN the panel.
            final MarkupOutput mo =
                    WebBeanFactory.getInstance().newMarkupOutput();
            mo.appendHtml(openToolTip);
            closeTTS = mo.getCopyAsString();
            closeImage = openImg;
            closeAtts = openAttributes;
        }

        switch (language) {
            case LANGUAGE_HTML:
                // The event, looked up by its numeric id, gets the panel name and the target state
                // as arguments. Two anchors are generated from the same event so that the image
                // and the title text can each be wrapped in a link.
                final WebEvent event =
                        _mstrPage.getWebEvent(5008);
                if (event != null) {
                    event.setArgumentValue(5005, name);
                    event.setArgumentValue(5007,
                                           state);
                }
                textAnchor = _mstrPage.getEventManager().generateAnchor(event,
                                                                        false);
                imageAnchor = _mstrPage.getEventManager().generateAnchor(event,
                                                                         false);
                break;
            case LANGUAGE_DHTML:
                // The tool tips and image paths are placed inside single-quoted script arguments,
                // which is why the tool tip setters strip line breaks.
                onClickHandler = "panelHandler('" + name + "', '" +
                        openToolTip + "' , '" + openImg + "', '" +
                        closeToolTip +
                        "', '" + closeImg + "');";
                // In DHTML mode the content is always rendered, so a closed panel's content is
                // present in the page but hidden by its style.
                if (!opened) {
                    display = "visibility:hidden; display:none";
                }
        }

        // Adjust prefix & suffix based on the position of the panel to be
        // VERTICAL or HORIZONTAL
        if (position.equalsIgnoreCase(HORIZONTAL_POSITION)) {
            // Horizontal: title and content share one row, and valign only sets the title cell's
            // vertical alignment.
            vAlign = valign;
            vertical = false;
        } else {
            // Vertical: a raw "</TR><TR>" break moves the content onto its own row. With valign
            // bottom the break follows the content, so the content row comes first; otherwise the
            // break precedes the content, which lands under the title. rowSpan "1" is used as the
            // title cell's colspan.
            rowSpan = "1";
            hAlign = halign;
            if (valign.equalsIgnoreCase(BOTTOM_ALIGN)) {
                suffix = "</TR><TR>";
                isTop = false;
            } else {
                prefix = "</TR><TR>";
            }
        }

        // Set default value for width if it has not been set.

        if (width == null) {
            // The default is written to the field, so it persists until cleanState.
            width = "100%";
        }

        final MarkupOutput out =
                WebBeanFactory.getInstance().newMarkupOutput();


        // BUILD THE TABLE
        // This is setup so that one row contains the title and the cell content.
        final TableTag ttag = TagsFactory.getInstance().newTableTag();
        // Element ids all derive from name: name_Table, name_Content, name_Image, and the plain
        // name on the title cell. Panel names must differ within a page for these ids to be
        // unique.
        ttag.setId(name + "_Table");
        ttag.setWidth(width);
        final RowTag rowtag = ttag.addRow();

        CellTag cell = null;  // Content Cell


        // This local buffer shadows the content field; the field's text is reached through
        // this.content below.
        final MarkupOutput content = WebBeanFactory.getInstance().
                newMarkupOutput();
        final MarkupOutput titleCellContent = WebBeanFactory.getInstance().
                newMarkupOutput();

        // In HTML mode a closed panel leaves this buffer empty, so only the title cell is
        // rendered.
        if (opened || language != LANGUAGE_HTML) {
            // prefix and suffix are appended as raw text around the rendered cell rather than
            // added as tags, which is what splits the table's single row in two.
            content.append(prefix);
            cell = TagsFactory.getInstance().newCellTag();
            // Full width lets the panel content wrap where possible.
            cell.setAttribute("width", "100%");

            final Tag contentDiv = cell.addChild("div");
            contentDiv.setId(name + "_Content");
            contentDiv.setCssClass(bodyClass);
            contentDiv.setStyle(display);

            contentDiv.addTextChild(this.content);
            cell.render(content);
            content.append(cellSuffix);
            content.append(suffix);
        }

        // BUILD THE TITLE CELL
        final CellTag titletag = TagsFactory.getInstance().newCellTag();
        titletag.setAttribute("align", hAlign);
        titletag.setAttribute("valign", vAlign);
        titletag.setCssClass(titleClass);
        titletag.setColSpan(rowSpan);
        titletag.setId(name);
        // The onclick attribute and the pointer cursor are set in every mode; the handler is an
        // empty string unless the language is DHTML.
        titletag.setAttribute("onclick", onClickHandler);
        titletag.setStyle("cursor:pointer");

        // Add the toggle image to the title cell
        if (_useImage) {
            // set image for title
            final ImageTag image = TagsFactory.getInstance().newImageTag();
            // With accessibility on and title text present, the image is added without an anchor,
            // so the text anchor alone carries the link. Otherwise the image goes inside the image
            // anchor when one exists.
            if (!isAccessibility
                    || (titleText == null || titleText.length() == 0)) {
                if (imageAnchor != null) {
                    titletag.addChild(imageAnchor);
                    imageAnchor.addChild(image);
                } else {
                    titletag.addChild(image);
                }
            } else {
                titletag.addChild(image);
            }

            // Setting these after attaching the image is enough, because nothing is rendered until
            // titletag.render.
            image.setId(name + "_Image");
            image.setSrc(closeImage);
            image.setAlt(closeTTS);
            image.setAttributes(closeAtts);
        }

        // The title text is wrapped in the text anchor in HTML mode and added as plain text
        // otherwise; empty or null text adds nothing.
        if (titleText != null && titleText.length() > 0) {
            if (textAnchor != null) {
                titletag.addChild(textAnchor);
                textAnchor.addTextChild(titleText);
            } else {
                titletag.addTextChild(titleText);
            }
        }
        titletag.render(titleCellContent);

        // add the content contents  ( Only if we're layed out vertically, with
        // the content on top).  Note the == operator is correct to use.
        if (vertical == true && isTop == false ||
                (position.equalsIgnoreCase(HORIZONTAL_POSITION) &&
                        halign.equalsIgnoreCase(RIGHT_ALIGN))) {
            // The content goes before the title for a vertical panel with valign bottom, or for a
            // horizontal panel with halign right; since && binds tighter than ||, these are the
            // two alternatives. For example, a horizontal panel with halign right renders the
            // content cell to the left of the title cell.
            rowtag.getContent().append(content);
            rowtag.getContent().append(titleCellContent);
        } else {
            // Otherwise the title comes first: on the left for a horizontal panel, or above the
            // content row for a vertical one.
            rowtag.getContent().append(titleCellContent);
            rowtag.getContent().append(content);
        }

        // render our table
        ttag.render(out);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getContent", out);
        }
        return out.getCopyAsString();
    }

    /**
     * Should always return true.
     */
    @Override
    public boolean isTagVisible() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "isTagVisible",
                      "Property value",
                      String.valueOf(true));
        }
        return true;
    }

    /**
     * Should always return false.
     */
    @Override
    public boolean shallRepeatTag() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "shallRepeatTag",
                      "Property value",
                      String.valueOf(false));
        }
        return false;
    }

    /**
     * getContentHead.
     *
     * @return markup output
     */
    @Override
    public MarkupOutput getContentHead() throws IOException {
        // Head and tail are empty because getContent produces the whole panel markup.
        return WebBeanFactory.getInstance().newMarkupOutput();
    }

    /**
     * getContentTail.
     *
     * @return markup output
     */
    @Override
    public MarkupOutput getContentTail() throws IOException {
        return WebBeanFactory.getInstance().newMarkupOutput();
    }

    //
    // Property setters
    //

    public void setWidth(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "setWidth",
                      "Property value",
                      value);
        }
        // A null width becomes "100%" in getContent.
        width = value;
    }

    public void setName(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "setName",
                      "Property value",
                      value);
        }
        name = value;
    }

    public void setPosition(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "setPosition",
                      "Property value",
                      value);
        }
        // Any value other than horizontal, compared ignoring case, lays the panel out vertically.
        position = value;
    }

    public void setHalign(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "setHalign",
                      "Property value",
                      value);
        }
        // For a horizontal panel only "right" changes the layout, putting the content first; for a
        // vertical panel the value becomes the title cell's align attribute.
        halign = value;
    }

    public void setValign(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "setValign",
                      "Property value",
                      value);
        }
        // For a vertical panel only "bottom" changes the layout; for a horizontal panel the value
        // becomes the title cell's valign. A null value becomes "top" in getContent.
        valign = value;
    }

    public void setUseImage(boolean useImage) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "setUseImage",
                      "Property value",
                      String.valueOf(useImage));
        }
        // Must be set before setOpenInfo, which ignores its arguments while this is false;
        // getContent also adds the image and prefixes image paths only when it is true.
        _useImage = useImage;
    }

    public void setLanguage(int value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "setLanguage",
                      "Property value",
                      String.valueOf(value));
        }
        // getContent may still switch this to LANGUAGE_HTML at render time.
        language = value;
    }

    public void setTitleClass(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "setTitleClass",
                      "Property value",
                      value);
        }
        titleClass = value;
    }

    public void setBodyClass(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "setBodyClass",
                      "Property value",
                      value);
        }
        bodyClass = value;
    }

    public void setTitleText(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "setTitleText",
                      "Property value",
                      value);
        }
        titleText = value;
    }

    public void setOpenToolTip(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "setOpenToolTip",
                      "Property value",
                      value);
        }
        // Carriage returns and line feeds are removed because in DHTML mode the tool tip sits
        // inside a single-quoted script string.
        value = StringUtils.replaceString(value, "\r", "");
        value = StringUtils.replaceString(value, "\n", "");
        openToolTip = value;
    }

    public void setCloseToolTip(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "setCloseToolTip",
                      "Property value",
                      value);
        }
        // Same stripping as in setOpenToolTip, since the close tool tip is embedded in the same
        // handler call.
        value = StringUtils.replaceString(value, "\r", "");
        value = StringUtils.replaceString(value, "\n", "");
        closeToolTip = value;
    }

    public void setOpenImg(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "setOpenImg",
                      "Property value",
                      value);
        }
        openImg = value;
    }

    public void setOpenAttributes(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "setOpenAttributes",
                      "Property value",
                      value);
        }
        // Replaces any previous map with the parsed pairs.
        openAttributes = parseAttributes(value);
    }

    public void setCloseImg(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "setCloseImg",
                      "Property value",
                      value);
        }
        closeImg = value;
    }

    public void setCloseAttributes(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "setCloseAttributes",
                      "Property value",
                      value);
        }
        closeAttributes = parseAttributes(value);
    }

    /**
     * Splits the value on spaces into name=value pairs, then splits each pair on "=" and strips
     * one leading and one trailing double quote from the value. For example ' WIDTH=12 CLASS="x"'
     * gives {WIDTH=12, CLASS=x}. A token without "=" maps to an empty string, a later duplicate
     * name overwrites an earlier one, and a quoted value that contains a space is split into
     * separate tokens. A null value makes the StringTokenizer constructor throw
     * NullPointerException.
     */
    private Map<String, String> parseAttributes(String value) {
        String val = "";
        String attr = "";
        final StringTokenizer st = new StringTokenizer(value, " ");
        final Map<String, String> atts = new HashMap<String, String>();

        while (st.hasMoreTokens()) {
            final StringTokenizer st2 =
                    new StringTokenizer(st.nextToken(), "=");
            attr = st2.nextToken();
            // Reset for each token so that a pair without "=" does not inherit the previous value.
            val = "";
            if (st2.hasMoreTokens()) {
                val = st2.nextToken();
            }
            if (val.startsWith("\"")) {
                val = val.substring(1);
            }
            if (val.endsWith("\"")) {
                val = val.substring(0, val.length() - 1);
            }
            atts.put(attr, val);
        }

        return atts;
    }

    public void setPanelContent(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "setPanelContent",
                      "Property value",
                      value);
        }
        // Stored as text and added as the text child of the content div in getContent.
        content = value;
    }

    public void setColWidth(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINER,
                      CLASS_NAME,
                      "setColWidth",
                      "Property value",
                      value);
        }
        // setCloseInfo also calls this with its width argument.
        colWidth = value;
    }

    //
    // Other setters
    //

    public void setCloseInfo(String image,
                             String width,
                             String height,
                             String align,
                             String cssClass,
                             String toolTip) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                          "setCloseInfo",
                          new Object[]{image, width, height, align,
                                  cssClass, toolTip});
        }

        // The non-empty size, alignment and class arguments are written as ' WIDTH=…' style pairs,
        // each value passed through appendHtml, and parsed back by setCloseAttributes. For
        // example, width "12" and cssClass "x" give the pairs WIDTH and CLASS. Unlike setOpenInfo,
        // this runs whether or not images are used.
        final MarkupOutput tempMarkup =
                WebBeanFactory.getInstance().newMarkupOutput();
        // The tool tip is set unconditionally, replacing any earlier value.
        setCloseToolTip(toolTip);
        // An empty image keeps the current closeImg, which setDefaultValues fills in later if it
        // is still null.
        if (image != null && image.length() > 0) {
            setCloseImg(image);
        }
        if (width != null && width.length() > 0) {
            tempMarkup.append(" WIDTH=");
            tempMarkup.appendHtml(width);
            // A non-empty width also becomes colWidth, besides being an image attribute.
            setColWidth(width);
        }
        if (height != null && height.length() > 0) {
            tempMarkup.append(" HEIGHT=");
            tempMarkup.appendHtml(height);
        }
        if (align != null && align.length() > 0) {
            tempMarkup.append(" ALIGN=");
            tempMarkup.appendHtml(align);
        }
        if (cssClass != null && cssClass.length() > 0) {
            tempMarkup.append(" CLASS=");
            tempMarkup.appendHtml(cssClass);
        }
        setCloseAttributes(tempMarkup.getCopyAsString());

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setCloseInfo");
        }
    }

    public void setOpenInfo(String image,
                            String width,
                            String height,
                            String align,
                            String cssClass,
                            String toolTip) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                          "setOpenInfo",
                          new Object[]{image, width, height, align,
                                  cssClass, toolTip});
        }

        final MarkupOutput tempMarkup =
                WebBeanFactory.getInstance().newMarkupOutput();
        // Open image info is ignored unless setUseImage(true) was called first.
        if (_useImage) {
            setOpenToolTip(toolTip);
            if (image != null && image.length() > 0) {
                setOpenImg(image);
            }
            if (width != null && width.length() > 0) {
                tempMarkup.append(" WIDTH=");
                tempMarkup.appendHtml(width);
            }
            if (height != null && height.length() > 0) {
                tempMarkup.append(" HEIGHT=");
                tempMarkup.appendHtml(height);
            }
            if (align != null && align.length() > 0) {
                tempMarkup.append(" ALIGN=");
                tempMarkup.appendHtml(align);
            }
            if (cssClass != null && cssClass.length() > 0) {
                tempMarkup.append(" CLASS=");
                tempMarkup.appendHtml(cssClass);
            }
            setOpenAttributes(tempMarkup.getCopyAsString());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setOpenInfo");
        }
    }

    /**
     * This method is used to set the default values for the taglib's
     * attributes. It can be used to make sure that necessary attributes
     * have values.
     */
    private void setDefaultValues() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setDefaultValues");
        }

        if (position == null) {
            position = VERTICAL_POSITION;
        }
        if (halign == null) {
            halign = LEFT_ALIGN;
        }
        if (valign == null) {
            valign = TOP_ALIGN;
        }
        // Bare file names; when images are used, adjustImageSources later prefixes them with the
        // image folder URL.
        if (openImg == null) {
            openImg = "1arrow_right.gif";
        }
        if (closeImg == null) {
            closeImg = "1arrow_down.gif";
        }
        if (blankImg == null) {
            blankImg = "1ptrans.gif";
        }
        if (colWidth == null) {
            colWidth = "15";
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setDefaultValues");
        }
    }

    private boolean isCookieSupported() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isCookieSupported");
        }

        // Cookies count as supported only when the system default preference useCookies equals
        // "4". A missing value, or any exception while reading it, leaves the result false, which
        // forces HTML mode in getContent.
        final String key = "useCookies";
        String prefValue = null;
        boolean useCookies = false;
        try {
            prefValue = PreferencesMgr.getInstance()
                    .getSysDefaultPreferences().getValue(key);
            useCookies =
                    prefValue != null &&
                            prefValue.equals(String.valueOf(4));
        } catch (final Exception excp) {
            ;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                         "isCookieSupported",
                         String.valueOf(useCookies));
        }
        return useCookies;
    }

    /**
     * adjustImageSources
     */
    private void adjustImageSources() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "adjustImageSources");
        }

        String imagesFolderUrl = "";
        AppContext aContext = null;

        // The assignment inside the condition fetches the context once; with no page or no context
        // the names stay unprefixed. The folder URL is joined by plain concatenation, so a folder
        // "images/" turns "1arrow_down.gif" into "images/1arrow_down.gif".
        if (_mstrPage != null &&
                (aContext = _mstrPage.getAppContext()) != null) {
            imagesFolderUrl = aContext.getResourcesFolder("Image");
            openImg = imagesFolderUrl + openImg;
            closeImg = imagesFolderUrl + closeImg;
            blankImg = imagesFolderUrl + blankImg;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "adjustImageSources");
        }
    }
}
