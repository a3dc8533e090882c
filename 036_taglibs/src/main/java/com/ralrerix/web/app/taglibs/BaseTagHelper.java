package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.CustomizationInfo;
import com.ralrerix.utils.Customizations;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.PropertiesCache;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.SystemPickerList;
import com.ralrerix.web.app.WebAttribute;
import com.ralrerix.web.app.WebAttributeList;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.CssBundles;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.app.utils.JavaScriptBundles;
import com.ralrerix.web.app.utils.MkitJavaScriptBundles;
import com.ralrerix.web.app.utils.PageResourceManager;
import com.ralrerix.web.app.utils.cache.Resource;
import com.ralrerix.web.app.utils.cache.ResourceCacheManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.mkit.BuildTimeStampLoader;
import com.ralrerix.web.mkit.MkitFileName;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.Tag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * BaseTagHelper is a helper for BaseTag TLD tag.
 * 
 * Properties: <list>
 * <li> type : The type of resource that you want to generate link for. </li>
 * <li> name : The name of the resource that you wish to generate html content of. </li>
 * <li> location : The location where the declaration needs to be placed. </li>
 * <li> attribute : The attribute that you wish value for, then html is generated for the attribute.</li>
 * <list>
 */
public class BaseTagHelper extends AbstractNoBodyTagHelper {

    private static final String CLASS_NAME = BaseTagHelper.class.getName();

    /**
     * Utility constant to use instead of newline character to separate lines in a line-oriented text.
     */
    private static final String lineSeparator = System.lineSeparator();

    /*
     * Constants that define the type attribute values recognized by this
     * tag handler.
     */
    private static final String FILE_DEF = "helpFiles.properties";

    private static final String TYPE_JAVASCRIPT = "javascript";
    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_STYLE = "style";
    private static final String TYPE_JS_STYLE = "js-style";
    private static final String TYPE_JSP = "jsp";
    private static final String TYPE_SECTION = "section";
    
    /**
     * These constants are stored lowercased because getContent lowercases the incoming type before
     * comparing. A mixed-case constant such as "helpUser" could never match.
     */
    private static final String TYPE_HELP_CUSTOM = "custom".toLowerCase(Locale.getDefault());
    private static final String TYPE_HELP_USER = "helpUser".toLowerCase(Locale.getDefault());
    private static final String TYPE_HELP_ADMIN = "helpAdmin".toLowerCase(Locale.getDefault());
    private static final String TYPE_HELPFILE = "helpfile";

    private static final String TYPE_CUSTOM_STYLE = "custom-style";
    private static final String TYPE_CUSTOM_JAVASCRIPT = "custom-javascript";
    private static final String TYPE_CUSTOM_IMAGE = "custom-image";
    
    private static final String TYPE_JSBUNDLE = "jsbundle";
    private static final String TYPE_MKITBUNDLE = "mkitbundle";
    private static final String TYPE_CSSBUNDLE = "cssbundle";

    private static final String TYPE_THEME_SPECIFIC_STYLE = "theme-specific-style";
    private static final String TYPE_ALL_THEMES_STYLE = "all-themes-style";

    /**
     * Constants that define location where declaration needs to be placed.
     */
    private static final String LOCATION_HEAD = "head";

    /*
     * Instance attributes hold the property values set by this tag.
     * See the property setters for descriptions.
     */
    private String _type = null;
    private String _attribute = null;
    private String _name = null;
    private String _location = null;
    private String _bundleName = null;
    private String _debugBundleName = null;

    private String _serverVersion = null;
    private String _xmlAPIVersion = null;
    private String _appVersion = null;

    public BaseTagHelper() {
        super();
    }

