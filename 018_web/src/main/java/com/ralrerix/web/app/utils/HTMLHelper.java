package com.ralrerix.web.app.utils;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.PropertiesCache;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.PaperSizes;
import com.ralrerix.web.app.PaperSizesList;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutArgument;
import com.ralrerix.web.app.ShortcutEvent;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.WebAttribute;
import com.ralrerix.web.app.WebAttributeList;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.beans.ServletEvent;
import com.ralrerix.web.app.utils.cache.ResourceCacheManager;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.RequestPersistable;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.NamespaceEncoder;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>HTMLHelper</code> is a utility class for generating HTML, WML, and
 * JavaScript tags such as <code>INPUT</code>, <code>SELECT</code>,
 * <code>SPAN</code>, <code>A</code>, <code>BR</code>, etc. An instance of
 * this class is not required. The methods on this class will be called directly
 * within the custom tag code. No output from this class goes directly to the
 * browser. In general, this class is considered deprecated and we recommend
 * migrating to the new tag model class, UITag.
 *          
 * @see com.ralrerix.web.beans.MarkupOutput
 */
public class HTMLHelper
{
    /**
     * The class fully qualified name.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.HTMLHelper";
    
    /** XSL transform for fill combo */
    private static final String COMBO_TRANSFORM_FILE = "/WEB-INF/xml/FillCombo.xsl";
    
    /** INPUT type for radio buttons. */
    public static final String INPUT_TYPE_RADIO = "RADIO";

    /** INPUT type for checkboxes. */
    public static final String INPUT_TYPE_CHECKBOX = "CHECKBOX";

    /** INPUT type for text fields. */
    public static final String INPUT_TYPE_TEXT = "TEXT";

    /** INPUT type for submit. */
    public static final String INPUT_TYPE_SUBMIT = "SUBMIT";
    
    /** INPUT type for hidden fields. */
    public static final String INPUT_TYPE_HIDDEN = "HIDDEN";
    
    /** INPUT type for buttons. */
    public static final String INPUT_TYPE_BUTTON = "BUTTON";
    
    /** The default form method of "GET". */
    public static final String DEFAULT_FORM_METHOD = "GET";

    /** The default form name. */
    public static final String DEFAULT_FORM_NAME = "mstrForm";
    
    
    /** Office properties file name */
    private static final String OFFICE_PROPERTIES_FILE = "office.properties";

    /** Entity encoder of HTML characters */
    private static final HTMLEncoder htmlEncoder = new HTMLEncoder();
    
    static { htmlEncoder.setEncodeSpacesAsNonBreaking(true); }

    /** HTML entity for apostrophe */
    private static final String HTML_ENTITY_APOSTROPHE = "&#39;";
    
    /** HTML entity for back slash */
    private static final String HTML_ENTITY_BACKSLASH = "&#92;";
    
    /** Pattern for detecting attributes (name=value pair)  */
    private static final Pattern ATTR_PATTERN = Pattern.compile("\\s?([^\\\\s\\\"]+)\\s?=\\s?\"((?:[^\\\\\"]|\\\\.)*+)\"");

    
    /** Minimum size in characters for text boxes */
    private static final int MIN_TEXT_BOX_SIZE = 8;


    /**
     * Generate the HTML code to display a link that will set focus to a
     * specific <code>SPAN</code> element. This link should be placed at the top
     * of the page for users with screen readers.
     * 
     * @param context The current application context.
     * @param id The name to associate with the navigation link. Use
     *          HTMLHelper.generateSkipNavigationLinkTarget to include an
     *          invisible anchor that corresponds to a specific element to
     *          navigate to (e.g., menu).
     * @return The HTML code to display a link that will set the focus to a
     *         specific <code>SPAN</code> element.
     * @deprecated The skip navigation render method will be removed from
     *             HTMLHelper and moved to their replacing UI taglib.
     */
    public static String generateSkipNavigationLinkHeader(AppContext context, String id)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateSkipNavigationLinkHeader", new Object[]{context, id}); }
        // Initialize the buffer to be written out.
        StringBuffer buf = new StringBuffer();
        if (context != null)
        {
            Messages messages = context.getMessages();
            String src = context.getResourcesFolder("Image");
            src += "header_mstr_web.gif";
            int width = 222;
            int height = 27;
            String label = messages.getString("mstrWeb.1884");
            buf.append("<A HREF=\"#");
            buf.append(id);
            buf.append("\" CLASS=\"");
            buf.append("mstrLink");
            buf.append("\">");
            // The header image uses the localized label as both its title and its alt text.
            HTMLHelper.generateIMG(buf, 0, src, width, height, label, 0, "", "");
            buf.append("</A>");
        }
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateSkipNavigationLinkHeader", buf.toString()); }
        return buf.toString();
    }

    /**
     * Generates an invisible HTML string containing an anchor to be navigated to.
     * 
     * @param context The current application context.
     * @param id The name to associate with the navigation target. Use
     *          HTMLHelper.generateSkipNavigationLinkHeader in order for users with
     *          screen readers to be able to navigate to this anchor.
     * @return HTML code containing an invisible anchor to be navigated to.
     * @deprecated The skip navigation render method will be removed from
     *             HTMLHelper and moved to their replacing UI taglib.
     */
    public static String generateSkipNavigationLinkTarget(AppContext context, String id)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateSkipNavigationLinkTarget", new Object[]{context, id}); }
        // Initialize the buffer to be written out.
        StringBuffer buf = new StringBuffer();
        if (context != null)
        {
            String src = context.getResourcesFolder("Image");
            src += "1ptrans.gif";
            int width = 1;
            int height = 1;
            buf.append("<A NAME=\"");
            buf.append(id);
            buf.append("\">");
            // A 1x1 transparent image gives the anchor content without showing anything.
            HTMLHelper.generateIMG(buf, 0, src, width, height, "", 0, "", "");
            buf.append("</A>");
        }
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateSkipNavigationLinkTarget", buf.toString()); }
        return buf.toString();
    }

    /**
     * Add tabs at the beginning of a given markup output stream to indent the HTML
     * code.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs.
     * @deprecated Will be removed from public API.
     */
    public static void generateIndent(MarkupOutput out, int indent)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateIndent", new Object[]{out, String.valueOf(indent)}); }
        for (int i = 0; i < indent; i++)
        {
            out.append("\t");
        }
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateIndent"); }
    }

    /**
     * Add tabs at the beginning of a given buffer to indent the HTML code.
     * 
     * @param buf The buffer.
     * @param indent The number of tabs.
     * @deprecated Will be removed from public API.
     */
    public static void generateIndent(StringBuffer buf, int indent)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateIndent", new Object[]{buf, String.valueOf(indent)}); }
        for (int i = 0; i < indent; i++)
        {
            buf.append("\t");
        }
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateIndent"); }
    }

    /**
     * Generate the HTML code to display a <code>SPAN</code> element.
     * The text will be encoded and tagged as HMTL
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent the HTML code.
     * @param className The CSS class name.
     * @param text The text.
     * @deprecated Will be removed from public API.
     */
    public static void generateSPAN(MarkupOutput out, int indent, String className, String text)
    {
    	//append text as HTML
        generateSPAN(out, indent, className, text, true);
    }

    /**
     * Generate the HTML code to display a <code>SPAN</code> element.
     *
     * @param out The markup output stream.
     * @param indent The number of tabs to indent the HTML code.
     * @param className The CSS class name.
     * @param text The text.
     * @param shouldEncodeText Whether the text should be encoded and appended as HTML.
     * @deprecated Will be removed from public API.
     */
    public static void generateSPAN(MarkupOutput out, int indent, String className, String text, boolean shouldEncodeText)
    {
        HTMLHelper.generateIndent(out, indent);
        out.append("<SPAN CLASS=\"");
        out.append(className);
        out.append("\">");
        if(shouldEncodeText)
        {
        	out.appendHtml(text);
        }
        else
        {
        	out.append(text);
        }
        out.append("</SPAN>");
    }

    /**
     * Generate the HTML code to display a <code>FONT</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent the HTML code.
     * @param face The font name.
     * @param size The text size.
     * @deprecated Will be removed from public API.
     */
    public static void generateFONT(MarkupOutput out, int indent, String face, int size)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateFONT", new Object[]{out, String.valueOf(indent), face, String.valueOf(size)}); }
        HTMLHelper.generateIndent(out, indent);
        out.append("<FONT FACE=\"");
        out.append(face);
        out.append("\" SIZE=\"");
        out.append(size);
        out.append("\">");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateFONT"); }
    }

    /**
     * Generate the HTML code to display an <code>IMG</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param src The image source.
     * @param alt The text to display whenever the image is not displayed.
     * @deprecated Will be removed from public API.
     */
    public static void generateIMG(MarkupOutput out, int indent, String src, String alt)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateIMG", new Object[]{out, String.valueOf(indent), src, alt}); }
        HTMLHelper.generateIndent(out, indent);
        out.append("<IMG SRC=\"");
        out.append(src);
        out.append("\" TITLE=\"");
        out.append(alt);
        out.append("\" ALT=\"");
        out.append(alt);
        out.append("\" />");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateIMG"); }
    }

    /**
     * Generate the HTML code to display an <code>IMG</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param src The image source.
     * @param width The image width in pixels.
     * @param height The image height in pixels.
     * @deprecated Will be removed from public API.
     */
    public static void generateIMG(MarkupOutput out, int indent, String src, int width, int height)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateIMG", new Object[]{out, String.valueOf(indent), src, String.valueOf(width), String.valueOf(height)}); }
        HTMLHelper.generateIMG(out, indent, src, width, height, "", 0);
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateIMG"); }
    }

    /**
     * Generate the HTML code to display an <code>IMG</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param src The image source.
     * @param width The image width in pixels.
     * @param height The image height in pixels.
     * @param alt The text to display whenever the image is not displayed.
     * @param border The image border size in pixels.
     * @param align An alignment value can be "left" or "right."
     * @deprecated Will be removed from public API.
     */
    public static void generateIMG(MarkupOutput out, int indent, String src, String width,
            String height, String alt, int border, String align)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateIMG", new Object[]{out, String.valueOf(indent), src, width, height, alt, String.valueOf(border), align}); }
        // If either value fails to parse, both stay 0 when width failed, or only height stays 0
        // when height failed, and 0 is rendered.
        int iwidth = 0;
        int iheight = 0;
        try
        {
            iwidth = Integer.parseInt(width);
            iheight = Integer.parseInt(height);
        }
        catch (NumberFormatException nfe)
        {
            if (Log.logger.isLoggable(Level.WARNING)) { Log.logger.logp(Level.WARNING, CLASS_NAME, "generateIMG", "Invalid String for width or height (expected an integer): (" + width + "/" + height + ").", nfe);}
        }
        HTMLHelper.generateIMG(out, indent, src, iwidth, iheight, alt, border, "", align);
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateIMG"); }
    }

    /**
     * Generate the HTML code to display an <code>IMG</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param src The image source.
     * @param width The image width in pixels.
     * @param height The image height in pixels.
     * @param alt The text to display whenever the image is not displayed.
     * @param border The image border size in pixels.
     * @deprecated Will be removed from public API.
     */
    public static void generateIMG(MarkupOutput out, int indent, String src, int width,
            int height, String alt, int border)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateIMG", new Object[]{out, String.valueOf(indent), src, String.valueOf(width), String.valueOf(height), alt, String.valueOf(border)}); }
        HTMLHelper.generateIMG(out, indent, src, width, height, alt, border, "");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateIMG"); }
    }

    /**
     * Generate the HTML code to display an <code>IMG</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param src The image source.
     * @param width The image width in pixels.
     * @param height The image height in pixels.
     * @param alt The text to display whenever the image is not displayed.
     * @param border The image border size in pixels.
     * @param align An alignment value can be "left" or "right."
     * @deprecated Will be removed from public API.
     */
    public static void generateIMG(MarkupOutput out, int indent, String src, int width,
            int height, String alt, int border, String align)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateIMG", new Object[]{out, String.valueOf(indent), src, String.valueOf(width), String.valueOf(height), alt, String.valueOf(border), align}); }
        HTMLHelper.generateIMG(out, indent, src, width, height, alt, border, align, "");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateIMG"); }
    }

    /**
     * Generate the HTML code to display an <code>IMG</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param src The image source.
     * @param width The image width in pixels.
     * @param height The image height in pixels.
     * @param alt The text to display whenever the image is not displayed.
     * @param border The image border size in pixels.
     * @param align An alignment value can be "left" or "right."
     * @param extra Extra parameters (i.e. align).
     * @deprecated Will be removed from public API.
     */
    public static void generateIMG(MarkupOutput out, int indent, String src, int width,
            int height, String alt, int border, String align, String extra)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateIMG", new Object[]{out, String.valueOf(indent), src, String.valueOf(width), String.valueOf(height), alt, String.valueOf(border), align, extra}); }
        HTMLHelper.generateIMG(out, indent, "", src, width, height, alt, border, align, extra);
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateIMG"); }
    }

    /**
     * Generate the HTML code to display an <code>IMG</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param name The id and name of the image.
     * @param src The image source.
     * @param suffix The string added to the image source.
     * @param width The image width in pixels.
     * @param height The image height in pixels.
     * @param alt The text to display whenever the image is not displayed.
     * @param border The image border size in pixels.
     * @param align An alignment value can be "left" or "right."
     * @param extra Extra parameters (i.e. align).
     * @deprecated Will be removed from public API.
     */
    public static void generateIMG(MarkupOutput out, int indent, String name, String src,
            String suffix, int width, int height, String alt, int border, String align, String extra)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateIMG", new Object[]{out, String.valueOf(indent), name, src, suffix, String.valueOf(width), String.valueOf(height), alt, String.valueOf(border), align, extra}); }
        HTMLHelper.generateIndent(out, indent);
        out.append("<IMG");
        // name must be non-null. An empty name omits the ID attribute.
        if (name.length() > 0)
        {
            out.append(" ID=\"");
            out.append(name);
            out.append("\"");
        }
        out.append(" SRC=\"");
        out.append(src);
        out.append(suffix);
        out.append("\" WIDTH=\"");
        out.append(width);
        out.append("\" HEIGHT=\"");
        out.append(height);
        out.append("\" TITLE=\"");
        out.append(alt);
        out.append("\" ALT=\"");
        out.append(alt);
        out.append("\" BORDER=\"");
        out.append(border);
        out.append("\" ");
        if (align.length() > 0)
        {
            out.append("ALIGN=\"");
            out.append(align);
            out.append("\" ");
        }
        out.append(extra);
        out.append("></IMG>");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateIMG"); }
    }

    /**
     * Generate the HTML code to display an <code>IMG</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param src The image source.
     * @param alt The text to display whenever the image is not displayed.
     * @param border The image border size in pixels.
     * @param align An alignment value can be "left" or "right."
     * @param extra Extra parameters (i.e. align).
     * @deprecated Will be removed from public API.
     */
    public static void generateIMG(MarkupOutput out, int indent, String src, String alt,
            int border, String align, String extra)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateIMG", new Object[]{out, String.valueOf(indent), src, alt, String.valueOf(border), align, extra}); }
        HTMLHelper.generateIndent(out, indent);
        out.append("<IMG SRC=\"");
        out.append(src);
        out.append("\" TITLE=\"");
        out.append(alt);
        out.append("\" ALT=\"");
        out.append(alt);
        out.append("\" BORDER=\"");
        out.append(border);
        out.append("\" ");
        if (align.length() > 0)
        {
            out.append("ALIGN=\"");
            out.append(align);
            out.append("\" ");
        }
        out.append(extra);
        out.append(" />");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateIMG"); }
    }

    /**
     * Generate the HTML code to display an <code>IMG</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param src The image source.
     * @param suffix The string added to the image source.
     * @param width The image width in pixels.
     * @param height The image height in pixels.
     * @param alt The text to display whenever the image is not displayed.
     * @param border The image border size in pixels.
     * @param align An alignment value can be "left" or "right."
     * @deprecated Will be removed from public API.
     */
    public static void generateIMG(MarkupOutput out, int indent, String src, String suffix, int width,
            int height, String alt, int border, String align)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateIMG", new Object[]{out, String.valueOf(indent), src, suffix, String.valueOf(width), String.valueOf(height), alt, String.valueOf(border), align}); }
        HTMLHelper.generateIMG(out, indent, src, suffix, width, height, alt, border, align, "");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateIMG"); }
    }

    /**
     * Generate the HTML code to display an <code>IMG</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param src The image source.
     * @param suffix The string added to the image source.
     * @param width The image width in pixels.
     * @param height The image height in pixels.
     * @param alt The text to display whenever the image is not displayed.
     * @param border The image border size in pixels.
     * @param align An alignment value can be "left" or "right."
     * @param extra Extra parameters (i.e. align).
     * @deprecated Will be removed from public API.
     */
    public static void generateIMG(MarkupOutput out, int indent, String src, String suffix, int width,
            int height, String alt, int border, String align, String extra)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateIMG", new Object[]{out, String.valueOf(indent), src, suffix, String.valueOf(width), String.valueOf(height), alt, String.valueOf(border), align, extra}); }
        HTMLHelper.generateIMG(out, indent, "", src, suffix, width, height, alt, border, align, extra);
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateIMG"); }
    }

    /**
     * Generate the HTML code to display an <code>IMG</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param src The image source.
     * @param alt The text to display whenever the image is not displayed.
     * @param border The image border size in pixels.
     * @param align An alignment value can be "left" or "right."
     * @deprecated Will be removed from public API.
     */
    public static void generateIMG(MarkupOutput out, int indent, String src, String alt,
            int border, String align)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateIMG", new Object[]{out, String.valueOf(indent), src, alt, String.valueOf(border), align}); }
        HTMLHelper.generateIMG(out, indent, src, alt, border, align, "");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateIMG"); }
    }

    /**
     * Generate the HTML code to display an <code>IMG</code> element.
     * 
     * @param buf The buffer.
     * @param indent The number of tabs to indent HTML code.
     * @param src The image source.
     * @param width The image width in pixels.
     * @param height The image height in pixels.
     * @param alt The text to display whenever the image is not displayed.
     * @param border The image border size in pixels.
     * @param align An alignment value can be "left" or "right."
     * @param extra Extra parameters.
     * @deprecated Will be removed from public API.
     */
    public static void generateIMG(StringBuffer buf, int indent, String src,
            int width, int height, String alt, int border, String align, String extra)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateIMG", new Object[]{buf, String.valueOf(indent), src, String.valueOf(width), String.valueOf(height), alt, String.valueOf(border), align, extra}); }
        HTMLHelper.generateIndent(buf, indent);
        buf.append("<IMG SRC=\"");
        buf.append(src);
        buf.append("\" WIDTH=\"");
        buf.append(width);
        buf.append("\" HEIGHT=\"");
        buf.append(height);
        buf.append("\" TITLE=\"");
        buf.append(alt);
        buf.append("\" ALT=\"");
        buf.append(alt);
        buf.append("\" BORDER=\"");
        buf.append(border);
        buf.append("\" ");
        if (align.length() > 0)
        {
            buf.append("ALIGN=\"");
            buf.append(align);
            buf.append("\" ");
        }
        buf.append(extra);
        buf.append(" />");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateIMG"); }
    }

    /**
     * Generate the HTML code to display an image that is used to submit the form.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param name The id and name of the image.
     * @param src The image source.
     * @param suffix The string added to the image source.
     * @param width The image width in pixels.
     * @param height The image height in pixels.
     * @param alt The text to display whenever the image is not displayed.
     * @param border The image border size in pixels.
     * @param align An alignment value can be "left" or "right."
     * @deprecated Will be removed from public API.
     */
    public static void generateIMGForSubmit(MarkupOutput out, int indent, String name, String src, String suffix,
            int width, int height, String alt, int border, String align)
    {
        HTMLHelper.generateIndent(out, indent);
        out.append("<INPUT TYPE=\"IMAGE\" ID=\"");
        out.append(name);
        out.append("\" NAME=\"");
        out.append(name);
        out.append("\" SRC=\"");
        out.append(src);
        out.append(suffix);
        out.append("\" WIDTH=\"");
        out.append(width);
        out.append("\" HEIGHT=\"");
        out.append(height);
        out.append("\" TITLE=\"");
        out.append(alt);
        out.append("\" ALT=\"");
        out.append(alt);
        out.append("\" BORDER=\"");
        out.append(border);
        out.append("\" ");
        if (align.length() > 0)
        {
            out.append("ALIGN=\"");
            out.append(align);
            out.append("\" ");
        }
        out.append(" />");
    }

    /**
     * Generate the HTML code to display an image that is used to submit the form.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param name The id and name of the image.
     * @param src The image source.
     * @param width The image width in pixels.
     * @param height The image height in pixels.
     * @param alt The text to display whenever the image is not displayed.
     * @param border The image border size in pixels.
     * @param align An alignment value can be "left" or "right."
     * @deprecated Will be removed from public API.
     */
    public static void generateIMGForSubmit(MarkupOutput out, int indent, String name, String src,
            int width, int height, String alt, int border, String align)
    {
        generateIMGForSubmit(out, indent, name, "", src, width, height, alt, border, align);
    }

    /**
     * Generate the HTML code to display an image that is used to submit the form.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param name The id and name of the image.
     * @param src The image source.
     * @param alt The text to display whenever the image is not displayed.
     * @param border The image border size in pixels.
     * @param align An alignment value can be "left" or "right."
     * @param extra Extra parameters.
     * @deprecated Will be removed from public API.
     */
    public static void generateIMGForSubmit(MarkupOutput out, int indent, String name, String src,
            String alt, int border, String align, String extra)
    {
        HTMLHelper.generateIndent(out, indent);
        out.append("<INPUT TYPE=\"IMAGE\" ID=\"");
        out.append(name);
        out.append("\" NAME=\"");
        out.append(name);
        out.append("\" SRC=\"");
        out.append(src);
        out.append("\" TITLE=\"");
        out.append(alt);
        out.append("\" ALT=\"");
        out.append(alt);
        out.append("\" BORDER=\"");
        out.append(border);
        out.append("\" ");
        if (align.length() > 0)
        {
            out.append("ALIGN=\"");
            out.append(align);
            out.append("\" ");
        }
        out.append(extra);
        out.append(" />");
    }

    /**
     * Generate the HTML code to display an image that is used to submit the form.
     * 
     * @param buf The buffer.
     * @param indent The number of tabs to indent HTML code.
     * @param name The id and name of the image.
     * @param src The image source.
     * @param alt The text to display whenever the image is not displayed.
     * @param border The image border size in pixels.
     * @param align An alignment value can be "left" or "right."
     * @param extra Extra parameters.
     * @deprecated Will be removed from public API.
     */
    public static void generateIMGForSubmit(StringBuffer buf, int indent, String name, String src,
            String alt, int border, String align, String extra)
    {
        HTMLHelper.generateIndent(buf, indent);
        buf.append("<INPUT TYPE=\"IMAGE\" ID=\"");
        buf.append(name);
        buf.append("\" NAME=\"");
        buf.append(name);
        buf.append("\" SRC=\"");
        buf.append(src);
        buf.append("\" TITLE=\"");
        buf.append(alt);
        buf.append("\" ALT=\"");
        buf.append(alt);
        buf.append("\" BORDER=\"");
        buf.append(border);
        buf.append("\" ");
        if (align.length() > 0)
        {
            buf.append("ALIGN=\"");
            buf.append(align);
            buf.append("\" ");
        }
        buf.append(extra);
        buf.append(" />");
    }

    /**
     * Generate the HTML code to display an image that is used to submit the form.
     * 
     * @param buf The buffer.
     * @param indent The number of tabs to indent HTML code.
     * @param name The id and name of the image.
     * @param src The image source.
     * @param width The image width in pixels.
     * @param height The image height in pixels.
     * @param alt The text to display whenever the image is not displayed.
     * @param border The image border size in pixels.
     * @param align An alignment value can be "left" or "right.""
     * @deprecated Will be removed from public API.
     */
    public static void generateIMGForSubmit(StringBuffer buf, int indent, String name, String src,
            int width, int height, String alt, int border, String align)
    {
        HTMLHelper.generateIndent(buf, indent);
        buf.append("<INPUT TYPE=\"IMAGE\" ID=\"");
        buf.append(name);
        buf.append("\" NAME=\"");
        buf.append(name);
        buf.append("\" SRC=\"");
        buf.append(src);
        buf.append("\" WIDTH=\"");
        buf.append(width);
        buf.append("\" HEIGHT=\"");
        buf.append(height);
        buf.append("\" TITLE=\"");
        buf.append(alt);
        buf.append("\" ALT=\"");
        buf.append(alt);
        buf.append("\" BORDER=\"");
        buf.append(border);
        buf.append("\" ");
        if (align.length() > 0)
        {
            buf.append("ALIGN=\"");
            buf.append(align);
            buf.append("\" ");
        }
        buf.append(" />");
    }

    /**
     * Generate the HTML code to display an <code>INPUT</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param type The input type, possible values, <code>RADIO</code>,
     *          <code>CHECKBOX</code>, and <code>TEXT</code>, <code>SUBMIT</code>,
     *          <code>HIDDEN</code>.
     * @param name The name of the input and the default value.
     * @param checked A flag indicating whether the input is checked.
     * @deprecated Will be removed from public API.
     */
    public static void generateINPUT(MarkupOutput out, int indent, String type, String name,
            String value, boolean checked)
    {
        HTMLHelper.generateINPUT(out, indent, type, name, value, checked, null, "");
    }
    
    /**
     * Generate the HTML code to display an <code>INPUT</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param type The input type, possible values, <code>RADIO</code>,
     *          <code>CHECKBOX</code>, and <code>TEXT</code>, <code>SUBMIT</code>,
     *          <code>HIDDEN</code>.
     * @param name The name of the input and the default value.
     * @param checked A flag indicating whether the input is checked.
     * @param suffix Extra attributes appended to the tag.
     * @deprecated Will be removed from public API.
     */
    public static void generateINPUT(MarkupOutput out, int indent, String type, String name,
            String value, boolean checked, String suffix)
    {
        HTMLHelper.generateINPUT(out, indent, type, name, value, checked, null, suffix);
    }

    /**
     * Generate the HTML code to display an <code>INPUT</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param type The input type, possible values, <code>RADIO</code>,
     *          <code>CHECKBOX</code>, and <code>TEXT</code>, <code>SUBMIT</code>,
     *          <code>HIDDEN</code>.
     * @param name The name of the input and the default value.
     * @param checked A flag indicating whether the input is checked.
     * @param hiddenValue If not null, the value of a hidden input with the same
     *          name generated after this input.
     * @param suffix Extra attributes appended to the tag.
     * @deprecated Will be removed from public API.
     */
    public static void generateINPUT(MarkupOutput out, int indent, String type, String name,
            String value, boolean checked, String hiddenValue, String suffix)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateINPUT", new Object[]{out, String.valueOf(indent), type, name, value, String.valueOf(checked), suffix}); }
        HTMLHelper.generateIndent(out, indent);
        out.append("<INPUT TYPE=\"");
        out.append(type);
        out.append("\" ID=\"");
        out.append(name);
        out.append("\" NAME=\"");
        out.append(name);
        out.append("\" VALUE=\"");
        // Only TEXT and HIDDEN values are attribute-encoded. Other types write value as given.
        if (type.equals(INPUT_TYPE_TEXT) || type.equals(INPUT_TYPE_HIDDEN))
            value = XMLUtils.encodeXMLAttribute(value);
        out.append(value);
        if (checked)
        {
            out.append("\" CHECKED=\"");
            out.append(1);
        }
        out.append("\" ");
        out.append(suffix);
        out.append(" />");
        // hiddenValue adds a second hidden input with the same name after this input.
        if (hiddenValue != null)
            HTMLHelper.generateINPUT(out, indent, INPUT_TYPE_HIDDEN, name, hiddenValue, false, null, "");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateINPUT"); }
    }
    
    /**
     * Generate the HTML code to display an <code>INPUT</code> element.
     * 
     * @param buf The buffer.
     * @param indent The number of tabs to indent HTML code.
     * @param type The input type, possible values, <code>RADIO</code>,
     *          <code>CHECKBOX</code>, and <code>TEXT</code>, <code>SUBMIT</code>,
     *          <code>HIDDEN</code>.
     * @param name The name of the input and the default value.
     * @param checked A flag indicating whether the input is checked.
     * @param suffix Extra attributes appended to the tag.
     * @deprecated Will be removed from public API.
     */
    public static void generateINPUT(StringBuffer buf, int indent, String type, String name,
            String value, boolean checked, String suffix)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateINPUT", new Object[]{buf, String.valueOf(indent), type, name, value, String.valueOf(checked), suffix}); }
        HTMLHelper.generateIndent(buf, indent);
        buf.append("<INPUT TYPE=\"");
        buf.append(type);
        buf.append("\" ID=\"");
        buf.append(name);
        buf.append("\" NAME=\"");
        buf.append(name);
        buf.append("\" VALUE=\"");
        buf.append(value);
        if (checked)
        {
            buf.append("\" CHECKED=\"");
            buf.append(1);
        }
        buf.append("\" ");
        buf.append(suffix);
        buf.append(" />");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateINPUT"); }
    }

    /**
     * Generate the HTML code to display a <code>BUTTON</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param name The ID and name of the button.
     * @param alt The button text.
     * @param className The button CSS class.
     * @deprecated Will be removed from public API.
     */
    public static void generateBUTTON(MarkupOutput out, int indent, String name, 
                                      String alt, String className)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateBUTTON", new Object[]{out, String.valueOf(indent), name, alt, className}); }
        HTMLHelper.generateBUTTON(out, indent, name, alt, className, INPUT_TYPE_SUBMIT, false);
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateBUTTON"); }
    }

    /**
     * Generate the HTML code to display a <code>BUTTON</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param name The ID and name of the button.
     * @param alt The button text.
     * @param className The button CSS class.
     * @param type The button type.
     * @param disable Whether the button is disabled.
     * @deprecated Will be removed from public API.
     */
    public static void generateBUTTON(MarkupOutput out, int indent, String name, 
                                      String alt, String className, String type, boolean disable)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateBUTTON", new Object[]{out, String.valueOf(indent), name, alt, className, type, String.valueOf(disable)}); }
        HTMLHelper.generateIndent(out, indent);
        out.append("<INPUT TYPE=\"");
        out.append(type);
        out.append("\" ID=\"");
        out.append(name);
        out.append("\" NAME=\"");
        out.append(name);
        out.append("\" VALUE=\"");
        out.append(alt);
        out.append("\" ");
        if (className.length() > 0)
        {
            out.append("CLASS=\"");
            out.append(className);
            out.append("\" ");
        }
        if (disable)
        {
            out.append("DISABLED=\"1\" ");
        }
        out.append(" />");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateBUTTON"); }
    }
    
    /**
     * Generate the HTML code to display a <code>TEXTBOX</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param name The name of the text box.
     * @param value The default value.
     * @param size The size of the text box.
     * @param maxLength The maximum number of characters in the textbox.
     * @param className The CSS class name.
     * @deprecated Will be removed from public API.
     */
    public static void generateTEXTBOX(MarkupOutput out, int indent, String name, String value,
            String size, String maxLength, String className)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateTEXTBOX", new Object[]{out, String.valueOf(indent), name, value, size, maxLength, className}); }
        HTMLHelper.generateTEXTBOX(out, indent, name, value, size, maxLength, className, "");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateTEXTBOX"); }
    }

    /**
     * Generate the HTML code to display a <code>TEXTBOX</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param name The name of the text box.
     * @param value The default value.
     * @param size The size of the text box.
     * @param maxLength The maximum number of characters in the textbox.
     * @param className The CSS class name.
     * @param extra Extra parameters.
     * @deprecated Will be removed from public API.
     */
    public static void generateTEXTBOX(MarkupOutput out, int indent, String name, String value,
            String size, String maxLength, String className, String extra)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateTEXTBOX", new Object[]{out, String.valueOf(indent), name, value, size, maxLength, className, extra}); }
        HTMLHelper.generateIndent(out, indent);
        out.append("<INPUT TYPE=\"");
        out.append(INPUT_TYPE_TEXT);
        out.append("\" ID=\"");
        out.append(name);
        out.append("\" NAME=\"");
        out.append(name);
        out.append("\" VALUE=\"");

        out.append(XMLUtils.encodeXMLAttribute(value));

        out.append("\" SIZE=\"");
        out.append(size);
        out.append("\" MAXLENGTH=\"");
        out.append(maxLength);
        if (className.length() > 0)
        {
            out.append("\" CLASS=\"");
            out.append(className);
        }
        out.append("\" ");
        out.append(extra);
        out.append(" />");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateTEXTBOX"); }
    }

    /**
     * Generate the HTML code to display a <code>TEXTAREA</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param name The name of the text area.
     * @param value The default value.
     * @param cols The number of columns.
     * @param rows The number of rows.
     * @param className The CSS class name.
     * @deprecated Will be removed from public API.
     */
    public static void generateTEXTAREA(MarkupOutput out, int indent, String name, String value,
            int cols, int rows, String className)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateTEXTAREA", new Object[]{out, String.valueOf(indent), name, value, String.valueOf(cols), String.valueOf(rows), className}); }
        HTMLHelper.generateIndent(out, indent);
        out.append("<TEXTAREA ID=\"");
        out.append(name);
        out.append("\" NAME=\"");
        out.append(name);
        out.append("\" COLS=\"");
        out.append(String.valueOf(cols));
        out.append("\" ROWS=\"");
        out.append(String.valueOf(rows));
        if (className.length() > 0)
        {
            out.append("\" CLASS=\"");
            out.append(className);
        }
        out.append("\" >");
        out.appendHtml(value);
        out.append("</TEXTAREA>");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateTEXTAREA"); }
    }
    
    /**
    * Generate the HTML code to display a <code>TABLE</code> element.
    * 
    * @param out The markup output stream.
    * @param indent The number of tabs to indent HTML code.
    * @param width The table width.
    * @param border The table border size.
    * @param cellSpacing The number of pixels between table cells.
    * @param cellPadding The number of pixels between the cell's borders and its
    *          contents.
    * @param bgColor The table background color.
    * @param className The CSS class name.
    * @param id The html id attribute.
    * @deprecated Use UITable instead.
    */
   public static void generateTABLE(MarkupOutput out, int indent, String width,
           String border, String cellSpacing, String cellPadding,
           String bgColor, String className, String id)
   {
	   if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateTABLE", new Object[]{out, String.valueOf(indent), width, border, cellSpacing, cellPadding, bgColor, className, id}); }
       HTMLHelper.generateTABLE(out, indent, width, border, cellSpacing, cellPadding, bgColor, className, id, "");
       if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateTABLE"); }
   }
   
   
   
   /**
    * Generate the HTML code to display a <code>TABLE</code> element.
    * 
    * @param out The markup output stream.
    * @param indent The number of tabs to indent HTML code.
    * @param width The table width.
    * @param border The table border size.
    * @param cellSpacing The number of pixels between table cells.
    * @param cellPadding The number of pixels between the cell's borders and its
    *          contents.
    * @param bgColor The table background color.
    * @param className The CSS class name.
    * @param id The html id attribute.
    * @param summary The alternate representation of the table content, longer than title
    * @param style The inline style.
    * @deprecated Use UITable instead.
    */
   public static void generateTABLE(MarkupOutput out, int indent, String width,
           String border, String cellSpacing, String cellPadding,
           String bgColor, String className, String id, String summary, String style)
   {
	   if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateTABLE", new Object[]{out, String.valueOf(indent), width, border, cellSpacing, cellPadding, bgColor, className, id, summary, style}); }
       HTMLHelper.generateTABLE(out, indent, width, border, cellSpacing, cellPadding, bgColor, "", className, id, summary, style);
       if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateTABLE"); }
   }

   
   
   /**
    * Generate the HTML code to display a <code>TABLE</code> element.
    * 
    * @param out The markup output stream.
    * @param indent The number of tabs to indent HTML code.
    * @param width The table width.
    * @param border The table border size.
    * @param cellSpacing The number of pixels between table cells.
    * @param cellPadding The number of pixels between the cell's borders and its
    *          contents.
    * @param bgColor The table background color.
    * @param background The table background image.
    * @param className The CSS class name.
    * @param id The html id attribute.
    * @param summary The alternate representation of the table content, longer than title
    * @param style The inline style.
    * @deprecated Use UITable instead.
    */
   public static void generateTABLE(MarkupOutput out, int indent, String width,
           String border, String cellSpacing, String cellPadding,
           String bgColor, String background, String className, String id, String summary, String style)
   {
	   if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateTABLE", new Object[]{out, String.valueOf(indent), width, border, cellSpacing, cellPadding, bgColor, background, className, id, summary, style}); } 
	   HTMLHelper.generateIndent(out, indent);
       out.append("<TABLE ");
       if (width.length() > 0)
       {
           out.append("WIDTH=\"");
           out.append(width);
           out.append("\" ");
       }
       if (border.length() > 0)
       {
           out.append("BORDER=\"");
           out.append(border);
           out.append("\" ");
       }
       if (cellSpacing.length() > 0)
       {
           out.append("CELLSPACING=\"");
           out.append(cellSpacing);
           out.append("\" ");
       }
       if (cellPadding.length() > 0)
       {
           out.append("CELLPADDING=\"");
           out.append(cellPadding);
           out.append("\" ");
       }
       if (bgColor.length() > 0)
       {
           out.append("BGCOLOR=\"");
           out.append(bgColor);
           out.append("\" ");
       }
       if (className.length() > 0)
       {
           out.append("CLASS=\"");
           out.append(className);
           out.append("\" ");
       }
       if (background.length() > 0)
       {
           out.append("BACKGROUND=\"");
           out.append(background);
           out.append("\" ");
       }
       if (id != null && id.length() > 0)
       {
           out.append("ID=\"");
           out.append(id);
           out.append("\" ");
       }
       if (summary.length() > 0)
       {
           out.append("SUMMARY=\"");
           out.append(summary);
           out.append("\" ");
       }
       if (style.length() > 0)
       {
           out.append("STYLE=\"");
           out.append(style);
           out.append("\" ");
       }
       out.append(">");
       if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateTABLE"); }
   }

    /**
     * Generate the HTML code to display a <code>TABLE</code> element.
     *
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param width The table width.
     * @param border The table border size.
     * @param cellSpacing The number of pixels between table cells.
     * @param cellPadding The number of pixels between the cell's borders and its
     *          contents.
     * @param bgColor The table background color.
     * @param className The CSS class name.
     * @param id The html id attribute.
     * @param summary The alternate representation of the table content, longer than title
     * @deprecated Use UITable instead.
     */
    public static void generateTABLE(MarkupOutput out, int indent, String width,
            String border, String cellSpacing, String cellPadding,
            String bgColor, String className, String id, String summary)
    {
    	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateTABLE", new Object[]{out, String.valueOf(indent), width, border, cellSpacing, cellPadding, bgColor, className, id, summary}); }
        HTMLHelper.generateTABLE(out, indent, width, border, cellSpacing, cellPadding, bgColor, className, id, summary, "");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateTABLE"); }
    }
   
    /**
     * Generate the HTML code to display a <code>TABLE</code> element.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param width The table width.
     * @param border The table border size.
     * @param cellSpacing The number of pixels between table cells.
     * @param cellPadding The number of pixels between the cell's borders and its
     *          contents.
     * @param bgColor The table background color.
     * @param className The CSS class name.
     * @deprecated Use UITable instead.
     */
    public static void generateTABLE(MarkupOutput out, int indent, String width,
            String border, String cellSpacing, String cellPadding,
            String bgColor, String className)
    {
    	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateTABLE", new Object[]{out, String.valueOf(indent), width, border, cellSpacing, cellPadding, bgColor, className}); }
        HTMLHelper.generateTABLE(out, indent, width, border, cellSpacing, cellPadding, bgColor, className, "", "");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateTABLE"); }
    }

    /**
     * Fill a combo box with a list of paper sizes. and initialize the selected
     * value based on the current print option settings.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param id The combo box id.
     * @param selected Not used.
     * @param selectedText The ID of the selected value.
     * @param sizeList The list of possible paper sizes.
     * @param context The current application context.
     * @deprecated Use UISelect instead.
     */
    public static boolean fillComboPaperList(MarkupOutput out, int indent, String id, String selected, String selectedText,
            PaperSizesList sizeList, AppContext context)
    {
        SelectTag tag = fillComboPaperList(id, selectedText, sizeList, context);
        tag.render(out);
        return true;
    }
    
    /**
     * Fill a combo box with a list of paper sizes. and initialize the selected
     * value based on the current print option settings.
     * 
     * @param id The combo box id.
     * @param selected The ID of the selected value.
     * @param sizeList The list of possible paper sizes.
     * @param context The current application context.
     * @deprecated Use UISelect instead.
     */
    public static SelectTag fillComboPaperList(String id, String selected, PaperSizesList sizeList, AppContext context)
    {
        SelectTag selectTag = TagsFactory.getInstance().newSelectTag();
        selectTag.setId(id);
        // Size 1 renders the select as a drop-down.
        selectTag.setAttribute("size", "1");

        for (int i = 0; i < (int)(sizeList.size()); i++)
        {
            PaperSizes paperSize = (PaperSizes) sizeList.get(i);
            Tag optionTag = selectTag.addOption();

            // Keys are compared with equals() against the selected string, so the key type must
            // match for an option to be selected.
            if (paperSize.getKey().equals(selected))
            {
                optionTag.setAttribute("selected", "true");
            }
            optionTag.setAttribute("value", paperSize.getKey().toString());
            optionTag.addTextChild(paperSize.getDescription());
        }

        // A selected value containing "Custom" adds an extra selected option. Only the form
        // "Custom,width,height" gets a description. Example: "Custom,8.5,11" gives the label
        // message followed by 8.5" x 11". Other forms get an empty label.
        if ((selected).indexOf("Custom") != -1)
        {
            Messages msgs = context.getMessages();
            String customValueDesc = "";
            StringTokenizer sToken = new StringTokenizer(selected, ",");
            if (sToken.countTokens() == 3)
            {
                sToken.nextToken(); //Custom value, not needed
                String customWidth = sToken.nextToken();
                String customHeight = sToken.nextToken();
                customValueDesc = msgs.getString("mstrWeb.2056") + " " + customWidth + "\" x " + customHeight + "\"";
            }

            Tag optionTag = selectTag.addOption();

            optionTag.setAttribute("value", selected);
            optionTag.addTextChild(customValueDesc, true);
            optionTag.setAttribute("selected", "true");
        }

        return selectTag;
    }
    
    /**
     * Fill a combo box with a list of paper sizes. and initialize the selected
     * value based on the current print option settings.
     * 
     * @param id The combo box id.
     * @param selected The ID of the selected value.
     * @param shortcutList The paper Sizelist
     * @param context The current application context.
     */
    public static SelectTag fillComboPaperList(String id, String selected, ShortcutList shortcutList, AppContext context)
    {
        String attribute = "value::const";        
        SelectTag selectTag = TagsFactory.getInstance().newSelectTag();
        selectTag.setId(id);
        selectTag.setAttribute("size", "1");

        for (int i = 0; i < (int)(shortcutList.size()); i++)
        {
            Shortcut paperSize = (Shortcut) shortcutList.get(i);
            
            Tag optionTag = selectTag.addOption();
            WebAttribute webAttribute = (WebAttribute)paperSize.getAttributeList().getElements().get(attribute);
            String attributeValue = webAttribute.getValue();
            // The match is case-insensitive, unlike the PaperSizesList overload.
            if (selected.equalsIgnoreCase(attributeValue))
            {
                optionTag.setAttribute("selected", "true");
            }
            optionTag.setAttribute("value", attributeValue);
            String descriptor = "";
            String messageKey = paperSize.getDescriptorID();
            if (StringUtils.isNotEmpty(messageKey))
            {
                try {
                    // A numeric descriptor ID is prefixed with "mstrWeb.". Any other ID is used as
                    // the message key as it is.
                    Integer.parseInt(messageKey);
                    descriptor = context.getMessages().getString("mstrWeb." + messageKey);
                } catch (NumberFormatException nfe) {
                    descriptor = context.getMessages().getString(messageKey);
                }
            }
            // The English descriptor is used when translation yields nothing.
            if (StringUtils.isEmpty(descriptor))
            {                
                descriptor = paperSize.getDescriptor();
            }
            optionTag.addTextChild(descriptor);
        }

        if ((selected).indexOf("Custom") != -1)
        {
            Messages msgs = context.getMessages();
            String customValueDesc = "";
            StringTokenizer sToken = new StringTokenizer(selected, ",");
            if (sToken.countTokens() == 3)
            {
                sToken.nextToken(); //Custom value, not needed
                String customWidth = sToken.nextToken();
                String customHeight = sToken.nextToken();
                String locale = context.getBrowserServerLocaleId();
                // Width and height are localized to the browser/server locale before display.
                String localizedWidth = OptionsHelper.localizeDouble(customWidth, locale);
                String localizedHeight = OptionsHelper.localizeDouble(customHeight, locale);
                customValueDesc = msgs.getString("mstrWeb.2056") + " " + localizedWidth + "\" x " + localizedHeight + "\"";
            }

            Tag optionTag = selectTag.addOption();

            optionTag.setAttribute("value", selected);
            optionTag.addTextChild(customValueDesc, true);
            optionTag.setAttribute("selected", "true");
        }

        return selectTag;
    }

    /**
     * Fill a combo box with information contained in an XML file using the
     * provided stylesheet. Also, initialize the selected value based on the
     * current print option settings.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param id The combo box id.
     * @param size The combo box size.
     * @param selected The ID of the selected value.
     * @param xmlPath The path to the xml used to fill the combo.
     * @param context The current application context.
     * @deprecated Use UISelect instead.
     */
    public static boolean fillComboFromXML(MarkupOutput out, int indent, String id, String size,
            	String selected, String xmlPath, AppContext context)
    {
    	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "fillComboFromXML", new Object[]{out, String.valueOf(indent), id, size, selected, xmlPath, context}); }
        boolean returnValue = fillComboFromXML(out, indent, id, size, selected, xmlPath,
            context, false, null, null, null);
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "fillComboFromXML", String.valueOf(returnValue)); }
        return returnValue;
    }
    
    /**
     * Fill a combo box with information contained in an XML file using the
     * provided stylesheet. Also, initialize the selected value based on the
     * current print option settings.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param id The combo box id.
     * @param size The combo box size.
     * @param selected The ID of the selected value.
     * @param xmlPath The path to the xml used to fill the combo.
     * @param context The current application context.
     * @param extra The extra parameters.
     * @deprecated Use UISelect instead.
     */
    public static boolean fillComboFromXML(MarkupOutput out, int indent, String id, String size,
            String selected, String xmlPath, AppContext context, String extra)
    {
	    if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "fillComboFromXML", new Object[]{out, String.valueOf(indent), id, size, selected, xmlPath, context, extra}); }
        boolean returnValue = fillComboFromXML(out, indent, id, size, selected, xmlPath,
            context, false, null, null, extra);
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "fillComboFromXML", String.valueOf(returnValue)); }
        return returnValue;
    }

    /**
     * Replaces a combo option key with the encoded URL for the element's "event" child. The key is
     * returned unchanged when no component, no event node, no matching WebEvent, or no
     * ParameterBuilder is available.
     */
    private static String updateKeyValue(String key, WebComponent compo, Node node, ParameterBuilder pb)
    {
    	String retKey = key;
    	if (compo != null)
        {
    		DOMSupport domSupport = DOMSupport.newInstance();
    		Node eventNode = domSupport.getChild(node, "event");
    		if (eventNode != null)
    		{
    		  ShortcutEvent event = new ShortcutEvent(eventNode);
    		
              // Generate Event
    		  WebEvent webEvent;
    		  // Unresolvable event IDs fall back to 0 through fixInt.
    		  webEvent = compo.getWebEvent(HTTPHelper.fixInt(ReflectionHelper.getEnumerationValue(event.getEventId()), 0), true);
    		  if (webEvent != null)
    		  {
    			  // Set Event Arguments
    			  AbstractConfigurationElement.FilteredList list = event.getEventArgumentList();
    			  if(list != null)
    			  {
    				  for(int i = 0; i < list.size(); i ++)
    				  {
    					  String argKey = (String)list.getKey(i);
    					  String argValue = ((ShortcutArgument)list.get(i)).resolveValue();    			 
    					  webEvent.setArgumentValue(HTTPHelper.fixInt(ReflectionHelper.getEnumerationValue(argKey), 0), argValue); 
    				  }
    			  }  
    			  if (pb != null)
    			  {
    				  // Flag value 352 is the same value used for saveState in
    				  // generateHiddenInputsForEvent.
    				  pb.addEventInfo(webEvent, 352, 0);
    				  retKey = pb.toString();
    			  }
    		  }
    		}
        }	
    	return retKey;
    }
    
    /**
     * Generates the option tags for the shortcuts in the given list.
     * 
     * @param component
     * @param context
     * @param shortcutList
     * @param selectedValue
     * @return The option tags, or null if there are none.
     */
    public static Tag[] generateComboOptions(
        WebComponent component,
        AppContext context,
        ShortcutList shortcutList,
        String selectedValue)
    {
        return generateComboOptions(component, context, shortcutList, selectedValue, false);
    }

    /**
     * Generates the option tags for the shortcuts in the given list.
     * 
     * @param component
     * @param context
     * @param shortcutList
     * @param selectedValue
     * @param matchContains Whether an option is also selected when the selected
     *          value contains its value.
     * @return The option tags, or null if there are none.
     */
    public static Tag[] generateComboOptions(
        WebComponent component,
        AppContext context,
        ShortcutList shortcutList,
        String selectedValue,
        boolean matchContains)
    {
    	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateComboOptions", new Object[]{component, context, shortcutList, selectedValue}); }
        Tag[] optionsTagList = null;
        ArrayList list = new ArrayList();
        Messages messages = null;
        // Get the App Context
        if( context == null && (component.getBeanContext() instanceof AppContext) )
        {
            context = (AppContext)component.getBeanContext();
        }
        // Get the Messages
        if( context != null )
            messages = context.getMessages();
        // Generate options
        if (shortcutList != null && shortcutList.size() > 0)
        {
            ParameterBuilder pb = null;
        	for (int index = 0; index < shortcutList.size(); index++)
            {
                Shortcut shortcut = (Shortcut)shortcutList.get(index);

                boolean shortcutFeatureAvailable = true;
                
                String checkFeature = shortcut.getFeatureId();
                
                // Availability is checked only when both a component and a context exist.
                // Otherwise the shortcut is always shown.
                if( checkFeature != null && checkFeature.length() > 0 &&  component != null && context != null )
                    shortcutFeatureAvailable = shortcut.isShortcutAvailable(context.getFeatures(), component.getRoot());
                
                if (shortcutFeatureAvailable)
                {
                    // Create the simple option tag
                    Tag optionTag = TagsFactory.getInstance().newTag("option");
                    
                    // Get Attributes
                    WebAttributeList attributes = shortcut.getAttributeList();
                    
                    // shortcut.getDescriptor() is English only, we need to
                    // translate it
                    String desc = shortcut.getDescriptor();
                    // A descriptor ID replaces the English descriptor with the translated message.
                    if (messages != null && shortcut.getDescriptorID()!=null &&
                        shortcut.getDescriptorID().length() > 0)
                    {
                    	desc = messages.getString(shortcut.getDescriptorID());
                    }
                    if( desc != null)
                    	optionTag.addTextChild(desc);

                    String checkAvailability = shortcut.getCheckFeatureId();
                    if( checkAvailability != null && checkAvailability.length() > 0 &&  component != null && context != null )
                    {
                        if( shortcut.isShortcutChecked(context.getFeatures(), component.getRoot()) )
                            optionTag.setAttribute("selected", "1");
                    }

                    String targetUrlParam = null;
                    // In matchContains mode, an event with no arguments contributes only its
                    // enumeration value, so the option can be matched by substring against
                    // selectedValue. Any failure falls back to the full URL parameters below.
                    if (matchContains)
                    {
                        try
                        {
                            ShortcutEvent event = (ShortcutEvent) shortcut.getEvents(false).get(0);
                            if (event.getEventArgumentList().size() == 0)
                            {
                                targetUrlParam = String.valueOf(ReflectionHelper.getEnumerationValue(event.getEventId()));
                            }
                        }
                        catch(Exception e) {}
                    }
                    if (targetUrlParam == null)
                    {
                        targetUrlParam = shortcut.getTargetUrlParameters(component, false, false, context != null ? context.getFeatures() : null);
                    } 

                    if (targetUrlParam != null && targetUrlParam.length() > 0)
                    {
                        optionTag.setAttribute("value", targetUrlParam);
                        // With matchContains, selectedValue must be non-null or contains() throws.
                        if( targetUrlParam.equals(selectedValue) ||
                            matchContains && selectedValue.contains(targetUrlParam) )
                        {
                            optionTag.setAttribute("selected", "1");
                        }
                    }
                    // Generate Attributes
                    if (attributes != null)
                    {
                        for (int attrIndex = 0; attrIndex < attributes.size(); attrIndex++)
                        {
                            WebAttribute wa =
                                (WebAttribute)attributes.get(attrIndex);

                            boolean attrFeatureAvailable = true;
                            
                            String checkAttrFeature = wa.getFeatureId();
                            
                            if( checkAttrFeature != null && checkAttrFeature.length() > 0 && component != null )
                                attrFeatureAvailable = component.isFeatureAvailable(checkAttrFeature);
                            
                            if(attrFeatureAvailable)
                            {
                                // Attributes set here overwrite the event-derived value set above
                                // when the shortcut defines its own "value" attribute.
                                optionTag.setAttribute( wa.getName(), wa.getValue() );
                                
                                if (wa.getName().equals("value") && wa.getValue().equals(selectedValue))
                                {
                                    optionTag.setAttribute("selected", "1");
                                }
                            }
                        }
                    }
                    if (optionTag != null)
                        list.add(optionTag);
                }
            }
        }
        if (list.size() > 0)
        {
            // Copies the collected options into a Tag array. The method returns null when no
            // option was collected.
            optionsTagList = (Tag[])list.toArray((Tag[])list.toArray(new Tag[list.size()]));
        }
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateComboOptions", optionsTagList); }
        return optionsTagList;
    }
       
    /**
     * Fill a combo box with information contained in an XML file using the provided
     * stylesheet. Also, initialize the selected value based on the current print
     * option settings.
     *
     * @param out The markup output stream.
     * @param compo The owner component, if present.
     * @param indent The number of tabs to indent HTML code.
     * @param selected The ID of the selected value.
     * @param xmlPath The path to the xml used to fill the combo.
     * @param context The current application context.
     * @param listKey A key into a list_options node
     * @param localeId A locale id used to restrict the list options
     */
    public static boolean fillComboFromXML(MarkupOutput out, WebComponent compo, int indent, String selected,
        String xmlPath, AppContext context, String listKey, String localeId)
    {
	    if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "fillComboFromXML", new Object[]{out, String.valueOf(indent), selected, xmlPath, context, listKey, localeId, compo}); }
        boolean result = false;
        try
        {
            Messages messages = context.getMessages();
            // Cache key for the transformed list. listKey is appended so each list_options variant
            // is cached separately. localeId is not part of the key.
            String xsltPath = xmlPath + COMBO_TRANSFORM_FILE;
            if (listKey != null && listKey.length() > 0)
            {
                xsltPath += listKey;
            }
            // When a cached HTML string exists, the XML is not reparsed. Feature filtering and
            // translation from an earlier call are reused.
            String response = ResourceCacheManager.getInstance().getResourceObjectString(xsltPath, "", messages.getLocaleId());
            if (response == null || response.length() == 0)
            {
                DOMSupport dom = DOMSupport.newInstance();
                Document document = ResourceCacheManager.getInstance().getResourceObjectDocument(xmlPath);
                if (document == null)
                {
                    throw new IOException("File " + xmlPath + " not found");
                }
                Element root = null;
                Node first = document.getDocumentElement();
                // Only a root element named "mi" is accepted. Otherwise root stays null and the
                // lookups below receive null.
                if (first.getNodeName().equals("mi"))
                    root = (Element)first;
                Element e = null;
                boolean hasListKey = false;
                boolean hasLocId = false;
                if (listKey != null && listKey.length() > 0)
                    hasListKey = true;
                if (localeId != null && localeId.length() > 0)
                    hasLocId = true;
                // Picks the first list_options node matching every filter that was given. If none
                // matches, e stays null.
                if (hasListKey || hasLocId)
                {
                    NodeList liConts = dom.getChildren(root, "list_options");
                    for (int i = 0; i < liConts.getLength(); i++)
                    {
                        Element el = (Element)liConts.item(i);
                        if (hasListKey && !listKey.equals(el.getAttribute("key")))
                            continue;
                        if (hasLocId && !localeId.equals(el.getAttribute("locale_id")))
                            continue;
                        e = el;
                        break;
                    }
                }
                else
                    e = root;
                NodeList nl = dom.getDescendents(e, "list_elements/element");
                
                // Create a new document to include filtered and translated elements
                Document docNew = dom.newDocument();
                Node newMi = docNew.createElement("mi");
                docNew.appendChild(newMi);
                Node newList = docNew.createElement("list_elements");
                newMi.appendChild(newList);
                
                // Fill a document with data
                for (int i = 0; i < nl.getLength(); i++)
                {
                	Node elementNode = nl.item(i);
                	Node displayNode = dom.getChild(elementNode, "display");
                	// Get attributes
                    NamedNodeMap  attributes = displayNode.getAttributes();
                    Node attrKey = attributes.getNamedItem("key");
                    Node attrCustDesc = attributes.getNamedItem("custom_desc_id");
                    Node attrDesc = attributes.getNamedItem("desc");                    
                    Node attrDescId = attributes.getNamedItem("desc_id");
                    // translate key if needed
                    String key = ""; 
                    if(attrKey !=null) key = attrKey.getNodeValue();

                    // URL param can be delivered as shortcut data
                    ParameterBuilder pb = newURIBuilder(context);                        
                    String newKey = updateKeyValue(key, compo, displayNode, pb);                                                
                    if ((attrKey != null) && (newKey != null) && (!newKey.equals(key)))                    
                        attrKey.setNodeValue(newKey);
                    
                    // translate desc if needed
                    if (attrCustDesc !=null && attrCustDesc.getNodeValue().length() > 0)
                    {
                        attrDesc.setNodeValue("???");
                    } 
                    else if(attrDescId !=null && attrDescId.getNodeValue().length() > 0 && messages != null)
                    {
                        attrDesc.setNodeValue(messages.getString("mstrWeb." + attrDescId.getNodeValue()));
                    }
                    // import translated element into a new document
                    Node newNode = docNew.importNode(elementNode, true);
                    Node attrFeatureId = attributes.getNamedItem("feature-id");
                    if( attrFeatureId !=null && attrFeatureId.getNodeValue().length() > 0)
                    {
                        // A feature-id attribute requires compo to be non-null.
                        if (compo.isFeatureAvailable(attrFeatureId.getNodeValue()))
                            newList.appendChild(newNode);
                    }
                    else
                        newList.appendChild(newNode);
                }
                
                response = transformDocument(xsltPath, messages.getLocaleId(), docNew, COMBO_TRANSFORM_FILE);
            }
            // The selected value is HTML-encoded the same way the stylesheet output encodes
            // values, so the string match below can find it.
            String encId = encode(selected);
            String checked = "<OPTION value=\"" + encId + "\">";
            if (response != null)
            {
                // Returns true only when an option with exactly this value markup exists. That
                // option is then marked SELECTED.
                if (response.indexOf(checked) >= 0)
                {
                    result = true;
                    response = StringUtils.replaceString(response, checked, "<OPTION SELECTED=\"\" value=\"" + encId + "\">");
                }
            }
            out.append(response);
        }
        catch(IOException e)
        {
            // An IOException, such as a missing XML file, is written into the markup output
            // instead of being thrown.
            out.append(e);
        }
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "fillComboFromXML", String.valueOf(result)); }
        return result;
    }
    
    /**
     * Fill a combo box with information contained in an XML file using the provided
     * stylesheet. Also, initialize the selected value based on the current print
     * option settings.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param selected The ID of the selected value.
     * @param xmlPath The path to the xml used to fill the combo.
     * @param context The current application context.
     * @param listKey A key into a list_options node
     * @param localeId A locale id used to restrict the list options
     */
    public static boolean fillComboFromXML(MarkupOutput out, int indent, String selected,
        String xmlPath, AppContext context, String listKey, String localeId)
    {
    	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "fillComboFromXML", new Object[]{out, String.valueOf(indent), selected, xmlPath, context, listKey, localeId}); }
        boolean returnValue = false;
        WebComponent compo = null;
    	returnValue = fillComboFromXML(out, compo, indent, selected,
            xmlPath, context, listKey, localeId);

        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "fillComboFromXML", String.valueOf(returnValue)); }
        return returnValue;
    }

    /**
     * Fill a combo box with information contained in an XML file using the provided
     * stylesheet. Also, initialize the selected value based on the current print
     * option settings.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param selected The ID of the selected value.
     * @param xmlPath The path to the xml used to fill the combo.
     * @param context The current application context.
     */
    public static boolean fillComboFromXML(MarkupOutput out, int indent, String selected,
        String xmlPath, AppContext context)
    {
    	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "fillComboFromXML", new Object[]{out, String.valueOf(indent), selected, xmlPath, context}); }
        boolean returnValue = fillComboFromXML(out, indent, selected, xmlPath, context, null, null);
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "fillComboFromXML", String.valueOf(returnValue)); }
        return returnValue;
    }
    
    /**
     * Fill a combo box with information contained in an XML file using the
     * provided stylesheet. Also, initialize the selected value based on the
     * current print option settings.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param id The combo box id.
     * @param size The combo box size.
     * @param selected The ID of the selected value.
     * @param xmlPath The path to the xml used to fill the combo.
     * @param context The current application context.
     * @param addDefaultOption A flag indicating whether a default value needs
     *          to be added.
     * @param defaultOption The default combo box option.
     * @param defaultValue The default combo box value.
     * @param extra Extra parameters.
     * @deprecated Use UISelect instead.
     */
    public static boolean fillComboFromXML(MarkupOutput out, int indent, String id, String size,
            	String selected, String xmlPath, AppContext context, boolean addDefaultOption,
            	String defaultOption, String defaultValue, String extra)
    {
    	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "fillComboFromXML", new Object[]{out, String.valueOf(indent), id, size, selected, xmlPath, context, String.valueOf(addDefaultOption), defaultOption, defaultValue, extra}); }
        boolean returnValue = fillComboFromXML(out, indent, id, size, selected, xmlPath,
            context, addDefaultOption, defaultOption, defaultValue, extra, null);
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "fillComboFromXML", String.valueOf(returnValue)); }
        return returnValue;
    }

    /**
     * Fill a combo box with information contained in an XML file using the
     * provided stylesheet. Also, initialize the selected value based on the
     * current print option settings.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param id The combo box id.
     * @param size The combo box size.
     * @param selected The ID of the selected value.
     * @param xmlPath The path to the xml used to fill the combo.
     * @param context The current application context.
     * @param addDefaultOption A flag indicating whether a default value needs
     *          to be added.
     * @param defaultOption The default combo box option.
     * @param defaultValue The default combo box value.
     * @param extra Extra parameters.
     * @param compo WebComponent object - the owner if present.
     * @deprecated Use UISelect instead.
     */
    public static boolean fillComboFromXML(MarkupOutput out, int indent, String id, String size,
        	String selected, String xmlPath, AppContext context, boolean addDefaultOption,
        	String defaultOption, String defaultValue, String extra, WebComponent compo)
    {
    	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "fillComboFromXML", new Object[]{out, String.valueOf(indent), id, size, selected, xmlPath, context, String.valueOf(addDefaultOption), defaultOption, defaultValue, extra}); }

        HTMLHelper.generateIndent(out, indent);
        out.append("<SELECT ID=\"");
        out.append(id);
        out.append("\" NAME=\"");
        out.append(id);
        out.append("\" SIZE=\"");
        out.append(size);
        out.append("\"");
        // extra is appended directly after the closing quote, so it must begin with a space.
        if (extra != null)
        {
            out.append(extra);
        }
        out.append(" >\n");
        if (addDefaultOption)
        {
            // The same extra attributes also go on the default option.
            HTMLHelper.generateOPTION(out, indent, defaultValue, defaultOption, true, extra);
        }
        boolean returnValue = false;
        // With a null xmlPath, the SELECT contains only the optional default option, and the
        // method returns false.
        if (xmlPath != null)
        {
            returnValue = fillComboFromXML(out, compo, indent, selected,
                xmlPath, context, null, null);
        }
        HTMLHelper.generateIndent(out, indent);
        out.append("</SELECT>\n");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "fillComboFromXML", String.valueOf(returnValue)); }
        return returnValue;
    }
    
    
    /**
    * Generates a combo box with the given items.
    * 
    * @param out The markup output stream.
    * @param indent The number of tabs to indent HTML code.
    * @param name The id and name of the combo.
    * @param items The items as pairs of value and text.
    * @param selectedValue The value of the selected item.
    * @param params Extra attributes in name="value" form.
    * @deprecated Use UISelect instead.
    */
   public static void generateComboBox(MarkupOutput out, int indent, String name,
           String[][] items, String selectedValue, String params)
   {
	   if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateComboBox", new Object[]{out, String.valueOf(indent), name, items, selectedValue, params}); }	   

	   SelectTag tag = TagsFactory.getInstance().newSelectTag(); 
	   tag.setId(name);
	   tag.setAttribute("NAME", name);
	   tag.setAttribute("SIZE", "1");
	   
	   // Parses name="value" pairs out of params. Example: ` class="a" onchange="f()"` gives
	   // {class=a, onchange=f()}. Unquoted values are ignored.
	   if (StringUtils.isNotEmpty(params))
	   {
		   Map attrs = new HashMap();
		   
		   Matcher matcher = ATTR_PATTERN.matcher(params);
		   
		   while(matcher.find())
		   {
			   String attrKey = matcher.group(1);
			   String attrVal = matcher.group(2);
			   
			   if(attrKey != null && attrVal != null)
			   {
				   attrs.put(attrKey, attrVal);
			   }
		   }
		   
		   tag.setAttributes(attrs);
	   }
       
       if(items != null)
       {
	       // HashList keeps the item order. A duplicate value key keeps only one entry.
	       HashList keyValueList = new HashList();
	       for(int i=0; i<items.length; i++)
	       {
	          keyValueList.put(items[i][0], items[i][1]);
	       }     
	       
	       // The third argument of addOptions is true. Its effect is defined by SelectTag.
	       tag.addOptions(keyValueList, selectedValue, true);
       }

       tag.render(out);
           
	   if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateComboBox"); }
   }
   
   
   
   /**
    * Generates a combo box with the given items.
    * 
    * @param out The markup output stream.
    * @param indent The number of tabs to indent HTML code.
    * @param name The id and name of the combo.
    * @param items The items as pairs of value and text.
    * @param selectedValue The value of the selected item.
    * @deprecated Use UISelect instead.
    */
    public static void generateComboBox(MarkupOutput out, int indent, String name,
            String[][] items, String selectedValue)
    {
    	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateComboBox", new Object[]{out, String.valueOf(indent), name, items, selectedValue}); }
    	HTMLHelper.generateComboBox(out, indent, name, items, selectedValue, null);
    	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateComboBox"); }
    }


    /**
     * Generates a combo box with the given items.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param name The id and name of the combo.
     * @param items The items, keyed by value.
     * @param selectedValue The value of the selected item.
     * @param params Extra attributes.
     * @deprecated Use UISelect instead.
     */
    public static void generateComboBox(MarkupOutput out, int indent, String name,
            HashList items, String selectedValue, String params)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateComboBox", new Object[]{out, String.valueOf(indent), name, items, selectedValue, params}); }
        HTMLHelper.generateIndent(out, indent);
        out.append("<SELECT ID=\"");
        out.append(name);
        out.append("\" NAME=\"");
        out.append(name);
        out.append("\" SIZE=\"1\" ");
        if (params != null)
            out.append(params);
        out.append(">\n");

        if(items != null)
        {
            for(int index = 0; index < items.size(); index++)
            {
            	HTMLHelper.generateOPTION( out,
                                           indent + 1,
                                           (String)items.getKey(index),
                                           (String)items.get(index), 
                                           items.getKey(index).equals(selectedValue),
                                           "");
            }
        }

        out.append("</SELECT>\n");
       
           
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateComboBox"); }

    }
    
    /**
     * Generates an HTML Option tag
     * @param key
     * @param val
     * @param selected
     * @return
     */
    public static Tag generateOPTION(String key, String val, boolean selected)
    {
    	Tag optionTag = TagsFactory.getInstance().newTag("option");
        optionTag.setAttribute("value", key);
        
        // Null text stays null. Other text is HTML-encoded before being added.
        val = val == null ? null : HTMLHelper.encode(val);
        optionTag.addTextChild(val);
        
        if (selected)
        {
        	optionTag.setAttribute("selected", "1");
        }
    
        return optionTag;
    }
    
    /**
    * Generates an HTML Option tag
    * @param out
    * @param indent
    * @param value
    * @param text
    * @param selected
    * @param extra
    * @deprecated Use UISelect instead.
    */
   public static void generateOPTION(MarkupOutput out, int indent, String value, String text,
           boolean selected, String extra)
   {
	   if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateOPTION", new Object[]{out, String.valueOf(indent), value, text, String.valueOf(selected), extra}); }
       HTMLHelper.generateOPTION(out, indent, value, text, selected, extra, true);	   
	   if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateOPTION"); }
   }
   
   /**
    * Generates an HTML Option tag
    * @param out
    * @param indent
    * @param value
    * @param text
    * @param selected
    * @param extra
    * @param encodeText Whether the value and the text are encoded.
    * @deprecated Use UISelect instead.
    */
   public static void generateOPTION(MarkupOutput out, int indent, String value, String text,
           boolean selected, String extra, boolean encodeText)
   {
	   if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateOPTION", new Object[]{out, String.valueOf(indent), value, text, String.valueOf(selected), extra}); }

       HTMLHelper.generateIndent(out, indent);
       out.append("<OPTION VALUE=\"");
       // When encodeText is false, value and text are written raw and must already be safe markup.
       if(encodeText)
    	   out.append(XMLUtils.encodeXMLAttribute(value));
       else
    	   out.append(value);
       if (selected)
       {
           out.append("\" SELECTED=\"1");
       }
       out.append("\" ");
       out.append(extra);
       out.append(" >");
       if(encodeText)
           out.appendHtml(text);
       else
           out.append(text);
       out.append("</OPTION>\n");
       
	   if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateOPTION"); }
   }
    
    /**
    * Generates a combo box with the given items.
    * 
    * @param out The markup output stream.
    * @param indent The number of tabs to indent HTML code.
    * @param name The id and name of the combo.
    * @param items The items, keyed by value.
    * @param selectedValue The value of the selected item.
    * @deprecated Use UISelect instead.
    */
   public static void generateComboBox(MarkupOutput out, int indent, String name,
           HashList items, String selectedValue)
   {
	   if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateComboBox", new Object[]{out, String.valueOf(indent), name, items, selectedValue}); }
       HTMLHelper.generateComboBox(out, indent, name, items, selectedValue, null);
       if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateComboBox"); }
   }
   

    /**
     * Generate a check box.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param name The name of the check box and the default value.
     * @param value The check box value.
     * @param extra Extra info.
     * @deprecated Will be removed from public API.
     */
    public static void generateCheckBox(MarkupOutput out, int indent, String name,
            String value, String extra)
    {
    	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateCheckBox", new Object[]{out, String.valueOf(indent), name, value, extra}); }
        // The hidden "0" input with the same name is rendered after the checkbox, so an unchecked
        // box still submits a value. A checked box submits both "1" and "0".
        HTMLHelper.generateINPUT(out, indent, INPUT_TYPE_CHECKBOX, name, "1", "1".equals(value), null, extra);
        HTMLHelper.generateINPUT(out, indent, INPUT_TYPE_HIDDEN, name, "0", false, null, "");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateCheckBox"); }
    }
    
    /**
     * Generate a check box.
     * 
     * @param out The markup output stream.
     * @param indent The number of tabs to indent HTML code.
     * @param name The name of the check box and the default value.
     * @param value The check box value.
     * @deprecated Will be removed from public API.
     */
    public static void generateCheckBox(MarkupOutput out, int indent, String name,
            String value)
    {
    	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "generateCheckBox", new Object[]{out, String.valueOf(indent), name, value}); }
        HTMLHelper.generateCheckBox(out, indent, name, value, "");
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "generateCheckBox"); }
    }
    
    /**
    * Close the anchor ("&lt;/A>")
    * @param out The markup output stream.
    * @deprecated Use UILink instead.
    */
   public static void generateCloseAnchor(MarkupOutput out)
   {
       out.append("</A>");
   }
   
   /**
    * Close the anchor ("&lt;/A>")
    * @param buf The buffer.
    * @deprecated Use UILink instead.
    */   
   public static void generateCloseAnchor(StringBuffer buf)
   {
       buf.append("</A>");
   }
   
    /* Error management */

    /**
     * Displays the error box.
     *
     * @param out The markup output stream.
     * @param className The class that caused this exception.
     * @param methodName The method that caused this exception.
     * @param error The exception.
     * @param title The exception title.
     * @param info Additional information.
     */
    public static void displayError(MarkupOutput out, String className, String methodName,
            Exception error, String title, String info)
    {
    	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "displayError", new Object[]{out, className, methodName, error, title, info}); }
        HTMLHelper.displayError(out, className, methodName, error, title, info, null, null, null);
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "displayError"); }
    }

    
    /**
     * Displays the error box.
     * 
     * @param out The markup output stream.
     * @param className The class that caused this exception.
     * @param methodName The method that caused this exception.
     * @param error The exception.
     * @param title The exception title.
     * @param message The exception message.
     * @param info Additional information.
     * @param contact The contact information.
     * @deprecated Will be removed from public API.
     */
    public static void displayError(MarkupOutput out, String className, String methodName,
            Exception error, String title, String message, String info, String contact)
    {
    }
    
    /**
     * Displays the error box.
     * 
     * @param out The markup output stream.
     * @param className The class that caused this exception.
     * @param methodName The method that caused this exception.
     * @param error The exception.
     * @param title The exception title.
     * @param message The exception message.
     * @param info Additional information.
     * @param contact The contact information.
     * @param stylesheetTag A tag added at the end of the error box.
     */
    public static void displayError(MarkupOutput out, String className, String methodName,
    		Exception error, String title, String message, String info, String contact, Tag stylesheetTag)
    {              
        Tag appErrBox = TagsFactory.getInstance().newDivTag();
        // The fixed id means only one error box per page has a unique id.
        appErrBox.setId("appErrBox");
        appErrBox.setCssClass("mstrAlert");
        appErrBox.setIsContentInline(false);
        
        if (title != null && title.length() > 0)
        {
        	Tag t = appErrBox.addChild(TagsFactory.getInstance().newDivTag());
        	t.setCssClass("mstrAlertTitle");
        	t.addTextChild(title, true);
        }   

        if (info != null && info.length() > 0)
        {
        	Tag t = appErrBox.addChild(TagsFactory.getInstance().newDivTag());
        	t.setCssClass("mstrAlertInfo");
        	t.addTextChild(info, true);        
        }

        if (contact != null && contact.length() > 0)
        {          
        	Tag t = appErrBox.addChild(TagsFactory.getInstance().newDivTag());
        	t.setCssClass("mstrContactInfo");
        	t.addTextChild(contact, true);        
        	// The BR follows the contact div inside the box.
        	appErrBox.addChild("br"); 
        }

        if (message != null && message.length() > 0)
        {
        	Tag t = appErrBox.addChild(TagsFactory.getInstance().newDivTag());
        	t.setCssClass("mstrAlertMessage");

        	// New line in exception information
        	StringTokenizer tokenizer = new StringTokenizer(message, "\n");
        	while (tokenizer.hasMoreTokens())
        	{
        		t.addTextChild(tokenizer.nextToken(), true);
        		t.addChild("br");
        	}
        }   

        if(stylesheetTag!=null)      
        	appErrBox.addChild(stylesheetTag);
        
        appErrBox.render(out);
        
        // If the preferences are set to show debug information, print the debug info
        try
        {
	        // Debug details are written as an HTML comment only when the system preference
	        // renderExceptionInfo is "1".
	        String strValue = PreferencesMgr.getInstance().
				   getSysDefaultPreferences().getValue("renderExceptionInfo");
	        if ((strValue != null) && (strValue).equals("1"))
	        {
	        	// The method returns early only when both names are empty and there is no
	        	// exception.
	        	if ((!StringUtils.isNotEmpty(className)) && 
	                !(StringUtils.isNotEmpty(methodName)) && (error == null))
	        	{
	        		return;
	        	}
	                out.append("<!--");
	                out.append("\nClass: ");
	                out.append(className);
	                out.append("\nMethod: ");
	                out.append(methodName);
	                if (error != null)
	                {
	                    // The stream is never written to, so the stack trace section is empty.
	                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
	                    out.append("\nStack trace:\n");
	                    out.appendHtml(new String(bao.toByteArray()));
	                }
	                out.append("\n-->");
	        	}
        }
        catch( PreferencesException pexp )
        {
        	 Log.logger.logp(Level.WARNING, CLASS_NAME, "displayError", "EXCEPTION", pexp);
        }
    }

    /* String manipulation helper methods */

    /**
     * Replaces the character sequence U+00C2 U+0080 with the HTML special
     * character code <code>&amp;#8364;</code>.
     * 
     * @param text The text to be encoded.
     * @return The text with the sequence replaced.
     * @deprecated Use {@link HTMLHelper#encode(String)} instead.
     */
    @Deprecated
    public static String euroEncode(String text)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "euroEncode", new Object[]{text}); }
        String returnValue = (StringUtils.replaceString(text, "\u00c2\u0080", "&#8364;"));
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "euroEncode", returnValue); }
        return returnValue;
    }
    
    /**
    * Html encode support. Replace the special XML characters <, >, ", ', &, and 
    * namespace separation character with their UTF escape sequences.
    * 
    * @param sb The string buffer to encode.
    * @return The encoded string.
    */
    public static String encode(String sb)
    {
    	// Null passes through as null.
    	if(sb == null)
	   		 return null;
    	
    	return htmlEncoder.encode(sb).toString();
    }
    
    
    /**
     * Html encode support. Replace the special XML characters <, >, ", ', &, and
     * namespace separation character with their UTF escape sequences.
     * 
     * @param json
     *            The string to encode.
     * @param encodeQuotes
     *            Whether quotation marks should be encoded.
     * @return The encoded string.
     */
    public static String encode(String json, boolean encodeQuotes)
    {	 
    	return htmlEncoder.encode(json, encodeQuotes).toString();
    }
    
    
    /**
     * <p>
     * This method performs the exact same function as the method
     * {@link HTMLHelper#encode(String)}, but on top of it, escapes backslashes
     * and apostrophes to mitigate a security vulnerability.
     * </p>
     * 
     * @param input
     *            The string to encode.
     * @return The encoded string.
     */
    public static String encodeEscapeApostrophe(String input)
    {
    	if (input == null)
    		return null;
    	
    	String encoded = HTMLHelper.encode(input);
    	
    	// Each encoded apostrophe is preceded by an encoded backslash. Example: "'" becomes
    	// "&#92;&#39;".
    	encoded = encoded.replace(HTML_ENTITY_APOSTROPHE, HTML_ENTITY_BACKSLASH + HTML_ENTITY_APOSTROPHE);
    	
    	return encoded;
    }
	 
     /**
     * Html encode for tooltip support. 
     * Replace the special XML characters "(double quote), '(single quote), and &(amp) with their UTF escape sequences.
     * All other special characters will be preserved
     * 
     * @param json The string to encode.
     * @return The encoded string.
     */
    public static String encodeForTooltip(String json)
    {
    	// json must be non-null, because the StringBuilder constructor rejects null.
    	return htmlEncoder.encodeForAttributeValueTooltip(new StringBuilder(json));
    }

    public static String encodeForAllowHtmlOnMetrics(String s)
    {
    	return htmlEncoder.encodeForAllowHtmlOnMetrics(s);
    }

    public static String encodeExcludeSubStr(String subString, String encodeString)
    {
    	if(subString!=null && encodeString!=null)
    	{
	    	// Only the first occurrence of subString is left unencoded. Later occurrences are
	    	// encoded with the rest.
	    	int metricBegin = encodeString.indexOf(subString);
	    	MarkupOutput encodeBuffer=WebBeanFactory.getInstance().newMarkupOutput();
	    	int metricEnd;
	    	if(metricBegin==-1)
	    	{
	    		encodeBuffer.appendHtml(encodeString);
	    		encodeString = encodeBuffer.getCopyAsString();
	    	}
	    	else
	    	{
	    		metricEnd=metricBegin+subString.length();
	    		String firstEncode = encodeString.substring(0, metricBegin);
	    		String lastEncode = encodeString.substring(metricEnd);
	    		encodeBuffer.appendHtml(firstEncode);
		        encodeBuffer.append(subString);
		        encodeBuffer.appendHtml(lastEncode);
		        encodeString = encodeBuffer.getCopyAsString();
	    	}
    	}
    	return encodeString;
    }
    
    /**
    * Html decode support. The HTML escape sequences in the string will be replaced 
    * with the corresponding characters.   
    * 
    * @param text The string to decode.
    * @return The decoded string.
    */
    public static String decode(String text)
    {
    	return htmlEncoder.decode(text);
    }

    /**
     * Convert a double number from locale to decimal format.
     * 
     * @param value The number to format.
     * @param locale The locale to use.
     * @return The formatted number.
     */
    public static String getFormattedValue(String value, Locale locale)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "getFormattedValue", new Object[]{value, locale}); }
        String returnValue = (StringUtils.replaceString(value,
                LocaleInfo.getInstance(locale).getDecimalSeparatorString(), "."));
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "getFormattedValue", returnValue); }
        return returnValue;
    }

    /**
     * Convert a double number from decimal to locale format.
     * 
     * @param value The number to format.
     * @param locale The locale to use.
     * @return The formatted number.
     */
    public static String convertFormattedValue(String value, Locale locale)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "convertFormattedValue", new Object[]{value, locale}); }
        String returnValue = (StringUtils.replaceString(value, ".",
                LocaleInfo.getInstance(locale).getDecimalSeparatorString()));
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "convertFormattedValue", returnValue); }
        return returnValue;
    }

    /**
     * Converts inches to pixels having into account the percentage zoom.
     * 
     * @param inches The number of inches as a string.
     * @param zoom The zoom percentage (values from 1-100).
     * @param locale The locale to use.
     * @param screenResolutionDPI the screen resolution in DPI
     * @return The string of the number of pixels (return "1" if format
     *         exception extracting double from inches).
     */
    public static String convertInchesToPixel(String inches, int zoom, Locale locale,
    	int screenResolutionDPI)
    {
    	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "convertInchesToPixel", new Object[]{inches, String.valueOf(zoom), locale, String.valueOf(screenResolutionDPI)}); }
        double dInches = 0.0;

        // Replaces the locale decimal separator with "." so Double.parseDouble accepts the value.
        // Example: "1,5" in a comma locale becomes "1.5".
        inches = StringUtils.replaceString(inches,
            LocaleInfo.getInstance(locale).getDecimalSeparatorString(), ".");

        String pixelsAsString;

        try
        {
            dInches = Double.parseDouble(inches);
        }
        catch (NumberFormatException nfe)
        {
        	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "convertInchesToPixel", null); }
            // Unparseable input returns "1", not null, unlike the pixels-to-inches conversion.
            return "1"; // Invalid value, just set it to minimum
        }

        // pixels = inches * zoom% * dpi. Example: 2 inches at 50% and 96 DPI is 2 * 50 * 96 / 100
        // = 96.0.
        double pixels = dInches * zoom * (float)screenResolutionDPI / 100.0;

        pixelsAsString = String.valueOf(pixels);
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "convertInchesToPixel", pixelsAsString); }
        return pixelsAsString;
    }

   /**
    * Converts pixles to inches having into account the percentage zoom.
    * 
    * @param pixels The number of pixels as a string.
    * @param zoom The zoom percentage (values from 1-100).
    * @param locale The locale to use.
    * @param screenResolutionDPI the screen resolution in DPI
    * @return The string of the number of inches   (return null if format
    *         exception extracting double from inches).
    */
    public static String convertPixelsToInches(   String pixels, 
                                                  int    zoom, 
                                                  Locale  locale,
                                                  int    screenResolutionDPI )
    {
    	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "convertPixelsToInches", new Object[]{pixels, String.valueOf(zoom), locale, String.valueOf(screenResolutionDPI)}); }
        double dPixels = 0.0;
        double dInches = 0.0;
        try
        {
            dPixels = Double.parseDouble( pixels );
        }
        catch (NumberFormatException nfe)
        {
        	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "convertPixelsToInches", null); }
            return null;
        }
        dInches = convertPixelsToInches( dPixels, zoom, screenResolutionDPI );
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "convertPixelsToInches", String.valueOf(dInches)); }
        // Converts back to the locale decimal separator after computing with a dot.
        return (StringUtils.replaceString( String.valueOf(dInches),
                                         ".", LocaleInfo.getInstance( locale ).getDecimalSeparatorString()));
    }

    /**
     * Converts pixles to inches having into account the percentage zoom.
     * 
     * @param pixels The number of pixels as a string.
     * @param zoom The zoom percentage (values from 1-100).
     * @param screenResolutionDPI the screen resolution in DPI
     * @return Number of inches resulting from dividing pixel number by dpi and
     *         zoom factor
     */
    public static double convertPixelsToInches(double pixels, int zoom, int screenResolutionDPI)
    {
        double dInches = 0.0;
        // Pixels per inch at the given zoom. Example: 96 DPI at 50% gives 48, so 96 px is 2
        // inches. A zoom of 0 gives Infinity or NaN.
        double pixPerInch = (float) screenResolutionDPI
                * (float) zoom / 100;
        dInches = pixels / pixPerInch;
        return dInches;
    }

    /**
     * Converts points to pixels having into account the percentage zoom.
     * 
     * @param points The number of points as a double.
     * @param zoom The zoom percentage (values from 1-100).
     * @param screenResolutionDPI the screen resolution in DPI
     * @return The number of pixels.
     */
    public static double convertPtsToPixels(double points, int zoom, int screenResolutionDPI)
    {
        double pixels = 0.0;

        double inches = convertPtsToInches(points);
        pixels = inches * zoom * (float) screenResolutionDPI / 100.0;

        return pixels;
        
    }

    /**
     * Converts pixels to points having into account the percentage zoom.
     * 
     * @param pixels The number of pixels as a double.
     * @param zoom The zoom percentage (values from 1-100).
     * @param screenResolutionDPI the screen resolution in DPI
     * @return The number of points.
     */
    public static double convertPixelsToPoints(double pixels, int zoom, int screenResolutionDPI)
    {
        double points = 0.0;
        double inches = convertPixelsToInches(pixels, zoom, screenResolutionDPI);
        // 72 points per inch.
        points = inches * 72.0;
        return points;
    }

    /**
     * Converts points to inches.
     * 
     * @param points The number of points as a double.
     * @return The number of inches.
     */
    public static double convertPtsToInches(double points)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "convertPtsToInches", String.valueOf(points)); }
        double returnValue = (points / 72);
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "convertPtsToInches", String.valueOf(returnValue)); }
        return returnValue;
    }
    
    /**
     * Computes the end number of pixels of a string depending on the base of the pixels
     * being used and the zoom in the preferences.
     * 
     * @param pixels The number of pixels.
     * @param inBase The Base of the pixels.
     * @param zoom The zoom percentage (values from 1-100).
     * @return The number of pixels.
     */
    public static int fixPixelsForBase96(int pixels, int inBase, int zoom)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "fixPixelsForBase96", new Object[]{String.valueOf(pixels), String.valueOf(inBase), String.valueOf(zoom)}); }
        int pixelsInternal = 0;
        // Float arithmetic here never throws NumberFormatException, so this catch cannot trigger.
        try
        {
            // Rescales pixels from base inBase to base 96, then applies zoom. Example: 120 px,
            // base 72, zoom 100 gives round(120 * 0.75) = 90.
            pixelsInternal = Math.round(pixels * (inBase / 96.0F) * (zoom / 100.0F));
        }
        catch (NumberFormatException nfe)
        {
        	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "fixPixelsForBase96", "0"); }
            return 0;
        }
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "fixPixelsForBase96", String.valueOf(pixelsInternal)); }
        return pixelsInternal;
    }

    /**
     * Computes the end number of points of a string considering the zoom in the
     * preferences.
     * 
     * @param points The number of points in string format.
     * @param zoom The zoom percentage (values from 1-100).
     * @return number of points, or null if string does not convert to number like type
     */
    public static String fixPointsForZoom(String points, int zoom)
    {
    	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "fixPointsForZoom", new Object[]{points, String.valueOf(zoom)}); }
        double pointsValue = 0;
        try
        {
            // Scales a point size by zoom%. Example: "12" at 150 gives "18.0".
            pointsValue = Double.parseDouble( points ) * (float)zoom / 100.0;
        }
        catch (NumberFormatException nfe)
        {
        	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "fixPointsForZoom", null); }
            return null;
        }
        String pointsAsString = String.valueOf(pointsValue);
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "fixPointsForZoom", String.valueOf(pointsAsString)); }
        return pointsAsString;
    }

    /**
     * Converts a color from decimal RGB to Hexadecimal RGB.
     * 
     * @param colorValue The decimal color to convert
     * @return The Hexadecimal RGB color value
     */
    public static String convertColorDecimalToHex(String colorValue)
    {

        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "convertColorDecimalToHex", colorValue); }

        String hexString;

        try
         {
            // A negative decimal produces an eight-digit two's complement hex string, which the
            // default branch below truncates.
            hexString = Integer.toHexString(Integer.parseInt(colorValue));
        }
        catch (NumberFormatException nfe)
        {
        	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "convertColorDecimalToHex", null); }
            return null;
        }
        // Pads short hex strings to six digits. Example: 255 gives "ff", which becomes "0000ff".
        switch (hexString.length())
        {
        case 0:
            hexString = "000000";
            break;
        case 1:
            hexString = "00000" + hexString;
            break;
        case 2:
            hexString = "0000" + hexString;
            break;
        case 3:
            hexString = "000" + hexString;
            break;
        case 4:
            hexString = "00" + hexString;
            break;
        case 5:
            hexString = "0" + hexString;
            break;
        case 6:
            break;
        // Longer strings, such as those from negative input, which toHexString gives as eight
        // digits, are cut to their first six digits rather than the last six.
        default:
            hexString = hexString.substring(0, 6);
            break;
        }

        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "convertColorDecimalToHex", hexString); }
        return hexString;
    }
    
    /**
     * Converts a color from HSB values to hexadecimal RGB.
     * 
     * @param hue The color hue
     * @param saturation The color saturation
     * @param brightness The color brightness
     * @return The hexadecimal RGB color value
     */
    public static String convertColorHSBToHex(int hue, int saturation, int brightness)
    {

        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "convertColorHSBToHex", new Object[]{String.valueOf(hue), String.valueOf(saturation), String.valueOf(brightness)}); }

        int i;
        double h = hue / 360.0;
        double s = saturation / 100.0;
        double b = brightness / 100.0;

        if (h > 1.0)
        {
            // Hue wraps, so 360 degrees and above map back to red. Negative hue is not wrapped and
            // gives a negative sector.
            h = h % 1;
        }

        if (s > 1.0)
        {
            s = 1.0;
        }

        if (b > 1.0)
        {
            b = 1.0;
        }

        // Brightness scaled to 0..255 becomes the dominant channel value in every sector.
        i = (int) Math.floor(255 * b);

        int red = 0, green = 0, blue = 0;
        int p, q, t;
        String hexRed = "", hexGreen = "", hexBlue = "";

        // Zero saturation is grey, so all channels equal the brightness value.
        if (s == 0)
        {
            hexRed = Integer.toHexString(i);
            hexGreen = Integer.toHexString(i);
            hexBlue = Integer.toHexString(i);
        }
        else
        {
            double f;
            int sector;
            double ht = h * 6.0;
            // Sector 0..5 selects which 60-degree band of the colour wheel applies. f is the
            // position inside that band, from 0 to 1.
            sector = (int) Math.floor(ht);
            f = ht - sector;
            p = (int) Math.floor(i * (1 - s));
            q = (int) Math.floor(i * (1 - s * f));
            t = (int) Math.floor(i * (1 - s * (1 - f)));

            switch (sector)
            {
            case (0): 
            {
                red = i;
                green = t;
                blue = p;
                hexRed = Integer.toHexString(red);
                hexGreen = Integer.toHexString(green);
                hexBlue = Integer.toHexString(blue);
                break;
            }
            case (1): 
            {
                red = q;
                green = i;
                blue = p;
                hexRed = Integer.toHexString(red);
                hexGreen = Integer.toHexString(green);
                hexBlue = Integer.toHexString(blue);
                break;
            }

            case (2): 
            {
                red = p;
                green = i;
                blue = t;
                hexRed = Integer.toHexString(red);
                hexGreen = Integer.toHexString(green);
                hexBlue = Integer.toHexString(blue);
                break;
            }

            case (3): 
            {
                red = p;
                green = q;
                blue = i;
                hexRed = Integer.toHexString(red);
                hexGreen = Integer.toHexString(green);
                hexBlue = Integer.toHexString(blue);
                break;
            }

            case (4): 
            {
                red = t;
                green = p;
                blue = i;
                hexRed = Integer.toHexString(red);
                hexGreen = Integer.toHexString(green);
                hexBlue = Integer.toHexString(blue);
                break;
            }

            case (5): 
            {
                red = i;
                green = p;
                blue = q;
                hexRed = Integer.toHexString(red);
                hexGreen = Integer.toHexString(green);
                hexBlue = Integer.toHexString(blue);
                break;
            }
            // A sector outside 0..5 leaves all hex parts empty, so the method returns null.
            default:
            	break;
            } // end of switch
        }
        
        String retValue = null;
        // The method returns null unless all three channels were produced.
        if (hexRed.length() > 0 && hexGreen.length() > 0 && hexBlue.length() > 0)
        {
            // Each channel is padded to two digits. Example: 0x0a gives "0a".
            if (hexRed.length() < 2)
            {
                hexRed = "0" + hexRed;
            }
            if (hexGreen.length() < 2)
            {
                hexGreen = "0" + hexGreen;
            }
            if (hexBlue.length() < 2)
            {
                hexBlue = "0" + hexBlue;
            }
            
            retValue = hexRed + hexGreen + hexBlue;
        }
        

        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "convertColorHSBToHex", retValue); }
        return retValue;
    } // End convertColorHSBToHex


    /**
     * Converts a color from decimal RGB components to HSB values.
     * 
     * @param inRed The red component
     * @param inGreen The green component
     * @param inBlue The blue component
     * @return The hue [0..360], saturation [0..100] and brightness [0..100]
     */
    public static int[] convertColorRGBToHSB(int inRed, int inGreen, int inBlue)
    {
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "convertColorRGBToHSB", new Object[]
					{ String.valueOf(inRed), String.valueOf(inGreen), String.valueOf(inBlue) });			
		}

        int[] hsb = new int[] {0,0,0}; // a 3 element return value (H,S,B)
        
        double r = 0, g = 0, b = 0; // just for safe
        
        double hue = 0.0, s = 0.0, br = 0.0; // output values (where h is 0..1, s is 0..1, and br is 0..1)
        
        
        int max = inRed;
        
        if (inGreen > max) max = inGreen;
        if (inBlue > max) max = inBlue;
       
        int min = inRed;
        
        if (inGreen < min) min = inGreen;
        if (inBlue < min) min = inBlue;

        br = (double)max / 255; // brightness

        // Saturation is 0 for black (max of 0), which avoids dividing by zero.
        s = (max != 0) ? (((double)max-min)/max) : 0; // saturation
        
        
        if (s == 0)
        {
        	hue = 0;
        }
        else
        {
        	// delta is non-zero here because s is non-zero, which means max is not equal to min.
        	int delta = max-min;
        	
        	double rNorm = ((float)max - inRed)/delta;
        	double gNorm = ((float)max - inGreen)/delta;
        	double bNorm = ((float)max - inBlue)/delta;
        	
        	
        	// Hue is measured in sixths: 0 is based on red, 2 on green, and 4 on blue. Example:
        	// pure green (0,255,0) gives hue 2/6, which is 120 degrees.
        	if (inRed == max)
        	{
        		hue = bNorm-gNorm;
        	}
        	else if (inGreen == max)
        	{
        		hue = 2+rNorm-bNorm;
        	}
        	else
        	{
        		hue = 4+gNorm-rNorm;
        	}
        	
        	hue = hue/6;
        	// Negative hue from the red branch is wrapped into 0..1.
        	if (hue < 0) hue += 1;
        	
        }
        
        
        // Rounding can produce 360 for hues just below a full turn.
        hsb[0] = (int) (Math.round(hue*360)); // hue [0..360]
        hsb[1] = (int) (Math.round(s*100)); // saturation [0..100]
        hsb[2] = (int) (Math.round(br*100)); // brightness [0..100]

        
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "convertColorRGBToHSB", hsb);			
		}
        
        
        return hsb;
    } // End convertColorRGBToHSB

    /**
     * Converts a color from BGR to RGB by swapping the first and last byte.
     * 
     * @param colorValue The color to convert
     * @return The RGB color value
     */    
    public static String convertColorBGRtoRGB(String colorValue)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "convertColorBGRtoRGB", colorValue); }
        // Null is treated as black. Shorter strings throw StringIndexOutOfBoundsException.
        if(colorValue==null) colorValue ="000000";
        // Swaps the first and last two-digit pairs. Example: "112233" becomes "332211".
        String res1 = colorValue.substring(0, 2);
        String res2 = colorValue.substring(2, 4);
        String res3 = colorValue.substring(4, 6);
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "convertColorBGRtoRGB", res3+res2+res1); }
        return res3+res2+res1;
    }   
  
    /**
     * Converts a hexadecimal color into decimal color
     * @param colorValue Hex color (like 0xCCCC11 or #CCCC11)
     * @return The color value converted to its decimal representation.
     */
    public static String convertColorHexToDecimal(String colorValue)
    {
        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "convertColorHexToDecimal", colorValue); }

        String decimalRepresentationValue = null;

        try
        {
        	// Integer.decode accepts "0x", "0X" and "#" prefixes. Example: "#CCCC11" gives
        	// "13421585".
        	decimalRepresentationValue = Integer.decode(colorValue).toString();
        }
        catch (NumberFormatException nfe)
        {
            if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "convertColorHexToDecimal", null); }
            return null;
        }

        if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "convertColorHexToDecimal", decimalRepresentationValue); }
        return decimalRepresentationValue;
    }
    
    /**
     * Converts a color from decimal BGR to hexadecimal RGB.
     * 
     * @param colorDecimalBGR The BGR color to convert
     * @return The RGB color value
     */    
    public static String convertColorDecimalToRGB(String colorDecimalBGR)
    {
    	String retString = null;
    	
    	if (colorDecimalBGR == null)
    	{
    		return retString;
    	}
    	
    	int bgrValue = 0;
    	
        try
        {
        	// Parses the decimal BGR value. Unparseable input returns null.
        	bgrValue = Integer.parseInt(colorDecimalBGR);
        }
        catch (NumberFormatException nfe)
        {
        	// The value wasn't a parsable integer return null
            return retString;
        }
        
        retString = HTMLHelper.convertColorDecimalToRGB(bgrValue);
        
        return retString;
    }

    public static String convertColorDecimalToRGB(int bgrValue)
    {
		String retString = null;
		// Zero is returned directly as six zeros. The bit arithmetic below would also give
		// "000000", so this is only a shortcut.
		if (bgrValue==0)
		{
			retString="000000";
			return retString;
		}

		
		int byte1 = (bgrValue&0xFF);
		int byte2 = (bgrValue&0xFF00);
		// Dividing the masked value by 65536 shifts the high byte down to the low position.
		int byte3 = ((bgrValue&0xFF0000)/65536);
		
		// Swaps the low and high bytes and keeps the middle one in place. Example: BGR 0x0000FF
		// (255) gives 0xFF0000, which is "ff0000".
		int rgbValue = byte1*65536+byte2+byte3;
    	// Adding 0x1000000 forces a seventh hex digit, so dropping the first character always
    	// leaves exactly six zero-padded digits. Example: 0x00000A + 0x1000000 = "100000a", which
    	// becomes "00000a".
    	rgbValue +=16777216;
    	retString = Integer.toHexString(rgbValue);
    	retString = retString.substring(1);

        return retString;
    
    }    
    
    /**
    * This helper method replaces the ddqbo expression tags in the object name 
    * with their corresponding values. Replacement tag is processed directly (no need to go through attribute values)
    * 
    * @param objName The object name.
    * @param format The format ID.
    * @param context the application context.
    * @return The formatted object name.
    * @deprecated use ExpressionHelper.formatObjectInfoValue() instead
    */
   public static String formatObjectInfoValue(String objName, int format, String context)
   {
       if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "formatObjectInfoValue", new Object[]{objName, String.valueOf(format),context}); }
       String returnValue = ExpressionHelper.formatObjectInfoValue(objName, format,context);
       if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "formatObjectInfoValue" , returnValue); }
       return returnValue;
   }

   /**
    * This helper method replaces the formVal expression tags in the object name 
    * with their corresponding values.
    * Replacement tag is processed directly (no need to go through attribute values)
    * 
    * @param objStr The object's value string.
    * @param formValueStr The WebAttributeForm formValue().
    * @param format The format flags.
    * @param locale The locale.
    * @param context the application context.
    * @return The formatted object value.
    * @deprecated use ExpressionHelper.formatAttributeFormValue() instead
    */
    public static String formatAttributeFormValue(String objStr, String formValueStr, int format, String locale, String context)
    {
		if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "formatAttributeFormValue", new Object[]{objStr, formValueStr, String.valueOf(format), locale, context}); }
        String returnValue = ExpressionHelper.formatAttributeFormValue(objStr, formValueStr, format, locale, context);
		if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "formatAttributeFormValue", returnValue); }
        return returnValue;
    }
    
     /**
    * This method replaces the ddqbo expression tags in the default form name for an attribute
    * with their corresponding values.
    * @param boID The object ID.
    * @param context the application context.
    * @return The formatted object os string.
    * @deprecated use ExpressionHelper.formatObjectInfoValue() instead
    */
   public static String formatAttributeValue(String boID, String context)
   {
		if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "formatAttributeValue", new Object[]{boID, context}); }
        String returnValue = ExpressionHelper.formatObjectInfoValue(boID, 12, context);
		if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "formatAttributeValue", returnValue); }
        return returnValue;
   }
   

    /**
     * This method returns the name of the formnatted default form for the current attribute
     * based on the packed value of the default form.
     * @param packedForm The packed object form id.
     * @param context the application context.
     * @return The formatted default form name.
     * @deprecated use ExpressionHelper.formatAttributeFormDisplay() instead
     */
    public static String formatAttributeFormDisplay(String packedForm, String context)
    {
		if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "formatAttributeFormDisplay", new Object[]{packedForm, context}); }
        String returnValue = ExpressionHelper.formatAttributeFormDisplay(packedForm, context);
		if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "formatAttributeFormDisplay", returnValue); }
        return returnValue;
    }

    /**
     * This helper method replaces the expression tags for an attribute whith
     * a single default format in the string a basic value, name, id, DSS ID or GUID.
     * replacement tag is processed directly (no need to go through attribute values display ...)
     * 
     * @param objStr The object's value string.
     * @param format The format flags.
     * @param context the application context.
     * @return The formatted object os string.
     * @deprecated use ExpressionHelper.formatAttributeFormValueForSingleAttr() instead 
     */

    static public String formatAttributeFormValueForSingleAttr(String objStr, int format, String context)
    {
    	if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "formatAttributeFormValueForSingleAttr", new Object[]{objStr, String.valueOf(format), context}); }
        String returnValue = ExpressionHelper.formatAttributeFormValueForSingleAttr(objStr, format, context);
		if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "formatAttributeFormValueForSingleAttr", returnValue); }
        return returnValue;
    }
    
    /**
    * Builds a URL with the portable parameters for an event.
    * @param b The BeanContext object.
    * @return The request keys as URL parameters.
    */
   public static String getRequestKeysString(BeanContext b)
   {
       if (Log.logger.isLoggable(Level.FINE)) { Log.logger.entering(CLASS_NAME, "getRequestKeysString", b); }
       StringBuilder path = new StringBuilder();
       
       if (b instanceof AppContext)
       {
           RequestKeys keys = ((AppContext)b).getRequestKeys();
           if (keys != null)
           {
        	   // The first key is written without "&". Only the first value of each key is used.
        	   // Example: keys a=1 and b=2 give "a=1&b=2". Values are not URL-encoded here.
        	   if( keys.getNameCount() > 0)
        	   {
        		   // First parameter, without separator
				   String keyName = keys.getName(0);
            	   path.append(keyName);
            	   path.append("=");
            	   path.append(keys.getValue(keyName, 0));
        	   
        	   }
               for (int keyIndex = 1; keyIndex < keys.getNameCount(); keyIndex++)
               {
                   String key = keys.getName(keyIndex);
                   path.append("&");
                   path.append(key);
                   path.append("=");
                   path.append(keys.getValue(key, 0));
               }
           }
       }
       if (Log.logger.isLoggable(Level.FINE)) { Log.logger.exiting(CLASS_NAME, "getRequestKeysString", path); }
       return path.toString();
   }

   /**
    * Builds an input set with the hidden fields required for an event.
    * @param out The markup output stream.
    * @param indent The number of tabs to indent HTML code.
    * @param event The event to render.
    * @deprecated Use method that uses ParameterBuilder instead.
    */
   public static void generateHiddenInputsForEvent(MarkupOutput out, int indent, WebEvent event)
   {

	   ParameterBuilder pb = null;
		
	   if (event.getSource() != null && event.getSource().getBeanContext() != null &&
		   event.getSource().getBeanContext() instanceof AppContext)
	   {
		   ContainerServices cs = ((AppContext)event.getSource().getBeanContext()).getContainerServices();
		   if (cs != null)
			   pb = cs.newHiddenInputParameterBuilder();
	   }

	   HTMLHelper.generateHiddenInputsForEvent(out, pb, indent, event);
   }

   /**
    * Builds an input set with the hidden fields required for an event.
    * @param out The markup output stream.
    * @param pb The ParameterBuilder to use
    * @param indent The number of tabs to indent HTML code.
    * @param event The event to render.
    */
   public static void generateHiddenInputsForEvent(MarkupOutput out, ParameterBuilder pb, int indent, WebEvent event)
   {
	   	HTMLHelper.generateHiddenInputsForEvent(out, pb, indent, event, false, 0);
   }

   /**
    * Builds an input set with the hidden fields required for an event.
    * @param out The markup output stream.
    * @param indent The number of tabs to indent HTML code.
    * @param event The event to render.
    * @param saveState Whether the state of the containing bean needs to be set
    * explicitly in the navigation link.
    * @deprecated Use method that uses ParameterBuilder instead.
    */
   public static void generateHiddenInputsForEvent(MarkupOutput out, int indent, WebEvent event, boolean saveState)
   {
		ParameterBuilder pb = null;
		if(event != null)
		{
			if (event.getSource() != null && event.getSource().getBeanContext() != null &&
				event.getSource().getBeanContext() instanceof AppContext)
			{
				ContainerServices cs = ((AppContext)event.getSource().getBeanContext()).getContainerServices();
				if (cs != null)
					pb = cs.newHiddenInputParameterBuilder();
			}
		}
		HTMLHelper.generateHiddenInputsForEvent(out, pb, indent, event, saveState);
   }

   /**
    * Builds an input set with the hidden fields required for an event.
    * @param out The markup output stream.
    * @param pb The ParameterBuilder to use
    * @param indent The number of tabs to indent HTML code.
    * @param event The event to render.
    * @param saveState Whether the state of the containing bean needs to be set
    * explicitly in the navigation link.
    */
   public static void generateHiddenInputsForEvent(MarkupOutput out, ParameterBuilder pb, int indent, WebEvent event, boolean saveState)
   {
   		HTMLHelper.generateHiddenInputsForEvent(out, pb, indent, event, saveState, 0);
   }

   /**
    * Builds an input set with the hidden fields required for an event.
    * @param out The markup output stream.
    * @param indent The number of tabs to indent HTML code.
    * @param event The event to render.
    * @param saveState Whether the state of the containing bean needs to be set
    * explicitly in the navigation link.
    * @param addtlArgs Whether additional event arguments will be appended
    * @deprecated Use method that uses ParameterBuilder instead.
    */
   public static void generateHiddenInputsForEvent(MarkupOutput out, int indent, WebEvent event, boolean saveState, int addtlArgs)
   {
   	   ParameterBuilder pb = null;
	
	   // Null events are ignored here. Other overloads without this check dereference the event.
	   if (event == null)
		   return;

	   if (event.getSource() != null && event.getSource().getBeanContext() != null &&
		   event.getSource().getBeanContext() instanceof AppContext)
	   {
		   ContainerServices cs = ((AppContext)event.getSource().getBeanContext()).getContainerServices();
		   if (cs != null)
			   pb = cs.newHiddenInputParameterBuilder();
	   }

	   HTMLHelper.generateHiddenInputsForEvent(out, pb, indent, event, saveState, addtlArgs);
   }

   /**
    * Builds an input set with the hidden fields required for an event.
    * @param out The markup output stream.
    * @param pb The ParameterBuilder to use
    * @param indent The number of tabs to indent HTML code.
    * @param event The event to render.
    * @param saveState Whether the state of the containing bean needs to be set
    * explicitly in the navigation link.
    * @param addtlArgs Whether additional event arguments will be appended
    */
   public static void generateHiddenInputsForEvent(MarkupOutput out, ParameterBuilder pb, int indent, WebEvent event, boolean saveState, int addtlArgs)
   {
   		HTMLHelper.generateHiddenInputsForEvent(out, pb, indent, event, saveState, addtlArgs, true);
   }
   /**
    * Builds an input set with the hidden fields required for an event.
    * 
    * @param out The markup output stream.
    * @param pb The ParameterBuilder to use
    * @param indent The number of tabs to indent HTML code.
    * @param event The event to render.
    * @param saveState Whether the state of the containing bean needs to be set
    *          explicitly in the navigation link.
    * @param addtlArgs Whether additional event arguments will be appended
    * @param features Whether including features should be included in the links
    */
   public static void generateHiddenInputsForEvent(MarkupOutput out, ParameterBuilder pb, int indent, WebEvent event, boolean saveState, int addtlArgs, boolean features)
   	{
   	if (event != null)
   	    {
   		HTMLHelper.generateIndent(out, indent);
   		int flags;
   		// Flag values 352 and 864 differ by 0x200. Clearing 0x200 below drops features, so
   		// saveState already implies no features flag.
   		if (saveState)
   		    flags = 352;
   		else
   		    flags = 864;
   		
   		if(!features)
   		{
   			// Drop the features flag
   			flags = flags & (~0x200);
		}		
   		
		   if (pb != null)
		   {
			   pb.addEventInfo(event, flags, addtlArgs);
			   if (saveState) 
			   {
				   // Add parent's state
                   WebComponent target = event.getSource().getRoot();
                   pb.addParameter(target.getName(), ((RequestPersistable)target).saveState(0));

			   }
			   out.append(pb.toString());
		   }
		   else
		   {
			   // Without a builder, the event renders its own hidden inputs with flag set 11 or 3.
			   if (saveState)
				   out.append(event.getHiddenInputs(11, addtlArgs));
			   else
				   out.append(event.getHiddenInputs(3, addtlArgs));
		   }
	    }
   	}
   
   /**
    * Builds an input set with the hidden fields required for each event in a list
    * of events.
    * @param out The markup output stream.
    * @param indent The number of tabs to indent HTML code.
    * @param eventList The ArrayList of events to render.
    * @param saveState Whether the state of the containing bean needs to be set
    * explicitly in the navigation link.
    * @param addtlArgs Whether additional event arguments will be appended
    * @deprecated Use method that uses ParameterBuilder instead.
    */
   public static void generateHiddenInputsForEventList(MarkupOutput out, int indent, ArrayList eventList, boolean saveState, int addtlArgs)
   	{
   		HTMLHelper.generateHiddenInputsForEventList(out, null, indent, eventList, saveState, addtlArgs, null);
   	}

   /**
    * Builds an input set with the hidden fields required for each event in a list
    * of events.
    * @param out The markup output stream.
    * @param indent The number of tabs to indent HTML code.
    * @param eventList The ArrayList of events to render.
    * @param saveState Whether the state of the containing bean needs to be set
    * explicitly in the navigation link.
    * @deprecated Use method that uses ParameterBuilder/NamespaceEncoder instead.
    */
   public static void generateHiddenInputsForEventList(MarkupOutput out, int indent, ArrayList eventList, boolean saveState)
   	{
   		HTMLHelper.generateHiddenInputsForEventList(out, null, indent, eventList, saveState, null);
   	}

   /**
    * Builds an input set with the hidden fields required for each event in a list
    * of events.
    * @param out The markup output stream.
    * @param indent The number of tabs to indent HTML code.
    * @param eventList The ArrayList of events to render.
    * @deprecated Use method that uses ParameterBuilder/NamespaceEncoder instead.
    */
   public static void generateHiddenInputsForEventList(MarkupOutput out, int indent, ArrayList eventList)
   	{
   		HTMLHelper.generateHiddenInputsForEventList(out, null, indent, eventList, null);
	}
   
   /**
    * Builds an input set with the hidden fields required for each event in a list
    * of events.
    * @param out The markup output stream.
    * @param cs The container services object for use in the ParameterBuilder
    * @param indent The number of tabs to indent HTML code.
    * @param eventList The ArrayList of events to render.
    * @param saveState Whether the state of the containing bean needs to be set
    * explicitly in the navigation link.
    * @param addtlArgs Whether additional event arguments will be appended
    * @param encoder The namespace encoder to use
    */
   public static void generateHiddenInputsForEventList(MarkupOutput out, ContainerServices cs, int indent, ArrayList eventList, boolean saveState, int addtlArgs, NamespaceEncoder encoder){   	
   	// Only the first event honours saveState. Every later event is always rendered with saveState
   	// true.
   	if(eventList.size() > 0)
   	{
   		if(cs != null)
   			HTMLHelper.generateHiddenInputsForEvent(out, cs.newHiddenInputParameterBuilder(), indent, (WebEvent)eventList.get(0), saveState, addtlArgs);
   		else
   			HTMLHelper.generateHiddenInputsForEvent(out, indent, (WebEvent)eventList.get(0), saveState, addtlArgs);
   	}
   	for(int i=1; i<eventList.size(); i++)
   	{
   		if(cs != null)
			HTMLHelper.generateHiddenInputsForEvent(out, cs.newHiddenInputParameterBuilder(), indent, (WebEvent)eventList.get(i), true, addtlArgs);
		else
			HTMLHelper.generateHiddenInputsForEvent(out, indent, (WebEvent)eventList.get(i), true, addtlArgs);
   	}
   	// add event order input - needed for proper order on events processing
   	HTMLHelper.generateEventOrderForList( out, eventList, encoder); 
   }

   /**
    * Generates/adds the hidden input for events order.
    * @param out
    * @param eventList
    * @param encoder
    */
   public static void generateEventOrderForList(MarkupOutput out, ArrayList eventList, NamespaceEncoder encoder)
	{
	   if (eventList.size() > 0)
	   {  
		   StringBuilder eventsOrder = new StringBuilder();
		   for (int i=0; i < eventList.size(); i++)
		   {
			   WebEvent event = (WebEvent)eventList.get(i);
			   if (event != null)
			   	{
				   	eventsOrder.append(String.valueOf(event.getID()));
				   	// A null event at the end of the list leaves a trailing comma after the
				   	// previous ID.
				   	if (i < eventList.size() - 1)
				   	{
				   		eventsOrder.append(",");
				   	}
			   	}
		   }
		   InputTag tag = (InputTag)HTMLHelper.newInputHidden(ServletEvent.URL_EVENT_ORDER_NAME, 
				  eventsOrder.toString(), encoder);  
		   tag.render(out);
	   }
	}

   /**
    * Builds an input set with the hidden fields required for each event in a list
    * of events.
    * @param out The markup output stream.
    * @param cs The container services object for use in the ParameterBuilder
    * @param indent The number of tabs to indent HTML code.
    * @param eventList The ArrayList of events to render.
    * @param saveState Whether the state of the containing bean needs to be set
    * explicitly in the navigation link.
    * @param encoder The namespace encoder to use
    */
   public static void generateHiddenInputsForEventList(MarkupOutput out, ContainerServices cs, int indent, ArrayList eventList, boolean saveState, NamespaceEncoder encoder)
   	{
	   HTMLHelper.generateHiddenInputsForEventList(out, cs, indent, eventList, saveState, 0, encoder);
   	}

   
   /**
    * Builds an input set with the hidden fields required for each event in a list
    * of events.
    * @param out The markup output stream.
    * @param cs The container services object for use in the ParameterBuilder
    * @param indent The number of tabs to indent HTML code.
    * @param eventList The ArrayList of events to render.
    * @param encoder The namespace encoder to use
    */
   public static void generateHiddenInputsForEventList(MarkupOutput out, ContainerServices cs, int indent, ArrayList eventList, NamespaceEncoder encoder)
   {
	   HTMLHelper.generateHiddenInputsForEventList(out, cs, indent, eventList, false, 
			   0, encoder);   	
   }

   /**
    * Gets the webVersion hash code for refreshing static files -- such as JavaScript on the browser side ..
    * This member should be called as appVersion application pref is not defined.
    * 
    * @param ac
    *            Context
    */
   public static String getWebVersionHashCode(AppContext ac)
   {   
       WebIServerSession iss = null;
       String hashCode = null;

       if (ac != null)
       {
           // Falls back to a new session from the factory when there is no active session.
           iss = ac.getAppSessionManager().getActiveSession();
       }
       
       if (iss == null)
       {
           iss = WebObjectsFactory.getInstance().getIServerSession();
       }              

       // The version string's hashCode is used as a cache-busting token, so it changes whenever
       // the web version changes.
       hashCode = String.valueOf(iss.getWebVersion().hashCode());   

       return hashCode;                
   }
  
   /**
    * Gets the application version from the "appVersion" system default preference.
    * Returns an empty string if the preferences are not available.
    */
   public static String getAppVersion()
   {
	 String appVersion = "";
     PreferencesMgr prefMgr = PreferencesMgr.getInstance();
	 if (prefMgr != null)
	 {
	     try
	     {
	   	  Preferences prefs = prefMgr.getSysDefaultPreferences();
	      // Returns empty when there are no preferences. The value itself can still be null if the
	      // preference is missing.
	      if( prefs == null) return "";
	      appVersion = prefs.getValue("appVersion");	    	  
	     }
	     catch(PreferencesException pe)
	     {
	         // Do nothing return empty string
	     }
      }
	  return appVersion;	  	  
   }
   
   /**
    * Returns the application version in the format of "&apv=[appVersion]" if it is defined.
    * If it is not defined, then it returns empty string "".
    *                
    */
   private static  String getAppVersionAsUrlParam()
   {
	  String apv = getAppVersion();
	  if(StringUtils.isNotEmpty(apv))
	  {
	 	 return "&apv=" + apv; 	  
	  }
	  else
	  {
		  return "";
	  }       
   }
      
   /**
    * Gets the given resource path with the webVersion hash code, unless the
    * current page has the pages rendering debug flag set. If the resource is a
    * plugin, then "&apv=[AppVersion]" is added to the end.
    * The output appears as path/xxx.js?v=[hashCode], the plugin resource would appear as
    * path/xxx.js?v=[hashCode]&apv=[AppVersion]
    * "hashCode" comes from web version on the server side.
    * This allows to force re-loading static files when webVersion have been changed.
    * 
    * @param relativePath
    *            Incomplete resource relative path (with forward slashes)
    * @param ac
    *            Application context
    * @return The resource path with the version parameters.
    */
   public static String getResourcePathWithVersion(String relativePath, AppContext ac)
   {
     StringBuilder buf = new StringBuilder();
     buf.append(relativePath);       
     if (ac != null)
     {                   
       PageComponent p = ac.getCurrentPage();
       if (p != null)
       {
         // Debug flag 0x20 disables versioning, so resources load by their bare path.
         if((p.getDebugFlags() & 0x20) == 0)
         {
            buf.append("?v=").append(getWebVersionHashCode(ac));
            // The plugin check runs on the path with "?v=" already appended, which still contains
            // "plugins/" when the bare path does.
            buf.append(
                    isPluginResource(buf.toString())
                            ? getAppVersionAsUrlParam()
                            : "");
         }
       }                
     }
     return buf.toString();
   }
    
   /**
    * IsPluginResource determines whether plugins/, which are shared with external universe, is part of the resource path.
    * @param relativePath
    * @return true if the path is part of plugins/, false otherwise.
    */
   public static boolean isPluginResource(String relativePath)
   {
	   return relativePath.indexOf("plugins/") >= 0;
   }
   
   public static void appendScriptTag(MarkupOutput out, AppContext ac, String relativePath)
   {
     Tag scriptJs = TagsFactory.getInstance().newScriptTag();
     scriptJs.setAttribute("src", getResourcePathWithVersion(relativePath, ac));
     // Empty comment so the script element always has content
     scriptJs.getContent().append("<!-- -->");
     scriptJs.render(out);     
   }
   
   public static void appendStyleLinkTag(MarkupOutput out, AppContext ac, String relativePath)
   {           
     Tag tagLnkCss = TagsFactory.getInstance().newTag("link");
     tagLnkCss.setAttribute("rel", "stylesheet");
     tagLnkCss.setAttribute("type", "text/css");
     tagLnkCss.setAttribute("href", getResourcePathWithVersion(relativePath, ac));      
     tagLnkCss.render(out);          
   }
   
   /**
    * DHTML version should keep dynamically imported objects up-to-date
    * @param out
    * @param ac
    * @param path
    * @param scriptId
    */
   public static void generateDynamicScript(MarkupOutput out, AppContext ac, String path, String scriptId)
   {
     String jsPath = path;
     StringBuilder buff;
     // Always uses a factory session for the version hash, unlike getWebVersionHashCode, which
     // prefers the active session.
     String packedWebVersionHashCode = String.valueOf(WebObjectsFactory.getInstance().getIServerSession().getWebVersion().hashCode());
     String resourceFolderPath;
     if (ac != null && !jsPath.startsWith("http://"))
     {
       resourceFolderPath = ac.getResourcesFolder("JavaScript"); 
       if (!jsPath.startsWith(resourceFolderPath))
       {         
         jsPath = resourceFolderPath + jsPath;
       }         
     }
     if (ac != null &&
    		 ac.getFeatures() != null &&
    		 ac.getFeatures().isFeatureAvailable("dhtml"))
     {
       PageComponent currPage = ac.getCurrentPage();
       // Resource manager mode 0 lets the page load the file itself. Otherwise an inline loader is
       // emitted and only runs if insertDynamicScript is defined on the page.
       if ( (currPage != null) &&
            (currPage.getResourceManagerMode() == 0) )
       {          
         currPage.getResourceManager().addScriptFile(jsPath, false);
       }
       else
       {
         buff = new StringBuilder();
         buff.append("<script id=\"").append(scriptId + "_js");      
         buff.append("\" name=\"").append(scriptId + "_js");
         buff.append("\" language=\"javascript\"></script>");              
         buff.append("<script language=\"javascript\">\n");
         buff.append("if (typeof(insertDynamicScript) != 'undefined') {\n");
         buff.append("insertDynamicScript('");
         buff.append(scriptId).append("', '");
         buff.append(jsPath + "?v=" + packedWebVersionHashCode + HTMLHelper.getAppVersionAsUrlParam());
         buff.append("');}");
         buff.append("</script>");
         out.append(buff.toString());
       }
     }
     else
     {
    	 appendScriptTag(out, ac, jsPath);
     }
   }
   

   
   public static boolean isDefaultPreferenceValue(String preferenceName, String defaultVal)
   {
       // Returns true when the preferences cannot be read, and false when the value is missing or
       // differs.
       boolean isDefVal = true;
       try
       {
           Preferences resultPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
           String prefVal = resultPrefs.getValue(preferenceName);
           
           if (prefVal != null && prefVal.equals(defaultVal))
           {
               isDefVal = true;
           }
           else
           {
               isDefVal = false;    
           }
       } 
       catch (PreferencesException pexp)
       {
    	   // Return the default result
       } catch(IllegalArgumentException iae)
       {
    	   // Log the exception then continue
    	   Log.logger.logp(Level.SEVERE, CLASS_NAME, "isDefaultPreferenceValue", "EXCEPTION", iae);
       }
       return isDefVal;
   }
   
   /**
    * Transforms the specified document using an external XSL and returns the result in a string.
    * 
    * @param cacheId
    *            Passed down to the cache to identify the document
    * @param locale
    *            Locale for the cache
    * @param doc
    *            Document to be transformed
    * @param xsltPath
    *            Path to the stylesheet (external to the document)
    * @return Document in string format -- or empty string in case of error
    */
   private static String transformDocument(String cacheId, String locale, Document doc, String xsltPath)
   {
       String strRet = null;

       // Get resource object from the application resource cache
       strRet = ResourceCacheManager.getInstance().getResourceObjectString(cacheId, "", locale);
       
       // Object was not in the cache, so create a new one
       if (strRet == null || strRet.length() == 0)
       {
           // Get the resource stylesheet object
           Document styleDoc = ResourceCacheManager.getInstance().getResourceObjectDocument(xsltPath);
           if (styleDoc == null)
           {
               Log.logger.logp(Level.SEVERE, CLASS_NAME, "transformDocument", "File '" + xsltPath + "' not found.");
           }
           else
           {            
               // Transform the document using an external Xsl
               try(StringWriter writer = new StringWriter()) {
                   StreamResult result = new StreamResult(writer);
                   XMLUtils.newInstance().transform(doc, styleDoc, result);
                   // Remove the xml declaration from the transformed output
                   StringBuilder tmpXML = new StringBuilder();
                   try (StringReader strReader = new StringReader(writer.toString());
                        BufferedReader bufReader = new BufferedReader(strReader)) {
                       String line;
                       while ((line = bufReader.readLine()) != null)
                       {
                           // Drops every line starting with "<?xml", so the output can be embedded
                           // inside an existing page.
                           if (!line.startsWith("<?xml"))
                           {
                               tmpXML.append(line);
                               tmpXML.append("\n");
                           }
                       }
                       strRet = tmpXML.toString();
                       // Store Resource Object
                       ResourceCacheManager.getInstance().storeResourceObject(cacheId, "", locale, strRet);
                   }
               }
               catch (TransformerException e)
               {
                   Log.logger.logp(Level.SEVERE, CLASS_NAME, "transformDocument", "EXCEPTION", e);
                   strRet = "";
               } catch (IOException e) {
                   Log.logger.logp(Level.SEVERE, CLASS_NAME, "transformDocument", "EXCEPTION", e);
                   strRet = "";
               }
           }
       }
       return strRet;
   }
   
   /**
    * Builds an instance of the ParameterBuilder with our application context values.
    * @param context 	The context to copy the values from.
    * @return			A new ParameterBuilder built from our context values.
    */
   protected static ParameterBuilder newURIBuilder( AppContext context )
   	{
   		if( context == null )
   			return null;
   		ContainerServices cs = context.getContainerServices();
   		if( cs == null )
   			return null;
   	    		
	   return cs.newURIParameterBuilder();
   	}
   
   /*
    * Tags factory for constructing the common form element tags
    */
   
   public static ImageTag newImageTag(String src, String width, String height, String alt)
   {
	   ImageTag img = TagsFactory.getInstance().newImageTag();
	   if(src != null)
		   img.setSrc(src);
	   if(width != null)
		   img.setWidth(width);
	   if(height != null)
		   img.setHeight(height);
	   if(alt != null)
		   img.setAlt(alt);
	   return img;  
   }
   
   public static InputTag newInputText(String id, String value, String size, String maxlength, NamespaceEncoder encoder)
   {
	   InputTag tag = TagsFactory.getInstance().newInputTextTag();
       tag.setAttribute("id", id);
       if(encoder == null) tag.setAttribute("name", id);
       else tag.setAttribute("name", encoder.encodeName(id));
       tag.setValue(value);
       if(size != null && size.length() > 0)
       {
   	       tag.setAttribute("size", size);
       }
       if(maxlength != null && maxlength.length() > 0)
       {
   	       tag.setAttribute("maxlength", maxlength);
       }
       return tag;
   }
   
   /**
    * Creates a new InputNumber tag. Should only be rendered on supported browsers.
    * 
    * @param id			ID for the tag
    * @param value		Initial value
    * @param min		Value of the minimum number
    * @param max		Value of the maximum number
    * @param encoder	Encoder to use for namespacing
    * @return			The input number tag
    */
   public static InputTag newInputNumber(String id, String value, String min, String max, NamespaceEncoder encoder)
   {
	   InputTag tag = TagsFactory.getInstance().newInputNumberTag();
       tag.setAttribute("id", id);
       if(encoder == null) tag.setAttribute("name", id);
       else tag.setAttribute("name", encoder.encodeName(id));
       tag.setValue(value);
       if(min != null && min.length() > 0)
       {
   	       tag.setAttribute("min", min);
       }
       if(max != null && max.length() > 0)
       {
   	       tag.setAttribute("max", max);
       }
       return tag;
   }
      
   public static InputTag newInputSubmit(String id, String value,NamespaceEncoder encoder)
   {
	   InputTag tag = TagsFactory.getInstance().newInputSubmitTag();
	   tag.setAttribute("id", id);
       if(encoder == null) tag.setAttribute("name", id);
       else tag.setAttribute("name", encoder.encodeName(id));
       tag.setValue(value);
       return tag;
   }
   
   public static InputTag newInputRadio(String id, String name, String value, boolean isChecked,NamespaceEncoder encoder)
   {
       InputTag tag = TagsFactory.getInstance().newInputRadioTag();
       tag.setAttribute("id", id);
       if(encoder == null) tag.setAttribute("name", name);
       else tag.setAttribute("name", encoder.encodeName(name));  	   
       tag.setValue(value);
       if(isChecked) tag.setAttribute("checked", "1");
       return tag;
   }   
   
   public static InputTag newInputRadio(String name, String value, boolean isChecked,NamespaceEncoder encoder)
   {
	   // The name doubles as the id.
	   return newInputRadio(name, name, value, isChecked, encoder);
   }
   
   public static String generateJavaScriptMethodCall(String funcName, String[] params, boolean returnVal, int thisIndex)
   {
	   StringBuilder jsCall = new StringBuilder();
	   if(returnVal == true) jsCall.append("return ");
	   jsCall.append(funcName).append("(");
	   if (params!=null)
	   {
		   for (int i = 0;  i < params.length; i++)
		   {
			   // "this" is inserted before the parameter at thisIndex, unquoted. Example: f,
			   // {"a"}, index 0 gives f(this, 'a');. Parameters are wrapped in single quotes
			   // without escaping.
			   if (thisIndex==i)
			   {
				   jsCall.append("this").append(", ");
			   }				   
			   jsCall.append("'").append(params[i]).append("'");
			   if(i+1 < params.length) jsCall.append(", ");
		   }
	   }
	   else if(thisIndex==0){
		   jsCall.append("this");
	   }
	   
	   jsCall.append(");");
	   return jsCall.toString();
   }
   
   
   public static InputTag newInputCheck(String id, String value, boolean isChecked, NamespaceEncoder encoder)
   {
       InputTag tag = TagsFactory.getInstance().newInputCheckTag();
       tag.setAttribute("id", id);
       if(encoder == null) tag.setAttribute("name", id);
       else tag.setAttribute("name", encoder.encodeName(id));
       tag.setValue(value);
       if(isChecked) tag.setAttribute("checked", "1");
       return tag;
   }
   
   public static InputTag newInputHidden(String id, String value, NamespaceEncoder encoder)
   {
       InputTag tag = TagsFactory.getInstance().newInputHiddenTag();
       tag.setAttribute("id", id);
       if(encoder == null) tag.setAttribute("name", id);
       else tag.setAttribute("name", encoder.encodeName(id));
       tag.setValue(value);
       return tag;
   }
   
   public static InputTag newInputImage(String id, String src, String width, String height, String title, NamespaceEncoder encoder)
   {
	   InputTag tag = TagsFactory.getInstance().newInputImageTag();
	   tag.setAttribute("id", id);
       if(encoder == null) tag.setAttribute("name", id);
       else tag.setAttribute("name", encoder.encodeName(id));
	   tag.setAttribute("src", src);
	   
	   if(width != null && width.length() > 0)
	   {
		   tag.setAttribute("width", width);
	   }
	   if(height != null && height.length() > 0)
	   {
		   tag.setAttribute("height", height);
	   }
	   if(title != null && title.length() > 0)
	   {
		   tag.setTitle(title);
	   }
	   return tag;
   }
   
   /**
    * Gets the address of the Office installation page.
    * @return Newly formed URL
    * @deprecated Use {@link #getOfficeLink(AppContext)} instead.
    */
   @Deprecated
   public static String getOfficeLink()
   {
	   return getOfficeLink(null);
   }
   
   /**
    * Gets the address of the Office installation page. It is composed by the Office
    * location from the preferences (or the office properties file) and the
    * installation page, optionally under a locale specific folder.
    * @return Newly formed URL
    */
   public static String getOfficeLink(AppContext ac)
   {
       String sURL = "";
       String sPath;
       Preferences resultPrefs = null;
       try
       {
           resultPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
       } catch (PreferencesException pexp)
       {
           Log.logger.logp(Level.WARNING, CLASS_NAME, "getOfficeLink", "System default preferences not found.", pexp);
       }
       
       if (resultPrefs != null)
       {
           // Get the Office URL
           sURL = resultPrefs.getValue("officeLocation");
           // Falls back to the "url" entry of office.properties when the officeLocation preference
           // is empty.
           if (StringUtils.isEmpty(sURL))
           {
                // Lets try getting the office link off the properites files:
               Properties properties = PropertiesCache.getProperties(OFFICE_PROPERTIES_FILE);
               if (properties != null)
               {
                   try
                   {
                       sURL = properties.getProperty("url", "");
                   } catch (MissingResourceException mre) {
                       Log.logger.logp(Level.WARNING, CLASS_NAME, "getOfficeLink", "RalreRix Office URL not defined", mre);
                   }
               }
           }
           
           // Get the Third Path
           String sAppend = resultPrefs.getValue("appendLocalePath");
           // The install page is appended only when appendLocalePath is set. With "1", a Lang_<id>
           // folder is inserted. A slash is added only when the URL lacks a trailing one.
           if (sAppend != null)
           {
               // Get path depending on locale
               if (sAppend.equalsIgnoreCase("1")) 
               {
                   // ac must be non-null here. The no-argument overload passes null.
                   String localeId = getLocaleId(ac);
                   
                   sPath = sURL.endsWith("/") ? "Lang_" + localeId + "/officeinstall.htm"
                           : "/Lang_" + localeId + "/officeinstall.htm";
                   sURL += sPath;
               } 
               else 
               {
                   sPath = sURL.endsWith("/") ? "officeinstall.htm"
                           : "/officeinstall.htm";
                   sURL += sPath;
               }
           }
       }
       
       return sURL;        
   }

   @Deprecated
   public static String getQuickSymbolImageSource(int symbol) {
	   return EnumQuickSymbol.get(symbol).getImageSource();
	}

	static String getQuickSymbolImageSourceLegacy(int symbol) {
      String src = "";
      switch (symbol)
      {
      case 1 :
          src = "blackCircle.gif";
          break;
      case 2 :
          src = "blackSquare.gif";
          break;
      case 3 :
          src = "lozenge.gif";
          break;
      case 4 :
          src = "blackDiamond.gif";
          break;
      case 5 :
          src = "inkBlot.gif";
          break;
      case 6 :
          src = "wheelOfDharma.gif";
          break;
      case 7 :
          src = "blackFlorette.gif";
          break;
      case 8 :
          src = "placeInterestSign.gif";
          break;
      case 9 :
          src = "heavyCheck.gif";
          break;
      case 10 :
          src = "heavyBallot.gif";
          break;
      case 29 :
          src = "RightArrow.gif";
          break;
      case 30 :
        src = "UpArrow.gif";
        break;
      case 31 :
        src = "DownArrow.gif";
        break;
      }
      return src;
  }
   
	/**
    * Renders a quick symbol contained in a string, either as a Wingdings
    * character or as a Unicode character reference.
    * 
    * @param out The markup output stream.
    * @param symbol The string whose first character is the symbol.
    * @param isWingdings Whether to render the symbol with the Wingdings font.
    */
	@Deprecated
	public static void renderQuickSymbolforText(  MarkupOutput out,
	                                              String symbol, 
	                                              boolean isWingdings )
	{
	  if (isWingdings == true)
	  {
	    out.append( "<font face=\"Wingdings\">" );
	    out.append( symbol );
	    out.append( "</font>" );
	  }
	  else
	  {
	    // symbol must be non-empty. Only its first character is rendered, as a numeric character
	    // reference.
	    char[] symbolArr = symbol.toCharArray();
	    out.append( "&#" );
      out.append( getQuickSymbolUnicodeByChar(symbolArr[0]) );
      out.append( ";" );
	  }
	}
   
   @Deprecated 
   public static String getQuickSymbolString(int symbol)
   {
	  return EnumQuickSymbol.get(symbol).getWingdingsString();
   }
   
   static String getQuickSymbolStringLegacy(int symbol)
   {
      String uCode = "";
      int newCharCode = 0;
      switch (symbol)
      {
      case 1 :
          newCharCode = 108;
          break;
      case 2 :
          newCharCode = 110;
          break;
      case 3 :
          newCharCode = 116;
          break;
      case 4 :
          newCharCode = 117;
          break;
      case 5 :
          newCharCode = 83;
          break;
      case 6 :
          newCharCode = 93;
          break;
      case 7 :
          newCharCode = 124;
          break;
      case 8 :
          newCharCode = 122;
          break;
      case 9 :
          // Cases 9 and 10 use the symbol number itself as the character code, which makes them
          // the tab and newline characters. This matches the '\t' and '\n' cases in
          // getQuickSymbolUnicodeByCharLegacy.
          newCharCode = symbol;
          break;
      case 10 :
          newCharCode = symbol;
          break;
      case 29 :
          newCharCode = 232;
          break;
      case 30 :
        newCharCode = 233;
        break;
      case 31 :
        newCharCode = 234;
        break;
      }
      // Unknown symbols produce the character with code 0.
      uCode = String.valueOf((char) newCharCode);
      return uCode;
  }
   
	/**
	 * Gets the Unicode code point of a quick symbol as a decimal string.
	 * 
	 * @param symbol
	 * @return
	 */
	@Deprecated
	public static String getQuickSymbolUnicode(int symbol) {
		return EnumQuickSymbol.get(symbol).getUnicodeString();
	}

	@Deprecated
	static String getQuickSymbolUnicodeLegacy(int symbol) {
		String uCode = "0";
		switch (symbol) {
		case 1:
			uCode = "9679";
			break;
		case 2:
			uCode = "9632";
			break;
		case 3:
			uCode = "9830";
			break;
		case 4:
			uCode = "9670";
			break;
		case 5:
			uCode = "10070";
			break;
		case 6:
			uCode = "9784";
			break;
		case 7:
			uCode = "10047";
			break;
		case 8:
			uCode = "8984";
			break;
		case 9:
			uCode = "10003";
			break;
		case 10:
			uCode = "10007";
			break;
		case 29:
			uCode = "8680";
			break;
		case 30:
			uCode = "8679";
			break;
		case 31:
			uCode = "8681";
			break;
		}
		return uCode;
	}
   
   
   /**
    * Gets the Unicode code point, as a decimal string, of a Wingdings character.
    * @param charWING The Wingdings character.
    */
    @Deprecated
    static public String getQuickSymbolUnicodeByChar(char charWING)
    {
    	return EnumQuickSymbol.get(charWING).getUnicodeString();
    }    

    @Deprecated
    static String getQuickSymbolUnicodeByCharLegacy(char charWING)
    {
       String uCode = "0";
       switch (charWING)
       {
       case 'l' :
           uCode = "9679";
           break;
       case 'n' :
           uCode = "9632";
           break;
       case 't' :
           uCode = "9830";
           break;
       case 'u' :
           uCode = "9670";
           break;
       case 'S' :
           uCode = "10070";
           break;
       case ']' :
           uCode = "9784";
           break;
       case '|' :
           uCode = "10047";
           break;
       case 'z' :
           uCode = "8984";
           break;
       case '\t' :
           uCode = "10003";
           break;
       case '\n' :
           uCode = "10007";
           break;
       case '\u00e8' :
           uCode = "8680";
           break;
       case '\u00e9' :
           uCode = "8679";
           break;
       case '\u00ea' :
           uCode = "8681";
           break;
       }
       return uCode;
    }    
    
    public static String computeTextboxSize(String value, int max)
    {

        // Size grows with the value length but never drops below 8 and never exceeds max. Example:
        // "abc" with max 20 gives "8", and a 30-character value gives "20". A max under 8 wins.
        int size = MIN_TEXT_BOX_SIZE;

        if( value != null && value.length() >= MIN_TEXT_BOX_SIZE )
        {
            size = value.length();
        }

        return String.valueOf(Math.min( size, max ));    
    }

    /**
     * Maps the browser locale id of the context to the locale id used for the
     * Office installation page.
     * 
     * @param ac The current application context.
     * @return The mapped locale id.
     */
    private static String getLocaleId(AppContext ac)
    {
    	// Some browser locale ids map to another id, and a few map to 1033. Unlisted ids pass
    	// through unchanged.
    	String languageId = ac.getBrowserLocaleId();
        if ("2064".equals(languageId))
        {
            return "1040";
        } else if ("4108".equals(languageId))
        {
            return "1036";
        } else if ("2055".equals(languageId))
        {
            return "1031";
        } else if ("1030".equals(languageId) || 
        		   "1043".equals(languageId) ||
        		   "3098".equals(languageId) ||
        		   "2074".equals(languageId))
        {
            return "1033";
        } else {
            return languageId;    
        }
	}
    
    
    /**
     * Replaces backslashes with forward slashes in the path part of an image URI.
     * The query string, if any, is left unchanged.
     */
    public static String convertImageUri(String imageUri)
    {
    	// Splits only at the first "?", so only the path part has its slashes converted. Example:
    	// "a\b.gif?x=c\d" becomes "a/b.gif?x=c\d".
    	String[] uriParts = imageUri.split("\\?",2);
    	String returnUri = "";
    	
    	// The URI may contain query string parameters
    	if(uriParts.length>1)
    	{    		
    		// First part is the path, convert the slashes
    		uriParts[0] = uriParts[0].replace("\\", "/");
    		
    		returnUri = uriParts[0] + "?" + uriParts[1];
    	}
    	else
    	{
    		returnUri = uriParts[0].replace("\\", "/");
    	}
        
        return returnUri;
    }
}