    @Override
    public void cleanState() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "cleanState");
        }

        super.cleanState();

        // The bundle names and cached version fields are not reset here, so they carry over when
        // this helper is reused.
        _type = null;
        _attribute = null;
        _name = null;
        _location = null;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "cleanState");
        }
    }

    /**
     * Generate the contents for this tag: either an attribute value or the markup for the requested resource type.
     * @return
     * @throws IOException
     */
    @Override
    public MarkupOutput getContent() throws IOException {
        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();

        // Verify that properties are set correctly.
        String type = StringUtils.isEmpty(_type) ? TYPE_IMAGE : _type.toLowerCase(Locale.ENGLISH);

        // Generate the content for this tag handler.
        if (StringUtils.isNotEmpty(_attribute)) {
            renderAttribute(output, type);
        } else {
            renderTag(output, type);
        }
        
        return output;
    }

    /**
     * Render the TagHelper as attribute value.
     * @param output MarkupOutput to append the value to.
     * @param type the type of the resource passed in tag type attribute
     */
    private void renderAttribute(MarkupOutput output, String type) {
        
        // The attribute name and value are HTML-escaped, but the quotes around the value are
        // written raw.
        output.appendHtml(_attribute);
        output.append("=\"");
        output.appendHtml(getValue(type));
        output.append("\"");
    }

    /**
     * Helper method that will generate the value of the resource that this tag wants.
     * @param type
     * @return
     */
    private String getValue(String type) {
        
        // Starts empty so a section with no name, or a page with no template info, renders as an
        // empty string rather than null.
        String value = "";
        
        if (TYPE_SECTION.equals(type)) {
            if (StringUtils.isNotEmpty(_name) && _mstrPage != null && _mstrPage.getTemplateInfo() != null) {
                value = _mstrPage.getTemplateInfo().getSection(_name);
            }
        } else if (TYPE_CUSTOM_IMAGE.equals(type)) {
            value = getCustomImageSourcePath(_name);
        } else if (TYPE_IMAGE.equals(type) && StringUtils.isEmpty(_name)) {
            // An image with no name falls back to the transparent spacer image in the Image
            // resources folder.
            value = getResourceFolder(type) + "1ptrans.gif";
        } else {
            // Every other type joins its resources folder with the name as given. When the type
            // has no mapped folder, such as the help types, the folder is the empty string, so the
            // raw name is returned. A null name becomes the text "null".
            value = getResourceFolder(type) + _name;
        }
        return value;
    }

    /**
     * Helper method that will render the tag.
     * @param output
     * @param type
     */
    private void renderTag(MarkupOutput output, String type) { 
        
        if (TYPE_HELPFILE.equals(type)) {
            output.appendHtml(getHelpFile().toString());
        } else if (TYPE_HELP_CUSTOM.equals(type) || TYPE_HELP_USER.equals(type) 
                || TYPE_HELP_ADMIN.equals(type)) {
            
            renderHelp(output, getValue(type));
        } else if (TYPE_SECTION.equals(type)) {
            
            output.appendHtml(getValue(type));
        } else if (TYPE_JAVASCRIPT.equals(type)) {
            
            renderScript(output, getValue(type));
        } else if (TYPE_STYLE.equals(type)) {
            
            renderStyle(output, getValue(type));            
        } else if (TYPE_JS_STYLE.equals(type)) {
            
            // js-style links the name as a stylesheet, but resolves it under the JavaScript
            // resources folder instead of the Style folder.
            renderStyle(output, getValue(TYPE_JAVASCRIPT));
        } else if (TYPE_JSP.equals(type)) {
            
            renderIFrame(output);
        } else if (TYPE_IMAGE.equals(type)) {
            
            renderImage(output);
        } else if (TYPE_CUSTOM_IMAGE.equals(type)) {
            
            renderCustomImage(output);
        } else if (TYPE_CUSTOM_STYLE.equals(type)) {
            
            renderCustomStyles(output);
        } else if (TYPE_CUSTOM_JAVASCRIPT.equals(type)) {
            
            renderCustomScripts(output);        
        } else if (TYPE_JSBUNDLE.equals(type)) {
            
            renderJsBundle(output);
        } else if (TYPE_MKITBUNDLE.equals(type)) {
            
            renderMkitBundle(output);
        } else if (TYPE_CSSBUNDLE.equals(type)) {
            
            renderCssBundle(output);
        } else if (TYPE_THEME_SPECIFIC_STYLE.equals(type) || TYPE_ALL_THEMES_STYLE.equals(type)) {
            
            renderThemeStyle(output, type);
        } else {
            
           // An unknown type is logged and also written into the page as visible text, so a
           // mistyped type shows up on screen.
           Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderTag", "Cannot generate link for resource of type: " + type);
           output.appendHtml("Cannot generate link for resource of type: " + type);
        }
    }

    /**
     * Render the JavaScript Bundle
     * @param output
     */
    private void renderJsBundle(MarkupOutput output) {

        // Stays 0 without a page, so the production bundle is used unless the DEBUG_BUNDLES system
        // property is "true".
        int flags = 0;

        if (_mstrPage != null) {
            flags = _mstrPage.getDebugFlags();
        }
        if (StringUtils.isEmpty(_bundleName)) {
            output.append("<!-- The bundleName has not been specified -->");
            return;
        }

        // Add the bundle name to the resource manager (mode -1 means no resource manager)
        if (_mstrPage != null && _mstrPage.getResourceManagerMode() != -1) {
            // Registers the bundle in the resource manager; a location of "head" (any case) asks
            // for it in the head. This registration happens before, and in addition to, the script
            // rendering below.
            _mstrPage.getResourceManager().addBundle(_bundleName, LOCATION_HEAD.equalsIgnoreCase(_location));
        }

        // Debug flag 4 requests the individual bundle files
        if ((flags & 4) == 0
             && StringUtils.isNotEqual(System.getProperty("DEBUG_BUNDLES"), "true")) { 

            // Use the production bundle
            renderScript(output, JavaScriptBundles.getInstance().getBundlePath(_bundleName));
        } else {

            // Debugging - Add all of the files in the bundle to the output
            String bundleKey = _bundleName;
            // In debug mode a separate debug bundle name, when given, replaces the bundle name for
            // the per-file lookup only. The production path always uses _bundleName.
            if (StringUtils.isNotEmpty(_debugBundleName)) {
                bundleKey = _debugBundleName;
            }
            JavaScriptBundles.JavaScriptBundle bundle = JavaScriptBundles.getInstance().get(bundleKey);
            if (bundle == null) {
                output.append("<!-- Unable to load bundle '");
                output.appendHtml(bundleKey);
                output.append("' -->");
                return;
            }

            int i;
            for (i = 0; i < bundle.getFiles().size(); ++i) {
                JavaScriptBundles.JavaScriptFile jsFile = (JavaScriptBundles.JavaScriptFile) bundle.getFiles().get(i);

                // Each file path is its folder plus '/' plus its filename. It goes through
                // renderScript, so the resource manager mode decides whether it is written now or
                // queued.
                renderScript(output, jsFile.getPath() + '/' + jsFile.getFilename());
                output.append("\n");
            }
        }
    }

    /**
     * Render the javaScript Bundle from mstr Kit
     * @param output
     */
    private void renderMkitBundle(MarkupOutput output) {

        int flags = 0;

        // Unlike the JavaScript bundle path, this needs a page: a null _mstrPage throws here.
        flags = _mstrPage.getDebugFlags();

        if (StringUtils.isEmpty(_bundleName)) {
            output.append("<!-- The bundleName has not been specified -->");
            return;
        }
        String bundleRegisterCssFile = "";
        // File names carry the build time stamp, so each new build produces new URLs. The
        // register-css script is emitted first, in both production and debug modes.
        bundleRegisterCssFile = "../css/bundles/" + _bundleName + "-register-css-" + BuildTimeStampLoader.getBuildTimeStamp() + ".js";
        renderScriptTag(output, bundleRegisterCssFile);

        //add bundle desc
        StringBuilder bundleDescFileNameBuilder = new StringBuilder();
        String browserLocaleId = _mstrPage.getAppContext().getBrowserLocaleId();
        bundleDescFileNameBuilder.append("../ui/bundles/");
        bundleDescFileNameBuilder.append(_bundleName);
        bundleDescFileNameBuilder.append("_desc_");
        // The browser locale id is parsed as an integer LCID. A missing or non-numeric id throws
        // NumberFormatException. The id is converted to a Java locale name for the per-locale
        // description file.
        bundleDescFileNameBuilder.append(LocaleInfo.convertLCIDToJavaLocale(Integer.parseInt(browserLocaleId)));
        bundleDescFileNameBuilder.append(".js");
        renderScriptTag(output, bundleDescFileNameBuilder.toString());

        // The mkit bundle ignores the DEBUG_BUNDLES system property; only debug flag bit 4
        // switches to per-file output.
        if ((flags & 4) == 0) {
            // Use the production bundle
            renderScriptTag(output, "../" + MkitJavaScriptBundles.getInstance().getBundlePath(_bundleName));

            // Add the bundle load file
            bundleRegisterCssFile = "../ui/bundles/" + _bundleName + "-mkv-load-" + BuildTimeStampLoader.getBuildTimeStamp() + ".js";
            // Order matters. The bundle itself comes first, then its -mkv-load script, then its
            // -mkv-js-load script, all written directly with no resource manager.
            renderScriptTag(output, bundleRegisterCssFile);

            // Add the bundle js load file
            bundleRegisterCssFile = "../ui/bundles/" + _bundleName + "-mkv-js-load-" + BuildTimeStampLoader.getBuildTimeStamp() + ".js";
            renderScriptTag(output, bundleRegisterCssFile);

        } else {

            // Debugging - Add all of the files in the bundle to the output
            JavaScriptBundles.JavaScriptBundle bundle = MkitJavaScriptBundles.getInstance().get(_bundleName);
            if (bundle == null) {
                output.append("<!-- Unable to load bundle '");
                output.appendHtml(_bundleName);
                output.append("' -->");
                return;
            }

            int i;
            for (i = 0; i < bundle.getFiles().size(); ++i) {
                JavaScriptBundles.JavaScriptFile jsFile = (JavaScriptBundles.JavaScriptFile) bundle.getFiles().get(i);
                // Debug files are written as plain script tags, bypassing the resource manager.
                // They are emitted in the order the bundle lists them.
                renderScriptTag(output, jsFile.getPath() + '/' + jsFile.getFilename());
                output.append("\n");
            }
        }
    }

    /**
     * Render the CSS Bundle from mstr Kit
     * @param output
     */
    private void renderCssBundle(MarkupOutput output) {

        // This needs a page: a null _mstrPage throws here.
        int flags = _mstrPage.getDebugFlags();

        if (StringUtils.isEmpty(_bundleName)) {

            output.append("<!-- The bundleName has not been specified -->");
            return;
        }

        if ((flags & 4) == 0) {

            String cssBundleName = "../css/bundles/" + _bundleName + "-" + BuildTimeStampLoader.getBuildTimeStamp() + ".css";
            // Use the production bundle
            renderStyle(output, cssBundleName);
        } else {
            // Debug mode lists the bundle's individual CSS files from the cssBundles_build.xml
            // definition. Each is prefixed with "../", as in the production bundle path.
            List fileNames = CssBundles.getInstance().getFileNames(_bundleName, "/WEB-INF/xml/cssBundles_build.xml");
            for (int fileIndex = 0; fileIndex < fileNames.size(); fileIndex++) {
                renderStyle(output, "../" + ((MkitFileName) fileNames.get(fileIndex)).getName());
            }
        }
    }

    /**
     * Render the style.
     * @param output
     * @param value
     */
    private void renderStyle(MarkupOutput output, String value) {
        
        // Without a page nothing is written, since the link tag needs the application context.
        if (_mstrPage !=null) {
            HTMLHelper.appendStyleLinkTag(output, _mstrPage.getAppContext(), value);
        }
    }
    
    /**
     * Render the Script Tag.
     * @param output
     * @param value
     */
    private void renderScriptTag(MarkupOutput output, String value) {
        if (_mstrPage != null) {
            HTMLHelper.appendScriptTag(output, _mstrPage.getAppContext(), value);
        }
    }

    /**
     * Render the script.
     * @param output
     * @param value
     */
    private void renderScript(MarkupOutput output, String value) {
        if (_mstrPage == null) {
            return;
        }

        // Resource manager modes: -1 means none, so the tag is written inline. 1 means the script
        // is registered and all queued files are written now. 0 means the script is only queued to
        // be written later. Any other value writes nothing.
        int mode = _mstrPage.getResourceManagerMode();

        // 1. Test for simple add of link with no RM
        if (mode == -1) {             
            renderScriptTag(output, value);
        } else {

            PageResourceManager rm = _mstrPage.getResourceManager();

            // 2. Register the script and write out all queued script files now
            if (mode == 1) {
                
                // Registering before draining means the current script is written together with
                // everything queued earlier, rather than being left in the queue.
                rm.addScriptFile(value, true);
                Iterator iter = rm.getScriptFiles(true);
                while (iter.hasNext()) {
                    renderScriptTag(output, (String) iter.next());
                    output.append(lineSeparator);
                }
            }
            // 3. Only queue the script in the RM for rendering at a later time.
            else if (mode == 0) {               
                // The script is queued for the head only when the location is "head" (any case);
                // otherwise it is queued for the body.
                rm.addScriptFile(value, LOCATION_HEAD.equalsIgnoreCase(_location));
            }
        }
    }

    /**
     * Render the IFrame tag.
     * @param output
     */
    private void renderIFrame(MarkupOutput output) {
        
        Tag iframeTag = getTagsFactory().newTag("iframe");
        iframeTag.setId(_name);
        // The src is the JSP resources folder plus the name. It is set as an "href" attribute, not
        // "src", and the name also serves as the iframe id.
        iframeTag.setAttribute("href", getValue(TYPE_JSP));
        iframeTag.render(output);
    }
    
    /**
     * Render the Simple Image.
     * @param output
     */
    private void renderImage(MarkupOutput output) {
        ImageTag image = getTagsFactory().newImageTag();
        // The image tag always shows the transparent spacer. The name is used only as the element
        // id, never as the source.
        image.setSrc(getResourceFolder(TYPE_IMAGE) + "1ptrans.gif");
        image.setId(_name);
        image.render(output);
    }
    
    private void renderCustomImage(MarkupOutput output) {
        ImageTag image = getTagsFactory().newImageTag();
        String src = null;
        
        // The name doubles as the element id, so an "@custom:" prefix ends up inside the id as
        // well.
        src = getCustomImageSourcePath(_name);
        
        image.setSrc(src);
        image.setId(_name);
        image.render(output);
    }
    
    private String getCustomImageSourcePath(String name) {
        
        String filePath = null;
        String src = null;
        Customizations customizations = Customizations.getInstance();        

        // If name contains "@abc:", it explicitly specifies customization "abc"
        // If name starts with "/", it refers to a full filename (/images/1ptrans.gif)
        // If name is anything else, it specifies a filename in the /images directory.

        // We need to search customizations for a customized file with this filename.

        if (name.charAt(0) != '@') {
            if (name.charAt(0) != '/') {
                filePath = "/images/" + name;
            } else {
                filePath = name;
            }

            // Search the customizations for this file; if there is a customization,
            // return filepath relative to its subfolder
            CustomizationInfo[] customInfo = customizations.getCustomizations();
            // Only the first customization that customizes the file is used, so the order of the
            // customizations array decides precedence.
            for (int i = 0; i < customInfo.length; i++) {
                if (customInfo[i].isFileCustomized(filePath)) {
                    src = getResourceFolder(TYPE_CUSTOM_IMAGE) + getCustomPath(filePath, customInfo[i]);
                    return src;
                }
            }

            // Didn't find one customized; return basefile
            src = filePath;
        } else {
            // The search starts at index 1 so the leading '@' is skipped. "@abc:x.gif" gives
            // customName "abc" and file "/images/x.gif". Without a colon, src stays null. A colon
            // right after '@' gives an empty customization name, and a colon at the end makes the
            // charAt below throw.
            int colon = name.indexOf(':', 1);
            if (colon > 0) {

                // This is a reference to a specific customization name
                String customName = name.substring(1, colon);
                filePath = name.substring(colon + 1);
                if (filePath.charAt(0) != '/') {
                    filePath = "/images/" + filePath;
                }

                // Return the filepath relative to the subfolder of the indicated
                // customization
                CustomizationInfo info = customizations.getCustomization(customName);

                src = getResourceFolder(TYPE_CUSTOM_IMAGE) + getCustomPath(filePath, info);

            }
        }
        return src;
    }
    
    private void renderCustomStyles(MarkupOutput output) {
        // Render All stylesheets that have to be customized.
        if (StringUtils.isEmpty(_name)) {
            // ../style/global.css and page base css will be customized.
            renderCustomStyle(output, "global.css");
            // With no name given, global.css is always tried first, then the current page's
            // "<page>Page.css".
            if (_mstrPage != null && _mstrPage.getPageInfo() != null) {
                String filename = _mstrPage.getPageInfo().getName() + "Page.css";
                renderCustomStyle(output, filename);
            }
        } else {
            // if the stylesheet name has been set, only render the specific stylesheet;
            renderCustomStyle(output, _name);
        }
    }
    
    private void renderHelp(MarkupOutput output, String value) {
        if (_mstrPage == null) {
            return;
        }
        
        String topic = _name;
        if (StringUtils.isEmpty(topic)) {
            // With no name, the topic comes from the page's help topic. This assumes getPageInfo()
            // is non-null.
            topic = _mstrPage.getPageInfo().getHelpTopic();
         }
        
        Tag anchor = getTagsFactory().newAnchorTag();
        // The original, non-lowercased _type is passed to HelpHelper, so it receives the tag's own
        // casing. The value argument is not used.
        anchor.setAttribute("href", HelpHelper.getHelpLink(_type, _mstrPage.getAppContext(), topic));
        // Because the link opens in a new window, "noopener noreferrer" keeps the new page from
        // reaching back into this one through window.opener.
        anchor.setAttribute("rel", "noopener noreferrer");
        anchor.setAttribute("target", "_new");
        anchor.addTextChild(_mstrPage.getAppContext().getMessages().getString("mstrWeb.1143")); //$NON-NLS-1$
        anchor.render(output);
    }
    
    /**
     * Customize the specific css file. And render the style.
     * @param output
     * @param filename
     */
    private void renderCustomStyle(MarkupOutput output, String filename) {
        
        String filePath = null;

        Customizations customizations = Customizations.getInstance();

        // If filename contains "@abc:", it explicitly specifies customization "abc"
        // If filename starts with "/", it refers to a full filename (/style/global.css)
        // If filename is anything else, it specifies a filename in the /style directory.

        // We need to search customizations for a customized file with this filename.

        if (filename.charAt(0) == '@') {
            int colon = filename.indexOf(':', 1);
            if (colon > 0) {
                // This is a reference to a specific customization name
                String customName = filename.substring(1, colon);
                filePath = filename.substring(colon + 1);
                if (filePath.charAt(0) != '/') {
                    filePath = "/style/" + filePath;
                }

                // Return the filepath relative to the subfolder of the indicated
                // customization
                CustomizationInfo info = customizations.getCustomization(customName);
                // Throws if the named customization does not exist, since info is null.
                String path = getResourceFolder(TYPE_CUSTOM_STYLE) + getCustomPath(filePath, info);
                renderStyle(output, path);
            }
        } else {
            if (filename.charAt(0) != '/') {
                filePath = "/style/" + filename;
            } else {
                filePath = filename;
            }
            // Search the customizations for this file; render it for every customization
            // that customizes it, relative to that customization's subfolder
            CustomizationInfo[] customInfo = customizations.getCustomizations();
            // Unlike custom images, styles render once for every customization that customizes the
            // file. A file that no customization covers renders nothing.
            for (int i = 0; i < customInfo.length; i++) {
                if (customInfo[i].isFileCustomized(filePath)) {
                    String path = getResourceFolder(TYPE_CUSTOM_STYLE) + getCustomPath(filePath, customInfo[i]);
                    renderStyle(output, path);
                }
            }
        }
    }
    
    private void renderCustomScripts(MarkupOutput output) {

        // Render All scripts that have to be customized.
        if (StringUtils.isEmpty(_name)) {

            renderCustomScript(output, "global.js");
            // With no name, global.js comes first, then "<page>Page.js". Each goes through
            // renderScript, so the resource manager mode applies.
            if (_mstrPage != null && _mstrPage.getPageInfo() != null) {
                String filename = _mstrPage.getPageInfo().getName() + "Page.js";
                renderCustomScript(output, filename);
            }

        } else {
            renderCustomScript(output, _name);
        }
    }
    
    private void renderCustomScript(MarkupOutput output, String filename) {

        String filePath = null;

        Customizations customizations = Customizations.getInstance();

        // If filename contains "@abc:", it explicitly specifies customization "abc"
        // If filename starts with "/", it refers to a full filename (/javascript/global.js)
        // If filename is anything else, it specifies a filename in the /javascript directory.

        // We need to search customizations for a customized file with this filename.

        if (filename.charAt(0) == '@') {
            int colon = filename.indexOf(':', 1);
            if (colon > 0) {
                // This is a reference to a specific customization name
                String customName = filename.substring(1, colon);
                filePath = filename.substring(colon + 1);
                if (filePath.charAt(0) != '/') {
                    filePath = "/javascript/" + filePath;
                }

                // Return the filepath relative to the subfolder of the indicated
                // customization
                CustomizationInfo info = customizations.getCustomization(customName);
                String path = getResourceFolder(TYPE_CUSTOM_JAVASCRIPT) + getCustomPath(filePath, info);
                renderScript(output, path);
            }
        } else {
            if (filename.charAt(0) != '/') {
                filePath = "/javascript/" + filename;
            } else {
                filePath = filename;
            }
            // Search the customizations for this file; render it for every customization
            // that customizes it, relative to that customization's subfolder
            CustomizationInfo[] customInfo = customizations.getCustomizations();
            // Every matching customization's script is emitted, in array order.
            for (int i = 0; i < customInfo.length; i++) {
                if (customInfo[i].isFileCustomized(filePath)) {
                    String path = getResourceFolder(TYPE_CUSTOM_JAVASCRIPT) + getCustomPath(filePath, customInfo[i]);
                    renderScript(output, path);
                }
            }
        }
    }
    
    /**
     * Render the theme specific styles for the mstr user's preferences.
     * @param output
     * @param resourceType
     */
    private void renderThemeStyle(MarkupOutput output, String resourceType) {
        
        if (_mstrPage == null) {
            return;
        }
        
        AppContext appContext = _mstrPage.getAppContext();
        List<String> themeList = new ArrayList<String>();
        SystemPickerList aSystemPickerList = appContext.getPageManager().getSystemPickerList();
        ShortcutList sl = aSystemPickerList == null ? null : aSystemPickerList.getPicker("colorThemePicker"); //$NON-NLS-1$
        if(TYPE_THEME_SPECIFIC_STYLE.equals(resourceType)){
            boolean mstrUser = false;
            try {
                // A "mstr user" means a non-empty session id and a live session. Any
                // WebObjectsException leaves this false, so theme lookup falls back to the browser
                // settings.
                mstrUser = StringUtils.isNotEmpty(_mstrPage.getWebIServerSession().getSessionID(false)) && _mstrPage.getWebIServerSession().isAlive();
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderThemeStyle", "EXCEPTION", e);
            }
            String colorTheme = null;
            if (mstrUser) {
                if (appContext.getPreferences() != null) {
                    colorTheme = appContext.getPreferences().getValue("colorTheme"); //$NON-NLS-1$
                }
            } else {
                // no live session: read theme from the browser settings
                colorTheme = appContext.getBrowserSettings().getValue("colorTheme"); //$NON-NLS-1$
                // fall back to the HTTP session value
                if (colorTheme == null) {
                    colorTheme = appContext.getBrowserSettings().getHttpSessionValue("colorTheme"); //$NON-NLS-1$
                }
            }
            // A theme that is empty or not offered by the colorThemePicker falls back to "Red".
            // This includes the case where no picker exists, because isValidTheme returns false
            // for a null picker.
            if (StringUtils.isNotEmpty(colorTheme) && isValidTheme(sl, colorTheme)) {
                themeList.add(colorTheme);
            } else {
                themeList.add("Red");
            }
        } else if (sl != null) {
            String value;
            
            for (int i = 0; i < sl.size(); i++) {
                Shortcut shortCut = (Shortcut) sl.get(i);
                WebAttributeList wal = shortCut.getAttributeList();
                value = null;
                if (wal != null) {
                    for (int j = 0; j < wal.size(); j++) {
                        WebAttribute attr = (WebAttribute) wal.get(j);
                        if (attr.getName().equals("value")) { //$NON-NLS-1$
                            value = attr.getValue();
                            break;
                        }
                    }
                }
                if (StringUtils.isNotEmpty(value)) {
                    themeList.add(value);
                }
            }
        }

        String directory = getResourceFolder(TYPE_STYLE);
        for (Iterator iter = themeList.iterator(); iter.hasNext();) {
            // Example: the theme "Red" becomes the Style folder plus "mstr/mstrColorThemeRed.css".
            String name = "mstr/" + "mstrColorTheme" + ((String) iter.next()) + ".css";
            renderStyle(output, directory + name);
        }
    }
    
    /**
     * To check if the colorTheme passed is valid
     * @param aPicker
     * @param value
     * @return
     */
    public static boolean isValidTheme(ShortcutList aPicker, String value) {
        if (aPicker != null) {
            WebAttributeList wal = null;
            for (int i = 0; i < aPicker.size(); i++) {
                Shortcut shortCut = (Shortcut) aPicker.get(i);
                wal = shortCut.getAttributeList();
                if (wal != null) {
                    for (int j = 0; j < wal.size(); j++) {
                        WebAttribute attr = (WebAttribute) wal.get(j);
                        if (attr.getName().equals("value") && value.equals(attr.getValue())) { //$NON-NLS-1$
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    
    private String getCustomPath(String filePath, CustomizationInfo info) {
        String subfolder = info.getCustomPath(filePath);
        // Drops the first character of the customization's path, presumably a leading '/', so it
        // can be appended to the Custom folder. An empty path would throw.
        return subfolder.substring(1);
    }

    /**
     * Return the path to the resources directory based on the type attribute value.
     * @param type
     * @return
     */
    private String getResourceFolder(String type) {
        
        String resFolder = "";
        // Returns "" without a page, an application context, or a recognized type. Callers then
        // produce bare names.
        if (_mstrPage == null) {
            return resFolder;
        }
        AppContext appContext = _mstrPage.getAppContext();
        if (appContext == null){
            return resFolder;
        }

        if (TYPE_JAVASCRIPT.equals(type)) {
            resFolder = appContext.getResourcesFolder("JavaScript");
        } else if (TYPE_JSP.equals(type)) {
            resFolder = appContext.getResourcesFolder("JSP");
        } else if (TYPE_STYLE.equals(type)) {
            resFolder = appContext.getResourcesFolder("Style");
        } else if (TYPE_IMAGE.equals(type)) {
            resFolder = appContext.getResourcesFolder("Image");
        } else if (TYPE_CUSTOM_IMAGE.equals(type)) {
            resFolder = appContext.getResourcesFolder("Custom");
        } else if (TYPE_CUSTOM_STYLE.equals(type)) {
            resFolder = appContext.getResourcesFolder("Custom");
        } else if (TYPE_CUSTOM_JAVASCRIPT.equals(type)) {
            resFolder = appContext.getResourcesFolder("Custom");
        }
        return resFolder;
    }
    
    /**
     * This method is used by the JSP.
     * @param value value for type property
     */
    public void setType(String value) {
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setType", "Property value", value);
        }
        _type = value;
    }

    /**
     * This method is used by the JSP.
     * @param value value for attribute property
     */
    public void setAttribute(String value) {
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setAttribute", "Property value", value);
        }
        _attribute = value;
    }

    /**
     * This method is used by the JSP.
     * @param value value for name property
     */
    public void setName(String value) {
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setName", "Property value", value);
        }
        _name = value;
    }

    /**
     * This method is used by the JSP.
     * @param value value for location property
     */
    public void setLocation(String value) {
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setLocation", "Property value", value);
        }
        _location = value;
    }

    public void setBundleName(String bundleName) {
        _bundleName = bundleName;
    }

    public void setDebugBundleName(String debugBundleName) {
        _debugBundleName = debugBundleName;
    }
    
   /**
    * Return the contents of the help file mapped to the "subpage" request key
    * in the browser locale, falling back to the English (1033) version.
    * If the help files properties cannot be found, a warning is logged.
    * 
    * @return buffer with the help file contents
    * @deprecated
    */
   @Deprecated
   private StringBuffer getHelpFile() {
       if (Log.logger.isLoggable(Level.FINE)) {
           Log.logger.entering(CLASS_NAME, "getHelpFile");
       }
       
       StringBuffer result = new StringBuffer();
       if (_mstrPage == null) {
    	   return result;
       }
       
       AppContext ac = _mstrPage.getAppContext();
       
       //first try to load the current help file.
       String strLocale = ac.getBrowserLocaleId(); // Use BrowserLocale instead of AppLocale
       // The "subpage" request key selects a help file through the mapping in
       // helpFiles.properties. When there is no key or no mapped entry, fileToLoad stays null and
       // a default page is used downstream.
       String subPageName = ac.getRequestKeys().getValue("subpage");
       String fileToLoad = null;
       
       if( subPageName != null ) {
           
           //Check if the helpFile.properties exists
           Properties props = PropertiesCache.getProperties(FILE_DEF);
           if(props != null) {
               //The property called subPageName holds the help file name
               fileToLoad = props.getProperty(subPageName);
           }else {
               Log.logger.logp(Level.WARNING, CLASS_NAME, "getHelpFile", "The help file " + FILE_DEF + "does not exist.");
               fileToLoad = null;
           }
       }
       String contents = getHelpFileContents(strLocale, fileToLoad);
       
       //If help file content for current locale cannot be found, locate for english version.
       if(contents == null && !"1033".equals(strLocale)){
           contents = getHelpFileContents("1033", fileToLoad);
       }
       if (contents != null) {
           result.append(contents);
       }
       
       if (Log.logger.isLoggable(Level.FINE)) {
           Log.logger.exiting(CLASS_NAME, "getHelpFile", result);
       } 
       
       return result;
            
   }
   
   /**
    * Return the contents of a specific file in a locale.
    * @param localeId
    * @param subPageName
    * @return
    */
   private String getHelpFileContents(String localeId, String subPageName){
       
       if (_mstrPage == null){
           return null;
       }else{
          AppContext ac = _mstrPage.getAppContext();
          // Help contents load only when the page has event 3065. Otherwise null is returned and
          // the English retry also returns null.
          WebEvent we = _mstrPage.getWebEvent(3065);
          String content = null;
          
          if (we != null) {
              // The admin flag comes from argument 3102 of that event, or from the "adminHelp" key
              // when absent. Only the value "1" selects admin help, which defaults to
              // Adm_PgOview.htm; all other values use Browse.htm.
              String adminDesign               = ac.getRequestKeys().getValue( we.getArgumentName( 3102 ) );
              if( adminDesign == null) {
                  adminDesign = ac.getRequestKeys().getValue( "adminHelp" );
              }
              
              
              
              String strPathToFile = "";
              if( (adminDesign != null) && (adminDesign.equals( "1" )) ) {     
                  //If subPageName is null append default admin overview page
                  if(subPageName == null || subPageName.length() == 0) {
                      subPageName = "Adm_PgOview.htm";
                  }   
                  
                  strPathToFile = "/help/admin/Lang_" + localeId + "/" + subPageName;
              } else {
                  //If subPageName is null append default browse page
                  if(subPageName == null || subPageName.length() == 0) {
                      subPageName = "Browse.htm";
                  }           
                  strPathToFile = "/help/Lang_" + localeId + "/" +subPageName;
              }
             
              String charEnc = "";
              // Double-byte locales read the file as UTF-8. Otherwise the empty encoding is passed
              // to the cache.
              if(  _mstrPage.getAppContext().isDoubleByte())
              {
                charEnc = "UTF-8";
              }
              Resource resource = ResourceCacheManager.getInstance().getResourceObject(strPathToFile, charEnc, null);
              if (resource != null){
                  content = resource.getString();
              }
          }
          return content;
       }
   }

   /**
    * Getter for the class attribute _xmlAPIVersion.
    * @return String with the web version.
    */
   private String getXmlAPIVersion() {
       if (Log.logger.isLoggable(Level.FINE)) {
           Log.logger.entering(CLASS_NAME, "getXmlAPIVersion");
       }
       // The value is cached per instance and cleanState does not reset it. The inner catch
       // retries with a fresh session. If that also fails, the outer catch logs it, the value
       // stays null, and the lookup is retried on the next call.
       if (_xmlAPIVersion == null) {
           try {
               AppContext ac = _mstrPage.getAppContext();
               WebIServerSession wiss = null;
               try {
                   wiss = ac.getAppSessionManager().getActiveSession();
                   if (wiss != null) {
                       // The server version is recorded only when an active session exists.
                       _serverVersion = wiss.getServerVersion();
                   } else {
                       wiss = WebObjectsFactory.getInstance().getIServerSession();
                   }
                   _xmlAPIVersion = wiss.getWebVersion();
               } catch (Exception e) {
                   _xmlAPIVersion = WebObjectsFactory.getInstance().getIServerSession().getWebVersion();
               }
           } catch (Exception e) {
               Log.logger.logp(Level.WARNING, CLASS_NAME, "getXmlAPIVersion", "Unexpected error non critical for execution: " + e.getMessage(), e);
           }
       }

       if (Log.logger.isLoggable(Level.FINE)) {
           Log.logger.exiting(CLASS_NAME, "getXmlAPIVersion", _xmlAPIVersion);
       }
       return _xmlAPIVersion;
   }


   /**
    * Get application version from preferences manager.
    * @return appVersion, String
    */
   private String getAppVersion() {
       if (Log.logger.isLoggable(Level.FINE)) {
           Log.logger.entering(CLASS_NAME, "getAppVersion");
       }
       if (_appVersion == null) {
           try {
               PreferencesMgr pm = PreferencesMgr.getInstance();
               if (pm != null) {
                   Preferences prefs = pm.getSysDefaultPreferences();
                   if (prefs != null) {
                       _appVersion = prefs.getValue("appVersion"); //$NON-NLS-1$
                   }
               }
           } catch (Exception e) {
              Log.logger.logp(Level.WARNING, CLASS_NAME, "getAppVersion", "Unexpected error non critical for execution: " + e.getMessage(), e);
           } finally {
               // The finally block stores "" on failure or a missing preference, so the lookup
               // runs only once per instance.
               if (_appVersion == null) {
                   _appVersion = "";
               }
           }
       }
       if (Log.logger.isLoggable(Level.FINE)) {
           Log.logger.exiting(CLASS_NAME, "getAppVersion", _appVersion);
       }
       return _appVersion;
   }
   
   
}
